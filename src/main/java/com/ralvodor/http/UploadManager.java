/*
 * Uploads an image file on a background AsyncTask, optionally compressing it first, and reports
 * the result to an UploadCallback. The two upload overloads serve publish drafts. Each stores the
 * draft in the shared publishDetail field. Using the draft's currFinishUploadMap and
 * currVerificationImage plus the size of activeQueue, it either starts a mode-0 task or schedules
 * a delayed null success on PublishService.uploadHandler. The uploadModeN methods start tasks for
 * modes 1 to 3 directly. Each UploadTask picks the file path on a worker thread, then
 * dispatchResult on the UI thread picks the uploader by mode, and an UploadCallbackBase listener
 * relays the outcome.
 */
package com.ralvodor.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.publish.PublishService;
import com.ralvodor.publish.QETag;
import com.ralvodor.teacher.R;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.upload.CloudUploader;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.upload.UpyunException;
import com.ralvodor.upload.callback.UploadCallbackBase;
import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.DeviceUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import app.data.prefs.SharedPrefs;

import java.io.File;
import java.util.ArrayList;

public class UploadManager {
    /**
     * 上传前图片处理方式的开关
     */
    private boolean compressImages;
    private static UploadManager instance;
    /**
     * Holds one entry for each task that has started and not yet dispatched or been cancelled.
     * Entries are always removed from the head, so only the size matters, and the upload overloads
     * wait for it to be empty.
     */
    public ArrayList<Integer> activeQueue = new ArrayList<>();
    /**
     * The value each onPreExecute appends; it grows by one per task and is never reset here.
     */
    public int queueCounter = 0;
    /**
     * The most recently started task; each start replaces it, so cancelUpload reaches only that
     * one.
     */
    UploadTask uploadTask;
    private int retryCount = 0;
    /**
     * The draft from the latest upload call, shared by all tasks and delayed callbacks, which read
     * it when they run; the uploadModeN methods leave it unchanged.
     */
    ChatdetailPublish publishDetail;

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when publishDetail is null. When both draft collections already hold entries, a
     * mode-0 task starts only if no task is in flight. Otherwise the caller gets onSuccess(null)
     * about 5 s later, and while PublishService.isRestarting, message 1 is sent to uploadHandler
     * after 6 s. When either collection is empty, the task starts at once with compression on.
     */
    public void upload(String filePath, ChatdetailPublish publishDetail, UploadCallback callback, ProgressCallback progressCallback) {
        this.publishDetail = publishDetail;
        if (publishDetail != null) {
            if (publishDetail.currFinishUploadMap.size() != 0 && publishDetail.currVerificationImage.size() != 0) {
                if (activeQueue != null && activeQueue.size() == 0) {
                    LogUtil.e("UploadPicContainsKey", "mActiveQueue====>" + activeQueue.size());
                    uploadTask = new UploadTask(filePath, true, 0, callback, progressCallback);
                    uploadTask.execute(new Void[0]);
                } else {
                    LogUtil.e("UploadPicContainsKey", "  PublishService.uploadHandler.sendEmptyMessageAtTime(1,2000);");
                    notifyCallbackDelayed(callback, filePath);
                    if (PublishService.isRestarting) {
                        PublishService.uploadHandler.sendEmptyMessageDelayed(1, 6000);
                    }
                }
            } else {
                uploadTask = new UploadTask(filePath, true, 0, callback, progressCallback);
                uploadTask.execute(new Void[0]);
            }
            LogUtil.e("UploadManager", "currUploadingDetail all size====>" + publishDetail.currFinishUploadMap.size() + publishDetail.currVerificationImage.size());
        }
    }

