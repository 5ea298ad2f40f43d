package com.ralvodor.sharelibrary.tree.adpater;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The row of one TreeItem. */
public class TreeViewHolder extends RecyclerView.ViewHolder {

	public TreeViewHolder(View itemView) {
		super(itemView);
	}
}
