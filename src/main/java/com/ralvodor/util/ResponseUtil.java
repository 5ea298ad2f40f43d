package com.ralvodor.util;

import com.ralvodor.parseBean.base.BaseBean;

/** What a server answer says: success, a given error code, or "already exists". */
public class ResponseUtil {

	/** The server's code for a record that already exists. */
	public static final int CODE_DUPLICATE = 3059;

	public static boolean isSuccess(BaseBean bean) {
		return bean != null && bean.isSuccess();
	}

	public static boolean isErrorCode(BaseBean bean, int code) {
		return bean != null && bean.errcode == code;
	}

	public static boolean isDuplicate(BaseBean bean) {
		return isErrorCode(bean, CODE_DUPLICATE);
	}
}
