/*
 * Drives a Tencent TXLivePusher camera stream behind the generic LiveStreamPresenter lifecycle.
 * startLive checks that the holder is a TXCloudVideoView, stores the config and builds the pusher
 * with a camera preview and a call-state listener. Once the server's create result is in
 * createBean, onCreateFinished applies resolution, watermark and listener and computes pushUrl.
 * startStreaming then pushes to that URL; onPause, onStop and phone calls stop or pause it, and
 * onDestroy tears everything down. The inner PushListener turns SDK push events into error
 * reports, hardware-acceleration changes and bitrate samples.
 */
package com.ralvodor.livestream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.cache.LiveStreamScreenshot;
import com.ralvodor.livestream.activity.business.bitrate.DefaultStreamSampler;
import com.ralvodor.livestream.activity.business.bitrate.StreamSampler;
import com.ralvodor.livestream.activity.business.zoom.TencentZoomHandler;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;

public class TxLiveStreamPresenter extends LiveStreamPresenter {

    private static final String TAG = "LiveStreamingTx";

    /**
     * Stays null until initPusher runs from a successful startLive; most methods below assume it
     * is set.
     */
    private TXLivePusher pusher;
    private TXLivePushConfig pushConfig;
    private TXCloudVideoView videoView;
    private LiveStreamConfig streamConfig;
    /**
     * Set from !safeMode before initPusher copies it into the config, then updated by PushListener
     * on events 1103 and 1008.
     */
    private boolean hardwareAcceleration = false;
    private LiveStreamScreenshot screenshot;

    private PhoneStateListener phoneStateListener;

    private TencentZoomHandler cameraController;

    /**
     * Built by applyResolution from the create result's push URL plus the encoding size, so it
     * stays null until onCreateFinished has run.
     */
    private String pushUrl;

    public TxLiveStreamPresenter(Context context, LiveView.LiveStreamView streamView) {
        super(context, streamView);
    }

