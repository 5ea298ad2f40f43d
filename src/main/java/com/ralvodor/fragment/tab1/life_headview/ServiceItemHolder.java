/*
 * Binds one tile of a home-screen service grid and turns a tap on it into navigation to a
 * class-level or kindergarten-level feature. onClick switches on the bound item's string resource
 * id and hands off to helpers. These either start an activity, build a web URL from config values
 * and stored session values (clientid, openid, accesstoken), or go through a draft and permission
 * check before publishing. The adapter supplies two optional contexts, a Kindergarten and a
 * KindergartenClass whose check-in bean is cached in checkinBean. Each helper picks ids from
 * whichever is set, in its own order of preference. Launches that want a result use request code
 * 888, sent through the fragment when one was given and otherwise through the context cast to
 * Activity.
 */
package com.ralvodor.fragment.tab1.life_headview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.bean.NoticeParamBean;
import com.ralvodor.bean.PublishInClassDraftBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.fragment.notification.NotificationDataCache;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.babymgmt.activity.BabyListActivity;
import com.ralvodor.module.habit.activity.GoodHabitCenterActivity;
import com.ralvodor.module.habit.activity.HabitListAty;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.activity.AddFromClassListAty;
import com.ralvodor.teacher.activity.AddFromTeacherListAty;
import com.ralvodor.teacher.activity.ClassResultListActivity;
import com.ralvodor.teacher.activity.ClassWebsiteActivity;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.teacher.activity.PublishMultiClassSelect;
import com.ralvodor.teacher.activity.information_monitoring.InformationMonitoringAty;
import com.ralvodor.teacher.activity.information_monitoring.InformationMonitoringStatementAty;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DraftUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.wallet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the container view; item must be assigned before a click
 * arrives, because onClick reads item.nameRes directly.
 */
