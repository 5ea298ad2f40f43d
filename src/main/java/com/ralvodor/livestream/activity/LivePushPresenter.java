/*
 * Runs a camera live push through the Qiniu MediaStreamingManager. startLive(View, ...) builds the
 * camera setting and base profile, then creates and prepares the manager with an optional
 * watermark, a zoom handler, a status reporter and a state listener. When the creation result
 * arrives, onCreateFinished applies the server resolution and publish URL to the shared
 * streamingProfile, and startLive() then pushes on a background thread. Later lifecycle, zoom and
 * capture calls use the manager directly, so startLive(View, ...) must have created it first.
 */
package com.ralvodor.livestream.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.LiveView.LiveStreamPresenterContract;
import com.ralvodor.livestream.activity.LiveView.LiveStreamView;
import com.ralvodor.livestream.activity.business.cache.LiveStreamScreenshot;
import com.ralvodor.livestream.activity.business.bitrate.DefaultStreamSampler;
import com.ralvodor.livestream.activity.business.bitrate.StreamSampler;
import com.ralvodor.livestream.activity.business.zoom.QiniuZoomHandler;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.LogUtil;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.WatermarkSetting;

import java.net.URISyntaxException;
import java.util.List;

/**
 * 直播推流 presenter.
 * <ol>
 * <li/>推流参数设置
 * <li/>七牛推流基础设置
 * <li/>截图\滤镜设置
 * </ol>
 */
public class LivePushPresenter extends LiveStreamPresenter implements StreamingSessionListener {

    protected MediaStreamingManager streamingManager;
    protected WatermarkSetting watermarkSetting;
    protected StreamingProfile streamingProfile = new StreamingProfile();
    protected CameraStreamingSetting cameraSetting;
    protected StreamStatusReporter statusCallback;
    protected StreamStateListener stateListener;
    protected QiniuZoomHandler businessController;
    private LiveStreamScreenshot encoderHelper;
    private CameraStreamingSetting.PREVIEW_SIZE_RATIO previewRatio = CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9;
    private GLSurfaceView previewView;

    public LivePushPresenter(Context context, LiveStreamView view) {
        super(context, view);
    }

    // 推流视频预览
    @Override
    public void startLive(View preview, LiveStreamConfig config, boolean sw_encoder, String mode, String anchorId, String potoUrl, int type, String actionName) {
        super.startLive(preview, config, sw_encoder, mode, anchorId, potoUrl, type, actionName);

        // Built before the preview type check, so it exists even when startLive returns early. It
        // reads previewRatio at this point.
        this.cameraSetting = createCameraSetting();

        // The SDK renders into a GLSurfaceView. Any other view ends the live session with a toast,
        // and no manager, screenshot helper or zoom handler is created.
        if (!(preview instanceof GLSurfaceView)) {
            view.finishLive();
            view.showToast(R.string.bm_live_stream_streaming_error_type);
            return;
        }

        this.previewView = (GLSurfaceView) preview;

        this.encoderHelper = new LiveStreamScreenshot();

        // configureProfile must run before createStreamingManager, because prepare() takes the
        // profile as it is at that moment.
        configureProfile();
        createStreamingManager(this.context, this.previewView, config, sw_encoder);
    }

    @Override
    public void onResume() {
        // The manager resumes before the superclass does, and pauses only after it in onPause, so
        // the camera is running across the base class's own resume and pause work.
        streamingManager.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        streamingManager.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover the early return in startLive, where neither the manager nor the zoom
        // handler was created.
        if (streamingManager != null) {
            streamingManager.destroy();
        }
        if (businessController != null) {
            businessController.release();
        }
    }

    @Override
    public void captureFrame(ResultCallback<String> callback) {
        // Needs encoderHelper and streamingManager from a completed startLive(View, ...); the
        // helper reports its result through the callback.
        encoderHelper.captureFrameToFile(streamingManager, 100, 100, callback);
    }

    @Override
    public void onCreateFinished() {

        // Once live has started, a repeated creation result is ignored, so the profile and publish
        // URL are not reapplied mid-stream.
        if (isLiveStarted()) {
            return;
        }

        // watermarkSetting is null when no logo path was configured; otherwise its alpha is set to
        // 255 here.
        if (null != this.watermarkSetting) {
            this.watermarkSetting.setAlpha(255);
        }

        // get creation result
        if (this.createBean == null
                || this.createBean.data == null
                || TextUtils.isEmpty(this.createBean.data.rtmpPushUrl)) {
            // Without a creation bean, its data or a non-empty push URL, nothing can be published,
            // so the creation is marked failed.
            view.showToast(R.string.bm_live_stream_create_tips_error_create);
            setLiveCreated(false);
            return;
        }

        recording = createBean.data.recoding;
        // applyResolution changes quality, size level and publish URL on the shared profile, so it
        // must run before the profile is handed to the manager on the next line.
        applyResolution(createBean);

        streamingManager.setStreamingProfile(streamingProfile);
        view.gotoLiveStreamInternal(createBean);
    }

