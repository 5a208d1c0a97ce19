/*
 * Lets the user turn the scheduled sync and its notification on or off and pick the interval.
 * The preferences land in the default shared preferences that AppPreferenceManager reads.
 */
package com.neu.neu.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.neu.neu.R;

public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
