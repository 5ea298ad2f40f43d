/*
 * Handles tracking and click actions for one ad view. It records touch coordinates, sends
 * impression and click tracking URLs with the loader's User-Agent, and either opens a deeplink or
 * link or downloads and installs an APK. getInstance keeps one handler per view in a view tag, so
 * dedupe lists and touch values persist across calls for that view. Placeholders such as
 * __DOWN_X__ or __CLICK_ID__ are filled from the last touch or the download response before
 * sending. Failed sends are retried on later calls, and install-time URLs are saved to SharedPrefs
 * for BeiyeInstallReceiver.
 */
package com.ralvodor.other.beiye;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import app.data.prefs.SharedPrefs;

import com.ralvodor.http.DownloadCallback;
import com.ralvodor.http.download.FileDownloader;
import com.ralvodor.other.ad.AdReportBuilder;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.FileNameUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.StorageUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BeiyeAdHandler implements View.OnTouchListener {
    /**
     * Shared with BeiyeInstallReceiver, which reads the JSON list stored under this key after an
     * install, sends each URL and clears it.
     */
    public static final String INSTALLED_LINKS_KEY = "com.ralvodor.other.beiye.APP_INSTALLED_LINKS";
    private final Context context;
    /**
     * Impression URLs already sent. Entries are never removed, so each impression URL is requested
     * at most once per handler even if it fails.
     */
    private List<Object> trackedImpressions = new ArrayList<>();
    /**
     * Impression URLs whose request failed. They are resent through reportUrlList, which dedupes
     * against its own list.
     */
    private List<String> failedImpUrls = new ArrayList<>();
    /**
     * URLs in flight or sent successfully. A failure removes the URL again so a later call can
     * resend it.
     */
    private List<Object> reportedUrls = new ArrayList<>();
    private List<String> failedReportUrls = new ArrayList<>();
    /**
     * Blocks a second APK download. It is cleared when the info request fails or returns no data,
     * and when the file download finishes either way.
     */
    private boolean downloading = false;
    private int upX;
    private int upY;
    private int downX;
    private int downY;
    private int viewWidth;
    private int viewHeight;
    private String userAgent;
    /**
     * When set, it replaces __ACTION_CODE__ in reports made with replace = true.
     */
    public String actionCode; //__ACTION_CODE__
    /**
     * Substituted for __PLAY_TIME__ only when greater than 0; otherwise the placeholder is sent
     * unchanged.
     */
    public int playTime; //__PLAY_TIME__

    private BeiyeAdHandler(View target) {
        target.setOnTouchListener(this);
        context = target.getContext();
        // -999 marks that no touch has happened yet. Reports sent before any touch carry -999 in
        // the coordinate placeholders, while width and height stay 0.
        upY = -999;
        upX = -999;
        downY = -999;
        downX = -999;
        BeiyeAdLoader loader = new BeiyeAdLoader(context);
        // Only the User-Agent is taken from the loader. Every OkHttp request in this class adds it
        // as a header.
        userAgent = loader.getUserAgent();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records positions on down and up only and returns false, so the view still handles the
        // touch itself.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Size is captured at touch down, so __WIDTH__ and __HEIGHT__ reflect the view
                // when the press started.
                viewWidth = v.getWidth();
                viewHeight = v.getHeight();
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                upY = (int) event.getY();
                break;
        }
        /* 不拦截 */
        return false;
    }

    /**
     * 记录展示事件，进行上报埋点
     *
     * @param imp 用于跟踪埋点的广告数据
     * @return true 有新的展示上报
     */
    public boolean trackImpression(BeiyeAdBean.ImpBean imp) {

        return trackImpressionWithListener(imp, null);
    }

    /**
     * 记录展示事件，进行上报埋点
     *
     * @param imp 用于跟踪埋点的广告数据
     * @return true 有新的展示上报
     */
    public boolean trackImpressionWithListener(BeiyeAdBean.ImpBean imp, AdReportBuilder listener) {

        // A null imp or null imptk returns false. Otherwise the result is true when at least one
        // URL had not been sent before.
        if (imp != null && imp.imptk != null) {
            boolean hasNewReport = false;
            for (String url : imp.imptk) {
                if (!trackedImpressions.contains(url)) {
                    hasNewReport = true;
                    trackedImpressions.add(url);
                } else {
                    continue;
                }
                // Each new URL is sent once, asynchronously, without placeholder replacement.
                OkHttpUtils.get().addHeader("User-Agent", userAgent)
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtil.error("" + e);
                                if (listener != null) {
                                    // The same builder is reused, so each send also carries
                                    // earlier keys. An onError send also includes the last onStart
                                    // URL.
                                    listener.put("onError", url).send();
                                }
                                failedImpUrls.add(url);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtil.info(String.format("[%s],url= %s", response, url));
                            }
                        });
                if (listener != null) {
                    listener.put("onStart", url).send();
                }
            }
            // Responses arrive asynchronously, so this mainly resends failures recorded by earlier
            // calls. A copy is passed so onError additions do not disturb the loop.
            if (!ClickGuard.isEmpty(failedImpUrls)) {
                reportUrlList(new ArrayList<>(failedImpUrls), false, null);
            }
            return hasNewReport;

        }
        return false;
    }

    public boolean handleClick(BeiyeAdBean.ImpBean imp) {
        return handleClickAction(imp, true);
    }

    /**
     * With handleAction false, nothing is opened or downloaded and only the click tracking URLs
     * are sent. The result says whether any click URL was newly sent.
     */
    public boolean handleClickAction(BeiyeAdBean.ImpBean imp, boolean handleAction) {
        if (imp == null) {
            return false;
        }
        if (handleAction) {
            // Action 2 is a download. ext.ptype 1 selects downloadApk, where the link is first
            // filled with touch coordinates and returns the real file link; otherwise the link
            // itself is downloaded.
            if (imp.action == 2) {
                /* 打开下载链接 */
                String downloadLink = String.valueOf(imp.link);
                if (imp.ext != null && imp.ext.ptype == 1) {
                    downloadApk(imp, replaceCoordinates(downloadLink));
                } else {
                    downloadAndInstall(imp, downloadLink);
                }
            } else {
                if (!ClickGuard.isEmpty(imp.deeplink)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse(imp.deeplink))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Deeplink tracking is sent only when an activity resolves the intent. An
                        // unresolvable deeplink, or any exception while building or starting it,
                        // falls back to the plain link.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                            reportUrlList(imp.deeplinktk, true, null);
                        } else {
                            openLink(context, imp.link);
                        }
                    } catch (Exception e) {
                        openLink(context, imp.link);
                    }
                } else {
                    openLink(context, imp.link);
                }
            }
        }
        boolean success = reportUrlList(imp.clicktk, true, null);
        // Resends earlier failed reports from a copy, because this call's request callbacks add to
        // and remove from failedReportUrls asynchronously.
        if (!ClickGuard.isEmpty(failedReportUrls)) {
            reportUrlList(new ArrayList<>(failedReportUrls), false, null);
        }
        return success;
    }

    private void openLink(Context context, String link) {
        // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity.
        Intent intent = IntentUtils.buildIntent(context, link, false, "");
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /*******
     * 替换默认的触摸坐标
     *
     * @param urlTemplate 包含模板坐标的地址
     * @return 返回替换之后的地址
     */
    private String replaceCoordinates(@NonNull String urlTemplate) {
        // Example: "x=__DOWN_X__&w=__WIDTH__" after a press at x 120 in a 720-wide view becomes
        // "x=120&w=720".
        return urlTemplate.replace("__DOWN_X__", String.valueOf(downX))
                .replace("__DOWN_Y__", String.valueOf(downY))
                .replace("__UP_X__", String.valueOf(upX))
                .replace("__UP_Y__", String.valueOf(upY))
                .replace("__WIDTH__", String.valueOf(viewWidth))
                .replace("__HEIGHT__", String.valueOf(viewHeight));
    }

    /**
     * 上报多个 Url
     */
    public boolean reportUrls(List<String> urls) {
        // Sends without placeholder replacement or a callback, under the same dedupe rules as
        // reportUrlList.
        return reportUrlList(urls, false, null);
    }

    /**
     * 上报多个 Url
     *
     * @param urls      地址列表
     * @param replace   是否需要替换模版坐标
     * @param callbacks 回调函数
     * @return true，如果有上报；
     */
    public boolean reportUrlList(List<String> urls, boolean replace, StringCallback callbacks) {
        boolean hasNewReport = false;
        if (ClickGuard.isEmpty(urls)) {
            return false;
        }
        for (final String url : urls) {
            // Dedupe uses the original URL, so a template sent before is skipped even if touch
            // values changed. A duplicate inside the same list is skipped too.
            if (reportedUrls.contains(url)) {
                LogUtil.warn(String.format("bootimg 重复url, item= %s", url));
                continue;
            } else {
                LogUtil.info(String.format("bootimg 上报url, item= %s", url));
                reportedUrls.add(url);
                hasNewReport = true;
            }
            String newUrl = url;
            if (replace) {
                newUrl = newUrl.replace("__DOWN_X__", String.valueOf(downX))
                        .replace("__DOWN_Y__", String.valueOf(downY))
                        .replace("__UP_X__", String.valueOf(upX))
                        .replace("__UP_Y__", String.valueOf(upY))
                        .replace("__WIDTH__", String.valueOf(viewWidth))
                        .replace("__HEIGHT__", String.valueOf(viewHeight));
                if (actionCode != null) {
                    // replaceAll treats the placeholder as a regex, which matches literally here
                    // since it holds only letters and underscores.
                    newUrl = newUrl.replaceAll("__ACTION_CODE__", actionCode);
                }
                if (playTime > 0) {
                    newUrl = newUrl.replaceAll("__PLAY_TIME__", String.valueOf(playTime));
                }
            }
            OkHttpUtils.get().addHeader("User-Agent", userAgent)
                    .url(newUrl)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (callbacks != null) {
                                callbacks.onError(call, e, id);
                            }
                            LogUtil.warn(String.format("bootimg 上报失败url= %s", url));
                            // Removing the URL lets a later call, such as the retry pass in
                            // handleClickAction, send it again.
                            reportedUrls.remove(url);
                            if (!failedReportUrls.contains(url)) {
                                failedReportUrls.add(url);
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (callbacks != null) {
                                callbacks.onResponse(response, id);
                            }
                            // A success clears any earlier failure record for the same URL.
                            failedReportUrls.remove(url);
                        }
                    });
        }
        return hasNewReport;
    }

    public static BeiyeAdHandler getInstance(@NonNull View target) {
        // The handler is cached in the view's tag under R.id.tv_tag, so repeated calls for one
        // view share state. Creating one replaces any touch listener already set on that view.
        int key = R.id.tv_tag;
        Object tag = target.getTag(key);
        if (tag instanceof BeiyeAdHandler) {
            return (BeiyeAdHandler) tag;
        }
        BeiyeAdHandler handler = new BeiyeAdHandler(target);
        target.setTag(key, handler);
        return handler;
    }

    private void downloadApk(BeiyeAdBean.ImpBean imp, String downloadLink) {
        if (downloading) {
            LogUtil.error("bootimg 正在下载" + downloadLink);
            return;
        }
        // Set before the info request, so a second click while the JSON is loading is also
        // ignored.
        downloading = true;
        OkHttpUtils.get().url(downloadLink).addHeader("User-Agent", userAgent).build().execute(new Callback() {
            @Override
            public BeiyeAdBean.ExtDownloadBean parseNetworkResponse(Response response, int id) throws Exception {
                // The JSON body supplies clickid and dstlink. A null result or missing data ends
                // the flow in handleDownloadInfo.
                String json = response.body().string();
                return GsonUtil.fromJson(json, BeiyeAdBean.ExtDownloadBean.class);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                downloading = false;
            }

            @Override
            public void onResponse(Object o, int id) {
                handleDownloadInfo((BeiyeAdBean.ExtDownloadBean) o, id);
            }

            /***
             * get the dstlink from ret data
             */
            public void handleDownloadInfo(BeiyeAdBean.ExtDownloadBean response, int id) {
                if (response == null || response.data == null) {
                    downloading = false;
                    return;
                }
                final String clickId = response.data.clickid;
                // imp.ext is non-null here because handleClickAction routes here only when
                // ext.ptype is 1. Start tracking goes out with the click id filled in.
                reportClickId(imp.ext.ds, clickId);
                String dstlink = response.data.dstlink;
                // The local name derives from the request link, not dstlink, with ".apk" appended,
                // inside the download dir.
                String fileName = FileNameUtil.toFileName(downloadLink);
                final File file = new File(StorageUtils.getDownloadDir(), fileName + ".apk");
                DownloadCallback callbacks = new DownloadCallback() {
                    @Override
                    public void onProgress(int progress, float fileSize, long currentSize) {
                    }

                    @Override
                    public void onFailure(int pos, Throwable throwable) {
                        downloading = false;
                    }

                    @Override
                    public void onSuccess(int pos, String filePath) {
                        downloading = false;
                        reportClickId(imp.ext.df, clickId);
                        reportClickId(imp.ext.is, clickId);
                        // Install URLs get touch coordinates and the click id now and are stored
                        // for BeiyeInstallReceiver. An empty list leaves any earlier stored list
                        // in place.
                        List<String> links = imp.ext.inst;
                        if (!ClickGuard.isEmpty(links)) {
                            List<String> newUrls = new ArrayList<>();
                            for (int j = 0; j < links.size(); j++) {
                                String adLink = links.get(j);
                                newUrls.add(replaceCoordinates(adLink).replace("__CLICK_ID__", clickId));
                            }
                            SharedPrefs.putString(INSTALLED_LINKS_KEY, GsonUtil.toJson(newUrls));
                        }
                        AppUtils2.installApk(file.getAbsolutePath(), context);
                    }
                };
                //start downloading apk
                FileDownloader.getInstance().download(context, dstlink, file, callbacks);
            }
        });
    }

    /**
     * 下载安装Apk
     */
    private void downloadAndInstall(@NonNull final BeiyeAdBean.ImpBean imp, final String downloadLink) {
        if (downloading) {
            LogUtil.error("bootimg 正在下载" + downloadLink);
            return;
        }
        downloading = true;
        final BeiyeAdBean.ImpBean.ExtBean extBean;
        // A missing ext becomes an empty ExtBean, so the ds, df, is and inst reads below need no
        // null check on ext.
        if (imp.ext == null) {
            extBean = new BeiyeAdBean.ImpBean.ExtBean();
        } else {
            extBean = imp.ext;
        }
        LogUtil.info("bootimg 开始下载 " + downloadLink);
        LogUtil.info(String.format("bootimg 上报 %s", "ext.ds"));
        // Start tracking is sent right away with no placeholder replacement, unlike the
        // reportClickId calls in downloadApk.
        reportUrls(extBean.ds);
        String fileName = FileNameUtil.toFileName(downloadLink);
        final File file = new File(StorageUtils.getDownloadDir(), fileName + ".apk");
        FileDownloader.getInstance().download(context, downloadLink, file, new DownloadCallback() {
            @Override
            public void onProgress(int pos, float fileSize, long currentSize) {

            }

            @Override
            public void onFailure(int pos, Throwable throwable) {
                downloading = false;
            }

            @Override
            public void onSuccess(int pos, String filePath) {
                downloading = false;
                LogUtil.info(String.format("bootimg 上报 %s", "ext.df"));
                reportUrls(extBean.df);
                LogUtil.info(String.format("bootimg 上报 %s", "ext.is"));
                reportUrls(extBean.is);
                // 记录安装后需要上报的 URL
                SharedPrefs.putString(INSTALLED_LINKS_KEY, GsonUtil.toJson(extBean.inst));
                // The inst URLs were just stored as received, with no coordinate or click id
                // replacement, overwriting any earlier list.
                AppUtils2.installApk(file.getAbsolutePath(), context);
            }
        });
    }

    private void reportClickId(List<String> reportUrls, String clickId) {
        // A null list sends nothing. Otherwise __CLICK_ID__ is filled first, and reportUrlList
        // then fills the touch placeholders.
        if (reportUrls != null) {
            List<String> urlList = new ArrayList<>();
            for (int i = 0; i < reportUrls.size(); i++) {
                String url = reportUrls.get(i);
                url = url.replace("__CLICK_ID__", clickId);
                urlList.add(url);
            }
            reportUrlList(urlList, true, null);
        }
    }

}
