/*
 * Shows a user's posted topics and replies as refreshable, paged lists inside a ViewPager.
 * processBiz reads the intent extras and posts setupPages plus the first request for page 1 of
 * topics. setupPages inflates a topics page only (another user's home, under a plain title bar) or
 * topics and replies pages (own home, with a tab row). requestList sends each page request through
 * one shared callback, which routes by API id to showResult; showResult fills postItems or
 * replyItems and decides whether load-more stays enabled. The two update…EmptyState methods switch
 * a page between list, loading and no-content views, and stopRefresh ends both lists' spinners
 * after each response.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.TopicListAdapter;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 他人主页 历史话题与回复
 * 
 * 
 */
public class UserHomeHistoryAty extends FrameBaseActivity {
	
	/**
	 * Handed to the FixedSpeedScroller installed in findViewById, so tab switches animate with
	 * this duration rather than the ViewPager default.
	 */
	private static final int SCROLL_DURATION = 400;
	
	private TextView publishTab,replyTab;
	private TextView titleText;
	private View backBtn;
	private String backText;
	
	private ImageView itemLoadingImage;

	private ViewPager viewPager;
	private FixedSpeedScroller scroller;
	private ArrayList<View> pageViews = new ArrayList<View>();
	
	private RefreshListView postList;
	private TopicListAdapter postAdapter;
	private View postEmptyView;
	private RefreshListView replyList;
	private TopicListAdapter replyAdapter;
	private View replyEmptyView;
	private TextView postEmptyText, replyEmptyText;
	private ArrayList<Object> postItems = new ArrayList<Object>();
	private ArrayList<Object> replyItems = new ArrayList<Object>();
	/**
	 * Page counters are 1-based: refresh resets them to 1, load-more increments them, and
	 * onFailure rolls a load-more back by one.
	 */
	private int postPage = 1;
	private int replyPage = 1;
	/**
	 * Sent to the server as the page size and compared with each response's item count in
	 * showResult to decide whether another page may exist.
	 */
	private int pageSize = 20;
	
	private String userName;
	private String targetId;
	private View lineView;
	private View titleBar;
	private View backLayout;
	private boolean isMyself = false;
	private ImageView loadingImage;
	/**
	 * Shared by topic and reply requests; the api id passed to onSuccess/onFailure tells them
	 * apart.
	 */
	private HttpCallback responseHandler = new HistoryRequestCallback();
	/**
	 * Set by requestList, and by the callback from the api id, then read by showResult to choose
	 * the list that receives the response.
	 */
	private int currentType; // 记录当前页面type  1为最新帖子  2为最新回复
	/**
	 * Number of pages setupPages inflates: 2 when viewing one's own home, otherwise 1, so
	 * replyList and its views stay null for other users.
	 */
	private int tabCount = 1;

	/**
	 * Serves the prebuilt pageViews; instantiateItem returns the view itself, which is why
	 * isViewFromObject can compare by identity.
	 */
	private class HistoryPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class HistoryRequestCallback extends HttpCallback {
		@Override
		public void onSuccess(int api, String responseString) {
			TopicListParseBean parseBean = GsonUtil.fromJson(
					responseString, TopicListParseBean.class);
			LogUtil.print("parseBean==" + parseBean);
			// Each branch records currentType from the API id before calling showResult, so the
			// result lands in the list that was actually requested.
			if (api == R.string.api_teacher_post_list_revision) {
				if (parseBean == null) {
					stopRefresh();
					return;
				}
				currentType = 1;
				if (parseBean.errcode == 0) {
					ViewUtils.showLoading(loadingImage, false);
					showResult(parseBean);
				} else if (parseBean.errcode == 10001) {
					if (postAdapter.getCount() <= 0) {
						updatePostEmptyState(false);
					}
					postList.setPullLoadEnable(false);
				}
			} else if (api == R.string.api_teacher_reply_list_revision) {
				if (parseBean == null) {
					stopRefresh();
					return;
				}
				currentType = 2;
				if (parseBean.errcode == 0) {
					ViewUtils.showLoading(loadingImage, false);
					showResult(parseBean);
				} else if (parseBean.errcode == 10001) {
					if (replyAdapter.getCount() <= 0) {
						updateReplyEmptyState(false);
					}
					replyList.setPullLoadEnable(false);
				}
			}
			// Reached after every handled branch, so the refresh and load-more indicators of both
			// lists are always ended.
			stopRefresh();
		}

