/*
 * Presenter for a video screen: it reads an intent describing either a community post video or a
 * class chat video, derives a local cache file name from the video url, and decides whether to
 * show the cached copy, stream online, or download into the cache. Download progress and results
 * are kept in public fields (progress, downloadState, videoStatus) and reported to the view as
 * integer message codes through downloadSendMsg. Server status replies enter through
 * parseStatusResponse, which may change videoStatus and start a download. processIntent must run
 * first, since fileName, videoUrl and the beans it sets are used by every later method.
 */
package com.ralvodor.video.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.http.BackgroundExecutor;
import com.ralvodor.http.DownloadCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.TbsVideo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.util.NetworkUtil;

/**
 * Mutable state shared between the UI thread, background copy tasks and download callbacks, read
 * by the view when it handles a message code.
 */
public class VideoDownloadPresent {

    VideoDownloadView view;
    /**
     * Message codes passed as the first argument to view.downloadSendMsg.
     */
    public static final int MSG_START = 4;
    public static final int MSG_PROGRESS = 5;
    public static final int MSG_SUCCESS = 10005;
    public static final int MSG_FAILURE = 10006;
    public static final int MSG_STATUS_CHANGED = 1231;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DONE = 3;
    public int progress;
    /**
     * Starts at 1, a state with no named constant; onDownloadClick handles it the same as
     * STATE_DOWNLOADING.
     */
    public int downloadState = 1;
    /**
     * Set by openStream from the response header; HttpURLConnection reports -1 when the length is
     * unknown.
     */
    public long contentLength = 0;
    public boolean playable;
    public String fileName;
    Context context;
    public boolean enabled = true;
    /**
     * Set by playVideo when it has to download before it can play.
     */
    public boolean needPlayAfterDownload;
    public ClassChatDetailBean chatBean;
    public JsCommunityParseBean communityBean;
    public JsCommunityParseBean.MyVideo communityVideo;
    /**
     * One of "1", "2" or "3"; "3" lets playVideo use the cache, while "2" and "1" only show toasts
     * 2 and 3.
     */
    public String videoStatus;
    public String videoUrl;
    public String memoryId;
    public String timelineId;
    public boolean isHuati;
    public boolean isCommunityClick;
    public boolean canShare;
    public String thumbUrl;
    public String shareContent;
    public String uniqueId;
    /**
     * The value 3 skips the status checks in processIntent and downloads straight away.
     */
    public int from;
    public boolean isBigImage;
    private String videoDefinition;
    VideoDownloadApi service;
    /**
     * Seeded from the "download" extra and set again when the user taps download before the file
     * is ready.
     */
    public boolean pendingPlay;

    /**
     * The view is cast to Context, so it must be a Context subclass, or construction fails with
     * ClassCastException.
     */
    public VideoDownloadPresent(VideoDownloadView view) {
        this.view = view;
        this.context = (Context) view;
        this.service = new VideoDownloadApi(this);
    }

