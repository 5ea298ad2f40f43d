/*
 * Shows one community plate's topic list for a teacher: a header with the plate's name, icon,
 * topic and reply counts, an optional notice banner above the list, and paged topics with
 * pull-to-refresh and load-more. Each load goes through requestTopicList, which sends the shared
 * pageNum and plateId; TopicListCallback then routes the response to handleTopicList, the empty
 * view or the retry view. Loading the first page clears the list, later pages append to it, and
 * failed or empty later pages roll pageNum back. The plate info from the first successful response
 * enables the write-topic and essence-topic buttons.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.EssenceTopicAty;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.EssenceTopicAty;
import com.ralvodor.teacher.adapter.TopicListAdapter;
import com.ralvodor.teacher.adapter.v3.NoticeBannerAdapter;
import com.ralvodor.teacher.newteacher.writeposts.WritePostsTeacherActivity;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.BannerView;
import com.lantemex.ImageLoadHelper;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.common.util.NetworkUtil;

/**
 * 圈子首页-老师【话题列表】 【班级列表 中的【话题列表】】
 */
public class HuatiListActivity extends FrameBaseActivity {

	/**
	 * Pull-to-load-more starts disabled and is only switched on after a first page has been
	 * loaded.
	 */
	private RefreshListView listView;
	// 数据
	private ArrayList<Object> topicList;
	/**
	 * Created on the first successful response, inside showPlateInfo, together with topicList;
	 * null until then.
	 */
	private TopicListAdapter adapter;
	/**
	 * Plate info from the latest successful response; the essence and write buttons do nothing
	 * while it is null.
	 */
	private TopicListParseBean.Info communityInfo;
	private TextView topicCountView;
	private TextView replyCountView;
	private ImageView plateImage;
	private TextView titleView;
	private View homeView;
	private BannerView bannerView;
	/**
	 * Padding of the banner, taken from the dp15 dimension; the banner is five times this tall, so
	 * a value of 45px gives a 225px banner.
	 */
	private int bannerPadding;

	private ImageView loadingImage;
	private View loadFailView;
	private View writeTopicView;
	private View essenceView;
	private View ruleView;
	private View emptyView;

	private final int REQUEST_CODE_WRITE = 1011;
	private final int RESULT_CODE_REFRESH = 1012;
	/**
	 * One-based page index; onLoadMore increments it before requesting, and it is decremented
	 * again when that page fails or returns no data.
	 */
	private int pageNum = 1; // 页码

	private Intent launchIntent;

	private String plateId;
	/**
	 * One callback instance is shared by every list request, so all responses go through the same
	 * page and empty-state logic.
	 */
	private HttpCallback callback = new TopicListCallback();

	@Override
	protected void loadLayout() {
		setContentView(R.layout.huati_list_activity);
	}

	@Override
	protected void findViewById() {
		listView = (RefreshListView) findViewById(R.id.listClassList);
		listView.setPullLoadEnable(false);// 默认不支持上拉加载更多
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		loadFailView = findViewById(R.id.ly_loading_fail);
		loadFailView.setBackgroundResource(R.color.translucent);
		launchIntent = getIntent();
		homeView = findViewById(R.id.imgToHome);
		titleView = (TextView) findViewById(R.id.textClassName);
		writeTopicView = findViewById(R.id.tv_write_topic);
		writeTopicView.setVisibility(View.GONE);// 默认是GONE,当获取到服务器返回的can_add_post有值的时候再显示出来
		plateImage = (RoundedCornerImageView) findViewById(R.id.iv_plate);
		essenceView = findViewById(R.id.tv_essence_topic);
		ruleView = findViewById(R.id.tv_rule_description);
		topicCountView = (TextView) findViewById(R.id.tv_topic_count);
		replyCountView = (TextView) findViewById(R.id.tv_reply_count);
		// 初始化轮播图
		initBanner();
		listView.setTransitionEffect(true);
		// 设置顶部导航栏双击和listview快速滑动并点击时快速跳到顶部
		AppUtils.bindScrollToTop(findViewById(R.id.rel_title_navibar), listView);
	}

