/*
 * On each received broadcast, sends the install tracking URLs saved by BeiyeAdHandler with the
 * loader's User-Agent. It then clears the stored list, so each saved list is sent once.
 */
package com.ralvodor.other.beiye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.prefs.SharedPrefs;

import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * info:
 * 安装 Apk 后上报安装事件
 */

public class BeiyeInstallReceiver extends BroadcastReceiver {
    private String userAgent;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.info("bootimg 安装了:" + intent.getDataString() + "包名的程序");
        BeiyeAdLoader loader = new BeiyeAdLoader(context);
        // The User-Agent is refreshed on each broadcast before any request is built.
        userAgent = loader.getUserAgent();
        String uploadString = SharedPrefs.getString(BeiyeAdHandler.INSTALLED_LINKS_KEY, "");
        LogUtil.info("bootimg 安装成功上报数据" + uploadString);
        // A parse failure is caught and logged, which leaves the stored list in place for the next
        // broadcast.
        try {
            List<String> installedLinks = (List) GsonUtil.parseList(uploadString);
            reportInstalledApps(installedLinks);
        } catch (Exception e) {
            LogUtil.warn("bootimg 安装成功后上报失败 %s", e);
        }
    }

    private void reportInstalledApps(List<String> installedLinks) {
        // An empty list returns before clearing. Otherwise the key is cleared right after the
        // requests are queued, whatever their outcome, and the installed package is only logged,
        // never matched against the links.
        if (ClickGuard.isEmpty(installedLinks)) {
            return;
        }
        for (int i = 0; i < installedLinks.size(); i++) {
            String url = installedLinks.get(i);
            OkHttpUtils.get().url(url).addHeader("User-Agent", userAgent).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtil.info("bootimg apk安装成功上报 " + response);
                }
            });
        }
        SharedPrefs.putString(BeiyeAdHandler.INSTALLED_LINKS_KEY, "");
    }
}
