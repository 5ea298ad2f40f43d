/*
 * Feeds a list with a topic's posts. An entry whose type is 0 is shown as the main post: a WebView
 * with a reply hint under it. Every other entry is shown as a reply row with avatar, nick, time,
 * floor, an optional quote and picture, and expression or link text. getView picks the layout
 * through getItemViewType, builds it once per recycled view through a ViewHolder, and then binds
 * the Reply. The newest WebView and its containers are also kept in adapter fields, so callers can
 * reach it, push JavaScript calls into the page, or tear it down with clearWebView. Load tracking
 * is shared by the web client, the chrome client and a delayed runnable with a handler, which
 * report success or failure through EventBus and show a toast on timeout.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.NetworkUtil;
import com.ralvodor.event.EventBus;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.ImageSizeUtil;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.AppLinkHelper;
import com.ralvodor.view.MyWebView;
import com.ralvodor.view.TextFont;

import java.lang.ref.WeakReference;
import java.sql.Date;
import java.util.List;

/**
 * 话题详情列表adapter
 *
 */
public class TopicListDetailReplyAdapter extends BaseAdapter {
    /**
     * Each method that checks this static hook works the same way. If the hook is non-null and its
     * isSupport accepts that method's signature key, the arguments go to ralvodor$inject, whose
     * result is returned in place of the method's own body. While the hook is null, every body
     * runs as written. The nested classes declare their own hooks and check those instead.
     */
    public static volatile BLRalvoDorInject $blinject;
    /**
     * 当前页码
     */
    private int pageIndex;
    /**
     * 主贴
     */
    private static final int VIEW_TYPE_MAIN = 0;
    /**
     * 回帖
     */
    private static final int VIEW_TYPE_REPLY = 1;
    /**
     * 其他
     */
    private static final int VIEW_TYPE_OTHER = 2;
    /**
     * 页面加载超时时间
     */
    private static final int PAGE_LOAD_TIMEOUT = 50000;
    /**
     * 页面超时信息
     */
    private static final int MSG_TIMEOUT = 9527;

    /**
     * These refer to the views from the most recent createWebContainer call. clearWebView uses
     * them to take that view tree apart and then sets them to null.
     */
    private LinearLayout webContainer, outerContainer;
    private TextView replyTextView;
    /**
     * The caller's list is stored as given, not copied. getCount, getItem and getView read it
     * directly, so a change to it is only shown after the list is refreshed.
     */
    private List<TopicReplyListParseBean.Reply> replies;
    private LinearLayout.LayoutParams webLayoutParams;
    private Context context;
    /**
     * The loader and options are fetched once here, but bindMessageItem fetches its own loader
     * instance and option objects on every bind.
     */
    private com.lantemex.ImageLoader imageLoader;
    private com.lantemex.ImageOptions picOptions;
    private com.lantemex.ImageOptions avatarOptions;
    private ExpressionUtil expressionUtil;
    /**
     * This value is handed to the web view only when a main-post view is created. Calling
     * setPlateId later does not reach a web view that already exists.
     */
    private String plateId = "";
    /**
     * A value of 1 means a load of the main-post page has started. loadWebUrl retries a load only
     * when setLoadState has put this back to 0.
     */
    private int loadState;
    /**
     * Both paddings are converted from dp to pixels once, in the constructor, and then applied to
     * the reply hint under the web view.
     */
    private int replyPaddingTop;
    private int replyPaddingBottom;
    private int replyTextColor;
    /**
     * This format string takes the absolute floor number computed in bindFloor, for every floor
     * after the third.
     */
    private String floorFormat;
    /**
     * 标志是否第一次加载
     */
    private boolean firstLoad = true;
    /**
     * 是否隐藏回复入口
     */
    private boolean hideReplyEntry;
    /**
     * onPageStarted posts the runnable through the handler. The success path in onProgressChanged
     * and clearWebView remove it again.
     */
    private TimeoutRunnable timeoutRunnable;
    private Handler timeoutHandler;
    /**
     * One client is shared by every web view the adapter creates, so its canLoad and typeWebView
     * flags describe whichever page reported last.
     */
    private MyWebViewClient webViewClient;

