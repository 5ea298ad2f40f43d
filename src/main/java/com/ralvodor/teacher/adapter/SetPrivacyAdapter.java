package com.ralvodor.teacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.bean.SetPrivacyBean;
import com.ralvodor.teacher.R;

import java.util.List;

/**
 * One row per permission: its title, what it is used for and whether it is granted. A tap opens
 * the app's page in the system settings, where the grant is changed.
 */
public class SetPrivacyAdapter extends RecyclerView.Adapter<SetPrivacyAdapter.Holder> {

	private final Activity activity;
	private final List<SetPrivacyBean> list;

	public SetPrivacyAdapter(Activity activity, List<SetPrivacyBean> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_set_privacy, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		SetPrivacyBean bean = list.get(position);
		holder.title.setText(bean.title);
		holder.desc.setText(bean.desc);
		holder.state.setText(bean.isEnabled ? R.string.set_privacy_enabled : R.string.set_privacy_disabled);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", activity.getPackageName(), null));
				activity.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView title;
		final TextView desc;
		final TextView state;

		Holder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.tv_privacy_title);
			desc = itemView.findViewById(R.id.tv_privacy_desc);
			state = itemView.findViewById(R.id.tv_privacy_state);
		}
	}
}
