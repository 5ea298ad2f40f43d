/*
 * Fetches per-placement ad switches from the cold-start config endpoint and keeps the parsed
 * result in a static cache backed by SharedPrefs. It then answers whether each placement may show
 * ads. The caller passes the response to saveConfig. Every is...Enabled check first requires the
 * channel matched by isBeiliaoChannel, then reads one integer flag through getConfig, and only the
 * value 1 enables. Separate static loaded flags record whether a page has already fetched its ads.
 * They live only in memory, so they start false in each new process.
 */
package com.ralvodor.other.ad;

import app.data.prefs.SharedPrefs;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.GsonUtil;

/**
 * info:
 * 1. 从冷启动接口获取广告开关值
 * 2. 内容首页的，热门列表的，教育线首页的，教育线私信的，我的的广告开关做区分
 * 3. 保存开关值，供对应的页面读取
 */

public class DspAdConfigHelper {

    /**
     * SharedPrefs key for the raw JSON that saveConfig writes; getConfig reads it back when the
     * memory cache is empty.
     */
    private static String configKey = "com.ralvodor.other.ad.DspAdConfig";
    private static String configJson;
    private static DspConfigBean configCache;
    /** 内容首页是否已经获取过广告 */
    private static boolean homeLoaded = false;
    /** 热门列表是否已经获取过广告 */
    private static boolean listLoaded = false;
    /** 教育线首页是否已经获取过广告 */
    private static boolean teachLoaded = false;
    /** 我的页面是否已经获取过广告 */
    private static boolean myPageLoaded = false;

    /**
     * 从冷启动接口获取DSP广告开关
     *
     * @param callback 请求回调
     */
    public static void fetchConfig(HttpCallback callback) {
        RequestParams params = new RequestParams();
        // Runs without a progress indicator and with a 5000L timeout. The response goes only to
        // the callback, and nothing is cached here until saveConfig is called.
        params.setShowProgress(false);
        params.setTimeout(5000L);
        HttpManager.getInstance().requestServer3(R.string.coldboot_adConfig, params, callback);
    }

    /**
     * Cache and storage are updated together, so the next getConfig returns the new bean without
     * reading prefs. If parsing yields null, the raw JSON is still stored.
     */
    public static void saveConfig(String json){
        configCache = GsonUtil.fromJson(json, DspConfigBean.class);
        SharedPrefs.putString(configKey, json);
    }

    public static DspConfigBean getConfig() {
        if (configCache != null) {
            return configCache;
        }
        // With no cached bean, this re-reads and re-parses the stored JSON on every call until the
        // parse returns a non-null bean.
        String localJson = SharedPrefs.getString(configKey, "");
        configCache = GsonUtil.fromJson(localJson, DspConfigBean.class);
        return configCache;
    }

    private static boolean isBeiliaoChannel(String channel) {
        // The comparison ignores case and is called on the literal, so a null channel returns
        // false instead of throwing.
        return "beiliao".equalsIgnoreCase(channel);
    }

    /**
     * 信息流
     */
    public static boolean isFeedBannerEnabled(String channel) {
        if (!isBeiliaoChannel(channel)) {
            return false;
        }
        DspConfigBean bean = getConfig();
        // A missing config or any flag value other than 1, such as 0 or 2, keeps the placement
        // off.
        return bean != null && bean.hasAdFeedBanner == 1;
    }

    /** 内容首页是否已经获取过广告 */
    public static void setHomeLoaded(boolean homeLoaded) {
        // The flag is static, so every caller in the process shares it, and it is never written to
        // storage.
        DspAdConfigHelper.homeLoaded = homeLoaded;
    }
    public static boolean isHomeLoaded() {
        return DspAdConfigHelper.homeLoaded;
    }

    /**
     * 信息流
     */
    public static boolean isFeedListEnabled(String channel) {
        if (!isBeiliaoChannel(channel)) {
            return false;
        }
        DspConfigBean bean = getConfig();
        return bean != null && bean.hasAdFeedList == 1;
    }

    /** 热门列表是否已经获取过广告 */
    public static boolean isListLoaded() {
        return listLoaded;
    }

    public static void setListLoaded(boolean listLoaded) {
        DspAdConfigHelper.listLoaded = listLoaded;
    }

    /**
     * 教育者线首页
     */
    public static boolean isTeachChildBannerEnabled(String channel) {
        if (!isBeiliaoChannel(channel)) {
            return false;
        }
        DspConfigBean bean = getConfig();
        return bean != null && bean.hasAdTeachChildBanner == 1;
    }

    /**
     * 教育线私信列表
     */
    public static boolean isTeachChildListEnabled(String channel) {
        if (!isBeiliaoChannel(channel)) {
            return false;
        }
        DspConfigBean bean = getConfig();
        return bean != null && bean.hasAdTeachChildList == 1;
    }

    /** 教育线首页是否已经获取过广告 */
    public static boolean isTeachLoaded() {
        return teachLoaded;
    }

    public static void setTeachLoaded(boolean teachLoaded) {
        DspAdConfigHelper.teachLoaded = teachLoaded;
    }

    /**
     * 我的
     */
    public static boolean isMyPageBannerEnabled(String channel) {
        if (!isBeiliaoChannel(channel)) {
            return false;
        }
        DspConfigBean bean = getConfig();
        return bean != null && bean.hasAdMyPageBanner == 1;
    }

    public static boolean isMyPageLoaded() {
        return myPageLoaded;
    }

    public static void setMyPageLoaded(boolean myPageLoaded) {
        DspAdConfigHelper.myPageLoaded = myPageLoaded;
    }


    /** 冷启动 */
    public static boolean isStartUpEnabled(String channel) {
        if (!isBeiliaoChannel(channel)) {
            return false;
        }
        DspConfigBean bean = getConfig();
        return bean != null && bean.hasAdStartUp == 1;
    }

    /**
     * 文章详情小图
     */
    public static boolean isArticleSmallPhotoEnabled(String channel) {
        if (!isBeiliaoChannel(channel)) {
            return false;
        }
        DspConfigBean bean = getConfig();
        return bean != null && bean.hasAdArticleSmallPhoto == 1;
    }

    /**
     * 文章详情大图
     */
    public static boolean isArticleBigPhotoEnabled(String channel) {
        if (!isBeiliaoChannel(channel)) {
            return false;
        }
        DspConfigBean bean = getConfig();
        return bean != null && bean.hasAdArticleBigPhoto == 1;
    }
}