    @Override
    public void startLive(View streamHolder, LiveStreamConfig config, boolean safeMode, String topic, String brief, String illustration, int type, String activityId) {
        super.startLive(streamHolder, config, safeMode, topic, brief, illustration, type, activityId);
        // Only a TXCloudVideoView can host the preview; any other holder ends the session with an
        // error toast before a pusher exists, leaving pusher null.
        if (!(streamHolder instanceof TXCloudVideoView)) {
            view.finishLive();
            view.showToast(R.string.bm_live_stream_streaming_error_type);
            return;
        }
        this.streamConfig = config;
        // Must be set before initPusher, which reads it when choosing hardware or software
        // encoding.
        this.hardwareAcceleration = !safeMode;
        this.screenshot = new LiveStreamScreenshot();
        this.videoView = (TXCloudVideoView) streamHolder;
        initPusher();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Streaming resumes only when the pusher exists and the create result allowed recording;
        // onPause stopped it, so without this the stream would stay down after returning.
        if (isLiveStarted() && pusher != null && recording) {
            startStreaming();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isLiveStarted()) {
            TXLivePusher livePusher = pusher;
        }
        // Runs whether or not live has started; stopPusher accepts a null pusher and always clears
        // the live flag.
        stopPusher();
        setLive(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pusher is released before its view is destroyed, and the call listener is then
        // removed with LISTEN_NONE so call events stop reaching the pusher.
        releaseResources();
        if (videoView != null) videoView.onDestroy();
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneStateListener != null) tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void captureFrame(ResultCallback<String> callback) {
        if (callback == null) return;
        if (videoView == null) return;
        // A null callback, view or surface returns without ever invoking the callback.
        com.tencent.liteav.renderer.b gLSurfaceView = videoView.getGLSurfaceView();
        if (gLSurfaceView == null) return;
        screenshot.captureTextureToFile(gLSurfaceView, 100, 100, callback);
    }

    @Override
    public void setLive(boolean state) {
        super.setLive(state);
    }

    @Override
    public boolean zoom(float fraction) {
        // cameraController is created in initPusher, so zoom and touch handling require startLive
        // to have succeeded first.
        return cameraController.onScale(fraction);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        return cameraController.onTouch(event);
    }

    @Override
    public void onCreateFinished() {
        // A create callback arriving after live has started is ignored, so the pusher is not
        // reconfigured mid-stream.
        if (isLiveStarted()) return;
        // Without a push URL there is nothing to stream to, so the user is asked to exit and the
        // created flag is cleared.
        if (createBean == null || createBean.data == null || TextUtils.isEmpty(createBean.data.rtmpPushUrl)) {
            view.showConfirmExitDialog(R.string.bm_live_stream_create_tips_error_create);
            setLiveCreated(false);
            return;
        }
        recording = createBean.data.recoding;
        // applyResolution needs the pusher and config from initPusher and sets pushUrl; the
        // watermark and listener then go into pushConfig, and configurePusher's setConfig applies
        // all of them together.
        applyResolution(createBean);
        addWatermark(streamConfig);
        configurePusher();
        view.gotoLiveStreamInternal(createBean);
    }

    private void addWatermark(LiveStreamConfig config) {
        String path = null;
        int offsetx = 8;
        int offsety = 11;
        if (config != null) {
            // Negative logo coordinates fall back to the defaults; for example logoX = -1 and
            // logoY = 20 give offsets 8 and 20.
            offsetx = config.logoX >= 0 ? config.logoX : 8;
            offsety = config.logoY >= 0 ? config.logoY : 11;
            path = config.logoPath;
        }
        // No logo path means no watermark; a file that fails to decode also adds none.
        if (TextUtils.isEmpty(path)) return;
        Bitmap bmp = loadBitmap(path);
        if (bmp != null) {
            // The same bitmap, offsets and 0.12 scale go to the encoder and to the local view, so
            // both use identical placement.
            LiveStreamLauncher.setTencentWatermark(context, pushConfig, bmp, offsetx, offsety, 0.12F);
            view.showWatermarkSelf(bmp, offsetx, offsety, 0.12F);
        }
    }

    @Override
    public void startStreaming() {
        // pushUrl is null unless onCreateFinished has run, so this relies on live having been
        // started only after creation.
        if (!isLiveStarted()) return;
        pusher.startPusher(pushUrl);
        setLive(true);
    }

    @Override
    public void refreshStreamingState() {
        super.refreshStreamingState();
        startStreaming();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPusher();
    }

    /**
     * Reads the system auto-rotate setting; a missing value counts as 0, meaning disabled.
     */
    protected boolean isAutoRotateEnabled(Activity activity) {
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
    }

    @Override
    public void updateEncodingOrientation() {
        if (!(context instanceof Activity)) return;
        // Maps display rotation to home orientation: ROTATION_90 gives 0, ROTATION_270 gives 2,
        // and ROTATION_0 or ROTATION_180 keep the default 1.
        int activityRotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        int homeOrientationRotation = 1;
        switch (activityRotation) {
            case Surface.ROTATION_90:
                homeOrientationRotation = 0;
                break;

            case Surface.ROTATION_270:
                homeOrientationRotation = 2;
                break;
        }
        pusher.setRenderRotation(0);
        pushConfig.setHomeOrientation(homeOrientationRotation);
        pusher.setConfig(pushConfig);
        // The preview is stopped and restarted after setConfig, once the new orientation is in the
        // config.
        pusher.stopCameraPreview(false);
        pusher.startCameraPreview(videoView);
    }

    /**
     * Reads and changes the outer pusher, pushConfig and hardwareAcceleration fields directly, and
     * forwards network samples to the listener given at construction.
     */
    private class PushListener implements ITXLivePushListener {

        private LiveStreamPresenter presenter;
        /**
         * Each listener owns its own sampler, so the instance made in configurePusher starts with
         * an empty sampler.
         */
        private StreamSampler statsReporter = new DefaultStreamSampler();

        public PushListener(LiveStreamPresenter presenter, StreamSampler.Listener listener) {
            this.presenter = presenter;
            this.statsReporter.setListener(listener);
        }

        @Override
        public void onPushEvent(int event, Bundle param) {
            if (1002 == event) {
                // Event 1002 re-marks the session live only when live has already been started.
                if (isLiveStarted()) setLive(true);
            }
            LogUtil.error("NotifyCode", "LivePublisherActivity :" + event);
            param.getString("EVT_MSG");
            // Negative codes are errors; their SDK message is shown to the user before the
            // specific handling below.
            if (event < 0) {
                ToastUtils.show(param.getString("EVT_MSG"));
            }

            // Camera and mic failures form a separate chain from the one below; both report and
            // then stop the stream.
            if (event == -1301) {
                reportEvent("PUSH_ERR_OPEN_CAMERA_FAIL");
                stopPusher();
            } else if (event == -1302) {
                reportEvent("PUSH_ERR_OPEN_MIC_FAIL");
                stopPusher();
            }

            if (event == -1307) {
                reportEvent("PUSH_ERR_NET_DISCONNECT");
                stopPusher();
            } else if (event == 1103) {
                reportEvent("PUSH_WARNING_HW_ACCELERATION_FAIL");
                // On 1103, reported as PUSH_WARNING_HW_ACCELERATION_FAIL, software encoding is
                // written to the config and applied to the running pusher, and the flag is lowered
                // to match.
                pushConfig.setHardwareAcceleration(0);
                pusher.setConfig(pushConfig);
                hardwareAcceleration = false;
            } else if (event == -1309) {
                reportEvent("PUSH_ERR_SCREEN_CAPTURE_UNSURPORT");
                stopPusher();
            } else if (event == -1308) {
                reportEvent("PUSH_ERR_SCREEN_CAPTURE_START_FAILED");
                stopPusher();
            } else if (event == 1005) {
                LogUtil.debug(TAG, "change resolution to " + param.getInt("EVT_PARAM2") + ", bitrate to" + param.getInt("EVT_PARAM1"));
            } else if (event == 1006) {
                LogUtil.debug(TAG, "change bitrate to" + param.getInt("EVT_PARAM1"));
            } else if (event == 1101) {
                reportEvent("PUSH_WARNING_NET_BUSY");
                LogUtil.debug(TAG, "net busy. count=1");
            } else if (event == 1008) {
                // The flag becomes true only when EVT_PARAM1 equals 1, and false for any other
                // value.
                int hardware = param.getInt("EVT_PARAM1");
                hardwareAcceleration = (hardware == 1);
            }
        }

        @Override
        public void onNetStatus(Bundle status) {
            // Only fps, audio and video bitrate and cache size are sampled; the sampler's other
            // slots receive zeros.
            int fps = status.getInt("VIDEO_FPS");
            int audioRate = status.getInt("AUDIO_BITRATE");
            int videoRate = status.getInt("VIDEO_BITRATE");
            int cacheSize = status.getInt("CACHE_SIZE");
            statsReporter.addSample(0, fps, 0, audioRate, videoRate, 0f, 0, cacheSize);
        }

        /**
         * Builds a four-row status block with fields padded to 14, 14 and 12 characters; the last
         * row holds only the server and set bitrate.
         */
        protected String buildStatusText(Bundle status) {
            String strCpu = "CPU:" + status.getString("CPU_USAGE");
            String strRes = "RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT");
            String strSpeed = "SPD:" + status.getInt("NET_SPEED") + "Kbps";
            String strJitter = "JIT:" + status.getInt("NET_JITTER");
            String strFps = "FPS:" + status.getInt("VIDEO_FPS");
            String strArb = "ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps";
            String strQueue = "QUE:" + status.getInt("CODEC_CACHE") + "|" + status.getInt("CACHE_SIZE");
            String strDrop = "DRP:" + status.getInt("CODEC_DROP_CNT") + "|" + status.getInt("DROP_SIZE");
            String strVrb = "VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps";
            String strSvr = "SVR:" + status.getString("SERVER_IP");
            String strRecvBitrate = "AVRA:" + status.getInt("SET_VIDEO_BITRATE");
            return String.format("%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-12s",
                    strCpu, strRes, strSpeed,
                    strJitter, strFps, strArb,
                    strQueue, strDrop, strVrb,
                    strSvr, strRecvBitrate);
        }

        private void reportEvent(String event) {
            final long timestamp = TimeTracker.now();
            // Start and end share one timestamp, so each report is a point event tagged with the
            // tencent source.
            presenter.trackError(timestamp, timestamp, event, "", "tencent");
        }
    }

