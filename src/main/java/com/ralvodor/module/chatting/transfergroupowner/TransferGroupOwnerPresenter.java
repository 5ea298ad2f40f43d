/*
 * Connects the transfer screen to its data sources. loadMembers fetches members through
 * GroupChatMemberModel and forwards a non-null list to the view. transferOwner sends the request
 * through TransferOwnerApiImpl, parses the reply as a BaseBean and picks a view callback or toast
 * from errcode. Each presenter owns one model and one API instance, created in the constructor.
 */
package com.ralvodor.module.chatting.transfergroupowner;

import android.content.Context;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.module.chatting.R;
import com.ralvodor.module.chatting.groupchatsetting.GroupChatMemberModel;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.util.List;

public class TransferGroupOwnerPresenter implements TransferGroupOwnerContract.TransferPresenter {

    private GroupChatMemberModel groupChatModel;

    private Context context;

    private TransferGroupOwnerContract.TransferView view;

    private TransferOwnerApiImpl api;

    /**
     * Creates a new instance of TransferGroupOwnerPresenter.
     *
     * @param context Context.
     * @param view    TransferView.
     */
    public TransferGroupOwnerPresenter(Context context, TransferGroupOwnerContract.TransferView view) {
        this.context = context;
        this.view = view;
        groupChatModel = new GroupChatMemberModel(context);
        api = new TransferOwnerApiImpl();
    }

    @Override
    public void loadMembers(String groupId) {
        groupChatModel.getGroupMembers(groupId, new ResultCallback<List<GroupChatMemberBean.MembersBean>>() {
            @Override
            public void onSuccess(List<GroupChatMemberBean.MembersBean> members) {
                // A null list is dropped silently; the view is not told.
                if (null == members) {
                    return;
                }
                view.showGroupMembers(members);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Any failure shows the same network message; errorCode and errorMsg are not used.
                ToastUtils.showError(R.string.network_unavailable);
            }

            // Progress updates are ignored.
            @Override
            public void onProgress(float progress) {

            }
        });
    }

    @Override
    public void transferOwner(String groupId, String memberId) {
        api.transferOwner(groupId, memberId, new HttpCallback() {
            @Override
            public void onSuccess(int action, String response) {
                BaseBean base = GsonUtil.fromJson(response, BaseBean.class);
                // An unparseable reply returns without any toast or view callback, so the screen
                // stays as it is.
                if (base == null) {
                    return;
                }
                // errcode 0 means success. Any other code shows the server's errmsg but does not
                // call onTransferGroupOwnerFail, so the screen stays open.
                if (base.errcode == 0) {
                    view.onTransferGroupOwnerSucess();
                } else {
                    ToastUtils.showToast(base.errmsg);
                }
            }

            @Override
            public void onFailure(int action, Throwable error) {
                // Only request-level failures reach the view's failure callback.
                view.onTransferGroupOwnerFail();
            }
        });

    }

}
