package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * An answer that carries only the result code and message.
 */
public class ResultCodeParseBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	public boolean success() {
		return isSuccess();
	}
}
