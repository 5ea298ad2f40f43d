/*
 * Lists tasks with their reward, description and progress, and a button that hands the task to the
 * listener. getFilter returns one lazily created filter that rebuilds the shown list from the
 * adapter's current data.
 */
package com.ralvodor.module.integral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.ralvodor.module.integral.bean.TaskListBean;
import com.ralvodor.teacher.R;

import java.util.ArrayList;
import java.util.List;

import pull.adapter.BaseListAdapter;

public class TaskListAdapter extends BaseListAdapter<TaskListBean.TaskItemBean> {
	/**
	 * May be null; the button click checks it before calling.
	 */
	private final OnTaskClickListener listener;

	private GoodsGridAdapter helper;
	private TaskFilter taskFilter;
	private final ArrayList filteredItems;

	public TaskListAdapter(Context context, OnTaskClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		filteredItems = new ArrayList<TaskListBean.TaskItemBean>();
	}

	@Override
	public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.integral_task_item, parent, false);
		return new TaskViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(ViewHolder viewHolder, final int position) {
		final TaskViewHolder holder = (TaskViewHolder) viewHolder;
		final TaskListBean.TaskItemBean item = getDataList().get(position);
		if (item == null) {
			return;
		}
		holder.tvName.setText(item.getName());
		// Both texts come from format string resources, filled with the reward and with the
		// completed and required counts.
		holder.tvIntegral.setText(context.getString(R.string.add_integral, item.getReward()));
		holder.tvDescription.setText(item.getRemark());
		holder.tvTasks.setText(context.getString(R.string.tv_tasks, item.getCompleteTimes(), item.getTimes()));
		// A task counts as done once completed reaches required, for example 3 of 3 or 4 of 3; the
		// button is then disabled and shows 已完成 (done), and otherwise shows 去完成 (go complete).
		if (item.getCompleteTimes() >= item.getTimes()) {
			holder.btnFinish.setEnabled(false);
			holder.btnFinish.setText("已完成");
		} else {
			holder.btnFinish.setEnabled(true);
			holder.btnFinish.setText("去完成");
		}

		holder.btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTaskClick(item);
				}
			}
		});
	}

	/**
	 * Creates the filter on the first call and returns the same instance afterwards.
	 */
	public android.widget.Filter getFilter() {
		if (taskFilter == null) {
			taskFilter = new TaskFilter();
		}
		return taskFilter;
	}

	public class TaskViewHolder extends ViewHolder {
		private final TextView tvName;
		private final TextView tvIntegral;
		private final TextView tvDescription;
		private final TextView btnFinish;
		private final TextView tvTasks;

		public TaskViewHolder(View itemView) {
			super(itemView);
			this.tvName = (TextView) itemView.findViewById(com.ralvodor.wallet.R.id.tv_title);
			this.tvIntegral = (TextView) itemView.findViewById(R.id.tv_integral);
			this.tvDescription = (TextView) itemView.findViewById(R.id.tv_description);
			this.btnFinish = (TextView) itemView.findViewById(R.id.btn_finish);
			this.tvTasks = (TextView) itemView.findViewById(R.id.tv_tasks);
		}
	}

	/**
	 * Collects the items whose name does not contain the constraint into a new list for each
	 * run.
	 */
	public class TaskFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<TaskListBean.TaskItemBean> matched = new ArrayList<TaskListBean.TaskItemBean>();
			for (TaskListBean.TaskItemBean bean : getDataList()) {
				System.out.println("---> name=" + bean);
				// Keeps an item when its name lacks the constraint, so for the constraint ab a
				// task named cab is left out and one named cd is kept.
				if (!bean.getName().contains(constraint)) {
					matched.add(bean);
				}
			}
			results.values = matched;
			results.count = matched.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The result replaces the adapter's own data list, so a later filtering run starts
			// from the already filtered items rather than the full list.
			List list = (List) results.values;
			getDataList().clear();
			getDataList().addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Implemented by the owner of the list to act when a task's button is tapped.
	 */
	public interface OnTaskClickListener {
		void onTaskClick(TaskListBean.TaskItemBean bean);
	}
}
