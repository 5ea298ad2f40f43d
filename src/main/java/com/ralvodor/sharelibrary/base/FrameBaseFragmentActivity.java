package com.ralvodor.sharelibrary.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen that is a title bar (back button, title) above one fragment, which the subclass creates.
 */
public abstract class FrameBaseFragmentActivity extends FragmentActivity {

	private TextView backButton;
	private TextView titleText;
	private int containerId;

	protected abstract Fragment createFragment();

	protected abstract void initTitleBar();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout titleBar = new LinearLayout(this);
		backButton = new TextView(this);
		backButton.setText("<");
		backButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = new TextView(this);
		titleBar.addView(backButton);
		titleBar.addView(titleText);
		root.addView(titleBar);
		FrameLayout container = new FrameLayout(this);
		containerId = savedInstanceState != null ? savedInstanceState.getInt("frame_container_id", View.generateViewId()) : View.generateViewId();
		container.setId(containerId);
		root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		initTitleBar();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(container.getId(), createFragment()).commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("frame_container_id", containerId);
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setBackBtnVisible(boolean visible) {
		backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
