/*
 * Abstract presenter for a live-stream screen that asks a business API to create a programme,
 * keeps the server reply in createBean and in a cache keyed by the stored openid, optionally
 * shares a link before starting, and closes the programme to open the end screen. The constructor
 * starts a handler loop that saves live progress to the cache every two seconds while the live
 * flag is set. Lifecycle callbacks set the foreground and started flags, which gate starting and
 * resuming. A start requested in the background is deferred until onResume. Network callbacks
 * schedule a delayed resume, and sampler callbacks show or hide an instability notice and report
 * errors. The class is abstract and leaves onCreateFinished, startStreaming and captureFrame to
 * its subclasses.
 */
package com.ralvodor.livestream.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.cache.LiveStreamCacheKeeper;
import com.ralvodor.livestream.activity.business.cache.StreamSample;
import com.ralvodor.livestream.activity.business.bitrate.StreamSampler;
import com.ralvodor.livestream.activity.business.extensionbiz.LiveProgrammeApi;
import com.ralvodor.sharelibrary.base.BitmapCallback;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamEndBean;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.sharelibrary.livestream.LiveStreamShareType;
import com.ralvodor.sharelibrary.livestream.LiveStreamType;
import com.ralvodor.tracker.report.EventReporter;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.data.prefs.SharedPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LiveStreamPresenter implements LiveView.LiveStreamPresenterContract, StreamSampler.Listener {

    /**
     * SDK labels written into error reports: QINIU when this instance is a LivePushPresenter,
     * TENCENT for any other subclass.
     */
    public static final String QINIU = "qiniu";
    public static final String TENCENT = "tencent";
    protected Handler handler;
    protected Context context;
    protected LiveView.LiveStreamView view;
    /**
     * Starts as LiveStreamCreateRequest and is replaced by LiveProgrammeApi whenever the chosen or
     * restored type is richang, so later create and close calls go to that API.
     */
    protected LiveView.LiveStreamBusiness business;
    protected LiveStreamConfig liveStreamConfig;

    /**
     * Null until a create response or a bean passed to onLiveCreated arrives; closeLive and
     * finishWithEnd read createBean.data without checking it.
     */
    protected LiveStreamCreateBean createBean;
    /**
     * Holds the create bean per openid; createLive, the heartbeat and clearCache all key it by the
     * "openid" preference, with "" when that preference is unset.
     */
    protected LiveStreamCacheKeeper cacheKeeper = new LiveStreamCacheKeeper();

    /**
     * Used after the dash in the share content and the end-screen content, as
     * "kindergartenName-channelName".
     */
    protected String channelName = "";
    protected String liveName;
    protected String kindergartenId = "";
    protected String kindergartenName = "";
    protected String classIds = "";
    /**
     * Set to -1 when the live info comes from onLiveCreated rather than from startLive.
     */
    protected int gradeLevel;

    //回到前台 恢复播放
    protected boolean pendingResume = false;
    //是否直播中
    protected boolean live = false;

    /**
     * Mirrors the view's timer; retryRunnable skips resuming while it is true.
     */
    protected boolean timerRunning = false;

    // Activity 是否在前台
    protected boolean foreground = true;

    /**
     * True between onStart and onStop; resumeStreaming does nothing while it is false.
     */
    protected boolean started = false;

    /**
     * The heartbeat is posted at once and keeps re-posting itself until onDestroy clears the
     * handler's queue.
     */
    public LiveStreamPresenter(Context context, LiveView.LiveStreamView view) {
        this.context = context;
        this.view = view;
        this.business = new LiveStreamCreateRequest();
        handler = new Handler();
        handler.post(heartbeatRunnable);
    }

    /**
     * No-op here; subclasses can override it.
     */
    @Override
    public void onReset() {

    }

    @Override
    public void share(LiveStreamShareType shareType) {

    }

    /**
     * Only stores the config and the live info and recolours the view when mainColor is non-empty;
     * the cameraPreview and isFrontCamera arguments are not used in this method.
     */
    @Override
    public void startLive(View cameraPreview, LiveStreamConfig liveStreamConfig, boolean isFrontCamera,
        String kid, String kName, String classIds, int gradleLevel, String liveName) {
        this.liveStreamConfig = liveStreamConfig;
        setLiveInfo(kid, classIds, kName, gradleLevel, liveName);
        if (liveStreamConfig != null && !TextUtils.isEmpty(liveStreamConfig.mainColor)) {
            view.setMainColor(liveStreamConfig.mainColor,liveStreamConfig.mainTextColor);
        }
    }

    /**
     * A null bean means there is nothing to restore, so the cache is cleared and disabled.
     */
    @Override
    public void onLiveCreated(LiveStreamCreateBean bean) {
        if (bean == null) {
            clearCache();
            return;
        }
        // A richang programme must be closed through LiveProgrammeApi, so business is switched
        // before any later close call.
        if ((bean.data.liveStreamType != null) && (bean.data.liveStreamType == LiveStreamType.richang)) {
            business = new LiveProgrammeApi();
        }
        if ((bean.data.orientationType != null) && (bean.data.orientationType == LiveStreamOrientationType.portrait)) {
            view.switchToPortrait();
        }
        this.createBean = bean;
        // The bean takes the config most recently passed to startLive, replacing whatever config
        // it carried.
        this.createBean.data.liveStreamConfig = liveStreamConfig;
        setLiveInfo(bean.data.kindergartenId, bean.data.classIds, bean.data.kindergartenName, -1, createBean.data.name);

        startLive();
    }

    /**
     * Sends a Umeng event carrying the programme id as "tv_id", or "" when no create bean with
     * data exists yet.
     */
    private void trackEvent(int eventIdRes) {
        HashMap<String, String> map = new HashMap<String, String>();
        String id = (createBean == null || createBean.data == null) ? "" : String.valueOf(createBean.data.programmeId);
        map.put("tv_id", id);
        UmengUtils.track(context, eventIdRes, map);
    }

    private void setLiveInfo(String kid, String classIds, String kName, int gradleLevel, String liveName) {
        this.gradeLevel = gradleLevel;
        this.liveName = liveName;
        this.kindergartenId = kid;
        this.kindergartenName = kName;
        this.classIds = classIds;
    }

    /**
     * Finishes a start that startLive deferred while in the background; the isLive check keeps an
     * already running stream from being started twice.
     */
    @Override
    public void onResume() {
        foreground = true;
        if (pendingResume && !isLive()) {
            pendingResume = false;
            startLive();
        }
    }

    @Override
    public void onPause() {
        foreground = false;
    }

    /**
     * Removing every callback stops both the heartbeat and any pending network retry.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * An exit needs a confirmation unless the streaming time, read as "h:m:s", shows under 30
     * seconds. For example "00:00:12" parses to 0, 0 and 12, so no confirmation is needed, while
     * "00:01:05" fails on minutes. Parts that do not parse count as 0, and a time with fewer than
     * three parts keeps the confirmation.
     */
    @Override
    public void onBackPressed() {
        if (isLive() || (createBean != null)) {
            String streamingTime = view.getStreamingTime();
            boolean needConfirm = true;
            if (!TextUtils.isEmpty(streamingTime)) {
                String[] time = streamingTime.split(":");
                if ((time.length > 2)
                    && (ColorUtils.parseInt(time[0], 0) <= 0) && (ColorUtils.parseInt(time[1], 0) <= 0) && (
                    ColorUtils.parseInt(time[2], 0) < 30)) {
                    needConfirm = false;
                }
            }
            view.showExitDialog(needConfirm);
        } else {
            view.finishLive();
        }
    }

    /**
     * Needs createBean to be set. A response that parses but is not successful finishes nothing
     * and shows no toast, and only a transport failure shows the error toast.
     */
    @Override
    public void closeLive(boolean quit) {
        business.closeProgramme(createBean.data.programmeId, quit, new HttpCallback() {
            @Override
            public void onSuccess(int status, String json) {
                LiveStreamEndBean endBean = GsonUtil.fromJson(json, LiveStreamEndBean.class);
                if (endBean != null && endBean.isSuccess()) {
                    finishWithEnd(endBean);
                }
            }

            @Override
            public void onFailure(int status, Throwable e) {
                reportError(e);
                view.showToast(R.string.bm_live_stream_create_tips_error_close);
            }

            // Reports with start and end both set to the same timestamp.
            private void reportError(Throwable e) {
                long millis = TimeTracker.now();
                String message = (e == null) ? "Unknown error" : e.toString();
                String sdkType = isLivePush() ? QINIU : TENCENT;
                trackError(millis, millis, "ERROR_CLOSE_LIVE", message, sdkType);
            }

        });
    }

    /**
     * Copies the share fields from the create bean into the end bean before opening the end
     * screen. The live screen is finished even when endBean.data is null; in that case no end
     * screen opens.
     */
    private void finishWithEnd(LiveStreamEndBean endBean) {
        if (endBean.data != null) {
            endBean.data.programmeId = createBean.data.programmeId;
            endBean.data.shareUrl = createBean.data.shareUrl;
            endBean.data.testChannel = createBean.data.testChannel;
            endBean.data.shareTitle = "[回放]" + createBean.data.name;
            endBean.data.shareContent = String
                .format("%s-%s", kindergartenName, channelName);

            Bundle args = new Bundle();
            args.putSerializable("INTENT_LIVE_STREAM_END", endBean);
            view.gotoLiveEnd(context, args);
        }
        view.finishLive();
    }

    /**
     * The grade, channel and kindergarten name are copied into finals before the request, so the
     * async callbacks use the values from call time. A null orientation counts as horizontal, and
     * only portrait is sent as non-horizontal.
     */
    @Override
    public void createLive(String title, LiveStreamType selectedType,
        LiveStreamOrientationType orientationType,
        boolean testChannel, LiveStreamShareType shareType) {
        view.showProgress();
        this.liveName = title;
        final int grade = gradeLevel;
        final String channel = channelName;
        final String kName = kindergartenName;
        final boolean horizontal =
            orientationType == null || !(orientationType == LiveStreamOrientationType.portrait);

        if ((selectedType != null) && (selectedType == LiveStreamType.richang)) {
            this.business = new LiveProgrammeApi();
        }
        this.business.createProgramme(grade, classIds, kindergartenId, horizontal, liveName,
            new HttpCallback() {
                @Override
                public void onSuccess(int status, String json) {
                    view.dismissProgress();
                    LiveStreamCreateBean responseData = GsonUtil
                        .fromJson(json, LiveStreamCreateBean.class);
                    // Any response that does not parse, is not successful or has no data falls
                    // through to onFailure(0, null) below, which shows the exit dialog.
                    if (responseData != null && responseData.isSuccess()
                        && responseData.data != null) {
                        // createBean is stored before the ban and forbidden checks, so even a
                        // refused programme leaves it set, which onBackPressed uses to decide on
                        // the exit dialog.
                        createBean = responseData;

                        if (createBean.data.isBan()) {
                            view.showBanDialog();
                            return;
                        }

                        if (createBean.data.isForbidden()) {
                            view.showForbiddenDialog();
                            return;
                        }

                        // The client-side choices are written into the bean before caching so a
                        // restored bean carries them. Cache errors are only printed, so they never
                        // block the start below.
                        try {
                            createBean.data.kindergartenId = kindergartenId;
                            createBean.data.kindergartenName = kindergartenName;
                            createBean.data.classIds = classIds;
                            createBean.data.channelName = channel;
                            createBean.data.testChannel = testChannel;
                            createBean.data.liveStreamConfig = liveStreamConfig;
                            createBean.data.liveStreamType = selectedType;
                            createBean.data.orientationType = orientationType;
                            String openId = SharedPrefs.getString("openid", "");
                            cacheKeeper.save(openId, createBean);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // With no share the stream starts at once. Otherwise a frame is captured
                        // first and its URL is used as the share image.
                        if (shareType == LiveStreamShareType.none) {
                            startLive();
                            return;
                        }

                        captureFrame(new BitmapCallback<String>() {
                            @Override
                            public void onResult(String url) {
                                String shareUrl = buildShareUrl(createBean.data.shareUrl);
                                String shareTitle = "[正在直播]" + createBean.data.name;
                                // Share content is "name-channel", e.g. "A-B"; with an empty
                                // channel it reads "A-".
                                String content = String.format("%s-%s", kName, channel);
                                
                                if (shareType == LiveStreamShareType.wechat) {
                                    view.shareWechat(shareUrl, shareTitle, url, content, shareResultListener);
                                    trackEvent(R.string.event_Tv_Share_Before_Live);
                                } else if (shareType == LiveStreamShareType.quan) {
                                    view.shareQuan(shareUrl, shareTitle, url, content, shareResultListener);
                                    trackEvent(R.string.event_Tv_Share_Before_Live);
                                } else if (shareType == LiveStreamShareType.qq) {
                                    view.shareQQ(shareUrl, shareTitle, url, content, shareResultListener);
                                    trackEvent(R.string.event_Tv_Share_Before_Live);
                                } else {
                                    startLive();
                                }
                            }
                        });
                        return;
                    }
                    onFailure(0, (Throwable) null);
                }

                @Override
                public void onFailure(int status, Throwable e) {
                    view.dismissProgress();
                    view.showConfirmExitDialog(R.string.bm_live_stream_create_tips_error_create);
                }
            });
    }

    /**
     * Streaming restarts only when all of these hold: foreground, between onStart and onStop,
     * live, and, for an Activity context, not finishing.
     */
    @Override
    public void resumeStreaming() {
        if (!foreground) {
            return;
        }
        if (!started) {
            return;
        }
        if (!isLive()) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        startStreaming();
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        started = false;
    }

    @Override
    public LiveStreamCreateBean getCreateBean() {
        return createBean;
    }

    @Override
    public void setLive(boolean live) {
        this.live = live;
    }

    @Override
    public boolean isLive() {
        return live;
    }

    /**
     * The view's timer is started or stopped with the same value, so the flag and the on-screen
     * timer stay in step.
     */
    @Override
    public void setTimerRunning(boolean timerRunning) {
        this.timerRunning = timerRunning;
        view.startTimer(this.timerRunning);
    }

    @Override
    public boolean isTimerRunning() {
        return timerRunning;
    }

    /**
     * Clears this user's cached bean, then disables the keeper. Exceptions are only printed.
     */
    @Override
    public void clearCache() {
        try {
            String openId = SharedPrefs.getString("openid", "");
            cacheKeeper.clear(openId);
            cacheKeeper.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing before posting merges rapid network changes into one retry 600 ms after the last
     * one; the same applies to the mobile case below.
     */
    @Override
    public void onNetworkUsingWifi() {
        if (!isLive()) {
            return;
        }
        view.hideNetworkDisconnectedTips();
        view.showUsingWifiNetworkTips();
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, 600);
    }

    @Override
    public void onNetworkUsingMobile() {
        if (!isLive()) {
            return;
        }
        view.hideNetworkDisconnectedTips();
        view.showUsingMobileNetworkTips();
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, 600);
    }

    /**
     * Only shows the notice; no retry is scheduled until a Wi-Fi or mobile network is reported.
     */
    @Override
    public void onNetworkDisconnected() {
        if (!isLive()) {
            return;
        }
        view.showNetworkDisconnectedTips();
    }

    @Override
    public void showToast(int messageResId) {
        view.showToast(messageResId);
    }

    /**
     * Needs at least three samples, because the report window runs from the first sample's time to
     * the third's; the whole list's string form becomes the message.
     */
    @Override
    public void onDegraded(List<StreamSample> matches) {
        view.showUnstableStream();
        LogUtil.e("直播网络不稳定，上报不稳定数据");
        long startMillis = matches.get(0).getTime();
        long endMillis = matches.get(2).getTime();
        String type = "ERROR_STREAM_UNSTABLE";
        String message = String.valueOf(matches);
        String sdkType = isLivePush() ? QINIU : TENCENT;
        trackError(startMillis, endMillis, type, message, sdkType);
    }

    @Override
    public void onRecovered(List<StreamSample> matches) {
        view.hideUnstableStream();
    }


    /**
     * With no create bean, or no data in it, the stream id, URL and name are sent as empty strings
     * while kindergartenId is still filled in.
     */
    @Override
    public void trackError(long startMillis, long endMillis, String type, String message, String sdkType) {

        LiveStreamCreateBean bean = getCreateBean();
        String streamId = "";
        String streamUrl = "";
        String streamName = "";

        if ((bean != null) && (bean.data != null)) {
            streamId = String.valueOf(bean.data.programmeId);
            streamUrl = bean.data.rtmpPushUrl == null ? "" : bean.data.rtmpPushUrl;
            streamName = bean.data.name == null ? "" : bean.data.name;
        }

        EventReporter.getInstance().report(

            "event_tv_android_error_msg",
            startMillis,
            endMillis,

            buildErrorParams(
                "event_tv_android_error_msg",
                kindergartenId,
                streamUrl,
                streamId,
                streamName,
                type,
                message,
                sdkType
            )
        );
    }


    UMShareListener shareCallback = new ShareCallback();
    /**
     * Passed to every share call made from createLive; it receives this presenter.
     */
    UMShareListener shareResultListener = new ShareResultListener(this);

    /**
     * Share listener that only logs and toasts the error message; it does not start the stream.
     */
    private class ShareCallback implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtil.info("Live stream share succuss");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtil.e("Live stream share error: " + throwable);
            ToastUtils.show(throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtil.e("Live stream share cancel");
        }
    }

    protected String appendSize(String url, String w, String h) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("width", w);
        builder.appendQueryParameter("height", h);
        return builder.toString();
    }

    // Resumes streaming after a network change unless the timer is already running
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isTimerRunning()) {
                resumeStreaming();
            }
        }
    };

    // Periodically saves the live state while streaming
    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLive()) {
                saveLiveCache();
            }
            // Re-posts every time, not only while live, so the loop keeps running until onDestroy
            // clears the handler.
            handler.postDelayed(this, 2 * 1000);
        }
    };

    /**
     * liveTime records the elapsed streaming time and millisTime the wall-clock time of the save.
     * The bean is saved again under the current openid.
     */
    private void saveLiveCache() {
        if ((createBean != null) && (createBean.data != null)) {
            createBean.data.liveTime = view.getStreamingTimeInMillis();
            createBean.data.millisTime = System.currentTimeMillis();
            String openId = SharedPrefs.getString("openid", "");
            cacheKeeper.save(openId, createBean);
        }
    }

    private Map<String, String> buildErrorParams(String eventName, String kid, String streamUrl, String streamId,
        String streamName, String errorType, String errorMessage, String sdkType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("kid", kid);
        map.put("stream_url", streamUrl);
        map.put("stream_id", streamId);
        map.put("stream_name", streamName);
        map.put("error_type", errorType);
        map.put("error_message", errorMessage);
        map.put("sdk_type", sdkType);
        return map;
    }

    /**
     * An empty link yields "". Otherwise a "fromShare" query parameter taken from a string
     * resource is appended.
     */
    private String buildShareUrl(String shareUrl) {
        if (TextUtils.isEmpty(shareUrl)) {
            return "";
        }
        Uri uri = Uri.parse(shareUrl);
        String fromShare = context.getString(R.string.event_Tv_Share_Link_Teacher);
        Uri newUri = uri.buildUpon().appendQueryParameter("fromShare", fromShare).build();
        String url = newUri.toString();
        LogUtil.e(url);
        return url;
    }

    /**
     * Chooses the SDK label for error reports by the concrete subclass.
     */
    private boolean isLivePush() {
        return (this instanceof LivePushPresenter);
    }

    /** Whether the server records the programme, as its create response says. */
    protected boolean recording;
    /** The camera's largest zoom value once the streaming SDK reports it. */
    protected int maxZoom;
    /** Set while the programme's stream is set up on the live screen; cleared when it stops. */
    private boolean liveCreated = false;

    @Override
    public void startLive() {
        // In the background the start waits for onResume.
        if (!foreground) {
            pendingResume = true;
            return;
        }
        // onCreateFinished is where the subclass sets up its stream once the screen is in the
        // foreground.
        onCreateFinished();
    }

    /**
     * Only clears the set-up flag; the live and timer flags change through onStreamingChanged.
     */
    @Override
    public void stopLive() {
        setLiveCreated(false);
    }

    /**
     * Keeps the live flag and the timer in step with what the SDK reports, so the heartbeat saves
     * only while streaming.
     */
    @Override
    public void onStreamingChanged(boolean streaming) {
        setLive(streaming);
        setTimerRunning(streaming);
    }

    @Override
    public void refreshStreamingState() {
        // The SDK is ready again (e.g. back from the background): a set-up live streams again.
        if (isLiveStarted() && !isLive() && foreground) {
            startStreaming();
        }
    }

    public void setLiveCreated(boolean liveCreated) {
        this.liveCreated = liveCreated;
    }

    /**
     * Reports the liveCreated flag that setLiveCreated sets and stopLive clears.
     */
    public boolean isLiveStarted() {
        return liveCreated;
    }
}
