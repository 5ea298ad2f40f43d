/*
 * Holds system-init settings as strings: the maintenance notice and link, the menu update flag,
 * URL and time, and whether phone registration needs a verification code. It also holds class
 * cover entries and a NotSupportModel of recorder and player flags. It extends no base class, so
 * it carries no errcode or errmsg. toString chains into no_support.toString, and each of the two
 * checks its own $blinject hook first.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @类描述： 系统提示
 */

public class SystemInitInfo implements Serializable {
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 8743145076373811414L;

    public String maintain;

    /** 跳转URL，右侧按钮点进去如果有东西，如果没有就不显示右侧向右箭头，纯文本提示 */
    public String maintain_ok;

    public String menu_update;

    public String menu_update_url;

    /** 手机号是否需要 验证码ok :yes 需要;no 不需要 */
    public String vcode_register;

    /** 暂时改用JSON时间戳 */
    public String menu_update_time;

    /** 大班封面:地址，给网络请求用 */
    public ArrayList<Class_cover> class_cover = new ArrayList<Class_cover>();

    /**
     * This must stay non-null, because the built-in toString calls no_support.toString() and a
     * null value there throws NullPointerException.
     */
    public SystemInitInfo.NotSupportModel no_support = new SystemInitInfo.NotSupportModel();

    /** 不支持：0：不需要 1:需要 */
    public class NotSupportModel implements Serializable {
        /**
         * NotSupportModel is a non-static inner class, so each instance keeps a reference to its
         * SystemInitInfo, and that object is serialized along with it.
         */
        public static volatile BLRalvoDorInject $blinject;

        private static final long serialVersionUID = 1L;

        /** android录音 */
        public String notrecorder = "1";

        /** android播放 */
        public String notplayer = "1";

        @Override
        public String toString() {
            if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
                return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
            }
            return "_notrecorder:" + notrecorder + "_notplayer:" + notplayer;
        }
    }

    @Override
    public String toString() {
        if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
        return " maintain" + maintain + " maintain_ok" + maintain_ok + " menu_update" + menu_update + " menu_update_url"
                + menu_update_url + " vcode_registe" + vcode_register + " menu_update_time" + menu_update_time + " NotSupportModel" + no_support.toString();
    }
}
