/*
 * Builds the "more" options screen for one chat partner. It reads the partner's ids, message type
 * and member info from the launching intent, then lets the user open the partner's home page,
 * clear the local chat history, block the partner or report them. Block and report requests go
 * through RequestManager, and both answers come back to one shared ActionCallback, which tells
 * them apart by the request's string resource id. A successful block clears the conversation,
 * stores the partner in ChatUserStore with type 2, posts a ChatContactEvent and closes the screen.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.scroll.AppConfig;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

public class ChattingMoreActivity extends FrameBaseActivity {
    private View leftBtn;
    private TextView titleView;

    private View seeButton, clearButton, shortcutButton, blackButton, reportButton;

    /**
     * targetId identifies the member for viewing, reporting and the ChatUserStore row; huanxinId
     * is the chat id used for blocking and for clearing the conversation.
     */
    private String targetId, huanxinId, msgType;
    /**
     * These dialogs are created on first use and then reused, so their messages and listeners are
     * set only once.
     */
    private ListDialog reportDialog;
    private ConfirmDialog blackDialog;
    private ConfirmDialog clearDialog;
    private MemberInfoParseBean memberInfo;
    private  AlertDialog confirmDialog;

    private final int reportRequestCode = 2001;
    private final int addRequestCode = 2002;
    // 1、加到通讯录 2、加到黑名单
    private String addType;

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_chattingmore);
    }

    @Override
    public void findViewById() {
        leftBtn = findViewById(R.id.navi_bar_leftbtn);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        seeButton = findViewById(R.id.text_see);
        blackButton = findViewById(R.id.text_black);
        clearButton = findViewById(R.id.text_clear);
        shortcutButton = findViewById(R.id.text_shortcut);
        reportButton = findViewById(R.id.text_user_jubao);
    }

    @Override
    public void setListener() {
        leftBtn.setOnClickListener(this);
        seeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        shortcutButton.setOnClickListener(this);
        blackButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        leftBtn.setVisibility(View.VISIBLE);
        titleView.setText(R.string.more);
        // A missing extra leaves its field null; the view path checks targetId, and addContact
        // checks huanxinId before sending.
        targetId = getIntent().getStringExtra("targetid");
        huanxinId = getIntent().getStringExtra("hxUsername");
        msgType = getIntent().getStringExtra("intent_mtype");
        // May be null, in which case saveChatUser stores only the ids and the contact type.
        memberInfo = getIntent().getParcelableExtra("MemberInfoParseBean");
        LogUtil.debug(getClass().getSimpleName(), "targetid=" + targetId + ",mttype=" + msgType + ",hxUsername=" + huanxinId);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:// 关闭
                closeActivity();
                break;
            case R.id.text_see:// 查看
                // With no target id nothing opens and no click is tracked.
                if (!TextUtils.isEmpty(targetId)) {
                    Intent intent = new Intent(ChattingMoreActivity.this, UserHomeShowAty.class);
                    intent.putExtra("targetid", targetId);
                    intent.putExtra("intent_imid", huanxinId);
                    intent.putExtra("intent_mtype", msgType);
                    IntentUtils.startActivity(ChattingMoreActivity.this, intent);
                    ActionTracker.getInstance().trackChattingMore(ChattingMoreActivity.this, 3);
                }
                break;
            case R.id.text_clear:// 清除聊天记录
                showClearDialog();
                break;
            case R.id.text_black: 
                // Confirming this dialog calls runInBackground, which ends in
                // addContact(huanxinId, "2") on the handler's thread.
                if(blackDialog == null){
                    blackDialog = new ConfirmDialog();
                    blackDialog.message = getString(R.string.homeshow_lahei_msg);
                    blackDialog.confirmListener = new OnViewClickListener(){
                        @Override
                        public void onClickCallBack(View v) {
                            runInBackground();
                        }
                    };
                }
                showDialogConfirm(blackDialog);
                // The click is tracked when the dialog is shown, whether or not the user confirms.
                ActionTracker.getInstance().trackChattingMore(ChattingMoreActivity.this,5);
                break;
            case R.id.text_user_jubao:
                showReportDialog();
                break;
            default:
                break;
        }
    }

    public void showReportDialog() {
        if (reportDialog == null) {
            reportDialog = new ListDialog(this);
            // The five reasons are listed in order, and the listener turns the zero-based position
            // into the reason number: the first item sends 1 and the fifth sends 5.
            List<String> reports = new ArrayList<String>(5);
            reports.add(getString(R.string.usershow_jubao_1_tip));
            reports.add(getString(R.string.usershow_jubao_2_tip));
            reports.add(getString(R.string.usershow_jubao_3_tip));
            reports.add(getString(R.string.usershow_jubao_4_tip));
            reports.add(getString(R.string.usershow_jubao_5_tip));
            reportDialog.setItems(reports);
            reportDialog.setOnItemClickListener(new ListDialog.OnSheetItemClick() {
                @Override
                public void onClick(int which) {
                    reportUser(which + 1);
                }
            });
            addDialog(reportDialog);
        }
        reportDialog.show();
    }

    /**
     * The what value is the string resource id that was passed to request, so each reply is routed
     * to the branch for its request kind.
     */
    private class ActionCallback extends HttpCallback {
        @Override
        public void onSuccess(int what, String text) {
            switch (what) {
                case R.string.teacher_useradd:
                    BaseBean baseParseBean = JsonUtils.fromJson(text, BaseBean.class);
                    // When parsing gives null, neither a toast nor an error is shown.
                    if (null != baseParseBean) {
                        if (baseParseBean.errcode == 0) {
                            // An addType other than "1" or "2" makes a successful reply do
                            // nothing.
                            if ("1".equals(addType)) {
                                saveChatUser(1);
                                ToastUtils.showText(ChattingMoreActivity.this.getApplicationContext(), getString(R.string.homeshow_addtype1));
                            }else if("2".equals(addType)){
                            	// The conversation is cleared and the store updated before finish,
                            	// so the screen closes only after the block is recorded locally.
                            	clearConversation2();
                                ToastUtils.showText(ChattingMoreActivity.this.getApplicationContext(), getString(R.string.heimingdan_success));
                                saveChatUser(2);
                                finish();
                            }
                        } else {
                            HttpErrorHandler.showError(ChattingMoreActivity.this.getApplicationContext(), baseParseBean.errcode, baseParseBean.errmsg);
                        }
                    }
                    break;
                case R.string.teacher_userreport:
                    handleReportResponse(text);
                    break;

            }
        }
    }

    /**
     * A single callback instance serves every request sent from this screen.
     */
    private HttpCallback requestListener = new ActionCallback();

    private void reportUser(int reason) {
        RequestParams params = new RequestParams();
        params.put("targetid", targetId);
        // reason is in the range 1 to 5, as produced by the report dialog.
        params.put("reason", Integer.valueOf(reason));
        RequestManager.getInstance().request(R.string.teacher_userreport, params, requestListener);
    }

    /**
     * The Handler is created with the activity, so handleMessage runs on that thread; what 0 is
     * the only message handled, and it starts the block request.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
            	addContact(huanxinId,"2");
            }
        };
    };

	/**
	 * The new thread only posts message 0; the request itself is made in handleMessage, and any
	 * exception while posting is swallowed.
	 */
	private void runInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}).start();
	}

    /**
     * Inserts or updates the ChatUserStore row for targetId. The nick uses the member's note when
     * it is non-empty, otherwise the name: an empty note with name "N" gives nick "N". The value
     * of conttacts is 1 after adding a contact and 2 after blocking.
     */
    private void saveChatUser(int conttacts) {
        ChatUserStore cache = AppConfig.getChatUserCache(this);
        // If no store is returned, nothing is saved and no event is posted.
        if (null != cache) {
            ChatUser user = cache.getUser(targetId);
            if (user == null) {
                user = new ChatUser();
                if(null != memberInfo && null != memberInfo.data){
                    user.setNick(TextUtils.isEmpty(memberInfo.data.note)?memberInfo.data.name:memberInfo.data.note);
                    user.setPhoto(memberInfo.data.photo);
                    user.setPhoneNum(memberInfo.data.mobile);
                }
                user.setUserId(targetId);
                user.setHuanxinId(huanxinId);
                user.setIsConttacts(conttacts);
                cache.insertUser(user);
            } else {
                if(null != memberInfo && null != memberInfo.data){
                    user.setNick(TextUtils.isEmpty(memberInfo.data.note)?memberInfo.data.name:memberInfo.data.note);
                    user.setPhoto(memberInfo.data.photo);
                    user.setPhoneNum(memberInfo.data.mobile);
                }
                user.setHuanxinId(huanxinId);
                user.setIsConttacts(conttacts);
                cache.updateUser(user);
            }
            // Posted after the row is written, so listeners read the updated data.
            EventBus.post(new ChatContactEvent());
        }
    }

    private void addContact(String huanxinId, String type) {
        // addType is set even when the id is empty and no request is sent.
        this.addType = type;
        if (TextUtils.isEmpty(huanxinId)) {
            ToastUtils.show(this, R.string.user_not_exit);
        } else {
            RequestParams params = new RequestParams();
            // The chat id, not targetId, is sent as the targetid parameter.
            params.put("targetid", huanxinId);
            params.put("type", type);
            params.showLoading(this, true);
            RequestManager.getInstance().request(R.string.teacher_useradd, params, requestListener);
        }
    }
    
    /* 
     * 处理举报返回
     */
    private void handleReportResponse(String data){
        // Success shows a toast; a non-zero errcode goes to HttpErrorHandler with the server's
        // code and message; a null parse is ignored.
        BaseBean reportBase = JsonUtils.fromJson(data, BaseBean.class);
        if (null != reportBase) {
            if (reportBase.errcode == 0) {
                ToastUtils.showText(ChattingMoreActivity.this, getString(R.string.usershow_jubao_success));
            } else {
                HttpErrorHandler.showError(ChattingMoreActivity.this, reportBase.errcode, reportBase.errmsg);
            }
        }
    }

	/**
	 * The back key and the left navigation button both end here and simply finish the screen.
	 */
	private void closeActivity() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}
	
    /**
     * Confirming clears the chat history for huanxinId while the screen stays open.
     */
    private void showClearDialog() {
        if(clearDialog == null) {
            clearDialog = new ConfirmDialog();
            clearDialog.message = getString(R.string.chattingmore_clear_msg);
            clearDialog.confirmListener = new OnViewClickListener() {
                @Override
                public void onClickCallBack(View v) {
                    clearConversation2();
                }
            };
        }
        showDialogConfirm(clearDialog);
    }

	/**
	 * Called both by the clear dialog and after a successful block; SDK failures are only logged,
	 * so the user sees no error.
	 */
	private void clearConversation2() {
		try {
	        EMChatManager.getInstance().clearConversation(huanxinId);
        } catch (Exception e) {
        	LogUtil.error("",e,new Object[0]);
        }
	}
}
