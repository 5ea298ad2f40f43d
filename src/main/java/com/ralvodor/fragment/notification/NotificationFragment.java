/*
 * Shows one tab's list of kindergarten notifications. The factory methods configure it through
 * fragment arguments, and an anonymous NotificationDataSource loads it. loadArguments reads the
 * flags, hands the kindergarten and class ids to the data source and starts it. loadData and
 * loadMore then call the notification API with ids taken from KindergartenDataManager's current
 * selection where one exists. A first-page response may switch the list into self-init mode, with
 * a footer tip and no paging, and may pass a publish URL to NotificationDataCache. updateClass
 * resets the loader and reloads for another kindergarten or class.
 */
package com.ralvodor.fragment.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.notification.NotificationBaseFragment;
import com.ralvodor.notification.NotificationDataSource;
import com.ralvodor.notification.NotificationListAdapter;
import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.sharelibrary.bean.notification.NotificationTeacherBean;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.worker.TrackerTask;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 园内通知列表
 * 展示某一类别（全部/本人/管理人员）的通知列表
 */
public class NotificationFragment extends NotificationBaseFragment {

	/**
	 * Keys for the flag arguments; the kindergarten and class id keys are plain literals shared by
	 * newInstanceWithFlags and loadArguments.
	 */
	private static final String EXTRA_EDU = "INTENT_EDU";
	private static final String EXTRA_MINE = "INTENT_MINE";
	private static final String EXTRA_SELFINIT = "INTENT_SELFINIT";
	private static final String EXTRA_POSITION = "INTENT_POSITION";

	@Override
	protected View createView(LayoutInflater inflater) {
		View createView = super.createView(inflater);
		getContext();
		createView.setPadding(0, 0, 0, 0);
		return createView;
	}

	/**
	 * 班级
	 */
	public static NotificationFragment newInstance(String kid, String classid, boolean selfInit, boolean mine, int position) {
		// Class-tab variant, with edu fixed to false.
		return newInstanceWithFlags(kid, classid, false, selfInit, mine, position);
	}

	/**
	 * 全部
	 */
	public static NotificationFragment newInstance(String kid, int position) {
		// Variant with no class, selfInit false and mine false.
		return newInstance(kid, null, false, false, position);
	}

	public static NotificationFragment newInstance(String kid, boolean selfInit, int position) {
		// Edu variant: no class id, edu true and mine false; the tab host builds its third tab
		// with it.
		return newInstanceWithFlags(kid, null, true, selfInit, false, position);
	}

