/*
 * Connects web pages in a WebView to native app features: toasts, payments, dialogs, image picking
 * and upload, navigation, device and login data, and statistics. Most public entry points return
 * early unless the public enabled flag is true, then post their work to the activity's UI thread.
 * Results go back to the page by loading javascript: URLs built by callJs or callJsCallback, which
 * escape the payload into a single-quoted JS string. For image upload, openCamera or openGallery
 * sets pickMode and opens the selector with request code 888. The activity's result must then be
 * handed to onImagesSelected, which starts one upload per image and uses selectedImages as a
 * countdown until ImageUploadListener reports the URL list or a failure to uploadImgcallback.
 */
package com.ralvodor.teacher.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.ForwardContentParseBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.ImgViewerParseBean;
import com.ralvodor.bean.MobileInfoBean;
import com.ralvodor.bean.WebDialogBottomMenuParseBean;
import com.ralvodor.bean.WebDialogConfirmParseBean;
import com.ralvodor.bean.WebViewUserInfoBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.CircleRefreshEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.helper.ChatHelper2;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.SimpleSubscriber;
import com.ralvodor.http.UploadManager;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.freecall.activity.FreeCallCenterActivity;
import com.ralvodor.pay.PayManager;
import com.ralvodor.pay.api.callback.H5PayHandler;
import com.ralvodor.pay.api.callback.PayResultCallback;
import com.ralvodor.pay.bean.BasePayResult;
import com.ralvodor.pay.bean.PayResultBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.event.ClassCircleRefreshEvent;
import com.ralvodor.sharelibrary.event.TeacherContactRefreshEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.AddFromTeacherListAty;
import com.ralvodor.teacher.activity.ChatHomeContactAty;
import com.ralvodor.tracker.page.PageTracker;
import com.ralvodor.upload.ImageUrlSigner;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.AppActivityStack;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DeviceUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.wallet.mywallet.MyWalletActivity;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * JS调用原生接口
 */
public class WebViewJsBridge {

    /**
     * Event id that trackPageView passes to UmengUtils.onEvent.
     */
    private static final String PAGE_VIEW_EVENT = "event_page_view";
    private Context context;
    private Activity activity;
    private Context appContext;
    /**
     * Gate for most bridge calls and false by default, so nothing runs until a caller sets it;
     * getUserInfo, openWallet, setSwipeBackEnabled, trackWebStat and the callJs helpers do not
     * read it.
     */
    public boolean enabled = false;
    private WebView webView;
    /**
     * Chosen by openGallery (0) or openCamera (1), then read by uploadImage to pick the
     * UploadManager method.
     */
    private int pickMode;
    /**
     * Passed to the selector as the current selection, then reused during upload as the count of
     * uploads still outstanding.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * Image URLs returned by the server, in the order the success callbacks arrive; recreated for
     * each batch.
     */
    private ArrayList<String> uploadedImageUrls;
    /**
     * Set by the upload listener on failure and checked before each upload is started in
     * onImagesSelected, which clears it when it stops the loop.
     */
    private boolean uploadAborted;
    /**
     * Created together with confirmDialog on the first showConfirmDialog call and reused
     * afterwards.
     */
    private DialogConfirmBean confirmDialogBean;
    private ConfirmDialog confirmDialog;
    /**
     * JSON of the last confirm dialog built; an identical string reshows the existing dialog
     * without parsing or restyling it.
     */
    private String lastConfirmJson;
    /**
     * Rows handed to the bottom menu: the optional title first, then the items; click positions
     * and color lookups both index into this list.
     */
    private ArrayList<String> bottomMenuItems;
    private ListDialog bottomMenuDialog;
    private String lastBottomMenuJson;
    /**
     * Parsed menu whose colors list is read by the dialog's getItemColor override each time it is
     * shown.
     */
    private WebDialogBottomMenuParseBean bottomMenuBean;
    /**
     * Used by startPay; forwards each result as JSON to the page function pay2Callback.
     */
    private PayResultCallback pay2Callback;
    private ImageUploadListener imageUploadListener;
    /**
     * Used by startPayWithType; forwards each result as JSON to the page function payCallback.
     */
    private PayResultCallback payCallback;
    /**
     * Reused holder for the source and url keys; trackPageView copies it before posting to the UI
     * thread.
     */
    private HashMap<String, String> pageStatParams;

