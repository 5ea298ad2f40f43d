/*
 * Shows an update prompt built from a VersionBean and drives the shared ApkDownloader from its two
 * buttons. The APK path is derived from the latest version. Whether a file already exists at that
 * path decides both the confirm button label and whether confirm installs or downloads. A forced
 * update makes the dialog non-cancelable and keeps it open on clicks, and choosing cancel on a
 * forced update posts exit events.
 */
package com.ralvodor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.VersionBean;
import com.ralvodor.event.CloseLoginEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppActivityStack;
import com.ralvodor.util.ApkDownloader;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.view.RoundButton;

public class UpdateDialog implements View.OnClickListener {

    private final Context context;
    public final AlertDialog dialog;
    public final View rootView;
    private final ApkDownloader downloader;
    private final String apkPath;
    private boolean forceUpdate;
    private String downloadUrl;
    private String latestVersion;
    private TextView titleView;
    private TextView contentView;
    private String content;
    private String title;
    private RoundButton cancelButton;
    private RoundButton sureButton;

    public UpdateDialog(Context context, VersionBean bean) {
        this.context = context;
        content = bean.getContent();
        title = bean.getTitle();
        // Only the exact string "1" marks a forced update; null or any other value makes it
        // optional.
        forceUpdate = "1".equals(bean.force);
        latestVersion = bean.latest;
        downloadUrl = bean.url;
        // The downloader is a shared instance, and its version, title and content are overwritten
        // each time a dialog is constructed.
        downloader = ApkDownloader.getInstance().setVersion(bean.latest).setTitle(title).setContent(content);
        // The path is per version, so latest "2.0" gives <downloadDir>/exampleapp2.0.apk and a
        // file saved for another version is not treated as downloaded.
        apkPath = StorageUtils.getDownloadDir() + "/exampleapp" + latestVersion + ".apk";

        rootView = View.inflate(context, R.layout.check_result_dialog_fragment, null);
        titleView = (TextView) rootView.findViewById(R.id.check_result_title);
        contentView = (TextView) rootView.findViewById(R.id.check_result_content);
        cancelButton = (RoundButton) rootView.findViewById(R.id.check_result_cancel);
        sureButton = (RoundButton) rootView.findViewById(R.id.check_result_sure);

        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.update_hint);
        }

        contentView.setText(content);
        sureButton.setText(downloader.isApkDownloaded(apkPath) ? R.string.update_install_now : R.string.update_now);
        dialog = DialogUtils.createDialog(context, rootView);
        dialog.setCanceledOnTouchOutside(false);
        // The back key can close only an optional update; outside touches never close either kind.
        dialog.setCancelable(!forceUpdate);
    }

    @Override
    public void onClick(View v) {
        // For an optional update any click closes the dialog first, while a forced one stays
        // visible.
        if (!forceUpdate && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // A null URL or one under 5 characters makes both buttons do nothing beyond the dismissal
        // above.
        if (downloadUrl == null || downloadUrl.length() < 5) {
            return;
        }

        switch (v.getId()) {
            case R.id.check_result_cancel:
                if (forceUpdate) {
                    AppActivityStack.postExitEvent();
                    EventBus.post(new CloseLoginEvent());
                }
                // Cancel also starts a download, passing false where the confirm path passes true.
                downloader.download(context, apkPath, downloadUrl, false);
                break;
            case R.id.check_result_sure:
                // While a download is running, confirm does nothing, so the same file is not
                // fetched twice at once.
                if (!downloader.isDownloading()) {
                    if (downloader.isApkDownloaded(apkPath)) {
                        downloader.install(apkPath, context);
                    } else {
                        downloader.download(context, apkPath, downloadUrl, true);
                    }
                }
                break;
        }
    }
}
