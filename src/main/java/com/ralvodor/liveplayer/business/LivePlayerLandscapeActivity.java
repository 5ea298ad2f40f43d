package com.ralvodor.liveplayer.business;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;

import org.json.JSONObject;

/**
 * 直播播放页（横屏）: plays a live programme ("programmeId"): its status from the live server
 * gives the programme's name and the address to play; a programme that is not live shows why.
 */
public class LivePlayerLandscapeActivity extends FrameBaseActivity {

	private CusRelativeLayoutOnlyTitle titleLayout;
	private VideoView videoView;
	private TextView stateView;
	private String programmeId;

	/** The screen orientation the programme is played in. */
	protected int playOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	@Override
	protected void loadLayout() {
		setRequestedOrientation(playOrientation());
		setContentView(R.layout.activity_live_player);
	}

	@Override
	protected void findViewById() {
		titleLayout = mFindViewById(R.id.rel_title);
		videoView = mFindViewById(R.id.vv_live_player);
		stateView = mFindViewById(R.id.tv_live_state);
		titleLayout.backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		titleLayout.backButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		programmeId = getIntent().getStringExtra("programmeId");
		loadProgramme();
	}

	@Override
	protected void refresh(Object... params) {
		loadProgramme();
	}

	@Override
	public void onClick(View v) {
		if (v == titleLayout.backButton) {
			finish();
		}
	}

	private void loadProgramme() {
		stateView.setText(R.string.live_player_loading);
		RequestParams params = new RequestParams();
		params.setUseCommonParams(false);
		params.put("programmeId", programmeId);
		HttpManager.getInstance().requestLive(R.string.api_teacher_plus_live_status, params, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				showProgramme(response);
			}

			@Override
			public void onFailure(int action, Throwable error) {
				stateView.setText(R.string.live_player_failed);
			}
		});
	}

	private void showProgramme(String response) {
		try {
			JSONObject reply = new JSONObject(response);
			if (reply.optInt("errcode", -1) != 0) {
				stateView.setText(reply.optString("errmsg"));
				return;
			}
			titleLayout.titleText.setText(reply.optString("name"));
			String playUrl = reply.optString("playUrl");
			if (reply.optInt("status") != 1 || TextUtils.isEmpty(playUrl)) {
				stateView.setText(R.string.live_player_not_live);
				return;
			}
			stateView.setText(R.string.live_player_playing);
			videoView.setVideoURI(Uri.parse(playUrl));
			videoView.start();
		} catch (Exception e) {
			stateView.setText(R.string.live_player_failed);
		}
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
