/*
 * Adapter that turns a list of topic replies into list rows, where any reply whose type is 0
 * becomes a single embedded web page and every other reply becomes a row with avatar, nickname,
 * time, floor label, optional quote, expression or link text and an optional picture. The web
 * row's views are also kept in adapter fields, so the public JavaScript helpers, getWebView and
 * destroyWebView act on the most recently built web row. Loading that page starts a timeout check
 * on a Handler, and the chrome client cancels it and posts a view-type event through EventBus once
 * progress reaches 100. Callers set the page with setPage before rows bind, reset loadState to
 * allow a reload, and call destroyWebView and release when the screen closes.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import com.tencent.smtt.export.external.interfaces.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.NetworkUtil;

import com.ralvodor.event.EventBus;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLinkHelper;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.MyWebView;
import com.ralvodor.view.TextFont;
import com.lantemex.ImageOptions;
import com.lantemex.ImageLoader;

import java.lang.ref.WeakReference;
import java.sql.Date;
import java.util.List;

/**
 * 话题回复列表
 */
public class TopicListDetailReplyAdapter extends BaseAdapter {

    /**web*/
    private static final int VIEW_TYPE_WEB = 0;

    /**item*/
    private static final int VIEW_TYPE_ITEM = 1;

    private static final int VIEW_TYPE_OTHER = 2;

    /**
     * Delay, in milliseconds, between a page starting to load and the progress check, so 50000
     * means 50 seconds.
     */
    private static final int WEB_LOAD_TIMEOUT_MS = 50000;
    private static final int MSG_WEB_TIMEOUT = 9527;
    private List<TopicReplyListParseBean.Reply> replies;

    private Context context;
    private ExpressionUtil contextHelper;
    private ImageLoader imageLoader;
    private ImageOptions options;
    private ImageOptions avatarOptions;

    private LinearLayout.LayoutParams layoutParams;

    /**
     * Pixel paddings for the gray label under the web page, converted from 40dp and 10dp once in
     * the constructor.
     */
    private int topPadding;
    private int bottomPadding;
    private int color;
    private String floarFormat;
    /**
     * Starts as an empty string; it is passed to each web view only when that view is built, so
     * calling setPlateId after the web row exists has no effect on it.
     */
    private String plateId = "";

