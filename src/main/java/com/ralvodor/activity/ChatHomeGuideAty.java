/*
 * Shows a guide screen with a font loaded from the app's assets, records a preference flag saying
 * the guide has been shown, and closes when its button is tapped. processBiz animates the button
 * that findViewById looked up, so it depends on findViewById having run first.
 */
package com.ralvodor.activity;

import android.graphics.Typeface;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.view.RoundButton;

import app.data.prefs.SharedPrefs;

public class ChatHomeGuideAty extends FrameBaseActivity {
	private RoundButton okButton;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.layout_chathome_guide);
	}

	@Override
	protected void findViewById() {
		// Turning off the swipe-back gesture means a swipe cannot dismiss the guide.
		mSwipeBackLayout.setEnableGesture(false);
		this.setStatusBarRescoure(R.color.translucent);
		TextView tvGuide = (TextView)mFindViewById(R.id.tv_guide);
		// The same asset typeface is shared by the guide text and the button.
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/new_user_guide_font.ttf");
		tvGuide.setTypeface(typeFace);
		okButton = (RoundButton) mFindViewById(R.id.btn_ok);
		okButton.setTypeface(typeFace);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The flag is written as soon as the views are set up, not when OK is tapped, so the guide
		// counts as shown however the screen is left.
		SharedPrefs.putBoolean("CHAT_HOME_GUIDE_HAS_SHOW", true);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processBiz() {
		// Shifts the button 6 dp, converted to pixels, along the x axis. No duration is set, so
		// the default of 0 ms makes this an immediate jump. setFillAfter keeps the button at the
		// shifted position.
		TranslateAnimation animation = new TranslateAnimation(0, DensityUtils.dpToPx(this, 6),
				0, 0);
		animation.setFillAfter(true);
		okButton.setAnimation(animation);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void refresh(Object... params) {
	}

}
