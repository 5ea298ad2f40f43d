/*
 * Adds nothing to BaseBean except this class's own $blinject hook field.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

/**
 * 老师信息
 */
public class TeacherUserInfoParseBean extends BaseBean {

    public static volatile BLRalvoDorInject $blinject;

}
