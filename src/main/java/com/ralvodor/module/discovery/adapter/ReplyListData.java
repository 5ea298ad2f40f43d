package com.ralvodor.module.discovery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.parseBean.TopicReplyListParseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies of a post, kept in two lists: type 0 (hot replies) and type 1 (newest replies), each
 * with its own paging; the list shown is the one last filled. A row shows the author, the text and
 * the like count.
 */
public class ReplyListData extends BaseAdapter {

	public static final int TYPE_HOT = 0;
	public static final int TYPE_NEW = 1;

	/** Paging of one list: pages loaded, their totals, and the time of the newest reply (the cursor). */
	public static class PageInfo {
		public int currentPage;
		public long lastTime;
		public int totalPage;
		public int totalCount;
	}

	/** The views of one reply row. */
	public static class ViewHolder {
		public TextView nickView;
		public TextView contentView;
		public TextView likeView;
	}

	protected final Context context;
	@SuppressWarnings("unchecked")
	private final List<TopicReplyListParseBean.Reply>[] lists = new List[] {new ArrayList<>(), new ArrayList<>()};
	private final PageInfo[] pages = {new PageInfo(), new PageInfo()};
	private int shownType = TYPE_NEW;

	public ReplyListData(Context context, List<TopicReplyListParseBean.Reply> replies) {
		this.context = context;
		if (replies != null) {
			lists[TYPE_NEW].addAll(replies);
		}
	}

	public PageInfo getPageInfo() {
		return pages[shownType];
	}

	/** Shows the list of this type (0 hot, 1 newest); false when it is shown already. */
	public boolean switchTo(int type) {
		if (type == shownType) {
			return false;
		}
		shownType = type;
		notifyDataSetChanged();
		return true;
	}

	public boolean isHotMode() {
		return shownType == TYPE_HOT;
	}

	public void setTotalPage(int totalPage, int type) {
		pages[type].totalPage = totalPage;
	}

	public void setTotalCount(int totalCount, int type) {
		pages[type].totalCount = totalCount;
	}

	public void addReplies(int type, List<TopicReplyListParseBean.Reply> replies) {
		shownType = type;
		lists[type].addAll(replies);
		notifyDataSetChanged();
	}

	/** One more page of this type is loaded. */
	public void setCurrentPage(int type) {
		pages[type].currentPage++;
	}

	public void setCursor(long time) {
		pages[shownType].lastTime = time;
	}

	public boolean hasPage(int type) {
		return pages[type].currentPage > 0;
	}

	public void clear() {
		for (int i = 0; i < lists.length; i++) {
			lists[i].clear();
			pages[i] = new PageInfo();
		}
		notifyDataSetChanged();
	}

	/** A reply liked on the server: every copy of it shows the like, and onLikeSuccess hears of it. */
	public void markReplyLiked(String replyId) {
		List<TopicReplyListParseBean.Reply> shown = lists[shownType];
		for (int i = 0; i < shown.size(); i++) {
			TopicReplyListParseBean.Reply reply = shown.get(i);
			if (replyId != null && replyId.equals(reply.replyid)) {
				if (!reply.isLike()) {
					reply.isLike = 1;
					reply.likeCount++;
				}
				onLikeSuccess(i, replyId);
			}
		}
		notifyDataSetChanged();
	}

	/** Called after a reply was liked; subclasses update their own rows. */
	public void onLikeSuccess(int position, String replyId) {
	}

	/** A reply just written goes first in the newest list and counts in its total. */
	public void addReply(TopicReplyListParseBean.Reply reply) {
		lists[TYPE_NEW].add(0, reply);
		pages[TYPE_NEW].totalCount++;
		shownType = TYPE_NEW;
	}

	public void notifyChanged() {
		notifyDataSetChanged();
	}

	public void removeReply(TopicReplyListParseBean.Reply reply) {
		for (int i = 0; i < lists.length; i++) {
			if (lists[i].remove(reply)) {
				pages[i].totalCount = Math.max(0, pages[i].totalCount - 1);
			}
		}
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists[shownType].size();
	}

	@Override
	public TopicReplyListParseBean.Reply getItem(int position) {
		return lists[shownType].get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		ViewHolder holder;
		if (itemView == null) {
			itemView = new LinearLayout(context);
			((LinearLayout) itemView).setOrientation(LinearLayout.VERTICAL);
			holder = createHolder(itemView);
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}
		bindView(position, itemView, holder, getItem(position));
		return itemView;
	}

	/** Puts the row's text views into the item view (a view group) and keeps them in a holder. */
	public ViewHolder createHolder(View itemView) {
		ViewHolder holder = new ViewHolder();
		holder.nickView = new TextView(context);
		holder.contentView = new TextView(context);
		holder.likeView = new TextView(context);
		ViewGroup group = (ViewGroup) itemView;
		group.addView(holder.nickView);
		group.addView(holder.contentView);
		group.addView(holder.likeView);
		return holder;
	}

	public void bindView(int position, View itemView, ViewHolder holder, TopicReplyListParseBean.Reply reply) {
		if (holder == null || reply == null) {
			return;
		}
		holder.nickView.setText(reply.nick);
		holder.contentView.setText(reply.content);
		holder.likeView.setText(String.valueOf(reply.likeCount));
		holder.likeView.setSelected(reply.isLike());
	}
}
