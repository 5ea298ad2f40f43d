/*
 * Records a short back-camera video with a live preview. processBiz deletes any file at the
 * intent's "path" extra, creates an empty temp mp4 in the video directory and opens the camera.
 * The SurfaceView callbacks then choose a preview size and start the preview. The record button
 * runs startRecording, which unlocks the camera, hands it to a MediaRecorder built from a
 * CamcorderProfile and writes into the temp file. stopRecording stops and frees the recorder,
 * relocks the camera and renames the temp file to a timestamped name, then either opens
 * PublishInClassActivity with it or posts a VideoRecordedEvent. Touches on the preview cancel
 * pending focus; pinches step the shared zoomLevel, and a confirmed single tap focuses and meters
 * on the touched area.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.VideoRecordedEvent;
import com.ralvodor.video.record.CameraFocusRectView;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.StorageUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class VideoRecordActivity extends FrameBaseActivity
{
    /** 最大值范围（无需改变） */
    private static final float MAX_COORD_SPAN = 2000.0f;
    /** 对焦区域的大小（可根据实际情况调整） */
    private static final float FOCUS_AREA_SIZE = 120.0f;

    /** 当前录制存储文件夹 */
    private String saveDir = StorageUtils.getVideoDir();
    /**
     * Fixed when the activity object is created, not when recording stops; saveRecordedFile
     * renames the temp file to this name inside saveDir.
     */
    private String fileName = String.format("demoapp%s.mp4", new SimpleDateFormat("_yyyyMMdd_HHmmss").format(new Date()));

    /** 默认录制时长 */
    int remainingSeconds = 60;

    /** 计时器秒表 百分之一秒 */
    int centiseconds = 0;

    /** 最大录制时长 60秒 */
    int maxDurationMs = 1 * 60 * 1000;

    /** 默认拍摄录制id */
    private int cameraId = 0;

    /** 预览画面的方向角 分为前后 0度 90度 */
    private int displayOrientation = 90;

    /** 闪光灯开关 */
    boolean flashOn = false;

    /** 录制按钮 */
    private ImageView recordButton;

    /** SurfaceView */
    public SurfaceView previewView;

    /** 取消按钮 */
    private TextView cancelText;

    /** 手电筒按钮 */
    private ImageView flashButton;

    /** 当前录制时长 更新控件 */
    TextView timerText;

    /** 预览横向view 和 纵向 view 的显示比 */
    private float normalizedX;
    /**
     * Preview pixels per camera-area unit, set by setPreviewArea as the view size divided by 2000;
     * toCameraRect divides by them, so they only hold real values once surfaceChanged has reported
     * the surface size.
     */
    private float normalizedY;

    /** 相机画面的对焦框 */
    CameraFocusRectView focusRectView;

    /** handler 针对timerRunnable Ui更新 */
    static Handler handler = new Handler();

    /** 视频录制处理类 */
    private MediaRecorder mediaRecorder;

    /** 相机资源 */
    private Camera camera;
    /** 照相设备的相关属性 */
    private Camera.Size previewSize;

    /**
     * Directory object for saveDir; prepareStorage creates it if missing and makes the temp file
     * inside it.
     */
    private File videoDir;
    /**
     * The file MediaRecorder writes into; created empty by createTempFile, renamed on success and
     * deleted if stopping the recorder throws.
     */
    private File tempVideoFile;

    /** 最终的短视频存储路径 */
    private String videoPath;

    /** 录制状态 */
    boolean busy;
    /**
     * recording decides whether the record button starts or stops, whether onStop keeps the camera
     * and whether back stops the take first.
     */
    boolean recording;

    /** 手动设置间隔执行runnable */
    private Runnable timerRunnable = new RecordTimerRunnable(this);


    @Override
    protected void loadLayout()
    {
        isSetStatusBar = false;
        setContentView(R.layout.activity_video_record);
    }

    @Override
    protected void findViewById()
    {
        recordButton = (ImageView) findViewById(R.id.action);
        previewView = (SurfaceView) findViewById(R.id.video);
        timerText = (TextView) findViewById(R.id.timer);
        // Hidden until startRecording shows it with the first label.
        timerText.setVisibility(View.GONE);
        cancelText = (TextView) findViewById(R.id.record_cancel);
        flashButton = (ImageView) findViewById(R.id.change);
        focusRectView = (CameraFocusRectView) findViewById(R.id.camera_fource_rectview);
    }

    @Override
    protected void setListener()
    {
        recordButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        // Every touch on the preview goes to PreviewTouchListener, which splits pinch zoom from
        // tap-to-focus.
        previewView.setOnTouchListener(new PreviewTouchListener());
    }

    /**
     * Order matters: the temp file must exist before a recording can target it, and the camera
     * must be open before the surface callbacks registered last start a preview on it.
     */
    @Override
    protected void processBiz()
    {
        // 处理明细存储路径
        prepareStorage();
        // 确保存在设备可用
        ensureCamera();
        // 初始化视频显示面板
        initSurface();
    }

    /**
     * 确保用户存在相机
     */
    private void ensureCamera()
    {
        // The screen closes when no camera can be opened, whether initCamera reports false or
        // throws.
        try
        {
            if(!initCamera())
            {
                finish();
            }
        }
        catch(Throwable ex)
        {
            finish();
        }
    }

    @Override
    protected void canSetStatusBar()
    {
        super.canSetStatusBar();
    }

    @Override
    public void refresh(Object... params)
    {

    }

    /**
     * 数据处理
     */
    private void prepareStorage()
    {
        try
        {
            // Any regular file already at the "path" extra is deleted, while a directory there is
            // left alone; videoPath is later overwritten with the saved file's location by
            // saveRecordedFile.
            videoPath = getIntent().getStringExtra("path");
            if(videoPath != null)
            {
                File videoFile = new File(videoPath);
                if(videoFile.exists())
                {
                    if(videoFile.isFile())
                    {
                        videoFile.delete();
                    }
                }
            }

            videoDir = new File(saveDir);
            if(!videoDir.exists())
            {
                videoDir.mkdirs();
            }

            // Gets a uniquely named empty file each time; any failure in this method closes the
            // screen.
            tempVideoFile = File.createTempFile("Video", ".mp4", videoDir);
        }
        catch(Throwable ex)
        {
            finish();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.change:
            {
                try
                {
                    if(camera != null)
                    {
                        // The icon changes and flashOn flips only after setParameters returns, so
                        // a failure leaves both as they were.
                        Camera.Parameters currParameters = camera.getParameters();
                        if(!flashOn)
                        {
                            // Torch mode keeps the LED lit continuously through preview and
                            // recording, unlike a photo flash.
                            currParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(currParameters);
                            flashButton.setBackgroundResource(R.drawable.bl_end_flashlamp);
                        }
                        else
                        {
                            currParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(currParameters);
                            flashButton.setBackgroundResource(R.drawable.bl_start_flashlamp);
                        }
                        flashOn = !flashOn;
                    }
                }
                catch(Throwable ex)
                {

                }

            }
            break;
            case R.id.record_cancel:
            {
                finish();
            }
            break;
            case R.id.action:
            {
                // startRecording resets recording on failure, so the icon only switches when a
                // take really started.
                if(recording == false)
                {
                    startRecording();
                    if(recording)
                    {
                        recordButton.setBackgroundResource(R.drawable.bl_end_videorecord);
                    }
                }
                else
                {
                    // Stopping is refused with a toast while remainingSeconds is above 57; it
                    // starts at 60, so a stop is only accepted once the value has been lowered to
                    // 57 or less.
                    if(remainingSeconds > 57)
                    {
                        ToastUtils.showToast(this, getString(R.string.video_record_stop_error));
                    }
                    else
                    {
                        stopRecording();
                        recordButton.setBackgroundResource(R.drawable.bl_start_videorecord);
                    }
                }

            }
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        try
        {
            // The pending timer tick is removed first, then the recorder is freed before the
            // camera it was given.
            handler.removeCallbacks(timerRunnable);
            releaseRecorder();
            releaseCamera();
        }
        catch(Throwable ex)
        {

        }
    }

    /**
     * A hidden screen hands the camera back so other apps can use it, unless a recording holds it;
     * onRestart opens it again with the torch and zoom it had.
     */
    @Override
    protected void onStop()
    {
        if(!recording)
        {
            releaseCamera();
        }
        super.onStop();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // If onStop kept the camera because a take was running, there is nothing to reopen.
        if(camera != null)
        {
            return;
        }
        // ensureCamera finishes the screen if reopening fails; camera then stays null and the
        // getParameters call throws into the empty catch.
        ensureCamera();
        try
        {
            Camera.Parameters parameters = camera.getParameters();
            if(flashOn)
            {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            parameters.setZoom(zoomLevel);
            camera.setParameters(parameters);
        }
        catch(Throwable ex)
        {

        }
    }

    /**
     * 视频开始录制
     */
    private void startRecording()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        busy = true;
        // Both flags are raised before preparing and lowered on every failure path, so after this
        // method recording is true only if mediaRecorder.start returned.
        recording = true;

        try
        {
            if(prepareRecorder(previewView.getHolder(), tempVideoFile))
            {
                // formatTwoDigits pads each part, so the label reads 01:00 before the first tick.
                timerText.setText(formatTwoDigits(1) + ":" + formatTwoDigits(0));
                timerText.setVisibility(View.VISIBLE);
                mediaRecorder.start();

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    handler.postDelayed(timerRunnable, 1000);
                }
                else
                {
                    handler.postDelayed(timerRunnable, 2000);
                }
            }
            else
            {
                busy = false;
                recording = false;
            }
        }
        catch(Throwable ex)
        {
            busy = false;
            recording = false;
            // If start throws after prepare succeeded, the recorder is freed and the camera that
            // prepareRecorder unlocked is locked back for preview.
            releaseRecorder();
            lockCamera();
        }
    }

    /** 停止视频录制 */
    final void stopRecording()
    {
        // MediaRecorder.stop throws a RuntimeException when no valid data was captured, for
        // instance right after start; that path deletes the temp file and closes the screen
        // without saving.
        try
        {
            //停止 MediaRecord
            if(mediaRecorder != null)
            {
                mediaRecorder.stop();
                // releaseRecorder nulls the field, so the call in onDestroy finds nothing left to
                // free.
                releaseRecorder();
            }

            // Locking takes the camera back from the media server for this app's preview and
            // parameter calls.
            lockCamera();
        }
        catch(Throwable ex)
        {
            releaseRecorder();
            lockCamera();
            tempVideoFile.delete();
            VideoRecordActivity.this.finish();
            return;
        }

        try
        {
            // This block runs only if stopping the recorder succeeded. Both branches below finish
            // this activity.
            busy = false;
            recording = false;
            stopTime = new Date();
            saveRecordedFile();
            recordButton.setFocusable(false);

            //视频创建动态，跳转发布页面
            if(getIntent().getStringExtra("INTENT_SELECT_PUBLISH") != null)
            {
                // The publish page receives the clip as a one-item list holding an Image marked as
                // video, and the same Image is added to MediaCache.
                ArrayList<Image> srcList = new ArrayList<Image>();
                Image image = new Image(null, false, videoPath, "video", true);
                image.isVideo = true;
                srcList.add(image);
                // 添加到图片选取序列中
                MediaCache.addImage(image);
                // The incoming intent is reused, so all its extras, including
                // INTENT_SELECT_PUBLISH and path, travel on to PublishInClassActivity.
                Intent intent = getIntent();
                intent.setClass(this, PublishInClassActivity.class);
                // 所选择的图片
                intent.putExtra("selectImages", srcList);
                intent.putExtra("isrecord", true);
                IntentUtils.startActivity(this, intent);
            }
            else
            {
                // Without the publish extra, the saved path goes to listeners through the event
                // bus.
                EventBus.post(new VideoRecordedEvent(videoPath));
            }
            VideoRecordActivity.this.finish();
        }
        catch(Throwable ex)
        {

        }
    }

    private Date stopTime;

    @Override
    public void onBackPressed()
    {
        // While recording, the take is stopped first so it is saved and delivered; the finish call
        // below also covers the case where stopRecording returns without finishing.
        if(recording)
        {
            stopRecording();
        }
        finish();
    }

    /**
     * 视频录制完成的存储
     */
    protected void saveRecordedFile()
    {
        // The directory is created again if it went missing after prepareStorage; videoPath always
        // ends up as saveDir joined with fileName, including when the temp file is absent.
        String dir = saveDir;
        File dirFile = new File(dir);
        if(!dirFile.exists())
        {
            dirFile.mkdirs();
        }
        File videoFile = new File(dir, fileName);
        if(tempVideoFile.exists())
        {
            tempVideoFile.renameTo(videoFile);
        }
        videoPath = videoFile.getAbsolutePath();
    }

    private void initSurface()
    {
        // The preview is started from the holder callbacks rather than here, since the surface may
        // not exist yet; keep-screen-on stops the display from sleeping during a take.
        SurfaceHolder surfaceHolder = previewView.getHolder();
        if(surfaceHolder != null)
        {
            surfaceHolder.addCallback(new PreviewSurfaceCallback());
            surfaceHolder.setKeepScreenOn(true);
        }
    }


    /** 预览的view 宽度 */
    private float previewWidth;
    /** 预览的view 高度 */
    private float previewHeight;

    /**
     * True from triggerAutoFocus until the autofocus callback or resetFocusState clears it; while
     * true, further focus requests skip autoFocus.
     */
    private boolean focusing;

    private class AutoFocusListener implements Camera.AutoFocusCallback
    {
        @Override
        public void onAutoFocus(boolean success, Camera camera)
        {
            // Cleared whether focusing succeeded or not, so the next tap can start a new run.
            focusing = false;
        }
    }

    private class PreviewTouchListener implements View.OnTouchListener
    {

        private ScaleGestureDetector scaleDetector = new ScaleGestureDetector(VideoRecordActivity.this, new ZoomScaleListener());

        /** 单击聚焦对焦框 */
        private GestureDetector gestureDetector = new GestureDetector(VideoRecordActivity.this, new SingleTapListener());

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            try
            {
                // Each touch event, moves included, clears the drawn box and cancels any running
                // focus before the event is dispatched.
                if(focusRectView != null)
                {
                    focusRectView.clear();
                }

                resetFocusState();

                // Two or more pointers go only to the pinch detector; single-pointer events reach
                // the tap detector only when FOCUS_MODE_AUTO is supported.
                if(event.getPointerCount() > 1)
                {
                    scaleDetector.onTouchEvent(event);
                }
                else
                {
                    if(isAutoFocusSupported())
                    {
                        gestureDetector.onTouchEvent(event);
                    }
                }
            }
            catch(Throwable ex)
            {

            }
            // Always consumes the event so the view keeps receiving the rest of the gesture.
            return true;
        }

        private class SingleTapListener extends GestureDetector.SimpleOnGestureListener
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // Called only after the double-tap timeout passes without a second tap, so
                // focusing never waits on a pending double tap.
                focusOnPoint(e.getX(), e.getY());
                return true;
            }
        }

        private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
        {
            /**
             * Starts at 0 and persists for the life of the listener, across separate pinch
             * gestures.
             */
            private float lastScale;

            private static final int DECIMAL_PLACES = 3;

            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector)
            {
                applyScaleStep(scaleGestureDetector.getScaleFactor());
                return true;
            }

            /** 扩大|缩小步伐 */
            private void applyScaleStep(float currentScale)
            {
                // The per-event factor is rounded to three decimals, and one zoom step is taken
                // per event whose rounded factor is not 1 and differs from the previous one.
                // Example: factors 1.0204 then 1.0201 both round to 1.020, so only the first zooms
                // in; 0.9876 then rounds to 0.988 and zooms out.
                float scale = BigDecimal.valueOf(currentScale).setScale(DECIMAL_PLACES, BigDecimal.ROUND_HALF_UP).floatValue();
                if(Float.compare(scale, 1) != 0)
                {
                    if(Float.compare(scale, lastScale) != 0)
                    {
                        if(scale > 1)
                        {
                            zoomIn();
                        }
                        if(scale < 1)
                        {
                            zoomOut();
                        }
                        lastScale = scale;
                    }
                }
            }
        }
    }

    /** 可以手动设置当前的宽和高 */
    public void setPreviewArea(float w, float h)
    {
        previewWidth = w;
        previewHeight = h;
        // Example: a 1080x1920 surface gives normalizedX 0.54 and normalizedY 0.96 pixels per
        // camera unit.
        normalizedX = w / MAX_COORD_SPAN;
        normalizedY = h / MAX_COORD_SPAN;
    }

    /** 获取当前Rect 单击聚焦 */
    public void focusOnPoint(float x, float y)
    {
        try
        {
            // Focus uses a 120-pixel square and metering a 180-pixel square, both centred on the
            // touch and kept inside the preview.
            focusArea = buildFocusRect(x, y, 1f);
            Camera.Parameters parameters = getCamera().getParameters();
            if(parameters.getMaxNumFocusAreas() > 0)
            {
                // Weight 300 lies in the camera's 1 to 1000 area-weight range; areas are only set
                // when the camera reports it supports at least one.
                List<Camera.Area> focusAreas = Arrays.asList(new Camera.Area(toCameraRect(focusArea), 300));
                parameters.setFocusAreas(focusAreas);
            }
            if(parameters.getMaxNumMeteringAreas() > 0)
            {
                Rect meteringRect = buildFocusRect(x, y, 1.5f);
                List<Camera.Area> meteringAreas = Arrays.asList(new Camera.Area(toCameraRect(meteringRect), 300));
                parameters.setMeteringAreas(meteringAreas);
            }
            // The parameters are applied before autoFocus so that the new areas drive this focus
            // run.
            getCamera().setParameters(parameters);
            showFocusRect(focusArea);
            triggerAutoFocus();
        }
        catch(Throwable ex)
        {

        }
    }

    /** 放大 */
    public void zoomIn()
    {
        // zoomLevel starts at 0 and is capped by maxZoom, which configureAndStartPreview reads, so
        // zooming stays at 0 until a surface has been configured.
        if(++zoomLevel > maxZoom)
        {
            zoomLevel = maxZoom;
        }
        applyZoom(zoomLevel);
    }

    /** 缩小 */
    public void zoomOut()
    {
        try
        {
            // minZoom keeps its default 0, the lowest zoom index Camera accepts.
            if(--zoomLevel < minZoom)
            {
                zoomLevel = minZoom;
            }
            applyZoom(zoomLevel);
        }
        catch(Throwable ex)
        {

        }
    }

    /**
     * 当前最大最小和 放大缩小度数
     * Camera Parameter
     */
    private int zoomLevel, maxZoom, minZoom;

    /**
     * 当前对焦区域
     */
    private Rect focusArea;

    /** 设置相机缩放值 */
    private void applyZoom(int zoomval)
    {
        try
        {
            // The catch absorbs failures such as a null or released camera during a pinch.
            Camera.Parameters cameraParameters = camera.getParameters();
            cameraParameters.setZoom(zoomval);
            camera.setParameters(cameraParameters);
        }
        catch(Throwable ex)
        {

        }
    }

    /** 取消聚焦 [锁定焦点] */
    public void cancelFocus()
    {
        try
        {
            if(isAutoFocusSupported())
            {
                camera.cancelAutoFocus();
                Camera.Parameters parameters = camera.getParameters();
                // Null focus and metering areas hand area selection back to the camera's own
                // choice.
                parameters.setFocusAreas(null);
                parameters.setMeteringAreas(null);
                camera.setParameters(parameters);
            }
        }
        catch(Exception ex)
        {

        }
    }

    /** 自动聚焦相机支持 */
    public boolean isAutoFocusSupported()
    {
        boolean supportSupported = false;
        if(camera != null)
        {
            // Parameters are read on every call, which happens once per touch event; false when no
            // camera is open.
            List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
            if(supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            {
                supportSupported = true;
            }
        }
        return supportSupported;
    }

    /** 重置对焦状态 */
    public void resetFocusState()
    {
        focusing = false;
        cancelFocus();
    }


    /** 将预览坐标转换为相机区域坐标（-1000 ~ 1000） */
    private Rect toCameraRect(Rect viewRect)
    {
        Rect cameraRect = new Rect();
        // Example with normalizedX 0.54: a view left edge of 480 maps to 480 / 0.54 - 1000, about
        // -111, and the centre pixel 540 maps to 0.
        RectF area = new RectF(viewRect.left / normalizedX - 1000, viewRect.top / normalizedY - 1000,
                viewRect.right / normalizedX - 1000, viewRect.bottom / normalizedY - 1000);
        // Camera areas keep the sensor's axes, which the preview shows turned by displayOrientation,
        // so the area is turned back. Example: at 90 the view's top edge is the sensor's left edge.
        Matrix rotation = new Matrix();
        rotation.setRotate(-displayOrientation);
        rotation.mapRect(area);
        // mapRect returns the rotated rectangle's bounding box, so left stays below right; each
        // edge is then held within the camera's -1000 to 1000 range.
        cameraRect.top = clampCoord(area.top);
        cameraRect.left = clampCoord(area.left);
        cameraRect.right = clampCoord(area.right);
        cameraRect.bottom = clampCoord(area.bottom);
        return cameraRect;
    }

    private int clampCoord(float coord)
    {
        // Out-of-range values snap to the limit; in-range values are rounded to the nearest
        // integer.
        return coord > 1000 ? 1000 : coord < -1000 ? -1000 : Math.round(coord);
    }

    /** 针对触碰的点进行对焦 */
    private Rect buildFocusRect(float x, float y, float factor)
    {
        // side is 120 times the factor, 180 for metering. Example: width 1080, x 1050, side 120
        // gives left 990, which is held to 1080 - 120 = 960, so the square spans 960 to 1080.
        int side = Float.valueOf(FOCUS_AREA_SIZE * factor).intValue();
        int left = clampInt((int) x - side / 2, 0, (int) (previewWidth - side));
        int top = clampInt((int) y - side / 2, 0, (int) (previewHeight - side));
        RectF rectF = new RectF(left, top, left + side, top + side);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }


    /**
     * max is tested first, so when the range is empty because the preview is narrower than the
     * square, values above max come back as max.
     */
    private int clampInt(int value, int min, int max)
    {
        if(value > max)
        {
            return max;
        }
        return value < min ? min : value;
    }

    /** 自动对焦 */
    private void triggerAutoFocus()
    {
        // Only one autoFocus run is started at a time; AutoFocusListener clears the flag when it
        // reports.
        if(!focusing)
        {
            focusing = true;
            getCamera().autoFocus(new AutoFocusListener());
        }
    }

    private Rect centerRect()
    {
        // A square 240 pixels per side, twice FOCUS_AREA_SIZE, centred on the preview.
        int left = (int) (previewWidth / 2.0f - FOCUS_AREA_SIZE);
        int right = (int) (previewWidth / 2.0f + FOCUS_AREA_SIZE);
        int top = (int) (previewHeight / 2.0f - FOCUS_AREA_SIZE);
        int bottom = (int) (previewHeight / 2.0f + FOCUS_AREA_SIZE);
        return new Rect(left, top, right, bottom);
    }

    public String formatTwoDigits(int value)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(value);
        String result = builder.toString();
        // Pads one-digit values: 5 gives "05", 12 stays "12" and 100 stays "100"; a negative such
        // as -5 is already two characters and comes back unpadded.
        if(result.length() == 1)
        {
            result = "0" + result;
        }
        return result;
    }

    /** 根据已录制时长计算计时文本 */
    private String updateTimer(int millisUntilFinished)
    {
        // Example: maxDurationMs 60000 and millisUntilFinished 45230 leave 14770 ms elapsed, so
        // remainingSeconds 14, centiseconds 77 and the text "00:14".
        remainingSeconds = (maxDurationMs - millisUntilFinished) / 1000;
        centiseconds = ((maxDurationMs - millisUntilFinished) % 1000) / 10;
        String fileSize = formatTwoDigits(remainingSeconds / 60) + ":" + formatTwoDigits(remainingSeconds % 60);

        return fileSize;
    }

    private class PreviewSurfaceCallback implements SurfaceHolder.Callback
    {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder)
        {
            // The first preview runs at the camera's current size; surfaceChanged then restarts it
            // at the chosen size and records the view size for focus mapping.
            startPreview(surfaceHolder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h)
        {
            if(surfaceHolder.getSurface() != null)
            {
                setPreviewArea(w, h);
                configureAndStartPreview(surfaceHolder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder)
        {
            // Stopping the preview when the surface goes keeps the camera from drawing into a dead
            // surface.
            stopPreview();
        }
    }

    /** 视频录制  注意初始化问题 */
    public MediaRecorder getMediaRecorder()
    {
        // Null before the first prepare and after every releaseRecorder.
        return mediaRecorder;
    }

    private boolean prepareRecorder(SurfaceHolder holder, File file)
    {
        try
        {
            // The steps follow MediaRecorder's state order: the camera is unlocked and handed over
            // before sources and profile are set, and prepare comes last; a missing camera returns
            // false without touching the recorder.
            if(getCamera() != null)
            {
                if(mediaRecorder == null)
                {
                    mediaRecorder = new MediaRecorder();
                }
                getCamera().unlock();
                mediaRecorder.setCamera(getCamera());
                configureRecorder(holder, file);
                mediaRecorder.prepare();
                return true;
            }
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
            // On failure the recorder is freed and the camera relocked, and false tells
            // startRecording to lower its flags.
            releaseRecorder();
            lockCamera();
        }

        return false;
    }

    /** 视频基础设置 */
    private void configureRecorder(SurfaceHolder holder, File file)
    {
        // Bitrates are in bits per second: 1024 * 1024 * 2 is 2097152, kept for 480 and 720; 1080
        // uses 2.5 times 1048576, HIGH 3 times and LOW 1 times.
        int videoBitrate = 1024 * 1024 * 2;

        // Sources must be set before setProfile.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        CamcorderProfile profile = null;
        // The preview size's short side picks the profile: 480, 720 or 1080 select that quality if
        // the device has it; otherwise HIGH, then LOW, is used.
        int pwidth = getPreviewSize() != null ? getPreviewSize().height : 0;

        if(pwidth == 480)
        {
            if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P))
            {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            }
        }
        else if(pwidth == 720)
        {
            if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
            {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            }
        }
        else if(pwidth == 1080)
        {
            if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P))
            {
                videoBitrate = (int) (1024 * 1024 * 2.5f);
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            }
        }

        if(profile == null)
        {
            if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
            {
                videoBitrate = (int) (1024 * 1024 * 3f);
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            }
            else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW))
            {
                videoBitrate = (int) (1024 * 1024 * 1f);
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            }
        }

        // These overwrite the preset's codecs, audio and bitrate: H.264 video with mono 16 kHz AAC
        // audio.
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        profile.audioChannels = 1;
        profile.audioSampleRate = 16000;
        profile.videoBitRate = videoBitrate;
        mediaRecorder.setProfile(profile);
        // Recording is capped at maxDurationMs, 60000 ms.
        mediaRecorder.setMaxDuration(maxDurationMs);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        mediaRecorder.setPreviewDisplay(holder.getSurface());

        // Camera id 0 uses the measured preview rotation as the file's rotation hint for players;
        // any other id gets 270.
        if(cameraId == 0)
        {
            mediaRecorder.setOrientationHint(getDisplayOrientation());
        }
        else
        {
            mediaRecorder.setOrientationHint(270);
        }

        if(getPreviewSize() != null)
        {
            // Set after setProfile, so the preview size replaces the profile's frame size.
            mediaRecorder.setVideoSize(getPreviewSize().width, getPreviewSize().height);
        }
    }

    private void releaseRecorder()
    {
        if(mediaRecorder != null)
        {
            // reset returns the recorder to its idle state before release frees its native
            // resources.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }

    }


    /** 初始化camera */
    public boolean initCamera()
    {
        // openCameraDevice assigns the field itself; id 0 matches Camera.open, which opens the
        // first back-facing camera.
        camera = openCameraDevice();
        if(camera != null)
        {
            cameraId = 0;
            return true;
        }
        else
        {
            return false;
        }
    }

    /** 获取当前相机 */
    public Camera getCamera()
    {
        return camera;
    }

    /** 释放相机 */
    public void releaseCamera()
    {
        try
        {
            if(camera != null)
            {
                // lock first takes the camera back in case a recorder still holds it unlocked; the
                // catch absorbs a camera that is already released.
                camera.lock();
                camera.release();
                camera = null;
            }
        }
        catch(Throwable ex)
        {

        }
    }

    /** 开始预览 */
    public void startPreview(SurfaceHolder holder)
    {
        try
        {
            // Uses the last displayOrientation, 90 until configureAndStartPreview measures it, and
            // sets FOCUS_MODE_AUTO, which the tap-to-focus autoFocus calls need; failures such as
            // a null camera are swallowed.
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters cameraParameters = camera.getParameters();
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(cameraParameters);
            camera.startPreview();
        }
        catch(Exception ex)
        {

        }
    }

    public void stopPreview()
    {
        try
        {
            camera.stopPreview();
        }
        catch(Exception ex)
        {

        }
    }

    /** 具体参数设置 */
    public void configureAndStartPreview(SurfaceHolder holder)
    {
        if(camera != null)
        {
            try
            {
                // The preview must be stopped before the preview size can change.
                camera.stopPreview();
                Camera.Parameters parameters = camera.getParameters();
                maxZoom = parameters.getMaxZoom();
                // The chosen size is shared through previewSize, which configureRecorder reads for
                // the profile choice and video size.
                Camera.Size size = chooseOptimalPreviewSize(parameters.getSupportedPreviewSizes(), parameters.getSupportedVideoSizes());
                if(size != null)
                {
                    LogUtil.e("Camera.Size ===" + "w=" + size.width  + "h=" + size.height);
                    parameters.setPreviewSize(size.width, size.height);
                    camera.setParameters(parameters);
                    previewSize = size;
                }
                else
                {
                    previewSize = null;
                }
                camera.setPreviewDisplay(holder);
                // Recomputed from the current screen rotation each time the surface changes.
                displayOrientation = getCameraRotation(this, cameraId);
                camera.setDisplayOrientation(displayOrientation);
                camera.startPreview();
            }
            catch(Throwable ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**  camera lock */
    public void lockCamera()
    {
        try
        {
            if(camera != null)
            {
                camera.lock();
            }
        }
        catch(Throwable ex)
        {

        }
    }

    public Camera.Size getPreviewSize()
    {
        return previewSize;
    }

    public int getCameraId()
    {
        return cameraId;
    }

    public int getDisplayOrientation()
    {
        return displayOrientation;
    }

    public Camera openCameraDevice()
    {
        try
        {
            if(hasCameraFeature())
            {
                camera = Camera.open();
            }
        }
        catch(Throwable ex)
        {

        }

        // Returns the camera field, which keeps its previous value when the device lacks a camera
        // or open throws.
        return camera;
    }

    public boolean hasCameraFeature()
    {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    /* 计算相机预览的显示方向 */
    public int getCameraRotation(Activity context, int cameraId)
    {
        // Screen rotation in degrees is combined with the sensor's mounting angle, mirrored for
        // front cameras. Example: a back sensor at 90 in portrait gives (90 - 0 + 360) % 360 = 90;
        // a front sensor at 270 in portrait gives (360 - 270) % 360 = 90.
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
        int degree = 0;

        switch(rotation)
        {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }

        if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            return ((360 - (degree + info.orientation)) % 360 + 360) % 360;
        }
        else
        {
            return ((info.orientation - degree) + 360) % 360;
        }
    }

    /** 拍摄选择 */
    public static Camera.Size chooseOptimalPreviewSize(List<Camera.Size> previewSizes, List<Camera.Size> videoSizes)
    {
        Camera.Size _720pSize = null;
        Camera.Size _480pSize = null;
        Camera.Size optimalSize = null;
        int maxheight = 0;
        int maxwidth = 0;
        // A null list yields null, which leaves previewSize null and the recorder at the profile's
        // frame size.
        if(previewSizes == null)
        {
            return null;
        }
        // The widest size exactly 720 high wins, with ties going to the first listed; failing
        // that, the widest 480-high size.
        for(Camera.Size s : previewSizes)
        {
            if(s.height == 720)
            {
                if(s.width > maxwidth)
                {
                    maxwidth = s.width;
                    _720pSize = s;
                }
            }
        }
        if(_720pSize != null && optimalSize == null)
        {
            optimalSize = _720pSize;
        }
        maxwidth = 0;
        //720p
        if(optimalSize == null)
        {
            for(Camera.Size s : previewSizes)
            {
                if(s.height == 480)
                {
                    if(s.width > maxwidth)
                    {
                        maxwidth = s.width;
                        _480pSize = s;
                    }
                }
            }
            if(_480pSize != null)
            {
                optimalSize = _480pSize;
            }
        }
        //480p
        if(optimalSize == null)
        {
            // Only when neither exists: a size is taken when its height exceeds half the height
            // last taken, or else its width half the width last taken, and it is listed in
            // videoSizes when that list is given, so list order affects the result; Camera.Size
            // equality compares width and height.
            for(Camera.Size s : previewSizes)
            {
                if(s.height > maxheight / 2)
                {
                    if(videoSizes == null)
                    {
                        maxheight = s.height;
                        maxwidth = s.width;
                        optimalSize = s;
                    }
                    else if(videoSizes.contains(s) == true)
                    {
                        maxheight = s.height;
                        maxwidth = s.width;
                        optimalSize = s;
                    }
                }
                else if(s.width > maxwidth / 2)
                {
                    if(videoSizes == null)
                    {
                        maxwidth = s.width;
                        optimalSize = s;
                    }
                    else if(videoSizes.contains(s) == true)
                    {
                        maxwidth = s.width;
                        optimalSize = s;
                    }
                }

            }
            // 正序遍历大分辨率找到
        }

        return optimalSize;
    }

    public void showFocusRect(Rect area)
    {
        if(area != null)
        {
            // Half the width serves for both axes, which gives the centre because buildFocusRect
            // always returns squares.
            int width = area.right - area.left;
            focusRectView.showAt(area.left + width / 2, area.top + width / 2);
        }
    }
}
