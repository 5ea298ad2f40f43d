/*
 * Lists the contacts a certified teacher can call for free, with a header showing remaining free
 * time, and links to history, phone contacts, update, about and gift exchange, each opened through
 * the presenter. Startup asks for contact-read permission on API 23 and up; processBiz only loads
 * once that is granted and the stored CERTIFIED_TEACHER flag is positive, otherwise it toasts and
 * returns or finishes. The presenter answers through setContactList, setUpdateView and
 * setRemainTimes. The activity registers on the event bus from loadLayout to onDestroy, so a
 * hang-up seen by FreeCallActivity triggers a fresh query here.
 */
package com.ralvodor.module.freecall.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bean.FreeCallHandUpEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.freecall.adapter.FreeCallContactAdapter;
import com.ralvodor.module.freecall.view.FreeCallContactView;
import com.ralvodor.module.freecall.presenter.FreeCallQueryPresenter;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.activity.PermissionCallback;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.RoundProgressBar;
import com.ralvodor.view.TextFont;

import java.util.ArrayList;
import java.util.List;

public class FreeCallCenterActivity extends BaseMvpActivity<FreeCallContactView, FreeCallQueryPresenter> implements FreeCallContactView {

    private View backButton;
    private Button commitButton;
    private RoundProgressBar remainProgress;
    private TextView titleText;
    private TextFont aboutText;
    private TextView exchangeText;
    private ListView friendListView;
    private RelativeLayout contactEntryLayout;
    private RelativeLayout normalTopLayout;
    private FreeCallContactAdapter contactAdapter;
    private RelativeLayout updateTopLayout;
    private RoundButton updateButton;
    /**
     * Parent contacts as last delivered by the presenter; each is flagged isParent.
     */
    private ArrayList<FreeCallContactBean> parentContacts;
    private ArrayList<FreeCallContactBean> mainContacts;
    /**
     * The list the adapter shows; may be the same object as mainContacts after merging.
     */
    private List<FreeCallContactBean> displayedContacts;
    private RelativeLayout emptyLayout;
    private View headerView;
    private View footerView;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_freecall_center);
        // Registered here and unregistered in onDestroy, so onEvent can fire while the activity
        // exists.
        EventBus.register(this);
    }

    @Override
    protected void findViewById() {
        // Header and footer are inflated without a parent; the header is added to the list in
        // processBiz.
        headerView = getLayoutInflater().inflate(R.layout.activity_freecall_center_top_header, null);
        footerView = getLayoutInflater().inflate(R.layout.activity_freecall_center_empty_tip_foot, null);
        contactEntryLayout = (RelativeLayout) headerView.findViewById(R.id.rel_free_call_contact);
        commitButton = (Button) findViewById(com.ralvodor.wallet.R.id.btn_commit);
        commitButton.setVisibility(View.VISIBLE);
        backButton = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        backButton.setVisibility(View.VISIBLE);
        aboutText = (TextFont) headerView.findViewById(R.id.tv_about_freecall);
        exchangeText = (TextView) headerView.findViewById(R.id.tv_exchange_freecall);
        remainProgress = (RoundProgressBar) headerView.findViewById(R.id.free_calll_round_progress);
        titleText = (TextView) findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
        updateButton = (RoundButton) headerView.findViewById(R.id.btn_update);
        normalTopLayout = (RelativeLayout) headerView.findViewById(R.id.rel_freecall_top_normal);
        updateTopLayout = (RelativeLayout) headerView.findViewById(R.id.rel_freecall_top_update);
        emptyLayout = (RelativeLayout) findViewById(R.id.rel_friend_list_empty);
        friendListView = (ListView) findViewById(R.id.lv_friend);
        AppUtils.bindScrollToTop(findViewById(com.ralvodor.wallet.R.id.rel_top), friendListView);
        // The runtime request exists only on API 23 and up, and is made only while access is
        // missing. A grant in the prompt runs processBiz again so the data loads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
            PermissionManager.getInstance().request(this, permissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                    processBiz();
                }

                @Override
                public void onDenied(String permission) {
                }
            });
        }

    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        contactEntryLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the non-selectable header, so position 1 maps to
                // displayedContacts index 0 and position 0 is skipped.
                LogUtil.debug("ciick position:" + position);
                // 减去列表头
                final int listPos = position - 1;
                if (listPos >= 0) {
                    LogUtil.debug("ciick item:" + displayedContacts.get(listPos));
                    FreeCallContactBean contactBean = displayedContacts.get(listPos);
                    String contactMobile = contactBean.mobile;
                    // The signed-in user's stored number must pass ViewUtils.isMobile before the
                    // contact's is checked; each failure gets its own toast.
                    String curUserMobile = SharedPrefs.getString("mobile", "");
                    if (ViewUtils.isMobile(curUserMobile)) {
                        if (ViewUtils.isMobile(contactMobile)) {
                            Intent intent = new Intent();
                            // FreeCallActivity reads the contact back from this key.
                            intent.putExtra("FREE_CALL_ACTION", contactBean);
                            intent.setClass(FreeCallCenterActivity.this, FreeCallActivity.class);
                            IntentUtils.startActivity(FreeCallCenterActivity.this, intent);
                        } else {
                            ToastUtils.show(R.string.freecall_illegal_mobile);
                        }
                    } else {
                        ToastUtils.show(R.string.freecall_illegal_user_mobile);
                    }
                }
            }
        });
        updateButton.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        exchangeText.setOnClickListener(this);


    }

    @Override
    protected void processBiz() {
        boolean hasContactsPermission = PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_CONTACTS);
        // On API 23 and up data loading stops until the permission is granted; the grant callback
        // re-enters this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasContactsPermission) {
            ToastUtils.show("您没有允许该应用读取通讯录的权限");
            return;
        }
        // Only a positive stored CERTIFIED_TEACHER value unlocks the screen; 0 or a missing value
        // shows a toast and closes it.
        if (SharedPrefs.getInt("CERTIFIED_TEACHER", 0) > 0) {
            titleText.setText(getString(R.string.freecall_title));
            commitButton.setText(getString(R.string.freecall_history_title));
            // Header is added with isSelectable false, which is why item clicks subtract one.
            friendListView.addHeaderView(headerView, null, false);
            // Its results arrive through setContactList, setUpdateView or setRemainTimes.
            mPresenter.queryFreeCall(this, false);
        } else {
            ToastUtils.show(R.string.freecall_no_permission);
            finish();
        }
    }

    @Override
    public void refresh(Object... object) {

    }

    @Override
    public void setReTryView() {

    }

    @Override
    public void showLoadingView() {

    }

    @Override
    public void stopLoadingView() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                finish();
                break;
            case com.ralvodor.wallet.R.id.btn_commit:
                mPresenter.openHistory();
                break;
            case R.id.rel_free_call_contact:
                mPresenter.openContactList();
                break;
            case R.id.btn_update:
                mPresenter.openUpdate();
                break;
            case R.id.tv_about_freecall:
                mPresenter.openAbout();
                break;
            case R.id.tv_exchange_freecall:
                mPresenter.openGiftExchange();
                break;
        }
    }

    /**
     * 设置剩余免费通话时长的进度条
     */
    @Override
    public void setRemainTimes(int remaintimes) {
        // The bar's maximum becomes the remaining amount with progress 0; 30 remaining gives max
        // 30, progress 0.
        remainProgress.setMax(remaintimes);
        remainProgress.setProgress(0);
    }

    @Override
    public void setContactList(List<FreeCallContactBean> contacts, List<FreeCallContactBean> parents) {
        // Casts require the presenter to pass ArrayList instances.
        mainContacts = (ArrayList<FreeCallContactBean>) contacts;
        parentContacts = (ArrayList<FreeCallContactBean>) parents;
        // Empty default kept when both lists are null or empty.
        displayedContacts = new ArrayList<FreeCallContactBean>() {};
        if (mainContacts != null && mainContacts.size() > 0) {
            // Flags the first entry of each group to show a section tag and hides the divider
            // below its last entry.
            mainContacts.get(0).showTag = true;
            mainContacts.get(mainContacts.size() - 1).showDivider = false;
        }
        if (parentContacts != null && parentContacts.size() > 0) {
            for (FreeCallContactBean contact : parentContacts) {
                contact.isParent = true;
            }
            parentContacts.get(0).showTag = true;
            parentContacts.get(parentContacts.size() - 1).showDivider = false;
        }
        if (mainContacts != null && mainContacts.size() > 0) {

            if (parentContacts != null && parentContacts.size() > 0) {
                // Parents are appended onto the main list itself. With 3 main and 2 parent
                // contacts the list holds 5, tags sit at indexes 0 and 3, and dividers are hidden
                // at 2 and 4.
                mainContacts.addAll(parentContacts);
            }
            displayedContacts = mainContacts;
        } else {
            if (parentContacts != null && parentContacts.size() > 0) {
                displayedContacts = parentContacts;
            }
        }
        updateTopLayout.setVisibility(View.GONE);
        normalTopLayout.setVisibility(View.VISIBLE);
        // A new adapter is made on every delivery rather than updating the old one.
        contactAdapter = new FreeCallContactAdapter(this, displayedContacts);
        friendListView.setAdapter(contactAdapter);
    }

    @Override
    public void setUpdateView() {
        // Shows the update header instead of the normal one, keeping whatever contacts were last
        // displayed.
        updateTopLayout.setVisibility(View.VISIBLE);
        normalTopLayout.setVisibility(View.GONE);
        contactAdapter = new FreeCallContactAdapter(this, displayedContacts);
        friendListView.setAdapter(contactAdapter);
    }


    @Override
    public void showToast(String messaging) {
        ToastUtils.show(messaging);
    }

    @Override
    public void showToast(int res) {
        ToastUtils.showRes(res);
    }

    /**
     * Called through the event bus when FreeCallActivity's listener sees the line go idle, so
     * remaining time and contacts refresh after a call.
     */
    public void onEvent(FreeCallHandUpEvent event) {
        LogUtil.debug("免费电话挂断，刷新免费电话界面数据");
        mPresenter.queryFreeCall(this, false);
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public FreeCallQueryPresenter initPresenter() {
        return new FreeCallQueryPresenter();
    }
}
