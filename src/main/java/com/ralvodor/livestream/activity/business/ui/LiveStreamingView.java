/*
 * Implements the on-screen host for a running stream. The controller given to setController drives
 * it through the LiveStreamingHost methods, and touch input flows back to the controller as taps
 * and zoom levels. Child views other than the tips text are looked up in bindViews, so the status
 * bar, timer, record label and seek bar can only be used after that call. Pinch gestures and the
 * seek bar both feed controller.setZoom, and the pause/resume label toggles recording on the
 * controller. NetworkState gathers network events and picks which one tip message to show.
 */
package com.ralvodor.livestream.activity.business.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.widget.LiveStatusBar;
import com.ralvodor.livestream.activity.business.widget.LiveStreamSeekBar;
import com.ralvodor.sharelibrary.livestream.LiveStreamController;
import com.ralvodor.sharelibrary.livestream.LiveStreamingHost;
import com.ralvodor.sharelibrary.livestream.LiveTimer;
import com.ralvodor.util.ClickGuard;
import com.facebook.rebound.Spring;

import java.util.Arrays;

public class LiveStreamingView extends RelativeLayout implements LiveStreamingHost {

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private LiveStreamController controller;

    private LiveStatusBar statusBar;
    private LiveTimer timer;
    private TextView tipsText;
    private TextView recordText;
    private LiveStreamSeekBar seekBar;

    private NetworkState networkState;

