/*
 * Holds three strings, usid, uid and pushKey, with BaseBean's fields and no logic.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

public class CameraLoginParseBean extends BaseBean {

    public static volatile BLRalvoDorInject $blinject;

    public String usid;
    public String uid;
    public String pushKey;

}
