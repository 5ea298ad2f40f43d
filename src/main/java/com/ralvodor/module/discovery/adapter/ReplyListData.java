package com.ralvodor.module.discovery.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantemex.ImageLoader;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.view.TextFont;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies of a post, kept in two lists: type 0 (hot replies) and type 1 (newest replies), each
 * with its own paging; a loaded page goes into the list shown. A row (huati_detail_message_item) shows
 * the author, their photo, the time, the quoted reply, the text, the like count and the reply's picture; its author, reply button, picture and row go to the context's clicks.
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
		public TextView dateView;
		public TextView quoteView;
		public TextView likeView;
		public ImageView avatarView;
		public View itemLayout;
		public TextView replyButton;
		public ImageView replyImage;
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

	/** The totals of the list shown; type tells a first page (0) from a later one (1). */
	public void setTotalPage(int totalPage, int type) {
		pages[shownType].totalPage = totalPage;
	}

	public void setTotalCount(int totalCount, int type) {
		pages[shownType].totalCount = totalCount;
	}

	/** A page of replies for the list shown: a first page (type 0) takes the place of what it held, a later one (1) adds to it. */
	public void addReplies(int type, List<TopicReplyListParseBean.Reply> replies) {
		if (type == 0) {
			lists[shownType].clear();
		}
		lists[shownType].addAll(replies);
		notifyDataSetChanged();
	}

	/** One more page of the list shown is loaded (a first page, type 0, is its page 1). */
	public void setCurrentPage(int type) {
		pages[shownType].currentPage = type == 0 ? 1 : pages[shownType].currentPage + 1;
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
		for (int t = 0; t < lists.length; t++) {
			List<TopicReplyListParseBean.Reply> shown = lists[t];
			for (int i = 0; i < shown.size(); i++) {
				TopicReplyListParseBean.Reply reply = shown.get(i);
				if (replyId != null && replyId.equals(reply.replyid)) {
					if (!reply.isLike()) {
						reply.isLike = 1;
						reply.likeCount++;
					}
					if (t == shownType) {
						onLikeSuccess(i, replyId);
					}
				}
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

	/** A deleted reply leaves both lists, found by its id (the hot replies header holds other copies). */
	public void removeReply(TopicReplyListParseBean.Reply reply) {
		for (int i = 0; i < lists.length; i++) {
			for (int j = lists[i].size() - 1; j >= 0; j--) {
				if (reply.replyid != null && reply.replyid.equals(lists[i].get(j).replyid)) {
					lists[i].remove(j);
					pages[i].totalCount = Math.max(0, pages[i].totalCount - 1);
				}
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

	/** Puts the reply row and a like count into the item view (a view group) and keeps its views in a holder. */
	public ViewHolder createHolder(View itemView) {
		ViewHolder holder = new ViewHolder();
		View.inflate(context, R.layout.huati_detail_message_item, (ViewGroup) itemView);
		holder.avatarView = itemView.findViewById(R.id.imgIcon);
		holder.nickView = itemView.findViewById(R.id.textUserNameFrom);
		holder.contentView = itemView.findViewById(R.id.textContentFrom);
		holder.dateView = itemView.findViewById(R.id.textDate);
		holder.quoteView = itemView.findViewById(R.id.textContentTo);
		holder.itemLayout = itemView.findViewById(R.id.rel_chatdetail_item);
		holder.replyButton = itemView.findViewById(R.id.tv_reply);
		holder.replyImage = itemView.findViewById(R.id.reply_img);
		holder.likeView = new TextView(context);
		((ViewGroup) itemView).addView(holder.likeView);
		// The screen's clicks (TopicDetailActivity.onClick) find the reply in each view's tag (bindView).
		View.OnClickListener listener = context instanceof View.OnClickListener ? (View.OnClickListener) context : null;
		holder.avatarView.setOnClickListener(listener);
		holder.nickView.setOnClickListener(listener);
		holder.itemLayout.setOnClickListener(listener);
		holder.replyButton.setOnClickListener(listener);
		holder.replyImage.setOnClickListener(listener);
		return holder;
	}

	public void bindView(int position, View itemView, ViewHolder holder, TopicReplyListParseBean.Reply reply) {
		if (holder == null || reply == null) {
			return;
		}
		holder.nickView.setText(reply.nick);
		ImageLoader.getInstance().displayImageWithOptions(reply.photo, holder.avatarView, ImageOptionsProvider.getHeadOptions());
		holder.dateView.setText(DateUtils2.formatTime(reply.createdatetime * 1000L));
		ExpressionUtil expressionUtil = ExpressionUtil.getInstance(context);
		holder.quoteView.setVisibility(View.GONE);
		if (reply.quote != null && !TextUtils.isEmpty(reply.quote.nick) && !TextUtils.isEmpty(reply.quote.content)) {
			// The " w " prefix's "w" is drawn as the quote icon by the font span.
			SpannableStringBuilder quote = new SpannableStringBuilder(" w " + reply.quote.nick + ": " + reply.quote.content);
			quote.setSpan(TextFont.FontSpanFactory.create(context), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			expressionUtil.setExpressionText(holder.quoteView, quote);
			holder.quoteView.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(reply.fcontent)) {
			expressionUtil.setExpressionText(holder.contentView, reply.content);
		} else {
			ExpressionUtil.LinkBean linkBean = new ExpressionUtil.LinkBean(reply.links);
			linkBean.ilinks = reply.ilinks;
			linkBean.ititle = reply.ititle;
			linkBean.ficon = reply.ficon;
			linkBean.ftitle = reply.ftitle;
			expressionUtil.setLinkText(holder.contentView, reply.fcontent, linkBean);
		}
		holder.likeView.setText(String.valueOf(reply.likeCount));
		holder.likeView.setSelected(reply.isLike());
		holder.avatarView.setTag(reply);
		holder.nickView.setTag(reply);
		holder.itemLayout.setTag(reply);
		holder.replyButton.setTag(reply);
		holder.replyImage.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(reply.pics)) {
			// Sized from the first entry of the reply's size before it loads, so a row laid out first is as tall as the picture.
			TitleBarUtils.resizeImageView(context, holder.replyImage, reply.size == null ? null : reply.size.split(",")[0],
					context.getResources().getDimension(R.dimen.chatlist2_content_leftmargin) + context.getResources().getDimension(R.dimen.padding_10), 50.0F);
			ImageLoader.getInstance().displayImageWithOptions(ShareUrlUtils.toImageUrl(reply.pics), holder.replyImage, ImageOptionsProvider.getImageOptions());
			holder.replyImage.setVisibility(View.VISIBLE);
			holder.replyImage.setTag(reply);
		}
	}
}
