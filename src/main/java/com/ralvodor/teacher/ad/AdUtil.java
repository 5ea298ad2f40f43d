/*
 * Fetches startup-screen content from the server, downloads the media it names into the cache
 * directory, and serves those local files to the launch screen later. requestBootImage runs only
 * for logged-in users and at most once a minute. It saves the raw response and passes the parsed
 * bean to applyBootParseBean, which decides item by item whether a download is needed. Each
 * download writes a fixed file name in StorageUtils' cache directory and records the item's JSON
 * or URL in SharedPrefs only on success; on failure it deletes the target file. getBootImage,
 * getInmobiImage and the two brand getters return a value only when both the cached file and its
 * stored key exist.
 */
package com.ralvodor.teacher.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.tracking.UrlTracker;
import com.ralvodor.parseBean.BootimgParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.tracker.device.DeviceInfo;
import com.ralvodor.util.DeviceUtils;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import app.data.prefs.SharedPrefs;

/**
 * 广告欢迎页工具类
 */
public class AdUtil {
    /**
     * Minimum gap between server requests: 60 * 1000 = 60,000 ms, which is one minute.
     */
    private static final int REQUEST_INTERVAL_MS = 60 * 1000;
    private static final String TAG = "AdUtil";
    private static final String AD_IMAGE_FILE_NAME = "beiliao_ad_image.png";
    private static final String AD_VIDEO_FILE_NAME = "beiliao_ad_video.mp4";
    private static final String BRAND_IMAGE_FILE_NAME = "brand_iamge.png";
    private static final String BRAND_BOTTOM_LOGO_FILE_NAME = "brand_bottom_logo.png";
    private static final String AD_BRAND_IMAGE_KEY = "AD_BRAND_IMAGE_KEY";
    private static final String AD_BRAND_BOTTOM_LOGO_KEY = "AD_BRAND_BOTTOM_LOGO_KEY";
    private static final String INMOBI_AD_IMAGE_KEY = "INMOBI_AD_IMAGE_KEY";
    private static final String INMOBI_AD_IMAGE_FILE_NAME = "inmobi_ad_image.png";
    private static final String BOOT_PARSE_BEAN_KEY = "BOOT_PARSE_BEAN";
    /**
     * Time of the last request sent. Because it is static and starts at 0, the throttle lasts only
     * for the process, and the first call after start always passes.
     */
    private static long lastRequestTime;

    /**
     * 请求启动图
     */
    public static void requestBootImage(final Context context) {
        // Returns before the timestamp is touched, so a call made soon after login is not held
        // back by an earlier logged-out call.
        if (!LoginHelper.isLogin()) return;

        //控制在60秒内只请求一次
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRequestTime < REQUEST_INTERVAL_MS) {
            LogUtil.debug(TAG, "发请求，获取广告图...60000s内只请求一次启动图");
            return;
        }
        // Set before the request goes out, so a failed request also blocks retries for the next
        // minute.
        lastRequestTime = currentTime;

