/*
 * Lets a teacher turn information auditing on or off for the kindergarten passed in as kid, and
 * opens the keyword and notification-mode screens. The switch listener turns a user toggle into a
 * GET request carrying kid and auditOpen, and SettingResponseCallback applies the reply. On
 * failure the callback flips the switch back with shouldSave cleared, so that revert is not sent
 * to the server again. changeCount keeps the first switch callback from reaching the server.
 * resultCode, set by a successful open, decides what finishWithResult reports to the caller.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.SlideSwitch;

import app.data.prefs.SharedPrefs;
import app.common.util.NetworkUtil;

/**
 * 信息审核设置页
 */

public class InformationMonitoringSettingAty extends FrameBaseActivity
{
    /**
     * Receives the reply of each saveAuditSetting request and updates the fields and switch of
     * this activity.
     */
    private HttpCallback requestCallback = new SettingResponseCallback();
    private SlideSwitch monitorSwitch;
    private TextView backText;
    private TextView titleView;
    private String kid, auditName, auditMobile;
    private View naviLeftButton;
    private View keyWordsItem;
    /**
     * 1 means auditing is on and 0 means off; the value is sent to the server and passed on to the
     * notification-mode screen.
     */
    private int auditOpen;
    /**
     * The listener only sends a request once this is non-zero, so the first callback it sees is
     * treated as setup; processBiz adds one more when the incoming state is open.
     */
    private int changeCount = 0; // 首次设为不打开 不调取请求
    /**
     * Cleared just before a failed save flips the switch back; the listener then resets it instead
     * of saving, so the revert makes no request.
     */
    private boolean shouldSave = true;
    private View notificationItem;
    private Intent intent;

    // 返回上一页时要设置的结果类型
    private int resultCode;

    @Override
    protected void loadLayout()
    {
        setContentView(R.layout.activity_informationmonitioring_setting);
    }

