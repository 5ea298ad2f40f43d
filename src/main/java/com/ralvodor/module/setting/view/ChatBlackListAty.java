/*
 * Lists the chat blacklist in a CusRelativeLayout list with load-more and pull-to-refresh turned
 * off. Loading, opening a chat and removal are passed to BlacklistPresenter. The presenter
 * receives the list layout in findViewById and reloads it on every onResume. The title back button
 * and the system back key both end in presenter.finishWithChanges().
 */
package com.ralvodor.module.setting.view;

import android.view.View;
import android.widget.AdapterView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.FriendBean;
import com.ralvodor.module.setting.presenter.BlacklistPresenter;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;

public class ChatBlackListAty extends FrameBaseActivity {

    private CusRelativeLayout listLayout;
    private BlacklistPresenter presenter;

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the presenter alone decides how and with what
        // result the screen closes.
        this.presenter.finishWithChanges();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chatblacklist);
    }

    @Override
    protected void findViewById() {

        listLayout = (CusRelativeLayout) mFindViewById(R.id.rel_parent);
        // The whole blacklist is shown at once with no paging or refresh gesture; emptyTip is
        // given the text for an empty list.
        listLayout.listView.setLoadMoreEnabled(false);
        listLayout.listView.setRefreshEnabled(false);
        listLayout.emptyTip = getString(R.string.empty_view_tip_text);

        this.presenter = new BlacklistPresenter(this);
        this.presenter.listView = this.listLayout;
    }

    @Override
    protected void setListener() {
        listLayout.backButton.setOnClickListener(this);
        listLayout.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items must be FriendBean; any other item type would throw ClassCastException at
                // this cast.
                ChatBlackListAty.this.presenter.openChat( (FriendBean)parent.getItemAtPosition(position) );
            }
        });
        listLayout.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press offers to take the member off the blacklist.
                FriendBean bean = (FriendBean) parent.getItemAtPosition(position);
                // A ChatUser is rebuilt from the bean's member id, IM id, nickname and photo,
                // because confirmRemove takes a ChatUser rather than the list bean.
                ChatUser user = new ChatUser();
                user.setUserId(bean.memberId);
                user.setHuanxinId(bean.imid);
                user.setNick(bean.nick);
                user.setHeadIcon(bean.photo);
                ChatBlackListAty.this.presenter.confirmRemove(user);
                // Returning true consumes the long press, so the item click listener does not also
                // open a chat.
                return true;
            }
        });
    }

    @Override
    protected void processBiz() {
        listLayout.titleText.setText(com.ralvodor.wallet.R.string.heimingdan);
        listLayout.backText.setText(R.string.userhome_setting);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up changes made while another screen, such as a chat,
        // was on top.
        this.presenter.refresh();
    }
}
