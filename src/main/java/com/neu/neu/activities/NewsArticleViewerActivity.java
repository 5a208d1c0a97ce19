/*
 * Shows news articles one per page in a swipeable pager on single-pane screens; on two-pane
 * screens it returns the current news id to the caller and closes at once. The query, either a
 * category/subcategory filter or a title/summary search, comes from the launching intent or from
 * saved state. It feeds a cursor loader on the news content provider. When loading finishes, a new
 * adapter wraps the cursor and the pager opens at the row whose id matches the current news id.
 * Each page shown updates the action bar, records the new id, sends the reader service a stop
 * request when the id changes, and requests mark-as-read for unread items.
 */
package com.neu.neu.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.neu.neu.AppPreferenceManager;
import com.neu.neu.R;
import com.neu.neu.contentproviders.NeuContentProvider;
import com.neu.neu.database.NewsTable;
import com.neu.neu.fragments.NewsArticleFragment;
import com.neu.neu.model.News;
import com.neu.neu.model.NewsCategory;
import com.neu.neu.model.NewsSubcategory;
import com.neu.neu.services.NewsMarkAsReadService;
import com.neu.neu.services.NewsReaderService;

public class NewsArticleViewerActivity extends ActionBarActivity
		implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String tag = NewsArticleViewerActivity.class.getName(); 
	
	/**
	 * Keys used both for the caller's intent extras and for this activity's saved state.
	 */
	public static class Data {
		public static final String CURRENT_POSITION = "current_position";
		public static final String CURRENT_NEWS_ID = "current_news_id";
		public static final String QUERY_TYPE = "query_type";
		public static final String NEWS_CATEGORY_ID = "news_category_id";
		public static final String NEWS_SUBCATEGORY_ID = "news_subcategory_id";
		public static final String QUERY_TEXT = "query_text";
	}
	
	/**
	 * Values for mQueryType. Any other value, including the default 0 when no extra is given,
	 * leaves the query without a selection.
	 */
	public static class QueryType {
		public static final int FILTER_BY_CATEGORY_SUBCATEGORY = 1;
		public static final int FILTER_BY_SEARCH = 2;
	}
	
	private ViewPager mViewPager;
	private NewsViewPagerAdapter mNewsPagerAdapter;
	/**
	 * Read from preferences after each load. On the first swipe the preference is written once, so
	 * later loads skip the hint toast.
	 */
	boolean userKnowsAboutPager;
	
	/**
	 * Id of the article on screen. It starts as the requested id, follows page changes, and is
	 * returned as the result under "news_id".
	 */
	long mCurrentNewsId;
	int mQueryType;
	int mNewsCategoryId;
	int mNewsSubcategoryId;
	String mQueryText;
	
	@Override
	public void onBackPressed() {
		notifyCurrentNewsAndFinish();
	}
	
	public void notifyCurrentNewsAndFinish() {
		Intent response = new Intent();
		response.putExtra("news_id", mCurrentNewsId);
		setResult(RESULT_OK, response);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State is read before the pane check, so that even the immediate finish on two-pane
		// screens returns the requested news id.
		handleState(savedInstanceState);
		// On two-pane layouts no content view is set and the activity finishes immediately. No
		// loader, service or ad is started in that case.
		if(getResources().getBoolean(R.bool.has_two_panes)) {
			notifyCurrentNewsAndFinish();
		} else {
			setContentView(R.layout.activity_news_article_viewer);
					
			mViewPager = (ViewPager) findViewById(R.id.pager);
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			
			// onCreateLoader reads the query fields set by handleState, so this call must come
			// after handleState.
			getSupportLoaderManager().initLoader(0,null,this);
			
			// The reader service gets START here and STOP from updateActionBarDisplay when the
			// article changes. onDestroy stops it entirely.
			Intent newsReaderService = new Intent(this, NewsReaderService.class);
			newsReaderService.setAction(NewsReaderService.AvailableActions.START);
			startService(newsReaderService);
			
			
			// Load the Ad
			
			AdView adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();
			adView.loadAd(adRequest);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The service is stopped only when the activity is really finishing, not when it is
		// destroyed to be recreated, such as on rotation.
		if(isFinishing())
		{
			// Stop the service here. 
			Intent newsReaderService = new Intent(this, NewsReaderService.class);
			stopService(newsReaderService);
		}
	}
	
	/**
	 * Saved state takes precedence over the intent. A category or subcategory of -1 means not set,
	 * and a missing query type becomes 0. A missing query text becomes "" only on the intent path.
	 */
	public void handleState(Bundle savedInstanceState) {
		if(savedInstanceState!=null) {
			mQueryType = savedInstanceState.getInt(Data.QUERY_TYPE);
			mCurrentNewsId = savedInstanceState.getLong(Data.CURRENT_NEWS_ID, 0);
			mNewsCategoryId = savedInstanceState.getInt(Data.NEWS_CATEGORY_ID, -1);
			mNewsSubcategoryId = savedInstanceState.getInt(Data.NEWS_SUBCATEGORY_ID, -1);
			mQueryText = savedInstanceState.getString(Data.QUERY_TEXT);
		} else {
			mQueryType = getIntent().getIntExtra(Data.QUERY_TYPE, 0);
			mCurrentNewsId = getIntent().getLongExtra(Data.CURRENT_NEWS_ID, 0);			
			mNewsCategoryId = getIntent().getIntExtra(Data.NEWS_CATEGORY_ID, -1);
			mNewsSubcategoryId = getIntent().getIntExtra(Data.NEWS_SUBCATEGORY_ID, -1);
			mQueryText = getIntent().getStringExtra(Data.QUERY_TEXT);
			if(mQueryText==null) {
				mQueryText = "";
			}

		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(Data.QUERY_TYPE, mQueryType);
		outState.putLong(Data.CURRENT_NEWS_ID, mCurrentNewsId);
		outState.putInt(Data.NEWS_CATEGORY_ID, mNewsCategoryId);
		outState.putInt(Data.NEWS_SUBCATEGORY_ID, mNewsSubcategoryId);
		outState.putString(Data.QUERY_TEXT, mQueryText);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			notifyCurrentNewsAndFinish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Backed by the loader's cursor. getItem and getCount assume swapCursor has already supplied a
	 * non-null cursor. getItem moves that same cursor, which updateActionBarDisplay also
	 * positions.
	 */
	public class NewsViewPagerAdapter extends FragmentStatePagerAdapter {
		
		private Cursor mCursor;
		
		public NewsViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public void swapCursor(Cursor cursor) {
			mCursor = cursor;
			notifyDataSetChanged();
		}
		
		public Cursor getCursor() {
			return mCursor;
		}

		@Override
		public Fragment getItem(int i) {
			// Reads the row at page index i and hands only its id to the fragment.
			mCursor.moveToPosition(i);
			News news = News.loadFromCursor(mCursor);
			Fragment fragment = new NewsArticleFragment();
			Bundle args = new Bundle();
			args.putLong(NewsArticleFragment.Data.NEWS_ID, news.id);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return mCursor.getCount();
		}
	}
	
	/**
	 * With no category (-1) there is no filter; a category alone filters by category, and a
	 * category plus subcategory filters by both. A subcategory without a category is ignored.
	 * Every query sorts by modified date, newest first.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = NewsTable.Projections.ID_CATEGORY_SUBCATEGORY_STATUS;
		
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		switch(mQueryType) {
		case QueryType.FILTER_BY_CATEGORY_SUBCATEGORY:
			Log.d(tag, "Filter by Category/Subcategory");
			if(mNewsCategoryId!=-1) {
				selection = NewsTable.WhereConditions.CATEGORY;
				selectionArgs = new String[] {String.valueOf(mNewsCategoryId)};
				if(mNewsSubcategoryId!=-1) {
					selection = NewsTable.WhereConditions.CATEGORY_SUBCATEGORY;
					selectionArgs = new String[] {String.valueOf(mNewsCategoryId), String.valueOf(mNewsSubcategoryId)};
				}
			}
			break;
		case QueryType.FILTER_BY_SEARCH:
			Log.d(tag, "Filter by Search");
			selection = NewsTable.WhereConditions.TITLE_LIKE_SUMMARY_LIKE;
			// The text is wrapped in % on both sides and bound twice, once for title and once for
			// summary. For example, "rain" becomes "%rain%" for each.
			selectionArgs = new String[] {"%"+mQueryText+"%", "%"+mQueryText+"%"};
			break;
		}
		sortOrder = NewsTable.Orders.MODIFIED_ON_DESC;
		
		return new CursorLoader(
				this,
				NeuContentProvider.NEWS_URI,
				projection,
				selection,
				selectionArgs,
				sortOrder);
	}
	
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The position is computed first because getPositionFromNewsId moves the cursor. Each load
		// builds a new adapter, so the pager recreates its pages.
		int currentPosition = getPositionFromNewsId(mCurrentNewsId,cursor);
		
		mNewsPagerAdapter = new NewsViewPagerAdapter(getSupportFragmentManager());
		
		mNewsPagerAdapter.swapCursor(cursor);
		mViewPager.setAdapter(mNewsPagerAdapter);
		// If the current id is not in the results, the position is 0, which is the most recently
		// modified article.
		mViewPager.setCurrentItem(currentPosition);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// Do nothing
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Do nothing
			}

			@Override
			public void onPageSelected(int position) {
				updateActionBarDisplay(mNewsPagerAdapter.getCursor(),position);
				
				// The preference is written only on the first swipe of this activity instance.
				if(!userKnowsAboutPager) {
					AppPreferenceManager.saveBoolean(NewsArticleViewerActivity.this, "pref_user_knows_about_article_view_swipe", true);
				}
				userKnowsAboutPager = true;
			}
		});
		// The listener is set after setCurrentItem, so it does not fire for the opening page. The
		// action bar and the read status for that page are therefore handled directly here.
		updateActionBarDisplay(cursor, currentPosition);
		
		userKnowsAboutPager = AppPreferenceManager.getBoolean(this, "pref_user_knows_about_article_view_swipe");
		if(!userKnowsAboutPager) {
			Toast.makeText(this, R.string.swipe_to_continue_reading, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Do nothing
	}

	/**
	 * The old id must be compared before mCurrentNewsId is overwritten, so that a real change
	 * sends "stop" to the reader service. Items whose status is "N" trigger a mark-as-read request
	 * every time they are shown while the cursor still holds that status. A position with no row,
	 * as in an empty cursor, changes nothing.
	 */
	public void updateActionBarDisplay(Cursor cursor, int position) {
		if(!cursor.moveToPosition(position)) return;
		News news = News.loadFromCursor(cursor);
		if(mCurrentNewsId!=news.id) {
			Intent newsReaderService = new Intent(this, NewsReaderService.class);
			newsReaderService.setAction(NewsReaderService.AvailableActions.STOP);
			startService(newsReaderService);
		}
		mCurrentNewsId = news.id;
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(NewsCategory.getColor(this, news.categoryId)));
		ab.setTitle(NewsSubcategory.getName(news.subcategoryId));
		if(news.status.equalsIgnoreCase("N")) {
			Intent markAsRead = new Intent(this, NewsMarkAsReadService.class);
			markAsRead.putExtra(NewsMarkAsReadService.Data.NEWS_ID, news.id);
			startService(markAsRead);
		}
	}
	
	/**
	 * Scans linearly from the first row and returns the position of the first row with a matching
	 * id. It returns 0 for a null cursor, an empty cursor or no match. The cursor is left on the
	 * match or after the last row.
	 */
	public int getPositionFromNewsId(long newsId, Cursor cursor) {
		if(cursor!=null) {
			if(cursor.moveToFirst()) {
				while(!cursor.isAfterLast()) {
					News news = News.loadFromCursor(cursor);
					if(news.id==newsId) {
						return cursor.getPosition();
					}
					cursor.moveToNext();
				}
			}
		}
		return 0;		
	}
	
}
