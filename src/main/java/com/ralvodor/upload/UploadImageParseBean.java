package com.ralvodor.upload;

import java.io.Serializable;

/** The upload server's answer for an uploaded picture. */
public class UploadImageParseBean implements Serializable {

	/** Address of the uploaded picture. */
	public String imageurl;
	/** Address of the uploaded file when it is no picture. */
	public String url;
	/** Content hash (ETag) of the uploaded file, when the server gives one. */
	public String hash;

	@Override
	public String toString() {
		return "UploadImageParseBean [imageurl=" + imageurl + ", url=" + url + ", hash=" + hash + "]";
	}
}
