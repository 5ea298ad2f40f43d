/*
 * Uploads a video file through the shared VideoUploader and reports to a VideoUploadCallback.
 * uploadOnUi wraps the callback in an UploadCallbackBase that filters progress values. The wrapper
 * turns both success and failure into a single onComplete call carrying an UploadVideoParseBean,
 * whose exception field marks errors. Pause and resume act on the VideoUploader singleton
 * directly.
 */
package com.ralvodor.http;

import android.text.TextUtils;

import app.data.prefs.SharedPrefs;
import com.ralvodor.upload.UpyunException;
import com.ralvodor.upload.callback.UploadCallbackBase;
import com.ralvodor.uploadvideo.UploadVideoParseBean;
import com.ralvodor.uploadvideo.VideoException;
import com.ralvodor.uploadvideo.VideoUploader;
import com.ralvodor.util.LogUtil;

import org.json.JSONObject;

public class VideoUploadManager {
    private static VideoUploadManager instance;

    public static VideoUploadManager getInstance() {
        if (instance == null) {
            synchronized (VideoUploadManager.class) {
                if (instance == null) {
                    instance = new VideoUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * upload and uploadOnUi both lock the manager, so start calls are serialized; the inner call
     * re-enters the same monitor.
     */
    public synchronized void upload(String filePath, long timeId, VideoUploadCallback callback) {
        uploadOnUi(filePath, timeId, callback);
    }

    private synchronized void uploadOnUi(String filePath, long timeId, final VideoUploadCallback callback) {
        UploadCallbackBase listener = new UploadCallbackBase() {

            // Last progress value received, whether or not it was forwarded.
            private float progress = 0.0F;

            @Override
            public void onProgress(final float newProgress) {
                super.onProgress(newProgress);
                LogUtil.e("videoUpload", " uploadOnUI==onProgress==>" + newProgress);
                // Forwards only values in [0, 1] that are not below the previous one. The stored
                // value updates even when it is filtered out. For example, 0.5, 1.2, 0.8 forwards
                // only 0.5, since 0.8 is below the stored 1.2.
                if (null != callback && 0 <= newProgress && newProgress <= 1 && newProgress >= progress) {
                    callback.onProgress(newProgress);
                }
                progress = newProgress;
            }

            @Override
            public void onFail(UpyunException error) {
                super.onFail(error);
                LogUtil.e("videoUpload", " uploadOnUI==onFail==>" + error.toString());
                if (null != callback) {
                    UploadVideoParseBean parseBean = new UploadVideoParseBean();
                    // Failure arrives through onComplete, with the error cast to VideoException;
                    // there is no separate fail method.
                    parseBean.exception = (VideoException) error;
                    callback.onComplete(parseBean);
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                LogUtil.e("videoUpload", " uploadOnUI==onSuccess==>");
                if (null != callback) {
                    callback.onComplete(parseUploadResult(response));
                }
            }

        };
        LogUtil.e("videoUpload", " VideoUploader.getInstance().upload listener" + filePath);
        // Without a stored "openid", falls back to a random number below 10000, drawn on each
        // call.
        String deviceId = SharedPrefs.getString("openid", String.valueOf((int) (Math.random() * 10000)));
        VideoUploader.getInstance().upload(deviceId, filePath, timeId, listener, true);
    }

    public void pauseUpload() {
        // Acts on whatever VideoUploader is doing, not on a particular file.
        VideoUploader.getInstance().pause();
    }

    public void resumeUpload() {
        VideoUploader.getInstance().resume();
    }

    /**
     * optString yields an empty string for missing keys, so a missing uploadType flags the result
     * with a VideoException whose url holds the raw response. JSON that cannot be parsed sets the
     * exception in the catch. Callers should check exception before using the URLs.
     */
    private UploadVideoParseBean parseUploadResult(String response) {
        UploadVideoParseBean parseBean = new UploadVideoParseBean();
        try {
            JSONObject json = new JSONObject(response);
            parseBean.uploadType = json.optString(VideoUploader.KEY_UPLOAD_TYPE);
            parseBean.videoUrl = json.optString(VideoUploader.KEY_VIDEO_URL);
            parseBean.thumbUrl = json.optString(VideoUploader.KEY_THUMB_URL);
            if (TextUtils.isEmpty(parseBean.uploadType)) {
                parseBean.exception = new VideoException(0, "uploadType is empty");
                parseBean.exception.url = response;
            }
        } catch (Exception e) {
            parseBean.exception = new VideoException(0, e);
        }
        return parseBean;
    }

    public interface VideoUploadCallback {
        void onProgress(float progress);

        void onComplete(UploadVideoParseBean response);
    }
}
