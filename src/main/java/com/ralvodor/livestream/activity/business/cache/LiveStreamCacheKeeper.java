/*
 * Persists one LiveStreamCreateBean per caller key as JSON in SharedPrefs, under the caller key
 * plus a fixed suffix. Saving null clears the entry, and after disable is called save and clear do
 * nothing while load keeps reading.
 */
package com.ralvodor.livestream.activity.business.cache;

import android.text.TextUtils;

import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;

import app.data.prefs.SharedPrefs;

/**
 * 直播创建bean的缓存，按key保存和清除
 */

public class LiveStreamCacheKeeper {

    private final static String CACHE_KEY = "LIVE_STREAM_CREATE_BEAN_KEEPER";

    private boolean disabled = false;

    public LiveStreamCreateBean load(String cacheKey) {
        String sCache = SharedPrefs.getString(buildKey(cacheKey), "");
        // An empty string marks both a never-saved key and a cleared one, and either returns null;
        // a parse failure also returns null.
        if (TextUtils.isEmpty(sCache)) {
            return null;
        }
        try {
            return (LiveStreamCreateBean) GsonUtil.fromJsonSafe(sCache, LiveStreamCreateBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void save(String cacheKey, LiveStreamCreateBean bean) {
        if (isDisabled()) {
            return;
        }
        if (bean == null) {
            clear(cacheKey);
            return;
        }
        SharedPrefs.putString(buildKey(cacheKey), GsonUtil.toJson(bean));
    }

    public void clear(String cacheKey) {
        if (isDisabled()) {
            return;
        }
        LogUtil.info("Clear live stream cache");
        // The entry is overwritten with an empty string rather than removed, which load treats as
        // absent.
        SharedPrefs.putString(buildKey(cacheKey), "");
    }

    private String buildKey(String cacheKey) {
        // For example, key "room7" is stored as "room7_LIVE_STREAM_CREATE_BEAN_KEEPER".
        return cacheKey + "_" + CACHE_KEY;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void disable() {
        disabled = true;
    }
}
