/*
 * Holds a verification response: qrcode, role and roleid strings plus a list of CheckinClassBean
 * classes, on top of BaseBean's fields.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class CodeVerifyBean extends BaseBean implements Serializable {

    public static volatile BLRalvoDorInject $blinject;

    private static final long serialVersionUID = 1L;

    public String qrcode;

    public String roleid;

    public String role;

    public ArrayList<CheckinClassBean> classes;

    @Override
    public String toString() {
		// The local text covers the four fields declared here but not the inherited errcode or
		// errmsg. The classes list prints through each element's own toString.
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		} else {
			return "CodeVerifyBean [qrcode=" + qrcode + ", roleid=" + roleid + ", role=" + role + ", classes=" + classes
					+ "]";
		}

    }

}
