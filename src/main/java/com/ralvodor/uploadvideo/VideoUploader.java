/*
 * Front end for video uploads that picks an engine (Aliyun or Qiniu), builds the object key from a
 * directory and file name, and starts the upload through a listener wrapper. With retry set, a
 * failure of the first engine starts the same upload once on the other engine. The switch from
 * Aliyun happens on any failure, and the switch from Qiniu only for codes isFallbackCode accepts.
 * Every report passes through UntilPause, which drops all reports once pause() has run after the
 * upload began, and cancelUpload stops whichever engine currentUploadType names.
 */
package com.ralvodor.uploadvideo;

import com.ralvodor.upload.UploadHelper;
import com.ralvodor.upload.UpyunException;
import com.ralvodor.util.LogUtil;

import org.json.JSONObject;

public class VideoUploader {
    private static VideoUploader instance;
    private UploadType defaultUploadType = UploadType.Aliyun;
    private UploadType currentUploadType = UploadType.Aliyun;
    /**
     * null means no preference; in upload a non-null preference is taken over defaultUploadType.
     */
    private UploadType preferredUploadType = null;
    /**
     * Set to true at each upload and cleared when the one fallback is taken, so a single upload
     * switches engine at most once.
     */
    private boolean retryAllowed = true;
    private QiniuVideoUploader qiniuUploader;
    private AliyunVideoUploader aliyunUploader;

    private VideoUploader() {
        qiniuUploader = new QiniuVideoUploader();
        aliyunUploader = new AliyunVideoUploader();
    }

    public static VideoUploader getInstance() {
        if (instance == null) {
            synchronized (VideoUploader.class) {
                if (instance == null) {
                    instance = new VideoUploader();
                }
            }
        }
        return instance;
    }


    /**
     * Field names of the result JSON that the engines build; these statics are mutable, but the
     * KEY_* constants below copy their values at class initialization.
     */
    public static String videoUrlKey = "videourl";
    public static String firstImageKey = "first_image";
    public static String uploadTypeKey = "uploadType";

    public enum UploadType {
        Qiniu, Aliyun
    }

    public void setDefaultUploadType(UploadType uploadType) {
        defaultUploadType = UploadType.Aliyun;
    }

    public void setPreferredUploadType(UploadType uploadType) {
        preferredUploadType = UploadType.Aliyun;
    }

    public UploadType getDefaultUploadType() {
        return defaultUploadType;
    }

    public UploadType getPreferredUploadType() {
        return preferredUploadType;
    }

    public UploadType getCurrentUploadType() {
        return currentUploadType;
    }


    public void setRetryAllowed(boolean retryAllowed) {
        this.retryAllowed = retryAllowed;
    }

    public boolean isRetryAllowed() {
        return retryAllowed;
    }

    /**
     * fileName is the local file path handed to the engine as its file path, and together with
     * fileDir it yields the object key; CompressUploadTask, for example, passes "gen" and the
     * compressed path.
     */
    public void upload(final String fileDir, final String fileName, final long fileSize,
                       final UploadHelper.UploadListener listener, final boolean retry) {
        // Wrapped once and shared by both attempts, so a fallback upload is also silenced by a
        // pause.
        final UntilPause callback = new UntilPause(listener);
        // 设置上传渠道

        if (preferredUploadType == null) {
            currentUploadType = defaultUploadType;
        } else {
            currentUploadType = preferredUploadType;
        }

        currentUploadType = UploadType.Aliyun;

        retryAllowed = true;

        // Both engines use the same key, so a fallback writes the same object name on the other
        // service.
        final String path = UploadHelper.getObjectKey(fileDir, fileName);
        if (currentUploadType == UploadType.Qiniu) {
            LogUtil.e("videoUpload", " upload==uploadType==>Qiniu");
            qiniuUploader.upload(fileName, path, fileSize, new UploadHelper.UploadListenerAdapter(callback) {
                @Override
                public void onFailure(UpyunException e) {
                    // Qiniu falls back to Aliyun only for codes accepted by isFallbackCode and
                    // with no pause since. The second try gets the caller's listener, so its
                    // failure is not retried.
                    if (retry && retryAllowed && e != null && isFallbackCode(e.code) && callback.pause == pauses) {
                        retryAllowed = false;
                        LogUtil.e("videoUpload", " reupload==uploadType==>Aliyun");
                        currentUploadType = UploadType.Aliyun;
                        aliyunUploader.upload(fileName, path, fileSize, callback);
                    } else {
                        super.onFailure(e);
                        LogUtil.e("videoUpload", " upload==uploadType=Qiniu=onFail===e==>" + e.toString());
                    }
                }
            });
        } else if (currentUploadType == UploadType.Aliyun) {
            LogUtil.e("videoUpload", " upload==uploadType==>Aliyun");
            // Only onFailure is overridden here, to decide on the fallback; the other reports go
            // to the adapter built around callback.
            aliyunUploader.upload(fileName, path, fileSize, new UploadHelper.UploadListenerAdapter(callback) {
                @Override
                public void onFailure(UpyunException e) {
                    // Aliyun falls back to Qiniu on any non-null failure, with no code check,
                    // unless paused since.
                    if (retry && retryAllowed && e != null && callback.pause == pauses) {
                        retryAllowed = false;
                        LogUtil.e("videoUpload", " reupload==uploadType==>Qiniu");
                        currentUploadType = UploadType.Qiniu;
                        // The fallback goes straight to callback without this adapter, so its
                        // failure reaches the caller and is not retried.
                        qiniuUploader.upload(fileName, path, fileSize, callback);
                    } else {
                        super.onFailure(e);
                        LogUtil.e("videoUpload", " upload==uploadType=Aliyun=onFail==e==>" + e.toString());
                    }
                }
            });
        }
    }


