/*
 * Builds and sends the boot-image request: the encoded user agent and device ids, no cookie, and a
 * 3000 ms timeout. When start-up DSP ads are enabled it also adds the ids of ads already loaded,
 * and the reply goes straight to the given callback.
 */
package com.ralvodor.module.splash;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.other.ad.DspAdConfigHelper;
import com.ralvodor.other.beiye.BeiyeAdLoader;
import com.ralvodor.other.beiye.BeiyeId;
import com.ralvodor.teacher.R;

public class SplashRequesterImpl implements SplashContract.SplashRequester {

    @Override
    public void requestSplash(Context context, String requestParm, String androidId, String imeiFromAppUtil,
                              HttpCallback callback) {
        // Cookies are switched off for this request just below.
        RequestParams params = new RequestParams(false);

        params.setNeedCookie(false);

        params.put("ua", requestParm);
        params.put("android_id", androidId);
        params.put("realImei", imeiFromAppUtil);

        // dsp广告
        if (DspAdConfigHelper.isStartUpEnabled("beiliao")) {
            // 将加载过的广告id传给后台
            params.put("requestAds", String.valueOf(new BeiyeAdLoader(context).getLoadedAdIds(BeiyeId.startUpAdId)));
        }

        // The timeout is 3000 ms for this request.
        params.setTimeout(3000L);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_activityad_bootimg, params, callback);
    }
}
