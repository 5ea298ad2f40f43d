package com.ralvodor.module.home.classtimeline;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.adapter.TimelineAdapter;
import com.ralvodor.adapter.TimelineViewHolder;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.teacher.R;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.view.feature.TimelineLinkContent;

/**
 * A post row of the home timeline: author, text and time; taps on the author, the like and the
 * reply buttons and the row go to the TimelineItemHandler (the adapter's first extra).
 */
class TimelinePostHolder extends TimelineViewHolder<TimelineBean> implements View.OnClickListener {

	private TimelineItemHandler handler;
	private TimelineBean bean;
	private int position;
	private final TextView nameText;
	private final TimelineLinkContent contentView;
	private final TextView timeText;

	TimelinePostHolder(View itemView) {
		super(itemView);
		nameText = (TextView) findView(R.id.textUserName);
		contentView = (TimelineLinkContent) findView(R.id.textContent);
		timeText = (TextView) findView(R.id.text_time);
		nameText.setOnClickListener(this);
		findView(R.id.text_chatlist_zan).setOnClickListener(this);
		findView(R.id.text_chatlist_reply).setOnClickListener(this);
		itemView.setOnClickListener(this);
	}

	@Override
	public void bindAdapter(TimelineAdapter<TimelineBean> adapter, Object... extras) {
		super.bindAdapter(adapter, extras);
		handler = (TimelineItemHandler) extras[0];
	}

	@Override
	public void bindData(int position, TimelineBean bean) {
		this.position = position;
		this.bean = bean;
		ClassChatItemDataBean data = bean.chatListBean.data;
		nameText.setText(data.nick);
		if (data.useLinkContent()) {
			contentView.setLinkContent(data.getFirstPicture(), data.links.get(0), data.content);
		} else {
			contentView.setText(data.content);
		}
		long time = ColorUtils.toLong(bean.chatListBean.createdatetime) * 1000L;
		timeText.setText(time == 0 ? "" : DateUtils2.formatTime(time));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textUserName) {
			handler.openUserProfile(getContext(), bean);
		} else if (id == R.id.text_chatlist_zan) {
			handler.onLikeClick(getContext(), bean, position);
		} else if (id == R.id.text_chatlist_reply) {
			handler.onQuickReply(getContext(), bean, position);
		} else if (bean.chatListBean.data.useLinkContent()) {
			handler.onLinkClick(getContext(), bean, bean.chatListBean.data.links.get(0));
		} else if (bean.isFeedItem() || bean.chatListBean.isPostItem() || bean.isNewRecipe() || bean.isLiveItem()) {
			handler.onItemClick(getContext(), bean);
		} else {
			// A class post opens its detail screen.
			handler.onTopicClick(getContext(), bean);
		}
	}
}
