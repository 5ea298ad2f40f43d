// Stand-in for the pull-to-refresh list library (pull.pullableview / pull.adapter), which no registry serves.
// A RecyclerView adapter over a list of items. Subclasses either override onCreateViewHolder/onBindViewHolder, or
// create holders in onCreateHolder and bind them in the onBindHolder that takes their holder type.
package pull.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseHolder> {

	protected Context context;
	private final List<T> items = new ArrayList<T>();

	public BaseRecyclerAdapter(Context context) {
		this.context = context;
	}

	public BaseRecyclerAdapter(Context context, List<T> data) {
		this.context = context;
		setData(data);
	}

	public Context getAdapterContext() {
		return context;
	}

	public List<T> getData() {
		return items;
	}

	public List<T> getDataList() {
		return items;
	}

	public T getItem(int position) {
		return items.get(position);
	}

	/** Replaces the items; the caller notifies the change. */
	public void setData(List<T> data) {
		items.clear();
		if (data != null) {
			items.addAll(data);
		}
	}

	public void setItems(List<T> data) {
		setData(data);
	}

	/** Appends items and notifies the change. */
	public void addItems(List<T> data) {
		if (data != null) {
			items.addAll(data);
		}
		notifyDataSetChanged();
	}

	/** Removes all items and notifies the change. */
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
		throw new IllegalStateException(getClass().getName() + " creates no holders");
	}

	public void onBindHolder(BaseViewHolder holder, int position) {
	}

	public void onBindHolder(ViewHolder holder, int position) {
		onBindHolder((BaseViewHolder) holder, position);
	}

	@Override
	public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return onCreateHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(BaseHolder holder, int position) {
		if (holder instanceof ViewHolder) {
			onBindHolder((ViewHolder) holder, position);
		} else if (holder instanceof BaseViewHolder) {
			onBindHolder((BaseViewHolder) holder, position);
		}
	}

	public static class BaseHolder extends RecyclerView.ViewHolder {

		public BaseHolder(View itemView) {
			super(itemView);
		}
	}

	public static class BaseViewHolder extends BaseHolder {

		public BaseViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class ViewHolder extends BaseViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public Context getContext() {
		return context;
	}

	/** Rows shown before the items; this adapter adds none, so item positions are adapter positions. */
	public int getHeaderCount() {
		return 0;
	}
}
