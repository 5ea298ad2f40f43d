package com.ralvodor.uploadvideo;

import com.ralvodor.upload.BaseUploader;
import com.ralvodor.upload.UploadHelper;
import com.ralvodor.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The second video upload engine: sends the file to the app's upload server through BaseUploader
 * and reports the video's address as the upload result JSON (uploadType "Qiniu", videourl, and first_image: its first frame).
 */
public class QiniuVideoUploader implements VideoUploader.VideoUploadEngine {

    private static final String VIDEO_DIR = "video";

    @Override
    public void upload(String filePath, final String objectKey, long fileSize, final UploadHelper.UploadListener callback) {
        BaseUploader.getInstance().upload(VIDEO_DIR, filePath, objectKey, new UploadHelper.UploadListenerAdapter(callback) {
            @Override
            public void onSuccess(String response) {
                JSONObject data = new JSONObject();
                try {
                    JSONObject answer = new JSONObject(response);
                    String url = answer.optString("url", "");
                    data.put(VideoUploader.videoUrlKey, url.length() > 0 ? url : answer.optString("imageurl"));
                } catch (JSONException e) {
                    LogUtil.e("videoUpload", "bad upload answer: " + response);
                }
                super.onSuccess(buildResultJson(data, objectKey));
            }
        });
    }

    @Override
    public String buildResultJson(JSONObject data, String key) {
        try {
            if (!data.has(VideoUploader.videoUrlKey)) {
                data.put(VideoUploader.videoUrlKey, key);
            }
            data.put(VideoUploader.firstImageKey, data.getString(VideoUploader.videoUrlKey) + "?vframe/jpg/offset/0/rotate/auto");
            data.put(VideoUploader.uploadTypeKey, String.valueOf(VideoUploader.UploadType.Qiniu));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    @Override
    public void cancel() {
        BaseUploader.getInstance().cancelAll();
    }

    public void release() {
        cancel();
    }
}
