/*
 * Shows a post as a web page inside an X5 WebView and links that page to the presenter. The
 * constructor builds a TopicWebView, installs its clients and adds it to the container. Each page
 * start arms a 50-second timeout and checks the host. Progress callbacks post a load result on
 * EventBus, cancel the timeout and call the presenter's loadMore or retry. The page calls back
 * through JavascriptInterface methods for stats, user info, visibility and post data. getPostData
 * waits until bindTopic has stored the post JSON. After release the web view is null and the
 * guarded methods do nothing.
 */
package com.ralvodor.module.discovery.mvp.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.bean.WebViewUserInfoBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.http.SimpleSubscriber;
import com.ralvodor.module.discovery.mvp.TopicDetailContract;
import com.ralvodor.performance.monitor.PageLoadMonitor;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.page.PageTracker;
import com.ralvodor.util.AllowedHostMatcher;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.UriPathUtils;
import com.ralvodor.view.MyWebView;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class WebProvider implements TopicProvider {

    /**
     * The message code sent by TimeoutRunnable and checked by TimeoutHandler; onProgressChanged
     * removes pending messages with this code once loading begins.
     */
    private static final int TIMEOUT_WHAT = 9527;
    /**
     * 50 000 ms, which is 50 seconds, from page start until the timeout check runs.
     */
    private static final int TIMEOUT_MS = 50000;

    private TopicDetailContract.Presenter callback;
    private ViewGroup container;
    private Context context;
    private TopicWebView webView;

    /**
     * When true, loadUrl hides the title, and a later progress of 100 adjusts the height and
     * triggers loadMore.
     */
    private boolean refreshOnFinish = false;
    private int screenHeight;

    /**
     * Volatile so that the getPostData loop, which is called from the page, sees the value
     * bindTopic writes from another thread.
     */
    private volatile String postJson;
    /** Whether the page shown is on one of the app's own hosts; only such a page gets the user info. */
    private volatile boolean isIbeiliao;
    private Handler timeoutHandler;
    private TimeoutRunnable timeoutRunnable;
    private TopicDetailBean topicDetail;
    private TopicWebViewClient webViewClient;
    /**
     * -1 means no positive height has been recorded yet; fixHeight sets it once.
     */
    private int fixedHeight = -1;

    public WebProvider(ViewGroup container, TopicDetailContract.Presenter callback) {
        this.container = container;
        this.callback = callback;
        context = container.getContext();
        // TimeoutHandler is built without a Looper argument, so it runs on the Looper of the
        // thread that constructs this provider.
        timeoutHandler = new TimeoutHandler(context);
        timeoutRunnable = new TimeoutRunnable();
        webViewClient = new TopicWebViewClient();
        // Runs after webViewClient has been created, because initWebView installs that same
        // client, whose loading state the chrome client reads.
        initWebView();
    }

    private void initWebView() {
        // Read once here; adjustHeight compares the page's content height against this value.
        screenHeight = DensityUtils.getScreenHeight(context);
        webView = new TopicWebView(context);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new TopicChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setZoom(false);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        container.addView(webView);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void loadUrl(String loadUrl, boolean refreshOnFinish) {
        // Stored before the load starts, so the progress callbacks of this load already see the
        // new flag.
        this.refreshOnFinish = refreshOnFinish;
        webView.loadUrl(loadUrl);
        if (this.refreshOnFinish) {
            callback.hideTitle();
        }
    }

    private class TopicWebViewClient extends WebViewClient {

        private int errorCode = -1;// 0：failed  1：success  -1：初始状态
        /**
         * Set on each page start and cleared by the first progress callback after it, so only that
         * first callback reports a load result.
         */
        private boolean loading;

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling makes the page with the certificate error fail to load instead of going
            // on.
            sslErrorHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Phone links open the dialer and app schemes are handed off; returning false for any
            // other URL lets the web view load it itself.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                IntentUtils.startActivity(context, intent);
                return true;
            } else if (IntentUtils.isAppScheme(url)) {
                // 处理跳APP
                IntentUtils.openAppScheme(context, url);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (timeoutHandler != null) {
                // A new delayed check is posted on every page start, so a redirect chain can leave
                // several pending until progress removes them.
                timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);
            }

            loading = true;
            String host = UriPathUtils.getHost(url);
            // Recomputed on every page start, so moving to a host outside the allowed set makes
            // getUserInfo return an empty string again.
            isIbeiliao = !TextUtils.isEmpty(host) && AllowedHostMatcher.isAllowedHost(GlobalState.classIds, host);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // After this the progress branch finds errorCode 0, so it neither posts success nor
            // removes the pending timeout; it only resets the code to -1.
            this.errorCode = 0;
            EventBus.post(this.errorCode);
        }

        void setLoading(boolean isLoading) {
            this.loading = isLoading;
        }

        boolean isLoading() {
            return this.loading;
        }

        int getErrorCode() {
            return this.errorCode;
        }

        void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    private class TimeoutHandler extends Handler {

        private final WeakReference<Context> contextRef;

        public TimeoutHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler keeps the context only weakly; once the context is collected, messages
            // are ignored.
            if (contextRef.get() == null) {
                return;
            }
            // A null webView means release has run, so no timeout toast is shown for a view that
            // was already destroyed.
            if (msg.what == TIMEOUT_WHAT && webView != null) {
                ToastUtils.show(R.string.wv_timeout_errmsg);
            }
        }
    }

    private class TopicChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView webview, String url, String message, JsResult result) {
            return super.onJsAlert(webview, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Branch order matters: with no network the load is treated as failed; otherwise the
            // first callback after a page start ends the loading state, and only later callbacks
            // can reach the height branch.
            if (!NetworkUtil.isNetworkAvailable(context)) {
                onLoadFailed();
            } else if (webViewClient.isLoading() && progress >= 1) {
                // For example, page start sets loading to true; progress 10 finds code -1, sets it
                // to 1, posts 1 and cancels the timeout; progress 100 then falls through to the
                // refreshOnFinish branch.
                if (webViewClient.getErrorCode() == -1) {
                    webViewClient.setErrorCode(1);
                    EventBus.post(webViewClient.getErrorCode());
                    timeoutHandler.removeMessages(TIMEOUT_WHAT);
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
                webViewClient.setLoading(false);
                // Resetting to -1 prepares the state for the next page start.
                webViewClient.setErrorCode(-1);
            } else if (refreshOnFinish && progress == 100) {
                adjustHeight(view);
                onPageShown();
            }
        }
    }

    private class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            // 超时处理
            if (timeoutHandler != null && webView != null && webView.getProgress() < 100) {
                Message msg = Message.obtain();
                msg.what = TIMEOUT_WHAT;
                timeoutHandler.sendMessage(msg);
            }
        }
    }

    private void onPageShown() {
        callback.loadMore();
    }

    private void onLoadFailed() {
        callback.retry();
    }

    private void adjustHeight(WebView view) {
        int contentHeight = view.getContentHeight();
        // For example, with a screen height of 1920 and content height 1200, the minimum height
        // becomes 1200; content of 2500 leaves the view as it is.
        if (contentHeight < screenHeight) {
            if (webView != null) {
                webView.setMinimumHeight(contentHeight);
            }
        }
    }

    @Override
    public void setBeCovered(String controlType) {
        if (webView != null) {
            // With controlType "cover" and an active view this builds
            // javascript:beCovered('cover','true'), passing the active state as text.
            String beCovertUrl = "javascript:beCovered('" + controlType + "','" + webView.getIsActive() + "')";
            webView.loadUrl(beCovertUrl);
            LogUtil.debug("setBeCovered--url：" + beCovertUrl);
        }
    }

    @Override
    public void release() {
        if (webView != null) {
            // The page is told it is covered before the view is destroyed, since no script can run
            // afterwards.
            setBeCovered("cover");
            webView.destroy();
            webView.isActivated();
            webView = null;
        }
        if (timeoutHandler != null) {
            // Passing null removes every pending callback and message, including any timeout
            // checks still waiting.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void setCountDuration() {
        if (webView != null) {
            // Asks the page's script to report its counted duration; nothing is sent after
            // release.
            webView.loadUrl("javascript:window.ibeiliao.countDurationCb()");
            LogUtil.info("setCountDuration--url：" + "javascript:window.ibeiliao.countDurationCb()");
        }
    }

    @Override
    public MyWebView getWebView() {
        return webView;
    }

    private class TopicWebView extends MyWebView {

        public TopicWebView(Context context) {
            super(context);
        }

        @Override
        @JavascriptInterface
        public void stat(final String stateJson) {
            // Parsing runs on the io scheduler, off the thread that called from the page.
            if (TextUtils.isEmpty(stateJson)) {
                return;
            }
            Observable.just(stateJson)
                    .flatMap(new Func1<String, Observable<?>>() {
                        @Override
                        public Observable<?> call(String statJson) {
                            return parseStat(statJson);
                        }

                        public Observable<?> parseStat(String stateJson) {
                            if (!TextUtils.isEmpty(stateJson)) {
                                String webview_page_name;
                                Long start_time;
                                long end_time;
                                String event_id;
                                JSONObject jb_attributes;
                                try {
                                    JSONObject jObject = new JSONObject(stateJson);
                                    webview_page_name = jObject.optString("page_name");
                                    // A payload with page_name is logged as a page start and end
                                    // at once, and the duration-event fields are ignored.
                                    if (!TextUtils.isEmpty(webview_page_name)) {
                                        PageTracker.getInstance().onPageStart(webview_page_name);
                                        PageTracker.getInstance().onPageEnd(webview_page_name);
                                        return null;
                                    }
                                    // optLong gives 0 for a missing time, and optString gives an
                                    // empty string for a missing event_id.
                                    start_time = jObject.optLong("start_time");
                                    end_time = jObject.optLong("end_time");
                                    event_id = jObject.optString("event_id");
                                    jb_attributes = null;
                                    try {
                                        jb_attributes = jObject.optJSONObject("attributes");
                                    } catch (Exception e) {
                                    }
                                    if (jb_attributes != null) {
                                        Iterator iterator = jb_attributes.keys();
                                        HashMap<String, String> attributes = new HashMap<>();
                                        while (iterator.hasNext()) {
                                            String key = (String) iterator.next();
                                            String value = jb_attributes.optString(key);
                                            // Keys or values that are empty are left out of the
                                            // map but still logged. For example, attributes
                                            // {"a":"x","b":""} become {a=x}.
                                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                                attributes.put(key, value);
                                            }
                                            LogUtil.info("webviewstat", "attributes====key=>"
                                                    + key + "value===" + value);
                                        }
                                        UmengUtils.onEventDuration(event_id, start_time, end_time, attributes);
                                        LogUtil.info("webviewstat", "event_id====key=>"
                                                + event_id + "start_time===" + start_time + "end_time===" + end_time);
                                    } else {
                                        UmengUtils.onEventDuration(event_id, start_time, end_time);
                                        LogUtil.info("webviewstat", "event_id====key=>"
                                                + event_id + "start_time===" + start_time + "end_time===" + end_time);
                                    }
                                } catch (Exception e) {
                                    LogUtil.error("webviewstat", "Exception=====>" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }
                    })
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<Object>() {
                        @Override
                        public void onNext(Object o) {
                            super.onNext(o);
                        }
                    });
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Returns an empty string unless the host check at the last page start succeeded.
            if (!isIbeiliao) {
                return "";
            }
            String openid = SharedPrefs.getString("openid", "");
            String phone = SharedPrefs.getString("mobile", "");
            String model = Build.MODEL;
            String accessToken = SharedPrefs.getString("accesstoken", "");

            WebViewUserInfoBean webViewUserInfoBean = new WebViewUserInfoBean();
            webViewUserInfoBean.mobile = phone;
            webViewUserInfoBean.openid = openid;
            webViewUserInfoBean.version = AppUtils2.getVersionName(getContext());
            // The suffix marks the device model as coming from the page, for example "Pixel"
            // becomes "Pixel_h5".
            webViewUserInfoBean.model = model + "_h5";
            webViewUserInfoBean.accesstoken = accessToken;

            String userInfoJson = GsonUtil.toJson(webViewUserInfoBean);
            if (!TextUtils.isEmpty(userInfoJson)) {
                return userInfoJson;
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public void pageVisible() {
            onPageShown();
            PageLoadMonitor.onPageVisible();
        }

        @JavascriptInterface
        public String getPostData() {
            // Spins until bindTopic has stored the post JSON or the hosting Activity is finishing;
            // when the context is not an Activity, only the JSON ends the loop.
            while (true) {
                boolean isFinishing = false;
                if (context instanceof Activity) {
                    isFinishing = ((Activity) context).isFinishing();
                }
                if (isFinishing) {
                    LogUtil.error("break out when topic activity stop");
                    break;
                }
                if (postJson != null) {
                    break;
                }
            }
            JSONObject retJson = new JSONObject();
            try {
                JSONObject resultJson = new JSONObject(postJson);
                // From here on, postJson names the nested "post" object, not the field.
                JSONObject postJson = resultJson.getJSONObject("post");
                retJson.put("replys", postJson.getString("replys"));
                retJson.put("extra_data", resultJson.getJSONObject("extra_data"));
                retJson.put("cdnUrl", postJson.getString("cdnUrl"));
                retJson.put("share_id", resultJson.getString("share_id"));
                retJson.put("share_url", resultJson.getString("share_url"));
                retJson.put("post_time", postJson.getString("post_time"));
                retJson.put("likeCount", postJson.getString("likeCount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return retJson.toString();
        }
    }

    @Override
    public void setPlateId(String postId) {
        if (null != webView) {
            // Forwards the value to the web view, and does nothing once release has run.
            webView.setPlateId(postId);
        }
    }

    @Override
    public void bindTopic(TopicDetailBean topicDetail, String postJson) {
        this.topicDetail = topicDetail;
        // Setting this ends any getPostData loop that is waiting on it.
        this.postJson = postJson;
    }

    @Override
    public TopicDetailBean getTopicDetail() {
        return topicDetail;
    }

    @Override
    public void fixHeight() {
        int height = webView.getHeight();
        // A view not yet laid out reports 0, so nothing is recorded until there is a real height.
        if (height <= 0) {
            return;
        }
        // For example, a first height of 800 is kept; a later height of 1000 sets the layout
        // height back to 800, while 700 leaves the layout unchanged.
        if (fixedHeight == -1) {
            fixedHeight = height;
        }
        // keep the first measured height, do not let the view grow beyond it
        if (fixedHeight < height) {
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            params.height = fixedHeight;
            webView.setLayoutParams(params);
        }
    }


    /** The post data the page reads (getPostData), which carries the share address and pictures. */
    @Override
    public com.ralvodor.parseBean.JsCommunityParseBean getShareDataFromJs() {
        // Reads the volatile field once, so the null check and the parse use the same value;
        // before bindTopic the result is null.
        String json = postJson;
        return json == null ? null : GsonUtil.fromJson(json, com.ralvodor.parseBean.JsCommunityParseBean.class);
    }
}
