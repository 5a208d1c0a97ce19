/*
 * Runs a four-page swipeable tutorial in which the screen's background colour and bottom action
 * label follow the selected page. The activity hosts a ViewPager filled by a static adapter that
 * builds one page fragment per index, and binds a circle indicator to that pager. Page changes
 * reach the activity through the indicator's listener, which records the page index and recolours
 * the screen. The action label moves to the next page, or closes the activity on the last page.
 * The activity and each fragment both save their page index, so a recreated screen shows the same
 * page and content.
 */
package com.neu.neu.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neu.neu.R;
import com.viewpagerindicator.CirclePageIndicator;

public class NeuTutorialActivity extends ActionBarActivity
{
    public static final String tag = NeuTutorialActivity.class.getName();
    
    RelativeLayout mRoot;
    ViewPager mViewPager;
    NeuTutorialPagerAdapter mAdapter;
    CirclePageIndicator mIndicator;
    TextView mAction;
    /**
     * Index of the page last reported as selected, from 0 to 3. The action button and
     * changeBackground both read it, and it is saved across recreation.
     */
    int mCurrentPage;
     
    /**
     * Keys for the values this activity writes to its saved-state bundle.
     */
    public static final class Data {
    	public static final String CURRENT_PAGE = "current_page";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_neu_tutorial);
        
