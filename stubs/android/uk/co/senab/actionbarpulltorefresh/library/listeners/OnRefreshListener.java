/*
 * Part of a small replacement for ActionBar-PullToRefresh, which is not served: told when the user
 * pulls a pullable view down from its top.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
