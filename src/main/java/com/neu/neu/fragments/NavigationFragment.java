/*
 * Builds the navigation drawer as an expandable list from AppNavigationManager's branch and
 * sub-branch data. Group and child clicks turn the adapter's item ids into news category and
 * sub-category ids through two fixed mappings, then call HomeActivity.showNewsList. A group is
 * expanded or collapsed only through the adapter's indicator callback. The host activity must be a
 * HomeActivity, because both click handlers cast to it.
 */
package com.neu.neu.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.neu.neu.AppNavigationManager;
import com.neu.neu.R;
import com.neu.neu.activities.HomeActivity;
import com.neu.neu.adapters.NeuNavigationExpandableListAdapter;

public class NavigationFragment extends Fragment implements NeuNavigationExpandableListAdapter.OnGroupIndicatorClickedListener {
    public static final String tag = NavigationFragment.class.getName();

    ExpandableListView mExpandableListView;
    NeuNavigationExpandableListAdapter mAdapter;

    View newsListFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.categories_list);

        newsListFrame = getActivity().findViewById(R.id.news_list);

        // The adapter gets parallel id and name data; the group and child ids it reports are what
        // the click handlers below treat as navigation ids.
        mAdapter = new NeuNavigationExpandableListAdapter(getActivity(), AppNavigationManager.getBranchesIds(),
                AppNavigationManager.getBranchesNames(),
                AppNavigationManager.getBranchesSubBranchesIds(),
                AppNavigationManager.getSubBranchesNames());

        mAdapter.setOnGroupIndicatorClickedListener(this);

        // Returning true consumes the click, so ExpandableListView does not toggle the group
        // itself. Passing -1 as the sub-category uses the same value the mapping helpers return
        // for an unknown id.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                v.setSelected(true);
                int navigationBranchId = (int) id;

                int newsCategoryId = getNewsCategoryIdFromNavigationBranchId(navigationBranchId);

                HomeActivity activity = (HomeActivity) getActivity();
                activity.showNewsList(newsCategoryId, -1);
                return true;
            }
        });

        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                v.setSelected(true);
                int navigationSubBranchId = (int) id;
                // A child's own id does not carry its branch, so the branch id is read back from
                // the adapter by group position.
                int navigationBranchId = (int) mAdapter.getGroupId(groupPosition);

                int newsCategoryId = getNewsCategoryIdFromNavigationBranchId(navigationBranchId);
                int newsSubCategoryId = getNewsSubCategoryIdFromNavigationSubBranchId(navigationSubBranchId);

                HomeActivity activity = (HomeActivity) getActivity();
                activity.showNewsList(newsCategoryId, newsSubCategoryId);
                return true;
            }
        });

        mExpandableListView.setAdapter(mAdapter);
        return view;
    }

    /**
     * Branch ids 1 to 4 map to the same category id; anything else yields -1. For example, 3 gives
     * 3 and 5 gives -1.
     */
    public int getNewsCategoryIdFromNavigationBranchId(int branchId) {
        int newsCategoryId = -1;
        switch (branchId) {
            case 1:
                newsCategoryId = 1;
                break;
            case 2:
                newsCategoryId = 2;
                break;
            case 3:
                newsCategoryId = 3;
                break;
            case 4:
                newsCategoryId = 4;
                break;
        }
        return newsCategoryId;
    }

    /**
     * Sub-branch ids grow in three decades: 100 to 900 map to 1 to 9, 1000 to 9000 map to 10 to
     * 18, and 10000 to 50000 map to 19 to 23. For example, 2000 gives 11, while 150 or 60000 give
     * -1.
     */
    public int getNewsSubCategoryIdFromNavigationSubBranchId(int subBranchId) {
        int newsSubCategoryId = -1;
        switch (subBranchId) {
            case 100:
                newsSubCategoryId = 1;
                break;
            case 200:
                newsSubCategoryId = 2;
                break;
            case 300:
                newsSubCategoryId = 3;
                break;
            case 400:
                newsSubCategoryId = 4;
                break;
            case 500:
                newsSubCategoryId = 5;
                break;
            case 600:
                newsSubCategoryId = 6;
                break;
            case 700:
                newsSubCategoryId = 7;
                break;
            case 800:
                newsSubCategoryId = 8;
                break;
            case 900:
                newsSubCategoryId = 9;
                break;
            case 1000:
                newsSubCategoryId = 10;
                break;
            case 2000:
                newsSubCategoryId = 11;
                break;
            case 3000:
                newsSubCategoryId = 12;
                break;
            case 4000:
                newsSubCategoryId = 13;
                break;
            case 5000:
                newsSubCategoryId = 14;
                break;
            case 6000:
                newsSubCategoryId = 15;
                break;
            case 7000:
                newsSubCategoryId = 16;
                break;
            case 8000:
                newsSubCategoryId = 17;
                break;
            case 9000:
                newsSubCategoryId = 18;
                break;
            case 10000:
                newsSubCategoryId = 19;
                break;
            case 20000:
                newsSubCategoryId = 20;
                break;
            case 30000:
                newsSubCategoryId = 21;
                break;
            case 40000:
                newsSubCategoryId = 22;
                break;
            case 50000:
                newsSubCategoryId = 23;
                break;
        }
        return newsSubCategoryId;
    }

    @Override
    public void onGroupIndicatorClicked(int groupPosition, boolean isExpanded) {
        if (isExpanded) {
            mExpandableListView.collapseGroup(groupPosition);
        } else {
            mExpandableListView.expandGroup(groupPosition);
        }
        mAdapter.notifyDataSetChanged();
    }
}