        RequestParams params = new RequestParams(false);
        params.put("ua", Base64.encodeToString(UrlTracker.getUserAgent(context).getBytes(), Base64.DEFAULT));
        params.put("android_id", DeviceInfo.getAndroidId(context));
        params.put("realImei", DeviceUtils.getImei(context));
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_bootimg, params, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                // The raw body is saved before parsing so that getBootParseBean can rebuild the
                // same bean later without a new request.
                SharedPrefs.putString(BOOT_PARSE_BEAN_KEY, responseBody);
                applyBootParseBean(context, GsonUtil.fromJson(responseBody, BootimgParseBean.class));
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Only logged; cached files and keys from earlier responses remain in use.
                LogUtil.info(TAG, "广告图请求失败...");
            }
        });
    }

    public static BootimgParseBean getBootParseBean(Context context) {
        // Reparses the last saved raw response rather than the per-item keys, so the result
        // reflects the server reply even when downloads failed.
        return GsonUtil.fromJson(SharedPrefs.getString(BOOT_PARSE_BEAN_KEY, ""), BootimgParseBean.class);
    }

    public static BootimgParseBean.Bootimg getBootImage(Context context) {
        String adImgPath = getAdImagePath(context);
        String adVideoPath = getAdVideoPath(context);
        // This key holds the JSON of the boot item whose media last finished downloading. It is
        // written only by downloadAdMedia's success callbacks and cleared by applyBootParseBean.
        String imgUrlJson = SharedPrefs.getString("AD_IMG_URL_KYE", "");
        // Example: image file present, video absent and JSON stored returns the parsed item; with
        // no stored JSON the result is null even when a file exists.
        if (((TextUtils.isEmpty(adImgPath) && TextUtils.isEmpty(adVideoPath)) || TextUtils.isEmpty(imgUrlJson))) {
            return null;
        }
        return GsonUtil.fromJson(imgUrlJson, BootimgParseBean.Bootimg.class);
    }

    public static BootimgParseBean.Inmobi getInmobiImage(Context context) {
        String imgPath = findInmobiImageFile(context);
        String imgUrlJson = SharedPrefs.getString(INMOBI_AD_IMAGE_KEY, "");
        if (TextUtils.isEmpty(imgPath) || TextUtils.isEmpty(imgUrlJson)) {
            return null;
        }
        return GsonUtil.fromJson(imgUrlJson, BootimgParseBean.Inmobi.class);
    }

    /**
     * A stored URL means a download succeeded at some point, but the file can have left the cache
     * since then, and in that case the empty string from findBrandImageFile is returned.
     */
    public static String getBrandImagePath(Context context) {
        String brandImageUrl = SharedPrefs.getString(AD_BRAND_IMAGE_KEY, "");
        if (!TextUtils.isEmpty(brandImageUrl)) {
            return findBrandImageFile(context);
        }
        return "";
    }

    public static String getBrandBottomLogoPath(Context context) {
        String brandBottomLogoUrl = SharedPrefs.getString(AD_BRAND_BOTTOM_LOGO_KEY, "");
        if (!TextUtils.isEmpty(brandBottomLogoUrl)) {
            return findBrandBottomLogoFile(context);
        }
        return "";
    }

    /**
     * Returns null, not "", when the file is missing, unlike the find helpers; callers test it
     * with TextUtils.isEmpty, which treats both alike.
     */
    public static String getAdImagePath(Context context) {
        File file = new File(StorageUtils.getCacheDir(context), AD_IMAGE_FILE_NAME);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public static String getAdVideoPath(Context context) {
        File file = new File(StorageUtils.getCacheDir(context), AD_VIDEO_FILE_NAME);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public static String findBrandImageFile(Context context) {
        File brandFile = new File(StorageUtils.getCacheDir(context), BRAND_IMAGE_FILE_NAME);
        return brandFile.exists() ? brandFile.getAbsolutePath() : "";
    }

    public static String findInmobiImageFile(Context context) {
        File inmobiFile = new File(StorageUtils.getCacheDir(context), INMOBI_AD_IMAGE_FILE_NAME);
        return inmobiFile.exists() ? inmobiFile.getAbsolutePath() : "";
    }

    public static String findBrandBottomLogoFile(Context context) {
        File brandFile = new File(StorageUtils.getCacheDir(context), BRAND_BOTTOM_LOGO_FILE_NAME);
        return brandFile.exists() ? brandFile.getAbsolutePath() : "";
    }

    /**
     * 解析数据到本地
     */
    public static void applyBootParseBean(Context context, BootimgParseBean bootimgParseBean) {
        // With no bean or no boot items, the stored item JSON is cleared so getBootImage returns
        // null, while the cached media files are left in place.
        if (bootimgParseBean == null || bootimgParseBean.bootimg == null || bootimgParseBean.bootimg.isEmpty()) {
            SharedPrefs.putString("AD_IMG_URL_KYE", "");
        } else {
            // Only the first boot item is used; any others are ignored.
            BootimgParseBean.Bootimg bootimg = bootimgParseBean.bootimg.get(0);
            // media_type 1 looks for the video file; any other value looks for the image file.
            String adLocalPath = bootimg.media_type == 1 ? getAdVideoPath(context) : getAdImagePath(context);
            String newAdImageJson = GsonUtil.toJson(bootimg);
            String oldAdImageJson = SharedPrefs.getString("AD_IMG_URL_KYE", "");
            // Downloads when this media type's file is missing, or when the item's JSON changed
            // and cover is non-empty. Example: file present and JSON unchanged means no download;
            // file present, JSON changed and cover empty also means no download, and the old JSON
            // stays.
            if (TextUtils.isEmpty(adLocalPath) || (!TextUtils.equals(oldAdImageJson, newAdImageJson) && !TextUtils.isEmpty(bootimg.cover))) {
                downloadAdMedia(context, bootimg);
            }
        }
        // A null bean stops here and leaves the brand and inmobi keys as they were; a bean with an
        // empty boot list still goes on.
        if (bootimgParseBean == null) {
            return;
        }
        if (!TextUtils.isEmpty(bootimgParseBean.bootLogoUrl)) {
            String brandImagePath = findBrandImageFile(context);
            String oldImageUrl = SharedPrefs.getString(AD_BRAND_IMAGE_KEY, "");
            // Downloads again when the file is missing or the URL changed; the key takes the new
            // URL only after the new file arrives.
            if (TextUtils.isEmpty(brandImagePath) || !TextUtils.equals(bootimgParseBean.bootLogoUrl, oldImageUrl)) {
                downloadBrandImage(context, bootimgParseBean.bootLogoUrl);
            }
        } else {
            // Clearing the key makes getBrandImagePath return "", although the old file stays in
            // the cache.
            SharedPrefs.putString(AD_BRAND_IMAGE_KEY, "");
        }

        if (!TextUtils.isEmpty(bootimgParseBean.bootBottomUrl)) {
            String brandBottomLogoFile = findBrandBottomLogoFile(context);
            String oldImageUrl = SharedPrefs.getString(AD_BRAND_BOTTOM_LOGO_KEY, "");
            if (TextUtils.isEmpty(brandBottomLogoFile) || !TextUtils.equals(bootimgParseBean.bootBottomUrl, oldImageUrl)) {
                downloadBrandBottomLogo(context, bootimgParseBean.bootBottomUrl);
            }
        } else {
            SharedPrefs.putString(AD_BRAND_BOTTOM_LOGO_KEY, "");
        }

        // Unlike the other items, inmobi is downloaded on every response that has a non-empty url,
        // with no check against the stored JSON; a non-null inmobi with an empty url leaves its
        // key unchanged.
        if (bootimgParseBean.inmobi != null) {
            if (!TextUtils.isEmpty(bootimgParseBean.inmobi.url)) {
                downloadInmobiImage(context, bootimgParseBean.inmobi);
            }
        } else {
            SharedPrefs.putString(INMOBI_AD_IMAGE_KEY, "");
        }

    }

    /**
     * 下载宝贝广告图
     */
    public static void downloadAdMedia(final Context context, final BootimgParseBean.Bootimg bootimg) {
        // Serialized up front so the success callback stores exactly the JSON that
        // applyBootParseBean compares on the next response.
        final String json = GsonUtil.toJson(bootimg);
        // Type 1 is saved as the video file and 0 as the image file; any other value downloads
        // nothing.
        if (bootimg.media_type == 1) {
            enqueueDownload(bootimg.cover, new FileCallBack(StorageUtils.getCacheDir(context), AD_VIDEO_FILE_NAME) {
                @Override
                public void onResponse(File response, int id) {
                    LogUtil.info("广告视频下载成功...file=" + response.getAbsolutePath());
                    // The key is written only after the file is complete, so getBootImage never
                    // pairs stored JSON with an unfinished download.
                    SharedPrefs.putString("AD_IMG_URL_KYE", json);
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.info(TAG, "广告视频下载失败...");
                    // Removing the file makes the next applyBootParseBean see the media as missing
                    // and try again.
                    File file = new File(StorageUtils.getCacheDir(context), AD_VIDEO_FILE_NAME);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            });
        } else if (bootimg.media_type == 0) {
            enqueueDownload(bootimg.cover, new FileCallBack(StorageUtils.getCacheDir(context), AD_IMAGE_FILE_NAME) {
                @Override
                public void onResponse(File response, int id) {
                    LogUtil.info("广告图下载成功...file=" + response.getAbsolutePath());
                    SharedPrefs.putString("AD_IMG_URL_KYE", json);
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.info(TAG, "广告图下载失败...");
                    File file = new File(StorageUtils.getCacheDir(context), AD_IMAGE_FILE_NAME);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            });
        }
    }

    public static void downloadInmobiImage(final Context context, final BootimgParseBean.Inmobi inmobi) {
        // Captured before the download so the success callback stores the inmobi data that was
        // requested.
        final String json = GsonUtil.toJson(inmobi);
        enqueueDownload(inmobi.url, new FileCallBack(StorageUtils.getCacheDir(context), INMOBI_AD_IMAGE_FILE_NAME) {
            @Override
            public void onResponse(File response, int id) {
                LogUtil.info("Inmobi广告图下载成功...file=" + response.getAbsolutePath());
                SharedPrefs.putString(INMOBI_AD_IMAGE_KEY, json);
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.info(TAG, "Inmobi广告图下载失败...");
                File file = new File(StorageUtils.getCacheDir(context), INMOBI_AD_IMAGE_FILE_NAME);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }


    /**
     * 下载幼儿园自定义的启动图
     */
    public static void downloadBrandImage(final Context context, final String url) {
        enqueueDownload(url, new FileCallBack(StorageUtils.getCacheDir(context), BRAND_IMAGE_FILE_NAME) {
            @Override
            public void onResponse(File response, int id) {
                LogUtil.info("幼儿园定制的启动图下载成功...file=" + response.getAbsolutePath());
                // Stores the URL rather than JSON, because applyBootParseBean compares this value
                // with bootLogoUrl.
                SharedPrefs.putString(AD_BRAND_IMAGE_KEY, url);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.info(TAG, "幼儿园定制的启动图下载失败...");
                File file = new File(StorageUtils.getCacheDir(context), BRAND_IMAGE_FILE_NAME);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }


    /**
     * 下载幼儿园自定义的启动页底部图片
     */
    public static void downloadBrandBottomLogo(final Context context, final String url) {
        enqueueDownload(url, new FileCallBack(StorageUtils.getCacheDir(context), BRAND_BOTTOM_LOGO_FILE_NAME) {
            @Override
            public void onResponse(File response, int id) {
                LogUtil.info("幼儿园定制的启动页底部logo下载成功...file=" + response.getAbsolutePath());
                // Stores the URL so the next applyBootParseBean can compare it with bootBottomUrl
                // and skip an unchanged logo.
                SharedPrefs.putString(AD_BRAND_BOTTOM_LOGO_KEY, url);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.info(TAG, "幼儿园定制的启动页底部logo下载失败...");
                File file = new File(StorageUtils.getCacheDir(context), BRAND_BOTTOM_LOGO_FILE_NAME);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    /**
     * Null or empty URLs are skipped with no callback, so neither onResponse nor onError runs and
     * the stored keys stay as they are.
     */
    public static void enqueueDownload(String urlStr, FileCallBack callback) {
        if (TextUtils.isEmpty(urlStr)) return;
        OkHttpUtils.get().url(urlStr).build().
                execute(callback);
    }
}
