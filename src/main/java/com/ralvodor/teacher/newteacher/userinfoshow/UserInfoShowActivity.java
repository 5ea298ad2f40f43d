/*
 * Provides the teacher-side model for the user-info screen. It fetches a user's details by target
 * id, sends an add-contact request with type 1, and writes a profile into the local ChatUserStore.
 * Both requests are GETs that return the raw response to the caller's HttpCallback.
 */
package com.ralvodor.teacher.newteacher.userinfoshow;

import android.content.Context;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.contact.userinfoshow.UserInfoShowBaseActivity;
import com.ralvodor.module.contact.userinfoshow.UserInfoShowContract;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.LogUtil;

public class UserInfoShowActivity extends UserInfoShowBaseActivity {
    @Override
    protected UserInfoShowContract.Model injectModel() {
        LogUtil.i("UserInfoShowActivity-->injectModel()");
        return new UserInfoShowContract.Model() {
            @Override
            public void fetchUserInfo(long userId, HttpCallback callback) {
                RequestParams requestParams = new RequestParams();
                requestParams.setEnabled(true);
                requestParams.put("targetid", userId);
                // The user id is sent as targetid with the enabled flag on. The add request below
                // turns that flag off instead.
                HttpManager.getInstance().requestServer3Get(R.string.bm_contact_teacher_contacts_info, requestParams, callback);
            }

            @Override
            public void addUser(String userId, HttpCallback callback) {
                RequestParams requestParams = new RequestParams();
                requestParams.setEnabled(false);
                requestParams.put("targetid", userId);
                requestParams.put("type", 1);
                // type 1 is what separates this add request from the one on the more-settings
                // screen, which sends type 2 to the same endpoint.
                HttpManager.getInstance().requestServer3Get(R.string.bm_contact_teacher_user_add, requestParams, callback);
            }

            @Override
            public void saveChatUser(Context context, UserInfoParseBean.InfoBean bean) {
                if (null == bean)
                    return;
                ChatUserStore chatUserStore = ChatUserStore.getStore(context);
                if (null != chatUserStore && null != bean){
                    // Users are keyed by memberid converted to a string. An existing record is
                    // updated in place, and a new one is created with that id only when none is
                    // found.
                    ChatUser user = chatUserStore.getUser(bean.memberid + "");
                    if (user == null) {
                        user = new ChatUser();
                        user.setUserId(bean.memberid + "");
                    }
                    // Every field below is overwritten from the bean on each save. The note goes
                    // into the remark name, while nick keeps the plain name.
                    user.setHuanxinId(bean.imid);
                    user.setNick(bean.name);
                    user.setRemarkname(bean.note);
                    user.setHeadIcon(bean.photo);
                    user.setPhoneNum(bean.mobile);
                    user.setIsConttacts(bean.relation);
                    chatUserStore.saveUser(user);
                }
            }
        };
    }
}
