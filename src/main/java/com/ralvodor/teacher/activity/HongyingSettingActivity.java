/*
 * Presents a settings sheet for the home web screen: avatar, mobile number, about page and logout,
 * with title colours from SkinManager. The sheet slides in from the bottom in loadLayout and out
 * again in finish. findViewById builds each row and keeps the avatar ImageView; processBiz creates
 * the SettingPresenter that logout needs; onClick routes row taps. An avatar tap opens a two-item
 * ListDialog leading to BigImageActivity or MediaSelectActivity, and a later AvatarChangedEvent
 * updates the view and the stored photo path.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.data.prefs.SharedPrefs;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.event.AvatarChangedEvent;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.setting.presenter.SettingPresenter;
import com.ralvodor.module.setting.view.AboutBeiliaoAty;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ListDialog;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HongyingSettingActivity extends FrameBaseActivity {

  /**
   * Created in processBiz and used only by the logout row.
   */
  private SettingPresenter logoutHelper;
  /**
   * Kept from findViewById so onEvent can draw the new avatar without looking the view up again.
   */
  private ImageView avatarView;

  @Override
  protected void loadLayout() {
    // Set before setContentView so the sheet enters from the bottom. finish plays the matching
    // exit animation.
    this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    setContentView(R.layout.activity_hongying_setting);
  }

  @Override
  protected void findViewById() {
    int color = SkinManager.getTitleBarColor(this);
    int textColor = SkinManager.getTitleTextColor(this);
    setStatusBarColor(color);
    ViewHelper.with(rootView)
        .setTextRes(R.id.title_bar_center_text, R.string.classchat_shezhi)
        .setTextColor(R.id.title_bar_center_text, textColor)
        .setTextColor(R.id.text_left, textColor)
        .setTextColor(R.id.text_back, textColor)
        .setVisible(R.id.text_left, false)
        .setTextRes(R.id.text_back, R.string.close)

        .setBackgroundColor(R.id.rel_title_bar, color)

        .setVisible(R.id.navi_bar_leftbtn, true)
        .setOnClickListener(R.id.navi_bar_leftbtn, new View.OnClickListener() {
          @Override public void onClick(View v) {
            finish();
          }
        })
    ;
    // Loads the stored photo value. When none is stored, an empty string is passed to setImageUrl.
    avatarView = (ImageView) ViewHelper.with(findViewById(R.id.rel_avatar))
        .setTextRes(R.id.tv_item, R.string.hongying_setting_avatar)
        .setImageUrl(R.id.avatar, SharedPrefs.getString("photo", ""))
        .setOnClickListener(R.id.rel_avatar, this)
        .getView(R.id.avatar)
        ;

    ViewHelper.with(findViewById(R.id.rel_phone))
        .setOnClickListener(R.id.rel_phone, this)
        .setVisibility(R.id.tv_right_icon, View.VISIBLE)
        .setVisible(R.id.tv_num, false)
        .setVisible(R.id.tv_circle_dot, false)
        .setTextRes(R.id.tv_item, R.string.hongying_setting_mobile)
        .setText(R.id.tv_right, SharedPrefs.getString("mobile", ""))
    ;
    ViewHelper.with(findViewById(R.id.rel_about_beiliao))
        .setOnClickListener(R.id.rel_about_beiliao, this)
        .setVisibility(R.id.tv_right_icon, View.VISIBLE)
        .setVisible(R.id.tv_num, false)
        .setVisible(R.id.tv_circle_dot, false)
        .setTextRes(R.id.tv_item, R.string.setting_about_beiliao)
    ;

    // The logout row shows no arrow but keeps its space, because the icon is INVISIBLE rather than
    // gone.
    ViewHelper.with(findViewById(R.id.rel_login_out))
        .setOnClickListener(R.id.rel_login_out, this)
        .setVisibility(R.id.tv_right_icon, View.INVISIBLE)
        .setVisible(R.id.tv_num, false)
        .setVisible(R.id.tv_circle_dot, false)
        .setTextRes(R.id.tv_item, R.string.logout)
    ;

  }

  @Override
  protected void setListener() {
  }

  @Override
  protected void processBiz() {
    logoutHelper = new SettingPresenter(this);
  }

  @Override
  public void onClick(View v) {
    if (ClickGuard.isFastClick()) {
      return;
    }
    switch (v.getId()) {
      case R.id.rel_avatar:
        showAvatarDialog();
        break;

      case R.id.rel_phone:
        // The phone row opens the account page that lists the mobile number and the password
        // change entry.
        startActivity(new Intent(this, HongyingSetpwdActivity.class));
        break;

      case R.id.rel_about_beiliao:
        // An empty backText is passed to AboutBeiliaoAty.
        startActivity(new Intent(v.getContext(), AboutBeiliaoAty.class).putExtra("backText", ""));
        break;

      case R.id.rel_login_out:
        logoutHelper.confirmLogout();
        break;

      default:
        break;
    }
  }

  @Override
  public void finish() {
    super.finish();
    // Runs after super.finish so the bottom exit animation replaces the default transition,
    // including when the close button calls finish.
    this.overridePendingTransition(0, R.anim.push_bottom_out);
  }

  @Override
  public void refresh(Object... params) {
  }

  /**
   * 头像修改
   */
  private void showAvatarDialog() {
    ListDialog listDialog = new ListDialog(this);
    // List order fixes the dialog positions: index 0 shows the large avatar and index 1 changes
    // it, matching the switch below.
    List<String> list = Arrays.asList(getString(R.string.usersetting_big_avater), getString(R.string.usersetting_change_avater));
    listDialog.setItems(list);
    listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
      @Override
      public void onItemClick(View view, int postion) {
        // Any position other than 0 or 1 is ignored.
        switch (postion) {
          case 0:
            openBigAvatar(); // 弹出大图
            break;
          case 1:
            openMediaSelect();
            break;
        }
      }
    });
    ProgressDialogUtil.show(listDialog);
  }

  private void openBigAvatar() {
    String avatar = SharedPrefs.getString("photo", "");
    // With no stored photo there is nothing to enlarge, so the tap does nothing.
    if (TextUtils.isEmpty(avatar)) {
      return;
    }
    // BigImageActivity takes a list, so the single avatar is wrapped in one; position 0 selects
    // it.
    ArrayList<String> pictures = new ArrayList<>(Collections.singletonList(avatar));
    startActivity(new Intent()
        .setClass(this, BigImageActivity.class)
        .putExtra("pics", pictures)
        .putExtra("position", 0)
        .putExtra("from", true));
  }

  /**
   * 图片选择
   */
  private void openMediaSelect() {
    // Clears MediaCache first so the picker starts from an empty cache.
    MediaCache.clear();
    Intent intent = new Intent(this, MediaSelectActivity.class);
    intent.putExtra("select_mode", 0);
    // Allows one image, with select_mode 0 and isChangImg true passed as set.
    intent.putExtra("select_image_max", 1);
    intent.putExtra("isChangImg", true);
    IntentUtils.startActivity(this, intent);
  }

  /**
   * 刷新头像
   */
  public void onEvent(AvatarChangedEvent event) {
    String localFile = event.getPath();
    // A null path leaves the view, the prefs and the toast untouched.
    if (localFile != null) {
      ImageLoadHelper.loadHead(this, localFile, avatarView);
      // Storing the local path under "photo" means a later openBigAvatar shows the new picture.
      // The path is also kept under "user_photo_temp".
      SharedPrefs.putString("photo", localFile);
      SharedPrefs.putString("user_photo_temp", localFile);
      ToastUtils.show(R.string.userinfo_setting_success);
    }
  }

}
