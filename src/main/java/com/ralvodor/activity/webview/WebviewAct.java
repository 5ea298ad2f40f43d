/*
 * Hosts one web page in a MyWebView, builds the address to load from intent extras, and exposes
 * the activity to page script under the name held in BEILIAO, so the page can drive the title bar,
 * back handling, file picking, sharing and payment. Most bridge methods first check
 * mWebViewPresenter.isInnerPage() and then hand off to WebviewPresenter. Bridge calls that touch
 * views go through webviewHandler or post() onto the main thread. Two inner clients feed
 * navigation, errors, titles, progress and file choosers back into shared fields such as isGoBack,
 * canAddBackUrl, mValueCallback and photosType. Almost every method first defers to the static
 * $blinject hook when it is set.
 */
package com.ralvodor.activity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;
import app.common.util.NetworkUtil;

import cmb.pb.util.CMBKeyboardFunc;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.WebviewTitleParseBean;
import com.ralvodor.event.CloseWindowEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.JsCallEvent;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.parseBean.JsWebViewParseBean;
import com.ralvodor.scroll.DefaultClassList;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.AppLinkHelper;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.UriPathUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.MyWebView;
import com.ralvodor.view.TextFont;
import com.manager_app.ContactManager;
import com.manager_app.ForwardContentEvent;
import com.manager_app.bean.ContactInfoParseBean;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class WebviewAct extends FrameBaseActivity {
    /**
     * When this hook is non-null, each method of the activity passes its name, signature and
     * arguments to it and returns its result instead of running its own body; the inner clients
     * carry their own separate hook field with the same pattern.
     */
    public static volatile BLRalvoDorInject $blinject;

	/**
	 * Created in processBiz before getWeburl runs; that order matters because matchIbeiliao writes
	 * isIbeiliao into it, and nearly every bridge method reads isInnerPage() from it.
	 */
	WebviewPresenter mWebViewPresenter;

	/**
	 * The four style strings below are matched against TitleButton.style in setWebNavBarRightBtn
	 * and setWebNavBarLeftBtn; any other value falls into each switch's default branch.
	 */
	private final static String ICON_STYLE = "icon";
	private final static String TITLE_STYLE = "title";
	private final static String BOTH_STYLE ="both";
	private final static String BACK_STYLE = "back";
	/**
	 * Name under which this activity is registered with addJavascriptInterface in processBiz.
	 */
	private final static String BEILIAO = "beiliao";
	/**
	 * Message codes for webviewHandler; bridge methods send these instead of touching views
	 * directly because script calls arrive off the main thread.
	 */
	private final static int MSG_HIDETOPBAR = 10001;
	private final static int MSG_SHOWTOPBAR = 10002;
	private final static int MSG_SHOWMOREBUTTON=10007;
	private final static int MSG_HIDECLOSEBUTTON = 10010;
	private final static int MSG_SHOWCLOSEBUTTON = 10009;
	private final static int MSG_HIDEMOREBUTTON=10008;
	private final static int MSG_SHOWKEYBOARD = 10005;
	private final static int MSG_SHOWSHAREBAR = 10006;


	private View backBtn;
	private MyWebView webView;
	private ProgressBar progressbar;
	private TextView titleTextView;
	private TextView tv_title_center;
	private String newWebTitle;
	private View lin_empty;
	private TextView textContent;
	/**
	 * Request code shared by both pickers started in goToPhotos, so onActivityResult cannot tell
	 * them apart by code and instead relies on photosType.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Single-Uri callback from the openFileChooser overloads; it is nulled after one delivery so a
	 * later pick cannot reach a stale callback.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public TextView btnMore;
	View btnShare;
	View btnOff;
	/**
	 * Set at the start of findViewById, before setTvIconType runs, because that method can fall
	 * back to a typeface loader that takes this context.
	 */
	private WebviewAct context;
	/**
	 * Address computed by getWeburl from the intent; also appended to share text in showDialog and
	 * compared with contact links in initSwipeFinishAty.
	 */
	private String weburl;

	private LinearLayout rel_container;
	/**
	 * Kept from onCreate so processBiz can call restoreState instead of loading weburl afresh.
	 */
	private Bundle savedInstanceState;
	/**
	 * When 0, the more button opens the share dialog in onClick; any other value sends
	 * MSG_SHOWSHAREBAR instead.
	 */
	int btnMortType =0;
	/**
	 * Result of the last matchIbeiliao call: true when that URL's host matched the white list;
	 * gates getParm and is passed to getUserInfo.
	 */
	private boolean isIbeiliao;
	/**
	 * Map from the WebViewParm extra; getParm joins it into a query string and contactTeacher
	 * reads its kid entry.
	 */
	private HashMap<String, String> webViewParm;
	/**
	 * Read from the H5_PAY extra in processBiz; cleared by jsSetBack and whenever the page
	 * installs a left back button.
	 */
	private boolean isPayH5;

	/**
	 * Index order matches the page's leftButtons list: [0] is the composite back view with
	 * text_left and text_back children, [1] is the close button.
	 */
	private View[] leftBtns;
	/**
	 * Gray is the default text colour of page-configured buttons; orange is applied only to
	 * icon-style buttons.
	 */
	private ColorStateList titleBtnGray;
	private ColorStateList titleBtnOrange;
	/**
	 * Pixel values of 24dp and 5dp, computed once in findViewById and reused as button padding.
	 */
	private int dp_24;
	private int dp_5;
	/**
	 * Index order matches the page's rightButtons list: [0] is share, [1] is more.
	 */
	private View[] rightBtns;
	View rel_title_bar;
	/**
	 * Back-key mode from jsSetBack; value 1 with a non-empty method makes onBackPressed call that
	 * script function, and setWebNavBarLeftBtn resets it to -1 when the page sets a back button.
	 */
	private int type;

	/**
	 * Name of the script function called on back when type is 1; it is formatted as
	 * javascript:name(); with no arguments.
	 */
	private String method;

	/**
	 * True while backTitleButton holds a left back button with a callback; onBackPressed then runs
	 * that callback instead of going back.
	 */
	private boolean setBackMethod;
	private WebviewTitleParseBean.TitleButton backTitleButton;
	/**
	 * Starts as the intent title, then tracks page titles in setTitleText and share titles in
	 * setShareContent; setTitleText skips work when the new page title equals it.
	 */
	String myTitle;
	String url;
	String image;
	String content;
	/**
	 * Set by doBack just before goBack so the next onPageFinished knows the page was reached by
	 * going back and may reload it.
	 */
	private boolean isGoBack;
	/**
	 * App version name read in processBiz and passed to the presenter's getMobileInfo and
	 * getUserInfo.
	 */
	private String version;
	/**
	 * Armed by backReload and consumed by the next onPageFinished, which records that page's URL
	 * once.
	 */
	private boolean canAddBackUrl;
    /**
     * 记录可以刷新的url
     */
	private ArrayList<String> mArrayListBackReloadUrl = new ArrayList<String>();
	/**
	 * Uri-array callback from onShowFileChooser; nulled after a result is handled.
	 */
	private ValueCallback<Uri[]> mValueCallback;
	/**
	 * Maximum images for the next pick; onShowFileChooser raises any value below 1 to 1.
	 */
	private int selectImgMax = 1;
	/**
	 * Chooses the picker: 0 or below uses MediaSelectActivity, anything above uses the system
	 * content chooser; it must not change between goToPhotos and onActivityResult, since both
	 * branch on it.
	 */
	private int photosType = 0;
	/**
	 * Cached File for the downloaded icon font; only the File object is cached, the Typeface is
	 * rebuilt on each setTvIconType call.
	 */
	private File h5_ttf_file;
    /**
     * Created during field setup on the thread that builds the activity, so messages run on that
     * thread's looper and may change views; each code toggles the visibility of one bar or button.
     */
    @SuppressLint("HandlerLeak")
    private Handler webviewHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDETOPBAR:
                    rel_title_bar.setVisibility(View.GONE);
                    break;
                case MSG_SHOWTOPBAR:
                    rel_title_bar.setVisibility(View.VISIBLE);
                    break;
				case MSG_HIDEMOREBUTTON:
					btnMore.setVisibility(View.INVISIBLE);
					break;
                case MSG_SHOWMOREBUTTON:
                    btnMore.setVisibility(View.VISIBLE);
                    break;
				case MSG_SHOWCLOSEBUTTON:
                    btnOff.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDECLOSEBUTTON:
                    btnOff.setVisibility(View.INVISIBLE);
                    break;
				case MSG_SHOWKEYBOARD:
					break;
				case MSG_SHOWSHAREBAR:
					break;
                default:
                    break;
            }
        }

    };

    @Override
	public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
			return;
		}
        switch (v.getId()) {
        case R.id.webview_imgBack:// 返回
			onBackPressed();
			break;
		case R.id.webview_share:// 右按钮分享
			webviewHandler.sendEmptyMessage(MSG_SHOWSHAREBAR);
			break;
        case R.id.webview_off:// 关闭
            finish();
            break;
		case R.id.webview_right:// 分享
			if (btnMortType == 0) {
				showDialog();
			} else {
				webviewHandler.sendEmptyMessage(MSG_SHOWSHAREBAR);
			}

			break;

        default:
            break;
        }
    }

	/**
	 * Builds share text for inner pages only: the current title is cut to at most 20 characters,
	 * for example a 25-character title keeps its first 20, is formatted into the share_dongtai
	 * string, and weburl is appended.
	 */
	private void showDialog() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("showDialog.()V", this);
            return;
        }
        if (!mWebViewPresenter.isInnerPage()) {
            return;
        }
		String t = titleTextView.getText().toString();
		int count = 20;
		if (t != null && t.length() > count) {
			t = t.substring(0, count);
		}
		String string = getString(R.string.share_dongtai, t);
		ShareUtil.showShareDialog(this, string + weburl, null, "", "", 8, 0, true, string, new String[0]);
	}

	/**
	 * Only keeps the bundle; processBiz later uses it to restore WebView history instead of
	 * loading weburl.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onCreate.(Landroid/os/Bundle;)V", this, savedInstanceState);
			return;
		}
        super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
    }

	/**
	 * Saves the WebView's back/forward state into outState so processBiz can restore it after
	 * recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onSaveInstanceState.(Landroid/os/Bundle;)V", this, outState);
			return;
		}
        super.onSaveInstanceState(outState);
		if (webView != null) {
			webView.saveState(outState);
			LogUtil.error("webview save state...");
		}
	}

	@Override
	public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
			return;
		}
        setContentView(R.layout.activity_webview);
		isSetNavBarTran = false;
	}

	/**
	 * Binds the views, sets the back icon font, builds the left and right button arrays in the
	 * index order the nav-bar setters expect, and precomputes paddings and colours.
	 */
	@Override
	public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
			return;
		}
        context = WebviewAct.this;
		backBtn = findViewById(R.id.webview_imgBack);
		rel_container = (LinearLayout) mFindViewById(R.id.rel_container);
		webView = (MyWebView) findViewById(R.id.webview);
		titleTextView = (TextView) findViewById(R.id.webview_title);
		tv_title_center = (TextView) mFindViewById(R.id.tv_title_center);
		btnOff = findViewById(R.id.webview_off);
		btnMore = (TextView) findViewById(R.id.webview_right);
		btnShare = findViewById(R.id.webview_share);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		rel_title_bar = findViewById(R.id.rel_title_bar);
		// 设置h5左上角字体
		setTvIconType((TextView) backBtn.findViewById(R.id.text_left));
		leftBtns = new View[] { backBtn, btnOff };
		rightBtns = new View[] { btnShare, btnMore };
		dp_5 = DensityUtils.dp2px(this, 5.0F);
		dp_24 = DensityUtils.dp2px(this, 24.0F);
		titleBtnGray = ContextCompat.getColorStateList(this, R.drawable.selector_titlebtn_color);
		titleBtnOrange = ContextCompat.getColorStateList(this, R.drawable.btn_orange_selector);
		// When the base class allows status-bar changes, the layout is extended under the status
		// bar and a spacer as tall as the status bar is shown, transparent when the bar is
		// translucent and with a dark background otherwise.
		if (canSetStatusBar && rootView != null) {
			rootView.setClipToPadding(false);
			rootView.setFitsSystemWindows(false);
			setStatusBarRescoure(android.R.color.transparent);
			View view_top_block = mFindViewById(R.id.view_top_block);
			view_top_block.setVisibility(View.VISIBLE);
			view_top_block.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, NetworkUtil.getStatusBarHeight((Context) context)));
			view_top_block.setBackgroundResource(NetworkUtil.isStatusBarTranslucent() ? android.R.color.transparent : R.drawable.bg_statusbar_black);
		}
	}

	/**
	 * All four title buttons start on onClick; setWebNavBarLeftBtn and setWebNavBarRightBtn may
	 * later replace these listeners with page callbacks.
	 */
	@Override
	public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
			return;
		}
        backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		btnOff.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnShare.setOnClickListener(this);
	}

	/**
	 * Order matters: the presenter must exist before getWeburl, the address must be known before
	 * the contact check in initSwipeFinishAty, and the intent flags are applied before pay mode
	 * overrides the button visibility.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
			return;
		}
        LogUtil.debug((Object) "WebviewAct proceBiz call");
        // Registration lets onEvent and both onEventMainThread handlers receive events; onDestroy
        // unregisters.
        EventBus.register(this);
		mWebViewPresenter = new WebviewPresenter(this, webView);

		Intent intent = getIntent();
		// hideBar defaults to false, while showOff and showMore default to true, so a bare intent
		// shows the full bar.
		if (intent.getBooleanExtra("hideBar", false)) {
			rel_title_bar.setVisibility(View.GONE);
		}
		if (!intent.getBooleanExtra("showOff", true)) {
			btnOff.setVisibility(View.INVISIBLE);
		}
		if (!intent.getBooleanExtra("showMore", true)) {
			btnMore.setVisibility(View.INVISIBLE);
		}

		boolean openZoom = getIntent().getBooleanExtra("zoomenable", false);
		myTitle = getIntent().getStringExtra("title");
		newWebTitle = myTitle;

		// initTitleView only acts while the bar is visible, so with hideBar set the intent title
		// is kept in myTitle but not shown.
		if (!TextUtils.isEmpty(myTitle)) {
			initTitleView(myTitle);
		}
		webViewParm = (HashMap<String, String>)getIntent().getSerializableExtra("WebViewParm");
		getWeburl();
		// isIbeiliao was just set by getWeburl; a white-listed host removes close and more
		// entirely (GONE) rather than leaving blank space.
		if (isIbeiliao) {
			btnOff.setVisibility(View.GONE);
			btnMore.setVisibility(View.GONE);
		}
		if (intent.getBooleanExtra("hideMoreBtn", false)) {
			btnMore.setVisibility(View.INVISIBLE);

		}

		// Saved history takes precedence; with no saved state and an empty weburl nothing is
		// loaded.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			if (!TextUtils.isEmpty(weburl)) {
				webView.loadUrl(weburl);
			}
		}

		webView.setZoom(openZoom);
		initSwipeFinishAty();
		version = AppUtils2.getVersionName(this);
		// Methods marked @JavascriptInterface become callable from page script as methods of this
		// name; those calls arrive on a background thread, which is why view changes go through
		// webviewHandler.
		webView.addJavascriptInterface(this, BEILIAO);
		webView.setWebChromeClient(new MyWebClient());
		MyWebViewClient client = new MyWebViewClient();
		// Replaces the scheme prefixes after the first one with entries from
		// DefaultClassList.tagUrls; see setTAG_URL.
		client.setTAG_URL(DefaultClassList.tagUrls);
		webView.setWebViewClient(client);
		// Pay mode forces back and close visible and hides more and share.
		isPayH5 = intent.getBooleanExtra("H5_PAY", false);
        if (isPayH5) {
            isPayH5 = false;
            backBtn.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.INVISIBLE);
            btnShare.setVisibility(View.GONE);
            btnOff.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * 初始化滑动关闭页面
	 */
	private void initSwipeFinishAty() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("initSwipeFinishAty.()V", this);
			return;
		}
        // Scans ContactManager's contact map; the first contact whose glturl equals weburl turns
        // off the swipe-back gesture, and with no contacts the gesture keeps whatever the base
        // class set.
        if (!ContactManager.getInstance().hasContacts) {
			return;
		}
		SimpleArrayMap<String, ContactInfoParseBean.ContactInfoData> contactInfoDatas = ContactManager.getInstance().contactInfos;
		int size = contactInfoDatas.size();
		for (int i = 0; i < size; i++) {
			String s = contactInfoDatas.keyAt(i);
			ContactInfoParseBean.ContactInfoData contactInfoData = contactInfoDatas.get(s);
			if (TextUtils.equals(weburl, contactInfoData.glturl)) {
				mSwipeBackLayout.setEnableGesture(false);
				return;
			}
		}
	}

	/**
	 * Shows the title in the centred view and hides the left title with INVISIBLE so it keeps its
	 * space; the left view still gets the text because showDialog reads it for share text.
	 */
	final void initTitleView(String title) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("initTitleView.(Ljava/lang/String;)V", this, title);
			return;
		}
        // Nothing happens unless every view exists, the bar is visible and the title is non-empty,
        // so null or empty titles never blank out the current one.
        if (rel_title_bar != null && rel_title_bar.getVisibility() == View.VISIBLE && titleTextView != null &&
                tv_title_center != null && !TextUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.INVISIBLE);
			tv_title_center.setVisibility(View.VISIBLE);
			tv_title_center.setText(title);
			titleTextView.setText(title);
		}
	}

	/**
	 * File-chooser results are read by whichever method matches photosType; request 888 with
	 * result 999 and data goes to the presenter; every result is also passed to UMShareAPI.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, requestCode, resultCode, data);
			return;
		}
        if (requestCode == FILECHOOSER_RESULTCODE) {
			if (photosType <= 0) {
				uploadImgFromMyPhotos();
			} else {
				uploadImgFromSysPhotos(resultCode, data);
			}
        }else if(requestCode == 888 && resultCode == 999){
			if (data != null) {
				mWebViewPresenter.handleActivityResult(data);
			}
		}
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Reads the system chooser result: a cancel or missing intent yields null, and for the array
	 * callback a null Uri is delivered as a null array rather than an array holding null.
	 */
	private void uploadImgFromSysPhotos(int resultCode, Intent data) {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("uploadImgFromSysPhotos.(ILandroid/content/Intent;)V", this, resultCode, data);
			return;
		}
		// The legacy single-Uri callback is checked first; whichever callback is present is nulled
		// after delivery so the next chooser request starts clean.
		if (mUploadMessage != null) {
			Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else if (mValueCallback != null) {
			Uri[] result = {data == null || resultCode != Activity.RESULT_OK ? null : data.getData()};
			mValueCallback.onReceiveValue(result[0] != null ? result : null);
			mValueCallback = null;
		}
	}

	/**
	 * Ignores resultCode and the result intent and instead reads the selection from MediaCache;
	 * the array callback is checked first here, the reverse of uploadImgFromSysPhotos.
	 */
	private void uploadImgFromMyPhotos() {
		BLRalvoDorInject inject = $blinject;
		if (inject != null) {
			inject.ralvodor$inject("uploadImgFromMyPhotos.()V", this);
			return;
		}
		if (mValueCallback != null) {
			Uri[] uris = MediaCache.getSelectedUris();
			// The array callback receives getSelectedUris only when that result is non-null, but
			// the field is cleared either way.
			if (uris != null) {
				mValueCallback.onReceiveValue(uris);
			}
			mValueCallback = null;
		} else if (mUploadMessage != null) {
			Uri uri = MediaCache.getSelectedUri();
			mUploadMessage.onReceiveValue(uri);
			mUploadMessage = null;
		}

	}

	/**
	 * Intercepts page navigation to hand special schemes to other apps, tracks pages to reload on
	 * back, and replaces the page with an empty view on load errors.
	 */
	private class MyWebViewClient extends WebViewClient {
        public static volatile BLRalvoDorInject $blinject;
        /**
         * Prefixes checked in order by shouldOverrideUrlLoading: index 0 is handled as a dial link
         * and every later index as a link for another app. TAG_URL_SIZE follows the array length.
         */
        private String[] TAG_URL = new String[]{"tel:", "weixin://","alipays://"};
		private int TAG_URL_SIZE = TAG_URL.length;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("onPageStarted.(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V", this, view, url, favicon);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("onReceivedSslError.(Landroid/webkit/WebView;Landroid/webkit/SslErrorHandler;Landroid/net/http/SslError;)V", this, view, handler, error);
				return;
			}
            //证书校验失败时不继续加载
			handler.cancel();
		}

		/**
		 * Runs in this order: title update, then a reload check for pages reached by going back,
		 * then recording of the URL armed by backReload, so a page recorded earlier is reloaded
		 * when the user returns to it.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("onPageFinished.(Landroid/webkit/WebView;Ljava/lang/String;)V", this, view, url);
				return;
			}
            setTitleText(view);
			// The flag is cleared before the reload, so the onPageFinished of the reload itself
			// does not trigger a second reload.
			if (isGoBack) {
				isGoBack = false;
				backReloadWebview(view, url);
			}
			// 改变了的路径执行 添加路径到backReloar list
			if (canAddBackUrl) {
				canAddBackUrl = false;
				// The list never holds duplicates; a URL is recorded only for the first page to
				// finish after backReload set the flag.
				if (!mArrayListBackReloadUrl.contains(url)) {
					mArrayListBackReloadUrl.add(url);
					LogUtil.info("backReload url == " + url);
				}
			}
		}

		/**
		 * Reloads only when the page just reached by going back was recorded earlier; with an
		 * empty list it returns at once.
		 */
		private void backReloadWebview(WebView view, String url) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("backReloadWebview.(Landroid/webkit/WebView;Ljava/lang/String;)V", this, view, url);
				return;
			}
            if (mArrayListBackReloadUrl.isEmpty())
				return;
			//接口回退刷新
			if (mArrayListBackReloadUrl.contains(url)) {
				view.reload();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                return (Boolean) inject.ralvodor$inject("shouldOverrideUrlLoading.(Landroid/webkit/WebView;Ljava/lang/String;)Z", this, view, url);
			}
            LogUtil.info("url=" + url);
			if (new CMBKeyboardFunc(WebviewAct.this).HandleUrlCall(webView, url))
				return true;

            for (int i = 0; i < TAG_URL_SIZE; i++) {
                if (url.startsWith(TAG_URL[i])) {
                    switch (i) {
                        case 0:
                            return toDial(url);
                        default:
                            return toOtherApp(url);
                    }
                }
            }
			if (AppLinkHelper.isAppLink(url)) {
				AppLinkHelper.openAppLink(context, url);
			} else if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
				// isIbeiliao follows each http or https navigation, so getParm and getUserInfo
				// answer according to the host of the most recent link.
				matchIbeiliao(url);
				LogUtil.warn("url___Acme内部链接 " + isIbeiliao);
				return false;
			} else {
				return true;
			}
			return true;
		}

		/**
		 * Opens the URL with ACTION_VIEW; when no app can handle it, startActivity throws and a
		 * toast is shown for the two known app schemes. It returns true in every case so the
		 * WebView never tries to load the scheme itself.
		 */
		private boolean toOtherApp(String url) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                return (Boolean) inject.ralvodor$inject("toOtherApp.(Ljava/lang/String;)Z", this, url);
			}
            try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
	            if (url.startsWith("weixin://")) {
					ToastUtils.show(getApplicationContext(), "您没有安装微信");
				}else  if (url.startsWith("alipays://")) {
					ToastUtils.show(getApplicationContext(), "您没有安装支付宝");
				}
				e.printStackTrace();
			} catch (Throwable igoreThrowable) {
			}
			return true;
		}

		/**
		 * ACTION_DIAL opens the dialer with the number filled in without placing the call; if
		 * starting it fails, false is returned and the WebView handles the URL instead.
		 */
		private boolean toDial(String url) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                return (Boolean) inject.ralvodor$inject("toDial.(Ljava/lang/String;)Z", this, url);
			}
			try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;
			} catch (Exception e) {
				LogUtil.exception("", e, new Object[0]);
			}
			return false;
		}

		public void setTAG_URL(String[] url) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("setTAG_URL.([Ljava/lang/String;)V", this, url);
				return;
			}
            if (url == null)
				return;
			int length = url.length;
			if (length > 0) {
				for (int i = 0; i < length; i++) {
                    if (i != 0) {
						TAG_URL[i] = url[i - 1];
					}
				}
				TAG_URL_SIZE = TAG_URL.length;
			}

		}

		/**
		 * 连网出现错误时显示的空页面
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("onReceivedError.(Landroid/webkit/WebView;ILjava/lang/String;Ljava/lang/String;)V", this, view, errorCode, description, failingUrl);
				return;
			}
            super.onReceivedError(view, errorCode, description, failingUrl);
			// A ViewStub can be inflated only once, so the empty view is inflated and filled on
			// the first error and reused afterwards.
			if (lin_empty == null) {
				((ViewStub) findViewById(R.id.stub_webview_empty)).inflate();
				textContent = (TextView) findViewById(R.id.textContent);
				lin_empty = findViewById(R.id.lin_empty);
				lin_empty.findViewById(R.id.ll_notcontent).setVisibility(View.VISIBLE);
				lin_empty.setBackgroundResource(R.color.white);
				textContent.setText(getString(R.string.webview_load_fail));
			}
			if (webView != null) {
				webView.setVisibility(View.GONE);
			}
			// The bar is forced visible so the user can still go back, and the title falls back to
			// a fixed label when the activity has no title of its own.
			lin_empty.setVisibility(View.VISIBLE);
			rel_title_bar.setVisibility(View.VISIBLE);
			initTitleView(TextUtils.isEmpty(myTitle) ? "网页" : myTitle);
		}
	}

	/**
	 * Supplies file choosers, page titles and load progress for the WebView.
	 */
	private class MyWebClient extends WebChromeClient {
        public static volatile BLRalvoDorInject $blinject;

        /**
         * Stores the callback and opens a picker; returning true means this code will call the
         * callback later from onActivityResult.
         */
        @Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                return (Boolean) inject.ralvodor$inject("onShowFileChooser.(Landroid/webkit/WebView;Landroid/webkit/ValueCallback;Landroid/webkit/WebChromeClient$FileChooserParams;)Z", this, webView, filePathCallback, fileChooserParams);
			}
            mValueCallback = filePathCallback;
			// Raises 0 or negative values to 1; for example 9 stays 9 and -2 becomes 1.
			selectImgMax = selectImgMax > 1 ? selectImgMax : 1;
			goToPhotos(selectImgMax);
			return true;
		}

		public void openFileChooser(ValueCallback uploadMsg) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("openFileChooser.(Landroid/webkit/ValueCallback;)V", this, uploadMsg);
				return;
			}
            mUploadMessage = uploadMsg;
			selectImgMax = 1;
			goToPhotos(selectImgMax);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("openFileChooser.(Landroid/webkit/ValueCallback;Ljava/lang/String;)V", this, uploadMsg, acceptType);
				return;
			}
            openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("openFileChooser.(Landroid/webkit/ValueCallback;Ljava/lang/String;Ljava/lang/String;)V", this, uploadMsg, acceptType, capture);
				return;
			}
            openFileChooser(uploadMsg);
		}

		/**
		 * Updates the bar from the WebView's current title whenever the page reports one.
		 */
		@Override
		public void onReceivedTitle(WebView viewToUse, String title) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("onReceivedTitle.(Landroid/webkit/WebView;Ljava/lang/String;)V", this, viewToUse, title);
				return;
			}
            super.onReceivedTitle(viewToUse, title);
			setTitleText(viewToUse);
		}

		/**
		 * With photosType 0 or below the in-app MediaSelectActivity is opened with select_mode 2
		 * and the image limit; otherwise the system chooser is opened for openable images, where
		 * the limit is not passed on.
		 */
		private void goToPhotos(int selectImgMax) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("goToPhotos.(I)V", this, selectImgMax);
				return;
			}
            if (photosType <= 0) {
				Intent intent = new Intent(WebviewAct.this, MediaSelectActivity.class);
				intent.putExtra("select_mode", 2);
				intent.putExtra("select_image_max", selectImgMax);
				startActivityForResult(intent, FILECHOOSER_RESULTCODE);
			} else {
				Intent takePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
				takePictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
				takePictureIntent.setType("image/*");
				startActivityForResult(Intent.createChooser(takePictureIntent, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}
		}

		/**
		 * At 100 the bar is hidden; any lower value reshows it if hidden and sets its progress, so
		 * a new load brings the bar back.
		 */
		@Override
		public void onProgressChanged(WebView refreshableView, int progress) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("onProgressChanged.(Landroid/webkit/WebView;I)V", this, refreshableView, progress);
				return;
			}
            if (progress == 100) {
				progressbar.setVisibility(View.GONE);
			} else {
				if (progressbar.getVisibility() == View.GONE)
					progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(progress);
			}
			super.onProgressChanged(refreshableView, progress);
		}
	}

	/**
	 * Skips work when the page title equals myTitle. A title without the substring web becomes
	 * myTitle; a null title or one containing web stores a fixed not-found text instead, yet
	 * initTitleView is still given the raw title, so a title containing web is still shown while a
	 * null one leaves the bar unchanged.
	 */
	private void setTitleText(WebView view) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setTitleText.(Landroid/webkit/WebView;)V", this, view);
			return;
		}
        String title = view.getTitle();
		if (TextUtils.equals(myTitle, title)) {
			return;
		}
		if (title != null && !title.contains("web")) {
			myTitle = title;
		} else {
			myTitle = "找不到网页";
		}
		initTitleView(title);
	}

	/**
	 * Only forwards to the hook; with no hook set this does nothing.
	 */
	@Override
	public void refresh(Object... param) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, param);
		}
    }

	/**
	 * Posts the title back to the page that opened this one, then takes the WebView out of its
	 * container before destroying it, and clears pending handler messages so none runs against
	 * released views.
	 */
	@Override
	public void onDestroy() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onDestroy.()V", this);
			return;
		}
        // Type 0 carries newWebTitle, the title from the intent; any other activity registered for
        // WebviewTitleEvent passes it to its page as newWebviewCallback.
        WebviewTitleEvent webviewTitleEvent = new WebviewTitleEvent();
		webviewTitleEvent.type = 0;
		webviewTitleEvent.title = newWebTitle;
        EventBus.post(webviewTitleEvent);
		if (webView != null) {
			rel_container.removeView(webView);
			webView.destroy();
			webView = null;
			rel_container = null;
		}

		if (webviewHandler != null) {
			webviewHandler.removeCallbacksAndMessages(null);
			webviewHandler = null;
		}

		EventBus.unregister(this);
		super.onDestroy();
		LogUtil.debug((Object) "WebViewAct destory call");
    }

	/**
	 * Calls the named function in the page with no arguments; for a method name foo the loaded URL
	 * is javascript:foo();.
	 */
	public void onEvent(JsCallEvent event) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onEvent.(Lcom/ralvodor/event/ag;)V", this, event);
			return;
		}
        LogUtil.info(event.toString());
		webView.loadUrl(String.format("javascript:%s();", event.getMethodName()));
	}

	/**
	 * Priority order: pay mode finishes, then a page back button with a callback runs it, then
	 * jsSetBack mode 1 calls its function, and only otherwise doBack steps back through history or
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onBackPressed.()V", this);
			return;
		}
        if (isPayH5) {
			finish();
		} else if (setBackMethod && backTitleButton != null) {
            btnBackMethod(backTitleButton);
		} else if (type == 1 && (!TextUtils.isEmpty(method))) {
			webView.loadUrl(String.format("javascript:%s();", method));
		} else {
			doBack();
		}
	}

	private void getWeburl() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("getWeburl.()V", this);
			return;
		}
        weburl = getIntent().getStringExtra("weburl");
		if (weburl == null) {
			Uri data = getIntent().getData();
			if (data != null) {
				weburl = data.toString().substring("babyweb://com.ralvodor/".length());
			}
		}

		if (TextUtils.isEmpty(weburl)) {
			weburl = "";
		} else {
			if (weburl.startsWith("www.")) {
				weburl = "http://" + weburl;
			}
			// encoded defaults to true: the address is Base64-encoded with Base64.DEFAULT and
			// appended to a fixed link address, so the white-list check below then sees that
			// link's host, not the original one.
			if (getIntent().getBooleanExtra("encoded", true)) {
				byte[] encode = Base64.encode(weburl.getBytes(), Base64.DEFAULT);
				weburl = "http://m.acme.example/link/" + new String(encode);
			}
			matchIbeiliao(weburl);
		}
		LogUtil.infoWithTag(getClass().getSimpleName(), "weburl=" + weburl, new Object[0]);
	}



	/**
	 * Derives isIbeiliao from the URL's host: an empty host gives false. Both the activity field
	 * and the presenter's copy are written so the two stay in step.
	 */
	private void matchIbeiliao(String weburl) {
        boolean isM = false;
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("matchIbeiliao.(Ljava/lang/String;)V", this, weburl);
			return;
		}
		String addressIp = UriPathUtils.getHost(weburl);
		if (!TextUtils.isEmpty(addressIp)) {
			isM = matchWhiteHost(addressIp, isM);
		}
		isIbeiliao = isM;

		mWebViewPresenter.isIbeiliao = isIbeiliao;
	}

	/**
	 * Without a configured list, the host must match a fixed regular expression requiring at least
	 * one character before a fixed domain suffix. With a list, the host must equal an entry or end
	 * with a dot plus the entry: for entry site.org, site.org and m.site.org match but mysite.org
	 * does not. The isM argument is only a starting value.
	 */
	private boolean matchWhiteHost(String ip, boolean isM) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (Boolean) inject.ralvodor$inject("matchWhiteHost.(Ljava/lang/String;Z)Z", this, ip, isM);
		}
        if (DefaultClassList.whiteHosts == null || DefaultClassList.whiteHosts.length == 0) {
			return Pattern.compile(".+(\\.acme\\.example)").matcher(ip).matches();
		}
		for (String item : DefaultClassList.whiteHosts) {
			isM = ip.equals(item) || ip.endsWith(item.startsWith(".") ? item : "." + item);
			if (isM) {
				break;
			}
		}
		return isM;
	}

	/**
	 * Prefers the icon font file under FileUtil.getRootPath(); if it is missing or fails to load,
	 * falls back to TextFont's bundled typeface and clears the H5_TTF_URL preference. The view
	 * keeps its typeface when both attempts yield null.
	 */
	public void setTvIconType(TextView tvLeft) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setTvIconType.(Landroid/widget/TextView;)V", this, tvLeft);
			return;
		}
        if (h5_ttf_file == null) {
            h5_ttf_file = new File(FileUtil.getRootPath() + "/h5_icon_font.ttf");
        }
        Typeface createFromFile = null;
        if (h5_ttf_file.exists()) {
            try {
                createFromFile = Typeface.createFromFile(h5_ttf_file);
                LogUtil.debug((Object) "/h5_icon_font,存在");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (createFromFile == null) {
            createFromFile = TextFont.IconTypefaceLoader.getTypeface(context);
            SharedPrefs.putString("H5_TTF_URL", "");
            LogUtil.debug((Object) "/h5_icon_font,不存在或读取存在异常");
        }
        if (createFromFile != null) {
            tvLeft.setTypeface(createFromFile);
        }
    }
	// ************* @JavascriptInterface ****************

	@JavascriptInterface
	public void countPV(String eventKey, String attrName) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("countPV.(Ljava/lang/String;Ljava/lang/String;)V", this, eventKey, attrName);
			return;
		}
        // Unlike most bridge methods, this one and several below pass straight to the presenter
        // without the isInnerPage check.
        mWebViewPresenter.countPV(eventKey, attrName);
	}

	@JavascriptInterface
	public void newWebview(String url, String title) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("newWebview.(Ljava/lang/String;Ljava/lang/String;)V", this, url, title);
			return;
		}
        mWebViewPresenter.newWebview(url, title);
	}

	/**
	 * Passes the base class's swipe-back layout so the presenter can change whether the page can
	 * be swiped away.
	 */
	@JavascriptInterface
	public void setSliderClose(int canClose) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setSliderClose.(I)V", this, canClose);
			return;
		}
		mWebViewPresenter.setSliderClose(mSwipeBackLayout, canClose);
	}

	/**
	 * Logout from script is honoured only for inner pages.
	 */
	@JavascriptInterface
	public void logout(String userId) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("logout.(Ljava/lang/String;)V", this, userId);
			return;
		}
		if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		mWebViewPresenter.logout(userId);
	}

	@JavascriptInterface
	public void payResult(final int status, final String result) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("payResult.(ILjava/lang/String;)V", this, status, result);
			return;
		}
        mWebViewPresenter.payResult(status, result);
	}

	/**
	 * Parses on the bridge thread, then applies the result on the main thread; right buttons are
	 * set before left ones, and a parse that yields null changes nothing.
	 */
	@JavascriptInterface
	public void setupNavBar(String jsonStr) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setupNavBar.(Ljava/lang/String;)V", this, jsonStr);
			return;
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		LogUtil.debug((Object) ("navbar == " + jsonStr));
		// An empty string leaves the bar as it is, whereas a bean with no buttons hides them,
		// because each setter hides its buttons before reading the list.
		if (!TextUtils.isEmpty(jsonStr)) {
			//解析jsonStr,处理
			final WebviewTitleParseBean webviewTitleParseBean = JsonUtils.fromJson(jsonStr, WebviewTitleParseBean.class);
			webviewHandler.post(new Runnable() {
				@Override
				public void run() {
					if (webviewTitleParseBean == null) {
						return;
					}
					setWebNavBarRightBtn(webviewTitleParseBean);
					setWebNavBarLeftBtn(webviewTitleParseBean);

				}
			});
		}
	}

	/**
	 * Hides both right buttons, then for each entry at index i shows rightBtns[i] styled as icon
	 * or plain title. Entry positions map one to one onto the share and more buttons.
	 */
	final void setWebNavBarRightBtn(WebviewTitleParseBean webTitle) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setWebNavBarRightBtn.(Lcom/ralvodor/bean/WebviewTitleParseBean;)V", this, webTitle);
			return;
		}
        rightBtns[0].setVisibility(View.GONE);
		rightBtns[1].setVisibility(View.GONE);
		if (webTitle.rightButtons == null || webTitle.rightButtons.isEmpty()) {
			return;
		}
		int size = webTitle.rightButtons.size();
		for (int i = 0; i < size; i++) {
			WebviewTitleParseBean.TitleButton titleButton = webTitle.rightButtons.get(i);
            // An entry needs a non-null button with a non-empty style to be shown; otherwise index
            // 0 is removed (GONE) while index 1 is hidden but keeps its space.
            if (titleButton != null && !TextUtils.isEmpty(titleButton.style)) {
                rightBtns[i].setVisibility(View.VISIBLE);
				TextView v = (TextView) rightBtns[i];
				// The second button is padded on the left to separate it from the first; icon
				// style widens that gap to 24dp.
				if (i == 1) {
					v.setPadding(dp_5, 0, 0, 0);
				} else {
					v.setPadding(0, 0, 0, 0);
				}
				v.setTextColor(titleBtnGray);
                // Icon style needs the icon font to render the glyph text and is coloured orange;
                // title style resets to the default typeface because the view may carry the icon
                // font from an earlier setup.
                switch (titleButton.style) {
                    case ICON_STYLE:
                        if (!TextUtils.isEmpty(titleButton.icon)) {
                            setTvIconType(v);
                            v.setText(titleButton.icon);
                            v.setTextColor(titleBtnOrange);
                            if (i == 1) {
                                v.setPadding(dp_24, 0, dp_5, 0);
                            }
                        }
                        break;
                    case TITLE_STYLE:
                        if (!TextUtils.isEmpty(titleButton.title)) {
                            v.setTypeface(Typeface.DEFAULT);
                            v.setText(titleButton.title);
                        }
                        break;
                    case BACK_STYLE://右边没有返回按钮
				default:
                        break;
                }
            } else {
                if (i == 0) {
					rightBtns[i].setVisibility(View.GONE);
				}else{
					rightBtns[i].setVisibility(View.INVISIBLE);
				}
			}
			// Visible buttons with a callback run it in the page; for callback onShare with
			// parameters x the loaded URL is javascript:onShare('x'). Visible buttons without a
			// callback lose any click listener, including the earlier onClick one.
			if (rightBtns[i].getVisibility() == View.VISIBLE) {
				if (!TextUtils.isEmpty(titleButton.callback)) {
					rightBtns[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            StringBuilder sb = new StringBuilder();
							sb.append("javascript:").append(titleButton.callback)
									.append("('")
									.append(TextUtils.isEmpty(titleButton.callbackParameters) ? "" : titleButton.callbackParameters)
									.append("')");
							LogUtil.debug((Object) ("navbar url == " + sb.toString()));
							webView.loadUrl(sb.toString());
						}
					});
				} else {
					rightBtns[i].setOnClickListener(null);
				}
			}
		}
	}

	/**
	 * Hides the back slot with INVISIBLE so the title keeps its position and removes the close
	 * slot, then styles each entry. Index 0 styles the back button's icon and label; index 1
	 * styles the close view as icon or title.
	 */
	final void setWebNavBarLeftBtn(final WebviewTitleParseBean webTitle) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setWebNavBarLeftBtn.(Lcom/ralvodor/bean/WebviewTitleParseBean;)V", this, webTitle);
			return;
		}
		leftBtns[0].setVisibility(View.INVISIBLE);
		leftBtns[1].setVisibility(View.GONE);
		if (webTitle.leftButtons == null || webTitle.leftButtons.isEmpty()) {
			return;
		}
		int size = webTitle.leftButtons.size();
		for (int i = 0; i < size; i++) {
			WebviewTitleParseBean.TitleButton titleButton = webTitle.leftButtons.get(i);
            if (titleButton != null && !TextUtils.isEmpty(titleButton.style)) {
                leftBtns[i].setVisibility(View.VISIBLE);
				//第一个为返回
                if (i == 0) {
					// A page-defined back button ends pay mode, so onBackPressed no longer
					// finishes directly.
					isPayH5 = false;
					// 左边第一个
					View vb = leftBtns[i];
					TextView h5left = (TextView) vb.findViewById(R.id.text_left);
					TextView h5text = (TextView) vb.findViewById(R.id.text_back);
					h5text.setVisibility(View.VISIBLE);
					h5left.setVisibility(View.VISIBLE);
					h5left.setPadding(0, 0, dp_5, 0);
                    // Icon style shows only the icon, title style only the label, both style sets
                    // whichever is given, and back or unknown styles restore the stock back label
                    // and icon glyph.
                    switch (titleButton.style) {
                        case ICON_STYLE:
                            if (!TextUtils.isEmpty(titleButton.icon)) {
                                h5left.setText(titleButton.icon);
                                h5left.setPadding(dp_5, 0, dp_24, 0);
                            }
                            h5text.setVisibility(View.GONE);
                            break;
                        case TITLE_STYLE:
                            if (!TextUtils.isEmpty(titleButton.title)) {
                                h5text.setText(titleButton.title);
                            }
                            h5left.setVisibility(View.GONE);
                            break;
                        case BOTH_STYLE:
                            if (!TextUtils.isEmpty(titleButton.title)) {
                                h5text.setText(titleButton.title);
                            }
                            if (!TextUtils.isEmpty(titleButton.icon)) {
                                h5left.setText(titleButton.icon);
                            }
                            break;
                        case BACK_STYLE:
                        default:
                            h5text.setText(R.string.back);
                            h5left.setText("U");
                            break;
                    }
                } else {
                    // For the second left button with icon style, the left padding depends on
                    // whether the back label is showing; index 0 is styled first in the loop, so
                    // that check sees the label's new state.
                    TextView v = (TextView) leftBtns[i];
					v.setPadding(dp_5, 0, 0, 0);
					v.setTextColor(titleBtnGray);
                    switch (titleButton.style) {
                        case ICON_STYLE:
                            if (!TextUtils.isEmpty(titleButton.icon)) {
                                setTvIconType(v);
                                v.setText(titleButton.icon);
                                View view = leftBtns[0].findViewById(R.id.text_back);
                                if (view.isShown()) {
                                    v.setPadding(dp_24, 0, dp_5, 0);
                                } else {
                                    v.setPadding(0, 0, dp_5, 0);
                                }
                                v.setTextColor(titleBtnOrange);
                            }
                            break;
                        case TITLE_STYLE:
                            if (!TextUtils.isEmpty(titleButton.title)) {
                                v.setTypeface(Typeface.DEFAULT);
                                v.setText(titleButton.title);
                            }
                            break;
                        case BACK_STYLE://左边第二个不是返回按钮
				default:
                            break;
                    }

                }
			}
			// For the back slot, type becomes -1 so jsSetBack mode no longer applies; a callback
			// makes both the button and the hardware back key run it, otherwise the button returns
			// to onClick and back uses history.
			if (leftBtns[i].getVisibility() == View.VISIBLE) {
				//	判断和返回按钮事件
				if (i == 0) {
					type = -1;
					if (!TextUtils.isEmpty(titleButton.callback)) {
						setBackMethod = true;
						backTitleButton = titleButton;
						leftBtns[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
                                btnBackMethod(titleButton);
							}
						});
					} else {
						leftBtns[i].setOnClickListener(this);
						setBackMethod = false;
					}
				} else {
					if (!TextUtils.isEmpty(titleButton.callback)) {
						leftBtns[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
                                StringBuilder sb = new StringBuilder();
								sb.append("javascript:").append(titleButton.callback)
										.append("('")
										.append(TextUtils.isEmpty(titleButton.callbackParameters) ? "" : titleButton.callbackParameters)
										.append("')");
								webView.loadUrl(sb.toString());
							}
						});
					} else {
						leftBtns[i].setOnClickListener(null);
					}
				}

			}

		}
	}

	/**
	 * Calls the button's callback in the page with its parameters as one quoted string, or an
	 * empty string when there are none; this is the path for both the back button and the back
	 * key.
	 */
	final void btnBackMethod(WebviewTitleParseBean.TitleButton button) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("btnBackMethod.(Lcom/ralvodor/bean/WebviewTitleParseBean$TitleButton;)V", this, button);
			return;
		}
        final StringBuilder sb = new StringBuilder();
		sb.append("javascript:").append(button.callback)
				.append("('")
				.append(TextUtils.isEmpty(button.callbackParameters) ? "" : button.callbackParameters)
				.append("')");
		LogUtil.debug((Object) ("navbar url == " + sb.toString()));
		webView.loadUrl(sb.toString());
	}

	@JavascriptInterface
	public void playVideoOnlineAndroid(String url){
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("playVideoOnlineAndroid.(Ljava/lang/String;)V", this, url);
            return;
        }
        mWebViewPresenter.playVideoOnline(url);
	}

	/**
	 * Only type 0, share-button state, is handled; other types and unparsable JSON are ignored,
	 * and pages that are not inner pages are ignored entirely.
	 */
	@JavascriptInterface
	public void jsSetControl(final int type, final String jsonStr) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("jsSetControl.(ILjava/lang/String;)V", this, type, jsonStr);
			return;
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		final JsWebViewParseBean jsWebViewParseBean = (JsWebViewParseBean) JsonUtils.parseObject(jsonStr, JsWebViewParseBean.class);
		LogUtil.debug((Object) ("type = " + type + "\njsonStr == " + jsonStr));
		if (jsWebViewParseBean != null) {
			switch (type) {
				case 0:
					setBtnShareState(jsWebViewParseBean);
					break;

				default:
					break;
			}

		}
	}

	/**
	 * Posted to the main thread because script calls arrive on a background thread; a shareStatus
	 * matching neither constant leaves the button as it is.
	 */
	private void setBtnShareState(final JsWebViewParseBean jsWebViewParseBean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setBtnShareState.(Lcom/ralvodor/parseBean/JsWebViewParseBean;)V", this, jsWebViewParseBean);
			return;
		}
        webviewHandler.post(new Runnable() {
			@Override
			public void run() {
                if (jsWebViewParseBean.shareStatus == JsWebViewParseBean.BTN_SHARE_OFF) {
					//没分享按钮
					btnShare.setVisibility(View.GONE);
				} else if (jsWebViewParseBean.shareStatus == JsWebViewParseBean.BTN_SHARE_ON) {
					btnShare.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * With history, flags isGoBack so onPageFinished can reload recorded pages, then goes back;
	 * without history the activity finishes.
	 */
	@JavascriptInterface
	private void doBack() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("doBack.()V", this);
			return;
		}
        if (webView != null && webView.canGoBack()) {
			isGoBack = true;
			webView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * 返回时是否刷新页面
	 */
	@JavascriptInterface
	public void backReload(String isReload) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("backReload.(Ljava/lang/String;)V", this, isReload);
			return;
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		// The argument is not read; the flag is armed only when not in the middle of a back
		// navigation, so the next page to finish is recorded for reload.
		if (webView != null && !isGoBack) {
			canAddBackUrl = true;
		}

	}

	@JavascriptInterface
	public void closeWindow() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("closeWindow.()V", this);
			return;
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		finish();
	}

	/**
	 * Posts the page's data in a CloseWindowEvent before finishing so registered listeners receive
	 * it.
	 */
	@JavascriptInterface
	public void closeWindow(String data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("closeWindow.(Ljava/lang/String;)V", this, data);
			return;
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		EventBus.post(new CloseWindowEvent(data));
		finish();
	}

	@JavascriptInterface
	public String getVersion() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("getVersion.()Ljava/lang/String;", this);
		}
        return mWebViewPresenter.getVersion();
	}

	/**
	 * Pages that are not inner pages get an empty string instead of device info.
	 */
	@JavascriptInterface
	public String getMobileInfo() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("getMobileInfo.()Ljava/lang/String;", this);
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return "";
		}
        return mWebViewPresenter.getMobileInfo(version);
	}
	/**
	 * Values are stored without range checks and take effect on the next file chooser request;
	 * onShowFileChooser later raises a maximum below 1 to 1.
	 */
	@JavascriptInterface
	public void setSelectImgMax(int selectImgMax, int photosType) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setSelectImgMax.(II)V", this, selectImgMax, photosType);
			return;
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		this.selectImgMax = selectImgMax;
		this.photosType = photosType;
	}

	/**
	 * These toggles only send messages, so the actual visibility change runs later on the
	 * handler's thread.
	 */
	@JavascriptInterface
	public void showCloseButton() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("showCloseButton.()V", this);
			return;
		}
        webviewHandler.sendEmptyMessage(MSG_SHOWCLOSEBUTTON);
	}

	@JavascriptInterface
	public void hideCloseButton() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("hideCloseButton.()V", this);
			return;
		}
        webviewHandler.sendEmptyMessage(MSG_HIDECLOSEBUTTON);
	}

	@JavascriptInterface
	public void hideMoreButton() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("hideMoreButton.()V", this);
			return;
		}
		webviewHandler.sendEmptyMessage(MSG_HIDEMOREBUTTON);
	}

	@JavascriptInterface
	public void showMoreButton() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("showMoreButton.()V", this);
			return;
		}
		webviewHandler.sendEmptyMessage(MSG_SHOWMOREBUTTON);
	}

	@JavascriptInterface
	public void showToast(int type, String msg) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("showToast.(ILjava/lang/String;)V", this, type, msg);
			return;
		}
        mWebViewPresenter.showToast(type, msg);

	}

	/**
	 * Returns an empty string unless the current host is white-listed. Otherwise each entry
	 * becomes key=value& and the final & is cut off: a map {a=1, b=2} gives a=1&b=2, with pair
	 * order set by HashMap iteration. A null map or an empty map gives an empty string.
	 */
	@JavascriptInterface
	public String getParm() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("getParm.()Ljava/lang/String;", this);
		}
		if (!isIbeiliao) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		if (webViewParm != null) {
			Set<Map.Entry<String, String>> webViewParmMap = webViewParm.entrySet();

			Iterator<Map.Entry<String, String>> it = webViewParmMap.iterator();
			Map.Entry<String, String> entryKeyValue;
			String url1;
			while (it.hasNext()) {
				entryKeyValue = it.next();
				LogUtil.info(entryKeyValue.getKey() + "=" + entryKeyValue.getValue() + "&");
				url1 = entryKeyValue.getKey() + "=" + entryKeyValue.getValue() + "&";
				sb.append(url1);
			}
			String resultKeyValue = "";
			if ( !TextUtils.isEmpty(sb.toString())) {
				resultKeyValue = sb.toString().substring(0,sb.toString().length()-1);
			}
			return resultKeyValue;
		}
		return sb.toString();
	}

	@JavascriptInterface
	public void copyToClipboard(String text) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("copyToClipboard.(Ljava/lang/String;)V", this, text);
			return;
		}
        mWebViewPresenter.copyToClipboard(text);
	}

	@JavascriptInterface
	public void showKeyboard() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("showKeyboard.()V", this);
			return;
		}
        webviewHandler.sendEmptyMessage(MSG_SHOWKEYBOARD);

	}

	/**
	 * Stores the share fields and then sends MSG_SHOWSHAREBAR to the handler.
	 */
	@JavascriptInterface
	public void showShareBar(String url, String title, String imgUrl, String describe) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("showShareBar.(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", this, url, title, imgUrl, describe);
			return;
		}
        setShareContent(url, title, imgUrl, describe);
		webviewHandler.sendEmptyMessage(MSG_SHOWSHAREBAR);
	}

	/**
	 * Also overwrites myTitle, so setTitleText's same-title check then compares page titles
	 * against the share title.
	 */
	final void setShareContent(String url, String title, String img, String content){
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setShareContent.(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", this, url, title, img, content);
			return;
		}
        this.url = url;
		myTitle = title;
		image = img;
		this.content = content;
	}
	/**
	 * Only forwards to the hook; no view changes here.
	 */
	@JavascriptInterface
	public void showBottomBar() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("showBottomBar.()V", this);
		}
	}

	@JavascriptInterface
	public void hideBottomBar() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("hideBottomBar.()V", this);
		}
	}

	/**
	 * Shows the title bar through webviewHandler; hiddeTopBar below does the reverse.
	 */
	@JavascriptInterface
	public void showTopBar() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("showTopBar.()V", this);
			return;
		}
        webviewHandler.sendEmptyMessage(MSG_SHOWTOPBAR);
	}

	@JavascriptInterface
	public void hiddeTopBar() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("hiddeTopBar.()V", this);
			return;
		}
        webviewHandler.sendEmptyMessage(MSG_HIDETOPBAR);
    }

    /**
     * Pages that are not inner pages get an empty string.
     */
    @JavascriptInterface
	public String getOpenid() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("getOpenid.()Ljava/lang/String;", this);
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return "";
		}
        return mWebViewPresenter.getOpenid();
	}

	@JavascriptInterface
	public void refreshList(int type, final int isRefresh) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refreshList.(II)V", this, type, isRefresh);
			return;
		}
        mWebViewPresenter.refreshList(type, isRefresh);
	}

	@JavascriptInterface
	public String isUserLogin() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("isUserLogin.()Ljava/lang/String;", this);
		}
        return mWebViewPresenter.isUserLogin();
	}

	@JavascriptInterface
	public void call(String phone) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("call.(Ljava/lang/String;)V", this, phone);
			return;
		}
        mWebViewPresenter.call(phone);
	}

	/**
	 * Pages that are not inner pages get an empty string; otherwise the presenter gets the
	 * white-list result and the app version.
	 */
	@JavascriptInterface
	public String getUserInfo() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("getUserInfo.()Ljava/lang/String;", this);
		}
		if (!mWebViewPresenter.isInnerPage()) {
			return "";
		}
		return mWebViewPresenter.getUserInfo(isIbeiliao, version);
	}

	/**
	 * Both payment entry points act only for inner pages.
	 */
	@JavascriptInterface
	public void pay2(String data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("pay2.(Ljava/lang/String;)V", this, data);
			return;
		}
		if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		mWebViewPresenter.pay2(data);
	}


	@JavascriptInterface
	public void pay(String json, int payChannel) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("pay.(Ljava/lang/String;I)V", this, json, payChannel);
			return;
		}
		if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		mWebViewPresenter.pay(json, payChannel);
	}

	/**
	 * param type:返回键事件， 1 监听返回键 method:返回函数名称 Calledmethod 其它值没有监听返回键
	 *
	 * @param type
	 * @param method
	 */
	@JavascriptInterface
	public void jsSetBack(int type, final String method) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("jsSetBack.(ILjava/lang/String;)V", this, type, method);
			return;
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return;
		}

		// Type 1 with a non-empty method makes onBackPressed call that function; any other type
		// returns back handling to the later branches. Setting it also ends pay mode.
		this.type = type;
		this.method = method;
		isPayH5 = false;
	}
	/**
	 * The dialog parameters are passed to the presenter unparsed and without the isInnerPage
	 * check.
	 */
	@JavascriptInterface
	public void showConfirmDialog(String params) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("showConfirmDialog.(Ljava/lang/String;)V", this, params);
			return;
		}
		mWebViewPresenter.showConfirmDialog(params);


	}

	@JavascriptInterface
	public void showBottomMenu(final String data){
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("showBottomMenu.(Ljava/lang/String;)V", this, data);
			return;
		}
        mWebViewPresenter.showBottomMenu(data);
    }

	@JavascriptInterface
	public void callUs(String tel) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("callUs.(Ljava/lang/String;)V", this, tel);
			return;
		}
        mWebViewPresenter.callUs(tel);
	}

	@JavascriptInterface
	public void contactUs(String weixin) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("contactUs.(Ljava/lang/String;)V", this, weixin);
			return;
		}
        mWebViewPresenter.contactUs(weixin);
	}

	@JavascriptInterface
	public void backToRoot() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("backToRoot.()V", this);
			return;
		}
        mWebViewPresenter.backToRoot();
	}


	/**
	 * The four share methods act only for inner pages and pass the page's link, title, image
	 * address and text to ShareUtil.
	 */
	@JavascriptInterface
	public void shareToWX(String link, String title, String imgUrl, String content) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("shareToWX.(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", this, link, title, imgUrl, content);
			return;
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		ShareUtil.shareToWX(context, link, title, imgUrl, content);
	}
	@JavascriptInterface
	public void shareToFriend(String link, String title, String imgUrl, String content) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("shareToFriend.(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", this, link, title, imgUrl, content);
			return;
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		ShareUtil.shareToFriend(context, link, title, imgUrl, content);
	}

	@JavascriptInterface
	public void shareToQQ(String link, String title, String imgUrl, String content) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("shareToQQ.(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", this, link, title, imgUrl, content);
			return;
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		ShareUtil.shareToQQ(context, link, title, imgUrl, content);
	}
	@JavascriptInterface
	public void shareToQzone(String link, String title, String imgUrl, String content) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("shareToQzone.(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", this, link, title, imgUrl, content);
			return;
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		ShareUtil.shareToQzone(context, link, title, imgUrl, content);
	}

	@JavascriptInterface
	public void contactTeacher(String studentId, String classId, String schoolId, String type) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("contactTeacher.(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", this, studentId, classId, schoolId, type);
			return;
		}
        if (!mWebViewPresenter.isInnerPage()) {
			return;
		}
		// kid comes from the WebViewParm extra; without that map null is passed.
		mWebViewPresenter.contactTeacher(studentId, classId, schoolId, type, webViewParm != null ? webViewParm.get("kid") : null);
	}

	@JavascriptInterface
	public void isLuckey() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("isLuckey.()V", this);
			return;
		}
        mWebViewPresenter.isLuckey();
	}


	/**
	 * The remaining bridge methods pass their arguments to the presenter without the isInnerPage
	 * check.
	 */
	@JavascriptInterface
	public void seeManInfo(String bossurl) {
        //个人信息
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("seeManInfo.(Ljava/lang/String;)V", this, bossurl);
			return;
		}
        mWebViewPresenter.seeManInfo(bossurl);
	}

	@JavascriptInterface
	public void imgViewer(String data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("imgViewer.(Ljava/lang/String;)V", this, data);
			return;
		}
        mWebViewPresenter.imgViewer(data);
	}

	@JavascriptInterface
	public void forwardContent(String json) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("forwardContent.(Ljava/lang/String;)V", this, json);
			return;
		}
        mWebViewPresenter.forwardContent(json);
	}

	/**
	 * Returns the presenter's string to the page synchronously on the bridge thread.
	 */
	@JavascriptInterface
	public String uploadImgPrivateSign(String filePath) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("uploadImgPrivateSign.(Ljava/lang/String;)Ljava/lang/String;", this, filePath);
		}
        return mWebViewPresenter.uploadImgPrivateSign(filePath);
	}


	@JavascriptInterface
	public void uploadImgPrivate(int selectImgMax) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("uploadImgPrivate.(I)V", this, selectImgMax);
			return;
		}
        mWebViewPresenter.uploadImgPrivate(selectImgMax);
	}

	@JavascriptInterface
	public void uploadImg(int selectImgMax){
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("uploadImg.(I)V", this, selectImgMax);
			return;
		}
        mWebViewPresenter.uploadImg(selectImgMax);
	}


	/*****************
	 * 回调
       ****************/

	@SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(ForwardContentEvent forwardContentEvent) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onEventMainThread.(Lcom/manager_app/a;)V", this, forwardContentEvent);
			return;
		}
        // Type 0 reports the forward result to the page through the forwardContentcallback
        // function; other types are ignored.
        if (forwardContentEvent == null) {
			return;
		}
        switch (forwardContentEvent.type) {
			case 0:
				mWebViewPresenter.callbackJs(forwardContentEvent.success, forwardContentEvent.data, "forwardContentcallback");
				break;
			default:
				break;
		}
	}




	//------------------------ 新窗口打开 webview title 回调

	public void onEventMainThread(WebviewTitleEvent webviewTitleEvent) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onEventMainThread.(Lcom/ralvodor/activity/webview/a;)V", this, webviewTitleEvent);
			return;
		}
        // Type 0 carries the title from a WebviewAct being destroyed; it is passed to this page
        // through newWebviewCallback with success set to false.
        if (webviewTitleEvent == null) {
			return;
		}
        switch (webviewTitleEvent.type) {
			case 0:
				mWebViewPresenter.callbackJs(false, webviewTitleEvent.title, "newWebviewCallback");
				break;
			default:
				break;
		}
	}




}
