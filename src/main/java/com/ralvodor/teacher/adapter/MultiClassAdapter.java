package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.ralvodor.bean.MultiCheckboxBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes of the class picker, each row a class name with a check mark showing whether it is
 * selected.
 */
public class MultiClassAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<MultiCheckboxBean> beans;

	public MultiClassAdapter(Context context, ArrayList<MultiCheckboxBean> beans) {
		this.context = context;
		this.beans = beans != null ? beans : new ArrayList<MultiCheckboxBean>();
	}

	public ArrayList<MultiCheckboxBean> getAllBeans() {
		return beans;
	}

	public List<MultiCheckboxBean> getSelectedBeans() {
		List<MultiCheckboxBean> selected = new ArrayList<MultiCheckboxBean>();
		for (MultiCheckboxBean bean : beans) {
			if (bean.selected) {
				selected.add(bean);
			}
		}
		return selected;
	}

	public void setAllSelected(boolean selected) {
		for (MultiCheckboxBean bean : beans) {
			bean.selected = selected;
		}
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public MultiCheckboxBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView row = (CheckedTextView) convertView;
		if (row == null) {
			row = (CheckedTextView) View.inflate(context, android.R.layout.simple_list_item_multiple_choice, null);
		}
		MultiCheckboxBean bean = beans.get(position);
		row.setText(bean.classBean != null ? bean.classBean.classname : "");
		row.setChecked(bean.selected);
		return row;
	}
}
