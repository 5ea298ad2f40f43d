/*
 * Decides whether to request a cold-start popup ad, then shows it in a dialog sized to its image.
 * It keeps a per-user, per-ad count of showings for each calendar day in SharedPrefs. requestPopAd
 * checks the last cached response against the daily limit, requests a fresh ad, re-checks it and
 * calls showPopAd. The dialog appears only after the image loads, and that callback records the
 * show time and raises the count that isWithinDailyLimit reads next time.
 */
package com.ralvodor.other.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import app.data.prefs.SharedPrefs;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.lantemex.ImageLoadHelper;
import com.lantemex.listener.ImageLoadingListener;

import java.util.Calendar;

import com.ralvodor.adapter.BaseViewHolder;

/**
 * info:
 * 1. 获取冷启动弹窗广告
 * 2. 首页弹出广告
 */
public class PopAdHolder extends BaseViewHolder {

    /**
     * Holds the raw JSON of the last popup response, saved even when it reports failure, so
     * requestPopAd can pre-check the limit before any request.
     */
    private static final String POP_AD_KEY = "com.ralvodor.other.ad.PopAdParseBean";
    /** 最后显示的时间，为了增加唯一key，拼上了用户id */
    private static final String LAST_TIME_KEY = "com.ralvodor.other.ad.KEY_LAST_TIME";
    /** 当天显示的次数，为了增加唯一key，拼上了用户id */
    private static final String SHOW_COUNT_KEY = "com.ralvodor.other.ad.KEY_SHOW_COUNT";
    /**
     * Captured once in the constructor, so times and counts are keyed to the openid stored at that
     * moment.
     */
    private String userOpenId;
    private AlertDialog dialog;
    private PopAdClickListener listener;

    public PopAdHolder(Context context, PopAdClickListener listener) {
        super(View.inflate(context, R.layout.bm_home_popup_ad, null));
        this.listener = listener;
        userOpenId = SharedPrefs.getString("openid", "");
    }

    /**
     * 请求弹窗广告
     *
     * @return true 发起了弹窗广告请求；false 不满足弹窗广告的条件
     */
    public boolean requestPopAd() {
        String popAdJson = SharedPrefs.getString(POP_AD_KEY, "");
        PopAdParseBean localData = GsonUtil.fromJson(popAdJson, PopAdParseBean.class);
        // Only a cached ad already over its limit stops the request. With no cached ad the request
        // always goes out, and the fresh ad is checked in onSuccess.
        if (localData != null && !isWithinDailyLimit(localData)) {
            return false;
        }
        UmengUtils.onEvent(getContext(), getContext().getString(R.string.guide_pop_ad_req));
        HttpManager.getInstance().requestServer3Get(R.string.coldboot_popupAd, new RequestParams(), new HttpCallback() {
            @Override
            public void onSuccess(int resultCode, String res) {
                PopAdParseBean result = GsonUtil.fromJson(res, PopAdParseBean.class);
                SharedPrefs.putString(POP_AD_KEY, res);
                if (result != null && result.isSuccess() && isWithinDailyLimit(result)) {
                    showPopAd(String.valueOf(result.adId), result.adImg, result.adUrl);
                }
            }
        });
        // True means the request was sent, not that an ad was shown.
        return true;
    }

    /**
     * 根据时间和次数判断，是否一天内已经超过最大展示次数了。
     *
     * @return true 没有超过限制
     */
    private boolean isWithinDailyLimit(PopAdParseBean parseBean) {
        long lastTime = ColorUtils.parseLong(SharedPrefs.getString(LAST_TIME_KEY + userOpenId + parseBean.adId, ""));
        long showCount = 0;
        // A last time of 0 returns true at once, even when dailyTimes is 0, and skips the day
        // check.
        if (lastTime == 0) {
            return true;
        }
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(lastTime);
        Calendar currentCal = Calendar.getInstance();
        int currentYear = currentCal.get(Calendar.YEAR);
        int currentDay = currentCal.get(Calendar.DAY_OF_YEAR);
        int lastYear = lastCal.get(Calendar.YEAR);
        int lastDay = lastCal.get(Calendar.DAY_OF_YEAR);
        // A later year, or otherwise a later day of year, writes 0 to the stored count and leaves
        // showCount at 0. The next increment in showPopAd then starts again from 1.
        if (currentYear > lastYear) {
            // 跨年了，清空
            SharedPrefs.putString(SHOW_COUNT_KEY + userOpenId + parseBean.adId, String.valueOf(0));
        } else if (currentDay > lastDay) {
            // 跨天了，清空
            SharedPrefs.putString(SHOW_COUNT_KEY + userOpenId + parseBean.adId, String.valueOf(0));
        } else {
            // 同一天，获取次数
            String count = SharedPrefs.getString(SHOW_COUNT_KEY + userOpenId + parseBean.adId, "");
            showCount = ColorUtils.parseInt(count);
        }
        // Example: dailyTimes 3 with a stored count of 2 today gives 2 < 3, so true. After the
        // third show the count is 3 and it returns false.
        return showCount < parseBean.dailyTimes;
    }

