package com.ralvodor.sharelibrary.livestream;

/** The view of the streaming screen: timer, status, controls and network notices. */
public interface LiveStreamingHost {
	String getTimerText();

	long getElapsedTime();

	void setElapsedTime(long elapsedMillis);

	void showTimer();

	boolean isStatusBarVisible();

	void hideControls();

	void restartHideTimer();

	void bindViews();

	boolean isReady();

	void setController(LiveStreamController controller);

	void setStatusText(String text);

	void setSeekBarText(String tips);

	void showMessage(String tips);

	void setRecording(boolean recording);

	boolean isRecording();

	void startTimer();

	void stopTimer();

	void setTestTipsVisible(boolean show);

	void showNetworkUnstable();

	void hideNetworkUnstable();

	void showNetworkDisconnected();

	void hideNetworkDisconnected();

	void showSwitchedToMobile();

	void showSwitchedToWifi();
}
