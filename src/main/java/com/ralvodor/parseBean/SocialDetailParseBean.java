/*
 * Holds a shared-post detail: a timeline of ClassChatDetailBean entries with roleid, checkinid and
 * a CheckinClassBean, on top of the inherited error fields. Every field starts non-null, as an
 * empty list, empty strings or a new bean.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 大家说分享列表
 *
 */
public class SocialDetailParseBean extends BaseBean implements Serializable {
   public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;
    
    public ArrayList<ClassChatDetailBean> timeline = new ArrayList<ClassChatDetailBean>();
    
    public String roleid = "";
    
    // checkin id
    public String checkinid = "";
    
    // checkin
    public CheckinClassBean checkin = new CheckinClassBean();
    
    @Override
    public String toString() {
        if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
        // This prints the timeline's size rather than its entries. It still guards against null
        // because the public field can be reassigned, and checkin is left out of the text.
        return "ClassChatDetailParseBean [errcode=" + errcode + ", errmsg=" + errmsg + ", timeline.size()="
                + (timeline != null? timeline.size(): 0) + ", roleid=" 
                + roleid + ", checkinid="+checkinid+"]";
    }

}