    /**
     * Holds a time set before bindViews, so the timer can be seeded once it is found.
     */
    private long elapsedMillis = 0;
    private Spring spring;
    /**
     * Mirrors the label state and is read back through isRecording.
     */
    private boolean recording;
    private String[] recordLabels;
    private int[] recordColors;

    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        // The current zoom level, kept between 0.01 and 1.
        private float scale = 1;
        // The scale at the span the detector measures its factor from.
        private float base = 1;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Each pinch starts from the zoom level the previous pinch ended at.
            base = scale;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The new zoom is base times the detector factor, clamped to 0.01–1. For example, base
            // 0.5 with factor 1.2 gives 0.6, while factor 3 gives 1.5, which is clamped to 1.
            scale = Math.max(0.01f, Math.min(base * detector.getScaleFactor(), 1f));
            if (controller != null) {
                seekBar.setScale(scale);
                if (controller.setZoom(scale)) {
                    // Returning true makes the detector measure the next factor from the current
                    // span, so base must move to the applied scale. When setZoom refuses, base
                    // stays and the factor keeps growing from the last accepted span.
                    base = scale;
                    return true;
                }
            }
            return false;
        }
    };

    private GestureDetector.SimpleOnGestureListener tapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (controller != null) {
                controller.onTap(e);
            }
            // Returns false so the tap does not stop the scale detector from seeing the event in
            // onTouchEvent.
            return false;
        }
    };

    public LiveStreamingView(Context context) {
        super(context);
        initView();
    }

    public LiveStreamingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveStreamingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only the tips text is looked up here. The streaming controls are bound later in bindViews.
     */
    private void initView() {
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        gestureDetector = new GestureDetector(getContext(), tapListener);
        networkState = new NetworkState();

        LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_layout_streaming, this);

        tipsText = (TextView) findViewById(R.id.tv_tips);

        // Index 0 is the label shown while recording (pause) and index 1 the label shown while
        // stopped (resume). setRecording and the click handler depend on this order.
        recordLabels = new String[]{
                getContext().getString(R.string.bm_live_stream_create_record_pause),
                getContext().getString(R.string.bm_live_stream_create_record_resume),
        };

        // The colors are matched to recordLabels by index, and both entries use the same color.
        recordColors = new int[]{
                0xFF_FF_FF_FF,
                0xFF_FF_FF_FF,
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        restartHideTimer();
        // Every touch restarts the hide timer. The scale detector only receives the event when the
        // gesture detector did not consume it, and the result of the scale detector becomes the
        // return value.
        return !gestureDetector.onTouchEvent(event) && scaleDetector.onTouchEvent(event);
    }

    @Override
    public String getTimerText() {
        // Before bindViews the text is empty and the elapsed time is 0.
        return timer != null ? timer.getTimeText() : "";
    }

    @Override
    public long getElapsedTime() {
        return timer != null ? timer.getElapsedTime() : 0;
    }

    @Override
    public void setElapsedTime(long elapsedMillis) {
        // The value is cached so that bindViews can apply it if the timer is not bound yet.
        this.elapsedMillis = elapsedMillis;
        if (timer != null) {
            timer.setElapsedTime(elapsedMillis);
        }
    }

    @Override
    public void showTimer() {
        if (timer != null) {
            timer.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean isStatusBarVisible() {
        return statusBar != null && statusBar.getVisibility() == VISIBLE;
    }

    @Override
    public void hideControls() {
    }

    @Override
    public void restartHideTimer() {
        // Cancelling before posting keeps a single pending hide, always 5000 ms after the latest
        // call.
        removeCallbacks(hideTipsRunnable);
        postDelayed(hideTipsRunnable, 5000);
    }

    /**
     * Hides the controls only if the status bar is showing at the moment it fires.
     */
    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStatusBarVisible()) {
                hideControls();
            }
        }
    };

    /**
     * This must run before setController, setStatusText, setSeekBarText, setRecording, startTimer
     * and stopTimer, because those methods dereference the views found here without null checks.
     */
    @Override
    public void bindViews() {
        statusBar = (LiveStatusBar) findViewById(R.id.statusBar);
        timer = (LiveTimer) findViewById(R.id.timer);
        recordText = (TextView) findViewById(R.id.tv_record);
        seekBar = (LiveStreamSeekBar) findViewById(R.id.seekBar);

        // Applies any elapsed time set before the timer existed.
        timer.setElapsedTime(elapsedMillis);
        recordText.setVisibility(VISIBLE);

        seekBar.setOnSeekListener(new LiveStreamSeekBar.OnSeekListener() {
            @Override
            public void onSeek(float progress) {
                restartHideTimer();
                if (controller != null) {
                    controller.setZoom(progress);
                }
            }
        });

        // Recording starts off, so the label first shows the resume text.
        setRecording(false);
        recordText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within 500 ms is ignored.
                if (ClickGuard.isFastClick(500)) {
                    return;
                }
                if (controller != null) {
                    // The action is chosen from the label currently shown. The resume label means
                    // recording should start, and any other text means it should stop.
                    boolean resume = TextUtils.equals(recordText.getText().toString(), recordLabels[1]);
                    if (resume) {
                        Context context = getContext();
                        if (context != null && context instanceof Activity) {
                            Activity activity = (Activity) context;
                            // If permissions are missing, the tap does nothing and the label stays
                            // unchanged. The check is skipped when the context is not an Activity.
                            if (!LiveStreamLauncher.checkLivePermissions(activity)) {
                                return;
                            }
                        }

                        setRecording(true);
                        controller.setRecording(true);
                    } else {
                        setRecording(false);
                        controller.setRecording(false);
                    }
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setController(LiveStreamController controller) {
        this.controller = controller;
        // The status bar gets the same controller, so it must already be bound.
        statusBar.setController(controller);
    }

    @Override
    public void setStatusText(String text) {
        statusBar.setStatusText(text);
    }

    @Override
    public void setSeekBarText(String tips) {
        seekBar.setLabel(tips);
    }

    @Override
    public void showMessage(String tips) {
    }

    @Override
    public void setRecording(boolean recording) {
        this.recording = recording;
        // true selects the pause label (index 0), and false selects the resume label (index 1).
        final int index = recording ? 0 : 1;
        recordText.setText(recordLabels[index]);
        recordText.setTextColor(recordColors[index]);
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void startTimer() {
        timer.start();
    }

    @Override
    public void stopTimer() {
        timer.stop();
    }

    @Override
    public void setTestTipsVisible(boolean showOrHide) {
        // The view is looked up on every call, and nothing happens if the layout lacks it.
        View view = findViewById(R.id.tv_test_tips);
        if (view != null) {
            view.setVisibility(showOrHide ? VISIBLE : GONE);
        }
    }

    @Override
    public void showNetworkUnstable() {
        networkState.setState(networkState.unstableIndex);
    }

    @Override
    public void hideNetworkUnstable() {
        networkState.clearState(networkState.unstableIndex);
    }

    @Override
    public void showNetworkDisconnected() {
        networkState.setState(networkState.disconnectedIndex);
    }

    @Override
    public void hideNetworkDisconnected() {
        networkState.clearState(networkState.disconnectedIndex);
    }

    @Override
    public void showSwitchedToMobile() {
        networkState.setState(networkState.switchToMobileIndex);
    }

    @Override
    public void showSwitchedToWifi() {
        networkState.setState(networkState.switchToWifiIndex);
    }

    /**
     * Tracks four network flags and shows at most one tip. Priority runs from disconnected,
     * through switched to Wi-Fi and switched to mobile, to unstable. The unstable flag is
     * independent of the other three, which replace each other.
     */
    class NetworkState {

        final int unstableIndex = 0;
        final int disconnectedIndex = 1;
        final int switchToMobileIndex = 2;
        final int switchToWifiIndex = 3;

        /**
         * Becomes true the first time a disconnect or a switch to mobile is reported and never
         * resets. Until then, switch-to-Wi-Fi events are ignored.
         */
        private boolean hasState = false;
        boolean[] states = new boolean[4];

        NetworkState() {
            Arrays.fill(states, false);
        }

        void setState(int index) {
            if (!hasState && (index == disconnectedIndex || index == switchToMobileIndex)) {
                hasState = true;
            }
            // For example, a Wi-Fi notice that arrives before any disconnect or mobile switch
            // shows nothing.
            if (!hasState) {
                if (index == switchToWifiIndex) {
                    return;
                }
            }

            // The other three flags are mutually exclusive, so a new event replaces the previous
            // one. An unstable flag set earlier stays on and shows again once they clear.
            states[disconnectedIndex] = false;
            states[switchToMobileIndex] = false;
            states[switchToWifiIndex] = false;

            states[index] = true;

            refresh();
        }

        void clearState(int index) {
            states[index] = false;
            refresh();
        }

        /**
         * Cancels any pending auto-clear and posts a UI update. A switch message shown again
         * therefore gets a fresh five seconds.
         */
        void refresh() {
            removeCallbacks(resetRunnable);
            post(updateTipsRunnable);
        }

        /**
         * Runs on the view's message queue and picks the highest-priority flag. It hides the tip
         * with INVISIBLE, so the tip keeps its layout space.
         */
        Runnable updateTipsRunnable = new Runnable() {

            @Override
            public void run() {
                if (tipsText == null) {
                    return;
                }

                if (states[disconnectedIndex]) {
                    tipsText.setVisibility(VISIBLE);
                    tipsText.setText(R.string.bm_live_stream_streaming_network_disconnected);
                } else {
                    if (states[switchToWifiIndex]) {
                        tipsText.setVisibility(VISIBLE);
                        tipsText.setText(R.string.bm_live_stream_streaming_network_switch_to_wifi);
                        // Switch messages clear themselves after 5000 ms. A disconnect message
                        // does not, and stays until hideNetworkDisconnected is called.
                        postDelayed(resetRunnable, 5000);
                    } else if (states[switchToMobileIndex]) {
                        tipsText.setVisibility(VISIBLE);
                        tipsText.setText(R.string.bm_live_stream_streaming_network_switch_to_mobile);
                        postDelayed(resetRunnable, 5000);
                    } else if (states[unstableIndex]) {
                        tipsText.setVisibility(VISIBLE);
                        tipsText.setText(R.string.bm_live_stream_streaming_network_unstable);
                    } else {
                        tipsText.setVisibility(INVISIBLE);
                    }
                }
            }
        };

        /**
         * Clears both switch flags. Each clearState call and the final refresh post an update,
         * which then shows an unstable tip if one is set, or hides the text.
         */
        Runnable resetRunnable = new Runnable() {

            @Override
            public void run() {
                clearState(switchToMobileIndex);
                clearState(switchToWifiIndex);
                refresh();
            }
        };
    }
}