	private static NotificationFragment newInstanceWithFlags(String kid, String classId, boolean edu,
			boolean selfInit, boolean mine, int position) {
		NotificationFragment fragment = new NotificationFragment();
		Bundle args = new Bundle();
		args.putString("kindergartenid", kid);
		args.putString("classid", classId);
		args.putBoolean(EXTRA_EDU, edu);
		args.putBoolean(EXTRA_MINE, mine);
		args.putBoolean(EXTRA_SELFINIT, selfInit);
		args.putInt(EXTRA_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	boolean edu;
	/**
	 * Set to true once a response reports self-init; while true, no further footer tip is added.
	 */
	boolean mine; //是否为自己发布的通知
	boolean selfInit;
	private int position; //标识全部，本人，管理 tab 位置

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTracker((TrackerTask) null);
	}

	@Override
	public void loadArguments() {
		super.loadArguments();
		// Relies on the arguments set by the factory methods; the data source is initialised with
		// their ids and then started.
		Bundle bundle = getArguments();
		String mKindergartenId = bundle.getString("kindergartenid");
		String mClassId = bundle.getString("classid");
		edu = bundle.getBoolean(EXTRA_EDU, false);
		position = bundle.getInt(EXTRA_POSITION, -1);
		mine = bundle.getBoolean(EXTRA_MINE, false); // 是否只加载自己发布的通知
		dataSource.init(mKindergartenId, mClassId);
		dataSource.start();
	}

	@Override
	public NotificationListAdapter createListAdapter(final Context context) {
		// A click logs two analytics events, the second carrying the notification id, then opens
		// the item's url.
		return new NotificationListAdapter(context, true) {
			@Override
			protected void onItemClick(NotificationListBean item) {
				// 幼儿园通知详情
				UmengUtils.onEvent(context, R.string.event_teacher_notification_detail);
				HashMap<String, String> kv = new HashMap<>();
				kv.put("notify_id", item.id);
				UmengUtils.onEvent(context, R.string.event_list_notification, kv);
				IntentUtils.openUrl(context, item.url);
			}
		};
	}

	@Override
	public NotificationDataSource createDataSource() {
		return new NotificationDataSource(getContext(), this) {

			@Override
			public String getKindergartenId() {
				// The manager's current kindergarten takes precedence; the base value applies only
				// when none is selected.
				Kindergarten kindergarten = KindergartenDataManager.getInstance().getCurrentKindergarten();
				if (kindergarten != null) {
					return String.valueOf(kindergarten.type);
				}
				return super.getKindergartenId();
			}

			@Override
			public String getClassId() {
				// Returns only the current class's check-in classid, or null; no base value is
				// consulted.
				Kindergarten.KindergartenClass clazz = KindergartenDataManager.getInstance().currentClass;
				if (clazz != null && clazz.checkinInfo != null) {
					return clazz.checkinInfo.classid;
				}
				return null;
			}

			@Override
			public void loadData() {
				//未选定区域，不加载任何信息
				if (TextUtils.isEmpty(kindergartenId) && TextUtils.isEmpty(classId)) {
					loader.showList(null, false);
					return;
				}
				int type = getSourceType();
				// Passes no last id, the source type, the ids, edu and mine, and false where
				// loadMore passes true, followed by 1, the current page and a page size of 10.
				api.getNotificationList(null, type, getKindergartenId(), getClassId(), edu, mine,
						false, 1, currentPage(), 10, new HttpCallback() {
							@Override
							public void onSuccess(int code, String data) {
								NotificationTeacherBean bean = (NotificationTeacherBean) GsonUtil.fromJsonSafe(data, NotificationTeacherBean.class);
								if (bean == null || !bean.isSuccess()) {
									// A null or unsuccessful body goes through this callback's own
									// onFailure, which only stops the refresh indicator.
									this.onFailure(0, new Throwable());
									return;
								}
								if (bean.data != null) {
									// Only the first self-init response adds the footer tip and
									// disables load-more, because selfInit then stays true.
									if (bean.data.isSelfInit() && !selfInit) {
										selfInit = true;
										View tip = LayoutInflater.from(NotificationFragment.this.getContext())
												.inflate(R.layout.bm_notification_layout_self_init_tip, null);
										listView.addFooterView(tip);
										listView.setLoadMoreEnabled(false);
									}
									if (!TextUtils.isEmpty(bean.data.releaseUrl)) {
										// Caches the publish URL so that a later publish can open
										// the page without a fetch.
										NotificationDataCache cache = NotificationDataCache.getInstance();
										if (cache != null) {
											cache.putReleaseUrl(kindergartenId, bean.data.releaseUrl);
										}
									}
									setData(bean.data.list, bean.data.expiredCount);
									return;
								}
								// A successful response without data shows an empty list, with -1
								// as the expired count.
								setData(null, -1);
							}

							@Override
							public void onFailure(int code, Throwable err) {
								loader.stopRefresh();
							}
						});
			}

			@Override
			public void loadMore() {
				List<NotificationListBean> nextItems = adapter.getData();
				String lastId = null;
				// After the first page, the id of the last loaded item is sent so the server
				// continues after it; on page 1 lastId stays null.
				if (currentPage() > 1 && nextItems != null) {
					NotificationListBean lastItem = nextItems.get(nextItems.size() - 1);
					lastId = lastItem == null ? null : lastItem.id;
				}

				int type = getSourceType();
				api.getNotificationList(lastId, type, getKindergartenId(), getClassId(), edu, mine,
						true, 1, currentPage(), 10, new HttpCallback() {
							@Override
							public void onSuccess(int code, String data) {
								NotificationTeacherBean bean = (NotificationTeacherBean) GsonUtil.fromJsonSafe(data, NotificationTeacherBean.class);
								// An unsuccessful body or a transport error just stops the
								// load-more indicator, and null data appends null.
								if (bean != null && bean.isSuccess()) {
									appendData(bean.data == null ? null : bean.data.list);
								} else {
									loader.stopLoadMore();
								}
							}

							@Override
							public void onFailure(int code, Throwable err) {
								loader.stopLoadMore();
							}
						});
			}
		};
	}

	/**
	 * 刷新当前班级的通知列表
	 *
	 * @param kid 园信息ID
	 */
	public void updateClass(String kid, String classId) {
		// The loader is reset and its refresh stopped before reloading, so the previous list's
		// paging state and spinner do not carry over.
		if (loader != null) {
			loader.reset();
			loader.stopRefresh();
		}
		if (dataSource != null) {
			dataSource.reload(kid, classId);
		}
	}

	public boolean isEdu() {
		return edu;
	}

	public boolean isSelfInit() {
		return selfInit;
	}

	/**
	 * “全部” tab 返回 1，其余返回 0
	 */
	public int getSourceType() {
		// For example, position 0 gives 1, while positions 1 and 2 and the default -1 all give 0.
		return position == 0 ? 1 : 0;
	}
}
