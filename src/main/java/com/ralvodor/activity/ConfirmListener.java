package com.ralvodor.activity;

import android.view.View;

import com.ralvodor.teacher.R;
import com.ralvodor.view.dialog.DialogClickListener;

/**
 * AddFromClassListAty's "cancel the deletion?" dialog: confirming drops the pending selection,
 * leaves delete mode and reloads the parents, so rows removed on screen come back.
 */
class ConfirmListener extends DialogClickListener {

	private final AddFromClassListAty aty;

	ConfirmListener(AddFromClassListAty aty) {
		this.aty = aty;
	}

	@Override
	public void onClick(View v, int which) {
		if (which != 1) {
			return;
		}
		AddFromClassListAty.getSelectedParents(aty).clear();
		AddFromClassListAty.setDeleteMode(aty, false);
		AddFromClassListAty.getContactList(aty).setPullRefreshEnable(true);
		AddFromClassListAty.getRightButton(aty).setVisibility(View.INVISIBLE);
		AddFromClassListAty.getCommitButton(aty).setVisibility(View.VISIBLE);
		AddFromClassListAty.getBackText(aty).setText(R.string.back);
		AddFromClassListAty.getAdapter(aty).setDeleteEnabled(false);
		AddFromClassListAty.requestParentsFor(aty, true);
	}
}