    public WebViewJsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        // The context must be an Activity: the cast throws ClassCastException otherwise, and
        // runOnUiThread and startActivityForResult depend on it.
        activity = (Activity) context;
        appContext = context.getApplicationContext();
        // Registers the H5 pay handler on the shared PayManager instance and builds both result
        // callbacks before any pay call can use them.
        initPayCallbacks();
        // Sized for the two keys trackPageView stores.
        pageStatParams = new HashMap<>(2);
    }

    private void initPayCallbacks() {
        // The handler treats orderInfo as a page URL and opens it in WebviewAct with H5_PAY set;
        // it does nothing when the URL is empty or the context is null.
        PayManager.getInstance().setH5PayHandler(new H5PayHandler() {
            @Override
            public void openH5Pay(Context context, String orderInfo) {
                if (!TextUtils.isEmpty(orderInfo) && context != null) {
                    Intent i = new Intent(context, WebviewAct.class);
                    i.putExtra("weburl", orderInfo);
                    i.putExtra("encoded", false);
                    i.putExtra("hideBar", false);
                    i.putExtra("H5_PAY", true);
                    IntentUtils.startActivity(context, i);
                }
            }
        });
        pay2Callback = new PayResultCallback() {
            @Override
            public void onPayResult(PayResultBean payResultBean, int payType) {
                // needWindow is false, so this becomes
                // javascript:window.ibeiliao.pay2Callback('<result json>').
                callJsCallback(false, GsonUtil.toJson(payResultBean), "pay2Callback");
            }
        };
        payCallback = new PayResultCallback() {
            @Override
            public void onPayResult(PayResultBean payResultBean, int payType) {
                callJsCallback(false, GsonUtil.toJson(payResultBean), "payCallback");
            }
        };
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * No enabled check. A swipeEnabled value of 1 disables swiping and any other value enables it:
     * 1 gives setSwipeEnabled(false), 0 gives true.
     */
    public void setSwipeBackEnabled(final SwipeBackLayout swipeLayout, final int swipeEnabled) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (swipeLayout != null) {
                    swipeLayout.setSwipeEnabled(swipeEnabled != 1);
                }
            }
        });
    }

    /**
     * An empty message skips the toast, but NetworkUtil.check still runs.
     */
    public void showToast(final String msg) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
                NetworkUtil.check(activity);
            }
        });
    }

    public void trackPageView(final String source, final String url) {
        if (!isEnabled()) return;
        // Null or empty values are stored as "", so both keys are present on every event.
        pageStatParams.put("source", TextUtils.isEmpty(source) ? "" : source);
        pageStatParams.put("url", TextUtils.isEmpty(url) ? "" : url);
        // This copy is what the runnable reads, so a later call that overwrites pageStatParams
        // before the runnable runs cannot change this event's values.
        final HashMap<String, String> params = new HashMap<>(pageStatParams);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UmengUtils.onEvent(context, PAGE_VIEW_EVENT, params);
            }
        });
    }

    public void startPay(final String orderInfo) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; the result arrives through pay2Callback.
                PayManager.getInstance().pay(activity, orderInfo, pay2Callback);
            }
        });
    }

    /**
     * 按支付类型发起支付
     *
     * @param payType
     */
    public void startPayWithType(final String orderInfo, final int payType) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same flow as startPay, but with an explicit pay type and with results going to
                // payCallback.
                PayManager.getInstance().payWithType(activity, orderInfo, payType, payCallback);
            }
        });
    }

    /**
     * No enabled check and no thread switch. The callback name goes in the WEB_CALLBACK extra, and
     * the wallet's result returns to this activity's onActivityResult under request code 666.
     */
    public void openWallet(String callback) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        intent.putExtra("WEB_CALLBACK", callback);
        activity.startActivityForResult(intent, 666);
    }

    /**
     * 显示 Toast 提示信息
     *
     * @param type
     * @param message
     */
    public void showToastByType(final int type, final String message) {
        if (!isEnabled()) return;
        // Empty messages are dropped before anything is posted to the UI thread.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A type of 1 shows a success toast, 2 shows a warning toast, and any other value
                // shows a plain toast.
                switch (type) {
                    case 1:
                        ToastUtils.showSuccess(message);
                        break;
                    case 2:
                        ToastUtils.showWarning(message);
                        break;
                    default:
                        ToastUtils.show(message);
                        break;
                }
            }
        });
    }

    /**
     * 提示支付失败信息
     *
     * @param payType
     * @param errorMessage
     */
    public void notifyPayFailed(final int payType, String errorMessage) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only pay types 3, 4 and 5 act. They build a result with errCode 1 and dispatch
                // it through PayManager as if the payment had reported a failure; any other type
                // does nothing.
                if ((3 == payType)
                        || (4 == payType)
                        || (5 == payType)) {
                    BasePayResult payResult = new BasePayResult();
                    payResult.errCode = 1;
                    PayManager.getInstance().dispatchPayResult(GsonUtil.toJson(payResult), payType);
                }

            }
        });
    }

    /**
     * @param postEventType 发送事件类型
     * @param finish        action后是否关闭界面,1关0不关
     */
    public void postEventAndFinish(final int postEventType, final int finish) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A postEventType of 0 refreshes class chat and re-requests the class list, while
                // 2, 3 and 4 each post one refresh event. Type 1 or any other value posts nothing,
                // but the finish check below still runs.
                switch (postEventType) {
                    case 0:
                        EventBus.post(new RefreshClassChatEvent());
                        KindergartenDataManager.getInstance().requestClassList(false, false);
                        break;
                    case 2:
                        EventBus.post(new ClassCircleRefreshEvent());
                        break;
                    case 3:
                        EventBus.post(new TeacherContactRefreshEvent());
                        break;
                    case 4:
                        EventBus.post(new CircleRefreshEvent());
                        break;
                }
                // Only the value 1 closes the activity, and only after the event above has been
                // posted.
                if (finish == 1) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * 播放视频
     *
     * @param path url地址
     */
    public void playVideo(final String path) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty path shows an error toast instead of opening the player.
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.show("视频地址不合法...");
                } else {
                    Intent intent = new Intent(context, BabyVideoPlayActivity.class);
                    intent.putExtra("pathVideo", path);
                    intent.putExtra("isOnLine", true);
                    // isOnLine marks the path as a remote stream for the player.
                    IntentUtils.startFromActivity(activity, intent);
                }
            }
        });
    }

    public String getDeviceId() {
        // Returns "" rather than null when disabled.
        if (!enabled) return "";
        return DeviceUtils.getDeviceId(appContext);
    }

    public String getMobileInfo(String versionName) {
        // Returns null when disabled. Otherwise it returns JSON with the device model, brand and
        // SDK_INT, plus the version name the caller passed in.
        if (!enabled) return null;
        MobileInfoBean mobileInfoBean = new MobileInfoBean();
        mobileInfoBean.model = Build.MODEL;
        mobileInfoBean.brand = Build.BRAND;
        mobileInfoBean.sdk = Build.VERSION.SDK_INT;
        mobileInfoBean.version = versionName;
        //convert to json
        return GsonUtil.toJson(mobileInfoBean);
    }

    /**
     * 剪贴板
     *
     * @param text
     */
    public void copyToClipboard(final String text) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Copies the text, then shows the "copied" toast whatever the text was.
                AppUtils.copyText2(text, context);
                ToastUtils.showRes(R.string.chatdetail_copyed);
            }
        });
    }

    public String getOpenId() {
        if (!enabled) return null;
        // Defaults to "" when no openid is stored.
        return SharedPrefs.getString("openid", "");
    }

    /**
     * 是否登录
     *
     * @return 1 登录， 0 未登录
     */
    public String getFlagString() {
        if (!enabled) return null;
        // Returns the strings "1" or "0" rather than a boolean, and null when disabled.
        if (LoginHelper.isLoggedIn()) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * 拨打电话
     */
    public void dialPhone(final String phone) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ACTION_DIAL only opens the dialer with the number filled in; nothing is called.
                // Unlike callPhone, an empty phone is not filtered out.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                IntentUtils.startActivity(context, intent);
            }
        });
    }

    /**
     * 获取个人信息
     *
     * @param version 应用版本名称
     */
    public String getUserInfo(boolean isAuth, String version) {
        // Gated by the caller's isAuth argument instead of enabled. The JSON carries the stored
        // openid, mobile and access token, each defaulting to "".
        if (!isAuth) return null;
        String openId = SharedPrefs.getString("openid", "");
        String mobile = SharedPrefs.getString("mobile", "");
        String model = Build.MODEL;
        String accessToken = SharedPrefs.getString("accesstoken", "");
        WebViewUserInfoBean webViewUserInfoBean = new WebViewUserInfoBean();
        webViewUserInfoBean.mobile = mobile;
        webViewUserInfoBean.openid = openId;
        webViewUserInfoBean.version = version;
        // The model gets an "_h5" suffix, so "Pixel 5" becomes "Pixel 5_h5".
        webViewUserInfoBean.model = model + "_h5";
        webViewUserInfoBean.accesstoken = accessToken;
        //convert to json
        return GsonUtil.toJson(webViewUserInfoBean);
    }

    /**
     * @param url 需要转发的url地址
     */
    public void openTeacherList(final String url, final String title, final String image, final String content, final String kindergartenid) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, AddFromTeacherListAty.class);
                // This value is overwritten by the second put of the same key below, so the
                // activity receives the kindergartenid parameter.
                intent.putExtra("kindergartenid", "");
                HashMap<String, Object> params = new HashMap<>();
                params.put(AppConstants.URL_KEY, url);
                params.put(AppConstants.TITLE_PARAM_KEY, title);
                params.put(AppConstants.IMAGE_KEY, image);
                params.put(AppConstants.CONTENT_KEY, content);
                // The share fields travel as one serializable HashMap under MAP_PARAMS_KEY, and
                // TYPE_INT_KEY is fixed at 4.
                intent.putExtra(AppConstants.MAP_PARAMS_KEY, params);
                intent.putExtra(AppConstants.TYPE_INT_KEY, 4);
                intent.putExtra("kindergartenid", kindergartenid);
                IntentUtils.startActivity(context, intent);
            }
        });
    }


    /**
     * 免费通话页面
     */
    public void openFreeCallCenter() {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, FreeCallCenterActivity.class);
                IntentUtils.startActivity(context, intent);
            }
        });
    }

    /**
     * 原生拨打电话
     *
     * @param phone 电话号码
     */
    public void callPhone(final String phone) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(phone)) {
                    // Same dial intent as dialPhone, but only when a number is given.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    IntentUtils.startActivity(context, intent);
                }
            }
        });
    }

    /**
     * 发送小助手消息
     *
     * @param number 小助手消息内容
     */
    public void sendHelperMessage(String number) {
        if (!isEnabled()) return;
        // Runs on the calling thread, with no runOnUiThread hop.
        ChatHelper2.getInstance().sendMessage(context, number);
    }

    /**
     * 进到主tab页
     */
    public void openMainTab() {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The exit event is posted before the main screen is started, so the new main
                // activity opens after the existing stack has been told to exit.
                AppActivityStack.postExitEvent();
                Intent intent = new Intent();
                IntentHelper.setupMainIntent(context, intent);
                IntentUtils.startActivity(context, intent);
            }
        });
    }

    /**
     * {"id":"222","content":"baobaooo"}
     *
     * @param json 转发内容
     */
    public void forwardToManager(final String json) {
        if (!isEnabled()) return;
        if (TextUtils.isEmpty(json)) return;
        LogUtil.debug("seeManInfo == " + json);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both a null bean and an empty id skip navigation. Content is optional, and
                    // the id is also converted to a long with ColorUtils.toLong for
                    // INTENT_MEMBER_ID.
                    ForwardContentParseBean forwardContentParseBean = GsonUtil.fromJson(json, ForwardContentParseBean.class);
                    if (forwardContentParseBean != null && !TextUtils.isEmpty(forwardContentParseBean.id)) {
                        Intent intent = new Intent();
                        intent.putExtra("targetid", forwardContentParseBean.id);
                        if (!TextUtils.isEmpty(forwardContentParseBean.content)) {
                            intent.putExtra("manager_content", forwardContentParseBean.content);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("INTENT_USER_NAME", "");
                        bundle.putLong("INTENT_MEMBER_ID", ColorUtils.toLong(forwardContentParseBean.id));
                        intent.putExtras(bundle);
                        IntentHelper.setupChatIntent(activity, intent);
                        IntentUtils.startFromActivity(activity, intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param json 转发内容
     */
    public void forwardToChatHome(final String json) {
        if (!isEnabled()) return;
        LogUtil.debug("jsonStr == " + json);
        if (TextUtils.isEmpty(json)) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If parsing yields null, reading content throws a NullPointerException, which
                    // lands in the catch below and no screen opens.
                    ForwardContentParseBean forwardContentParseBean = GsonUtil.fromJson(json, ForwardContentParseBean.class);
                    Intent i = new Intent(context, ChatHomeContactAty.class);
                    i.putExtra("showGLT", true);
                    i.putExtra(AppConstants.CONTENT_KEY, forwardContentParseBean.content);
                    i.putExtra("H5_MANAGER_FORWARD_CONTENT", true);
                    IntentUtils.startFromActivity(activity, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查看大图
     *
     * @param json 图片列表和位置
     */
    public void openBigImage(final String json) {
        if (!isEnabled()) return;
        LogUtil.debug("jsonStr == " + json);
        if (TextUtils.isEmpty(json)) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ImgViewerParseBean imgViewerParseBean = GsonUtil.fromJson(json, ImgViewerParseBean.class);
                    Intent i = new Intent(context, BigImageActivity.class);
                    Bundle bundle = new Bundle();
                    // imgList and position come straight from the page JSON; H5_IMG_VIEWER marks
                    // the source for BigImageActivity.
                    bundle.putSerializable("pics", imgViewerParseBean.imgList);
                    bundle.putInt("position", imgViewerParseBean.position);
                    bundle.putBoolean("H5_IMG_VIEWER", true);
                    i.putExtras(bundle);
                    IntentUtils.startFromActivity(activity, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置私有资源图片URL
     *
     * @return 返回生成好的私有URL
     */
    public String getPrivateImageUrls(String json) {
        // Input is logged before the enabled check. The result is "" when the bridge is disabled,
        // the input is empty, or the parsed list is null or empty.
        LogUtil.debug("uploadImgPrivateSign = " + json);
        String imgUrl = "";
        if (!enabled) return imgUrl;
        ArrayList<String> privateImgUrls = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                ArrayList<String> params = (ArrayList<String>) GsonUtil.jsonToList(json);
                if (params != null && !params.isEmpty()) {
                    // A single timestamp is taken before the loop, so every URL in one call is
                    // signed with the same time: ["a","b"] becomes a two-element JSON array of
                    // signed strings.
                    long timeStamp = TimeUtils.getTimestamp();
                    int size = params.size();
                    privateImgUrls = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        privateImgUrls.add(ImageUrlSigner.sign(params.get(i), timeStamp));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even after an exception, so a failure partway through the loop still
                // returns the URLs signed before it as a shorter JSON array.
                if (privateImgUrls != null) {
                    imgUrl = GsonUtil.listToJson(privateImgUrls);
                }
                LogUtil.debug("uploadImgPrivateSign imgUrl == " + imgUrl);
            }
        }

        return imgUrl;
    }

    public void openCamera(final int maxCount) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // From Android 6.0 on, a missing storage permission stops with a toast; no
                // permission request is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !PermissionManager.getInstance().hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                    ToastUtils.show("您没有允许该应用使用读取存储卡的权限");
                    return;
                }
                // Mode 1 routes later uploads through uploadMode3.
                pickMode = 1;
                openImageSelector(maxCount);
            }
        });
    }

    public void openGallery(final int maxCount) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !PermissionManager.getInstance().hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                    ToastUtils.show("您没有允许该应用使用读取存储卡的权限");
                    return;
                }
                // Mode 0 routes later uploads through uploadMode2.
                pickMode = 0;
                openImageSelector(maxCount);
            }
        });
    }

    private void openImageSelector(int maxCount) {
        Intent intent = new Intent(context, MediaSelectActivity.class);
        // Passes the previous selection so the selector opens with it preselected.
        intent.putExtra("selectImgList", selectedImages);
        intent.putExtra("select_mode", 0);
        // A maxCount of zero or less means 50: 0 gives 50, 9 gives 9.
        intent.putExtra("select_image_max", maxCount <= 0 ? 50 : maxCount);
        // The activity must pass the result for request code 888 to onImagesSelected.
        IntentUtils.startForResult(activity, intent, 888);
    }

    /**
     * data must not be null, since its extra is read directly. A null or empty selection returns
     * before the progress dialog appears.
     */
    public void onImagesSelected(Intent data) {
        ArrayList<Image> dataImages = (ArrayList<Image>) data.getSerializableExtra("selectImages");
        if (dataImages == null || dataImages.isEmpty()) {
            return;
        }
        ProgressDialogUtil.show(activity, "图片上传中....", false);
        // selectedImages is replaced by the new selection. Skipped entries are removed below, so
        // its size equals the number of uploads started, and each success removes one entry.
        selectedImages.clear();
        selectedImages.addAll(dataImages);
        uploadedImageUrls = new ArrayList<>(dataImages.size());
        uploadAborted = false;
        for (Image image : dataImages) {
            // Only stops uploads not yet started; it clears the flag so the next batch starts
            // fresh.
            if (uploadAborted) {
                uploadAborted = false;
                return;
            }
            // Null, already uploaded or pathless images are dropped from the countdown instead of
            // being uploaded.
            if (image == null || image.isuploaded || TextUtils.isEmpty(image.path)) {
                selectedImages.remove(image);
                continue;
            }
            uploadImage(image);
        }
        // When every image was skipped, nothing will call back, so the progress dialog closes here
        // and an empty URL list is sent with code 200.
        if (selectedImages.isEmpty()) {
            ProgressDialogUtil.dismiss();
            callJs(200, GsonUtil.listToJson(uploadedImageUrls), "uploadImgcallback");
        }
    }

    private void uploadImage(Image image) {
        // One listener is created lazily and shared by all uploads across batches.
        if (imageUploadListener == null) {
            imageUploadListener = new ImageUploadListener();
        }
        // A pickMode other than 0 or 1 starts no upload.
        switch (pickMode) {
            case 0:
                UploadManager.getInstance().uploadMode2(image.path, imageUploadListener, null);
                break;
            case 1:
                UploadManager.getInstance().uploadMode3(image.path, imageUploadListener, null);
                break;
        }

    }

    /**
     * Turns each upload result into countdown progress, and reports to the page's
     * uploadImgcallback once the countdown reaches zero or on the first failure.
     */
    private class ImageUploadListener implements UploadManager.UploadCallback {
        @Override
        public void onSuccess(UploadImageParseBean bean) {
            if (bean != null) {
                // Removes the first entry only as a counter step; which image finished does not
                // matter, only how many remain.
                selectedImages.remove(0);
                uploadedImageUrls.add(bean.imageurl);
                if (selectedImages != null && selectedImages.isEmpty()) {
                    ProgressDialogUtil.dismiss();
                    LogUtil.debug("imgList == " + uploadedImageUrls.toString());
                    MediaCache.reset();
                    // Code 200 with a JSON array of every uploaded URL, after the media cache is
                    // reset.
                    callJs(200, GsonUtil.listToJson(uploadedImageUrls), "uploadImgcallback");
                }
            } else {
                // A null result is handled like onFail: code 250 with the failure message, the
                // abort flag set, and the dialog closed.
                callJs(250, "图片上传失败！", "uploadImgcallback");
                uploadAborted = true;
                ProgressDialogUtil.dismiss();
            }
        }

        @Override
        public void onFail(Exception e) {
            callJs(250, "图片上传失败！", "uploadImgcallback");
            uploadAborted = true;
            ProgressDialogUtil.dismiss();
        }
    }

    /**
     * 打开webView
     */
    public void openWebView(final String url, final String title) {
        if (!isEnabled()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                i.setClass(context, WebviewAct.class);
                i.putExtra("weburl", url);
                i.putExtra("encoded", false);
                // encoded false with zoom enabled; the title is passed as given, so null is
                // allowed.
                i.putExtra("zoomenable", true);
                i.putExtra("title", title);
                IntentUtils.startFromActivity(activity, i);
            }
        });
    }

    /**
     * 显示通用弹窗
     *
     * @param jsonStr - json 示例  {"title":{"text":"修改昵称","color":"#FF000"},"content":{"text":"内容","color":"#666666"},
     *                "left_btn":{"text":"取消","text_color":"#FF666666","btn_color":"#FF666666","btn_color_press":"#666666","callback_method":
     *                "function_name1","callback_param":"这里应该存 callback_method 的参数;当然也不一定非要这么用，你可以传其他东西。"},
     *                "right_btn":{"text":"确定","text_color":"#444444","btn_color":"#FF666666","btn_color_press":"#666666","callback_method":
     *                "function_name2","callback_param":"这里应该存 callback_method 的参数;当然也不一定非要这么用，你可以传其他东西。"}}
     */
    public void showConfirmDialog(final String jsonStr) {
        if (!isEnabled()) return;
        if (TextUtils.isEmpty(jsonStr)) return;
        LogUtil.debug("showConfirmDialog == " + jsonStr);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An identical JSON string skips parsing and reshows the dialog with its
                    // earlier setup.
                    if (!TextUtils.equals(lastConfirmJson, jsonStr)) {
                        lastConfirmJson = jsonStr;
                        final WebDialogConfirmParseBean bean = GsonUtil.fromJson(jsonStr, WebDialogConfirmParseBean.class);
                        if (bean == null) return;
                        // The dialog and its data bean are built once and restyled in place on
                        // later calls.
                        if (confirmDialog == null) {
                            confirmDialog = new ConfirmDialog(activity);
                            confirmDialogBean = new DialogConfirmBean();
                        }
                        // A missing or empty title clears the title text; the default title color
                        // from R.color._454545 applies only when no color is given.
                        if (bean.title != null && !TextUtils.isEmpty(bean.title.text)) {
                            confirmDialogBean.mTitle = bean.title.text;
                            if (!TextUtils.isEmpty(bean.title.color)) {
                                // Color.parseColor throws IllegalArgumentException on an
                                // unrecognised color string; the outer catch then swallows it and
                                // the dialog is not shown.
                                confirmDialog.getTitleText().setTextColor(Color.parseColor(bean.title.color));
                            } else {
                                confirmDialog.getTitleText().setTextColor(ContextCompat.getColor(context, R.color._454545));
                            }
                        } else {
                            confirmDialogBean.mTitle = "";
                        }
                        // When content is absent, mContent keeps whatever text the reused bean
                        // held before.
                        if (bean.content != null && !TextUtils.isEmpty(bean.content.text)) {
                            confirmDialogBean.mContent = bean.content.text;
                            if (!TextUtils.isEmpty(bean.content.color)) {
                                confirmDialog.getContentText().setTextColor(Color.parseColor(bean.content.color));
                            } else {
                                confirmDialog.getContentText().setTextColor(ContextCompat.getColor(context, R.color._454545));
                            }
                        }
                        // btnType is 0 when both buttons or neither are given, -1 for a left
                        // button only, and 1 for a right button only.
                        int type = 0;
                        if (bean.left_btn != null && bean.right_btn != null) {
                            styleDialogButton(1, confirmDialog, confirmDialogBean, bean.left_btn);
                            styleDialogButton(2, confirmDialog, confirmDialogBean, bean.right_btn);
                        } else if (bean.left_btn != null) {
                            styleDialogButton(1, confirmDialog, confirmDialogBean, bean.left_btn);
                            type = -1;
                        } else if (bean.right_btn != null) {
                            styleDialogButton(2, confirmDialog, confirmDialogBean, bean.right_btn);
                            type = 1;
                        }
                        confirmDialogBean.btnType = type;
                        confirmDialogBean.mOnClickBtn = new DialogClickListener() {
                            @Override
                            public void onClick(View view, int btn) {
                                // Button 0 maps to left_btn and 1 to right_btn. needWindow is
                                // true, so the call becomes
                                // window.<callback_method>('<callback_param>').
                                switch (btn) {
                                    case 0:
                                        if (!TextUtils.isEmpty(bean.left_btn.callback_method)) {
                                            callJsCallback(true, bean.left_btn.callback_param, bean.left_btn.callback_method);
                                        }
                                        break;
                                    case 1:
                                        if (!TextUtils.isEmpty(bean.right_btn.callback_method)) {
                                            callJsCallback(true, bean.right_btn.callback_param, bean.right_btn.callback_method);
                                        }
                                        break;
                                }
                            }
                        };
                        confirmDialog.setData(confirmDialogBean);
                    }
                    confirmDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Type 1 styles the cancel (left) button and type 2 styles the ok (right) button, setting
     * text, text color and background from the page values or from defaults.
     */
    private void styleDialogButton(int type, ConfirmDialog confirmDialog
            , DialogConfirmBean confirmDialogBean, WebDialogConfirmParseBean.WebDialogConfirmBtn btn) {
        switch (type) {
            case 1:
                confirmDialogBean.mCancelText = btn.text;
                if (!TextUtils.isEmpty(btn.text_color)) {
                    confirmDialog.cancelButton.setTextColor(Color.parseColor(btn.text_color));
                } else {
                    confirmDialog.cancelButton.setTextColor(ContextCompat.getColor(context, R.color._666666));
                }
                break;
            case 2:
                confirmDialogBean.mOkText = btn.text;
                if (!TextUtils.isEmpty(btn.text_color)) {
                    confirmDialog.okButton.setTextColor(Color.parseColor(btn.text_color));
                } else {
                    confirmDialog.okButton.setTextColor(ContextCompat.getColor(context, R.color._333333));
                }
                break;
        }
        if (!TextUtils.isEmpty(btn.btn_color)) {
            // The corner radius comes from the dp4 dimension, in pixels.
            int cornerRadius = appContext.getResources().
                    getDimensionPixelOffset(R.dimen.dp4);
            int color = Color.parseColor(btn.btn_color);
            GradientDrawable gdNormal = new GradientDrawable();
            gdNormal.setColor(color);
            gdNormal.setCornerRadius(cornerRadius);

            // 设置按下去的背景
            int colorPressed = Color.parseColor(btn.btn_color_press);
            GradientDrawable gdPressed = new GradientDrawable();
            gdPressed.setColor(colorPressed);
            gdPressed.setCornerRadius(cornerRadius);

            StateListDrawable bg = new StateListDrawable();
            // The pressed state must be added before the plain enabled state, because
            // StateListDrawable uses the first set that matches; reversed, a press would show the
            // normal color.
            bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, gdPressed);
            bg.addState(new int[]{android.R.attr.state_enabled}, gdNormal);
            // The empty state set is the fallback, so disabled buttons use the normal color.
            bg.addState(new int[]{}, gdNormal);
            if (type == 1) {
                // setBackground exists from API 16 on; older devices use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    confirmDialog.cancelButton.setBackground(bg);
                } else {
                    confirmDialog.cancelButton.setBackgroundDrawable(bg);
                }
            } else if (type == 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    confirmDialog.okButton.setBackground(bg);
                } else {
                    confirmDialog.okButton.setBackgroundDrawable(bg);
                }

            }
        } else {
            // Without btn_color, the stock selector drawables restore the default look.
            if (type == 1) {
                confirmDialog.cancelButton.setBackgroundResource(R.drawable.selector_dialog_btn_cancel);
            } else if (type == 2) {
                confirmDialog.okButton.setBackgroundResource(R.drawable.selector_dialog_btn_ok);
            }
        }
    }

    /**
     * 显示底部菜单
     *
     * @param jsonStr -json 示例  {"title":"title","items":["修改昵称","故事","复工"],"colors":["red", "red", "gray"]}
     */
    public void showBottomMenu(final String jsonStr) {
        if (!isEnabled()) return;
        if (TextUtils.isEmpty(jsonStr)) return;
        LogUtil.debug("showConfirmDialog == " + jsonStr);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // As with the confirm dialog, an identical JSON string only reshows the
                    // existing menu.
                    if (!TextUtils.equals(lastBottomMenuJson, jsonStr)) {
                        lastBottomMenuJson = jsonStr;
                        final WebDialogBottomMenuParseBean bean = GsonUtil.fromJson(jsonStr, WebDialogBottomMenuParseBean.class);
                        if (bean == null) return;
                        bottomMenuBean = bean;
                        if (bottomMenuDialog == null) {
                            // The dialog is created once. Its color override looks up each row in
                            // bottomMenuItems and reads colors at the same index, which counts the
                            // title as row 0 when there is one.
                            bottomMenuDialog = new ListDialog(activity) {
                                @Override
                                protected int getItemColor(String menuItem) {
                                    if (!ClickGuard.isEmpty(bottomMenuItems)) {
                                        // Without a title, items [a,b] with colors [red] give a
                                        // red row a, and b falls back to the default color.
                                        // indexOf returns the first match, so duplicate labels
                                        // share the first one's color.
                                        int index = bottomMenuItems.indexOf(menuItem);
                                        if (ClickGuard.isValidIndex(bottomMenuBean.colors, index)) {
                                            String colorStr = bottomMenuBean.colors.get(index);
                                            // "gray" and "red" match case-insensitively; any other
                                            // string gives the normal color.
                                            if ("GRAY".equalsIgnoreCase(colorStr)) {
                                                return grayColor;
                                            } else if ("RED".equalsIgnoreCase(colorStr)) {
                                                return redColor;
                                            } else {
                                                return normalColor;
                                            }
                                        }
                                    }
                                    return super.getItemColor(menuItem);
                                }
                            };
                            bottomMenuItems = new ArrayList<>();
                            bottomMenuDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // A position of -1 or an empty row sends the text "取消" to
                                    // bottomMenuCallback; otherwise the page gets the chosen row
                                    // text, not its index.
                                    String result = "取消";
                                    if (position != -1 && !TextUtils.isEmpty(bottomMenuItems.get(position))) {
                                        result = bottomMenuItems.get(position);
                                    }
                                    callJsCallback(false, result, "bottomMenuCallback");
                                }
                            });
                        } else {
                            // The existing list is cleared so the new title and items replace the
                            // old ones.
                            bottomMenuItems.clear();
                        }
                        if (bean.title != null && !TextUtils.isEmpty(bean.title)) {
                            bottomMenuItems.add(bean.title);
                            // hasTitle tells the dialog that row 0 is a title rather than an item.
                            bottomMenuDialog.hasTitle = true;
                        } else {
                            bottomMenuDialog.hasTitle = false;
                        }
                        bottomMenuItems.addAll(bean.items);
                        bottomMenuDialog.setItems(bottomMenuItems);
                    }
                    bottomMenuDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls window.ibeiliao.<method>(code,'<escaped result>'). For example, callJs(200, "[\"u\"]",
     * "uploadImgcallback") loads javascript:window.ibeiliao.uploadImgcallback(200,'["u"]').
     */
    public String callJs(int callbackType, String result, String callMethod) {
        String h5CallBackUrl = "";
        if (webView != null) {
            // A null result is escaped to null, so the string concatenation passes the text 'null'
            // to the page.
            h5CallBackUrl = "javascript:window.ibeiliao."
                    + callMethod + "(" + callbackType + ",'" + escapeJsString(result) + "')";
            webView.loadUrl(h5CallBackUrl);
        }
        // Returns "" and loads nothing when the WebView is null.
        LogUtil.debug("h5CallBackUrl == " + h5CallBackUrl);
        return h5CallBackUrl;
    }

    /**
     * Sends a single argument. needWindow true targets window.<method>; false targets
     * window.ibeiliao.<method>. The URL is built and returned even when there is no WebView to
     * load it.
     */
    public String callJsCallback(boolean needWindow, String result, String callMethod) {
        String h5CallBackUrl = (needWindow ? "javascript:window." : "javascript:window.ibeiliao.")
                + callMethod + "('" + escapeJsString(result) + "')";
        if (webView != null) {
            webView.loadUrl(h5CallBackUrl);
        }
        LogUtil.debug("h5CallBackUrl == " + h5CallBackUrl);
        return h5CallBackUrl;
    }

    // 转义后放入单引号字符串，避免内容中的引号或换行破坏JS语句
    private static String escapeJsString(String value) {
        if (value == null) return null;
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again: it's becomes it\'s and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * No enabled check. Parsing runs on the computation scheduler and the empty result is
     * delivered on the main thread; onNext adds nothing beyond SimpleSubscriber.
     */
    public void trackWebStat(final String jsonData){
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }

        Observable.just(jsonData)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return trackStat((String) o);
                    }

                    Observable<?> trackStat(String jsonData) {
                        try {
                            if (!TextUtils.isEmpty(jsonData)) {
                                JSONObject jsonObject = new JSONObject(jsonData);
                                String pageName = jsonObject.optString("page_name");
                                // A page_name means a page view: start and end are reported
                                // together with no gap, and the event branch below is skipped.
                                if(!TextUtils.isEmpty(pageName)){
                                    PageTracker.getInstance().onPageStart(pageName);
                                    PageTracker.getInstance().onPageEnd(pageName);
                                    return null;
                                }

                                // optLong yields 0 for missing or non-numeric times, and optString
                                // yields "" for a missing event_id.
                                Long start_time = jsonObject.optLong("start_time");
                                Long end_time = jsonObject.optLong("end_time");
                                String event_id = jsonObject.optString("event_id");
                                JSONObject attributes = null;
                                try {
                                    attributes = jsonObject.optJSONObject("attributes");
                                } catch (Exception e) {
                                    attributes = null;
                                }
                                // With attributes, the duration is reported with the collected
                                // parameters; without them, only the times are reported.
                                if (attributes != null) {
                                    Iterator<String> sIterator = attributes.keys();
                                    HashMap<String, String> paramsMap = new HashMap<>();
                                    while (sIterator.hasNext()) {
                                        String key = sIterator.next();
                                        String value = attributes.optString(key);
                                        // Pairs with an empty key or value are dropped from the
                                        // parameters but still logged.
                                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                            paramsMap.put(key, value);
                                        }
                                        LogUtil.log("webviewstat", "attributes====key=>" + key + "value===" + value);
                                    }
                                    UmengUtils.trackDurationWithParams(event_id, start_time, end_time, paramsMap);
                                    LogUtil.log("webviewstat", "event_id====key=>" + event_id + "start_time===" + start_time + "end_time===" + end_time);
                                } else {
                                    UmengUtils.trackDuration(event_id, start_time, end_time);
                                    LogUtil.log("webviewstat", "event_id====key=>" + event_id + "start_time===" + start_time + "end_time===" + end_time);
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON is logged and ignored; the stream still emits null
                            // and completes.
                            LogUtil.error("webviewstat", "Exception=====>" + e.getMessage());
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                    }
                });
    }


}
