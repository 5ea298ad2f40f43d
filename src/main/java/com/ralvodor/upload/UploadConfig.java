package com.ralvodor.upload;

/** Where video uploads go: the cloud storage account and endpoint, set when the app gets its config. */
public class UploadConfig {

	public static String aliyunAccessKeyId;
	public static String aliyunAccessKeySecret;
	public static String aliyunEndpoint;
}
