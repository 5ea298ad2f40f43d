package com.ralvodor.upload;

/** An upload failed; code tells where (1 = the server refused it, 2 = a local or network error). */
public class UpyunException extends Exception {

	public static final int CODE_SERVER = 1;
	public static final int CODE_LOCAL = 2;

	public final int code;

	public UpyunException(int code, String message) {
		super(message);
		this.code = code;
	}

	public UpyunException(int code, Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "UpyunException [code=" + code + ", message=" + getMessage() + "]";
	}
}
