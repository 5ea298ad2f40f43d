package com.ralvodor.sharelibrary.tree.adpater;

/** How a TreeRecyclerAdapter shows its items: SHOW_ALL shows every item. */
public enum TreeRecyclerViewType {
	SHOW_ALL
}