    /**
     * Same flow as the other overload, but the compress flag reaches the task; with false,
     * compressImage returns filePath unchanged.
     */
    public void upload(String filePath, boolean compress, ChatdetailPublish publishDetail, UploadCallback callback, ProgressCallback progressCallback) {
        this.publishDetail = publishDetail;
        if (publishDetail != null) {
            if (publishDetail.currFinishUploadMap.size() != 0 && publishDetail.currVerificationImage.size() != 0) {
                if (activeQueue != null && activeQueue.size() == 0) {
                    LogUtil.e("UploadPicContainsKey", "mActiveQueue====>" + activeQueue.size());
                    uploadTask = new UploadTask(filePath, compress, 0, callback, progressCallback);
                    uploadTask.execute(new Void[0]);
                } else {
                    LogUtil.e("UploadPicContainsKey", "  PublishService.uploadHandler.sendEmptyMessageAtTime(1,2000);");
                    notifyCallbackDelayed(callback, filePath);
                    if (PublishService.isRestarting) {
                        PublishService.uploadHandler.sendEmptyMessageDelayed(1, 6000);
                    }
                }
            } else {
                uploadTask = new UploadTask(filePath, compress, 0, callback, progressCallback);
                uploadTask.execute(new Void[0]);
            }
            LogUtil.e("UploadManager", "currUploadingDetail all size====>" + publishDetail.currFinishUploadMap.size() + publishDetail.currVerificationImage.size());
        }
    }

