package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.InviteV4Activity;
import com.ralvodor.view.dialog.ListDialog;

/**
 * AddFromClassListAty's manage sheet: item 0 invites a parent to the class, item 1 enters delete
 * mode (each deletable row shows its delete button; the right button sends the deletions).
 */
class ActionSheetListener extends ListDialog.ItemClickListener {

	private final AddFromClassListAty aty;

	ActionSheetListener(AddFromClassListAty aty) {
		this.aty = aty;
	}

	@Override
	public void onItemClick(View view, int position) {
		if (position == 0) {
			CheckinClassBean checkinClass = aty.getCheckinClass();
			Intent intent = new Intent(aty, InviteV4Activity.class);
			intent.putExtra(AppConstants.TYPE_INT_KEY, 0);
			intent.putExtra("kindergartenid", checkinClass == null ? AddFromClassListAty.getKindergartenId(aty) : checkinClass.kindergartenid);
			intent.putExtra("classid", checkinClass == null ? null : checkinClass.classid);
			aty.startActivity(intent);
		} else if (position == 1) {
			AddFromClassListAty.setDeleteMode(aty, true);
			AddFromClassListAty.getSelectedParents(aty).clear();
			AddFromClassListAty.getContactList(aty).setPullRefreshEnable(false);
			AddFromClassListAty.getRightButton(aty).setVisibility(View.VISIBLE);
			AddFromClassListAty.getCommitButton(aty).setVisibility(View.INVISIBLE);
			AddFromClassListAty.getBackText(aty).setText(R.string.cancel);
			AddFromClassListAty.getAdapter(aty).setDeleteEnabled(true);
		}
	}
}