public class ServiceItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View container;
    public ImageView icon;
    public TextView nameView;
    /**
     * Bound tile data; its nameRes is both the label and the dispatch key in onClick, and openPage
     * case 7 also appends its name to the URL.
     */
    public HeadItem item;
    public List<HeadItem> items;
    public int position;
    /**
     * Taken from the item view at construction; helpers that get no context parameter use it, and
     * it is cast to Activity for permission requests and for result launches when fragment is
     * null.
     */
    public Context context;
    /**
     * Optional host fragment; when set, startActivityForResult goes through it so request code 888
     * comes back to the fragment instead of the activity.
     */
    public Fragment fragment;
    /**
     * Kindergarten-level context; openPage and openRecruit prefer it over kindergartenClass, while
     * the notice and notification paths prefer the class.
     */
    private Kindergarten kindergarten;
    private Kindergarten.KindergartenClass kindergartenClass;
    /**
     * Derived from kindergartenClass in setKindergartenClass; every class-only action (members,
     * babies, class attendance, publishing) returns early when it is null.
     */
    private CheckinClassBean checkinBean;
    /**
     * Red-dot badge; hidden by the notice, quick-letter and statistics actions after they store
     * their own "seen" state.
     */
    public View unreadView;
    ImageView imgIcon;
    /**
     * Config keys for the fees page: the opened URL is used when the stored fees status is 1, the
     * other one for any other status.
     */
    private static final String feesNotOpenedUrlKey = "FEES_NOT_OPENED_URL";
    private static final String feesOpenedUrlKey = "FEES_OPENED_URL";

    public ServiceItemHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        container = itemView.findViewById(R.id.container);
        icon = (ImageView) itemView.findViewById(R.id.tv_item_icon);
        nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
        unreadView = itemView.findViewById(com.ralvodor.teacher.R.id.view_unread);
        imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
        // Only the container gets the listener, which matches the container id test in onClick.
        container.setOnClickListener(this);
    }


    /**
     * Use this variant when results from launched screens should go to a fragment; the
     * one-argument constructor leaves fragment null.
     */
    public ServiceItemHolder(View view, Fragment fragment) {
        this(view);
        this.fragment = fragment;
    }

    /**
     * A null class clears checkinBean as well; a non-null class copies its checkinInfo, which may
     * itself be null and then blocks the class-only actions.
     */
    public void setKindergartenClass(Kindergarten.KindergartenClass bean) {
       kindergartenClass = bean;
        checkinBean = bean == null ? null : kindergartenClass.checkinInfo;
    }

    /**
     * Independent of setKindergartenClass: neither setter clears the other, so a holder can carry
     * both and each helper resolves them by its own order.
     */
    public void setKindergarten(Kindergarten bean) {
        this.kindergarten = bean;
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps return here, before any navigation and before the tracking call at the
        // end.
        if (ClickGuard.isFastClick()) return;
        Context context = view.getContext();
        // sendMedia is called with 0 for images, 1 for video and 3 for text; openPage codes run
        // from 0 to 9, one per tile type.
        int itemId = item.nameRes;
        // The switch runs only for the container; the tracking call after it runs for every tap
        // that passes the guard, including ids with no case.
        if (view.getId() == R.id.container) {
            switch (itemId) {
                case com.ralvodor.teacher.R.string.item_baby://宝宝
                    openBabyList(context);
                    break;
                case com.ralvodor.teacher.R.string.item_class_attendance:
                    openClassAttendance(context);
                    break;
                case com.ralvodor.teacher.R.string.item_family:
                    openClassMembers(context);
                    break;
                case com.ralvodor.teacher.R.string.item_send_img:
                    sendMedia(context, 0);
                    break;
                case com.ralvodor.teacher.R.string.item_send_video:
                    sendMedia(context, 1);
                    break;
                case com.ralvodor.teacher.R.string.item_manage_app:
                    openPage(7);
                    break;
                case com.ralvodor.teacher.R.string.item_send_msg://写留言
                    sendMedia(context, 3);
                    break;
                case com.ralvodor.teacher.R.string.item_send_notice://写通知
                    sendNotice(context);
                    break;
                case com.ralvodor.teacher.R.string.item_send_kuaixin://写快信
                    sendKuaixin();
                    break;
                case com.ralvodor.teacher.R.string.item_send_notification:
                    sendNotification(context);
                    break;
                case com.ralvodor.teacher.R.string.item_information_morning://创意信息早报
                    openPage(3);
                    break;
                case com.ralvodor.teacher.R.string.item_mobile_web://官网
                    openPage(4);
                    break;
                case com.ralvodor.teacher.R.string.item_watch_baby://看宝宝
                    watchBaby();
                    break;
                case com.ralvodor.teacher.R.string.item_attendance:
                    openPage(1);
                    break;
                case com.ralvodor.teacher.R.string.item_teacher: {
                    openPage(2);
                    break;
                }
                case com.ralvodor.teacher.R.string.item_mass: {
                    openPage(0);
                    break;
                }
                case com.ralvodor.teacher.R.string.item_recruit_students: {
                    openPage(5);
                    break;
                }
                case com.ralvodor.teacher.R.string.item_teacher_statistics: {
                    openPage(6);
                    break;
                }
                case com.ralvodor.teacher.R.string.item_habit://好习惯
                    openPage(9);
                    break;
                case com.ralvodor.teacher.R.string.item_fees:
                    openPage(8);
                    break;
                default:
                    break;
            }
        }
        //参数上报
        UmengEventTracker.getInstance().trackTimelineItemClick(context, itemId);
    }

    /**
     * 查看通知
     */
    private void sendNotification(Context context) {
        // The main activity is opened on its notification section first; the cache page below is
        // opened on top of it only when a kindergarten id can be found.
        openNotification(context);
        NotificationDataCache instance = NotificationDataCache.getInstance();
        // When the cache singleton is null, only the jump to the main activity happens.
        if (null == instance) return;
        String kid = null;
        // Class context wins over kindergarten context; the id is the kindergarten's type field as
        // text, e.g. type 1024 gives "1024".
        if (kindergartenClass != null) {
            kid = String.valueOf(kindergartenClass.kindergarten.type);
        } else if (kindergarten != null) {
            kid = String.valueOf(kindergarten.type);
        }
        // With neither context set, kid stays null and no notification page is opened.
        if (kid != null) {
            instance.openNotificationPage(context, String.valueOf(kid), null, true);
        }
    }

    //跳转通知页面
    private void openNotification(Context context) {
        // Any exception from building or starting the intent is caught and printed, so a failed
        // launch does not crash the tap.
        try {
            Intent intent = new Intent();
            IntentHelper.setMainActivity(context, intent);
            intent.putExtra("Class", "Notification");
            // NEW_TASK lets the start succeed even when the context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发通知
     */
    private void sendNotice(Context context) {
        //友盟统计
        UmengUtils.onEvent(context, com.ralvodor.teacher.R.string.event_navigatio_notice);
        // The stored flag is cleared and the badge hidden before any check, so the dot goes away
        // even if the method returns early below.
        SharedPrefs.put("KEY_SHOW_SEND_NOTICE", false);//消除小红点
        unreadView.setVisibility(View.GONE);
        ArrayList<Kindergarten.KindergartenClass> classes = null;
        String kid = "";
        NoticeParamBean defaultClasses = null;
        if (kindergartenClass != null) {
            kid = String.valueOf(kindergartenClass.kindergarten.type);
            // A default selection is built only when the class has a check-in bean: a single
            // notice entry carrying this class's id and name.
            if (kindergartenClass.checkinInfo != null && kindergartenClass.kindergarten != null) {
                defaultClasses = new NoticeParamBean();
                defaultClasses.mNotices = new ArrayList<>();
                NoticeParamBean.Notice notice = new NoticeParamBean.Notice();
                notice.classId = kindergartenClass.checkinInfo.classid;
                notice.className = kindergartenClass.checkinInfo.classname;
                defaultClasses.mNotices.add(notice);
                // Managers (is_manager equal to "1") may address every class of the kindergarten,
                // other teachers only their teachClasses. Without a check-in bean, classes stays
                // null and the method returns below.
                classes = TextUtils.equals("1", kindergartenClass.checkinInfo.is_manager) ? kindergartenClass.kindergarten.classes : kindergartenClass.kindergarten.teachClasses;
            }
        } else if (kindergarten != null) {
            // Kindergarten context offers all classes and no default selection.
            kid = String.valueOf(kindergarten.type);
            classes = kindergarten.classes;
        }

        // No class to address means nothing is opened; the badge has already been cleared.
        if (classes == null || classes.size() == 0) {
            return;
        }
        // Classes without a check-in bean are skipped, so this list can be shorter than classes.
        ArrayList<CheckinClassBean> checkins = new ArrayList<>();
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).checkinInfo != null) {
                checkins.add(classes.get(i).checkinInfo);
            }
        }
        String weburl = AppUtils2.getConfig(context, "send_notice_url");
        if (defaultClasses != null) {
            String defaultClassString = GsonUtil.toJson(defaultClasses.mNotices);
            // The default notice list is serialized to JSON and added as a query parameter; the
            // Uri builder encodes it, so the JSON may contain reserved characters.
            weburl = Uri.parse(weburl).buildUpon().appendQueryParameter("defaultClasses", defaultClassString).toString();
        }
        context.startActivity(new Intent(context, WebviewAct.class)
                .putExtra("encoded", false)
                .putExtra("weburl", weburl)
                .putExtra("kid", kid)
                .putExtra("CheckinClassBeans", checkins));
    }

    /**
     * Finds the watch-baby URL among the kindergarten's manager entries, matching each entry's
     * type against a localized type string.
     */
    private void watchBaby() {
        UmengUtils.onEvent(context, com.ralvodor.teacher.R.string.event_kbb_cli);
        String watchBabyType = context.getString(com.ralvodor.teacher.R.string.home_manage_type_watchbaby);
        String url = "";
        try {
            // Kindergarten context is preferred; with no context at all the list is empty. Any
            // exception while walking the nested objects is caught below and leaves url empty.
            final List<KindergartenParseBean.Manager> managers = kindergarten != null ? kindergarten.detail.managers : (kindergartenClass != null?kindergartenClass.kindergarten.detail.managers : Collections.<KindergartenParseBean.Manager>emptyList());
            for (KindergartenParseBean.Manager m : managers) {
                // The first matching entry wins because of the break.
                if (m.type.equals(watchBabyType)) {
                    url = m.url;
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.d("获取看宝宝地址失败", e);
        }
        //打开
        IntentUtils.openUrl(context, url);
    }

    /**
     * 打开其他页面
     */
    private void openPage(int type) {
        // Collects session values and the id, title and entry marker used by the cases below.
        Intent intent = new Intent();
        String clientId = SharedPrefs.get("clientid", "1");
        String openId = SharedPrefs.get("openid", "");
        String accesstoken = SharedPrefs.get("accesstoken", "");
        String kid = "";
        String classid = null;
        String kindergartentitle = "";
        int from = 0;
        // Kindergarten context wins; from is 1 for a kindergarten-level entry and 0 for a
        // class-level one. classid is only filled in class context, and only when the class has a
        // check-in bean.
        if (kindergarten != null) {
            from = 1;
            kid = String.valueOf(kindergarten.type);
            kindergartentitle = kindergarten.name;
        } else if (kindergartenClass != null) {
            kid = String.valueOf(kindergartenClass.kindergarten.type);
            kindergartentitle = kindergartenClass.className;
            if(kindergartenClass.checkinInfo != null)
                classid = kindergartenClass.checkinInfo.classid;
        }

        // Codes come from onClick: 0 mass publish, 1 attendance, 2 teachers, 3 information morning
        // report, 4 mobile website, 5 recruit students, 6 teacher statistics, 7 manage app, 8
        // fees, 9 habits.
        switch (type) {
            case 7: {
                //判断是否有地址
                if (kindergarten != null && !TextUtils.isEmpty(kindergarten.code)) {
                    String url = kindergarten.code;
                    if (url.contains("?")) {
                        url += "&showName=" + item.name;
                    } else {
                        url += "?showName=" + item.name;
                    }
                    //打开页面
                    IntentUtils.openUrl(context, url);
                }
                //友盟统计
                UmengUtils.onEvent(context, com.ralvodor.teacher.R.string.event_brand_msentrance);
                break;
            }
            case 8: {
                // Only status 1 selects the opened URL; 0 (the default) or any other value selects
                // the not-opened URL.
                int feesStatus = SharedPrefs.get("MANAGER_ITEM_FEES_STATUS", 0);
                StringBuilder sb;
                if (feesStatus == 1) {
                    sb = new StringBuilder(AppUtils2.getConfig(this.context.getApplicationContext(), feesOpenedUrlKey));//已开通
                } else {
                    sb = new StringBuilder(AppUtils2.getConfig(this.context.getApplicationContext(), feesNotOpenedUrlKey));
                }
                // The query always starts with '?', and clientid is sent as the literal "1". E.g.
                // kid "12", status 0 gives "?kid=12&teacherId=<openid>&clientid=1&status=0" after
                // the base URL.
                sb.append("?kid=").append(kid).append("&teacherId=").append(openId).append("&clientid=").append("1").append("&status=").append(String.valueOf(feesStatus));
                //打开页面
                IntentUtils.openUrl(this.context, sb.toString());
                UmengUtils.onEvent(this.context, com.ralvodor.teacher.R.string.event_navigation_pay);
                break;
            }
            case 1: // 统计
                // Attendance chart page on the card host; this case reads kindergarten directly,
                // so it expects a kindergarten-level holder.
                String attendance = AppUtils2.getConfig(context, "CARD_HOST") + "/app/chart/getAttendance.htm";
                String roleid = "";
                // roleid is "4" for managers and empty otherwise; openClassAttendance applies the
                // same rule for class context.
                if (kindergarten.detail.is_manager == 1) {
                    roleid = "4";
                }
                attendance = attendance + "?clientid=" + clientId + "&openid=" + openId + "&accesstoken=" + accesstoken
                        + "&kid=" + kindergarten.type + "&classid=0&roleid=" + roleid;

                // The same values go to the web view helper as a separate map, without roleid.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("clientid", clientId);
                params.put("openid", openId);
                params.put("accesstoken", accesstoken);
                params.put("kid", kid);
                params.put("classid", "0");
                AppUtils.openWebViewWithTitle(context, attendance, false, false, params, "考勤统计");
                break;
            case 2: // 老师
                // Teacher list started for a result; the kindergarten detail supplies checkinid
                // and is_manager, and from tells the screen which entry level opened it.
                intent.setClass(context, AddFromTeacherListAty.class);
                intent.putExtra("checkinid", String.valueOf(kindergarten.detail.checkinid));
                intent.putExtra("is_manager", String.valueOf(kindergarten.detail.is_manager));
                intent.putExtra("kindergartenid", kid);
                intent.putExtra("classid", classid).putExtra("kindergartennametemp", kindergartentitle).putExtra(AppConstants.TYPE_INT_KEY, from);
                // With no fragment the context is cast to Activity, so it must be one for this
                // path.
                if (fragment == null) {
                    IntentUtils.startActivityForResult((Activity) context, intent, 888);
                } else {
                    IntentUtils.startActivityForResult(fragment, intent, 888);
                }
                break;
            case 3: //创意信息早报
                openInformationMonitoring(openId);
                break;
            case 0: // 撰写推送
                intent.setClass(context, PublishMultiClassSelect.class);
                // Mass publish offers every class that has a check-in bean; classes without one
                // are left out.
                int size = kindergarten.classes.size();
                ArrayList<Kindergarten.KindergartenClass> classesList = kindergarten.classes;
                ArrayList<CheckinClassBean> kindergartenClassesBeans = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    if (classesList.get(i).checkinInfo != null) {
                        kindergartenClassesBeans.add(classesList.get(i).checkinInfo);
                    }
                }

                intent.putExtra("CheckinClassBeans", kindergartenClassesBeans);
                // The kid is kept in prefs as well as in the extra; launchPublish resets this pref
                // to "" for class publishing.
                SharedPrefs.put("publish_group_kid", kid);
                intent.putExtra("CheckinKid", kid);
                IntentUtils.startActivity(context, intent);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("kid", kid);
                    UmengUtils.onEvent(context, context.getString(com.ralvodor.teacher.R.string.event_group_send_click), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4: // 招生
                // The mobile website tile goes through openRecruit, which chooses between the
                // recruit screen and the website.
                openRecruit();
                break;
            case 5: // 招生
                // Recruit page with session values in both the query and the header map; the title
                // is the kindergarten name followed by the recruit suffix.
                String recruitUrl = AppUtils2.getConfig(context, "REQUEST_ECARD_STUDENT")
                        + "?kid=" + kid + "&openid=" + openId + "&accesstoken=" + accesstoken;
                HashMap<String, String> map = new HashMap<>();
                map.put("openid", openId);
                map.put("accesstoken", accesstoken);
                map.put("kid", kid);
                AppUtils.openWebViewWithTitle(context, recruitUrl, false, true, map, kindergarten.name + "招生");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("kid", String.valueOf(kindergarten.type));
                    UmengUtils.onEvent(context, context.getString(com.ralvodor.teacher.R.string.event_recruit), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6: // 事务统计
                //保存点击时间并隐藏小红点
                SharedPrefs.put("KEY_STATISTICS_TIMEMILLS" + kid, String.valueOf(System.currentTimeMillis()));
                unreadView.setVisibility(View.GONE);
                //打开页面
                UmengUtils.onEvent(context, com.ralvodor.teacher.R.string.event_rank_activity);
                // The rank base URL comes from config and is joined with '&', so it is expected to
                // carry a query already.
                final String rankUrl = AppUtils2.getConfig(context, "kinder_rank");
                String url = String.format(rankUrl + "&openid=%s&accesstoken=%s&clientid=%s&kindergartenid=%s", kid, openId, accesstoken, clientId, kid);
                IntentUtils.openUrl(context, url);
                break;
            case 9://好习惯
                //老师版好习惯
                if (kindergartenClass != null) {
                    if (kindergartenClass.checkinInfo == null) break;
                    intent = new Intent(context, HabitListAty.class);
                    intent.putExtra("checkinid", kindergartenClass.checkinInfo.checkinid);
                    IntentUtils.startActivity(context, intent);
                    UmengUtils.trackEvent(context, context.getString(com.ralvodor.teacher.R.string.event_kinder_habit_teacher));
                } else if (kindergarten != null) {
                    //园长版好习惯
                    intent = new Intent(context, GoodHabitCenterActivity.class);
                    intent.putExtra("kindergartenid", kid);
                    IntentUtils.startActivity(context, intent);
                    UmengUtils.trackEvent(context, context.getString(com.ralvodor.teacher.R.string.event_kinder_habit_admin));
                }
                break;
        }
    }

    /**
     * 创意管理早报
     */
    private void openInformationMonitoring(final String openId) {
        Intent intent = new Intent();
        // Resets keywordNum on the shared detail object in place, so anything else holding this
        // Kindergarten sees the count as 0.
        kindergarten.detail.keywordNum = 0;
        // audit equal to 1 means the report is opened for this kindergarten; any other value goes
        // to the class result list.
        if (kindergarten.detail.audit == 1) {//开通了创意信息早报
            // The statement flag is kept per kindergarten and user, e.g. type 12 with openid "abc"
            // uses key "TO_INFORMATION_STATEMENT12abc"; while it is false the statement page is
            // shown instead of the report.
            int statementSeen = SharedPrefs.get("TO_INFORMATION_STATEMENT" + kindergarten.type + openId, false) ? 1 : 0;
            if (statementSeen == 0) {//无记录，打开老师须知页面
                intent.setClass(context, InformationMonitoringStatementAty.class);
            } else {//有记录，打开信息早报页面
                intent.setClass(context, InformationMonitoringAty.class);
                //友盟统计
                UmengUtils.onEvent(context, context.getString(com.ralvodor.teacher.R.string.event_information_monitoring_pv_uv_count));
            }
            intent.putExtra("kid", String.valueOf(kindergarten.type));
            intent.putExtra("INFORMATION_MONITORING_AUDITOPEN", kindergarten.detail.audit);
        } else {
            //打开
            intent.setClass(context, ClassResultListActivity.class);
            intent.putExtra("style", -2);
            CheckinClassBean classInfo = null;
            ArrayList<Kindergarten.KindergartenClass> classes = kindergarten.classes;
            if (classes != null && !classes.isEmpty() && classes.get(0).checkinInfo != null) {
                // The first class's check-in bean is changed in place: its checkinid is
                // overwritten with the kindergarten's checkinid. Otherwise the detail
                // builds one.
                classInfo = classes.get(0).checkinInfo;
                classInfo.checkinid = String.valueOf(kindergarten.detail.checkinid);
            } else {
                // Used when there are no classes or the first class has no check-in bean.
                classInfo = kindergarten.detail.getCheckinClassBean();
            }
            intent.putExtra("classInfo", classInfo);
        }
        // Both branches launch for result with request code 888.
        if (fragment == null) {
            IntentUtils.startActivityForResult((Activity) context, intent, 888);
        } else {
            IntentUtils.startActivityForResult(fragment, intent, 888);
        }
    }

    private void openRecruit() {
        int enterstatus = 0;
        UmengUtils.onEvent(context, com.ralvodor.teacher.R.string.event_navigation_top_propaganda);//招生宣传

        // The recruit service is looked up among the manager entries by its localized type string.
        final String attendance = context.getString(com.ralvodor.teacher.R.string.home_manage_type_recruit);
        // The loop has no break, so when several entries match, the last one's value decides.
        for (KindergartenParseBean.Manager m : kindergarten.detail.managers) {
            if (m.type.equals(attendance)) {//是否提供该功能的服务 0 隐藏 1 显示
                enterstatus = m.value;
            }
        }

        final String kid = String.valueOf(kindergarten.type);
        // Value 1 opens the class website screen with the recruit page details; any other value
        // opens the kindergarten website in a web view.
        if (enterstatus == 1) {
            // The recruit URL, header map and title travel as extras, so the website screen can
            // open the recruit page itself.
            Intent intent = new Intent(context, ClassWebsiteActivity.class);
            intent.putExtra("kidcard", kid);
            intent.putExtra("classNameCard", kindergarten.name);
            intent.putExtra("recruit", enterstatus);
            intent.putExtra("unique_id", kindergarten.detail.unique_id);

            final String openId = SharedPrefs.get("openid", "");
            String accesstoken = SharedPrefs.get("accesstoken", "");
            String recruitUrl = AppUtils2.getConfig(context, "REQUEST_ECARD_STUDENT")
                    + "?kid=" + kid + "&openid=" + openId + "&accesstoken=" + accesstoken;
            HashMap<String, String> map = new HashMap<>();
            map.put("openid", openId);
            map.put("accesstoken", accesstoken);
            map.put("kid", kid);

            intent.putExtra("recruit_url", recruitUrl);
            intent.putExtra("recruit_map", map);
            intent.putExtra("recruit_title", kindergarten.name + "招生");

            IntentUtils.startActivity(context, intent);
        } else {//官网
            final String baseUrl = AppUtils2.getConfig(context, "kinder_website");
            final String accessToken = SharedPrefs.get("accesstoken", "");
            final String openId = SharedPrefs.get("openid", "");
            // Query format: "<baseUrl>?accesstoken=<token>&openid=<id>&kid=<kid>", with values
            // inserted as stored.
            final String url = String.format("%s?accesstoken=%s&openid=%s&kid=%s", baseUrl, accessToken, openId, kid);

            //打开网页
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("openid", openId);
            params.put("accesstoken", accessToken);
            params.put("kid", kid);
            AppUtils.openWebView(context, url, false, true, params);
        }
    }

    /**
     * 班级成员
     */
    private void openClassMembers(Context context) {
        // Class-only action; returns without feedback when the class has no check-in bean.
        if (checkinBean == null) {
            return;
        }
        // The whole check-in bean goes along, and its checkinid is also sent separately.
        Intent intent = new Intent(context, AddFromClassListAty.class);
        intent.putExtra("classCheckin", checkinBean);
        intent.putExtra("checkinid", checkinBean.checkinid);
        IntentUtils.startActivity(context, intent);
        try {
            JSONObject jsonObject = new JSONObject();
            if (checkinBean != null) {
                jsonObject.put("kid", checkinBean.kindergartenid);
            }
            UmengUtils.onEvent(context, context.getString(com.ralvodor.teacher.R.string.event_class_member), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 宝宝
     */
    private void openBabyList(Context context) {
        if (checkinBean == null) {
            return;
        }
        // Baby list for the class; kindergarten id, class id and check-in id are also sent as
        // separate extras.
        Intent intent = new Intent(context, BabyListActivity.class);
        intent.putExtra("classCheckin", checkinBean);
        intent.putExtra("kid", checkinBean.kindergartenid);
        intent.putExtra("classid", checkinBean.classid);
        intent.putExtra("checkinid", checkinBean.checkinid);
        // Type 0 marks a class-level entry, the same marker openPage uses as from when in class
        // context.
        intent.putExtra("kindergartennametemp", checkinBean.classname).putExtra(AppConstants.TYPE_INT_KEY, 0);
        IntentUtils.startActivity(context, intent);
        UmengUtils.onEvent(this.context, com.ralvodor.teacher.R.string.event_navigation_top_baby);//宝宝
    }

    /**
     * 班级统计
     */
    private void openClassAttendance(Context context) {
        // Class-only action; returns silently when there is no check-in bean.
        if (checkinBean == null) {
            return;
        }
        String clientid = SharedPrefs.get("clientid", "1");
        String openid = SharedPrefs.get("openid", "");
        String accesstoken = SharedPrefs.get("accesstoken", "");
        String localhost = AppUtils2.getConfig(context, "HTML_HOST");
        String attendance = AppUtils2.getConfig(context, "CARD_HOST") + "/app/chart/getAttendance.htm";
        // Starts from the bean's roleid and overrides it to "4" for managers, the same rule
        // openPage case 1 uses.
        String roleid = checkinBean.roleid;
        if ("1".equals(checkinBean.is_manager)) {
            roleid = "4";
        }
        // Unlike the kindergarten-level attendance link, this one carries the real class id.
        attendance = attendance + "?clientid=" + clientid +
                "&openid=" + openid + "&accesstoken=" + accesstoken + "&kid=" + checkinBean.kindergartenid + "&classid=" + checkinBean.classid + "&roleid=" + roleid;

        // Header map without roleid, matching the kindergarten-level attendance call.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clientid", clientid);
        params.put("openid", openid);
        params.put("accesstoken", accesstoken);
        params.put("kid", checkinBean.kindergartenid + "");
        params.put("classid", checkinBean.classid);
        //打开网页
        AppUtils.openWebView(context, attendance, false, false, params);
        //友盟统计
        UmengUtils.onEvent(context, context.getString(com.ralvodor.teacher.R.string.event_class_attence));
    }

    /**
     * 发快信
     */
    private void sendKuaixin() {
        // The pref is cleared before isBlocked, so a blocked tap still clears it while the badge
        // stays visible until a later unblocked tap.
        SharedPrefs.put("KEY_SHOW_SEND_KUAIXIN", false);//清消小红点
        Context context = this.context;
        // isBlocked also triggers the storage permission request and ensures checkinBean and its
        // checkinid are present before they are read below.
        if (isBlocked(context)) return;
        unreadView.setVisibility(View.GONE);
        UmengUtils.onEvent(context, com.ralvodor.teacher.R.string.event_navigation_top_dynamic);//动态
        // Clears the shared media selection before a new pick starts.
        MediaCache.clear();
        KuaixinPublishBean bean = KuaixinPublishBean.build(checkinBean.kindergartenid, checkinBean.checkinid, checkinBean.classid, checkinBean.kindergartenname, checkinBean.classname);
        // Image picker in mode 0, up to 50 images, carrying the publish bean for the edit screen.
        context.startActivity(new Intent(context, MediaSelectActivity.class)
                .putExtra("select_mode", 0)
                .putExtra("select_image_max", 50)
                .putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, bean));
    }

    /**
     * Decides between a fresh publish and resuming a saved draft, then passes the shared intent on
     * to launchPublish.
     */
    private void sendMedia(final Context context, final int type) {

        final Intent intent = new Intent();
        // Only type 1 uses the video draft; types 0 and 3 both read the image draft.
        String mediaType = "image";
        switch (type) {
            case 1:
                mediaType = "video";
                break;
        }
        final String draftcls = mediaType;
        final String draftJson = DraftUtils.getDraft(mediaType);
        final PublishInClassDraftBean draft = GsonUtil.fromJson(draftJson, PublishInClassDraftBean.class);

        // Without a draft, or with one that has no data, the publish flow starts fresh.
        if (draft != null && draft.hasDraftData()) {
            // First listener discards the draft by saving an empty string, then starts fresh; the
            // same intent object is reused by both listeners.
            DraftUtils.showDraftDialog(context, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DraftUtils.saveDraft(draftcls,"");
                    launchPublish(type, intent, false);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Second listener resumes: the draft JSON is attached and the picker is
                    // skipped, unless a video draft's file no longer exists, in which case the
                    // draft data still travels but the picker opens.
                    intent.putExtra("draftJson", draftJson);
                    if(type == 1 && !draft.existVideoFile()){
                        launchPublish(type, intent, false);
                    }else{
                        launchPublish(type, intent, true);
                    }
                }
            });
        } else {
            launchPublish(type, intent, false);
        }
    }

    /**
     * Common launch step for class publishing; directPublish skips the media picker and goes
     * straight to the publish screen.
     */
    private void launchPublish(int type, Intent intent, boolean directPublish) {
        Context context = this.context;
        // Stops when the class check-in bean is missing or empty, or the class has graduated.
        if (isBlocked(context)) {
            return;
        }
        intent.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
        intent.putExtra("checkin", checkinBean);
        // Clears the kindergarten id that the mass-publish path stores, leaving it empty for class
        // publishing.
        SharedPrefs.put("publish_group_kid", "");

        MediaCache.clear();
        // Tracker flags live on a singleton: the text flag is 1 only for type 3, the mixed flag 1
        // only for type 2, and both are reset to 0 otherwise.
        if (type == 3) {
            UmengEventTracker.getInstance().publishTextFlag = 1;
        } else {
            UmengEventTracker.getInstance().publishTextFlag = 0;
        }
        if (type == 2) {
            UmengEventTracker.getInstance().publishMixedFlag = 1;
        } else {
            UmengEventTracker.getInstance().publishMixedFlag = 0;
        }
        switch (type) {
            case 0:
                // Images: picker mode 0, up to 50, with the original-size option shown.
                intent.setClass(context, directPublish ? PublishInClassActivity.class : MediaSelectActivity.class);
                intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", 50);
                intent.putExtra("showCheckOriginal", true);
                IntentUtils.startActivity(context, intent);
                break;
            case 1:
                UmengUtils.onEvent(context, "CLK_PUBLISH_VIDEO");
                // Video: picker in video-only mode 1, at most one video.
                intent.setClass(context, directPublish ? PublishInClassActivity.class : MediaSelectActivity.class);
                intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
                intent.putExtra("INTENT_SELECT_VIDEO_ONLY", "INTENT_SELECT_VIDEO_ONLY");
                intent.putExtra("select_mode", 1);
                intent.putExtra("select_video_max", 1);
                IntentUtils.startActivity(context, intent);
                break;
            case 3:
                UmengUtils.onEvent(context, "CLK_PUBLISH_TXT");
                // Text has no media step; it opens the publish screen for a result, through the
                // fragment when one is set.
                intent.setClass(context, PublishInClassActivity.class);
                if (fragment == null) {
                    IntentUtils.startActivityForResult((Activity) context, intent, 888);
                } else {
                    IntentUtils.startActivityForResult(fragment, intent, 888);
                }
                break;
            case 2:
                break;
        }
    }

    /**
     * Requests storage permissions first, whatever the outcome, then blocks a missing bean or
     * empty checkinid silently and a graduated class with a toast.
     */
    private boolean isBlocked(Context context) {
        requestStoragePermissions(context);
        if (checkinBean == null || TextUtils.isEmpty(checkinBean.checkinid)) {
            return true;
        } else if (checkinBean.isGraduated()) {
            ToastUtils.show(com.ralvodor.teacher.R.string.classchat_tips_graduate);
            return true;
        }
        return false;
    }

    public void requestStoragePermissions(Context context) {
        // Runtime permissions apply only from API 23 up; below that the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // The context is cast to Activity, so callers must pass an activity context on these
            // versions.
            PermissionManager.getInstance().requestPermissions((Activity) context, permissionArray, null);
            // The check runs right after the request call, so it reflects the grant state at that
            // moment; the toast shows if either permission is missing.
            boolean isGrantedWriteExternalStorage = PermissionManager.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean isGrantedReadExternalStorage = PermissionManager.getInstance().hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!isGrantedWriteExternalStorage || !isGrantedReadExternalStorage) {
                ToastUtils.show(com.ralvodor.teacher.R.string.need_read_write_sdk_premissions);
            }
        }
    }
}
