package com.ralvodor.module.home.classtimeline;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.adapter.TimelineAdapter;
import com.ralvodor.adapter.TimelineViewHolder;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.view.ClickableCustomSpan;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.feature.TimelineLinkContent;
import com.ralvodor.viewopt.ImageOptGridView;
import com.ralvodor.viewopt.ReplyTextLayout;
import com.lantemex.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A post row of the home timeline: author, text, time, pictures, the likers and the comments under
 * the post; taps on the author, the like and reply buttons, the more button, a picture, the video, a
 * liker's name, a comment (a long press too) and the row go to the TimelineItemHandler (the adapter's first extra).
 */
class TimelinePostHolder extends TimelineViewHolder<TimelineBean> implements View.OnClickListener, View.OnLongClickListener {

	private TimelineItemHandler handler;
	private TimelineBean bean;
	private int position;
	private final TextView nameText;
	private final ImageView userIcon;
	private final TimelineLinkContent contentView;
	private final TextView timeText;
	private final View moreButton;
	private final View playIcon;
	private final ImageOptGridView imageGrid;
	private final LinearLayout replyList;
	private final ReplyTextLayout likeButton;

	TimelinePostHolder(View itemView) {
		super(itemView);
		nameText = (TextView) findView(R.id.textUserName);
		contentView = (TimelineLinkContent) findView(R.id.textContent);
		timeText = (TextView) findView(R.id.text_time);
		nameText.setOnClickListener(this);
		likeButton = (ReplyTextLayout) findView(R.id.text_chatlist_zan);
		likeButton.setIconAndTextRes(R.drawable.icon_like_nomal, R.string.zan);
		likeButton.setOnClickListener(this);
		((ReplyTextLayout) findView(R.id.text_chatlist_reply)).setIconAndTextRes(R.drawable.icon_reply_normal, R.string.reply);
		findView(R.id.text_chatlist_reply).setOnClickListener(this);
		itemView.setOnClickListener(this);
		moreButton = findView(R.id.timeline_item_more);
		moreButton.setOnClickListener(this);
		userIcon = (ImageView) findView(R.id.imgUserIcon);
		userIcon.setOnClickListener(this);
		playIcon = findView(R.id.img_play);
		playIcon.setOnClickListener(this);
		imageGrid = (ImageOptGridView) findView(R.id.chatlist_images);
		replyList = (LinearLayout) findView(R.id.timeline_item_replies);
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
		// The "all pinned" row that ends a long pinned list carries no post: it reads so.
		ClassChatItemDataBean data = bean.isCornerBottom ? new ClassChatItemDataBean() : bean.chatListBean.data;
		if (bean.isCornerBottom) {
			data.content = getContext().getString(R.string.classchat_alltop_title);
		}
		nameText.setText(data.nick);
		// the "all pinned" row has no author: a reused row's photo gives way to the placeholder
		ImageLoader.getInstance().displayImageWithOptions(bean.isCornerBottom ? null : ShareUrlUtils.smallUrl(data.photo), userIcon, ImageOptionsProvider.getHeadOptions());
		if (data.useLinkContent()) {
			contentView.setLinkContent(data.getFirstPicture(), data.links.get(0), data.content);
		} else {
			contentView.setText(data.content);
		}
		long time = bean.isCornerBottom ? 0 : ColorUtils.toLong(bean.chatListBean.createdatetime) * 1000L;
		timeText.setText(time == 0 ? "" : DateUtils2.formatTime(time));
		moreButton.setVisibility(handler.canShowMore(bean) ? View.VISIBLE : View.GONE);
		playIcon.setVisibility(TextUtils.isEmpty(data.video_url) ? View.GONE : View.VISIBLE);
		if (data.like != null) {
			boolean liked = "1".equals(data.liked);
			likeButton.setIconAndTextRes(liked ? R.drawable.icon_like_pressed : R.drawable.icon_like_nomal, liked ? R.string.cancel : R.string.zan);
		} else {
			likeButton.setIconAndTextRes(R.drawable.icon_like_nomal, R.string.zan);
		}
		// As the class chat rows show it (ClassChatMediaHelper): a video's cover first, then the pictures.
		ArrayList<String> media = new ArrayList<String>();
		if (!TextUtils.isEmpty(data.video_url)) {
			media.add(data.video_thum + "");
		}
		if (data.vpics != null) {
			media.addAll(data.vpics);
		}
		imageGrid.setVisibility(media.isEmpty() ? View.GONE : View.VISIBLE);
		imageGrid.setImageUrls(media);
		for (int i = 0; i < imageGrid.getItemCount(); i++) {
			imageGrid.getChildAt(i).setOnClickListener(this);
		}
		replyList.removeAllViews();
		if (data.like != null && !data.like.isEmpty()) {
			View row = LayoutInflater.from(getContext()).inflate(R.layout.class_chat_list_reply_item, replyList, false);
			row.findViewById(R.id.text_chatlist2_content).setVisibility(View.GONE);
			row.findViewById(R.id.habit_gridview).setVisibility(View.GONE);
			TextView likes = (TextView) row.findViewById(R.id.text_item_zanlist);
			likes.setVisibility(View.VISIBLE);
			SpannableStringBuilder names = new SpannableStringBuilder();
			for (final ClassChatItemDataBean.LikeData like : data.like) {
				// a like the page added for a viewer with no class selected has no name to show
				if (TextUtils.isEmpty(like.nick)) {
					continue;
				}
				int start = names.append(names.length() == 0 ? "" : ", ").length();
				names.append(like.nick).setSpan(new ClickableCustomSpan(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.openLikerProfile(getContext(), TimelinePostHolder.this.bean, like);
					}
				}), start, names.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			likes.setText(names);
			likes.setMovementMethod(TextViewConsume.LinkMovementHolder.getInstance());
			replyList.addView(row);
		}
		for (int i = 0; data.reply_data != null && i < data.reply_data.size(); i++) {
			ClassChatItemDataBean.ReplyData reply = data.reply_data.get(i);
			View row = LayoutInflater.from(getContext()).inflate(R.layout.class_chat_list_reply_item, replyList, false);
			row.findViewById(R.id.text_item_zanlist).setVisibility(View.GONE);
			row.findViewById(R.id.habit_gridview).setVisibility(View.GONE);
			TextView text = (TextView) row.findViewById(R.id.text_chatlist2_content);
			text.setText(TextUtils.isEmpty(reply.quotename) ? reply.nick + ": " + reply.content
					: reply.nick + " 回复 " + reply.quotename + ": " + reply.content);
			text.setTag(i);
			text.setOnClickListener(this);
			text.setOnLongClickListener(this);
			replyList.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (bean.isCornerBottom) {
			// Any tap on the "all pinned" row opens the pinned list.
			handler.onTopicClick(getContext(), bean);
		} else if (v.getParent() == imageGrid) {
			// The picture's index is its place in the grid, less the video's cover before it: Glide keeps its own request in the view's tag.
			int index = imageGrid.indexOfChild(v) - (TextUtils.isEmpty(bean.chatListBean.data.video_url) ? 0 : 1);
			if (index < 0) {
				handler.onVideoClick(getContext(), bean);
			} else {
				handler.onImageClick(getContext(), bean, index);
			}
		} else if (id == R.id.text_chatlist2_content) {
			// The comment answered: the handler quotes bean.reply at bean.childPos.
			handler.onReplyToReply(getContext(), pickReply(v), bean, position);
		} else if (id == R.id.timeline_item_more) {
			handler.onDeleteItem(getContext(), bean, position);
		} else if (id == R.id.img_play) {
			handler.onVideoClick(getContext(), bean);
		} else if (id == R.id.textUserName || id == R.id.imgUserIcon) {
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

	/** A long-pressed comment, as the post detail screen has it: the viewer's own is deleted, another's offers copy and hide. */
	@Override
	public boolean onLongClick(View v) {
		ClassChatItemDataBean.ReplyData reply = pickReply(v);
		if (TextUtils.equals(reply.checkinid, bean.user.checkinid)) {
			handler.onDeleteReply(getContext(), bean, position);
		} else {
			handler.showReplyPopup(v, bean, 0, 0);
		}
		return true;
	}

	/**
	 * The comment the view shows becomes bean.reply at bean.childPos, where the handler's comment actions read it;
	 * the status the handler set on the comment picked before (hidden or shown) goes back to its row first.
	 */
	private ClassChatItemDataBean.ReplyData pickReply(View v) {
		List<ClassChatItemDataBean.ReplyData> replies = bean.chatListBean.data.reply_data;
		if (bean.reply != null && bean.childPos < replies.size() && TextUtils.equals(bean.reply.replyid, replies.get(bean.childPos).replyid)) {
			replies.get(bean.childPos).status = bean.reply.status;
		}
		ClassChatItemDataBean.ReplyData reply = replies.get((Integer) v.getTag());
		bean.childPos = (Integer) v.getTag();
		bean.reply = new TimelineBean.Reply();
		bean.reply.replyid = reply.replyid;
		bean.reply.nick = reply.nick;
		bean.reply.memberid = reply.memberid;
		bean.reply.content = reply.content;
		bean.reply.status = reply.status;
		return reply;
	}
}
