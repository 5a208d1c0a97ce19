/*
 * Tests live search. The test syncs the sample news and types queries into the search view in the
 * options menu. It waits for the result list to update, then opens a result in the article viewer,
 * which pages only through the matches.
 */
package com.neu.neu;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.neu.neu.activities.NewsArticleViewerActivity;
import com.neu.neu.activities.NewsSearchActivity;
import com.neu.neu.fragments.NewsSearchListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.neu.neu.NeuLauncher.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsSearchActivityTest {
    @Rule
    public AndroidDevice device = new AndroidDevice();

    @Test
    public void threeOrMoreCharactersListTheMatchingNewsWhichOpenInTheViewerInSearchMode() throws Exception {
        device.sync();
        NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
        // Idles the main looper so that the options menu holding the search view has been built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(shadowOf(search).getOptionsMenu().findItem(R.id.action_search));
        ListView results = ((NewsSearchListFragment) search.getSupportFragmentManager().findFragmentById(R.id.news_search_list)).getListView();

        // "equipo" matches two news. "eq", under three characters, empties the list, and typing
        // "equipo" again brings both back.
        searchView.setQuery("equipo", false);
        device.runUntil(() -> results.getCount() == 2);
        assertEquals("El campeonato entra en su recta final", text(results.getAdapter().getView(0, null, results), R.id.title));
        searchView.setQuery("eq", false);
        device.runUntil(() -> results.getCount() == 0);
        searchView.setQuery("equipo", false);
        device.runUntil(() -> results.getCount() == 2);

        // The second result opens the viewer in search mode at news 5. Built from that intent, the
        // viewer titles it Fútbol and its pager holds the same two matches.
        results.performItemClick(null, 1, results.getItemIdAtPosition(1));
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsArticleViewerActivity.QueryType.FILTER_BY_SEARCH, intent.getIntExtra("query_type", 0));
        assertEquals(5, intent.getLongExtra("current_news_id", 0));
        NewsArticleViewerActivity viewer = Robolectric.buildActivity(NewsArticleViewerActivity.class, intent).setup().get();
        device.runUntil(() -> "Fútbol".equals(viewer.getSupportActionBar().getTitle()));
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