    private void configurePusher() {
        pushConfig.setCustomModeType(0);
        // This presenter serves both as the error-reporting target and as the sampler's listener.
        pusher.setPushListener(new PushListener(this, this));
        pushConfig.setPauseImg(300, 5);
        pushConfig.setPauseFlag(3);
        pushConfig.enableNearestIP(false);
        // Everything written into pushConfig since initPusher, including resolution and watermark,
        // reaches the pusher only with this call.
        pusher.setConfig(pushConfig);
    }

    private void stopPusher() {
        // Accepts a null pusher, so it can run from onPause or onStop even when startLive returned
        // early.
        if (pusher != null) pusher.stopPusher();
        setLive(false);
    }

    private void releaseResources() {
        // Background music, preview and screen capture stop first, the listener is detached so no
        // further events reach this presenter, then the push stops; the final stopPusher also
        // clears the live flag.
        if (pusher == null) return;
        pusher.stopBGM();
        pusher.stopCameraPreview(true);
        pusher.stopScreenCapture();
        pusher.setPushListener(null);
        pusher.stopPusher();
        if (pushConfig != null) pushConfig.setPauseImg(null);
        stopPusher();
    }

    private Bitmap loadBitmapResource(Resources res, int id) {
        Bitmap bitmap = null;
        TypedValue value = new TypedValue();
        // Opening the raw resource fills value with the resource's density, which becomes the
        // decode target density so the bitmap keeps its stored density.
        res.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        bitmap = BitmapFactory.decodeResource(res, id, opts);
        return bitmap;
    }

