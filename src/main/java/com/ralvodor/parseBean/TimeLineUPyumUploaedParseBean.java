/*
 * Holds the reply after an image upload: the timeline id, the status, and its own String errcode
 * and errmsg, since it extends no base class. toString defers to the $blinject hook when it
 * supports the key, and otherwise prints all four fields.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;

/**
 * 上传图片到又拍云 上传完返回数据
 *
 */
public class TimeLineUPyumUploaedParseBean implements Serializable {
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;
    /** 朋友圈的ID*/
    public String timelineid;
    
    /** 状态*/
    public String status;
    
    public String errcode;
    
    public String errmsg;

    @Override
    public String toString() {
        if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
        return "TimeLineAddParseBean [timelineid=" + timelineid + ", status=" + status + ", errcode=" + errcode
                + ", errmsg=" + errmsg + "]";
    }


}
