/*
 * Shows one news article, loaded by id with a CursorLoader over NeuContentProvider.NEWS_URI. The
 * id comes from saved state, arguments, or a later showNews call that restarts the loader.
 * onLoadFinished fills the views, loads the picture with Ion, wires the full-article button and
 * the picture viewer, and builds the link-share intent. The options menu shares the article text
 * or sends it to NewsReaderService. The news field is null until a load returns a row, and the
 * menu actions and click handlers all read it.
 */
package com.neu.neu.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.neu.neu.R;
import com.neu.neu.activities.NewsImageViewActivity;
import com.neu.neu.contentproviders.NeuContentProvider;
import com.neu.neu.database.NewsTable;
import com.neu.neu.model.News;
import com.neu.neu.model.NewsCategory;
import com.neu.neu.services.NewsReaderService;

public class NewsArticleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String tag = NewsArticleFragment.class.getName();

    public News news;

    /**
     * Set to -1 only when the fragment has no arguments. If arguments exist without the key,
     * Bundle.getLong returns 0.
     */
    public long mNewsId;

    public View subcategoryIndicator;

    public RelativeLayout titleContainer;
    public TextView title;

    public LinearLayout contentContainer;
    public TextView date;
    public TextView summary;

    public FrameLayout pictureContainer;
    public ImageView picture;

    public Button viewCompleteArticle;

    public RelativeLayout loadingIndicator;

    /**
     * Cached because the menu can be created before or after the load finishes;
     * onCreateOptionsMenu reapplies whatever is here, which is null before the first load.
     */
    private Intent shareIntent;
    private ShareActionProvider mShareActionProvider;

    public static NewsArticleFragment newInstance(long newsId) {
        NewsArticleFragment fragment = new NewsArticleFragment();
        Bundle args = new Bundle();
        args.putLong(NewsArticleFragment.Data.NEWS_ID, newsId);
        fragment.setArguments(args);
        return fragment;
    }

    public Intent getShareLinkIntent(News n) {
        String sharedData = "";
        sharedData += n.title + " ";
        sharedData += "http://" + n.url + " ";
        sharedData += "por " + getResources().getString(R.string.eluniverso_twitter) + " " + "vía " + getResources().getString(R.string.app_twitter);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedData);
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    /**
     * Longer text with blank lines between parts. The HTML summary is turned into plain text by
     * Html.fromHtml before joining.
     */
    public Intent getShareArticleIntent(News n) {
        String sharedData = "";
        sharedData += n.title + "\n\n";
        sharedData += Html.fromHtml(n.summary) + "\n\n";
        sharedData += "http://" + n.url + "\n\n";
        sharedData += "Por " + getResources().getString(R.string.eluniverso_twitter) + " compartida desde " + getResources().getString(R.string.app_name) + " " + "(" + getResources().getString(R.string.app_twitter) + ")";

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedData);
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu_news_article, menu);
        MenuItem shareItem = menu.findItem(R.id.action_share_link);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        setShareIntent(shareIntent);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Call to update the share intent
    public void setShareIntent(Intent shareIntent) {
        // The provider is null until the menu exists. In that case onCreateOptionsMenu later
        // applies the cached shareIntent field, which onLoadFinished fills.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_share_article:
                // Uses news from the last load; until one has finished there is nothing to share.
                if (news == null) break;
                getActivity().startActivity(Intent.createChooser(getShareArticleIntent(news), getResources().getString(R.string.action_share_article)));
                break;
            case R.id.action_play_stop:
                if (news == null) break;
                // Every press sends the title and the plain-text summary with PLAY_OR_STOP, so the
                // service gets the current article's text each time.
                Intent newsReaderService = new Intent(getActivity(), NewsReaderService.class);
                newsReaderService.setAction(NewsReaderService.AvailableActions.PLAY_OR_STOP);
                newsReaderService.putExtra(NewsReaderService.Data.TEXT_TO_SPEAK, news.title + ". " + Html.fromHtml(news.summary));
                getActivity().startService(newsReaderService);
                break;
            default:
                // Items this fragment does not own fall through to the default handling and its
                // result.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_article, container, false);

        titleContainer = (RelativeLayout) view.findViewById(R.id.title_container);
        title = (TextView) view.findViewById(R.id.title);

        subcategoryIndicator = view.findViewById(R.id.subcategory_indicator);

        contentContainer = (LinearLayout) view.findViewById(R.id.content_container);
        date = (TextView) view.findViewById(R.id.date);

        summary = (TextView) view.findViewById(R.id.summary);

        pictureContainer = (FrameLayout) view.findViewById(R.id.picture_container);
        picture = (ImageView) view.findViewById(R.id.picture);

        viewCompleteArticle = (Button) view.findViewById(R.id.view_complete_article);

        loadingIndicator = (RelativeLayout) view.findViewById(R.id.loading_indicator);

        // Only two asset fonts are loaded; the date and the button reuse the title font.
        Typeface titleFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        Typeface dateFont = titleFont;
        Typeface summaryFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Light.ttf");
        Typeface buttonFont = titleFont;

        title.setTypeface(titleFont);
        date.setTypeface(dateFont);
        summary.setTypeface(summaryFont);
        viewCompleteArticle.setTypeface(buttonFont);

        // Saved state wins over arguments, so an article chosen later through showNews survives
        // recreation, because onSaveInstanceState writes mNewsId.
        if (savedInstanceState == null)
            mNewsId = (getArguments() != null) ? getArguments().getLong(NewsArticleFragment.Data.NEWS_ID) : -1;
        else
            mNewsId = savedInstanceState.getLong(NewsArticleFragment.Data.NEWS_ID, -1);

        // Must come after mNewsId is set, since onCreateLoader reads it. If a loader with id 0
        // already exists, LoaderManager reconnects to it instead of creating a new one.
        getLoaderManager().initLoader(0, null, this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(NewsArticleFragment.Data.NEWS_ID, mNewsId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = NewsTable.Projections.ALL_COLUMNS;
        String selection = NewsTable.WhereConditions.ID;
        // The selection argument is read when the loader is created; showNews restarts the loader
        // so that a new id takes effect.
        String[] selectionArgs = new String[] { String.valueOf(mNewsId) };
        String sortOrder = null;
        return new CursorLoader(getActivity(), NeuContentProvider.NEWS_URI, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty cursor (no id given, or the row is gone) leaves no article to show.
        if (!cursor.moveToFirst()) {
            showLoadingIndicator(false);
            return;
        }
        news = News.loadFromCursor(cursor);
        title.setText(news.title);
        date.setText(news.getPublishedOnDateString());
        summary.setText(Html.fromHtml(news.summary));
        subcategoryIndicator.setBackgroundColor(NewsCategory.getColor(getActivity(), news.categoryId));
        // With no image URL the container is hidden, so switching through showNews also hides the
        // previous article's picture area.
        if (news.imageUrl != null && news.imageUrl.length() > 0) {
            pictureContainer.setVisibility(View.VISIBLE);
            // The download runs asynchronously; the callback reveals the ImageView once the
            // request completes.
            Ion.with(picture).load("http://" + news.imageUrl).setCallback(new FutureCallback<ImageView>() {
                @Override
                public void onCompleted(Exception e, ImageView imageView) {
                    picture.setVisibility(View.VISIBLE);
                }
            });
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pictureViewIntent = new Intent(getActivity(), NewsImageViewActivity.class);
                    pictureViewIntent.putExtra(NewsImageViewFragment.Data.NEWS_ID, news.id);
                    pictureViewIntent.putExtra(NewsImageViewFragment.Data.NEWS_TITLE, news.title);
                    pictureViewIntent.putExtra(NewsImageViewFragment.Data.NEWS_IMAGE_URL, news.imageUrl);
                    getActivity().startActivity(pictureViewIntent);
                }
            });
        } else
            pictureContainer.setVisibility(View.GONE);

        // Button style depends on the news category
        switch (news.categoryId) {
            // NOTICIAS and OPINION share one style. Any other category keeps whatever background
            // the button already has.
            case NewsCategory.NOTICIAS:
            case NewsCategory.OPINION:
                viewCompleteArticle.setBackgroundResource(R.drawable.button_noticias_selector);
                break;
            case NewsCategory.DEPORTES:
                viewCompleteArticle.setBackgroundResource(R.drawable.button_deportes_selector);
                break;
            case NewsCategory.VIDA_ESTILO:
                viewCompleteArticle.setBackgroundResource(R.drawable.button_vida_estilo_selector);
                break;
        }

        viewCompleteArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                // The scheme is prepended in the same way as in the share texts.
                webIntent.setData(Uri.parse("http://" + news.url));
                startActivity(webIntent);
            }
        });


        // Stored as well as applied, for the case where the menu is created after this load.
        shareIntent = getShareLinkIntent(news);
        setShareIntent(shareIntent);

        // Posting defers the work until after layout, so titleContainer.getHeight() returns the
        // measured height. The top padding then starts the content just below the title.
        titleContainer.post(new Runnable() {
            @Override
            public void run() {
                contentContainer.setPadding(0, titleContainer.getHeight(), 0, 0);
                showLoadingIndicator(false);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }

    public void showLoadingIndicator(boolean show) {
        if (show)
            loadingIndicator.setVisibility(View.VISIBLE);
        else
            loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Reuses this fragment for another article. restartLoader drops the old query and runs
     * onCreateLoader with the new id, and onLoadFinished hides the indicator again. The view must
     * already exist, because loadingIndicator is used here.
     */
    public void showNews(long newsId) {
        mNewsId = newsId;
        showLoadingIndicator(true);
        getLoaderManager().restartLoader(0, null, this);
    }

    public long getShownNewsId() {
        return mNewsId;
    }

    /**
     * The key is used for both the fragment arguments and the saved instance state.
     */
    public static class Data {
        public static final String NEWS_ID = "NEWS_ID";
    }
}
