/*
 * Backs a two-level expandable navigation list. The groups are the ids in itemsIds, in list order,
 * and each group's children are the sub-item ids stored under that group id in itemsSubItemsIds.
 * Display names come from the two name maps. Group rows take their colour and icon from
 * NewsCategory using the group id, and child rows reuse their parent group's colour. Taps on a
 * group's expand/collapse control go to the registered OnGroupIndicatorClickedListener rather than
 * being handled here.
 */
package com.neu.neu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neu.neu.R;
import com.neu.neu.model.NewsCategory;

import java.util.List;
import java.util.Map;

/**
 * Every id in itemsIds must have an entry in itemsSubItemsIds, even an empty list, because the
 * child lookups dereference that entry directly.
 */
public class NeuNavigationExpandableListAdapter extends BaseExpandableListAdapter {
    Context mContext;
    LayoutInflater mInflater;
    List<Integer> itemsIds;
    Map<Integer, String> itemsNames;
    Map<Integer, List<Integer>> itemsSubItemsIds;
    Map<Integer, String> subItemsNames;

    OnGroupIndicatorClickedListener mGroupIndicatorListener;

    public NeuNavigationExpandableListAdapter(Context context, List<Integer> itemsIds, Map<Integer, String> itemsNames,
                                              Map<Integer, List<Integer>> itemsSubItemsIds, Map<Integer, String> subItemsNames) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        this.itemsIds = itemsIds;
        this.itemsNames = itemsNames;
        this.itemsSubItemsIds = itemsSubItemsIds;
        this.subItemsNames = subItemsNames;
    }

    /**
     * The listener is invoked without a check, so it must be set before a group that has children
     * can be tapped.
     */
    public void setOnGroupIndicatorClickedListener(OnGroupIndicatorClickedListener listener) {
        mGroupIndicatorListener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Maps the position to a group id and then indexes that group's list. For example, with
        // itemsIds [5, 2] and itemsSubItemsIds {2: [7, 9]}, getChild(1, 1) finds id 2 and returns
        // 9.
        return itemsSubItemsIds.get(itemsIds.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The sub-item id itself is widened to long and serves as the child's id, which is what
        // hasStableIds returning true relies on.
        return itemsSubItemsIds.get(itemsIds.get(groupPosition)).get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return itemsSubItemsIds.get(itemsIds.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return itemsIds.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return itemsIds.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return itemsIds.get(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are keyed by the group's id, not its position, for names, colour and icon.
        final int itemId = (Integer) getGroup(groupPosition);
        String groupName = itemsNames.get(itemId);

        // A recycled row may still show another group's data, so every view below is reset on each
        // call.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.navigation_group_item, null);

        View indicator = convertView.findViewById(R.id.indicator);
        indicator.setBackgroundColor(NewsCategory.getColor(mContext, itemId));

        ImageView groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
        groupIcon.setImageDrawable(NewsCategory.getIcon(mContext, itemId));

        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(groupName);

        ImageView groupControl = (ImageView) convertView.findViewById(R.id.group_control);
        // Visibility is set in both branches so that a recycled row never keeps the control of a
        // group that had children.
        if (getChildrenCount(groupPosition) > 0) {
            groupControl.setVisibility(View.VISIBLE);

            if (isExpanded)
                groupControl.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_nav_collapse));
            else
                groupControl.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_nav_expand));

            // The listener captures groupPosition and isExpanded at bind time, so isExpanded true
            // is passed as the "collapse" argument for a group that is currently open.
            groupControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGroupIndicatorListener.onGroupIndicatorClicked(groupPosition, isExpanded);
                }
            });
        } else
            groupControl.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int itemId = (Integer) getGroup(groupPosition);
        int subItemId = (Integer) getChild(groupPosition, childPosition);
        String subItemName = subItemsNames.get(subItemId);

        if (convertView == null)
            convertView = mInflater.inflate(R.layout.navigation_subgroup_item, null);

        View indicator = convertView.findViewById(R.id.indicator);
        // Child rows use the parent group's colour, so the indicator matches the group above it.
        indicator.setBackgroundColor(NewsCategory.getColor(mContext, itemId));

        TextView item = (TextView) convertView.findViewById(R.id.name);
        item.setText(subItemName);

        return convertView;
    }

    // Define an interface for clicking on other part of the group indicator.
    public interface OnGroupIndicatorClickedListener {
        void onGroupIndicatorClicked(int index, boolean collapse);
    }
}
