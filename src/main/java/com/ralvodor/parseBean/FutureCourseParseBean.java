/*
 * Holds a course response whose data block carries a display flag, a home URL and a list of
 * courses. isSuccess and showCourseEntry are the two checks callers make on it.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class FutureCourseParseBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public int courseFlag;
        public String courseHomeUrl;
        public List<CoursesBean> courses;
    }

    public static class CoursesBean {

        public String courseId;
        public String courseName;
        public String coursePic;
        public String courseUrl;
    }

    @Override
    public boolean isSuccess() {
        // Success needs errcode 0 and a data block, and this check does not call the base version.
        return errcode == 0 && data != null;
    }

    public boolean showCourseEntry() {
        // Only a courseFlag of exactly 1 shows the entry; a missing data block or any other value
        // hides it.
        return data != null && data.courseFlag == 1;
    }

}
