/*
 * Holds one message record: a type code, ids, a creation time and a status, plus a nested
 * MessageDataBean body whose checkin and target entries are User records. All scalar values are
 * kept as strings, so any numeric use needs parsing by the caller. MessageDataBean and User are
 * non-static inner classes, so each instance needs an enclosing HomeMessageBean and keeps a hidden
 * reference to it. Serializing one therefore also writes that outer object. Every toString
 * consults its own class's static hook first.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 异步刷新未推送的消息和未读信息数
 */
public class HomeMessageBean implements Serializable {
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;
    /**
     * Kept only as a code string. Nothing in this class branches on it, so the meaning of each
     * value is left to the code that reads the record.
     */
    public String type;// 接口返回类型 0:评论消息 1:@消息 3:辅助消息（如美撕） 9:海报消息 10:消息 11:消息 12:评论回复 13:家庭动态 14:班级动态
    public String listid;// "793文章ID，通知ID，文章ID，文章ID，文章ID"
    /**
     * Counts seconds rather than milliseconds, so multiply it by 1000 before building a
     * java.util.Date from it.
     */
    public String createdatetime;// 创建时间戳(10位秒级)
    public String status;// 确认标志，0
    public MessageDataBean data;//内容体
    public String noticeid;// #后面跟的时间戳精确到毫秒
    public String postid;
    public String quoteid;

    @Override
    public String toString() {
        if (null != $blinject && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }

        return "HomeMessageBean [type=" + type + ", listid=" + listid + ", createdatetime=" + createdatetime + ", status=" + status + ", data=" + data + ", noticeid=" + noticeid + ", postid=" + postid + ", quoteid=" + quoteid + "]";
    }

    /**
     * Needs an enclosing instance and is created as outer.new MessageDataBean(). Its explicit
     * serialVersionUID fixes the stream version instead of leaving it computed from the class
     * shape.
     */
    public class MessageDataBean implements Serializable {
        public static volatile BLRalvoDorInject $blinject;

        private static final long serialVersionUID = -2794886470143472903L;

        public String checkinid;// 签到ID
        public String floor;// 楼层
        public String replyid;// 评论ID
        public String imid;
        public String calendarid;// 日程ID
        public String timelineid;// 时间轴id
        public String title;// 标题
        public String content;//文章内容
        public String mobile;
        public String nick;
        public String photo;
        public String roleid;
        public String role;// 发布者身份标识(班主任、园长),number
        public String quotecontent;
        public String memberid;// 家庭主id
        public String datetime;
        public String pushpoint;// 推哪个班还是全园
        public String kindergartenname;
        public String classname;
        public String plateid;// 版块id
        public String platename;// 版块名称
        public String style;//确认风格 0带确认
        public String channelname;//频道名字
        public String mtype;//消息类型：0：普通文章 1：社区文章

        public ArrayList<String> keyword;
        public User checkin;// 签到者数据
        public User target;// 确认者数据

        @Override
        public String toString() {
            if (null != $blinject && $blinject.isSupport("toString.()Ljava/lang/String;")) {
                return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
            }

            // floor, replyid, imid and mtype are not printed, so logged output of this string will
            // not show them.
            return "MessageDataBean [checkinid=" + checkinid + ", calendarid=" + calendarid + ", timelineid=" + timelineid + ", title=" + title + ", content=" + content + ", nick=" + nick + ", mobile=" + mobile + ", photo=" + photo + ", roleid=" + roleid + ", role=" + role + ", quotecontent=" + quotecontent + ", datetime=" + datetime + ", pushpoint=" + pushpoint + ", kindergartenname=" + kindergartenname
                    + ", classname=" + classname + ", style=" + style
                    + ", checkin=" + checkin + ", target=" + target + ", memberid=" + memberid + ", keyword=" + keyword
                    + ", channelname=" + channelname
                    + ", plateid=" + plateid
                    + ", platename=" + platename
                    + "]";
        }
    }

    /**
     * 签到人或者是签到确认人
     */
    public class User implements Serializable {
        public static volatile BLRalvoDorInject $blinject;

        public String checkinid;//checkinid//签到ID,number
        public String targetid;
        public String nick;//nick//昵称
        public String mobile;//mobile//手机号
        public String photo;//photo//头像
        public String roleid;//roleid//用户身份ID,number
        public String role;//role//用户身份(园长,班主任,老师),number
        public String status;//0未确认,1已确认

        @Override
        public String toString() {
            if (null != $blinject && $blinject.isSupport("toString.()Ljava/lang/String;")) {
                return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
            }

            // Prints with no class-name prefix, so the text reads as nested inside
            // MessageDataBean's output after checkin= or target=.
            return " [checkinid=" + checkinid + ", targetid=" + targetid + ", nick=" + nick + ", mobile=" + mobile + ", photo=" + photo + ", roleid=" + roleid + ", role=" + role + ", status=" + status + "]";
        }

    }
}
