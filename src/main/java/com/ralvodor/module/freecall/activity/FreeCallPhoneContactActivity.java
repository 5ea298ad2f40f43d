/*
 * Lists the device's phone contacts under a search header with an alphabet side bar, and opens the
 * free-call screen for a tapped contact. Loading goes through the ContactLoader singleton. Its
 * callback checks the READ_CONTACTS permission and shows either the list or an error layout, then
 * dismisses the progress dialog opened in processBiz. Each edit of the search box posts a message
 * to a handler, which runs a search on the box's text at that moment. All-digit input matches
 * phone numbers; other input is turned into pinyin and matched against sort keys. The full list
 * stays in phoneContacts, and the single adapter is switched between it and the search results.
 */
package com.ralvodor.module.freecall.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.module.freecall.adapter.PhoneContactAdapter;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ContactLoader;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.PinyinUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.QuickAlphabeticBar;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FreeCallPhoneContactActivity extends FrameBaseActivity {
    private ListView contactListView;
    private PhoneContactAdapter contactAdapter;
    private QuickAlphabeticBar alphabeticBar;
    private RelativeLayout emptyLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout contactListLayout;
    private ImageView errorImage;
    private TextView errorText;
    private TextView errorTipText;
    private View naviLeftButton;
    private TextView titleText;
    private ContactLoader contactLoader;

    private View headerView;
    private EditText searchInput;
    private TextView searchHint;
    private Button cancelButton;
    private ImageView clearButton;
    private PhoneContactAdapter searchAdapter;
    /**
     * Full loaded contact list, null until the loader callback runs; search filters it and an
     * emptied search box points the adapter back at it.
     */
    private List<PhoneContactBean> phoneContacts;

    private final int MSG_SEARCH = 101;
    private final int MSG_REFRESH = 102;

    @SuppressLint("HandlerLeak")
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH:
                    String keyword = searchInput.getText().toString();
                    // Apostrophes are stripped first; input made only of apostrophes becomes empty
                    // and runs no search.
                    keyword = keyword.replaceAll("'", "");
                    LogUtil.d("keyword长度:" + keyword.length() + " keyword:" + keyword);
                    // Empty input runs no search; afterTextChanged restores the full list for that
                    // case itself.
                    if (keyword != null && keyword.length() > 0) {
                        search(keyword);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_freecall_phone_contact);
    }

    @Override
    protected void findViewById() {
        this.naviLeftButton = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        this.naviLeftButton.setVisibility(View.VISIBLE);

        this.titleText = (TextView)findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);

        this.contactListView = (ListView)findViewById(R.id.lv_freecall_phone_contact);
        this.alphabeticBar = (QuickAlphabeticBar)findViewById(R.id.fast_scroller);

        this.emptyLayout = (RelativeLayout)findViewById(R.id.rel_empty);
        this.errorLayout = (RelativeLayout)findViewById(R.id.rel_error);
        this.errorImage = (ImageView)findViewById(R.id.img_err);
        this.errorText = (TextView)findViewById(R.id.text_err);
        this.errorTipText = (TextView)findViewById(R.id.text_err_tip);
        this.contactListLayout = (RelativeLayout)findViewById(R.id.rel_contact_list);

        // The search box is inflated as a list header, so it scrolls with the contacts and takes
        // list position 0.
        this.headerView = View.inflate(this, R.layout.activity_freecall_phone_contact_head, null);
        this.searchInput = (EditText)headerView.findViewById(R.id.input_text);
        this.searchHint = (TextView)headerView.findViewById(com.ralvodor.wallet.R.id.text_search);
        this.clearButton = (ImageView)headerView.findViewById(R.id.btn_delete);
        this.cancelButton = (Button)headerView.findViewById(com.ralvodor.wallet.R.id.btn_cancel);

        this.contactListView.addHeaderView(headerView);

        View topLayout = findViewById(com.ralvodor.wallet.R.id.rel_top);
        AppUtils.bindTopBar(topLayout, contactListView);

    }


    @Override
    protected void setListener() {
        naviLeftButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the search header occupies the first position
                if (position < contactListView.getHeaderViewsCount()) {
                    return;
                }
                // Subtracts the one header added in findViewById: list position 3 maps to contacts
                // index 2.
                PhoneContactBean item = contactAdapter.getContacts().get(position - 1);
                LogUtil.d("click item:" + item);
                // Empty when no mobile is stored, which fails the check and shows the user-mobile
                // toast.
                String mobile = SharedPrefs.getString("mobile","");
                if(ViewUtils.isMobile(mobile)) {
                    if(ViewUtils.isMobile(item.phoneNum)) {
                        Intent intent = new Intent();
                        intent.putExtra("FREE_CALL_ACTION", item);
                        intent.setClass(FreeCallPhoneContactActivity.this, FreeCallActivity.class);
                        IntentUtils.startActivity(FreeCallPhoneContactActivity.this, intent);
                    }else{
                        ToastUtils.showToast(R.string.freecall_illegal_mobile);
                    }
                }else{
                    ToastUtils.showToast(R.string.freecall_illegal_user_mobile);
                }

            }
        });


        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchHint.setVisibility(View.GONE);
                    LogUtil.d("输入框获得焦点");
                } else {
                    searchHint.setVisibility(View.VISIBLE);
                    LogUtil.d("输入框失去焦点");
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d("afterTextChanged--》s.length()=" + s.length());
                // Searching goes through the handler rather than running here, so it runs after
                // this callback returns and reads whatever text the box holds then.
                searchHandler.sendEmptyMessage(MSG_SEARCH);
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    searchHint.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    searchHint.setVisibility(View.VISIBLE);
                    alphabeticBar.setVisibility(View.VISIBLE);
                    searchInput.requestFocus();
                    emptyLayout.setVisibility(View.GONE);
                    contactAdapter.setContacts(phoneContacts);
                    contactAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void processBiz() {
        titleText.setText(R.string.freecall_phone_contact_title);
        // Dismissed at the end of ContactLoadCallback.onContactsLoaded, on every branch.
        ProgressDialogUtil.showDialog(this, getString(com.ralvodor.wallet.R.string.loading));

        // The loader is shared through getInstance; setting the callback here replaces any earlier
        // one, so results reach this screen.
        contactLoader = ContactLoader.getInstance(this);
        contactLoader.setCallback(new ContactLoadCallback());
        contactLoader.load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_delete://清空搜索输入框
                // Setting empty text fires afterTextChanged, which restores the full list; focus
                // stays in the box.
                searchInput.setText("");
                searchInput.requestFocus();
                emptyLayout.setVisibility(View.GONE);
                alphabeticBar.setVisibility(View.VISIBLE);
                break;
            case com.ralvodor.wallet.R.id.btn_cancel://取消搜索
                searchInput.setText("");
                // Unlike clear, cancel drops focus, and the focus listener then shows the hint
                // again.
                searchInput.clearFocus();//失去焦点
                emptyLayout.setVisibility(View.GONE);
                alphabeticBar.setVisibility(View.VISIBLE);
                break;
        }
    }


    private class ContactLoadCallback implements ContactLoader.LoadCallback {
        @Override
        public void onContactsLoaded(List<PhoneContactBean> contacts) {
            cancelButton.setVisibility(View.GONE);
            if (hasContactPermission()) {
                // With permission granted but no contacts found, the same no-access error is shown
                // as when permission is missing.
                if (contacts.size() > 0) {
                    contactListLayout.setVisibility(View.VISIBLE);

                    emptyLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    phoneContacts = contacts;
                    showContacts(phoneContacts);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    contactListLayout.setVisibility(View.INVISIBLE);
                    errorImage.setImageResource(R.drawable.contact_no_access);
                    errorText.setText(getString(R.string.err_contact_limit));
                    errorTipText.setText(getString(R.string.err_contact_tip1));
                }
            } else {//读取联系人 权限受限
                errorLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                contactListLayout.setVisibility(View.INVISIBLE);
                errorImage.setImageResource(R.drawable.contact_no_access);
                errorText.setText(getString(R.string.err_contact_limit));
                errorTipText.setText(getString(R.string.err_contact_tip1));
            }

            ProgressDialogUtil.dismissDialog();
        }
    }

    private boolean hasContactPermission(){
        boolean flag = false;
        // Permission is checked by its manifest name string through AppUtils2.
        if (AppUtils2.checkPermission(this, "android.permission.READ_CONTACTS")) {
            flag = true;
        }
        return flag;
    }

    private void showContacts(List<PhoneContactBean> contacts){
        // A new adapter is built for each load; setupSideBar links the alphabet bar to the list
        // for fast scrolling.
        contactAdapter = new PhoneContactAdapter(this, contacts);
        contactAdapter.setupSideBar(contactListView, null, alphabeticBar);

        if (contactAdapter.getCount() > 0) {
            alphabeticBar.setVisibility(View.VISIBLE);
        } else {
            alphabeticBar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // Whatever the branches above set, the empty layout ends up hidden after a load.
        this.emptyLayout.setVisibility(View.INVISIBLE);
        this.cancelButton.setVisibility(View.GONE);
        contactListView.setAdapter(contactAdapter);
        // Positions the first contact (index equal to the header count) at the top, scrolling the
        // search header just out of view.
        contactListView.setSelectionFromTop(contactListView.getHeaderViewsCount(), 0);
        contactAdapter.notifyDataSetChanged();
    }

    private void search(String keyword) {
        List<PhoneContactBean> results = new ArrayList<PhoneContactBean>();
        if (phoneContacts != null) {
            // The pattern accepts digits only: "138" goes to the phone search, while "zh" or "1a"
            // go to the name search.
            boolean isPhoneNum = keyword.matches("^[0-9]*$");
            if (isPhoneNum) {
                results = searchByPhone(keyword);
            } else {
                results = searchByName(keyword);
            }
            LogUtil.d("搜索的联系人个数：" + results.size());
            alphabeticBar.setVisibility(View.GONE);
            if (results.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                // Results are sorted by PhoneContactBean's natural order; this needs the bean to
                // be Comparable.
                Collections.sort(results);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            contactAdapter.setContacts(results);
            contactAdapter.notifyDataSetChanged();
        } else {
            // With no contacts loaded yet there is nothing to filter, so the existing adapter is
            // just reattached.
            contactListView.setAdapter(contactAdapter);
        }

        // Focus is requested again after the list changes, so typing can continue in the header
        // box.
        searchInput.requestFocus();
    }

    private List<PhoneContactBean> searchByName(String keyword) {
        List<PhoneContactBean> results = new ArrayList<PhoneContactBean>();
        // Both sides are compared uppercased: the keyword after pinyin conversion, and the sort
        // key with all whitespace removed, so a sort key "ab cd" becomes "ABCD" and matches
        // keyword "bc".
        keyword = PinyinUtils.toPinyin(keyword).toUpperCase();
        for (PhoneContactBean item : phoneContacts) {
            if (item.sortKey.toUpperCase().replaceAll("\\s*", "").contains(keyword)) {
                results.add(item);
            }
        }
        return results;
    }

    private List<PhoneContactBean> searchByPhone(String keyword) {
        List<PhoneContactBean> results = new ArrayList<PhoneContactBean>();
        for (PhoneContactBean item : phoneContacts) {
            // Substring match anywhere in the number: keyword "12" matches "5551234".
            if (item.phoneNum.contains(keyword)) {
                results.add(item);
            }
        }
        return results;
    }

    @Override
    public void refresh(Object... args) {
    }
}
