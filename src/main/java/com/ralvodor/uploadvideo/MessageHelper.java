package com.ralvodor.uploadvideo;

import com.ralvodor.upload.UploadHelper;
import com.ralvodor.util.LogUtil;

/**
 * Hands the result of a finished video upload to its listener on the UI thread.
 */
public class MessageHelper {
    private static final MessageHelper INSTANCE = new MessageHelper();

    public static MessageHelper getInstance() {
        return INSTANCE;
    }

    public void notifyUploadResult(String bucket, String objectKey, final String uploadResultJson,
                                   final UploadHelper.UploadListener callback) {
        LogUtil.e("videoUpload", "uploaded " + bucket + "/" + objectKey);
        UploadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(uploadResultJson);
                }
            }
        });
    }
}
