/*
 * Lists the members of one class, given by the "classid" and "classname" extras, so the user can
 * pick one of them. processBiz binds the adapter to the shared contactBeans list and posts a
 * message to handler, whose handleMessage runs loadContacts. loadContacts fetches the class
 * members, sorts them, fills in head icon and contact type from the local user store, and binds
 * the alphabet bar. A tap on a contact starts a child screen for result: a chat when type is 0,
 * otherwise a forward confirmation. onActivityResult then either returns the chosen user or relays
 * code 999, and finishes this screen.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.helper.ChatHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ChatContactAdapter;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.view.QuickAlphabeticBar;

import easemob.ext.activity.ChattingAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 作用：选择班级内的联系人
 */
public class ChatClassContactAty extends FrameBaseActivity {

    private View backButton;
    private TextView titleView;
    private ListView contactList;
    private QuickAlphabeticBar quickBar;
    private TextView fastPositionView;
    private ChatContactAdapter adapter;
    /**
     * The adapter is built over this list, so loadContacts fills it in place rather than replacing
     * it.
     */
    private ArrayList<ChatUser> contactBeans = new ArrayList<>();
    private ChatUserStore chatContactHelper;
    /**
     * The last tapped contact. onActivityResult returns it, so it is set before any child screen
     * starts.
     */
    private ChatUser selectBean;
    /**
     * Read from the "type" extra. 0 opens a chat on tap, and any other value asks to confirm a
     * forward.
     */
    private int type = 0;

    /**
     * Defaults to 0 when the extra is missing, and loadContacts then loads nothing.
     */
    private int classId;
    private String className;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chatclasscontact);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        contactList = (ListView) findViewById(R.id.list_contact);
        quickBar = (QuickAlphabeticBar) findViewById(R.id.quickbar);
        fastPositionView = (TextView) findViewById(R.id.fast_position);

    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        backButton.setVisibility(View.VISIBLE);
        // When this store is null, loadContacts leaves the list empty.
        chatContactHelper = ChatHelper.getUserDb(this);
        adapter = new ChatContactAdapter(this, contactBeans, this, null);
        contactList.setAdapter(adapter);


        classId = getIntent().getIntExtra("classid", 0);
        className = getIntent().getStringExtra("classname");
        titleView.setText(className);
        type = getIntent().getIntExtra("type", 0);
        // Loading is queued on the main thread and runs after processBiz has returned.
        handler.sendEmptyMessage(0);
        LogUtil.info(currentPageName, "classid=" + classId + ",classname=" + className);
    }

    /**
     * Created on the main thread, so handleMessage runs there. Every message, whatever its what
     * value, triggers a load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadContacts();
        }
    };

    private void loadContacts() {

        if (null != chatContactHelper) {
            if (classId != 0) {
                List<ChatUser> classContact = ChatHelper.getUsersByClass(classId);
                // Sorting before addAll puts the list in ChatUser's natural order, which the
                // alphabet bar bound below relies on.
                Collections.sort(classContact);
                // The same objects are added, so the icon and type changes made in the loop below
                // still show in the list.
                contactBeans.addAll(classContact);
                // 用本地联系人的头像和联系人类型补全班级成员
                for (ChatUser user : classContact) {
                    ChatUser localUser = findLocalUser(user);

                    if (localUser != null) {
                        // An empty local icon keeps the icon that came with the class member.
                        if (!TextUtils.isEmpty(localUser.getHeadIcon())) {
                            user.setHeadIcon(localUser.getHeadIcon());
                        }

                        // The contact type is always taken from the local record when one exists.
                        user.setIsConttacts(localUser.getIsConttacts());
                    }
                }
                // The alphabet bar is bound only after the list holds its data.
                adapter.bindAlphabetBar(contactList, null, quickBar);
                adapter.notifyDataSetChanged();
            }
        }
        LogUtil.debug(currentPageName, "loadData(), contactBeans.size()=" + contactBeans.size());
    }

    private ChatUser findLocalUser(ChatUser user) {
        ChatUser localUser = null;
        // Looks the store up again instead of using the field. The result is null when the store
        // is missing or the user id is empty.
        ChatUserStore chatContactHelper = ChatHelper.getUserDb(ChatClassContactAty.this);

        if (chatContactHelper != null
                && user != null && !TextUtils.isEmpty(user.getUserId())) {
            localUser = chatContactHelper.getUser(user.getUserId());
        }

        return localUser;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.relContact:
                // The row's tag carries the ChatUser it shows.
                ChatUser selectBean = (ChatUser) v.getTag();
                this.selectBean = selectBean;
                LogUtil.debug(ChatClassContactAty.this.currentPageName, "onItemClick() " + selectBean);

                if (type == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("targetid", selectBean.getUserId());
                    intent.putExtra("showName", selectBean.getNick());
                    intent.putExtra("showIconUrl", selectBean.getHeadIcon());
                    intent.putExtra("intent_imid", selectBean.getHuanxinId());
                    // The contact type and the class id are both passed as strings.
                    intent.putExtra("intent_mtype", "" + selectBean.getIsConttacts());
                    intent.putExtra("classid", classId+"");
                    intent.putExtra("classname", className);
                    Bundle bundle = new Bundle();
                    bundle.putString("INTENT_USER_NAME", selectBean.getNick());
                    bundle.putLong("INTENT_MEMBER_ID", ColorUtils.toLong(selectBean.getMemberid()));
                    intent.putExtras(bundle);

                    IntentHelper.prepareChat(ChatClassContactAty.this, intent);
                    // onActivityResult checks only result codes, so request code 888 and code 1
                    // are handled alike.
                    startActivityForResult(intent, 888);
                } else {
                    Intent intent = new Intent(ChatClassContactAty.this, ChattingAlertDialog.class);
                    intent.putExtra("cancel", true);
                    intent.putExtra("titleIsCancel", true);
                    intent.putExtra("msg", getString(R.string.confirm_forward_to, selectBean.getNick()));
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A RESULT_OK from either child returns selectBean under "ChatUser". The cast requires the
        // object to be Serializable at runtime.
        if (resultCode == Activity.RESULT_OK) {
            Intent result = new Intent();
            result.putExtra("ChatUser", ((Serializable) selectBean));
            setResult(Activity.RESULT_OK, result);
            finish();
        }
        // Code 999 is passed up without data, and this screen also closes.
        if (resultCode == 999) {
            setResult(999);
            finish();
        }
    }

}
