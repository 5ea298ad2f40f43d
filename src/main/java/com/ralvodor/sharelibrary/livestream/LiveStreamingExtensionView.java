package com.ralvodor.sharelibrary.livestream;

import android.content.Context;

import com.ralvodor.livestream.activity.business.ui.LiveStreamingView;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfigBean;

/**
 * The streaming controls set up from a stream config; a subclass says whether the screen runs in
 * the general (plain) mode, which has no test channel.
 */
public class LiveStreamingExtensionView extends LiveStreamingView {

	private LiveStreamConfigBean config;

	public LiveStreamingExtensionView(Context context) {
		super(context);
	}

	protected boolean isGeneralMode() {
		return false;
	}

	public void setConfig(LiveStreamConfigBean config) {
		this.config = config;
	}

	public void initView() {
		setTestTipsVisible(!isGeneralMode());
	}

	/** The config carries no settings of its own yet. */
	public void initData() {
	}
}
