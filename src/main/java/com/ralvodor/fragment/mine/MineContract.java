package com.ralvodor.fragment.mine;

import com.ralvodor.bean.CourseInfo;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.FutureCourseParseBean;
import com.ralvodor.sharelibrary.base.ResultCallback;

import java.util.List;

/**
 * The Mine tab: what the fragment shows, what its presenter does and where the data comes from.
 */
public interface MineContract {

    interface MineView {

        void showUserInfo(String name, String url, String credit);

        void showCourses(List<CourseInfo> list, boolean hasMore);

        void appendCourses(List<CourseInfo> list, boolean hasMore);

        void showFutureCourses(FutureCourseParseBean parseBean);
    }

    interface Presenter {

        void onAvatarClick();

        void onDiscoveryClick();

        void onCreditClick();

        void onCustomServiceClick();

        void onHelpClick();

        void onRefresh();

        void onResume();

        void loadData();

        void onLoadMore();

        void onApplyCourseClick();

        void onCourseHomeClick();
    }

    interface DataSource {

        void loadMemberInfo(String targetId, HttpCallback httpCallback);

        void loadCourses(int pageNo, int pageSize, ResultCallback<Object[]> callback);

        void loadFeatureCourses(HttpCallback httpCallback);
    }
}
