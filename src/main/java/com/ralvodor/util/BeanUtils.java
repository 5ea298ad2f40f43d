package com.ralvodor.util;

import com.ralvodor.parseBean.base.BaseBean;

/** Checks on parsed server answers. */
public class BeanUtils {

	/** True when the answer was read and reports success (errcode 0). */
	public static boolean check(BaseBean bean) {
		return bean != null && bean.errcode == 0;
	}
}
