/*
 * Holds a topic timeline list: the main and pinned top lists of ClassChatListBean, a HuatiListInfo
 * header, a CheckinBean wrapper, a review count, a student name and a raw Gson JsonObject of
 * teachers. The outer class and each nested class declare their own $blinject hook, which their
 * toString consults before building text. Printing the bean cascades: the lists print through
 * their elements' toString, and info and checkin through their own overrides, or as "null" when
 * unset.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

public class TimelineHuatiListParseBean  extends BaseBean implements Serializable {
    public static volatile BLRalvoDorInject $blinject;
    
	private static final long serialVersionUID = -7488134252859837821L;

    public String checkinid;

    public ArrayList<ClassChatListBean> main;
	
	//话题置顶列表
    public ArrayList<ClassChatListBean> top;

    /**
     * This count is kept as an int, unlike the String counts in HuatiListInfo.
     */
    public int count_review;

    /** 学生姓名 */
    public String card;

    /**
     * HuatiListInfo and CheckinBean are both static nested classes and hold no reference to this
     * outer bean.
     */
    public TimelineHuatiListParseBean.HuatiListInfo info;

    public TimelineHuatiListParseBean.CheckinBean checkin;

    /** 老师头像id */
    public JsonObject teachers;

    public static class HuatiListInfo  implements Serializable{// chatList的头部信息

        public static volatile BLRalvoDorInject $blinject;

        private static final long serialVersionUID = -4455623444728398921L;

        /**
         * Every header value is a String, including count and count_reply, so those counts are
         * kept as text rather than numbers.
         */
        public String roleid;

        public String kindergartenid;

        public String classid;

        /** 班级头像 */
        public String pic;

        /** 话题描述 */
        public String desc;
        /**
         * 作者
         */
        public String name;

        /** 参与人数 */
        public String count;

        // 话题评论数
        public String count_reply;
        @Override
        public String toString() {
            if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
                return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
            }
            return
                    " roleid:" + roleid + " kindergartenid:" + kindergartenid +
                            " classid:" + classid + " pic:" + pic +
                            " desc:" + desc + " name:" + name +
                            " count:" + count + " count_reply："+count_reply;

        }


    }

    /**
     * Static nested class, so serializing it does not write the enclosing
     * TimelineHuatiListParseBean.
     */
    public static class CheckinBean  implements Serializable{
        public static volatile BLRalvoDorInject $blinject;
        private static final long serialVersionUID = 7431843897666849617L;

        public ArrayList<CheckinClassBean> checkin = new ArrayList<CheckinClassBean>();

        /**
         * These errmsg and errcode fields default to empty strings. They belong to the wrapper and
         * are separate from the outer bean's inherited ones.
         */
        public String errmsg = "";

        public String errcode = "";

        @Override
        public String toString() {
            if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
                return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
            }
            // Only the checkin list is printed; errcode and errmsg are left out.
            return "CheckinBean [checkin=" + checkin + "]";
        }
    }

    @Override
    public String toString() {
        if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
        // The card, count_review and teachers fields are left out of this text.
        return "checkinid:" + checkinid + " main:" + main + " top:" + top
                + " info:" + info + " checkin:" + checkin;
    }

}
