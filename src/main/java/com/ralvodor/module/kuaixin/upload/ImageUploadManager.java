/*
 * Uploads a queue of images and videos one at a time and caches each finished upload by path.
 * addImages appends to pendingImages and calls startNextUpload, which claims the head item. If
 * that item's path is already in uploadedImages with an upload name, startNextUpload copies the
 * stored result; otherwise it runs an ImageUploadTask on a single-thread executor, which
 * compresses the file in the background (and watermarks still images) and then uploads it on the
 * main thread through VideoUploadManager or BaseUploader. On success or failure, the upload
 * callbacks remove the item from pendingImages and call onUploadFinished, which starts the next
 * item or posts UploadFinishedEvent once the queue is empty. isUploading keeps two items from
 * running at once, and registered listeners get (uploaded, total) counts at each step.
 */
package com.ralvodor.module.kuaixin.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.UploadFinishedEvent;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.VideoUploadManager;
import com.ralvodor.receiver.NetworkStateChangedReceiver;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.upload.UploadHelper;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.upload.UpyunException;
import com.ralvodor.uploadvideo.UploadVideoParseBean;
import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.DeviceUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.video.VideoCompressor;
import com.ralvodor.view.WaterMarkView;

import app.data.prefs.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.functions.Action2;

/**
 * Callers of getInstance share one queue, one path cache and one watermark.
 */
public class ImageUploadManager {

    /**
     * Background preparation runs on a single thread, so compression and watermarking happen one
     * after another rather than on AsyncTask's shared pool.
     */
    private Executor uploadExecutor = Executors.newSingleThreadExecutor();

    /**
     * This flag is true from when startNextUpload claims the head item until onUploadFinished or
     * cancel clears it, and startNextUpload refuses to start while it is set.
     */
    private boolean isUploading = false;
    /**
     * When cancel sets this flag, handleResult drops the running task's result. startNextUpload
     * sets it back to false for the next item.
     */
    private boolean isCanceled = false;
    /**
     * handleResult compares itself against this field and ignores any task that is no longer the
     * latest one started.
     */
    private ImageUploadTask currentTask;

    private static ImageUploadManager sInstance;
    /**
     * The item in progress stays at index 0 until its upload ends, so notifyProgress still counts
     * it in the total.
     */
    private ArrayList<Image> pendingImages = new ArrayList<>();
    /**
     * Keys are Image.path, so re-adding a path that already uploaded reuses its uploadname without
     * uploading again.
     */
    private HashMap<String, Image> uploadedImages = new HashMap<>();

    /**
     * A null bitmap means no watermark is drawn. reset recycles the bitmap, so it belongs to the
     * manager once it is set.
     */
    private Bitmap watermark;
    private String watermarkText;

    /**
     * A copy-on-write list lets a listener add or remove listeners while notifyProgress is
     * iterating over them.
     */
    private List<Action2<Integer, Integer>> progressListeners = new CopyOnWriteArrayList<>();

    public static ImageUploadManager getInstance() {
        if (sInstance == null) {
            // The null check is repeated inside the lock so that a thread that waited on the lock
            // does not create a second instance.
            synchronized (ImageUploadManager.class) {
                if (sInstance == null) {
                    sInstance = new ImageUploadManager();
                }
            }
        }
        return sInstance;
    }

    private ImageUploadManager() {

    }

    /**
     * Duplicate images are not filtered out. If an upload is already running, startNextUpload
     * returns at once and the new images wait their turn.
     */
    public void addImages(@NonNull List<Image> images) {
        pendingImages.addAll(images);
        startNextUpload();
    }

    /**
     * 根据路径查找已上传的image
     *
     * @param path 图片路径
     * @return 已上传的image
     */
    public Image getUploadedImage(String path) {
        return uploadedImages.get(path);
    }


    /**
     * Removing the head item while its upload is running does not stop that upload. If it then
     * succeeds, markUploaded still records it in uploadedImages.
     */
    public void removePendingImage(Image image) {
        pendingImages.remove(image);
    }

