package com.ralvodor.sharelibrary.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralvodor.event.EventBus;

/**
 * Base of the module screens. onCreate runs the hooks in order: loadLayout (sets the content
 * view), initChat, the view hooks (initViews, initView, findViews, setupViews), the listener hooks
 * (bindListeners, initListeners, initListener), then initData and onLoadData. The screen receives
 * EventBus events (onEvent methods) while it exists.
 */
public abstract class ModuleBaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.register(this);
		loadLayout();
		initChat();
		initViews();
		initView();
		findViews();
		setupViews();
		bindListeners();
		initListeners();
		initListener();
		initData();
		onLoadData();
	}

	@Override
	protected void onDestroy() {
		EventBus.unregister(this);
		super.onDestroy();
	}

	protected void loadLayout() {
	}

	protected void initChat() {
	}

	protected void initViews() {
	}

	protected void initView() {
	}

	protected void findViews() {
	}

	protected void setupViews() {
	}

	protected void bindListeners() {
	}

	protected void initListeners() {
	}

	protected void initListener() {
	}

	protected void initData() {
	}

	/** Loads the screen's data the first time. */
	protected void onLoadData() {
	}

	/** Loads the screen's data again, keeping what is shown. */
	protected void onRefreshData() {
	}

	/** Loads the screen's data anew after a failure. */
	protected void onReloadData() {
	}

	public void refresh(Object... params) {
	}

	public void refreshView(Object... params) {
	}

	@Override
	public void onClick(View v) {
	}
}