    private Bitmap loadBitmap(String path) {
        // BitmapFactory returns null for a missing or undecodable file, and addWatermark then adds
        // no watermark.
        return BitmapFactory.decodeFile(path);
    }


    private void initPusher() {
        pusher = new TXLivePusher(context);
        // The call listener holds the pusher weakly and is registered on the application context's
        // TelephonyManager for call-state changes.
        phoneStateListener = new PhoneStateHandler(pusher);
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        pushConfig = new TXLivePushConfig();
        pushConfig.setAutoAdjustBitrate(true);
        pushConfig.setFrontCamera(false);
        pushConfig.setTouchFocus(true);
        pushConfig.setVideoFPS(24);
        // hardwareAcceleration already holds the value from startLive at this point.
        pushConfig.setHardwareAcceleration(hardwareAcceleration ? 1 : 0);
        pushConfig.setBeautyFilter(8, 8, 6);

        // Same rotation-to-home-orientation mapping as updateEncodingOrientation; without an
        // Activity context the config keeps its default orientation.
        if (context instanceof Activity) {
            int activityRotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
            int homeOrientationRotation = 1;
            switch (activityRotation) {
                case Surface.ROTATION_90:
                    homeOrientationRotation = 0;
                    break;

                case Surface.ROTATION_270:
                    homeOrientationRotation = 2;
                    break;
            }
            pusher.setRenderRotation(0);
            pushConfig.setHomeOrientation(homeOrientationRotation);
        }

        pusher.setConfig(pushConfig);
        // The preview starts before any push URL exists; pushing waits for startStreaming.
        pusher.startCameraPreview(videoView);

        // The zoom handler wraps the same pusher and view that zoom and handleTouchEvent rely on.
        cameraController = new TencentZoomHandler(pusher, videoView);
    }

    private void applyResolution(LiveStreamCreateBean liveStream) {
        // Resolution 1 uses config resolution 4, quality 2 and a 960x540 size; value 2 and every
        // other value apply identical settings and keep 1280x720, differing only in the logged
        // text.
        int width = 1280;
        int height = 720;
        if (liveStream.data.resolution == 1) {
            pushConfig.setVideoResolution(4);
            pusher.setVideoQuality(2, true, false);
            pushConfig.setVideoFPS(24);
            width = 960;
            height = 540;
            LogUtil.error("Current encoding size is 480P");
        } else if (liveStream.data.resolution == 2) {
            pushConfig.setVideoResolution(5);
            pusher.setVideoQuality(3, true, false);
            pushConfig.setVideoFPS(24);
            LogUtil.error("Current encoding size is 720P");
        } else {
            pushConfig.setVideoResolution(5);
            pusher.setVideoQuality(3, true, false);
            pushConfig.setVideoFPS(24);
            LogUtil.error("Current encoding size is 1080P");
        }
        // The size is added to the URL by appendSize; for example resolution 1 appends 960 and
        // 540, anything else 1280 and 720.
        pushUrl = appendSize(createBean.data.rtmpPushUrl, String.valueOf(width), String.valueOf(height));
    }

    private static class PhoneStateHandler extends PhoneStateListener {

        /**
         * The weak reference lets the pusher be collected while the system still holds this
         * listener.
         */
        WeakReference<TXLivePusher> pusherRef;

        public PhoneStateHandler(TXLivePusher pusher) {
            this.pusherRef = new WeakReference<>(pusher);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            TXLivePusher pusher = this.pusherRef.get();
            // Ringing or an active call pauses the push and a return to idle resumes it; once the
            // pusher is collected every state does nothing.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (pusher != null) pusher.pausePusher();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (pusher != null) pusher.pausePusher();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (pusher != null) pusher.resumePusher();
                    break;
                default:
                    break;
            }
        }
    }
}
