/*
 * Drives an expandable list of class chat posts. Each group is a ClassChatListBean from the
 * ClassChatModel's chattingList, and its children are either a like row followed by replies, or,
 * for habit posts, rows built from the task's joins. getGroupView and getChildView recycle views
 * through GroupHolder and ChildHolder, which bind one post or one child row and send taps to the
 * model callback. getChildrenCount and getChild share one index rule, so bindChild and
 * ChildHolder.onClick resolve the same item for a position. Once onListBound supplies the list
 * view, notifyDataSetChanged re-expands every group so children are always shown.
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
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.NetworkUtil;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatItemDataBean.ReplyData;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.InsuranceBean;
import com.ralvodor.bean.PostInfoBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.drawable.RoundBackground;
import com.ralvodor.fragment.classchat.ClassChatModel;
import com.ralvodor.module.habit.activity.WeeklyRankingActivity;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassResultListActivity;
import com.ralvodor.activity.PlayerActivity;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter state is set in the constructor. listType decides which action buttons a post shows, and
 * callback receives every user action from both holders.
 */
public class ClassChatAdapter extends ExpandableListAdapterBase {

    private Context context;
    private ClassChatModel callback;
    /**
     * These three are background resource ids, not color values: bindNormalGroup passes them to
     * setBackgroundResource on the style icon.
     */
    private int mealPlanColor = R.color.color_publish_mealplan;
    private int homeworkColor = R.color.color_publish_homework;
    private int noticeColor = R.color.color_publish_notice;
    /**
     * Only post items use this pattern, putting month-day and hour:minute in front of the view
     * count.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    public boolean selectMode = false;

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * 班级聊天列表类型
     */
    private int listType;

    /**
     * Holds the same list object as the model, so group counts and positions read it live and show
     * its changes after notifyDataSetChanged.
     */
    private ArrayList<ClassChatListBean> groups;// 内容
    private String title;
    private Resources resources;

    LayoutInflater inflater;
    private int loadType;
    ImageOptions avatarOptions;
    private ImageLoader imageLoader;
    private ImageOptions imageOptions;
    /**
     * One drawable shared by every GroupHolder; each inflation sets its scale again.
     */
    RoundBackground coverDrawable;
    int darkTextColor;
    int lightTextColor;
    int grayTextColor;
    Drawable likeDrawable;
    Drawable replyDrawable;
    int highlightColor;
    private ExpressionUtil expressionUtil;
    int replyColor;
    int replyDeleteColor;
    private ClassResultListActivity activity;
    private Typeface typeface;
    private int whiteColor;
    private int cornerPadding;
    private ExpressionUtil linkExpression;
    /**
     * Set by onListBound; until then notifyDataSetChanged expands nothing.
     */
    private XExpandableListView expandableListView;

    @Override
    public void onListBound(XExpandableListView elv) {
        expandableListView = elv;
    }

