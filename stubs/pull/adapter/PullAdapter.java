// Stand-in for the pull-to-refresh list library (pull.pullableview / pull.adapter), which no registry serves.
package pull.adapter;

import android.content.Context;

import java.util.List;

public abstract class PullAdapter<T> extends BaseListAdapter<T> {

	public PullAdapter(Context context) {
		super(context);
	}

	public List<T> getItems() {
		return getDataList();
	}
}
