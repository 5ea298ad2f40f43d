/*
 * Shows the screen for saving or sharing a published photo. It reads the images and the publish
 * result from the launching Intent, then builds one share title that both share buttons use. Only
 * the first image's path is shared, through the ShareUtil method picked for the tapped row. The
 * title bar's button and the back key both post an ExitChatEvent and finish the screen. A one-shot
 * layout listener makes the line under the hint as wide as the hint.
 */
package com.ralvodor.mode;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.bean.Image;
import com.ralvodor.bean.PublishSuccessParseBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ExitChatEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.view.TextFont;

import java.util.ArrayList;

/**
 * 保存或分享照片
 */
public class SaveShareImgActivity extends FrameBaseActivity {

	/**
	 * Views are looked up in findViewById(), which has to run before setListener() and
	 * processBiz() use them.
	 */
	private View titleView;
	private TextView titleTextView;
	private Button commitButton;
	private View iconView;
	private TextFont checkBgText;
	private TextFont checkIconText;
	private View qqZoneShareView;
	private View wxShareView;
	/**
	 * Replaced by the list from the Intent's "images" extra in processBiz(). Only element 0 is
	 * read, by shareToPlatform().
	 */
	private ArrayList<Image> images = new ArrayList<Image>();
	private PublishSuccessParseBean publishSuccessBean;
	private TextView hintTextView;
	private View lineView;
	/**
	 * Built once in processBiz() from the share prefix plus the publish result's uniqueId, so both
	 * share targets get the same title.
	 */
	private String shareTitle;

	@Override
	public void loadLayout() {
		setContentView(R.layout.activity_select_mode_save_share);
	}

	@Override
	public void findViewById() {
		titleView = findViewById(R.id.v_title);
		// The title text and commit button are searched inside the title bar view, not the whole
		// layout.
		titleTextView = (TextView) titleView.findViewById(R.id.title_bar_center_text);
		commitButton = (Button) titleView.findViewById(R.id.btn_commit);
		iconView = findViewById(R.id.v_icon);
		checkBgText = (TextFont) iconView.findViewById(R.id.textCheckBg);
		checkIconText = (TextFont) iconView.findViewById(R.id.textCheckIcon);
		qqZoneShareView = findViewById(R.id.ly_share_qq_qzone);
		wxShareView = findViewById(R.id.ly_share_wx);
		hintTextView = (TextView) findViewById(R.id.tv_1);
		lineView = findViewById(R.id.v_line);
		// The hint's width is only known after layout, so the line can't be sized here. The
		// listener does it on the first layout pass.
		hintTextView.getViewTreeObserver().addOnGlobalLayoutListener(new HintLayoutListener(this));
	}

	@Override
	public void setListener() {
		qqZoneShareView.setOnClickListener(this);
		wxShareView.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}

	@Override
	public void processBiz() {
		titleTextView.setText(R.string.title_save_share);
		commitButton.setVisibility(View.VISIBLE);
		commitButton.setText(R.string.webview_turn_off);
		// Hides the check background and shows the check icon, so the icon area reads as a
		// finished state.
		checkBgText.setVisibility(View.GONE);
		checkIconText.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		images = (ArrayList<Image>) intent.getSerializableExtra("images");
		publishSuccessBean = (PublishSuccessParseBean) intent.getSerializableExtra("publishSuccessParseBean");
		// Reads publishSuccessBean.uniqueId, so the "publishSuccessParseBean" extra must be
		// present when the screen starts.
		shareTitle = ShareUtil.getSharePrefix(this) + publishSuccessBean.uniqueId;
	}

	@Override
	public void refresh(Object... param) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_share_wx: {
			// Row ids map to platform codes: the WX row sends 0 and the QQ/Qzone row sends 1.
			shareToPlatform(0);
			break;
		}
		case R.id.ly_share_qq_qzone: {
			shareToPlatform(1);
			break;
		}
		case R.id.btn_commit: {
			// The title button goes through the same exit path as the back key, so both post the
			// event.
			onBackPressed();
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		// 关掉页面
		EventBus.post(new ExitChatEvent());
		// The event is posted before finish(), while this activity still exists.
		finish();
	}

	private void shareToPlatform(int platform) {
		// Any platform code other than 0 or 1 falls through the switch and shares nothing.
		String imagePath = images.get(0).path;
		switch (platform) {
		case 0: {
			ShareUtil.shareToWeixin(this, shareTitle, getString(R.string.beiliao_show_img), imagePath, getString(R.string.show_img_hint));
			break;
		}
		case 1: {
			ShareUtil.shareToQzone(this, shareTitle, getString(R.string.beiliao_show_img), imagePath, getString(R.string.show_img_hint));
			break;
		}
		}

	}

	/** Once the hint is laid out, the line under it takes the hint's width. */
	private static class HintLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
		private final SaveShareImgActivity activity;

		HintLayoutListener(SaveShareImgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGlobalLayout() {
			// Removed first so the code runs only once. Setting layout params starts a new layout
			// pass, which would call this listener again.
			activity.hintTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			android.view.ViewGroup.LayoutParams params = activity.lineView.getLayoutParams();
			// getLayoutParams() can return null before the view has layout params. In that case
			// the line is left unchanged.
			if (params != null) {
				params.width = activity.hintTextView.getWidth();
				activity.lineView.setLayoutParams(params);
			}
		}
	}
}
