/*
 * Video upload engine that sends a local file to Aliyun OSS as a resumable upload and keeps
 * checkpoint records in a directory from UploadHelper.getAliyunRecordPath. One
 * ResumableUploadCallback object serves as both the progress and the completion callback. Failures
 * and progress are posted to the UI thread. Success builds a result JSON with the public video
 * URL, a derived thumbnail URL and the engine type, and hands it to MessageHelper. The last
 * started task is kept so cancel() can stop it, and setup errors are reported at once as
 * VideoException code 0.
 */
package com.ralvodor.uploadvideo;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.ralvodor.upload.UploadConfig;
import com.ralvodor.upload.UploadHelper;
import com.ralvodor.util.AppActivityStack;
import com.ralvodor.util.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunVideoUploader  implements VideoUploader.VideoUploadEngine{

    /**
     * Holds only the most recently started upload; starting another replaces it, and cancel()
     * reaches only this one.
     */
    private OSSAsyncTask<ResumableUploadResult> uploadTask;


    /**
     * Builds a new client for each upload from the plain access key pair and endpoint in
     * UploadConfig, bound to the application context.
     */
    public OSSClient createOssClient()
    {
        String ak = UploadConfig.aliyunAccessKeyId;
        String sk = UploadConfig.aliyunAccessKeySecret;
        String endpoint = UploadConfig.aliyunEndpoint;


        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(ak, sk);
        return new OSSClient(UploadHelper.appContext, endpoint, credentialProvider);
    }


    @Override
    public void upload(String filePath, String objectKey, long fileSize, UploadHelper.UploadListener callback) {
        OSSClient mClient = null;
        try {
            LogUtil.e("upload","getOss()====start==>");
            mClient =  createOssClient();
            LogUtil.e("upload","getAliyunRecordPath()====start==>");
            // The record directory comes from the top activity and is created if missing, since
            // the resumable request writes its checkpoint there.
            String recordPath = UploadHelper.getAliyunRecordPath(AppActivityStack.getTopActivity());
            LogUtil.e("upload","getAliyunRecordPath()====end==>");
            File file = new File(recordPath);
            if(!file.exists()){
                file.mkdirs();
            }
            // 断点上传请求
            ResumableUploadRequest request = new ResumableUploadRequest("beiliaovideo", objectKey, filePath, recordPath);

            // 设置进度回调
            ResumableUploadCallback resumableUploadCallback = new ResumableUploadCallback(callback,objectKey,"beiliaovideo");
            request.setProgressCallback(resumableUploadCallback);
            // 断点上传
            OSSAsyncTask task = mClient.asyncResumableUpload(request, resumableUploadCallback);
            uploadTask = task;
        } catch (Exception e) {
            LogUtil.e("upload","e======>"+e.toString());
            callback.onFailure(new VideoException(0, e));
        }
    }

    /**
     * Same as upload, except that the record directory is resolved from the given context instead
     * of the top activity.
     */
    public void uploadWithContext(Context context,String filePath, String objectKey, long fileSize, UploadHelper.UploadListener callback) {
        OSSClient mClient = null;
        try {
            LogUtil.e("upload","getOss()====start==>");
            mClient =  createOssClient();
            LogUtil.e("upload","getAliyunRecordPath()====start==>");
            String recordPath = UploadHelper.getAliyunRecordPath(context);
            LogUtil.e("upload","getAliyunRecordPath()====end==>");
            File file = new File(recordPath);
            if(!file.exists()){
                file.mkdirs();
            }
            // 断点上传请求
            ResumableUploadRequest request = new ResumableUploadRequest("beiliaovideo", objectKey, filePath, recordPath);

            // 设置进度回调
            ResumableUploadCallback resumableUploadCallback = new ResumableUploadCallback(callback,objectKey,"beiliaovideo");
            request.setProgressCallback(resumableUploadCallback);
            // 断点上传
            uploadTask = mClient.asyncResumableUpload(request, resumableUploadCallback);
        } catch (Exception e) {
            LogUtil.e("upload","e======>"+e.toString());
            callback.onFailure(new VideoException(0, e));
        }
    }




    /**
     * Adapts the SDK's generic callback types to the resumable ones by casting, and carries the
     * caller's listener, key and bucket through to the result.
     */
    private class ResumableUploadCallback implements OSSCompletedCallback,
            OSSProgressCallback {
        private final UploadHelper.UploadListener callback;
        private final String objectKey;
        private final String bucket;

        public ResumableUploadCallback(UploadHelper.UploadListener callback, String objectKey, String bucket) {
            this.callback = callback;
            this.objectKey = objectKey;
            this.bucket = bucket;
        }

        /**
         * The SDK result is not used; the reported URLs are derived from objectKey alone. Unlike
         * failure and progress, this call is not posted to the UI thread here.
         */
        public void onUploadSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
            JSONObject data = new JSONObject();
            String uploadResultJson = buildResultJson(data, objectKey);
            MessageHelper.getInstance().notifyUploadResult(bucket, objectKey, uploadResultJson, callback);
        }

        public void onUploadFailure(ResumableUploadRequest request, ClientException clientException,
                                    ServiceException serviceException) {
            // 请求异常
            UploadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(new VideoException(5, "client:"
                                + clientException + ",service:" + serviceException));
                    }
                }
            });
        }

        public void onUploadProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
            UploadHelper.runOnUiThread(new Runnable() {
                long lastReportTime = 0;
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    if (callback != null && (currentTime - lastReportTime > 500 || totalSize - currentSize < 100)) {
                        // Reports a 0–1 fraction: 5 MB of 20 MB gives 0.25, and a zero totalSize
                        // reports 1.0 instead of dividing by zero.
                        callback.onProgress(totalSize > 0 ? (currentSize * 1.0f / totalSize) : 1.0f);
                        lastReportTime = System.currentTimeMillis();
                    }
                }
            });

        }

        @Override
        public void onSuccess(OSSRequest request, OSSResult result) {
            onUploadSuccess((ResumableUploadRequest) request,(ResumableUploadResult) result);
        }

        @Override
        public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
            onUploadFailure((ResumableUploadRequest) request, clientException,serviceException);
        }

        @Override
        public void onProgress(Object request, long currentSize, long totalSize) {
            onUploadProgress((ResumableUploadRequest) request,currentSize,totalSize);
        }
    }




    @Override
    public String buildResultJson(JSONObject data, String objectKey) {
        // The public URL is the endpoint joined to the key, and the thumbnail URL swaps every
        // ".mp4" for ".jpg": key gen/a.mp4 gives .../gen/a.jpg, while a key without ".mp4" gives a
        // thumbnail URL equal to the video URL.
        String videoUrl = UploadConfig.aliyunEndpoint+"/"+objectKey;
        String videoImageUrl = videoUrl.replace(".mp4",".jpg");
        try {
            data.put(VideoUploader.videoUrlKey, videoUrl);
            data.put(VideoUploader.firstImageKey, videoImageUrl);
            // Stores the enum name, "Aliyun", as the engine type.
            data.put(VideoUploader.uploadTypeKey, String.valueOf(VideoUploader.UploadType.Aliyun));
        } catch (JSONException e) {
            // A failed put is only printed, and the JSON built so far is still returned.
            e.printStackTrace();
        }
        return data.toString();
    }


    @Override
    public void cancel() {
        try {
            // Any exception here, including when no upload has started and uploadTask is null, is
            // caught and only printed.
            uploadTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
