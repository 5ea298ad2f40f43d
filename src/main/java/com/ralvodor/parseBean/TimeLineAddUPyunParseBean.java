/*
 * Holds an upload signing result as strings: target domain, file hash, status code and message,
 * storage space, timestamp and signature. It extends no base class, so it carries its own code and
 * message instead of errcode and errmsg. toString defers to the $blinject hook when supported, and
 * otherwise prints every field except hash.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;

public class TimeLineAddUPyunParseBean implements Serializable {
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 123456L;
    /**
     * 上传服务器后缓存域名
     */
    public String url;
    /**
     * 上传服务器后缓存文件名
     */
    public String hash;
    /**
     * 结果码 200：成功 400：错误
     */
    public String code;
    /**
     * 运算过程字符串
     */
    public String message;
    /**
     * 上传后文件存储 空间名
     */
    public String imageurl;
    /**
     * 本次签名生成的时间戳
     */
    public String time;
    /**
     * base64 生成的签名字符串，记录后续步骤中使用
     */
    public String sign;

    @Override
    public String toString() {
        if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
        return "TimeLineAddUPyunParseBean [code=" + code + ", message=" + message + ", sign=" + sign + ", time=" + time + ", url=" + url
                + ",imageurl=" + imageurl + "]";
    }

}
