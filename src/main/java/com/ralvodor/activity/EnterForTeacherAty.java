/*
 * Shows the enter_class_forteacher_aty layout under a titled bar whose visible left button closes
 * the activity; as elsewhere, each method defers to $blinject when it is set.
 */
package com.ralvodor.activity;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;

public class EnterForTeacherAty extends FrameBaseActivity {
	public static volatile BLRalvoDorInject $blinject;
	private View   navBarLeftButton; // 顶部左边按钮

	private TextView titleText; // 顶部标题


	/**
	 * 点击响应事件处理
	 */
	@Override
	public void onClick(View v) {
		if (null != $blinject) {
			$blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
			return;
		}
		// Only the left button gets this listener, so any other id falls through to the empty
		// default.
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		default:
			break;

		}

	}

	/**
	 * 加载布局
	 */
	@Override
	public void loadLayout() {
		if (null != $blinject) {
			$blinject.ralvodor$inject("loadLayout.()V", this);
			return;
		}
		setContentView(R.layout.enter_class_forteacher_aty);
		
	}

	/**
	 * 找View控件
	 */
	@Override
	public void findViewById() {
		if (null != $blinject) {
			$blinject.ralvodor$inject("findViewById.()V", this);
			return;
		}
		navBarLeftButton = findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
	
	}

	/**
	 * 设置控件监听器
	 */
	@Override
	public void setListener() {
		if (null != $blinject) {
			$blinject.ralvodor$inject("setListener.()V", this);
			return;
		}
		navBarLeftButton.setOnClickListener(this);
	}

	/**
	 * View设置参数、数据
	 */
	@Override
	public void processBiz() {
		if (null != $blinject) {
			$blinject.ralvodor$inject("processBiz.()V", this);
			return;
		}
		// Both views come from findViewById, so it must run before this and before setListener.
		navBarLeftButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.enterclassselect_op3);
	
	}

	/**
	 * 数据刷新
	 */
	@Override
	public void refresh(Object... params) {
		if (null != $blinject) {
			$blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
			return;
		}
		
	}
}