    public TopicListDetailReplyAdapter(Context context, List<TopicReplyListParseBean.Reply> list) {
        this.context = context;
        replies = list;
        imageLoader = ImageLoader.getInstance();
        options = com.ralvodor.util.ImageOptionsProvider.getImageOptions();
        avatarOptions = com.ralvodor.util.ImageOptionsProvider.getHeadOptions();
        contextHelper = ExpressionUtil.getInstance(context.getApplicationContext());

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        topPadding = DensityUtils.dip2px(this.context, 40.0F);
        bottomPadding = DensityUtils.dip2px(this.context, 10.0F);
        color = Color.parseColor("#b2b3b5");
        floarFormat = this.context.getString(R.string.chatdetail_format_floor);
        // The progress task, timeout handler and web view client are created once and shared by
        // every web row this adapter builds.
        progressTask = new ProgressCheckTask();
        timeoutHandler = new TimeoutHandler(context);
        webViewClient=new MyWebViewClient();
    }

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    /**
     * A value of 0 lets the next bind of the web row reload the page when the network is up;
     * loadWebPage sets it to 1 whenever it starts a load.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType can return, web (0) and item (1).
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry counts as an item row, but getView then leaves its views unbound.
        if (replies.get(position) != null && replies.get(position).type == 0) {
            return VIEW_TYPE_WEB;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * 网络评价提示语
     */
    private TextView replyLabel;
    /**
     * 网络评价显示页
     */
    private MyWebView webView;
    /**
     * 网络评价父类
     */
    private LinearLayout webContainer;
    /**
     * 网络评价的itemview
     */
    private LinearLayout itemRoot;
    /**
     * 网络评价，记录第一次加载
     */
    private boolean firstLoad = true;
    /**
     * When true, the gray label under the web page stays hidden even while the page is shown.
     */
    private boolean hideReplyLabel;
    private MyWebViewClient webViewClient;
    private Handler timeoutHandler;
    private ProgressCheckTask progressTask;
    /**
     * 网络评价，记录是否可以加载数据
     */
    private int loadState;

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Page number used for floor labels and web row visibility; setPage keeps it at 1 or more, and
     * it stays 0 until setPage is first called.
     */
    private int page;

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TopicReplyListParseBean.Reply entity = replies.get(position);
        int viewType = getItemViewType(position);
        ViewHolder holder;
        // Recycled rows keep their holder in the view tag; since getViewTypeCount matches the row
        // types, a recycled view always has the same type as the position it is reused for.
        if (view == null) {
            holder = new ViewHolder();
            if (viewType == VIEW_TYPE_WEB) {
                view = createWebView(holder);
            } else if (viewType == VIEW_TYPE_ITEM) {
                view = createItemView(holder);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (entity != null) {
            if (viewType == VIEW_TYPE_WEB) {//网络评价
                loadWebPage(holder, entity);
            } else if (viewType == VIEW_TYPE_ITEM) {
                bindReplyItem(entity, holder, position);
            }
        }
        return view;
    }

    private View createItemView(ViewHolder holder) {
        View view;
        view = View.inflate(context, R.layout.huati_detail_message_item, null);
        holder.avatarView = (ImageView) view.findViewById(R.id.imgIcon);// 头像
        holder.replyImageView = (ImageView) view.findViewById(R.id.reply_img);// 回复图片
        holder.nickView = (TextView) view.findViewById(R.id.textUserNameFrom);// 名字
        holder.dateView = (TextView) view.findViewById(R.id.textDate);// 时间
        holder.floorView = (TextView) view.findViewById(R.id.classdetail_floar);// 楼层信息
        holder.contentView = (TextView) view.findViewById(R.id.textContentFrom);// 内容
        holder.quoteView = (TextView) view.findViewById(R.id.textContentTo);// 引用
        holder.itemLayout = view.findViewById(R.id.rel_chatdetail_item);// 条目点击属性
        holder.replyButton = (TextView) view.findViewById(R.id.tv_reply);// 回复按钮
        holder.bottomMargin = view.findViewById(R.id.view_bottom_margin);

        // The context must implement View.OnClickListener, or this cast throws ClassCastException;
        // each clickable view later carries its Reply as a tag so the listener can tell which
        // reply was tapped.
        View.OnClickListener listener = (View.OnClickListener) context;
        holder.nickView.setOnClickListener(listener);
        holder.avatarView.setOnClickListener(listener);
        holder.replyImageView.setOnClickListener(listener);
        holder.itemLayout.setOnClickListener(listener);
        holder.replyButton.setOnClickListener(listener);
        return view;
    }

    private View createWebView(ViewHolder holder) {
        View view;
        holder.rootLayout= new LinearLayout(context);
        holder.rootLayout.setOrientation(LinearLayout.VERTICAL);

        holder.webContainer = new LinearLayout(context);
        holder.webContainer.setLayoutParams(layoutParams);
        holder.webContainer.setOrientation(LinearLayout.VERTICAL);

        holder.webView = new MyWebView(context);
        // Starts invisible so it takes space but shows nothing until bindWebVisibility finds
        // isShowWebView set.
        holder.webView.setVisibility(View.INVISIBLE);
        holder.webView.setLayoutParams(layoutParams);
        holder.webView.setWebViewClient(webViewClient);
        holder.webView.setWebChromeClient(new MyWebChromeClient());
        holder.webView.setVerticalScrollBarEnabled(false);
        holder.webView.setHorizontalScrollBarEnabled(false);
        holder.webView.setZoom(false);

        WebSettings webSettings = holder.webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        holder.webView.setPlateId(plateId);

        holder.replyLabel = new TextView(context);
        holder.replyLabel.setTextColor(color);
        holder.replyLabel.setLayoutParams(layoutParams);
        holder.replyLabel.setGravity(Gravity.CENTER);
        holder.replyLabel.setPadding(0, topPadding, 0, bottomPadding);
        holder.replyLabel.setText(R.string.detail_reply);

        holder.webContainer.addView(holder.webView);
        holder.webContainer.addView(holder.replyLabel);//底部灰色文字
        holder.rootLayout.addView(holder.webContainer);
        // These adapter fields always point at the latest web row built, and the public JavaScript
        // helpers use them.
        replyLabel = holder.replyLabel;
        webView = holder.webView;
        webContainer = holder.webContainer;
        itemRoot = holder.rootLayout;
        view = holder.rootLayout;
        return view;
    }

    private void bindReplyItem(TopicReplyListParseBean.Reply entity, ViewHolder holder, int position) {
        // Hidden first so a recycled row does not keep the previous reply's picture when this
        // reply has none.
        holder.replyImageView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(entity.pics)) {
            // Sizes the ImageView from the reply's size string before the image is requested.
            loadPicture(holder.replyImageView, entity);
            ImageLoader.getInstance().displayImageWithOptions(NetworkUtil.formatPicUrl(entity.pics), holder.replyImageView,
                com.ralvodor.util.ImageOptionsProvider.getImageOptions());
            holder.replyImageView.setVisibility(View.VISIBLE);
            holder.replyImageView.setTag(entity);
        }

        ImageLoader.getInstance().displayImageWithOptions(entity.photo, holder.avatarView,
            com.ralvodor.util.ImageOptionsProvider.getHeadOptions());
        holder.nickView.setText(entity.nick);
        // createdatetime is in seconds; multiplying by 1000L gives milliseconds as a long, so 1000
        // seconds becomes 1,000,000 ms without int overflow.
        holder.dateView.setText(DateUtils2.formatTime(new Date(entity.createdatetime * 1000L).getTime()));

        bindFloorLabel(holder, position);
        bindQuote(entity, holder);
        bindContent(entity, holder);
        updateBottomMargin(holder, position);
        holder.nickView.setTag(entity);
        holder.avatarView.setTag(entity);
        holder.itemLayout.setTag(entity);
        holder.replyButton.setTag(entity);
    }

