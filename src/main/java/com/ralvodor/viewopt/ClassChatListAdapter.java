/*
 * Renders a class chat timeline in an expandable list, where each group is one timeline entry and
 * its children are rows beneath it. Each entry row is drawn as one of four kinds: a post entry, a
 * habit task, a feed item, or an ordinary entry with text, media, like and reply buttons. Child
 * rows show either the like line, a reply line, or, for habit entries, one row of up to seven
 * joined members. The adapter reads its list and class data from the host ClassChatModel and
 * forwards clicks back to host methods. It expands every group whenever the data changes.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatItemDataBean.LikeData;
import com.ralvodor.bean.ClassChatItemDataBean.ReplyData;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.InsuranceBean;
import com.ralvodor.bean.PostInfoBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.fragment.classchat.ClassChatModel;
import com.ralvodor.module.habit.activity.HabitInfoActivity;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.PlayerActivity;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ExpressionUtil.LinkBean;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.util.TimelineClickListener;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.activity.VideoDownloadAct;
import com.ralvodor.view.ClickableCustomSpan;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.TextFontRound;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.TypefaceInSpan;
import com.ralvodor.view.feature.TimelineLinkContent;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoader;
import com.lantemex.ImageOptions;
import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 班级头像，班级名称
 * 时间
 * 内容
 * 可能有图片，头文字是第一个图
 * 
 */

public class ClassChatListAdapter extends ExpandableListAdapterBase {
	/**
	 * Set through setPostMode; it has no effect on the binding code in this class.
	 */
	public boolean postMode = false;
	private boolean isHighApi = false;
	/**
	 * This is the same list object that host.chattingList referred to when the adapter was built.
	 * If the host later assigns a new list to that field, this adapter does not see it.
	 */
	private ArrayList<ClassChatListBean> groupList;
	private CheckinClassBean checkinClass;
	LayoutInflater inflater;
	private Context context;
	private Resources resources;
	private XExpandableListView listView;

	ImageOptions headLoader;
	private ImageLoader imageLoader;
	private ImageOptions thumbLoader;
	int textColor;
	int highlightColor;
	int grayColor;
	int subTextColor;
	Drawable zanDrawable;
	Drawable replyDrawable;
	int replyColor;
	int replyDeleteColor;
	private ExpressionUtil emojiUtil;
	private int viewedMode;
	private Typeface typeface;
	private int whiteColor;

	ClassChatModel host;
	private int padding;
	private int mealPlanColor = R.color.color_publish_mealplan;
	private int homeworkColor = R.color.color_publish_homework;
	private int noticeColor = R.color.color_publish_notice;

	/**
	 * Captures host state once, then loads the shared image loader, image options, colors and
	 * drawables once so that binding rows does not look up resources again.
	 */
	public ClassChatListAdapter(Context context, ClassChatModel host) {
		this.context = context;
		this.host = host;
		this.groupList = host.chattingList;
		this.checkinClass = host.classCheckin;
		resources = context.getResources();
		inflater = LayoutInflater.from(context);

		headLoader = ImageOptionsProvider.getHeadOptions();
		imageLoader = ImageLoader.getInstance();
		thumbLoader = ImageOptionsProvider.getImageOptions();
		textColor = Color.parseColor("#454545");
		highlightColor = resources.getColor(com.ralvodor.wallet.R.color._fddd33);
		grayColor = resources.getColor(com.ralvodor.wallet.R.color._b4b5b6);
		subTextColor = Color.parseColor("#666666");
		zanDrawable = resources.getDrawable(R.drawable.chatlist_zan_round_selector);
		replyDrawable = resources.getDrawable(com.ralvodor.wallet.R.drawable.baby_chat_fontbtn_round_selector);
		replyColor = resources.getColor(com.ralvodor.wallet.R.color.text_reply);
		replyDeleteColor = resources.getColor(com.ralvodor.wallet.R.color.text_reply_delete);
		emojiUtil = ExpressionUtil.getInstance(context.getApplicationContext());
		viewedMode = host.listType;
		typeface = TextFont.IconFontHolder.getTypeface(context);
		whiteColor = resources.getColor(com.ralvodor.wallet.R.color.white);
		// This is eight dip converted to pixels for the current screen density.
		padding = DensityUtils.dip2px(context, 8.0F);
		// emojiHelper parses emoji in reply text; bindChild calls it for every reply row.
		if (emojiHelper == null) {
			emojiHelper = ExpressionUtil.getInstance(context.getApplicationContext());
		}
		// isHighApi is set only when the value reported by AppUtils2 is 11 or higher.
		if (AppUtils2.getSdkVersion() >= 11) {
			isHighApi = true;
		}
	}

	public void setPostMode(boolean postMode) {
		this.postMode = postMode;
	}

	/**
	 * Keeps the list view so notifyDataSetChanged can expand every group afterwards.
	 */
	@Override
	public void onListBound(XExpandableListView listView) {
		this.listView = listView;
	}

