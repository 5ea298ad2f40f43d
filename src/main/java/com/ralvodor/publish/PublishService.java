/*
 * Keeps an outbox of pending posts, uploads each entry's pictures or video one entry at a time,
 * then submits the post to the server and moves on to the next entry. The queue is read back from
 * SharedPrefs in onCreate and, after nearly every change, written back and broadcast locally so an
 * outbox screen can mirror it. An entry comes in through onStartCommand and goes to startUpload,
 * then through uploadNextImage (once per picture) or through uploadVideo and
 * onVideoUploadFinished, and ends in submitPublish. PublishResponseHandler then calls
 * finishPublish on success or handleError on failure, and both pick the next waiting entry.
 * currentPublish, currentImage and isUploading are shared by these steps and by the cancel, pause
 * and restart broadcasts, and most steps lock on publishQueue while changing them; statu is set to
 * 0 when queued, 1 when started, 3 when paused and -1 when failed.
 */
package com.ralvodor.publish;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.LogVideoInfo;
import com.ralvodor.bean.PublishSuccessParseBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.BackgroundExecutor;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager;
import com.ralvodor.http.VideoUploadManager;
import com.ralvodor.module.integral.util.TaskRewardUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.tracker.traffic.TrafficStats;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.uploadvideo.UploadVideoParseBean;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.CrashHandler;
import com.ralvodor.util.DeviceUtils;
import com.ralvodor.util.FileNameUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.NotificationHelper;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.video.VideoCompressor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started, never bound: onBind returns null, so callers drive it only with start intents and local
 * broadcasts.
 */
public class PublishService extends Service {

