package com.ralvodor.timeline.contract;

import android.content.Context;
import android.view.View;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.other.beiye.BeiyeAdBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.event.TimelineEventFilter;

/**
 * The class timeline: what the rows of the list ask their handler to do when tapped.
 */
public interface TimelineContract {

	interface TimelineActionListener {

		void onNoOpClick(Context context, TimelineBean data);

		void onNoOpLongClick(Context context, TimelineBean data);

		void onItemClick(Context context, TimelineBean data);

		void openUserProfile(Context context, TimelineBean data);

		void openLikerProfile(Context context, TimelineBean dataBean, ClassChatItemDataBean.LikeData like);

		void onDeleteItem(Context context, TimelineBean data, int itemPosition);

		boolean shouldHideItem(TimelineEventFilter filter, int position);

		boolean isAllowed();

		void onImageClick(Context context, TimelineBean dataBean, int position);

		void onReplyImageClick(Context context, ClassChatItemDataBean.ReplyData reply);

		void onVideoClick(Context context, TimelineBean dataBean);

		void onLikeClick(Context context, TimelineBean dataBean, int position);

		void onQuickReply(Context context, TimelineBean data, int position);

		void onReplyToReply(Context context, ClassChatItemDataBean.ReplyData replyData, TimelineBean dataBean, int position);

		void onAttendanceClick(Context context, TimelineBean data);

		void onAdClick(Context context, TimelineBean data);

		boolean isShowFooter();

		void onRemoveItem(Context context, TimelineBean data, int position);

		void onHabitClick(Context context, TimelineBean dataBean);

		void onLinkClick(Context context, TimelineBean dataBean, String url);

		void showCopyPopup(View anchor, String text, int x, int y);

		void showReplyPopup(View anchor, TimelineBean bean, int x, int y);

		boolean canShowMore(TimelineBean data);

		void openChat(Context context, String checkinId, String imId, String userName);

		void onDeleteReply(Context context, TimelineBean dateBean, int itemPosition);

		void onPostClick(Context context, TimelineBean dataBean);

		void onPlateClick(Context context, TimelineBean dataBean);

		void onTopicClick(Context context, TimelineBean dataBean);

		void onPayNoticeClick(Context context, TimelineBean data);

		void onBeiyeAdClick(Context context, BeiyeAdBean.ImpBean bean);

		void onBeiyeAdAction(Context context, BeiyeAdBean.ImpBean bean, boolean isButton);
	}
}
