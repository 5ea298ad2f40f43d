/*
 * Drives the about screen: on show it asks the server for version info, and the reply decides
 * whether an update badge or a latest-version hint is shown and whether the check button opens an
 * update dialog. Confirming that dialog starts an APK download that uses the URL, path, title and
 * content stored from the last reply. It also opens local web and about screens and, through a
 * callback registered with the error reporter at construction, uploads logs behind a progress
 * dialog. versionHint and updateBadge must be assigned before onShow, which touches them without
 * null checks.
 */
package com.ralvodor.module.setting.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.VersionBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.setting.view.AboutUsAty;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.WebLocalH5Aty;
import com.ralvodor.util.ApkDownloader;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ErrorReporter;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import app.data.prefs.SharedPrefs;

import java.lang.ref.WeakReference;

/**
 * 关于我们P
 */
public class AboutPresenter extends BasePresenter {

    private String updateTitle;
    private String updateContent;
    private String latestVersion;
    private DialogConfirmBean updateDialog;

    /**
     * Set only by a successful version reply; until then checkVersion shows the latest-version
     * toast.
     */
    private boolean hasUpdate = false;

    private String apkUrl;
    /**
     * Local file the APK is downloaded to, built from the storage root and the latest version
     * name.
     */
    private String apkPath;

    public TextView versionHint;
    public TextView updateBadge;

    public AboutPresenter(Context context) {
        super(context);
        // Replaces the reporter singleton's callback with one that holds this screen's context
        // only through a weak reference.
        ErrorReporter.getInstance().setCallback(new LogUploadCallback(context));
    }

    public void close() {
        activity.finish();
    }

    public void openWebPage() {
        openActivity(WebLocalH5Aty.class, null);
    }

    public void openPrivacyProtocol() {
        Intent intent = new Intent(context, WebLocalH5Aty.class);
        String title = context.getString(R.string.bm_phone_verification_2);
        intent.putExtra("LOCAL_H5_URL", context.getString(R.string.privacy_protocol));
        // The book-title marks 《 and 》 are stripped from the string before it is used as the page
        // title.
        intent.putExtra("title", title.replaceAll("《|》", ""));
        context.startActivity(intent);
    }

    public void openAboutUs() {
        openActivity(AboutUsAty.class, null);
    }

    public void uploadLog() {
        ErrorReporter.getInstance().upload(true);
    }

    @Override
    public void onShow() {
        // 取版本更新信息
        requestVersionInfo();
        // The badge is hidden up front and shown again only when the reply carries a download URL.
        updateBadge.setVisibility(View.GONE);
    }

    /**
     * 取版本更新信息
     */
    public void requestVersionInfo() {
        // 请求服务器,取版本更新信息
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        // Sends the installed versionName and versionCode with a fixed platform value; the reply
        // reaches onSuccess2 through the base callback under R.string.teacher_update.
        params.put("platform", "2");
        params.put("versionName", AppUtils2.getVersionName(appContext));
        params.put("versionCode", String.valueOf(AppUtils2.getVersionCode(appContext)));
        HttpManager.getInstance().requestServer3Get(R.string.teacher_update, params, callback);
    }

    // 检查版本更新
    public void checkVersion() {
        UmengUtils.onEvent(context, appContext.getString(R.string.event_setting_about_beiliao_check_version));
        // hasUpdate reflects only the last reply, so a check made before the reply arrives reports
        // the current version as the latest.
        if (hasUpdate) {
            showUpdateDialog();
        } else {
            ToastUtils.showToast(appContext.getString(R.string.setting_latest_version, AppUtils2.getVersionName(appContext)));
        }
    }

    private void showUpdateDialog() {
        // The dialog bean is built once and reused; its listener reads the fields when clicked, so
        // it uses the newest reply's URL and path.
        if (updateDialog == null) {
            updateDialog = new DialogConfirmBean();
            updateDialog.mContent = appContext.getString(R.string.updateVersion);
            updateDialog.mOnClickBtn = new DialogClickListener() {
                @Override
                public void onClick(View view, int requestCode) {
                    // Only a button callback with requestCode 1 starts a download, and only when
                    // both the path and the URL are present.
                    if (requestCode == 1 && !TextUtils.isEmpty(apkPath) && !TextUtils.isEmpty(apkUrl)) {
                        ToastUtils.showToast(R.string.uploading);
                        ApkDownloader.getInstance().setVersion(latestVersion).setTitle(updateTitle).setContent(updateContent).download(
                                context, apkPath, apkUrl, true);
                    }
                }
            };
        }

        showDialog(updateDialog);
    }

