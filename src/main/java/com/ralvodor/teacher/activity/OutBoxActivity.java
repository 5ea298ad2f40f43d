package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.PublishUpdateEvent;
import com.ralvodor.publish.PublishParser;
import com.ralvodor.publish.PublishService;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OutBoxActivity extends FrameBaseActivity {

    private OutBoxAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private Button rightButton;
    private View backButton;
    private TextView titleView;
    private ArrayList<ChatdetailPublish> publishes;
    private ChatdetailPublish selectedPublish;
    private ImageLoader imageLoader;
    private boolean fromSettings = false;
    static boolean serviceRunning;

    private Dialog itemDialog;
    private int selectedPosition = -1;

    private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            ArrayList<ChatdetailPublish> publishList = null;
            if (intent != null) {
                action = intent.getAction();
                publishList = (ArrayList<ChatdetailPublish>) intent.getSerializableExtra("chatdetailPublishs");
            }
            if ("android.ralvodor.publishdetail.viewUpdate".equals(action)) {
                if (publishList != null) {
                    publishes.clear();
                    publishes.addAll(publishList);
                    adapter.notifyDataSetChanged();
                }
                refreshButtonState();
            }
            if ("android.ralvodor.publishdetail.viewprogressUpdate".equals(action)) {
                if (publishList != null) {
                    publishes.clear();
                    publishes.addAll(publishList);
                    adapter.notifyDataSetChanged();
                }
                rightButton.setText(getString(R.string.outbox_all_pause));
                refreshButtonState();
            }
        }
    };

    void refreshButtonState() {
        if (publishes.size() > 0) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        for (int i = 0; i < publishes.size(); i++) {
            if (publishes.get(i).statu == 1) {
                rightButton.setText(getString(R.string.outbox_all_pause));
                break;
            } else if (publishes.get(i).statu == 3 || publishes.get(i).statu == -1 || publishes.get(i).statu == 2) {
                rightButton.setText(getString(R.string.outbox_all_start));
                break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        dismissItemDialog();
        EventBus.unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(publishReceiver);
        super.onDestroy();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_outbox);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        rightButton = (Button) findViewById(R.id.right_btn);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.outbox_all_pause);

        listView = (ListView) findViewById(R.id.act_outbox_listview);
        emptyView = (TextView) findViewById(R.id.empty_view_tip_text);

        emptyView.setText(R.string.outbox_empty_content);
        emptyView.setVisibility(View.GONE);
        listView.setEmptyView(emptyView);

        EventBus.register(this);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OutBoxActivity.this.finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rightButton.getText().equals(getString(R.string.outbox_all_pause))) {
                    rightButton.setText(getString(R.string.outbox_all_start));
                    Intent intent = new Intent().setAction("android.ralvodor.publishdetail.pause");
                    intent.putExtra("operByUser", true);
                    LocalBroadcastManager.getInstance(OutBoxActivity.this).sendBroadcast(intent);
                } else {
                    rightButton.setText(getString(R.string.outbox_all_pause));
                    Intent intent = new Intent().setAction("android.ralvodor.publishdetail.restart");
                    intent.putExtra("operByUser", true);
                    LocalBroadcastManager.getInstance(OutBoxActivity.this).sendBroadcast(intent);
                }

            }
        });
    }

    @Override
    protected void processBiz() {
        if (getIntent().getBooleanExtra("isSettingActy", false)) {
            NetworkUtil.setBackText(this, R.string.userhome_setting);
            fromSettings = true;
        }

        titleView.setText(getString(R.string.setting_sendbox));
        Intent service = new Intent(this, PublishService.class);
        service.putExtra("isPublish", false);

        this.startService(service);
        imageLoader = ImageLoader.getInstance();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("android.ralvodor.publishdetail.viewUpdate");
        intentFilter.addAction("android.ralvodor.publishdetail.viewprogressUpdate");

        LocalBroadcastManager.getInstance(this).registerReceiver(publishReceiver, intentFilter);
        loadPublishes();
        refreshButtonState();
        adapter = new OutBoxAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                selectedPublish = publishes.get(position);
                showItemDialog(selectedPublish);
            }
        });

    }

    public void onEvent(PublishUpdateEvent publishUpdateEvent) {
        refreshButtonState();
    }

    private void loadPublishes() {
        publishes = new ArrayList<ChatdetailPublish>();
        int count = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0);
        for (int i = 1; i <= count; i++) {
            String json = SharedPrefs.getString(AppConstants.OUTBOX_DETAIL_KEY + i, "");
            ChatdetailPublish chatdetailPublish = PublishParser.parse(json);
            if (chatdetailPublish != null)
                publishes.add(chatdetailPublish);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 上一个页面的返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug(currentPageName + "", "requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        if (requestCode == 888 && resultCode == RESULT_OK) {
            loadPublishes();
            adapter.notifyDataSetChanged();
        }

        if (resultCode == 1013) {
            loadPublishes();
            refreshButtonState();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void refresh(Object... param) {
    }

    private void dismissItemDialog() {
        if (itemDialog != null && itemDialog.isShowing()) {
            itemDialog.dismiss();
        }
    }

    private void showItemDialog(final ChatdetailPublish chatdetailPublish) {
        View popupView = this.getLayoutInflater().inflate(R.layout.outbox_item_dialog, null);

        Button btnCancel = (Button) popupView.findViewById(R.id.outbox_itemmenu_cancel);
        Button copyText = (Button) popupView.findViewById(R.id.outbox_itemmenu_copytext);

        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制文本内容
                AppUtils.copyText2(chatdetailPublish.content, OutBoxActivity.this);
                ToastUtils.showText(getString(R.string.outbox_copytext_succ));

            }
        });

        Button btnDel = (Button) popupView.findViewById(R.id.outbox_itemmenu_del);
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCurrChatdetailPublish(chatdetailPublish);
                dismissItemDialog();
            }
        });

        Button btnEdit = (Button) popupView.findViewById(R.id.outbox_itemmenu_edit);
        //隐藏编辑功能
        ViewGroup editLayout = (ViewGroup) btnEdit.getParent();
        editLayout.setVisibility(View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissItemDialog();
            }
        });

        itemDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        itemDialog.setContentView(popupView, new ViewGroup.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        // 设置好窗口的内容
        Window window = itemDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = getWindowManager().getDefaultDisplay().getHeight();
        itemDialog.onWindowAttributesChanged(lp);
        itemDialog.setCanceledOnTouchOutside(true);
        itemDialog.show();
    }

    public void cancelCurrChatdetailPublish(ChatdetailPublish chatdetailPublish) {
        Intent intent = new Intent().setAction("android.ralvodor.publishdetail.cancel");
        intent.putExtra("chatdetailPublish", chatdetailPublish);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    class OutBoxAdapter extends BaseAdapter {

        private ExpressionUtil expressionUtil;

        public OutBoxAdapter() {
            expressionUtil = ExpressionUtil.getInstance(getApplicationContext());
        }

        @Override
        public int getCount() {
            return publishes.size();
        }

        @Override
        public Object getItem(int position) {
            return publishes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            View view = null;
            if (convertView == null) {
                view = LayoutInflater.from(OutBoxActivity.this).inflate(R.layout.outbox_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.classNameView = (TextView) view.findViewById(R.id.outbox_item_classname_tv);
                viewHolder.progressTextView = (TextView) view.findViewById(R.id.outbox_item_progress_tv);
                viewHolder.errorInfoView = (TextView) view.findViewById(R.id.outbox_item_errorinfo_tv);
                viewHolder.contentView = (TextViewConsume) view.findViewById(R.id.outbox_item_content);
                viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.outbox_item_progress);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            ChatdetailPublish chatdetailPublish = publishes.get(position);
            viewHolder.contentView.setText(chatdetailPublish.content);
            viewHolder.classNameView.setText(chatdetailPublish.classname);
            Image image = new Image("");
            Image video = new Image("");
            boolean hasVideo = false;
            for (int i = 0; i < chatdetailPublish.images.size(); i++) {
                if (chatdetailPublish.images.get(i).isVideo) {
                    video = chatdetailPublish.images.get(i);
                    hasVideo = true;
                } else {
                    image = chatdetailPublish.images.get(i);
                }
            }
            for (int i = 0; i < chatdetailPublish.imagesloaded.size(); i++) {
                if (chatdetailPublish.imagesloaded.get(i).isVideo) {
                    video = chatdetailPublish.imagesloaded.get(i);
                    hasVideo = true;
                    break;
                }
            }

            if (!hasVideo) {
                int needUploadImgCount = chatdetailPublish.images.size();
                int uploadedImgCount = chatdetailPublish.imagesloaded.size();
            } else {
                int needUploadImgCount = chatdetailPublish.images.size();
                int uploadedImgCount = chatdetailPublish.imagesloaded.size();
            }

            viewHolder.progressTextView.setVisibility(View.GONE);
            viewHolder.errorInfoView.setVisibility(View.GONE);
            switch (chatdetailPublish.statu) {
                case -1://上传失败
                    viewHolder.errorInfoView.setVisibility(View.VISIBLE);
                    viewHolder.errorInfoView.setText(getString(R.string.outbox_upload_interrupt));
                    viewHolder.progressBar.setProgress(chatdetailPublish.progress);
                    break;
                case 0://等待上传
                    viewHolder.progressTextView.setVisibility(View.VISIBLE);
                    viewHolder.progressTextView.setText(getString(R.string.outbox_isinline));
                    viewHolder.progressBar.setProgress(chatdetailPublish.progress);
                    break;
                case 1://正在发送
                    viewHolder.progressBar.setProgress(chatdetailPublish.progress);
                    viewHolder.progressTextView.setVisibility(View.VISIBLE);
                    String progressContent = "";
                    LogUtil.error("videoUpload", "chatdetailPublish.videoStatus" + chatdetailPublish.videoStatus + "   chatdetailPublish.progress：" + chatdetailPublish.progress + "chatdetailPublish.isHasSendVideo:" + chatdetailPublish.isHasSendVideo);
                    if (chatdetailPublish.videoStatus == 0 && chatdetailPublish.isHasSendVideo && chatdetailPublish.progress <= 1) {
                        progressContent = getString(R.string.classchat_video_compress);
                    } else {
                        progressContent = getString(R.string.outbox_format_percent, chatdetailPublish.progress);
                    }
                    viewHolder.progressTextView.setText(progressContent);

                    break;
                case 2:
                    viewHolder.progressBar.setProgress(chatdetailPublish.progress);
                    break;
                case 3://暂停发送
                    viewHolder.errorInfoView.setVisibility(View.VISIBLE);
                    viewHolder.errorInfoView.setText(R.string.outbox_pause);
                    viewHolder.progressBar.setProgress(chatdetailPublish.progress);
                    break;
                default:
                    viewHolder.errorInfoView.setVisibility(View.VISIBLE);
                    break;
            }

            if (TextUtils.isEmpty(chatdetailPublish.pTitle)) {
                expressionUtil.setExpressionText(viewHolder.contentView, chatdetailPublish.content);
            } else {
                expressionUtil.setExpressionText(viewHolder.contentView, chatdetailPublish.pTitle);
            }
            return view;
        }

        private class ViewHolder {
            TextView classNameView;
            TextView progressTextView;
            TextView errorInfoView;
            TextViewConsume contentView;
            ProgressBar progressBar;
        }
    }

    public static boolean isServiceRunning(Context mContext, String className) {
        serviceRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(50);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                serviceRunning = true;
                break;
            }
        }
        return serviceRunning;
    }
}
