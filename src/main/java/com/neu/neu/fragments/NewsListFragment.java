/*
 * Lists news cards for one category and, optionally, one subcategory, read through a CursorLoader
 * from the content provider and drawn by a nested CursorAdapter. The two ids come from the
 * fragment arguments or from saved state, are set in onCreateView before the loader starts, and
 * shape the selection built in onCreateLoader. When a load finishes, the cursor goes into the
 * adapter, a pending selected id is scrolled to on a posted runnable, and the first visible row id
 * is sent to the CallbacksListener. The listener is called without a null check, so it is expected
 * to be set before rows are clicked or loaded. Pulling down asks the hosting HomeActivity to sync,
 * and handleSyncStatus shows or hides the pull progress.
 */
package com.neu.neu.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.ion.Ion;
import com.neu.neu.R;
import com.neu.neu.activities.HomeActivity;
import com.neu.neu.contentproviders.NeuContentProvider;
import com.neu.neu.database.NewsTable;
import com.neu.neu.model.News;
import com.neu.neu.model.NewsCategory;
import com.neu.neu.model.NewsSubcategory;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ScrollYDelegate;

public class NewsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnRefreshListener {
    public static final String tag = NewsListFragment.class.getName();

    NewsListCursorAdapter mAdapter;

    private int mNewsCategoryId;
    private int mNewsSubcategoryId;
    /**
     * Holds -1 when nothing is waiting to be selected; otherwise it is the id of a news item to
     * scroll to once rows are loaded.
     */
    private long mSelectedNewsId;

    private boolean mInDualPane;

    RelativeLayout loadingIndicator;

    /**
     * Keys shared by the newInstance arguments and the saved instance state Bundle.
     */
    public static class Data {
        public static final String NEWS_CATEGORY_ID = "news_category_id";
        public static final String NEWS_SUBCATEGORY_ID = "news_subcategory_id";
        public static final String SELECTED_NEWS_ID = "selected_category_id";
    }

    /**
     * onArticleSelected receives the id of a clicked row, and onArticlesListLoaded receives the id
     * of the first visible row after each load.
     */
    public interface CallbacksListener {
        public void onArticleSelected(long articleId);

        public void onArticlesListLoaded(long articleId);
    }

    CallbacksListener mCallbacksListener;

    public void setOnArticleSelectedListener(CallbacksListener l) {
        mCallbacksListener = l;
    }

    /**
     * Pass -1 to leave a filter out; onCreateLoader only applies the subcategory when the category
     * is not -1 as well.
     */
    public static NewsListFragment newInstance(int newsCategoryId, int newsSubcategoryId) {
        NewsListFragment f = new NewsListFragment();
        Bundle args = new Bundle();
        args.putInt(Data.NEWS_CATEGORY_ID, newsCategoryId);
        args.putInt(Data.NEWS_SUBCATEGORY_ID, newsSubcategoryId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        loadingIndicator = (RelativeLayout) view.findViewById(R.id.loading_indicator);

        // Read from a boolean resource, so resource qualifiers decide it; in dual pane the adapter
        // hides every row picture.
        mInDualPane = getResources().getBoolean(R.bool.has_two_panes);

        // The adapter starts with no cursor and flags 0, so it neither requeries nor observes the
        // cursor itself; the loader supplies each new cursor.
        mAdapter = new NewsListCursorAdapter(getActivity(), null, 0);
        mAdapter.setInDualPane(mInDualPane);
        setListAdapter(mAdapter);

        // Must run before initLoader, because onCreateLoader reads the category and subcategory
        // ids that handleState sets.
        handleState(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);

        return view;
    }

    PullToRefreshLayout mPullToRefreshLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Insert a PullToRefreshLayout into the root view
        ViewGroup viewGroup = (ViewGroup) view;

        mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());

