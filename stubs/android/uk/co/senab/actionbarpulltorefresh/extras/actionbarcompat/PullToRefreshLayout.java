/*
 * Part of a small replacement for ActionBar-PullToRefresh, which is not served: a layout that
 * calls its OnRefreshListener when a pullable view at its top is pulled down, and shows an
 * indeterminate progress bar along its top while refreshing.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class PullToRefreshLayout extends FrameLayout {
    private final ProgressBar mProgressBar;
    private final int mTouchSlop;
    private final List<View> mPullableViews = new ArrayList<View>();
    private Map<Class<?>, ViewDelegate> mViewDelegates;
    private OnRefreshListener mListener;

    private View mPulledView;
    private float mDownY;

    public PullToRefreshLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
    }

    public void setup(int[] pullableViewIds, Map<Class<?>, ViewDelegate> viewDelegates, OnRefreshListener listener) {
        for (int id : pullableViewIds) {
            mPullableViews.add(findViewById(id));
        }
        mViewDelegates = viewDelegates;
        mListener = listener;
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setRefreshing(boolean refreshing) {
        mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handlePull(event);
    }

    /**
     * Reached when no child takes the touch, as on an empty view: the gesture is followed while
     * it began on a pullable view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handlePull(event) || mPulledView != null;
    }

    private boolean handlePull(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mPulledView = null;
            for (View view : mPullableViews) {
                if (view.isShown() && isUnder(view, event) && isReadyForPull(view)) {
                    mPulledView = view;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mPulledView != null
                && event.getY() - mDownY > mTouchSlop) {
            View pulledView = mPulledView;
            mPulledView = null;
            mListener.onRefreshStarted(pulledView);
            return true;
        }
        return false;
    }

    private boolean isUnder(View view, MotionEvent event) {
        Rect bounds = new Rect();
        view.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(view, bounds);
        return bounds.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * A view with no delegate for its class is at its top when it can't scroll further up.
     */
    private boolean isReadyForPull(View view) {
        for (Map.Entry<Class<?>, ViewDelegate> entry : mViewDelegates.entrySet()) {
            if (entry.getKey().isInstance(view)) {
                return entry.getValue().isReadyForPull(view);
            }
        }
        return !view.canScrollVertically(-1);
    }
}
