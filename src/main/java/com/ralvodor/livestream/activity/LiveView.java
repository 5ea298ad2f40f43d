package com.ralvodor.livestream.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.sharelibrary.livestream.LiveStreamShareType;
import com.ralvodor.sharelibrary.livestream.LiveStreamType;
import com.umeng.socialize.UMShareListener;

/**
 * The live broadcast's three parts: the server calls (business), the presenter that runs the
 * stream, and the screen that shows it.
 */
public interface LiveView {

	/** The programme requests: create, query, close, status and start/stop. */
	interface LiveStreamBusiness {
		void createProgramme(int gradeLevel, String classIds, String kindergartenId, boolean landscape, String name, HttpCallback callback);

		void queryProgramme(Context context, String kindergartenId, HttpCallback callback);

		void closeProgramme(String programmeId, boolean close, HttpCallback callback);

		void getProgrammeStatus(String programmeId, HttpCallback callback);

		void setLiveState(boolean isStart, String programmeId, HttpCallback callback);
	}

	/** What the streaming screen asks of its presenter. */
	interface LiveStreamPresenterContract {
		void onReset();

		void share(LiveStreamShareType shareType);

		void startLive(View cameraPreview, LiveStreamConfig liveStreamConfig, boolean isFrontCamera, String kid, String kName, String classIds, int gradeLevel, String liveName);

		void startLive();

		void stopLive();

		void onCreateFinished();

		void onLiveCreated(LiveStreamCreateBean bean);

		void createLive(String title, LiveStreamType selectedType, LiveStreamOrientationType orientationType, boolean testChannel, LiveStreamShareType shareType);

		void closeLive(boolean quit);

		void onResume();

		void onPause();

		void onStart();

		void onStop();

		void onDestroy();

		void onBackPressed();

		void resumeStreaming();

		void startStreaming();

		void refreshStreamingState();

		void onStreamingChanged(boolean streaming);

		void captureFrame(ResultCallback<String> callback);

		boolean zoom(float zoom);

		boolean handleTouchEvent(MotionEvent event);

		void updateEncodingOrientation();

		LiveStreamCreateBean getCreateBean();

		void setLive(boolean live);

		boolean isLive();

		void setTimerRunning(boolean timerRunning);

		boolean isTimerRunning();

		void clearCache();

		void onNetworkUsingWifi();

		void onNetworkUsingMobile();

		void onNetworkDisconnected();

		void showToast(int messageResId);

		void trackError(long startMillis, long endMillis, String type, String message, String sdkType);
	}

	/** What the presenter asks of the streaming screen. */
	interface LiveStreamView {
		void setMainColor(String mainColor, String mainTextColor);

		void switchToPortrait();

		String getStreamingTime();

		long getStreamingTimeInMillis();

		void startTimer(boolean start);

		void showExitDialog(boolean needConfirm);

		void showConfirmExitDialog(int messageResId);

		void showBanDialog();

		void showForbiddenDialog();

		void finishLive();

		void showToast(int messageResId);

		void showProgress();

		void dismissProgress();

		void gotoLiveStreamInternal(LiveStreamCreateBean bean);

		void gotoLiveEnd(Context context, Bundle extras);

		void shareWechat(String url, String title, String imgUrl, String content, UMShareListener listener);

		void shareQuan(String url, String title, String imgUrl, String content, UMShareListener listener);

		void shareQQ(String url, String title, String imgUrl, String content, UMShareListener listener);

		void showNetworkDisconnectedTips();

		void hideNetworkDisconnectedTips();

		void showUsingWifiNetworkTips();

		void showUsingMobileNetworkTips();

		void showUnstableStream();

		void hideUnstableStream();

		void showWatermarkSelf(Bitmap logo, int xDp, int yDp, float widthFraction);
	}
}
