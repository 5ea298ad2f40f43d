/*
 * Provides the teacher-side model for the user "more settings" screen. It can set a note, report a
 * user with a reason code, send an add-contact request with type 2, remove a user from the
 * blacklist, and save a profile locally. All four requests are GETs keyed by targetid that hand
 * the raw response to the caller's HttpCallback. Local saving updates ChatUserStore like the
 * user-info screen does, except that the displayed nick prefers the note over the real name.
 */
package com.ralvodor.teacher.newteacher.usermoresetting;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.contact.usermoresetting.UserMoreSettingBaseActivity;
import com.ralvodor.module.contact.usermoresetting.UserMoreSettingContract;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.LogUtil;

public class UserMoreSettingActivity extends UserMoreSettingBaseActivity {
    @Override
    protected UserMoreSettingContract.Model injectModel() {
        LogUtil.i("UserMoreSettingActivity-->injectModel()");
        return new UserMoreSettingContract.Model() {
            @Override
            public void updateNote(String targetId, String name, HttpCallback callback) {
                RequestParams requestParams = new RequestParams();
                // Unlike addUser and removeFromBlackList, this request and the report request
                // never call setEnabled, so they keep whatever default RequestParams has.
                requestParams.put("note", name);
                requestParams.put("targetid", targetId);
                HttpManager.getInstance().requestServer3Get(R.string.bm_contact_teacher_user_note, requestParams, callback);
            }

            @Override
            public void reportUser(String targetId, int reasonCode, HttpCallback callback) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("targetid", targetId);
                // The numeric reason code is sent as given, and this method does not check its
                // range.
                requestParams.put("reason", reasonCode);
                HttpManager.getInstance().requestServer3Get(R.string.bm_contact_teacher_user_report, requestParams, callback);
            }

            @Override
            public void addUser(String targetId, HttpCallback callback) {
                RequestParams requestParams = new RequestParams();
                requestParams.setEnabled(false);
                requestParams.put("targetid", targetId);
                // This sends type 2 to the same add endpoint that the user-info screen calls with
                // type 1.
                requestParams.put("type", 2);
                HttpManager.getInstance().requestServer3Get(R.string.bm_contact_teacher_user_add, requestParams, callback);
            }

            @Override
            public void removeFromBlackList(String targetId, HttpCallback callback) {
                // 移除黑名单
                RequestParams requestParams = new RequestParams();
                requestParams.setEnabled(false);
                requestParams.put("targetid", targetId);
                HttpManager.getInstance().requestServer3Get(R.string.bm_contact_teacher_user_delete_from_black_list, requestParams, callback);
            }

            @Override
            public void saveChatUser(Context context, UserInfoParseBean.InfoBean bean) {
                if (null == bean)
                    return;
                ChatUserStore chatUserStore = ChatUserStore.getStore(context);
                if (null != chatUserStore && null != bean){
                    // The nick falls back to the real name when the note is null or empty. A note
                    // of "Coach" gives nick "Coach", while an empty note with name "Lee" gives
                    // "Lee".
                    String nickname = TextUtils.isEmpty(bean.note)?bean.name : bean.note;
                    // The user is looked up by memberid as a string and created with that id if it
                    // is missing. The remark name is not touched here, so any earlier value stays.
                    ChatUser user = chatUserStore.getUser(bean.memberid + "");
                    if (user == null) {
                        user = new ChatUser();
                        user.setUserId(bean.memberid + "");
                    }
                    user.setHuanxinId(bean.imid);
                    user.setNick(nickname);
                    user.setHeadIcon(bean.photo);
                    user.setPhoneNum(bean.mobile);
                    user.setIsConttacts(bean.relation);
                    chatUserStore.saveUser(user);
                }
            }
        };
    }
}
