/*
 * Carries a returned QR code together with its dynamic flag and expiry, all as strings, and
 * converts them on demand. The dynamic check reuses QrCodeDynaParseBean's static test, and
 * getExpireSecond turns expiresec into an int. Each method first defers to this class's own
 * $blinject hook when that hook supports the method's key.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;

public class QrCodeParseBean extends ResultCodeParseBean {
    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 1L;

    public String qrcode;// 返回的二维码

    public String qrdyn;

    public String expiresec;

    @Override
    public String toString() {
        if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }
        return "QrCodeParseBean [qrcode=" + qrcode + ", qrdyn=" + qrdyn + ", expiresec=" + expiresec + ", errcode="
                + errcode + ", errmsg=" + errmsg + "]";
    }

    /**
     * 判断当前返回的是否是动态二维码信息 
     * 传值是否是动态二维码
     * @return boolean
     */
    public boolean isDynamicQrCode(){
        if ($blinject != null && $blinject.isSupport("isDynamicQrCode.()Z")) {
            return (Boolean) $blinject.ralvodor$inject("isDynamicQrCode.()Z", this);
        }
        return QrCodeDynaParseBean.isDynamicQrCode(qrdyn);
    }
    
    public int getExpireSecond(){
        if ($blinject != null && $blinject.isSupport("getExpireSecond.()I")) {
            // Casting to Number lets the hook return any numeric box, which is then narrowed with
            // intValue.
            return ((Number) $blinject.ralvodor$inject("getExpireSecond.()I", this)).intValue();
        }
        int second = 0;
        if(expiresec != null && !expiresec.trim().equals("")){
            try {
                // The untrimmed string is parsed, so " 30 " passes the blank check but then throws
                // and gives 0. "30" gives 30, and text that overflows an int also falls back to 0.
                second = Integer.parseInt(expiresec);
            } catch (Exception e) {
                
            }
        }
        return second;
    }
    
}
