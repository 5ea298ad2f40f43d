/*
 * Joins the platform expandable-list adapter with the list-binding callback and adds no code.
 */
package com.ralvodor.viewopt;

import android.widget.BaseExpandableListAdapter;

public abstract class ExpandableListAdapterBase extends BaseExpandableListAdapter implements ExpandableListViewListener {

}
