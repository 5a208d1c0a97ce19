/*
 * Drives the tutorial activity under Robolectric and checks what it shows page by page. The first
 * test clicks the action text four times. Before each click it checks the root background colour
 * and the action label, and after the last click it expects the activity to be finishing. The
 * second test checks that the home item alone also finishes it. The article viewer tests reuse
 * topInWindow.
 */
package com.neu.neu;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.neu.neu.activities.NeuTutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NeuTutorialActivityTest {

    @Test
    public void theActionGoesThroughTheFourColouredPagesAndClosesOnTheLast() {
        NeuTutorialActivity tutorial = Robolectric.buildActivity(NeuTutorialActivity.class).setup().get();
        View root = tutorial.findViewById(R.id.root);
        TextView action = (TextView) tutorial.findViewById(R.id.tutorial_action);
        // Checked once, before any click: the root begins at the very top of the window.
        assertEquals(0, topInWindow(root));
        assertEquals(tutorial.getString(R.string.tutorial_title_1), ((TextView) tutorial.findViewById(R.id.title)).getText().toString());
        int[] colours = {R.color.main_blue, R.color.news_blue, R.color.news_green, R.color.news_orange};
        // Page 0 expects main_blue with continue_tutorial, and page 3 expects news_orange with
        // start_now. The fourth click, on start_now, is the one after which isFinishing must be
        // true.
        for (int page = 0; page < 4; page++) {
            assertEquals(tutorial.getResources().getColor(colours[page]), ((ColorDrawable) root.getBackground()).getColor());
            assertEquals(tutorial.getString(page < 3 ? R.string.continue_tutorial : R.string.start_now), action.getText().toString());
            action.performClick();
        }
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void upClosesTheTutorial() {
        NeuTutorialActivity tutorial = Robolectric.buildActivity(NeuTutorialActivity.class).setup().get();
        tutorial.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(tutorial.isFinishing());
    }

    /** Where a view starts in its window: 0 when the action bar lies over the screen. */
    static int topInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
