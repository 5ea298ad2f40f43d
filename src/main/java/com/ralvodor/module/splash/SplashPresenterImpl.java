/*
 * Loads the splash content once privacy consent is stored, and hands one result to the view.
 * loadSplash builds request values from the user agent and device ids and sends them through
 * SplashRequesterImpl. On reply it picks exactly one display in priority order: logo, first boot
 * image, inmobi ad, DSP ad, otherwise empty. A null bean, a non-zero errcode or a request failure
 * all end in onSplashImageEmpty.
 */
package com.ralvodor.module.splash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.BootimgParseBean;
import com.ralvodor.tracker.device.DeviceInfo;
import com.ralvodor.tracking.UrlTracker;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.LogUtil;
import app.data.prefs.SharedPrefs;

public class SplashPresenterImpl implements SplashContract.SplashPresenter {

    private SplashContract.SplashView view;
    private SplashContract.SplashRequester requester;
    private Context context;

    public SplashPresenterImpl(Context context, SplashContract.SplashView view) {
        this.context = context;
        this.view = view;

        requester = new SplashRequesterImpl();
    }

    @Override
    public void loadSplash() {
        // Without stored consent nothing is sent and no view method is called, so the view gets no
        // callback at all.
        boolean isAgree = SharedPrefs.getBoolean("com.ralvodor.privacy.KEY_PRIVACY_ENABLED", false);
        if (!isAgree) {
            return;
        }
        // The user agent is Base64-encoded with DEFAULT flags, which add line breaks, including
        // one at the end, and is sent as the ua parameter.
        String requestParm = Base64.encodeToString(UrlTracker.getUserAgent(context).getBytes(), Base64.DEFAULT);
        String androidId = DeviceInfo.getAndroidId(context);
        String imeiFromAppUtil = DeviceInfo.getImei(context);
        requester.requestSplash(context, requestParm, androidId, imeiFromAppUtil, new HttpCallback() {

            @Override
            public void onSuccess(int flag, String response) {
                BootimgParseBean bean = GsonUtil.fromJson(response, BootimgParseBean.class);
                if (bean == null || bean.errcode != 0) {
                    view.onSplashImageEmpty();
                } else {
                    // A non-empty bootLogoUrl wins even when ads are also present.
                    if (!TextUtils.isEmpty(bean.bootLogoUrl)) {
                        view.showSuperKindergartenSplashImage(bean.bootLogoUrl, bean.bootJumpUrl);
                    } else if (!ClickGuard.isEmpty(bean.bootimg)) {
                        // 有启动页广告
                        BootimgParseBean.Bootimg bootimg = bean.bootimg.get(0);
                        // Only the first boot image is shown; the rest of the list is ignored.
                        view.showBeiliaoSplashImage(bootimg);
                    } else if (bean.inmobi != null) {
                        // 有Inmobi广告
                        view.showInmobiSplashImage(bean.inmobi);
                    } else if (bean.dspData != null) {
                        // 有DSP广告
                        view.showDspDataImage(bean.dspData);
                    } else {
                        // 都没有
                        showFallback();
                    }
                }
            }

            @Override
            public void onFailure(int flag, Throwable throwable) {
                LogUtil.error("getOpenViewData", throwable);
                view.onSplashImageEmpty();
            }

        });
    }

    private void showFallback() {
        LogUtil.debug("getOpenViewData \u767e\u5ddd\u8fd4\u56de\u6570\u636e\uff0c\u8bf7\u6c42\u5f00\u59cb");
        // Unlike the failure path, the empty case here stops the view's countdown before reporting
        // empty.
        view.stopTimeCount();
        view.onSplashImageEmpty();
    }

}
