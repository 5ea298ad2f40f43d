/*
 * Inflates four selectable rows into a container. Each row is labeled by getLabel and carries a
 * 1-based type number as the tag on its clickable container, so the shared click listener can tell
 * which type was chosen. setType marks one row with the selected icon, resets the previously
 * selected row, and stores the type as the string getType returns, which starts as "1".
 */
package com.ralvodor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.teacher.R;

public class PublishTypeSelector {

	private final ViewHelper[] holders = new ViewHelper[4];
	private int selectedIndex;
	private String type;

	public PublishTypeSelector(ViewGroup container, LayoutInflater inflater, View.OnClickListener listener) {
		// Row 0 counts as selected here, yet every row shows the normal icon until setType is
		// called.
		selectedIndex = 0;
		type = "1";
		for (int i = 0; i < holders.length; i++) {
			View view = inflater.inflate(R.layout.publish_type_select_item, null);
			// Row 0 gets the default label; rows 1 to 3 get the notice, homework and meal plan
			// labels.
			String text = (String) getLabel(container.getContext(), i);
			// Tags run from 1 to 4, matching the values setType accepts.
			holders[i] = ViewHelper.create(view)
					.setImageResource(com.ralvodor.wallet.R.id.img_icon, R.drawable.icon_type_normal)
					.setText(R.id.tv_publish_type, text)
					.setOnClickListener(com.ralvodor.wallet.R.id.lin_container, listener)
					.setTag(com.ralvodor.wallet.R.id.lin_container, i+1);
			container.addView(holders[i].getView());
		}
	}

	private CharSequence getLabel(Context context, int index) {
		switch (index) {
			case 1:
				return context.getString(R.string.publish_notice);
			case 2:
				return context.getString(R.string.publish_homework);
			case 3:
				return context.getString(R.string.publish_mealPlan);
			default:
				return context.getString(R.string.publish_trends);
		}
	}

	public void setType(int type) {
		// Out-of-range values fall back to 1, so index stays within 0..3; setType(7) selects row 0
		// and stores type "1".
		if (type < 1 || type > 4) {
			type = 1;
		}
		this.type = String.valueOf(type);
		int index = type - 1;
		holders[index].setImageResource(com.ralvodor.wallet.R.id.img_icon, R.drawable.icon_type_select);
		// Only the previous row is reset; setting the current type again just reapplies the
		// selected icon.
		if (this.selectedIndex != index) {
			holders[this.selectedIndex].setImageResource(com.ralvodor.wallet.R.id.img_icon, R.drawable.icon_type_normal);
			this.selectedIndex = index;
		}
	}

	public String getType() {
		return type;
	}

}