    @Override
    protected void findViewById()
    {
        monitorSwitch = (SlideSwitch) findViewById(R.id.check_information_monitioring);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        titleView.setText(R.string.information_monitoring_setting_title);
        naviLeftButton = findViewById(R.id.navi_bar_leftbtn);
        naviLeftButton.setVisibility(View.VISIBLE);
        backText = (TextView) naviLeftButton.findViewById(R.id.text_back);
        backText.setText(R.string.information_monitoring);

        keyWordsItem = findViewById(R.id.item_management_key_words);
        notificationItem = findViewById(R.id.item_notification_mode);
        // The label inside both items gets the list item padding on the left and 2dp on top.
        int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.list_item_padding);
        int paddingTop = DensityUtils.dp2px(this, 2.0F);
        keyWordsItem.findViewById(R.id.tv_item).setPadding(paddingLeft, paddingTop, 0, 0);
        notificationItem.findViewById(R.id.tv_item).setPadding(paddingLeft, paddingTop, 0, 0);
        // set text
        NetworkUtil.setItem(notificationItem, "",
                getString(R.string.information_monitoring_notification_mode), "");
        NetworkUtil.setItem(keyWordsItem, "",
                getString(R.string.information_monitoring_management_key_words), "");
    }

    @Override
    protected void setListener()
    {
        naviLeftButton.setOnClickListener(this);
        notificationItem.setOnClickListener(this);
        keyWordsItem.setOnClickListener(this);
        monitorSwitch.setOnCheckedChangeListener(new SwitchCheckedListener());
    }

    @Override
    protected void processBiz()
    {
        // The switch is checked before the extras are read; its real state is applied at the end
        // of this method.
        monitorSwitch.setChecked(true);
        Intent intent = getIntent();
        kid = intent.getStringExtra("kid");
        // A missing auditOpen extra counts as 0, off.
        auditOpen = intent.getIntExtra("auditOpen", 0);
        auditMobile = intent.getStringExtra("auditMobile");
        auditName = intent.getStringExtra("auditName");
        // An open starting state makes changeCount non-zero, so the next switch callback counts as
        // a user change and is saved.
        if (auditOpen == 1)
        {
            changeCount++;
        }
        updateKeywordsVisibility(auditOpen);
        monitorSwitch.setChecked(auditOpen == 1);
    }

    /**
     * Shows or hides the row that holds the keyword item, not just the item itself; it is visible
     * only when open is 1.
     */
    private void updateKeywordsVisibility(int open)
    {
        if (open == 1)
        {
            ((View) keyWordsItem.getParent()).setVisibility(View.VISIBLE);
        }
        else
        {
            ((View) keyWordsItem.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Recreated on each click so extras from an earlier click do not carry over.
        intent = new Intent();
        switch (v.getId())
        {
            case R.id.item_management_key_words:
                intent.setClass(this, InformationMonitoringChooseKeywordsAty.class);
                intent.putExtra("INTENT_KINDERGARDEN_ID", kid);
                intent.putExtra("FROM_SETTING_ACTIVITY", true);
                IntentUtils.startActivity(this, intent);
                break;
            case R.id.item_notification_mode:
                intent.setClass(this, InformationMonitoringNotificationModeAty.class);
                intent.putExtra("kid", kid);
                intent.putExtra("auditOpen", auditOpen);
                intent.putExtra("auditName", auditName);
                intent.putExtra("auditMobile", auditMobile);
                // The notification-mode screen gets the current audit contact and may send back
                // new values with result 5001, which onActivityResult reads.
                startActivityForResult(intent, 888);
                break;
            case R.id.navi_bar_leftbtn:
                finishWithResult();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 5001 carries updated contact details; the request code is not checked, and a
        // null data intent keeps the old values.
        if (resultCode == 5001)
        {
            if (null != data)
            {
                auditName = data.getStringExtra("auditName");
                auditMobile = data.getStringExtra("auditMobile");
            }
        }
    }

    @Override
    public void refresh(Object... param)
    {

    }

    @Override
    public void onBackPressed()
    {
        // Back goes through the same path as the title bar button, so the caller still gets the
        // result code.
        finishWithResult();
    }

    // 开关状态变化的监听
    private class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // auditOpen follows the switch before any request, so saveAuditSetting sends the new
            // state. Example: after a failed open, setChecked(false) lands here with shouldSave
            // false, sets auditOpen to 0, resets shouldSave to true and sends nothing.
            auditOpen = isChecked ? 1 : 0;
            if (changeCount != 0)
            {
                if (shouldSave)
                {
                    saveAuditSetting();
                }
                else
                {
                    shouldSave = !shouldSave;
                }
            }
            // Counted on every callback, whether or not a request was made.
            changeCount++;
        }
    }

    private class SettingResponseCallback extends HttpCallback
    {
        @Override
        public void onSuccess(int url, String response)
        {
            // Replies for other request ids are ignored.
            if (url == R.string.teacher_inspect_set)
            {
                BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
                // Only errcode 0 counts as saved. Any other reply, or an unparsable one, is
                // handled as a failure and turns the switch back.
                if (bean != null && bean.errcode == 0)
                {

                    // auditOpen still holds the value that was sent. Closing stores the statement
                    // flag as false under a key built from kid and the stored openid, reports 5002
                    // and finishes at once. Opening stays on the page and sets resultCode to 1, so
                    // leaving later reports 5001.
                    if (auditOpen == 0)
                    {
                        // close
                        ToastUtils.show(getString(R.string.information_monitoring_close));
                        // 拒绝审核的时候保存状态
                        SharedPrefs.putBoolean("TO_INFORMATION_STATEMENT" + kid
                                + SharedPrefs.getString("openid", ""), false);
                        UmengUtils.onEvent(InformationMonitoringSettingAty.this,
                                getString(R.string.event_information_monitoring_setting_kindergarten_close_count));
                        setResult(5002);
                        finish();

                    }
                    else if (auditOpen == 1)
                    {
                        resultCode = 1;
                        UmengUtils.onEvent(InformationMonitoringSettingAty.this,
                                getString(R.string.event_information_monitoring_setting_kindergarten_open_count));
                    }
                    // Runs after a successful open, so the keyword row follows the saved state.
                    updateKeywordsVisibility(auditOpen);
                }
                else
                {
                    // Reuses the failure path so a rejected save also reverts the switch.
                    onFailure(url, null);
                }
            }
        }

        @Override
        public void onFailure(int url, Throwable io)
        {
            super.onFailure(url, io);
            ToastUtils.show(getString(R.string.btnsettingfail));
            //失败了要把按钮要还原状态
            shouldSave = false;
            // shouldSave was cleared above, so the listener call that setChecked makes below flips
            // it back instead of sending the reverted value.
            auditOpen = auditOpen == 1 ? 0 : 1;
            monitorSwitch.setChecked(auditOpen == 1);
        }
    }

    /**
     * 保存审核开关设置
     */
    private void saveAuditSetting()
    {
        // Sends kid and the current auditOpen; the reply goes to requestCallback.
        RequestParams params = new RequestParams();
        params.setContext(this, true);
        params.put("kid", kid);
        params.put("auditOpen", auditOpen);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_inspect_set, params, requestCallback);
    }

    /**
     * resultCode 1 is reported as 5001 and 2 as 5002; any other value finishes without calling
     * setResult.
     */
    private void finishWithResult()
    {
        if (resultCode == 1)
        {
            setResult(5001);
        }
        else if (resultCode == 2)
        {
            setResult(5002);
        }
        finish();
    }
}
