/*
 * Holds a topic activity detail response. isSuccess also requires the nested topic, so callers can
 * read data.topic after a success check without further null checks. TopicBean keeps its start and
 * end times in seconds and turns them into a display line and an ended check.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.DateUtils2;

import java.util.Date;

public class TopicDetailParseBean extends BaseBean {

    public DataBean data;

    @Override
    public boolean isSuccess() {
        return errcode == 0 && data != null && data.topic != null;
    }

    public static class DataBean {
        public TopicBean topic;
    }

    public static class TopicBean {

        public int topicId;
        public String name;
        public String intro;
        public String activityRule;
        /**
         * 单位：秒
         */
        public long startTime;
        public long endTime;
        public String banner;

        public int status;

        /**
         * 1：可以参与
         */
        public int canJoin;

        public CharSequence getShowTime() {
            // The seconds are multiplied by 1000L to give the milliseconds that Date expects;
            // DateUtils2.formatDate decides the date format.
            return String.format("活动时间： %s 至 %s", DateUtils2.formatDate(new Date(startTime * 1000L)), DateUtils2.formatDate(new Date(endTime * 1000L)));
        }

        public boolean canJoin(){
            // Only the value 1 allows joining; 0 or any other value does not.
            return canJoin == 1;
        }

        public boolean isEnded() {
            // The activity counts as ended once its end time in milliseconds is strictly before
            // the current clock, so at the exact end millisecond it has not yet ended.
            return endTime * 1000L < System.currentTimeMillis();
        }
    }

}
