package com.ralvodor.livestream.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.ui.LiveCreateView;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.livestream.LiveStreamController;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.sharelibrary.livestream.LiveStreamShareType;
import com.ralvodor.sharelibrary.livestream.LiveStreamType;
import com.ralvodor.sharelibrary.livestream.LiveStreamingHost;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;

/**
 * The live broadcast screen: camera preview behind a container that shows the create page until
 * the programme exists, then the streaming controls (the host a subclass creates). The launcher's
 * extras name the kindergarten, classes, programme, encoder and logo; a create bean in them skips
 * the create page.
 */
public abstract class LiveStreamingActivity extends ModuleBaseActivity implements LiveView.LiveStreamView {

	protected LiveStreamPresenter streamPresenter;
	/** The programme being streamed; null while the create page shows. */
	protected LiveStreamCreateBean liveStreamData;
	protected LiveStreamingHost streamingHost;
	private FrameLayout container;
	private ProgressDialog progressDialog;

	protected abstract LiveStreamingHost createStreamingView(Context context);

	@Override
	protected void loadLayout() {
		FrameLayout root = new FrameLayout(this);
		View preview = new GLSurfaceView(this);
		root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container = new FrameLayout(this);
		container.setId(R.id.container_streaming);
		root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);

		LiveStreamConfig config = (LiveStreamConfig) getIntent().getSerializableExtra("LIVE_STREAM_CONFIG");
		streamPresenter = new LivePushPresenter(this, this);
		streamPresenter.startLive(preview, config, getIntent().getBooleanExtra("LIVE_STREAM_ENCODE_CODE_TYPE", false),
				getIntent().getStringExtra("kindergartenid"), getIntent().getStringExtra("kindergartenname"),
				getIntent().getStringExtra("classids"), getIntent().getIntExtra("LIVE_STREAM_TV_ID", -1),
				getIntent().getStringExtra("LIVE_STREAM_PROGRAMME_NAME"));

