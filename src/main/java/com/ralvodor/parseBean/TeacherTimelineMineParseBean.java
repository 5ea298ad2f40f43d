/*
 * Holds a teacher's own timeline response. It can convert itself into a TimelineFeedParseBean that
 * carries the same status and timeline list.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

public class TeacherTimelineMineParseBean extends BaseBean {
    public long firstDate;
    public String checkinNick;
    public ArrayList<ClassChatListBean> timelines;

    public TimelineFeedParseBean getTimelineFeedBean(){
        // The new bean gets errcode, errmsg and the timelines list itself, not a copy, so changes
        // made through either bean show in both. firstDate and checkinNick are not carried over.
        TimelineFeedParseBean bean = new TimelineFeedParseBean();
        bean.errcode = this.errcode;
        bean.errmsg = this.errmsg;
        bean.main = this.timelines;
        return bean;
    }
}
