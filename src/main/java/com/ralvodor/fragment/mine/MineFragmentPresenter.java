/*
 * Drives the mine screen: it loads member info, the first course page, later pages and featured
 * courses through CourseDataSource and pushes the results to MineView. The constructor already
 * starts loading, through init and loadData. pageNo holds the next page to fetch: requestCourses
 * resets it to 1 and moves it to 2 on success, and requestMoreCourses adds one after each page
 * that parses. Member-info responses are kept in memberInfo, which onAvatarClick and onResume
 * depend on. The course-apply and course-home URLs learned from responses gate their click
 * handlers.
 */
package com.ralvodor.fragment.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.CourseInfo;
import com.ralvodor.helper.ChatHelper2;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.module.discovery.activity.DiscoveryActivity;
import com.ralvodor.module.integral.activity.IntegralTaskActivity;
import com.ralvodor.parseBean.FutureCourseParseBean;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.MemberInfoRankParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.base.BitmapCallback;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import app.data.prefs.SharedPrefs;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MineFragmentPresenter implements MineContract.Presenter {

    Context context;

    MineContract.MineView view;

    MineContract.DataSource dataSource;

    /**
     * A page with fewer than 10 items ends paging.
     */
    private final int pageSize = 10;

    private int pageNo;

    /**
     * Read from the hosting Activity's "mTargetId" extra. It becomes "0" when the extra is missing
     * or empty, or when the context is not an Activity.
     */
    private String targetId;

    /**
     * Null until the first successful member-info response. After that the same object is reused
     * and its data replaced each time.
     */
    private MemberInfoParseBean memberInfo = null;

    /**
     * Set from index 0 of a first-page response, only when that value is a String. It is not
     * cleared by later responses.
     */
    private String courseApplyUrl;

    private String courseHomeUrl;

    public MineFragmentPresenter(Context context, MineContract.MineView view) {
        this.context = context;
        this.view = view;
        dataSource = new CourseDataSource();
        init();
    }

    private void init() {
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            targetId = act.getIntent().getStringExtra("mTargetId");
        }
        if (TextUtils.isEmpty(targetId)) targetId = "0";
        // Loading starts here, inside the constructor, so the view must already be able to accept
        // showCourses and showUserInfo callbacks.
        loadData();
    }

    @Override
    public void onAvatarClick() {
        //跳转个人信息页面
        if (context instanceof Activity && memberInfo != null && memberInfo.data != null) {
            Intent giveUserSetIntent = new Intent(context, UserSettingAct.class);
            giveUserSetIntent.putExtra("infoBean", (android.os.Parcelable) memberInfo);
            IntentUtils.startActivityForResult((Activity) context, giveUserSetIntent, 9001);
            UmengEventTracker.getInstance().trackMeClick(context, 1);
        }

    }

    @Override
    public void onDiscoveryClick() {
        DiscoveryActivity.start(context);
        UmengUtils.track(context, R.string.envent_entrance_mine_find);
    }

    @Override
    public void onCreditClick() {
        // A stored value above 0 opens the credit task screen. A missing key defaults to 0 and
        // shows the no-permission toast.
        int hasPermission = SharedPrefs.getInt("CERTIFIED_TEACHER", 0);
        if (hasPermission > 0) {//已经获取权限
            IntegralTaskActivity.startActivity(context);
            UmengUtils.track(context, R.string.event_entrance_mine_integral);
        } else {
            ToastUtils.showLong(R.string.beiliao_point_no_permission);
        }
    }

    @Override
    public void onCustomServiceClick() {
        ChatHelper2 chatHelper = ChatHelper2.getInstance();
        chatHelper.startChat(context, chatHelper.getServiceTarget());
    }

    @Override
    public void onHelpClick() {
        Context context = this.context;
        Intent ideaIntent = new Intent(context, WebviewAct.class);
        String helpCenterUrl = AppUtils2.getConfigUrl(context, "userhome_help_center");
        HashMap<String, String> itemAdd = new HashMap<String, String>();
        // The help page receives an isApp=1 parameter map along with its URL, which comes from the
        // "userhome_help_center" config entry.
        itemAdd.put("isApp", "1");
        ideaIntent.putExtra("WebViewParm", itemAdd);
        ideaIntent.putExtra("weburl", helpCenterUrl);
        ideaIntent.putExtra("encoded", false);
        ideaIntent.putExtra("hideBar", false);
        IntentUtils.startActivity(context, ideaIntent);
        UmengUtils.onEvent(context, context.getString(R.string.event_1));
        UmengUtils.onEvent(context, context.getString(R.string.event_help_center));
        UmengUtils.trackEvent(context, context.getString(R.string.event_click_helpcenter));
    }

    private void requestCourses(){
        // A refresh always starts again from page 1.
        pageNo = 1;
        dataSource.loadCourses(pageNo, pageSize, new BitmapCallback<Object[]>() {
            @Override
            public void onResult(Object[] objs) {
                // An array with fewer than two elements returns without updating the view or
                // pageNo.
                if (objs == null || objs.length <= 1) return;
                pageNo = 2;
                if (objs[0] != null && objs[0] instanceof String) {
                    courseApplyUrl = (String) objs[0];
                }
                List<CourseInfo> courseInfoList = ((List<CourseInfo>) objs[1]);
                int count = 0;
                if (courseInfoList != null) {
                    count = courseInfoList.size();
                }
                // Example: 10 items give hasMore true, 7 give false, and a null list counts as 0
                // and gives false. A full final page still enables load-more, and the next, empty
                // page then ends it.
                boolean hasMore = count < pageSize ? false : true;
                view.showCourses((List<CourseInfo>) objs[1], hasMore);
            }

            @Override
            public void onError(int code, String msg) {
                view.showCourses(null, false);
            }
        });
        // Featured courses are requested alongside page 1. courseHomeUrl is updated only when the
        // response has data, but the bean, even a null one, is always passed to the view.
        dataSource.loadFeatureCourses(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg) {
                FutureCourseParseBean bean = GsonUtil.fromJson(msg,FutureCourseParseBean.class);
                if(bean != null && bean.data != null) {
                    courseHomeUrl = bean.data.courseHomeUrl;
                }
                view.showFutureCourses(bean);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                view.showFutureCourses(null);
            }
        });
    }

    private void requestMoreCourses() {
        // Uses the current pageNo. It advances only after a response that parses, so a failed load
        // retries the same page next time.
        dataSource.loadCourses(pageNo, pageSize, new BitmapCallback<Object[]>() {
            @Override
            public void onResult(Object[] objs) {
                if (objs == null || objs.length <= 1) return;
                List<CourseInfo> courseInfoList = ((List<CourseInfo>) objs[1]);
                pageNo++;
                int count = 0;
                if (courseInfoList != null) {
                    count = courseInfoList.size();
                }
                boolean hasMore = count < pageSize ? false : true;
                view.appendCourses(courseInfoList, hasMore);
            }

            @Override
            public void onError(int code, String msg) {
                view.appendCourses(null, false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reloads only member info. Courses are reloaded only through loadData.
        loadMemberInfo(targetId);
    }

    @Override
    public void onResume() {
        // Reloads only when no member data has been stored yet.
        if(memberInfo == null || memberInfo.data == null){
            loadMemberInfo(targetId);
        }
    }

    @Override
    public void loadData(){
        // onRefresh already loads member info, and a user id above 0 triggers a second member-info
        // request after the courses are requested.
        onRefresh();
        requestCourses();
        if (LoginHelper.getUserId() > 0) loadMemberInfo(targetId);
    }

    @Override
    public void onLoadMore() {
        requestMoreCourses();
    }

    /**
     * 课程申请入口
     */
    @Override
    public void onApplyCourseClick() {
        // Shows a toast until a first-page response has supplied an apply URL.
        if(TextUtils.isEmpty(courseApplyUrl)){
            ToastUtils.showShort(R.string.mine_course_apply_for_empty);
            return;
        }
        IntentUtils.openUrl(context, courseApplyUrl);
    }

    /**
     * 课程首页入口
     */
    @Override
    public void onCourseHomeClick() {
        // The click does nothing until a featured-course response has supplied a home URL.
        if(TextUtils.isEmpty(courseHomeUrl))return;
        IntentUtils.openUrl(context, courseHomeUrl);
        UmengUtils.track(context, R.string.event_courseplatform_entrance);
    }

    /**
     * 加载个人信息
     *
     * @param targetId
     */
    private void loadMemberInfo(String targetId) {
        dataSource.loadMemberInfo(targetId, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String str) {
                BaseBean baseStatus = GsonUtil.fromJson(str, BaseBean.class);
                // The body is parsed twice: once as BaseBean to check success, then as a
                // JSONObject to pull the rank, reward and userInfo fields.
                if (baseStatus != null && baseStatus.isSuccess()) {
                    try {
                        JSONObject jsonObj = new JSONObject(str);
                        String rankBeanStr = jsonObj.optString("rank");
                        MemberInfoRankParseBean rankBean = GsonUtil.fromJson(rankBeanStr, MemberInfoRankParseBean.class);
                        // The reward text, "0" when absent, is what the header later shows as the
                        // credit.
                        String rankInfo = jsonObj.optString("reward", "0");
                        String freecall = jsonObj.optString("freecall", "0");
                        if (memberInfo == null) {
                            memberInfo = new MemberInfoParseBean();
                        }
                        // getString throws when userInfo is missing. The catch swallows it, and
                        // memberInfo can stay non-null with null data, which onResume then
                        // reloads.
                        String userInfo = jsonObj.getString("userInfo");
                        memberInfo.data = GsonUtil.fromJson(userInfo, MemberInfoParseBean.Data.class);
                        saveMemberInfo(memberInfo, rankInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Does nothing without parsed data. Otherwise it stores province and city through
     * String.valueOf, then shows the name, photo and the given reward count.
     */
    private void saveMemberInfo(MemberInfoParseBean memberInfo, String coneCount) {
        if (memberInfo == null || memberInfo.data == null) {
            return;
        }
        SharedPrefs.putString("province", String.valueOf(memberInfo.data.province));
        SharedPrefs.putString("city", String.valueOf(memberInfo.data.city));
        view.showUserInfo(memberInfo.data.name,memberInfo.data.photo,coneCount);
    }
}
