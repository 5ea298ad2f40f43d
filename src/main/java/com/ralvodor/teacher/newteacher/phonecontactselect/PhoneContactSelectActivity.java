/*
 * Lets the user pick one contact from the phone book and returns it to the caller. processBiz sets
 * up the title and starts a ContactLoader, whose callback shows either an error panel or the list
 * through showContacts. Taps on a row's select icon reach onClick through the adapter, which marks
 * that contact alone as selected. The commit button then returns the selected name and number as a
 * ContactSelectedBean under "SELECTED_CONTACT".
 */
package com.ralvodor.teacher.newteacher.phonecontactselect;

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

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.sharelibrary.bean.ContactSelectedBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ContactLoader;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选联系人 页面
 */
public class PhoneContactSelectActivity extends FrameBaseActivity {

    private View backButton;//返回按钮
    private TextView titleText;//标题
    private Button commitButton;//确定按钮

    private TextView errorTipText;
    private TextView errorText;
    private ImageView errorImage;
    private RelativeLayout errorContainer;//无联系人 错误信息
    private RelativeLayout contactContainer;//联系人列表 容器
    private QuickAlphabeticBar alphabeticBar;//字母滑动索引
    private TextView positionText;//字母索引提示框

    /**
     * This list is the adapter's data, so the beans used as row tags are the same objects that
     * onClick compares by identity.
     */
    private List<PhoneContactBean> contacts = new ArrayList<>();
    private ListView contactList;//联系人列表
    private PhoneContactAdapter adapter;
    private ContactLoader contactLoader;


    @SuppressLint("ShowToast")
    @Override
    protected void loadLayout() {
        setContentView(R.layout.parents_invite_contact);
    }

    @Override
    protected void findViewById() {
        // 标题
        RelativeLayout mTitleLayout = (RelativeLayout) findViewById(R.id.rel_top);
        // The back button and title are looked up inside the top bar rather than the whole layout.
        backButton = mTitleLayout.findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) mTitleLayout.findViewById(R.id.title_bar_center_text);

        contactList = (ListView) findViewById(R.id.list_parent_contact);
        //字母滑动提示按钮
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
        positionText = (TextView) findViewById(R.id.fast_position);
        //联系人列表 容器
        contactContainer = (RelativeLayout) findViewById(R.id.rel_contact);
        //无联系人 错误信息容器
        errorContainer = (RelativeLayout) findViewById(R.id.rel_error);
        errorImage = (ImageView) findViewById(R.id.img_err);
        errorText = (TextView) findViewById(R.id.text_err);
        errorTipText = (TextView) findViewById(R.id.text_err_tip);

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            // Every bean is rewritten, the tapped one to 1 and all others to 0, so at most one
            // contact is selected; comparing by identity works because the tags hold beans from
            // this same list.
            case R.id.iv_select:
                PhoneContactBean contactBean = (PhoneContactBean) view.getTag();
                for (PhoneContactBean bean : contacts) {
                    if (bean == contactBean) {
                        bean.selected = 1;
                    } else {
                        bean.selected = 0;
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_commit:
                // With nothing selected a toast is shown and the screen stays open.
                PhoneContactBean selectedBean = getSelectedContact();
                if (selectedBean != null) {
                    ContactSelectedBean selected = new ContactSelectedBean();
                    selected.mobileNumber = selectedBean.getPhoneNum();
                    selected.name = selectedBean.getDisplayName();
                    Intent intent = new Intent();
                    intent.putExtra("SELECTED_CONTACT", selected);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showToast("请选择联系人");
                }
                break;
        }
    }

    /**
     * Returns the first bean marked 1, or null when none is; onClick keeps at most one marked.
     */
    private PhoneContactBean getSelectedContact() {
        for (PhoneContactBean bean : contacts) {
            if (bean.selected == 1) {
                return bean;
            }
        }
        return null;
    }

    @Override
    protected void setListener() {
        // The row select icons are not wired here; the adapter sets this activity as their
        // listener in getView.
        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        backButton.setVisibility(View.VISIBLE);
        ViewHelper.of(backButton).setVisibility(R.id.text_left, View.GONE).setText(R.id.text_back, "").setVisibility(R.id.text_back, View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("选择手机联系人");

        // The list is not returned here; it arrives later through ContactLoadCallback.onLoaded.
        contactLoader = ContactLoader.create(this);// 实例化加载类
        contactLoader.setCallback(new ContactLoadCallback());// 注册回调方法
        // 获取通讯录列表
        contactLoader.load();//执行查询
    }

    /**
     * 显示联系人列表
     */
    private void showContacts(List<PhoneContactBean> list) {
        // The list is cleared and refilled in place and a new adapter is built, so the letter
        // index is recomputed from the new contacts.
        contacts.clear();
        contacts.addAll(list);
        adapter = new PhoneContactAdapter(PhoneContactSelectActivity.this, contacts, alphabeticBar, contactList, positionText);
        contactList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        alphabeticBar.setVisibility(View.VISIBLE);
        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // At the top of the list the bar shows "#" and at the bottom the value below is
                // set. Otherwise the bar takes the first character of the first visible contact's
                // sort key, without the adapter's upper-casing or "#" fallback.
                PhoneContactBean firstContact = (PhoneContactBean) view.getItemAtPosition(firstVisibleItem);
                // This test runs first, so a list short enough to fit on one screen always shows
                // "#".
                if (firstVisibleItem == 0) {
                    alphabeticBar.setCurrentLetter("#");
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    alphabeticBar.setCurrentLetter("");
                } else if (firstContact != null && firstContact.sortKey != null && firstContact.sortKey.length() > 0) {
                    alphabeticBar.setCurrentLetter(firstContact.sortKey.substring(0, 1));
                }
            }
        });
    }

    /**
     * 查询联系人的回调
     */
    private class ContactLoadCallback implements ContactLoader.Callback {

        @Override
        public void onLoaded(List list) {
            if (hasContactsPermission()) {
                if (list.size() > 0) {
                    contactContainer.setVisibility(View.VISIBLE);
                    errorContainer.setVisibility(View.GONE);
                    commitButton.setVisibility(View.VISIBLE);
                    showContacts(list);
                } else {// 联系人通讯录为空
                    contactContainer.setVisibility(View.GONE);
                    commitButton.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.contact_no_people);
                    errorText.setText(getString(R.string.err_contact_empty));
                    errorTipText.setText(getString(R.string.err_contact_tip2));
                }
            } else {// 没有通讯录权限
                contactContainer.setVisibility(View.GONE);
                commitButton.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.contact_no_access);
                errorText.setText(getString(R.string.err_contact_limit));
                errorTipText.setText(getString(R.string.err_contact_tip1));
            }
        }
    }

    /**
     * 判断联系人读取的权限
     *
     * @return 是否有读取联系人的权限
     */
    private boolean hasContactsPermission() {
        return AppUtils2.hasPermission(this, Manifest.permission.READ_CONTACTS);
    }

    @Override
    public void refresh(Object... param) {

    }
}
