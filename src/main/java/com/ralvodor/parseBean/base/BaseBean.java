package com.ralvodor.parseBean.base;

import java.io.Serializable;

/**
 * Common part of every server answer: errcode 0 means success, otherwise errmsg says why.
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int errcode;
	public String errmsg;

	public boolean isSuccess() {
		return errcode == 0;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [errcode=" + errcode + ", errmsg=" + errmsg + "]";
	}
}