    @Override
    protected void onSuccess2(int requestCode, String response) {
        // Replies to other request codes are ignored here.
        if (requestCode == R.string.teacher_update) {
            VersionBean bean = GsonUtil.fromJson(response, VersionBean.class);
            // A reply that fails to parse becomes error code -1 with no message and goes to the
            // error handler.
            int errorCode = bean == null ? -1 : bean.errcode;
            String errorMsg = bean == null ? null : bean.errmsg;

            if (errorCode == 0) {
                // 是否有更新
                latestVersion = bean.latest;
                updateContent = bean.getContent();
                updateTitle = bean.getTitle();

                // apkUrl is stored even when empty, which keeps the dialog's empty check from
                // starting a download.
                apkUrl = bean.url;
                if (!TextUtils.isEmpty(bean.url)) {
                    // For example, a latest version of "3.2.0" gives the path
                    // <root>/beiliaoteacher3.2.0.apk.
                    apkPath = StorageUtils.getRootDir() + "/beiliaoteacher" + latestVersion + ".apk";
                    hasUpdate = true;
                    updateBadge.setVisibility(View.VISIBLE);
                    versionHint.setVisibility(View.GONE);
                } else {
                    updateBadge.setVisibility(View.GONE);
                    versionHint.setVisibility(View.VISIBLE);
                    versionHint.setText(appContext.getString(R.string.setting_version_tip));
                    hasUpdate = false;
                }
            } else {
                HttpErrorHandler.handle(appContext, errorCode, errorMsg);
            }
        }
    }

    private static class LogUploadCallback implements ErrorReporter.Callback {

        /**
         * Placeholders are host, version, platform and mobile; the host is joined to the path with
         * no separator, so host H, version 1.0 and mobile M give
         * Hparent/system/log?version=1.0&platform=2&mobile=M.
         */
        private String logUrlFormat = "%sparent/system/log?version=%s&platform=%s&mobile=%s";

        /**
         * Weak reference, so the reporter singleton's callback does not keep the screen reachable.
         */
        private WeakReference<Context> contextRef;

        public LogUploadCallback(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void onReady(String errorLogPath) {
            // If the screen has already been collected, nothing is uploaded and no dialog is
            // shown.
            if (contextRef.get() == null) {
                return;
            }
            ProgressDialogUtil.show(contextRef.get(), contextRef.get().getString(R.string.log_uploading));

            String host = AppUtils2.getConfig(contextRef.get(), "SERVER_API3");
            String version = AppUtils2.getVersionName(contextRef.get());
            String mobile = SharedPrefs.getString("mobile", "");

            String url = String.format(logUrlFormat, host, version, "2", mobile);
            RequestParams params = new RequestParams(false);
            // The reporter's getLogs(0) result is sent as the "filetoday" part of a multipart
            // post.
            params.put("filetoday", ErrorReporter.getInstance().getLogs(0));

            HttpManager.getInstance().postFiles(url, params, new HttpCallback() {
                @Override
                public void onSuccess(int requestCode, String response) {
                    LogUtil.log("日志上传成功" + response);

                    BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
                    // The success toast needs errcode 0, but the progress dialog is dismissed on
                    // success and on failure alike.
                    if (bean != null && bean.errcode == 0) {
                        ToastUtils.showToast(R.string.upload_success);
                    }
                    ProgressDialogUtil.dismiss();
                }

                @Override
                public void onFailure(int requestCode, Throwable error) {
                    LogUtil.log("日志上传失败" + error);

                    ToastUtils.showToast(R.string.upload_fail);
                    ProgressDialogUtil.dismiss();
                }

                @Override
                public void onProgress(int requestCode, float progress) {
                    LogUtil.log("process=" + progress);
                }
            });
        }
    }
}