    /**
     * Resolves the image options, the expression helper, the pixel sizes, the colour and the floor
     * format once, so the bind path does not repeat them. The expression helper is built from the
     * application context.
     */
    public TopicListDetailReplyAdapter(Context context, List<TopicReplyListParseBean.Reply> replies) {
        this.context = context;
        this.replies = replies;
        imageLoader = com.lantemex.ImageLoader.getInstance();
        picOptions = ImageOptions.createPictureOptions();
        avatarOptions = ImageOptions.createAvatarOptions();
        expressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());
        webLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        replyPaddingTop = DensityUtils.dipToPx(this.context, 40F);
        replyPaddingBottom = DensityUtils.dipToPx(this.context, 10F);
        replyTextColor = Color.parseColor("#b2b3b5");
        floorFormat = this.context.getString(R.string.chatdetail_format_floor);
        timeoutRunnable = new TimeoutRunnable();
        timeoutHandler = new TimeoutHandler(this.context);
        webViewClient = new MyWebViewClient();
    }

    /**
     * Stores the id used later by createWebContainer.
     */
    public void setPlateId(String plateId) {
        if (null != $blinject && $blinject.isSupport("a.(Ljava/lang/String;)V")) {
            $blinject.ralvodor$inject("a.(Ljava/lang/String;)V", this, plateId);
            return;
        }
        this.plateId = plateId;
    }

    /**
     * 加载页面状态
     */
    public void setLoadState(int state) {
        // The page's owner can set 0 here to allow the next bind of the main post to load its URL
        // again.
        if (null != $blinject && $blinject.isSupport("a.(I)V")) {
            $blinject.ralvodor$inject("a.(I)V", this, new Integer(state));
            return;
        }
        this.loadState = state;
    }


    /**
     * A null entry, or any type other than 0, maps to the reply layout. So only 0 or 1 is ever
     * returned, which stays below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        if (null != $blinject && $blinject.isSupport("getItemViewType.(I)I")) {
            return ((Number) $blinject.ralvodor$inject("getItemViewType.(I)I", this, new Integer(position))).intValue();
        }
        TopicReplyListParseBean.Reply reply = replies.get(position);
        if (reply != null && reply.type == 0) {
            return VIEW_TYPE_MAIN;
        }
        return VIEW_TYPE_REPLY;
    }

    /**
     * Must match the number of distinct values returned by getItemViewType, or the list could hand
     * back a recycled view of the wrong layout.
     */
    @Override
    public int getViewTypeCount() {
        if (null != $blinject && $blinject.isSupport("getViewTypeCount.()I")) {
            return ((Number) $blinject.ralvodor$inject("getViewTypeCount.()I", this)).intValue();
        }
        return 2;
    }

    /**
     * Reads the size of the live list, so the last index used by updateDividerVisibility follows
     * any changes made to it.
     */
    @Override
    public int getCount() {
        if (null != $blinject && $blinject.isSupport("getCount.()I")) {
            return ((Number) $blinject.ralvodor$inject("getCount.()I", this)).intValue();
        }
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        if (null != $blinject && $blinject.isSupport("getItem.(I)Ljava/lang/Object;")) {
            return $blinject.ralvodor$inject("getItem.(I)Ljava/lang/Object;", this, new Integer(position));
        }
        return replies.get(position);
    }

    /**
     * The id is just the position, so ids are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        if (null != $blinject && $blinject.isSupport("getItemId.(I)J")) {
            return ((Number) $blinject.ralvodor$inject("getItemId.(I)J", this, new Integer(position))).longValue();
        }
        return position;
    }

    /**
     * Builds a new view and holder only when nothing is recycled. Otherwise it reuses the holder
     * stored in the view's tag, which the list supplies for the same view type. Binding is skipped
     * for a null Reply, so a recycled view keeps its old content in that case.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null != $blinject && $blinject.isSupport("getView.(ILandroid/view/View;Landroid/view/ViewGroup;)Landroid/view/View;")) {
            return (View) $blinject.ralvodor$inject("getView.(ILandroid/view/View;Landroid/view/ViewGroup;)Landroid/view/View;", this, new Integer(position), convertView, parent);
        }
        TopicReplyListParseBean.Reply reply = replies.get(position);
        ViewHolder holder;
        // The type is computed once and used for both creating the view and binding it, so the two
        // always agree.
        int itemType = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            if (itemType == VIEW_TYPE_MAIN) {
                // Creating a main-post view also overwrites the adapter's webView and container
                // fields.
                convertView = createWebContainer(holder);
            } else if (itemType == VIEW_TYPE_REPLY) {
                convertView = createMessageView(holder);
            }
            // The holder goes in the tag so that a later getView with this recycled view skips the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (reply != null) {
            if (itemType == VIEW_TYPE_MAIN) {
                loadWebUrl(holder, reply);
            } else if (itemType == VIEW_TYPE_REPLY) {
                bindMessageItem(reply, holder, position);
            }
        }
        // A main-post view is returned as its outer LinearLayout, and a reply row as the inflated
        // layout.
        return convertView;
    }


    /**
     * 创建回复布局
     */
    private View createMessageView(ViewHolder holder) {
        // Inflates the reply row and caches its child views in the holder.
        if (null != $blinject && $blinject.isSupport("a.(Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;)Landroid/view/View;")) {
            return (View) $blinject.ralvodor$inject("a.(Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;)Landroid/view/View;", this, holder);
        }
        View view = View.inflate(context, R.layout.huati_detail_message_item, null);
        holder.avatar = (ImageView) view.findViewById(R.id.imgIcon);
        holder.replyImage = (ImageView) view.findViewById(R.id.reply_img);
        holder.nickText = (TextView) view.findViewById(R.id.textUserNameFrom);
        holder.dateText = (TextView) view.findViewById(R.id.textDate);
        holder.floorText = (TextView) view.findViewById(R.id.classdetail_floar);
        holder.contentText = (TextView) view.findViewById(R.id.textContentFrom);
        holder.quoteText = (TextView) view.findViewById(R.id.textContentTo);
        holder.itemLayout = view.findViewById(R.id.rel_chatdetail_item);
        holder.replyButton = (TextView) view.findViewById(R.id.tv_reply);
        holder.bottomMargin = view.findViewById(R.id.view_bottom_margin);
        // The context must implement View.OnClickListener, or this cast throws. Clicks on the
        // nick, avatar, picture, row and reply button all go to that one listener, which can read
        // the Reply that bindMessageItem stores in each view's tag.
        View.OnClickListener clickListener = (View.OnClickListener) context;
        holder.nickText.setOnClickListener(clickListener);
        holder.avatar.setOnClickListener(clickListener);
        holder.replyImage.setOnClickListener(clickListener);
        holder.itemLayout.setOnClickListener(clickListener);
        holder.replyButton.setOnClickListener(clickListener);
        return view;
    }

    /**
     * 创建webview布局
     */
    private View createWebContainer(ViewHolder holder) {
        // Builds the view tree in code: an outer vertical layout holds a container, and the
        // container holds the web view and then the reply hint.
        if (null != $blinject && $blinject.isSupport("b.(Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;)Landroid/view/View;")) {
            return (View) $blinject.ralvodor$inject("b.(Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;)Landroid/view/View;", this, holder);
        }
        holder.rootLayout = new LinearLayout(context);
        holder.rootLayout.setOrientation(LinearLayout.VERTICAL);
        holder.webContainer = new LinearLayout(context);
        holder.webContainer.setLayoutParams(webLayoutParams);
        holder.webContainer.setOrientation(LinearLayout.VERTICAL);
        holder.webView = new MyWebView(context);
        // Starts INVISIBLE rather than GONE, so the web view still takes part in layout until
        // bindWebVisibility decides whether to show it.
        holder.webView.setVisibility(View.INVISIBLE);
        holder.webView.setLayoutParams(webLayoutParams);
        holder.webView.setWebViewClient(webViewClient);
        holder.webView.setWebChromeClient(new MyWebChromeClient());
        holder.webView.setVerticalScrollBarEnabled(false);
        holder.webView.setHorizontalScrollBarEnabled(false);
        // Zoom is turned off on the custom view and in its WebSettings.
        holder.webView.setZoom(false);
        WebSettings webSettings = holder.webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        holder.webView.setPlateId(plateId);
        holder.replyHint = new TextView(context);
        holder.replyHint.setTextColor(replyTextColor);
        holder.replyHint.setLayoutParams(webLayoutParams);
        holder.replyHint.setGravity(Gravity.CENTER);
        holder.replyHint.setPadding(0, replyPaddingTop, 0, replyPaddingBottom);
        // The hint gets its colour, centring and paddings from the values prepared in the
        // constructor.
        holder.replyHint.setText(R.string.detail_reply);
        holder.webContainer.addView(holder.webView);
        holder.webContainer.addView(holder.replyHint);
        holder.rootLayout.addView(holder.webContainer);
        // Only the most recently created main-post view is tracked. If a second one is created,
        // the fields point to it and the earlier one is no longer reachable from the adapter.
        replyTextView = holder.replyHint;
        webView = holder.webView;
        webContainer = holder.webContainer;
        outerContainer = holder.rootLayout;
        return holder.rootLayout;
    }


    /**
     * 绑定回复item
     */
    private void bindMessageItem(TopicReplyListParseBean.Reply reply, ViewHolder holder, int position) {
        // Fills a reply row. The order matters: the picture is hidden first, so a recycled row
        // never keeps the previous reply's image.
        if (null != $blinject && $blinject.isSupport("a.(Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;I)V")) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;I)V", this, reply, holder, new Integer(position));
            return;
        }
        holder.replyImage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(reply.pics)) {
            // Sizes the ImageView before the image is loaded into it. The tag set afterwards lets
            // the shared click listener know which reply's picture was tapped.
            bindPicture(holder.replyImage, reply);
            com.lantemex.ImageLoader.getInstance().display(com.ralvodor.sharelibrary.util.ShareUrlUtils.toImageUrl(reply.pics), holder.replyImage, ImageOptions.createPictureOptions());
            holder.replyImage.setVisibility(View.VISIBLE);
            holder.replyImage.setTag(reply);
        }
        com.lantemex.ImageLoader.getInstance().display(reply.photo, holder.avatar, ImageOptions.createAvatarOptions());
        holder.nickText.setText(reply.nick);
        // createdatetime is in seconds and is multiplied by 1000L for milliseconds. For example,
        // 60 becomes 60000. The long literal keeps large values from overflowing int arithmetic.
        holder.dateText.setText(DateUtils2.formatTime(new Date(reply.createdatetime * 1000L).getTime()));
        // bindFloor, bindQuote and bindContent each set or hide their own view, so none of them
        // depends on what the recycled row showed before.
        bindFloor(holder, position);
        bindQuote(reply, holder);
        bindContent(reply, holder);
        //设置底部间距显示
        updateDividerVisibility(holder, position);

        // The Reply is stored on each clickable view so that the listener attached in
        // createMessageView can act on the right item.
        holder.nickText.setTag(reply);
        holder.avatar.setTag(reply);
        holder.itemLayout.setTag(reply);
        holder.replyButton.setTag(reply);
    }

    /**
     * 更新底部间距显示，仅最后一项显示
     */
    private void updateDividerVisibility(ViewHolder holder, int position) {
        // Shows the bottom spacer only on the row at the last position, getCount() - 1. Every
        // other row hides it, so a recycled last row does not leave a spacer in the middle of the
        // list.
        if (null != $blinject && $blinject.isSupport("a.(Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;I)V")) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;I)V", this, holder, new Integer(position));
            return;
        }
        if (position == getCount() - 1) {
            holder.bottomMargin.setVisibility(View.VISIBLE);
        } else {
            holder.bottomMargin.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定回复内容
     */
    private void bindContent(TopicReplyListParseBean.Reply reply, ViewHolder holder) {
        // A reply with no fcontent shows its plain content with expressions rendered. Otherwise
        // fcontent is shown as link text, using a LinkBean filled from the reply's link, icon and
        // title fields.
        if (null != $blinject && $blinject.isSupport("a.(Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;)V")) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;)V", this, reply, holder);
            return;
        }
        if (TextUtils.isEmpty(reply.fcontent)) {
            expressionUtil.setExpressionText(holder.contentText, reply.content);
        } else {
            ExpressionUtil.LinkBean linkBean = new ExpressionUtil.LinkBean(reply.links);
            linkBean.ilinks = reply.ilinks;
            linkBean.ititle = reply.ititle;
            linkBean.ficon = reply.ficon;
            linkBean.ftitle = reply.ftitle;
            expressionUtil.setLinkText(holder.contentText, reply.fcontent, linkBean);
        }
    }

    /**
     * 绑定引用的回复
     */
    private void bindQuote(TopicReplyListParseBean.Reply reply, ViewHolder holder) {
        // The quote is shown only when the reply has a quote with both a non-empty nick and
        // non-empty content. Otherwise the quote view is hidden.
        if (null != $blinject && $blinject.isSupport("b.(Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;)V")) {
            $blinject.ralvodor$inject("b.(Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;)V", this, reply, holder);
            return;
        }
        if (reply.quote != null && !TextUtils.isEmpty(reply.quote.nick) && !TextUtils.isEmpty(reply.quote.content)) {
            holder.quoteText.setVisibility(View.VISIBLE);
            String quoteText = String.format("%s: %s", reply.quote.nick, reply.quote.content);
            // For example, a nick "nick" and content "hi" produce " w nick: hi". The span from
            // index 1 to 2 covers only the "w", which is drawn with the TextFont span, while the
            // spaces around it stay in the normal font.
            SpannableStringBuilder builder = new SpannableStringBuilder(" w " + quoteText);
            builder.setSpan(TextFont.FontSpanFactory.create(context),
                    1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            expressionUtil.setSpannedText(holder.quoteText, builder);
        } else {
            holder.quoteText.setVisibility(View.GONE);
        }

    }

    /**
     * 绑定楼层信息
     */
    private void bindFloor(ViewHolder holder, int position) {
        // Maps a position on the current page to an absolute floor number, assuming 20 entries per
        // page.
        if (null != $blinject && $blinject.isSupport("b.(Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;I)V")) {
            $blinject.ralvodor$inject("b.(Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;I)V", this, holder, new Integer(position));
            return;
        }
        // This relies on setPageIndex having set pageIndex to at least 1. For example, page 2 at
        // position 3 gives (2 - 1) * 20 + 3 = 23, which goes through floorFormat. Page 1 at
        // positions 1 to 3 gives the three named floor strings.
        position = (pageIndex - 1) * 20 + position;
        switch (position) {
            case 1:
                holder.floorText.setText(R.string.reply_first_floor);
                break;
            case 2:
                holder.floorText.setText(R.string.reply_second_floor);
                break;
            case 3:
                holder.floorText.setText(R.string.reply_third_floor);
                break;
            default:
                holder.floorText.setText(String.format(floorFormat, position));
                break;

        }

    }

    /**
     * 绑定webview
     */
    private void loadWebUrl(ViewHolder holder, TopicReplyListParseBean.Reply reply) {
        // Loads the main post's web_detail_url. It avoids reloading on every rebind: the first
        // call always loads, and later calls load only when loadState is 0 and the network is
        // available. Both paths set loadState to 1, so another rebind does not reload.
        if (null != $blinject && $blinject.isSupport("a.(Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;)V")) {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;)V", this, holder, reply);
            return;
        }
        String url = "";
        if (reply != null) {
            url = reply.web_detail_url;
        }
        if (firstLoad) {
            firstLoad = false;
            loadState = 1;
            holder.webView.loadUrl(url);
        } else {
            if (loadState == 0 && NetworkUtil.isAvailable(holder.webView.getContext())) {
                loadState = 1;
                holder.webView.loadUrl(url);
            }
        }
        if (reply != null) {
            // Visibility is updated on every bind, even when no load was started.
            bindWebVisibility(holder, reply);
        }

    }

    /**
     * 绑定webview是否显示
     */
    private void bindWebVisibility(ViewHolder holder, TopicReplyListParseBean.Reply reply) {
        // Shows the web view only when the reply is flagged with isShowWebView, and in that case
        // pushes reply_count into the page.
        if (null != $blinject && $blinject.isSupport("b.(Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;)V")) {
            $blinject.ralvodor$inject("b.(Lcom/ralvodor/teacher/adapter/TopicListDetailReplyAdapter$b;Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;)V", this, holder, reply);
            return;
        }
        if (reply.isShowWebView) {
            holder.webView.setVisibility(View.VISIBLE);
            updateReplyCount(reply.reply_count);
        } else {
            //第一页时webview隐藏使用INVISIBLE，其它页使用GONE
            if (pageIndex <= 1) {
                // On page 1 the web view stays INVISIBLE and keeps its space. On later pages it is
                // GONE and takes no space.
                holder.webView.setVisibility(View.INVISIBLE);
            } else {
                holder.webView.setVisibility(View.GONE);
            }
        }
        //若设置不显示回复入口，那么回复就不显示
        if (!hideReplyEntry && reply.isShowWebView) {
            holder.replyHint.setVisibility(View.VISIBLE);
        } else {
            holder.replyHint.setVisibility(View.GONE);
        }

    }

    /**
     * 绑定图片
     */
    private void bindPicture(ImageView imageView, TopicReplyListParseBean.Reply reply) {
        // Works out the size string for ImageSizeUtil. It uses the first comma-separated part of
        // reply.size, so "a,b" becomes "a", and null when size is null or empty.
        if (null != $blinject && $blinject.isSupport("a.(Landroid/widget/ImageView;Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;)V")) {
            $blinject.ralvodor$inject("a.(Landroid/widget/ImageView;Lcom/ralvodor/parseBean/TopicReplyListParseBean$Reply;)V", this, imageView, reply);
            return;
        }
        String size = null;
        if (reply.size != null && reply.size.length() != 0) {
            size = reply.size;
            String[] temp = size.split(",");
            if (temp != null) {
                size = temp[0];
            }
        }

        Resources resources = context.getResources();
        // The width passed on is the sum of two dimension resources, given to fitImageSize
        // together with the fixed value 50F.
        float desiredWidth = resources.getDimension(R.dimen.chatlist2_content_leftmargin) + resources.getDimension(R.dimen.padding_10);

        ImageSizeUtil.fitImageSize(context, imageView, size, desiredWidth, 50F);
    }

    /**
     * 获取webview
     */
    public MyWebView getWebView() {
        // Returns the web view from the most recent createWebContainer call, or null after
        // clearWebView or before any main-post view has been built.
        if (null != $blinject && $blinject.isSupport("a.()Lcom/ralvodor/view/MyWebView;")) {
            return (MyWebView) $blinject.ralvodor$inject("a.()Lcom/ralvodor/view/MyWebView;", this);
        }
        return webView;
    }

    /**
     * Set in createWebContainer and cleared in clearWebView. TimeoutRunnable, TimeoutHandler,
     * updateReplyCount, notifyCovered and notifyCountDuration all check it for null before use.
     */
    private MyWebView webView;

    /**
     * 清除webview
     */
    public void clearWebView() {
        // Tells the page it is covered while the web view still exists. It then detaches the web
        // view and hint from their parents before destroying the web view, and clears all four
        // references.
        if (null != $blinject && $blinject.isSupport("b.()V")) {
            $blinject.ralvodor$inject("b.()V", this);
            return;
        }
        if (webView != null) {
            notifyCovered("cover");
            webContainer.removeView(webView);
            webContainer.removeView(replyTextView);
            outerContainer.removeView(webContainer);
            webView.destroy();
            webView = null;
            webContainer = null;
            replyTextView = null;
            outerContainer = null;
        }
        if (timeoutHandler != null) {
            // A null token removes every pending callback and message on the handler, including
            // the timeout runnable and any MSG_TIMEOUT. So no toast can appear after teardown.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * 设置隐藏回复入口
     */
    public void setHideReplyEntry(boolean bl) {
        if (null != $blinject && $blinject.isSupport("a.(Z)V")) {
            $blinject.ralvodor$inject("a.(Z)V", this, new Boolean(bl));
            return;
        }
        hideReplyEntry = bl;
    }

    /**
     * 设置页码，最小为1
     */
    public void setPageIndex(int index) {
        // Values below 1 are raised to 1. For example, 0 or -3 both become 1, which keeps the
        // floor offset in bindFloor non-negative.
        if (null != $blinject && $blinject.isSupport("b.(I)V")) {
            $blinject.ralvodor$inject("b.(I)V", this, new Integer(index));
            return;
        }
        pageIndex = index > 1 ? index : 1;
    }

    /**
     * 更新回复数量
     */
    public void updateReplyCount(int count) {
        // Runs a JavaScript function in the page. For example, a count of 5 loads
        // "javascript:updateReplyCount(5)". It does nothing when no web view exists.
        if (null != $blinject && $blinject.isSupport("c.(I)V")) {
            $blinject.ralvodor$inject("c.(I)V", this, new Integer(count));
            return;
        }
        if (webView != null) {
            String url = "javascript:updateReplyCount(" + count + ")";
            webView.loadUrl(url);
            LogUtil.debug("setWebReplyCount--url：" + url);
        }
    }

    /**
     * webview被覆盖
     *
     * @param covered "cover":被覆盖了
     */
    public void notifyCovered(String covered) {
        // Passes the given string and the web view's getIsActive() value, each in single quotes,
        // to the page's beCovered function. clearWebView calls it with "cover" just before
        // destroying the view.
        if (null != $blinject && $blinject.isSupport("b.(Ljava/lang/String;)V")) {
            $blinject.ralvodor$inject("b.(Ljava/lang/String;)V", this, covered);
            return;
        }
        if (webView != null) {
            String url = "javascript:beCovered('" + covered + "','" + webView.getIsActive() + "')";
            webView.loadUrl(url);
            LogUtil.debug("setBeCovered--url：" + url);
        }
    }

    /**
     * 通知网页计算时长
     */
    public void notifyCountDuration() {
        // Asks the page to run its duration callback. It does nothing when there is no web view.
        if (null != $blinject && $blinject.isSupport("c.()V")) {
            $blinject.ralvodor$inject("c.()V", this);
            return;
        }
        if (webView != null) {
            String url = "javascript:window.ibeiliao.countDurationCb()";
            webView.loadUrl(url);
            LogUtil.debug("setCountDuration--url：" + url);
        }
    }

    /**
     * Tracks the main-post page's load state for MyWebChromeClient. canLoad is set when a page
     * starts, and typeWebView records the outcome: -1 not yet known, 0 failed, 1 succeeded.
     */
    private class MyWebViewClient extends WebViewClient {
        public static volatile BLRalvoDorInject $blinject;
        private int typeWebView = -1; //-1未加载，0加载失败,1加载成功

        private boolean canLoad;


        public void setCanLoad(boolean canLoad) {
            if (null != $blinject && $blinject.isSupport("setCanLoad.(Z)V")) {
                $blinject.ralvodor$inject("setCanLoad.(Z)V", this, new Boolean(canLoad));
                return;
            }
            this.canLoad = canLoad;
        }

        public boolean isCanLoad() {
            if (null != $blinject && $blinject.isSupport("isCanLoad.()Z")) {
                return ((Boolean) $blinject.ralvodor$inject("isCanLoad.()Z", this)).booleanValue();
            }
            return canLoad;
        }

        public int getTypeWebView() {
            if (null != $blinject && $blinject.isSupport("getTypeWebView.()I")) {
                return ((Number) $blinject.ralvodor$inject("getTypeWebView.()I", this)).intValue();
            }
            return typeWebView;
        }

        public void setTypeWebView(int typeWebView) {
            if (null != $blinject && $blinject.isSupport("setTypeWebView.(I)V")) {
                $blinject.ralvodor$inject("setTypeWebView.(I)V", this, new Integer(typeWebView));
                return;
            }
            this.typeWebView = typeWebView;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (null != $blinject && $blinject.isSupport("onReceivedSslError.(Landroid/webkit/WebView;Landroid/webkit/SslErrorHandler;Landroid/net/http/SslError;)V")) {
                $blinject.ralvodor$inject("onReceivedSslError.(Landroid/webkit/WebView;Landroid/webkit/SslErrorHandler;Landroid/net/http/SslError;)V", this, view, handler, error);
                return;
            }
            // Cancelling stops the load for a page that reports an SSL error instead of continuing
            // it.
            handler.cancel();
        }


        /**
         * Always returns true, so the WebView never navigates on its own. tel: links open the
         * dialer, links AppLinkHelper accepts go to it, and every other URL is loaded explicitly
         * into the same view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView wView, String url) {
            if (null != $blinject && $blinject.isSupport("shouldOverrideUrlLoading.(Landroid/webkit/WebView;Ljava/lang/String;)Z")) {
                return (Boolean) $blinject.ralvodor$inject("shouldOverrideUrlLoading.(Landroid/webkit/WebView;Ljava/lang/String;)Z", this, wView, url);
            }
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                IntentUtils.start(context, intent);
            } else if (AppLinkHelper.canHandle(url)) {
                AppLinkHelper.handle(context, url);
            } else {
                wView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView wView, String url) {
            if (null != $blinject && $blinject.isSupport("onPageFinished.(Landroid/webkit/WebView;Ljava/lang/String;)V")) {
                $blinject.ralvodor$inject("onPageFinished.(Landroid/webkit/WebView;Ljava/lang/String;)V", this, wView, url);
                return;
            }
        }

        /**
         * Schedules the timeout check 50000 ms (50 seconds) after each page start, and marks that
         * a load is in progress for onProgressChanged.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (null != $blinject && $blinject.isSupport("onPageStarted.(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V")) {
                $blinject.ralvodor$inject("onPageStarted.(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V", this, view, url, favicon);
                return;
            }
            if (timeoutHandler != null) {
                timeoutHandler.postDelayed(timeoutRunnable, PAGE_LOAD_TIMEOUT);
            }
            canLoad = true;
        }


        /**
         * Marks the load as failed and posts 0. Because typeWebView is then no longer -1, the next
         * progress of 100 does not also post success.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (null != $blinject && $blinject.isSupport("onReceivedError.(Landroid/webkit/WebView;ILjava/lang/String;Ljava/lang/String;)V")) {
                $blinject.ralvodor$inject("onReceivedError.(Landroid/webkit/WebView;ILjava/lang/String;Ljava/lang/String;)V", this, view, new Integer(errorCode), description, failingUrl);
                return;
            }
            typeWebView = 0;
            EventBus.postWebLoadState(typeWebView);
        }
    }

    /**
     * Reports load progress as a single event. It posts 0 while the network is down, and posts 1
     * once when progress reaches 100 after a page start with no error.
     */
    private class MyWebChromeClient extends WebChromeClient {
        public static volatile BLRalvoDorInject $blinject;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (null != $blinject && $blinject.isSupport("onJsAlert.(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Landroid/webkit/JsResult;)Z")) {
                return ((Boolean) $blinject.ralvodor$inject("onJsAlert.(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Landroid/webkit/JsResult;)Z", this, view, url, message, result)).booleanValue();
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (null != $blinject && $blinject.isSupport("onProgressChanged.(Landroid/webkit/WebView;I)V")) {
                $blinject.ralvodor$inject("onProgressChanged.(Landroid/webkit/WebView;I)V", this, view, new Integer(newProgress));
                return;
            }
            // While there is no network, every progress callback posts a failure and skips the
            // success check.
            if (!NetworkUtil.isAvailable(context)) {
                EventBus.postWebLoadState(0);
                return;
            }

            // For example, after onPageStarted (canLoad is true) and no error (-1), progress 100
            // sets and posts 1 and cancels both timeout forms. If onReceivedError had set 0,
            // nothing is posted here.
            if (newProgress == 100 && webViewClient.isCanLoad()) {
                if (webViewClient.getTypeWebView() == -1) {
                    webViewClient.setTypeWebView(1);
                    EventBus.postWebLoadState(webViewClient.getTypeWebView());
                    timeoutHandler.removeMessages(MSG_TIMEOUT);
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
                // Resets both flags after every page that completes, so the next page starts again
                // from not-loaded. Later 100 reports without a new page start are ignored.
                webViewClient.setCanLoad(false);
                webViewClient.setTypeWebView(-1);
            }
            return;
        }
    }


    /**
     * Caches the child views of one row. Only the fields for the row's type are filled: the
     * reply-row views in createMessageView and the web-view views in createWebContainer.
     */
    static class ViewHolder {
        public static volatile BLRalvoDorInject $blinject;
        public TextView nickText;
        public ImageView avatar;
        public ImageView replyImage;
        public TextView dateText;
        public TextView replyButton;
        public TextView floorText;
        public TextView contentText;
        public TextView quoteText;
        public TextView replyHint;
        public View itemLayout;
        public View bottomMargin;
        public LinearLayout rootLayout;
        public LinearLayout webContainer;
        public MyWebView webView;
    }

    /**
     * Runs 50 seconds after a page starts. If the current web view still exists and its progress
     * is below 100, it sends MSG_TIMEOUT so the handler can show the toast.
     */
    private class TimeoutRunnable implements Runnable {
        public static volatile BLRalvoDorInject $blinject;

        @Override
        public void run() {
            if (null != $blinject && $blinject.isSupport("run.()V")) {
                $blinject.ralvodor$inject("run.()V", this);
                return;
            }
            if (timeoutHandler != null && webView != null && webView.getProgress() < 100) {
                Message msg = new Message();
                msg.what = MSG_TIMEOUT;
                timeoutHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Holds the Context through a WeakReference and drops the message if that reference has been
     * cleared.
     */
    private class TimeoutHandler extends Handler {
        public static volatile BLRalvoDorInject $blinject;
        private final WeakReference<Context> contextRef;

        public TimeoutHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null != $blinject && $blinject.isSupport("handleMessage.(Landroid/os/Message;)V")) {
                $blinject.ralvodor$inject("handleMessage.(Landroid/os/Message;)V", this, msg);
                return;
            }
            if (contextRef.get() == null) {
                return;
            }
            // The toast is shown only for MSG_TIMEOUT and only while the adapter still has a web
            // view. That check also drops a message that arrives after clearWebView.
            if (msg.what == MSG_TIMEOUT && webView != null) {
                ToastUtils.show(contextRef.get(), R.string.wv_timeout_errmsg);
            }
        }
    }


}
