/*
 * Lists the members of a group chat, leaving out the current owner, so that one can be chosen as
 * the new owner. A tap opens a confirm dialog, and confirming asks the presenter to transfer
 * ownership. The presenter reports back through showGroupMembers and the success or failure
 * callbacks. A success posts a GroupOwnerTransferEvent and closes the screen. setupList uses
 * listView from initViews, so initViews must run before initData.
 */
package com.ralvodor.module.chatting.transfergroupowner;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ralvodor.event.EventBus;
import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.groupchat.GroupChatMemberBean;
import com.ralvodor.sharelibrary.event.GroupOwnerTransferEvent;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.List;

import pull.pullableview.RefreshLayout;

public class TransferGroupOwnerActivity extends ModuleBaseActivity implements GroupMemberAdapter.OnItemClickListener, TransferGroupOwnerContract.TransferView {
    private CusRelativeLayoutOnlyTitle titleBar;
    private RefreshLayout listView;
    private GroupMemberAdapter adapter;

    private TransferGroupOwnerContract.TransferPresenter presenter;

    private String groupId;
    private String ownerImid;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.bm_chat_activity_transfer_group_owner);
    }

    @Override
    protected void initViews() {
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        titleBar.titleText.setText(R.string.bm_chat_transfer_group_owner);

        listView = (RefreshLayout) findViewById(R.id.listview);

    }

    private void setupList() {
        listView.setPullOptions(false, true);
        listView.setRefreshEnabled(false);
        adapter = new GroupMemberAdapter(this, ownerImid, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        titleBar.backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The group id is read from the "userId" extra.
        groupId = getIntent().getStringExtra("userId");
        ownerImid = getIntent().getStringExtra("INTENT_CHATTING_GROUP_OWNER");
        presenter = new TransferGroupOwnerPresenter(this, this);
        // Must run after the extras are read, because the adapter takes ownerImid. It must also
        // run before loadMembers, because showGroupMembers writes into the adapter.
        setupList();
        //加载
        presenter.loadMembers(groupId);

    }

    @Override
    public void onClick(View v) {
        // The back button is the only view handled here.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(final GroupChatMemberBean.MembersBean member) {
        if (member == null) {
            return;
        }
        String title = getString(R.string.bm_chat_transfer_group_owner_tip_title);
        String content = getString(R.string.bm_chat_transfer_group_owner_tip_content, member.nick);

        SpannableString spanned = new SpannableString(content);
        // The colour span starts at offset 4 and covers the nick's length, so the formatted text
        // must place the nick at index 4. For example, nick "Amy" colours chars 4 to 6. A string
        // shorter than nick length plus 4 makes setSpan throw.
        spanned.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._ff560c)), 4, member.nick.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showPopDialog(title,
                spanned,
                new DialogClickListener() {
                    @Override
                    public void onClick(View view, int buttonPos) {
                        // Only button position 1 starts the transfer; any other position does
                        // nothing here.
                        if (buttonPos == 1) {
                            //转让群主身份
                            presenter.transferOwner(groupId, member.imid);
                        }
                    }
                });
    }

    @Override
    public void showGroupMembers(List<GroupChatMemberBean.MembersBean> members) {
        // A null or empty list returns early, leaving whatever the adapter already shows.
        if (null == members || members.size() <= 0) {
            return;
        }
        //移除群主
        for (GroupChatMemberBean.MembersBean bean : members) {
            // Removes the first member whose imid matches the owner, mutating the caller's list.
            // TextUtils.equals treats two nulls as equal. The break is required because continuing
            // a for-each after remove would throw ConcurrentModificationException.
            if (TextUtils.equals(ownerImid, bean.imid)) {
                members.remove(bean);
                break;
            }
        }
        adapter.setData(members);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh(Object... params) {

    }

    private DialogConfirmBean dialogBean;
    private ConfirmDialog dialog;

    @Override
    public void showPopDialog(CharSequence title, CharSequence content,
                              DialogClickListener onClickListener) {

        // The bean and the dialog are created once and reused. Each call overwrites the click
        // listener and the content.
        if (dialogBean == null) {
            dialogBean = new DialogConfirmBean();
        }
        dialogBean.mOnClickBtn = onClickListener;
        // The content is passed on as a plain String.
        dialogBean.mContent = content == null ? null : content.toString();
        // An empty or null title leaves the previous call's title in the reused bean.
        if (!TextUtils.isEmpty(title)) {
            dialogBean.mTitle = title.toString();
        }

        if (dialog == null) {
            dialog = new ConfirmDialog(TransferGroupOwnerActivity.this);
        }
        dialog.setConfirmBean(dialogBean);
        dialog.show();
    }

    @Override
    public void onTransferGroupOwnerSucess() {
        ToastUtils.showToast("转让群主身份成功");
        // The event is posted before finish so that listeners elsewhere can react to the new
        // owner.
        EventBus.post(new GroupOwnerTransferEvent());
        finish();
    }

    @Override
    public void onTransferGroupOwnerFail() {
        // Reached only on transport failure. Server-side error codes are shown by the presenter
        // instead.
        ToastUtils.showToast("由于网络原因，转让群主身份失败，请稍后再试");
    }
}
