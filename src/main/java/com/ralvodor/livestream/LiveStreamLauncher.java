/*
 * Opens the live-stream screen and wraps controls for a running streaming session. The public
 * launch methods all end in launchLiveActivity, which drops repeat calls using a static timestamp
 * and checks the API level and permissions. It then picks hardware or software encoding from a
 * stored preference, builds a LiveStreamConfig with an optional kindergarten logo, and starts the
 * target activity with Intent extras. goToLiveByKindergarten first creates a programme over HTTP
 * and launches only when the parsed response succeeds. The remaining static helpers adjust a
 * MediaStreamingManager, build watermark settings that turn dp offsets into screen fractions, and
 * assemble a DnsManager from three resolvers.
 */
package com.ralvodor.livestream;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.PermissionChecker;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.livestream.activity.LiveStreamCreateRequest;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfig;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.FrameCapturedCallback;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qiniu.pili.droid.streaming.WatermarkSetting;
import com.tencent.rtmp.TXLivePushConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import app.data.prefs.SharedPrefs;

/**
 * 直播功能启动类
 */
public class LiveStreamLauncher {

    /**
     * Milliseconds of the last accepted launch, shared by every launch path. It is static and
     * unsynchronized, so it holds one value per process and starts at 0.
     */
    private static long lastLaunchTime;

    // 初始化直播流环境
    public static void initStreamingEnv(Context context) {
        // The application context is passed here, whatever kind of Context the caller supplies.
        StreamingEnv.init(context.getApplicationContext());
    }

    public static void init() {
    }

    /**
     * 启动本地直播
     */
    public static void startLiveStream(Context context, Class clazz, String kindergartenId, String kindergartenName, String classIds, int tvPermissionId, String programmeName, String liveSdkType) {
        // Plain launch: no page is finished, hasLogo is false so any logo path is cleared, and
        // with no bean or config a default LiveStreamConfig is built.
        launchLiveActivity(context, clazz, false, kindergartenId, kindergartenName, classIds, tvPermissionId, programmeName, liveSdkType, false, null, null);
    }

    public static void startLiveWithBean(Context context, Class clazz, LiveStreamCreateBean bean, LiveStreamConfig config) {
        // The caller's config is non-null, so the skin and logo lookup is skipped and hasLogo has
        // no effect. No kindergarten or class extras are added, and the TV id is -1.
        launchLiveActivity(context, clazz, false, null, null, null, -1, null, null, true, bean, config);
    }

    /**
     * 按幼儿园启动本地直播
     */
    public static void goToLiveByKindergarten(final Context context, final Class clazz, final String kindergartenId, final String kindergartenName, String classid, final String programmeName, final String defaultSdkType) {
        // Returns before any server request when there is no context, so no programme is created
        // for a launch that could not start.
        if (context == null) {
            return;
        }
        if (!isSdkAtLeast15()) {
            ToastUtils.show(R.string.bm_live_stream_android_support_version);
            return;
        }
        // Unlike launchLiveActivity, a failed permission check here aborts the launch. A
        // non-Activity context skips the check entirely.
        if (context instanceof Activity && !checkLivePermissions((Activity) context)) {
            // 检查权限失败，不进入直播界面
            return;
        }
        // Creates the programme on the server. classid is sent in the request, but it is not
        // forwarded to the activity, which gets a null class id below.
        new LiveStreamCreateRequest().createProgramme(0, classid, kindergartenId, true, programmeName, new HttpCallback() {

            @Override
            public void onSuccess(int responseId, String json) {
                LiveStreamCreateBean bean = (LiveStreamCreateBean) GsonUtil.fromJsonSafe(json, LiveStreamCreateBean.class);
                // A parse failure, an unsuccessful flag or missing data all go to onFailure, which
                // only logs, so the user gets no toast.
                if (bean == null || !bean.isSuccess() || bean.data == null) {
                    onFailure(0, null);
                    return;
                }
                // The kindergarten id and name are copied into the bean, so the activity receives
                // them inside LIVE_STREAM_CREATE_BEAN.
                bean.data.kindergartenId = kindergartenId;
                bean.data.kindergartenName = kindergartenName;
                String liveSdkType;
                // Only server values 1 and 2 are accepted. For example, liveSdk 2 gives "2", while
                // 0 or 3 falls back to defaultSdkType.
                if (bean.data.liveSdk == 1 || bean.data.liveSdk == 2) {
                    liveSdkType = String.valueOf(bean.data.liveSdk);
                } else {
                    liveSdkType = defaultSdkType;
                }
                // finishLast is true so a WebviewAct caller gets closed, and hasLogo is true so
                // the kindergarten logo may be used.
                launchLiveActivity(context, clazz, true, kindergartenId, kindergartenName, null, -1, programmeName, liveSdkType, true, bean, null);
            }

            @Override
            public void onFailure(int responseId, Throwable t) {
                LogUtil.e("Go to live failed");
            }
        });
    }

