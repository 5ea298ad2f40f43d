/*
 * Holds one sn_token string on top of BaseBean. toString returns the $blinject hook's result when
 * the hook claims the signature key, and otherwise the CameraSnToken{sn_token='…'} form.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

public class CameraSnToken extends BaseBean{
	public static volatile BLRalvoDorInject $blinject;
	public String sn_token;

	@Override
	public String toString() {
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		}
		return "CameraSnToken{" +
				"sn_token='" + sn_token + '\'' +
				'}';
	}
}
