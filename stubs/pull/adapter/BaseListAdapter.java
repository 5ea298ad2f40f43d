// Stand-in for the pull-to-refresh list library (pull.pullableview / pull.adapter), which no registry serves.
// A RecyclerView adapter over a list of items; subclasses create and bind the item holders.
package pull.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.ViewHolder> {

	protected Context context;
	private final List<T> dataList = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	public abstract ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindItemViewHolder(ViewHolder holder, int position);

	public List<T> getDataList() {
		return dataList;
	}

	/** Replaces the items; the caller notifies the change. */
	public void setData(List<T> data) {
		dataList.clear();
		if (data != null) {
			dataList.addAll(data);
		}
	}

	/** Appends items; the caller notifies the change. */
	public void addData(List<T> data) {
		if (data != null) {
			dataList.addAll(data);
		}
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return onCreateItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		onBindItemViewHolder(holder, position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public Context getContext() {
		return context;
	}
}