    /**
     * isUploading, currentTask and the listeners are left alone, so an upload already in flight
     * still completes and calls onUploadFinished against the cleared queue.
     */
    public void reset() {
        pendingImages.clear();
        uploadedImages.clear();
        if (watermark != null) {
            watermark.recycle();
            watermark = null;
        }
        watermarkText = null;
    }

    public boolean isQueueEmpty(){
        return pendingImages.isEmpty();
    }

    private void startNextUpload() {
        // Listeners are notified before the early return, so they get current counts even when
        // nothing new starts.
        notifyProgress();
        LogUtil.e("kx startUpload", "==start==>");
        // Several callers come in here (addImages, addProgressListener, the network receiver and
        // onUploadFinished), and this guard is what lets only one item run at a time.
        if (pendingImages.size() <= 0 || isUploading) return;
        isUploading = true;
        // A cancel left over from an earlier item must not make this item's task discard its
        // result.
        isCanceled = false;
        Image image = pendingImages.get(0);
        Image uploadedImage = uploadedImages.get(image.path);
        if (uploadedImage == null) {
            LogUtil.e("kx startUpload", "==start=uploaded=>未上传过的文件");
            currentTask = new ImageUploadTask();
            currentTask.executeOnExecutor(uploadExecutor, image);
        } else if (uploadedImage.isVideo && ColorUtils.isNotEmpty(uploadedImage.uploadname) && ColorUtils.isNotEmpty(uploadedImage.uploadVideoThumb)) {
            LogUtil.e("kx startUpload", "==start=uploaded=>已上传过的视频");
            image.uploadname = uploadedImage.uploadname;
            image.uploadVideoThumb = uploadedImage.uploadVideoThumb;
            markUploaded(image);
            // onUploadFinished calls startNextUpload again, so a run of already-cached items is
            // handled in one nested call chain without any background work.
            onUploadFinished();
        } else if (ColorUtils.isNotEmpty(uploadedImage.uploadname)) {
            LogUtil.e("kx startUpload", "==start=uploaded=>已上传过的图片");
            image.uploadname = uploadedImage.uploadname;
            markUploaded(image);
            onUploadFinished();
        }
    }

    /**
     * Only the flags change here. A background task that is running still finishes, but
     * handleResult then stops before uploading and leaves the item at the head for a later retry.
     * An upload already sent still reports through its callbacks.
     */
    public void cancel() {
        isUploading = false;
        isCanceled = true;
    }

    /**
     * The item is removed from the queue before it is put in the cache, so it moves from the
     * pending count to the uploaded count in one step. An earlier entry with the same path is
     * replaced.
     */
    private void markUploaded(Image image) {
        image.isuploaded = true;
        pendingImages.remove(image);
        uploadedImages.put(image.path, image);
    }

    public void setWatermark(Bitmap bitmap, String text) {
        watermark = bitmap;
        watermarkText = text;
    }

    /**
     * Runs on success and on failure. A failed item has been removed without being marked
     * uploaded, so the queue moves on. UploadFinishedEvent is posted only once the queue is empty.
     */
    private synchronized void onUploadFinished() {
        // The flag has to be cleared before startNextUpload, because that method returns without
        // doing anything while it is set.
        isUploading = false;
        if (!pendingImages.isEmpty()) {
            startNextUpload();
        } else {
            notifyProgress();
            EventBus.post(new UploadFinishedEvent());
        }
    }

    private Context getContext() {
        return HttpManager.getInstance().getAppContext();
    }

    /**
     * Example: 2 cached and 3 pending gives (2, 5). A failed item leaves pendingImages without
     * entering uploadedImages, so one failure then gives (2, 4).
     */
    private void notifyProgress() {
        LogUtil.info("kx updateProcess imagesSize=" + pendingImages.size() + ", uploadedSize=" + uploadedImages.size() + ", isUploading=" + isUploading + ", isCanceled=" + isCanceled);
        if (!progressListeners.isEmpty()) {
            int uploadedSize = uploadedImages.size();
            int total = pendingImages.size() + uploadedSize;
            for (Action2<Integer, Integer> listener : progressListeners) {
                if (listener != null) listener.call(uploadedSize, total);
            }
        }
    }

