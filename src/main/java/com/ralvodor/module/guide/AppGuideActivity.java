/*
 * Full-screen guide that plays one bundled video per page while the user swipes through a
 * ViewPager. Subclasses supply the raw video resource ids and an optional top image. onCreate
 * sizes the video view, builds a pager with one page per video and a row of dot indicators, and
 * wires page changes to swap the video, move the highlighted dot and show the OK button only on
 * the last page. currentPage is shared with onResume, which restarts that page's video, while
 * onStop halts playback. Back presses are ignored.
 */
package com.ralvodor.module.guide;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvodor.report.CookieManager;
import com.ralvodor.module.guide.adapter.GuidePagerAdapter;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.permission.PermissionActivity;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.view.BLVideoView;

/**
 *	app引导页（视频）
 */
public abstract class AppGuideActivity extends PermissionActivity implements View.OnClickListener{

	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private BLVideoView videoView;
	private ImageView[] indicatorImages;
	private LinearLayout indicatorLayout;
	private View btnOk;
	/**
	 * Index of the page whose video is playing; it is updated on page selection and replayed by
	 * onResume.
	 */
	private int currentPage = 0;
	/**
	 * Holds one zero entry per video; its length sets the dot count, and the array is handed to
	 * the pager adapter.
	 */
	private int[] guideImages;
	private int[] guideVideoIds;
	private ImageView topImage;
	private int topImageResId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bm_activity_app_guide);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		videoView = (BLVideoView) findViewById(R.id.video_view);
		topImage = (ImageView)findViewById(R.id.iv_top);
		btnOk = findViewById(R.id.btn_ok);
		guideVideoIds = getGuideVideos();

		// With no videos, the rest of setup is skipped, leaving the pager, the indicators and the
		// button listener unset.
		if(guideVideoIds == null || guideVideoIds.length == 0){
			return;
		}

		guideImages = new int[guideVideoIds.length];
		for (int i = 0; i < guideVideoIds.length; i++) {
			guideImages[i] = 0;
		}

		topImageResId = getTopImageResId();
		// An id of 0 or less means no top image; the teacher subclass returns 0.
		if(topImageResId > 0){
			topImage.setImageResource(topImageResId);
			moveTopImage();
		}

		// The OK button starts hidden and is only shown on the last page.
		hideOkButton();
		// With a single video, its only page is also the last page, and no page change will ever
		// fire to reveal the button, so it is shown at once.
		if(guideVideoIds.length == 1){
			btnOk.setVisibility(View.VISIBLE);
		}

		pagerAdapter = new GuidePagerAdapter(this, guideImages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPage);

		// currentPage is still 0 here, so the first video is sized and loaded before any swipe.
		if(currentPage == 0){
			adjustVideoSize();
			videoView.loadVideo("android.resource://" + getPackageName() + "/" + guideVideoIds[0]);
		}

		initIndicator();

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pageId) {
				// A failure while switching pages is reported instead of crashing the guide.
				try{
					updateIndicator(pageId);
					currentPage = pageId;
					// The new page's video is set and started right away.
					playVideo(currentPage);
					videoView.start();
					// Only the last page shows the OK button.
					if(pageId == guideVideoIds.length - 1){
						btnOk.setVisibility(View.VISIBLE);
					}else{
						btnOk.setVisibility(View.INVISIBLE);
					}
				}catch(Throwable e){
					CookieManager.report(e);
				}

			}
		});

		btnOk.setOnClickListener(this);
	}

	private void playVideo(int page){
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + guideVideoIds[page]));
	}

	private void initIndicator() {
		// One dot per page: the first starts yellow as selected, and the rest start white with a
		// 20 px left margin, so spacing sits only between dots.
		indicatorImages = new ImageView[guideImages.length];
		for (int i = 0; i < guideImages.length; i++) {
			View layout = LayoutInflater.from(this).inflate(R.layout.bm_app_guide_indicator_image, null);
			View image = layout.findViewById(R.id.indicator_image);
			image.setBackgroundResource(R.drawable.bm_shape_app_guide_point_yellow);

			indicatorImages[i] = new ImageView(this);
			if (i == 0) {
				indicatorImages[i].setBackgroundResource(R.drawable.bm_shape_app_guide_point_yellow);
			} else {
				indicatorImages[i].setBackgroundResource(R.drawable.bm_shape_app_guide_point_white);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(20, 0, 0, 0);
				indicatorImages[i].setLayoutParams(params);
			}
			indicatorLayout.addView(indicatorImages[i]);
		}

		// The dot row is pushed 263 dp below its laid-out position.
		indicatorLayout.setTranslationY(DensityUtils.dp2px(this, 263));
	}

	private void updateIndicator(int pageId) {
		// The modulo keeps the index inside the dot array; with four pages, page 2 lights dot 2
		// and leaves the other dots white.
		int selectedIndex = pageId % guideImages.length;
		for (int i = 0; i < guideImages.length; i++) {
			// Each dot is set yellow and then overwritten with white unless it is the selected
			// one.
			indicatorImages[i].setBackgroundResource(R.drawable.bm_shape_app_guide_point_yellow);
			if (selectedIndex != i) {
				indicatorImages[i].setBackgroundResource(R.drawable.bm_shape_app_guide_point_white);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The base behaviour only stops the video; subclasses override it to move on from the
		// guide.
		videoView.stopPlayback();
	}

	/**
	 * The empty body keeps Back from leaving the guide.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * 根据窗口调整视频view的大小(比例：9:16)
	 */
	private void adjustVideoSize(){
		// Height follows width at 16/9 using integer maths; for example, a 1080 px wide window
		// gives a 1920 px tall view.
		int windowW = getWindowManager().getDefaultDisplay().getWidth();
		int windowH = getWindowManager().getDefaultDisplay().getHeight();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		params.width = windowW;
		params.height = windowW * 16 / 9;//调整到9：16的比例

		videoView.setLayoutParams(params);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback stops when the screen is hidden, and onResume reloads the current page's video.
		videoView.stopPlayback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the current page from its resource URI; this also covers the first showing
		// after onCreate.
		playVideo(currentPage);
		videoView.start();
	}

	private void moveTopImage(){
		// Lifts the top image 220 dp up.
		topImage.setTranslationY(-DensityUtils.dp2px(this, 220));
	}

	private void hideOkButton(){
		// Besides hiding the button, this moves it 211 dp down, so it appears at that offset when
		// a page makes it visible.
		btnOk.setTranslationY(DensityUtils.dp2px(this, 211));
		btnOk.setVisibility(View.INVISIBLE);
	}

	/**
	 * Raw resource ids of the guide videos, one page each; a null or empty array ends setup early.
	 */
	protected abstract int[] getGuideVideos();

	/**
	 * Drawable id for the top image; a value of 0 or less shows none.
	 */
	protected abstract int getTopImageResId();
}
