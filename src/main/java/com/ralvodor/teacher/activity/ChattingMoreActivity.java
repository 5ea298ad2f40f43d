/*
 * Drives the chat settings screen for one conversation partner, who is identified by the targetid,
 * hxUsername and intent_mtype extras plus an optional MemberInfoParseBean. processBiz reads those
 * extras and asks FriendshipHelper whether the current user blocks the partner, which sets
 * isBlocked and the block button label. Clicks open the partner's home page, clear the local
 * conversation after a confirm dialog, toggle the blacklist through
 * UserHomeModelImpl.updateFriendship, or send a report with a reason from 1 to 5. A successful
 * block clears the conversation, stores the partner in ChatUserStore as type 2, posts events and
 * closes the screen. The shared ActionCallback routes add-user and report responses by their
 * request tag.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.FriendshipBean;
import com.ralvodor.chat.block.BlockChecker;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.ContactTypeEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.friendship.FriendshipHelper;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.common.userhomeshow.UserHomeModelImpl;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.util.IntentUtils;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChattingMoreActivity extends FrameBaseActivity {
	private View leftBtn;
	private TextView titleText;
	private View seeBtn, blackBtn, clearBtn, shortcutBtn, reportBtn;
	private TextView blockText;
	/**
	 * Partner's member id; it keys the ChatUserStore record, the server requests and the home-page
	 * intent, and it is null if the extra is absent.
	 */
	private String targetId;
	/**
	 * Chat SDK user name; it is used to clear the SDK conversation, is checked by BlockChecker and
	 * is stored as the ChatUser huanxin id.
	 */
	private String hxUsername;
	private String mType;
	/**
	 * Set from the friendship lookup (isABlockB == 1) and reset to false after a successful
	 * unblock; the block button branches on it. If the lookup fails it stays false, so the button
	 * offers blocking.
	 */
	private boolean isBlocked;
	private UserHomeModelImpl userHomeHelper;
	private DialogConfirmBean clearDialog;
	private DialogConfirmBean blackDialog;
	private ListDialog reportDialog;
	private MemberInfoParseBean memberInfo;
	private AlertDialog alertDialog;
	/**
	 * Type sent by the last addFriend call; ActionCallback reads it when the teacher_useradd
	 * response arrives, so it must still hold the type of that request.
	 */
	private String addType;
	/**
	 * Message codes for handler: friendAddWhat sends an add request of type 2 for targetId, and
	 * blackFailWhat shows the block-failure toast.
	 */
	private final int friendAddWhat = 0x7d1;
	private final int blackFailWhat = 0x7d2;
	/**
	 * One callback instance serves both the add-user and the report request and tells them apart
	 * by the request tag.
	 */
	private HttpCallback callback = new ActionCallback();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case friendAddWhat:
					addFriend(targetId, "2");
					break;
				case blackFailWhat:
					ToastUtils.showText(getString(R.string.heimingdan_fail));
					break;
			}
		};
	};

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_chattingmore);
	}

	@Override
	protected void findViewById() {
		leftBtn = findViewById(R.id.navi_bar_leftbtn); // 返回按钮 		
		titleText = (TextView)findViewById(R.id.title_bar_center_text);
		seeBtn = findViewById(R.id.text_see); // 查看用户信息按钮
		blackBtn = findViewById(R.id.text_black); // 黑名单按钮
		blockText = (TextView)findViewById(R.id.tv_block); // 黑名单文案

		clearBtn = findViewById(R.id.text_clear); // 清空按钮	
		shortcutBtn = findViewById(R.id.text_shortcut); // 创建快捷方式按钮
		reportBtn = findViewById(R.id.text_user_jubao);
	}

	@Override
	protected void setListener() {
		leftBtn.setOnClickListener(this);
		seeBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		shortcutBtn.setOnClickListener(this);
		blackBtn.setOnClickListener(this);
		reportBtn.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		leftBtn.setVisibility(View.VISIBLE);
		titleText.setText(R.string.more);

		// Extras are read without checks; a missing targetid leaves targetId null, which the
		// see-profile click skips and addFriend rejects with a toast.
		targetId = getIntent().getStringExtra("targetid");
		hxUsername = getIntent().getStringExtra("hxUsername");
		mType = getIntent().getStringExtra("intent_mtype");
		memberInfo = getIntent().getParcelableExtra("MemberInfoParseBean");

		userHomeHelper = new UserHomeModelImpl();

		// Asynchronous: until onLoaded runs, isBlocked is false, and a failed lookup leaves the
		// label as the layout sets it.
		FriendshipHelper.fetchFriendship(targetId, new FriendshipHelper.FriendshipCallback() {
			@Override
			public void onLoaded(FriendshipBean friendship) {
				isBlocked = (friendship.isABlockB == 1);
				updateBlockText(isBlocked);
			}

			@Override
			public void onFailed() {}
		});

		LogUtil.info(getClass().getSimpleName(), "targetid=" + targetId + ",mttype=" + mType + ",hxUsername=" + hxUsername);
	}

	private void updateBlockText(boolean isBlocked) {
		// The label names the action the next click performs: unblock when blocked, block
		// otherwise.
		blockText.setText(isBlocked ? "移出黑名单" : "拉黑");
	}

	@Override
	public void refresh(Object... args) {}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navi_bar_leftbtn:
				exitPage();
				break;
			case R.id.text_clear:
				clearHistory();
				break;
			case R.id.text_see:
				// Opening the home page needs a member id; INTENT_MEMBER_ID falls back to 0 when
				// targetId is not a number, so "abc" becomes 0L.
				if (!TextUtils.isEmpty(targetId)) {
					Intent intent = new Intent();
					intent.putExtra("targetid", targetId);
					intent.putExtra("intent_imid", hxUsername);
					intent.putExtra("intent_mtype", mType);
					Bundle bundle = new Bundle();
					bundle.putString("INTENT_USER_NAME", "");
					bundle.putLong("INTENT_MEMBER_ID", ColorUtils.parseLong(targetId, 0L));
					intent.putExtras(bundle);
					IntentHelper.fillUserHomeIntent(this, intent);
					IntentUtils.startActivity(this,intent);
					UmengEventTracker.getInstance().trackChatDetail(this, 3);
				}
				break;

			case R.id.text_black:
				// Blocking asks for confirmation first, while unblocking is sent at once without a
				// dialog.
				if (!isBlocked) {
					// The dialog is built on the first click and reused on later ones.
					if (blackDialog == null) {
						blackDialog = new DialogConfirmBean();
						blackDialog.mContent = getString(R.string.homeshow_lahei_msg);
						blackDialog.mOnClickBtn = new DialogClickListener() {

							@Override
							public void onClick(View v, int index) {
								// Only index 1, the confirm button, acts. When not logged in,
								// blackFailWhat is posted so the failure toast comes through the
								// handler. When logged in but BlockChecker refuses the user name,
								// a toast is shown and nothing is sent.
								if (index == 1) {
									if (ChatHelper.ensureLogin(ChattingMoreActivity.this)) {
										if (BlockChecker.cannotBlock(hxUsername)) {
											ToastUtils.showMessage(R.string.bl_cannot_add_black);
											return;
										}
										addToBlacklist();

										// The tracking event is sent right after the request
										// starts, before its result is known.
										try {
											JSONObject obj = new JSONObject();
											obj.put("target_id", targetId);
											UmengUtils.onEvent(ChattingMoreActivity.this, getString(R.string.event_chat_more_block), obj);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										if (handler != null) {
											handler.sendEmptyMessage(blackFailWhat);
										}
									}
								}
							}


						};
					}
					showDialogConfirm(blackDialog);
					UmengEventTracker.getInstance().trackChatDetail(this, 5);
				} else {
					removeFromBlacklist();
				}
				break;
			case R.id.text_user_jubao:
				//举报
				showReportDialog();
				break;

		}
	}

	protected void showReportDialog() {
		// Built once; the five reason strings are added in a fixed order, which the
		// position-to-reason mapping relies on.
		if (reportDialog == null) {
			reportDialog = new ListDialog(this);
			ArrayList<String> reports = new ArrayList<String>(5);
			reports.add(getString(R.string.usershow_jubao_1_tip));
			reports.add(getString(R.string.usershow_jubao_2_tip));
			reports.add(getString(R.string.usershow_jubao_3_tip));
			reports.add(getString(R.string.usershow_jubao_4_tip));
			reports.add(getString(R.string.usershow_jubao_5_tip));
			reportDialog.setItems(reports);
			reportDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

				@Override
				public void onItemClick(View v, int position) {
					// Position -1 means no item was chosen; positions 0 to 4 map to reasons 1 to
					// 5, so the third entry sends reason 3.
					if (position != -1) {
						reportUser(position + 1);
					}
				}
			});
			addDialog(reportDialog);
		}
		reportDialog.show();
	}

	private void reportUser(int reason) {
		RequestParams params = new RequestParams();
		params.put("targetid", targetId);
		params.put("reason", Integer.valueOf(reason));
		// The response returns to ActionCallback under the teacher_userreport tag and is shown by
		// handleReportResult.
		HttpManager.getInstance().requestServer3Get(R.string.teacher_userreport, params, callback);
	}

	private class ActionCallback extends HttpCallback {

		@Override
		public void onSuccess(int ignore, String response) {
			// ignore is the string resource id passed as the request tag to requestServer3Get, so
			// each case matches one kind of request.
			switch (ignore) {
				case R.string.teacher_useradd:
					BaseBean result = GsonUtil.fromJson(response, BaseBean.class);
					if (result != null) {
						if (result.errcode == 0) {
							// Type 1 marks the partner as a contact. Type 2 blocks, which also
							// clears the conversation, stores type 2 and closes the screen. Any
							// other type does nothing.
							if ("1".equals(addType)) {
								// 修改联系人对象，置为联系人
								saveContact(1);
								ToastUtils.showText(getString(R.string.homeshow_addtype1));
							} else {
								if ("2".equals(addType)) {
									clearConversation();
									ToastUtils.showText(getString(R.string.heimingdan_success));
									// 修改联系人对象，置为黑名单
									saveContact(2);
									finish();
								}
							}
						} else {
							HttpErrorHandler.handleError(getApplicationContext(), result.errcode, result.errmsg);
						}
					}
					break;
				case R.string.teacher_userreport:
					handleReportResult(response);
					break;
			}

		}
	}

	/**
	 * 加入黑名单
	 */
	private void addToBlacklist() {
		// Friendship action 3 blocks. On success the conversation is cleared, the contact is
		// stored as type 2 and ContactTypeEvent("2") is posted, all before finish closes the
		// screen.
		userHomeHelper.updateFriendship(targetId, 3, new HttpCallback() {
			@Override
			public void onSuccess(int tag, String response) {
				BaseBean result = GsonUtil.fromJson(response, BaseBean.class);
				if (result == null) {
					ToastUtils.showError(R.string.bm_request_fail_tip);
				} else if (result.isSuccess()) {
					ToastUtils.showText("拉黑成功");
					clearConversation();
					saveContact(2);
					EventBus.post(new ContactTypeEvent("2"));
					finish();
				} else {
					ToastUtils.showText(result.errmsg);
				}
			}

			@Override
			public void onFailure(int tag, Throwable e) {
				ToastUtils.showError(R.string.bm_request_fail_tip);
			}
		});
	}


	/**
	 * 把人从黑名单中移除
	 */
	private void removeFromBlacklist() {
		// Friendship action 4 unblocks. On success only the flag and the label change, and the
		// screen stays open.
		userHomeHelper.updateFriendship(targetId, 4, new HttpCallback() {
			@Override
			public void onSuccess(int tag, String response) {
				BaseBean result = GsonUtil.fromJson(response, BaseBean.class);
				if (result == null) {
					ToastUtils.showError(R.string.bm_request_fail_tip);
				} else if (result.isSuccess()) {
					ToastUtils.showText("移除黑名单成功");
					isBlocked = false;
					updateBlockText(isBlocked);
				} else {
					ToastUtils.showText(result.errmsg);
				}
			}

			@Override
			public void onFailure(int tag, Throwable e) {
				ToastUtils.showError(R.string.bm_request_fail_tip);
			}
		});
	}

	/**
	 * 保存或更新联系信息
	 */
	private void saveContact(int isContts) {
		// A null store means nothing is saved and no ChatContactEvent is posted.
		ChatUserStore db = ChatHelper.getUserDb(this);
		if (db != null) {
			ChatUser user = db.getUser(targetId);
			if (user == null) {
				user = new ChatUser();
				if (memberInfo != null && memberInfo.data != null) {
					// The nick prefers the note over the name: a note of "Tutor" wins, while an
					// empty or null note falls back to memberInfo.data.name.
					user.setNick(TextUtils.isEmpty(memberInfo.data.note) ? memberInfo.data.name : memberInfo.data.note);
					user.setPhoto(memberInfo.data.photo);
					user.setPhoneNum(memberInfo.data.mobile);
				}
				// A new record takes targetId as its key; an existing record keeps its id and only
				// the other fields are refreshed.
				user.setUserId(targetId);
				user.setHuanxinId(hxUsername);
				user.setIsConttacts(isContts);
				db.addUser(user);
			} else {
				// Profile fields are overwritten only when member data was passed in, while the
				// contact type and SDK name are written in both branches.
				if (memberInfo != null && memberInfo.data != null) {
					user.setNick(TextUtils.isEmpty(memberInfo.data.note) ? memberInfo.data.name : memberInfo.data.note);
					user.setPhoto(memberInfo.data.photo);
					user.setPhoneNum(memberInfo.data.mobile);
				}
				user.setHuanxinId(hxUsername);
				user.setIsConttacts(isContts);
				db.updateUser(user);
			}
			// 发起联系人变更事件
			EventBus.post(new ChatContactEvent());
		}
	}

	/**
	 * 加黑名单或加好友
	 */
	private void addFriend(String id, String type) {
		// addType is stored before the empty check, so a rejected call still changes it.
		this.addType = type;
		if (TextUtils.isEmpty(id)) {
			ToastUtils.showMessage(R.string.user_not_exit);
		} else {
			RequestParams params = new RequestParams();
			params.put("targetid", id);
			params.put("type", type);
			params.setShowLoading(this, true);
			HttpManager.getInstance().requestServer3Get(R.string.teacher_useradd, params, callback);
		}
	}

	/**
	 * 删除历史聊天记录
	 */
	private void clearHistory() {
		if (clearDialog == null) {
			clearDialog = new DialogConfirmBean();
			clearDialog.mContent = getString(R.string.chattingmore_clear_msg);
			clearDialog.mOnClickBtn = new DialogClickListener() {

				@Override
				public void onClick(View v, int index) {
					// On confirm the SDK conversation is cleared, contact listeners are notified
					// and result code 5001 is set for the caller; the screen stays open.
					if (index == 1) {
						UmengEventTracker.getInstance().trackChatDetail(ChattingMoreActivity.this, 4);
						clearConversation();
						EventBus.post(new ChatContactEvent());
						setResult(5001);
						ToastUtils.showText("已清空聊天记录");
						UmengUtils.onEvent(ChattingMoreActivity.this, getString(R.string.event_chat_more_clean_history));

					}
				}
			};
		}
		showDialogConfirm(clearDialog);
	}

	/**
	 * 返回处理
	 */
	private void exitPage() {
		finish();
	}

	/**
	 * 处理举报请求的返回结果
	 *
	 * @param response 返回的json数据String类
	 */
	private void handleReportResult(String response) {
		// A response that fails to parse shows nothing; a nonzero errcode goes to
		// HttpErrorHandler.
		BaseBean result = GsonUtil.fromJson(response, BaseBean.class);
		if (result != null) {
			if (result.errcode == 0) {
				ToastUtils.showText(getString(R.string.usershow_jubao_success));
			} else {
				HttpErrorHandler.handleError(this, result.errcode, result.errmsg);
			}
		}
	}

	/**
	 * 删除和此人的会话
	 */
	private void clearConversation() {
		try {
			// SDK errors are logged and swallowed so that callers continue, for example a block
			// still stores the contact and finishes.
			EMChatManager.getInstance().clearConversation(hxUsername);
		} catch (Exception e) {
			LogUtil.error("", e);
		}
	}
}
