/*
 * Hosts a web page in an X5 WebView and lets the page drive parts of the app through a JavaScript
 * bridge. The start address comes from intent extras, is loaded or restored in processBiz, and
 * this activity is exposed to page scripts under BEILIAO. Most bridge methods first check the
 * bridge's enabled flag, which matchIbeiliao sets from whether the current URL's host is on
 * GlobalState.classIds; it is checked again for every http or https link the page follows.
 * JavaScript calls arrive off the main thread, so view changes go through webviewHandler or
 * runOnUiThread. Results from pickers, login and other screens come back in onActivityResult and
 * reach the page as named JavaScript callbacks, while page-supplied nav-bar buttons, back handlers
 * and share data are kept in fields that onBackPressed and the click handlers read.
 */
package com.ralvodor.teacher.activity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmb.pb.util.CMBKeyboardFunc;

import com.ralvodor.base.BaseCallback;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.NoticeParamBean;
import com.ralvodor.bean.ShareForm;
import com.ralvodor.bean.WebviewTitleParseBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.CloseWindowEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.JsCallEvent;
import com.ralvodor.fragment.notification.NotificationDataCache;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.parseBean.JsWebViewParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.util.ShareBitmapUtil;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ChatHomeContactAty;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.PublishMultiClassSelect;
import com.ralvodor.teacher.activity.ShareCustomActivity;
import com.ralvodor.teacher.adapter.ShareFormAdapter;
import com.ralvodor.util.ActivityRouter;
import com.ralvodor.util.AllowedHostMatcher;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.CalendarHelper;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.PublishUtils;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UriPathUtils;
import com.ralvodor.util.X5WebInitializer;
import com.ralvodor.video.VideoWebChromeClient;
import com.ralvodor.view.MyWebView;
import com.ralvodor.view.TextFont;
import com.google.gson.GsonBuilder;
import com.manager_app.ImmsgEvent;
import com.manager_app.ManagerAppState;
import com.manager_app.bean.ContactInfoParseBean;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class WebviewAct extends FrameBaseActivity implements BaseCallback {

    public static final String BEILIAO = "beiliao";
    /**
     * Request code for the member picker opened by chooseUsers; onActivityResult turns its result
     * into a JSON array for the page's callback.
     */
    public static final int REQEUSTCODE_CHOOSE_MEMBER = 1705;
    /**
     * Request code passed to LoginActivity by showLogin; on RESULT_OK the returned callback name
     * and parameter are handed to the page.
     */
    public static final int REQEUSTCODE_SHOW_LOGIN = 520;

    /**
     * Values of a nav-bar button's style field in the setupNavBar JSON; for the first left button
     * any unknown style is treated like back.
     */
    private static final String ICON_STYLE = "icon";
    private static final String TITLE_STYLE = "title";
    private static final String BACK_STYLE = "back";
    private static final String BOTH_STYLE = "both";

    protected MyWebView webView;
    protected FrameLayout videoLayout;
    /**
     * leftbtns and rightbtns below hold these same views by position, and setupNavBar rewrites
     * them through those arrays.
     */
    private View backBtn, btnOff, btnShare;
    private WebviewAct context;

    /**
     * weburl is the address loaded at start and used by the page menu; url, content and image are
     * the share payload set through setShareContent, and myTitle is both the shown title and the
     * share title.
     */
    private String url, weburl, myTitle, content, image;

    protected LinearLayout parent;
    private ProgressBar progressbar;
    /**
     * Extra key/value pairs from the WebViewParm intent extra; read by getParm, by processBiz for
     * canSetTitleAuto, and by contactTeacher for kid.
     */
    private HashMap<String, String> webViewParm;
    /**
     * type and method are set by jsSetBack: with type 1 and a non-empty method, back runs
     * javascript:method(); instead of navigating. setupNavBar resets type to -1 when it sets a
     * left button.
     */
    private int type;
    private String method;
    public TextView btnMore;
    /**
     * leftbtns holds back at index 0 and close at index 1; rightbtns holds share at index 0 and
     * more at index 1. setupNavBar fills them by these positions.
     */
    private View[] leftbtns, rightbtns;
    private Dialog menuDialog;
    /**
     * isIbeiliao tells whether the last matched URL host is allowed; setBackMethod makes back run
     * the nav-bar callback; canSetTitleAuto, once true, stops page titles from replacing the bar
     * title.
     */
    private boolean isIbeiliao, setBackMethod, canSetTitleAuto;
    private LinearLayout rel_container;
    protected View mContentView;
    protected WebViewJsBridge mWebViewPresenter;
    private File h5_ttf_file;
    /**
     * When true, back finishes the activity at once; a page-defined back button or jsSetBack
     * clears it.
     */
    private boolean isPayH5;
    /**
     * Read from the H5_AUTO_PLAY_MEDIA extra before getWeburl so tryOpenAutoPlayMedia can use it.
     */
    private boolean autoPlayMedia = true;

    /**
     * Read once in onCreate; chooses the chrome client, whether slow whole-document drawing is
     * enabled, and whether onRotationChanged shows its helper dialog.
     */
    private boolean mIsX5Enabled;
    /**
     * Set by onReceivedError and cleared by onPageStarted; while set, nav-bar button callbacks
     * finish the activity instead of calling into the failed page.
     */
    private boolean webError = false;
    private View view_top_line;
    /**
     * Pixel sizes of 5 dp and 24 dp, computed once in findViewById and used as paddings whenever
     * the nav bar is rebuilt.
     */
    private int dp_5;
    private int dp_24;
    private Dialog mAssistDialog;
    /**
     * Starting title from the intent, posted in a WebviewCallbackEvent when this activity is
     * destroyed.
     */
    private String newWebTitle;
    /**
     * canAddBackUrl asks onPageFinished to record the next finished URL for reload on return;
     * isGoBack marks that the next finished page was reached through doBack.
     */
    private boolean canAddBackUrl;
    private boolean isGoBack;
    /**
     * The left button given by setupNavBar whose callback the hardware back key also runs while
     * setBackMethod is true.
     */
    private WebviewTitleParseBean.TitleButton backTitleButton;
    private View rel_title_bar;
    private TextView titleTextView;
    private TextView tv_title_center;
    private ColorStateList titleBtnGray;
    private ColorStateList titleBtnOrange;
    /**
     * App version read in processBiz and passed to the bridge by getMobileInfo and getUserInfo.
     */
    private String version;

    /**
     * Click handler for the four title-bar views wired in setListener; the first left nav-bar
     * button is pointed back here when the page gives it no callback.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navi_bar_leftbtn) {
            onBackPressed();

        } else if (id == R.id.webview_off) {
            finish();

        } else if (id == R.id.webview_right) {
            // With btnMortType 0 the more button opens the page menu from showDialog; with 1
            // setBtnShareState has turned it into a share button that shares the page's content
            // directly.
            if (btnMortType == 0)
                showDialog();
            else
                webviewHandler.sendEmptyMessage(MSG_SHOWSHAREBAR);

        } else if (id == R.id.webview_share) {
            webviewHandler.sendEmptyMessage(MSG_SHOWSHAREBAR);
        }

    }

    /**
     * Message codes for webviewHandler; bridge methods send them because JavaScript calls run on a
     * background thread and views may only be changed on the main thread.
     */
    protected static final int MSG_HIDETOPBAR = 10001;
    protected static final int MSG_SHOWTOPBAR = MSG_HIDETOPBAR + 1;
    protected static final int MSG_SHOWKEYBOARD = MSG_HIDETOPBAR + 4;
    protected static final int MSG_SHOWSHAREBAR = MSG_HIDETOPBAR + 5;
    protected static final int MSG_SHOWMOREBUTTON = MSG_HIDETOPBAR + 6;
    protected static final int MSG_HIDEMOREBUTTON = MSG_HIDETOPBAR + 7;
    protected static final int MSG_SHOWCLOSEBUTTON = MSG_HIDETOPBAR + 8;
    protected static final int MSG_HIDECLOSEBUTTON = MSG_HIDETOPBAR + 9;

    // 0: the more button shares the current page, 1: it shares the content set by the page
    private int btnMortType = 0;

    /**
     * Handler created with the activity on the main thread that applies bar, button, keyboard and
     * share-sheet requests coming from page scripts.
     */
    @SuppressLint("HandlerLeak")
    protected Handler webviewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Every message is dropped unless the bridge is enabled, so showTopBar, showKeyboard,
        	// showCloseButton, the four-argument showShareBar and the other senders have no effect
        	// for a page whose host is not allowed.
        	if(!mWebViewPresenter.isEnabled())
        		return;
        	
            switch (msg.what) {
                case MSG_HIDETOPBAR:
                    rel_title_bar.setVisibility(View.GONE);
                    break;
                case MSG_SHOWTOPBAR:
                    rel_title_bar.setVisibility(View.VISIBLE);
                    break;
                case MSG_SHOWCLOSEBUTTON:
                    btnOff.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDECLOSEBUTTON:
                    btnOff.setVisibility(View.GONE);
                    break;
                case MSG_SHOWMOREBUTTON:
                    btnMore.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDEMOREBUTTON:
                    btnMore.setVisibility(View.INVISIBLE);
                    break;
                case MSG_SHOWKEYBOARD:
                    // The toggle runs 100 ms later on a Timer background thread rather than in
                    // this handler call.
                    final InputMethodManager manager = (InputMethodManager) WebviewAct.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    final boolean active = manager.isActive();
                    LogUtil.debug(WebviewAct.class.getSimpleName(), "" + active);
                    new Timer().schedule(new TimerTask() {

                        @Override
                        public void run() {
                            LogUtil.debug(WebviewAct.class.getSimpleName(), active + "run");
                            if (manager != null)
                                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                        }
                    }, 100);
                    break;
                case MSG_SHOWSHAREBAR:
                    // Shares whatever setShareContent last stored in content, image, url and
                    // myTitle; fields stay null if the page never set them.
                    ShareUtil.share(WebviewAct.this, 2, content, image, url, "",6,-1, true,myTitle);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds and shows a bottom sheet with five actions for the current page: share to class,
     * share to others, open in the system browser, copy link and reload. The dialog is as wide as
     * the screen, is placed at y equal to the screen height with the menu animation, and closes on
     * an outside touch, cancel or any action.
     */
    private void showDialog() {

        menuDialog = new Dialog(this,
                R.style.transparentFrameWindowStyle);
        View view = LayoutInflater.from(this).inflate(
                R.layout.bottom_shareutil, null);
        GridView gridView = (GridView) view.findViewById(R.id.grid_share);
        ArrayList<ShareForm> formList = new ArrayList<ShareForm>();
        formList.add(new ShareForm(1, "\u5206\u4eab\u5230\u73ed\u7ea7",
                R.drawable.share_wv_class));
        formList.add(new ShareForm(2, "\u5206\u4eab\u7ed9\u4ed6\u4eba",
                R.drawable.share_wv_other));
        formList.add(new ShareForm(3, "\u7cfb\u7edf\u6d4f\u89c8\u5668\u6253\u5f00",
                R.drawable.share_wv_browser));
        formList.add(new ShareForm(4, "\u590d\u5236\u94fe\u63a5",
                R.drawable.share_copy));
        formList.add(new ShareForm(5, "\u5237\u65b0",
                R.drawable.share_wv_refresh));

        gridView.setAdapter(new ShareFormAdapter(this, formList));
        String title = titleTextView.getText().toString();

        // The shown title is cut to 20 characters before formatting, e.g. a 25-character title
        // keeps its first 20, then R.string.share_dongtai wraps it and weburl is appended to form
        // contentString.
        if (title != null && title.length() > 20) {
            title = title.substring(0, 20);
        }
        title = this.getString(R.string.share_dongtai, title);
        final String contentUrl = weburl;
        final String contentString = title + contentUrl;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("content", title);
        map.put("imgurl", null);
        map.put("contentUrl", contentUrl);
        map.put("contentString", contentString);
        final HashMap<String, Object> paramsMap = map;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long rowid) {
                // The switch handles the ids 1 to 5 given to the ShareForm entries above, read
                // from the tag stored under R.layout.dialog_shareform_item.
                int type = (Integer) view.getTag(R.layout.dialog_shareform_item);
                Intent intent = new Intent();
                switch (type) {
                    case 1: // share to class
                        intent.setClass(getBaseContext(), ShareCustomActivity.class);
                        intent.putExtra(AppConstants.MAP_PARAMS_KEY, paramsMap);
                        startActivity(intent);
                        break;
                    case 2: // share to others
                        intent.setClass(getBaseContext(), ChatHomeContactAty.class);
                        intent.putExtra(AppConstants.MAP_PARAMS_KEY, paramsMap);
                        startActivity(intent);
                        break;
                    case 3: // open in system browser
                        NetworkUtil.openInBrowser(WebviewAct.this,
                                Uri.parse(weburl));
                        break;
                    case 4: // copy link
                        AppUtils.copyText2(weburl, WebviewAct.this);
                        ToastUtils.showToast(getString(R.string.webview_tx_copysuccess));
                        break;
                    case 5: // refresh
                        webView.reload();
                        break;
                    default:
                        break;
                }
                // Every choice, including an unknown id, closes the menu.
                dialogDismiss();
            }
        });
        view.findViewById(R.id.text_share_friends).setVisibility(View.GONE);
        view.findViewById(R.id.text_share_class).setVisibility(View.GONE);
        mFindViewById(view, R.id.text_share_cancel).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		dialogDismiss();
        	}
        });
        
        int [] screen = NetworkUtil.getScreenSize(this);
        menuDialog.setContentView(view, new ViewGroup.LayoutParams(screen[0],
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = menuDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = screen[1];

        menuDialog.onWindowAttributesChanged(wl);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.show();
    }

    /**
     * Safe to call when the menu was never built or is already closed.
     */
    private void dialogDismiss() {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mIsX5Enabled = isX5Enable();
    	// The platform requires enableSlowWholeDocumentDraw before any WebView is created, so it
    	// runs ahead of super.onCreate; it lets a capture draw the whole document instead of only
    	// the visible area.
    	if (!mIsX5Enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		WebView.enableSlowWholeDocumentDraw();
    	}

        super.onCreate(savedInstanceState);
        // Kept so processBiz can restore the WebView's history instead of loading weburl again.
        this.savedInstanceState = savedInstanceState;
    }

    private Bundle savedInstanceState;

    /**
     * Saves the WebView's back/forward state into the bundle; processBiz restores it with
     * restoreState when a saved bundle is present.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (webView != null) {
            webView.saveState(outState);

            LogUtil.verbose("webview save state...");
        }
    }

    @Override
    protected void loadLayout() {
        // mContentView is kept so setTitleColorWithStatusBar can recolor the title views by id.
        mContentView = getLayoutInflater().inflate(R.layout.activity_webview, null);
        setContentView(mContentView);
        isSetNavBarTran = false;
    }

    private static final int FILECHOOSER_RESULTCODE = 1;

    private View lin_empty;

    /**
     * Looks up the title-bar, web and container views and caches paddings and colors. context must
     * be set first because setTvIconType falls back to an icon font loaded through it.
     */
    @Override
    @SuppressLint("ResourceType")
    protected void findViewById() {

        context = this;
        backBtn = findViewById(R.id.navi_bar_leftbtn);
        rel_container = (LinearLayout) mFindViewById(R.id.rel_container);
        webView = (MyWebView) findViewById(R.id.webview);
        titleTextView = (TextView) findViewById(R.id.webview_title);
        tv_title_center = (TextView) mFindViewById(R.id.tv_title_center);
        view_top_line = mFindViewById(R.id.view_top_line);
        btnOff = findViewById(R.id.webview_off);
        btnMore = (TextView) findViewById(R.id.webview_right);
        btnShare = findViewById(R.id.webview_share);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        rel_title_bar = findViewById(R.id.rel_title_bar);

        // The back button's text_left view shows an icon glyph, so it gets the downloaded or
        // bundled icon font.
        setTvIconType((TextView) backBtn.findViewById(R.id.text_left));
        leftbtns = new View[]{backBtn, btnOff};
        rightbtns = new View[]{btnShare, btnMore};
        dp_5 = DensityUtils.dp2px(this, 5.0F);
        dp_24 = DensityUtils.dp2px(this, 24.0F);
        titleBtnGray = ContextCompat.getColorStateList(this,R.drawable.selector_titlebtn_color);
        titleBtnOrange = ContextCompat.getColorStateList(this,R.drawable.btn_orange_selector);

        parent = (LinearLayout) findViewById(R.id.parent);
        videoLayout = (FrameLayout) findViewById(R.id.videoLayout);
    }

    /**
     * All four title-bar views use this activity as their click listener, which routes to onClick.
     */
    @Override
    protected void setListener() {
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        btnOff.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    /**
     * Main setup: creates the bridge, applies intent switches for the bar and buttons, resolves
     * weburl, loads or restores the page, then installs the JavaScript interface, chrome client
     * and URL client and colors the title bar.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void processBiz() {
        LogUtil.info("WebviewAct proceBiz call");
        EventBus.register(this);
        // The bridge must exist before getWeburl, since matchIbeiliao writes its enabled flag and
        // tryOpenAutoPlayMedia reads the resulting isIbeiliao.
        mWebViewPresenter = new WebViewJsBridge(this, webView);
        Intent intent = getIntent();
        // hideBar hides the title bar; showOff and showMore default to true and hide the close and
        // more buttons only when false.
        if (intent.getBooleanExtra("hideBar", false))
            rel_title_bar.setVisibility(View.GONE);
        if (!intent.getBooleanExtra("showOff", true))
            btnOff.setVisibility(View.INVISIBLE);
        if (!intent.getBooleanExtra("showMore", true))
            btnMore.setVisibility(View.INVISIBLE);
        boolean zoomEnable = getIntent().getBooleanExtra("zoomenable", false);
        myTitle = getIntent().getStringExtra("title");
        newWebTitle = myTitle;
        // initTitleView does nothing while the title bar is hidden, so with hideBar the intent
        // title is not placed in the bar.
        if (!TextUtils.isEmpty(myTitle)) {
            initTitleView(myTitle);
        }
        // Flag 1 is passed to the bridge's swipe-back setting at start; a page can change it later
        // through setSliderClose.
        mWebViewPresenter.setSwipeBackEnabled(mSwipeBackLayout, 1);
        webViewParm = (HashMap<String, String>) getIntent().getSerializableExtra(
                "WebViewParm");
        if (webViewParm != null) {
            // Only the exact string "true" in WebViewParm turns canSetTitleAuto on, which keeps
            // page titles from replacing the bar title.
            canSetTitleAuto = TextUtils.equals("true", webViewParm.get("canSetTitleAuto"));
        }
        autoPlayMedia = intent.getBooleanExtra("H5_AUTO_PLAY_MEDIA", true);
        getWeburl();
        // Pages on an allowed host start with close and more hidden; the hideMoreBtn extra can
        // hide more for any page.
        if (isIbeiliao) {
            btnOff.setVisibility(View.GONE);
            btnMore.setVisibility(View.GONE);
        }
        if (intent.getBooleanExtra("hideMoreBtn", false)) {
            btnMore.setVisibility(View.INVISIBLE);
        }

        // After recreation the saved history is restored; otherwise weburl is loaded, and an empty
        // weburl leaves the view blank.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
        	if(!TextUtils.isEmpty(weburl)) {
        		webView.loadUrl(weburl);
        	}
        }
        webView.setZoom(zoomEnable);
        initSwipeFinishAty();
        version = AppUtils2.getAppVersion(this);
        // Exposes every @JavascriptInterface method of this activity to the page under the name
        // beiliao.
        webView.addJavascriptInterface(this, BEILIAO);
        initWebChromeClient();
        UrlWebViewClient client = new UrlWebViewClient();
        // GlobalState.classNames are appended to the built-in schemes that UrlWebViewClient hands
        // to other apps.
        client.setCustomSchemes(GlobalState.classNames);
        webView.setWebViewClient(client);
        // A pay page shows back and close, hides more and removes share.
        isPayH5 = intent.getBooleanExtra("H5_PAY", false);
        if(isPayH5) {
        	isPayH5 = false;
        	backBtn.setVisibility(View.VISIBLE);
        	btnMore.setVisibility(View.INVISIBLE);
        	btnShare.setVisibility(View.GONE);
        	btnOff.setVisibility(View.VISIBLE);
        }

        setTitleColorWithStatusBar();
    }

    /**
     * Applies the skin's nav and text colors to the status bar and title views when weburl matches
     * the skin's webRegex, otherwise the default status bar. A null style, a null weburl or a bad
     * pattern throws inside the try and counts as no match; white and the title text color are
     * passed to ColorUtils as defaults for unparsable colors.
     */
    protected void setTitleColorWithStatusBar() {
        KindergartenStyleBean kindergartenStyleBean = SkinManager.getStyle(this);
        boolean matches = false;
        try {
            matches = Pattern.matches(kindergartenStyleBean.webRegex, weburl);
        } catch (Exception ex) {

        }
        if (kindergartenStyleBean != null && matches) {
            int defaultColor = getResources().getColor(R.color.white);

            int defaultTitleColor = getResources().getColor(R.color.text_title);
            int navColor = ColorUtils.parseColor(kindergartenStyleBean.navColor, defaultColor);
            int textColor = ColorUtils.parseColor(kindergartenStyleBean.navTextColor, defaultTitleColor);
            setStatusBarColor(navColor);
            ViewHelper.of(mContentView).
                    setBgColor(R.id.rel_title_bar, navColor).
                    setTextColor(R.id.text_left, textColor).
                    setTextColor(R.id.text_back, textColor).
                    setTextColor(R.id.webview_off, textColor).
                    setTextColor(R.id.webview_title, textColor).
                    setTextColor(R.id.webview_share, textColor).
                    setTextColor(R.id.webview_right, textColor).
                    setTextColor(R.id.tv_title_center, textColor);
            // The divider under the bar is hidden while the skin colors are in use.
            view_top_line.setVisibility(View.INVISIBLE);


        } else {
            setStatusBarDefault();
        }
    }

    /**
     * Turns off swipe-to-close when weburl equals the glturl of any contact held by
     * ManagerAppState; the check only runs while that state is active and stops at the first
     * match.
     */
    private void initSwipeFinishAty() {
        if (ManagerAppState.getInstance().active) {
            SimpleArrayMap<String, ContactInfoParseBean.ContactInfoData> contactInfos = ManagerAppState
                    .getInstance().contactInfos;
            int num = contactInfos.size();

            for (int i = 0; i < num; i++) {
                String key = contactInfos.keyAt(i);
                ContactInfoParseBean.ContactInfoData contacterInfo = contactInfos.get(key);

                if (TextUtils.equals(weburl, contacterInfo.glturl)) {
                    mSwipeBackLayout.setEnableGesture(false);
                    return;
                }
            }
        }
    }

    /**
     * Shows the title in the centered view and hides the left-aligned one while still giving it
     * the same text. Nothing changes if the bar is hidden, a view is missing or the title is
     * empty, so a title set while the bar is hidden is not shown by a later showTopBar.
     */
    private void initTitleView(String title) {
        if (rel_title_bar != null
                && rel_title_bar.getVisibility() == View.VISIBLE
                && titleTextView != null && tv_title_center != null && !TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.INVISIBLE);
            tv_title_center.setVisibility(View.VISIBLE);
            tv_title_center.setText(title);
            titleTextView.setText(title);
        }
    }

    /**
     * X5 gets PlainChromeClient; the system WebView gets FullscreenChromeClient, which is given
     * parent and videoLayout for full-screen video and changes orientation in onFullscreenChanged.
     */
    protected void initWebChromeClient() {
        if (mIsX5Enabled)
            webView.setWebChromeClient(new PlainChromeClient());
        else
            webView.setWebChromeClient(new FullscreenChromeClient(WebviewAct.this , parent, videoLayout));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onRotationChanged(newConfig);
    }

    // Without X5, briefly shows and dismisses a helper dialog when back in portrait;
    // then applies the status bar colors for the current rotation.
    private void onRotationChanged(Configuration newConfig) {
        if (!mIsX5Enabled && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mAssistDialog == null) {
                mAssistDialog = new AlertDialog.Builder(this).create();
            }
            try {
                mAssistDialog.show();
                mAssistDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Rotation 90 or 270 gets a black status bar; any other rotation reapplies the skin or
        // default colors.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            setStatusBarColor(Color.BLACK);
            setStatusBarFontColor(false);
        } else {
            setTitleColorWithStatusBar();
        }
    }

    /**
     * Routes results back to the page. Request 1 feeds picked files to the pending upload
     * callback, 888 with result 999 passes selected images to the bridge, and the member picker,
     * login, 666 and 1000 results become calls of the page callback named in WEB_CALLBACK. Every
     * result is also passed to UMShareAPI so share dialogs get theirs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // photosType chooses which picker launchImagePicker opened, so it decides how the
            // result is read: zero or less reads MediaSelectActivity picks from MediaCache, above
            // zero reads a system chooser Uri.
            if (photosType <= 0)
                uploadImgFromMyPhotos();
            else
                uploadImgFromSysPhotos(resultCode, intent);
        } else if (requestCode == 888) {
            if(resultCode == 999) {
        		if(intent != null)
        			mWebViewPresenter.onImagesSelected(intent);
        	}
        } else if (resultCode == RESULT_OK && requestCode == REQEUSTCODE_CHOOSE_MEMBER) {
            if (intent != null) {
                String receiveMembers = "";
                String callbackName = intent.getStringExtra("WEB_CALLBACK");
                List<SelectGroupMemberViewBean> list = (List<SelectGroupMemberViewBean>) intent.getSerializableExtra("INTENT_SELECTED_MEMBER");
                // A null list sends an empty string, an empty list sends [], otherwise a JSON
                // array with HTML escaping off, so a name containing < or & stays literal instead
                // of becoming a unicode escape.
                if (list != null) {
                    if (list.isEmpty()) {
                        receiveMembers = "[]";
                    } else {
                        receiveMembers = new GsonBuilder().disableHtmlEscaping().create().toJson(list);
                    }
                }
                // Falls back to receiveNotifyMembers when the picker returned no callback name.
                mWebViewPresenter.callJsCallback(true, receiveMembers, TextUtils.isEmpty(callbackName) ? "receiveNotifyMembers" : callbackName);
            }

        } else if (resultCode == RESULT_OK
                && requestCode == REQEUSTCODE_SHOW_LOGIN) {
            if (intent != null) {
                String callback = intent.getStringExtra("WEB_CALLBACK");
                String callbackParam = intent.getStringExtra("WEB_CALLBACK_PARAM");

                // A null callback name or parameter becomes an empty string.
                mWebViewPresenter.callJsCallback(true, callbackParam == null ? "" : callbackParam, callback == null ? "" : callback);
            }
        } else if (resultCode == RESULT_OK && requestCode == 666) {
            if (intent != null) {
                String callback = intent.getStringExtra("WEB_CALLBACK");
                mWebViewPresenter.callJsCallback(true, "", callback);
            }
        } else if (resultCode == RESULT_OK && requestCode == 1000) {
            String callbackName = intent.getStringExtra("WEB_CALLBACK");

            ArrayList<NoticeParamBean.Notice> mNotice = (ArrayList<NoticeParamBean.Notice>) intent.getSerializableExtra("allClasses");
            String noticesJson = "";
            // A null or empty class list sends an empty string instead of a JSON array.
            if (!ClickGuard.isEmpty(mNotice)) {
                noticesJson = GsonUtil.toJson(mNotice);
            }
            mWebViewPresenter.callJsCallback(true, noticesJson, callbackName);
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Answers the pending upload callback with the chosen Uri, the single-file one first. A cancel
     * or missing data is answered with null, which ends the page's file request so it can be
     * opened again; each callback is cleared after use.
     */
    private void uploadImgFromSysPhotos(int resultCode, Intent intent) {

        if (null != mUploadMessage) {
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent
                    .getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (null != mValueCallback) {
            Uri[] uris = new Uri[]{intent == null || resultCode != RESULT_OK ? null : intent.getData()};
            mValueCallback.onReceiveValue(uris[0] != null ? uris : null);
            mValueCallback = null;
        }
    }

    /**
     * Takes the picks from MediaCache: all Uris for the multi-file callback or one Uri for the
     * single-file callback, checking the multi-file one first and clearing whichever was used.
     */
    private void uploadImgFromMyPhotos() {

        if (null != mValueCallback) {
            Uri[] uris = MediaCache.getUris();
            if (uris != null)
                mValueCallback.onReceiveValue(uris);
            mValueCallback = null;
        } else if (null != mUploadMessage) {
            Uri uri = MediaCache.getUri();
            mUploadMessage.onReceiveValue(uri);

            mUploadMessage = null;
        }
    }

    /**
     * Pending file-upload callbacks set by FileChooserHelper: mUploadMessage for single-file
     * requests, mValueCallback for onShowFileChooser; each result answers at most one of them.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mValueCallback;

    /**
     * Copies the page's title into the bar unless canSetTitleAuto is set or it equals myTitle. A
     * null title or one containing web is replaced by a fixed fallback text; e.g. a title "my web
     * page" shows the fallback, while "News" is shown as is.
     */
    private void setTitleText(com.tencent.smtt.sdk.WebView webView) {
        String title = webView.getTitle();
        if (canSetTitleAuto || TextUtils.equals(myTitle, title))
            return;
        myTitle = title != null && !title.contains("web") ? title : "\u627e\u4e0d\u5230\u7f51\u9875";
        initTitleView(myTitle);
    }

    /**
     * Parses json as SelectGroupMemberViewBean entries to preselect and opens the member picker
     * route with select type 2 for REQEUSTCODE_CHOOSE_MEMBER. callback is passed as WEB_CALLBACK,
     * the key onActivityResult reads the reply target from.
     */
    @JavascriptInterface
    public void chooseUsers(String chosenRecords, String json, String callback) {
        List<SelectGroupMemberViewBean> list =
                (List<SelectGroupMemberViewBean>) GsonUtil.fromJsonList(json,
                        new com.google.gson.reflect.TypeToken<List<SelectGroupMemberViewBean>>() {
                        }.getType());
        Bundle bundle = new Bundle();
        if (list != null)
            bundle.putSerializable("INTENT_CHECKED_MEMBER", (ArrayList) list);
        bundle.putInt("INTENT_SELECT_TYPE", 2);
        bundle.putString("WEB_CALLBACK", callback);
        bundle.putString("INTENT_SELECTED_MEMBER_TITLE", getString(R.string.bm_chat_choose_user_receive));
        ActivityRouter.open(context, "com.ralvodor.app.contact.selectgroupmember", bundle, REQEUSTCODE_CHOOSE_MEMBER);
    }

    /**
     * Takes the kindergarten id and class list from the intent extras kid and CheckinClassBeans;
     * if either is missing, both come from the current kindergarten's type and
     * NotificationDataCache, and with no current kindergarten the call returns silently. Classes
     * parsed from json are preselected when the list is non-empty, and the picker answers under
     * request code 1000.
     */
    @JavascriptInterface
    public void chooseClasses(String json, String callbackName) {
        String forwardAty = getIntent().getStringExtra("kid");
        ArrayList<CheckinClassBean> classBeans = (ArrayList<CheckinClassBean>) getIntent().getSerializableExtra("CheckinClassBeans");
        if (TextUtils.isEmpty(forwardAty) || classBeans == null) {
            Kindergarten kindergarten = PublishUtils.getCurrentKindergarten();
            if (kindergarten == null) {
                return;
            }
            forwardAty = String.valueOf(kindergarten.type);
            classBeans = NotificationDataCache.getInstance().getClassBeans(forwardAty);
        }
        List<NoticeParamBean.Notice> mNotice =
                (List<NoticeParamBean.Notice>) GsonUtil.fromJsonList(json,
                        new com.google.gson.reflect.TypeToken<List<NoticeParamBean.Notice>>() {
                        }.getType());
        Intent inIntent = new Intent(this, PublishMultiClassSelect.class);

        if (!ClickGuard.isEmpty(mNotice))
            inIntent.putExtra("selectedClasses", (ArrayList<NoticeParamBean.Notice>) mNotice);

        inIntent.putExtra("WEB_CALLBACK", callbackName);
        inIntent.putExtra("CheckinClassBeans", classBeans);
        inIntent.putExtra("classSelectType", 2);
        inIntent.putExtra("CheckinKid", forwardAty);
        inIntent.putExtra("autoFix", false);
        startActivityForResult(inIntent, 1000);
    }

    /**
     * Runs only for allowed hosts; the login result returns under REQEUSTCODE_SHOW_LOGIN.
     */
    @JavascriptInterface
    public void showLogin(String json) {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}
    	
        LoginActivity.startActivityForShowLogin(this, json, REQEUSTCODE_SHOW_LOGIN);
    }

    /**
     * Returns the WEB_DIALOG_INFO extra, or an empty string when it is absent or the bridge is
     * disabled.
     */
    @JavascriptInterface
    public String getDialogInfo() {
    	if(!mWebViewPresenter.isEnabled()) {
    		return "";
    	}

        String info = getIntent().getStringExtra("WEB_DIALOG_INFO");
        return info == null ? "" : info;
    }

    /**
     * Ends the activity with RESULT_OK, returning the page's json and passing
     * INTENT_WEB_PARAMS_TRANSFER through unchanged to the caller.
     */
    @JavascriptInterface
    public void sendAnswer(String json) {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}

        Intent intent = new Intent();
        intent.putExtra("INTENT_MESSAGE_ANSWER", json);
        intent.putExtra("INTENT_WEB_PARAMS_TRANSFER", getIntent().getSerializableExtra("INTENT_WEB_PARAMS_TRANSFER"));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {

        // Posted before unregistering; registered WebviewAct instances handle it in
        // onEventMainThread and pass the title to their page's newWebviewCallback.
        WebviewCallbackEvent event = new WebviewCallbackEvent();
        event.code = 0;
        event.title = newWebTitle;
        EventBus.post(event);

        if (webView != null) {
            // The WebView is detached from its container before destroy, and both references are
            // dropped.
            rel_container.removeView(webView);
            webView.destroy();
            webView = null;
            rel_container = null;
        }

        if (webviewHandler != null) {
            // Removes queued messages and callbacks so none of them runs against the destroyed
            // views.
            webviewHandler.removeCallbacksAndMessages(null);
            webviewHandler = null;
        }
        
        EventBus.unregister(this);
        super.onDestroy();
        UMShareAPI.get(this).release();
        LogUtil.info("WebViewAct destory call");
        
    }

    /**
     * Runs the named global function in the page with no arguments, e.g. a method name refresh
     * becomes javascript:refresh();.
     */
    public void onEvent(JsCallEvent event) {
        LogUtil.debug(event.toString());
        webView.loadUrl(String.format("javascript:%s();", event.getMethodName()));
    }

    /**
     * Back resolves in this order: finish on a pay page; the nav-bar back callback if setupNavBar
     * gave one; the page function from jsSetBack when type is 1; otherwise doBack, which steps
     * back in history or finishes.
     */
    @Override
    public void onBackPressed() {
        if(isPayH5) {
        	finish();

        }else {

           if (setBackMethod && backTitleButton != null) {
               btnBackMethod(backTitleButton);
               return;
           }
          if (type == 1 && !TextUtils.isEmpty(method))
			webView.loadUrl(String.format("javascript:%s();", method));
           else
                doBack();
        }
    }

    private void getWeburl() {
        weburl = getIntent().getStringExtra("weburl");
        if (weburl == null) {
            Uri uri = getIntent().getData();
            if (uri != null)
                weburl = uri.toString().substring(23);
        }
    	if(TextUtils.isEmpty(weburl)) {
    		weburl = "";
    	}else {
    		if(weburl.startsWith("www.")) 
    			weburl = "http://" + weburl;
            if (getIntent().getBooleanExtra("encoded", true))
                weburl = "http://m.kidchat.example/link/"
                        + new String(Base64.encode(
                        weburl.getBytes(), Base64.DEFAULT));

            matchIbeiliao(weburl);
    	}
        tryOpenAutoPlayMedia();
        LogUtil.debug(getClass().getSimpleName(), "weburl=" + weburl);
    }
    
    /**
     * Lets media start without a user gesture only for allowed-host pages, only when
     * H5_AUTO_PLAY_MEDIA left it on, and only on API 17 or higher where the setting exists.
     */
    private void tryOpenAutoPlayMedia() {
    	if(!isIbeiliao || !autoPlayMedia || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
    		return;
    	
    	webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * Sets isIbeiliao and the bridge's enabled flag from whether the URL's host is in
     * GlobalState.classIds; a URL with no host gives false. Because it runs again for every http
     * or https link in shouldOverrideUrlLoading, each gated bridge method follows the page last
     * reached that way.
     */
    private void matchIbeiliao(String url) {
        String host = UriPathUtils.getHostFromUrl(url);
        isIbeiliao = !TextUtils.isEmpty(host) ? AllowedHostMatcher.isAllowedHost(GlobalState.classIds,
                host) : false;
        mWebViewPresenter.enabled = isIbeiliao;
    }

    /**
     * Gives a TextView the icon font from h5_icon_font.ttf in the app directory when that file
     * exists and loads. Otherwise it uses the bundled icon font from TextFont and resets the
     * stored H5_TTF_URL to an empty string. The File object is made once, but the font is read
     * from disk on each call.
     */
    public void setTvIconType(TextView tvIconText) {
        if (h5_ttf_file == null) {
            h5_ttf_file = new File(StorageUtils.getAppDir() + "/h5_icon_font.ttf");
        }
        boolean isExist = h5_ttf_file.exists();
        Typeface typeface = null;
        if (isExist) {
            try {
                typeface = Typeface.createFromFile(h5_ttf_file);
                LogUtil.info("/h5_icon_font,\u5b58\u5728");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (typeface == null) {
            typeface = TextFont.IconFontHolder.getTypeface(context);
            SharedPrefs.putString("H5_TTF_URL", "");
            LogUtil.info("/h5_icon_font,\u4e0d\u5b58\u5728\u6216\u8bfb\u53d6\u5b58\u5728\u5f02\u5e38");
        }
        if (typeface != null)
            tvIconText.setTypeface(typeface);
    }

    /**
     * Page-view and stat reports go to the bridge without the enabled check.
     */
    @JavascriptInterface
    public void countPV(String url, String title) {
        if (mWebViewPresenter != null)
             mWebViewPresenter.trackPageView(url, title);
    }

    @JavascriptInterface
    public void stat(String url) {
        if (mWebViewPresenter != null)
             mWebViewPresenter.trackWebStat(url);
    }

    /**
     * Opens another page through the bridge; not gated by the enabled check.
     */
    @JavascriptInterface
    public void newWebview(String url, String title) {
        mWebViewPresenter.openWebView(url, title);
    }

    @JavascriptInterface
    public void setSliderClose(int flag) {
        mWebViewPresenter.setSwipeBackEnabled(mSwipeBackLayout, flag);
    }

    /**
     * Reads title, description and three times in seconds from json and saves a calendar event.
     * Each time is multiplied by 1000 into milliseconds, e.g. 90 becomes 90000, and a missing key
     * gives 0. Bad JSON or a failed save is only logged.
     */
    @JavascriptInterface
    public void setCalendarEvent(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            CalendarHelper.EventBuilder
                    .builder()
                    .setTitle(jsonObject.optString("title"))
                    .setDescription(jsonObject.optString("description"))
                    .setStartTime(jsonObject.optLong("startTime") * 1000)
                    .setEndTime(jsonObject.optLong("endTime") * 1000)
                    .setReminderTime(jsonObject.optLong("reminderTime") * 1000)
                    .save(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only shows message as a toast through the bridge.
     */
    @JavascriptInterface
    public void logout(String message) {
        mWebViewPresenter.showToast(message);
    }

    @JavascriptInterface
    public void payResult(int code, String message) {
        mWebViewPresenter.notifyPayFailed(code, message);
    }

    /**
     * Sets canSetTitleAuto first, so later page titles no longer replace the bar title even when
     * the JSON is empty or unparsable. Parsing runs on the calling JavaScript thread and the view
     * work is posted to the main thread; a non-empty navigationBarTitle replaces the title, then
     * both button rows are rebuilt.
     */
    @JavascriptInterface
    public void setupNavBar(String navBarJsonStr) {
        if(!mWebViewPresenter.isEnabled()) {
        	return;
        }
        canSetTitleAuto = true;
        LogUtil.info("navbar == " + navBarJsonStr);
        if (!TextUtils.isEmpty(navBarJsonStr)) {
            final WebviewTitleParseBean titleBean = GsonUtil.fromJson(navBarJsonStr, WebviewTitleParseBean.class);
            webviewHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (titleBean != null && !TextUtils.isEmpty(titleBean.navigationBarTitle)) {
                        initTitleView(titleBean.navigationBarTitle);
                    }
                    if (titleBean == null)
                        return;
                    setWebNavBarLeftBtn(titleBean);
                    setWebNavBarRightBtn(titleBean);
                }
            });
        }
    }

    /**
     * Rebuilds share (index 0) and more (index 1) from rightButtons, reading at most two entries,
     * so three entries still fill only these two. Both start gone; an entry with a style is shown,
     * icon style gets the icon font and title style the default typeface, and an unknown style
     * keeps its old text. A shown button with a callback runs it through btnBackMethod; without
     * one its listener is removed, so it no longer reaches onClick.
     */
    private void setWebNavBarRightBtn(WebviewTitleParseBean bean) {
        rightbtns[0].setVisibility(View.GONE);
        rightbtns[1].setVisibility(View.GONE);
        if (bean.rightButtons != null && !bean.rightButtons.isEmpty()) {
            int count = Math.min(bean.rightButtons.size(), rightbtns.length);
            for (int postion = 0;
                 postion < count; postion++) {
                final WebviewTitleParseBean.TitleButton button = bean.rightButtons.get(postion);
                if (button != null && !TextUtils.isEmpty(button.style)) {
                    rightbtns[postion].setVisibility(View.VISIBLE);
                    TextView tvRight = (TextView) rightbtns[postion];
                    // Slot 1 gets 5 dp on the left, or 24 dp left and 5 dp right when it shows an
                    // icon; slot 0 has no padding.
                    if (postion == 1) {
                        tvRight.setPadding(dp_5, 0, 0, 0);
                    } else {
                        tvRight.setPadding(0, 0, 0, 0);
                    }
                    switch (button.style) {
                        case ICON_STYLE:
                            if (!TextUtils.isEmpty(button.icon)) {
                                setTvIconType(tvRight);
                                tvRight.setText(button.icon);
                                if (postion == 1)
                                    tvRight.setPadding(dp_24, 0, dp_5, 0);
                            }
                            break;
                        case TITLE_STYLE:
                            if (!TextUtils.isEmpty(button.title)) {
                                tvRight.setTypeface(Typeface.DEFAULT);
                                tvRight.setText(button.title);
                            }
                            break;
                    }
                } else {
                    // An entry with no style hides slot 0 entirely but keeps slot 1's space with
                    // INVISIBLE.
                    if (postion == 0)
                        rightbtns[postion].setVisibility(View.GONE);
                    else
                        rightbtns[postion].setVisibility(View.INVISIBLE);
                }
                if (rightbtns[postion].getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(button.callback))
                        rightbtns[postion].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                btnBackMethod(button);
                            }
                        });
                    else {
                        rightbtns[postion].setOnClickListener(null);
                    }
                }
            }
        }

    }

    /**
     * Rebuilds back (index 0) and close (index 1) from leftButtons, reading at most two. Back
     * starts invisible and close gone, so an empty or missing list leaves no back button. Slot 0
     * is a composite whose text_left shows an icon glyph and text_back a label.
     */
    private void setWebNavBarLeftBtn(final WebviewTitleParseBean bean) {
        leftbtns[0].setVisibility(View.INVISIBLE);
        leftbtns[1].setVisibility(View.GONE);
        if (bean.leftButtons != null && !bean.leftButtons.isEmpty()) {
            int count = Math.min(bean.leftButtons.size(), leftbtns.length);
            for (int postion = 0;
                 postion < count; postion++) {
                final WebviewTitleParseBean.TitleButton button = bean.leftButtons.get(postion);
                if (button != null && !TextUtils.isEmpty(button.style)) {
                    leftbtns[postion].setVisibility(View.VISIBLE);
                    if (postion == 0) {
                        // A page-defined back button clears isPayH5, so back no longer finishes at
                        // once.
                        isPayH5 = false;
                        View view = leftbtns[postion];
                        TextView tvLeft = (TextView) view.findViewById(R.id.text_left);
                        TextView tvBack = (TextView) view.findViewById(R.id.text_back);
                        tvBack.setVisibility(View.VISIBLE);
                        tvLeft.setVisibility(View.VISIBLE);

                        tvLeft.setPadding(0, 0, dp_5, 0);
                        // title shows only the label, icon only the glyph with extra right
                        // padding, both sets whichever of title and icon is given, and back or any
                        // other style shows the fixed back label and glyph.
                        switch (button.style) {
                            case TITLE_STYLE:
                                if (!TextUtils.isEmpty(button.title)) {
                                    tvBack.setText(button.title);
                                }
                                tvLeft.setVisibility(View.GONE);
                                break;
                            case ICON_STYLE:
                                if (!TextUtils.isEmpty(button.icon)) {
                                    tvLeft.setText(button.icon);
                                    tvLeft.setPadding(dp_5, 0, dp_24, 0);
                                }
                                tvBack.setVisibility(View.GONE);

                                break;
                            case BOTH_STYLE:
                                if (!TextUtils.isEmpty(button.title)) {
                                    tvBack.setText(button.title);
                                }
                                if (!TextUtils.isEmpty(button.icon)) {
                                    tvLeft.setText(button.icon);
                                }
                                break;
                            case BACK_STYLE:
                            default:
                                tvBack.setText(R.string.back);
                                tvLeft.setText("U");
                                break;
                        }
                    } else {
                        TextView tvRight = (TextView) leftbtns[postion];
                        tvRight.setPadding(dp_5, 0, 0, 0);
                        switch (button.style) {
                            case ICON_STYLE:
                                if (!TextUtils.isEmpty(button.icon)) {
                                    setTvIconType(tvRight);
                                    tvRight.setText(button.icon);
                                    // isShown is true only if the back label and all its ancestors
                                    // are visible; close gets 24 dp left padding when the label is
                                    // showing, none otherwise.
                                    if (leftbtns[0].findViewById(R.id.text_back).isShown())
                                        tvRight.setPadding(dp_24, 0, dp_5, 0);
                                    else
                                        tvRight.setPadding(0, 0, dp_5, 0);
                                }
                                break;
                            case TITLE_STYLE:
                                if (!TextUtils.isEmpty(button.title)) {
                                    tvRight.setTypeface(Typeface.DEFAULT);
                                    tvRight.setText(button.title);
                                }
                                break;
                        }
                    }
                }
                if (leftbtns[postion].getVisibility() == View.VISIBLE) {
                    if (postion == 0) {
                        // type -1 cancels any jsSetBack handler, so onBackPressed uses the nav-bar
                        // callback or doBack.
                        type = -1;
                        if (!TextUtils.isEmpty(button.callback)) {
                            setBackMethod = true;
                            // Stored so the hardware back key runs the same callback as a click.
                            backTitleButton = button;
                            leftbtns[postion].setOnClickListener(new View.OnClickListener() {
                            	@Override
                            	public void onClick(View v) {
                            		btnBackMethod(button);
                            	}
                            });
                        }else {
                        	// Without a callback the button goes back to onClick, which calls
                        	// onBackPressed; setBackMethod is cleared so back no longer runs an
                        	// older callback.
                        	leftbtns[postion].setOnClickListener(this);
                        	setBackMethod = false;
                        }
                    } else {
                        if (!TextUtils.isEmpty(button.callback))
                            leftbtns[postion].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    btnBackMethod(button);
                                }
                            });
                        else {
                            leftbtns[postion].setOnClickListener(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs callback('callbackParameters') in the page, with an empty argument when none is given;
     * e.g. callback goBack with parameters 3 gives javascript:goBack('3'). The parameter text is
     * placed between the single quotes as it stands. After a load error the activity finishes
     * instead.
     */
    private void btnBackMethod(WebviewTitleParseBean.TitleButton button) {
        if(webError) {
        	finish();
        	return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append(button.callback);
        builder.append("('");
        String parameter = TextUtils.isEmpty(button.callbackParameters) ? "" : button.callbackParameters;
        builder.append(parameter);
        builder.append("')");
        LogUtil.info("navbar url == " + builder.toString());
        webView.loadUrl(builder.toString());
    }

    @JavascriptInterface
    public void playVideoOnlineAndroid(String url) {
        mWebViewPresenter.playVideo(url);
    }

    /**
     * Only type 0, share-button control, is handled; a null or unparsable bean is ignored.
     */
    @JavascriptInterface
    public void jsSetControl(int type, String jsonStr) {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}
    	
        final JsWebViewParseBean bean = (JsWebViewParseBean) GsonUtil.fromJsonSafe(jsonStr, JsWebViewParseBean.class);
        LogUtil.info("type = " + type +"\njsonStr == " + jsonStr);
        if (bean == null) {
            return;
        }
        switch (type) {
            case 0:
                setBtnShareState(bean);
                break;
        }
    }
    
    /**
     * Runs on the main thread. With show 1 and a url, the share payload is stored; if more is
     * visible the separate share button appears and more keeps opening the page menu, otherwise
     * more is relabeled as share and shares directly. Any other value hides the share button but
     * leaves a relabeled more button as it is.
     */
    private void setBtnShareState(final JsWebViewParseBean bean) {
        webviewHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bean.show == 1 && !TextUtils.isEmpty(bean.url)) {

                    setShareContent(bean.url, bean.title, bean.image, bean.content);
                    if (btnMore.getVisibility() == View.VISIBLE) {
                        btnShare.setVisibility(View.VISIBLE);
                        btnMortType = 0;
                    } else {
                        btnShare.setVisibility(View.GONE);
                        btnMore.setText(R.string.share);
                        btnMore.setVisibility(View.VISIBLE);
                        btnMortType = 1;
                    }
                } else {
                    btnShare.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Posted to the UI thread because WebView navigation must run there and bridge calls do not.
     * Going back sets isGoBack so onPageFinished can reload a page registered by backReload; with
     * no history the activity finishes.
     */
    @JavascriptInterface
    public void doBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null && webView.canGoBack()) {
                	isGoBack = true;
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * URLs registered through backReload; a page in this list is reloaded when doBack returns to
     * it. Entries are unique and stay for the activity's lifetime.
     */
    private ArrayList<String> mArrayListBackReloadUrl = new ArrayList<String>();

    /**
     * Asks that the URL of the next finished page be recorded for reload on return; ignored while
     * a back navigation is under way.
     */
    @JavascriptInterface
    public void backReload(String filter) {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}

    	if (webView != null && !isGoBack)
            canAddBackUrl = true;
    }

    @JavascriptInterface
    public void closeWindow() {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}

        finish();
    }

    /**
     * Posts CloseWindowEvent with the callback name before finishing, so a listener can answer its
     * own page.
     */
    @JavascriptInterface
    public void closeWindow(String callback) {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}

        EventBus.post(new CloseWindowEvent(callback));
        finish();
    }

    /**
     * Returns the bridge's device id rather than the app version.
     */
    @JavascriptInterface
    public String getVersion() {

        return mWebViewPresenter.getDeviceId();
    }

    @JavascriptInterface
    public String getMobileInfo() {

        return mWebViewPresenter.getMobileInfo(version);
    }

    /**
     * Set by setSelectImgMax: the most images the app's picker may return, and the picker kind,
     * where zero or less uses MediaSelectActivity and above zero the system content chooser.
     */
    private int selectImgMax = 1;
    private int photosType = 0;

    @JavascriptInterface
    public void setSelectImgMax(int max, int type) {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}
        selectImgMax = max;
        photosType = type;
    }

    /**
     * Like the show and hide calls below, this only queues a message, so it has no effect when the
     * bridge is disabled.
     */
    @JavascriptInterface
    public void showKeyboard() {
        webviewHandler.sendEmptyMessage(MSG_SHOWKEYBOARD);

    }

    @JavascriptInterface
    public void showCloseButton() {
        webviewHandler.sendEmptyMessage(MSG_SHOWCLOSEBUTTON);
    }

    @JavascriptInterface
    public void hideCloseButton() {
        webviewHandler.sendEmptyMessage(MSG_HIDECLOSEBUTTON);
    }

    @JavascriptInterface
    public void hideMoreButton() {
        webviewHandler.sendEmptyMessage(MSG_HIDEMOREBUTTON);
    }

    @JavascriptInterface
    public void showMoreButton() {
        webviewHandler.sendEmptyMessage(MSG_SHOWMOREBUTTON);
    }

    @JavascriptInterface
    public void showToast(int duration, String message) {
        mWebViewPresenter.showToastByType(duration, message);
    }

    /**
     * Joins WebViewParm as key=value pairs with & and drops the trailing &, e.g. {a=1, b=2} gives
     * a=1&b=2 in the map's iteration order. Returns an empty string for a disallowed host, a
     * missing map or an empty map.
     */
    @JavascriptInterface
    public String getParm() {

        if (!isIbeiliao)
            return "";
        StringBuffer parmStr = new StringBuffer();
        if (webViewParm != null) {
            for (Map.Entry entry : webViewParm.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                LogUtil.debug(key + "=" + value + "&");
                parmStr.append(key + "=" + value + "&");
            }
            return !TextUtils.isEmpty(parmStr.toString()) ? parmStr.toString().substring(0, parmStr.toString().length() - 1) : "";
        }
        return parmStr.toString();
    }

    @JavascriptInterface
    public void copyToClipboard(String text) {
        mWebViewPresenter.copyToClipboard(text);
    }

    /**
     * Stores the payload and opens the share sheet through webviewHandler, so nothing opens when
     * the bridge is disabled.
     */
    @JavascriptInterface
    public void showShareBar(String url, String myTitle,
                             String image, String content) {
        setShareContent(url, myTitle, image, content);
        webviewHandler.sendEmptyMessage(MSG_SHOWSHAREBAR);
    }

    /**
     * sharePlatforms is a comma-separated list, e.g. a,b limits the sheet to a and b; empty keeps
     * the default list. This posts a Runnable, which does not pass through handleMessage's enabled
     * check.
     */
    @JavascriptInterface
    public void showShareBar(final String url, final String myTitle, final String image, final String content, final String sharePlatforms) {
        setShareContent(url, myTitle, image, content);
        webviewHandler.post(new Runnable() {
            @Override
            public void run() {
                ShareUtil.ShareParams params = ShareUtil.ShareParams.create();
                if (!TextUtils.isEmpty(sharePlatforms))
                    params.setPlatforms(Arrays.asList(sharePlatforms.split(",")));
                ShareUtil.showShareDialog(WebviewAct.this, params.setType(2).setTitle(myTitle).setContent(content).setImagePath(image).setLink(url).setExtraText("").setMode(6).setPosition(-1).setShowOthers(true));
            }
        });
    }

    /**
     * Also overwrites myTitle, the value setTitleText compares page titles with and
     * onReceivedError shows.
     */
    private void setShareContent(String url, String myTitle,
                                 String image, String content) {
        this.url = url;
        this.myTitle = myTitle;
        this.image = image;
        this.content = content;
    }

    @JavascriptInterface
    public void showTopBar() {
        webviewHandler.sendEmptyMessage(MSG_SHOWTOPBAR);
    }

    @JavascriptInterface
    public void hiddeTopBar() {
        webviewHandler.sendEmptyMessage(MSG_HIDETOPBAR);
    }

    @JavascriptInterface
    public String getOpenid() {
        if (!mWebViewPresenter.isEnabled()) {
            return "";
        }
        return mWebViewPresenter.getOpenId();
    }

    @JavascriptInterface
    public void refreshList(int type, int isRefresh) {
        mWebViewPresenter.postEventAndFinish(type, isRefresh);
    }

    @JavascriptInterface
    public String isUserLogin() {
        return mWebViewPresenter.getFlagString();
    }

    @JavascriptInterface
    public void call(String number) {

        mWebViewPresenter.dialPhone(number);
    }

    @JavascriptInterface
    public String getUserInfo() {
        return mWebViewPresenter.getUserInfo(isIbeiliao, version);
    }

    /**
     * Returns JSON with nick and mobile from SharedPrefs, plus kindergartenname and kindergartenid
     * when a current class is set; an empty string when the bridge is disabled.
     */
    @JavascriptInterface
    public String getKindergartenInfo() {
        if (!mWebViewPresenter.isEnabled()) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        CheckinClassBean bean = GlobalState.currentCheckinClass;
        try {
            jsonObject.put("nick", SharedPrefs.getString("userName", ""));
            jsonObject.put("mobile", SharedPrefs.getString("mobile", ""));
            if (bean != null) {
                jsonObject.put("kindergartenname", bean.kindergartenname);
                jsonObject.put("kindergartenid", bean.kindergartenid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    
    @JavascriptInterface
    public void pay2(String url) {

	    mWebViewPresenter.startPay(url);
    }

    @JavascriptInterface
    public void pay(String payInfo, int payType) {
        mWebViewPresenter.startPayWithType(payInfo, payType);
    }

    @JavascriptInterface
    public void rechargeBLWallet(String uid) {
        mWebViewPresenter.openWallet(uid);
    }

    /**
     * With type 1 and a non-empty method, later back presses run javascript:method(); instead of
     * navigating. Also clears isPayH5; a later setupNavBar with a left button resets type to -1.
     */
    @JavascriptInterface
    public void jsSetBack(int type, String method) {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}
    	
        this.type = type;
        this.method = method;
        isPayH5 = false;

    }

    @JavascriptInterface
    public void showConfirmDialog(String payInfo) {
        mWebViewPresenter.showConfirmDialog(payInfo);

    }

    @JavascriptInterface
    public void showBottomMenu(String message) {
        mWebViewPresenter.showBottomMenu(message);
    }

    @JavascriptInterface
    public void callUs(String customer_id) {
        mWebViewPresenter.callPhone(customer_id);
    }

    @JavascriptInterface
    public void contactUs(String message) {
        mWebViewPresenter.sendHelperMessage(message);
    }

    @JavascriptInterface
    public void backToRoot() {
        mWebViewPresenter.openMainTab();
    }

    @JavascriptInterface
    public void showBottomBar() {

    }

    @JavascriptInterface
    public void hideBottomBar() {

    }

    /**
     * The four direct share calls below run only for allowed hosts and pass url, title, content
     * and image straight to ShareUtil.
     */
    @JavascriptInterface
    public void shareToWX(String url, String title, String content, String image) {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}

        ShareUtil.shareToWeChat(context,url, title, content, image);
    }

    @JavascriptInterface
    public void shareToFriend(String url, String title, String content, String image) {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}

        ShareUtil.shareToWeChatTimeline(context, url, title, content, image);
    }

    @JavascriptInterface
    public void shareToQQ(String url, String title, String content, String image) {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}
        ShareUtil.shareToQQ(context, url, title, content, image);
    }

    @JavascriptInterface
    public void shareToQzone(String url, String title, String content, String image) {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}

        ShareUtil.shareToQZone(context, url, title, content, image);
    }

    @JavascriptInterface
    public void contactTeacher(String leftUrl, String leftTitle, String rightUrl, String rightTitle) {
    	if(!mWebViewPresenter.isEnabled()) {
    		return;
    	}

        // Passes the kid entry of WebViewParm, or null when there is no map.
        mWebViewPresenter.openTeacherList(leftUrl, leftTitle, rightUrl, rightTitle, webViewParm != null ? webViewParm.get("kid") : null);
    }

    @JavascriptInterface
    public void isLuckey() {
        mWebViewPresenter.openFreeCallCenter();
    }

    @JavascriptInterface
    public void seeManInfo(String json) {
        mWebViewPresenter.forwardToManager(json);
    }

    @JavascriptInterface
    public void imgViewer(String json) {
        mWebViewPresenter.openBigImage(json);
    }

    @JavascriptInterface
    public void forwardContent(String json) {
        mWebViewPresenter.forwardToChatHome(json);
    }

    @JavascriptInterface
    public String uploadImgPrivateSign(String json) {
        return mWebViewPresenter.getPrivateImageUrls(json);
    }

    @JavascriptInterface
    public void uploadImgPrivate(int maxCount) {
        mWebViewPresenter.openCamera(maxCount);
    }

    @JavascriptInterface
    public void uploadImg(int maxCount) {
        mWebViewPresenter.openGallery(maxCount);
    }

    /**
     * Captures the WebView into a PNG in the picture directory. With storage permission it
     * captures on the UI thread, retries with the activity-based capture when X5 is in use and the
     * first try gives null, shows a non-cancelable progress dialog, writes the file on an io
     * thread and reports on the main thread. Without permission it only requests it and shows a
     * toast, so the page must call savePage again.
     */
    @JavascriptInterface
    public void savePage(){
        final WebviewAct activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PermissionChecker.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                        == PermissionChecker.PERMISSION_GRANTED) {

                    final Bitmap bitmap;
                    Bitmap captureBitmap = ShareBitmapUtil.captureWebView(webView);
                    if (captureBitmap == null && isX5Enable()) {
                        captureBitmap = ShareBitmapUtil.captureWebView(WebviewAct.this, webView);
                    }
                    bitmap = captureBitmap;


                    final ProgressDialog dialog = new ProgressDialog(activity);
                    dialog.setMessage(getString(R.string.bm_saving_pic));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    Observable.just(bitmap)
                            .map(new Func1() {
                                @Override
                                public Object call(Object o) {
                                    return saveBitmap((Bitmap) o);
                                }

                                // null: nothing to save, "": writing failed, otherwise the saved path
                                public String saveBitmap(Bitmap bitmap) {
                                    if (bitmap == null) {
                                        return null;
                                    }
                                    String filePth = null;
                                    // Names join PATH_SAVE_PAGE with the current milliseconds,
                                    // e.g. kidchat_page_1234.png, so saves made in different
                                    // milliseconds do not overwrite each other.
                                    filePth = StorageUtils.getPicDir()+ File.separator + PATH_SAVE_PAGE + System.currentTimeMillis() + ".png";
                                    if (BitmapUtil.saveBitmap(filePth, bitmap, true, Bitmap.CompressFormat.PNG) == null) {
                                        return "";
                                    }
                                    return filePth;
                                }

                            })
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new rx.functions.Action1() {
                                @Override
                                public void call(Object o) {
                                    onSaved((String) o);
                                }

                                public void onSaved(String filePath) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // null means no capture, an empty string means the write
                                    // failed, and a path refreshes the gallery so the image shows
                                    // up there.
                                    if (filePath == null) {
                                        ToastUtils.showToast(R.string.error_save_page);
                                    } else if ("".equals(filePath)) {
                                        ToastUtils.showToast(R.string.error_save_page_permission);
                                    } else {
                                        BitmapUtil.refreshGallery(WebviewAct.this, new File(filePath));
                                        ToastUtils.showToast(R.string.ok_save_page);
                                    }
                                }
                            }, new rx.functions.Action1() {
                                @Override
                                public void call(Object o) {
                                    onError((Throwable) o);
                                }

                                // An exception thrown while saving closes the dialog and shows the
                                // general error toast.
                                public void onError(Throwable throwable) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    ToastUtils.showToast(R.string.error_save_page);

                                }
                            });

                } else {
                    String[] strings = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                    PermissionManager.getInstance().requestPermissions(activity, strings, null);
                    ToastUtils.showToast(R.string.permission_require_write_external_storage);
                }

            }
        });
    }

    private boolean isX5Enable() {
        return X5WebInitializer.isX5Inited();
    }

    private static final String PATH_SAVE_PAGE = "kidchat_page_";

    /**
     * A forward with code 0 is reported to the page's forwardContentcallback with the event's url
     * and content.
     */
    public void onEventMainThread(ImmsgEvent event) {
        if (event != null) {
            if (event.code == 0) {
                mWebViewPresenter.callJs(event.url, event.content, "forwardContentcallback");
            }
        }
    }

    /**
     * Code 0 comes from onDestroy of a WebviewAct; the closed page's starting title goes to
     * newWebviewCallback.
     */
    public void onEventMainThread(WebviewCallbackEvent event) {
        if (event != null) {
            if (event.code == 0) {
                mWebViewPresenter.callJsCallback(false, event.title, "newWebviewCallback");
            }
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Chrome client used with the system WebView: file requests and title and progress updates go
     * to a FileChooserHelper, and full-screen video toggles the title bar and orientation.
     */
    protected class FullscreenChromeClient extends VideoWebChromeClient{
    	FileChooserHelper chooser = new FileChooserHelper();
    	
    	public FullscreenChromeClient() {	
    	}

		public FullscreenChromeClient(Activity activity, View normalView,ViewGroup videoFullView) {
			super(activity, normalView, videoFullView);
		}

		public FullscreenChromeClient(Activity activity, View normalView,ViewGroup videoFullView, View loadingView) {
			super(activity, normalView, videoFullView, loadingView);
		}

	    @Override
	    public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
	    	return chooser.showFileChooser(webView, valueCallback, fileChooserParams);
	    }
	    
	    public void setUploadMessage(ValueCallback valueCallback) {
	    	chooser.setUploadMessage(valueCallback);
	    }

	    public void setUploadMessageAccept(ValueCallback valueCallback, String acceptType) {
	    	chooser.setUploadMessageAccept(valueCallback, acceptType);
	    }

	    @Override
	    public void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
	    	chooser.setUploadMessageWithType(valueCallback, acceptType, capture);
	    }

		@Override
		public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String title) {
			super.onReceivedTitle(webView, title);
			
			chooser.updatePageTitle(webView, title);
		}
		
		@Override
		public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int progress) {
			chooser.updateProgress(webView, progress);
	        super.onProgressChanged(webView, progress);
	    }
		
	    @Override
	    protected void onFullscreenChanged(boolean isFullscreen) {
	    	super.onFullscreenChanged(isFullscreen);
	    	
	    	// Entering full screen hides the title bar and forces landscape; leaving shows it
	    	// again and forces portrait.
	    	if(isFullscreen) {
    			webviewHandler.sendEmptyMessage(MSG_HIDETOPBAR);
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	    	}else {
	    		webviewHandler.sendEmptyMessage(MSG_SHOWTOPBAR);
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	    	}
	    }

	}
	
	/**
	 * Chrome client used when X5 is initialized; same file, title and progress handling as
	 * FullscreenChromeClient but no full-screen switching.
	 */
	protected class PlainChromeClient extends WebChromeClient {
		FileChooserHelper chooser = new FileChooserHelper();
		
		public PlainChromeClient() {
		}
		
		@Override
		public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			return chooser.showFileChooser(webView, valueCallback, fileChooserParams);
		}
		public void setUploadMessage(ValueCallback valueCallback) {
			chooser.setUploadMessage(valueCallback);
		}

		public void setUploadMessageAccept(ValueCallback valueCallback, String acceptType) {
			chooser.setUploadMessageAccept(valueCallback, acceptType);
		}
		@Override
		public void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
			chooser.setUploadMessageWithType(valueCallback, acceptType, capture);
		}

		@Override
		public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String title) {
			super.onReceivedTitle(webView, title);
			
			chooser.updatePageTitle(webView, title);
		}

		private void launchImagePicker(int max) {
			chooser.launchImagePicker(max);
		}
		
		@Override
		public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int progress) {
			chooser.updateProgress(webView, progress);
			
	        super.onProgressChanged(webView, progress);
	    }

	}

	/**
	 * Shared by both chrome clients; it writes the activity's pending upload callbacks and starts
	 * the picker whose result onActivityResult routes back to them.
	 */
	class FileChooserHelper {
		/**
		 * Stores the multi-file callback and raises selectImgMax to at least 1, e.g. 0 becomes 1
		 * and 5 stays 5; returning true tells the WebView the request is being handled.
		 */
		boolean showFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
            mValueCallback = callback;
			selectImgMax = selectImgMax > 1 ? selectImgMax : 1;
			launchImagePicker(selectImgMax);
            return true;
		}

		void setUploadMessage(ValueCallback valueCallback) {
            mUploadMessage = valueCallback;
            // Single-file requests reset selectImgMax to 1, which also applies to later multi-file
            // requests until setSelectImgMax is called again.
            selectImgMax = 1;
            launchImagePicker(selectImgMax);
        }

		void setUploadMessageAccept(ValueCallback valueCallback, String acceptType) {
			setUploadMessage(valueCallback);
		}

		void setUploadMessageWithType(ValueCallback valueCallback, String acceptType, String capture) {
			setUploadMessage(valueCallback);
		}
		void updatePageTitle(com.tencent.smtt.sdk.WebView webView, String title) {
			setTitleText(webView);
		}

		void updateProgress(com.tencent.smtt.sdk.WebView webView, int progress) {
			// At 100 the bar hides; any other value shows it again if hidden and sets the
			// progress, so a new load brings it back.
			if (progress == 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                if (progressbar.getVisibility() == View.GONE) {
                    progressbar.setVisibility(View.VISIBLE);
                }
                progressbar.setProgress(progress);
            }
		}

		private void launchImagePicker(int max) {
			if (photosType <= 0) {
                Intent intent = new Intent(WebviewAct.this, MediaSelectActivity.class);
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", max);
                // The literal request code 1 equals FILECHOOSER_RESULTCODE, so both pickers land
                // in the same branch of onActivityResult.
                startActivityForResult(intent, 1);
            } else {
                // The system chooser asks for one openable image, read back as a single Uri.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                WebviewAct.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
		}
	}
		
    /**
     * Decides how each link is handled, tracks pages for back-reload and shows the error view.
     */
    protected class UrlWebViewClient extends WebViewClient {

        /**
         * The scheme at index 0 dials; every other entry, including those appended by
         * setCustomSchemes, is opened by another app.
         */
        private String[] schemes = {"tel:","weixin://","alipays://","taobao://"};
        private int schemeCount = schemes.length;

        public UrlWebViewClient() {
        }

        @Override
        public void onReceivedSslError(com.tencent.smtt.sdk.WebView webview, SslErrorHandler handler, SslError sslerror) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            setTitleText(view);
            // After a doBack navigation, a finished URL that was registered by backReload is
            // reloaded.
            if (isGoBack) {
                isGoBack = false;
                reloadIfBackUrl(view, url);
            }
            // A pending backReload request records this finished URL once, skipping duplicates.
            if (canAddBackUrl) {
                canAddBackUrl = false;
                if (!mArrayListBackReloadUrl.contains(url)) {
                    mArrayListBackReloadUrl.add(url);
                    LogUtil.debug("backReload url == " + url);
                }
            }
        }

		private void reloadIfBackUrl(com.tencent.smtt.sdk.WebView view, String url) {
			if (!mArrayListBackReloadUrl.isEmpty()) {
                if (mArrayListBackReloadUrl.contains(url)) {
                    view.reload();
                }
            }
		}

        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
            // A new load clears the error flag so nav-bar callbacks reach the page again.
            webError = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
        	LogUtil.debug("url=" + url);
            try {
                // CMBKeyboardFunc sees each URL first; when it handles one, the load is blocked
                // here.
                if (!new CMBKeyboardFunc(WebviewAct.this).HandleUrlCall(webView, url)) {
                    // tel: dials, the other schemes open an external app
                    for (int i = 0; i < schemeCount; i++) {
                        if (url.startsWith(schemes[i])) {
                        	return i != 0 ? openExternalApp(url) : dialPhone(url);
                        }
                    }
                    // intent: URLs go to IntentUtils; other http or https links are matched
                    // against the allowed hosts and loaded in place by returning false, and
                    // anything else is offered to another app. The http prefix check also covers
                    // https.
                    if (!IntentUtils.isIntentScheme(url)) {
                        if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
                            matchIbeiliao(url);
                            LogUtil.warn("url___kidchat\u5185\u90e8\u94fe\u63a5 " + isIbeiliao);
                            return false;
                        }
                        return openExternalApp(url);
                    }
                    IntentUtils.handleIntentUrl(WebviewAct.this, url);
                }
            } catch (Throwable e) {
            }
            // Exceptions also end here, so a URL whose handling throws is blocked rather than
            // loaded.
            return  true;
        }

        /**
         * Opens the URL with ACTION_VIEW; if no app takes it, a toast is shown for two of the
         * built-in schemes. Returns true in every case, so the WebView never loads these URLs
         * itself.
         */
        private boolean openExternalApp(String url) {
            try {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    WebviewAct.this.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    if (url
                            .startsWith("weixin://")) {
                        ToastUtils.showError("\u60a8\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1");
                    } else if (url.startsWith("alipays://")) {
                        ToastUtils.showError("\u60a8\u6ca1\u6709\u5b89\u88c5\u652f\u4ed8\u5b9d");
                    }
                    e.printStackTrace();
                    return true;
                }
            } catch (Throwable e) {
            }
            return true;
        }

        /**
         * Opens the dialer with the number filled in; ACTION_DIAL does not place the call. If
         * starting it fails it returns false and the WebView loads the URL.
         */
        private boolean dialPhone(String url) {
            try {
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                WebviewAct.this.startActivity(intent);
                return true;
            } catch (Exception exception) {
                LogUtil.warn("", exception);
                return false;
            }
        }

        /**
         * Appends the given schemes after the four built-in ones, e.g. two extra give six entries
         * with tel: still first; null or empty input leaves the list as it is.
         */
        public void setCustomSchemes(String[] schemes) {
        	if(schemes != null) {
            int length = schemes.length;
            if(length > 0){
				String[] merged = Arrays.copyOf(this.schemes, this.schemes.length + length);
				System.arraycopy(schemes, 0, merged, this.schemes.length, length);
				this.schemes = merged;
				schemeCount = this.schemes.length;
			}
        	}
        }

        
        /**
         * Sets webError, inflates the error view from its stub on first use and shows it in place
         * of the content, hides the right buttons and keeps the title bar with myTitle. The reload
         * button hides the error view and reloads, and onPageStarted then clears webError.
         */
        @Override
        public void onReceivedError(final com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            webError = true;
            if(lin_empty == null) {
                ViewStub content_error = (ViewStub) findViewById(R.id.stub_webview_empty);
                lin_empty = content_error.inflate();
                lin_empty.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lin_empty.setVisibility(View.GONE);
                        parent.setVisibility(View.VISIBLE);
                        if (webView != null)
                            webView.reload();
                    }
                });
            }
            if(rightbtns != null){
                for (int i = 0; i < rightbtns.length; i++){
                    if (rightbtns[i] != null)
                        rightbtns[i].setVisibility(View.GONE);
                }
            }
            parent.setVisibility(View.GONE);
            lin_empty.setVisibility(View.VISIBLE);
            rel_title_bar.setVisibility(View.VISIBLE);
            initTitleView(myTitle);
        }
    }

}
