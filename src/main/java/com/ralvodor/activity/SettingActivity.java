/*
 * Drives the settings list: outbox, notifications, blacklist, feedback, about, clear cache and
 * sign out. The outbox, blacklist, notification and sign-out rows appear only when QuotaManager
 * reports a quota above zero. The cache folder is measured and emptied on worker threads, and
 * their results reach the screen through uiHandler, which runs on the main looper; the shared
 * cacheSizeText and clearingCache fields link the two sides. The outbox badge is rebuilt from the
 * numbered publish entries in SharedPrefs on each resume, and from viewUpdate broadcasts.
 * Confirming sign out runs clearLocalData, which cancels every stored publish and all uploads,
 * before NetworkUtil.logout.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.video.VideoCompressor;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.http.RequestManager;
import com.ralvodor.manager.QuotaManager;
import com.ralvodor.module.setting.view.AboutBeiliaoAty;
import com.ralvodor.module.setting.view.ChatBlackListAty;
import com.ralvodor.publish.PublishSerializer;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.OutBoxActivity;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.util.FileSizeUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.view.dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends FrameBaseActivity {

    protected String title;

    private TextView sendBoxCountView; //发件箱上的数字

    TextView cacheSizeView; //缓存大小

    TextView blacklistCountView;

    /**
     * Pending publish count as text. updatePendingBadge compares it with "0" to decide whether any
     * badge shows.
     */
    private String pendingCountText;

    private View clearCacheRow; //清除缓存
    private View sendBoxRow; //发件箱
    private View notifyRow;//通知
    private View blacklistRow;//黑名单
    private View feedbackRow;//意见反馈
    private View aboutRow;//关于
    private View logoutRow;//退出登录
    private View unreadDot;// 发件箱拒收红点
    private View notifyLine;// 要显示的横线
    private View feedbackLine;// 要显示的横线

    /**
     * Outbox entry count read when the sign-out dialog opens. It picks the dialog's warning text.
     */
    int pendingCount;

    /**
     * Last measured cache size. A worker thread writes it and runnables on the main thread show
     * it. It starts as "0.0M" until the first measurement arrives.
     */
    String cacheSizeText = "0.0M";
    ArrayList<ChatUser> blacklistUsers;


    private CusRelativeLayoutOnlyTitle titleBar;

    /**
     * Built on first use and reused. Only its message is recomputed each time the dialog is shown.
     */
    private ConfirmDialog.Config logoutDialog;
    private AlertDialog dialog;
    private final int publishRequestCode = 10001;
    private final int otherRequestCode = 10002;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.home_setting_activity);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        titleBar.backButton.setVisibility(View.VISIBLE);
        aboutRow = findViewById(R.id.rel_AboutBeiliao);
        clearCacheRow = findViewById(R.id.rel_clearcache);
        sendBoxRow = findViewById(R.id.rel_SendBox);
        notifyRow = findViewById(R.id.rel_tongzhi);
        feedbackRow = findViewById(R.id.rel_feedback);
        blacklistRow = findViewById(R.id.rel_Heimingdan);
        logoutRow = findViewById(R.id.rel_login_out);
        sendBoxCountView = (TextView) sendBoxRow.findViewById(R.id.tv_num);
        unreadDot = findViewById(R.id.tv_circle_dot);
        blacklistCountView = (TextView) blacklistRow.findViewById(R.id.tv_right);
        cacheSizeView = (TextView) clearCacheRow.findViewById(R.id.tv_right);
        notifyLine = notifyRow.findViewById(R.id.line);
        feedbackLine = feedbackRow.findViewById(R.id.line);


        // These separator lines are shown under the notification and feedback rows.
        notifyLine.setVisibility(View.VISIBLE);
        feedbackLine.setVisibility(View.VISIBLE);

    }

    @Override
    protected void setListener() {
        titleBar.backButton.setOnClickListener(this);
        aboutRow.setOnClickListener(this);
        clearCacheRow.setOnClickListener(this);
        sendBoxRow.setOnClickListener(this);
        notifyRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
        blacklistRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {

        titleBar.leftText.setText(R.string.classguide4);
        titleBar.titleText.setText(R.string.userhome_setting);

        NetworkUtil.setRowText(sendBoxRow, "", getString(R.string.setting_sendbox), "");
        NetworkUtil.setRowText(notifyRow, "", getString(R.string.tongzhiset), "");
        NetworkUtil.setRowText(blacklistRow, "", getString(R.string.heimingdan), "");
        NetworkUtil.setRowText(feedbackRow, "", getString(R.string.setting_feedback), "");
        NetworkUtil.setRowText(aboutRow, "", getString(R.string.setting_about_beiliao), "");
        NetworkUtil.setRowText(clearCacheRow, "", getString(R.string.setting_clearcache), "");
        NetworkUtil.setRowText(logoutRow, "", getString(R.string.setting_logout), "");

        // With no quota these four rows are hidden, so their clicks cannot happen.
        if (QuotaManager.getQuota() > 0) {
            sendBoxRow.setVisibility(View.VISIBLE);
            blacklistRow.setVisibility(View.VISIBLE);
            logoutRow.setVisibility(View.VISIBLE);
            notifyRow.setVisibility(View.VISIBLE);
        } else {
            sendBoxRow.setVisibility(View.GONE);
            blacklistRow.setVisibility(View.GONE);
            logoutRow.setVisibility(View.GONE);
            notifyRow.setVisibility(View.GONE);
        }

        IntentFilter intent = new IntentFilter();
        intent.addAction("android.net.conn.CONNECTIVITY_CHANGE"); //  网络变化
        intent.addAction("android.ralvodor.publishdetail.viewUpdate");
        // The receiver acts only on the viewUpdate action. It is unregistered in onDestroy with
        // the same manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectivityReceiver, intent);
        // The measurement runs on a new thread, so refreshCacheSize below shows the previous value
        // (first "0.0M") until CacheSizeTask posts the real one.
        calculateCacheSize();

        blacklistCountView.setVisibility(View.GONE);
        refreshCacheSize();
    }

    private void calculateCacheSize() {

        new Thread(new CacheSizeTask(this)).start();
    }

    private void refreshCacheSize() {
        // The text is set through the main-looper handler, which lets the worker thread in
        // CacheSizeTask call this method.
        uiHandler.post(new RefreshPendingRunnable(this));
    }


    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);


    @Override
    protected void onResume() {
        // Entries are rebuilt on every resume, so changes made in the outbox screen show when
        // returning here.
        pendingPublishes.clear();
        int count = SharedPrefs.getInt(IntentKeys.PUBLISH_COUNT, 0);
        // Entries are numbered from 1 to PUBLISH_COUNT under PUBLISH_ITEM_PREFIX plus the number.
        // Blank or unparsable entries give null and are skipped: with a count of 3 and entry 2
        // cleared, 2 items remain.
        for (int k = 1; k <= count; k++) {
            ChatdetailPublish chatdetailPublish = PublishSerializer.parse(SharedPrefs.getString(IntentKeys.PUBLISH_ITEM_PREFIX + k, ""));
            if (chatdetailPublish != null) {
                pendingPublishes.add(chatdetailPublish);
            }
        }
        updatePendingBadge(pendingPublishes);
        super.onResume();
    }

    /**
     * Picks one of three badge states. With no entries, both badge views are hidden. If any entry
     * has statu -1, the number view shows "!". Otherwise the plain dot is shown.
     */
    private void updatePendingBadge(ArrayList<ChatdetailPublish> pendingUploads) {

        pendingCountText = "" + pendingUploads.size();
        boolean hasError = false;
        for (int i = 0; i < pendingUploads.size(); i++) {
            if (pendingUploads.get(i).statu == -1) {
                hasError = true;
                break;
            }
        }

        if (pendingCountText.equals("0")) {
            sendBoxCountView.setVisibility(View.GONE);
            unreadDot.setVisibility(View.GONE);
        } else if (hasError) {
            unreadDot.setVisibility(View.GONE);
            sendBoxCountView.setVisibility(View.VISIBLE);
            sendBoxCountView.setText("!");
        } else {
            sendBoxCountView.setVisibility(View.GONE);
            unreadDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh(Object... params) {
    }


    @Override
    public void onClick(View view) {
        // Reused by most rows with setClass. The outbox row builds its own intent with the
        // "isSettingActy" extra.
        Intent intent = new Intent();
        switch (view.getId()) {

            case R.id.rel_SendBox:
                intent = new Intent(this, OutBoxActivity.class);
                intent.putExtra("isSettingActy", true);
                IntentUtils.startActivity(this, intent);
                break;
            case R.id.rel_tongzhi:
                intent.setClass(this, AboutNewMsgSettingAct.class);
                IntentUtils.startActivity(this, intent);
                UmengUtils.onEvent(this, getString(R.string.event_setting_new_msg_notice));
                break;
            case R.id.rel_Heimingdan:
                intent.setClass(this, ChatBlackListAty.class);
                intent.putExtra("heimingdanUsers", blacklistUsers);
                // Request code 888. onActivityResult does not check request codes and reacts only
                // to result 999.
                IntentUtils.startActivityForResult(this, intent, 888);
                break;
            case R.id.rel_feedback:
                intent.setClass(this, FeedbackBaby.class);
                IntentUtils.startActivity(this, intent);
                break;
            case R.id.rel_AboutBeiliao:
                intent.setClass(this, AboutBeiliaoAty.class);
                IntentUtils.startActivity(this, intent);
                break;
            case R.id.rel_clearcache:
                // Clearing is skipped when the shown size is exactly "0.0M", but the click is
                // still counted as an event.
                if (!TextUtils.equals("0.0M", cacheSizeView.getText())) {
                    clearCache();
                }
                UmengUtils.onEvent(this, getString(R.string.event_setting_clean_cache));
                break;
            case R.id.rel_login_out:
                UmengUtils.onEvent(this, getString(R.string.event_setting_log_out));
                confirmLogout();
                break;
            case R.id.btn_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Set on the main thread when clearing starts and reset by the runnable ClearCacheTask posts,
     * so a second tap during a clear only shows a toast.
     */
    boolean clearingCache = false;

    private void clearCache() {

        if (clearingCache) {
            ToastUtils.show(SettingActivity.this, this.getString(R.string.setting_isclearing));
        } else {
            clearingCache = true;
            new Thread(new ClearCacheTask(this)).start();
        }
    }

    /**
     * Deletes recursively. An empty folder deletes itself. A non-empty one empties each subfolder
     * before deleting it and deletes its files, but the folder itself is kept. For cache/a/b.jpg,
     * b.jpg and a are deleted and cache stays.
     */
    private void deleteDirectory(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                if (file.listFiles().length == 0) {
                    file.delete();
                } else {
                    File[] listFiles = file.listFiles();
                    for (int j = 0; j < listFiles.length; j++) {
                        if (listFiles[j].isDirectory()) {
                            deleteDirectory(listFiles[j].getAbsolutePath());
                        }
                        listFiles[j].delete();
                    }
                }
            }
        }
    }

    ArrayList<ChatdetailPublish> pendingPublishes = new ArrayList<ChatdetailPublish>();

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new UiHandler(this);


    private void confirmLogout() {
        // Read fresh each time, so the dialog warns about unsent outbox items whenever any exist.
        pendingCount = SharedPrefs.getInt(IntentKeys.PUBLISH_COUNT, 0);
        if (logoutDialog == null) {
            logoutDialog = new ConfirmDialog.Config();
            logoutDialog.listener = new LogoutConfirmListener(this);
        }
        logoutDialog.message = pendingCount > 0 ? getString(R.string.outbox_hasdata_logout) : getString(R.string.setting_to_logout);
        showDialogConfirm(logoutDialog);
    }


    /**
     * Run on sign out. Each stored publish is broadcast as a cancel with popToast false and its
     * entry blanked. Then the count is reset to 0, VideoCompressor's static lists are cleared, and
     * all uploads and requests are cancelled. Entries that fail to parse are left in place.
     */
    public static void clearLocalData(Context context) {

        try {
            int count = SharedPrefs.getInt(IntentKeys.PUBLISH_COUNT, 0);
            for (int k = 1; k <= count; k++) {
                ChatdetailPublish chatdetailPublish = PublishSerializer.parse(SharedPrefs.getString(IntentKeys.PUBLISH_ITEM_PREFIX + k, ""));
                if (chatdetailPublish != null) {
                    Intent intent = new Intent().setAction("android.ralvodor.publishdetail.cancel");
                    intent.putExtra("chatdetailPublish", chatdetailPublish);
                    // 退出登录时，不需要弹toast
                    intent.putExtra("popToast", false);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    SharedPrefs.putString(IntentKeys.PUBLISH_ITEM_PREFIX + k, "");
                }
            }
            SharedPrefs.putInt(IntentKeys.PUBLISH_COUNT, 0);

            if (VideoCompressor.publishList != null) {
                VideoCompressor.publishList.clear();
            }
            if (VideoCompressor.compressingPaths != null) {
                VideoCompressor.compressingPaths.clear();
            }
            // 退出登陆时，停止所有上传请求
            BaseUploader.getInstance().cancelAll();
            RequestManager.getInstance().cancelAll();
        } catch (Throwable e) {
        }
    }


    /**
     * 返回文件夹的大小
     */
    final String getFileSizeText(String path) {
        // On any exception the default " 0.0M", including its leading space, is returned.
        String size = " 0.0M";
        long length = 0l;
        FileSizeUtil fileSizeUtil = FileSizeUtil.getInstance();
        try {
            length = fileSizeUtil.getDirSize(new File(path));
            size = fileSizeUtil.formatSize(length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 999 carrying dataChanged true triggers a refresh, and that refresh only
        // redisplays the last measured cache size.
        if (resultCode == 999 && data != null) {
            boolean dataChanged = data.getBooleanExtra("dataChanged", false);
            if (dataChanged) {
                refreshCacheSize();
            }
        }
    }

    /** Measures the app's cache folder off the main thread, then shows the size. */
    private static class CacheSizeTask implements Runnable {
        private final SettingActivity activity;

        CacheSizeTask(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the worker thread. The field is written first, then refreshCacheSize posts
            // it to the main thread.
            activity.cacheSizeText = activity.getFileSizeText(StorageUtils.getCacheDir());
            activity.refreshCacheSize();
        }
    }

    /** Shows the last measured cache size. */
    private static class RefreshPendingRunnable implements Runnable {
        private final SettingActivity activity;

        RefreshPendingRunnable(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.cacheSizeView.setText(activity.cacheSizeText);
        }
    }

    /** The publish service's outbox updates refresh the outbox badge. */
    private static class ConnectivityReceiver extends BroadcastReceiver {
        private final SettingActivity activity;

        ConnectivityReceiver(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read before the action is checked. Other actions, and viewUpdate
            // without a list, leave the badge unchanged.
            ArrayList<ChatdetailPublish> publishes = (ArrayList<ChatdetailPublish>) intent.getSerializableExtra("chatdetailPublishs");
            if ("android.ralvodor.publishdetail.viewUpdate".equals(intent.getAction()) && publishes != null) {
                activity.pendingPublishes.clear();
                activity.pendingPublishes.addAll(publishes);
                activity.updatePendingBadge(activity.pendingPublishes);
            }
        }
    }

    /** Empties the app's cache folder off the main thread, then shows the empty size. */
    private static class ClearCacheTask implements Runnable {
        private final SettingActivity activity;

        ClearCacheTask(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The delete runs off the main thread. The flag reset, the "0.0M" text and the success
            // toast are posted back to the main looper afterwards.
            activity.deleteDirectory(StorageUtils.getCacheDir());
            activity.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.clearingCache = false;
                    activity.cacheSizeText = "0.0M";
                    activity.cacheSizeView.setText(activity.cacheSizeText);
                    ToastUtils.showText(activity.getString(R.string.setting_clearcachesuccess));
                }
            });
        }
    }

    /** Runs the screen's view updates on the main thread. */
    private static class UiHandler extends Handler {
        UiHandler(SettingActivity activity) {
            // The activity argument is not kept. The handler only serves to post runnables onto
            // the main thread.
            super(android.os.Looper.getMainLooper());
        }
    }

    /** OK on the sign-out question drops the local data and signs out. */
    private static class LogoutConfirmListener extends ConfirmDialog.ConfirmListener {
        private final SettingActivity activity;

        LogoutConfirmListener(SettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onChoice(View v, int whichButton) {
            // Only button 1 clears the local data and signs out. Any other choice does nothing.
            if (whichButton == 1) {
                clearLocalData(activity);
                NetworkUtil.logout(activity);
            }
        }
    }
}