	private void initBanner() {
		// The banner's left padding also records whether it is attached as a list header:
		// updateNotice zeroes it when it removes the header and restores it when it re-adds it.
		bannerPadding = getResources().getDimensionPixelOffset(
				R.dimen.dp15);
		bannerView = new BannerView(this);
		bannerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, bannerPadding * 5));
		bannerView.setPadding(bannerPadding, bannerPadding, bannerPadding, 0);
		// The banner is added as a header at once but hidden until a response carries notices.
		listView.addHeaderView(bannerView);
		bannerView.setVisibility(View.GONE);
		
		// Horizontal swipes on the banner are kept from triggering the swipe-back gesture.
		mSwipeBackLayout.addIgnoredView(bannerView);
		mSwipeBackLayout.setScrollableChild(listView);
	}

	private void updateEmptyView(boolean isEmpty) {
		// The empty layout is inflated from its stub on first use only; later calls just toggle
		// its visibility.
		if (null == emptyView) {
			findViewById(R.id.vstub_empty).setVisibility(View.VISIBLE);
			emptyView = findViewById(R.id.view_empty);
			emptyView.setBackgroundResource(R.color.translucent);
			TextView tvEmpty = emptyView
					.findViewById(R.id.tv_empty);
			tvEmpty.setText(R.string.outbox_empty_content);
		}
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void setListener() {
		homeView.setVisibility(View.VISIBLE);
		homeView.setOnClickListener(this);
		essenceView.setOnClickListener(this);
		ruleView.setOnClickListener(this);
		writeTopicView.setOnClickListener(this);
		listView.setRefreshListener(new RefreshListView.RefreshListener() {// 自定义列表刷新

					// 刷新监听
					@Override
					public void onRefresh() {
						// Pull-to-refresh reloads page one with the cache off.
						refreshFirstPage();
					}

					// 加载更多监听
					@Override
					public void onLoadMore() {
						// Load-more requests the next page with the cache on; a failure or a
						// no-data response restores the previous page number.
						pageNum++;
						requestTopicList(true);
					}
				});
	}

	/**
	 * 数据处理相关
	 */
	@Override
	protected void processBiz() {
		// The spinner is stopped by finishLoading once the first response or failure arrives.
		ViewUtils.toggleLoading(loadingImage, true);

		// 根据板块id获取话题列表信息
		// 1.直接获取fistpage
		// 2.根据页码或其他参数来获取其他数据（下拉刷新，上拉加载）

		plateId = launchIntent.getStringExtra("plate_id");
		// 返回按钮的文字
		String backString = launchIntent.getStringExtra("backString");
		NetworkUtil.setBackText(this, TextUtils.isEmpty(backString) ? getString(R.string.back)
				: backString);
		// Without a plate id, the plate passed by the caller fills the header, and the request is
		// sent with an empty plate id; the response then fills plateId through showPlateInfo.
		if (TextUtils.isEmpty(plateId)) {// 没有plate_id时使用传入的板块信息
			showPlateInfo((CommunityParseBean.Plate) launchIntent.getParcelableExtra("COMMUNITY_PLATE"), null);
		}

		// The first load may be answered from cache; later pull-to-refresh loads are not.
		requestTopicList(true);

		// loading
		ViewUtils.showLoadFailIfEmpty(adapter, loadFailView, null);

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mIntentFilter.addAction("android.ralvodor.publishdetail.ENDUPDATE");
	}

	/**
	 * 显示分类信息
	 * 
	 * @param plate
	 * @param info
	 */
	private void showPlateInfo(CommunityParseBean.Plate plate, TopicListParseBean.Info info) {
		// Server info takes precedence over the passed plate; only the info branch creates the
		// adapter and controls the write button.
		if (info == null && plate == null)
			return;

		int post_count = 0;
		int reply_count = 0;
		String photo = "";
		String name = "";

		if (info != null) {
			post_count = info.post_count;
			reply_count = info.reply_count;
			photo = info.photo;
			name = info.name;
			// plateId is overwritten with the server's value, which later requests and the rule
			// page use.
			plateId = info.plate_id;
			writeTopicView.setVisibility(info.canAddPost() ? View.VISIBLE
					: View.GONE);

			// The adapter's expert flag is fixed by the first response; later responses only
			// update plate id and name.
			if (adapter == null) {
				topicList = new ArrayList<Object>();
				adapter = new TopicListAdapter(this, topicList,
						info.plate_expert == 1 ? true : false);
				listView.setAdapter(adapter);
			}
			adapter.setPlateId(plateId);
			adapter.setPlateName(info.name);
		} else if (plate != null) {
			post_count = plate.post_count;
			reply_count = plate.reply_count;
			photo = plate.photo;
			name = plate.name;
			plateId = plate.plate_id;
		}
		topicCountView.setText(getString(R.string.huatilist_huatitext,
				post_count));
		replyCountView.setText(getString(R.string.huatilist_huifutext,
				reply_count));
		ImageLoadHelper.loadNothingIcon(this, photo, plateImage);
		titleView.setText(name);

	}

	@Override
	protected void onDestroy() {
		ViewUtils.toggleLoading(loadingImage, false);
		// Nulling the banner here means onResume and onPause, which dereference it, must not run
		// after destroy.
		if (bannerView != null) {
			bannerView.destroy();
			bannerView = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.imgToHome:
			finish();
			break;
		case R.id.tv_essence_topic:
			if (communityInfo != null) {
				intent.putExtra("COMMUNITY_INFO", communityInfo);
				intent.setClass(this, EssenceTopicAty.class);
				IntentUtils.startActivity(this, intent);
			}
			// The tap is tracked even when the plate info has not loaded yet.
			UmengEventTracker.getInstance().trackCommunityHomepageClick(this, 5);
			break;
		case R.id.tv_rule_description:
			// The rule page needs a plate id, so the tap is ignored until one is known.
			if (!TextUtils.isEmpty(plateId)) {
				Map<String, String> params = new HashMap<>();
				params.put("plate_id", plateId);
				String uri = HttpManager.getInstance().buildCommunityUrl(
						R.string.api_teacher_plate_instruct, params);
				IntentUtils.openWebPage(this, uri);
			}
			break;
		case R.id.tv_write_topic:// 发帖
			if (communityInfo != null) {
				intent.setClass(this, WritePostsTeacherActivity.class);
				intent.putExtra("PUBLISH_TYPE", "TYPE_HUATI");
				intent.putExtra("COMMUNITY_INFO", communityInfo);
				IntentUtils.startActivityForResult(this, intent, REQUEST_CODE_WRITE);
			}
			// Tracking runs whether or not the write screen was opened.
			UmengEventTracker.getInstance().trackCommunityHomepageClick(this, 2);
			break;
		default:
			break;
		}
	}

	private void openTopicDetail(View v) {
		// Notice banner items carry the post id in their view tag; items without one open nothing.
		String postsId = (String) v.getTag();
		if (TextUtils.isEmpty(postsId)) {
			return;
		}
		Intent intent = new Intent(v.getContext(), TopicDetailActivity.class);
		intent.putExtra("COMMUNITY_POST_SOURCE", "post_source_10");
		intent.putExtra("post_id", postsId);
		intent.putExtra("plate_id", plateId);
		intent.putExtra("COMMUNITY_PLATE", true);
		intent.putExtra("backString", titleView.getText().toString().trim());
		// The detail screen is started with request code 888; a result of 999 from it reloads the
		// list in onActivityResult.
		IntentUtils.startActivityForResult((Activity) v.getContext(), intent, 888);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the write screen reloads page 1, whatever its result code. Result 999
		// from any screen also reloads page 1 without cache.
		if (resultCode == RESULT_CODE_REFRESH || requestCode == REQUEST_CODE_WRITE) {
			refreshFirstPage();
		} else if (resultCode == 999) {
			refreshFirstPage();
		}
	}

	/**
	 * Stops every loading indicator together, since a response may finish a first load, a
	 * pull-to-refresh or a load-more.
	 */
	private void finishLoading() {
		ViewUtils.toggleLoading(loadingImage, false);
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private class TopicListCallback extends HttpCallback {
		@Override
		public void onSuccess(int reqCode, String result) {
			TopicListParseBean parseBean = GsonUtil.fromJson(result, TopicListParseBean.class);
			// Responses for other request codes, and error codes other than 0 and 10001, only stop
			// the loading indicators.
			if (reqCode == R.string.api_teacher_plate_list_revision) {
				LogUtil.d("parseBean==" + parseBean);
				if (parseBean == null) {
					finishLoading();
					return;
				}
				if (parseBean.errcode == 0) {// 成功
					handleTopicList(parseBean);
				} else if (parseBean.errcode == 10001) {
					// Error 10001 means no topics: with nothing shown the empty view replaces the
					// list; otherwise the current rows stay and a no-more toast is shown.
					if (adapter == null || adapter.getCount() == 0) {
						updateEmptyView(true);
						listView.setVisibility(View.GONE);
					} else {
						// pageNum is restored so the next load-more asks for the same page again,
						// e.g. page 3 with no data goes back to 2.
						if (pageNum > 1) {
							pageNum--;
						}
						listView.setVisibility(View.VISIBLE);
						ToastUtils.showShort(R.string.listnomore);
						listView.setFooterEnabled(false);
						listView.setNoMoreData(true);
						adapter.notifyDataSetChanged();
					}
				}
			}
			finishLoading();
		}
		@Override
		public void onFailure(int reqCode, Throwable error) {
			finishLoading();
			// Same rollback as for 10001, so a failed page is retried rather than skipped.
			if (pageNum > 1) {
				pageNum--;
			}
			// With rows already shown a failure only stops loading; the retry view appears only
			// when the list is empty.
			if (adapter == null || adapter.getCount() < 1) {
				listView.setVisibility(View.GONE);
				ViewUtils.showLoadFailIfEmpty(adapter, loadFailView,
						new ViewUtils.LoadingRetryCallback() {

							@Override
							public void onRetry() {
								// Retry reloads page one without cache and shows the spinner
								// again.
								refreshFirstPage();
								ViewUtils.toggleLoading(loadingImage, true);
							}
						});
			}
		}
	}

	private void requestTopicList(boolean cache) {
		RequestParams rp = new RequestParams();
		rp.put("page", pageNum);
		rp.put("plate_id", plateId);
		rp.setCache(cache);
		HttpManager.getInstance().requestCommunityGet(
				R.string.api_teacher_plate_list_revision, rp, callback);
	}

	private void handleTopicList(TopicListParseBean parseBean) {

		// updateNotice and showPlateInfo must run before topicList is touched, because
		// showPlateInfo creates topicList and the adapter on the first successful response.
		communityInfo = parseBean.info;

		updateNotice(parseBean);

		showPlateInfo(null, communityInfo);

		ArrayList<TopicListParseBean.Top> topList = parseBean.top;
		ArrayList<TopicListParseBean.Main> mainList = parseBean.main;
		ArrayList<TopicListParseBean.Recommend> recomList = parseBean.recommend;

		// 把所有的源数据先放在AdaptList里
		//置顶 置顶的放置在最前面
		int page = pageNum;
		// Page one replaces the rows and enables load-more; later pages append, with pinned topics
		// first, then the main topics.
		if (page <= 1) {
			topicList.clear();
			listView.setPullLoadEnable(true);
		}
		topicList.addAll(topList);
		topicList.addAll(mainList);
		adapter.notifyDataSetChanged();
		// 列表已有数据而本页没有新数据时，显示没有更多
		listView.setNoMoreData(!(ClickGuard.isEmpty(topicList) || !ClickGuard.isEmpty(mainList)));
		if (listView.getVisibility() == View.GONE) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void updateNotice(TopicListParseBean parseBean) {
		// With no notices the banner is detached only if it is still attached, judged by its
		// nonzero left padding.
		if(parseBean.notice == null || parseBean.notice.isEmpty()) {
			if(bannerView != null && bannerView.getPaddingLeft() > 0) {
				bannerView.setPadding(0, 0, 0, 0);
				bannerView.setVisibility(View.GONE);
				listView.removeHeaderView(bannerView);
				bannerView.stopAutoScroll();
			}
			return;
		}
		
		if(bannerView != null) {
			// Zero left padding means the banner was removed earlier, so it is re-attached and its
			// auto scroll restarted.
			if(bannerView.getPaddingLeft() == 0) {
				bannerView.setPadding(bannerPadding,bannerPadding,bannerPadding, 0);
				listView.addHeaderView(bannerView);
				bannerView.startAutoScroll();
			}
			bannerView.setVisibility(View.VISIBLE);
			// A new adapter is set on each response, so notice changes replace the banner's pages.
			bannerView.setAdapter(new NoticeBannerAdapter(bannerView.getContext(),parseBean.notice,
					new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty((String) v.getTag())) {
						openTopicDetail(v);
					}
				}
			}), new NoticeBannerListener());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
		// Auto scroll resumes only if the banner has it enabled; onPause stops it under the same
		// check.
		if(bannerView.isAutoScrollEnabled()) {
			bannerView.startAutoScroll();
		}
	}

	/**
	 * 公告栏小点，页面滚动监听
	 * 
	 */
	private class NoticeBannerListener implements BannerView.BannerPageListener {
		private List<ImageView> dots = new ArrayList<ImageView>();

		@Override
		public View createIndicator(int size) {
			LinearLayout dotLayout = new LinearLayout(HuatiListActivity.this);
			// Old dots are dropped so that a new notice adapter builds a fresh set matching the
			// new page count.
			dots.clear();
			dotLayout.removeAllViews();
			int width = DensityUtils.dip2px(HuatiListActivity.this, 8.0F);
			int padding = DensityUtils.dip2px(HuatiListActivity.this, 10.0F);
			for (int i = 0; i < size; i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ImageView image = new ImageView(HuatiListActivity.this);

				image.setBackgroundResource(R.drawable.point_bg_orange);
				// The first dot starts enabled with no margin, and every later dot gets an 8dp
				// left margin; for 3 notices the margins are 0, 8dp, 8dp.
				if (i == 0) {
					params.setMargins(0, 0, 0, 0);
					image.setEnabled(true);
				} else {
					params.setMargins(width, 0, 0, 0);
					image.setEnabled(false);
				}
				dots.add(image);
				dotLayout.addView(image, params);
			}
			dotLayout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			// Dots sit at the bottom right, 10dp from the right edge and 8dp from the bottom.
			dotLayout.setPadding(0, 0, padding, width);
			return dotLayout;
		}

		@Override
		public void onPageSelected(int position) {
			// 当前页面对应的点变色
			if (position >= dots.size()) {
				// 异常滑动，处理最后一个无法正常显示
				position = dots.size() - 1;
			} else if (position < 0) {
				position = 0;
			}

			// Only the dot at the selected position stays enabled; all the others are disabled.
			for (int i = 0; i < dots.size(); i++) {
				dots.get(position).setEnabled(true);
				if (position != i) {
					dots.get(i).setEnabled(false);
				}
			}
		}
	}

	@Override
	public void onPause() {
		if(bannerView.isAutoScrollEnabled()){
			bannerView.stopAutoScroll();
		}
		super.onPause();
	}

	/** 刷新 重置页码为第一页 */
	private void refreshFirstPage() {
		pageNum = 1;
		requestTopicList(false);
	}

	public void onEvent(String action) {
		// Only event action "5" reloads page one; other actions are ignored.
		if ("5".equals(action)) {
			refreshFirstPage();
		}
	}

	@Override
	public void refresh(Object... param) {

	}

}
