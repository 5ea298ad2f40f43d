/*
 * Builds the signed-in user's profile page: it inflates the layout, looks up the header, feature
 * rows and bottom counters, colours the header from the current kindergarten skin, and sends row
 * clicks to other screens. initData registers this object on EventBus and a local broadcast
 * receiver. It then shows either the logged-out layout or requests member info, whose callback
 * fills memberInfo and rankInfo and binds name, avatar, badge and counters. refresh and the
 * broadcast rebuild the outbox list that, together with version info, decides the settings dot.
 * The requesting flag allows one member-info request at a time, and results from settings, image
 * picking and the memory screen come back through onActivityResult.
 */
package com.ralvodor.fragment;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.avatarclip.ClipImgActivity;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.Image;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.AvatarChangedEvent;
import com.ralvodor.event.CheckinChangedEvent;
import com.ralvodor.event.ClassListChangedEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivity;
import com.ralvodor.module.contact.contacts.ContactsClassActivity;
import com.ralvodor.module.discovery.activity.DiscoveryActivity;
import com.ralvodor.module.freecall.activity.FreeCallCenterActivity;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.MemberInfoRankParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.publish.PublishParser;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.sharelibrary.event.KinderSwitchEvent;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.activity.BabyMemoryAty;
import com.ralvodor.teacher.activity.ClassTimelineListActivity;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.wallet.R;
import com.ralvodor.wallet.mywallet.MyWalletActivity;
import com.lantemex.ImageLoadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UserHomeFragment extends FrameBaseFragment implements View.OnClickListener {

    /**
     * Request codes compared in onActivityResult; the memory screen uses the literal 888 there
     * instead of a constant.
     */
    private static final int REQUEST_SELECT_IMAGE = 2;
    private static final int REQUEST_CLIP_IMAGE = 3;
    /**
     * Passed when opening UserSettingAct, but the returned profile is matched on resultCode 1002
     * alone, not on this code.
     */
    private static final int REQUEST_USER_SETTING = 9001;
    /**
     * Outbox entries, rebuilt by refresh from SharedPrefs or replaced by the view-update
     * broadcast; only the list's size feeds the settings dot.
     */
    protected ArrayList<ChatdetailPublish> publishes = new ArrayList<>();
    private View emptyView;
    /* 基本信息*/
    //头像
    private RoundedCornerImageView avatarImage;
    //用户名
    private TextView usernameText;
    //编辑
    public TextView titleEdit;
    //父布局
    private RelativeLayout parentLayout;
    //用户信息布局--
    private RelativeLayout userInfoLayout;
    //免费通话时间布局
    private RelativeLayout freeCallLayout;
    //悸点布局
    private RelativeLayout beiliaoPointLayout;
    /* 底部布局*/
    //班级信息卡片--
    private LinearLayout bottomBar;
    //免费通话图标
    private ImageView freeCallIcon;
    //悸点图标
    private ImageView beiliaoPointIcon;
    //免费通话时长
    private TextView freeCallNumText;
    //悸点数
    private TextView beiliaoPointNumText;

    /* 功能布局*/
    //宝宝时光布局
    private RelativeLayout memoryLayout;
    //宝宝时光数
    private TextView memoryCountText;
    //发现布局
    private RelativeLayout discoveryLayout;
    //求助中心布局
    private RelativeLayout helpCenterLayout;
    //求助中心分割线
    private View helpCenterLine;
    //电子钱包布局
    private RelativeLayout walletLayout;
    //设置布局
    private RelativeLayout settingLayout;
    //班级动态
    private View classLifeLayout;
    /**
     * Decimal text of the outbox size, compared with "0" in updatePublishes.
     */
    private String publishCountText;
    /**
     * Sent as the targetid request parameter; read from the host intent and set to "0" when that
     * extra is empty or missing.
     */
    private String targetId;
    /**
     * File returned by BitmapFileLoader for the picked image; when it is null the original path is
     * used instead.
     */
    private File tempFile;
    /**
     * Starts true, so until showLoggedOutState runs an avatar tap follows the logged-in branch.
     */
    private boolean loggedIn = true;
    /**
     * Set before a member-info request and cleared by the callback, so refreshes and events cannot
     * stack duplicate requests.
     */
    private boolean requesting = false;
    /**
     * Null until the member-info response or the settings screen supplies it; while null or
     * without data, avatar and edit taps do nothing.
     */
    private MemberInfoParseBean memberInfo = null;
    private HttpCallback memberInfoCallback = new MemberInfoCallback();
    /**
     * Parsed from the response's "rank" object; getKindergartenId uses its kindergartenid only
     * when it is positive.
     */
    private MemberInfoRankParseBean rankInfo;

    public TextView settingDotText;

    /**
     * Public static flag that this class only ever sets to true: after opening the memory screen,
     * on a refresh extra, or when the server mobile differs from the stored one.
     */
    public static boolean needRefresh = false;

    /**
     * Registered for two actions, but only the publish view-update action is acted on; any other
     * action, including the connectivity one, falls through.
     */
    private BroadcastReceiver viewUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            ArrayList<ChatdetailPublish> publishsList = null;
            if (intent != null) {
                action = intent.getAction();
                // Unchecked cast; a missing extra gives null, which leaves the current list
                // untouched.
                publishsList = (ArrayList<ChatdetailPublish>) intent.getSerializableExtra("chatdetailPublishs");
            }
            if ("android.ralvodor.publishdetail.viewUpdate".equals(action)) {
                if (publishsList != null) {
                    // The field list is cleared and refilled rather than reassigned, so it stays
                    // the same instance that refresh also fills.
                    publishes.clear();
                    publishes.addAll(publishsList);
                    updatePublishes(publishes);
                }
            }
        }
    };

    //宝宝时光角标
    private void updateBadge(int lifenum) {
        // Zero hides the badge and any other value is shown as text; for example 3 displays "3".
        if (lifenum != 0) {
            memoryCountText.setVisibility(View.VISIBLE);
            memoryCountText.setText("" + lifenum);
        } else {
            memoryCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the ids come from two generated R classes, and each branch opens
        // a screen or logs an analytics event.
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn://不合并，使用R
                ((Activity) getContext()).finish();
                break;
            case R.id.img_avatar://不合并，使用R
                // When logged in but memberInfo has not arrived yet or the request failed, the tap
                // is ignored instead of opening settings.
                if (loggedIn) {
                    if (memberInfo != null) {
                        if (memberInfo.data != null) {
                            Intent intent = new Intent(getContext(), UserSettingAct.class);
                            intent.putExtra("infoBean", (android.os.Parcelable) memberInfo);
                            // The screen returns the edited bean with resultCode 1002, which
                            // onActivityResult binds.
                            startActivityForResult(intent, REQUEST_USER_SETTING);
                            UmengEventTracker.getInstance().trackMeClick(getActivity(), 0);
                        }
                    }
                } else {
                    // A logged-out avatar tap goes to the login screen with the is_social flag.
                    Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                    loginIntent.putExtra("is_social", true);
                    startActivity(loginIntent);
                }
                break;
            case com.ralvodor.teacher.R.id.title_edit:
                if (memberInfo != null) {
                    if (memberInfo.data != null) {
                        Intent intent = new Intent(getContext(), UserSettingAct.class);
                        intent.putExtra("infoBean", (android.os.Parcelable) memberInfo);
                        startActivityForResult(intent, REQUEST_USER_SETTING);
                        UmengEventTracker.getInstance().trackMeClick(getActivity(), 1);
                    }
                }
                break;
            case com.ralvodor.teacher.R.id.rel_classlife:
                // Passes the kindergarten and class lists converted by getContactsKindergartens.
                ContactsClassActivity.start(getContext(), getContactsKindergartens(), true);
                break;
            case com.ralvodor.teacher.R.id.rel_userhome_memory:
                // 888 is matched in onActivityResult, which reads the returned lifenum to update
                // the badge.
                startActivityForResult(new Intent(getContext(), BabyMemoryAty.class), 888);
                UmengUtils.track(getContext(), com.ralvodor.teacher.R.string.event_entrance_mine_time);
                needRefresh = true;
                break;
            case com.ralvodor.teacher.R.id.rel_help_center:
                openHelpCenter();
                UmengUtils.track(getContext(), com.ralvodor.teacher.R.string.event_entrance_mine_help);
                break;
            case com.ralvodor.teacher.R.id.rel_userhome_discovery:
                openDiscovery();
                break;
            case com.ralvodor.teacher.R.id.rel_userhome_setting:
                Intent intent = new Intent(getContext(), SettingAty.class);
                startActivity(intent);
                UmengUtils.track(getContext(), com.ralvodor.teacher.R.string.event_entrance_mine_system);
                break;
            case com.ralvodor.teacher.R.id.rel_userhome_wallet:
                intent = new Intent(getContext(), MyWalletActivity.class);
                IntentUtils.startActivity(getContext(), intent);
                UmengUtils.track(getContext(), com.ralvodor.teacher.R.string.event_myAccount);
                break;
            case com.ralvodor.teacher.R.id.rel_free_call:
                startActivity(new Intent(getContext(), FreeCallCenterActivity.class));
                UmengEventTracker.getInstance().trackMeClick(getActivity(), 2);
                break;
            case com.ralvodor.teacher.R.id.rel_beiliao_point:
                // Certification flag from preferences; a missing value reads as 0, which shows the
                // no-permission toast instead of opening the points screen.
                int is_auth = SharedPrefs.getInt("CERTIFIED_TEACHER", 0);
                if (is_auth > 0) {
                    startActivity(new Intent(getContext(), BeiliaoPointActivity.class));
                    UmengUtils.track(getContext(), com.ralvodor.teacher.R.string.event_entrance_mine_integral);
                } else {
                    ToastUtils.show(com.ralvodor.teacher.R.string.beiliao_point_no_permission);
                }
                break;
        }
    }

    private void openDiscovery() {
        DiscoveryActivity.start(getContext());
    }

    /**
     * 打开幼儿园排名
     */
    private void openKindergartenRank() {
        String kinder_id = getKindergartenId();
        // Without a kindergarten id nothing is opened; only an error is logged.
        if (TextUtils.isEmpty(kinder_id)) {
            LogUtil.error("没有获取到幼儿园id");
            return;
        }
        // Session values come from preferences, with clientid defaulting to "1" and the others to
        // empty strings.
        String openid = SharedPrefs.getString("openid", "");
        String accesstoken = SharedPrefs.getString("accesstoken", "");
        String clientid = SharedPrefs.getString("clientid", "1");
        StringBuilder urlBuilder = new StringBuilder(AppUtils2.getConfigUrl(getContext(), "kinder_rank"));
        urlBuilder.append("&openid=%s&accesstoken=%s&clientid=%s&kindergartenid=%s");
        String formatUrl = String.format(urlBuilder.toString(), kinder_id, openid, accesstoken, clientid, kinder_id);
        IntentUtils.openUrl(getContext(), formatUrl);
    }

    /**
     * 获取当前幼儿园的id
     *
     * @return id
     */
    private String getKindergartenId() {
        // Prefers the id from the last member-info rank; when rank is absent or its kindergartenid
        // is 0 or less, the value comes from KindergartenDataManager.
        if (rankInfo != null && rankInfo.kindergartenid > 0) {
            return String.valueOf(rankInfo.kindergartenid);
        }
        return KindergartenDataManager.getInstance().getKidCountText();
    }

    /**
     * 打开求助中心
     */
    private void openHelpCenter() {
        // Opens the configured help-center URL in the in-app web view with an isApp=1 parameter,
        // unencoded and with the bar shown, then logs three analytics events.
        Intent intent = new Intent(getContext(), WebviewAct.class);
        String url = AppUtils2.getConfigUrl(getContext(), "userhome_help_center");
        HashMap<String, String> param = new HashMap<>();
        param.put("isApp", "1");
        intent.putExtra("WebViewParm", param);
        intent.putExtra("weburl", url);
        intent.putExtra("encoded", false);
        intent.putExtra("hideBar", false);
        IntentUtils.startActivity(getActivity(), intent);
        UmengUtils.onEvent(getContext(), getString(com.ralvodor.teacher.R.string.event_1));
        UmengUtils.onEvent(getContext(), getString(com.ralvodor.teacher.R.string.event_help_center));
        UmengUtils.trackClick(getContext(), getString(com.ralvodor.teacher.R.string.event_click_helpcenter));
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the inflated view is returned for the base class to place
        // rather than added to container here.
        return inflater.inflate(com.ralvodor.teacher.R.layout.activity_userhome_optimize, container, false);
    }

    @Override
    protected void initView() {
        // Looks up every view this fragment uses; initListener, initData and the callbacks rely on
        // these fields being set first.
        setWindowBackground(R.color.background);//设置窗口背景
        //父级布局
        parentLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_parent);
        //设置项布局
        settingLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_userhome_setting);
        //宝宝时光
        memoryLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_userhome_memory);
        // Shows the divider line inside the memory row; the wallet and help-center rows get the
        // same treatment below.
        ViewHelper.of((View) memoryLayout).setVisible(com.ralvodor.teacher.R.id.line, true);
        //求助中心
        helpCenterLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_help_center);
        //电子钱包
        walletLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_userhome_wallet);
        ViewHelper.of((View) walletLayout).setVisible(com.ralvodor.teacher.R.id.line, true);
        //班级动态
        classLifeLayout = rootView.findViewById(com.ralvodor.teacher.R.id.rel_classlife);
        avatarImage = (RoundedCornerImageView) rootView.findViewById(R.id.img_avatar);
        // Shows the default head image until bindMemberInfo or an avatar event loads the real
        // photo.
        ImageLoadHelper.load(getContext(), Integer.valueOf(R.drawable.head_default), avatarImage);
        titleEdit = (TextView) rootView.findViewById(com.ralvodor.teacher.R.id.title_edit);
        usernameText = (TextView) rootView.findViewById(com.ralvodor.teacher.R.id.tv_username);
        helpCenterLine = helpCenterLayout.findViewById(com.ralvodor.teacher.R.id.line);
        helpCenterLine.setVisibility(View.VISIBLE);
        // The badge count is the tv_right child of the memory row, driven by updateBadge.
        memoryCountText = (TextView) memoryLayout.findViewById(R.id.tv_right);
        settingDotText = (TextView) settingLayout.findViewById(com.ralvodor.teacher.R.id.tv_circle_dot);
        userInfoLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_user_info);
        freeCallLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_free_call);
        beiliaoPointLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_beiliao_point);
        discoveryLayout = (RelativeLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_userhome_discovery);
        bottomBar = (LinearLayout) rootView.findViewById(com.ralvodor.teacher.R.id.rel_bootom_bar);
        freeCallNumText = (TextView) rootView.findViewById(com.ralvodor.teacher.R.id.tv_free_call_num);
        beiliaoPointNumText = (TextView) rootView.findViewById(com.ralvodor.teacher.R.id.tv_beiliao_point_num);
        freeCallIcon = (ImageView) rootView.findViewById(com.ralvodor.teacher.R.id.iv_freecall_icon);
        beiliaoPointIcon = (ImageView) rootView.findViewById(com.ralvodor.teacher.R.id.iv_point_icon);
        //换肤
        int kinderId = SkinManager.getCurrentKindergartenId();
        KindergartenStyleBean styleBean = SkinManager.getStyle(getContext(), kinderId);
        applyHeaderStyle(styleBean);
    }

    @Override
    protected void setWindowBackground(int resId) {
        ((Activity) getContext()).getWindow().setBackgroundDrawableResource(resId);
    }

    @Override
    protected void initListener() {
        // Ten views share this listener; onClick tells them apart by id.
        titleEdit.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        memoryLayout.setOnClickListener(this);
        helpCenterLayout.setOnClickListener(this);
        freeCallLayout.setOnClickListener(this);
        discoveryLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        classLifeLayout.setOnClickListener(this);
        beiliaoPointLayout.setOnClickListener(this);
    }

    @SuppressLint("ShowToast")
    @Override
    protected void initData() {
        // Paired with EventBus.unregister in onDestroy, so the onEvent methods stay live until the
        // fragment is destroyed, even after its view is gone.
        EventBus.register(this);
        titleEdit.setVisibility(View.VISIBLE);
        // Gives each feature row its icon drawable and title string.
        NetworkUtil.setupItem(memoryLayout, R.drawable.bm_icon_time_album, getString(com.ralvodor.teacher.R.string.userhome_memory));
        NetworkUtil.setupItem(settingLayout, R.drawable.bm_icon_system_setting, getString(com.ralvodor.teacher.R.string.userhome_setting));
        NetworkUtil.setupItem(helpCenterLayout, R.drawable.bm_icon_help_center, getString(com.ralvodor.teacher.R.string.help_center));
        NetworkUtil.setupItem(discoveryLayout, R.drawable.icon_user_home_ranking, getString(com.ralvodor.teacher.R.string.userhome_discovery));
        NetworkUtil.setupItem(walletLayout, R.drawable.bm_icon_my_wallet, getString(com.ralvodor.teacher.R.string.userhome_my_wallet));
        NetworkUtil.setupItem(classLifeLayout, R.drawable.bm_icon_class_feed, getString(com.ralvodor.teacher.R.string.userhome_classlife));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.ralvodor.publishdetail.viewUpdate");
        // Unregistered in onDestroyView, the counterpart of the view lifecycle in which this runs.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(viewUpdateReceiver, intentFilter);
        targetId = ((Activity) getContext()).getIntent().getStringExtra("targetid");
        if (TextUtils.isEmpty(targetId)) {
            targetId = "0";
        }
        // A refresh=true extra on the host intent only raises the static flag; no reload happens
        // here.
        if (getActivity().getIntent().getBooleanExtra("refresh", false)) {
            needRefresh = true;
        }
        // A user id of 0 or less counts as logged out, and no member-info request is made.
        if (LoginHelper.getUserId() <= 0) {
            showLoggedOutState();
        } else {
            showLoggedInState();
            requestMemberInfo(targetId);//去获取用户信息
        }

    }

    //调整顶部样式
    private void applyHeaderStyle(KindergartenStyleBean styleBean) {
        //顶部背景
        int headerBgColor = getResources().getColor(R.color._fddd33);
        if (styleBean != null) {
            headerBgColor = ColorUtils.parseColor(styleBean.headerBgColor, headerBgColor);
        }
        userInfoLayout.setBackgroundColor(headerBgColor);

        //顶部文字
        int headerFontColor = getResources().getColor(R.color._333333);
        if (styleBean != null) {
            headerFontColor = ColorUtils.parseColor(styleBean.navTextColor, headerFontColor);
        }
        titleEdit.setTextColor(headerFontColor);
        usernameText.setTextColor(headerFontColor);
    }


    private void showLoggedInState() {
        memoryLayout.setVisibility(View.VISIBLE);
        // formType 1 hides the bottom counters bar; any other value, including the missing default
        // 0, shows it.
        int formType = SharedPrefs.getInt("formType", 0);
        //formType 为 1 时隐藏底部栏
        bottomBar.setVisibility(formType == 1 ? View.GONE : View.VISIBLE);
        titleEdit.setVisibility(View.VISIBLE);//显示编辑按钮
        loggedIn = true;
    }

    private void showLoggedOutState() {
        // Logged out: hides the counters bar, memory row and edit button, and replaces the name
        // with the not-logged-in text.
        bottomBar.setVisibility(View.GONE);
        usernameText.setVisibility(View.VISIBLE);
        usernameText.setText(com.ralvodor.teacher.R.string.userhome_notlogin);
        memoryLayout.setVisibility(View.GONE);
        titleEdit.setVisibility(View.GONE);//不显示编辑按钮
        loggedIn = false;
    }

    @Override
    public void onDestroyView() {
        try {
            // Any exception from unregistering is printed and view teardown still continues.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(viewUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void refresh(Object... param) {
        LogUtil.debug("", "refresh");
        if (getActivity() == null) {
            return;
        }

        if (LoginHelper.getUserId() > 0) {
            requestMemberInfo(targetId);//去获取用户信息
        }

        if (LoginHelper.getUserId() > 0) {
            showLoggedInState();

            publishes.clear();
            // Outbox entries are stored under numbered keys starting at 1; a count of 2 reads
            // OUTBOX_DETAIL_KEY + "1" and + "2". Entries that parse to null are skipped.
            int count = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0);
            for (int i = 1; i <= count; i++) {
                String json = SharedPrefs.getString(AppConstants.OUTBOX_DETAIL_KEY + i, "");
                ChatdetailPublish detailPulish = PublishParser.parse(json);
                if (detailPulish != null) {
                    publishes.add(detailPulish);
                }
            }
            updatePublishes(publishes);

        } else if (LoginHelper.getUserId() <= 0) {
            showLoggedOutState();
        }
    }


    /**
     * 设置小红点显示与否
     */
    protected void updatePublishes(ArrayList<ChatdetailPublish> data) {
        // The dot shows when version info has a non-empty url and latest, or when the list is
        // non-empty. It is hidden only for an empty list with no such version info; for example,
        // three entries and no version info leave it visible.
        publishCountText = "" + data.size();

        for (int i = 0; i < data.size() && data.get(i).statu != -1; i++) {
        }

        if (GlobalState.versionInfo.url != null && GlobalState.versionInfo.latest != null && !"".equals(GlobalState.versionInfo.url) && !"".equals(GlobalState.versionInfo.latest)) {
            settingDotText.setVisibility(View.VISIBLE);
        } else if (publishCountText.equals("0")) {
            settingDotText.setVisibility(View.GONE);
        } else {
            settingDotText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When logged out, the layout is reset and every result below is ignored, including the
        // MediaCache clearing.
        super.onActivityResult(requestCode, resultCode, data);
        if (LoginHelper.getUserId() <= 0) {
            showLoggedOutState();
            return;
        }
        LogUtil.debug("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        // Matched on resultCode alone. Null data keeps the previous bean, which is then re-bound
        // to the avatar and name.
        if (resultCode == 1002) {//用户设置返回了个人信息
            if (data != null) {
                memberInfo = data.getParcelableExtra("infoBean");
            }
            if (memberInfo != null) {
                if (memberInfo.data != null) {
                    ImageLoadHelper.loadWithPlaceholder(getContext(),
                            R.drawable.head_default,
                            R.drawable.head_default,
                            memberInfo.data.photo,
                            avatarImage);
                    usernameText.setText(memberInfo.data.name);
                }
            }
        }

        // A picked image comes back with result 999; only the first image is used and sent to the
        // 400x400 clip screen. MediaCache is cleared whether or not anything was picked.
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == 999 && data != null) { // 从相冊选图
            ArrayList<Image> selectImags = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            if (selectImags != null && selectImags.size() > 0) {
                Image image = selectImags.get(0);
                tempFile = BitmapFileLoader.loadFile(image.path);
                File file = tempFile == null ? new File(image.path) : tempFile;
                Uri uri = AppUtils2.getFileUri(getContext(), file);
                cropImage(uri, 400, 400, REQUEST_CLIP_IMAGE);
            }
            MediaCache.clear();
        } else if (requestCode == REQUEST_CLIP_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // 裁剪完成，不做处理
        } else if (resultCode == Activity.RESULT_CANCELED) { // 取消选择照片清空MediaCache缓存
            MediaCache.clear();
        }

        // The memory screen returns lifenum as a string, parsed to an int for the badge.
        if (requestCode == 888 && resultCode == 999 && data != null) {
            int badge = ColorUtils.parseInt(data.getStringExtra("lifenum"));
            updateBadge(badge);
        }
    }

    /**
     * Returns at once while a request is in flight. The string resource id doubles as the request
     * id that the callback checks.
     */
    private void requestMemberInfo(String toUid) {
        if (requesting) return;
        requesting = true;
        RequestParams params = new RequestParams(true);
        params.put("targetid", toUid);
        HttpManager.getInstance().requestServer3Get(com.ralvodor.teacher.R.string.teacher_memberinfo, params, memberInfoCallback);
    }

    private class MemberInfoCallback extends HttpCallback {
        @Override
        public void onSuccess(int id, String response) {
            // An unparsable response gives a null bean, which maps to errcode -1, so nothing is
            // bound and the counters keep their current text.
            BaseBean baseBean = GsonUtil.fromJson(response, BaseBean.class);

            int errcode = baseBean == null ? -1 : baseBean.errcode;
            String errmsg = baseBean == null ? "" : baseBean.errmsg;

            // Only responses tagged with the member-info id are handled, and only they clear the
            // requesting flag.
            if (id == com.ralvodor.teacher.R.string.teacher_memberinfo) {   // 个人信息
                String rewardCount = "0";//可用悸点
                String freeCallCount = "0";
                // The counters are set after the try, so they still update if parsing fails
                // partway. For example, if "userInfo" is missing, getString throws after reward
                // and freecall were read, so the counts show but the profile is not re-bound.
                if (errcode == 0) {
                    try {
                        JSONObject object = new JSONObject(response);
                        rankInfo = GsonUtil.fromJson(object.optString("rank"), MemberInfoRankParseBean.class);
                        rewardCount = object.optString("reward", "0");
                        freeCallCount = object.optString("freecall", "0");
                        // Creates the bean when none exists yet, so the avatar and edit taps have
                        // data to pass to the settings screen.
                        if (memberInfo == null) {
                            memberInfo = new MemberInfoParseBean();
                        }
                        memberInfo.data = GsonUtil.fromJson(object.getString("userInfo"), MemberInfoParseBean.Data.class);
                        bindMemberInfo(memberInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    freeCallNumText.setText(freeCallCount);
                    beiliaoPointNumText.setText(rewardCount);
                }
                requesting = false;
            }
        }

        @Override
        public void onFailure(int id, Throwable e) {
            // Clearing the flag on failure lets the next refresh or RefreshEvent try again.
            requesting = false;
        }
    }

    private void openMediaSelect() {
        // Opens the media picker in single-image mode with the change-image flag.
        Intent intent = new Intent(getContext(), MediaSelectActivity.class);

        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", 1);
        intent.putExtra("isChangImg", true);
        startActivity(intent);
    }

    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        // Opens the clip screen on the given uri with a 1:1 aspect and the requested output size,
        // using startActivity.
        Intent intent = new Intent(getContext(), ClipImgActivity.class);
        intent.setData(uri);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        startActivity(intent);
    }

    /**
     * A null photo is ignored. Otherwise the cached bean, the avatar view and both photo
     * preference keys are all updated to the new value.
     */
    public void onEvent(AvatarChangedEvent event) {
        String photo = event.getPhoto();
        if (photo != null) {
            if (memberInfo != null && memberInfo.data != null) {
                memberInfo.data.photo = photo;
            }
            ImageLoadHelper.loadWithPlaceholder(getContext(),
                    R.drawable.head_default,
                    R.drawable.head_default,
                    photo,
                    avatarImage);
            SharedPrefs.putString("photo", photo);
            SharedPrefs.putString("user_photo_temp", photo);
        }
    }

    /**
     * Re-colours the header with the newly selected kindergarten's skin, or with the defaults when
     * it has none.
     */
    public void onEvent(KinderSwitchEvent event) {
        KindergartenStyleBean styleBean = SkinManager.getStyle(getContext(), event.kindergartenId);
        applyHeaderStyle(styleBean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    /**
     * Binds only when the bean has data. Any mismatch with the stored mobile, including an empty
     * stored value or a null new one, raises needRefresh.
     */
    public void bindMemberInfo(MemberInfoParseBean infoBean) {
        if (infoBean != null && infoBean.data != null) {
            usernameText.setVisibility(View.VISIBLE);
            usernameText.setText(infoBean.data.name);
            String newMobile = infoBean.data.mobile;
            String spMobile = SharedPrefs.getString("mobile", "");
            if (!spMobile.equals(newMobile)) {
                needRefresh = true;
            }
            ImageLoadHelper.load(getContext(),
                    (Object) infoBean.data.photo,
                    (ImageView) avatarImage);
            //宝宝时光角标
            updateBadge(infoBean.data.lifenum);
            // String.valueOf stores the text "null" when a field is a null reference.
            SharedPrefs.putString("province", String.valueOf(infoBean.data.province));
            SharedPrefs.putString("city", String.valueOf(infoBean.data.city));
        }
    }


    @Override
    protected View findView(int resId) {
        // Both lookups search below the given root, rootView here or the passed parent below.
        return rootView.findViewById(resId);
    }

    @Override
    public View findChildView(View parent, int id) {
        return parent.findViewById(id);
    }

    public void onEvent(RefreshEvent event) {
        // Goes through the requesting guard but does not check login state.
        requestMemberInfo(targetId);
    }

    /**
     * 班级变动刷新
     */
    public void onEvent(ClassListChangedEvent event) {
        // Asks for the class list again only when ClickGuard accepts the current check-in classes.
        if (ClickGuard.isValid(GlobalState.checkinClasses)) {
            KindergartenDataManager.getInstance().requestClassList(true, false);
        }
    }

    /**
     * 班级切换
     */
    public void onEvent(CheckinChangedEvent event) {
        // Builds the check-in bean for the timeline: the openid preference becomes memberid, and
        // the one checkin id fills both checkin fields. A null class or kindergarten leaves its
        // fields at their defaults.
        CheckinClassBean bean = new CheckinClassBean();
        bean.memberid = SharedPrefs.getString("openid", "");
        if (event.checkinClass != null) {
            bean.mycheckinid = event.checkinClass.checkinid;
            bean.checkinid = event.checkinClass.checkinid;
            bean.classid = event.checkinClass.classid;
            bean.classname = event.checkinClass.name;
        }
        if (event.kindergarten != null) {
            bean.kindergartenid = event.kindergarten.id;
            bean.kindergartenname = event.kindergarten.name;
        }
        startActivity(new Intent(getContext(), ClassTimelineListActivity.class)
                .putExtra("Timeline_Style_Key", 2)
                .putExtra("checkin", bean));

    }

    //将幼儿园列表转换为联系人的幼儿园与班级数据
    private ArrayList<ContactsKindergartenBean> getContactsKindergartens() {
        // A null source list gives an empty result, and null kindergartens are skipped.
        // Kindergartens with a managed class contribute all their classes; others contribute only
        // their teaching classes.
        ArrayList<Kindergarten> argKindergartens = KindergartenDataManager.getInstance().kindergartens;
        if (argKindergartens == null) {
            argKindergartens = new ArrayList<>();
        }
        ArrayList<ContactsKindergartenBean> kindergartens = new ArrayList<>();
        for (Kindergarten kindergarten : argKindergartens) {
            if (kindergarten != null) {
                kindergartens.add(new ContactsKindergartenBean(kindergarten.name, String.valueOf(kindergarten.type),
                        getContactsClassList(kindergarten.hasManagerClass() ? kindergarten.classes : kindergarten.teachClasses)));
            }
        }
        return kindergartens;
    }

    //获取联系人转换的班级
    private ArrayList<ContactsClassBean> getContactsClassList(ArrayList<Kindergarten.KindergartenClass> argClasses) {
        // Null classes are skipped, and a class without check-in info gets "0" for both classid
        // and checkinid.
        ArrayList<ContactsClassBean> classes = new ArrayList<>();
        for (Kindergarten.KindergartenClass argKindergartenClass : argClasses) {
            if (argKindergartenClass != null) {
                classes.add(new ContactsClassBean(argKindergartenClass.className,
                        argKindergartenClass.checkinInfo == null ? "0" : argKindergartenClass.checkinInfo.classid,
                        argKindergartenClass.checkinInfo == null ? "0" : argKindergartenClass.checkinInfo.checkinid));
            }
        }
        return classes;
    }

}
