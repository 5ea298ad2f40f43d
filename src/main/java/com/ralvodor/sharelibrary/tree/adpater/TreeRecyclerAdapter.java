package com.ralvodor.sharelibrary.tree.adpater;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.sharelibrary.tree.item.TreeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of TreeItems: each item brings its layout and fills its row, takes its
 * span in a grid and handles taps on its row.
 */
public class TreeRecyclerAdapter extends RecyclerView.Adapter<TreeViewHolder> {

	private final Context context;
	private final TreeRecyclerViewType type;
	private final List<TreeItem> items = new ArrayList<TreeItem>();

	public TreeRecyclerAdapter(Context context, TreeRecyclerViewType type) {
		this.context = context;
		this.type = type;
	}

	public void setItems(List<? extends TreeItem> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getLayoutId();
	}

	@Override
	public TreeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new TreeViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
	}

	@Override
	public void onBindViewHolder(TreeViewHolder holder, int position) {
		final TreeItem item = items.get(position);
		item.bindView(holder);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.getOnItemClickListener() != null) {
					item.getOnItemClickListener().onClick();
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return items.get(position).getSpanSize();
				}
			});
		}
	}
}