        // Wraps the root view in the pull-to-refresh layout so that pulling on the list or its
        // empty view calls onRefreshStarted; ScrollYDelegate is used for RelativeLayout children.
        ActionBarPullToRefresh.from(getActivity()).insertLayoutInto(viewGroup)
                .theseChildrenArePullable(android.R.id.list, android.R.id.empty)
                .useViewDelegate(RelativeLayout.class, new ScrollYDelegate()).listener(this)
                .setup(mPullToRefreshLayout);

    }

    /**
     * Saved state takes priority over the arguments, so a pending selection survives recreation; a
     * fresh start clears it to -1. Without saved state, getArguments must be non-null, as
     * newInstance ensures.
     */
    public void handleState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restore last state for checked position.
            mNewsCategoryId = savedInstanceState.getInt(Data.NEWS_CATEGORY_ID);
            mNewsSubcategoryId = savedInstanceState.getInt(Data.NEWS_SUBCATEGORY_ID);
            mSelectedNewsId = savedInstanceState.getLong(Data.SELECTED_NEWS_ID);
        } else {
            // Get arguments passed at instanciation
            mNewsCategoryId = getArguments().getInt(Data.NEWS_CATEGORY_ID);
            mNewsSubcategoryId = getArguments().getInt(Data.NEWS_SUBCATEGORY_ID);
            mSelectedNewsId = -1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(Data.SELECTED_NEWS_ID, mSelectedNewsId);
        outState.putInt(Data.NEWS_CATEGORY_ID, mNewsCategoryId);
        outState.putInt(Data.NEWS_SUBCATEGORY_ID, mNewsSubcategoryId);
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        // The adapter maps list positions one-to-one to cursor rows, so moving the cursor to the
        // clicked position reads that row's news.
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(position);
        News news = News.loadFromCursor(cursor);
        mCallbacksListener.onArticleSelected(news.id);
    }

    /**
     * This should be called from onLoadFinished. The cursor data should be
     * available in mAdapter at that time.
     */
    public void setSelectedNewsId(long newsId) {
        // Called with no rows loaded, it only stores the id for onLoadFinished to retry. Otherwise
        // it scans rows in order; for rows with ids 9, 7, 4 and newsId 7, position 1 is selected
        // and the pending id resets to -1. If no row matches, the pending id stays as it was.
        Cursor cursor = mAdapter.getCursor();

        if (cursor == null || cursor.getCount() == 0) {
            // Data hasn't been loaded yet
            Log.w(tag, "No data found for selection. Selected News held for later.");
            mSelectedNewsId = newsId;
            return;
        }

        Log.i(tag, "Data found. Searching Position.");
        // This moves the adapter's own cursor, the same cursor bindView reads from.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            News news = News.loadFromCursor(cursor);
            if (news.id == newsId) {
                Log.i(tag, "Setting Position of News in List.");
                int position = cursor.getPosition();

                getListView().setSelection(position);

                // Reset value for next time
                mSelectedNewsId = -1;
                return;
            }

            cursor.moveToNext();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = NewsTable.Projections.ALL_COLUMNS;
        String selection = null;
        String[] selectionArgs = null;
        // For category 2 and subcategory -1 the query uses CATEGORY with {"2"}. For 2 and 5 it
        // uses CATEGORY_SUBCATEGORY with {"2", "5"}. For category -1 there is no selection and all
        // news load, whatever the subcategory.
        if (mNewsCategoryId != -1) {
            selection = NewsTable.WhereConditions.CATEGORY;
            selectionArgs = new String[] { String.valueOf(mNewsCategoryId) };

            if (mNewsSubcategoryId != -1) {
                selection = NewsTable.WhereConditions.CATEGORY_SUBCATEGORY;
                selectionArgs = new String[] { String.valueOf(mNewsCategoryId), String.valueOf(mNewsSubcategoryId) };
            }
        }
        // Newest modification first.
        String sortOrder = NewsTable.Orders.MODIFIED_ON_DESC;
        return new CursorLoader(getActivity(), NeuContentProvider.NEWS_URI, projection, selection,
                selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hide loading indicator
        showLoadingIndicator(false);

        // Ties the cursor to NEWS_URI, so a change notified on that URI, such as after a sync,
        // makes the loader deliver a fresh cursor.
        cursor.setNotificationUri(getActivity().getContentResolver(), NeuContentProvider.NEWS_URI);
        mAdapter.swapCursor(cursor);

        // Posted so that it runs after the list has taken in the new cursor; the runnable reads
        // mSelectedNewsId when it runs, not when it is posted.
        if (mSelectedNewsId != -1) {
            // The NewsId has to be selected from here because the adapter
            // cursor is only available at this point.
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    setSelectedNewsId(mSelectedNewsId);
                }
            });
        }

        // Also posted, so the first visible position reflects the layout of the new rows;
        // getItemIdAtPosition returns the adapter's row id for that position.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                int firstVisiblePosition = getListView().getFirstVisiblePosition();
                long firstVisibleNewsId = getListView().getItemIdAtPosition(firstVisiblePosition);
                // Report the first visible news to the listener
                mCallbacksListener.onArticlesListLoaded(firstVisibleNewsId);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Show loading indicator
        showLoadingIndicator(true);
        // Drops the adapter's reference to the old cursor, which the loader owns, and shows the
        // loading indicator until new data arrives.
        mAdapter.swapCursor(null);
    }

    public void showLoadingIndicator(boolean show) {
        if (show) {
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    private static class ViewHolder {
        ImageView picture;
        LinearLayout pictureContainer;
        TextView subcategory;
        TextView title;
        TextView date;
    }

    /**
     * Binds each cursor row to a card. The font, the grayscale filter and both title colours are
     * built once in the constructor and reused for every row.
     */
    private static class NewsListCursorAdapter extends CursorAdapter {
        private LayoutInflater mInflater;
        private Typeface titleFont;

        private ColorMatrixColorFilter grayScaleColorFilter;

        private int unreadTitleColor;
        private int readTitleColor;

        private boolean mInDualPane;

        public NewsListCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mInflater = LayoutInflater.from(context);
            titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf");

            // Create a color matrix for a black&white image
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 removes all colour; the filter is applied to pictures of read items.
            cm.setSaturation(0);
            grayScaleColorFilter = new ColorMatrixColorFilter(cm);

            unreadTitleColor = context.getResources().getColor(R.color.card_title_unread);
            readTitleColor = context.getResources().getColor(R.color.card_title_read);
        }

        public void setInDualPane(boolean inDualPane) {
            mInDualPane = inDualPane;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The view holder is stored in the row's tag on the first bind, so recycled rows skip
            // the findViewById lookups.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.subcategory = (TextView) view.findViewById(R.id.subcategory);
                holder.subcategory.setTypeface(titleFont);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.title.setTypeface(titleFont);
                holder.date = (TextView) view.findViewById(R.id.date);
                holder.date.setTypeface(titleFont);
                holder.pictureContainer = (LinearLayout) view.findViewById(R.id.picture_container);
                holder.picture = (ImageView) view.findViewById(R.id.picture);

                view.setTag(holder);
            }

            News news = News.loadFromCursor(cursor);

            holder.title.setText(news.title);
            holder.subcategory.setText(NewsSubcategory.getName(news.subcategoryId));
            // Background depends on the news category
            switch (news.categoryId) {
            case NewsCategory.NOTICIAS:
            case NewsCategory.OPINION:
                holder.subcategory.setBackgroundResource(R.drawable.category_noticias_background);
                break;
            case NewsCategory.DEPORTES:
                holder.subcategory.setBackgroundResource(R.drawable.category_deportes_background);
                break;
            case NewsCategory.VIDA_ESTILO:
                holder.subcategory.setBackgroundResource(R.drawable.category_vida_estilo_background);
                break;
            default:
                break;
            }
            holder.date.setText(news.getPublishedOnTimeAgoDescription());
            if (news.imageUrl.length() == 0 || mInDualPane) {
                holder.pictureContainer.setVisibility(View.GONE);
                holder.picture.setVisibility(View.GONE);
            } else {
                holder.pictureContainer.setVisibility(View.VISIBLE);
                holder.picture.setVisibility(View.VISIBLE);
                Ion.with(holder.picture).load("http://" + news.imageUrl);
            }

            // Status "R", in any case, marks a read item: read background, read title colour and a
            // gray picture. The unread branch sets its own values and clears the filter, because
            // rows are recycled.
            if (news.status.equalsIgnoreCase("R")) {
                view.setBackgroundResource(R.drawable.list_card_background_read);
                holder.title.setTextColor(readTitleColor);
                holder.picture.setColorFilter(grayScaleColorFilter);
            } else {
                view.setBackgroundResource(R.drawable.list_card_background_normal);
                holder.title.setTextColor(unreadTitleColor);
                holder.picture.setColorFilter(null);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.news_list_fragment_item_row, parent, false);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // The cast requires the hosting activity to be a HomeActivity.
        HomeActivity activity = (HomeActivity) getActivity();
        activity.syncNews();
    }

    /**
     * Shows or hides the pull to refresh progress.
     */
    public void handleSyncStatus(boolean isSyncing) {
        // Depends on mPullToRefreshLayout, which is created in onViewCreated.
        mPullToRefreshLayout.setRefreshing(isSyncing);
    }
}
