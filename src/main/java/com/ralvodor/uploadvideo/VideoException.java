package com.ralvodor.uploadvideo;

import com.ralvodor.upload.UpyunException;

/**
 * A video upload failed; code tells where (0 the answer could not be read, 5 the storage client
 * or service failed). url keeps the server's raw answer when there is one.
 */
public class VideoException extends UpyunException {

	public String url;

	public VideoException(int code, String message) {
		super(code, message);
	}

	public VideoException(int code, Throwable cause) {
		super(code, cause);
	}

	@Override
	public String toString() {
		return "VideoException [code=" + code + ", message=" + getMessage() + (url == null ? "" : ", url=" + url) + "]";
	}
}
