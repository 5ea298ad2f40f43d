/*
 * Shows the app's permission list as seven SetPrivacyBean rows: camera, microphone, album,
 * contacts, location, notifications and calendar. SetPrivacyAdapter renders them in a vertical
 * RecyclerView. findViewById sets up the list, and sets up the navigation bar through ViewHelper,
 * whose left button finishes the activity. The adapter is rebuilt on every onResume, so each row's
 * checkPermission result is taken again whenever the screen returns, for example after the user
 * changes a permission in system settings.
 */
package com.ralvodor.module.setting.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.SetPrivacyBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.adapter.SetPrivacyAdapter;

import java.util.ArrayList;
import java.util.List;

public class SetPrivacyActivity extends FrameBaseActivity {

    /**
     * Package-private; set in findViewById and given a new adapter on every onResume.
     */
    RecyclerView settingList;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_set_privacy);
    }

    /* *
     * 控件绑定&初始化
     */
    @Override
    protected void findViewById() {
        settingList = (RecyclerView) findViewById(R.id.setting_list);
        // A RecyclerView lays out no rows until it has a layout manager, so this must be set
        // before any adapter is attached.
        settingList.setLayoutManager(new LinearLayoutManager(this));

        // ViewHelper acts on rootView from the base activity. The chained calls show the left
        // button, label it with the shared back string, make it finish this screen, and set the
        // centre title.
        ViewHelper.of(rootView)
                .setVisible(com.ralvodor.wallet.R.id.navi_bar_leftbtn, true)
                .setTextRes(com.ralvodor.wallet.R.id.text_back, com.ralvodor.wallet.R.string.back)
                .setOnClickListener(com.ralvodor.wallet.R.id.navi_bar_leftbtn, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        finish();
                    }
                })
                .setTextRes(com.ralvodor.wallet.R.id.title_bar_center_text, R.string.setting_set_privacy);
    }

    @Override
    protected void onResume() {
        // The list and adapter are built here rather than in findViewById, so permissions granted
        // or revoked while the user was away are read again; the adapter is set before
        // super.onResume.
        settingList.setAdapter(new SetPrivacyAdapter(this, buildPrivacyList()));
        super.onResume();
    }

    /**
     * Each bean gets a title, a description and a permission type, then checkPermission(this) with
     * this activity as context. The add order is the display order, from Camera first to Calendar
     * last.
     */
    private List<SetPrivacyBean> buildPrivacyList() {
        List<SetPrivacyBean> list = new ArrayList<>();
        list.add(new SetPrivacyBean()
                .setTitle(getString(R.string.set_privacy1_title))
                .setDesc(getString(R.string.set_privacy1_desc))
                .setPermission(SetPrivacyBean.PermissionType.Camera)
                .checkPermission(this));
        list.add(new SetPrivacyBean()
                .setTitle(getString(R.string.set_privacy2_title))
                .setDesc(getString(R.string.set_privacy2_desc))
                .setPermission(SetPrivacyBean.PermissionType.Microphone)
                .checkPermission(this));
        list.add(new SetPrivacyBean()
                .setTitle(getString(R.string.set_privacy3_title))
                .setDesc(getString(R.string.set_privacy3_desc))
                .setPermission(SetPrivacyBean.PermissionType.Album)
                .checkPermission(this));
        list.add(new SetPrivacyBean()
                .setTitle(getString(R.string.set_privacy4_title))
                .setDesc(getString(R.string.set_privacy4_desc))
                .setPermission(SetPrivacyBean.PermissionType.Contact)
                .checkPermission(this));
        list.add(new SetPrivacyBean()
                .setTitle(getString(R.string.set_privacy5_title))
                .setDesc(getString(R.string.set_privacy5_desc))
                .setPermission(SetPrivacyBean.PermissionType.Location)
                .checkPermission(this));
        list.add(new SetPrivacyBean()
                .setTitle(getString(R.string.set_privacy6_title))
                .setDesc(getString(R.string.set_privacy6_desc))
                .setPermission(SetPrivacyBean.PermissionType.Notification)
                .checkPermission(this));
        list.add(new SetPrivacyBean()
                .setTitle(getString(R.string.set_privacy7_title))
                .setDesc(getString(R.string.set_privacy7_desc))
                .setPermission(SetPrivacyBean.PermissionType.Calendar)
                .checkPermission(this));
        return list;
    }

    /* *
     * 监听器初始化
     */
    @Override
    protected void setListener() {

    }

    @Override
    protected void processBiz() {

    }

    @Override
    public void refresh(Object... params) {
    }

    /* *
     * 点击事件
     */
    @Override
    public void onClick(final View v) {

    }


}