    /**
     * Follows currentUploadType, which a fallback updates, so after a switch the engine now
     * running is the one cancelled.
     */
    public void cancelUpload() {
        if (currentUploadType == UploadType.Qiniu) {
            qiniuUploader.cancel();
        } else if (currentUploadType == UploadType.Aliyun) {
            aliyunUploader.cancel();
        }
    }

    public void release() {
        // Only the Qiniu engine has a release step; the Aliyun engine builds its client per
        // upload.
        qiniuUploader.release();
    }


    public interface VideoUploadEngine {
        String buildResultJson(JSONObject uploadDataJson, String key);

        void upload(String fileDir, String fileName, long fileSize, UploadHelper.UploadListener callback);

        void cancel();
    }


    /**
     * 是否可重试
     *
     * @param errorCode see {@link VideoException}
     */
    private boolean isRecoverableCode(int errorCode) {
        switch (errorCode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否允许降级（从七牛变为阿里云）
     */
    private boolean isFallbackCode(int errorCode) {
        return errorCode == 0
                || errorCode == 405
                || errorCode == 419
                || errorCode == 579
                || errorCode == 599
                || errorCode == 614
                || errorCode == 701
                || errorCode == 503
                || errorCode == 504
                || errorCode == 630
                || errorCode == 631
                ;
    }

    /**
     * These come after the mutable keys in textual order, so each holds that key's starting value;
     * KEY_VIDEO_URL, for example, is "videourl" even if videoUrlKey is later reassigned.
     */
    public static final String KEY_UPLOAD_TYPE = uploadTypeKey;
    public static final String KEY_VIDEO_URL = videoUrlKey;
    public static final String KEY_THUMB_URL = firstImageKey;

    /** How often pause() has run: an upload started before the latest pause is stopped. */
    private int pauses;

    public void cancel() {
        cancelUpload();
    }

    public void stop() {
        // cancel stops the current engine, then release frees the Qiniu engine.
        cancel();
        release();
    }

    /** Stops the running upload and keeps none of it; its listener hears nothing more, not even a fallback. */
    public void pause() {
        // Incrementing before cancelling makes every earlier UntilPause stale, so the cancel or
        // failure report from that engine is dropped. For example, an upload started at pauses =
        // 0; after pause() the counter is 1 and that upload's 0 no longer matches.
        pauses++;
        cancelUpload();
    }

    /** Starts nothing: a paused upload is gone, and the caller uploads again where it means to. */
    public void resume() {
    }

    /** Passes an upload's reports on to the caller's listener until the next pause(). */
    private class UntilPause extends UploadHelper.UploadListenerAdapter {
        /**
         * Snapshot of pauses taken when the upload began; each report compares it with the live
         * counter.
         */
        private final int pause = pauses;

        UntilPause(UploadHelper.UploadListener listener) {
            super(listener);
        }

        @Override
        public void onStart() {
            if (pause == pauses) super.onStart();
        }

        @Override
        public void onProgress(float progress) {
            if (pause == pauses) super.onProgress(progress);
        }

        @Override
        public void onSuccess(String response) {
            if (pause == pauses) super.onSuccess(response);
        }

        @Override
        public void onFailure(UpyunException e) {
            if (pause == pauses) super.onFailure(e);
        }

        @Override
        public void onCancel() {
            if (pause == pauses) super.onCancel();
        }
    }
}
