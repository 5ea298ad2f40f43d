/*
 * Plays one video, either a local file or a chat bean's remote URL, on a SurfaceView with a play
 * control, elapsed and total time, and, when opened from recording, buttons to record again or use
 * the clip. The surface callback drives the player's life: surface creation builds the MediaPlayer
 * and prepares it asynchronously, onPrepared seeks to the saved position and starts remote or
 * auto-start videos, and surface destruction pauses, stops progress ticks and releases the player.
 * The paused flag, savedPosition and the play control's visibility are shared by the tap, click,
 * back and pause handlers, so a pause records the position that the next prepare seeks back to.
 * Progress ticks run on a Handler and continue only while the player is playing.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.VideoPathEvent;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.video.record.VideoRecordActivity;
import com.umeng.socialize.UMShareAPI;

import app.common.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放器播放工具
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnErrorListener {

    public static final int REQUEST_CODE_PLAYER = 10001;

    /**
     * Length in milliseconds read from the player, turned into mm:ss for the total-time view.
     */
    private int duration = 0;

    private MediaPlayer mediaPlayer;

    private View playControl;

    public TextView loadingView;

    /**
     * Set when a player is prepared or paused and cleared when resumePlayback starts it; together
     * with the play control's visibility it decides whether a tap pauses or resumes.
     */
    private boolean paused = false;

    /**
     * Position in ms saved on pause and reset to 0 on completion; preparePlayer and onPrepared
     * seek to it, so a player rebuilt for a new surface continues where it stopped.
     */
    private int savedPosition = 0;

    private SurfaceView surfaceView;

    private View backButton;

    private SurfaceHolder surfaceHolder;

    private String videoPath;

    private TextView totalTimeView;

    private TextView currentTimeView;

    private TextView timesView;

    /**
     * From the isRecordEnter extra; only then are the tab and the restart and use buttons shown.
     */
    private boolean fromRecord = false;

    private Button restartButton;

    private Button useButton;

    private boolean autoStart;

    private boolean canShare;

    private boolean isTopicVideo;

    /**
     * True when a chat bean came with the intent; the video is then streamed from the bean's URL
     * rather than videoPath and starts itself once prepared.
     */
    private boolean hasBean = false;

    private ClassChatDetailBean chatBean = null;

    /**
     * Set from onCreate for a remote video until it is prepared or fails; while set, taps on the
     * surface are ignored.
     */
    private boolean loading = false;

    /**
     * Created during construction of the activity, so posted progress ticks run on the main thread
     * and may update views.
     */
    private Handler handler = new Handler();

    /**
     * One shared instance so removeCallbacks can cancel exactly the pending tick.
     */
    private Runnable progressUpdater = new ProgressUpdater(this);

    @Override
    public void onBackPressed() {
        // Hidden controls with no pause means video is playing, so pause first to
        // store the position before the player is released.
        if (View.GONE == playControl.getVisibility() && !paused) {
            playControl.setVisibility(View.VISIBLE);
            pausePlayback();
        }
        // The player is freed here before the activity finishes.
        releasePlayer();
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share library so its share callbacks receive them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.activity_player);
        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Local file path; used as the data source, for the size, for the external-viewer fallback
        // and by the restart and use buttons.
        videoPath = getIntent().getStringExtra("path");
        fromRecord = getIntent().getBooleanExtra("isRecordEnter", false);
        isTopicVideo = getIntent().getBooleanExtra("ishuati", false);
        canShare = getIntent().getBooleanExtra("canshare", false);
        autoStart = getIntent().getBooleanExtra("autostart", false);
        // 接收参数
        chatBean = getIntent().getParcelableExtra("bean");
        if (chatBean != null) {
            hasBean = true;
        }
        playControl = findViewById(R.id.play);
        // Every clickable view gets its own ClickListener; they hold no state and switch on the
        // view id.
        playControl.setOnClickListener(new ClickListener());
        totalTimeView = (TextView) findViewById(R.id.total_time);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        timesView = (TextView) findViewById(R.id.times);
        backButton = findViewById(R.id.img_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new ClickListener());
        if (fromRecord) {
            findViewById(R.id.tab).setVisibility(View.VISIBLE);
        }

        restartButton = (Button) findViewById(R.id.restart);
        restartButton.setOnClickListener(new ClickListener());

        useButton = (Button) findViewById(R.id.use);
        useButton.setOnClickListener(new ClickListener());
        loadingView = (TextView) findViewById(R.id.loading);

        // A remote video shows the loading text and hides the play control until onPrepared starts
        // it.
        if (hasBean) {
            loadingView.setText("正在加载视频...");
            loadingView.setVisibility(View.VISIBLE);
            loading = true;
            playControl.setVisibility(View.GONE);
        }

        // Hiding the control marks the video as one that onPrepared should start by itself.
        if (autoStart) {
            playControl.setVisibility(View.GONE);
        }

        // Outside the record flow the restart and use buttons stay hidden.
        if (!fromRecord) {
            restartButton.setVisibility(View.GONE);
            useButton.setVisibility(View.GONE);
        }

        getIntent().getStringExtra("video_definition");

        surfaceView = (SurfaceView) findViewById(R.id.play_view);
        surfaceView.setFocusable(false);
        // Taps on the picture are handled on ACTION_UP by SurfaceTouchListener.
        surfaceView.setOnTouchListener(new SurfaceTouchListener(this));

        surfaceHolder = surfaceView.getHolder();

        // Player creation waits for this callback, because setDisplay needs a live surface.
        surfaceHolder.addCallback(new SurfaceCallback(this));

    }

    /**
     * Builds a fresh MediaPlayer for the current source and starts asynchronous preparation;
     * onPrepared completes the setup. Until playback resumes, the size view is shown instead of
     * the elapsed time.
     */
    public void preparePlayer() {
        timesView.setVisibility(View.VISIBLE);
        currentTimeView.setVisibility(View.GONE);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            String url = videoPath;
            if (hasBean) {
                // For a remote video the df=2 query parameter is appended to the bean's URL.
                url = chatBean.video_url + "&df=2";
            }
            mediaPlayer.setDataSource(url);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setOnPreparedListener(new PreparedListener());
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.seekTo(savedPosition);
            duration = mediaPlayer.getDuration();
            paused = true;
            // Example: duration 125000 ms gives 125 s, 2 min and 5 s, shown as 02:05.
            final int SECS = duration / 1000;
            final int MINS = SECS / 60;
            final int SECS_REMAINDER = SECS % 60;

            NumberFormat nf = NumberFormat.getInstance();
            nf.setMinimumFractionDigits(2);
            totalTimeView.setText(
                    formatTime(MINS) + ":" + formatTime(SECS_REMAINDER));

            // Size in bytes: from the bean's video_size for a remote video, otherwise the file
            // length, which is 0 when the file does not exist.
            long size = 0L;
            if (hasBean) {
                // A null or non-numeric video_size leaves the size at 0.
                try {
                    size = Long.parseLong(chatBean.video_size);
                } catch (NumberFormatException e) {
                    size = 0L;
                }
            } else {
                size = new File(videoPath).length();
            }
            totalTimeView.setText(NetworkUtil.format(size) + "");
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
            loading = false;
            loadingView.setText("视频加载失败");
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the size view for the elapsed time, rewrites the total time, starts the player if it
     * was paused and posts the first progress tick.
     */
    public void resumePlayback() {

        currentTimeView.setVisibility(View.VISIBLE);

        timesView.setVisibility(View.GONE);
        final int SECS = duration / 1000;
        final int MINOR_SECS = (duration % 1000) / 10;
        final int MINS = SECS / 60;
        final int SECS_REMAINDER = SECS % 60;

        totalTimeView.setText(
                formatTime(MINS) + ":" + formatTime(SECS_REMAINDER));

        // Only a paused player is started; paused is cleared even when no player exists.
        if (paused) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            paused = false;
        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
        }
        // ProgressUpdater re-posts itself every 500 ms for as long as the player keeps playing.
        handler.post(progressUpdater);
    }

    @Override
    public void onPause() {

        // Pauses a playing video and shows the control, so savedPosition is stored before
        // surfaceDestroyed releases the player.
        if (View.GONE == playControl.getVisibility() && !paused) {
            playControl.setVisibility(View.VISIBLE);
            pausePlayback();
        }

        super.onPause();
    }

    /**
     * Pads to at least two digits: 5 becomes 05, while 12 and 125 stay as they are.
     */
    public String formatTime(int num) {
        String value = num + "";
        if (value.length() == 1)
            value = "0" + value;
        return value;
    }

    /**
     * Acts only on a playing player and saves its position for the next prepare; otherwise paused
     * and savedPosition keep their values.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            savedPosition = mediaPlayer.getCurrentPosition();
            paused = true;
        }
    }

    /**
     * Nulling the field makes later null checks treat the player as gone and keeps release from
     * running twice on the same player.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void hideSystemUi() {
        Window window = getWindow();
        // Dim the system bars.
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Low-profile mode dims the status and navigation bars without hiding them.
        attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(attrs);

    }

    /**
     * For an unknown error with extra -1010 the local path is handed to an external viewer as an
     * mp4 file URI; returning true marks every error handled, so the player does not go on to call
     * the completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == -1010) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri path = Uri.parse("file://" + videoPath);
            intent.setDataAndType(path, "video/mp4");
            IntentUtils.startActivity(this, intent);
        }

        return true;
    }

    /**
     * Dispatches clicks on the play control, back, restart and use views by id.
     */
    private final class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.play:
                    // A hidden control while not paused means the video is playing, so the control
                    // is shown and playback paused; otherwise it is hidden and playback resumed.
                    if (View.GONE == playControl.getVisibility() && !paused) {
                        playControl.setVisibility(View.VISIBLE);
                        pausePlayback();
                    } else {
                        playControl.setVisibility(View.GONE);
                        resumePlayback();
                    }
                    break;
                case R.id.img_back:
                    // Pauses and releases the player before finishing, as onBackPressed does.
                    if (View.GONE == playControl.getVisibility() && !paused) {
                        playControl.setVisibility(View.VISIBLE);
                        pausePlayback();
                    }
                    releasePlayer();
                    finish();
                    break;
                case R.id.restart:
                    // 重拍
                    restartButton.setFocusable(false);
                    // Reuses this activity's intent, so all incoming extras go on to the recorder
                    // along with path.
                    Intent intent = PlayerActivity.this.getIntent();
                    intent.setClass(PlayerActivity.this, VideoRecordActivity.class);
                    intent.putExtra("path", videoPath);
                    IntentUtils.openActivity(PlayerActivity.this, intent);
                    break;
                case R.id.use: {
                    // 使用

                    if (View.GONE == playControl.getVisibility() && !paused) {
                        playControl.setVisibility(View.VISIBLE);
                        UmengUtils.onEvent(PlayerActivity.this, getString(R.string.event_click_take_video_use));
                        pausePlayback();
                    }

                    // The file is registered only when videoPath is set and the file exists.
                    if (videoPath != null && new File(videoPath).exists()) {
                        FileUtil.registerVideoFile(videoPath, getBaseContext());
                    }
                    // With INTENT_SELECT_PUBLISH the clip is marked selected in MediaCache and
                    // sent as a one-item list to the publish screen on the reused intent;
                    // otherwise its path is posted on the event bus.
                    if (getIntent().getStringExtra("INTENT_SELECT_PUBLISH") != null) {
                        List<Image> images = new ArrayList<Image>();
                        Image video = new Image(null, false, videoPath, "video", true);
                        video.isVideo = true;
                        images.add(video);
                        MediaCache.select(video);
                        Intent publishIntent = PlayerActivity.this.getIntent();
                        publishIntent.setClass(PlayerActivity.this, PublishInClassActivity.class);
                        publishIntent.putExtra("selectImages", (ArrayList<Image>) images);
                        publishIntent.putExtra("isrecord", true);
                        IntentUtils.startActivity(PlayerActivity.this, publishIntent);
                    } else {
                        EventBus.post(new VideoPathEvent(videoPath));
                    }

                    // The screen closes in both branches.
                    finish();
                }
                break;

            }

        }
    }

    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            surfaceView.setBackgroundColor(Color.TRANSPARENT);

            // Restores the saved position, which is 0 on a first prepare.
            mediaPlayer.seekTo(savedPosition);

            duration = mediaPlayer.getDuration();

            // Marked paused so that resumePlayback calls start.
            paused = true;

            loading = false;

            // Remote and auto-started video start on their own because onCreate hid the play control.
            if (hasBean || autoStart) {
                playControl.setVisibility(View.GONE);
                resumePlayback();
            }

            loadingView.setVisibility(View.GONE);
        }
    }

    /** Shows the elapsed time while the video plays, twice a second. */
    private static final class ProgressUpdater implements Runnable {
        private final PlayerActivity activity;

        ProgressUpdater(PlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Stops re-posting once the player is released or stopped; resumePlayback begins a new
            // chain.
            MediaPlayer player = activity.mediaPlayer;
            if (player == null || !player.isPlaying()) {
                return;
            }
            // Example: position 83500 ms gives 83 s, shown as 01:23.
            int secs = player.getCurrentPosition() / 1000;
            activity.currentTimeView.setText(activity.formatTime(secs / 60) + ":" + activity.formatTime(secs % 60));
            activity.handler.postDelayed(this, 500);
        }
    }

    /** A tap on the picture pauses a playing video and plays a paused one (not while loading). */
    private static final class SurfaceTouchListener implements View.OnTouchListener {
        private final PlayerActivity activity;

        SurfaceTouchListener(PlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes every touch but acts only when the finger lifts, so one tap toggles once;
            // while loading it does nothing.
            if (event.getAction() != MotionEvent.ACTION_UP || activity.loading) {
                return true;
            }
            if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
                activity.pausePlayback();
                activity.playControl.setVisibility(View.VISIBLE);
            } else {
                activity.playControl.setVisibility(View.GONE);
                activity.resumePlayback();
            }
            return true;
        }
    }

    /** Prepares the player once the surface exists (playing once prepared when asked to) and frees it with the surface. */
    private static final class SurfaceCallback implements SurfaceHolder.Callback {
        private final PlayerActivity activity;

        SurfaceCallback(PlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            activity.preparePlayer();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Pausing first saves the position, then ticks stop and the player is released; a new
            // surface calls preparePlayer, which seeks back to it.
            activity.pausePlayback();
            activity.handler.removeCallbacks(activity.progressUpdater);
            activity.releasePlayer();
        }
    }

    /** At the end the video goes back to its start and the play control shows again. */
    private static final class CompletionListener implements MediaPlayer.OnCompletionListener {
        private final PlayerActivity activity;

        CompletionListener(PlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            activity.handler.removeCallbacks(activity.progressUpdater);
            // With savedPosition cleared and paused set, the next tap restarts from the beginning
            // via start, and a rebuilt player also starts at 0.
            activity.savedPosition = 0;
            activity.paused = true;
            mp.seekTo(0);
            activity.playControl.setVisibility(View.VISIBLE);
        }
    }
}
