package com.ralvodor.video.player;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays one video full screen: a local file ("path", else "pathVideo") or, with "isOnLine", the
 * address in "pathVideo".
 */
public class BabyVideoPlayActivity extends Activity {

	private static final String TAG = "BabyVideoPlayActivity";

	private VideoView videoView;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(root);

		boolean online = getIntent().getBooleanExtra("isOnLine", false);
		String pathVideo = getIntent().getStringExtra("pathVideo");
		String path = getIntent().getStringExtra("path");
		Uri uri = null;
		if (online) {
			if (!TextUtils.isEmpty(pathVideo)) {
				uri = Uri.parse(pathVideo);
			}
		} else {
			String local = !TextUtils.isEmpty(path) ? path : pathVideo;
			if (!TextUtils.isEmpty(local)) {
				uri = Uri.fromFile(new File(local));
			}
		}
		if (uri == null) {
			Toast.makeText(this, "视频地址无效", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("position", 0);
		}
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.w(TAG, "cannot play video: " + what + "/" + extra);
				Toast.makeText(BabyVideoPlayActivity.this, "视频无法播放", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		videoView.setVideoURI(uri);
		videoView.seekTo(position);
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			position = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoView != null && position > 0) {
			videoView.seekTo(position);
			videoView.start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}
}
