/*
 * Leaves the four view-setup, listener, refresh and click hooks inherited from FrameBaseActivity
 * empty, so subclasses need override only what they use.
 */
package com.ralvodor.activity.base;

import android.view.View;

import com.ralvodor.activity.FrameBaseActivity;

public abstract class FrameMvpActivity extends FrameBaseActivity {

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {

    }
}
