/*
 * Hosts a news image screen whose action bar overlays the content, shows no title and, from API 11
 * onwards, gets a transparent background. The up button closes the screen.
 */
package com.neu.neu.activities;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;

import com.neu.neu.R;

public class NewsImageViewActivity extends ActionBarActivity {

	public static final String tag = NewsImageViewActivity.class.getName();
	
	public static class Data {
		public static final String NEWS_IMAGE_URL = "news_image_url";
		public static final String NEWS_TITLE = "news_title";
		public static final String NEWS_ID = "news_id";
	}
	
	@Override
	@TargetApi(11)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The overlay feature must be requested before setContentView, or requestFeature throws.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		}
		setContentView(R.layout.activity_news_image_view);
		ActionBar ab = getSupportActionBar();
		ab.setTitle("");
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		// This is guarded by the same API check as the overlay request, so older devices keep the
		// default action bar background.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	
}
