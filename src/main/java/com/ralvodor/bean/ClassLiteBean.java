/*
 * Holds a class's identifiers, names and photo as strings, plus two raw flag strings whose
 * interpretation is delegated to the parse-bean helpers. The two boolean methods pass the flags on
 * unchanged, so a flag missing from the response reaches the helper as null. Each method consults
 * the static hook first.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.ClassJoinVerifyParseBean;
import com.ralvodor.parseBean.QrCodeDynaParseBean;

import java.io.Serializable;

/**
 * 简单班级信息
 */
public class ClassLiteBean implements Serializable {
    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;
    public String kindergartenid;// 幼儿园ID,number
    public String classid;// 班级ID,number
    public String kindergartenname;
    public String classname;
    public String classphoto;
    public String qrdyn;        //动态二維碼，添加號碼的標誌（1表示有，0沒），通常這個參數會直接沒有（爲0此字段不會返回）
    public String reviewrequired;//加入班级审核标志（1需要审核,0或没有该字段表示不需要）

    @Override
    public String toString() {
        if (null != $blinject && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }

        return ClassLiteBean.class.toString() + " [ kindergartenid=" + kindergartenid + ", classid=" + classid + ", kindergartenname=" + kindergartenname + ", classname=" + classname + ", classphoto=" + classphoto
                + ", classphoto=" + classphoto
                + "qydyn=" + qrdyn
                + "reviewrequired=" + reviewrequired + "]";
    }

    /**
     * How the qrdyn string is read, including its null case, is decided entirely by
     * QrCodeDynaParseBean.isDynamicQrCode.
     */
    public boolean isDynamicQrCode() {
        if (null != $blinject && $blinject.isSupport("isDynamicQrCode.()Z")) {
            return (boolean) $blinject.ralvodor$inject("isDynamicQrCode.()Z", this);
        }

        return QrCodeDynaParseBean.isDynamicQrCode(qrdyn);
    }

    /**
     * Likewise, reviewrequired is handed as-is to ClassJoinVerifyParseBean.isClassJoinVerify,
     * which alone decides how an absent value counts.
     */
    public boolean isClassJoinVerify() {
        if (null != $blinject && $blinject.isSupport("isClassJoinVerify.()Z")) {
            return (boolean) $blinject.ralvodor$inject("isClassJoinVerify.()Z", this);
        }

        return ClassJoinVerifyParseBean.isClassJoinVerify(reviewrequired);
    }
}
