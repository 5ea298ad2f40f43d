/*
 * Shows the user's outbox, the posts still waiting to be published, as a list read from shared
 * preferences, with a single header button to pause or resume them all. processBiz starts
 * PublishService, registers one receiver both locally and with the system, loads the list and
 * attaches the adapter. Later changes arrive through that receiver, EventBus ViewUpdateEvent
 * callbacks and activity results; each one rereads the list or refreshes the header button. The
 * static accessors expose private state, the adapter and the long-press menu to the listener and
 * receiver classes, which hold this activity.
 */
package com.ralvodor.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ViewUpdateEvent;
import com.ralvodor.publish.PublishDbHelper;
import com.ralvodor.publish.PublishService;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.view.TextViewConsume;
import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class OutBoxActivity extends FrameBaseActivity {
    /**
     * 发送箱数据
     */
    private ArrayList<ChatdetailPublish> outboxList;
    private Button rightButton;
    /**
     * Replaced by every showItemMenu call, so dismissItemMenu only closes the most recently built
     * dialog.
     */
    private Dialog itemDialog;
    private OutboxAdapter adapter;
    private ListView outboxListView;
    private boolean fromSettingActivity = false;
    private TextView emptyViewTip;
    /**
     * Stays -1 until a listener stores a position through setMenuPosition.
     */
    private int menuPosition = -1;
    private com.lantemex.ImageLoader imageLoader;
    private View naviBarLeftButton;
    private TextView titleCenterText;
    /**
     * Static and shared by all instances; it holds the result of the most recent isServiceRunning
     * check.
     */
    public static boolean serviceRunning = false;
    private ChatdetailPublish selectedPublish;

    // Accessors used by the page's listener and receiver classes
    public static int setMenuPosition(OutBoxActivity activity, int menuPosition) {
        // Returns the stored value, so a caller can assign it and use it in the same expression.
        activity.menuPosition = menuPosition;
        return menuPosition;
    }

    public static Button getRightButton(OutBoxActivity activity) {
        return activity.rightButton;
    }

    public static ChatdetailPublish setSelectedPublish(OutBoxActivity activity, ChatdetailPublish publish) {
        activity.selectedPublish = publish;
        return publish;
    }

    /**
     * Returns the live field, but loadOutboxList assigns a new list, so a reference taken before a
     * reload still points to the old list.
     */
    public static ArrayList<ChatdetailPublish> getOutboxList(OutBoxActivity activity) {
        return activity.outboxList;
    }

    public static void openItemMenu(OutBoxActivity activity, ChatdetailPublish publish) {
        activity.showItemMenu(publish);
    }

    public static ChatdetailPublish getSelectedPublish(OutBoxActivity activity) {
        return activity.selectedPublish;
    }

    public static OutboxAdapter getAdapter(OutBoxActivity activity) {
        return activity.adapter;
    }

    public static void closeItemMenu(OutBoxActivity activity) {
        activity.dismissItemMenu();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The same instance is registered twice in processBiz, once locally and once with the system;
     * onDestroy must undo both registrations.
     */
    private BroadcastReceiver publishReceiver = new PublishReceiver(this);

    /**
     * Shows the header button only when the outbox has entries, then sets its label from the first
     * entry whose status decides it.
     */
    public void refreshPauseButton() {
        if (outboxList.size() > 0) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);

        }

        // Status 0 entries are skipped. A 1 selects "pause all", while 2, 3 or -1 selects "start
        // all". For statuses [0, 3, 1] the 3 is reached first, so the label reads "start all". If
        // no entry matches, the label is left unchanged.
        for (int i = 0; i < outboxList.size(); i++) {
            if (outboxList.get(i).statu == 1) {
                rightButton.setText(getString(R.string.outbox_all_pause));
                break;
            }

            if (outboxList.get(i).statu == 3 || outboxList.get(i).statu == -1 || outboxList.get(i).statu == 2) {
                rightButton.setText(getString(R.string.outbox_all_start));
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in findViewById and the receiver registrations in processBiz.
        EventBus.unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(publishReceiver);
        // Undoes the system-level registration for connectivity changes made in processBiz.
        unregisterReceiver(publishReceiver);
        super.onDestroy();
    }

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_outbox);
    }

    @Override
    public void findViewById() {
        naviBarLeftButton = findViewById(R.id.navi_bar_leftbtn);
        titleCenterText = (TextView) findViewById(R.id.title_bar_center_text);
        rightButton = (Button) findViewById(R.id.right_btn);
        naviBarLeftButton.setVisibility(View.VISIBLE);
        titleCenterText.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        // This is only a starting label; refreshPauseButton replaces it once the list has been
        // loaded.
        rightButton.setText(R.string.outbox_all_pause);
        outboxListView = (ListView) findViewById(R.id.act_outbox_listview);
        emptyViewTip = (TextView) findViewById(R.id.empty_view_tip_text);
        emptyViewTip.setText(R.string.outbox_empty_content);
        emptyViewTip.setVisibility(View.GONE);
        // The ListView shows this tip by itself whenever the adapter reports zero rows, so the tip
        // starts hidden here.
        outboxListView.setEmptyView(emptyViewTip);
        // Registering here is what makes EventBus deliver ViewUpdateEvent to onEvent; onDestroy
        // unregisters it.
        EventBus.register(this);
    }

    @Override
    public void setListener() {
        naviBarLeftButton.setOnClickListener(new BackClickListener(this));
        rightButton.setOnClickListener(new PauseAllClickListener(this));
    }

    @Override
    public void processBiz() {
        // Only a caller that sets this extra gets the settings back label and sets
        // fromSettingActivity.
        if (this.getIntent().getBooleanExtra("isSettingActy", false)) {
            NetworkUtil.setBackText(this, R.string.userhome_setting);
            fromSettingActivity = true;
        }
        titleCenterText.setText(getString(R.string.setting_sendbox));

        // Starts the publish service with isPublish set to false, so it runs without a new post
        // handed to it.
        Intent intent = new Intent(this, PublishService.class);
        intent.putExtra("isPublish", false);
        startService(intent);
        imageLoader = com.lantemex.ImageLoader.getInstance();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("android.ralvodor.publishdetail.viewUpdate");
        intentFilter.addAction("android.ralvodor.publishdetail.viewprogressUpdate");
        // Registered with LocalBroadcastManager for broadcasts sent through it in this process,
        // and with the system for connectivity changes.
        LocalBroadcastManager.getInstance(this).registerReceiver(publishReceiver, intentFilter);
        registerReceiver(publishReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The list must be loaded before refreshPauseButton and the adapter read it, because both
        // access outboxList directly and it is null until this call.
        loadOutboxList();
        refreshPauseButton();
        adapter = new OutboxAdapter();
        outboxListView.setAdapter(adapter);
        outboxListView.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Runs on each ViewUpdateEvent and refreshes only the header button; list rows are not rebound
     * here.
     */
    public void onEvent(ViewUpdateEvent event) {
        refreshPauseButton();
    }

    /**
     * Rebuilds the list from preference keys numbered 1 up to the stored count. For example, with
     * a count of 3 and entry 2 failing to parse (null), the list holds entries 1 and 3. A count of
     * 0 gives an empty list.
     */
    private void loadOutboxList() {
        outboxList = new ArrayList<ChatdetailPublish>();
        int outboxCount = SharedPrefs.getInt(IntentKeys.KEY_OUTBOX_COUNT, 0);
        for (int i = 1; i <= outboxCount; i++) {
            String jsonStr = SharedPrefs.getString(IntentKeys.KEY_OUTBOX_ITEM + i, "");
            ChatdetailPublish publish = PublishDbHelper.parsePublish(jsonStr);
            if (publish != null)
                outboxList.add(publish);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("" + currentPageName, "requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        // Request 888 with RESULT_OK reloads the rows but leaves the header button as it is. The
        // adapter still works after the reload because it reads the outboxList field on every
        // call.
        if (requestCode == 888 && resultCode == RESULT_OK) {
            loadOutboxList();
            adapter.notifyDataSetChanged();
        }
        // Result code 1013 is checked for any request code, and it refreshes the header button as
        // well as the rows.
        if (resultCode == 1013) {
            loadOutboxList();
            refreshPauseButton();
            adapter.notifyDataSetChanged();
        }
    }

    class OutboxAdapter extends BaseAdapter {
        /**
         * Created once per adapter from the application context and reused by every row to bind
         * expression text.
         */
        private ExpressionUtil helper = ExpressionUtil.getInstance(getApplicationContext());

        @Override
        public int getCount() {
            return outboxList.size();
        }

        @Override
        public Object getItem(int position) {
            return outboxList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already holds its ViewHolder in its tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(OutBoxActivity.this).inflate(R.layout.outbox_item, parent, false);
                holder = new ViewHolder();
                holder.c = (TextView) view.findViewById(R.id.outbox_item_classname_tv);
                holder.b = (TextView) view.findViewById(R.id.outbox_item_progress_tv);
                holder.a = (TextView) view.findViewById(R.id.outbox_item_errorinfo_tv);
                holder.d = (TextViewConsume) view.findViewById(R.id.outbox_item_content);
                holder.e = (ProgressBar) view.findViewById(R.id.outbox_item_progress);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();
            final ChatdetailPublish chatdetailPublish = outboxList.get(position);
            holder.d.setText(chatdetailPublish.content);
            holder.c.setText(chatdetailPublish.classname);

            // In images, the last video found and the last non-video found win. In imagesloaded,
            // the first video found replaces any video taken from images.
            Image imageItem = new Image("");
            Image videoItem = new Image("");
            boolean hasVideo = false;
            for (int i = 0; i < chatdetailPublish.images.size(); i++) {
                if (chatdetailPublish.images.get(i).isVideo) {
                    hasVideo = true;
                    videoItem = chatdetailPublish.images.get(i);
                } else
                    imageItem = chatdetailPublish.images.get(i);
            }
            for (int i = 0; i < chatdetailPublish.imagesloaded.size(); i++) {
                if (chatdetailPublish.imagesloaded.get(i).isVideo) {
                    hasVideo = true;
                    videoItem = chatdetailPublish.imagesloaded.get(i);
                    break;
                }
            }
            // A single video is taken off the total. For example, 2 pending items plus 1 loaded
            // video count as 2 + 1 - 1 = 2.
            int imageCount = hasVideo ? chatdetailPublish.images.size() + chatdetailPublish.imagesloaded.size() - 1 : chatdetailPublish.images.size()
                    + chatdetailPublish.imagesloaded.size();
            // Both labels are hidden before the switch so that a recycled row does not keep the
            // previous item's status text.
            holder.b.setVisibility(View.GONE);
            holder.a.setVisibility(View.GONE);
            switch (chatdetailPublish.statu) {
                case 0:
                    holder.b.setVisibility(View.VISIBLE);
                    holder.b.setText(getString(R.string.outbox_isinline));
                    holder.e.setProgress(chatdetailPublish.progress);
                    break;
                case 1:
                    holder.e.setProgress(chatdetailPublish.progress);
                    holder.b.setVisibility(View.VISIBLE);
                    // While video compression is still pending (videoStatus 0, a video being sent,
                    // progress at 1 or less), the label shows the compression message instead of a
                    // percentage.
                    String progressStr = (chatdetailPublish.videoStatus == 0 && chatdetailPublish.isHasSendVideo && chatdetailPublish.progress <= 1) ? getString(R.string.classchat_video_compress) : getString(
                            R.string.outbox_format_percent, chatdetailPublish.progress);
                    holder.b.setText(progressStr);
                    break;
                case 2:
                    break;
                case 3:
                    holder.a.setVisibility(View.VISIBLE);
                    holder.a.setText(R.string.outbox_pause);
                    holder.e.setProgress(chatdetailPublish.progress);
                    break;
                case -1:
                    holder.a.setVisibility(View.VISIBLE);
                    holder.a.setText(getString(R.string.outbox_upload_interrupt));
                    holder.e.setProgress(chatdetailPublish.progress);
                    break;
                // For any status not handled above, the error line is made visible but its text is
                // not set here.
                default:
                    holder.a.setVisibility(View.VISIBLE);
                    break;
            }
            // This runs after setText on the same view, so the displayed text is pTitle when it is
            // non-empty and content otherwise.
            if (!TextUtils.isEmpty(chatdetailPublish.pTitle)) {
                helper.bindText(holder.d, chatdetailPublish.pTitle);
            } else {
                helper.bindText(holder.d, chatdetailPublish.content);
            }
            return view;
        }

        private class ViewHolder {
            TextView a; // 状态或出错信息
            TextView b; // 上传进度
            TextView c; // 群名称
            TextViewConsume d; // 聊天内容
            ProgressBar e;
        }

    }

    private void dismissItemMenu() {
        if (itemDialog != null && itemDialog.isShowing()) {
            itemDialog.dismiss();
        }
    }

    /**
     * Builds the copy, delete and cancel dialog for one entry. Each listener receives the entry
     * directly, so nothing depends on selectedPublish being set.
     */
    private void showItemMenu(ChatdetailPublish chatdetailPublish) {
        View itemDialogView = getLayoutInflater().inflate(R.layout.outbox_item_dialog, null);
        Button cancelBt = (Button) itemDialogView.findViewById(R.id.outbox_itemmenu_cancel);
        Button copyTextBt = (Button) itemDialogView.findViewById(R.id.outbox_itemmenu_copytext);
        Button deleteBt = (Button) itemDialogView.findViewById(R.id.outbox_itemmenu_del);
        Button editBt = (Button) itemDialogView.findViewById(R.id.outbox_itemmenu_edit);
        copyTextBt.setOnClickListener(new CopyTextListener(this, chatdetailPublish));
        deleteBt.setOnClickListener(new DeleteListener(this, chatdetailPublish));
        cancelBt.setOnClickListener(new CancelListener(this));

        // Hides the whole container of the edit button, not just the button, which removes that
        // row from the menu.
        ViewGroup layoutParent = (ViewGroup) (editBt.getParent());
        layoutParent.setVisibility(View.GONE);

        itemDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        WindowManager wm = OutBoxActivity.this.getWindowManager();

        // Sizing the dialog to the full display width makes the menu span the screen.
        itemDialog.setContentView(itemDialogView, new ViewGroup.LayoutParams(wm.getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        Window win = itemDialog.getWindow();
        win.setWindowAnimations(R.style.main_menu_animstyle);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.x = 0;
        // Setting y to the full display height pushes the window toward the bottom edge, so the
        // menu appears as a bottom sheet.
        lp.y = wm.getDefaultDisplay().getHeight();
        itemDialog.onWindowAttributesChanged(lp);
        itemDialog.setCanceledOnTouchOutside(true);
        itemDialog.show();
    }

    /**
     * Sends the cancel request only as a local broadcast, so just receivers registered with
     * LocalBroadcastManager in this process get it.
     */
    public void cancelPublish(ChatdetailPublish chatdetailPublish) {
        Intent intent = new Intent().setAction("android.ralvodor.publishdetail.cancel");
        intent.putExtra("chatdetailPublish", chatdetailPublish);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Matches the running services by exact class name, so the caller must pass a fully qualified
     * name.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first 50 running services returned are checked; a service beyond that limit is
        // reported as not running.
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(50);
        boolean isRunning = false;
        if (runningServices.size() > 0) {
            for (int i = 0; i < runningServices.size(); i++) {
                if (runningServices.get(i).service.getClassName().equals(serviceClassName)) {
                    isRunning = true;
                    break;
                }
            }
        }
        // Each call overwrites the static flag with the latest result, including false.
        serviceRunning = isRunning;
        return isRunning;
    }
}
