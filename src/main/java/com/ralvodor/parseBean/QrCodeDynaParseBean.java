/*
 * Carries the qrdyn flag from a QR code result and decides whether it marks a dynamic code;
 * QrCodeParseBean also calls the static check. Each method defers to this class's $blinject hook
 * when the hook is set and reports support for that method's key.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;

/**
 * 动态二维码数据
 *
 */
public class QrCodeDynaParseBean extends ResultCodeParseBean {
    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 1L;

    private String qrdyn;

    @Override
    public String toString() {
        if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
        return "ResultCodeParseBean [qrdyn = " + qrdyn + ", errcode=" + errcode + ", errmsg=" + errmsg + "]";
    }

    /**
     * 判断当前返回的是否是动态二维码信息 传值是否是动态二维码
     */
    public boolean isDynamicQrCode() {
        if ($blinject != null && $blinject.isSupport("isDynamicQrCode.()Z")) {
            // The hook's result is unboxed, so the hook has to return a non-null Boolean.
            return (Boolean) $blinject.ralvodor$inject("isDynamicQrCode.()Z", this);
        }
        return isDynamicQrCode(qrdyn);
    }

    public static boolean isDynamicQrCode(String qrdyn) {
        if ($blinject != null && $blinject.isSupport("isDynamicQrCode.(Ljava/lang/String;)Z")) {
            return (Boolean) $blinject.ralvodor$inject("isDynamicQrCode.(Ljava/lang/String;)Z", qrdyn);
        }
        boolean isDyn = false;
        if (qrdyn != null) {
            try {
                // Only a value that parses to exactly 1 counts. "1" and "01" give true, while "0",
                // " 1" (parseInt rejects the space) and "abc" give false. A null value skips
                // parsing and also gives false.
                int val = Integer.parseInt(qrdyn);
                isDyn = (val == 1);
            } catch (Exception e) {
            }
        }
        return isDyn;
    }

}