		@Override
		public void onFailure(int api, Throwable tr) {
			// Undoes the increment done by onLoadMore so the next load-more asks for the same page
			// again, e.g. postPage 3 fails and becomes 2; page 1 is never lowered.
			if (api == R.string.api_teacher_post_list_revision && postPage > 1) {
				postPage -= 1;
			} else if (api == R.string.api_teacher_reply_list_revision && replyPage > 1) {
				replyPage -= 1;
			}
			// The empty-state fallback applies to whichever tab is showing, not to the API that
			// failed, and only when that tab's list has no items.
			if (viewPager != null) {
				if (viewPager.getCurrentItem() == 0) {
					if (postAdapter != null && postAdapter.getCount() == 0) {
						ViewUtils.showLoading(loadingImage, false);
						postEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
						postEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
					}
				} else {
					if (replyAdapter.getCount() == 0) {
						replyEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
						ViewUtils.showLoading(itemLoadingImage, false);
						replyEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
					}
				}
			}
			stopRefresh();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.text_publish:
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.text_reply:
			viewPager.setCurrentItem(1, true);
			break;
		}
	}

	@Override
	public void refresh(Object... param) {
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_userhome_history);
	}

	@Override
	protected void findViewById() {
		publishTab = (TextView)findViewById(R.id.text_publish);
		replyTab = (TextView)findViewById(R.id.text_reply);

		titleBar = findViewById(R.id.v_title);
		backLayout = findViewById(R.id.ly_btn_back);

		viewPager = (ViewPager)findViewById(R.id.viewpager);
		// Swaps ViewPager's private mScroller field by reflection for a FixedSpeedScroller; if the
		// field can't be reached, the exception is printed and the default scroller stays in
		// place.
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			scroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
			field.set(viewPager, scroller);
			scroller.setDuration(SCROLL_DURATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		lineView = findViewById(R.id.view_line);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
	}

	@Override
	protected void setListener() {
		publishTab.setOnClickListener(this);
		replyTab.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		Intent i = getIntent();
		userName = i.getStringExtra("username");
		targetId = i.getStringExtra("targetid");
		isMyself = i.getBooleanExtra("isMyself",false);
		backText = i.getStringExtra("backString");
		if(TextUtils.isEmpty(backText)){
			backText = getString(R.string.back);
		}
		// Posting to the tab view's message queue runs setupPages and the first topic request
		// after the current setup pass has finished.
		publishTab.post(new Runnable() {
			@Override
			public void run() {
				setupPages();
				requestList(targetId, postPage, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1012 carries a deleted topic; the matching post_id is removed from postItems
		// (first match only) before the adapter is refreshed.
		if (resultCode == 1012) {
			// 帖子详情删除帖子后返回会走到这个方法中
			if (data == null) {
				return;
			}
			TopicListParseBean.NewTopic deleteTopic = data.getParcelableExtra("COMMUNITY_TOPIC");
			if (deleteTopic != null && postItems != null) {
				int len = postItems.size();
				for (int i = 0; i < len; i += 1) {
					if (((TopicListParseBean.NewTopic) postItems.get(i)).post_id.equals(deleteTopic.post_id)) {
						postItems.remove(i);
						break;
					}
				}
			}
			postAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Visibility depends on isMyself: the own-home case hides the title bar and shows the back
	 * layout with the tab row, while others' homes hide the tab row and show a titled bar; in both
	 * branches backText is set from the intent or a fallback string.
	 */
	private void setupPages() {
		TextView backText = null;
		if(isMyself){
			tabCount = 2;
			titleBar.setVisibility(View.GONE);
			backLayout.setVisibility(View.VISIBLE);
			backBtn = backLayout.findViewById(R.id.navi_bar_leftbtn);
			backBtn.setVisibility(View.VISIBLE);
			backText = (TextView)backBtn.findViewById(R.id.text_back);
			lineView.setVisibility(View.VISIBLE);
		}else{
			tabCount = 1;
			backLayout.setVisibility(View.GONE);
			titleBar.setVisibility(View.VISIBLE);
			backBtn = titleBar.findViewById(R.id.navi_bar_leftbtn);
			titleText = (TextView)titleBar.findViewById(R.id.title_bar_center_text);
			titleText.setText(R.string.userhome_fatie);
			backBtn.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			View tabContainer = (View) publishTab.getParent();
			tabContainer.setVisibility(View.GONE);
			backText = (TextView)backBtn.findViewById(R.id.text_back);
			lineView.setVisibility(View.GONE);
		}
		backText.setText(this.backText);
		backBtn.setOnClickListener(this);
		// Page index 0 always becomes the topics list and index 1 the replies list; each gets its
		// own footer text, adapter over its item list and refresh listener.
		for(int i = 0; i<tabCount;i++){
			View view = getLayoutInflater().inflate(R.layout.activity_userhome_history_item, null);
			if (i == 0) {
				itemLoadingImage = (ImageView) view.findViewById(R.id.iv_loading);
				ViewUtils.showLoading(itemLoadingImage, false);

				postList = (RefreshListView) view.findViewById(R.id.list_history);
				postList.setPullRefreshEnable(true);
				postEmptyView = view.findViewById(R.id.list_history_empty);

				View nocontent = View.inflate(this, R.layout.text_nocontent, null);
				postEmptyText = (TextView) nocontent.findViewById(R.id.text_nocontent);
				postList.addFooterView(nocontent);

				postAdapter = new TopicListAdapter(UserHomeHistoryAty.this, postItems);
				postList.setAdapter(postAdapter);

				// The adapter is still empty here, so passing true puts the page into its loading
				// state until the first response arrives.
				updatePostEmptyState(true);
				
				postList.setRefreshListener(new RefreshListView.RefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh restarts at page 1, which makes showResult clear the old
						// items before adding the new ones.
						postPage = 1;
						requestList(targetId, postPage, 1);
					}

					@Override
					public void onLoadMore() {
						postPage += 1;
						requestList(targetId, postPage, 1);
					}
				});
			} else {
				itemLoadingImage = (ImageView) view.findViewById(R.id.iv_loading);

				replyList = (RefreshListView) view.findViewById(R.id.list_history);
				replyEmptyView = view.findViewById(R.id.list_history_empty);

				View nocontent = View.inflate(this, R.layout.text_nocontent, null);
				replyEmptyText = (TextView) nocontent.findViewById(R.id.text_nocontent);
				replyList.addFooterView(nocontent);
				replyList.setPullRefreshEnable(true);

				replyAdapter = new TopicListAdapter(UserHomeHistoryAty.this, replyItems);
				replyList.setAdapter(replyAdapter);
				updateReplyEmptyState(true);

				replyList.setRefreshListener(new RefreshListView.RefreshListener() {
					@Override
					public void onRefresh() {
						replyPage = 1;
						requestList(targetId, replyPage, 2);
					}

					@Override
					public void onLoadMore() {
						replyPage += 1;
						requestList(targetId, replyPage, 2);
					}
				});
			}
			pageViews.add(view);
			// With a single page there is no tab row, so tapping the title bar is bound to scroll
			// the topics list to the top.
			if(tabCount == 1){
				AppUtils.bindScrollToTop(titleBar, postList);
			}
		}
		viewPager.setAdapter(new HistoryPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Highlights the selected tab in orange and lazily requests that tab's current page
			// the first time it is shown with an empty list.
			@Override
			public void onPageSelected(int position) {
				int black = Color.parseColor("#333333");
				int orange = getResources().getColor(R.color.textorangelittle);
				if (position == 0) {
					publishTab.setTextColor(orange);
					replyTab.setTextColor(black);
					if (postItems.size() == 0) {
						requestList(targetId, postPage, 1);
					}
				}

				if (position == 1) {
					publishTab.setTextColor(black);
					replyTab.setTextColor(orange);
					if (replyItems.size() == 0) {
						requestList(targetId, replyPage, 2);
					}
				}
			}
		});
	}

	/**
	 * 发送请求
	 * 
	 * @param type
	 *            1为最新帖子 2 最新回复
	 */
	private void requestList(String targetid, int page, int type) {
		// Recorded before sending so showResult knows the target list; the callback also resets it
		// from the API id when the response arrives.
		currentType = type;
		RequestParams map = new RequestParams(true);
		map.put("page", page);
		map.put("targetid", targetid);
		map.put("type", type);
		map.put("pageSize", pageSize);

		LogUtil.printWithTag("UserHomeHistoryAty", "==" + page + "==" + targetid + "==" + type);
		if (type == 1) {
			HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_post_list_revision, map, responseHandler);
		} else {
			HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_reply_list_revision, map, responseHandler);
		}
	}

	/**
	 * 处理并显示数据
	 * @param parseBean
	 */
	private void showResult(TopicListParseBean parseBean) {
		// Holds the number of items in this response; it stays 0 when data is null, which also
		// keeps load-more flags untouched.
		int size = 0;
		if (currentType == 1) {
			// Page 1 replaces the list, later pages append to it.
			if (postPage == 1) {
				postItems.clear();
			}
			if (parseBean.data != null) {
				size = parseBean.data.size();
				postItems.addAll(parseBean.data);
				postList.setFooterVisible(true);
				// Load-more stays on only for a full page: 20 items keeps it enabled, 13 items
				// disables it.
				postList.setPullLoadEnable(size < pageSize ? false : true);
				if (postAdapter != null) {
					postAdapter.notifyDataSetChanged();
				}
			}
			updatePostEmptyState(false);
			// The end-of-list footer text shows only when more than 10 items are loaded and the
			// last page was short, e.g. 33 items after a 13-item page.
			postEmptyText.setVisibility(postItems.size() > 10 && size < pageSize ? View.VISIBLE : View.GONE);
		} else {
			if (replyPage == 1) {
				replyItems.clear();
			}
			if (parseBean.data != null) {
				size = parseBean.data.size();
				replyItems.addAll(parseBean.data);
				replyList.setPullLoadEnable(size < pageSize ? false : true);
				if (replyAdapter != null) {
					replyAdapter.notifyDataSetChanged();
				}
			}
			updateReplyEmptyState(false);
			replyEmptyText.setVisibility(replyItems.size() > 10 && size < pageSize ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Does nothing until setupPages has created postEmptyView; with an empty adapter, isWorking
	 * chooses between the loading spinner and the no-content message, otherwise the list is shown
	 * and both are hidden.
	 */
	private void updatePostEmptyState(boolean isWorking) {
		if (postEmptyView != null) {
			int count = postAdapter.getCount();
			if (count == 0) {
				postList.setVisibility(View.GONE);
				postEmptyView.setVisibility(View.VISIBLE);
				if (isWorking) {
					postEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.GONE);
					ViewUtils.showLoading(loadingImage, true);
				} else {
					postEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
					postEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
					ViewUtils.showLoading(loadingImage, false);
				}
			} else {
				postList.setVisibility(View.VISIBLE);
				postEmptyView.setVisibility(View.GONE);
				postEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.GONE);
				postEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
				ViewUtils.showLoading(loadingImage, false);
			}
		}
	}
	/**
	 * Mirrors updatePostEmptyState for the replies page, using the loading image found in the page
	 * views rather than the activity's own.
	 */
	private void updateReplyEmptyState(boolean isWorking) {
		if (replyEmptyView != null) {
			int count = replyAdapter.getCount();
			if (count == 0) {
				replyList.setVisibility(View.GONE);
				replyEmptyView.setVisibility(View.VISIBLE);
				if (isWorking) {
					ViewUtils.showLoading(itemLoadingImage, true);
					replyEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.GONE);
				} else {
					replyEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
					ViewUtils.showLoading(itemLoadingImage, false);
					replyEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
				}
			} else {
				replyList.setVisibility(View.VISIBLE);
				replyEmptyView.setVisibility(View.GONE);
				replyEmptyView.findViewById(R.id.lin_loading).setVisibility(View.GONE);
				ViewUtils.showLoading(itemLoadingImage, false);
				replyEmptyView.findViewById(R.id.ll_notcontent).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Null checks are needed because replyList exists only when two pages were built, and both may
	 * be null before setupPages runs.
	 */
	private void stopRefresh() {
		if (postList != null) {
			postList.stopRefresh();
			postList.stopLoadMore();
		}
		if (replyList != null) {
			replyList.stopRefresh();
			replyList.stopLoadMore();
		}
	}
}