        mRoot = (RelativeLayout) findViewById(R.id.root);
        
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new NeuTutorialPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        // Registered on the indicator rather than the pager, because after setViewPager the
        // indicator listens to the pager itself and forwards page events to this listener.
        mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
				changeBackground(position);
			}
		});
        
        
        mAction = (TextView) findViewById(R.id.tutorial_action);
        mAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 3 is the last of the adapter's four pages, so a tap there (where the label
				// reads start_now) ends the tutorial. On pages 0 to 2 a tap selects the next page,
				// which fires onPageSelected and updates mCurrentPage. For example, a tap on page
				// 1 selects page 2.
				if(mCurrentPage>=3) {
					finish();
				} else {
					mViewPager.setCurrentItem(mCurrentPage+1);
				}
			}
		});
        
        ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(null);
        
		// On recreation the saved index is read back so that the button logic and colours match
		// the restored page. A first launch starts at page 0.
		if(savedInstanceState!=null) {
			mCurrentPage = savedInstanceState.getInt(Data.CURRENT_PAGE);
		} else {
			mCurrentPage = 0;
		}
		
		// Needed here because onPageSelected does not fire for the page shown first. Without this
		// call the root keeps its layout colour and the label keeps its layout text.
		changeBackground(mCurrentPage);
    }

    /**
     * Sets the root colour and action label for one page index. Pages 0 to 2 share the continue
     * label, and only page 3 shows start_now. An index outside 0 to 3 changes neither.
     */
    public void changeBackground(int position) {
    	switch(position) {
    	case 0:
    		mRoot.setBackgroundColor(getResources().getColor(R.color.main_blue));
    		mAction.setText(R.string.continue_tutorial);
    		break;
    	case 1:
    		mRoot.setBackgroundColor(getResources().getColor(R.color.news_blue));
    		mAction.setText(R.string.continue_tutorial);
    		break;
    	case 2:
    		mRoot.setBackgroundColor(getResources().getColor(R.color.news_green));
    		mAction.setText(R.string.continue_tutorial);
    		break;
    	case 3:
    		mRoot.setBackgroundColor(getResources().getColor(R.color.news_orange));
    		mAction.setText(R.string.start_now);
    		break;
    	}
    }    
    
    @Override
    protected void onSaveInstanceState (Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt(Data.CURRENT_PAGE, mCurrentPage);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate closes the tutorial at once, whatever the current page.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
    
    /**
     * Creates a new page fragment for each index and passes the index as an argument. As a
     * FragmentStatePagerAdapter it may destroy off-screen fragments and later restore them from
     * their saved state.
     */
    public static class NeuTutorialPagerAdapter extends FragmentStatePagerAdapter {
    	public NeuTutorialPagerAdapter(FragmentManager fm) {
    		super(fm);
    	}
    	
    	@Override
    	public Fragment getItem(int position) {
    		Bundle b = new Bundle();
    		b.putInt(NeuTutorialPageFragment.Data.PAGE_NUMBER, position);
    		Fragment f = new NeuTutorialPageFragment();
    		f.setArguments(b);
    		return f;
    	}
    	
    	@Override
    	public int getCount() {
    		// A fixed count of four pages. It must stay in step with the last-page check (index 3)
    		// in the action button and with the switch cases in changeBackground and in the page
    		// fragment.
    		return 4;
    	}
    }
    
    /**
     * Shows the picture, title and body text of a single tutorial page, chosen by its page number.
     */
    public static class NeuTutorialPageFragment extends Fragment 
    {
    	ImageView mPicture;
    	TextView mTitle;
    	TextView mContent;
    	TextView mStartNow;
    	
    	int mPageNumber;
    	
    	public static class Data {
    		public static final String PAGE_NUMBER = "page_number";
    	}
    	
    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    			Bundle savedInstanceState) 
    	{
    		View view = inflater.inflate(R.layout.fragment_neu_tutorial_page, 
    				container, false);
    		
    		mPicture = (ImageView) view.findViewById(R.id.picture);
    		mTitle = (TextView) view.findViewById(R.id.title);
    		mContent = (TextView) view.findViewById(R.id.content);
    		
    		// Both fonts are loaded from assets each time the view is created. createFromAsset
    		// throws if the font file is missing under fonts/.
    		Typeface titleFont = Typeface.createFromAsset(getActivity().getAssets(), 
    				"fonts/RobotoCondensed-Regular.ttf");
    		
    		mTitle.setTypeface(titleFont);
    		
    		Typeface contentFont = Typeface.createFromAsset(getActivity().getAssets(),
    				"fonts/RobotoCondensed-Light.ttf");
    		
    		mContent.setTypeface(contentFont);
    		
    		// The saved state is read first, and otherwise the arguments set by getItem. Both
    		// carry the same index, so either source yields the same page.
    		if(savedInstanceState!=null) {
    			mPageNumber = savedInstanceState.getInt(Data.PAGE_NUMBER);
    		} else {
				mPageNumber = getArguments().getInt(Data.PAGE_NUMBER);
			}
    		
    		// A page number outside 0 to 3 leaves the inflated layout's default picture and text
    		// in place.
    		switch(mPageNumber) {
    		case 0:
    			mPicture.setImageResource(R.drawable.ic_tutorial_picture_1);
    			mTitle.setText(getResources().getString(R.string.tutorial_title_1));
    			mContent.setText(getResources().getString(R.string.tutorial_content_1));
    			break;
    		case 1:
    			mPicture.setImageResource(R.drawable.ic_tutorial_picture_2);
    			mTitle.setText(getResources().getString(R.string.tutorial_title_2));
    			mContent.setText(getResources().getString(R.string.tutorial_content_2));
    			break;
    		case 2:
    			mPicture.setImageResource(R.drawable.ic_tutorial_picture_3);
    			mTitle.setText(getResources().getString(R.string.tutorial_title_3));
    			mContent.setText(getResources().getString(R.string.tutorial_content_3));
    			break;
    		case 3:
    			mPicture.setImageResource(R.drawable.ic_tutorial_picture_4);
    			mTitle.setText(getResources().getString(R.string.tutorial_title_4));
    			mContent.setText(getResources().getString(R.string.tutorial_content_4));
    			break;
    		}
    		
    		return view;
    	}
    	
    	@Override
    	public void onSaveInstanceState(Bundle outState) {
    		super.onSaveInstanceState(outState);
    		outState.putInt(Data.PAGE_NUMBER, mPageNumber);
    	}
    }
}
