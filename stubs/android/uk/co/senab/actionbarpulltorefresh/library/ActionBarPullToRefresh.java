/*
 * Part of a small replacement for ActionBar-PullToRefresh, which is not served: sets a
 * PullToRefreshLayout up in place of a view group's children.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class ActionBarPullToRefresh {

    /**
     * The activity is ignored in this stub; in ActionBar-PullToRefresh, from hands the activity to
     * the wizard it returns.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private ViewGroup mViewGroup;
        private int[] mPullableViewIds = new int[0];
        private final Map<Class<?>, ViewDelegate> mViewDelegates = new HashMap<Class<?>, ViewDelegate>();
        private OnRefreshListener mListener;

        public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
            mViewGroup = viewGroup;
            return this;
        }

        public SetupWizard theseChildrenArePullable(int... viewIds) {
            mPullableViewIds = viewIds;
            return this;
        }

        public SetupWizard useViewDelegate(Class<?> viewClass, ViewDelegate delegate) {
            mViewDelegates.put(viewClass, delegate);
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Moves the view group's children into the layout and puts the layout in their place.
         */
        public void setup(PullToRefreshLayout layout) {
            while (mViewGroup.getChildCount() > 0) {
                View child = mViewGroup.getChildAt(0);
                mViewGroup.removeViewAt(0);
                layout.addView(child, child.getLayoutParams());
            }
            mViewGroup.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setup(mPullableViewIds, mViewDelegates, mListener);
        }
    }
}
