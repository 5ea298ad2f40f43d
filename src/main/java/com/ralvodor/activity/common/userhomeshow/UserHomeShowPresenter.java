package com.ralvodor.activity.common.userhomeshow;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.module.freecall.activity.FreeCallActivity;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.UserHomeHistoryAty;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.teacher.activity.UserShowMoreActivity;
import com.ralvodor.teacher.activity.common.userhomeshow.UserHomeModelImpl;
import com.ralvodor.teacher.activity.common.userhomeshow.UserHomeShowContract.UserHomeModel;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;

import java.util.HashMap;

import app.data.prefs.SharedPrefs;

/**
 * Loads the member shown on the profile page (teacher_userinfo) and runs its actions: more menu,
 * photo, add as friend (teacher_useradd), history, free call and chat.
 */
public class UserHomeShowPresenter implements UserHomeShowContract.Presenter {

	private final Activity activity;
	private final UserHomeShowContract.HomeView view;
	private final UserHomeModel model = new UserHomeModelImpl();
	private String userId;
	private String classId;
	private String checkinId;
	private boolean isMyself;
	private int pendingType;
	private MemberInfoParseBean memberInfo;

	public UserHomeShowPresenter(Activity activity, UserHomeShowContract.HomeView view) {
		this.activity = activity;
		this.view = view;
	}

	/** The member as last loaded, or null. */
	public static MemberInfoParseBean getArguments(UserHomeShowPresenter presenter) {
		return presenter.memberInfo;
	}

	@Override
	public void init(String targetId, String classId, String checkinId, boolean isMyself) {
		this.userId = targetId;
		this.classId = classId;
		this.checkinId = checkinId;
		this.isMyself = isMyself;
	}

	@Override
	public void loadMemberInfo(String targetId) {
		model.requestUserInfo(targetId, checkinId, classId, 0, new InfoCallback());
	}

	@Override
	public void reloadData() {
		loadMemberInfo(userId);
	}

	@Override
	public String updateMemberInfo(MemberInfoParseBean bean) {
		if (bean != null) {
			memberInfo = bean;
			view.showMemberInfo(bean);
		}
		return memberInfo == null || memberInfo.data == null ? null : memberInfo.data.photo;
	}

	/** Own page: edit my data; any other: the more screen (remark, block, delete, report). Both answer with 1002. */
	@Override
	public void showMoreMenu(Boolean isBlocked, String showIconUrl) {
		if (memberInfo == null) {
			return;
		}
		Intent intent = new Intent();
		if (isMyself) {
			intent.setClass(activity, UserSettingAct.class);
		} else {
			intent.setClass(activity, UserShowMoreActivity.class);
			intent.putExtra("targetid", userId);
			intent.putExtra("checkinid", checkinId);
			intent.putExtra("classid", classId);
			intent.putExtra("showIconUrl", showIconUrl);
			intent.putExtra("isBlockUser", isBlocked != null ? isBlocked.booleanValue()
					: memberInfo.data != null && memberInfo.data.friendship != null && memberInfo.data.friendship.isABlockB == 1);
		}
		intent.putExtra("infoBean", (android.os.Parcelable) memberInfo);
		activity.startActivityForResult(intent, 1002);
	}

	/** The member's photo full screen. */
	@Override
	public void onImageAvatarClick() {
		if (memberInfo == null || memberInfo.data == null || TextUtils.isEmpty(memberInfo.data.photo)) {
			return;
		}
		Intent intent = new Intent(activity, BigImageActivity.class);
		intent.putExtra("pics", new java.util.ArrayList<String>(java.util.Collections.singletonList(memberInfo.data.photo)));
		intent.putExtra("position", 0);
		intent.putExtra("from", true);
		IntentUtils.start(activity, intent);
	}

	@Override
	public void onUserAvatarClick() {
		onImageAvatarClick();
	}

	/** Asks to add the member (type 1: as friend); the answer updates the page and the stored contact. */
	@Override
	public void onAddClick(int type) {
		if (memberInfo == null) {
			return;
		}
		if (TextUtils.isEmpty(userId)) {
			ToastUtils.showNotice(R.string.user_not_exit);
			return;
		}
		pendingType = type;
		model.sendAddRequest(activity, false, true, userId, String.valueOf(type), new AddCallback());
	}

	/** The member's posts, when there are any. */
	@Override
	public void openHomeShow() {
		if (memberInfo == null || memberInfo.data == null || memberInfo.data.social_count == 0) {
			ToastUtils.showTip(R.string.userhome_history_empty);
			return;
		}
		Intent intent = new Intent(activity, UserHomeHistoryAty.class);
		intent.putExtra("username", memberInfo.data.name);
		intent.putExtra("targetid", userId);
		intent.putExtra("isMyself", isMyself);
		IntentUtils.start(activity, intent);
	}

	@Override
	public void handleShow() {
		openHomeShow();
	}

