/*
 * Lets an adapter receive the XExpandableListView it has been bound to.
 */
package com.ralvodor.viewopt;

import com.ralvodor.sharelibrary.view.XExpandableListView;

/**
 *
 * 扩展列表,绑定到 XExpandableListView
 *
 */
public interface ExpandableListViewListener {
    void onListBound(XExpandableListView listView);
}
