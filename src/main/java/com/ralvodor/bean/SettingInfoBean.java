/*
 * Adds no data of its own to BaseBean, only the static $blinject hook and a serialVersionUID, and
 * marks the type Serializable.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

public class SettingInfoBean extends BaseBean implements Serializable{

	public static volatile BLRalvoDorInject $blinject;
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
}
