/*
 * Hosts a notification tab screen: the fragment is built from the "kid", "classId" and "className"
 * intent extras, and the title bar shows that class name with a back button.
 */
package com.ralvodor.module.notification;

import android.support.v4.app.Fragment;

import com.ralvodor.fragment.notification.NotificationTabFragment;
import com.ralvodor.sharelibrary.base.FrameBaseFragmentActivity;

/**
 * <p>
 * 通知tab
 */
public class NotificationTabActivity extends FrameBaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // Extras that are absent reach the fragment as null.
        return NotificationTabFragment.newInstance(getIntent().getStringExtra("kid"),
                getIntent().getStringExtra("classId"),
                getIntent().getStringExtra("className"));
    }

    @Override
    protected void initTitleBar() {
        setTitleText(getIntent().getStringExtra("className"));
        setBackBtnVisible(true);
    }
}