    /**
     * Set to the service in onCreate and read by the static uploadHandler, which needs a context
     * for LocalBroadcastManager; it is null until the service has been created.
     */
    private static Context appContext;
    /**
     * Entry now being uploaded or submitted, or null when idle; onStartCommand starts a new upload
     * only when this is null and isUploading is false, and cancel compares its pTempTimeid with
     * the cancelled entry's.
     */
    public volatile ChatdetailPublish currentPublish;
    private final String tag = "PublishService";
    /**
     * Ordered outbox whose order matches the 1-based SharedPrefs keys written by saveAndBroadcast;
     * restart always begins at index 0, and the list doubles as the lock for queue and
     * current-entry changes.
     */
    private ArrayList<ChatdetailPublish> publishQueue;
    GsonBuilder gson;
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Picture or video being uploaded, always taken as the head of currentPublish.images; the
     * verify methods move it to imagesloaded once its server URL is known.
     */
    private Image currentImage;
    private CrashHandler videoLogger = CrashHandler.getInstance();
    private LogVideoInfo videoLogInfo;
    /**
     * Copied from the start intent; uploadNextImage switches image compression on only when both
     * are true.
     */
    private boolean showImage, singleImage;
    private boolean isPublish = true;
    /**
     * Indexes into imagesloaded of local pictures that reached submitPublish without an
     * uploadname; handleError replaces it with a new empty list.
     */
    private ArrayList<Integer> failedImageIndexes = new ArrayList<Integer>();
    private String lastError = "";
    private long videoStartTime, uploadStartTime, assembleTime, lastCheckTime, unusedTime;
    long publishTime;
    private boolean unusedFlag;
    /**
     * isActive is set false by cancel and pause and true by onStartCommand; isRestarting is set by
     * restart and cleared by cancel and pause. Both are static, so they can be read without a
     * service instance.
     */
    public static boolean isActive = true, isRestarting;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * first initializes this class. Any message, whatever its what code, sends a restart broadcast
     * marked operByUser, which actionReceiver treats as a user restart; appContext must be set by
     * then.
     */
    public static Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.e("UploadPicContainsKey", "  PublishService.uploadHandler  LocalBroadcastManager.");
            Intent intent = new Intent().setAction("android.ralvodor.publishdetail.restart");
            intent.putExtra("operByUser", true);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    };
    /**
     * Handles cancel, pause and restart while holding the queue lock, so they never interleave
     * with startUpload or finishPublish on the queue. The filter also lists CONNECTIVITY_CHANGE,
     * but no branch matches it; the empty PublishSuccessParseBean is posted for every action
     * received, that one included.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (publishQueue) {
                long startTime = System.currentTimeMillis();
                PublishSuccessParseBean s = new PublishSuccessParseBean();
                if ("android.ralvodor.publishdetail.cancel".equals(intent.getAction())) {
                    // Cancelling the running entry stops all three uploaders, and finishPublish
                    // with stopUpload true removes it without starting another; cancelling a
                    // queued entry removes every queue entry with the same pTempTimeid and saves.
                    if (intent != null && intent.getSerializableExtra("chatdetailPublish") != null) {
                        isActive = false;
                        isRestarting = false;
                        ChatdetailPublish publish = (ChatdetailPublish) intent
                                .getSerializableExtra("chatdetailPublish");
                        if (currentPublish != null && publish.pTempTimeid == currentPublish.pTempTimeid) {
                            BaseUploader.getInstance().pause();
                            UploadManager.getInstance().cancelUpload();
                            VideoUploadManager.getInstance().pauseUpload();
                            isUploading = false;
                            finishPublish(currentPublish, true);
                        } else {
                            for (int i = 0; i < publishQueue.size(); i++) {
                                ChatdetailPublish temp = publishQueue.get(i);
                                if (temp.pTempTimeid == publish.pTempTimeid) {
                                    publishQueue.remove(temp);
                                    // Stepping back after a removal keeps the loop from skipping
                                    // the element that shifted into slot i. Example: ids 5, 7, 7
                                    // and a cancel of 7: at i=1 the first 7 goes, i drops to 0 and
                                    // returns to 1, and the second 7 goes too.
                                    i--;
                                }
                            }
                            saveAndBroadcast(publishQueue, 1, true, false);
                        }
                    }
                    // The delete toast shows unless the sender passes popToast false.
                    if (intent.getBooleanExtra("popToast", true)) {
                        ToastUtils.show(getString(R.string.publish_delete_success));
                    }
                }
                // Pause acts only while an entry is running: it stops the uploaders, marks the
                // current entry and every queued entry 3, saves, and clears currentPublish so a
                // later start intent can begin a new upload.
                if ("android.ralvodor.publishdetail.pause".equals(intent.getAction())) {
                    if (currentPublish != null) {
                        isActive = false;
                        isRestarting = false;
                        BaseUploader.getInstance().pause();
                        UploadManager.getInstance().cancelUpload();
                        VideoUploadManager.getInstance().pauseUpload();
                        currentPublish.statu = 3;
                        isUploading = false;
                        for (int i = 0; i < publishQueue.size(); i++) {
                            ChatdetailPublish pause = publishQueue.get(i);
                            pause.statu = 3;
                        }
                        saveAndBroadcast(publishQueue, 1, true, false);
                        currentPublish = null;
                    }
                    // Read by the picture upload callback: a null result while this is false
                    // clears the picture's uploadname, and any other outcome resets it to false.
                    cancelledByUser = intent.getBooleanExtra("operByUser", false);
                }
                EventBus.post(s);
                // Restart needs a non-empty queue; it sets every entry back to 0, failed ones
                // included, and always resumes from the head of the queue, marking it 1. The
                // upload starts only when no chain is marked as running.
                if ("android.ralvodor.publishdetail.restart".equals(intent.getAction())) {
                    if (publishQueue.size() > 0) {
                        BaseUploader.getInstance().resume();
                        VideoUploadManager.getInstance().resumeUpload();
                        isRestarting = true;
                        for (int i = 0; i < publishQueue.size(); i++) {
                            ChatdetailPublish restart = publishQueue.get(i);
                            restart.statu = 0;
                        }
                        currentPublish = publishQueue.get(0);
                        currentPublish.statu = 1;
                        saveAndNotify(publishQueue);
                        if (!isUploading) {
                            LogUtil.error("publish=========loadvideo");
                            startUpload(currentPublish);
                        }
                    }
                    cancelledByUser = intent.getBooleanExtra("operByUser", false);
                }
            }
        }
    };
    /**
     * True from startUpload until a finish, an error or a server response clears it; it keeps
     * onStartCommand and restart from starting a second upload chain beside the running one.
     */
    boolean isUploading = false;
    /**
     * pTempTimeid values whose submit request is in flight; submitPublish returns early for an id
     * found here, and every server response or failure clears the whole list.
     */
    private ArrayList<Number> submittingTimeIds = new ArrayList<Number>();
    /**
     * pTempTimeid values the server accepted, kept for the life of the service instance;
     * submitPublish finishes such an entry without sending it again.
     */
    private ArrayList<Number> completedTimeIds = new ArrayList<Number>();
    /**
     * Time of the last saved picture progress, so progress is persisted and broadcast at most
     * about once every 300 ms.
     */
    long lastProgressTime;
    private boolean cancelledByUser = false;
    Gson gsons;

    /**
     * Rebuilds the queue from SharedPrefs: the count key gives n and entries are read from
     * OUTBOX_DETAIL_KEY plus 1 through n, so a count of 3 reads the keys ending in 1, 2 and 3.
     * Entries for which PublishParser returns null are dropped, and SharedPrefs.init must run
     * before these reads. The receiver is registered with LocalBroadcastManager, so only
     * broadcasts sent inside this app process reach it.
     */
    @Override
    public void onCreate() {
        long startTime = System.currentTimeMillis();
        super.onCreate();
        appContext = this;
        LogUtil.i("ralvodor", getClass().getName() + "___onCreate()__");
        gson = new GsonBuilder();
        gsons = gson.disableHtmlEscaping().create();
        publishQueue = new ArrayList<ChatdetailPublish>();
        SharedPrefs.init(this);
        synchronized (publishQueue) {
            int count = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0);
            for (int i = 1; i <= count; i++) {
                String jsonString = SharedPrefs.getString(AppConstants.OUTBOX_DETAIL_KEY + i, "");
                ChatdetailPublish publish = PublishParser.parse(jsonString);
                if (null != publish) publishQueue.add(publish);
            }
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mFilter.addAction("android.ralvodor.publishdetail.cancel");
            mFilter.addAction("android.ralvodor.publishdetail.pause");
            mFilter.addAction("android.ralvodor.publishdetail.restart");
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, mFilter);
        }
    }

    /**
     * Adds or replaces the entry carried in the intent and starts uploading it if nothing is
     * running; a null intent only marks the service active. The entry's statu is reset to 0 and
     * the current traffic counter is stored as the baseline for reportTraffic.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long startTime = System.currentTimeMillis();
        isActive = true;
        if (intent != null) {
            showImage = intent.getBooleanExtra("isShowImg", false);
            singleImage = intent.getBooleanExtra("isSingleImg", false);
            isPublish = intent.getBooleanExtra("isPublish", true);
            ChatdetailPublish chatDetail = (ChatdetailPublish) intent.getSerializableExtra("chatdetailPublish");
            if (null != chatDetail) {
                LogUtil.d("启动服务", "isuploading=" + isUploading + ",chatdetailPublish.timelineid=" + chatDetail.timelineid + ", publishs.size()=" + publishQueue.size());
                chatDetail.statu = 0;
                chatDetail.traffic = TrafficStats.getTraffic(this);
                // A non-negative publishIdFromOutBox replaces the entry at that queue position in
                // place, keeping its order, so it has to be a valid index whenever the queue is
                // non-empty; with -1 or an empty queue the entry is appended. Example: queue A, B,
                // C with index 1 becomes A, new, C.
                int fromOutIndexBox = intent.getIntExtra("publishIdFromOutBox", -1);
                if (fromOutIndexBox < 0 || publishQueue.size() == 0) {
                    publishQueue.add(chatDetail);
                } else {
                    publishQueue.remove(fromOutIndexBox);
                    publishQueue.add(fromOutIndexBox, chatDetail);
                }
                // Both branches act the same, so whatever sendnow holds, the queue is saved, the
                // notification shown and the upload started when idle.
                if (intent.getBooleanExtra("sendnow", true)) {
                    saveAndNotify(publishQueue);
                    if (currentPublish == null && !isUploading) {
                        startUpload(chatDetail);
                    }
                } else {
                    saveAndNotify(publishQueue);
                    if (currentPublish == null && !isUploading) {
                        startUpload(chatDetail);
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Because && binds tighter than ||, this reads as (current entry set and not failed) or (no
     * current entry and a non-empty list); in either case the sending notification is shown before
     * the queue is saved and broadcast.
     */
    private void saveAndNotify(ArrayList<ChatdetailPublish> chatdetailPublishs) {
        if (currentPublish != null && currentPublish.statu != -1 || (currentPublish == null && chatdetailPublishs != null && chatdetailPublishs.size() > 0)) {
            NotificationHelper.getInstance(this).show(NotificationHelper.PUBLISH_ID, getString(R.string.noti_title), getString(R.string.noti_send), new Intent(this, OutBoxActivity.class));
        }
        saveAndBroadcast(chatdetailPublishs, 1, true, false);
    }


    /**
     * Persists and broadcasts the given list while holding its lock. With ifSave the count is
     * written first and then each entry as JSON under 1-based keys; keys beyond a smaller count
     * stay in SharedPrefs but are never read, since onCreate stops at the count. Example: a queue
     * dropping from 3 to 2 entries leaves the third key in place with a count of 2. Without ifSave
     * only a progress broadcast is sent and nothing is stored.
     */
    private void saveAndBroadcast(ArrayList<ChatdetailPublish> publishs, int type, boolean ifSave, boolean isEnd) {
        synchronized (publishs) {
            long startTime = System.currentTimeMillis();
            if (ifSave) {
                int count = publishs.size();
                SharedPrefs.putInt(AppConstants.OUTBOX_COUNT_KEY, count);
                int index = 1;
                for (int i = 0; i < publishs.size(); i++) {
                    ChatdetailPublish pub = publishs.get(i);
                    // Type 0, used by onDestroy, stores every entry with status 3, so each one is
                    // restored as paused.
                    if (type == 0) {
                        pub.statu = 3;
                    }
                    String jsonPublishs = gsons.toJson(pub);
                    SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + index, jsonPublishs);
                    LogUtil.e("ffmpeg", "updateSPOutbox=====> is save" + jsonPublishs);
                    index++;
                }
                // isEnd, passed only by finishPublish, adds an ENDUPDATE broadcast after the usual
                // viewUpdate; both carry the whole list.
                if (isEnd) {
                    Intent intentUpdate = new Intent().setAction("android.ralvodor.publishdetail.viewUpdate");
                    intentUpdate.putExtra("chatdetailPublishs", publishs);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intentUpdate);
                    LogUtil.i(tag, "PUBLISH_BR_ACTION_UPDATE");

                    Intent intentEnd = new Intent().setAction("android.ralvodor.publishdetail.ENDUPDATE");
                    intentEnd.putExtra("chatdetailPublishs", publishs);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intentEnd);
                    LogUtil.i(tag, "PUBLISH_ACTION_ENDUPDATE");
                } else {
                    Intent intent = new Intent().setAction("android.ralvodor.publishdetail.viewUpdate");
                    intent.putExtra("chatdetailPublishs", publishs);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    LogUtil.i(tag, "PUBLISH_ACTION_ENDUPDATE");
                }
            } else {
                Intent intent = new Intent().setAction("android.ralvodor.publishdetail.viewprogressUpdate");
                intent.putExtra("chatdetailPublishs", publishs);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    /**
     * Removes currentPublish from the queue (callers pass it as pub), saves with isEnd and clears
     * the current entry. Unless stopUpload is set it starts the first entry still marked 0 or 1,
     * skipping paused (3) and failed (-1) ones. The notification is cancelled last, after any next
     * upload has begun.
     */
    private void finishPublish(ChatdetailPublish pub, boolean stopUpload) {
        synchronized (publishQueue) {
            long startTime = System.currentTimeMillis();
            isUploading = false;
            publishQueue.remove(currentPublish);
            saveAndBroadcast(publishQueue, 1, true, true);
            currentPublish = null;
            if (!stopUpload) {
                for (int i = 0; i < publishQueue.size(); i++) {
                    if (publishQueue.get(i).statu == 0
                            || publishQueue.get(i).statu == 1) {
                        currentPublish = publishQueue.get(i);
                        startUpload(currentPublish);
                        break;
                    }
                }
            }
            NotificationHelper.getInstance(this).cancel(NotificationHelper.PUBLISH_ID);
        }
    }

    /**
     * Marks pub as current and running (statu 1) and sets isUploading before any callback can
     * fire. A non-empty image list is saved and its head becomes currentImage; an entry with a
     * video goes to uploadVideo, otherwise pictures go through uploadNextImage. An empty list goes
     * straight to submitPublish, and a null list runs neither branch.
     */
    private void startUpload(ChatdetailPublish pub) {
        synchronized (publishQueue) {
            long startTime = System.currentTimeMillis();
            isUploading = true;
            currentPublish = pub;
            currentPublish.statu = 1;
            if (currentPublish.images != null && currentPublish.images.size() > 0) {
                saveAndBroadcast(publishQueue, 1, true, false);
                currentImage = currentPublish.images.get(0);
                LogUtil.e("no_hasVideo", "===>" + currentImage.path);
                // For a video entry the video is expected as one of the images: the picture loop
                // compares each next head with sendVideoPath and comes back here when it reaches
                // it.
                if (currentPublish.isHasSendVideo) {
                    videoLogInfo = new LogVideoInfo();
                    videoLogInfo.videoUrl = currentPublish != null ? currentPublish.sendVideoPath : "";
                    uploadVideo();
                    LogUtil.i("currFinishUploadSet", "loadVideoData()" + currentImage.path);
                } else {
                    uploadNextImage();
                    LogUtil.i("currFinishUploadSet", "loadFileData()" + currentImage.path);
                }
            }
            if (currentPublish.images != null && currentPublish.images.size() == 0) {
                submitPublish();
            }
        }
    }

    /**
     * Uploads currentImage and, from the callback, moves on to the next head of
     * currentPublish.images until the list is empty, then submits. currentPublish is added to
     * VideoCompressor.publishList on every call, so once per picture.
     */
    private void uploadNextImage() {
        synchronized (publishQueue) {
            VideoCompressor.publishList.add(currentPublish);
            uploadStartTime = System.currentTimeMillis();
            if (showImage && singleImage) {
                UploadManager.getInstance().setCompressImages(true);
            } else {
                UploadManager.getInstance().setCompressImages(false);
            }
            String path = null;
            if (currentImage != null) {
                path = currentImage.path;
            }
            // A head whose path is already a URL needs no upload: it moves to imagesloaded as it
            // is and the next head is taken by recursion, which stops when no image is left.
            if (currentImage != null && ColorUtils.isUrl(currentImage.path)) {
                currentPublish.images.remove(currentImage);
                currentPublish.imagesloaded.add(currentImage);
                if (!ClickGuard.isEmpty(currentPublish.images)) {
                    currentImage = currentPublish.images.get(0);
                    uploadNextImage();
                }
            } else {
                // Each step inside the callbacks re-checks currentImage and currentPublish,
                // because pause, cancel and the failure handlers set them to null.
                UploadManager.getInstance().upload(path, currentImage.isCompress, currentPublish, new UploadManager.UploadCallback() {
                    @Override
                    public void onSuccess(UploadImageParseBean result) {
                        LogUtil.e("tempFile", "errorPublish();www" + result);
                        if (currentImage != null) {
                            String timelineid = currentImage.timelineid;
                            String checkinid = currentImage.checkinid;
                            // A null result while the user did not cancel clears the picture's
                            // uploadname; a non-null result, or a user cancel, consumes the
                            // cancelledByUser flag instead.
                            if (result == null && !cancelledByUser) {
                                currentImage.uploadname = "";
                            } else {
                                cancelledByUser = false;
                            }
                        }
                        if (currentImage != null && currentPublish != null) {
                            String timelineid = currentImage.timelineid;
                            String checkinid = currentImage.checkinid;
                            if (currentPublish.images != null && currentPublish.images.size() > 0) {
                                if (result == null || TextUtils.isEmpty(result.url)) {
                                    currentImage.uploadname = "";
                                }
                                // Only while the network is connected is the result checked
                                // against currFinishUploadMap: by hash when the result carries
                                // one, otherwise by path unless the uploader type is Qiniu.
                                // Offline, the entry fails through handleUploadFailure and the
                                // loop ends here.
                                if (NetworkUtil.isNetworkConnected(PublishService.this)) {
                                    if (result != null) {
                                        if (!TextUtils.isEmpty(result.hash)) {
                                            verifyUploadedHash(currentPublish.currFinishUploadMap, currentImage.path, result.hash, currentPublish.pTempTimeid, result.imageurl);
                                            LogUtil.e("tempFile", "添加成功" + result.hash + result.imageurl + "" + currentImage.path);
                                        } else {
                                            LogUtil.e("tempFile", "删除成功" + result.hash + result.imageurl + "" + currentImage.path);
                                        }
                                        if (TextUtils.isEmpty(result.hash) && BaseUploader.getInstance().getUploadType() != BaseUploader.UploadType.Qiniu) {
                                            verifyUploadedPath(currentPublish.currFinishUploadMap, currentImage.path, currentPublish.pTempTimeid, result.imageurl);
                                        }
                                        LogUtil.e("", "网络正常");
                                    }
                                } else {
                                    handleUploadFailure();
                                    return;
                                }
                                // With no image URL the path check still runs with an empty URL,
                                // which drops matching map entries but leaves the picture in
                                // images.
                                if (result == null || (result != null && TextUtils.isEmpty(result.imageurl))) {
                                    if (currentPublish != null && currentImage != null) {
                                        verifyUploadedPath(currentPublish.currFinishUploadMap, currentImage.path, currentPublish.pTempTimeid, "");
                                    }
                                }
                                // A picture leaves images only if a verify method moved it;
                                // otherwise the head read next is the same picture and it is
                                // uploaded again.
                                currentImage = null;
                                if (currentPublish != null) {
                                    if (currentPublish.images == null || currentPublish.images.size() == 0) {
                                        submitPublish();
                                    } else {
                                        currentImage = currentPublish.images.get(0);
                                        LogUtil.v("上传到又拍云", "image=" + String.valueOf(currentImage));
                                        // Reaching the video's own path sends the entry back
                                        // through startUpload, which takes the video branch.
                                        if (currentPublish.isHasSendVideo && currentImage.path.equals(currentPublish.sendVideoPath)) {
                                            startUpload(currentPublish);
                                        } else {
                                            uploadNextImage();
                                        }
                                    }
                                    // Saved and broadcast after each picture, so listeners see the
                                    // moved picture and the new head.
                                    saveAndBroadcast(publishQueue, 1, true, false);
                                }
                            }
                        } else {
                            // Reached when currentImage or currentPublish is null when the
                            // callback runs; isUploading is set false after the failure handler
                            // returns.
                            handleUploadFailure();
                            isUploading = false;
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        handleUploadFailure();
                    }
                }, new UploadManager.ProgressCallback() {
                    @Override
                    public boolean equals(Object o) {
                        return super.equals(o);
                    }

                    @Override
                    public void onProgress(float percent) {
                        if (currentImage != null) {
                            // percent is used as a fraction of totalSize: 0.25 of a totalSize of
                            // 4000 gives uploadSize 1000, with the cast dropping any fraction.
                            currentImage.uploadSize = (int) (percent * 1.0f * currentImage.totalSize);
                        }
                        if (currentPublish != null) {
                            currentPublish.resetProgress();
                        }
                        // The 300 ms gap throttles the SharedPrefs writes and broadcasts, which
                        // would otherwise run on every progress tick.
                        if (System.currentTimeMillis() - lastProgressTime > 300) {
                            saveAndBroadcast(publishQueue, 1, true, false);
                            lastProgressTime = System.currentTimeMillis();
                        }
                    }
                });
            }
        }
    }

    /**
     * Matches an upload result by hash against currFinishUploadMap, whose keys are a path joined
     * to pTempTimeid and whose values are hashes. The key uses the first path in
     * currVerificationImage when that file is non-empty, else imagePath; path /a.jpg with id 42
     * gives /a.jpg42. On a match the map entry is removed, one verification path is consumed when
     * imageUrl is given, and currentImage moves from images to imagesloaded with imageUrl as
     * uploadname. It returns true at the first match and false when the map is null or nothing
     * matches; the caller ignores it.
     */
    public boolean verifyUploadedHash(ConcurrentHashMap<String, String> currFinishUploadMap, String imagePath, String Hash, long pTempTimeid, String imageUrl) {
        ArrayList<String> currVerificationImage = currentPublish.currVerificationImage;
        String mimageurl = null, tempPath = null;
        if (currVerificationImage.size() > 0) {
            mimageurl = currVerificationImage.get(0);
        }
        String urlPath = imagePath + pTempTimeid;
        LogUtil.e("seletetempFile", "====>" + mimageurl);
        File tempFile = null;
        if (!TextUtils.isEmpty(mimageurl)) {
            tempFile = new File(mimageurl);
        }
        if (TextUtils.isEmpty(mimageurl) || tempFile.length() < 1) {
            tempPath = imagePath + pTempTimeid;
        } else {
            tempPath = mimageurl + pTempTimeid;
        }
        if (currFinishUploadMap != null) {
            Set<Map.Entry<String, String>> entrySet = currFinishUploadMap.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Both branches do the same work, so any entry whose value equals the hash
                // matches, whatever its key; removing entries while iterating is allowed because
                // ConcurrentHashMap iterators are weakly consistent.
                if (tempPath.equals(key) && Hash.equals(value)) {
                    if(!TextUtils.isEmpty(imageUrl)){
                        if( currentPublish.currVerificationImage.size() > 0){
                            currentPublish.currVerificationImage.remove(0);
                        }
                    }
                    currFinishUploadMap.remove(entry.getKey());
                    if (currentPublish != null && currentImage != null) {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            LogUtil.e("hash", "4====>" + containsImagePath(currentPublish.images, currentImage.path));
                            // The move happens only while the picture is still in images, so a
                            // second verification of the same picture changes nothing.
                            if (containsImagePath(currentPublish.images, currentImage.path)){
                                Image tempImage = currentImage;
                                currentPublish.images.remove(currentImage);
                                currentImage.uploadname = imageUrl;
                                currentPublish.imagesloaded.add(tempImage);
                                LogUtil.e("hash", "5====>"+Hash );
                            }
                        }
                    }
                    return true;
                } else if (Hash.equals(value)) {
                    if (!TextUtils.isEmpty(imageUrl) && currentPublish.currVerificationImage.size() > 0) {
                        currentPublish.currVerificationImage.remove(0);
                    }
                    currFinishUploadMap.remove(entry.getKey());
                    if (currentPublish != null && currentImage != null) {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            LogUtil.e("hash", "4====>" + containsImagePath(currentPublish.images, currentImage.path));
                            if (containsImagePath(currentPublish.images, currentImage.path)){
                                Image tempImage = currentImage;
                                currentPublish.images.remove(currentImage);
                                currentImage.uploadname = imageUrl;
                                currentPublish.imagesloaded.add(tempImage);
                                LogUtil.e("hash", "5====>"+Hash );
                            }
                        }
                    }
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Path-based counterpart of verifyUploadedHash, with the same key rule plus a null-file check
     * before reading the length. An entry whose key equals that key, or imagePath plus
     * pTempTimeid, is removed and ends the search with true. Every entry visited before such a
     * match is removed as well, so with no match the map is emptied: two unmatched entries leave
     * it empty and return true, while an empty map returns false.
     */
    public boolean verifyUploadedPath(ConcurrentHashMap<String, String> currFinishUploadMap, String imagePath, long pTempTimeid, String imageUrl) {
        ArrayList<String> currVerificationImage = currentPublish.currVerificationImage;
        String mimageurl = null, tempPath = null;
        File tempfile = null;
        if (currVerificationImage.size() > 0) {
            mimageurl = currVerificationImage.get(0);
        }
        String urlPath = imagePath + pTempTimeid;
        if (!TextUtils.isEmpty(mimageurl)) {
            tempfile = new File(mimageurl);
        }
        if (TextUtils.isEmpty(mimageurl) || tempfile == null || tempfile.length() < 1) {
            tempPath = imagePath + pTempTimeid;
        } else {
            tempPath = mimageurl + pTempTimeid;
        }
        if (currFinishUploadMap != null) {
            boolean removed = false;
            Set<Map.Entry<String, String>> entrySet = currFinishUploadMap.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                String urlPaths = entry.getKey();
                String value = entry.getValue();
                // This branch consumes a verification path even when imageUrl is empty; the other
                // two consume one only when a URL is given.
                if (tempPath.equals(urlPaths)) {
                    currFinishUploadMap.remove(entry.getKey());
                    if (currentPublish.currVerificationImage.size() > 0) {
                        currentPublish.currVerificationImage.remove(0);
                    }
                    if (currentPublish != null && currentImage != null) {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            LogUtil.e("hash", "4====>" + containsImagePath(currentPublish.images, currentImage.path));
                            if (containsImagePath(currentPublish.images, currentImage.path)) {
                                Image tempImage = currentImage;
                                currentPublish.images.remove(currentImage);
                                currentImage.uploadname = imageUrl;
                                currentPublish.imagesloaded.add(tempImage);
                            }
                        }
                    }
                    return true;
                } else if (urlPath.equals(urlPaths)) {
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if( currentPublish.currVerificationImage.size() > 0){
                            currentPublish.currVerificationImage.remove(0);
                        }
                    }
                    currFinishUploadMap.remove(entry.getKey());
                    if (currentPublish != null && currentImage != null) {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            LogUtil.e("hash", "4====>" + containsImagePath(currentPublish.images, currentImage.path));
                            if (containsImagePath(currentPublish.images, currentImage.path)){
                                Image tempImage = currentImage;
                                currentPublish.images.remove(currentImage);
                                currentImage.uploadname = imageUrl;
                                currentPublish.imagesloaded.add(tempImage);
                            }
                        }
                    }
                    return true;
                } else {
                    // Each non-matching entry, when a URL is given, also consumes one verification
                    // path, so several can go in one call; the picture itself moves at most once,
                    // since containsImagePath fails after the first move.
                    if (!TextUtils.isEmpty(imageUrl) && currentPublish.currVerificationImage.size() > 0) {
                        currentPublish.currVerificationImage.remove(0);
                    }
                    if(currFinishUploadMap.size() > 0){
                        currFinishUploadMap.remove(entry.getKey());
                    }
                    if (currentPublish != null && currentImage != null) {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            LogUtil.e("hash", "4====>" + containsImagePath(currentPublish.images, currentImage.path));
                            if (containsImagePath(currentPublish.images, currentImage.path)) {
                                Image tempImage = currentImage;
                                currentPublish.images.remove(currentImage);
                                currentImage.uploadname = imageUrl;
                                currentPublish.imagesloaded.add(tempImage);
                            }
                        }
                    }
                    removed = true;
                }
            }
            return removed;
        } else {
            return false;
        }
    }

    /**
     * Linear search for a picture with exactly this path; any exception, such as from a null list,
     * a null element or a null path to compare, is swallowed and gives false.
     */
    public boolean containsImagePath(ArrayList<Image> images, String currentImagePath) {
        boolean flag = false;
        try {
            int size = images.size();
            for (int i = 0; i < size; i++) {
                Image image = images.get(i);
                String path = image.path;
                if (currentImagePath.equals(path)) {
                    flag = true;
                    return flag;
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * A video uploaded on an earlier try (pUploadVideoUrl set) is submitted at once. Otherwise it
     * is compressed on BackgroundExecutor, and the compressor's callback passes the result to the
     * main looper, where the upload path is chosen and onVideoUploadFinished runs.
     */
    private void uploadVideo() {
        VideoCompressor.publishList.add(currentPublish);
        if (currentPublish != null && !TextUtils.isEmpty(currentPublish.pUploadVideoUrl)) {
            submitPublish();
        } else {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    VideoCompressor.getInstance().compressVideo(currentPublish.sendVideoPath, PublishService.this, new VideoCompressor.CompressCallback() {
                        @Override
                        public synchronized void onResult(final String videoPath, final int result) {
                            if (currentPublish != null) {
                                currentPublish.videoStatus = 1;
                            }
                            if (VideoCompressor.compressingPaths != null) {
                                VideoCompressor.compressingPaths.clear();
                            }
                            LogUtil.e("videoUpload", "uploadvideoSize " + "videoPath" + videoPath + "   " + "result：" + result);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Result 1 from the compressor calls the video
                                        // uploader's resume, which starts nothing, and pushes a
                                        // progress broadcast.
                                        if (result == 1) {
                                            VideoUploadManager.getInstance().resumeUpload();
                                            broadcastProgress();
                                        }
                                        // An existing non-empty output file is used as it is;
                                        // otherwise the path is rebuilt under
                                        // StorageUtils.getRootDir() in tempCompress, named by
                                        // FileNameUtil from the original video path. Any exception
                                        // here falls back to the path the compressor reported.
                                        String path = videoPath;

                                        File file = new File(videoPath);
                                        if (file.exists() && file.length() > 0) {
                                            path = videoPath;
                                        } else {
                                            path = StorageUtils.getRootDir() + File.separator + "tempCompress/" + FileNameUtil.toFileName(currentPublish.sendVideoPath);
                                        }
                                        LogUtil.e("videoUpload", "CompressVideoUpload" + "==" + "onVideoCompressFinish path=" + path + "");
                                        onVideoUploadFinished(path, result);
                                    } catch (Exception e) {
                                        onVideoUploadFinished(videoPath, result);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }


    /**
     * Sends the queue as a progress update without writing it to SharedPrefs, unlike
     * saveAndBroadcast with ifSave.
     */
    public void broadcastProgress() {
        if (publishQueue != null) {
            Intent intentUpdate = new Intent().setAction("android.ralvodor.publishdetail.viewprogressUpdate");
            intentUpdate.putExtra("chatdetailPublishs", publishQueue);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentUpdate);
        }
    }

    /**
     * Compressor result 200 is treated as an unsupported video: a toast is shown and a cancel
     * broadcast for the current entry is sent, which actionReceiver handles by stopping the
     * uploaders and removing the entry. Any other result uploads the file at path with the current
     * device timestamp.
     */
    public void onVideoUploadFinished(String path, int result) {
        videoStartTime = System.currentTimeMillis();
        long time = DeviceUtils.getTimestamp();
        if (result == 200) {
            ToastUtils.show(getString(R.string.mediaselect_video_not_support));
            Intent intentCancel = new Intent().setAction("android.ralvodor.publishdetail.cancel");
            intentCancel.putExtra("chatdetailPublish", currentPublish);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentCancel);
            LogUtil.e("ffmpeg", "h265 video==cancel======>");
        } else {
            VideoUploadManager.getInstance().upload(path, time, new VideoUploadManager.VideoUploadCallback() {
                long lastUpdateTime = 0;

                @Override
                public void onProgress(float percent) {
                    LogUtil.e("VideoException", "percent===>" + percent);
                    long currentTime = System.currentTimeMillis();
                    // Throttled to one progress save and broadcast per 200 ms, measured from the
                    // callback's own lastUpdateTime.
                    if (currentTime - lastUpdateTime > 200) {
                        if (currentImage != null) {
                            currentImage.uploadSize = (int) (percent * currentImage.totalSize);
                        }
                        if (currentPublish != null) {
                            currentPublish.resetProgress();
                        }
                        saveAndBroadcast(publishQueue, 1, true, false);
                        lastUpdateTime = currentTime;
                    }
                }

                @Override
                public void onComplete(UploadVideoParseBean result) {
                    LogUtil.e("VideoException", "===>" + result.exception + "==" + result.videoUrl);
                    // On success the video URL, thumbnail, file size, width x height and duration
                    // in whole seconds are stored; a videoDuration of 65300 gives "65". Submission
                    // follows only when images is null or holds exactly one item.
                    if (result.exception == null && currentPublish != null) {
                        currentPublish.pUploadVideoUrl = result.videoUrl;
                        currentPublish.pUploadVideoThum = result.thumbUrl;
                        File videoFile = new File(path);
                        currentPublish.pUplaodVideoSize = videoFile.length();
                        Image image = new Image(path);
                        image.isVideo = true;
                        image.checkVideoWidth();
                        currentPublish.pUploadOriginalDefinition = image.width + "x" + image.height;
                        currentPublish.pUploadVideoLength = image.videoDuration / 1000 + "";
                        if (currentPublish.images == null || (currentPublish.images != null && currentPublish.images.size() == 1)) {
                            LogUtil.i("publishDetail", "loadFileData(timelineId)===>>>UploadServer();" + currentPublish);
                            submitPublish();
                        }
                    } else {
                        // Failure marks the entry with error 1005 and hands the result and its
                        // exception to the crash handler's video log.
                        handleError(1005);
                        videoLogInfo.videoResult = "" + result;
                        videoLogger.setVideoInfo(videoLogInfo);
                        videoLogger.handleException(false, result.exception, getApplicationContext());
                    }
                }
            });
        }
    }


    /**
     * Marks the current entry failed with a message chosen from the error code, saves, and starts
     * the first entry still marked 0, 3 or 1, so paused entries are resumed here although
     * finishPublish skips them. Unknown codes, including -1 from an unparsed response, get the
     * default message. Unlike handleUploadFailure it does not clear currentPublish first, so with
     * nothing left to start it still points at the failed entry.
     */
    private void handleError(int error) {
        synchronized (publishQueue) {
            long startTime = System.currentTimeMillis();
            isUploading = false;
            failedImageIndexes = new ArrayList<Integer>();
            if (currentPublish == null) {
                return;
            }
            // The notification switches to the error text before the queue is saved.
            NotificationHelper.getInstance(this).show(NotificationHelper.PUBLISH_ID, getString(R.string.noti_title), getString(R.string.noti_error), new Intent(this, OutBoxActivity.class));
            currentPublish.statu = -1;
            switch (error) {
                case 1001:
                    currentPublish.errorinfo = getString(R.string.publish_requesterrorl);
                    break;
                case 1002:
                    currentPublish.errorinfo = getString(R.string.publish_jsonerror);
                    break;
                case 1003:
                    currentPublish.errorinfo = getString(R.string.publish_servererror);
                    break;
                case 1004:
                    currentPublish.errorinfo = getString(R.string.publish_upyunerror);
                    break;
                case 1011:
                    currentPublish.errorinfo = getString(R.string.publish_video_outofmemory);
                    break;
                case 10010:
                    currentPublish.errorinfo = getString(R.string.publish_networkerror);
                    break;
                case 1005:
                    currentPublish.errorinfo = getString(R.string.publish_upvideoerror);
                    break;
                default:
                    currentPublish.errorinfo = getString(R.string.publish_defaulterror);
                    break;
            }
            saveAndBroadcast(publishQueue, 1, true, false);
            for (int i = 0; i < publishQueue.size(); i++) {
                if (publishQueue.get(i).statu == 0
                        || publishQueue.get(i).statu == 3
                        || publishQueue.get(i).statu == 1) {
                    currentPublish = publishQueue.get(i);
                    startUpload(currentPublish);
                    break;
                }
            }
        }
    }

    /**
     * Failure path for picture uploads: a fixed message, the error notification and a save, then
     * currentPublish is cleared and the first entry marked 0, 3 or 1 is started. It takes no lock
     * itself.
     */
    private void handleUploadFailure() {
        long startTime = System.currentTimeMillis();
        isUploading = false;
        if (currentPublish == null) {
            return;
        }
        NotificationHelper.getInstance(this).show(NotificationHelper.PUBLISH_ID, getString(R.string.noti_title), getString(R.string.noti_error), new Intent(this, OutBoxActivity.class));
        currentPublish.statu = -1;
        currentPublish.errorinfo = getString(R.string.publish_dongtai_fail);
        saveAndBroadcast(publishQueue, 1, true, false);
        currentPublish = null;
        for (int i = 0; i < publishQueue.size(); i++) {
            if (publishQueue.get(i).statu == 0
                    || publishQueue.get(i).statu == 3
                    || publishQueue.get(i).statu == 1) {
                currentPublish = publishQueue.get(i);
                startUpload(currentPublish);
                break;
            }
        }
    }

    /**
     * Builds the final request from imagesloaded and sends it to one of three endpoints, with
     * responseListener taking the reply. Videos are skipped; remote pictures keep their path and
     * stored size, uploaded ones use uploadname and measured width x height, and local ones
     * without an uploadname are recorded in failedImageIndexes and left out. Example: uploaded
     * pictures a and b of 640x480 and 800x600 give vpic "a,b" and sizes "640x480,800x600" once the
     * trailing commas are cut.
     */
    private void submitPublish() {
        if (currentPublish != null) {
            assembleTime = System.currentTimeMillis();
            StringBuilder vpic = new StringBuilder();
            StringBuilder sizes = new StringBuilder();
            for (int i = 0; i < currentPublish.imagesloaded.size(); i++) {
                Image tempImage = currentPublish.imagesloaded.get(i);
                if (!tempImage.isVideo) {
                    Image image = currentPublish.imagesloaded.get(i);
                    if (ColorUtils.isUrl(image.path)) {
                        vpic.append(image.path).append(",");
                        sizes.append(image.size).append(",");
                    } else {
                        image.checkImageWidth();
                        if (TextUtils.isEmpty(image.uploadname)) failedImageIndexes.add(i);
                        if (!TextUtils.isEmpty(image.uploadname)) {
                            vpic.append(image.uploadname).append(",");
                            sizes.append(image.width).append("x").append(image.height).append(",");
                        }
                    }
                }
            }
            if (vpic.length() > 0) {
                vpic = new StringBuilder(vpic.substring(0, vpic.length() - 1));
            }
            if (sizes.length() > 0) {
                sizes = new StringBuilder(sizes.substring(0, sizes.length() - 1));
            }
            LogUtil.i(tag, "UPyunUpdate" + "(String" + "," + "String)," + "size=" + sizes + "," + "vpic=" + vpic);
            currentPublish.pUploadVpic = vpic.toString();
            currentPublish.pUploadSize = sizes.toString();
            // Having loaded images but nothing to post, neither a video URL nor any picture, is
            // treated as network error 10010.
            if (TextUtils.isEmpty(currentPublish.pUploadVideoUrl) && TextUtils.isEmpty(currentPublish.pUploadVpic)
                    && currentPublish.imagesloaded.size() > 0) {
                handleError(10010);
                ToastUtils.showTextRes(R.string.publish_check_net_error);
                return;
            }
            // An entry that has a video but no uploaded video URL also fails with 10010 instead of
            // being posted without it.
            if (currentPublish.isHasSendVideo && TextUtils.isEmpty(currentPublish.pUploadVideoUrl)) {
                handleError(10010);
                ToastUtils.showTextRes(R.string.publish_check_net_error);
                return;
            }
            // A request already in flight for this entry stops a second submit; the id is recorded
            // only while the network is connected.
            if (currentPublish != null && submittingTimeIds.contains(currentPublish.pTempTimeid)) {
                LogUtil.e("currUploadingDetail", "====>" + (submittingTimeIds.contains(currentPublish.pTempTimeid)));
                return;
            }
            if (currentPublish != null && submittingTimeIds != null) {
                if (NetworkUtil.isNetworkConnected(PublishService.this)) {
                    submittingTimeIds.add(currentPublish.pTempTimeid);
                }
            }
            // An entry the server already accepted is finished without sending it again, and with
            // stopUpload true no further entry is started.
            if (currentPublish != null && completedTimeIds.contains(currentPublish.pTempTimeid)) {
                finishPublish(currentPublish, true);
                return;
            }
            if (currentPublish != null) {
                String tempPhoto = currentPublish.pUploadVideoUrl;
                RequestParams params = new RequestParams();
                params.put("title", currentPublish.pTitle);
                params.put("content", currentPublish.pContent);
                params.put("video_url", currentPublish.pUploadVideoUrl);
                params.put("video_thum", currentPublish.pUploadVideoThum);
                params.put("video_size", currentPublish.pUplaodVideoSize);
                params.put("video_length", currentPublish.pUploadVideoLength);
                params.put("original_definition", currentPublish.pUploadOriginalDefinition);
                params.put("topicId", currentPublish.topicId);
                // Style "5" goes to the community endpoint with timelineid as plate_id and the
                // picture fields named pics and pic_sizes.
                if ("5".equals(currentPublish.pStyle)) {
                    params.put("plate_id", currentPublish.timelineid);
                    params.put("pics", currentPublish.pUploadVpic);
                    params.put("pic_sizes", currentPublish.pUploadSize);
                    HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_post_add, params, responseListener);
                } else {
                    params.put("style", currentPublish.pStyle);
                    params.put("type", "2");// 此处默认传值2
                    params.put("vipcs", currentPublish.pUploadVpic);
                    params.put("sizes", currentPublish.pUploadSize);
                    params.put("insuranceid", currentPublish.pInsuranceid);
                    // A single target (no pKid, no PreventKid and a pCheckinid without a comma)
                    // uses the single endpoint with checkinid; anything else uses the multi
                    // endpoint with checkinids and pKid, else PreventKid, as kid. Example:
                    // pCheckinid "12,15" always takes the multi endpoint.
                    if (TextUtils.isEmpty(currentPublish.pKid)
                            && currentPublish.pCheckinid.contains(",") == false
                            && TextUtils.isEmpty(currentPublish.PreventKid)) {
                        LogUtil.i("teacher_add", "+++" + params.toString());
                        params.put("checkinid", currentPublish.pCheckinid);
                        HttpManager.getInstance().requestServer3Get(R.string.teacher_timelineadd, params, responseListener);
                    } else {
                        params.put("checkinids", currentPublish.pCheckinid);
                        if (!TextUtils.isEmpty(currentPublish.pKid)) {
                            params.put("kid", currentPublish.pKid);
                        } else {
                            params.put("kid", currentPublish.PreventKid);
                        }
                        LogUtil.i("teacher_all", params.toString());
                        HttpManager.getInstance().requestServer3Get(R.string.teacher_timelineadds, params, responseListener);
                    }
                }
                // The video statistics event fires whenever the request carries a video URL,
                // before any response arrives.
                if (!TextUtils.isEmpty(tempPhoto)) {
                    UmengUtils.onEvent(this, getString(R.string.event_send_timeline_with_video));
                }
            }

        }
    }


    /**
     * Reports upload traffic when the device counter has grown since the baseline stored in
     * onStartCommand; the value sent is the current reading, not the difference, so a baseline of
     * 1000 and a reading of 1500 report 1500. The event name depends on whether the entry has a
     * video, and every error is swallowed.
     */
    public void reportTraffic() {
        try {
            if (currentPublish != null) {
                long newTraffic = TrafficStats.getTraffic(this);
                if ((newTraffic - currentPublish.traffic) > 0) {
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("trafficvalue", newTraffic + "");
                    if (currentPublish.isHasSendVideo) {
                        UmengUtils.onEvent(this, getString(R.string.event_video_upload_traffic), parameters);
                    } else {
                        UmengUtils.onEvent(this, getString(R.string.event_bigimage_upload_traffic), parameters);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Dispatches on the request id, which is the string resource id passed with each request; a
     * null parse result becomes errcode -1 and goes to handleError. On errcode 0 the id goes into
     * completedTimeIds before finishPublish, because finishPublish clears currentPublish;
     * finishPublish with stopUpload false then starts the next waiting entry.
     */
    private class PublishResponseHandler extends HttpCallback {
        @Override
        public void onSuccess(int requestId, String urlString) {
            PublishSuccessParseBean result = GsonUtil.fromJson(urlString, PublishSuccessParseBean.class);

            int errcode = result == null ? -1 : result.errcode;
            String statusMessage = result == null ? null : result.errmsg;
            reportTraffic();
            switch (requestId) {
                case R.string.teacher_timelineadd:
                    isUploading = false;
                    if (errcode == 0) {
                        if (currentPublish != null) {
                            completedTimeIds.add(currentPublish.pTempTimeid);
                        }
                        finishPublish(currentPublish, false);
                        submittingTimeIds.clear();
                        String successMessage = getString(R.string.publish_success);
                        // A non-zero delta from the server replaces the plain success text with
                        // the reward text showing that delta.
                        if (result != null && result.delta != 0) {
                            successMessage = getString(R.string.mybeimiao_reward_simple, String.valueOf(result.delta));
                        }
                        ToastUtils.show(successMessage);
                        TaskRewardUtils.completeTask(3);
                    } else {
                        handleError(errcode);
                        submittingTimeIds.clear();
                        try {
                            ToastUtils.showText(statusMessage);
                        } catch (Exception e) {
                        }
                    }
                    break;

                // Same flow as the single-target case; only the order of completing task 3 and
                // showing the toast differs.
                case R.string.teacher_timelineadds:
                    isUploading = false;
                    if (errcode == 0) {
                        if (currentPublish != null) {
                            completedTimeIds.add(currentPublish.pTempTimeid);
                        }
                        finishPublish(currentPublish, false);
                        submittingTimeIds.clear();
                        String successMessage = getString(R.string.publish_success);
                        if (result != null && result.delta != 0) {
                            successMessage = getString(R.string.mybeimiao_reward_simple, String.valueOf(result.delta));
                        }
                        TaskRewardUtils.completeTask(3);
                        ToastUtils.show(successMessage);
                    } else {
                        handleError(errcode);
                        submittingTimeIds.clear();
                        try {
                            ToastUtils.showText(statusMessage);
                        } catch (Exception e) {
                        }
                    }
                    break;
                // Community posts also post "5" on the EventBus and use their own success text,
                // with no reward text and no task completion.
                case R.string.api_teacher_post_add:
                    isUploading = false;
                    if (errcode == 0) {
                        if (currentPublish != null) {
                            completedTimeIds.add(currentPublish.pTempTimeid);
                        }
                        EventBus.post("5");
                        finishPublish(currentPublish, false);
                        submittingTimeIds.clear();
                        String successMessage = getString(R.string.publish_dongtai_success);
                        ToastUtils.show(successMessage);
                    } else {
                        handleError(errcode);
                        submittingTimeIds.clear();
                    }
                    break;
                // Any other request id only clears the in-flight ids and the running flag.
                default:
                    submittingTimeIds.clear();
                    isUploading = false;
                    break;
            }
            // Posted for every response, and null when the body did not parse.
            EventBus.post(result);
        }

        @Override
        public void onFailure(int requestId, Throwable error) {
            super.onFailure(requestId, error);
            reportTraffic();
            handleError(10010);
            submittingTimeIds.clear();
            EventBus.post(new PublishSuccessParseBean());
        }
    }

    /**
     * One handler instance serves all three endpoints; requestId tells their responses apart.
     */
    private HttpCallback responseListener = new PublishResponseHandler();


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Unregisters the receiver, then saves every entry with status 3 (type 0) so the next onCreate
     * restores them as paused, and empties the in-memory list; that save also sends a viewUpdate
     * broadcast.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        saveAndBroadcast(publishQueue, 0, true, false);
        if (publishQueue != null) {
            publishQueue.clear();
        }
    }
}
