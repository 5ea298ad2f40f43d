/*
 * Routes in-app links to the screens of the app, or to web, PDF, live-stream, publish and
 * mini-program launchers. The three factory overrides at the end give the base class a link
 * handler, a scheme matcher and a fallback handler. The link handler sends named actions to
 * dispatchLink, which picks one open* method by exact string match. It sends web URLs to routeUri,
 * which tries the live-player route before the plain web view, and PDF URLs to openPdfView. Most
 * open* methods fill the caller's Intent with a target class and extras taken from the params map,
 * and some also read the stored openid and accesstoken. They then call launchActivity, which
 * starts the screen only when openWindow is true.
 */
package com.ralvodor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvodor.applink.BaseAppLinkOptions;
import com.ralvodor.applink.handler.FallbackHandler;
import com.ralvodor.applink.handler.LinkHandler;
import com.ralvodor.applink.handler.SchemeMatcher;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.liveplayer.business.LivePlayerLandscapeActivity;
import com.ralvodor.liveplayer.business.LivePlayerPortraitActivity;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.babymgmt.activity.BabyListActivity;
import com.ralvodor.module.discovery.activity.ExpertPersonalHomeActivity;
import com.ralvodor.module.habit.activity.ClassWeeklyReportActivity;
import com.ralvodor.module.habit.activity.GoodHabitCenterActivity;
import com.ralvodor.module.habit.activity.HabitHistoryReportDetailActivity;
import com.ralvodor.module.habit.activity.HabitListAty;
import com.ralvodor.module.habit.activity.WeeklyReportActivity;
import com.ralvodor.module.home.topic.HotTopicDetailActivity;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.module.notification.NotificationTabActivity;
import com.ralvodor.module.setting.view.FeedbackAty;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.sharelibrary.dao.GroupInfoDao;
import com.ralvodor.sharelibrary.database.bean.GroupInfo;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.speech.TtsHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.AddFromTeacherListAty;
import com.ralvodor.teacher.activity.BabyMemoryAty;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.teacher.activity.ClassMessageListAct;
import com.ralvodor.teacher.activity.ClassResultListActivity;
import com.ralvodor.teacher.activity.ClassWebsiteActivity;
import com.ralvodor.teacher.activity.ClassWebsiteManageActivity;
import com.ralvodor.teacher.activity.CommunityActivity;
import com.ralvodor.teacher.activity.ElectronicCardActivity;
import com.ralvodor.teacher.activity.HongyingSettingActivity;
import com.ralvodor.teacher.activity.HuatiListActivity;
import com.ralvodor.teacher.activity.MessageListActivity;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.activity.PublicNewsActivity;
import com.ralvodor.teacher.activity.PublishActivity;
import com.ralvodor.teacher.activity.TopicDetailActivity;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.teacher.activity.attence_remind.AttenceRemindAct;
import com.ralvodor.teacher.activity.information_monitoring.InformationMonitoringAty;
import com.ralvodor.teacher.activity.information_monitoring.InformationMonitoringStatementAty;
import com.ralvodor.teacher.activity.webview.PDFViewTeacherActivity;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity;
import com.ralvodor.wechat.MiniProgramLauncher;
import app.data.prefs.SharedPrefs;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;

/**
 * Supplies the link-handling strategy objects to BaseAppLinkOptions and holds the per-action
 * routing for this app.
 */
public class AppLinkOptions extends BaseAppLinkOptions {
    /**
     * Action names are compared with String.equals in dispatchLink, so matching is case-sensitive
     * and "openurl" would not match this constant.
     */
    public static final String ACTION_OPEN_URL = "openURL";
    public static final String ACTION_MENU = "menu";
    public static final String ACTION_DYNO_MENU = "dynomenu";
    public static final String ACTION_MODIFY_INFO = "modifyinfor";
    public static final String ACTION_LOSE_BABY = "loseBaby";
    /**
     * Keys looked up in the params map, which holds one string per query parameter of the incoming
     * link.
     */
    public static final String PARAM_ID = "id";
    public static final String PARAM_FN = "fn";
    public static final String PARAM_ITEM_NUMBER = "item_number";
    public static final String ACTION_COMMUNITY = "community";
    public static final String ACTION_MASS = "massm";
    public static final String ACTION_CHAT = "chat";
    public static final String ACTION_PUBLIC = "public";
    public static final String ACTION_VOICE = "voice";
    public static final String ACTION_MESSAGE = "message";
    public static final String ACTION_COMMUNITY_EXPERT = "communityExpert";
    public static final String ACTION_TEACHER_PHONES = "tPhones";
    public static final String ACTION_KEYWORD = "keyword";
    public static final String ACTION_COUNT = "count";
    public static final String ACTION_ECARD = "eCard";
    public static final String ACTION_GATHER = "gather";
    public static final String ACTION_DYNAMIC = "dynamic";
    public static final String ACTION_NATIONAL = "national";
    public static final String ACTION_REPORT = "report";
    public static final String ACTION_CLASS_REPORT = "classReport";
    public static final String ACTION_KUAIXIN = "kuaixin";
    public static final String ACTION_JIAYUAN_LIVE = "jiayuanlive";
    public static final String ACTION_SEND_DYNAMIC = "sendDynamic";// 发送动态
    public static final String ACTION_SEND_KUAIXIN = "sendKuaixin";
    public static final String ACTION_LIVE_ENTRANCE = "liveEntrance";
    public static final String ACTION_HONGYING_SETTING = "hongyingSetting";
    public static final String ACTION_HOT_TOPIC_DETAIL = "hotTopicDetail"; // 浏览某个热点话题
    public static final String ACTION_HABIT_REPORT = "habit_report"; // 打开具体好习惯反馈
    public static final String ACTION_MANAGE_TEACHER = "manageTeacher";
    public static final String ACTION_MANAGE_MONITOR = "manageMonitor";
    public static final String ACTION_MANAGE_NOTICE = "manageNotice";
    public static final String ACTION_MANAGE_INFO = "manageInfo";
    public static final String ACTION_MANAGE_HABIT_CENTER = "manageHabitCenter";
    public static final String ACTION_MANAGE_BABY = "manageBaby";
    public static final String ACTION_MANAGE_HABIT_LIST = "manageHabitList";
    public static final String ACTION_MINI_PROGRAM = "miniProgram";

