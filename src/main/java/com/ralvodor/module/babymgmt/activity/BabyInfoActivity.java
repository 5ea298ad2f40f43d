package com.ralvodor.module.babymgmt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A baby of the class roster: its name, and the ways on to rename it, add a parent or remove
 * parents. The roster's extras (class, kindergarten, baby id, name, photo, parents) go on to each.
 */
public class BabyInfoActivity extends Activity {

	private int babyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra("babymgmt_baby_id");
		babyId = TextUtils.isDigitsOnly(id == null ? "" : id) && !TextUtils.isEmpty(id) ? Integer.parseInt(id) : -1;
		final String nick = getIntent().getStringExtra("baby_nick");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView nickText = new TextView(this);
		nickText.setText(nick);
		root.addView(nickText);
		root.addView(actionButton(com.ralvodor.teacher.R.string.babymgmt_info_rename, EditBabyInfoActivity.class.getName(), nick));
		root.addView(actionButton(com.ralvodor.teacher.R.string.babymgmt_info_add_parent, "com.ralvodor.module.babymgmt.activity.AddParentActivity", nick));
		root.addView(actionButton(com.ralvodor.teacher.R.string.babymgmt_info_remove_parents, "com.ralvodor.module.babymgmt.activity.RmParentActivity", nick));
		setContentView(root);
	}

	private Button actionButton(int textRes, final String target, final String nick) {
		Button button = new Button(this);
		button.setText(textRes);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClassName(BabyInfoActivity.this, target);
				intent.putExtras(getIntent());
				intent.putExtra("babymgmt_baby_id", babyId);
				intent.putExtra(EditBabyInfoActivity.INTENT_BABY_NAME_DEFAULT, nick);
				startActivity(intent);
			}
		});
		return button;
	}
}
