/*
 * Records a video of at most 60 seconds with the legacy Camera API and MediaRecorder, with
 * tap-to-focus, pinch zoom, a torch toggle and an on-screen countdown. processBiz creates a temp
 * output file, opens the camera and registers a surface callback, which starts and sizes the
 * preview once the SurfaceView exists. The record button runs prepareRecorder and starts the
 * recorder and the timerTask loop. A later press or the 60-second limit runs stopRecording, which
 * moves the temp file to a timestamped name and passes its path on before closing the screen. The
 * camera, recorder and the recording and timerRunning flags are shared by all of these paths.
 */
package com.ralvodor.video.record;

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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.bean.Image;
import com.ralvodor.event.VideoSelectEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.IntentUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class VideoRecordActivity extends FrameBaseActivity {

    private static final float FOCUS_BOX_SIZE = 120.0F;
    private String dirPath = StorageUtils.getVideoDir();
    /**
     * The timestamp is taken when the activity object is created, not when recording stops, so the
     * saved name reflects when the screen opened.
     */
    private String fileName = String.format("clipcam%s.mp4",new SimpleDateFormat("_yyyyMMdd_HHmmss").format(new Date()));
    private Date startTime ,stopTime;
    /**
     * Seconds left on the countdown, rewritten by timerTask on each tick. onClick reads it to
     * refuse stops in the first seconds of a recording.
     */
    private int remainingSeconds = 60;
    private int remainingHundredths = 0;
    /**
     * Milliseconds; the same limit is given to MediaRecorder.setMaxDuration and checked by
     * timerTask.
     */
    private int maxDuration = 60 * 1000;
    private String videoPath;
    private File videoDir;
    /**
     * MediaRecorder writes here, and renameRecordedFile moves it to dirPath/fileName after a
     * successful stop.
     */
    private File tempFile;

    /**
     * Static, so it is shared by every instance of this screen; onDestroy removes timerTask so the
     * tick loop does not outlive the screen.
     */
    private static Handler handler = new Handler();
    /**
     * Current zoom step, kept between minZoom (0 by default) and maxZoom, which initCamera reads
     * from the camera.
     */
    private int zoom;
    private int maxZoom;
    private int minZoom;
    private Rect focusRect;
    /**
     * True while an autoFocus call is pending, which stops triggerAutoFocus from starting a second
     * one. AutoFocusListener and cancelFocus clear it.
     */
    private boolean focusing;
    private float viewWidth;
    private float viewHeight;

    private static final float FOCUS_RANGE = 2000.0F;

    /**
     * View size divided by FOCUS_RANGE, set by initFouceData and used by toCameraRect to map view
     * pixels to camera area units.
     */
    private float focusScaleX;
    private float focusScaleY;

    public SurfaceView mSurfaceView;
    CameraFocusRectView focusRectView;
    private ImageView recordButton;
    private ImageView flashView;
    private TextView timerView;
    private TextView cancelView;
    private Camera camera;
    private MediaRecorder recorder;
    private Camera.Size previewSize;
    private boolean timerRunning;
    boolean recording;
    private int cameraId = 0;
    /**
     * Starts at 90 until initCamera computes it from the display rotation and the camera's mount
     * angle.
     */
    private int displayOrientation = 90;
    boolean flashOn =false;

    @Override
    protected void loadLayout() {
        isSetStatusBar = false;
        setContentView(R.layout.activity_video_record );
    }

    @Override
    protected void findViewById() {
        recordButton = (ImageView) findViewById(R.id.action);
        mSurfaceView = (SurfaceView) findViewById(R.id.video);
        timerView = (TextView) findViewById(R.id.timer);
        timerView.setVisibility(View.GONE);
       cancelView = (TextView) findViewById(R.id.record_cancel);
       flashView = (ImageView)findViewById(R.id.change) ;
        focusRectView = (CameraFocusRectView)findViewById(R.id.camera_fource_rectview);
    }

    @Override
    protected void setListener() {
        recordButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        flashView.setOnClickListener(this);
        // Touches go to TouchListener, which turns taps into focus requests and pinches into zoom
        // steps.
        mSurfaceView.setOnTouchListener(new TouchListener());
    }

    @Override
    protected void processBiz() {
        // The file must exist before the first recording, and the camera is opened before the
        // surface callback is added so surfaceCreated finds a camera to preview with.
        initFiles();
        openCameraOrFinish();
        initSurfaceCallback();
    }

    /**
     * Closes the screen when no camera is returned, and also when opening it throws.
     */
    private void openCameraOrFinish() {
        try {
            if (!openCamera()) {
                finish();
            }
        } catch (Throwable t) {
            finish();
        }
    }

    @Override
    public void canSetStatusBar() {
        super.canSetStatusBar();
    }

    /**
     * Any existing file at the "path" extra is deleted before recording. A failure closes the
     * screen, as there is no file to record to.
     */
    private void initFiles() {
        try {
            videoPath = getIntent().getStringExtra("path");
            if (videoPath != null) {
                File oldf = new File(videoPath);
                if (oldf.exists() && oldf.isFile()) {
                    oldf.delete();
                }
            }
            videoDir = new File(dirPath);
            if (!videoDir.exists()) videoDir.mkdirs();
            // createTempFile picks a unique name inside videoDir, so earlier temp files there are
            // not overwritten.
            tempFile = File.createTempFile("Video", ".mp4", videoDir);
        } catch (Throwable throwable) {
            finish();
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action:
                if(!recording) {
                    // startRecording clears recording again when it fails, so the button switches
                    // to its stop image only after a successful start.
                    startRecording();
                    if (recording) recordButton.setBackgroundResource(R.drawable.bl_end_videorecord);
                }else {
                    // Stops are refused until the countdown reaches 57. Example: t = 1900 ms gives
                    // (60000 - 1900) / 1000 = 58, which is refused; t = 2100 ms gives 57, which is
                    // allowed. Before the first timer tick the value is still 60.
                    if(remainingSeconds > 57 ){
                        ToastUtils.showTip(getString(R.string.video_record_stop_error));
                    }else {
                        stopRecording();
                        recordButton.setBackgroundResource(R.drawable.bl_start_videorecord);
                    }
                }
                break;

            case R.id.record_cancel:
                // Stops and releases any active recorder and relocks the camera before closing;
                // onDestroy then releases the camera itself.
                releaseRecorder();
                finish();
                break;
            case R.id.change:
                // Torch mode keeps the light on for the whole recording. flashOn and the icon
                // change only after setParameters succeeds, so a device that rejects the mode
                // keeps its previous state and the exception is dropped.
                try {
                    if(camera!=null) {
                        Camera.Parameters mParameters = camera.getParameters();
                        if (!flashOn) {
                            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(mParameters);
                            flashView.setBackgroundResource(R.drawable.bl_end_flashlamp);
                        } else {
                            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(mParameters);
                            flashView.setBackgroundResource(R.drawable.bl_start_flashlamp);
                        }
                        flashOn = ! flashOn;
                    }
                }catch (Throwable e){
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The recorder goes first because it holds the unlocked camera. releaseRecorder relocks
        // the camera so that releaseCamera can release it.
        releaseRecorder();
        try {
            handler.removeCallbacks(timerTask);
            releaseCamera();
            LogUtil.e("releaseCamera","releaseCamera release");
        } catch (Throwable throwable) {

        }
        super.onDestroy();
    }

    /**
     * A hidden screen hands the camera back so other apps can use it, unless a recording holds it;
     * onRestart opens it again with the torch and zoom it had.
     */
    @Override
    protected void onStop() {
        if (!recording) releaseCamera();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A camera that is still held, because onStop skipped releasing it during a recording,
        // needs no reopening.
        if (camera != null) return;
        // If opening fails, the screen is finishing and camera stays null; getParameters below
        // then throws, and the catch ignores it.
        openCameraOrFinish();
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (flashOn) parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        } catch (Throwable throwable) {
        }
    }

    private void startRecording() {
        // The recorder's orientation hint comes from displayOrientation, which was computed for
        // the current rotation, so the screen is held in portrait while recording.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Both flags are set before preparing, and each failure path below sets them back to
        // false.
        timerRunning = true;
        recording = true;
        try {
            if(!prepareRecorder(mSurfaceView.getHolder(), tempFile)) {
                timerRunning = false;
                recording = false;
                return;
            }
            // Shows "01:00" until the first timer tick replaces it.
            timerView.setText(format(1) + ":" + format(0));
            timerView.setVisibility(View.VISIBLE);
            recorder.start();
            // The first tick comes 1 s after start on Lollipop and later, and 2 s after on older
            // versions. That tick records startTime, so the countdown is measured from then, not
            // from recorder.start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) handler.postDelayed(timerTask, 1000);
            else handler.postDelayed(timerTask, 2000);
        } catch (Throwable throwable) {
            timerRunning = false;
            recording = false;
            resetRecorder();
            lock();
        }
    }

    /**
     * If stop fails the recorder is released, the broken file deleted and the screen closed;
     * otherwise the rename and hand-off below run. lock() returns the camera to this activity
     * after MediaRecorder used it.
     */
    private void stopRecording() {
        try {
            if(recorder != null){
                // MediaRecorder.stop throws if no valid data was recorded, which sends control to
                // the catch below.
                recorder.stop();
                resetRecorder();
            }

            lock();
        } catch (Throwable t) {
            resetRecorder();
            lock();
            tempFile.delete();
            finish();
            return;
        }
        try {
            // Clearing timerRunning makes later timerTask ticks return before updating the
            // countdown.
            timerRunning = false;
            recording = false;
            stopTime =new Date();
            // Sets videoPath to the final file, which both branches below pass on.
            renameRecordedFile();
            recordButton.setFocusable(false);
            // With this extra, the video is wrapped as a one-item list and forwarded to
            // PublishInClassActivity. This activity's own intent is reused, so its extras travel
            // along. Without the extra, the path is posted as a VideoSelectEvent instead.
            if(getIntent().getStringExtra("INTENT_SELECT_PUBLISH") != null){
                ArrayList<Image> images = new ArrayList<>();
                Image image = new Image(null,false,videoPath,"video", true);
                image.isVideo = true;
                images.add(image);
                MediaCache.add(image);
                Intent intent = getIntent();
                intent.setClass(this,PublishInClassActivity.class);
                intent.putExtra("selectImages",images);
                intent.putExtra("isrecord",true);
                IntentUtils.startActivity(this,intent);
            } else{
                EventBus.post(new VideoSelectEvent(videoPath));
            }
            finish();
        } catch (Throwable throwable) {
        }
    }

    /**
     * Same teardown as stopRecording, but it neither deletes the file nor closes the screen. With
     * no recorder it only relocks the camera, and a failing stop still releases the recorder.
     */
    private void releaseRecorder() {
        try {
            if (recorder != null){
                recorder.stop();
                resetRecorder();
            }
            lock();
            LogUtil.e("releaseCamera","releaseMediaRecorder release");
        } catch (Throwable throwable) {
            resetRecorder();
            lock();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Creates the folder if needed and renames the temp file to dirPath/fileName. videoPath is set
     * to that target path whether or not the rename ran.
     */
    protected void renameRecordedFile() {
        String recordedPath = dirPath;
        String recordedFilename = fileName;

        File recordedFolder = new File(recordedPath);

        if (!recordedFolder.exists()) recordedFolder.mkdirs();
        File f = new File(recordedPath, recordedFilename);
        if (tempFile.exists()) tempFile.renameTo(f);
        videoPath = f.getAbsolutePath();
    }

    private void initSurfaceCallback() {
        SurfaceHolder sh = mSurfaceView.getHolder();
        if(sh != null) {
            sh.addCallback(new PreviewCallback());
            // Keeps the display awake while the preview surface is shown.
            sh.setKeepScreenOn(true);
        }
    }

    /**
     * Called from surfaceChanged with the surface size. Example: width 1080 gives focusScaleX =
     * 1080 / 2000 = 0.54.
     */
    public void initFouceData(float width, float height) {
        viewWidth = width;
        viewHeight = height;
        focusScaleX = viewWidth / FOCUS_RANGE;
        focusScaleY = viewHeight / FOCUS_RANGE;
    }

    /**
     * The focus area is a 120 px box around the touch, and metering uses a 1.5x box (180 px). Both
     * get weight 300 on Camera.Area's 1 to 1000 scale. The frame is drawn and autofocus started
     * only after the parameters are applied, and any failure is ignored.
     */
    public void focus(float x, float y) {
        try {
            focusRect = this.computeFocusRect(x, y, 1.0F);
            Camera.Parameters params = this.getmCamera().getParameters();
            // Areas are set only when the device reports support for at least one.
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(Arrays.asList(new Camera.Area[]{new Camera.Area(this.toCameraRect(focusRect), 300)}));
            }

            if (params.getMaxNumMeteringAreas() > 0) {
                Rect meteringRect = this.computeFocusRect(x, y, 1.5F);
                params.setMeteringAreas(Arrays.asList(new Camera.Area[]{new Camera.Area(this.toCameraRect(meteringRect), 300)}));
            }

            this.getmCamera().setParameters(params);

            this.drawFocusFrame(focusRect);
            this.triggerAutoFocus();
        } catch (Throwable throwable) {

        }
    }

    /**
     * Each qualifying pinch event moves zoom by one step, capped at the maxZoom that initCamera
     * read.
     */
    public void zoomIn() {
        ++zoom;
        if(zoom > maxZoom) zoom = maxZoom;
        this.setZoomLevel(zoom);
    }

    public void zoomOut() {
        try {
            --zoom;
            // minZoom is never assigned here, so zoom stops at 0.
            if(zoom < minZoom) zoom = minZoom;
            this.setZoomLevel(zoom);
        } catch (Throwable throwable) {

        }
    }

    private void setZoomLevel(int zoomLevel) {
        try {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setZoom(zoomLevel);
            this.camera.setParameters(parameters);
        } catch (Throwable throwable) {

        }
    }

    /**
     * Cancels a pending autofocus and passes null areas, which lets the camera choose focus and
     * metering areas itself again.
     */
    public void clearCameraFocus() {
        try {
            if (this.hasAutoFocus()) {
                this.camera.cancelAutoFocus();
                Camera.Parameters parameters = this.camera.getParameters();
                parameters.setFocusAreas(null);
                parameters.setMeteringAreas(null);
                this.camera.setParameters(parameters);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * "auto" is the value of Camera.Parameters.FOCUS_MODE_AUTO. TouchListener sends taps to focus
     * only when this returns true.
     */
    public boolean hasAutoFocus() {
        if (this.camera == null) {
            return false;
        } else {
            List<String> supportedFocusModes = this.camera.getParameters().getSupportedFocusModes();
            return supportedFocusModes != null && supportedFocusModes.contains("auto");
        }
    }

    /**
     * Clearing the flag before cancelling lets the next tap start autofocus even when the previous
     * callback never arrived.
     */
    public void cancelFocus() {
        this.focusing = false;
        this.clearCameraFocus();
    }

    private Rect toCameraRect(Rect rect) {
        Rect result = new Rect();
        // Maps view pixels onto the camera's -1000..1000 area space. focusScale is view size /
        // 2000, so dividing by it spans 0..2000 and subtracting 1000 centres it. Example: width
        // 1080 gives scale 0.54, and left 480 becomes 888.9 - 1000, about -111.
        RectF area = new RectF((float)rect.left / this.focusScaleX - 1000.0F, (float)rect.top / this.focusScaleY - 1000.0F,
                (float)rect.right / this.focusScaleX - 1000.0F, (float)rect.bottom / this.focusScaleY - 1000.0F);
        // Camera areas keep the sensor's axes, which the preview shows turned by displayOrientation,
        // so the area is turned back. Example: at 90 the view's top edge is the sensor's left edge.
        Matrix rotation = new Matrix();
        rotation.setRotate(-displayOrientation);
        // mapRect replaces area with the bounding box of the rotated corners, so left and top stay
        // below right and bottom after the turn.
        rotation.mapRect(area);
        // Rounding and the turn can leave values slightly outside the camera range, so each edge
        // is clamped to -1000..1000.
        result.top = this.clampFocus(area.top);
        result.left = this.clampFocus(area.left);
        result.right = this.clampFocus(area.right);
        result.bottom = this.clampFocus(area.bottom);
        return result;

    }

    /**
     * Example: 1003.4 becomes 1000, and -12.6 rounds to -13.
     */
    private int clampFocus(float focus) {
        return (double)focus > 1000.0D?1000:((double)focus < -1000.0D?-1000:Math.round(focus));
    }

    /**
     * Builds a square of side 120 * scale centred on the touch, then shifts it to stay inside the
     * view. Example: width 1080, x = 1050, scale 1 gives left = 990, which is clamped to 960, so
     * the box spans 960..1080.
     */
    private Rect computeFocusRect(float x, float y, float scale) {
        int size = Float.valueOf(120.0F * scale).intValue();
        int offset = size / 2;
        int left = this.clampInt((int)x - offset, 0, (int)(this.viewWidth - (float)size));
        int top = this.clampInt((int)y - offset, 0, (int)(this.viewHeight - (float)size));
        RectF rect = new RectF((float)left, (float)top, (float)(left + size), (float)(top + size));
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    /**
     * Only one autoFocus runs at a time; AutoFocusListener clears the flag when the camera reports
     * back.
     */
    private void triggerAutoFocus() {
        if(!this.focusing) {
            this.focusing = true;
            this.getmCamera().autoFocus(new VideoRecordActivity.AutoFocusListener());
        }
    }

    /**
     * max is tested first, so when the view is smaller than the box (max < min) the result is max.
     * Example: value 5, min 0, max -20 returns -20.
     */
    private int clampInt(int value, int min, int max) {
        if(value > max) return max;
        else if(value < min) return min;
        return value;
    }

    /**
     * A 240 x 240 rectangle centred in the view, using the sizes from initFouceData.
     */
    private Rect buildFocusRect() {
        return new Rect((int)(this.viewWidth / 2.0F - 120.0F), (int)(this.viewHeight / 2.0F - 120.0F), (int)(this.viewWidth / 2.0F + 120.0F), (int)(this.viewHeight / 2.0F + 120.0F));
    }

    /**
     * Left-pads a single digit with one zero. Example: 5 becomes "05", while 59 and 100 are
     * unchanged.
     */
    public String format(int i) {
        String s = i + "";
        if(s.length() == 1) s = "0" + s;

        return s;
    }

    /**
     * Also writes the shared countdown fields. Example: milli 12345 leaves 47655 ms, which gives
     * 47 s, 65 hundredths and the text "00:47".
     */
    private String formatRemaining(int milli) {
        remainingSeconds = (maxDuration - milli) / 1000;
        remainingHundredths = ((maxDuration - milli) % 1000)/10;
        return format(remainingSeconds / 60) + ":" + format(remainingSeconds % 60);
    }

    /**
     * surfaceCreated starts the preview with default settings, surfaceChanged then applies the
     * size and orientation, and surfaceDestroyed stops the preview.
     */
    private class PreviewCallback implements SurfaceHolder.Callback {
        private PreviewCallback() {
        }

        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            VideoRecordActivity.this.startPreview(surfaceHolder);
        }

        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            if(surfaceHolder.getSurface() == null) return;
            VideoRecordActivity.this.initFouceData((float)width, (float)height);
            VideoRecordActivity.this.initCamera(surfaceHolder);
        }

        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            VideoRecordActivity.this.stopPreview();
        }
    }

    public MediaRecorder getMediaRecorder(){
        return recorder;
    }
    /**
     * MediaRecorder needs this order: unlock the camera, hand it over with setCamera, configure,
     * then prepare. On any failure the recorder is released, the camera relocked and a toast
     * shown, and false tells startRecording to roll back.
     */
    private boolean prepareRecorder(SurfaceHolder holder, File video) {
        try {
            if(this.getmCamera() == null) return false;
            if(recorder == null) recorder = new MediaRecorder();
            this.getmCamera().unlock();
            recorder.setCamera(this.getmCamera());
            configureRecorder(holder, video);
            recorder.prepare();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            resetRecorder();
            lock();
            Toast.makeText(this, "请您打开录音权限以正常使用拍摄功能", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void configureRecorder(SurfaceHolder holder, File video) {
        // Sources must be set before setProfile, which configures the format and encoders from
        // them.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // The profile follows the preview height that initCamera chose. Example: a 1280x720
        // preview picks QUALITY_720P with the default 2 * 1024 * 1024 = 2,097,152 bps. 1080 gives
        // 2,621,440 bps. Other heights fall back to QUALITY_HIGH at 3 MiB/s, or else QUALITY_LOW
        // at 1 MiB/s.
        int resolutionHeight = getResolutionSize()!=null?getResolutionSize().height: 0;
        CamcorderProfile profile = null;
        int rate = (int)(1024 * 1024 * 2);
        if(resolutionHeight == 480) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P))
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        }else if(resolutionHeight == 720) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        }else if(resolutionHeight == 1080) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)){
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                rate = 1024 * 1024 * 5 / 2;
            }
        }

        if(profile == null) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)){
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                rate =  1024 * 1024 * 3;
            }
            else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)){
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                rate = 1024 * 1024;
            }
        }

        // The codecs, mono 16 kHz audio and bitrate override the profile's own values before it is
        // applied.
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        profile.audioChannels = 1;
        profile.audioSampleRate = 16*1000;
        profile.videoBitRate = rate;
        recorder.setProfile(profile);
        recorder.setMaxDuration(maxDuration);
        recorder.setOutputFile(video.getAbsolutePath());
        recorder.setPreviewDisplay(holder.getSurface());

        // For camera 0 the hint is the display orientation from initCamera, so players rotate the
        // footage the way the preview showed it.
        if(this.cameraId == 0) this.recorder.setOrientationHint(this.getCameraDisplayOrientation());
        else this.recorder.setOrientationHint(270);

        if(getResolutionSize() != null) {
            // An explicit video size is set only up to Android M; later versions keep the
            // profile's size.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M ) {
            }else {
                this.recorder.setVideoSize(this.getResolutionSize().width, this.getResolutionSize().height);
            }
        }
    }

    /**
     * Nulling the field makes later calls do nothing and makes prepareRecorder build a new
     * recorder.
     */
    private void resetRecorder() {
        if(recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Camera.open() with no argument opens the first back-facing camera, which is why cameraId is
     * set to 0.
     */
    public boolean openCamera() {
        this.camera = this.getCameraInstance();
        if(this.camera != null) {
            this.cameraId = 0;
            return true;
        } else return false;
    }

    public Camera getmCamera() {
        return camera;
    }

    /**
     * The camera is locked first because after MediaRecorder used it the camera may still be
     * unlocked. Errors are ignored so teardown continues.
     */
    public void releaseCamera() {
        try {
            if(camera != null) {
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * Called from surfaceCreated; a null or failing camera throws inside the try and is ignored.
     */
    public void startPreview(SurfaceHolder surfaceHolder) {
        try {
            this.camera.setPreviewDisplay(surfaceHolder);
            this.camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFocusMode("auto");

            this.camera.setParameters(parameters);
            this.camera.startPreview();
        } catch (Exception exception) {

        }

    }

    public void stopPreview() {
        try {
            this.camera.stopPreview();
        } catch (Exception exception) {
        }
    }

    /**
     * The preview is stopped before the size changes because a running preview should not have its
     * size changed. maxZoom and previewSize are cached here for zooming and for configureRecorder.
     */
    public void initCamera(SurfaceHolder holder) {
        if(camera == null) return;

        try {
            camera.stopPreview();
            Camera.Parameters parameters = this.camera.getParameters();
            maxZoom = parameters.getMaxZoom();
            Camera.Size previewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), parameters.getSupportedVideoSizes());
            LogUtil.e("Camera.Size ===w="+previewSize.width+"h="+previewSize.height);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                this.camera.setParameters(parameters);
                this.previewSize = previewSize;
            } else this.previewSize = null;

            this.camera.setPreviewDisplay(holder);
            // Recomputed from the current display rotation each time the surface changes.
            this.displayOrientation = this.getCameraDisplayOrientation(this, cameraId);
            this.camera.setDisplayOrientation(this.displayOrientation);
            this.camera.startPreview();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Takes the camera back from MediaRecorder so the preview and parameter calls work again;
     * errors are ignored.
     */
    public void lock() {
        try {
            if(this.camera != null) this.camera.lock();
        } catch (Throwable t) {
        }
    }

    public Camera.Size getResolutionSize() {
        return previewSize;
    }

    public int getCurrentCamera() {
        return cameraId;
    }

    public int getCameraDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * Also writes the camera field. It returns null when the device lacks a camera or Camera.open
     * throws, for example when another app holds the camera.
     */
    public Camera getCameraInstance(){
        try {
            if(checkCameraHardware()) camera = Camera.open();
        } catch (Throwable e) {
        }
        return camera;
    }

    public boolean checkCameraHardware() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) return true;
        else return false;
    }

    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info =new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Rotation values 0 to 3 are Surface.ROTATION_0 to ROTATION_270 and are mapped to degrees
        // below.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch(rotation) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
        }

        int result;
        // 1 is CAMERA_FACING_FRONT, whose preview is mirrored. Example: sensor 270 in portrait
        // gives 270, then (360 - 270) % 360 = 90. For a back camera at sensor 90 in portrait, (90
        // - 0 + 360) % 360 = 90.
        if(info.facing == 1) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }


    /**
     * Returns null when there are no sizes, and otherwise may still return null if the fallback
     * finds nothing. Camera.Size.equals compares width and height, so contains matches by
     * dimensions.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, List<Camera.Size> videoSizes) {
        Camera.Size optimalSize = null;
        if(sizes == null) return null;
        int maxHeight = 0;
        int max720Width = 0;

        // prefer the widest 720p preview size
        for (Camera.Size size : sizes) {
            if (size.height == 720 && size.width > max720Width) {
                max720Width = size.width;
                optimalSize = size;
            }
        }

        // then the widest 480p preview size
        if(optimalSize == null) {
            int max480Width = 0;
            for (Camera.Size size : sizes) {
                if (size.height == 480 && size.width > max480Width) {
                    max480Width = size.width;
                    optimalSize = size;
                }
            }
        }

        // otherwise any size that is also usable for video
        if(optimalSize == null) {
            int maxWidth = 0;
            for (Camera.Size size : sizes) {
                // A size replaces the choice when its height is above half the last accepted
                // height, or else when its width is above half the last accepted width. Either way
                // it must also be a video size when that list exists. The result is the last size
                // in list order that passes. Example: 640x360 then 320x240 ends on 320x240,
                // because 240 > 180.
                if (size.height > maxHeight / 2) {
                    if (videoSizes != null && !videoSizes.contains(size)) continue;
                    maxHeight = size.height;
                    maxWidth = size.width;
                } else {
                    if (size.width <= maxWidth / 2) continue;
                    if (videoSizes != null && !videoSizes.contains(size)) continue;
                    maxWidth = size.width;
                }
                optimalSize = size;
            }
        }

        return optimalSize;
    }

    /**
     * Uses the width as the side for both axes, as the box is square. Example: 960,300,1080,420
     * shows the frame centred at 1020,360.
     */
    public void drawFocusFrame(Rect rect) {
        if(rect == null) return;

        int focusBoxSize = (rect.right-rect.left);
        focusRectView.showAt(rect.left+focusBoxSize/2,rect.top+focusBoxSize/2);
    }

    private class TouchListener implements View.OnTouchListener {

        private ScaleGestureDetector scaleDetector;
        private GestureDetector gestureDetector;

        public TouchListener() {
            this.scaleDetector = new ScaleGestureDetector(VideoRecordActivity.this, new ScaleListener());
            this.gestureDetector = new GestureDetector(VideoRecordActivity.this, new VideoRecordActivity.TouchListener.TapListener());
        }

        /**
         * Each touch clears the frame and any pending focus, then routes multi-finger events to
         * pinch zoom and single-finger events to tap focus, but only when autofocus is supported.
         * Returning true keeps the move and up events coming to this listener.
         */
        public boolean onTouch(View view, MotionEvent motionEvent) {
            try {
                if (focusRectView != null) {
                    focusRectView.clear();
                }
                VideoRecordActivity.this.cancelFocus();
                if(motionEvent.getPointerCount() > 1) {
                    this.scaleDetector.onTouchEvent(motionEvent);
                } else if(VideoRecordActivity.this.hasAutoFocus()) {
                    this.gestureDetector.onTouchEvent(motionEvent);
                }
            }catch (Throwable throwable) {

            }

            return true;
        }

        private class TapListener extends GestureDetector.SimpleOnGestureListener {
            private TapListener() {
            }

            /**
             * Confirmed taps arrive only after a double tap has been ruled out.
             */
            public boolean onSingleTapConfirmed(MotionEvent event) {
                VideoRecordActivity.this.focus(event.getX(), event.getY());
                return true;
            }
        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            private static final int SCALE_DECIMALS = 3;
            private float lastScale;

            private ScaleListener() {
            }

            public boolean onScale(ScaleGestureDetector detector) {
                this.applyScale(detector.getScaleFactor());
                return true;
            }

            /**
             * Rounds to three decimals and moves one zoom step for each value that differs from
             * both 1.000 and the last handled value. Example: 1.0004 rounds to 1.000 and is
             * ignored, while 1.0126 becomes 1.013 and zooms in.
             */
            private void applyScale(float scale) {
                float newScale = BigDecimal.valueOf((double)scale).setScale(3, RoundingMode.HALF_UP).floatValue();
                if(Float.compare(newScale, 1.0F) != 0 && Float.compare(newScale, this.lastScale) != 0) {
                    if(newScale > 1.0F) VideoRecordActivity.this.zoomIn();

                    if(newScale < 1.0F) VideoRecordActivity.this.zoomOut();

                    this.lastScale = newScale;
                }
            }
        }
    }

    private class AutoFocusListener implements Camera.AutoFocusCallback {
        private AutoFocusListener() {
        }

        /**
         * Cleared whether or not focus succeeded, so the next tap can focus again.
         */
        public void onAutoFocus(boolean success, Camera camera) {
            VideoRecordActivity.this.focusing = false;
        }
    }

    /**
     * The first run records startTime and shows "00:59". The task reposts itself before checking
     * timerRunning, so it keeps ticking after a stop until onDestroy removes it. Example: t =
     * 12400 ms leaves 47600 ms, which shows "00:47".
     */
    private Runnable timerTask = new Runnable(){
        @Override
        public void run() {
            if(startTime == null) {
                startTime =new Date();
                timerView.setText(format(0) + ":" + format(59));
            }
            handler.postDelayed(this,1000);
            if(!timerRunning) return;
            long t =new Date().getTime() - startTime.getTime();

            // Stops at the limit even if MediaRecorder's own max duration has not ended the
            // recording yet.
            if(t >= maxDuration) {
                remainingHundredths = 0;
                remainingSeconds = 0;
                stopRecording();
                timerView.setText(format(0) + ":" + format(0));
                return;
            }

            remainingSeconds = (int) ((maxDuration - t) / 1000);
            remainingHundredths = (int) (((maxDuration - t) % 1000)/10);
            int irs = remainingSeconds;
            timerView.setText(format(remainingSeconds / 60) + ":" + format(remainingSeconds % 60));
        }
    };


}
