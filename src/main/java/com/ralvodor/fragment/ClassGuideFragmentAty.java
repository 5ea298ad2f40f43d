package com.ralvodor.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.analytics.AdEventBean;
import com.ralvodor.router.AdRouter;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.FriendShipApplyMsgBean;
import com.ralvodor.bean.OpenAppBean;
import com.ralvodor.bean.PublishConfigBean;
import com.ralvodor.bean.VersionBean;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.chat.message.CmdMessageUtils;
import com.ralvodor.chat.message.MessageUtils;
import com.ralvodor.event.AppUpdateNoticeEvent;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.ChatRefreshEvent;
import com.ralvodor.event.ClassHomeTabClickEvent;
import com.ralvodor.event.ClientRestartEvent;
import com.ralvodor.event.CloseDrawerEvent;
import com.ralvodor.event.DeleteFriendMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ExitMainEvent;
import com.ralvodor.event.FriendShipApplySuccessMessageEvent;
import com.ralvodor.event.MainThreadEvent;
import com.ralvodor.event.MineTabSelectedEvent;
import com.ralvodor.event.NotificationAckNumEvent;
import com.ralvodor.event.RefreshClassHomeTitleEvent;
import com.ralvodor.event.TabBadgeEvent;
import com.ralvodor.event.TaskEvent;
import com.ralvodor.fragment.mine.MineFragment;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.ClassClickEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.KindergartenClassAdapter2;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.homepage.contacts.ContactsLoader;
import com.ralvodor.http.DownloadCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.SimpleSubscriber;
import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.igexin.PushHelper;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.livestream.activity.business.LiveStreamingGeneralActivity;
import com.ralvodor.livestream.activity.business.cache.LiveStreamCacheKeeper;
import com.ralvodor.module.chatting.semantic.SemanticMatcher;
import com.ralvodor.module.contact.contacts.ContactsClassActivity;
import com.ralvodor.module.discovery.activity.DiscoveryActivity;
import com.ralvodor.module.discovery.fragment.DiscoveryFragment;
import com.ralvodor.module.home.TimelineHomeFragment;
import com.ralvodor.module.home.classtimeline.TimelineRequester;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.notification.view.NotificationBubbleView;
import com.ralvodor.other.ad.PopAdHolder;
import com.ralvodor.parseBean.ClientRestartParseBean;
import com.ralvodor.parseBean.MemberImidParseBean;
import com.ralvodor.performance.launch.LaunchTracer;
import com.ralvodor.publish.PublishParser;
import com.ralvodor.publish.PublishService;
import com.ralvodor.sharelibrary.badge.BadgeManager;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.sharelibrary.bean.SuperBrandUpdateInfoBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.bean.notification.NotificationNumBean;
import com.ralvodor.sharelibrary.event.KinderSwitchEvent;
import com.ralvodor.sharelibrary.event.NotificationCountChangedEvent;
import com.ralvodor.sharelibrary.event.NotificationRefreshEvent;
import com.ralvodor.sharelibrary.event.NotifyAckEvent;
import com.ralvodor.sharelibrary.livestream.LiveStreamType;
import com.ralvodor.sharelibrary.permission.NotificationPermission;
import com.ralvodor.sharelibrary.permission.PermissionActivity;
import com.ralvodor.sharelibrary.popup.PopupHelper;
import com.ralvodor.sharelibrary.popup.SpringHelper;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.ui.tint.StatusBarTintManager;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.sharelibrary.view.dialog.IconChangeDialog;
import com.ralvodor.sharelibrary.view.dialog.UpdateNoticeDialog;
import com.ralvodor.skinchange.AppIconSwitcher;
import com.ralvodor.skinchange.Platform;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassMessageListAct;
import com.ralvodor.teacher.activity.HongyingHomeActivity;
import com.ralvodor.teacher.activity.NewGuideActivity;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity;
import com.ralvodor.ui.UpdateDialog;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.uploadvideo.VideoUploader;
import com.ralvodor.util.AndroidBug5497Workaround;
import com.ralvodor.util.AppActivityStack;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.BLEventTrackManager;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ClipboardWatcher;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ErrorReporter;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.FriendShipApplyDbUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.FragmentTabBarView;
import com.ralvodor.view.MenuPlusPopup;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;
import easemob.ext.settings.NotificationOptions;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class ClassGuideFragmentAty extends PermissionActivity implements View.OnClickListener, SkinManager.UpdateInfoListener {
    RelativeLayout contentLayout;
    FragmentTabBarView tabBarView;
    private TextView classMenuText;
    private TextView titleText;
    private ImageView menuIcon, menuOpenIcon;
    private XExpandableListView slideClassList;
    private View slideMsgList;
    private TextView contactText; // 通讯录
    private String classTitle, publishCount;
    private TextView settingText; // 设置
    protected ConfirmDialog confirmDialog;
    DrawerLayout drawerLayout;
    private boolean versionDialogShown, sessionStarted, unreadVisible;
    boolean drawerOpened;

    FragmentManager fragmentManager;

    View titleUnreadView, unreadView;
    TextView discoverButton;
    ImageView plusView;

    MenuPlusPopup plusMenu;
    /**
     * 切换年级班级列表
     */
    private KindergartenClassAdapter2 slideAdapter;

    private CusRelativeLayoutOnlyTitle titleLayout;
    private int currentTab = -1;
    float translationBase = 1.0f;
    boolean layoutChanged = false;
    private NotificationOptions chatHelper;
    private ResponseListener responseListener = new ResponseListener();
    View titleBarView;
    private ClientRestartParseBean restartBean;

    private KindergartenStyleBean appStyle;

    private ClipboardWatcher.ClipListener clipboardHelper;
    private AlertDialog pendingDialog;
    private AlertDialog exitDialog;
    private int statusBarColor;
    public ViewGroup rootView;
    protected StatusBarTintManager tintManager;

    public KindergartenStyleBean getAppStyle() {
        return appStyle;
    }

    private boolean isStatusBarSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && rootView != null;
    }

    protected int getColorById(int colorId) {
        return ContextCompat.getColor(this, colorId);
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int color) {
        this.statusBarColor = color;
        if (tintManager != null) {
            tintManager.setTintColor(color);
        }
    }

    @Override
    public void setContentView(int layoutResourceID) {
        setContentView(View.inflate(this, layoutResourceID, null));
    }

    /**
     * 设置rootVIew
     *
     * @param view
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        rootView = (ViewGroup) view;
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        rootView = (ViewGroup) view;
    }

    private FrameLayout contentView;

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.appContentLayout);
        titleBarView = findViewById(R.id.viewTitle);
        contactText = (TextView) findViewById(R.id.iv_contact);
        settingText = (TextView) findViewById(R.id.iv_setting);
        unreadView = findViewById(R.id.view_unread);
        slideMsgList = findViewById(R.id.slide_ly_msg_list);
        classMenuText = (TextView) findViewById(R.id.tv_class_menu);
        menuIcon = (ImageView) findViewById(R.id.tv_class_menu_icon);
        menuOpenIcon = (ImageView) findViewById(R.id.tv_class_menu_icon_open);
        titleText = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_title);
        titleUnreadView = findViewById(R.id.title_unread);
        plusView = (ImageView) findViewById(R.id.view_plus);
        discoverButton = (TextView) findViewById(R.id.btn_guang_yi_guang);
        slideMsgList.setOnClickListener(this);
        titleBarView.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        menuOpenIcon.setOnClickListener(this);
        classMenuText.setOnClickListener(this);
        contactText.setOnClickListener(this);
        settingText.setOnClickListener(this);
        plusView.setOnClickListener(this);
        discoverButton.setOnClickListener(this);
        plusMenu = new MenuPlusPopup(this, plusView);

        initDrawer();
        initSlideContentView();
    }

    public void initSlideContentView() {
        slideMsgList = findViewById(R.id.slide_ly_msg_list);
        slideClassList = (XExpandableListView) findViewById(R.id.slide_class_list);
        slideClassList.setPullRefreshEnable(false);
        slideClassList.setPullLoadEnable(false);
        slideClassList.setGroupIndicator(null);
    }

    public void setSlideListAdapterData(Context context) {
        if (KindergartenDataManager.getInstance().kindergartenClasses != null
                && KindergartenDataManager.getInstance().responseReceived
                && KindergartenDataManager.getInstance().kindergartens != null
                && !KindergartenDataManager.getInstance().kindergartens.isEmpty()) {
            KindergartenDataManager.getInstance().responseReceived = false;
            slideAdapter = new KindergartenClassAdapter2(context, KindergartenDataManager.getInstance().kindergartens, slideClassList);
            slideClassList.setAdapter(slideAdapter);
        }
    }

    public void onEvent(ClassClickEvent event) {
        if (event == null) {
            return;
        }
        switch (event.type) {
            case 0:
                // 记下当前标题
                if (titleText != null) {
                    classTitle = titleText.getText().toString();
                }
                break;
            case 1:
                if (currentTab == tabClassHome) {
                    titleText.setText(classTitle);
                }
                classMenuText.setVisibility(View.VISIBLE);
                break;
            case 2:
                unreadVisible = true;
                showUnreadDot();
                UmengEventTracker.getInstance().onClassChatClick(this, 1);
                break;
            case 3:
                unreadVisible = false;
                hideUnreadDot();
                break;
            case 4:
                updateMenu();
                break;
            case 5:
                setSlideListAdapterData(this);
                break;
            default:
                classMenuText.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showUnreadDot() {
        if (currentTab != tabClassHome && currentTab != tabNotification) {
            return;
        }
        if (unreadView.getVisibility() != View.VISIBLE) {
            unreadView.setVisibility(View.VISIBLE);
        }
    }

    public void onEvent(TaskEvent event) {
        if (event.getIndex() == 0) {
            selectTab(tabClassHome, true);

            UmengUtils.trackEvent(this, getString(R.string.event_entrance_first));
        }

        if (event.getIndex() == 1) {
            if (hasNoKindergarten()) {
                ToastUtils.show(R.string.menu_plus_empty_kindergartens);
            } else if (plusMenu != null) {
                plusMenu.showForCurrentKindergarten();
            }
            UmengUtils.trackEvent(this, R.string.event_entrance_third);
        }

        if (event.getIndex() == 2) {
            selectTab(tabCommunity, true);

            UmengUtils.trackEvent(this, getString(R.string.event_entrance_third));
        }
    }

    private void hideUnreadDot() {
        if (unreadView.getVisibility() != View.GONE) {
            unreadView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        requestPermissions();

        clipboardHelper = new ClipboardWatcher.ClipListener(getApplicationContext());
        clipboardHelper.setClipboardManager((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
        ClipboardWatcher.getInstance(getApplicationContext()).register(clipboardHelper);
        checkFirstInstall();
        NetworkUtil.init(this);

        EventBus.register(this);
        PushHelper.turnOn(this);
        setContentView(R.layout.guidpage);
        initTabBar();
        initViews();
        initStatusBar();
        appStyle = SkinManager.getStyle(this, SkinManager.getCurrentKindergartenId());
        applyStyle(appStyle);
        chatHelper = NotificationOptions.getInstance(ClassGuideFragmentAty.this);
        initFragments();
        selectTabFromIntent();
        SkinManager.checkUpdate(this, Platform.TEACHER, this);

        String key = String.format("update_info_%s_%s", SharedPrefs.getString("openid", "123"), AppUtils2.getVersionName(getApplicationContext()));
        if (!SharedPrefs.getBoolean(key, false)) {
            HttpManager.getInstance().requestServer3(R.string.teacher_member_updatePlatform, new RequestParams(), null);
            SharedPrefs.putBoolean(key, true);
        }

        pushSettings();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.ralvodor.publishdetail.viewUpdate");
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(publishReceiver, filter);
        } catch (Exception e) {
        }
        try {
            EMChatManager.getInstance().registerEventListener(chatListener);
        } catch (Exception e) {
        }

        EMChat.getInstance().setAppInited();
        ContactsLoader.getInstance().load(this.getApplicationContext(), null);
        initSemantic();
        loadPublishConfig();
        // 处理开播中的状态
        String openId = SharedPrefs.getString("openid", "");
        LiveStreamCacheKeeper keeper = new LiveStreamCacheKeeper();
        LiveStreamCreateBean cache = keeper.load(openId);
        if (null != cache && null != cache.data && null != cache.data.liveStreamType) {
            if (System.currentTimeMillis() - cache.data.millisTime < 20 * 60 * 1000) {
                if (cache.data.liveStreamType == LiveStreamType.jiayuankankan) {
                    LiveStreamLauncher.startLiveWithBean(this, LiveStreamingTeacherActivity.class, cache, cache.data.liveStreamConfig);
                } else if (cache.data.liveStreamType == LiveStreamType.richang) {
                    LiveStreamLauncher.startLiveWithBean(this, LiveStreamingGeneralActivity.class, cache, cache.data.liveStreamConfig);
                }
                return;
            } else {
                //清除过期的缓存~
                keeper.clear(openId);
            }
        }

        IntentHelper.handleIntent(this);

        // 广告弹屏
        PopAdHolder popAdHolder = new PopAdHolder(this, new PopAdHolder.PopAdClickListener() {
            @Override
            public void onAdClick(View view, String link, String adId) {
                new TimelineRequester().reportAdClick2(adId);
                IntentUtils.openLink(view.getContext(), link);

                long now = System.currentTimeMillis();
                AdRouter.report(getApplicationContext(),
                        AdEventBean.create().setTime(now, now).setAdId(adId).setPosition("9").setAction("1").setStatus("0"));
            }

            @Override
            public void onAdShow(String adId, String adIds) {
                long now = System.currentTimeMillis();
                AdRouter.report(getApplicationContext(),
                        AdEventBean.create().setTime(now, now).setAdId(adIds).setPosition("9").setAction("0").setStatus("0"));

                BLEventTrackManager.trackAdShow(adIds);
            }
        });
        popAdHolder.requestPopAd();

        // 离线推送 Intent 信息处理
        String dataRaw = getIntent().getStringExtra("OFFLINE_PUSH_DATA");
        if (!TextUtils.isEmpty(dataRaw)) {
            try {
                JSONObject json = new JSONObject(dataRaw);
                PublicMessageCache.getInstance().handleJsonMessage(this, json, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static final int REQUEST_MANAGE_STORAGE = 1081;

    @SuppressLint("CheckResult")
    private void requestPermissions() {
        try {
            new RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.WRITE_SETTINGS)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (Environment.isExternalStorageManager()) {
                                    if (!NotificationPermission.isEnabled()) {
                                        NotificationPermission.showGuideDialog(ClassGuideFragmentAty.this, getString(R.string.dialog_home_notify_title), getString(R.string.dialog_home_notify_content));
                                    }
                                } else {
                                    // 申请所有文件访问权限
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, REQUEST_MANAGE_STORAGE);
                                }
                            } else {
                                if (!NotificationPermission.isEnabled()) {
                                    NotificationPermission.showGuideDialog(ClassGuideFragmentAty.this, getString(R.string.dialog_home_notify_title), getString(R.string.dialog_home_notify_content));
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtil.info("申请权限 =e=" + e.toString());
        }
    }

    private void loadPublishConfig() {
        RequestParams params = new RequestParams();
        params.setCacheable(true);
        HttpManager.getInstance().requestServer3(R.string.notify_teacher_publish_entrance, params, new HttpCallback() {

            @Override
            public void onSuccess(int id, String data) {
                PublishConfigBean config = GsonUtil.fromJson(data, PublishConfigBean.class);
                if (config != null && config.isSuccess()) {
                    if (plusMenu != null) {
                        plusMenu.bindMenuData(config);
                    }
                }
            }
        });
    }

    private void pushSettings() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(SharedPrefs.getBoolean("member_push_set_flag", true));
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber() {
            @Override
            public void onNext(Object value) {
                Boolean flag = (Boolean) value;
                if (flag != null && flag) {
                    RequestParams params = new RequestParams();
                    params.put("ca", "1");
                    params.put("sa", "1");
                    params.put("ta", "1");
                    HttpManager.getInstance().requestServer3(R.string.teacher_member_push_set, params, null);
                }
                SharedPrefs.putBoolean("member_push_set_flag", false);
            }
        });
    }

    private void checkFirstInstall() {
        try {
            String key = "FIRST_INSTALL" + AppUtils2.getVersionCode(this);
            if (!SharedPrefs.getBoolean(key, false)) {
                StorageUtils.initDirs(this, new StorageUtils.Callback() {
                    @Override
                    public void onReady() {
                        SharedPrefs.commitBoolean(key, true);
                    }
                });
            }
            LogUtil.log("FIRST_INSTALL", "----->" + SharedPrefs.getBoolean(key, false));
        } catch (Throwable ignored) {
        }
    }

    private void initSemantic() {
        SemanticMatcher matcher = new SemanticMatcher();
        matcher.preload();
    }

    private boolean newDynamicGuideShown = false;

    private void showNewDynamicGuide() {
        if (newDynamicGuideShown) {
            return;
        }
        newDynamicGuideShown = true;
        if (SharedPrefs.getBoolean("hasShowNewDynamicNotificationGuideView", false)) {
            return;
        }

        SharedPrefs.putBoolean("hasShowNewDynamicNotificationGuideView", true);

        final NotificationBubbleView view = new NotificationBubbleView(this);
        view.setPadding(0, 0, 0, DensityUtils.dpToPx(this, 52));
        view.setContent(getString(R.string.guide_new_dynamic_notification));
        view.setArrowXRatio(0.08f);
        view.setArrowYRatio(0.46f);

        view.setScaleX(0.01f);
        view.setScaleY(0.01f);

        try {
            final PopupWindow popup = PopupHelper.create(view, DensityUtils.dpToPx(this, 180), DensityUtils
                    .dpToPx(this, 92));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Fragment fragment = fragments[tabClassHome];
                    if (fragment != null && fragment instanceof TimelineHomeFragment) {
                        ((TimelineHomeFragment) fragment).checkNotificationGuide();
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            });
            popup.showAtLocation(tabBarView, Gravity.BOTTOM, 0, 0);

            // 弹出时的缩放动画
            Spring springUpdate = SpringHelper.create();
            springUpdate.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    float val = (float) spring.getCurrentValue();
                    view.setScaleX(val);
                    view.setScaleY(val);
                }
            });
            springUpdate.setCurrentValue(0.01);
            springUpdate.setEndValue(1.0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDrawer() {
        AndroidBug5497Workaround.attach(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tabBarView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (layoutChanged) {
                    translationBase = top + 0.0f;
                }

            }
        });
        drawerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom != oldBottom) {
                    layoutChanged = true;
                }
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            boolean drawerOpen = false;

            @Override
            public void onDrawerSlide(View view, float v) {
                if (v < 0.0f) {
                    v = 0.0f;
                } else if (v > 1.0f) {
                    v = 1.0f;
                }
                // 抽屉滑出时，底部标签栏随之下移并淡出
                float translation = tabBarView.getHeight() * v;
                menuIcon.setAlpha(1.0f - v);
                menuOpenIcon.setAlpha(v);

                float reserved = 1.0f - v;
                titleText.setAlpha(reserved);
                tabBarView.setAlpha(reserved);

                tabBarView.setY(translationBase + translation);

                final float finalTranslation = tabBarView.getMeasuredHeight() * v;
                if (drawerOpen) {
                    tabBarView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            plusView.setTranslationY(finalTranslation);
                        }
                    }, 50);
                } else {
                    plusView.setTranslationY(finalTranslation);
                }
                if (!drawerOpened) {
                    menuOpenIcon.setVisibility(View.VISIBLE);
                }
                if (v == 1) {
                    if (!drawerOpened) {
                        drawerOpened = true;
                    }
                    menuOpenIcon.setAlpha(1.0f);
                    menuIcon.setAlpha(0.0F);
                } else if (v == 0) {
                    drawerOpened = false;
                    menuIcon.setAlpha(1.0f);
                    menuOpenIcon.setAlpha(0.0F);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpen = false;
            }
        });
    }

    public void clickSlideMenu() {
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public boolean isCurrentFragment(Fragment fragment) {
        return fragment != null && fragment == fragments[currentTab];
    }

    private Fragment[] fragments;
    private FragmentTransaction transaction;

    private void initFragments() {
        removeFragments();

        fragments = new Fragment[5];
    }

    private void removeFragments() {
        if (fragments != null && transaction != null) {
            transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0, len = fragments.length; i < len; i++) {
                if (fragments[i] != null) {
                    transaction.remove(fragments[i]);
                    fragments[i] = null;
                }
            }
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                LogUtil.debug("", e);
            } finally {
                fragments = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        removeFragments();
        ClipboardWatcher.getInstance(getApplicationContext()).unregister(clipboardHelper);
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(publishReceiver);
            EMChatManager.getInstance().unregisterEventListener(chatListener);
            EventBus.unregister(this);
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.debug("", e);
        }
        LogUtil.info("主Tab 页销毁。。。");
        super.onDestroy();
    }

    // ************************************************************************
    private static final int tabClassHome = 0;
    private static final int tabCommunity = 1;
    private static final int tabChat = 2;
    private static final int tabUser = 3;
    private static final int tabNotification = 4;

    private void initTabBar() {
        contentView = (FrameLayout) findViewById(R.id.contentView);
        tabBarView = (FragmentTabBarView) findViewById(R.id.tab_bar_view);
        bindTabClicks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTabFromIntent();
        IntentHelper.handleIntent(this);
    }

    private void selectTabFromIntent() {
        SkinManager.init(getApplicationContext(), Platform.TEACHER);
        HongyingHomeActivity.presenter.startIfConfigured(this);
        String classname = getIntent().getStringExtra("Class");
        if (!TextUtils.isEmpty(classname)) {
            if (classname.equals("ClassHome")) {
                selectTab(tabClassHome, false);
            } else if (classname.equals("Community")) {
                selectTab(tabCommunity, false);
            } else if (classname.equals("UserHome")) {
                selectTab(tabUser, false);
            } else if (classname.equals("ChatHome")) {
                selectTab(tabChat, false);
            } else if (classname.equals("Notification")) {
                selectTab(tabNotification, false);
            } else {
                // 缺省显示首页
                selectTab(tabClassHome, false);
            }
        } else {
            selectTab(tabClassHome, false);
        }
    }

    private int selectedTab;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LaunchTracer.markStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            showNewDynamicGuide();
            LaunchTracer.markFocus();
            LaunchTracer.report();
        }
    }

    private void bindTabClicks() {
        tabBarView.homeTab.setOnClickListener(this);
        tabBarView.communityTab.setOnClickListener(this);
        tabBarView.chatTab.setOnClickListener(this);
        tabBarView.mineTab.setOnClickListener(this);
        tabBarView.notificationTab.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    public void appExitDialog(final Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(R.string.app_exit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 停止上传
                        Intent uploadIntent = new Intent(context.getApplicationContext(), PublishService.class);
                        context.stopService(uploadIntent);

                        AppActivityStack.postExitEvent();
                    }
                }).setNegativeButton(com.ralvodor.wallet.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.slide_ly_msg_list:
                if (null != classMenuText) {
                    Intent intent = new Intent(ClassGuideFragmentAty.this, ClassMessageListAct.class);
                    intent.putExtra("SHOW_UNREAD_CLASS_MESSAGE", false);
                    startActivity(intent);
                    classMenuText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickSlideMenu();
                        }
                    }, 600);

                    UmengEventTracker.getInstance().onSlideMenuClick(this, 1);
                }
                break;

            case R.id.rel_tab1:
                selectTab(tabClassHome, true);
                UmengUtils.trackEvent(this, R.string.event_entrance_first);
                EventBus.post(new ClassHomeTabClickEvent());
                break;
            case R.id.rel_tab2:
                break;
            case R.id.rel_tab3:
                selectTab(tabChat, true);
                UmengUtils.trackEvent(this, R.string.event_entrance_fourth);
                break;
            case R.id.rel_tab4:
                selectTab(tabUser, true);
                UmengUtils.trackEvent(this, R.string.event_entrance_fifth);
                break;
            case R.id.rel_tab5:
                selectTab(tabNotification, true);
                UmengUtils.trackEvent(this, getString(R.string.event_explore));
                break;
            case R.id.tv_class_menu:
            case R.id.tv_class_menu_icon:
            case R.id.tv_class_menu_icon_open:
                clickSlideMenu();
                UmengEventTracker.getInstance().onSlideMenuClick(this, 0);
                break;
            case R.id.iv_contact:
                UmengUtils.trackEvent(this, R.string.click_chat_contact);
                ArrayList<Kindergarten> kindergartens = KindergartenDataManager.getInstance().kindergartens;
                if (kindergartens == null) {
                    kindergartens = new ArrayList<>();
                }
                ArrayList<ContactsKindergartenBean> kindergartenGroups = new ArrayList<>();
                for (Kindergarten kg : kindergartens) {
                    if (kg == null) {
                        continue;
                    }
                    List<Kindergarten.KindergartenClass> classes = kg.hasManagerClass() ? kg.classes : kg.teachClasses;
                    ArrayList<ContactsClassBean> classGroups = new ArrayList<>();
                    for (Kindergarten.KindergartenClass kc : classes) {
                        if (kc == null) {
                            continue;
                        }
                        final String classId = kc.checkinInfo == null ? "0" : kc.checkinInfo.classid;
                        final String checkinId = kc.checkinInfo == null ? "0" : kc.checkinInfo.checkinid;
                        final String className = kc.className;
                        classGroups.add(new ContactsClassBean(className, classId, checkinId));
                    }
                    kindergartenGroups.add(new ContactsKindergartenBean(kg.name, String.valueOf(kg.type), classGroups));
                }
                ContactsClassActivity.start(this, kindergartenGroups);
                break;

            case R.id.iv_setting: // 设置页面
                startActivity(new Intent(this, SettingAty.class));
                break;
            case R.id.view_plus:
                if (hasNoKindergarten()) {
                    ToastUtils.show(R.string.menu_plus_empty_kindergartens);
                } else if (plusMenu != null) {
                    plusMenu.showForCurrentKindergarten();
                }
                UmengUtils.trackEvent(this, R.string.event_entrance_third);
                break;
            case R.id.btn_guang_yi_guang:
                DiscoveryActivity.start(this);
                break;
        }
    }

    private boolean hasNoKindergarten() {
        // 存在请求记录，但应用压根没有数据
        return KindergartenDataManager.getInstance().responseReceived
                && (KindergartenDataManager.getInstance().kindergartens == null || KindergartenDataManager.getInstance().kindergartens.isEmpty());
    }

    /**
     * 选择切换 fragment
     *
     * @param tabIndex
     * @param clicked  是否为点击
     */
    private void selectTab(int tabIndex, boolean clicked) {
        int _index = 0;
        switch (tabIndex) {
            case tabClassHome:
                _index = 0;
                break;
            case tabCommunity:
                DiscoveryActivity.start(this);
                break;
            case tabChat:
                if (LoginHelper.getLoginType() <= 0) {
                    contentView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
                }
                _index = 2;
                break;
            case tabUser:
                if (LoginHelper.getLoginType() <= 0) {
                    contentView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
                }
                _index = 3;
                if (LoginHelper.isLoggedIn()) {
                    EventBus.post(new MineTabSelectedEvent());
                }
                break;
            case tabNotification:
                if (LoginHelper.getLoginType() <= 0) {
                    contentView.setBackgroundResource(com.ralvodor.wallet.R.color.white);
                }
                _index = 4;
        }
        selectedTab = _index;
        setTabBarSelection(_index, clicked);
        switchFragment(_index);
    }

    private void setTabBarSelection(int tabIndex, boolean clicked) {
        tabBarView.selectTab(tabIndex, clicked);
    }

    private void switchFragment(int tabIndex) {
        if (fragments == null) {
            return;
        }

        int newTabIndex = tabIndex;
        // 没有幼儿园时，通知页改为显示首页
        if (hasNoKindergarten() && tabIndex == tabNotification) {
            newTabIndex = tabClassHome;
        }
        LogUtil.log("drawlayout", "drawlayout-->" + newTabIndex);
        if (currentTab != newTabIndex) {
            transaction = getSupportFragmentManager().beginTransaction();
            if (currentTab >= 0 && currentTab < fragments.length && fragments[currentTab] != null) {
                transaction.hide(fragments[currentTab]);
            }
            if (fragments[newTabIndex] == null) {
                switch (newTabIndex) {
                    case tabClassHome:
                        fragments[newTabIndex] = new TimelineHomeFragment();
                        break;
                    case tabCommunity:
                        fragments[newTabIndex] = new DiscoveryFragment();
                        break;
                    case tabChat:
                        fragments[newTabIndex] = new ChatHomeFragment();
                        break;
                    case tabUser:
                        fragments[newTabIndex] = new MineFragment();
                        break;
                    case tabNotification:
                        fragments[newTabIndex] = new DiscoveryFragment();
                        break;
                }
                transaction.add(R.id.contentView, fragments[newTabIndex]);
            }
            try {
                Fragment fragment = fragments[newTabIndex];
                transaction.show(fragment).commitAllowingStateLoss();
                if (fragment instanceof FrameBaseFragment) {
                    ((FrameBaseFragment) fragment).onShow();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            logFragmentEnd(currentTab);
            logFragmentStart(newTabIndex);
        }
        currentTab = newTabIndex;
        updateTitleForTab(tabIndex);
        LogUtil.log("fragment", newTabIndex + " " + fragments[newTabIndex].getClass().getSimpleName());
        if (fragments[newTabIndex] != null) {
            ErrorReporter.getInstance().record(newTabIndex + " " + fragments[newTabIndex].getClass().getSimpleName());
        }
        UmengEventTracker.getInstance().onTabSelected(ClassGuideFragmentAty.this, newTabIndex);
    }

    private void logFragmentEnd(int tabIndex) {
        if (ClickGuard.isValidIndex(fragments, tabIndex)) {
            String fragmentClassname = fragments[tabIndex].getClass().getSimpleName();
            UmengUtils.onPageEnd(fragmentClassname);
            LogUtil.verbose(String.format("End pos=%s, name=%s, this=%s", tabIndex, fragmentClassname, this));
        }
    }

    private void logFragmentStart(int tabIndex) {
        if (ClickGuard.isValidIndex(fragments, tabIndex)) {
            String fragmentClassname = fragments[tabIndex].getClass().getSimpleName();
            UmengUtils.onPageStart(fragmentClassname);
            LogUtil.verbose(String.format("Start pos=%s, name=%s, this=%s", tabIndex, fragmentClassname, this));
        }
    }

    public void setTitleName(String name) {
        if (titleText == null) {
            return;
        }
        titleText.setText(name);
    }

    private void updateTitleForTab(int tabIndex) {
        resetTitleState();
        updateMenu();

        if (tabIndex == tabChat) {
            contactText.setVisibility(View.VISIBLE);
            setTitleName(getString(R.string.classguide3));
        } else {
            contactText.setVisibility(View.GONE);
        }
        if (tabIndex == tabUser) {
            settingText.setVisibility(View.VISIBLE);
            setTitleName(getString(R.string.classguide4));
        } else {
            settingText.setVisibility(View.GONE);
        }
        if (tabIndex == tabCommunity) {
            setTitleName(getString(R.string.classguide2));
        }
        if (tabIndex == tabNotification) {
            setTitleName(getString(R.string.classguide2));
        }
        updateDiscoverButton();
    }

    private void updateDiscoverButton() {
        discoverButton.setVisibility(currentTab == tabClassHome && hasNoKindergarten() ? View.VISIBLE : View.GONE);
    }

    private void resetTitleState() {
        if (titleText != null) {
            titleText.setOnClickListener(null);
        }
        if (titleUnreadView != null) {
            titleUnreadView.setVisibility(View.GONE);
        }
    }

    private void updateMenu() {
        hideClassMenu();
        int formType = SharedPrefs.getInt("formType", 0);
        boolean isTeachAndChaper = formType != 1;
        if (KindergartenDataManager.getInstance().kindergartens != null && isTeachAndChaper && currentTab == tabClassHome
                && KindergartenDataManager.getInstance().kindergartens.size() >= 1) {
            showClassMenu();
        }
    }

    private void showClassMenu() {
        classMenuText.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.VISIBLE);
        menuOpenIcon.setVisibility(View.INVISIBLE);
        if (currentTab == tabClassHome) {
            setTitleName(classTitle);
        }
        if (unreadVisible) {
            showUnreadDot();
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    // 隐藏班级管理的相关图标
    private void hideClassMenu() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        hideUnreadDot();
        classMenuText.setVisibility(View.GONE);
        menuIcon.setVisibility(View.GONE);
        menuOpenIcon.setVisibility(View.GONE);
        if (TextUtils.isEmpty(classTitle)) {
            classTitle = getString(R.string.classguide1);
        }
        if (currentTab == tabClassHome) {
            setTitleName(classTitle);
        }
    }

    private class UnreadCountTask extends AsyncTask<String, Void, Integer> {

        private Context context;

        public UnreadCountTask(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 统计未读消息
            return computeUnread(params);
        }

        @Override
        protected void onPostExecute(Integer notifications) {
            showUnread(notifications);
        }

        protected Integer computeUnread(String... params) {
            if (isCancelled()) {
                return -1;
            }

            String openid = SharedPrefs.getString("openid", "");
            int i = 0;
            List<EMConversation> conversations = EMChatManager.getInstance().getConversationsByType(EMConversation.EMConversationType.Chat);
            for (EMConversation conversation : conversations) {
                i += conversation.getUnreadMsgCount();
            }

            // 消息列表的未读消息数
            i += PublicMessageCache.getInstance().countUnreadCommunityMessages(openid);
            i += PublicMessageCache.getInstance().countUnreadPublicMessages(openid);

            //好友申请未读消息数量统计
            i += FriendShipApplyDbUtil.countUnreadApplies(context, openid);

            return i;
        }

        protected void showUnread(Integer notifications) {
            if (notifications == -1) {
                return;
            }
            // 小米设备不处理
            if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                BadgeManager.getInstance().setCount(ClassGuideFragmentAty.this, notifications);
            }
            String unreadString = ChatHelper.formatUnreadCount(notifications);
            if (null != tabBarView && null != tabBarView.chatBadge) {
                if (unreadString != null && LoginHelper.getLoginType() != LoginHelper.NONE_TYPE) {
                    tabBarView.chatBadge.setVisibility(View.VISIBLE);
                    tabBarView.chatBadge.setText(unreadString);
                } else {
                    tabBarView.chatBadge.setVisibility(View.GONE);
                }
            }
            EventBus.post(new ChatRefreshEvent());
        }
    }

    protected void updatePublishDot(List<ChatdetailPublish> publishList) {
        publishCount = publishList == null ? "0" : publishList.size() + "";
        String url = GlobalState.versionInfo.url;
        String latest = GlobalState.versionInfo.latest;
        if (url == null || latest == null || "".equals(url) || "".equals(latest)) {
            if ("0".equals(publishCount)) {
                tabBarView.mineDot.setVisibility(View.GONE);
            } else {
                tabBarView.mineDot.setVisibility(View.VISIBLE);
            }
        } else {
            tabBarView.mineDot.setVisibility(View.VISIBLE);
        }
    }

    private void onChatRefresh() {
    }

    public void onEventMainThread(ChatNewMessageEvent e) {
        loadUnreadCount();
    }

    public void onEventMainThread(MainThreadEvent e) {
        if (ClickGuard.isExcluded(this, e.getExclude())) {
            LogUtil.debug("FinishActivityEvent, 不关闭" + e.getExclude());
        } else {
            LogUtil.debug("FinishActivityEvent, 关闭" + this);
            finish();
        }
    }

    public void onEvent(AppUpdateNoticeEvent event) {
        final String content, url;
        try {
            content = event.message.alert;
            String[] data = event.message.data.split("\\|");
            if (data.length < 3) {
                throw new IllegalStateException("invalid data size, " + event.message);
            }
            url = data[2];
        } catch (Exception e) {
            LogUtil.debug("", e);
            return;
        }
        final ClassGuideFragmentAty activity = ClassGuideFragmentAty.this;
        showDialog(DialogConfirmBean.build().setmCancelText(getString(R.string.close)).setmOkText(getString(R.string.update_now)).setmContent(content)
                .setmOnClickBtn(new DialogClickListener() {

                    @Override
                    public void onClick(View v, int position) {
                        if (position == 1) { // ok
                            String updateUrl = String.format(AppUtils2.getMetaString(activity, "f_web_updata"), url);
                            AppUtils.openWebPage(activity, updateUrl);
                        }
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppActivityStack.pushActivity(this);

        UmengUtils.onResume(this, null);

        PublishParser.checkPending(this, publishListener);
        if (!sessionStarted) {
            if (LoginHelper.getLoginType() != LoginHelper.NONE_TYPE) {
                requestRestart();
                tryRefreshNotificationAckNum();
            }
            sessionStarted = true;
            UmengUtils.onPageStart(getClass().getSimpleName());
        }
        logFragmentStart(currentTab);
        loadUnreadCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (NetworkUtil.isConnected(this)) {
            sessionStarted = false;
        }

        UmengUtils.onPageEnd(getClass().getSimpleName());
        logFragmentEnd(currentTab);
    }

    private void requestRestart() {
        RequestParams params = new RequestParams();
        if (firstRestart) {
            firstRestart = false;
        } else {
            params.put("reqs", "chkGray,countEnroll,appConfig,socialData,chat");
        }
        HttpManager.getInstance().requestServer3(R.string.teacher_restart, params, responseListener);
    }

    private void requestUpdate() {
        if (versionDialogShown) {
            return;
        }
        RequestParams params = new RequestParams(false);
        params.put("platform", "2");
        params.put("versionName", AppUtils2.getVersionName(this));
        params.put("versionCode", Integer.valueOf(AppUtils2.getVersionCode(this)));
        HttpManager.getInstance().requestServer3(R.string.teacher_update, params, responseListener);
    }

    private boolean firstRestart = true;

    public void tryRefreshNotificationAckNum() {
        RequestParams params = new RequestParams();
        params.setCacheable(false);
        params.put("noAckFlag", "2");
        HttpManager.getInstance().requestServer3(R.string.notify_teacher_countInnerNotify, params, new HttpCallback() {

            @Override
            public void onSuccess(int id, final String data) {
                final NotificationNumBean bean = (NotificationNumBean) GsonUtil.fromJsonSafe(data, NotificationNumBean.class);
                if (bean != null && bean.isSuccess() && bean.num >= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshNotificationAckNum(bean.num);
                        }
                    });
                }
            }
        });
    }

    public void refreshNotificationAckNum(final int num) {
        EventBus.post(new NotificationAckNumEvent(num));
    }

    private void loadUnreadCount() {
        new UnreadCountTask(this).execute();
    }

    @Override
    public void onshowUpdateInfo(final SuperBrandUpdateInfoBean info) {
        new UpdateNoticeDialog.Builder(this).setContent(info.noticeContent).setSign(info.noticeSign).setButtonText("升级")
                .setForceUpdate(true).setOnConfirmListener(new UpdateNoticeDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                IntentUtils.openLink(ClassGuideFragmentAty.this, info.downloadUrl);
            }
        }).build().display();
    }

    private void applyStyle(KindergartenStyleBean styleBean) {
        applyNavColors(styleBean);

        setTabBarSelection(currentTab, false);
    }

    public FragmentTabBarView getTabBarView() {
        return tabBarView;
    }

    public void onEvent(KinderSwitchEvent event) {
        SkinManager.setCurrentKindergartenId(event.kindergartenId);
        KindergartenStyleBean styleBean = SkinManager.getStyle(this);
        appStyle = styleBean;
        applyStyle(styleBean);
        SkinStyleBean.StyleBean skinStyleBean = SkinManager.getStyleBean();
        if (skinStyleBean != null) {
            if (skinStyleBean.openAppIcon != 1 && !AppIconSwitcher.isDefaultIcon(this)) {
                showIconChangeDialog();
            }
        } else {
            if (!AppIconSwitcher.isDefaultIcon(this)) {
                showIconChangeDialog();
            }
        }
    }

    public void onEvent(ClientRestartEvent event) {
        requestRestart();
        LogUtil.verbose("ClientRestartEvent");
    }

    private PublishSubject<String> refreshSubject = PublishSubject.create();

    {
        // 合并短时间内的多次刷新请求
        refreshSubject.debounce(600, TimeUnit.MILLISECONDS).subscribe(new Action1() {
            @Override
            public void call(Object t) {
                tryRefreshNotificationAckNum();
                EventBus.post(new NotificationCountChangedEvent());
            }
        });
    }

    public void onEvent(NotificationRefreshEvent event) {
        if (null != refreshSubject) {
            refreshSubject.onNext("");
        }
    }

    public void onEvent(TabBadgeEvent event) {
        LogUtil.info(event + "");
        if (event == null || LoginHelper.getLoginType() <= 0 || null == tabBarView || null == tabBarView.homeBadge) {
            return;
        }

        if (TextUtils.isEmpty(ColorUtils.format(event.getValue()))) {
            tabBarView.homeBadge.setVisibility(View.GONE);
        } else {
            tabBarView.homeBadge.setVisibility(View.VISIBLE);
            tabBarView.homeBadge.setText("");
        }
    }

    public void onEvent(ExitMainEvent event) {
        if (!isFinishing()) {
            finish();
        }
    }

    public void onEvent(KindergartenListEvent event) {
        if (event.refreshType == 1) {
            titleText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleText.setVisibility(View.VISIBLE);
                    if (currentTab == tabClassHome) {
                        titleText.setText(classTitle);
                    }
                    titleText.setAlpha(1.0f);
                }
            }, 1000);
        }
        if (event.count == 1) {
            return;
        }
        setSlideListAdapterData(this);
        long delay = event.refreshType == 0 ? 200 : 0;
        if (drawerLayout != null && event.count == 0) {
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }, delay);
        }
        updateDiscoverButton();
    }

    public void onEvent(CloseDrawerEvent event) {
        if (drawerLayout != null) {
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }, 100);
        }
    }

    public void onEvent(RefreshClassHomeTitleEvent event) {
        try {
            classTitle = event.title;
            LogUtil.log("classSelectData", " RefreshClassHomeTitleEvent ===>" + event.title);
            if (currentTab == tabClassHome) {
                setTitleName(classTitle);
            }
        } catch (Throwable ignored) {
        }
    }

    protected void showDialog(DialogConfirmBean bean) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
        }
        confirmDialog.setData(bean);
        confirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MANAGE_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                LogUtil.info("存储权限获取成功 =onActivityResult=");
            } else {
                LogUtil.info("存储权限获取失败 =onActivityResult=");
            }
            if (!NotificationPermission.isEnabled()) {
                NotificationPermission.showGuideDialog(this, getString(R.string.dialog_home_notify_title), getString(R.string.dialog_home_notify_content));
            }
        }
    }

    private void onOffsetChanged(float positionOffset, float positionOffsetPixels) {
    }

    private void applyNavColors(KindergartenStyleBean styleBean) {
        int primaryColor;
        if (styleBean != null && !TextUtils.isEmpty(styleBean.navColor)) {
            primaryColor = Color.parseColor(styleBean.navColor);
        } else {
            primaryColor = getResources().getColor(com.ralvodor.wallet.R.color.white);
        }
        int textColor;
        if (styleBean != null && !TextUtils.isEmpty(styleBean.navTextColor)) {
            textColor = Color.parseColor(styleBean.navTextColor);
        } else {
            textColor = getResources().getColor(com.ralvodor.wallet.R.color._333333);
        }

        setStatusBarColor(primaryColor);
        titleBarView.setBackgroundColor(primaryColor);
        titleText.setTextColor(textColor);
        classMenuText.setTextColor(textColor);
        contactText.setTextColor(textColor);
        settingText.setTextColor(textColor);
        menuIcon.clearColorFilter();
        menuIcon.setColorFilter(textColor);
        menuOpenIcon.clearColorFilter();
        menuOpenIcon.setColorFilter(textColor);
    }

    private IconChangeDialog iconDialog;

    private void showIconChangeDialog() {
        iconDialog = new IconChangeDialog.Builder(this).setIcon(R.drawable.baby_icon)
                .setBackground(com.ralvodor.wallet.R.drawable.bm_icon_change_default_icon_bg).setContent(getString(R.string.restart_app_tip))
                .setButtonText(getString(R.string.change_default_app_icon)).setOnConfirmListener(new IconChangeDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppIconSwitcher.switchToDefaultIcon(ClassGuideFragmentAty.this);
                    }
                }).build();
        iconDialog.display();
    }

    private class MyChatListener extends HttpCallback implements EMEventListener, Runnable {
        private String from, openId, nick;

        @Override
        public void onEvent(EMNotifierEvent event) {
            EMNotifierEvent.Event type = event.getEvent();
            switch (type) {
                case EventNewMessage:
                case EventNewCMDMessage:
                case EventReadAck:
                    try {
                        if (type == EMNotifierEvent.Event.EventNewMessage) {
                            EMMessage message = (EMMessage) event.getData();
                            String openid = "";
                            from = message.getFrom();
                            openId = message.getStringAttribute("hx_openid", openid);
                            nick = message.getStringAttribute("hx_nick", "");

                            if (MessageUtils.isFriendApplySuccess(message)) {
                                EventBus.post(new FriendShipApplySuccessMessageEvent());
                            }
                            ChatUserStore store = ChatHelper.getUserDb(getApplication());
                            ChatUser user = store == null ? null : store.getUser(openId);
                            if (user == null) {
                                requestMemberImid(from);
                            }

                            ChatManager.getInstance().onNewMessage(message);
                        } else if (type == EMNotifierEvent.Event.EventNewCMDMessage) {
                            EMMessage message = (EMMessage) event.getData();
                            if (CmdMessageUtils.isRefreshCommand(message)) {
                                runOnUiThread(this);
                            }

                            //好友删除，刷新好友列表
                            if (CmdMessageUtils.isFriendDeleted(message)) {
                                EventBus.post(new DeleteFriendMessageEvent());
                            }

                            //好友申请消息
                            if (CmdMessageUtils.isFriendApply(message)) {
                                long applicantId = message.getLongAttribute("applicantId");
                                FriendShipApplyMsgBean friendShipApplyMsgBean = new FriendShipApplyMsgBean();
                                try {
                                    String openid = SharedPrefs.getString("openid", "");
                                    friendShipApplyMsgBean.openid = openid;
                                    friendShipApplyMsgBean.applyId = (applicantId + System.currentTimeMillis()) + "";
                                    FriendShipApplyDbUtil.saveFriendShipApply(ClassGuideFragmentAty.this, friendShipApplyMsgBean);
                                } catch (Exception e) {
                                }
                            }

                            if (CmdMessageUtils.needsLocalHandling(message)) {
                                MessageUtils.handleLocally(message);
                            }
                            if (CmdMessageUtils.isNotifyAck(message)) {
                                String openid = SharedPrefs.getString("openid", "");
                                int notifyId = CmdMessageUtils.getIntAttribute(message, "notify_id");
                                PublicMessageCache.getInstance().acknowledgePublicMessage(openid, notifyId);

                                EventBus.post(new NotifyAckEvent());
                            }
                        }

                        LogUtil.verbose("聊天消息" + (event != null ? "event=" + type + ",data=" + event.getData() : null));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        EventBus.post(new ChatNewMessageEvent(event));
                    }
                    break;
                default:
                    break;
            }
        }

        private void requestMemberImid(String imid) {
            if (LoginHelper.isLoggedIn() && !TextUtils.isEmpty(imid)) {
                RequestParams params = new RequestParams();
                params.setCacheable(true);
                params.put("imid", imid);
                params.setShowError(false);
                HttpManager.getInstance().requestServer3(R.string.teacher_member_imid, params, this);
            }
        }

        @Override
        public void onSuccess(int id, String data) {
            if (id == R.string.teacher_member_imid) {
                saveMemberImid(GsonUtil.fromJson(data, MemberImidParseBean.class));
            }
        }

        private void saveMemberImid(MemberImidParseBean bean) {
            if (bean == null) {
                return;
            }

            ChatUserStore store = ChatHelper.getUserDb(getApplication());
            ChatUser user = store == null ? null : store.getUser(openId);
            if (store != null && user == null && !TextUtils.isEmpty(openId)) {
                user = new ChatUser();
                user.setUserId(openId);
                user.setHuanxinId(from);
                user.setNick(nick);
                user.setHeadIcon(bean.photo);
                store.saveUser(user);
            }
            EventBus.post(new ChatContactEvent());
        }

        @Override
        public void run() {
            onChatRefresh();
        }
    }

    private MyChatListener chatListener = new MyChatListener();

    private final class ResponseListener extends HttpCallback {
        @Override
        public void onSuccess(int id, String data) {
            switch (id) {
                case R.string.teacher_restart:
                    handleRestart(GsonUtil.fromJson(data, ClientRestartParseBean.class));
                    break;
                case R.string.teacher_update:
                    handleVersion(GsonUtil.fromJson(data, VersionBean.class));
                    break;
                case R.string.teacher_reward_openApp:
                    handleOpenAppReward(GsonUtil.fromJson(data, OpenAppBean.class));
                    break;
            }
        }

        private void handleRestart(final ClientRestartParseBean bean) {
            if (bean != null) {
                if (bean.errcode == 0) {
                    restartBean = bean;
                    if (bean.needCheckUpdate()) {
                        requestUpdate();
                    }

                    GlobalState.isSyncing = bean.needIntelliChat();
                    SharedPrefs.putString("EXPIRATION_KEY", "" + bean.time);
                    requestOpenAppReward();
                    if (null != restartBean) {
                        GlobalState.classNames = restartBean.schemas;
                        applyDomains();
                        ChatHelper.saveRestartContact(restartBean);

                        downloadIconFont();
                        if (restartBean.useVersion4_0()) {
                            onChatRefresh();
                        }
                        GlobalState.restartData = restartBean.data;

                        BaseUploader.getInstance().setDefaultUploadType(restartBean.getImageType());
                        VideoUploader.getInstance().setDefaultUploadType(restartBean.getVideoType());
                        LogUtil.log("videoUpload", "=====" + restartBean.videotype);
                        if (GlobalState.versionInfo.url == null || GlobalState.versionInfo.latest == null || "".equals(GlobalState.versionInfo.url)
                                || "".equals(GlobalState.versionInfo.latest)) {
                            if (publishList.size() <= 0) {
                                tabBarView.mineDot.setVisibility(View.GONE);
                            } else {
                                tabBarView.mineDot.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tabBarView.mineDot.setVisibility(View.VISIBLE);
                        }
                        applyChatSettings(restartBean.data);
                    }
                } else {
                    HttpErrorHandler.handle(ClassGuideFragmentAty.this, bean.errcode, bean.errmsg);
                }
            }
        }

        public void handleVersion(final VersionBean version) {
            GlobalState.versionInfo = version;
            if (version != null && !TextUtils.isEmpty(version.url) && "1".equals(version.toast)) {
                versionDialogShown = true;
                new UpdateDialog(ClassGuideFragmentAty.this, version);
            } else {
                LogUtil.log("" + version);
            }
        }
    }

    private ArrayList<ChatdetailPublish> publishList = new ArrayList<ChatdetailPublish>();

    private void applyChatSettings(ClientRestartParseBean.Data data) {
        boolean canPushClass = data != null && data.canPushClass();
        boolean canPushSocial = data != null && data.canPushSocial();
        boolean canPushChat = data != null && data.canPushChat();

        chatHelper.enableClassPush(true);
        chatHelper.enableSocialPush(true);
        chatHelper.enableChatPush(true);

        EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();

        chatOptions.setNoticeBySound(canPushChat);
        chatOptions.setNoticedByVibrate(canPushChat);
        EMChatManager.getInstance().setChatOptions(chatOptions);

        LogUtil.info("canPushClass=" + canPushClass + ",canPushSocial=" + canPushSocial + ",canPushChat=" + canPushChat + ", data=" + data);
    }

    private void applyDomains() {
        if (restartBean.domain != null) {
            int length = restartBean.domain.length;
            GlobalState.classIds = new String[length];
            for (int i = 0; i < length; i++) {
                String domain = restartBean.domain[i];
                if (!TextUtils.isEmpty(domain) && domain.length() >= 2) {
                    domain = domain.substring(0);
                    GlobalState.classIds[i] = domain;
                } else {
                    GlobalState.classIds[i] = ".school-app.example";
                }
            }
        }
    }

    private void handleOpenAppReward(OpenAppBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.errcode == 0) {
            SharedPrefs.putString("MYBEIMIAO_LOGIN_OPENID", "");
            if (bean.delta > 0) {
                LogUtil.info("get login reward success");
                SharedPrefs.putString("MYBEIMIAO_LOGIN_OPENID", SharedPrefs.getString("openid", ""));
                SharedPrefs.putString("MYBEIMIAO_LOGIN_TIME", DateUtils2.format(new Date(restartBean.time * 1000L)));
                IntentUtils.launch(this, new Intent(this, NewGuideActivity.class));
            }
        }
    }

    private void downloadIconFont() {
        if (firstRestart && !TextUtils.isEmpty(restartBean.ttf) && !TextUtils.equals(SharedPrefs.getString("H5_TTF_URL", ""), restartBean.ttf)) {
            LogUtil.info("下载h5_icon_font文件");
            final String dst = StorageUtils.getRootDir() + "/h5_icon_font";
            final String tmp = dst + ".temp";
            File tempFile = new File(tmp);
            HttpManager.getInstance().uploadFile(restartBean.ttf, tempFile, new DownloadCallback() {
                @Override
                public void onProgress(int id, float percentage, long total) {

                }

                @Override
                public void onFailure(int id, Throwable e) {
                    SharedPrefs.getString("H5_TTF_URL", "");
                    LogUtil.debug("下载h5_icon_font文件，失败！");
                }

                @Override
                public void onSuccess(int id, String file) {
                    String output = dst + ".zip";

                    //解压
                    StorageUtils.unzip(ClassGuideFragmentAty.this, FileUtil.renameFile(tmp, output), dst + ".ttf");

                    SharedPrefs.putString("H5_TTF_URL", restartBean.ttf);
                    LogUtil.debug("下载h5_icon_font文件，成功！");
                }
            });
        }
    }

    private void requestOpenAppReward() {
        if (canGetReward()) {
            HttpManager.getInstance().requestServer3(R.string.teacher_reward_openApp, null, responseListener);
        }
    }

    private boolean canGetReward() {
        String restartTime = DateUtils2.format(new Date(restartBean.time * 1000L));
        String openid = SharedPrefs.getString("openid", "");
        String lastRestartTime = SharedPrefs.getString("MYBEIMIAO_LOGIN_TIME", "");
        String lastOpenid = SharedPrefs.getString("MYBEIMIAO_LOGIN_OPENID", "");
        if (SharedPrefs.getInt("CERTIFIED_TEACHER", 0) > 0) {
            if (!(openid.equals(lastOpenid) && restartTime.equals(lastRestartTime))) {
                LogUtil.info("canGetReward=true");
                return true;
            }
        }
        LogUtil.info("canGetReward=false");
        return false;
    }

    public interface OnRestartParsedListener {

        void onRestartParsed(ClientRestartParseBean bean);
    }

    public interface ActionCallback {

        void onAction();
    }

    private void initStatusBar() {
        if (isStatusBarSupported() && rootView != null) {
            tintManager = new StatusBarTintManager(this, rootView);
            tintManager.init();
            tintManager.enable();
            setStatusBarColor(getColorById(com.ralvodor.wallet.R.color._fddd33));
        }
    }

    private PublishParser.OnPublishListener publishListener = new PublishParser.OnPublishListener() {
        @Override
        public void onPublishChanged(List<ChatdetailPublish> list) {
            updatePublishDot(list);
        }
    };

    private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            ArrayList<ChatdetailPublish> list = null;
            if (intent != null) {
                action = intent.getAction();
                list = (ArrayList<ChatdetailPublish>) intent.getSerializableExtra("chatdetailPublishs");
            }
            if ("android.ralvodor.publishdetail.viewUpdate".equals(action) && list != null) {
                publishList.clear();
                publishList.addAll(list);
                updatePublishDot(publishList);
            }
        }
    };
}