    /**
     * The network receiver is registered with the first listener and unregistered when the last
     * one is removed.
     */
    public void addProgressListener(Action2<Integer, Integer> listener) {
        if (listener != null) {
            progressListeners.add(listener);
            // Adding a listener also nudges the queue, so a queue stopped by cancel resumes once
            // someone is listening.
            startNextUpload();
            // The size is checked after the add, so only the listener that makes the list
            // non-empty registers the receiver.
            if (progressListeners.size() == 1 && getContext() != null) {
                getContext().registerReceiver(networkReceiver, NetworkStateChangedReceiver.createIntentFilter());
            }
        }
    }

    public void removeProgressListener(Action2<Integer, Integer> listener) {
        if (listener != null) {
            // The receiver is unregistered only when a listener was actually removed and the list
            // is now empty, which matches the single registration.
            if (progressListeners.remove(listener) && progressListeners.isEmpty() && getContext() != null) getContext().unregisterReceiver(networkReceiver);
        }
    }


    /**
     * When the network becomes available the queue is retried. The unavailable and changed
     * callbacks do nothing.
     */
    private NetworkStateChangedReceiver networkReceiver = new NetworkStateChangedReceiver() {

        @Override
        protected void onNetworkAvailable(Context context, Intent intent) {
            startNextUpload();
        }

        @Override
        protected void onNetworkUnavailable(Context context, Intent intent) {

        }

        @Override
        protected void onNetworkChanged(Context context, Intent intent) {

        }
    };

    /**
     * doInBackground runs on uploadExecutor and returns the path of the prepared file, or null to
     * skip the item. onPostExecute runs on the main thread and starts the network upload.
     */
    private class ImageUploadTask extends AsyncTask<Image, Void, String> {
        private Image currentImage;

