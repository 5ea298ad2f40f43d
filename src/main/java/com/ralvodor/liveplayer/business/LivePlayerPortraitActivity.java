package com.ralvodor.liveplayer.business;

import android.content.pm.ActivityInfo;

/**
 * 直播播放页（竖屏）: the live player for programmes streamed in portrait.
 */
public class LivePlayerPortraitActivity extends LivePlayerLandscapeActivity {

	@Override
	protected int playOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
