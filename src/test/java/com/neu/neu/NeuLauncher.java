package com.neu.neu;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neu.neu.activities.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would here: the news service stand-in, then HomeActivity under
 * Robolectric, and prints what the home list shows after the first sync. README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class NeuLauncher {
    @Rule
    public AndroidDevice device = new AndroidDevice();

    @Test
    public void launch() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.getNewsListFragment().getListView();
        device.runUntil(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(text(row, R.id.subcategory) + " | " + text(row, R.id.title) + " | " + text(row, R.id.date));
        }
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