    private static void launchLiveActivity(Context context, Class clazz, boolean finishLast, String kindergartenId, String kindergartenName, String class_id, int tvPermissionId, String programmeName, String liveSdkType, boolean hasLogo, LiveStreamCreateBean liveMsg, LiveStreamConfig liveConfig) {
        long currTime = System.currentTimeMillis();
        long delta = currTime - lastLaunchTime;
        // Example: with the last launch at 10000 ms, a call at 11200 gives delta 1200 and is
        // dropped, and one at 11600 gives 1600 and proceeds. A zero or negative delta, such as
        // after a clock change, is not blocked.
        if (delta < 1500 && delta > 0) {
            // 1.5秒内不重复启动直播
            return;
        }
        // Recorded before the context and API checks, so a call that returns early below still
        // blocks launches for the next 1.5 s.
        lastLaunchTime = currTime;
        if (context == null) {
            return;
        }
        if (!isSdkAtLeast15()) {
            // Live stream needs SDK API >= 15
            ToastUtils.show(R.string.bm_live_stream_android_support_version);
            return;
        }
        // Only triggers the permission request and toast; the launch continues whatever the
        // result.
        if (context instanceof Activity) {
            // 检查直播需要的权限
            checkLivePermissions((Activity) context);
        }

        // 先检查有无保存的编码方式
        int encodeCode = getEncodeCodeType();

        // 添加参数
        Intent intent = new Intent(context, clazz);
        if (kindergartenId != null) {
            intent.putExtra("kindergartenid", kindergartenId);
        }
        if (kindergartenName != null) {
            intent.putExtra("kindergartenname", kindergartenName);
        }
        if (class_id != null) {
            intent.putExtra("classids", class_id);
        }
        // Always added, including the -1 that the bean-based paths pass.
        intent.putExtra("LIVE_STREAM_TV_ID", tvPermissionId);
        if (programmeName != null)
            intent.putExtra("LIVE_STREAM_PROGRAMME_NAME", programmeName);
        // 编码方式标记，日志中以其取反表示是否硬编
        boolean encodeFlag = !isSdkAtLeast18();
        if (isHardwareEncodeType(encodeCode)) {
            encodeFlag = false;
        } else if (isSoftwareEncodeType(encodeCode)) {
            encodeFlag = true;
        }
        LogUtil.d("直播采用硬编：" + !encodeFlag);
        intent.putExtra("LIVE_STREAM_ENCODE_CODE_TYPE", encodeFlag);
        // A default config is built only when the caller supplied none.
        if (liveConfig == null) {
            String logoPath;
            // The style is looked up using ColorUtils.parse applied to the kindergarten id, and
            // falls back to the default style when that lookup returns null.
            KindergartenStyleBean kindergartenStyle = SkinManager.getKindergartenStyle(context, ColorUtils.parse(kindergartenId));
            if (kindergartenStyle == null) {
                kindergartenStyle = SkinManager.getDefaultKindergartenStyle(context);
            }
            if (kindergartenStyle != null) {
                logoPath = kindergartenStyle.tvLogoLocalPath;
            } else {
                logoPath = null;
            }
            // A stored logo path whose file no longer exists is dropped, so the config never names
            // a missing file.
            if (logoPath != null) {
                File f = new File(logoPath);
                if (!f.exists()) {
                    logoPath = null;
                }
            }
            // hasLogo false overrides any logo found above.
            if (!hasLogo) {
                logoPath = null;
            }
            // The two leading ints are fixed. logoPath may be null, and liveSdkType is passed
            // through unchanged.
            liveConfig = new LiveStreamConfig(8, 11, logoPath, null, null, liveSdkType);
        }
        intent.putExtra("LIVE_STREAM_CONFIG", liveConfig);
        if (liveMsg != null) {
            intent.putExtra("LIVE_STREAM_CREATE_BEAN", liveMsg);
        }

        // Start
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // The caller is finished only on the programme-creation path, and only when its simple
        // class name is exactly WebviewAct.
        if (finishLast && context instanceof Activity && "WebviewAct".equals(context.getClass().getSimpleName())) {
            // 从 WebviewAct 启动时关闭该页面
            try {
                ((Activity) context).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置开启/关闭美颜
     */
    public static void setBeautyFilter(MediaStreamingManager manager, boolean setting) {
        // true selects the beauty filter and false selects no filter.
        manager.setVideoFilterType(setting ? CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY : CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE);
    }

    public static void setMute(MediaStreamingManager manager, boolean mute) {
        manager.mute(mute);
    }

    public static void setPreviewMirror(MediaStreamingManager manager, boolean mirrorPreview) {
        manager.setPreviewMirror(mirrorPreview);
    }

    public static void setEncodingMirror(MediaStreamingManager manager, boolean mirrorEncoding) {
        manager.setEncodingMirror(mirrorEncoding);
    }

    public static void setTorch(MediaStreamingManager manager, boolean torchEnabled) {
        if (torchEnabled) {
            manager.turnLightOn();
        } else {
            manager.turnLightOff();
        }
    }

    public static int switchCamera(MediaStreamingManager manager, int cameraViewIndex) {
        // The next index wraps modulo the camera count. Example: with two cameras, passing 1 gives
        // (1+1)%2 = 0, which is then matched against the BACK and FRONT ordinals. If the device
        // reports zero cameras, the modulo throws ArithmeticException.
        cameraViewIndex += 1;
        cameraViewIndex %= CameraStreamingSetting.getNumberOfCameras();
        CameraStreamingSetting.CAMERA_FACING_ID currentCamFacingIndex;
        if (cameraViewIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
            currentCamFacingIndex = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;

        } else if (cameraViewIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
            currentCamFacingIndex = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;

        } else {
            // Any index that matches neither the back nor the front ordinal selects the third
            // camera.
            currentCamFacingIndex = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
        }
        manager.switchCamera(currentCamFacingIndex);
        // Callers must keep this index and pass it back on the next switch, or the rotation
        // restarts from whatever they pass.
        return cameraViewIndex;
    }

    public static void captureFrame(MediaStreamingManager manager, FrameCapturedCallback frameCapturedCallback) {
        // Requests a 100 by 100 capture and hands the result straight to the caller's callback.
        manager.captureFrame(100, 100, frameCapturedCallback);
    }

    public static void captureAndSaveFrame(MediaStreamingManager manager) {
        // The name is fixed at request time, for example PLStreaming_ followed by the current
        // millis, not when the frame arrives.
        final String fileName = "PLStreaming_" + System.currentTimeMillis() + ".jpg";
        manager.captureFrame(100, 100, new FrameCapturedCallback() {
            private Bitmap frame;

            @Override
            public void onFrameCaptured(Bitmap bmp) {
                // A null capture saves nothing.
                if (bmp == null) {
                    return;
                }
                frame = bmp;
                // Writing to storage runs on a new thread, not on the thread that delivers the
                // callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LiveStreamLauncher.saveBitmapToSdcard(fileName, frame);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The field lets the finally block recycle and clear the bitmap after
                            // the save, whether or not it threw.
                            if (frame != null) {
                                frame.recycle();
                                frame = null;
                            }
                        }
                    }
                }).start();
            }
        });
    }

    public static void saveBitmapToSdcard(String fileName, Bitmap bitmap) throws IOException {
        //是否有SD卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //获取SD卡的目录
            File saveFile = new File(Environment.getExternalStorageDirectory(), fileName);
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(saveFile));
                //以PNG格式压缩保存到本地
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, bufferedOutputStream);
                bitmap.recycle();
            } finally {
                if (null != bufferedOutputStream) {
                    // Closing in finally releases the file even when compress throws. IOExceptions
                    // from opening or closing reach the caller.
                    bufferedOutputStream.close();
                }
            }
            LogUtil.i("Save frame to:" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName);
        }
    }

    public static void setFaceBeautyLevel(MediaStreamingManager manager, CameraStreamingSetting cameraStreamingSetting, int faceBeautyLevel) {
        // Clamps the level to 0..100, then applies the same 0..1 fraction to beauty, whiten and
        // redden. Example: 150 becomes 100 and then 1.0, and 35 becomes 0.35.
        if (faceBeautyLevel < 0) {
            faceBeautyLevel = 0;
        }
        if (faceBeautyLevel > 100) {
            faceBeautyLevel = 100;
        }
        // The setting object from cameraStreamingSetting is changed in place and then pushed to
        // the manager.
        CameraStreamingSetting.FaceBeautySetting faceBeautySetting = cameraStreamingSetting.getFaceBeautySetting();
        faceBeautySetting.beautyLevel = faceBeautyLevel / 100.0f;
        faceBeautySetting.whiten = faceBeautyLevel / 100.0f;
        faceBeautySetting.redden = faceBeautyLevel / 100.0f;
        manager.updateFaceBeautySetting(faceBeautySetting);
    }

    static boolean isSdkAtLeast21() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * launchLiveActivity and goToLiveByKindergarten refuse to launch below this level.
     */
    static boolean isSdkAtLeast15() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /**
     * Below this level, software encoding is the default unless a stored preference says
     * otherwise.
     */
    static boolean isSdkAtLeast18() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static int getEncodeCodeType() {
        // Returns -1 when nothing is stored, and -1 matches neither the hardware nor the software
        // code.
        return SharedPrefs.getInt("LIVE_STREAM_ENCODE_CODE_TYPE", -1);
    }

    /**
     * Only 1 (hardware) and 2 (software) change the launch behaviour; any other value acts like
     * unset.
     */
    public static void setEncodeCodeType(int encodeCodeType) {
        SharedPrefs.putInt("LIVE_STREAM_ENCODE_CODE_TYPE", encodeCodeType);
    }

    private static boolean isHardwareEncodeType(int encodeCodeType) {
        return encodeCodeType == 1;
    }

    private static boolean isSoftwareEncodeType(int encodeCodeType) {
        return encodeCodeType == 2;
    }

    /**
     * Checks camera, then audio, then storage, and stops at the first one missing. That one is
     * requested together with every later one, so a missing camera requests all three. A toast
     * names the missing permission and the method returns false. The request passes a null
     * callback, so false means only that the permission was not granted at call time.
     */
    public static boolean checkLivePermissions(Activity context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) != PermissionChecker
                .PERMISSION_GRANTED) {
            PermissionManager.getInstance().requestPermissions(context,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE},
                    null);
            ToastUtils.show(R.string.bm_live_stream_permission_require_camera);
            return false;
        }
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PermissionChecker
                .PERMISSION_GRANTED) {
            PermissionManager.getInstance().requestPermissions(context, new String[]{Manifest.permission
                    .RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
            ToastUtils.show(R.string.bm_live_stream_permission_require_record_audio);
            return false;
        }
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PermissionChecker.PERMISSION_GRANTED) {
            PermissionManager.getInstance().requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
            ToastUtils.show(R.string.bm_live_stream_permission_require_write_external_storage);
            return false;
        }
        return true;
    }

    public static WatermarkSetting createWatermarkSetting(Context context, int watermarkRes, int alpha, WatermarkSetting.WATERMARK_SIZE size, boolean useGravity, WatermarkSetting.WATERMARK_LOCATION location, float xPos, float yPos) {
        return buildWatermarkSetting(context, null, watermarkRes, alpha, size, useGravity, location, xPos, yPos);
    }

    public static WatermarkSetting createWatermarkSettingWithPath(Context context, String watermarkPath, int alpha, WatermarkSetting.WATERMARK_SIZE size, boolean useGravity, WatermarkSetting.WATERMARK_LOCATION location, float xPos, float yPos) {
        return buildWatermarkSetting(context, watermarkPath, 0, alpha, size, useGravity, location, xPos, yPos);
    }

    private static WatermarkSetting buildWatermarkSetting(Context context, String watermarkPath, int watermarkRes, int alpha, WatermarkSetting.WATERMARK_SIZE size, boolean useGravity, WatermarkSetting.WATERMARK_LOCATION location, float xPos, float yPos) {
        WatermarkSetting watermarkSetting = new WatermarkSetting(context);
        // A resource id is used only when the path is null. The path variant passes 0 as the id.
        if (watermarkPath == null) {
            watermarkSetting.setResourceId(watermarkRes);
        } else {
            watermarkSetting.setResourcePath(watermarkPath);
        }
        watermarkSetting.setAlpha(alpha);
        watermarkSetting.setSize(size);
        watermarkSetting.setInJustDecodeBoundsEnabled(false);
        // Gravity mode uses the preset location and ignores xPos and yPos. Otherwise xPos and yPos
        // are dp offsets, converted to pixels and divided by the screen size. Example: at density
        // 3 on a screen 1080 px wide, 36 dp becomes 108 px and gives 0.1.
        if (useGravity) {
            watermarkSetting.setLocation(location);
        } else {
            int deviceWidth = DensityUtils.getScreenWidth(context);
            int deviceHeight = DensityUtils.getScreenHeight(context);
            xPos = (float) DensityUtils.dip2px(context, xPos) / deviceWidth;
            yPos = (float) DensityUtils.dip2px(context, yPos) / deviceHeight;
            watermarkSetting.setCustomPosition(xPos, yPos);
        }
        return watermarkSetting;
    }

    public static void setTencentWatermark(Context context, TXLivePushConfig txLivePushConfig, Bitmap logo, int xPos, int yPos, float alpha) {
        // 腾讯云的水印坐标是百分比
        int deviceWidth = DensityUtils.getScreenWidth(context);
        int deviceHeight = DensityUtils.getScreenHeight(context);
        // Uses the same dp-to-fraction conversion as custom watermark positions, and passes alpha
        // unchanged. Example: at density 3 on a screen 1920 px tall, yPos 20 dp becomes 60 px and
        // gives 0.03125.
        txLivePushConfig.setWatermark(logo, (float)DensityUtils.dip2px(context, xPos) / deviceWidth, (float)DensityUtils.dip2px(context, yPos) / deviceHeight, alpha);
    }

    public static DnsManager createDnsManager(Context context) {
        // HTTP dns 解析
        DnspodFree dnsPodIp = new DnspodFree();
        // 系统 dns
        IResolver localDns = AndroidDnsServer.defaultResolver();
        // 公共 dns 解析
        Resolver publicDns = null;
        try {
            // getByName is given a literal address, so it builds the address without a DNS query.
            publicDns = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Resolvers go to DnsManager in this array order: the fixed-address resolver, then HTTP
        // DNS, then the system resolver.
        return new DnsManager(NetworkInfo.normal, new IResolver[]{publicDns, dnsPodIp, localDns});
    }
}
