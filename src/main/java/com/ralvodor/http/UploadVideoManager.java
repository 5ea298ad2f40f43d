/*
 * Uploads a video file through the VideoUploader singleton and turns the server's JSON reply into
 * a VideoParseBean holding video and thumbnail URLs. Callers take the lazily created single
 * instance and call upload with a path, a length and a VideoUploadListener. Each upload builds an
 * UploadCallback from this manager and that listener. The static parseResult gives outside code
 * access to the private parser, taking the manager explicitly. cancel and stopUpload only forward
 * to VideoUploader.
 */
package com.ralvodor.http;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.uploadvideo.VideoException;
import com.ralvodor.uploadvideo.VideoUploader;
import com.ralvodor.util.LogUtil;

import org.json.JSONObject;

/**
 * 视频上传管理
 */
public class UploadVideoManager {
    public static volatile BLRalvoDorInject $blinject;
    /**
     * Created on the first getInstance call and then reused for the life of the class.
     */
    private static UploadVideoManager instance = null;

    /** 供上传回调解析上传结果 */
    public static VideoParseBean parseResult(UploadVideoManager manager, String result) {
        if($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/http/UploadVideoManager;Ljava/lang/String;)Lcom/ralvodor/http/UploadVideoManager$VideoParseBean;")){
            return (VideoParseBean) $blinject.ralvodor$inject("a.(Lcom/ralvodor/http/UploadVideoManager;Ljava/lang/String;)Lcom/ralvodor/http/UploadVideoManager$VideoParseBean;", manager, result);
        }
        return manager.parseVideoBean(result);
    }

    public static UploadVideoManager getInstance() {
        if($blinject != null && $blinject.isSupport("a.()Lcom/ralvodor/http/UploadVideoManager;")){
            return (UploadVideoManager) $blinject.ralvodor$inject("a.()Lcom/ralvodor/http/UploadVideoManager;");
        }
        // The outer check skips locking once the instance exists. The inner check, under the lock,
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (UploadVideoManager.class) {
                if (instance == null) {
                    instance = new UploadVideoManager();
                }
            }
        }
        return instance;
    }

    private VideoParseBean parseVideoBean(String result) {
        if($blinject != null && $blinject.isSupport("a.(Ljava/lang/String;)Lcom/ralvodor/http/UploadVideoManager$VideoParseBean;")){
            return (VideoParseBean) $blinject.ralvodor$inject("a.(Ljava/lang/String;)Lcom/ralvodor/http/UploadVideoManager$VideoParseBean;",this, result);
        }
        // Parsing errors are not thrown. Each failure is recorded in video.exception, and videoUrl
        // is then left null.
        VideoParseBean video = new VideoParseBean();
        try {
            JSONObject jo = new JSONObject(result);
            // A missing uploadType becomes "". That matches neither branch, so it ends in the else
            // branch, with the raw reply kept on the exception's url.
            video.uploadType = jo.optString("uploadType", "");
            if ("Polyv".equals(video.uploadType)) {
                String vid = jo.optString("vid", null);
                if (vid == null) {
                    throw new IllegalStateException("Polyv vid is empty");
                }
                video.videoUrl = "http://v.polyv.net/uc/video/getMp4?vid=" + vid;
                // optString with no default gives "" when first_image is missing, so thumbUrl is
                // empty rather than null.
                video.thumbUrl = jo.optString("first_image");
            } else if ("Qiniu".equals(video.uploadType)) {
                video.videoUrl = jo.optString("videourl", null);
                if(video.videoUrl == null){
                    throw new IllegalStateException("videourl is empty");
                }
                // The thumbnail is derived from the video URL. For example, videourl "V" gives
                // thumbUrl "V?vframe/jpg/offset/0/rotate/auto".
                video.thumbUrl = video.videoUrl + "?vframe/jpg/offset/0/rotate/auto";
            } else {
                video.exception = new VideoException(0, "uploadType is empty");
                video.exception.url = result;
            }
        }catch (Exception e){
            // Malformed JSON and the two IllegalStateExceptions above all end here, wrapped with
            // code 0.
            video.exception = new VideoException(0,e);
        }
        return video;
    }

    /**
     * Synchronized on the instance, as is startUpload, which re-enters the same lock. Concurrent
     * upload calls are therefore serialised up to the hand-off to VideoUploader.
     */
    public synchronized void upload(final String path, long length, final VideoUploadListener listener) {
        if($blinject != null && $blinject.isSupport("a.(Ljava/lang/String;JLcom/ralvodor/http/UploadVideoManager$a;)V")){
            $blinject.ralvodor$inject("a.(Ljava/lang/String;JLcom/ralvodor/http/UploadVideoManager$a;)V",this, path, length, listener);
            return;
        }
        startUpload(path, length, listener);
    }

    private synchronized void startUpload(final String path, long length, final VideoUploadListener listener) {
        if($blinject != null && $blinject.isSupport("b.(Ljava/lang/String;JLcom/ralvodor/http/UploadVideoManager$a;)V")){
            $blinject.ralvodor$inject("b.(Ljava/lang/String;JLcom/ralvodor/http/UploadVideoManager$a;)V",this, path, length, listener);
            return;
        }
        UploadCallback complete = new UploadCallback(this, listener);
        LogUtil.debug("videoUpload", " VideoUploader.getInstance().upload listener" + path, new Object[0]);
        // Uses the stored "openid" preference. Without one it uses a random number from 0 to 9999
        // as text; for example, Math.random() of 0.12345 gives 1234 and "1234". The default is
        // computed on every call, even when the preference exists.
        String uid = app.data.prefs.SharedPrefs.getString("openid", String.valueOf((int) (Math.random() * 10000)));
        VideoUploader.getInstance().upload(uid, path, length, complete, true);
    }

    public void cancel() {
        if($blinject != null && $blinject.isSupport("cancel.()V")){
            $blinject.ralvodor$inject("cancel.()V",this);
            return;
        }
        VideoUploader.getInstance().cancel();
    }

    public void stopUpload() {
        if($blinject != null && $blinject.isSupport("b.()V")){
            $blinject.ralvodor$inject("b.()V",this);
            return;
        }
        VideoUploader.getInstance().stop();
    }

    /**
     * onComplete receives a VideoParseBean. When that bean comes from parseVideoBean, a failure is
     * reported through its exception field rather than a thrown error, so check that field.
     */
    public interface VideoUploadListener {
        void onProgress(float percent);

        void onComplete(VideoParseBean video);
    }

    /**
     * After parseVideoBean, exception is null on success. On failure, exception is set and
     * videoUrl is null; uploadType is also null if the JSON could not be read at all.
     */
    public static class VideoParseBean {
        public static volatile BLRalvoDorInject $blinject;
        public String uploadType;
        public String videoUrl;
        public String thumbUrl;
        public VideoException exception;

        @Override
        public String toString() {
            if($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")){
                return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;",this);
            }
            return "VideoParseBean{" +
                    "uploadType='" + uploadType + '\'' +
                    ", videoUrl='" + videoUrl + '\'' +
                    ", thumbUrl='" + thumbUrl + '\'' +
                    ", exception=" + exception +
                    '}';
        }
    }
}
