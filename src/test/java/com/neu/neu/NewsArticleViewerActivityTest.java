/*
 * Tests the article viewer under Robolectric. All tests but the two-pane one first sync the sample
 * news through the AndroidDevice rule. Each test builds NewsArticleViewerActivity from an intent
 * and checks the pager, action bar, menu, started services and activities, and the result the
 * activity finishes with. open waits until the shown page holds loaded news that is already marked
 * read. shown finds that page among the fragment manager's fragments. controller is kept so a test
 * can drive the rest of the activity's lifecycle itself.
 */
package com.neu.neu;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neu.neu.activities.NewsArticleViewerActivity;
import com.neu.neu.activities.NewsImageViewActivity;
import com.neu.neu.fragments.NewsArticleFragment;
import com.neu.neu.services.NewsReaderService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import static com.neu.neu.AndroidDevice.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsArticleViewerActivityTest {
    @Rule
    public AndroidDevice device = new AndroidDevice();

    ActivityController<NewsArticleViewerActivity> controller;
    NewsArticleViewerActivity viewer;

    /**
     * With both ids at -1 the pager holds a list in which news 1 is at position 0, news 8 at
     * position 3 and news 3 at position 4, as the tests below check.
     */
    static Intent viewerIntent(long newsId) {
        return new Intent(app(), NewsArticleViewerActivity.class)
                .putExtra("query_type", NewsArticleViewerActivity.QueryType.FILTER_BY_CATEGORY_SUBCATEGORY)
                .putExtra("news_category_id", -1).putExtra("news_subcategory_id", -1)
                .putExtra("current_news_id", newsId);
    }

    NewsArticleFragment open(long newsId) throws Exception {
        // The sync must come first, so the provider already holds news when the viewer loads its
        // list.
        device.sync();
        controller = Robolectric.buildActivity(NewsArticleViewerActivity.class, viewerIntent(newsId)).setup();
        viewer = controller.get();
        // Marking the shown news read reloads the pager, which then shows it in a new fragment.
        device.runUntil(() -> shown() != null && shown().news != null && "R".equals(shown().news.status));
        return shown();
    }

    /**
     * Returns the first article fragment whose user-visible hint is true, or null when there is
     * none. This is why open's wait checks for null before reading news.
     */
    NewsArticleFragment shown() {
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsArticleFragment && fragment.getUserVisibleHint()) {
                return (NewsArticleFragment) fragment;
            }
        }
        return null;
    }

    MenuItem menuItem(int id) {
        // Runs 100 ms of the main looper's posted work before reading the options menu, so menu
        // work the activity posted has taken effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(viewer).getOptionsMenu().findItem(id);
    }

    static String text(Intent intent) {
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void opensAtTheChosenNewsMarksItReadPagesThroughTheListAndReturnsTheShownId() throws Exception {
        open(8);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // The pager is at page 3 because news 8 was asked for. The fragment being taller than half
        // the decor view shows that the article fills most of the screen.
        assertEquals(3, pager.getCurrentItem());
        assertTrue(shown().getView().getHeight() > viewer.getWindow().getDecorView().getHeight() / 2);
        assertEquals("Tecnología", viewer.getSupportActionBar().getTitle());
        // The swipe hint toast shows because the swipe preference is not saved yet. The next test
        // saves it first and then expects no toast.
        assertEquals(viewer.getString(R.string.swipe_to_continue_reading), ShadowToast.getTextOfLatestToast());
        assertEquals("R", NewsDownloaderServiceTest.column("status", 8));

        // Moving to page 4 does three things: it changes the title to that news's subcategory,
        // starts NewsReaderService with the stop action and then a service carrying news_id 3, and
        // saves the swipe preference. Each getNextStartedService call takes the next intent in
        // start order, so the two reads must stay in this order.
        pager.setCurrentItem(4);
        assertEquals("Gran Guayaquil", viewer.getSupportActionBar().getTitle());
        Intent stopReading = shadowOf(app()).getNextStartedService();
        assertEquals(NewsReaderService.class.getName(), stopReading.getComponent().getClassName());
        assertEquals("stop", stopReading.getAction());
        assertEquals(3, shadowOf(app()).getNextStartedService().getLongExtra("news_id", 0));
        assertTrue(AppPreferenceManager.getBoolean(app(), "pref_user_knows_about_article_view_swipe"));

        // Back finishes with the id of the page shown now, 3, not the 8 the viewer opened with.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        assertEquals(3, shadowOf(viewer).getResultIntent().getLongExtra("news_id", 0));
    }

    @Test
    public void anUnknownIdOpensTheNewestAndAKnownSwipeShowsNoHint() throws Exception {
        AppPreferenceManager.saveBoolean(app(), "pref_user_knows_about_article_view_swipe", true);
        // No news has id 999, so the viewer falls back to position 0, which holds news 1.
        assertEquals(1, open(999).news.id);
        assertEquals(0, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aSearchThatMatchesNothingShowsAnEmptyPager() throws Exception {
        device.sync();
        viewer = Robolectric.buildActivity(NewsArticleViewerActivity.class, new Intent(app(), NewsArticleViewerActivity.class)
                .putExtra("query_type", NewsArticleViewerActivity.QueryType.FILTER_BY_SEARCH)
                .putExtra("query_text", "sin resultados")).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // The adapter is set only once the search query has loaded, so the count is read after
        // waiting for it.
        device.runUntil(() -> pager.getAdapter() != null);
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void anArticleThatIsMissingOrStillLoadingNeitherCrashesNorShares() throws Exception {
        open(8);
        // Id 999 has no row, so this fragment never gets news. It is added without a container and
        // committed at once, so both menu actions run while it is still loading.
        NewsArticleFragment missing = NewsArticleFragment.newInstance(999);
        viewer.getSupportFragmentManager().beginTransaction().add(missing, null).commitNow();
        missing.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_article));
        missing.onOptionsItemSelected(new RoboMenuItem(R.id.action_play_stop));
        // The loading indicator going away marks the end of the load. After that, news is still
        // null and neither action started an activity, so no share chooser was opened.
        device.runUntil(() -> missing.loadingIndicator.getVisibility() == View.GONE);
        assertEquals(null, missing.news);
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "large")
    public void onTwoPanesTheViewerReturnsTheIdAtOnce() {
        // Under the large qualifier the viewer finishes during setup and returns the requested id
        // right away, so this test needs no sync or wait.
        viewer = Robolectric.buildActivity(NewsArticleViewerActivity.class, viewerIntent(5)).setup().get();
        assertTrue(viewer.isFinishing());
        assertEquals(5, shadowOf(viewer).getResultIntent().getLongExtra("news_id", 0));
    }

    @Test
    public void articleShowsTheNewsOpensTheFullArticleAndShares() throws Exception {
        NewsArticleFragment article = open(8);
        View view = article.getView();
        assertEquals("Una aplicación para reciclar en el barrio", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Estudiantes crearon una aplicación que indica los puntos de reciclaje más cercanos.",
                ((TextView) view.findViewById(R.id.summary)).getText().toString().trim());
        assertEquals(article.news.getPublishedOnDateString(), ((TextView) view.findViewById(R.id.date)).getText().toString());

        // The complete-article button opens the news link with ACTION_VIEW.
        view.findViewById(R.id.view_complete_article).performClick();
        Intent web = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.news-provider.example/vida-estilo/tecnologia/8", web.getDataString());

        ShareActionProvider shareLink = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem(R.id.action_share_link));
        // The share-link provider keeps its intent in the support library's ActivityChooserModel,
        // which is not public. The test therefore looks that model up by the provider's history
        // file name through reflection and reads its intent.
        Object chooserModel = ReflectionHelpers.callStaticMethod(Class.forName("android.support.v7.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, viewer),
                ClassParameter.from(String.class, ReflectionHelpers.getField(shareLink, "mShareHistoryFileName")));
        Intent link = ReflectionHelpers.callInstanceMethod(chooserModel, "getIntent");
        // The text is the title, a space, the link and a space, with more text after it.
        assertTrue(text(link).startsWith("Una aplicación para reciclar en el barrio http://www.news-provider.example/vida-estilo/tecnologia/8 "));

        // Sharing the article opens a chooser whose wrapped intent carries the summary, not just
        // the link.
        article.onOptionsItemSelected(menuItem(R.id.action_share_article));
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(text((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).contains("Estudiantes crearon"));
    }

    @Test
    public void readAloudSpeaksTheArticleAndStopsWhenTheViewerFinishes() throws Exception {
        NewsArticleFragment article = open(8);
        // play_stop starts NewsReaderService, and runServices lets it run until its TextToSpeech
        // has spoken the title, a full stop and the summary.
        article.onOptionsItemSelected(menuItem(R.id.action_play_stop));
        device.runServices();
        TextToSpeech speech = device.getService(NewsReaderService.class).mTextToSpeech;
        assertEquals("Una aplicación para reciclar en el barrio. Estudiantes crearon una aplicación que indica los puntos de reciclaje más cercanos.",
                shadowOf(speech).getLastSpokenText().trim());

        viewer.onBackPressed();
        // After back, the test still runs pause, stop and destroy and then the services again
        // before checking that the speech engine is shut down.
        controller.pause().stop().destroy();
        device.runServices();
        assertTrue(shadowOf(speech).isShutdown());
    }

    @Test
    public void tappingThePictureOpensItZoomableWithTheTitleAndUpClosesIt() throws Exception {
        NewsArticleFragment article = open(8);
        // The picture becomes visible only after its image has loaded, so the click waits for
        // that.
        device.runUntil(() -> article.picture.getVisibility() == View.VISIBLE);
        article.picture.performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(NewsImageViewActivity.class.getName(), intent.getComponent().getClassName());

        // The image activity is built from the intent the click started, so its label carries the
        // title passed to it, and its image view starts at the window's top.
        NewsImageViewActivity imageView = Robolectric.buildActivity(NewsImageViewActivity.class, intent).setup().get();
        assertEquals("Una aplicación para reciclar en el barrio", ((TextView) imageView.findViewById(R.id.label)).getText().toString());
        assertEquals(0, NeuTutorialActivityTest.topInWindow(imageView.findViewById(R.id.news_image_view)));
        ImageView picture = (ImageView) imageView.findViewById(R.id.picture);
        device.runUntil(() -> picture.getVisibility() == View.VISIBLE);
        assertTrue(picture.getDrawable() != null);

        // Up, sent as the home item, finishes the image activity.
        imageView.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(imageView.isFinishing());
    }
}
