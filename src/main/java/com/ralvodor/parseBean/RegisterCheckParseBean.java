/*
 * Holds a registration pre-check result: the inherited errcode and errmsg plus vcode and rmobile
 * strings. toString defers to the class's $blinject hook when it supports the key. Otherwise it
 * prints the error fields and vcode but leaves rmobile out.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

/**
 * 登录预检
 */
public class RegisterCheckParseBean extends BaseBean implements Serializable {
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;

    public String vcode;

    public String rmobile;

    @Override
    public String toString() {
        if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
        return "RegisterCheckParseBean [errcode=" + errcode + ", errmsg=" + errmsg + ", vcode=" + vcode + "]";
    }

}