		LiveStreamCreateBean bean = (LiveStreamCreateBean) getIntent().getSerializableExtra("LIVE_STREAM_CREATE_BEAN");
		if (bean != null && bean.data != null) {
			streamPresenter.onLiveCreated(bean);
		} else {
			showCreateView();
		}
	}

	/** Shows the create page: programme name, share choice, start and cancel. */
	protected void showCreateView() {
		LiveCreateView view = new LiveCreateView(this);
		container.addView(view);
		view.setListener(new LiveCreateView.Listener() {
			@Override
			public void onStart(String programmeName, String channelName, LiveStreamShareType shareType) {
				LiveStreamOrientationType orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
						? LiveStreamOrientationType.portrait : LiveStreamOrientationType.landscape;
				streamPresenter.createLive(programmeName, LiveStreamType.jiayuankankan, orientation, false, shareType);
			}

			@Override
			public void onCancel() {
				finish();
			}

			@Override
			public void onChannelClick() {
			}
		});
	}

	/** The programme's stream is set up: the streaming controls replace the create page. */
	@Override
	public void gotoLiveStreamInternal(LiveStreamCreateBean bean) {
		liveStreamData = bean;
		container.removeAllViews();
		streamingHost = createStreamingView(this);
		container.addView((View) streamingHost);
		streamingHost.bindViews();
		streamingHost.setController(new LiveStreamController() {
			@Override
			public boolean setZoom(float zoom) {
				return streamPresenter.zoom(zoom);
			}

			@Override
			public void onTap(MotionEvent event) {
				streamPresenter.handleTouchEvent(event);
			}

			@Override
			public void setRecording(boolean recording) {
				if (recording) {
					streamPresenter.setLiveCreated(true);
					streamPresenter.startStreaming();
				} else {
					streamPresenter.stopLive();
				}
			}
		});
		streamingHost.showTimer();
		streamPresenter.setLiveCreated(true);
	}

	/** Ends the live: the stream stops and the programme is closed on the server. */
	protected void stopLiveStream() {
		streamPresenter.stopLive();
		streamPresenter.closeLive(true);
	}

	/** The stream is over: the cached programme is dropped. */
	protected void onStreamReleased() {
		liveStreamData = null;
		streamPresenter.clearCache();
	}

	/** The server reports the programme ended: the stream stops and the create page shows again. */
	protected void handleLiveEnded() {
		streamPresenter.stopLive();
		streamPresenter.clearCache();
		liveStreamData = null;
		streamingHost = null;
		container.removeAllViews();
		showCreateView();
	}

	public void switchToPortrait() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void switchToLandscape() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		streamPresenter.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		streamPresenter.onResume();
	}

	@Override
	protected void onPause() {
		streamPresenter.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		streamPresenter.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		streamPresenter.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		streamPresenter.onBackPressed();
	}

	@Override
	public void setMainColor(String mainColor, String mainTextColor) {
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof LiveCreateView) {
				((LiveCreateView) container.getChildAt(i)).setButtonColors(mainColor, mainTextColor);
			}
		}
	}

	@Override
	public String getStreamingTime() {
		return streamingHost == null ? "" : streamingHost.getTimerText();
	}

	@Override
	public long getStreamingTimeInMillis() {
		return streamingHost == null ? 0 : streamingHost.getElapsedTime();
	}

	@Override
	public void startTimer(final boolean start) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (streamingHost == null) {
					return;
				}
				streamingHost.setRecording(start);
				if (start) {
					streamingHost.startTimer();
				} else {
					streamingHost.stopTimer();
				}
			}
		});
	}

	@Override
	public void showExitDialog(boolean needConfirm) {
		if (!needConfirm) {
			stopLiveStream();
			return;
		}
		DialogConfirmBean bean = new DialogConfirmBean();
		bean.mTitle = getString(R.string.tip);
		bean.mContent = getString(R.string.bm_live_stream_exit_confirm);
		final ConfirmDialog dialog = new ConfirmDialog(this, bean);
		dialog.confirmButton.setText(R.string.bm_live_stream_exit);
		dialog.cancelButton.setText(R.string.cancel);
		dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				stopLiveStream();
			}
		});
		dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void showConfirmExitDialog(final int messageResId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMessageAndExit(getString(messageResId));
			}
		});
	}

	@Override
	public void showBanDialog() {
		showMessageAndExit(getString(R.string.bm_live_stream_create_tips_ban));
	}

	@Override
	public void showForbiddenDialog() {
		showMessageAndExit(getString(R.string.bm_live_stream_create_tips_forbidden));
	}

	/** A notice whose only button leaves the screen. */
	private void showMessageAndExit(String message) {
		DialogConfirmBean bean = new DialogConfirmBean();
		bean.mTitle = getString(R.string.tip);
		bean.mContent = message;
		final ConfirmDialog dialog = new ConfirmDialog(this, bean);
		dialog.confirmButton.setText(R.string.bm_live_stream_exit);
		dialog.cancelButton.setVisibility(View.GONE);
		dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finishLive();
			}
		});
		dialog.show();
	}

	@Override
	public void finishLive() {
		onStreamReleased();
		finish();
	}

	@Override
	public void showToast(final int messageResId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.show(messageResId);
			}
		});
	}

	@Override
	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	@Override
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void showNetworkDisconnectedTips() {
		if (streamingHost != null) {
			streamingHost.showNetworkDisconnected();
		}
	}

	@Override
	public void hideNetworkDisconnectedTips() {
		if (streamingHost != null) {
			streamingHost.hideNetworkDisconnected();
		}
	}

	@Override
	public void showUsingWifiNetworkTips() {
		if (streamingHost != null) {
			streamingHost.showSwitchedToWifi();
		}
	}

	@Override
	public void showUsingMobileNetworkTips() {
		if (streamingHost != null) {
			streamingHost.showSwitchedToMobile();
		}
	}

	@Override
	public void showUnstableStream() {
		if (streamingHost != null) {
			streamingHost.showNetworkUnstable();
		}
	}

	@Override
	public void hideUnstableStream() {
		if (streamingHost != null) {
			streamingHost.hideNetworkUnstable();
		}
	}

	/** Shows the stream's logo over the preview where the stream carries it. */
	@Override
	public void showWatermarkSelf(Bitmap logo, int xDp, int yDp, float widthFraction) {
		ImageView view = new ImageView(this);
		view.setImageBitmap(logo);
		view.setAdjustViewBounds(true);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (DensityUtils.getScreenWidth(this) * widthFraction), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = DensityUtils.dip2px(this, xDp);
		params.topMargin = DensityUtils.dip2px(this, yDp);
		((ViewGroup) container.getParent()).addView(view, 1, params);
	}
}