    private void updateBottomMargin(ViewHolder holder, int position) {
        // Only the last row shows the extra bottom spacer; the row at index getCount() - 1 gets
        // it, all others hide it.
        if (position == getCount() - 1){
            holder.bottomMargin.setVisibility(View.VISIBLE);
        }else {
            holder.bottomMargin.setVisibility(View.GONE);
        }
    }

    private void bindContent(TopicReplyListParseBean.Reply entity, ViewHolder holder) {
        // Replies with no fcontent show plain content with expressions; otherwise fcontent is
        // shown with link data collected from the reply's links, ilinks, ititle, ficon and ftitle.
        if (TextUtils.isEmpty(entity.fcontent)) {
            contextHelper.setExpressionText(holder.contentView, entity.content);
        } else {
            ExpressionUtil.LinkBean linkInfo =
                new ExpressionUtil.LinkBean(entity.links);
            linkInfo.ilinks = entity.ilinks;
            linkInfo.ititle = entity.ititle;
            linkInfo.ficon = entity.ficon;
            linkInfo.ftitle = entity.ftitle;
            contextHelper.setLinkText(holder.contentView, entity.fcontent, linkInfo);
        }
    }

    private void bindQuote(TopicReplyListParseBean.Reply entity, ViewHolder holder) {
        // The quote is shown only when it has both a nickname and content, otherwise the view is
        // hidden so recycled rows do not keep an old quote.
        if (entity.quote != null && !TextUtils.isEmpty(entity.quote.nick) && !TextUtils.isEmpty(entity.quote.content)) {
            holder.quoteView.setVisibility(View.VISIBLE);
            String quoteSource =
                String.format("%s: %s", new Object[]{entity.quote.nick, entity.quote.content});
            // The leading " w " gives the icon span a character to cover: the span runs from index
            // 1 to 2, which is the single "w", so a quote from nick "A" with content "hi" reads "
            // w A: hi" with "w" drawn by the icon typeface.
            SpannableStringBuilder quotStr =
                new SpannableStringBuilder(String.format(" w %s", quoteSource));
            quotStr.setSpan(TextFont.IconTypefaceLoader.createSpan(context), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contextHelper.setExpressionText(holder.quoteView, quotStr);
        } else {
            holder.quoteView.setVisibility(View.GONE);
        }

    }

    private void bindFloorLabel(ViewHolder holder, int position) {
        // Floors count 20 replies per page, for example page 2, position 5 gives 25, shown with
        // floarFormat; on page 1, positions 1 to 3 get their own strings and position 0 gives
        // floor 0 through the format.
        int floor = (page - 1) * 20 + position;
        switch (floor) {
            case 1:
                holder.floorView.setText(R.string.reply_first_floor);
                break;
            case 2:
                holder.floorView.setText(R.string.reply_second_floor);
                break;
            case 3:
                holder.floorView.setText(R.string.reply_third_floor);
                break;
            default:
                holder.floorView.setText(String.format(floarFormat, floor));
                break;
        }
    }

    /**
     * 加载网络数据
     */
    private void loadWebPage(ViewHolder holder, TopicReplyListParseBean.Reply entity) {
        String url="";
        if(entity!=null){
            url = entity.web_detail_url;
        }
        // The first bind always loads the page without a network check; later binds reload only
        // after a caller has set loadState back to 0 and the network is available, which stops
        // rebinding during scrolling from reloading the page.
        if(firstLoad){
            firstLoad = false;
            loadState = 1;
            holder.webView.loadUrl(url);
        }else{
            if(loadState == 0){
                if (NetworkUtil.isNetworkAvailable(holder.webView.getContext())) {
                    loadState = 1;
                    holder.webView.loadUrl(url);
                }
            }
        }
        if(entity!=null){
            bindWebVisibility(holder, entity);
        }
    }

    private void bindWebVisibility(ViewHolder holder, TopicReplyListParseBean.Reply entity) {
        // When the page should be shown, the reply count is also pushed into it through
        // JavaScript.
        if (entity.isShowWebView) {
            holder.webView.setVisibility(View.VISIBLE);
            updateReplyCount(entity.reply_count);
        } else {
            // Past the first page the hidden web view is GONE and takes no space; on page 1 it
            // stays INVISIBLE and keeps its space.
            if (page > 1) {
                holder.webView.setVisibility(View.GONE);
            } else {
                holder.webView.setVisibility(View.INVISIBLE);
            }
        }
        if(!hideReplyLabel && entity.isShowWebView){
            holder.replyLabel.setVisibility(View.VISIBLE);
        }else{
            holder.replyLabel.setVisibility(View.GONE);
        }
    }

    /**
     * 加载图片
     */
    private void loadPicture(ImageView v, TopicReplyListParseBean.Reply entity) {
        String size = null;
        // Only the part before the first comma is passed on, so "a,b" becomes "a"; a null or empty
        // size passes null.
        if (entity.size != null && entity.size.length() != 0) {
            size = entity.size;
            String[] sizes = size.split(",");
            if (sizes != null) {
                size = sizes[0];
            }
        }
        Resources resources = context.getResources();
        // Sum of two dimension resources passed to resizeImageView along with 50.0F.
        float leftMargin = resources.getDimension(R.dimen.chatlist2_content_leftmargin)
            + resources.getDimension(R.dimen.padding_10);
        TitleBarUtils.resizeImageView(context, v, size, leftMargin, 50.0F);
    }

    /**
     * 获取当前页面的webview
     * @return webview
     */
    public MyWebView getWebView() {
        return webView;
    }


    /**
     * 销毁webview,释放内存
     */
    public void destroyWebView() {
        // notifyCovered runs first because it needs webView to still be set; the views are then
        // detached from their parents before destroy, and the fields are nulled so later
        // JavaScript helper calls do nothing.
        if (webView != null) {
            notifyCovered("cover");
            webContainer.removeView(webView);
            webContainer.removeView(replyLabel);
            itemRoot.removeView(webContainer);
            webView.destroy();
            webView = null;
            webContainer = null;
            replyLabel = null;
            itemRoot = null;
        }
        if (timeoutHandler != null) {
            // Passing null removes every pending progress task and timeout message on this
            // handler.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    public void setHideReplyLabel(boolean hideReplyLabel) {
        this.hideReplyLabel = hideReplyLabel;
    }

    private class ProgressCheckTask implements Runnable {
        @Override
        public void run() {
            // Runs on the timeout handler WEB_LOAD_TIMEOUT_MS after a page starts; a page still
            // below 100 percent at that point triggers the timeout toast.
            if (timeoutHandler != null && webView != null) {
                int progress = webView.getProgress();
                if (progress < 100) {
                    Message message = new Message();
                    message.what = MSG_WEB_TIMEOUT;
                    timeoutHandler.sendMessage(message);
                }
            }
        }
    }

    private class TimeoutHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep the context alive; messages that arrive
         * after the context is collected are dropped.
         */
        private final WeakReference<Context> contextRef;

        public TimeoutHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_WEB_TIMEOUT:
                    // No toast is shown once destroyWebView has cleared the web view.
                    if (webView != null){
                        ToastUtils.show(contextRef.get(), R.string.wv_timeout_errmsg);
                    }
                    break;
            }
        }
    }


    public void setPage(int page) {
        // Values of 0 or below are stored as 1.
        this.page = page<=1?1:page;
    }

    static class ViewHolder {
        public LinearLayout rootLayout;
        public LinearLayout webContainer;//web页面和问题提示文字的父页面
        public MyWebView webView;
        public TextView replyLabel;//webreply底部 灰色提示文字
        public ImageView avatarView;
        public ImageView replyImageView;
        public TextView nickView;
        public TextView dateView;
        public TextView floorView;
        public TextView contentView;
        public TextView quoteView;
        public TextView replyButton;
        public View bottomMargin;
        public View itemLayout;

        public ViewHolder() {}
    }
    /**
     * 设置网络评论回复的数量
     *
     * @param count 回复数量
     */
    public void updateReplyCount(int count) {
        if (webView != null) {
            // For count 12 this runs "javascript:updateReplyCount(12)" in the page.
            String cmd = "javascript:updateReplyCount(" + count + ")";
            webView.loadUrl(cmd);
            LogUtil.debug("setWebReplyCount--url：" + cmd);
        }
    }

    /**
     * 通知网络评价遮盖层是否出现
     *
     * @param covered cover
     */
    public void notifyCovered(String covered) {
        if (webView != null) {
            // Sends the covered flag and the web view's active state as two string arguments, for
            // example "javascript:beCovered('cover','true')".
            String cmd = "javascript:" + "beCovered('" + covered + "','" + webView.getIsActive() + "')";
            webView.loadUrl(cmd);
            LogUtil.debug("setBeCovered--url：" + cmd);
        }
    }

    /**
     * 通知服务器开始计时网络评价耗时
     */
    public void notifyCountDuration() {
        if (webView != null) {
            // Calls a callback on a window object that the loaded page is expected to define.
            String cmd = "javascript:window.ibeiliao.countDurationCb()";
            webView.loadUrl(cmd);
            LogUtil.debug("setCountDuration--url：" + cmd);
        }
    }

    /**
     * One instance is shared by all web rows; its canLoad and typeWebView fields link page start
     * and errors to the progress handling in MyWebChromeClient.
     */
    private class MyWebViewClient extends com.tencent.smtt.sdk.WebViewClient {
        /**
         * 判断是否可以继续加载网络数据，用于记录是否加载成功
         */
        private boolean canLoad;

        /**
         * 记录哪个页面需要展示MyWEbView
         */
        private int typeWebView = -1;

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true in every branch means the web view never follows a link by itself:
            // tel links open the dialer, app links go to AppLinkHelper and other URLs are loaded
            // again in the same view.
            if (url.startsWith("tel:")) {// 电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                IntentUtils.startActivity(context, intent);
            } else if (AppLinkHelper.isAppLink(url)) {
                AppLinkHelper.openAppLink(context, url);
            } else {
                webView.loadUrl(url);  //加载新的url
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the request instead of continuing the load.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start schedules one progress check; it is removed only when
            // MyWebChromeClient sees progress 100 with no error recorded.
            if (timeoutHandler != null) {
                timeoutHandler.postDelayed(progressTask, WEB_LOAD_TIMEOUT_MS);
            }
            canLoad = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //页面加载出错
            typeWebView = 0;
            EventBus.postWebViewType(typeWebView);
        }

        public void setCanLoad(boolean canLoad) {
            this.canLoad = canLoad;
        }

        public boolean isCanLoad() {
            return canLoad;
        }

        public int getTypeWebView() {
            return typeWebView;
        }

        public void setTypeWebView(int typeWebView) {
            this.typeWebView = typeWebView;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Without a network each progress update posts type 0 and skips the completion
            // handling.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                EventBus.postWebViewType(0);
                return;
            }
            //加载完毕
            if (newProgress == 100 && webViewClient.isCanLoad()) {
                if (webViewClient.getTypeWebView() == -1) {
                    //正常显示
                    webViewClient.setTypeWebView(1);
                    EventBus.postWebViewType(webViewClient.getTypeWebView());
                    //停止超时任务
                    if (timeoutHandler != null) {
                        timeoutHandler.removeMessages(MSG_WEB_TIMEOUT);
                        timeoutHandler.removeCallbacks(progressTask);
                    }
                }
                // Both flags are reset even after an error, so the next page start begins from -1.
                webViewClient.setCanLoad(false);//重置
                webViewClient.setTypeWebView(-1);//重置
            }
        }
    }

    /**
     * Lets go of the timeout checks for good, once the screen is done with this adapter.
     */
    public void release() {
        // After this the handler is null, so onPageStarted no longer schedules checks and
        // ProgressCheckTask sends nothing.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
    }

}
