/*
 * Drives the settings page for one kindergarten's information monitoring. It reads kid, the audit
 * state and the audit contact from the launching intent, mirrors the state on a slide switch, and
 * posts each user change of the switch to the server. The switch listener writes auditOpen and
 * then calls submitSetting, whose reply comes back to SettingCallback. A failed or rejected
 * request flips auditOpen back and resets the switch, using allowToggle so that this programmatic
 * change is not submitted again. Closing monitoring successfully finishes the page with result
 * 5002, while opening records resultState 1, which the back paths turn into result 5001.
 */
package com.ralvodor.activity.information_monitoring;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.SlideSwitch;
import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

/**
 * 信息监查的设置界面
 */
public class InformationMonitoringSettingAty
        extends FrameBaseActivity {

    /**
     * When non-null, each method of the outer class hands its call and arguments to
     * ralvodor$inject with a descriptor string and uses that result instead of running its own
     * body. Being volatile, a value set on another thread is seen on the next call.
     */
    public static volatile BLRalvoDorInject $blinject;

    /**
     * Its checked state is kept equal to auditOpen == 1, and its change listener is the only place
     * a user change is sent to the server.
     */
    private SlideSwitch monitorSwitch;

    private View backButton, keywordsItem, notificationItem;

    private TextView titleText, backText;

    /**
     * Kindergarten id from the launching intent. It goes with every setting request and is passed
     * on to the keyword and notification-mode pages.
     */
    private String kid;

    /**
     * Audit state, 1 for open and 0 for closed. The switch listener sets it before submitting, so
     * a request always carries the new value, and the failure paths flip it back.
     */
    private int auditOpen;

    /**
     * Number of switch change events seen. The listener submits only when this is non-zero, so a
     * change event arriving while it is still 0 never reaches the server.
     */
    private int count = 0;

    /**
     * Rebuilt on every click, so extras put in for one target page do not carry over to the next
     * launch.
     */
    private Intent pendingIntent;

    /**
     * Audit contact fields, passed to the notification-mode page and replaced when that page
     * returns result 5001 with data.
     */
    private String auditName;

    private String auditMobile;

    /**
     * Set to 1 after a successful open. finishWithResult maps 1 to result 5001 and 2 to 5002, and
     * leaves the result unset for any other value, including the initial 0.
     */
    private int resultState;

    // 开关的即时变化标识
    private boolean allowToggle = true;

    /**
     * Single callback shared by every setting request. As an inner instance it reads and writes
     * this activity's fields.
     */
    private HttpCallback callback = new InformationMonitoringSettingAty.SettingCallback();

    /**
     * Reads count without changing it. The listener checks it before bumping it with
     * getAndIncrementCount.
     */
    public static int getCount(InformationMonitoringSettingAty x0) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return ((Number) inject
                    .ralvodor$inject("a.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringSettingAty;)I",
                            x0)).intValue();
        }
        return x0.count;
    }

    /** 信息监察状态请求结果响应回调 */
    private class SettingCallback
            extends HttpCallback {

        /**
         * Separate from the outer class's hook. It governs only this callback's onSuccess and
         * onFailure.
         */
        public static volatile BLRalvoDorInject $blinject;

        /**
         * Handles only the teacher_inspect_set action and ignores other action ids. On errcode 0
         * the branch depends on the auditOpen value that was just submitted.
         */
        @Override
        public void onSuccess(int resAction,
                String resultString) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/String;)V", this, new Integer(resAction), resultString);
            } else {
                switch (resAction) {
                    case R.string.teacher_inspect_set:
                        BaseBean baseBean = JsonUtils.fromJson(resultString, BaseBean.class);
                        // A response that does not parse is reported and the switch is reverted.
                        if (baseBean == null) {
                            revertToggle();
                            return;
                        }
                        // Any other errcode is reported and the switch and auditOpen are reverted.
                        if (baseBean.errcode == 0) {
                            if (getAuditOpen(InformationMonitoringSettingAty.this) == 0) {
                                ToastUtils.showText(InformationMonitoringSettingAty.this,
                                        getString(R.string.information_monitoring_close));
                                // Key is TO_INFORMATION_STATEMENT followed by kid and the stored
                                // openid, e.g. kid "12" and openid "ab" give
                                // "TO_INFORMATION_STATEMENT12ab".
                                SharedPrefs.putBoolean(InformationMonitoringSettingAty.Constant.TO_INFORMATION_STATEMENT + getKid(
                                        InformationMonitoringSettingAty.this) + SharedPrefs.getString("openid", ""),
                                        false);
                                UmengUtils.onEvent(InformationMonitoringSettingAty.this,
                                        getString(R.string.event_information_monitoring_setting_kindergarten_close_count));
                                // Result 5002 tells the caller that monitoring was closed.
                                // finish() does not return early, so the visibility update below
                                // still runs.
                                setResult(5002);
                                finish();
                            } else if (getAuditOpen(InformationMonitoringSettingAty.this) == 1) {
                                setResultState(InformationMonitoringSettingAty.this, 1);
                                UmengUtils.onEvent(InformationMonitoringSettingAty.this,
                                        getString(R.string.event_information_monitoring_setting_kindergarten_open_count));
                            }
                            // Runs after either branch, so the keyword container matches the state
                            // the server accepted.
                            applyKeywordsVisibility(InformationMonitoringSettingAty.this,
                                    getAuditOpen(InformationMonitoringSettingAty.this));
                        } else {
                            revertToggle();
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        /**
         * Undoes a rejected change in a fixed order: it shows a toast, flips auditOpen (1 to 0, 0
         * to 1), sets allowToggle false, then sets the switch to match. If setChecked fires the
         * listener, the listener sees allowToggle false, resets it to true and sends nothing, so
         * the revert is not itself submitted.
         */
        private void revertToggle() {
            ToastUtils.showText(getBaseContext(), getString(R.string.btnsettingfail));
            setAuditOpen(InformationMonitoringSettingAty.this,
                    getAuditOpen(InformationMonitoringSettingAty.this) == 1? 0:1);
            setAllowToggle(InformationMonitoringSettingAty.this, false);
            getMonitorSwitch(InformationMonitoringSettingAty.this).setChecked(getAuditOpen(InformationMonitoringSettingAty.this) == 1);
        }

        /**
         * Takes the same revert path as revertToggle, after HttpCallback's own failure handling
         * has run.
         */
        @Override
        public void onFailure(int resAction,
                Throwable throwable) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/Throwable;)V", this, new Integer(resAction), throwable);
            } else {
                super.onFailure(resAction, throwable);
                ToastUtils.showText(getBaseContext(), getString(R.string.btnsettingfail));
                setAuditOpen(InformationMonitoringSettingAty.this,
                        getAuditOpen(InformationMonitoringSettingAty.this) == 1? 0:1);
                setAllowToggle(InformationMonitoringSettingAty.this, false);
                getMonitorSwitch(InformationMonitoringSettingAty.this).setChecked(getAuditOpen(InformationMonitoringSettingAty.this) == 1);

            }
        }
    };

    /**
     * The callback compares this value with 0 and 1 to choose between its close and open branches.
     */
    public static int getAuditOpen(InformationMonitoringSettingAty aty) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            return ((Number) inject.ralvodor$inject("e.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringSettingAty;)I", aty)).intValue();
        } else {
            return aty.auditOpen;
        }
    }

    public static String getKid(InformationMonitoringSettingAty aty) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            return (String) inject.ralvodor$inject("f.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringSettingAty;)Ljava/lang/String;", aty);
        } else {
            return aty.kid;
        }
    }

    /**
     * Used by the revert paths to push the restored state back onto the switch.
     */
    public static SlideSwitch getMonitorSwitch(InformationMonitoringSettingAty aty) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            return (SlideSwitch) inject.ralvodor$inject("g.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringSettingAty;)Lcom/ralvodor/view/SlideSwitch;", aty);
        } else {
            return aty.monitorSwitch;
        }
    }

    /** 计数为0时不提交设置 */
    private class SwitchChangeListener
            implements CompoundButton.OnCheckedChangeListener {

        /**
         * Hook for this listener only, checked before its own logic.
         */
        public static volatile BLRalvoDorInject $blinject;

        /**
         * Always stores the new state first and bumps count last. Example: the user turns the
         * switch off while count is 2, so auditOpen becomes 0, a request is sent and count becomes
         * 3. If the server then rejects it, revertToggle sets auditOpen to 1 and allowToggle to
         * false, and the resulting change event only sets allowToggle back to true.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("onCheckedChanged.(Landroid/widget/CompoundButton;Z)V", this, buttonView, new Boolean(isChecked));
            } else {
                setAuditOpen(InformationMonitoringSettingAty.this, isChecked ? 1:0);

                if(getCount(InformationMonitoringSettingAty.this) != 0) {
                    if(isAllowToggle(InformationMonitoringSettingAty.this)) {
                        submitSetting(InformationMonitoringSettingAty.this);
                    } else {
                        // In this branch allowToggle is false, so this always writes true,
                        // re-arming submission for the next user change.
                        setAllowToggle(InformationMonitoringSettingAty.this, isAllowToggle(InformationMonitoringSettingAty.this)?false:true);
                    }
                }
                // Runs whether or not a request was sent, so the count-0 skip holds back only one
                // event.
                getAndIncrementCount(InformationMonitoringSettingAty.this);
            }
        }
    }

    /**
     * Post-increment: returns the value before adding one, e.g. 0 on the first call, after which
     * count is 1.
     */
    public static int getAndIncrementCount(InformationMonitoringSettingAty aty) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            return ((Number) inject.ralvodor$inject("d.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringSettingAty;)I", aty)).intValue();
        } else {
            return aty.count++;
        }
    }

    /**
     * Set false only by the two revert paths and set back to true by the next change event the
     * listener receives.
     */
    public static boolean isAllowToggle(InformationMonitoringSettingAty aty) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            return ((Boolean) inject.ralvodor$inject("b.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringSettingAty;)Z", aty)).booleanValue();
        } else {
            return aty.allowToggle;
        }
    }

    /**
     * Lets the inner listener reach the private request method.
     */
    public static void submitSetting(InformationMonitoringSettingAty aty) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            inject.ralvodor$inject("c.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringSettingAty;)V", aty);
        }else{
            aty.sendSettingRequest();
        }
    }

    /**
     * Returns the stored value, or the hook's replacement value when the hook is set.
     * setResultState and setAuditOpen below follow the same pattern.
     */
    public static boolean setAllowToggle(InformationMonitoringSettingAty aty, boolean bl) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            bl = ((Boolean) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringSettingAty;Z)Z", aty, new Boolean(bl))).booleanValue();
        } else {
            aty.allowToggle = bl;
        }
        return bl;
    }

    public static int setResultState(InformationMonitoringSettingAty aty, int i) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            i = ((Number) inject.ralvodor$inject("b.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringSettingAty;I)I", aty, new Integer(i))).intValue();
        } else {
            aty.resultState = i;
        }
        return i;
    }

    public static int setAuditOpen(InformationMonitoringSettingAty aty, int i) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            i = ((Number) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringSettingAty;I)I", aty, new Integer(i))).intValue();
        } else {
            aty.auditOpen = i;
        }
        return i;
    }

    /**
     * Lets the callback update the keyword container for the accepted state.
     */
    public static void applyKeywordsVisibility(InformationMonitoringSettingAty aty, int i) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            inject.ralvodor$inject("c.(Lcom/ralvodor/activity/information_monitoring/InformationMonitoringSettingAty;I)V", aty, new Integer(i));
        } else {
            aty.updateKeywordsVisibility(i);
        }
    }

    /**
     * findViewById looks up views that this layout supplies.
     */
    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null)
            inject.ralvodor$inject("loadLayout.()V",
                    this);
        else
            setContentView(R.layout.activity_informationmonitioring_setting);
    }// 加载布局

    /**
     * Binds the views and labels the two list items. The back text is looked up inside the back
     * button rather than the whole layout.
     */
    @Override
    public void findViewById() {

        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
        } else {
            monitorSwitch = (SlideSwitch) findViewById(R.id.check_information_monitioring);
            titleText = (TextView) findViewById(R.id.title_bar_center_text);
            titleText.setText(R.string.information_monitoring_setting_title);
            backButton = findViewById(R.id.navi_bar_leftbtn);
            backButton.setVisibility(View.VISIBLE);
            backText = (TextView) backButton.findViewById(R.id.text_back);
            backText.setText(R.string.information_monitoring);
            keywordsItem = findViewById(R.id.item_management_key_words);
            notificationItem = findViewById(R.id.item_notification_mode);
            // Left padding is the list_item_padding dimension in pixels, top is 2dp converted for
            // the screen density, and right and bottom are set to 0.
            final int listPadding = getResources().getDimensionPixelOffset(R.dimen.list_item_padding);
            final int paddingTop = DensityUtils.dip2px(this, 2);
            keywordsItem.findViewById(R.id.tv_item).setPadding(listPadding, paddingTop, 0, 0);
            notificationItem.findViewById(R.id.tv_item).setPadding(listPadding, paddingTop, 0, 0);
            NetworkUtil.setupItem(notificationItem, "",
                    getString(R.string.information_monitoring_notification_mode), "");
            NetworkUtil.setupItem(keywordsItem, "",
                    getString(R.string.information_monitoring_management_key_words), "");
        }
    }// 寻找控件并初始化

    /**
     * All three clickable items route to this activity's onClick. The switch gets its own
     * listener, which is the only path to a server request.
     */
    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
        } else {
            backButton.setOnClickListener(this);
            notificationItem.setOnClickListener(this);
            keywordsItem.setOnClickListener(this);
            monitorSwitch.setOnCheckedChangeListener(this.new SwitchChangeListener());
        }
    }// 设置监听器

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V",
                    this);
        } else {

            monitorSwitch.setChecked(true);
            Intent intent = getIntent();
            kid = intent.getStringExtra("kid");
            // A missing extra defaults to AUDITCLOSE, so the page then opens in the closed state.
            auditOpen = intent.getIntExtra("auditOpen", Constant.AUDITCLOSE);
            auditMobile = intent.getStringExtra("auditMobile");
            auditName = intent.getStringExtra("auditName");
            // When the page opens in the open state, count is raised here, so the listener's
            // count-0 check does not hold back the next change event.
            if (auditOpen == Constant.AUDITOPEN) {
                count++;
            }
            updateKeywordsVisibility(auditOpen);
            // Applied after the visibility update. The switch ends up checked only when auditOpen
            // is AUDITOPEN.
            monitorSwitch.setChecked(auditOpen == Constant.AUDITOPEN);
        }

    }// 业务处理

    /**
     * Has no local behavior; only the hook, when set, does anything.
     */
    @Override
    public void refresh(Object... param) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null)
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V",
                    this, param);
    }// 刷新

    @Override
    public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
        } else {
            pendingIntent = new Intent();
            switch (v.getId()) {
                case R.id.item_management_key_words:
                    pendingIntent.setClass(this, InformationMonitoringChooseKeywordsAty.class);
                    pendingIntent.putExtra("kid", kid);
                    // Marks the launch as coming from settings. The statement page opens the same
                    // keywords page without this extra.
                    pendingIntent.putExtra("FROM_SETTING_ACTIVITY", true);
                    IntentUtils.startActivity(InformationMonitoringSettingAty.this, pendingIntent);
                    break;
                case R.id.item_notification_mode:
                    pendingIntent.setClass(this, InformationMonitoringNotificationModeAty.class);
                    pendingIntent.putExtra("kid", kid);
                    pendingIntent.putExtra("auditOpen", auditOpen);
                    pendingIntent.putExtra("auditName", auditName);
                    pendingIntent.putExtra("auditMobile", auditMobile);
                    // The reply to request code 888 is read in onActivityResult, which checks only
                    // the result code.
                    startActivityForResult(pendingIntent, 888);
                    break;
                case R.id.navi_bar_leftbtn:
                    finishWithResult();
                    break;
                default:
                    break;
            }
        }
    }// 按钮监听点击事件回调

    /**
     * Result 5001 with data replaces auditName and auditMobile, so the next notification-mode
     * launch carries the updated contact. Null data keeps the old values.
     */
    @Override
    public void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, new Integer(requestCode), new Integer(resultCode), data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == 5001) {
                if (data != null) {
                    auditName = data.getStringExtra("auditName");
                    auditMobile = data.getStringExtra("auditMobile");
                }
            }
        }
    }

    /**
     * The back key takes the same path as the title bar back button, so the result code is set
     * before finishing.
     */
    @Override
    public void onBackPressed() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onBackPressed.()V", this);
        } else {
            finishWithResult();
        }
    }

    /**
     * setResult has to run before finish() for the caller to receive the code.
     */
    private void finishWithResult() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.()V", this);
        } else {
            if (resultState == 1) {
                setResult(5001);
            } else if (resultState == 2){
                setResult(5002);
            }
            finish();
        }
    }

    /**
     * 发送请求
     */
    private void sendSettingRequest() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.()V", this);
        } else {
            // Sends kid and the already updated auditOpen under the teacher_inspect_set action.
            // The same resource id comes back as resAction in SettingCallback, which is how
            // onSuccess recognizes the reply.
            RequestParams params = new RequestParams();
            params.bindContext(InformationMonitoringSettingAty.this, true);
            params.put("kid", kid);
            params.put("auditOpen", auditOpen);
            RequestManager.getInstance().request(R.string.teacher_inspect_set, params, callback);
        }
    }

    /**
     * Shows or hides the parent of keywordsItem, so the whole container goes with it. Any status
     * other than AUDITOPEN hides it.
     */
    private void updateKeywordsVisibility(int status) {
        BLRalvoDorInject inject = $blinject;
        if(inject != null) {
            inject.ralvodor$inject("a.(I)V", this, new Integer(status));
        }else{
            if(status == Constant.AUDITOPEN){
                ((View) keywordsItem.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View)keywordsItem.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * AUDITOPEN and AUDITCLOSE are the audit states used in the intent extra, the switch and the
     * request. TO_INFORMATION_STATEMENT is the prefix of the preference key cleared on a
     * successful close.
     */
    private static abstract class Constant {
        public static final int AUDITOPEN = 1;
        public static final int AUDITCLOSE = 0;
        public static final String TO_INFORMATION_STATEMENT = "TO_INFORMATION_STATEMENT";
    }
}
