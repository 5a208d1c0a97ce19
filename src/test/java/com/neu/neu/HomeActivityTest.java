package com.neu.neu;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.neu.neu.activities.HomeActivity;
import com.neu.neu.activities.NeuTutorialActivity;
import com.neu.neu.activities.NewsArticleViewerActivity;
import com.neu.neu.activities.NewsSearchActivity;
import com.neu.neu.activities.SettingsActivity;
import com.neu.neu.contentproviders.NeuContentProvider;
import com.neu.neu.fragments.NavigationFragment;
import com.neu.neu.services.NewsDownloaderService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;


import static com.neu.neu.NeuLauncher.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public AndroidDevice device = new AndroidDevice();

    ActivityController<HomeActivity> controller;
    HomeActivity home;

    ListView startAndSync() throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        shadowOf(home).getNextStartedActivity();
        device.runUntil(() -> home.getNewsListFragment().getListView().getCount() == 12);
        return home.getNewsListFragment().getListView();
    }

    @Test
    public void firstStartShowsNavigationAndAllNewsAfterSyncAndOpensTheTutorialOnce() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(NeuTutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.navigation) instanceof NavigationFragment);
        ListView list = home.getNewsListFragment().getListView();
        device.runUntil(() -> list.getCount() == 12);
        assertEquals("La Asamblea aprueba la nueva ley de transparencia", text(list.getAdapter().getView(0, null, list), R.id.title));
        assertNull(home.getNewsArticleFragment());

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "large")
    public void twoPanesShowTheFirstNewsAndThenTheSelectedOne() throws Exception {
        ListView list = startAndSync();
        device.runUntil(() -> home.getNewsArticleFragment() != null && home.getNewsArticleFragment().news != null);
        assertEquals(1, home.getNewsArticleFragment().news.id);

        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        device.runUntil(() -> home.getNewsArticleFragment().news.id == 8);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void navigationShowsCategoryAndSubcategoryListsAndTheControlExpandsAndCollapses() throws Exception {
        startAndSync();
        ExpandableListView navigation = (ExpandableListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation).getView();

        click(navigation, 2);
        device.runUntil(() -> home.getNewsListFragment().getListView().getCount() == 3);

        View deportes = navigation.getAdapter().getView(2, null, navigation);
        deportes.findViewById(R.id.group_control).performClick();
        assertTrue(navigation.isGroupExpanded(2));
        click(navigation, 3);
        device.runUntil(() -> home.getNewsListFragment().getListView().getCount() == 1);
        ListView list = home.getNewsListFragment().getListView();
        assertEquals("Fútbol", text(list.getAdapter().getView(0, null, list), R.id.subcategory));

        navigation.getAdapter().getView(2, null, navigation).findViewById(R.id.group_control).performClick();
        assertFalse(navigation.isGroupExpanded(2));
        assertEquals(View.GONE, navigation.getAdapter().getView(0, null, navigation).findViewById(R.id.group_control).getVisibility());
    }

    void click(ExpandableListView navigation, int flatPosition) {
        View row = navigation.getAdapter().getView(flatPosition, null, navigation);
        navigation.performItemClick(row, flatPosition, navigation.getItemIdAtPosition(flatPosition));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void listRowsShowTheNewsAndTurnReadWhenTheProviderChanges() throws Exception {
        ListView list = startAndSync();
        View row = list.getChildAt(1);
        // A phone row with a picture gives its title room to wrap by words beside the navigation.
        assertTrue(((View) row.findViewById(R.id.title).getParent()).getWidth() >= 100 * home.getResources().getDisplayMetrics().density);
        assertEquals("Fútbol", text(row, R.id.subcategory));
        assertTrue(text(row, R.id.date).startsWith("hace "));
        assertEquals(View.VISIBLE, row.findViewById(R.id.picture_container).getVisibility());
        assertEquals(home.getResources().getColor(R.color.card_title_unread), ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.picture_container).getVisibility());

        ContentValues read = new ContentValues();
        read.put("status", "R");
        home.getContentResolver().update(NeuContentProvider.NEWS_URI, read, "_id = ?", new String[]{"5"});
        device.runUntil(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getCurrentTextColor()
                == home.getResources().getColor(R.color.card_title_read));
    }

    @Test
    public void pullingTheListSyncsAndShowsProgressUntilTheSyncCompletes() throws Exception {
        ListView list = startAndSync();
        ViewGroup pullToRefresh = (ViewGroup) list.getParent();
        View progress = pullToRefresh.getChildAt(pullToRefresh.getChildCount() - 1);
        assertEquals(View.GONE, progress.getVisibility());

        long now = SystemClock.uptimeMillis();
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 250, 0));
        Intent sync = shadowOf(home).peekNextStartedService();
        assertEquals(NewsDownloaderService.AvailableActions.SYNC_NEWS, sync.getAction());
        assertEquals(View.VISIBLE, progress.getVisibility());
        device.runUntil(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void anArticleOpensTheViewerWhoseResultSelectsTheRow() throws Exception {
        ListView list = startAndSync();
        list.performItemClick(null, 6, list.getItemIdAtPosition(6));
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsArticleViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(NewsArticleViewerActivity.QueryType.FILTER_BY_CATEGORY_SUBCATEGORY, viewer.getIntExtra("query_type", 0));
        assertEquals(-1, viewer.getIntExtra("news_category_id", 0));
        assertEquals(4, viewer.getLongExtra("current_news_id", 0));

        shadowOf(home).receiveResult(viewer, HomeActivity.RESULT_OK, new Intent().putExtra("news_id", 10L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, list.getSelectedItemPosition());
    }

    @Test
    public void menuOpensSearchAndSettings() throws Exception {
        startAndSync();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        assertEquals(NewsSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreationKeepsTheShownCategoryAndTheListListener() throws Exception {
        startAndSync();
        home.showNewsList(4, -1);
        controller.recreate();
        home = controller.get();
        ListView list = home.getNewsListFragment().getListView();
        device.runUntil(() -> list.getCount() == 2);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(4, viewer.getIntExtra("news_category_id", 0));
        assertEquals(11, viewer.getLongExtra("current_news_id", 0));
    }
}