	/** A free call to the member's mobile, when both the user's and the member's numbers are valid. */
	@Override
	public void freeCall(String name, String phone, String photo) {
		FreeCallContactBean contact = new FreeCallContactBean();
		contact.memberid = ColorUtils.toInt(userId);
		contact.name = name;
		if (memberInfo != null && memberInfo.data != null) {
			contact.mobile = memberInfo.data.mobile;
			contact.photo = memberInfo.data.photo;
		} else {
			contact.mobile = phone;
			contact.photo = photo;
		}
		if (TextUtils.isEmpty(contact.mobile)) {
			ToastUtils.showTip(R.string.freecall_mobile_secret);
		} else if (!AppUtils.isValidPhoneNumber(SharedPrefs.getString("mobile", ""))) {
			ToastUtils.showTip(R.string.freecall_illegal_user_mobile);
		} else if (!AppUtils.isValidPhoneNumber(contact.mobile)) {
			ToastUtils.showTip(R.string.freecall_illegal_mobile);
		} else {
			Intent intent = new Intent(activity, FreeCallActivity.class);
			intent.putExtra("FREE_CALL_ACTION", contact);
			IntentUtils.start(activity, intent);
		}
	}

	/** Opens the chat with the member (loaded data first, else what the page was given). */
	@Override
	public void sendMessage(String mtype, String imId, String className, String showName, String showIconUrl, String message) {
		if (TextUtils.isEmpty(imId) && (memberInfo == null || memberInfo.data == null)) {
			return;
		}
		if (memberInfo != null && memberInfo.data != null && TextUtils.isEmpty(memberInfo.data.imid)) {
			ToastUtils.showText(activity.getString(R.string.chat_not_available));
			return;
		}
		Intent intent = new Intent();
		IntentHelper.prepareChatIntent(activity, intent);
		intent.putExtra("targetid", userId);
		if (memberInfo != null && memberInfo.data != null) {
			MemberInfoParseBean.Data data = memberInfo.data;
			intent.putExtra("userId", data.imid);
			intent.putExtra("showName", !TextUtils.isEmpty(data.note) ? data.note : TextUtils.isEmpty(data.nick) ? data.name : data.nick);
			intent.putExtra("toAvatar", data.photo);
			intent.putExtra("intent_imsupport", data.imsupport);
		} else {
			intent.putExtra("userId", imId);
			intent.putExtra("showName", showName);
			intent.putExtra("toAvatar", showIconUrl);
		}
		if (!TextUtils.isEmpty(message)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(AppConstants.CONTENT_KEY, message);
			intent.putExtra(AppConstants.MAP_PARAMS_KEY, map);
		}
		intent.putExtra("intent_mtype", mtype);
		activity.startActivityForResult(intent, 888);
	}

	/** Keeps the loaded member as a chat contact of this account and tells the chat lists. */
	private void storeContact() {
		ChatUserStore store = ChatHelper.getUserDb(activity);
		if (store == null || memberInfo == null || memberInfo.data == null || TextUtils.isEmpty(userId)) {
			return;
		}
		MemberInfoParseBean.Data info = memberInfo.data;
		ChatUser user = store.getUser(userId);
		if (user == null) {
			user = new ChatUser();
			user.setUserId(userId);
		}
		user.setHuanxinId(info.imid);
		user.setImid(info.imid);
		user.setNick(info.name);
		user.setRemarkname(info.note);
		user.setHeadIcon(info.photo);
		user.setPhoneNum(info.mobile);
		user.setIsConttacts(ColorUtils.toInt(info.type));
		store.saveUser(user);
		EventBus.post(new ChatContactEvent(memberInfo));
	}

	private class InfoCallback extends HttpCallback {
		@Override
		public void onSuccess(int requestCode, String content) {
			MemberInfoParseBean bean = GsonUtil.fromJson(content, MemberInfoParseBean.class);
			if (bean != null && bean.errcode == 0) {
				memberInfo = bean;
				view.showMemberInfo(bean);
				storeContact();
			} else {
				HttpErrorHandler.handleError(activity.getApplicationContext(), bean == null ? -1 : bean.errcode, bean == null ? null : bean.errmsg);
			}
		}
	}

	private class AddCallback extends HttpCallback {
		@Override
		public void onSuccess(int requestCode, String content) {
			BaseBean bean = GsonUtil.fromJson(content, BaseBean.class);
			if (bean != null && bean.errcode == 0) {
				if (memberInfo.data != null) {
					memberInfo.data.type = String.valueOf(pendingType);
				}
				view.showMemberInfo(memberInfo);
				storeContact();
				ToastUtils.showText(activity.getString(pendingType == 1 ? R.string.homeshow_addtype1 : R.string.homeshow_addtype2));
			} else {
				HttpErrorHandler.handleError(activity.getApplicationContext(), bean == null ? -1 : bean.errcode, bean == null ? null : bean.errmsg);
			}
		}
	}
}
