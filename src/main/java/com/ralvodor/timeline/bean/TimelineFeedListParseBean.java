package com.ralvodor.timeline.bean;

import com.ralvodor.bean.ClassChatListBean;
import java.util.ArrayList;
import java.util.List;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * The server's answer for a timeline feed page: the pinned (top) posts, plus helpers that keep a
 * shown list of TimelineBean in step with local changes.
 */
public class TimelineFeedListParseBean extends BaseBean {
	public List<ClassChatListBean> top;

	/**
	 * Wraps each post as a timeline item of the given check-in. The items are added to into when
	 * it is not null; the list that holds them is returned.
	 */
	public static List<TimelineBean> listMainInClass(List<ClassChatListBean> posts, TimelineCheckinBean checkin, List<TimelineBean> into) {
		List<TimelineBean> list = into != null ? into : new ArrayList<TimelineBean>();
		if (posts != null) {
			for (ClassChatListBean post : posts) {
				list.add(new TimelineBean(post, checkin));
			}
		}
		return list;
	}

	/** Takes the item at position out of the list; a position outside it changes nothing. */
	public static void removeItemLocal(List<TimelineBean> list, int position) {
		if (list != null && position >= 0 && position < list.size()) {
			list.remove(position);
		}
	}

	/**
	 * Rebuilds the item at position from its post after the post changed locally (like, reply),
	 * keeping its check-in and view type.
	 */
	public static void updateItemLocal(List<TimelineBean> list, int position) {
		if (list == null || position < 0 || position >= list.size()) {
			return;
		}
		TimelineBean old = list.get(position);
		if (old == null || old.chatListBean == null) {
			return;
		}
		TimelineBean item = new TimelineBean(old.chatListBean, old.user);
		item.setViewType(old.viewType);
		item.childPos = old.childPos;
		item.isCornerTop = old.isCornerTop;
		item.isCornerBottom = old.isCornerBottom;
		list.set(position, item);
	}
}