    /**
     * listType, the list and checkinId are read from the model once here, so a later change to the
     * model's listType field does not reach this adapter, while the list itself stays shared.
     */
    public ClassChatAdapter(Context context, ClassChatModel object) {

        this.context = context;
        callback = object;
        listType = object.listType;
        groups = object.chattingList;
        title = object.checkinId;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        avatarOptions = ImageOptionsProvider.getHeadOptions();
        imageLoader = ImageLoader.getInstance();
        imageOptions = ImageOptionsProvider.getDefaultOptions();
        coverDrawable = new RoundBackground(0xffEFEEEC, 0xffEFEEEC);
        darkTextColor = resources.getColor(com.ralvodor.wallet.R.color._454545);
        grayTextColor = resources.getColor(com.ralvodor.wallet.R.color._666666);
        lightTextColor = resources.getColor(com.ralvodor.wallet.R.color._b4b5b6);
        likeDrawable = resources.getDrawable(R.drawable.chatlist_zan_round_selector);
        replyDrawable = resources.getDrawable(com.ralvodor.wallet.R.drawable.baby_chat_fontbtn_round_selector);
        highlightColor = resources.getColor(com.ralvodor.wallet.R.color._fddd33);
        replyColor = resources.getColor(com.ralvodor.wallet.R.color.text_reply);
        replyDeleteColor = resources.getColor(com.ralvodor.wallet.R.color.text_reply_delete);
        expressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());
        // loadType starts from the model's listType and is replaced by the host activity's style
        // when the context is a ClassResultListActivity; the binding code below branches on
        // listType, not loadType.
        loadType = object.listType;
        if (context instanceof ClassResultListActivity) {
            activity = (ClassResultListActivity)context;
            loadType = activity.getStyle_loadtype();
        }
        typeface = TextFont.IconFontHolder.getTypeface(context);
        whiteColor = resources.getColor(com.ralvodor.wallet.R.color.white);
        // 8 dp converted to pixels for the device density, e.g. 16 px at density 2.0.
        cornerPadding = DensityUtils.dip2px(context, 8.0f);
        // linkExpression has no initializer, so it is null on entry and this always assigns it;
        // bindChild uses it to parse reply text.
        if (linkExpression == null) {
            linkExpression = ExpressionUtil.getInstance(context.getApplicationContext());
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupBean(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Habit posts (ext.task set) get one child per block of seven joins, rounded up: 14 joins
        // give 2, 15 give 3. Other posts get one child per reply plus one leading child for the
        // like row when likes exist, matching the offset in getChild. Any exception, such as a
        // missing group or a null list, yields zero children.
        try {
            ClassChatItemDataBean parent = getGroupData(groupPosition);
            if (parent.ext != null && parent.ext.task != null) {
                if (parent.ext.task.joins.size() % 7 == 0) {
                    return parent.ext.task.joins.size() / 7;
                } else {
                    return parent.ext.task.joins.size() / 7 + 1;
                }
            } else {
                if (!parent.like.isEmpty()) {
                    return getGroupData(groupPosition).reply_data.size() + 1;
                } else {
                    return getGroupData(groupPosition).reply_data.size();
                }
            }
        } catch (Exception e) {
            return 0;
        }

    }

    public ClassChatListBean getGroupBean(int groupPosition) {
        try {
            // Returns null instead of throwing for an out-of-range position, so getGroupView can
            // stop before binding.
            return groups.get(groupPosition);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Mirrors getChildrenCount. Habit posts return an empty string placeholder. Otherwise
        // child 0 is the like list when likes exist and replies shift by one: with likes and 3
        // replies, child 2 is reply_data[1]. Errors return null, which bindChild treats as no
        // reply.
        try {
            ClassChatItemDataBean parent = getGroupData(groupPosition);
            if (parent.ext != null && parent.ext.task != null) {
                return "";
            }
            if (parent.like.isEmpty()) {
                return parent.reply_data.get(childPosition);
            } else {
                if (childPosition == 0) {
                    return parent.like;
                } else {
                    return parent.reply_data.get(childPosition - 1);
                }
            }
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and change when items move, which is why hasStableIds reports
        // false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; they are only the child position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupHolder holder;
        // The GroupHolder is stored under the tag_container key, while child rows use the view's
        // plain tag.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = holder.inflateView(parent);
            convertView.setTag(R.id.tag_container, holder);
        } else {
            holder = (GroupHolder)convertView.getTag(R.id.tag_container);
        }
        final ClassChatListBean listBean = getGroupBean(groupPosition);
        // A missing bean returns the recycled view still showing whatever it was last bound to.
        if (listBean == null) {
            return convertView;
        }
        // Post items are bound by GroupHolder.bindPostItem; everything else goes through
        // bindNormalGroup, which also splits habit posts from regular ones.
        if (listBean.isPostItem()) {
            holder.bindPostItem(holder, groupPosition, listBean);
        } else {
            bindNormalGroup(holder, groupPosition, listBean);
        }
        return convertView;
    }

    /**
     * Binds a regular or habit post. Because the holder is recycled across both kinds and across
     * post items, each branch sets the visibility of the views it depends on, and
     * updateManageVisibility runs last for either branch.
     */
    private void bindNormalGroup(GroupHolder holder, int groupPosition, ClassChatListBean listBean) {
        // 绑定数据
        holder.listBean = getGroupBean(groupPosition);
        // The separator line is hidden only above the first post.
        holder.topLine.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        if (holder.listBean != null && holder.listBean.data != null) {
            ClassChatItemDataBean data = holder.data = holder.listBean.data;
            // New-recipe posts show no view count; others show viewcount through the
            // classchat_viewednum format string.
            boolean isNewRecipe = holder.listBean.isNewRecipe();
            if (isNewRecipe) {
                holder.classNameText.setText("");
            } else {
                String viewCount = context.getString(R.string.classchat_viewednum, data.viewcount);
                holder.classNameText.setText(viewCount);
            }
            // 时间排版
            long createTime = ColorUtils.toLong(holder.listBean.createdatetime) * 1000L;
            // createdatetime is in seconds and is multiplied by 1000 for milliseconds; a result of
            // 0 leaves the time empty instead of formatting it.
            holder.timeText.setText(
                    createTime == 0 ? "" : DateUtils2.formatTime(createTime));
            holder.nameText.setText(data.nick);
            // Link posts show the first picture and the first link next to the text, with link
            // clicks handled by a TimelineClickListener over the callback; an empty list becomes
            // an empty string.
            if (data.useLinkContent()) {
                String cover = ClickGuard.isEmpty(data.vpics) ? "" : data.vpics.get(0);
                String linkAddress = ClickGuard.isEmpty(data.links) ? "" : data.links.get(0);
                holder.contentView.setLinkContent(cover, linkAddress, data.content);
                holder.contentView.setOnLinkClickListener(new TimelineClickListener(callback, data));
            } else {
                // Without formatted content the plain text is shown; otherwise fcontent is
                // rendered with a LinkBean carrying the post's link, icon and title fields.
                if (TextUtils.isEmpty(data.fcontent)) {
                    holder.contentView.setText(data.content);
                } else {
                    ExpressionUtil.LinkBean linkBean = new ExpressionUtil.LinkBean(data.links);
                    linkBean.ilinks = data.ilinks;
                    linkBean.ititle = data.ititle;
                    linkBean.ficon = data.ficon;
                    linkBean.ftitle = data.ftitle;
                    holder.contentView.setFormattedText(data.fcontent, linkBean);
                }
            }
            // 绑定宝贝习惯
            if (data.ext != null && holder.data.ext.task != null) {
                holder.imageGrid.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.GONE);
                holder.playIcon2.setVisibility(View.GONE);
                holder.likeLayout.setVisibility(View.GONE);
                holder.replyLayout.setVisibility(View.GONE);
                holder.hideText.setVisibility(View.GONE);
                holder.iconFont.setVisibility(View.GONE);

                holder.avatar.setVisibility(View.VISIBLE);
                holder.fromText.setVisibility(View.VISIBLE);
                holder.managerLayout.setVisibility(View.GONE);
                // The background is cast to GradientDrawable and recolored from task.color; an
                // empty color leaves whatever fill the drawable already had.
                if (!TextUtils.isEmpty(data.ext.task.color)) {
                    ((GradientDrawable)holder.habitContainer.getBackground()).setColor(
                            Color.parseColor("" + holder.data.ext.task.color));
                }
                holder.habitTitle.setText(data.ext.task.title);
                holder.habitContent.setText(data.ext.task.content);
                holder.habitView.setVisibility(View.VISIBLE);
                // The habit footer shows only when nobody has joined; with joins, the child rows
                // carry them instead.
                if (data.ext.task.joins == null || data.ext.task.joins.size() == 0) {
                    holder.habitBottom.setVisibility(View.VISIBLE);
                } else {
                    holder.habitBottom.setVisibility(View.GONE);
                }
                loadCover(data.ext.task.image_url, holder.habitIcon);
                loadAvatar(data.photo, holder.avatar);
                // Habit posts never show the insurance block.
                holder.bindInsurance((InsuranceBean)null);
            } else {
                holder.habitView.setVisibility(View.GONE);
                holder.fromText.setVisibility(View.VISIBLE);
                // Shows the class name through classchat_classfrom, or nothing when classname is
                // empty.
                holder.fromText.setText(
                        !TextUtils.isEmpty(data.classname)
                                ? context.getString(R.string.classchat_classfrom, data.classname)
                                : "");
                setManagerText(holder, holder.listBean);
                holder.setPosition(groupPosition);
                // Status "3" shows the hidden marker; any other status hides it.
                holder.hideText.setVisibility("3".equals(data.status) ? View.VISIBLE : View.GONE);
                // 管理状态
                if (listType == -2) {
                    holder.replyLayout.setVisibility(View.GONE);
                    holder.likeLayout.setVisibility(View.GONE);
                    holder.managerLayout.setVisibility(View.GONE);
                } else if (listType == -1) {
                    holder.replyLayout.setVisibility(View.VISIBLE);
                    holder.likeLayout.setVisibility(View.VISIBLE);
                    holder.managerLayout.setVisibility(View.GONE);
                } else if (listType == 7
                        || listType == 10
                        || listType == 11) {
                    holder.replyLayout.setVisibility(View.GONE);
                    holder.likeLayout.setVisibility(View.GONE);
                    holder.managerLayout.setVisibility(View.VISIBLE);
                    // Manage taps reach GroupHolder.onClick, which forwards them to
                    // callback.checkListBean.
                    holder.managerLayout.setOnClickListener(holder);
                } else {
                    holder.replyLayout.setVisibility(View.VISIBLE);
                    holder.likeLayout.setVisibility(View.VISIBLE);
                    holder.managerLayout.setVisibility(View.GONE);
                }
                // Special-icon posts replace the avatar with a colored icon and a fixed title
                // chosen by style: "2" notice, "4" meal plan, "3" homework. Any other style keeps
                // the nick set earlier and the icon's previous background and text.
                if (data.useSpecialIcon()) {
                    holder.iconFont.setVisibility(View.VISIBLE);
                    holder.avatar.setVisibility(View.GONE);
                    if ("2".equals(data.style)) {
                        holder.nameText.setText(R.string.publish_notice);
                        holder.iconFont.setBackgroundResource(noticeColor);
                        holder.iconFont.setText(":");
                    } else if ("4".equals(data.style)) {
                        holder.nameText.setText(R.string.publish_mealPlan);
                        holder.iconFont.setBackgroundResource(mealPlanColor);
                        holder.iconFont.setText("<");
                    } else if ("3".equals(data.style)) {
                        holder.nameText.setText(R.string.publish_homework);
                        holder.iconFont.setBackgroundResource(homeworkColor);
                        holder.iconFont.setText(";");
                    }
                } else {
                    holder.iconFont.setVisibility(View.GONE);
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.nameText.setText(data.nick);
                    loadAvatar(data.photo, holder.avatar);
                    // The ad tag is hidden on this path and by bindPostItem.
                    holder.adTag.setVisibility(View.GONE);
                }
                // Placed after the listType block so it overrides it: new-recipe posts lose all
                // action areas and the class source line.
                if (holder.listBean != null && holder.listBean.isNewRecipe()) {
                    holder.replyLayout.setVisibility(View.GONE);
                    holder.likeLayout.setVisibility(View.GONE);
                    holder.managerLayout.setVisibility(View.GONE);
                    holder.fromText.setVisibility(View.GONE);
                }
                // For listType -2 the keywords are highlighted in the text already set above, so
                // this must follow setText or setFormattedText.
                if (listType == -2) {
                    highlightKeywords(holder.contentView.getContentView(), holder.listBean.data.keyword);
                }
                // Link posts show no media grid; others decide the grid and play icons from the
                // video and picture count.
                if (data.useLinkContent()) {
                    holder.imageGrid.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.GONE);
                    holder.playIcon2.setVisibility(View.GONE);
                } else {
                    setMediaVisibility(holder, holder.listBean, data, groupPosition);
                }
                setLikeState(holder, data);
                // The bottom bar shows only when the post has neither replies nor likes.
                boolean hasReply = data.reply_data != null && !data.reply_data.isEmpty();
                boolean hasLike = holder.data.like != null && !data.like.isEmpty();
                if (!hasReply && !hasLike) {
                    holder.bottomBar.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomBar.setVisibility(View.GONE);
                }
                holder.bindInsurance(
                        holder.listBean.data != null ? holder.listBean.data.insurance : null);
            }
            // Runs for both branches, so the more button's tags and visibility are refreshed on
            // every bind.
            updateManageVisibility(holder, data, groupPosition);
        }
    }

