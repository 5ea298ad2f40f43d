/*
 * Shows a fixed layout under a title bar, where the back button is the only control and closes the
 * screen.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.teacher.R;

public class EnterForTeacherAty extends FrameBaseActivity {
	private View backButton;
	private TextView titleText;
	
	@Override
	public void onClick(View v) {
		// Only the back button is registered for clicks in setListener.
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		}
		
	}
	@Override
	protected void loadLayout() {
		setContentView(R.layout.enter_class_forteacher_aty);
	}
	@Override
	protected void findViewById() {
		backButton =  findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
	}
	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		
	}
	@Override
	protected void processBiz() {
		// The back button is made visible here because setListener only attaches its click
		// handler.
		backButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.enterclassselect_op3);
	}
	@Override
	public void refresh(Object... param) {
		
	}
}
