package com.ralvodor.http;

/**
 * Answer of a file download started with a url and a file.
 */
public interface DownloadListener extends DownloadCallback {
}
