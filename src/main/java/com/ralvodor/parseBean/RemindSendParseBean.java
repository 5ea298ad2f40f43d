/*
 * Wraps the result of sending a reminder as the inherited result fields plus a RemindBean.
 * toString defers to the $blinject hook when supported; its built-in text shows only errcode and
 * errmsg, not remind.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.RemindBean;
import com.ralvodor.inject.BLRalvoDorInject;

/**
 * 提醒
 *
 */
public class RemindSendParseBean extends ResultCodeParseBean {
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;
    
    public RemindBean remind;
    
    @Override
    public String toString() {
        if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
        return "RemindSendParseBean [ errcode=" + errcode + ", errmsg=" + errmsg + "]";
    }

}