    /**
     * Handler for an empty action: it does nothing, yet dispatchLink still reports the link as
     * handled by returning true.
     */
    private void ignoreLink(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
    }

    /**
     * Display settings for a link: URL, title and content text with their colours, plus a text
     * size and background colour.
     */
    public class LinkBean implements Serializable {

        /**
         * Instance field rather than static, so it holds the value 1 on each object.
         */
        private final long serialVersionUID = 1;

        /**
         * Field initializers run after super() and before the body, so textSize is first set to 18
         * and then replaced by the argument; for example, new LinkBean(14f) ends with textSize 14.
         */
        public LinkBean(float textSize) {
            super();
            this.textSize = textSize;
        }

        public String url;
        public float textSize = 18;
        /**
         * Color.parseColor reads the "#rrggbb" hex form into an opaque ARGB int.
         */
        public int bgColor = Color.parseColor("#7bbedf");
        public String title = "";
        public int titleColor = Color.parseColor("#333333");
        public String content = "";
        public int contentColor = Color.parseColor("#666666");
    }

    /**
     * Checks the action against each known name in turn and calls the first matching handler. It
     * returns true for every recognised action, including an empty one, even when the handler
     * returns early without launching. It returns false only for an unknown action, which lets the
     * caller fall back. The params map and Intent are passed through unchanged, and handlers write
     * into that same Intent.
     */
    public boolean dispatchLink(Context context, String action, Intent intent, HashMap<String, String> params, boolean openWindow, String preStatID) {

        if (TextUtils.isEmpty(action)) {
            ignoreLink(context, intent, params, openWindow);
        } else if (ACTION_COMMUNITY.equals(action)) {
            openCommunityTopic(context, intent, params, openWindow, preStatID);
        } else if (ACTION_CHAT.equals(action)) {
            openChat(context, intent, params, openWindow);
        } else if (ACTION_PUBLIC.equals(action)) {
            openPublicNews(context, intent, params, openWindow);
        } else if (ACTION_COMMUNITY_EXPERT.equals(action)) {
            openExpertHome(context, intent, params, openWindow);
        } else if (ACTION_VOICE.equals(action)) {
            openAttenceRemind(context, intent, params, openWindow);
        } else if (ACTION_MESSAGE.equals(action)) {
            openMessageList(context, intent, params, openWindow);
        } else if (ACTION_REPORT.equals(action)) {
            openWeeklyReport(context, intent, params, openWindow);
        } else if (ACTION_CLASS_REPORT.equals(action)) {
            openClassWeeklyReport(context, intent, params, openWindow);
        } else if ("timeline".equals(action)) {
            openClassChatDetail(context, intent, params, openWindow);
        } else if ("social".equals(action)) {
            openTopicDetail(context, intent, params, openWindow, preStatID);
        } else if ("timeAlbum".equals(action)) {
            openBabyMemory(context, intent, params, openWindow);
        } else if ("mass".equals(action)) {
            openPublishDynamic(context, intent, params, openWindow);
        } else if ("dataModi".equals(action)) {
            openUserSetting(context, intent, params, openWindow);
        } else if ("section".equals(action)) {
            openHuatiList(context, intent, params, openWindow);
        } else if ("feedback".equals(action)) {
            openFeedback(context, intent, params, openWindow);
        } else if ("set".equals(action)) {
            openSetting(context, intent, params, openWindow);
        } else if ("outbox".equals(action)) {
            openOutBox(context, intent, params, openWindow);
        } else if ("notify".equals(action)) {
            openNotifyPublic(context, intent, params, openWindow);
        } else if (ACTION_MENU.equals(action)) {
            openClassResultMenu(context, intent, params, openWindow);
        } else if (ACTION_DYNO_MENU.equals(action)) {
            openDynoMenu(context, intent, params, openWindow);
        } else if (ACTION_MODIFY_INFO.equals(action)) {
            openClassWebsiteManage(context, intent, params, openWindow);
        } else if (ACTION_TEACHER_PHONES.equals(action)) {
            openAddFromTeacherListById(context, intent, params, openWindow);
        } else if (ACTION_KEYWORD.equals(action)) {
            openKeywordResults(context, intent, params, openWindow);
        } else if (ACTION_COUNT.equals(action)) {
            openTeacherWorks(context, intent, params, openWindow);
        } else if (ACTION_ECARD.equals(action)) {
            openElectronicCard(context, intent, params, openWindow);
        } else if (ACTION_GATHER.equals(action)) {
            openEcardStudent(context, intent, params, openWindow);
        } else if (ACTION_DYNAMIC.equals(action)) {
            openDynamicResults(context, intent, params, openWindow);
        } else if (ACTION_NATIONAL.equals(action)) {
            openCommunityList(context, intent, params, openWindow);
        } else if (ACTION_LOSE_BABY.equals(action)) {
            openLoseBaby(context, intent, params, openWindow);
        } else if (ACTION_SEND_KUAIXIN.equals(action)) {
            openSendKuaixin(context, intent, params, openWindow);
        } else if (ACTION_KUAIXIN.equals(action)) {
            openKuaixinPublish(context, intent, params, openWindow);
        } else if (ACTION_JIAYUAN_LIVE.equals(action)) {
            openJiayuanLive(context, intent, params, openWindow);
        } else if (ACTION_SEND_DYNAMIC.equals(action)) {
            openSendDynamic(context, intent, params, openWindow);
        } else if (ACTION_LIVE_ENTRANCE.equals(action)) {
            openLiveEntrance(context, intent, params, openWindow);
        } else if (ACTION_HONGYING_SETTING.equals(action)) {
            openHongyingSetting(context, intent, params, openWindow);
        } else if (ACTION_HABIT_REPORT.equals(action)) {
            // This branch builds a new Intent instead of filling the caller's one, so extras
            // already on the incoming intent are not carried to the habit report screen.
            Intent habitIntent = buildHabitReportIntent(context, intent, params);
            launchActivity(context, habitIntent, openWindow);
        } else if (ACTION_HOT_TOPIC_DETAIL.equals(action)) {
            openHotTopicDetail(context, intent, params, openWindow);
        } else if (ACTION_OPEN_URL.equals(action)) {
            openUrl(context, intent, params, openWindow);
        } else if (ACTION_MANAGE_TEACHER.equals(action)) {
            openAddFromTeacherList(context, intent, params, openWindow);
        } else if (ACTION_MANAGE_MONITOR.equals(action)) {
            openInformationMonitor(context, intent, params, openWindow);
        } else if (ACTION_MANAGE_NOTICE.equals(action)) {
            openNotificationTab(context, intent, params, openWindow);
        } else if (ACTION_MANAGE_INFO.equals(action)) {
            openKinderWebsite(context, intent, params, openWindow);
        } else if (ACTION_MANAGE_HABIT_CENTER.equals(action)) {
            openGoodHabitCenter(context, intent, params, openWindow);
        } else if (ACTION_MANAGE_BABY.equals(action)) {
            openBabyList(context, intent, params, openWindow);
        } else if (ACTION_MANAGE_HABIT_LIST.equals(action)) {
            openHabitList(context, intent, params, openWindow);
        } else if (ACTION_MINI_PROGRAM.equals(action)) {
            openMiniProgram(context, intent, params, openWindow);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Opens the teacher list for a class with manager rights; is_manager is passed as the string
     * "1", not a boolean.
     */
    private void openAddFromTeacherList(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String checkinid = params.get("checkinid");
        String kid = params.get("kid");
        String classid = params.get("classid");
        intent.setClass(context, AddFromTeacherListAty.class)
                .putExtra("checkinid", checkinid).putExtra("kindergartenid", kid).putExtra("classid", classid).putExtra("is_manager", "1");
        launchActivity(context, intent, openWindow);
    }

    /**
     * Shows the statement screen until a per-user, per-kindergarten flag is set, and the
     * monitoring screen after that.
     */
    private void openInformationMonitor(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String kid = params.get("kid");
        // The flag key joins the prefix, the kid and the stored openid; for kid "12" and openid
        // "ab" it is "TO_INFORMATION_STATEMENT12ab". A missing kid adds the text "null" to the
        // key.
        boolean isChecked = SharedPrefs.getBoolean("TO_INFORMATION_STATEMENT" + kid + SharedPrefs.getString("openid", ""), false);
        if (!isChecked) {
            intent.setClass(context, InformationMonitoringStatementAty.class);
        } else {
            intent.setClass(context, InformationMonitoringAty.class);
        }
        intent.putExtra("kid", kid);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Copies kid, classId and className from the link into extras under the same camel-case names.
     */
    private void openNotificationTab(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String kid = params.get("kid");
        String classId = params.get("classId");
        String className = params.get("className");
        intent.putExtra("kid", kid);
        intent.putExtra("classId", classId);
        intent.putExtra("className", className);
        intent.setClass(context, NotificationTabActivity.class);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Chooses a screen by the status param. A status of "1" opens the class website screen in
     * recruit mode, with a prebuilt recruit URL and parameter map. Any other value, including
     * none, opens the kindergarten website in a web view with its bar hidden.
     */
    private void openKinderWebsite(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String openId = SharedPrefs.getString("openid", "");
        String accessToken = SharedPrefs.getString("accesstoken", "");
        String kid = params.get("kid");
        String status = params.get("status");
        String className = params.get("kname");
        String unique_id = params.get("unique_id");
        if ("1".equals(status)) {
            intent.setClass(context, ClassWebsiteActivity.class);
            intent.putExtra("kidcard", kid);
            intent.putExtra("classNameCard", className);
            intent.putExtra("recruit", 1);
            intent.putExtra("unique_id",unique_id);
            // The URL is made by plain concatenation, so values are not URL-encoded. With kid "7",
            // openid "o" and token "t", the suffix is "?kid=7&openid=o&accesstoken=t".
            String recruitUrl = AppUtils2.getConfig(context, "REQUEST_ECARD_STUDENT") + "?kid=" + kid + "&openid=" + openId
                    + "&accesstoken=" + accessToken;
            // The same credentials also travel as a map, alongside the URL, for the receiving
            // screen.
            HashMap<String, String> recruitMap = new HashMap<>();
            recruitMap.put("openid", openId);
            recruitMap.put("accesstoken", accessToken);
            recruitMap.put("kid", kid);
            intent.putExtra("recruit_url", recruitUrl);
            intent.putExtra("recruit_map", recruitMap);
            // The title is the kname param followed by the recruit suffix; when kname is missing
            // this reads "null" plus the suffix.
            intent.putExtra("recruit_title", className + "招生");
        } else {
            // The format fills the placeholders in order: the configured base URL, then the token,
            // openid and kid.
            String weburl = String.format("%s?accesstoken=%s&openid=%s&kid=%s", AppUtils2.getConfig(context, "kinder_website"), accessToken,
                    openId, kid);
            HashMap<String, String> weibviewParam = new HashMap<>();
            weibviewParam.put("openid", openId);
            weibviewParam.put("accesstoken", accessToken);
            weibviewParam.put("kid", kid);
            intent.setClass(context, WebviewAct.class);
            intent.putExtra("weburl", weburl);
            // Tells the web view that the URL is not URL-encoded.
            intent.putExtra("encoded", false);
            intent.putExtra("hideBar", true);
            intent.putExtra("WebViewParm", weibviewParam);
        }
        launchActivity(context, intent, openWindow);
    }

    private void openGoodHabitCenter(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String kid = params.get("kid");
        intent.setClass(context, GoodHabitCenterActivity.class);
        intent.putExtra("kindergartenid", kid);
        launchActivity(context, intent, openWindow);
    }

    private void openBabyList(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String kid = params.get("kid");
        String classid = params.get("classid");
        String checkinid = params.get("checkinid");
        intent.setClass(context, BabyListActivity.class);
        intent.putExtra("kid", kid);
        intent.putExtra("classid", classid);
        intent.putExtra("checkinid", checkinid);
        // The type extra is fixed at 0 for links that come from this route.
        intent.putExtra(AppConstants.TYPE_INT_KEY, 0);
        launchActivity(context, intent, openWindow);
    }

    private void openHabitList(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String checkinid = params.get("checkinid");
        intent.setClass(context, HabitListAty.class);
        intent.putExtra("checkinid", checkinid);
        launchActivity(context, intent, openWindow);
    }

    private void openHotTopicDetail(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String topicName = params.get("name");
        intent.setClass(context, HotTopicDetailActivity.class);
        intent.putExtra("topicName", topicName);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Starts publishing by the type param: "text", "pic" or "video". Any other value, including a
     * missing one, falls back to text. This path goes through PublishUtils and ignores both
     * openWindow and the passed Intent.
     */
    private void openSendDynamic(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String type = params.get("type");
        if (TextUtils.equals(type, "text")) {
            PublishUtils.publishText(context);
        } else if (TextUtils.equals(type, "pic")) {
            PublishUtils.publishPicture(context);
        } else if (TextUtils.equals(type, "video")) {
            PublishUtils.publishVideo(context);
        } else {
            PublishUtils.publishText(context);
        }
    }

    private void openSendKuaixin(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        PublishUtils.publishKuaixin(context);
    }

    private void openLiveEntrance(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        // The SDK choice comes from the "liveSDK" key, which is case-sensitive; openJiayuanLive
        // reads "livesdk" instead.
        PublishUtils.openLive(context, params.get("liveSDK"));
    }

    private void openUrl(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        try {
            String url = params.get("url");
            String decodedUrl = URLDecoder.decode(url, "utf-8");
            IntentUtils.openUrl(context, decodedUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 打开直播播放页
     */
    private void openLivePlayer(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        intent.putExtra("programmeId", params.get("programmeId"));
        // A missing or unparsable livestreaming value is given 0 as the default passed to
        // ColorUtils.parseInt.
        intent.putExtra("liveStreaming", ColorUtils.parseInt(params.get("livestreaming"), 0));
        // The orientation defaults to 1, which means landscape; any other number, such as 2, opens
        // the portrait player.
        int orientation = ColorUtils.parseInt(params.get("orientation"), 1);
        if (orientation == 1) {
            intent.setClass(context, LivePlayerLandscapeActivity.class);
        } else {
            intent.setClass(context, LivePlayerPortraitActivity.class);
        }
        launchActivity(context, intent, openWindow);
    }

    private void openHongyingSetting(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        intent.setClass(context, HongyingSettingActivity.class);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Logs the link and shows a toast, but only when a window may be opened, so background
     * resolution of an unsupported link stays silent.
     */
    private void reportUnsupportedLink(Context context, Intent intent, boolean openWindow, String uriString) {
        if (openWindow) {
            LogUtil.d(String.format("不支持的内链 %s", uriString));
            ToastUtils.showToast("不支持的链接");
        }
    }

    /**
     * Builds a fresh Intent to the habit report detail with the report id under HABIT_RECORDID and
     * the checkin id. If anything throws, it returns the caller's intent unchanged as the
     * fallback.
     */
    private Intent buildHabitReportIntent(Context context, Intent intent, HashMap<String, String> params) {
        Intent ret = new Intent();
        try {
            ret.setClass(context, HabitHistoryReportDetailActivity.class);
            ret.putExtra("HABIT_RECORDID", params.get("reportid"));
            ret.putExtra("checkinid", params.get("checkinid"));
            LogUtil.e("function", "====>" + params.get("checkinid") + "====" + params.get("reportid"));
        } catch (Throwable e) {
            return intent;
        }
        return ret;
    }

    /**
     * Clears the media cache before looking up the group, so the cache is cleared even when the
     * group is not found.
     */
    private void openKuaixinPublish(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        MediaCache.clear();
        // 请求该群的班级信息
        String groupId = params.get("groupId");
        GroupInfo groupInfo = GroupInfoDao.getInstance(context).getGroupInfo(groupId);
        // An unknown groupId ends the method without launching, yet dispatchLink still returns
        // true.
        if (groupInfo == null) {
            return;
        }
        // The group's numeric ids are turned into strings for the publish bean. The bean then
        // rides along as an extra, while the first screen opened is media selection.
        KuaixinPublishBean bean = KuaixinPublishBean.build(String.valueOf(groupInfo.kindergartenid),
                String.valueOf(groupInfo.checkinid),
                String.valueOf(groupInfo.classid),
                groupInfo.kindergartenname,
                groupInfo.classname);
        bean.groupId = groupId;
        intent.setClass(context, MediaSelectActivity.class)
                .putExtra("select_mode", 0)
                .putExtra("select_image_max", 50)
                .putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, bean);
        UmengUtils.onEvent(context, R.string.event_chatgoup_article);
        launchActivity(context, intent, openWindow);
    }

    /**
     * The id param is used as the kindergarten id, and the name is URL-decoded. The launch goes
     * through LiveStreamLauncher, which is given the activity class directly, so it runs even when
     * openWindow is false. The class set on the passed Intent is not used for that launch.
     */
    private void openJiayuanLive(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String kid = params.get("id");
        String kname = decodeParam(params.get("name"));
        String liveSdk = params.get("livesdk");
        String programmeId = params.get("programmeId");
        String programmeName = params.get("programmeName");
        if (intent != null) {
            intent.setClass(context, LiveStreamingTeacherActivity.class);
        }
        LiveStreamLauncher.goToLiveByKindergarten(context, LiveStreamingTeacherActivity.class, kid, kname, programmeId, programmeName, liveSdk);
    }

    /**
     * Returns the value URL-decoded as UTF-8. A null or empty value, or one that fails with an
     * encoding exception, is returned unchanged; UTF-8 is a charset that every Java platform must
     * support.
     */
    private String decodeParam(String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                param = URLDecoder.decode(param, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return param;
    }

    /**
     * The only place where a prepared Intent is started. When openWindow is false the Intent is
     * left configured and nothing opens.
     */
    private void launchActivity(Context context, Intent intent, boolean openWindow) {
        if (openWindow) {
            // setFlags replaces any flags already on the intent. NEW_TASK lets startActivity work
            // from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Only type "0" opens the page; an empty or any other type does nothing, while the action
     * still counts as handled.
     */
    private void openLoseBaby(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String type = params.get("type");
        String itemNumber = params.get(PARAM_ITEM_NUMBER);
        // The item number is appended straight to the configured base with no separator; a missing
        // item_number appends the text "null".
        String weburl = AppUtils2.getConfig(context, "LOSE_BABY") + itemNumber;
        if (!TextUtils.isEmpty(type)) {
            if ("0".equals(type)) {
                intent.setClass(context, WebviewAct.class);
                intent.putExtra("weburl", weburl);
                // The web view's parameter map is parsed back out of the query string of the URL
                // just built.
                intent.putExtra("WebViewParm", AppUtils.parseQueryParams(weburl));
                launchActivity(context, intent, openWindow);
            }
        }
    }

    private void openClassWebsiteManage(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String kindergartenid = params.get("id");
        intent.setClass(context, ClassWebsiteManageActivity.class);
        intent.putExtra("kindergartenid", kindergartenid);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Parses id to an int, using -1 as the default passed to ColorUtils.parseInt, and uses it both
     * as the extra and to pick the screen title.
     */
    private void openPublicNews(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String id = params.get("id");
        int pid = ColorUtils.parseInt(id, -1);
        String name = getPublicNewsTitle(context, pid);

        intent.setClass(context, PublicNewsActivity.class);
        intent.putExtra("id", pid);
        intent.putExtra("name", name);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Maps a few fixed account ids to their titles. Any other id, including -1 from a missing
     * param, gets the default title.
     */
    private String getPublicNewsTitle(Context context, int pid) {
        String title;
        switch (pid) {
            case 18:
                title = "我的考勤";
                break;
            case 85020:
                // This one title comes from a string resource in the wallet module rather than a
                // literal.
                title = context.getString(com.ralvodor.wallet.R.string.beiliao_secretary);
                break;
            case 6500000:
                title = "示例通知";
                break;
            case 6500002:
                title = "全园考勤";
                break;
            case 6500003:
                title = "班级考勤";
                break;
            default:
                title = "示例公众号";
                break;
        }
        return title;
    }


    private void openExpertHome(Context context, Intent intent, HashMap<String, String> params,
                                boolean openWindow) {
        String id = params.get("id");
        // The expert id is sent as an int, with 0 as the parse default.
        int expertId = ColorUtils.parseInt(id, 0);

        intent.setClass(context, ExpertPersonalHomeActivity.class);
        intent.putExtra("expertid", expertId);
        launchActivity(context, intent, openWindow);
    }

    /**
     * A classid of "0" shows a toast and stops, whatever the value of openWindow. Otherwise the
     * speech engine is set up before the reminder screen is launched.
     */
    private void openAttenceRemind(Context context, Intent intent, HashMap<String, String> params,
                                   boolean openWindow) {
        String classid = params.get("classid");
        if ("0".equals(classid)) {
            ToastUtils.showToast("请在班级内进入离园打卡播报功能");
            return;
        }
        // Speech setup runs before launchActivity, so it happens even when openWindow is false and
        // no screen opens.
        TtsHelper.initSpeechUtility(context);
        LogUtil.e("toAttenceRemind----start-->");
        intent.putExtra("kid", params.get("kid"));
        intent.putExtra("classid", params.get("classid"));
        intent.setClass(context, AttenceRemindAct.class);
        launchActivity(context, intent, openWindow);
        LogUtil.e("toAttenceRemind----end-->");
    }

    /**
     * The id param is passed on as the kindergarten id.
     */
    private void openWeeklyReport(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String id = params.get(PARAM_ID);
        intent.setClass(context, WeeklyReportActivity.class);
        intent.putExtra("kindergartenid", id);
        launchActivity(context, intent, openWindow);
    }

    private void openClassWeeklyReport(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        // In this route the id param is the class checkin id.
        String checkinid = params.get(PARAM_ID);
        intent.setClass(context, ClassWeeklyReportActivity.class);
        intent.putExtra("checkinid", checkinid);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Wraps the id as the timeline id of an otherwise empty class bean for the chat detail screen.
     */
    private void openClassChatDetail(Context context, Intent intent, HashMap<String, String> params,
                                     boolean openWindow) {
        String id = params.get("id");
        CheckinClassBean classInfo = new CheckinClassBean();
        classInfo.timelineid = id;
        intent.putExtra("classInfo", classInfo);
        classInfo.timelineid = id;
        intent.setClass(context, ClassChatDetailActivity.class);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Opens an existing topic; COMMUNITY_IS_NEW is false here and true in openCommunityTopic, and
     * that flag is the only difference between the two routes. An empty id stops before any extras
     * are set.
     */
    private void openTopicDetail(Context context, Intent intent, HashMap<String, String> params,
                                 boolean openWindow, String preStatID) {
        String id = params.get("id");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        CheckinClassBean classInfo = new CheckinClassBean();
        classInfo.timelineid = id;
        // preStatID is passed on as the post's source for the detail screen.
        intent.putExtra("COMMUNITY_POST_SOURCE", preStatID);
        intent.putExtra("id", id);
        intent.putExtra("COMMUNITY_IS_NEW", false);
        intent.setClass(context, TopicDetailActivity.class);
        launchActivity(context, intent, openWindow);
    }

    private void openCommunityTopic(Context context, Intent intent, HashMap<String, String> params,
                                    boolean openWindow, String preStatID) {
        String id = params.get("id");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        intent.putExtra("COMMUNITY_POST_SOURCE", preStatID);
        intent.putExtra("id", id);
        intent.putExtra("COMMUNITY_IS_NEW", true);
        intent.setClass(context, TopicDetailActivity.class);
        launchActivity(context, intent, openWindow);
    }

    /**
     * "class" opens the class message list with unread class messages shown, and "community" opens
     * the general message list. Each sets its own type code.
     */
    private void openMessageList(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String typeStr = params.get("type");
        if ("class".equals(typeStr)) {
            intent.putExtra("type", "1");
            intent.putExtra("SHOW_UNREAD_CLASS_MESSAGE", true);
            intent.setClass(context, ClassMessageListAct.class);
        } else if ("community".equals(typeStr)) {
            intent.putExtra("type", "2");
            intent.setClass(context, MessageListActivity.class);
        }
        launchActivity(context, intent, openWindow);
    }

    private void openBabyMemory(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        intent.setClass(context, BabyMemoryAty.class);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Opens the publish screen in dynamic-post mode for the class whose checkin id is the id
     * param; an empty id does nothing.
     */
    private void openPublishDynamic(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String id = params.get("id");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        intent.setClass(context, PublishActivity.class);
        CheckinClassBean bean = new CheckinClassBean();
        bean.checkinid = id;
        intent.putExtra("checkin", bean);
        intent.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
        launchActivity(context, intent, openWindow);
    }

    private void openUserSetting(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        intent.setClass(context, UserSettingAct.class);
        launchActivity(context, intent, openWindow);
    }

    private void openHuatiList(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String id = params.get("id");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        intent.setClass(context, HuatiListActivity.class);
        intent.putExtra("plate_id", id);
        launchActivity(context, intent, openWindow);
    }

    private void openFeedback(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        intent.setClass(context, FeedbackAty.class);
        launchActivity(context, intent, openWindow);
    }

    private void openSetting(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        intent.setClass(context, SettingAty.class);
        launchActivity(context, intent, openWindow);
    }

    private void openOutBox(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        intent.setClass(context, OutBoxActivity.class);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Opens the public-news screen with a fixed account id. It takes the title from this app's
     * string resource rather than from getPublicNewsTitle.
     */
    private void openNotifyPublic(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        intent.setClass(context, PublicNewsActivity.class);
        intent.putExtra("id", 6500000);
        intent.putExtra("name", context.getString(R.string.gexinnotification_title));
        launchActivity(context, intent, openWindow);
    }

    /**
     * This route, openDynoMenu, openKeywordResults and openDynamicResults all open the class
     * result list with the kindergarten id in a bean. They differ only in the style code and in
     * whether fn or a separate kindergartenid extra is added.
     */
    private void openClassResultMenu(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String id = params.get(PARAM_ID);
        String fn = params.get(PARAM_FN);
        CheckinClassBean bean = new CheckinClassBean();
        bean.kindergartenid = id;
        intent.setClass(context, ClassResultListActivity.class);
        intent.putExtra("classInfo", bean);
        intent.putExtra("style", 10);
        intent.putExtra(PARAM_FN, fn);
        launchActivity(context, intent, openWindow);
    }

    private void openDynoMenu(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String id = params.get(PARAM_ID);
        String fn = params.get(PARAM_FN);
        CheckinClassBean bean = new CheckinClassBean();
        bean.kindergartenid = id;
        intent.setClass(context, ClassResultListActivity.class);
        intent.putExtra("classInfo", bean);
        intent.putExtra("style", 11);
        intent.putExtra(PARAM_FN, fn);
        launchActivity(context, intent, openWindow);
    }

    /**
     * An empty id does nothing. Otherwise the id is sent both as the text targetid and as a long
     * member id. IntentHelper then finishes setting up the chat intent, after these extras are in
     * place.
     */
    private void openChat(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String targetId = params.get(PARAM_ID);
        if (!TextUtils.isEmpty(targetId)) {
            intent.putExtra("targetid", targetId);

            Bundle bundle = new Bundle();
            // ColorUtils.parseLong turns the id into the long member id, and the result goes into
            // a Bundle that is merged into the intent's extras.
            long member_id = ColorUtils.parseLong(targetId);
            bundle.putLong("INTENT_MEMBER_ID", member_id);
            intent.putExtras(bundle);

            IntentHelper.setupChatIntent(context, intent);
            launchActivity(context, intent, openWindow);
        }
    }

    private void openAddFromTeacherListById(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String kid = params.get(PARAM_ID);
        intent.setClass(context, AddFromTeacherListAty.class);
        intent.putExtra("kindergartenid", kid);
        launchActivity(context, intent, openWindow);
    }

    private void openKeywordResults(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String id = params.get(PARAM_ID);
        CheckinClassBean bean = new CheckinClassBean();
        bean.kindergartenid = id;
        intent.setClass(context, ClassResultListActivity.class);
        intent.putExtra("classInfo", bean);
        intent.putExtra("style", -2);
        intent.putExtra("kindergartenid", id);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Opens the teacher works page in a web view. The credentials go only through the parameter
     * map, not the URL, with the access token under the key "token" and the configured HTML host
     * under "host".
     */
    private void openTeacherWorks(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String kid = params.get("kid");
        String openId = SharedPrefs.getString("openid", "");
        String accessToken = SharedPrefs.getString("accesstoken", "");
        String weburl = AppUtils2.getConfig(context, "teacher_works");
        String host = AppUtils2.getConfig(context, "HTML_HOST");
        HashMap<String, String> weibviewParam = new HashMap<>();
        weibviewParam.put("kid", kid);
        weibviewParam.put("openid", openId);
        weibviewParam.put("token", accessToken);
        weibviewParam.put("host", host);
        intent.setClass(context, WebviewAct.class);
        intent.putExtra("weburl", weburl);
        intent.putExtra("WebViewParm", weibviewParam);
        launchActivity(context, intent, openWindow);

    }

    /**
     * Opens the electronic card screen with recruit set to 0; openKinderWebsite sends the same
     * extras with recruit 1 to the class website screen.
     */
    private void openElectronicCard(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String id = params.get(PARAM_ID);
        String classNameCard = params.get("kname");
        String unique_id = params.get("unique_id");
        intent.setClass(context, ElectronicCardActivity.class);
        intent.putExtra("kidcard", id);
        intent.putExtra("classNameCard", classNameCard);
        intent.putExtra("recruit", 0);
        intent.putExtra("unique_id",unique_id);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Builds the same credential URL and map as the recruit branch of openKinderWebsite, using the
     * id param as kid, and opens it in a plain web view.
     */
    private void openEcardStudent(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String id = params.get(PARAM_ID);
        String classNameCard = params.get(PARAM_ID);
        String openId = SharedPrefs.getString("openid", "");
        String accessToken = SharedPrefs.getString("accesstoken", "");
        String weburl = AppUtils2.getConfig(context, "REQUEST_ECARD_STUDENT") + "?kid=" + id + "&openid=" + openId
                + "&accesstoken=" + accessToken;
        HashMap<String, String> weibviewParam = new HashMap<>();
        weibviewParam.put("openid", openId);
        weibviewParam.put("accesstoken", accessToken);
        weibviewParam.put("kid", id);
        intent.setClass(context, WebviewAct.class);
        intent.putExtra("weburl", weburl);
        intent.putExtra("WebViewParm", weibviewParam);
        launchActivity(context, intent, openWindow);
    }

    private void openDynamicResults(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String id = params.get(PARAM_ID);
        String fn = params.get(PARAM_FN);
        CheckinClassBean bean = new CheckinClassBean();
        bean.kindergartenid = id;
        intent.setClass(context, ClassResultListActivity.class);
        intent.putExtra("classInfo", bean);
        intent.putExtra("style", 7);
        intent.putExtra(PARAM_FN, fn);
        intent.putExtra("kindergartenid", id);
        launchActivity(context, intent, openWindow);
    }

    private void openCommunityList(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        intent.setClass(context, CommunityActivity.class);
        launchActivity(context, intent, openWindow);
    }

    /**
     * Tries the live-player route first. Any URL it does not claim opens in the generic web view,
     * so every web URL ends in some screen.
     */
    private void routeUri(Context context, Intent intent, String uriString, boolean hideBar, String title,
                         boolean openWindow, String preStatID) {
        if (tryOpenLivePlayerLink(context, intent, uriString, hideBar, title, openWindow, preStatID)) {
            return;
        }
        openWebView(context, intent, uriString, hideBar, title, openWindow, preStatID);

    }

    /**
     * 尝试打开直播间
     */
    private boolean tryOpenLivePlayerLink(Context context, Intent intent, String uriString, boolean hideBar,
                                          String title, boolean openWindow, String preStatID) {
        // Claims the URL only if its host ends with the app's domain suffix and its path starts
        // with the live-share prefix. It returns false otherwise, and routeUri then falls back to
        // the web view.
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }

        Uri uri = Uri.parse(uriString);
        String host = uri.getHost();
        // endsWith matches the domain and any subdomain of it, and also any host whose name merely
        // ends in the same characters.
        if (host == null || !host.endsWith("exampleapp.example")) {
            return false;
        }
        String path = uri.getPath();
        if (path == null) {
            return false;
        }
        // Every query parameter is copied into a map, with one value per name, so openLivePlayer
        // can read it like a link's params. For example, orientation=2 and programmeId=5 give a
        // portrait player for programme 5.
        HashMap<String, String> params = new HashMap<>();
        Set<String> names = uri.getQueryParameterNames();
        if (names != null) {
            for (String name : names) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        if (path.startsWith("/plus/live/share")) {
            openLivePlayer(context, intent, params, openWindow);
            return true;
        }
        return false;
    }

    /**
     * 公共打开webview方法
     */
    public void openWebView(Context context, Intent intent, String weburl, boolean hideBar, String title,
                            boolean openWindow, String preStatID) {
        intent.setClass(context, WebviewAct.class);
        intent.putExtra("weburl", weburl);
        intent.putExtra("encoded", false);
        intent.putExtra("hideBar", hideBar);
        intent.putExtra("title", title);
        launchActivity(context, intent, openWindow);
    }

    /**
     * 打开pdf
     */
    public void openPdfView(Context context, Intent intent, String uriString, String title, boolean openWindow,
                            String preStatID) {
        intent.setClass(context, PDFViewTeacherActivity.class);
        intent.putExtra("INTENT_SHARE_URL", uriString);
        intent.putExtra("encoded", false);
        intent.putExtra("title", title);
        launchActivity(context, intent, openWindow);
    }

    @Override
    protected LinkHandler createLinkHandler() {
        // handleAction returns dispatchLink's result so unknown actions can fall back. The web and
        // PDF handlers always return true, since routeUri and openPdfView each pick a screen for
        // any URL.
        return new LinkHandler() {
            @Override
            public boolean handleAction(Context context, String action, Intent intent, HashMap<String, String> params,
                             boolean openWindow, String preStatID) {
                return dispatchLink(context, action, intent, params, openWindow, preStatID);
            }

            @Override
            public boolean handleWebUrl(Context context, Intent intent, String uriString, boolean hideBar, String title,
                             boolean openWindow, String preStatID) {
                routeUri(context, intent, uriString, hideBar, title, openWindow, preStatID);
                return true;
            }

            @Override
            public boolean handlePdfUrl(Context context, Intent intent, String uriString, String title, boolean openWindow, String preStatID) {
                openPdfView(context, intent, uriString, title, openWindow, preStatID);
                return true;
            }
        };
    }

    @Override
    protected SchemeMatcher createSchemeMatcher() {
        // Each method returns the matching scheme prefix when the URL starts with it and null
        // otherwise; the match is exact and case-sensitive.
        return new SchemeMatcher() {
            @Override
            public String getAppScheme(String url) {
                if (url.startsWith("exampleappt://")) {
                    return "exampleappt://";
                }
                return null;
            }

            @Override
            public String getWebScheme(String url) {
                // The web scheme includes a fixed authority and trailing slash, so a URL must
                // start with that whole prefix to match.
                if (url.startsWith("babywebt://com.ralvodor/")) {
                    return "babywebt://com.ralvodor/";
                }
                return null;
            }
        };
    }

    @Override
    protected FallbackHandler createFallbackHandler() {
        // An unsupported link gets a fresh, unused Intent and only a log and toast, shown when
        // openWindow is true; both onOpenUrl overloads do nothing.
        return new FallbackHandler() {
            @Override
            public void onUnsupportedLink(Context context, String uriString, boolean openWindow) {
                Intent intent = new Intent();
                reportUnsupportedLink(context, intent, openWindow, uriString);
            }

            @Override
            public void onOpenUrl(Context context, String url) {

            }

            @Override
            public void onOpenUrl(Context context, String url, String preStatID) {

            }
        };
    }

    /**
     * Launches a WeChat mini program using the app id from config. The path param is URL-decoded
     * as UTF-8; for example "%2Fpages%2Fhome" becomes "/pages/home". A missing or empty path
     * leaves the route as "". This route ignores openWindow and the passed Intent.
     */
    private void openMiniProgram(Context context, Intent intent, HashMap<String, String> params, boolean openWindow) {
        String appId = AppUtils2.getConfig(context, "WX_APP_ID");
        String name = params.get("name");
        String path = params.get("path");

        String route = "";

        if (!TextUtils.isEmpty(path)) {
            try {
                route = URLDecoder.decode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        MiniProgramLauncher.launch(context, appId, name, route);
    }
}
