/*
 * Shows a list of community sections ("plates") under an ad banner header, with both filled from a
 * single server request. processBiz binds PlateAdapter to the shared plates list, hides the list
 * and starts loadPlates. PlateListCallback parses the reply and passes it to showPlates, which
 * refills plates and hands the ad data to showBanner. finishLoading clears the loading and refresh
 * indicators on success and on failure. Pull-to-refresh and a matching result from the history
 * screen send the same request again without the loading indicator.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.PlateAdapter;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.BannerView;
import com.lantemex.ImageLoadHelper;
import app.common.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 全国社区首页
 */
public class CommunityActivity extends FrameBaseActivity {

	private RefreshListView plateListView;
	private Handler handler;
	private BannerView bannerView;
	private PlateAdapter plateAdapter;
	/**
	 * Backing list shared with PlateAdapter; showPlates clears and refills this same instance, so
	 * the adapter never needs a new reference.
	 */
	private ArrayList<CommunityParseBean.Plate> plates = new ArrayList<CommunityParseBean.Plate>();
	/**
	 * One callback instance serves every loadPlates call, including refreshes and retries.
	 */
	private HttpCallback responseCallback = new PlateListCallback();
	private ImageView loadingImage;
	private View loadFailView;
	/**
	 * Built once, on the first showBanner call; while it is null the banner has not been sized
	 * yet.
	 */
	private View.OnClickListener bannerClickListener;
	private View naviBar;
	private TextView titleText;
	private View leftButton;
	private Button historyButton;
	private String username;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_community);
	}

	@Override
	protected void findViewById() {
		plateListView = (RefreshListView) findViewById(R.id.classhome_huatiList);// 话题列表
		loadFailView = findViewById(R.id.ly_loading_fail);
		loadFailView.setBackgroundResource(R.color.translucent);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		naviBar = findViewById(R.id.navibar);
		titleText = (TextView) naviBar.findViewById(R.id.title_bar_center_text);
		leftButton = naviBar.findViewById(R.id.navi_bar_leftbtn);
		leftButton.setVisibility(View.VISIBLE);
		historyButton = (Button) findViewById(R.id.btn_commit);
		historyButton.setVisibility(View.VISIBLE);
		// The banner is added as a list header here, before processBiz sets the adapter.
		bannerView = new BannerView(this); // 自定义的广告条
		plateListView.addHeaderView(bannerView); // 把广告条设置到社区首页头部

		// Registers the list as the swipe-back layout's scrollable view and excludes the banner
		// from its handling.
		mSwipeBackLayout.setScrollableView(plateListView);
		mSwipeBackLayout.addIgnoredView(bannerView);

	}

	@Override
	public void onResume() {
		// Auto-play is resumed and paused only when the banner reports it as enabled.
		if (bannerView.isAutoPlay()) {
			bannerView.startAutoPlay();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (bannerView.isAutoPlay()) {
			bannerView.stopAutoPlay();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// handler is null if processBiz never ran; otherwise pending messages are removed so none
		// arrive after destroy.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (bannerView != null) {
			// bannerView is nulled after release, and showPlates checks for null, so a late
			// network reply is dropped.
			bannerView.release();
			bannerView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void setListener() {
		leftButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
		// A pull-to-refresh reloads without the loading indicator; onLoadMore has no work because
		// processBiz turns load-more off.
		plateListView.setRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public void onRefresh() {
				loadPlates(false);
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	protected void processBiz() {
		// May be null; the history click replaces null or empty with "".
		username = getIntent().getStringExtra("username");
		ViewUtils.showLoading(loadingImage,true);// 显示loading图标
		plateListView.setLoadMoreEnabled(false);// 不加载更多
		NetworkUtil.setBackText(this, R.string.classguide4);
		titleText.setText(R.string.classguide2);
		historyButton.setText(R.string.community_history_text);
		handler = new SafeHandler(this);
		plateAdapter = new PlateAdapter(this, plates);
		plateListView.setAdapter(plateAdapter);
		// The list stays hidden until showPlates receives a non-empty plates list.
		plateListView.setVisibility(View.GONE);// 默认隐藏列表，待数据获取成功后再显示
		// true shows the loading indicator for the first request only.
		loadPlates(true);// 获取社区数据
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 888 is the request code used when the history screen is opened; a 999 result from it
		// reloads the plates.
		if(requestCode==888 && resultCode==999){
			loadPlates(false);
		}
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			this.finish();
			break;
		// Item views with this id carry their Plate as the view tag; a null tag is ignored by
		// openPlate.
		case R.id.rel_item:
				CommunityParseBean.Plate plate = (CommunityParseBean.Plate) v.getTag();
			openPlate(plate);
			break;
		case R.id.btn_commit:
			Intent intent=new Intent(this,UserHomeHistoryAty.class);
            intent.putExtra("username",TextUtils.isEmpty(username)?"":username);
            intent.putExtra("sourceType", 1);
            LogUtil.debug("username="+username);
            // The history screen is opened for result with code 888, which onActivityResult
            // checks.
            intent.putExtra("targetid", "1");
            intent.putExtra("isMyself",true);
            intent.putExtra("backString",getString(R.string.classguide2));
            startActivityForResult(intent,888);
			UmengUtils.onEvent(this, getString(R.string.event_community_history));
			UmengEventTracker.getInstance().trackCommunityHomepageClick(this, 1);
			break;
		}
	}

	/**
	 * 打开版块：有链接时打开链接，否则进入话题列表
	 */
	private void openPlate(CommunityParseBean.Plate plate) {
		// Both branches set isRead and notify the adapter before leaving, so the list shows the
		// read state on return. A non-empty link opens that link; otherwise the plate is passed to
		// the topic list screen.
		if (plate != null) {
			if(!TextUtils.isEmpty(plate.link)){
				plate.isRead=true;
				plateAdapter.notifyDataSetChanged();
				IntentUtils.openLink(this, plate.link);
			}else {
				plate.isRead=true;
				plateAdapter.notifyDataSetChanged();
				Intent intent = new Intent(this, HuatiListActivity.class);
				intent.putExtra("COMMUNITY_PLATE", plate);
				intent.putExtra("backString", titleText.getText().toString().trim());
				IntentUtils.startActivity(this, intent);
				LogUtil.info(currentPageName, "进入话题列表: plate = " + plate);
				UmengEventTracker.getInstance().trackCommunityHomepageClick(this, 0);
			}
		}
	}

	/**
	 * showLoading is true for the first load and for retries, and false for refreshes.
	 */
	private void loadPlates(boolean showLoading) {
			RequestParams params = new RequestParams();
			params.setShowLoading(showLoading);
			// The reply reaches PlateListCallback tagged with this string resource id, which
			// onSuccess checks.
			HttpManager.getInstance().requestCommunity(R.string.api_teacher_nation_community_trial, params, responseCallback);
	}

	/**
	 * 处理社区首页数据
	 */
	private void showPlates(CommunityParseBean respData) {
		// bannerView is null only after onDestroy, so replies arriving after the screen closes are
		// ignored.
		if (respData == null || bannerView == null) {
			return;
		}
		// A null or empty plates list leaves the old list and its visibility as they were.
		if (respData.plates != null && !respData.plates.isEmpty()) {
			plates.clear();
			plates.addAll(respData.plates);
			plateAdapter.notifyDataSetChanged();
			plateListView.setVisibility(View.VISIBLE);// 显示列表
		}
		// Without adBars the banner is left as it is. A non-positive size or no ads hides it,
		// which also keeps showBanner from dividing by zero.
		if (respData.adBars != null) {
			CommunityParseBean.AdBars adBars = respData.adBars;
			int adWidth = adBars.width;
			int adHeight = adBars.height;
			int adSize = adBars.ads == null ? 0 : adBars.ads.size();
			if (adWidth <= 0 || adHeight <= 0 || adSize == 0) {
				bannerView.setVisibility(View.GONE);
				return;
			}
			showBanner(respData, adWidth, adHeight);
		}
	}

	private void showBanner(CommunityParseBean respData, int adWidth, int adHeight) {
		// Sizing runs once. Height is scaled to screen width, multiplying first to keep precision:
		// ads of 750x300 on a 1080px screen give 300*1080/750 = 432px.
		if (bannerClickListener == null) {
			int screenWidth = NetworkUtil.getScreenWidth(this);
			int bannerHeight = adHeight * screenWidth / adWidth;
			bannerView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, bannerHeight));
			bannerClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the Ads entry that createView stored under R.id.img_item.
					CommunityParseBean.Ads info = (CommunityParseBean.Ads) v.getTag(R.id.img_item);
					IntentUtils.openLink(bannerView.getContext(), info.url, "post_source_3");
				}
			};
		}

		final Activity activity = this;
		// A new pager adapter is built on each call, so the banner shows the latest ad list.
		BannerView.BannerPagerAdapter pagerAdapter = new BannerView.BannerPagerAdapter(this,
		    respData.adBars.ads, new BannerView.BannerViewFactory() {

			@Override
			public View createView(Object info) {
				CommunityParseBean.Ads entity = (CommunityParseBean.Ads) info;
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setOnClickListener(bannerClickListener);
				// Stores the entry under the key that the shared click listener reads.
				imageView.setTag(R.id.img_item, info);
				if (entity != null) {
					ImageLoadHelper.loadWithLoadingColor(activity, ShareUrlUtils.getImageUrl(entity.pic), imageView);
				}
				return imageView;
			}
		});
		bannerView.setAdapter(pagerAdapter);

		// Shows the banner again if an earlier reply had hidden it.
		if (bannerView.getVisibility() != View.VISIBLE) {
			bannerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A static class holding only a weak reference, so queued messages do not keep the activity
	 * alive; handleMessage returns at once once the context is gone.
	 */
	private static class SafeHandler extends Handler {
		private final WeakReference<Context> contextRef;

		public SafeHandler(Context context) {
			this.contextRef = new WeakReference<>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Context context = contextRef.get();
			if (context == null) {
				return;
			}
		}
	}

	/**
	 * 停止刷新
	 */
	private void finishLoading() {
		// Called after every reply, so both the loading indicator and the pull-to-refresh
		// animation stop either way.
		ViewUtils.showLoading(loadingImage,false);
		plateListView.stopRefresh();// 停止刷新动画
		plateListView.stopLoadMore();
	}

	/**
	 * 社区首页请求回调
	 */
	private class PlateListCallback extends HttpCallback {

		@Override
		public void onSuccess(int tagId, String resp) {
			// Only replies with this tag and errcode 0 update the screen; other replies just end
			// loading.
			if (tagId == R.string.api_teacher_nation_community_trial) {
				CommunityParseBean respData = GsonUtil.fromJson(resp, CommunityParseBean.class);
				if (respData != null && respData.errcode == 0) {
					showPlates(respData);
				}
			}
			finishLoading();
		}

		@Override
		public void onFailure(int tagId, Throwable error) {
			// The error view appears only when the list shows nothing. Its retry shows the loading
			// indicator and requests again with it on.
			if (plateAdapter == null || plateAdapter.getCount() <= 0) {// 没有数据显示错误界面
				ViewUtils.showLoadFail(plateAdapter, loadFailView, new ViewUtils.LoadingRetryCallback() {
					@Override
					public void onRetry() {
						ViewUtils.showLoading(loadingImage,true);
						loadPlates(true);
					}
				});
			}
			finishLoading();
		}
	}

}