	@Override
	public int getGroupCount() {
		// Any exception here, such as a null list, makes the list show zero groups instead of
		// failing.
		try {
			return groupList.size();
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * A habit group splits task.joins into rows of seven, rounding up; 15 joins gives 15 / 7 = 2
	 * with a remainder, so 3 children. Other groups have one child per reply, plus one leading
	 * like row when the like list is non-empty; 2 likes and 3 replies give 4 children. A missing
	 * bean or list throws, and the catch returns 0.
	 */
	@Override
	public int getChildrenCount(int position) {
		try {
			ClassChatItemDataBean bean = getGroupData(position);
			if (bean.ext != null && bean.ext.task != null) {
				if (bean.ext.task.joins.size() % 7 == 0) {
					return bean.ext.task.joins.size() / 7;
				} else {
					return bean.ext.task.joins.size() / 7 + 1;
				}
			} else {
				if (bean.like.isEmpty()) {
					return bean.reply_data.size();
				} else {
					return bean.reply_data.size() + 1;
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	/**
	 * Returns null, and logs the message, when the index is out of range or the list is null.
	 */
	public ClassChatListBean getGroupItem(int groupPosition) {
		try {
			return groupList.get(groupPosition);
		} catch (Exception e) {
			LogUtil.e("ReplyData", "error====>" + e.getMessage());
		}
		return null;
	}

	/**
	 * Uses the same layout as getChildrenCount for non-habit groups: with likes, child 0 is the
	 * whole like list and child n is reply n - 1. Without likes, child n is reply n. Any failure
	 * returns null.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		try {
			ClassChatItemDataBean bean = getGroupData(groupPosition);
			if (bean.like.isEmpty()) {
				return bean.reply_data.get(childPosition);
			} else {
				if (childPosition == 0) {
					return bean.like;
				} else {
					return bean.reply_data.get(childPosition - 1);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns null when the group is missing, because the NullPointerException from
	 * getGroupItem(...).data is caught.
	 */
	public ClassChatItemDataBean getGroupData(int groupPosition) {
		try {
			return getGroupItem(groupPosition).data;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Ids are plain positions; hasStableIds returns false, so the list does not rely on them to
	 * track rows.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Group rows keep their holder under the R.id.tag_container key. A recycled view reuses that
	 * holder, so each bind must reset every view it changes.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ChatItemHolder holder = null;
		if (convertView == null) {
			holder = new ChatItemHolder();
			convertView = holder.createView(parent);
			convertView.setTag(R.id.tag_container, holder);
		} else {
			holder = (ChatItemHolder) convertView.getTag(R.id.tag_container);
		}

		ClassChatListBean bean = getGroupItem(groupPosition);
		// Post entries are bound by the holder's own bindPostItem. A null bean goes to
		// bindGroupItem, which then sets only the divider, the bean and the listeners.
		if (bean != null && bean.isPostItem()) {
			// 表示从post来的。
			holder.bindPostItem(holder, groupPosition, bean);
		} else {
			bindGroupItem(holder, groupPosition, bean);
		}
		return convertView;
	}

	/**
	 * Binding order matters. The header decides which parts are shown, the content and media fill
	 * them in, and updateManageVisibility runs last to set the more button and store its tags.
	 */
	private void bindGroupItem(ChatItemHolder holder, int position, ClassChatListBean bean) {
		// The divider above the entry is hidden only for the first group.
		holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		holder.itemBean = bean;
		// Registered on every bind because the holder may be recycled and must route clicks to the
		// current itemBean.
		holder.bindClickListeners();
		if (holder.itemBean != null && holder.itemBean.data != null) {
			ClassChatItemDataBean item = holder.itemBean.data;
			setHeaderState(holder, holder.itemBean.isFeedItem(), item);

			// createdatetime holds seconds; for example "60" becomes 60000 ms. A zero result
			// leaves the time blank.
			long createdMillis = ColorUtils.parseLong(holder.itemBean.createdatetime) * 1000L;

			holder.timeText.setText(createdMillis == 0 ? "" : DateUtils2.format(createdMillis));

			// Link-style entries show only the first image URL and the first link, each falling
			// back to an empty string when its list is empty.
			if (item.useLinkContent()) {
				String imgUrl = "";
				if (!ClickGuard.isEmpty(item.vpics)) {
					imgUrl = item.vpics.get(0);
				}
				String link = "";
				if (!ClickGuard.isEmpty(item.links)) {
					link = item.links.get(0);
				}
				holder.contentLink.setLinkContent(imgUrl, link, item.content);
				holder.contentLink.setLinkClickListener(new TimelineClickListener(host, item));
			} else {
				// Entries without fcontent show plain content. Otherwise a LinkBean gathers the
				// link fields for rich rendering.
				if (TextUtils.isEmpty(item.fcontent)) {
					holder.contentLink.setContent(item.content);
				} else {
					LinkBean linkBean = new LinkBean(item.links);
					linkBean.ilinks = item.ilinks;
					linkBean.ititle = item.ititle;
					linkBean.ficon = item.ficon;
					linkBean.ftitle = item.ftitle;
					holder.contentLink.setRichContent(item.fcontent, linkBean);
				}
			}

			// Stored so the like button's click handler can check it against the list size.
			holder.setPosition(position);
			// Habit entries show neither the image grid nor the insurance block, and skip the like
			// state and bottom-bar update.
			if (item.ext != null && item.ext.task != null) {
				holder.imagesGrid.setVisibility(View.GONE);
				holder.bindInsurance(null);
			} else {
				if (item.useLinkContent()) {
					holder.imagesGrid.setVisibility(View.GONE);
					holder.playButton.setVisibility(View.GONE);
					holder.playButton2.setVisibility(View.GONE);
				} else {
					setMediaVisibility(holder, holder.itemBean, item, position);
				}
				// The like icon and the bottom bar are set only for non-habit entries, after the
				// media.
				updateActionState(holder, item, holder.itemBean.isFeedItem());
				holder.bindInsurance(item.insurance);
			}
			updateManageVisibility(holder, item, position);
		}
	}

	/**
	 * Shows the more button only for style values 1, 2, 3, 4, 9 and 11, and only when the class
	 * role id is 3, is_manager is "1", or the stored openid equals the class memberid. Any
	 * exception, such as a null checkinClass, leaves show false, so the button is hidden.
	 */
	private void updateManageVisibility(ChatItemHolder holder, ClassChatItemDataBean item, int position) {
		boolean show = false;
		try {
			// onClick for timeline_item_more reads back these two tags: the position under tv_tag
			// and the item as the default tag.
			holder.moreButton.setTag(com.ralvodor.wallet.R.id.tv_tag, Integer.valueOf(position));
			holder.moreButton.setTag(item);

			int styleInt = item.getStyleInt();

			boolean isOtherItem;

			if (styleInt == 0x1 || styleInt == 0x2 || styleInt == 0x3 || styleInt == 0x4 || styleInt == 0x9 || styleInt == 0xb) {
				isOtherItem = true;
			} else {
				isOtherItem = false;
			}

			String openId = SharedPrefs.getString("openid", null);
			if (isOtherItem) {// 其它按钮，老师和管理员都可以操作
				// Any one of these three conditions is enough to show the button.
				if (checkinClass.getRoleId() == 3 || "1".equals(checkinClass.is_manager) || TextUtils.equals(openId, checkinClass.memberid)) {
					show = true;
				}
			} else {
				show = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.moreButton.setVisibility(!show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Chooses one of three header layouts. A habit task shows the habit card without like, reply
	 * or ad controls. A feed item shows the ad tag and close button but no time or class line. An
	 * ordinary entry shows time, class line, and like and reply unless it is a new recipe.
	 */
	private void setHeaderState(ChatItemHolder holder, boolean feed, ClassChatItemDataBean item) {
		holder.nameText.setText(item.nick);

		if (item.ext != null && item.ext.task != null) {
			// 习惯
			holder.replyView.setVisibility(View.GONE);
			holder.likeView.setVisibility(View.GONE);
			holder.closeAdButton.setVisibility(View.GONE);
			holder.adTag.setVisibility(View.GONE);
			holder.iconFont.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.GONE);
			holder.playButton2.setVisibility(View.GONE);
			holder.hideButton.setVisibility(View.GONE);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.timeText.setVisibility(View.VISIBLE);
			holder.classNameText.setVisibility(View.VISIBLE);

			// The habit card background must be a GradientDrawable for this cast. The color string
			// goes to Color.parseColor as given.
			if (!TextUtils.isEmpty(item.ext.task.color)) {
				((GradientDrawable) holder.habitContainer.getBackground()).setColor(Color.parseColor("" + item.ext.task.color));
			}
			holder.habitTitle.setText(item.ext.task.title);
			holder.habitContent.setText(item.ext.task.content);
			holder.habitItem.setVisibility(View.VISIBLE);
			// The habit bottom area appears only when nobody has joined the task yet.
			if (item.ext.task.joins != null && item.ext.task.joins.size() != 0) {
				holder.habitBottom.setVisibility(View.GONE);
			} else {
				holder.habitBottom.setVisibility(View.VISIBLE);
			}

			loadAvatarUrl(item.ext.task.image_url, holder.habitIcon);
			loadUserPhoto(item.photo, holder.avatar);
		} else if (feed) {
			// 广告
			holder.habitItem.setVisibility(View.GONE);
			// Feed items hide the time and class name, so only avatar, nick and content stay in
			// the header.
			holder.closeAdButton.setVisibility(View.VISIBLE);
			holder.hideButton.setVisibility(View.GONE);
			holder.adTag.setVisibility(View.VISIBLE);
			holder.replyView.setVisibility(View.GONE);
			holder.likeView.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.GONE);
			holder.classNameText.setVisibility(View.GONE);
			holder.iconFont.setVisibility(View.GONE);
			holder.avatar.setVisibility(View.VISIBLE);
			loadUserPhoto(item.photo, holder.avatar);
		} else {
			// 普通
			holder.habitItem.setVisibility(View.GONE);
			// On ordinary entries the close button appears only when status is "3".
			holder.closeAdButton.setVisibility("3".equals(item.status) ? View.VISIBLE : View.GONE);
			holder.hideButton.setVisibility(View.GONE);
			holder.adTag.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.VISIBLE);
			holder.classNameText.setVisibility(View.VISIBLE);
			// New recipe entries hide both like and reply.
			if (holder.itemBean != null && holder.itemBean.isNewRecipe()) {
				holder.replyView.setVisibility(View.GONE);
				holder.likeView.setVisibility(View.GONE);
			} else {
				holder.replyView.setVisibility(View.VISIBLE);
				holder.likeView.setVisibility(View.VISIBLE);
			}
			// Styles "2", "4" and "3" each get their own title string, background color and
			// icon-font glyph in place of the avatar. Any other style keeps the nick set above.
			if (item.useSpecialIcon()) {
				holder.iconFont.setVisibility(View.VISIBLE);
				holder.avatar.setVisibility(View.GONE);
				holder.nameText.setText(item.nick);
				// 按钮icon设置
				if ("2".equals(item.style)) {
					holder.nameText.setText(R.string.publish_notice);
					holder.iconFont.setBackgroundResource(noticeColor);
					holder.iconFont.setText(":");
				} else if ("4".equals(item.style)) {
					holder.nameText.setText(R.string.publish_mealPlan);
					holder.iconFont.setBackgroundResource(mealPlanColor);
					holder.iconFont.setText("<");
				} else if ("3".equals(item.style)) {
					holder.nameText.setText(R.string.publish_homework);
					holder.iconFont.setBackgroundResource(homeworkColor);
					holder.iconFont.setText(";");
				}

			} else {
				holder.iconFont.setVisibility(View.GONE);
				holder.avatar.setVisibility(View.VISIBLE);

				holder.nameText.setText(item.nick);
				loadUserPhoto(item.photo, holder.avatar);
				holder.adTag.setVisibility(View.GONE);
			}

			// With viewedMode -1 or -2 the second line shows the class name. Any other mode shows
			// the view count through the classchat_viewednum string.
			if (holder.itemBean.isNewRecipe()) {
				holder.classNameText.setText("");
			} else {
				if (this.viewedMode == -1 || this.viewedMode == -2) {
					holder.classNameText.setText(item.classname);
				} else {
					holder.classNameText.setText(context.getString(R.string.classchat_viewednum, item.viewcount));
				}
				
			}
		}

	}

	/**
	 * Returns early when the like list is null, leaving the bottom bar as it was. A liked value of
	 * "1" shows the pressed icon with the cancel text.
	 */
	private void updateActionState(ChatItemHolder holder, ClassChatItemDataBean item, boolean isFeed) {
		if (item == null || item.like == null) {
			return;
		}
		if ("1".equals(item.liked)) {
			holder.likeView.setIconAndTextRes(R.drawable.icon_like_pressed, com.ralvodor.wallet.R.string.cancel);
		} else {
			holder.likeView.setIconAndTextRes(R.drawable.icon_like_nomal, com.ralvodor.wallet.R.string.zan);
		}
		// Despite their names, both flags are true when the list has at least one entry.
		boolean isReplyNull = (item.reply_data != null && !item.reply_data.isEmpty());
		boolean isLikeNull = (item.like != null && !item.like.isEmpty());

		// Non-feed entries with any likes or replies hide the bottom bar. Feed items, or entries
		// with neither, show it.
		if ((isReplyNull || isLikeNull) && !isFeed) {
			holder.bottomLayout.setVisibility(View.GONE);
		} else {
			holder.bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Child rows keep their ChatReplyHolder as the default view tag. This differs from the keyed
	 * tag used for group rows.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChatReplyHolder holder = null;
		if (convertView == null) {
			holder = new ChatReplyHolder();
			convertView = holder.createView(parent);
			convertView.setTag(holder);
		} else {
			holder = (ChatReplyHolder) convertView.getTag();
		}

		bindChild(holder, groupPosition, childPosition, isLastChild);

		return convertView;
	}

	/**
	 * Habit groups show a joins row through habitGrid. Other groups show the like line on child 0
	 * when likes exist, and a reply line on every other child. The top and bottom decorations
	 * depend only on childPosition and isLastChild.
	 */
	private void bindChild(ChatReplyHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
		holder.bindPosition(groupPosition, childPosition);
		ClassChatItemDataBean bean = getGroupData(groupPosition);
		// The group position is stored on the child container so a click can find the habit task.
		holder.childView.setTag(R.id.classlife_habit_childview, groupPosition);
		if (bean != null && bean.ext != null && bean.ext.task != null) {
			if (bean.ext.task.joins != null && bean.ext.task.joins.size() > 0) {
				// Every row of a habit group with joins shows the same fixed label in zanList.
				holder.zanList.setVisibility(View.VISIBLE);
				holder.zanList.setText("已完成");
			} else {
				holder.zanList.setVisibility(View.GONE);
			}
			holder.contentText.setVisibility(View.GONE);
			holder.habitGrid.setVisibility(View.VISIBLE);

			// Passes the whole joins list; childPosition selects which row of seven the grid
			// shows.
			holder.habitGrid.setJoins(bean.ext.task.joins, childPosition, isLastChild);
		} else {
			holder.habitGrid.setVisibility(View.GONE);
			ReplyData data = null;
			if (bean != null) {
				// Without likes, every child is a reply. With likes, child 0 builds the like line
				// and leaves data null, so the reply text is hidden.
				if (bean.like == null || bean.like.isEmpty()) {
					data = (ReplyData) getChild(groupPosition, childPosition);
					holder.zanList.setVisibility(View.GONE);
				} else {
					if (childPosition > 0) {
						data = (ReplyData) getChild(groupPosition, childPosition);
						holder.zanList.setVisibility(View.GONE);
					} else {
						holder.zanList.setVisibility(View.VISIBLE);
						bindLikes(holder, bean);
					}
				}

				if (data != null) {
					holder.contentText.setVisibility(View.VISIBLE);

					String replyContent = data.content;

					boolean isReplyImageText = false;
					// The "[图片]" marker is removed from the text and replaced by an inline image
					// appended after the content.
					if (data.content != null && data.content.contains("[图片]")) {
						replyContent = data.content.replace("[图片]", "");
						isReplyImageText = true;
					}

					SpannableStringBuilder titleBuilder;

					// With a quoted name the title reads "nick 回复 quotename: ", otherwise "nick:
					// ". Each name span carries type 1 or 2 for the click handler.
					if (!TextUtils.isEmpty(data.quotename)) {
						SpannableStringBuilder replierSpan = buildNameSpan(data, 1, holder.contentText, holder);
						SpannableStringBuilder quotedSpan = buildNameSpan(data, 2, holder.contentText, holder);
						titleBuilder = replierSpan.append(" 回复 ").append(quotedSpan).append(": ");
					} else {
						SpannableStringBuilder replierSpan = buildNameSpan(data, 1, holder.contentText, holder);
						titleBuilder = replierSpan.append(": ");
					}
					// The whole content part gets a click span of type -1. A tap on the body is
					// then told apart from a tap on either name.
					SpannableStringBuilder contentBuilder = emojiHelper.parseExpression(holder.contentText, replyContent);
					contentBuilder.setSpan(createNameClickSpan(holder.contentText, -1, holder), 0, contentBuilder.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (isReplyImageText) {
						contentBuilder.append(buildImageSpan());
					}

					SpannableStringBuilder concatBuilder = titleBuilder.append(contentBuilder);
					// A link movement method is needed for the ClickableCustomSpan spans to
					// receive taps.
					holder.contentText.setMovementMethod(TextViewConsume.LinkMovementHolder.getInstance());
					holder.contentText.setText(concatBuilder);

					// Deleted replies keep their text but use replyDeleteColor.
					if (data.isDeleted()) {
						holder.contentText.setTextColor(replyDeleteColor);
					} else {
						holder.contentText.setTextColor(replyColor);
					}
				} else {
					holder.contentText.setVisibility(View.GONE);
				}
			}
		}

		// The reply block's bottom padding and the trailing view appear only under the last child.
		// The top part appears only above child 0.
		if (isLastChild) {
			holder.replyBottom.setVisibility(View.VISIBLE);
			holder.bottomView.setVisibility(View.VISIBLE);
		} else {
			holder.replyBottom.setVisibility(View.GONE);
			holder.bottomView.setVisibility(View.GONE);
		}

		if (childPosition == 0) {
			holder.replyTop.setVisibility(View.VISIBLE);
		} else {
			holder.replyTop.setVisibility(View.GONE);
		}
	}

	/**
	 * Each bind creates a new ClassChatMediaHelper for this entry and hands it to the grid;
	 * hasVideo is 1 or 0.
	 */
	void bindMediaGrid(ChatItemHolder holder, ClassChatListBean bean, ClassChatItemDataBean item, int hasVideo) {
		holder.mediaHelper = new ClassChatMediaHelper(context, host, item, bean, hasVideo);
		holder.imagesGrid.setMediaHelper(holder.mediaHelper);
	}

	/**
	 * Builds the text "S " followed by nicks joined with ", "; for likes A and B this gives "S A,
	 * B". Null entries are skipped. Only the first character gets the icon typeface and the nine6
	 * color.
	 */
	private void bindLikes(ChatReplyHolder holder, ClassChatItemDataBean bean) {
		if (bean.like == null) {
			return;
		}
		int count = bean.like.size();
		StringBuilder builder = new StringBuilder("S ");
		for (int i = 0; i < count; i++) {
			LikeData data = bean.like.get(i);
			if (data == null) {
				continue;
			}
			if (i == 0) {
				builder.append(data.nick);
			} else {
				builder.append(", ");
				builder.append(data.nick);
			}
		}
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(builder);
		TypefaceInSpan typefaceSpan = new TypefaceInSpan(typeface);
		typefaceSpan.setColor(resources.getColor(R.color.nine6));
		spanBuilder.setSpan(typefaceSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.zanList.setText(spanBuilder);
	}

	/**
	 * Type 1 takes the replier's nick; any other type takes quotename. An empty name gives an
	 * empty builder, so no span is added.
	 */
	private SpannableStringBuilder buildNameSpan(final ReplyData bean, final int type, final TextView textView, final ChatReplyHolder holder) {
		String name;
		if (type == 1) {
			name = bean.nick;
		} else {
			name = bean.quotename;
		}
		if (name == null || name.length() == 0) {
			return new SpannableStringBuilder();
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(name);
		ClickableCustomSpan nameSpan = createNameClickSpan(textView, type, holder);
		builder.setSpan(nameSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * The span records the clicked part in replyIndex (1, 2 or -1) before calling holder.onClick.
	 * It passes the reply TextView, so the text_chatlist2_content case in ChatReplyHolder.onClick
	 * handles the tap.
	 */
	private ClickableCustomSpan createNameClickSpan(final TextView textView, final int type, final ChatReplyHolder holder) {
		return new ClickableCustomSpan(new View.OnClickListener() {

			@Override
			public void onClick(View widget) {
				holder.setReplyIndex(type);
				holder.onClick(widget);
			}

		}, type);
	}

	/**
	 * Scales the reply image to the dimen height while keeping its aspect ratio with integer math.
	 * A 40 by 20 drawable at size 30 becomes 60 wide and 30 high.
	 */
	private SpannableString buildImageSpan() {
		Drawable drawable = resources.getDrawable(R.drawable.item_reply_img);
		int intrinsicWidth = drawable.getIntrinsicWidth();
		int intrinsicHeight = drawable.getIntrinsicHeight();

		int size = (int) (resources.getDimension(com.ralvodor.wallet.R.dimen.class_reply_iamge_size));
		drawable.setBounds(0, 0, size * intrinsicWidth / intrinsicHeight, size);
		ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		// A single space carries the ImageSpan, so the image takes the place of one character.
		SpannableString spannableString = new SpannableString(" ");
		spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * After each refresh every group is expanded, so likes, replies and habit rows always stay
	 * visible. Any Throwable, including one from a listView that onListBound has not set yet, is
	 * swallowed after the base notification has run.
	 */
	@Override
	public void notifyDataSetChanged() {
		try {
			super.notifyDataSetChanged();
			int count = getGroupCount();
			for (int i = 0; i < count; i++) {
				listView.expandGroup(i);
			}
		} catch (Throwable tr) {
		}
	}

	/**
	 * Habit icons load the thumbnail URL with the general image options. Avatars load the small
	 * URL with the head options.
	 */
	private void loadAvatarUrl(String url, ImageView imageView) {
		imageLoader.displayImageWithOptions(ShareUrlUtils.thumbUrl(url), imageView, thumbLoader);
	}

	private void loadUserPhoto(String url, ImageView imageView) {
		String key = ShareUrlUtils.smallUrl(url);
		imageLoader.displayImageWithOptions(key, imageView, headLoader);
	}

	/**
	 * A video counts only when video_url is non-empty. With a video and no pictures playButton
	 * shows; with a video and at least one picture playButton2 shows. For example, a video with 3
	 * pictures shows the grid and playButton2. The grid helper is rebound in every case.
	 */
	private void setMediaVisibility(ChatItemHolder holder, ClassChatListBean bean, ClassChatItemDataBean item, int viewedMode) {
		boolean playAble = item != null && !TextUtils.isEmpty(item.video_url);
		int imageCount = item == null || item.vpics == null ? 0 : item.vpics.size();
		if (playAble || imageCount != 0) {
			holder.imagesGrid.setVisibility(View.VISIBLE);
			if (playAble) {
				holder.playButton.setVisibility(imageCount > 0 ? View.GONE : View.VISIBLE);
				holder.playButton2.setVisibility(imageCount > 0 ? View.VISIBLE : View.GONE);
			} else {
				holder.playButton.setVisibility(View.GONE);
				holder.playButton2.setVisibility(View.GONE);
			}
		} else {
			holder.imagesGrid.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.GONE);
			holder.playButton2.setVisibility(View.GONE);
		}
		bindMediaGrid(holder, bean, item, playAble ? 1 : 0);
	}

	private void playVideo(ClassChatItemDataBean item) {
		if (item == null) {
			return;
		}
		// Stops with a toast on SDK versions older than FROYO.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			ToastUtils.show(context.getString(R.string.videorecoder_lowversion));
			return;
		}
		Intent intent = new Intent();
		// An empty network type string opens PlayerActivity; any other value opens
		// VideoDownloadAct.
		if (NetworkUtil.getNetworkType().equals("")) {
			intent.setClass(context, PlayerActivity.class);
		} else {
			intent.setClass(context, VideoDownloadAct.class);
		}

		// Nothing starts when timelineid is empty. Otherwise the video fields are copied into a
		// ClassChatDetailBean that goes with the intent.
		if (!TextUtils.isEmpty(item.timelineid)) {
			ClassChatDetailBean detailBean = new ClassChatDetailBean();
			detailBean.checkinid = item.checkinid;
			detailBean.timelineid = item.timelineid;
			detailBean.style = item.style;
			detailBean.content = item.content;
			detailBean.unique_id = item.unique_id;
			detailBean.video_length = item.video_length;
			detailBean.video_size = item.video_size;
			detailBean.video_status = item.video_status;
			detailBean.video_thum = item.video_thum;
			detailBean.video_url = item.video_url;

			intent.putExtra("pathVideo", detailBean.video_url);
			intent.putExtra("isOnLine", true);
			intent.putExtra("bean", detailBean);
			intent.putExtra("from", 1);
			intent.putExtra("isRecordEnter", false);
			intent.putExtra("ishuati", false);
			intent.putExtra("canshare", true);
			intent.putExtra("video_definition", item.original_definition);

			IntentUtils.startActivity(context, intent);
		}

	}

	/**
	 * Opens the image viewer at the given index, passing the item's pics list and identifiers in a
	 * Bundle.
	 */
	private void openBigImage(ClassChatItemDataBean item, int position) {
		Intent intent = new Intent();
		intent.setClass(context, BigImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("pics", item.pics);
		bundle.putInt("position", position);
		bundle.putString("unique_id", item.unique_id);
		bundle.putString("content", item.content);
		bundle.putBoolean("ishuati", false);
		bundle.putString("rid", item.timelineid);
		bundle.putBoolean("isClassChatList", true);
		intent.putExtras(bundle);
		IntentUtils.startActivity(context, intent);
	}

	/**
	 * Filled in by the constructor from ExpressionUtil.getInstance.
	 */
	ExpressionUtil emojiHelper;

	/**
	 * Holds the views of one group row. It is also the click listener for those views, acting on
	 * the entry last bound to it.
	 */
	private class ChatItemHolder extends BaseViewHolder {

		ImageView avatar;
		TextView nameText;
		TextView timeText;
		TextView classNameText;
		TextFontRound iconFont;
		View moreButton;

		TextView adTag, hideButton, closeAdButton;

		TimelineLinkContent contentLink;

		ImageOptGridView imagesGrid;
		View playButton;
		View playButton2;

		ReplyTextLayout likeView;
		ReplyTextLayout replyView;

		/**
		 * Set on every bind; onClick returns at once while it is null.
		 */
		public ClassChatListBean itemBean;
		View topLine;// 分割线
		ClassChatHabitView habitItem;
		RelativeLayout timelineItem;
		TextView habitTitle;
		TextView habitContent;
		View bottomLayout;
		View habitBottom;
		View habitContainer;
		ImageView habitIcon;
		ClassChatMediaHelper mediaHelper;
		private ViewHelper insuranceHelper;
		private View rootView;
		/**
		 * Written by setPosition from bindGroupItem. bindPostItem does not update it.
		 */
		int position;

		public void setPosition(int position) {
			this.position = position;
		}

		/**
		 * Inflates the row and caches every child view once per recycled view. It also sets the
		 * like and reply buttons to their unselected icon and text.
		 */
		public View createView(ViewGroup parent) {
			rootView = inflater.inflate(R.layout.class_chat_list_item, parent, false);
			topLine = rootView.findViewById(R.id.view_top_line);
			moreButton = rootView.findViewById(R.id.timeline_item_more);
			timelineItem = (RelativeLayout) rootView.findViewById(R.id.timeline_item);
			avatar = (ImageView) rootView.findViewById(R.id.imgUserIcon);
			playButton = rootView.findViewById(R.id.img_play);
			playButton2 = rootView.findViewById(R.id.img_play2);
			nameText = (TextView) rootView.findViewById(R.id.textUserName);
			contentLink = (TimelineLinkContent) rootView.findViewById(R.id.textContent);

			timeText = (TextView) rootView.findViewById(R.id.text_time);
			classNameText = (TextView) rootView.findViewById(R.id.textClassName);

			imagesGrid = (ImageOptGridView) rootView.findViewById(R.id.chatlist_images);

			likeView = (ReplyTextLayout) rootView.findViewById(R.id.text_chatlist_zan);
			replyView = (ReplyTextLayout) rootView.findViewById(R.id.text_chatlist_reply);

			iconFont = (TextFontRound) rootView.findViewById(R.id.item_icon_font);
			// The icon-font badge is drawn with rounded corners at 0.4 of its size.
			iconFont.setCornerRadiusRatio(0.4f);

			adTag = (TextView) rootView.findViewById(R.id.tv_ad_tag);
			hideButton = (TextView) rootView.findViewById(R.id.tv_item_hide);
			closeAdButton = (TextView) rootView.findViewById(R.id.tv_item_close_ad);
			// 习惯养成
			habitItem = (ClassChatHabitView) rootView.findViewById(R.id.classlife_habit_item);
			habitTitle = (TextView) rootView.findViewById(R.id.classlife_habit_title);
			habitContent = (TextView) rootView.findViewById(R.id.classlife_habit_content);

			bottomLayout = rootView.findViewById(R.id.rl_item_bottom);
			habitBottom = rootView.findViewById(R.id.rl_item_habit_bottom);
			habitIcon = (ImageView) rootView.findViewById(R.id.classlife_habit_icon);
			habitContainer = rootView.findViewById(R.id.classlife_habit_view);

			// 设置未选中的按钮图片、文本
			likeView.setIconAndTextRes(R.drawable.icon_like_nomal, com.ralvodor.wallet.R.string.zan);
			replyView.setIconAndTextRes(R.drawable.icon_reply_normal, com.ralvodor.wallet.R.string.reply);
			return rootView;
		}

		/**
		 * Only these six views get the holder as listener here; bindInsurance adds two more.
		 */
		public void bindClickListeners() {
			likeView.setOnClickListener(this);
			timelineItem.setOnClickListener(this);
			replyView.setOnClickListener(this);
			avatar.setOnClickListener(this);
			closeAdButton.setOnClickListener(this);
			moreButton.setOnClickListener(this);
		}

		/**
		 * The ViewHelper is created only on the first call for this holder, with the secure layout
		 * hidden and given a background. A null bean hides the whole insurance block.
		 */
		private void bindInsurance(InsuranceBean bean) {
			if (insuranceHelper == null) {
				insuranceHelper = ViewHelper.from(rootView.findViewById(R.id.timeline_item_secure));
				insuranceHelper.setVisible(R.id.secure_layout, false);
				insuranceHelper.setBackgroundColorRes(R.id.secure_layout, com.ralvodor.wallet.R.color.background);
			}

			if (bean == null) {
				insuranceHelper.setVisible(R.id.timeline_item_secure, false);
			} else {
				insuranceHelper.setVisible(R.id.timeline_item_secure, true);
				// isExpanded controls the detail layout and which of the two labels the expand
				// text shows.
				insuranceHelper.setVisible(R.id.secure_layout, bean.isExpanded);
				insuranceHelper.setText(R.id.tv_secure_title, bean.getShowSpan());
				insuranceHelper.setText(R.id.tv_secure_content, (CharSequence) bean.content);
				insuranceHelper.setText(R.id.tv_secure_expand, !bean.isExpanded ? context.getString(R.string.secure_fold)
						: context.getString(R.string.secure_unfold));
				insuranceHelper.setOnClickListener(R.id.tv_secure_expand, this);
				// The helper is stored on both clickable views so onClick can pass it to the host.
				insuranceHelper.setTag(R.id.tv_secure_expand, R.id.tag_container, insuranceHelper);
				insuranceHelper.setOnClickListener(R.id.secure_layout, this);
				insuranceHelper.setTag(R.id.secure_layout, R.id.tag_container, insuranceHelper);
				ImageView imageView = (ImageView) insuranceHelper.getView(R.id.secure_image);
				String url = ShareUrlUtils.smallUrl(bean.image_url);
				ImageLoadHelper.displayImage(context, url, imageView);
			}
		}

		/**
		 * Sends each click to a host method chosen by view id; most cases do nothing when
		 * itemBean.data is null.
		 */
		@Override
		public void onClick(View v) {
			if (itemBean == null) {
				return;
			}
			switch (v.getId()) {
			// New recipe entries call host.praiseItem on an avatar tap. Other entries call
			// host.syncListBean unless checkinid equals "2".
			case R.id.imgUserIcon:
				if (itemBean.isNewRecipe()) {
					host.praiseItem(itemBean);
				} else {
					if (!itemBean.data.checkinid.equals("2")) {
						host.syncListBean(itemBean);
					}
				}
				break;
			case R.id.chatlist_img:
				if (itemBean.data == null) {
					return;
				}
				openBigImage(itemBean.data, 0);
				break;
			case R.id.img_play:
				if (itemBean.data == null) {
					return;
				}
				playVideo(itemBean.data);
				break;
			case R.id.text_chatlist_zan:
				// The position stored by setPosition must still fall within the current list
				// before host.deleteItem is called.
				if (groupList == null || position >= groupList.size()) {
					return;
				}
				if (itemBean.data == null) {
					return;
				}
				host.deleteItem(itemBean.data);
				break;
			case R.id.text_chatlist_reply:
				if (itemBean.data == null) {
					return;
				}
				host.hideItem(itemBean.data);
				break;
			case R.id.timeline_item:
				host.praiseItem(itemBean);
				break;
			case R.id.tv_item_close_ad:
				host.updateListBean(itemBean);
				break;
			// Reads the tags written by updateManageVisibility; this local position shadows the
			// holder field.
			case R.id.timeline_item_more:
				ClassChatItemDataBean bean = (ClassChatItemDataBean) v.getTag();
				int position = ((Integer) v.getTag(com.ralvodor.wallet.R.id.tv_tag)).intValue();
				host.showItemMenu(context, bean, position);
				break;
			case R.id.tv_secure_expand:
				ViewHelper helper = (ViewHelper) v.getTag(R.id.tag_container);
				host.bindListBean(helper, itemBean);
				break;
			case R.id.secure_layout:
				host.cancelListBean(itemBean);
				break;
			default:
				break;
			}
		}

		/**
		 * Binds an entry from a post. Reply, like, more, ad and insurance controls are hidden, and
		 * the class line becomes the formatted time followed by the view count from post_info.
		 */
		private void bindPostItem(ChatItemHolder viewHolder, int groupPosition, ClassChatListBean bean) {
			viewHolder.topLine.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
			viewHolder.itemBean = bean;
			viewHolder.habitItem.setVisibility(View.GONE);
			viewHolder.closeAdButton.setVisibility(View.GONE);
			viewHolder.hideButton.setVisibility(View.GONE);
			viewHolder.adTag.setVisibility(View.GONE);
			viewHolder.timeText.setVisibility(View.VISIBLE);
			viewHolder.classNameText.setVisibility(View.VISIBLE);
			viewHolder.replyView.setVisibility(View.GONE);
			viewHolder.likeView.setVisibility(View.GONE);
			viewHolder.moreButton.setVisibility(View.GONE);
			viewHolder.iconFont.setVisibility(View.GONE);
			viewHolder.avatar.setVisibility(View.VISIBLE);
			// Hides the insurance block a recycled view may have shown.
			viewHolder.bindInsurance(null);

			ClassChatItemDataBean item = bean.data;
			PostInfoBean postBean = bean.data.post_info;
			viewHolder.nameText.setText(item.nick);
			loadUserPhoto(item.photo, viewHolder.avatar);
			viewHolder.timeText.setText("");
			// Seconds become milliseconds as in bindGroupItem; zero gives an empty time before the
			// view count text.
			long createdMillis = ColorUtils.parseLong(bean.createdatetime) * 1000L;

			String time = createdMillis == 0 ? "" : timeFormat.format(new Date(createdMillis));
			viewHolder.classNameText.setText(String.format("%s被查看%s次", time, postBean.pv));
			viewHolder.contentLink.setContent(postBean.post_title);
			// Post thumbnails are copied into item.vpics only when the entry has no pictures of
			// its own. The list is then non-empty, so later binds of the same bean add nothing
			// more.
			if (!ClickGuard.isEmpty(postBean.thumbnail) && ClickGuard.isEmpty(item.vpics)) {
				if (item.vpics == null) {
					item.vpics = new ArrayList<String>();
				}
				item.vpics.addAll(postBean.thumbnail);
			}
			setMediaVisibility(viewHolder, bean, item, groupPosition);

		}
	}

	/**
	 * Formats month, day, hour and minute for post entries only, using the default locale.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Holds the views of one child row and handles clicks on the reply text and on the habit row
	 * container.
	 */
	private class ChatReplyHolder extends BaseViewHolder {

		TextViewConsume contentText;
		TextViewConsume zanList;
		View replyTop;
		View replyBottom;
		View bottomView;

		LinearLayout childView;
		ImageHabitHeadGridView habitGrid;
		/**
		 * bindChild records childPos and groupPos on every bind, so onClick can find the current
		 * reply again.
		 */
		int childPos;
		int groupPos;

		private void bindPosition(int groupPosition, int childPosition) {
			this.childPos = childPosition;
			this.groupPos = groupPosition;
		}

		/**
		 * The child is looked up again at click time. On the like row getChild returns the like
		 * list, the ReplyData cast throws, and data stays null, so the delete case does nothing.
		 */
		@Override
		public void onClick(View v) {
			super.onClick(v);
			ReplyData data = null;
			ClassChatItemDataBean bean = getGroupData(groupPos);
			try {
				data = (ReplyData) getChild(groupPos, childPos);
			} catch (Exception e) {
			}

			switch (v.getId()) {
			// replyIndex tells the host which span was tapped: 1 for the replier, 2 for the quoted
			// name, -1 for the body.
			case R.id.text_chatlist2_content:
				if (bean != null && data != null) {
					host.deleteReply(bean, data, replyIndex);
				}
				break;
			// Reads the group position stored by bindChild and opens HabitInfoActivity with the
			// task id, template id and class checkin id. Any Throwable, such as a null ext, is
			// ignored.
			case R.id.classlife_child_view:
				// 跳转习惯详情
				int position = (Integer) v.getTag(R.id.classlife_habit_childview);
				ClassChatListBean itembean = getGroupItem(position);
				try {
					if (itembean.data.ext.task != null) {
						Intent intent = new Intent(context, HabitInfoActivity.class);
						intent.putExtra("HABIT_TASKID", itembean.data.ext.task.taskid);
						intent.putExtra("checkinid", checkinClass.checkinid);
						intent.putExtra("HABIT_TEMPLATEID", itembean.data.ext.task.templateid);
						context.startActivity(intent);
						LogUtil.e("startHabit", "classCheckin.checkinid" + checkinClass.checkinid + "==bean.data.ext.task.taskid=>" + itembean.data.ext.task.taskid
								+ "bean.data.ext.task.templateid===>" + itembean.data.ext.task.templateid);
					}
				} catch (Throwable tr) {

				}

				break;

			default:
				break;
			}
		}

		public void setReplyIndex(int index) {
			this.replyIndex = index;

		}

		/**
		 * Set by each span's click listener just before onClick runs; it stays 0 until a span is
		 * tapped.
		 */
		int replyIndex;

		/**
		 * Inflates the reply row once. The child container's click listener is set here rather
		 * than on each bind.
		 */
		public View createView(ViewGroup parent) {
			View convert = inflater.inflate(R.layout.class_chat_list_reply_item, parent, false);
			contentText = (TextViewConsume) convert.findViewById(R.id.text_chatlist2_content);
			replyTop = convert.findViewById(R.id.ll_reply_top);
			replyBottom = convert.findViewById(R.id.ll_reply_bottom);
			bottomView = convert.findViewById(R.id.ll_bottom);

			habitGrid = (ImageHabitHeadGridView) convert.findViewById(R.id.habit_gridview);
			childView = (LinearLayout) convert.findViewById(R.id.classlife_child_view);
			childView.setOnClickListener(this);
            zanList = (TextViewConsume) convert.findViewById(R.id.text_item_zanlist);
			return convert;
		}
	}

}