        @Override
        protected String doInBackground(Image... params) {
            return prepareImage(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Videos return their compressed path without a watermark. If watermarking throws, the
         * compressed but unwatermarked path is uploaded instead.
         */
        protected String prepareImage(Image... params) {
            currentImage = params[0];
            if (canUpload(currentImage)) {
                String compressedPath = compressImage(currentImage);
                //视频数据不添加水印
                if (currentImage.isVideo) {
                    LogUtil.e("kx return=video", "==ImageUploadTask=doInBackground=compressedPath=>" + compressedPath);
                    return compressedPath;
                }
                try {
                    compressedPath = watermarkImage(compressedPath);
                    LogUtil.e("kx return=image", "=ImageUploadTask=doInBackground=compressedPath=>" + compressedPath);
                } catch (Exception e) {
                    LogUtil.e("kx return=image", "=ImageUploadTask=doInBackground=e=>" + e.toString() + ";compressedPath=" + compressedPath);
                }
                return compressedPath;
            }
            LogUtil.e("kx return", "==ImageUploadTask=doInBackground=canUpload=false==isVideo==>" + currentImage.isVideo);
            return null;
        }

        /**
         * The output is scaled to the screen width minus 20dp, keeping the aspect ratio. Example:
         * on a 1080px screen at density 3, the width is 1080 - 60 = 1020, and a 2000x1500 source
         * gives a height of 1500 * 1020 / 2000 = 765.
         */
        private String watermarkImage(String compressedPath) throws Exception {
            if (watermark == null) {
                return compressedPath;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(compressedPath);
            int width = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 20f);
            // Multiplying before dividing keeps integer precision. If decodeFile returns null,
            // this line throws, and prepareImage catches the exception.
            int height = bitmap.getHeight() * width / bitmap.getWidth();
            Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(newBitmap);
            WaterMarkView.WaterMarkDrawable drawable = new WaterMarkView.WaterMarkDrawable(getContext(), bitmap, watermark);
            drawable.text = watermarkText;
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            File newFile = BitmapUtil.saveBitmapToFile(compressedPath, newBitmap, true);
            bitmap.recycle();
            newBitmap.recycle();
            return newFile != null ? newFile.getAbsolutePath() : compressedPath;
        }

        /**
         * Three checks happen in order: results from a superseded task are ignored; a canceled
         * result leaves the item queued; and canUpload is checked again because the cache may have
         * changed while the task ran in the background.
         */
        protected void handleResult(String result) {
            if (currentTask != this) {
                return;
            }
            if (isCanceled) {
                isUploading = false;
                return;
            }
            if (canUpload(currentImage)) {
                uploadFile(currentImage, result);
            } else {
                pendingImages.remove(currentImage);
                onUploadFinished();
            }
        }

        /**
         * An image passes when it is non-null, has a path, and either its path is not cached or it
         * is not flagged as uploaded. So an image that is flagged and whose path is cached is
         * skipped.
         */
        private boolean canUpload(Image image) {
            return image != null && !TextUtils.isEmpty(image.path)
                    && (uploadedImages.get(image.path) == null || !image.isuploaded);
        }

        private String compressImage(Image image) {
            // The one-element array lets the anonymous callback assign the result. The return
            // reads it right after compressVideo returns, so the compressed video is used only if
            // the callback has already run by then; otherwise the original path is uploaded.
            final File[] result = new File[1];
            if (image.isVideo) { //视频压缩
                image.checkVideoWidth();
                LogUtil.e("kx ffmpeg=video", "==doCompress=start=src-video-path=>" + image.path);
                VideoCompressor.getInstance().compressVideo(image.path, getContext(), new VideoCompressor.CompressCallback() {
                    @Override
                    public void onResult(String compressedPath, int width) {
                        result[0] = new File(compressedPath);
                        LogUtil.e("kx ffmpeg=video", "==doCompress=end=end-video-path=>" + compressedPath);
                    }
                });
            } else { //图片压缩
                // For images, a null result from loadBitmapFile falls back to the original path.
                result[0] = BitmapFileLoader.loadBitmapFile(image.path);
            }
            return result[0] != null ? result[0].getAbsolutePath() : image.path;
        }


        private void uploadFile(final Image image, String path) {
            // The stored openid, which defaults to an empty string, is sent only with image
            // uploads. The timestamp is sent with both kinds.
            String openid = SharedPrefs.getString("openid", "");

            long timestamp = DeviceUtils.getTimestamp();
            // An empty path counts as a failed item. It is dropped so the queue can move on.
            if (TextUtils.isEmpty(path)) {
                LogUtil.e("压缩失败，path=" + path);
                pendingImages.remove(image);
                onUploadFinished();
                return;
            }
            LogUtil.info("kx start path=" + path);
            if (image.isVideo) {
                VideoUploadManager.getInstance().upload(path, timestamp, new VideoUploadManager.VideoUploadCallback() {
                    @Override
                    public void onProgress(float progress) {
                        LogUtil.e("kx video=onProgress==" + progress);
                    }

                    @Override
                    public void onComplete(UploadVideoParseBean resultBean) {
                        LogUtil.info("kx video result is onComplete=" + (resultBean != null ? resultBean.toString() : ""));
                        // A video counts as uploaded only when videoUrl is present. The thumbnail
                        // URL is copied whether or not it is set.
                        if (resultBean != null && !TextUtils.isEmpty(resultBean.videoUrl)) {
                            image.uploadname = resultBean.videoUrl;
                            image.uploadVideoThumb = resultBean.thumbUrl;
                            markUploaded(image);
                        } else {
                            pendingImages.remove(image);
                        }
                        onUploadFinished();
                    }
                });


            } else {
                BaseUploader.getInstance().upload(openid, path, timestamp, new UploadHelper.UploadCallbackBase() {

                    @Override
                    public void onProgress(float progress) {
                        LogUtil.e("kx image=onProgress==" + progress);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // If the response cannot be parsed, or has no imageurl, the image is
                        // dropped rather than retried.
                        UploadImageParseBean resultBean = GsonUtil.fromJson(result, UploadImageParseBean.class);
                        LogUtil.info("kx image result is onSuccess=" + result);
                        if (resultBean != null && !TextUtils.isEmpty(resultBean.imageurl)) {
                            image.uploadname = resultBean.imageurl;
                            markUploaded(image);
                        } else {
                            pendingImages.remove(image);
                        }
                        onUploadFinished();
                    }

                    @Override
                    public void onFailure(UpyunException ex) {
                        pendingImages.remove(image);
                        onUploadFinished();
                    }

                }, true);
            }
        }
    }
}
