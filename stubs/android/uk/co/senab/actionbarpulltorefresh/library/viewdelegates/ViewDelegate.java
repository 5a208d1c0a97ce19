/*
 * Part of a small replacement for ActionBar-PullToRefresh, which is not served: decides whether a
 * pullable view of some class is at its top, so that a pull on it refreshes.
 */
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

public interface ViewDelegate {
    boolean isReadyForPull(View view);
}