    public void processIntent(final Intent intent) {
        videoDefinition = intent.getStringExtra("video_definition");
        memoryId = intent.getStringExtra("memoryId");
        isBigImage = intent.getBooleanExtra("isBigImageAct", false);
        isHuati = intent.getBooleanExtra("ishuati", false);
        canShare = intent.getBooleanExtra("canshare", false);
        from = intent.getIntExtra("from", 0);
        pendingPlay = intent.getBooleanExtra("download", false);
        chatBean = (ClassChatDetailBean) intent.getParcelableExtra("bean");
        communityBean = (JsCommunityParseBean) intent.getSerializableExtra("COMMUNITY_JSCOMMUNITYPARSEBEAN");

        // Community branch: needs both the flag and the serialized bean; otherwise control falls
        // to the class chat branch.
        if (isHuati && communityBean != null) {// huati video
            isCommunityClick = intent.getBooleanExtra("COMMUNITY_JS_CLICK", false);
            communityVideo = communityBean.video;
            // The status is forced to "1" before it is read, so in this branch a missing cache
            // file with from not 3 leads to the retry path below.
            communityVideo.video_status = "1";
            thumbUrl = communityVideo.video_thum;
            videoUrl = communityVideo.video_url;

            view.setTextVideoLength(communityVideo.video_length);
            // cache file name is built from the last 20 characters of the url
            fileName = communityVideo.video_url.length() <= 20 ? communityVideo.video_url
                    : communityVideo.video_url.substring(communityVideo.video_url.length() - 20);
            fileName = ColorUtils.appendSuffix(fileName, ".mp4");

            videoStatus = communityVideo.video_status;
            shareContent = communityBean.share_content;

            view.loadImageViewThum(communityVideo.video_thum);

            // A non-empty file here counts as already downloaded: state becomes done and status
            // "3" with no network call.
            File f = new File(StorageUtils.getStorageDir(context) + "/VideoCache/" + fileName);
            if (f.exists() && f.length() > 0) {
                downloadState = STATE_DONE;
                videoStatus = "3";
                view.setViewByStatus();
            } else {

                // When from is 3 or the status is null, the status checks are skipped and a fresh
                // download starts.
                if (from != 3 && videoStatus != null) {
                    view.setViewByStatus();
                    if ("3".equals(videoStatus)) {
                        // When getSDCardDir returns "", the video is streamed instead of
                        // downloaded.
                        if (NetworkUtil.getSDCardDir().equals("")) {
                            playOnline();
                        } else {
                            startHttpDownload(communityVideo.video_url);
                        }
                    } else if ("1".equals(videoStatus)) {
                        retryDownload(communityVideo.video_url);
                    }
                } else {
                    view.setViewByStatus();
                    startHttpDownload(communityVideo.video_url);
                }
            }

            LogUtil.debug(VideoDownloadPresent.class.getSimpleName() + " processBiz()",
                    "video_url=" + communityVideo.video_url
                            + ",video_status=" + videoStatus
                            + ",from=" + from
                            + ",f.exists()=" + f.exists()
                            + ",Utils.getSDCardDir()=[" + NetworkUtil.getSDCardDir() + "]"
            );

        } else {// classchat video
            if (chatBean != null) {
                if (!TextUtils.isEmpty(chatBean.video_url) && chatBean.video_url.contains("qiniu")
                        && !chatBean.video_url.contains("https")) {
                    chatBean.video_url = chatBean.video_url.replace("http", "https");
                }
                view.setTextVideoLength(chatBean.video_length);
                videoUrl = chatBean.video_url;
                view.loadImageViewThum(chatBean.video_thum);

                fileName = chatBean.video_url.length() <= 20 ? chatBean.video_url
                        : chatBean.video_url.substring(chatBean.video_url.length() - 20);
                fileName = ColorUtils.appendSuffix(fileName, ".mp4");
                videoStatus = chatBean.video_status;
                thumbUrl = chatBean.video_thum;
                shareContent = chatBean.content;
                uniqueId = chatBean.unique_id;
                timelineId = chatBean.timelineid;

                File f = new File(StorageUtils.getStorageDir(context) + "/VideoCache/" + fileName);

                LogUtil.error("VideoDownloadPresent", "file: " + f + "lenght：" + f.length());
                if (f.exists() && f.length() > 0) {// exists
                    downloadState = STATE_DONE;
                    videoStatus = "3";
                    view.setViewByStatus();
                } else {
                    if (from != 3 && videoStatus != null) {
                        view.setViewByStatus();
                        if ("3".equals(videoStatus)) {
                            if (NetworkUtil.getSDCardDir().equals("")) {
                                playOnline();
                            } else {
                                // Class chat videos go through startPlayerDownload, which also
                                // updates the download view before downloading.
                                startPlayerDownload(chatBean.video_url);
                            }
                        } else if ("1".equals(videoStatus)) {
                            retryDownload(chatBean.video_url);
                        }
                    } else {
                        view.setViewByStatus();
                        startPlayerDownload(chatBean.video_url);
                    }
                }

                LogUtil.debug(VideoDownloadPresent.class.getSimpleName() + " processBiz()",
                        "video_url=" + chatBean.video_url
                                + ",video_status=" + videoStatus
                                + ",from=" + from
                                + ",f.exists()=" + f.exists()
                                + ",Utils.getSDCardDir()=[" + NetworkUtil.getSDCardDir() + "]"
                );

            } else {
                // With no bean, fileName and videoUrl stay null and only a log is written.
                LogUtil.error(VideoDownloadPresent.class.getSimpleName(), "bean=" + chatBean);
            }
        }

        // Reached after either branch, including the no-bean case.
        view.fromTimealbumShow();
    }

