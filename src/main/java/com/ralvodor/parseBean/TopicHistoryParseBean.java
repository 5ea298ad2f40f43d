/*
 * Holds a topic history response with two lists of topics, and isSuccess adds a data null check to
 * the base check. Each topic formats its time range for display and reports whether it is still
 * running.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.DateUtils2;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TopicHistoryParseBean extends BaseBean{

    public DataBean data;

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && data != null;
    }

    public static class DataBean implements Serializable {
        public List<TopicsBean> topics;
        public List<TopicsBean> topicTags;
    }

    public static class TopicsBean implements Serializable{
        public int topicId;
        public int conJoin;

        public int startTime;
        public int endTime;

        public String name;
        public String banner;

        public CharSequence getShowTime() {
            // The times are int seconds, and multiplying by 1000L widens them to long first. Plain
            // int arithmetic would overflow: 2,000,000,000 times 1000 exceeds 2,147,483,647.
            return String.format("%s 至 %s",
                    DateUtils2.formatDate(new Date(startTime * 1000L)),
                    DateUtils2.formatDate(new Date(endTime * 1000L)));
        }


        public boolean isValid() {
            // A topic is valid only while its end is strictly after now, so at the exact end
            // millisecond it is already invalid.
            return endTime * 1000L > System.currentTimeMillis();
        }
    }

}
