/*
 * Hosts NewsSearchListFragment, which puts its own SearchView in the action bar.
 */
package com.neu.neu.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.neu.neu.R;

public class NewsSearchActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
    }
}
