/*
 * Groups the three splash-screen interfaces. The view shows one of several logo or ad images, or
 * reports that there is none. The presenter starts loading. The requester sends the boot-image
 * request with device identifiers and hands the reply to an HttpCallback.
 */
package com.ralvodor.module.splash;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.other.ad.DspDataBean;
import com.ralvodor.parseBean.BootimgParseBean;

public class SplashContract {


    public interface SplashView {

        void showSuperKindergartenSplashImage(String logoUrl, String jumpUrl);

        /**
         * 启动页广告
         */
        void showBeiliaoSplashImage(BootimgParseBean.Bootimg bean);

        /**
         * inmobi广告
         */
        void showInmobiSplashImage(BootimgParseBean.Inmobi bean);

        /**
         * dsp广告
         */
        void showDspDataImage(DspDataBean bean);

        /**
         * 图片显示为空时调用
         */
        void onSplashImageEmpty();

        void stopTimeCount();

    }

    public interface SplashPresenter {

        void loadSplash();

    }

    public interface SplashRequester {
        void requestSplash(Context context, String requestParm, String androidId, String imeiFromAppUtil,
                           HttpCallback callback);
    }
}
