/*
 * Records a short camera clip to a fixed file on external storage, with start and stop buttons
 * over a SurfaceView preview. processBiz registers the activity as the surface callback, and
 * surfaceCreated stores the holder whose surface onClick uses as the recorder preview. Start
 * creates the recorder if needed, configures it, prepares it and starts; stop stops an active
 * recording, resets the recorder for reuse and measures the written file. The recorder is released
 * when the surface changes and when the activity is destroyed, after which the next start builds a
 * new one.
 */
package com.ralvodor.activity;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.ralvodor.teacher.R;

import app.common.util.NetworkUtil;

import java.io.File;
import java.io.IOException;

public class RecordVideoActivity extends FrameBaseActivity implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;

    private Button startButton;

    private Button stopButton;
    private MediaRecorder recorder;

    /**
     * Set only after start succeeds; guards against a second start and decides whether stop must
     * call stop() before reset().
     */
    private boolean recording;

    private boolean autoFocusSupported;

    private Camera camera;

    /**
     * Filled by surfaceCreated; start needs it set, since the preview surface is read from it.
     */
    private SurfaceHolder surfaceHolder;

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_record_video);
    }

    @Override
    public void findViewById() {
        startButton = (Button) findViewById(R.id.start);
        stopButton = (Button) findViewById(R.id.stop);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
    }

    @Override
    public void setListener() {
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void configureRecorder() {
        // 第一步：配置音、视频录制源
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        // 第二步：配置输出文件格式
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        recorder.setProfile(profile);

        recorder.setOutputFile("/sdcard/videocapture_example.mpg");
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setMaxDuration(6000);
        recorder.setMaxFileSize(100000000);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
    }

    private void prepareRecorder() {
        recorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        // MediaRecorder needs this order: sources before the output format, encoders, size and
        // rate after it, then prepare before start, or it throws IllegalStateException. The clip
        // is 240x320 at 16 frames per second, capped at 10000 ms, i.e. 10 seconds.
        if (v == startButton && !recording) {
            if (recorder == null) {
                recorder = new MediaRecorder();
            }
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
            recorder.setVideoSize(240, 320);
            recorder.setVideoFrameRate(16);
            recorder.setMaxDuration(10000);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            String sddir = getExternalStoragePath();
            // With storage unmounted nothing is prepared or started, and the recorder stays
            // configured but idle.
            if (sddir != null) {
                File path = new File(sddir + "/recordtest");
                if (!path.exists()) {
                    path.mkdir();
                }
                // The same file name is used every time, so each recording overwrites the last.
                String filepath = path + "/heee.3gp";
                recorder.setOutputFile(filepath);
                try {
                    recorder.prepare();
                    recorder.start();
                    recording = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Reset returns the recorder to its initial state so the next start press can
                    // configure it again.
                    recorder.reset();
                }
            }

        }
        if (v == stopButton) {
            if (recorder != null) {
                if (recording) {
                    recorder.stop();
                    recording = false;
                }
                // Reset runs even when no recording was active, leaving the recorder reusable; the
                // file size and path are then only printed to standard output.
                recorder.reset();
                String fileSize = NetworkUtil.formatFileSize(new File(getExternalStoragePath() + "/recordtest/heee.3gp").length());
                String filePath = NetworkUtil.getFilePath(this, Uri.fromFile(new File(getExternalStoragePath() + "/recordtest/heee.3gp")));
                System.out.print(fileSize + filePath);
            }
        }
    }

    private void openCamera() throws IOException {
        if (camera != null) {
            releaseCamera();
        }
        camera = Camera.open();
        //如果显示的是侧边，请设置改参数
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(surfaceHolder);
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    private void configureCameraParameters() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_AUTO)) {
                autoFocusSupported = true;
            }
            parameters.set("orientation", "portrait");
            camera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceCreated(
            SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(
            SurfaceHolder holder, int format, int width, int height) {
        // Any surface change releases the recorder and clears the recording flag, so the next
        // start creates a fresh recorder.
        surfaceView = null;
        releaseRecorder();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    protected void onDestroy() {
        releaseRecorder();
        super.onDestroy();
    }

    /**
     * Frees the recorder's native resources; nulling it makes onClick create a new one.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        recording = false;
    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null.
     */
    private String getExternalStoragePath() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        } else {
            return null;
        }
    }

}
