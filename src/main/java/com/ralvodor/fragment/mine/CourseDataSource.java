/*
 * Wraps the three server requests behind the mine screen. Member info and featured courses hand
 * the caller's HttpCallback straight to HttpManager. The course page request parses the JSON
 * itself and reports an Object[] to a ResultCallback: index 0 holds the help-apply value and index
 * 1 a list of CourseInfo. The presenter depends on exactly this order.
 */
package com.ralvodor.fragment.mine;

import com.ralvodor.bean.CourseBean;
import com.ralvodor.bean.CourseInfo;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseDataSource implements MineContract.DataSource{
    @Override
    public void loadMemberInfo(String targetId, HttpCallback httpCallback) {
        // The target member is sent under the "mTargetId" key. The raw response goes unparsed to
        // the caller's callback.
        RequestParams params = new RequestParams(true);
        params.put("mTargetId", targetId);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_memberinfo,params,httpCallback);
    }

    @Override
    public void loadCourses(int pageNo, int pageSize, final ResultCallback<Object[]> callback) {
        RequestParams params = new RequestParams(false);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_course, params, new HttpCallback() {
            @Override
            public void onSuccess(int status, String str) {
                CourseBean dataBean = GsonUtil.fromJson(str, CourseBean.class);
                // A failed parse or an unsuccessful status goes to this callback's own onFailure.
                // The caller then sees onError(-1, "") exactly as it would for a network failure.
                if (dataBean == null || !dataBean.isSuccess()) {
                    onFailure(-1,(Throwable)null);
                    return;
                }
                List<CourseBean.DataBean.CourseListBean> courseListBeans = dataBean.data.courseList;
                List<CourseInfo> centerCourses = new ArrayList<>();
                // A null or empty server list gives an empty list, never null, so the callback
                // still fires with a list in index 1.
                if (courseListBeans != null && !courseListBeans.isEmpty()) {
                    for (CourseBean.DataBean.CourseListBean c : courseListBeans) {
                        centerCourses.add(new CourseInfo(c.cover, c.name, c.link));
                    }
                }
                if (callback != null) {
                    // Element order matters: the presenter reads index 0 as an optional URL string
                    // and casts index 1 to a List of CourseInfo.
                    callback.onResult(new Object[]{dataBean.data.helpApply, centerCourses});
                }
            }
            @Override
            public void onFailure(int status, Throwable e) {
                if (callback != null) callback.onError(-1, "");
            }
        });
    }

    @Override
    public void loadFeatureCourses(HttpCallback httpCallback) {
        HttpManager.getInstance().requestServer3(R.string.feature_courses, new RequestParams(), httpCallback);
    }
}