    private void showPopAd(String adId, String adImg, String adUrl) {
        View root = itemView;
        ViewHelper viewHelper = ViewHelper.from(root);

        /** 点击事件 */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Both the image and the close button dismiss the dialog, but only an image tap is
                // forwarded with the ad URL and id.
                if (id == R.id.image) {
                    if (listener != null) {
                        listener.onAdClick(view, adUrl, adId);
                    }
                }
                ProgressDialogUtil.dismiss(dialog);
            }
        };
        viewHelper.setOnClickListener(R.id.image, clickListener).setOnClickListener(R.id.close, clickListener);

        /** 图片加载 */
        ImageView image = (ImageView) viewHelper.getView(R.id.image);
        ImageLoadHelper.loadWithOptions(adImg, image, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                // A failed load or a zero-sized bitmap leaves the dialog unshown and the daily
                // count untouched.
                if (bitmap == null) {
                    return;
                }
                int bW = bitmap.getWidth();
                int bH = bitmap.getHeight();
                if (bH == 0 || bW == 0) {
                    return;
                }
                Context ctx = view.getContext();
                int screenWidth = DensityUtils.getScreenWidth(ctx);
                int idealWidth = screenWidth - DensityUtils.dip2px(ctx, 50 * 2);
                // The target box is the screen width minus dip2px(ctx, 100) wide, with a 270:350
                // width-to-height ratio. If that width is 780 px, idealHeight = (int)(780 * 350 /
                // 270) = 1011.
                int idealHeight = (int) (idealWidth * 350f / 270);
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                // Images wider than the box fill its width and narrower ones fill its height. With
                // a 780x1011 box, an 800x600 bitmap becomes 780x585 and a 400x1000 one becomes
                // 404x1011.
                if (bW * 1.0f / bH >= (idealWidth * 1.0f / idealHeight)) {
                    // 更宽，适应宽度（满宽）
                    lp.width = idealWidth;
                    lp.height = idealWidth * bH / bW;
                } else {
                    // 更窄，适应高度（满高）
                    lp.width = bW * idealHeight / bH;
                    lp.height = idealHeight;
                }
                image.setLayoutParams(lp);
                image.setImageBitmap(bitmap);

                // 确定边距
                int screenHeight = DensityUtils.getScreenHeight(ctx);
                // The top margin centres the image vertically, then lifts it by dip2px(ctx, 60).
                // On a 1920 px screen with height 585 and a 180 px lift, margin = (int)(667.5 -
                // 180) = 487.
                int margin = (int) ((screenHeight - lp.height) * 0.5f - DensityUtils.dip2px(ctx, 60));
                viewHelper.setMargins(R.id.lin_container, 0, margin, 0, 0);

                // The dialog is built only here, after a usable bitmap. The show time and count
                // written just below are what isWithinDailyLimit reads, so a failed load uses up
                // no daily showing.
                dialog = ProgressDialogUtil.showDialog(root);
                // 设置半透明的窗口背景
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0x20000000));
                }
                dialog.setCanceledOnTouchOutside(false);
                //计数和上报
                SharedPrefs.putString(LAST_TIME_KEY + userOpenId + adId, String.valueOf(System.currentTimeMillis()));
                int times = ColorUtils.parseInt(SharedPrefs.getString(SHOW_COUNT_KEY + userOpenId + adId, "")) + 1;
                SharedPrefs.putString(SHOW_COUNT_KEY + userOpenId + adId, String.valueOf(times));
                if (listener != null) {
                    listener.onAdShow(adUrl, adId);
                }

            }
        });

    }

    /**
     * Receives the ad URL and id on an image tap and after each dialog is shown; the holder itself
     * opens nothing.
     */
    public interface PopAdClickListener {

        void onAdClick(View view, String adUrl, String adId);

        void onAdShow(String adUrl, String adId);
    }
}
