/*
 * Runs one media item through a pluggable Compressor on an AsyncTask background thread, then in
 * onPostExecute hands the resulting path to the image or video uploader chosen by the bean's type.
 * Uploader replies are parsed into the bean's uploaded URL (and thumbnail URL for video). The
 * single BaseCallback then hears either onSuccess with that same bean or onFail with one of the
 * codes 101 to 104. Upload progress is multiplied by 100 before it reaches the callback.
 */
package com.ralvodor.upload.general;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvodor.sharelibrary.base.BaseCallback;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.upload.UploadHelper;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.upload.UpyunException;
import com.ralvodor.uploadvideo.UploadVideoParseBean;
import com.ralvodor.uploadvideo.VideoUploader;
import com.ralvodor.util.DeviceUtils;
import com.ralvodor.util.GsonUtil;

public class CompressUploadTask extends AsyncTask<Void, Void, String> {

    /**
     * Package-visible base value; the four failure codes below are 101 to 104 (100 + 1 through 100
     * + 4).
     */
    final static int CODE_BASE = 100;
    private final static int CODE_COMPRESS_FAILED = CODE_BASE + 1;
    private final static int CODE_IMAGE_UPLOAD_FAILED = CODE_BASE + 2;
    private final static int CODE_VIDEO_UPLOAD_FAILED = CODE_BASE + 3;
    private final static int CODE_MEDIA_TYPE_ERROR = CODE_BASE + 4;

    private final UploadBean bean;
    private final BaseCallback<UploadBean> callback;
    private final Compressor compressor;

    public CompressUploadTask(UploadBean bean, BaseCallback<UploadBean> callback, Compressor compressor) {
        this.bean = bean;
        this.callback = callback;
        this.compressor = compressor;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // A null compressor, or a cancel before the work starts, yields null. When the task is
        // cancelled, AsyncTask delivers the result to onCancelled instead of onPostExecute, so no
        // callback fires in that case.
        if (compressor == null || isCancelled()) {
            return null;
        }

        return compressor.compress(bean);
    }

    @Override
    protected void onPostExecute(String compressPath) {
        // Runs on the main thread after doInBackground returns; because onCompressed is protected,
        // a subclass can also call or override it with a path of its own.
        onCompressed(compressPath);
    }

    protected void onCompressed(String compressPath) {
        // Any non-empty path counts as success; null or "" fails with 101 before any upload
        // starts.
        if (!TextUtils.isEmpty(compressPath)) {
            // if succeed, upload the media
            uploadMedia(compressPath);
        } else {
            // compress failed
            callback.onFail(CODE_COMPRESS_FAILED, "compressPath is" + compressPath);
        }
    }

    private void uploadMedia(String compressPath) {
        if (bean.isImage()) {
            BaseUploader.getInstance().upload("gen", compressPath, DeviceUtils.getDeviceId(), new UploadHelper.UploadListenerAdapter() {
                /**
                 * 图片上传成功回调
                 */
                @Override
                public void onSuccess(String resultJson) {
                    // The bean is filled from the reply first and then judged by
                    // isImageUploadSuccess, so a reply that does not parse leaves mediaUploadedUrl
                    // as it was and the bean's own check decides the outcome.
                    UploadImageParseBean upbean = GsonUtil.fromJson(resultJson, UploadImageParseBean.class);
                    if (upbean != null) {
                        bean.mediaUploadedUrl = upbean.imageurl;
                    }
                    if (callback != null) {
                        if (bean.isImageUploadSuccess()) {
                            callback.onSuccess(bean);
                        } else {
                            callback.onFail(CODE_IMAGE_UPLOAD_FAILED, "image uploadedUrl fail: " + resultJson);
                        }
                    }
                }

                /**
                 * 图片上传失败回调
                 */
                @Override
                public void onFailure(UpyunException e) {
                    if (callback != null) {
                        callback.onFail(CODE_IMAGE_UPLOAD_FAILED, "image upload error. " + e);
                    }
                }

                @Override
                public void onProgress(float progress) {
                    if (callback != null) {
                        callback.onProgress(progress * 100);
                    }
                }
            }, true);
        } else if (bean.isVideo()) {
            // Video passes the file's byte length as fileSize and true as retry, which lets
            // VideoUploader try its other engine once if the first one fails.
            VideoUploader.getInstance().upload("gen", compressPath, new java.io.File(compressPath).length(), new UploadHelper.UploadListenerAdapter() {

                @Override
                public void onSuccess(String resultJson) {
                    UploadVideoParseBean parseBean = GsonUtil.fromJson(resultJson, UploadVideoParseBean.class);
                    if (parseBean != null) {
                        // Video success also records the thumbnail URL; whatever
                        // isVideoUploadSuccess reports afterwards decides between onSuccess and
                        // code 103.
                        bean.mediaUploadedUrl = parseBean.videoUrl;
                        bean.videoThumbUrl = parseBean.thumbUrl;
                    }
                    if (callback != null) {
                        if (bean.isVideoUploadSuccess()) {
                            callback.onSuccess(bean);
                        } else {
                            callback.onFail(CODE_VIDEO_UPLOAD_FAILED, "video uploadedUrl fail: " + resultJson);
                        }
                    }
                }

                @Override
                public void onFailure(UpyunException e) {
                    if (callback != null) {
                        callback.onFail(CODE_VIDEO_UPLOAD_FAILED, "video upload error. " + e);
                    }
                }

                @Override
                public void onProgress(float progress) {
                    if (callback != null) {
                        // The Aliyun engine reports currentSize/totalSize as a fraction, so 0.42
                        // arrives here and is passed on as 42, the 0–100 scale that
                        // DefaultUploadQueue.reportProgress divides by 100 again.
                        callback.onProgress(progress * 100);
                    }
                }
            }, true);
        } else {
            // A bean that is neither image nor video is reported as 104 without any upload.
            if (callback != null) {
                callback.onFail(CODE_MEDIA_TYPE_ERROR, "media type error. " + bean);
            }
        }
    }

    /**
     * Returns the path to upload, or null/empty to signal failure; it runs on the background
     * thread and may also fill fields of the bean, as MediaInfoCompressor does.
     */
    public interface Compressor {
        String compress(UploadBean bean);
    }
}
