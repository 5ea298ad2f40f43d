package com.ralvodor.base;

import android.view.View;
import android.widget.BaseExpandableListAdapter;

/**
 * Base of the app's expandable-list adapters over items of type T: positions serve as ids, every child
 * can be selected, and findView looks a view up inside a row.
 */
public abstract class BaseExpandableAdapter<T> extends BaseExpandableListAdapter {

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	protected View findView(View parent, int id) {
		return parent.findViewById(id);
	}
}
