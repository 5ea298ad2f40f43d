package com.ralvodor.parseBean.base;

import android.os.Parcel;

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

	public BaseBean() {
	}

	/** Reads what writeToParcel wrote: errcode, then errmsg. */
	protected BaseBean(Parcel in) {
		errcode = in.readInt();
		errmsg = in.readString();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(errcode);
		dest.writeString(errmsg);
	}

	public int describeContents() {
		return 0;
	}

	/** True when this answer was read from the local cache rather than fetched from the server. */
	public boolean isFromCache;
}