    @Override
    public void startStreaming() {
        // Does nothing until the base class reports live as started.
        if (!isLiveStarted()) {
            return;
        }

        // Each call starts a new thread, so the caller does not wait on startStreaming; repeated
        // calls are not serialized.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LivePushPresenter.this.streamingManager.startStreaming();
            }
        }).start();
    }

    // 发起直播
    @Override
    public void startLive() {
        super.startLive();
        // Relies on super.startLive() making isLiveStarted() true; otherwise startStreaming
        // returns at once.
        startStreaming();
    }

    // 准备结束直播过程
    @Override
    public void stopLive() {
        super.stopLive();
        streamingManager.stopStreaming();
    }

    @Override
    public void onStreamingChanged(boolean streamRunning) {
        // Re-sends maxZoom, which the READY state copies from the manager, so the zoom handler
        // keeps the camera's limit.
        super.onStreamingChanged(streamRunning);
        if (null != this.businessController) {
            this.businessController.setMaxZoom(maxZoom);
        }
    }

    @Override
    public boolean zoom(float zoomValue) {
        // Returns false when startLive never created the zoom handler.
        return null != this.businessController && this.businessController.onScale(zoomValue);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent motionEvent) {
        return null != this.businessController && this.businessController.onTouch(motionEvent);
    }

    @Override
    public void updateEncodingOrientation() {
        // Without an Activity there is no display rotation to read, so the profile is left
        // unchanged.
        if (!(this.context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) this.context;
        int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Rotations 90 and 270 give LAND; 0 and 180 give PORT.
        boolean landscape = (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270);

        if (displayRotation == Surface.ROTATION_0) {
            landscape = false;
        }

        StreamingProfile.ENCODING_ORIENTATION encodingOrientation = landscape ? StreamingProfile.ENCODING_ORIENTATION.LAND : StreamingProfile.ENCODING_ORIENTATION.PORT;
        streamingProfile.setEncodingOrientation(encodingOrientation);
        // The profile is handed to the manager again so that it picks up the new orientation.
        streamingManager.setStreamingProfile(streamingProfile);
    }

    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        // On an audio recording failure the encoder switches to the software video codec and
        // streaming restarts; returning true tells the SDK the case was handled.
        streamingManager.updateEncodingType(AVCodecType.SW_VIDEO_CODEC);
        streamingManager.startStreaming();
        return true;
    }

    @Override
    public boolean onRestartStreamingHandled(int i) {
        // The restart is treated as handled here; the view is only asked to refresh its streaming
        // state.
        refreshStreamingState();
        LogUtil.e("onRestartStreamingHandled");
        return true;
    }

    @Override
    public int onPreviewFpsSelected(List<int[]> list) {
        // -1 keeps the SDK's own frame rate; 0 would pick the first, slowest range.
        return -1;
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        return null;
    }

    /**
     * Uses the back camera at medium preview size and previewRatio, with auto and continuous
     * focus, no mirroring, touch focus reset after 3000 ms and built-in beauty at 0.8 for each of
     * its three parameters.
     */
    private CameraStreamingSetting createCameraSetting() {
        CameraStreamingSetting cameraStreamingSetting = new CameraStreamingSetting();
        cameraStreamingSetting.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(previewRatio)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO)
                .setContinuousFocusModeEnabled(true)
                .setFrontCameraPreviewMirror(false)
                .setFrontCameraMirror(false)
                .setRecordingHint(false)
                .setResetTouchFocusDelayInMs(3000)
                .setBuiltInFaceBeautyEnabled(true)
                .setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(0.8f, 0.8f, 0.8f));

        cameraStreamingSetting.setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);

        return cameraStreamingSetting;
    }

    // 屏幕宽高比过小时使用 4:3 预览
    private CameraStreamingSetting.PREVIEW_SIZE_RATIO computePreviewRatio() {
        // Starts from 16:9 and falls back to 4:3 only for screens whose long side is less than 1.7
        // times the short side.
        CameraStreamingSetting.PREVIEW_SIZE_RATIO ratio = CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9;

        int screenWidth = DensityUtils.getScreenWidth(this.context);
        int screenHeight = DensityUtils.getScreenHeight(this.context);
        if (screenWidth <= screenHeight) {
            // An XOR swap puts the longer side into screenWidth, so the ratio is at least 1 in
            // either orientation; for example 1080x1920 becomes 1920x1080.
            screenWidth = screenWidth ^ screenHeight;
            screenHeight = screenWidth ^ screenHeight;
            screenWidth = screenWidth ^ screenHeight;
        }

        float screenRatio = ((float) screenWidth) * 1.0f / ((float) screenHeight);
        // For example 1920x1080 gives 1.78 and keeps 16:9, while 1280x800 gives 1.6 and switches
        // to 4:3.
        if (screenRatio < 17.0f / 10.0f) {
            ratio = CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_4_3;
            Log.e("qiniu", "Change live stream camera preview size to RATIO_4_3, current width is " + screenHeight + " and height is " + screenWidth
                    + ", current screen ratio is " + screenRatio);
        }

        return ratio;
    }

    // 设置推流服务
    private void configureProfile() {
        // Quality 12 and size level 1 match resolution code 1 in applyResolution, so a creation
        // result with any other resolution code keeps these values.
        streamingProfile.setVideoQuality(12)
                .setEncodingSizeLevel(1)
                .setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.LAND)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                .setBitrateAdjustMode(StreamingProfile.BitrateAdjustMode.Auto)
                .setFpsControllerEnable(true)
                .setAudioQuality(11)
                .setDnsManager(LiveStreamLauncher.createDnsManager(this.context))
                .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3))
                .setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000));
    }

    private void createStreamingManager(Context context, GLSurfaceView previewView, LiveStreamConfig config, boolean sw_encoder) {
        // sw_encoder selects software video and audio; otherwise hardware video with surface input
        // and hardware audio are used.
        AVCodecType encodingType = sw_encoder
                ? AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC
                : AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC;
        this.streamingManager = new MediaStreamingManager(context, previewView, encodingType);
        streamingProfile.setPictureStreamingFilePath(null);
        this.watermarkSetting = createWatermark(config);
        // The watermark may be null here when no logo path was configured.
        streamingManager.prepare(this.cameraSetting, null, this.watermarkSetting, streamingProfile);
        // The zoom handler wraps the prepared manager; the listeners set next report back to this
        // presenter, which is also the sampler listener for the status reporter.
        this.businessController = new QiniuZoomHandler(streamingManager);
        this.streamingManager.setStreamStatusCallback(this.statusCallback = new StreamStatusReporter(this, this));
        this.streamingManager.setStreamingStateListener(this.stateListener = new StreamStateListener(this));
        this.streamingManager.setStreamingSessionListener(this);
    }

    // 水印
    private WatermarkSetting createWatermark(LiveStreamConfig config) {
        String logoPath = null;
        // These defaults apply when config is null or an offset is negative; for example logoX =
        // -1 and logoY = 20 give offsets (8, 20).
        int xOffset = 8;
        int yOffset = 11;

        if (null != config) {
            xOffset = config.logoX > -1 ? config.logoX : xOffset;
            yOffset = config.logoY > -1 ? config.logoY : yOffset;
            logoPath = config.logoPath;
        }

        // An empty or missing logo path means no watermark, and prepare receives null.
        if (TextUtils.isEmpty(logoPath)) {
            return null;
        }

        return LiveStreamLauncher.createWatermarkSettingWithPath(context, logoPath, 0, WatermarkSetting.WATERMARK_SIZE.SMALL,
                false, WatermarkSetting.WATERMARK_LOCATION.NORTH_WEST, xOffset, yOffset);
    }

    private void applyResolution(LiveStreamCreateBean createBean) {
        // A 16:9 preview gives widths 848, 1280 or 1920, and any other ratio gives 640, 960 or
        // 1440, for heights 480, 720 or 1080.
        boolean landscape = previewRatio == CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9;
        int w = -1;
        int h = -1;

        // Codes 1, 2 and 3 map to 480p, 720p and 1080p. Any other code, or an exception here,
        // leaves w and h at -1 and keeps the quality and size level from configureProfile.
        try {
            int resolution = createBean.data.resolution;

            if (resolution == 1) {
                // 480p
                streamingProfile.setVideoQuality(12);
                streamingProfile.setEncodingSizeLevel(1);
                h = 480;
                w = landscape ? 848 : 640;

                LogUtil.e("Current encoding size is 480P");
            }

            if (resolution == 2) {
                // 720p
                streamingProfile.setVideoQuality(20);
                streamingProfile.setEncodingSizeLevel(3);
                h = 720;
                w = landscape ? 1280 : 960;

                LogUtil.e("Current encoding size is 720P");
            }

            if (resolution == 3) {
                // 1080p
                streamingProfile.setVideoQuality(22);
                streamingProfile.setEncodingSizeLevel(4);
                h = 1080;
                w = landscape ? 1920 : 1440;

                LogUtil.e("Current encoding size is 1080P");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // appendSize adds the size to the push URL, passing "-1" when no code matched. On
            // URISyntaxException the publish URL is not set at all.
            streamingProfile.setPublishUrl(appendSize(createBean.data.rtmpPushUrl, String.valueOf(w), String.valueOf(h)));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps SDK streaming states to the presenter contract. READY records the camera's max zoom and
     * refreshes, STREAMING and SHUTDOWN toggle the streaming flag, and error states are tracked
     * and some are shown to the user.
     */
    private class StreamStateListener implements StreamingStateChangedListener {
        private static final String TAG = "Streaming status";
        public LiveStreamPresenterContract view;

        public StreamStateListener(LiveStreamPresenterContract v) {
            this.view = v;
        }

        @Override
        public void onStateChanged(StreamingState streamingState, Object extra) {
            LogUtil.debug("StreamingState streamingState:" + streamingState + ",extra:" + extra);
            switch (streamingState) {
                case PREPARING: {
                    LogUtil.debug(TAG, "PREPARING");
                    break;
                }
                case READY: {
                    // 开始推流
                    LogUtil.debug(TAG, "READY");
                    if (null != businessController) {
                        // The inherited maxZoom field is updated only when the zoom handler
                        // exists.
                        businessController.setMaxZoom(maxZoom = streamingManager.getMaxZoom());
                    }

                    this.view.refreshStreamingState();
                    break;
                }
                case CONNECTING:
                    LogUtil.debug(TAG, "CONNECTING");
                    break;
                case STREAMING:
                    LogUtil.debug(TAG, "STREAMING");
                    this.view.onStreamingChanged(true);
                    break;
                case SHUTDOWN:
                    // 结束推流
                    LogUtil.debug(TAG, "SHUTDOWN");
                    this.view.onStreamingChanged(false);
                    this.view.refreshStreamingState();
                    break;
                case IOERROR:
                    reportStatus("IOERROR");

                    LogUtil.e(TAG, "IOERROR");
                    break;
                case DISCONNECTED:
                    reportStatus("DISCONNECTED");

                    showErrorMessage(R.string.bm_live_stream_streaming_error_disconnect);
                    LogUtil.e(TAG, "DISCONNECTED");
                    break;
                case UNKNOWN:
                    reportStatus("UNKNOWN");
                    showErrorMessage(R.string.bm_live_stream_streaming_error_unknown);
                    LogUtil.e(TAG, "UNKNOWN");
                    break;
                case SENDING_BUFFER_EMPTY:
                    reportStatus("SENDING_BUFFER_EMPTY");

                    break;
                case SENDING_BUFFER_FULL:
                    reportStatus("SENDING_BUFFER_FULL");
                    break;
                case AUDIO_RECORDING_FAIL:
                    reportStatus("AUDIO_RECORDING_FAIL");
                    showErrorMessage(R.string.bm_live_stream_streaming_error_failed_audio);
                    break;
                case INVALID_STREAMING_URL:
                    reportStatus("INVALID_STREAMING_URL");
                    // An invalid URL cannot be recovered from, so the outer presenter's view
                    // offers to exit instead of showing a toast.
                    LivePushPresenter.this.view.showConfirmExitDialog(R.string.bm_live_stream_streaming_error_failed_url);
                    LogUtil.e(TAG, "Invalid streaming url:" + extra);
                    break;
                case UNAUTHORIZED_STREAMING_URL:
                    reportStatus("UNAUTHORIZED_STREAMING_URL");
                    showErrorMessage(R.string.bm_live_stream_streaming_error_unauth_url);
                    LogUtil.e(TAG, "Unauthorized streaming url:" + extra);
                    break;
            }
        }

        private void showErrorMessage(int stringId) {
            this.view.showToast(stringId);
        }

        private void reportStatus(String scene) {
            long runningTs = TimeTracker.now();
            // The same timestamp is used as both start and end of the tracked error, with "qiniu"
            // as its source.
            this.view.trackError(runningTs, runningTs, scene, "", "qiniu");
        }
    }

    /**
     * Forwards each SDK status report to a DefaultStreamSampler whose listener is given by the
     * caller, here the presenter itself.
     */
    private class StreamStatusReporter implements StreamStatusCallback {
        private StreamSampler collector = new DefaultStreamSampler();

        public StreamStatusReporter(LiveStreamPresenterContract view, StreamSampler.Listener listener) {
            this.collector.setListener(listener);
        }

        @Override
        public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
            // The last sample value is always 0; the other values come from the SDK status report
            // in the order the sampler takes them.
            this.collector.addSample(streamStatus.audioFps,
                    streamStatus.videoFps,
                    streamStatus.totalAVBitrate,
                    streamStatus.audioBitrate,
                    streamStatus.videoBitrate,
                    streamStatus.meanTcpSendTimeInMilliseconds,
                    streamStatus.totalAVBitrateProduce,
                    0);
        }
    }
}
