package com.ralvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvodor.parseBean.InsuranceParseBean;
import com.ralvodor.teacher.R;

/**
 * The insurance choices: the first row (type 1) stands for "no insurance", the others are the
 * server's offers, each with its name and price, what it covers and a link to its terms. The
 * selected row is marked.
 */
public class InsuranceAdapter extends ArrayAdapter<InsuranceParseBean.DataBean> {

	public interface InsuranceAdapterListener {
		void onSelect(InsuranceParseBean.DataBean dataBean);

		void onSelectNone(InsuranceParseBean.DataBean dataBean);

		void onClickSecure(InsuranceParseBean.DataBean dataBean);
	}

	private final InsuranceAdapterListener listener;

	public InsuranceAdapter(Context context, InsuranceAdapterListener listener) {
		super(context, 0);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.item_insurance, parent, false);
		final InsuranceParseBean.DataBean bean = getItem(position);
		final boolean none = bean.type == 1;
		TextView name = view.findViewById(R.id.tv_insurance_name);
		TextView content = view.findViewById(R.id.tv_insurance_content);
		TextView terms = view.findViewById(R.id.tv_insurance_terms);
		name.setText(none ? getContext().getString(R.string.insurance_none) : bean.getShowSpan());
		content.setText(none ? "" : bean.insuranceContent);
		content.setVisibility(none ? View.GONE : View.VISIBLE);
		terms.setVisibility(none ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.iv_insurance_selected).setVisibility(bean.isSelect ? View.VISIBLE : View.INVISIBLE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (none) {
					listener.onSelectNone(bean);
				} else {
					listener.onSelect(bean);
				}
			}
		});
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickSecure(bean);
			}
		});
		return view;
	}
}
