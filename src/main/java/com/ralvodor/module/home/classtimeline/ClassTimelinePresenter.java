package com.ralvodor.module.home.classtimeline;

import android.view.View;

import com.ralvodor.adapter.TimelineAdapter;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.NotificationAckNumEvent;
import com.ralvodor.event.RefreshClassHomeTitleEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.home.ui.TimelineListFragment;
import com.ralvodor.parseBean.TeacherBannersParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.sharelibrary.bean.notification.NotificationNumBean;
import com.ralvodor.teacher.R;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.bean.TimelineFeedListParseBean;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import pull.pullableview.RefreshLayout;

/**
 * The home timeline list: loads the feed of the chosen class (or of the whole kindergarten) page
 * by page into the list, with the banner header and the pinned posts on top; taps on the rows go
 * to the TimelineItemHandler.
 */
public class ClassTimelinePresenter {

	static final int PAGE_SIZE = 20;

	public final TimelineRequester timelineApi = new TimelineRequester();
	private final TimelineListFragment fragment;
	private TimelineAdapter<TimelineBean> adapter;
	private TimelineItemHandler delegate;
	private TimelineHeaderHolder header;
	private RefreshLayout listView;
	private CheckinClassBean classInfo;
	private boolean kindergartenMode;
	private Object data;
	private int page;

	public ClassTimelinePresenter(TimelineListFragment fragment) {
		this.fragment = fragment;
	}

	public void init() {
		listView = fragment.getListView();
		adapter = new TimelineAdapter<TimelineBean>(fragment.getContext()) {
			@Override
			public int getDataViewType(int position) {
				return getItem(position).viewType;
			}
		};
		registerPostRow(adapter);
		delegate = new TimelineItemHandler(listView, adapter, timelineApi);
		delegate.setHost(fragment);
		adapter.setExtras(delegate);
		header = new TimelineHeaderHolder(listView);
		header.setListener(this);
		listView.addHeaderView(header.itemView);
		listView.setAdapter(adapter);
		timelineApi.fetchAdBanners(new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				header.bindBanners(GsonUtil.fromJson(response, TeacherBannersParseBean.class));
			}
		});
		if (classInfo != null) {
			setClassInfo(classInfo, kindergartenMode);
		}
	}

	/** Rows of the adapter show posts as the home feed does (TimelinePostHolder), e.g. a hot topic's posts. */
	public static void registerPostRow(TimelineAdapter<TimelineBean> adapter) {
		adapter.registerDefaultViewHolder(R.layout.class_chat_list_item, TimelinePostHolder.class, true);
	}

	public TimelineItemHandler getTimelineDelegate() {
		return delegate;
	}

	/** The class (or, with kindergartenMode, the kindergarten) whose timeline is shown; loads it. */
	public void setClassInfo(CheckinClassBean classInfo, boolean kindergartenMode) {
		this.classInfo = classInfo;
		this.kindergartenMode = kindergartenMode;
		// Before init (the list not made yet) the class is kept and loaded by init.
		if (delegate == null) {
			return;
		}
		delegate.setTeacherMode(kindergartenMode);
		resetAndLoad();
	}

	/** The name of the class or kindergarten shown; the home screen's title follows it. */
	public void setClassName(String name) {
		fragment.setTitle(name);
		RefreshClassHomeTitleEvent title = new RefreshClassHomeTitleEvent();
		title.title = name;
		EventBus.post(title);
	}

	/** The class or kindergarten object the shown timeline belongs to. */
	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void resetAndLoad() {
		page = 0;
		load(false);
	}

	public void loadNextPage() {
		page++;
		load(true);
	}

	public void onResumeRefresh() {
		if (classInfo != null && delegate != null) {
			resetAndLoad();
		}
	}

	public void pauseBannerScroll() {
		header.bannerView.stopAutoScroll();
	}

	public void resumeBannerScroll() {
		header.bannerView.startAutoScroll();
	}

	/** Asks how many notices wait for the user and tells the screens (NotificationAckNumEvent). */
	public void loadNewMessageNum() {
		RequestParams params = new RequestParams();
		params.setCacheable(false);
		params.put("noAckFlag", "2");
		HttpManager.getInstance().requestServer3(R.string.notify_teacher_countInnerNotify, params, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				NotificationNumBean bean = (NotificationNumBean) GsonUtil.fromJsonSafe(response, NotificationNumBean.class);
				if (bean != null && bean.isSuccess() && bean.num >= 0) {
					EventBus.post(new NotificationAckNumEvent(bean.num));
				}
			}
		});
	}

	/** A post changed on its detail screen (the post as JSON): its row shows the new state. */
	public void onClassChatUpdated(String json) {
		ClassChatListBean bean = GsonUtil.fromJson(json, ClassChatListBean.class);
		if (bean == null || bean.data == null) {
			return;
		}
		for (TimelineBean item : adapter.getDataList()) {
			if (item.chatListBean != null && item.chatListBean.data != null
					&& ClickGuard.isEqual((Object) item.chatListBean.data.timelineid, (Object) bean.data.timelineid)) {
				item.chatListBean = bean;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/** The outbox entry shows while posts are being sent. */
	public void showSendingStatus(ArrayList publishes) {
		fragment.outboxContainer.setVisibility(ClickGuard.isEmpty(publishes) ? View.GONE : View.VISIBLE);
	}

	private void load(final boolean more) {
		if (classInfo == null) {
			listView.finishLoading();
			return;
		}
		HttpCallback callback = new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				showPage(GsonUtil.fromJson(response, TimelineFeedParseBean.class), more);
			}

			@Override
			public void onFailure(int action, Throwable error) {
				listView.finishLoading();
				fragment.setRetryListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fragment.showLoading(true);
						resetAndLoad();
					}
				});
			}
		};
		String lastTime = "";
		List<TimelineBean> items = adapter.getDataList();
		if (more && !items.isEmpty() && items.get(items.size() - 1).chatListBean != null) {
			lastTime = items.get(items.size() - 1).chatListBean.createdatetime;
		}
		if (kindergartenMode) {
			timelineApi.fetchKindergartenTimeline(more, classInfo.kindergartenid, PAGE_SIZE, page, lastTime, callback);
		} else {
			timelineApi.fetchClassFeed(more, classInfo.checkinid, PAGE_SIZE, page + 1, lastTime, classInfo.kindergartenid, callback);
		}
	}

	private void showPage(TimelineFeedParseBean bean, boolean more) {
		listView.finishLoading();
		if (bean == null || bean.errcode != 0) {
			fragment.setRetryListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.showLoading(true);
					resetAndLoad();
				}
			});
			return;
		}
		fragment.showContent();
		if (!more) {
			adapter.clearData();
			TimelineFeedListParseBean payload = new TimelineFeedListParseBean();
			payload.top = bean.top;
			delegate.updateTopItems(payload, classInfo);
		}
		adapter.addData(TimelineFeedListParseBean.listMainInClass(bean.main, classInfo.getCheckin(), null));
		listView.setNoMoreData(bean.main == null || bean.main.size() < PAGE_SIZE);
		adapter.notifyDataSetChanged();
	}
}