    /**
     * Tags the more button with the group position and the post so GroupHolder.onClick can read
     * them back. The button shows only for styles 1, 2, 3, 4, 9 and 11, and then only if the
     * current checkin has is_manager "1" or has role 3 in the post's class. E.g. style 9 with
     * is_manager "0", role 3 and a matching classid shows it; style 5 never does. Any exception,
     * such as a missing classCheckin, leaves it hidden.
     */
    private void updateManageVisibility(GroupHolder holder, ClassChatItemDataBean data,
            int groupPosition) {
        boolean visible = false;
        try {
            holder.moreButton.setTag(com.ralvodor.wallet.R.id.tv_tag, groupPosition);
            holder.moreButton.setTag(data);
            int style = data.getStyleInt();
            // 设置更多点击事件;是否显示 [更多操作]
            boolean isCppType = style == 1 || style == 2 || style == 3 || style == 4 || style == 9
                    || style == 11;
            CheckinClassBean classCheckin = callback.classCheckin;
            if (isCppType) {
                visible = ("1".equals(classCheckin.is_manager))
                        || (classCheckin.getRoleId() == 3 && ClickGuard.isEqual(classCheckin.classid,
                        data.classid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public ClassChatItemDataBean getGroupData(int groupPosition) {
        try {
            // Null when the group is missing, so callers test one value instead of catching.
            return getGroupBean(groupPosition).data;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = holder.inflateView(parent);
            // Child rows keep their ChildHolder as the view's plain tag, unlike group rows.
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder)convertView.getTag();
        }
        bindChild(holder, groupPosition, childPosition, isLastChild);
        return convertView;
    }

    /**
     * Binds one child row. Indexes are saved first so a later tap resolves the same data. Habit
     * posts show the joins grid under a "已完成" label, the like row lists names, and a reply row
     * shows clickable names followed by the reply text.
     */
    private void bindChild(ChildHolder holder, int groupPosition, int childPosition,
            boolean isLastChild) {
        holder.setIndexes(groupPosition, childPosition);
        ClassChatItemDataBean parent = getGroupData(groupPosition);
        // The group position is stored on the row layout for the habit branch of
        // ChildHolder.onClick.
        holder.childLayout.setTag(R.id.classlife_habit_childview, groupPosition);
        if (parent != null && parent.ext != null && parent.ext.task != null) {
            if (parent.ext.task.joins != null && parent.ext.task.joins.size() > 0) {
                holder.likeListText.setVisibility(View.VISIBLE);
                holder.likeListText.setText("已完成");
                // The grid receives the full joins list, this child position and whether it is the
                // last row.
                holder.habitGrid.setJoins(parent.ext.task.joins, childPosition,
                        isLastChild);
            } else {
                holder.likeListText.setVisibility(View.GONE);
            }
            holder.contentText.setVisibility(View.GONE);
            holder.habitGrid.setVisibility(View.VISIBLE);
        } else {
            holder.habitGrid.setVisibility(View.GONE);

            ReplyData reply = null;
            if (parent != null) {
                // A null-safe like check; when likes exist, child 0 is the like row and later
                // children are replies, as in getChild.
                boolean hasLike = parent.like != null && !parent.like.isEmpty();
                if (hasLike) {
                    if (childPosition > 0) {
                        reply = (ReplyData)getChild(groupPosition, childPosition);
                        holder.likeListText.setVisibility(View.GONE);
                    } else {
                        holder.likeListText.setVisibility(View.VISIBLE);
                        bindLikes(holder, parent);
                    }
                } else {
                    reply = (ReplyData)getChild(groupPosition, childPosition);
                    holder.likeListText.setVisibility(View.GONE);
                }
                boolean useImageText = false;
                if (reply != null) {
                    holder.contentText.setVisibility(View.VISIBLE);
                    String content = reply.content;
                    // The literal "[图片]" marker is stripped from the text and an inline image is
                    // appended at the end instead.
                    if (reply.content != null && content.contains("[图片]")) {
                        content = reply.content.replace("[图片]", "");
                        useImageText = true;
                    }
                    // 处理消息分段
                    SpannableStringBuilder whoHuifu =
                            TextUtils.isEmpty(reply.quotename) ? buildNameSpan(reply, 1, holder.contentText, holder).append(": ") :
                                    buildNameSpan(reply, 1, holder.contentText, holder).append(" 回复 ").append(buildNameSpan(reply, 2, holder.contentText, holder)).append(": ");
                    // The prefix is "nick: " or, with a quotename, "nick 回复 quotename: "; e.g. A
                    // replying to B gives "A 回复 B: " followed by the body. The body gets its own
                    // click span with mode -1, while the names use modes 1 and 2, and the mode of
                    // the tapped part is passed on to callback.deleteReply.
                    SpannableStringBuilder display = linkExpression.parseExpression(holder.contentText, content);
                    display.setSpan(createNameClickSpan(holder.contentText, -1, holder), 0, display.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (useImageText) {
                        // 如果有图片，消息后边追加 [图片]
                        display.append(buildImageSpan());
                    }
                    // SpannableStringBuilder.append returns the same builder, so replyText is
                    // whoHuifu itself with the body added after the prefix.
                    SpannableStringBuilder replyText = whoHuifu.append(display);
                    // ClickableSpans only receive taps when the TextView has a link movement
                    // method; this one comes from TextViewConsume.
                    holder.contentText.setMovementMethod(TextViewConsume.LinkMovementHolder.getInstance());
                    holder.contentText.setText(replyText);
                    holder.contentText.setTag(R.layout.class_chat_list_reply_item, groups.get(groupPosition).data);
                    holder.contentText.setTag(R.id.text_chatlist2_content, reply);
                } else {
                    holder.contentText.setVisibility(View.GONE);
                }

            }

        }
        //最后一条需要显示底部边框
        if (isLastChild) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
            holder.bottomView.setVisibility(View.GONE);
        }

        // Only the first child shows the top section.
        if (childPosition == 0) {
            holder.topLayout.setVisibility(View.VISIBLE);
        } else {
            holder.topLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one line: a leading character drawn with the icon typeface in gray, a space, then the
     * nicks joined by ", ". E.g. likes from A and B give the leading character followed by " A,
     * B". Null entries are skipped.
     */
    private void bindLikes(ChildHolder holder, ClassChatItemDataBean parent) {
        if (parent.like == null) {
            return;
        }
        int count = parent.like.size();
        StringBuilder sb = new StringBuilder("S" + " ");
        for (int i = 0; i < count; i++) {
            ClassChatItemDataBean.LikeData like = parent.like.get(i);
            if (like != null) {
                if (i == 0) {
                    sb.append(like.nick);
                } else {
                    sb.append(", ");
                    sb.append(like.nick);
                }
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(sb);
        TypefaceInSpan span = new TypefaceInSpan(typeface);
        span.setColor(resources.getColor(R.color.nine6));
        // Only index 0 gets the typeface span, so the names keep the view's own font.
        builder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.likeListText.setText(builder);
    }

    /**
     * create span for nick, type 1: from nick, 2: to nick
     */
    private SpannableStringBuilder buildNameSpan(ReplyData reply, int type, TextView textView,
            ChildHolder holder) {
        String name = null;
        if (type == 1) {
            name = reply.nick;
        } else {
            name = reply.quotename;
        }
        // An empty name returns an empty builder with no span, so nothing is clickable for it and
        // the separator follows directly.
        if (TextUtils.isEmpty(name)) {
            return new SpannableStringBuilder();
        }
        SpannableStringBuilder result = new SpannableStringBuilder(name);
        result.setSpan(createNameClickSpan(textView, type, holder), 0, name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * Each span records a mode in the row's holder before running its click logic: 1 for the
     * sender, 2 for the quoted name, -1 for the body. Because setReplyMode runs first,
     * holder.onClick sees the mode of the part just tapped; the field keeps the last tapped mode
     * for that row.
     */
    private ClickableCustomSpan createNameClickSpan(TextView textView, final int position,
            final ChildHolder holder) {
        return new ClickableCustomSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.setReplyMode(position);
                holder.onClick(v);
            }
        }, position);
    }

    /**
     * Scales the reply image to the dimension height while keeping its aspect ratio: an intrinsic
     * 40 by 20 drawable with a 30 px size becomes 60 by 30, with integer math truncating the
     * width. The image is attached to a single space, which it replaces when drawn, and is aligned
     * to the text baseline.
     */
    private SpannableString buildImageSpan() {
        Drawable drawable = resources.getDrawable(R.drawable.item_reply_img);
        // calculate size
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int imageSize = (int)resources.getDimension(com.ralvodor.wallet.R.dimen.class_reply_iamge_size);
        int transWidth = intrinsicWidth * imageSize / intrinsicHeight;
        drawable.setBounds(0, 0, transWidth, imageSize);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        SpannableString span = new SpannableString(" ");
        span.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children never take list selection; rows handle taps through their own listeners and
        // spans.
        return false;
    }

    /**
     * Holds one post row's views, binds the insurance and post-item variants, and is the click
     * listener for its buttons. listBean is set on every bind and data by bindNormalGroup, so
     * clicks act on the post currently shown.
     */
    private class GroupHolder extends BaseViewHolder {
        public ClassChatItemDataBean data;
        View topLine;
        TextView adTag;
        RelativeLayout itemLayout;
        View moreButton;
        ImageView avatar;
        View playIcon;
        View playIcon2;
        TextView nameText;
        TimelineLinkContent contentView;
        TextView timeText;
        TextView classNameText;
        TextView hideText;
        TextView fromText;
        ImageOptGridView imageGrid;
        View bottomBar;
        ReplyTextLayout likeLayout;
        ReplyTextLayout replyLayout;
        ReplyTextLayout managerLayout;
        TextFontRound iconFont;
        ClassChatMediaHelper mediaAdapter;

        public ClassChatListBean listBean;

        ClassChatHabitView habitView;
        ImageView habitIcon;
        TextView habitTitle;
        TextView habitContent;
        View habitBottom;
        View habitContainer;

        int position;
        private View itemView;
        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Inflates the manager layout, caches each child view and registers this holder as the
         * listener for like, reply, more, avatar and the whole item. It must run before any bind
         * method, since they all use these fields.
         */
        public View inflateView(ViewGroup convertView) {
            View view = itemView = inflater.inflate(R.layout.class_chat_list_item_manager, convertView,
                    false);
            topLine = view.findViewById(R.id.view_top_line);
            // 更多
            moreButton = view.findViewById(R.id.timeline_item_more);
            itemLayout = (RelativeLayout)view.findViewById(R.id.timeline_item);
            avatar = (ImageView)view.findViewById(R.id.imgUserIcon);
            playIcon = view.findViewById(R.id.img_play);
            playIcon2 = view.findViewById(R.id.img_play2);
            nameText = (TextView)view.findViewById(R.id.textUserName);
            contentView = (TimelineLinkContent)view.findViewById(R.id.textContent);
            timeText = (TextView)view.findViewById(R.id.text_time);
            classNameText = (TextView)view.findViewById(R.id.textClassName);
            hideText = (TextView)view.findViewById(R.id.tv_item_hide);
            fromText = (TextView)view.findViewById(R.id.tv_class_from);
            imageGrid = (ImageOptGridView)view.findViewById(R.id.chatlist_images);
            bottomBar = view.findViewById(R.id.rl_item_bottom);
            likeLayout = (ReplyTextLayout)view.findViewById(R.id.text_chatlist_zan);
            replyLayout = (ReplyTextLayout)view.findViewById(R.id.text_chatlist_reply);
            managerLayout = (ReplyTextLayout)view.findViewById(R.id.text_chatlist_manager);
            iconFont = (TextFontRound)view.findViewById(R.id.item_icon_font);
            adTag = (TextView)view.findViewById(R.id.tv_ad_tag);

            habitView = (ClassChatHabitView)view.findViewById(R.id.classlife_habit_item);
            habitTitle = (TextView)view.findViewById(R.id.classlife_habit_title);
            habitContent = (TextView)view.findViewById(R.id.classlife_habit_content);
            habitBottom = view.findViewById(R.id.rl_item_habit_bottom);
            habitIcon = (ImageView)view.findViewById(R.id.classlife_habit_icon);
            habitContainer = view.findViewById(R.id.classlife_habit_view);

            // coverDrawable is shared by all holders, so each inflation resets the same object's
            // scale.
            iconFont.setScale(0.4f);
            coverDrawable.setScale(0.5f);
            // Default labels; setLikeState overrides the like label per post.
            likeLayout.setIconAndTextRes(R.drawable.icon_like_nomal, com.ralvodor.wallet.R.string.zan);
            replyLayout.setIconAndTextRes(R.drawable.icon_reply_normal, com.ralvodor.wallet.R.string.reply);

            // 添加事件
            likeLayout.setOnClickListener(this);
            itemLayout.setOnClickListener(this);
            replyLayout.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            avatar.setOnClickListener(this);
            return view;
        }

        /**
         * Created lazily on the first bindInsurance call, so the initial hide and background setup
         * happens once per holder.
         */
        private ViewHelper insuranceHelper;

        /**
         * Null hides the whole block. Otherwise it shows the title span and content, shows the
         * detail section only when isExpanded, picks the fold or unfold label to match, and tags
         * the helper on both clickable views so onClick can hand it to the callback. E.g.
         * isExpanded false hides secure_layout and shows the secure_fold label.
         */
        private void bindInsurance(InsuranceBean insurance) {
            if (insuranceHelper == null) {
                insuranceHelper = ViewHelper.from(itemView.findViewById(R.id.timeline_item_secure))
                        .setVisible(R.id.secure_layout, false)
                        .setBackgroundColorRes(R.id.secure_layout, com.ralvodor.wallet.R.color.background);
            }
            if (insurance == null) {
                insuranceHelper.setVisible(R.id.timeline_item_secure, false);
            } else {
                insuranceHelper.setVisible(R.id.timeline_item_secure, true)
                        .setVisible(R.id.secure_layout, insurance.isExpanded)
                        .setText(R.id.tv_secure_title, insurance.getShowSpan())
                        .setText(R.id.tv_secure_content, insurance.content)
                        .setText(R.id.tv_secure_expand, !insurance.isExpanded ? context.getString(R.string.secure_fold) : context.getString(R.string.secure_unfold))
                        .setOnClickListener(R.id.tv_secure_expand, this)
                        .setTag(R.id.tv_secure_expand, R.id.tag_container, insuranceHelper)
                        .setOnClickListener(R.id.secure_layout, this)
                        .setTag(R.id.secure_layout, R.id.tag_container, insuranceHelper);
                ImageView secureImage = (ImageView)insuranceHelper.getView(R.id.secure_image);
                // The insurance image loads from the small variant of its URL.
                ImageLoadHelper.loadNothingIcon(context, ShareUrlUtils.getSmallImageUrl(insurance.image_url),
                        secureImage);
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view id to the callback; each case uses the post bound to this holder
            // at the time of the tap.
            switch (v.getId()) {
                case R.id.chatlist_img:
                    openBigImage(data, 0);
                    break;
                case R.id.imgUserIcon:
                    // Avatar taps on new-recipe posts go to praiseItem; for other posts a
                    // checkinid of "2" does nothing and any other value goes to syncListBean.
                    if (listBean.isNewRecipe()) {
                        callback.praiseItem(
                                listBean);
                    } else {
                        if (listBean.data.checkinid.equals("2")) {
                            //不作处理
                        } else {
                            callback.syncListBean(
                                    listBean);
                        }
                    }
                    break;
                case R.id.img_play:
                    playVideo(data);
                    break;
                case R.id.timeline_item:
                    callback.praiseItem(listBean);
                    break;
                case R.id.text_chatlist_zan:
                    callback.deleteItem(data);
                    break;
                case R.id.text_chatlist_reply:
                    callback.hideItem(data);
                    break;
                case R.id.text_chatlist_manager:
                    callback.checkListBean(listBean);// 点击管理
                    break;
                case R.id.secure_layout:
                    callback.cancelListBean(listBean);
                    break;
                case R.id.tv_secure_expand:
                    // The helper comes from the tag that bindInsurance set on this view.
                    callback.bindListBean((ViewHelper)v.getTag(R.id.tag_container), listBean);
                    break;
                case R.id.timeline_item_more:

                    // Reads the group position and post that updateManageVisibility tagged on the
                    // more button, so that tagging must happen before the button can be tapped.
                    int section = (Integer)v.getTag(com.ralvodor.wallet.R.id.tv_tag);
                    ClassChatItemDataBean data = (ClassChatItemDataBean)v.getTag();
                    callback.showItemMenu(context, data, section);
                    break;
            }
        }

        /**
         * Binds a post-info item: name, avatar and title, with no action buttons, style icon,
         * insurance or habit view. The time text is cleared because the date appears in
         * classNameText instead, next to the page views. E.g. pv 12 with a zero time gives
         * "被查看12次" with no date.
         */
        private void bindPostItem(GroupHolder holder, int groupPosition,
                ClassChatListBean listBean) {
            holder.topLine.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
            holder.listBean = listBean;
            holder.habitView.setVisibility(View.GONE);
            holder.hideText.setVisibility(View.GONE);
            holder.adTag.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.classNameText.setVisibility(View.VISIBLE);
            holder.replyLayout.setVisibility(View.GONE);
            holder.likeLayout.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
            holder.iconFont.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.bindInsurance((InsuranceBean)null);
            ClassChatItemDataBean data = listBean.data;
            PostInfoBean post_info = listBean.data.post_info;
            holder.nameText.setText(data.nick);
            loadAvatar(data.photo, holder.avatar);
            holder.timeText.setText("");

            // Seconds to milliseconds, as in bindNormalGroup; 0 leaves the date part empty.
            long createTime = ColorUtils.toLong(post_info.createdatetime) * 1000L;
            String dateString = "";
            if (createTime != 0) {
                dateString = dateFormat.format(new Date(createTime));
            }
            holder.classNameText.setText(String.format("%s被查看%s次", dateString, post_info.pv));
            holder.contentView.setText(post_info.post_title);

            // 图片封面
            if (!ClickGuard.isEmpty(post_info.thumbnail) && ClickGuard.isEmpty(data.vpics)) {
                if (data.vpics == null) {
                    data.vpics = new ArrayList<String>();
                }
                data.vpics.addAll(post_info.thumbnail);
            }
            setMediaVisibility(holder, listBean, data, groupPosition);
        }
    }

    /**
     * The grid shows when there is a video or any picture. A video without pictures uses playIcon,
     * a video with pictures playIcon2; e.g. a video plus 3 pictures shows the grid and playIcon2.
     * The grid helper is rebuilt even when the grid is hidden, receiving 1 as its position
     * argument when a video exists and 0 otherwise.
     */
    private void setMediaVisibility(GroupHolder holder, ClassChatListBean listBean,
            ClassChatItemDataBean data, int groupPosition) {
        boolean hasVideo = data != null && !TextUtils.isEmpty(data.video_url);
        int picCount = data != null && data.vpics != null ? data.vpics.size() : 0;
        if (!hasVideo && picCount == 0) {
            holder.imageGrid.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);
            holder.playIcon2.setVisibility(View.GONE);
        } else {
            holder.imageGrid.setVisibility(View.VISIBLE);
            if (hasVideo) {
                holder.playIcon.setVisibility(picCount > 0 ? View.GONE : View.VISIBLE);
                holder.playIcon2.setVisibility(picCount > 0 ? View.VISIBLE : View.GONE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
                holder.playIcon2.setVisibility(View.GONE);
            }
        }
        // bind image grid
        bindMediaGrid(holder, listBean, data, hasVideo ? 1 : 0);
    }

    private void setLikeState(GroupHolder holder, ClassChatItemDataBean data) {
        // A post without a like list keeps the labels already on the layout; otherwise liked "1"
        // shows the pressed icon with the cancel label and any other value the normal icon with
        // the like label.
        if (data == null || data.like == null) {
            // 点赞按钮
        } else {
            if ("1".equals(data.liked)) {
                holder.likeLayout.setIconAndTextRes(R.drawable.icon_like_pressed, com.ralvodor.wallet.R.string.cancel);
            } else {
                holder.likeLayout.setIconAndTextRes(R.drawable.icon_like_nomal, com.ralvodor.wallet.R.string.zan);
            }
        }
    }

    /**
     * 绑定多媒体图标
     *
     * @param holder
     * @param listBean
     * @param parent
     * @param childPosition
     */
    void bindMediaGrid(GroupHolder holder, ClassChatListBean listBean, ClassChatItemDataBean parent,
            int childPosition) {
        // A fresh helper per bind carries this post, its list bean and the video flag that
        // setMediaVisibility passes as childPosition.
        holder.mediaAdapter = new ClassChatMediaHelper(context, callback, parent, listBean,
                childPosition);
        holder.imageGrid.setMediaHelper(holder.mediaAdapter);
    }

    /**
     * listType 7 switches between sync and cancel-sync, 10 and 11 between add and delete,
     * depending on listBean.hasSync(); any other type shows the generic manage label. Icon id 0 is
     * passed in every case.
     */
    private void setManagerText(GroupHolder holder, ClassChatListBean listBean) {
        // 管理状态
        if (listType == 7) {
            holder.managerLayout.setIconAndTextRes(0,
                    !listBean.hasSync() ? R.string.timelineWebSync : R.string.timelineWebSyncCancel);
        } else if (listType == 10 || listType == 11) {
            holder.managerLayout.setIconAndTextRes(0,
                    !listBean.hasSync() ? R.string.timelineWebAdd : R.string.timelineWebDel);
        } else {
            holder.managerLayout.setIconAndTextRes(0, R.string.classchat_managemore);
        }
    }

    private void loadAvatar(String avatarUrl, ImageView view) {
        // Avatars load the small variant of the URL with the head options; loadCover below uses
        // the full image URL and the default options.
        String url = ShareUrlUtils.getSmallImageUrl(avatarUrl);
        imageLoader.displayImageWithOptions(url, view, avatarOptions);
    }

    private void loadCover(String coverUrl, ImageView view) {
        String url = ShareUrlUtils.getImageUrl(coverUrl);
        imageLoader.displayImageWithOptions(url, view, imageOptions);
    }

    /**
     * 播放视频
     *
     * @param itemData
     */
    private void playVideo(ClassChatItemDataBean itemData) {
        // Launches a player only for posts with a timelineid; below Froyo it shows a toast and
        // returns first. The target depends on NetworkUtil's network type: an empty value picks
        // PlayerActivity, anything else VideoDownloadAct.
        if (itemData != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                ToastUtils.show(context.getString(R.string.videorecoder_lowversion));
                return;
            }
            Intent i = new Intent();
            if (NetworkUtil.getNetworkType().equals("")) {

                i.setClass(context, PlayerActivity.class);
            } else {
                i.setClass(context, VideoDownloadAct.class);
            }
            if (itemData != null && !TextUtils.isEmpty(itemData.timelineid)) {
                // The detail bean copies the post's identity, text and video fields; the URL is
                // also passed on its own as pathVideo, along with the source and sharing flags.
                ClassChatDetailBean bean = new ClassChatDetailBean();
                bean.checkinid = itemData.checkinid;
                bean.timelineid = itemData.timelineid;
                bean.style = itemData.style;
                bean.content = itemData.content;
                bean.unique_id = itemData.unique_id;
                bean.video_length = itemData.video_length;
                bean.video_size = itemData.video_size;
                bean.video_status = itemData.video_status;
                bean.video_thum = itemData.video_thum;
                bean.video_url = itemData.video_url;
                i.putExtra("pathVideo", bean.video_url);
                i.putExtra("isOnLine", true);
                i.putExtra("bean", bean);
                i.putExtra("from", 1);
                i.putExtra("isRecordEnter", false);
                i.putExtra("ishuati", false);
                i.putExtra("canshare", true);
                i.putExtra("video_definition", itemData.original_definition);
                IntentUtils.startActivity(context, i);
            }
        }
    }

    /**
     * 显示图片大图.
     *
     * @param itemData
     * @param position
     */
    private void openBigImage(ClassChatItemDataBean itemData, int position) {
        // Passes the post's picture list, the start index and the post's identifiers to
        // BigImageActivity; isClassChatList marks that the request comes from this list.
        Intent i = new Intent();
        i.setClass(context, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pics", itemData.vpics);
        bundle.putInt("position", position);
        bundle.putString("unique_id", itemData.unique_id);
        bundle.putString("content", itemData.content);
        bundle.putBoolean("ishuati", false);
        bundle.putString("rid", itemData.timelineid);
        bundle.putBoolean("isClassChatList", true);
        i.putExtras(bundle);

        IntentUtils.startActivity(context, i);
    }

    /**
     * 显示关键词高亮
     *
     * @param textView
     * @param keywords
     */
    private void highlightKeywords(TextView textView, ArrayList<String> keywords) {
        // Builds one alternation of quoted keywords, e.g. ["a.b", "c"] becomes \Qa.b\E|\Qc\E, then
        // colors every match red. The builder is made from the view's current text, so spans
        // already on it are kept.
        if (keywords != null && keywords.size() != 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
            StringBuilder regexBuilder = new StringBuilder();
            for (int i = 0, len = keywords.size(); i < len; i++) {
                // keywords are matched literally, not as regular expressions
                String word = Pattern.quote(String.valueOf(keywords.get(i)));
                if (i == 0) {
                    regexBuilder.append(word);
                } else {
                    regexBuilder.append("|");
                    regexBuilder.append(word);
                }
            }
            Pattern pattern = Pattern.compile(regexBuilder.toString());
            Matcher matcher = pattern.matcher(builder);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(builder);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // After refreshing, every group is expanded so likes and replies always show; before
        // onListBound nothing is expanded. Any Throwable from the refresh or the expansion is
        // swallowed.
        try {
            super.notifyDataSetChanged();
            int groupCount = getGroupCount();
            if (expandableListView != null) {
                for (int position = 0; position < groupCount; ++position) {
                    expandableListView.expandGroup(position);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 子项ViewHolder
     */
    private class ChildHolder extends BaseViewHolder {
        TextViewConsume contentText;
        LinearLayout childLayout;
        View topLayout;
        TextViewConsume likeListText;
        ImageHabitHeadGridView habitGrid;
        View bottomLayout;
        View bottomView;
        /**
         * 记录当前的索引，方便取出数据
         */
        int groupIndex;
        /**
         * Both indexes are overwritten on every bind, because the holder is reused for other rows.
         */
        int childIndex;

        private void setIndexes(int groupPosition, int childPosition) {
            this.childIndex = childPosition;
            this.groupIndex = groupPosition;
        }

        /**
         * Set by a name or body span just before onClick; it starts at 0 and keeps the last tapped
         * mode for this row.
         */
        int replyMode = 0;

        public void setReplyMode(int replyMode) {
            this.replyMode = replyMode;
        }

        /**
         * Inflates with the adapter's context and makes the whole row layout clickable; taps on
         * reply text come through its spans instead.
         */
        public View inflateView(ViewGroup convertView) {
            View view = LayoutInflater.from(context).inflate(R.layout.class_chat_list_reply_item, convertView,
                    false);
            contentText = (TextViewConsume)view.findViewById(R.id.text_chatlist2_content);
            topLayout = view.findViewById(R.id.ll_reply_top);
            bottomLayout = view.findViewById(R.id.ll_reply_bottom);
            bottomView = view.findViewById(R.id.ll_bottom);
            habitGrid = (ImageHabitHeadGridView)view.findViewById(R.id.habit_gridview);
            likeListText = (TextViewConsume)view.findViewById(R.id.text_item_zanlist);
            childLayout = (LinearLayout)view.findViewById(R.id.classlife_child_view);
            childLayout.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Group data and reply are re-read from the stored indexes at click time. For the like
            // row or a habit row getChild does not return a ReplyData, so the cast fails, is
            // caught, and reply stays null.
            ClassChatItemDataBean groupData = getGroupData(groupIndex);
            ClassChatItemDataBean.ReplyData reply = null;
            try {
                reply = (ReplyData)getChild(groupIndex, childIndex);
            } catch (Exception e) {

            }
            switch (v.getId()) {
                // Deletion needs both the post and a reply; the mode set by the tapped span is
                // passed along.
                case R.id.text_chatlist2_content:
                    // 删除
                    if (groupData != null && reply != null) {
                        callback.deleteReply(groupData, reply, replyMode);
                    }
                    break;
                case R.id.classlife_child_view:
                    // Reads the group position stored by bindChild. A habit post opens the weekly
                    // ranking with the template id as an int and the checkin's kindergarten id.
                    // Any Throwable, such as a post without ext, is ignored.
                    int gpodition = (Integer)v.getTag(R.id.classlife_habit_childview);
                    ClassChatListBean listBean = getGroupBean(gpodition);
                    try {
                        if (listBean.data.ext.task != null) {//跳转到班级周排行榜页
                            Intent intent = new Intent(context, WeeklyRankingActivity.class);
                            intent.putExtra("templateid",
                                    ColorUtils.toInt(listBean.data.ext.task.templateid));
                            intent.putExtra("kindergartenid",
                                    callback.classCheckin.kindergartenid);
                            context.startActivity(intent);

                            LogUtil.e("startHabit", "classCheckin.kid" + callback.classCheckin.kindergartenid + "==templateid=>" + listBean.data.ext.task.templateid);
                        }
                    } catch (Throwable e) {
                    }

                    break;
            }
        }
    }
}
