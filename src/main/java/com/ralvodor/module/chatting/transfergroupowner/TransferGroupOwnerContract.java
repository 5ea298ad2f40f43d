/*
 * Declares the package-private interfaces that the transfer screen's layers talk through: the API
 * sends the request, the presenter loads members and starts transfers, and the view shows the
 * list, the dialog and the outcome.
 */
package com.ralvodor.module.chatting.transfergroupowner;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.view.dialog.DialogClickListener;

import java.util.List;

public class TransferGroupOwnerContract {


    interface TransferApi {
        /**
         * imid names the member who becomes owner. cb receives the raw server response.
         */
        void transferOwner(String groupId, String imid, HttpCallback cb);
    }

    interface TransferPresenter {
        /**
         * 获取群成员
         */
        void loadMembers(String groupId);


        /**
         * 转让群主
         */
        void transferOwner(String groupId, String memberId);
    }


    interface TransferView {
        /**
         * 展示群成员
         */
        void showGroupMembers(List<GroupChatMemberBean.MembersBean> members);

        /**
         * The listener receives the position of the button that was tapped.
         */
        void showPopDialog(final CharSequence title, final CharSequence content, DialogClickListener onClickListener);

        /**
         * 转让群主身份成功
         */
        void onTransferGroupOwnerSucess();
        /**
         * 转让群主身份失败
         */
        void onTransferGroupOwnerFail();
    }

}
