/*
 * Extends ResultCodeParseBean with a list of ClassLiteBean, role, roleid and a qrcode. It answers
 * two class questions from the first list entry only.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.ClassLiteBean;
import com.ralvodor.inject.BLRalvoDorInject;

import java.util.ArrayList;

public class ClassMoreInfoBean extends ResultCodeParseBean
{

	public static volatile BLRalvoDorInject	$blinject;

	private static final long		serialVersionUID	= 1L;

	public ArrayList<ClassLiteBean>	classinfo;

	public String	role;

	public String	roleid;

	public String	qrcode;

	@Override
	public String toString()
	{
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		} else {
			// Class.toString() yields "class com.ralvodor.parseBean.ClassMoreInfoBean" as the
			// prefix. The local text leaves out role, roleid and qrcode.
			return ClassMoreInfoBean.class.toString() + " [errcode =" + errcode + ", errmsg=" + errmsg + ", classinfo="
					+ classinfo + "]";
		}
	}

	/**
	 * 是否是动态二维码
	 * @return boolean
	 */
	public boolean isDynamicQrCode()
	{
		boolean result = false;
		if ($blinject != null && $blinject.isSupport("isDynamicQrCode.()Z")) {
			return ((Boolean) $blinject.ralvodor$inject("isDynamicQrCode.()Z", this)).booleanValue();
		} else {
			// Only classinfo.get(0) is consulted: a null or empty list gives false, and later
			// entries never affect the result.
			if (classinfo != null && classinfo.size() > 0) {
				result = classinfo.get(0).isDynamicQrCode();
			}
		}
		return result;
	}

    /**
     * 是否入班审批.<br>
     * @return boolean
     */
    public boolean isClassJoinVerify() {
        boolean result = false;
        if ($blinject != null && $blinject.isSupport("isClassJoinVerify.()Z")) {
            return ((Boolean) $blinject.ralvodor$inject("isClassJoinVerify.()Z", this)).booleanValue();
        } else {
            // Uses the same rule as isDynamicQrCode: the answer comes from the first
            // ClassLiteBean, and is false when the list is null or empty.
            if (classinfo != null && classinfo.size() > 0) {
                result = classinfo.get(0).isClassJoinVerify();
            }
        }
        return result;
    }
}
