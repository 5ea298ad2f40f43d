/*
 * Records a short 3GP clip from the camera with a MediaRecorder, using the surface view as its
 * preview. The surface callbacks store the holder. The start tap configures the recorder and
 * writes the clip to recordtest/heee.3gp under external storage, and the stop tap stops and resets
 * the recorder, then formats that file's size and duration. The recording flag decides whether
 * stop may be called, and releaseRecorder frees the recorder when the surface changes or the
 * activity is destroyed.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.common.util.NetworkUtil;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;

import java.io.File;
import java.io.IOException;

/**
 * 录制视频的简单示例代码.
 */
public class RecordVideoActivity extends FrameBaseActivity implements SurfaceHolder.Callback {

    private Button startButton;

    private Button stopButton;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private Camera camera;

    private MediaRecorder recorder;

    /**
     * True only from a successful start until stop or release; it guards every stop call.
     */
    private boolean recording;

    private boolean autoFocusSupported;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_record_video);
    }

    @Override
    protected void findViewById() {

        startButton = (Button) findViewById(R.id.start);
        stopButton = (Button) findViewById(R.id.stop);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);

    }

    @Override
    protected void setListener() {

        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {

        // surfaceCreated keeps the holder that the start tap later uses as the preview display.
        SurfaceHolder holder = surfaceView.getHolder();
        //设置Surface生命周期回调
        holder.addCallback(this);
        //設置顯示模式
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    /**
     * 开始录制之前的设置
     */
    private void startRecording() {
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

        // setProfile takes size, frame rate and encoders from the QUALITY_HIGH profile.
        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

        recorder.setProfile(camcorderProfile);

        recorder.setOutputFile("/sdcard/videocapture_example.mpg");

        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        recorder.setMaxDuration(6000);
        // 最大文件大小
        recorder.setMaxFileSize(100000000);
        // Set the type of the video encoder to be used
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);

    }

    /**
     * A failed prepare closes the activity.
     */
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
    public void onClick(View v) {
        // Acts only when not already recording, and reuses an existing recorder. Sources are set
        // before the output format, and the format before encoders, size and rate, the order
        // MediaRecorder requires.
        if (v == startButton && !recording) {
            if (recorder == null) {

                recorder = new MediaRecorder();
            }
            //音频采集源
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            //视频源
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            //设置输出文件的格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            //设置音频编码
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            //设置视频编码
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
            //设置视频尺寸
            recorder.setVideoSize(240, 320);
            //设置视频帧率
            recorder.setVideoFrameRate(16);
            //设置时长
            recorder.setMaxDuration(10000);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            String rootFile = getExternalStorageDir();
            // Without mounted storage the recorder is reset so the next tap can configure it
            // again.
            if (rootFile != null) {
                File folder = new File(rootFile + "/recordtest");
                if (!folder.exists()) {
                    //如果该文件夹不存在，则进行创建
                    folder.mkdir();//创建文件夹
                }
                //输出文件
                String pathName = folder + "/" + "heee.3gp";
                recorder.setOutputFile(pathName);
                //准备录制
                try {
                    recorder.prepare();
                    //开始录制
                    recorder.start();
                    // Set only after start succeeds, so a failed prepare leaves the flag false.
                    recording = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Reset returns the recorder to its idle state after a failed prepare.
                    recorder.reset();
                }
            } else {
                recorder.reset();
            }
        }
        // Stop is called only while recording, but reset runs on every stop tap. The size and
        // duration are then read from the same path the clip was written to.
        if (v == stopButton) {

            if (recorder != null) {
                if (recording) {
                    recorder.stop();
                    recording = false;
                }
                recorder.reset();
                String fileSize = NetworkUtil.formatFileSize(new File(getExternalStorageDir() + "/recordtest/" + "heee.3gp").length());
                String time = AppUtils2.getVideoDuration(this, new File(getExternalStorageDir() + "/recordtest/" + "heee.3gp"));
                time = NetworkUtil.formatDuration(this, time);

                System.out.print(fileSize + time);
            }

        }

    }

    // 打开Camera

    private void openCamera() throws IOException {

        if (camera != null) {
            releaseCamera();
        }
        // Any earlier camera is released first; the preview is rotated 90 degrees.
        camera = Camera.open();
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(surfaceHolder);
    }

    //关闭Camera

    private void releaseCamera() {

        // Clears the callback and stops the preview before lock and release, then nulls the field
        // so later calls do nothing.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            //锁闭Camera
            camera.lock();
            camera.release();
            camera = null;
        }
    }


    private void configureCameraFocus() {

        if (camera != null) {
            Camera.Parameters params = camera.getParameters();

            // Records whether auto-focus is supported, then asks for portrait orientation.
            if (params.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_AUTO)) {
                autoFocusSupported = true;
            }

            params.set("orientation", "portrait");

            camera.setParameters(params);
        }

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        // Drops the view reference and releases the recorder, stopping any recording in progress.
        this.surfaceView = null;
        releaseRecorder();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    @Override
    protected void onDestroy() {
        releaseRecorder();
        super.onDestroy();
    }

    /**
     * Stop is called only while recording, then the recorder is released and nulled. The flag is
     * cleared even when there was no recorder.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            if (recording) {
                recorder.stop();
            }
            recorder.release();
            recorder = null;
        }
        recording = false;
    }

    /**
     * 获取文件目录
     */
    private String getExternalStorageDir() {
        // Stays null unless external storage is mounted.
        String dir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //Environment.getExternalStorageDirectory().toString()获得的是手机的外部存储根目录
            dir = Environment.getExternalStorageDirectory().toString();
        }
        return dir;
    }

}
