/*
 * Lists the phone's contacts and lets the user pick from them in one of three modes, chosen from
 * the launching intent. With oper 1, or no oper extra, one tap returns the whole contact to the
 * caller. With isJoinClass, one tap returns only its phone number. Otherwise taps toggle a
 * multi-selection that the Next button forwards to InviteByContactAty. processBiz starts
 * ContactLoader, and its callback picks the contact list or an error panel and builds the adapter.
 * EventBus is registered in findViewById and unregistered in onDestroy, so the close events can
 * finish the screen at any point between.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.event.CloseActivityEvent;
import com.ralvodor.event.CloseActyEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.PhoneContactAdapter;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ContactLoader;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.view.QuickAlphabeticBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InviteSelectAty extends FrameBaseActivity {

    private View naviLeftBtn;
    private TextView titleText;
    private Button rightButton;
    private ListView contactList;
    private PhoneContactAdapter contactAdapter;
    private List<PhoneContactBean> allContacts;
    private List<PhoneContactBean> selectedContacts = new ArrayList<>();// 已选择联系人列表
    private QuickAlphabeticBar fastScroller;
    private TextView fastPositionText;
    private ImageView errorImage;
    private TextView errorText,errorTipText;
    private RelativeLayout contactLayout, errorLayout;
    private int operation;// 操作类型：1——邀请老师
    private String kindergartenId, checkinId;
    private ContactLoader contactLoader;
    private PhoneContactBean parentContact;// 已经存在的家长
    private Map<String, String> extras = null;
    /**
     * Read in loadLayout, before any view exists, because it decides both the return mode and the
     * flag passed to PhoneContactAdapter in showContacts.
     */
    private boolean isJoinClass = false;

    @Override
    @SuppressLint("ShowToast")
    protected void loadLayout() {
        setContentView(R.layout.parents_invite_contact);
        isJoinClass = getIntent().getBooleanExtra("isJoinClass", false);
        LogUtil.log(currentPageName, "isJoinClass=" + isJoinClass);
    }

    @Override
    protected void findViewById() {
        RelativeLayout header = (RelativeLayout) findViewById(R.id.rel_top);
        naviLeftBtn = header.findViewById(R.id.navi_bar_leftbtn);
        rightButton = (Button) header.findViewById(R.id.right_btn);
        titleText = (TextView) header.findViewById(R.id.title_bar_center_text);
        contactList = (ListView) findViewById(R.id.list_parent_contact);
        fastScroller = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        fastPositionText = (TextView) findViewById(R.id.fast_position);
        contactLayout = (RelativeLayout) findViewById(R.id.rel_contact);
        errorLayout = (RelativeLayout) findViewById(R.id.rel_error);
        errorImage = (ImageView) findViewById(R.id.img_err);
        errorText = (TextView) findViewById(R.id.text_err);
        errorTipText = (TextView) findViewById(R.id.text_err_tip);
        // Registration here is paired with the unregister in onDestroy; both onEventMainThread
        // handlers depend on it.
        EventBus.register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select:
                // The clicked view's tag must hold the PhoneContactBean for its row, or this cast
                // fails.
                PhoneContactBean item = (PhoneContactBean) v.getTag();
                selectContact(item);
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.right_btn:
                // Nothing happens with an empty selection; the button is also disabled then by
                // selectContact.
                if (selectedContacts.size() == 0)
                    return;
                Intent nextPage = new Intent(InviteSelectAty.this, InviteByContactAty.class);
                // The selection list is passed as one Serializable extra, so PhoneContactBean must
                // stay serializable.
                nextPage.putExtra("selectList", (Serializable) selectedContacts);
                // The oper extra is read again with -1 as its default, not taken from the
                // operation field, so -1 is forwarded when the caller sent none.
                nextPage.putExtra("oper", getIntent().getIntExtra("oper",-1));
                nextPage.putExtra("kindergartenid", kindergartenId);
                nextPage.putExtra("checkinid", checkinId);
                IntentUtils.startActivity(InviteSelectAty.this, nextPage);
                break;
            default:
                break;
        }
    }

    /**
     * 选择联系人
     */
    private void selectContact(PhoneContactBean item) {
        // Teacher mode is tested first, so if oper is 1 and isJoinClass is also true, the whole
        // bean is returned and the phone-only branch is never reached.
        if (isInviteTeacher()) {
            // 邀请老师，只能选择一个联系人，并且返回到上一层
            Intent data = new Intent().putExtra("ParentsContactBean", item);
            // The caller gets result code 999 with the bean under "ParentsContactBean".
            setResult(999, data);
            InviteSelectAty.this.finish();
        } else if (isJoinClass) {
            Intent data = new Intent();
            // Join-class mode hands back only the number, under "phone", with the same result code
            // 999.
            data.putExtra("phone", item.phoneNum);
            setResult(999, data);
            InviteSelectAty.this.finish();
        } else {
            // The bean's selected flag and selectedContacts are kept in step: 1 means the bean is
            // in the list and 0 means it is not.
            if (item.selected == 1) {
                item.selected = 0;
                selectedContacts.remove(item);
            } else {
                item.selected = 1;
                selectedContacts.add(item);
            }

            // Redraws the rows so the toggled flag shows at once.
            contactAdapter.notifyDataSetChanged();
        }
        // Runs after every branch; e.g. deselecting the only picked contact leaves size 0 and
        // disables Next again.
        rightButton.setEnabled(selectedContacts.size() > 0 ? true : false);
    }

    @Override
    protected void setListener() {
        naviLeftBtn.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // Next stays hidden until onLoaded decides the mode and result, and disabled until
        // something is picked.
        rightButton.setVisibility(View.GONE);
        naviLeftBtn.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.btn_next);
        titleText.setText(R.string.inviteselect_title);
        rightButton.setEnabled(false);
        // Default 1 means a caller that sends no oper gets single-pick teacher mode.
        operation = getIntent().getIntExtra("oper", 1);
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        checkinId = getIntent().getStringExtra("checkinid");
        // May be null; it goes to the adapter and drives the scroll-to-position step in
        // showContacts.
        parentContact = (PhoneContactBean) getIntent().getSerializableExtra("ParentsContactBean");
        // The loading dialog is dismissed at the end of onLoaded on every path: contacts, empty
        // list, or no permission.
        ProgressDialogUtil.show(this, getString(R.string.loading));
        contactLoader = ContactLoader.getInstance(this);
        // The callback is set before load() so that results delivered by the loader reach this
        // screen.
        contactLoader.setCallback(new ContactLoadCallback());
        // 加载手机联系人
        contactLoader.load();
    }

    /**
     * 展示联系人
     */
    private void showContacts(final List<PhoneContactBean> contacts) {
        contactAdapter = new PhoneContactAdapter(this, contacts, fastScroller, isJoinClass, contactList, fastPositionText);
        contactAdapter.setParentContact(parentContact);
        contactList.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
        fastScroller.setVisibility(View.VISIBLE);
        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getItemAtPosition can return null, so the third branch checks it before reading
                // sortKey.
                PhoneContactBean firstContact = (PhoneContactBean) view.getItemAtPosition(firstVisibleItem);
                // The first row pins the bar to "#", and a view that reaches the last row pins it
                // to "z"; e.g. with 100 rows, first 95 and 5 visible gives 95 + 5 = 100, so "z".
                // Only the rows in between use the first character of sortKey.
                if (firstVisibleItem == 0) {
                    fastScroller.setCurrentLetter("#");
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    fastScroller.setCurrentLetter("z");
                } else if (firstContact != null && firstContact.sortKey != null && firstContact.sortKey.length() > 0) {
                    fastScroller.setCurrentLetter(firstContact.sortKey.substring(0, 1));
                }
            }
        });
        // Waits 200 ms so the adapter is attached and laid out before jumping; a negative position
        // leaves the list at its top.
        contactList.postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = contactAdapter.getParentPosition();
                if (position >= 0) {
                    contactList.setSelection(position);
                }
            }
        }, 200);
    }

    @Override
    public void refresh(Object... param) {
    }

    private boolean hasContactPermission() {
        return AppUtils2.hasPermission(this, Manifest.permission.READ_CONTACTS);
    }

    /**
     * 是否是邀请老师
     */
    private boolean isInviteTeacher() {
        return operation == 1;
    }

    // region Private class:联系人加载回调

    private class ContactLoadCallback implements ContactLoader.Callback {
        @Override
        public void onLoaded(List contacts) {
            // Permission is checked when loading finishes, so without READ_CONTACTS the loaded
            // list is ignored and the no-access panel is shown.
            if (hasContactPermission()) {
                if (contacts.size() > 0) {
                    // Next is shown only in multi-select mode, since the other two modes return on
                    // the first tap.
                    if(isJoinClass || isInviteTeacher()){
                        rightButton.setVisibility(View.GONE);
                    }else{
                        rightButton.setVisibility(View.VISIBLE);
                    }
                    contactLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    showContacts(contacts);
                } else {
                    // An empty contact list gets its own image and texts, distinct from the
                    // no-permission case below.
                    contactLayout.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.contact_no_people);
                    errorText.setText(getString(R.string.err_contact_empty));
                    errorTipText.setText(getString(R.string.err_contact_tip2));
                }
            } else {
                contactLayout.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.contact_no_access);
                errorText.setText(getString(R.string.err_contact_limit));
                errorTipText.setText(getString(R.string.err_contact_tip1));
            }
            ProgressDialogUtil.dismiss();
        }
    }
    // endregion

    public void onEventMainThread(CloseActyEvent event) {
        finish();
    }

    public void onEventMainThread(CloseActivityEvent event) {
        // Acts only when the event names this class, e.g. simpleName "InviteSelectAty", and passes
        // the event's result code back before closing; CloseActyEvent above closes without any
        // check.
        if (getClass().getSimpleName().equals(event.simpleName)) {
            setResult(event.resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy so no more events reach the finished screen.
        EventBus.unregister(this);
    }
}