    /**
     * Returns null when connecting or reading fails, after logging; contentLength is updated only
     * when getInputStream succeeds. The caller must close the returned stream.
     */
    public InputStream openStream(String url) {
        InputStream is = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            is = connection.getInputStream();
            contentLength = connection.getContentLength();
        } catch (Exception e) {
            LogUtil.logException("下载失败", e);
        }
        return is;
    }


    /**
     * Copies the cached file into the save directory under the same fileName on a background
     * thread, then posts MSG_SUCCESS or, on IOException, MSG_FAILURE.
     */
    protected void downloadVideo() {
        UmengEventTracker.getInstance().trackKinderVideo(context, 4);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String targetPath = StorageUtils.getSaveDir() + "/" + fileName;
                try {
                    FileUtil.copyFile(context, StorageUtils.getVideoCachePath(context, fileName), targetPath);
                    view.downloadSendMsg(MSG_SUCCESS, 0);
                } catch (IOException e) {
                    view.downloadSendMsg(MSG_FAILURE, 0);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Without permission the copy still runs, but only a failure is reported and the media store
     * step is skipped.
     */
    public void downloadAndSave(final boolean hasPermission) {
        UmengEventTracker.getInstance().trackKinderVideo(context, 4);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String targetPath = StorageUtils.getSaveDir() + "/" + fileName;
                try {
                    FileUtil.copyFile(context, StorageUtils.getVideoCachePath(context, fileName), targetPath);
                    // Success is posted before the media store insert, so the insert's outcome
                    // does not change what the view was told.
                    if (hasPermission) {
                        view.downloadSendMsg(MSG_SUCCESS, 0);
                    }
                } catch (IOException e) {
                    view.downloadSendMsg(MSG_FAILURE, 0);
                    e.printStackTrace();
                    return;
                }

                if (!hasPermission) {
                    return;
                }

                // register the saved copy with the media store
                try {
                    ContentResolver mContentResolver = context.getContentResolver();
                    File f = new File(targetPath);
                    // The current time in milliseconds is used for all three date columns.
                    ContentValues values = buildVideoValues(context, f, System.currentTimeMillis());
                    Uri uri = mContentResolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                    LogUtil.error("videodownload", "loadUri--->" + uri);
                } catch (Throwable e) {
                }

            }
        });
    }

    /**
     * Describes the saved file for a MediaStore insert: title and display name are the file name,
     * the MIME type is fixed to mp4, and size is read from disk when this is called, so the copy
     * must already be complete.
     */
    public ContentValues buildVideoValues(Context ctx, File file, long createDate) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, createDate);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, createDate);
        values.put(MediaStore.Video.Media.DATE_ADDED, createDate);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    /**
     * Downloads url into the video cache path and reports each stage to the view; an empty url
     * only shows toast 1.
     */
    public void startHttpDownload(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                view.showErrorToast(1);
                return;
            }
            // An initial progress message lets the view show the current progress before any
            // callback arrives.
            view.downloadSendMsg(MSG_PROGRESS, 0);
            LogUtil.error("VideoDownloadPresent", "downFile:" + StorageUtils.getVideoCachePath(context, fileName));
            HttpManager.getInstance().uploadFile(url, new File(StorageUtils.getVideoCachePath(context, fileName)), new DownloadCallback() {
                @Override
                public void onProgress(int method, float percent, long total) {
                    // The percent is truncated, e.g. 57.9 becomes 57.
                    progress = ((int) percent);
                    view.downloadSendMsg(MSG_PROGRESS, 0);
                    // Progress events at 90 or above leave the state unchanged, so a first event
                    // of 95 keeps the initial state 1.
                    if (progress < 90) {
                        downloadState = STATE_DOWNLOADING;
                    }
                }

                @Override
                public void onSuccess(int method, String data) {
                    // Completion is reported as MSG_PROGRESS with progress 100 and state done, not
                    // as MSG_SUCCESS.
                    progress = 100;
                    downloadState = STATE_DONE;
                    view.downloadSendMsg(MSG_PROGRESS, 0);
                }

                @Override
                public void onFailure(int method, Throwable throwable) {
                    // downloadState is left as it was, so a failed download can still read as
                    // downloading.
                    view.downloadSendMsg(MSG_FAILURE, 0);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request reach here; later errors arrive
            // through onFailure.
            view.downloadSendMsg(MSG_FAILURE, 0);
            CrashReport.postCatchedException(e);
        }

    }

    /**
     * Every branch updates status through setStatusAndDownload; only a class chat item with a
     * timeline id also sends the new status to the server, after the update, so the value sent is
     * "3" or "2".
     */
    private void updateTimelineStatus(boolean downloadVideo) {

        if (!TextUtils.isEmpty(timelineId)) {// classchat
            setStatusAndDownload(downloadVideo);
            service.updateVideoStatus(timelineId, this.videoStatus);
        } else if (isHuati) {// community
            setStatusAndDownload(downloadVideo);
        } else {// memory
            setStatusAndDownload(downloadVideo);
        }
    }

    /**
     * The url comes from chatBean when present, else from communityVideo, so one of them must be
     * set. MSG_STATUS_CHANGED is posted after the download has been started.
     */
    private void setStatusAndDownload(boolean downloadVideo) {
        if (downloadVideo) {
            videoStatus = "3";
            startHttpDownload(chatBean == null ? communityVideo.video_url : chatBean.video_url);
        } else {
            videoStatus = "2";
        }
        view.downloadSendMsg(MSG_STATUS_CHANGED, 0);
    }

    public void parseStatusResponse(JSONObject response) {
        // A missing or empty "data" array leaves every field unchanged.
        JSONArray dataArray = response.optJSONArray("data");
        if (dataArray != null && dataArray.length() > 0) {
            try {
                // Only the first element is read; optString gives "" for a missing key, which
                // falls to the last branch.
                String statuString = dataArray.getJSONObject(0).optString("status");// get status

                LogUtil.debug(",updateViewAndService()", "statuString=" + statuString);

                // Both "60" and "61" set status "3" and start a download; "51" sets "2"; anything
                // else sets "1".
                if ("60".equals(statuString) || "61".equals(statuString)) {
                    updateTimelineStatus(true);
                } else if ("51".equals(statuString)) {
                    updateTimelineStatus(false);
                } else {
                    videoStatus = "1";
                    view.downloadSendMsg(MSG_STATUS_CHANGED, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void retryDownload(String url) {
        // Delegates with the download flag set, so the url is taken from the beans rather than the
        // argument.
        setStatusAndDownload(true);
    }

    /**
     * Plays from the cache when status is "3" and the file is non-empty, downloading it first if
     * it is missing; other status values show a toast or do nothing.
     */
    public void playVideo(boolean monitor) {
        if ("3".equals(videoStatus)) {
            String path = StorageUtils.getVideoCachePath(context, fileName);
            File file = new File(path);
            LogUtil.error("VideoDownloadPresent", path);
            if (file.exists() && file.length() > 0) {
                Intent intent = new Intent();
                intent.putExtra("pathVideo", path);
                intent.putExtra("isOnLine", false);
                // The same cache path is sent under both "pathVideo" and "path".
                intent.putExtra("path", path);
                intent.putExtra("isRecordEnter", false);
                intent.putExtra("canshare", false);
                intent.putExtra("autostart", true);
                intent.putExtra("video_definition", videoDefinition);
                view.startVideoPlay(intent);
                // The analytics event is logged only when the caller asks for it.
                if (monitor) {
                    UmengUtils.onEvent(context, context.getString(R.string.event_play_video));
                }
            } else {
                LogUtil.error("ffmpeg", "videodownload ==" + videoUrl);
                needPlayAfterDownload = true;
                // Uses videoUrl from processIntent; needPlayAfterDownload is set so the view can
                // start playback once the download finishes.
                startHttpDownload(videoUrl);
            }
        } else if ("2".equals(videoStatus)) {
            view.showErrorToast(2);
        } else if ("1".equals(videoStatus)) {
            view.showErrorToast(3);
        }
    }

    /**
     * Only class chat videos can stream; with no chatBean nothing happens.
     */
    private void playOnline() {
        if (chatBean != null) {
            Intent intent = new Intent();
            intent.putExtra("pathVideo", chatBean.video_url);
            intent.putExtra("isOnLine", true);
            intent.putExtra("bean", chatBean);
            intent.putExtra("from", from);
            intent.putExtra("isRecordEnter", false);
            intent.putExtra("ishuati", isHuati);
            intent.putExtra("canshare", canShare);
            intent.putExtra("video_definition", videoDefinition);
            view.startVideoPlayOnLine(intent);
        }
    }


    /**
     * Saves when the file is ready; in the downloading or initial state it shows toast 4 and marks
     * pendingPlay. Any other state value is ignored.
     */
    public void onDownloadClick(boolean hasPermission) {
        if (downloadState == STATE_DONE) {
            downloadAndSave(hasPermission);
        } else if (downloadState == STATE_DOWNLOADING) {
            view.showErrorToast(4);
            pendingPlay = true;
        } else if (downloadState == 1) {
            view.showErrorToast(4);
            pendingPlay = true;
        }
    }

    private void startPlayerDownload(final String url) {
        // The view is updated before the empty-url check, so it changes even when nothing is
        // downloaded.
        view.setDownloadViewStatus();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Both paths end in startHttpDownload; the TBS check only chooses tryDownload, which also
        // swallows any Throwable.
        if (context != null && TbsVideo.canUseTbsPlayer(context)) {
            tryDownload(url);
        } else {
            startHttpDownload(url);
        }
    }

    private void tryDownload(String url) {
        try {
            startHttpDownload(url);
        } catch (Throwable throwable) {

        }
    }

    /**
     * Passes memoryId from the intent, which may be null if the extra was absent.
     */
    public void deleteMemory() {
        service.deleteMemory(memoryId);
    }

    public void deleteTimeline() {
        // Sends the chat video's url and timeline id to service.addVideoToMemory; needs a non-null
        // chatBean.
        service.addVideoToMemory(chatBean.video_url, chatBean.timelineid);
    }

    /**
     * Forwards the delete result to the view unchanged.
     */
    public void onDeleteResponse(MemoryBabyDeleteParseBean bean) {
        view.responseTimelineDelete(bean);
    }

    public void showErrorToast(int what) {
        view.showErrorToast(what);
    }

    /**
     * Lets the view react once the timeline entry has been added.
     */
    public void onTimelineAdded() {
        view.responseTimelineAdd();
    }
}
