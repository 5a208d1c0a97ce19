/*
 * Searches news titles and summaries as the user types in an action bar SearchView, restarting a
 * CursorLoader on each text change and listing the matches with a category-coloured indicator. The
 * query string is the state shared by the search view, the loader and the click handler, and it is
 * kept across recreation through the saved state. Queries shorter than three characters run a
 * selection on id -1 in place of a text match. Clicking a result opens NewsArticleViewerActivity
 * with the news id and the query.
 */
package com.neu.neu.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.neu.neu.R;
import com.neu.neu.activities.NewsArticleViewerActivity;
import com.neu.neu.contentproviders.NeuContentProvider;
import com.neu.neu.database.NewsTable;
import com.neu.neu.model.News;
import com.neu.neu.model.NewsCategory;

public class NewsSearchListFragment extends ListFragment implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, LoaderManager.LoaderCallbacks<Cursor> {
    static final String tag = NewsSearchListFragment.class.getName();

    SearchView mSearchView;

    /**
     * Queries with fewer characters than this are not matched against titles and summaries.
     */
    int QUERY_MINIMUN_LENGTH = 3;

    NewsSearchListCursorAdapter mAdapter;

    String DATA_KEY_QUERY = "query";
    String query = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_search_list, container, false);

        mAdapter = new NewsSearchListCursorAdapter(getActivity(), null, 0);
        setListAdapter(mAdapter);

        // On recreation only the query is restored here. The loader is started here only on a
        // first creation, and restartLoader in onQueryTextChange also starts it.
        if (savedInstanceState != null) {
            // Restore query
            query = savedInstanceState.getString(DATA_KEY_QUERY);
        } else {
            // The first query is "", shorter than the minimum, so this first load uses the id -1
            // selection.
            getLoaderManager().initLoader(0, null, this);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DATA_KEY_QUERY, query);
    }

    private static class ViewHolder {
        View indicator;
        TextView title;
    }

    private static class NewsSearchListCursorAdapter extends CursorAdapter {
        private LayoutInflater mInflater;
        private Typeface titleFont;

        public NewsSearchListCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mInflater = LayoutInflater.from(context);
            titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf");
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The view holder is cached in the row's tag on the first bind, so recycled rows skip
            // findViewById.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.indicator = view.findViewById(R.id.indicator);
                holder.title = (TextView) view.findViewById(R.id.title);

                view.setTag(holder);
            }

            News news = News.loadFromCursor(cursor);

            // The indicator colour comes from the news category, so each result shows its section
            // at a glance.
            holder.indicator.setBackgroundColor(NewsCategory.getColor(context, news.categoryId));

            holder.title.setText(news.title);
            holder.title.setTypeface(titleFont);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.news_search_list_item_row, parent, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu_news_search_list, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Configure the search view
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getActivity().getResources().getText(R.string.search_news));
        mSearchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        // Restore the previous query
        mSearchView.setQuery(query, false);
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        Cursor cursor = mAdapter.getCursor();
        // Rows map one-to-one to cursor positions, so this reads the clicked news from the
        // adapter's cursor.
        cursor.moveToPosition(position);

        News news = News.loadFromCursor(cursor);

        Intent intent = new Intent(getActivity(), NewsArticleViewerActivity.class);
        // The search type and the query text are sent along with the id, so the viewer can work
        // from the same search.
        intent.putExtra(NewsArticleViewerActivity.Data.QUERY_TYPE, NewsArticleViewerActivity.QueryType.FILTER_BY_SEARCH);
        intent.putExtra(NewsArticleViewerActivity.Data.CURRENT_NEWS_ID, news.id);
        intent.putExtra(NewsArticleViewerActivity.Data.QUERY_TEXT, query);
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String[] projection = NewsTable.Projections.SEARCH_RESULT;

        String selection;
        String[] selectionArgs;
        // For "ab" (length 2) the selection is ID with {"-1"}. For "gol" both arguments are
        // "%gol%", matching the text anywhere in the title or the summary; a % or _ typed by the
        // user also acts as a LIKE wildcard.
        if (query.length() >= QUERY_MINIMUN_LENGTH) {
            selection = NewsTable.WhereConditions.TITLE_LIKE_SUMMARY_LIKE;
            selectionArgs = new String[] { "%" + query + "%", "%" + query + "%" };
        } else {
            // Query can not run (Too short).
            selection = NewsTable.WhereConditions.ID;
            selectionArgs = new String[] { "-1" };
        }
        // Highest id first.
        String sortOrder = NewsTable.Orders.ID_DESC;
        return new CursorLoader(getActivity(), NeuContentProvider.NEWS_URI, projection,
                selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Do nothing
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // The field is updated before restartLoader, because restartLoader calls onCreateLoader,
        // which reads it to build the new selection.
        query = newQuery;

        // Run query
        getLoaderManager().restartLoader(0, null, this);

        return true;
    }

    @Override
    public boolean onClose() {
        // Do not clear query
        return true;
    }
}
