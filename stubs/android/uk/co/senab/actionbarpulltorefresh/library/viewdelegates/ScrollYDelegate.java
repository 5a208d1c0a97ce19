/*
 * Part of a small replacement for ActionBar-PullToRefresh, which is not served: a view is at its
 * top while it is not scrolled down.
 */
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

public class ScrollYDelegate implements ViewDelegate {

    @Override
    public boolean isReadyForPull(View view) {
        return view.getScrollY() <= 0;
    }
}
