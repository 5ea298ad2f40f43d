/*
 * Holds a response with a time string and a nested Info, which carries a check-in id and a status,
 * on top of BaseBean's fields. Both classes are marked Serializable.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class AddClassParseBean extends BaseBean implements Serializable {
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;

    public String time;

    public Info info;

    @Override
    public String toString() {
        // When $blinject is set and reports support for this signature key, this bean is handed to
        // it and its result is cast to String. Otherwise the text is built here, including the
        // inherited errcode and errmsg.
        if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        } else {
            return "AddClassParseBean [errcode=" + errcode + ", time=" + time + ", errmsg=" + errmsg + ", info=" + info + "]";
        }
    }

    public static class Info implements Serializable {
        public static volatile BLRalvoDorInject $blinject;

        private static final long serialVersionUID = 1L;

        public String checkinid;

        public String status;

        @Override
        public String toString() {
            // Info declares its own static $blinject, which shadows the outer class's field here,
            // so the two classes are routed independently.
            if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
                return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
            } else {
                return "Info [checkinid=" + checkinid + ", status=" + status + "]";
            }
        }
    }
}
