/*
 * Shows a small account page with the user's stored mobile number and a password row, with title
 * colours taken from SkinManager. Both rows reuse the same child ids (tv_item, tv_right,
 * tv_right_icon, tv_num, tv_circle_dot), so each ViewHelper is scoped to its own row view. Only a
 * tap on the password row leads anywhere, opening SettingChangePasswordActivity. The back button
 * finishes the screen.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.data.prefs.SharedPrefs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.IntentUtils;

public class HongyingSetpwdActivity extends FrameBaseActivity {

  @Override
  protected void loadLayout() {
    setContentView(R.layout.activity_hongying_setpwd);
  }

  @Override
  protected void findViewById() {
    int color = SkinManager.getTitleBarColor(this);
    int textColor = SkinManager.getTitleTextColor(this);
    setStatusBarColor(color);
    ViewHelper.with(rootView)
        .setTextRes(R.id.title_bar_center_text, R.string.setting_password)
        .setTextColor(R.id.title_bar_center_text, textColor)
        .setTextColor(R.id.text_left, textColor)
        .setTextColor(R.id.text_back, textColor)
        .setTextRes(R.id.text_back, R.string.back)

        .setBackgroundColor(R.id.rel_title_bar, color)

        .setVisible(R.id.navi_bar_leftbtn, true)
        .setOnClickListener(R.id.navi_bar_leftbtn, new View.OnClickListener() {
          @Override public void onClick(View v) {
            finish();
          }
        })
    ;

    // getView returns the row's tv_right text view, so rel_phone holds that child, not the row
    // itself.
    View rel_phone = ViewHelper.with(findViewById(R.id.rel_phone))
        .setOnClickListener(R.id.rel_phone, this)
        .setVisibility(R.id.tv_right_icon, View.INVISIBLE)
        .setVisible(R.id.tv_num, false)
        .setVisible(R.id.tv_circle_dot, false)
        .setTextRes(R.id.tv_item, R.string.hongying_setting_mobile)
        .setText(R.id.tv_right, SharedPrefs.getString("mobile", ""))
        .getView(R.id.tv_right)
        ;

    // The icon is made INVISIBLE, which keeps its space, and the value's right margin is cleared.
    // The margin is only cleared when the value sits in a RelativeLayout.
    ViewGroup.LayoutParams params = rel_phone.getLayoutParams();
    if (params instanceof RelativeLayout.LayoutParams) {
      ((RelativeLayout.LayoutParams) params).rightMargin = 0;
    }
    // Setting the params back makes the margin change apply on the next layout pass.
    rel_phone.setLayoutParams(params);

    ViewHelper.with(findViewById(R.id.rel_password))
        .setOnClickListener(R.id.rel_password, this)
        .setVisibility(R.id.tv_right_icon, View.VISIBLE)
        .setVisible(R.id.tv_num, false)
        .setVisible(R.id.tv_circle_dot, false)
        .setTextRes(R.id.tv_item, R.string.setting_password)
    ;

  }

  @Override
  protected void setListener() {
  }

  @Override
  protected void processBiz() {
  }

  @Override
  public void onClick(View v) {
    // Taps that ClickGuard reports as too quick are dropped before any row is handled.
    if (ClickGuard.isFastClick()) {
      return;
    }
    switch (v.getId()) {
      // The phone row is registered as a click target but has no case here, so its taps end in the
      // default branch.
      case R.id.rel_password:
        openChangePassword();
        break;

      default:
        break;
    }
  }

  /**
   * 修改密码
   */
  private void openChangePassword() {
    Intent intent = new Intent();
    intent.setClass(this, SettingChangePasswordActivity.class);
    // Passes the localised back label under the key "backString".
    intent.putExtra("backString", getString(R.string.back));
    IntentUtils.startActivity(this, intent);
  }

  @Override
  public void refresh(Object... params) {
  }

}