    /**
     * After 5000 ms on PublishService.uploadHandler, calls callback.onSuccess(null) only if the
     * publishDetail current at that moment still has an entry in either collection; the response
     * argument is not handed to the callback.
     */
    private void notifyCallbackDelayed(final UploadCallback callback, final String response) {
        PublishService.uploadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (publishDetail.currFinishUploadMap.size() > 0 || publishDetail.currVerificationImage.size() > 0) {
                    if (callback != null) {
                        LogUtil.e("UploadPicContainsKey", "  PublishService.uploadHandler.callback1============");
                        callback.onSuccess(null);
                    }
                }
            }
        }, 5000);
    }

    /**
     * 按上传方式3上传
     */
    public void uploadMode3(String filePath, UploadCallback callback, ProgressCallback progressCallback) {
        // Mode 3 goes to CloudUploader without a device id; compression happens only while
        // publishDetail is null.
        uploadTask = new UploadTask(filePath, true, 3, callback, progressCallback);
        uploadTask.execute(new Void[0]);
    }

    /**
     * 按上传方式2上传
     */
    public void uploadMode2(String filePath, UploadCallback callback, ProgressCallback progressCallback) {
        // Mode 2 goes to BaseUploader.upload.
        uploadTask = new UploadTask(filePath, true, 2, callback, progressCallback);
        uploadTask.execute(new Void[0]);
    }

    /**
     * 按上传方式1上传
     */
    public void uploadMode1(String filePath, UploadCallback callback, ProgressCallback progressCallback) {
        // Mode 1 goes to BaseUploader.uploadAlternative.
        uploadTask = new UploadTask(filePath, true, 1, callback, progressCallback);
        uploadTask.execute(new Void[0]);
    }

    /**
     * 取消上传
     */
    public void cancelUpload() {
        // cancel(true) may interrupt the running compression; onCancelled then drops one queue
        // entry.
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }

    }

    /**
     * Chooses how mode 0 compresses: true uses compressToFile(filePath, -1, false, 90), false uses
     * loadCompressedFile. It is read when compressImage runs, not when a task is created.
     */
    public void setCompressImages(boolean compressImages) {
        this.compressImages = compressImages;
    }

    /**
     * One upload: compressImage runs on a worker thread, then dispatchResult runs on the UI
     * thread. The AsyncTask is raw, hence the casts in doInBackground and onPostExecute.
     */
    public class UploadTask extends AsyncTask {
        private String filePath;
        private int uploadMode;
        private UploadCallback callback;
        private ProgressCallback progressCallback;
        private UploadCallbackBase listener;
        private boolean compress;

        public UploadTask(final String filePath, boolean compress, int uploadMode, final UploadCallback callback, final ProgressCallback progressCallback) {
            this.filePath = filePath;
            this.uploadMode = uploadMode;
            this.callback = callback;
            this.progressCallback = progressCallback;
            this.compress = compress;
            // Adapts uploader events to UploadCallback. A non-empty response is parsed with Gson
            // into UploadImageParseBean. An empty response and a cancel both become
            // onSuccess(null). A failure is forwarded and also reported with code 1004.
            listener = new UploadCallbackBase() {
                @Override
                public void onProgress(float progress) {
                    if (progressCallback != null) {
                        progressCallback.onProgress(progress);
                    }
                    LogUtil.e("OnSuccess", "2====>" + Thread.currentThread().getName() + "====" + Thread.currentThread().getId() + ",type=" + BaseUploader.getInstance().getType());
                }

                @Override
                public void onSuccess(String response) {
                    LogUtil.e("OnSuccess", "3====>" + Thread.currentThread().getName() + "====" + Thread.currentThread().getId());
                    LogUtil.e("OnSuccess", response + "response=====>" + response.toString());
                    if (callback != null) {
                        if (!TextUtils.isEmpty(response)) {
                            callback.onSuccess(GsonUtil.fromJson(response, UploadImageParseBean.class));
                        } else {
                            LogUtil.e("qiniu", "mCallback1.onFinish(null)");
                            callback.onSuccess(null);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onSuccess(null);
                        LogUtil.e("qiniu", "mCallback1.onCancel:");
                    }
                }

                @Override
                public void onFail(UpyunException error) {
                    LogUtil.e("OnSuccess", "4====>" + Thread.currentThread().getName() + "====" + Thread.currentThread().getId());
                    if (callback != null) {
                        callback.onFail(error);
                        LogUtil.e("qiniu", "mCallback1.onFail(error)=" + error.toString());
                    }
                    BackgroundExecutor.reportUploadError(1004, error.getMessage(), error.toString(), R.string.timeline_add_vpic, "");
                }
            };
        }

        /**
         * Each task adds one queue entry here. dispatchResult or onCancelled removes
         * it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activeQueue != null) {
                activeQueue.add(queueCounter);
                queueCounter++;
                LogUtil.e("mActiveQueue", activeQueue.size() + "<======");
            }
        }

        @Override
        protected String doInBackground(Object[] params) {
            // The returned path, possibly null, is passed to onPostExecute.
            return compressImage(((Void[]) params));
        }

        @Override
        protected void onPostExecute(Object o) {
            dispatchResult(((String) o));
        }

        @Override
        protected void onCancelled() {
            if (activeQueue != null && activeQueue.size() > 0) {
                // Removes the head entry, not this task's own value.
                activeQueue.remove(0);
            }
        }

        /**
         * Returns the path to upload. With compress set and mode 0, the file is compressed when
         * either draft collection is empty. When both hold entries it returns null, which
         * dispatchResult turns into a delayed null success. For modes 1 to 3 the file is
         * compressed only while publishDetail is null. Without compress, or if compression throws
         * before a new path is set, the original path is returned.
         */
        protected String compressImage(Void... params) {
            String strFilePath = filePath;
            LogUtil.log("UploadCompress", "path====" + filePath + "====" + compress);
            if (compress) {
                if (uploadMode == 0) {
                    try {
                        if (publishDetail.currFinishUploadMap.size() == 0 || publishDetail.currVerificationImage.size() == 0) {
                            File compressFile = null;
                            if (compressImages) {
                                compressFile = BitmapFileLoader.compressToFile(filePath, -1, false, 90);
                            } else {
                                compressFile = BitmapFileLoader.loadCompressedFile(filePath);
                            }
                            // Output that is missing or has at most one byte falls back to the
                            // original file.
                            if (compressFile != null && compressFile.exists() && compressFile.length() > 1) {
                                strFilePath = compressFile.getAbsolutePath();
                            }
                        } else {
                            strFilePath = null;
                        }
                    } catch (Throwable e) {
                        // The error is reported, not rethrown, so dispatch still runs with the
                        // current path.
                        e.printStackTrace();
                        BackgroundExecutor.reportThrowable(e);
                    }
                    // A cancelled AsyncTask never reaches onPostExecute, so its queue entry is
                    // removed in onCancelled rather than in dispatchResult.
                    if (isCancelled()) {
                        if (callback != null) {
                            notifyCallbackDelayed(callback, strFilePath);
                        }
                    }
                } else if (publishDetail == null) {
                    File compressFile = BitmapFileLoader.loadCompressedFile(filePath);
                    if (compressFile != null && compressFile.exists() && compressFile.length() > 1) {
                        strFilePath = compressFile.getAbsolutePath();
                    }
                }
            }
            return strFilePath;
        }

        protected void dispatchResult(String response) {
            // Identifies this upload to the uploader.
            long timeId = DeviceUtils.getTimeId();
            // Without a stored "openid", falls back to a random number below 10000, drawn afresh
            // on each call.
            String deviceId = SharedPrefs.getString("openid", String.valueOf((int) (Math.random() * 10000)));
            try {
                if (!TextUtils.isEmpty(response)) {
                    // Mode values other than 0 to 3 start nothing, and the callback is never
                    // called.
                    switch (uploadMode) {
                        case 1:
                            BaseUploader.getInstance().uploadAlternative(deviceId, response, timeId, listener, true);
                            break;
                        case 2:
                            BaseUploader.getInstance().upload(deviceId, response, timeId, listener, true);
                            break;
                        case 0:
                            QETag qetag = new QETag();
                            // In mode 0 with no draft, nothing is uploaded and the callback is not
                            // called.
                            if (publishDetail != null) {
                                // Only a file listed in the draft's images is uploaded; for any
                                // other file the caller gets a delayed null success.
                                if (containsPath(publishDetail.images, filePath)) {
                                    long mTempTimeid = publishDetail.pTempTimeid;
                                    // Records the upload before starting it. For example, response
                                    // "/c/a.jpg" with pTempTimeid 17 is added to
                                    // currVerificationImage and stored under key "/c/a.jpg17" with
                                    // its QETag hash. Afterwards both collections hold entries, so
                                    // later mode-0 uploads for this draft are held back until one
                                    // of them is emptied.
                                    if (publishDetail.currFinishUploadMap.size() == 0 || publishDetail.currVerificationImage.size() == 0) {
                                        publishDetail.currVerificationImage.add(response);
                                        publishDetail.currFinishUploadMap.put(response + mTempTimeid, qetag.calcETag(response));
                                        BaseUploader.getInstance().upload(deviceId, response, timeId, listener, true);
                                        LogUtil.e("hash", "====>" + qetag.calcETag(response));
                                        LogUtil.e("UploadManagerString", "onPostExecute====>" + response);
                                    } else {
                                        if (callback != null) {
                                            notifyCallbackDelayed(callback, response);
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        notifyCallbackDelayed(callback, response);
                                    }
                                }
                            }
                            break;
                        case 3:
                            CloudUploader.getInstance().upload(response, timeId, listener);
                            break;
                    }
                } else {
                    if (callback != null) {
                        notifyCallbackDelayed(callback, response);
                    }
                }
            } catch (Throwable e) {
                // Any exception, including one thrown by an uploader, becomes onFail with
                // UpyunException code 2, which also triggers the 1004 report.
                listener.onFail(new UpyunException(2, e));
                BackgroundExecutor.reportThrowable(e);
            } finally {

                // Kept in finally so the entry is released on every path; otherwise activeQueue
                // would never empty and the upload overloads would keep deferring.
                if (activeQueue != null && activeQueue.size() > 0) {
                    activeQueue.remove(0);
                }
            }
        }
    }

    /**
     * Linear scan comparing each Image's path with path; a null list or an empty path gives false.
     */
    public boolean containsPath(ArrayList<Image> unUploadList, String path) {
        if (unUploadList != null && !TextUtils.isEmpty(path)) {
            for (int i = 0, size = unUploadList.size(); i < size; i++) {
                if (path.equals(unUploadList.get(i).path)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * onSuccess may receive null: after a cancel, after an empty response, and from every delayed
     * notification. onFail receives uploader and dispatch errors.
     */
    public interface UploadCallback {
        public void onSuccess(UploadImageParseBean data);

        public void onFail(Exception e);
    }

    public interface ProgressCallback {
        public void onProgress(float progress);
    }
}
