package com.ralvodor.notification;

import android.content.Context;

import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;

import java.util.List;

/**
 * 通知列表的数据：记住园和班级、页码，把取到的页交给列表
 */
public abstract class NotificationDataSource {

	public static final int PAGE_SIZE = 10;

	protected final Context context;
	protected final NotificationBaseFragment fragment;
	protected final NotificationApi api = new NotificationApi();
	protected String kindergartenId;
	protected String classId;
	/** The page the next request asks for; 1 until the first page has been shown. */
	private int page = 1;
	/** Notices past their date, as the server last counted them (-1 when unknown). */
	protected int expiredCount = -1;

	public NotificationDataSource(Context context, NotificationBaseFragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	public void init(String kindergartenId, String classId) {
		this.kindergartenId = kindergartenId;
		this.classId = classId;
	}

	public void start() {
		page = 1;
		loadData();
	}

	/** Shows another kindergarten or class from its first page. */
	public void reload(String kindergartenId, String classId) {
		init(kindergartenId, classId);
		start();
	}

	public String getKindergartenId() {
		return kindergartenId;
	}

	public String getClassId() {
		return classId;
	}

	public int currentPage() {
		return page;
	}

	/** Loads the first page. */
	public abstract void loadData();

	/** Loads the page after the ones shown. */
	public abstract void loadMore();

	/** The first page arrived: it replaces the list. */
	protected void setData(List<NotificationListBean> items, int expiredCount) {
		this.expiredCount = expiredCount;
		page = 2;
		fragment.adapter.setData(items);
		fragment.loader.showList(items, items != null && items.size() >= PAGE_SIZE);
	}

	/** A further page arrived: it is added below. */
	protected void appendData(List<NotificationListBean> items) {
		page++;
		fragment.adapter.appendData(items);
		fragment.loader.stopLoadMore();
		if (items == null || items.size() < PAGE_SIZE) {
			fragment.listView.setLoadMoreEnabled(false);
		}
	}
}
