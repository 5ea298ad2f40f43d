/*
 * Process-wide mutable state kept in public static fields: version info, check-in classes and the
 * selected one, login and restart data, sound and vibration switches, and class name and id
 * arrays. Nothing here synchronises access.
 */
package com.ralvodor.helper;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.VersionBean;
import com.ralvodor.parseBean.ClientRestartParseBean;
import com.ralvodor.parseBean.LoginParseBean;

import java.util.List;

public class GlobalState {
    public static VersionBean versionInfo = new VersionBean();

    public static List<CheckinClassBean> checkinClasses;

    public static CheckinClassBean currentCheckinClass;

    public static final float IMAGE_RATIO = 0.512F;

    public static String openId = "";

    public static boolean isSyncing;

    public static LoginParseBean loginData;

    public static ClientRestartParseBean.Data restartData;

    public static boolean soundEnabled = true;
    public static boolean vibrateEnabled = true;

    public static String[] classNames;
    public static String[] classIds;
}
