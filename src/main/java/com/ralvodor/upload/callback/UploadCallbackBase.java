package com.ralvodor.upload.callback;

import com.ralvodor.upload.UploadHelper;

/** A listener for BaseUploader and CloudUploader; override the reports you need. */
public class UploadCallbackBase extends UploadHelper.UploadListenerAdapter {
}
