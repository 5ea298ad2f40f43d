/*
 * Completes registration by collecting a nickname and password for the mobile and vcode passed in
 * the intent. On OK, checkData validates both fields and submitPassword posts all four values. On
 * success the activity stores the mobile, clears login info, opens LoginActivity with the password
 * and finishes. The two clear buttons share the btn_cancel id and are told apart by view tags set
 * in setListener. The same TAG values go to each FieldClearWatcher, so a tag selects both the
 * button and the field. The back button and the system back key both go through a lazily built
 * confirm dialog.
 */
package com.ralvodor.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.RegisterAddParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.DialogClickListener;
import app.data.prefs.SharedPrefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 设置昵称和登录密码页面 */
public class PasswordSettingAct extends FrameBaseActivity {

  /**
   * The masked and plain variants of text input; togglePasswordVisible swaps the password field
   * between them.
   */
  private static final int INPUT_TYPE_HIDDEN =
          InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
  private static final int INPUT_TYPE_VISIBLE =
          InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT;
  /**
   * Used both as the clear buttons' view tags and as FieldClearWatcher indexes, so each value must
   * stay unique.
   */
  private static final int TAG_NICKNAME = 1;
  private static final int TAG_PASSWORD = 2;

  private EditText nicknameInput;
  private EditText passwordInput;
  private View backButton;
  private Button okButton;
  private ImageView eyeIcon;
  /**
   * togglePasswordVisible is the only writer, which keeps this flag in step with the eye icon and
   * the input type.
   */
  private boolean passwordVisible = false;
  /**
   * Built on first use in showExitDialog and reused afterwards.
   */
  private DialogConfirmBean confirmDialog;

  /**
   * processBiz overwrites these with the intent extras, which are null when the extra is absent.
   */
  private String mobile = "", vcode = "";
  private View passwordClear, nicknameClear;


  @Override
  protected void loadLayout() {
    setContentView(R.layout.activity_password_setting);
  }


  @Override
  protected void findViewById() {
    backButton = mFindViewById(com.ralvodor.wallet.R.id.tv_back);
    nicknameInput = (EditText) mFindViewById(mFindViewById(R.id.edit_nickname), com.ralvodor.wallet.R.id.edit_content);
    nicknameClear = mFindViewById(mFindViewById(R.id.edit_nickname), com.ralvodor.wallet.R.id.btn_cancel);

    passwordInput = (EditText) mFindViewById(mFindViewById(R.id.edit_pwd), com.ralvodor.wallet.R.id.edit_content);
    passwordClear = mFindViewById(mFindViewById(R.id.edit_pwd), com.ralvodor.wallet.R.id.btn_cancel);

    eyeIcon = (ImageView) mFindViewById(com.ralvodor.wallet.R.id.iv_icon);
    okButton = (Button) mFindViewById(com.ralvodor.wallet.R.id.btn_ok);
    // 昵称输入的文字长度只能是10
    InputFilter[] nickFilter = {new InputFilter.LengthFilter(10)};
    nicknameInput.setFilters(nickFilter);
    nicknameInput.setHint(R.string.set_login_nickname_hint);
    nicknameInput.addTextChangedListener(new FieldClearWatcher(TAG_NICKNAME));
    // The 16-character cap matches the upper bound in checkData; the 6-character minimum is
    // enforced only on submit.
    InputFilter[] pwdFilter = {new InputFilter.LengthFilter(16)};
    passwordInput.setFilters(pwdFilter);
    passwordInput.setHint(R.string.set_login_password_hint);
    passwordInput.addTextChangedListener(new FieldClearWatcher(TAG_PASSWORD));
    // Applies the initial hidden state, so the field starts masked and shows the pwd_visible_icon.
    togglePasswordVisible(passwordVisible);
  }

  private void togglePasswordVisible(boolean visible) {
    eyeIcon.setImageResource(visible ? R.drawable.pwd_unvisible_icon : R.drawable.pwd_visible_icon);
    passwordInput.setInputType(visible ? INPUT_TYPE_VISIBLE : INPUT_TYPE_HIDDEN);
    // Puts the cursor back at the end of the text after the input type changes, so typing
    // continues where it left off.
    passwordInput.setSelection(passwordInput.getText().toString().length());
    passwordVisible = visible;
  }

  @Override
  protected void setListener() {
    eyeIcon.setOnClickListener(this);
    okButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    nicknameClear.setOnClickListener(this);
    // The tag must be set because onClick casts getTag to Integer to tell the two clear buttons
    // apart.
    nicknameClear.setTag(TAG_NICKNAME);
    passwordClear.setOnClickListener(this);
    passwordClear.setTag(TAG_PASSWORD);
  }


  @Override
  protected void processBiz() {
    Intent intent = getIntent();
    mobile = intent.getStringExtra("mobile");
    vcode = intent.getStringExtra("vcode");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case com.ralvodor.wallet.R.id.btn_cancel:
        int tag = (Integer) v.getTag();
        if (tag == TAG_NICKNAME) {
          nicknameInput.setText("");
        } else if (tag == TAG_PASSWORD) {
          passwordInput.setText("");
        }
        break;
      case com.ralvodor.wallet.R.id.iv_icon:
        togglePasswordVisible(!passwordVisible);
        break;
      case com.ralvodor.wallet.R.id.tv_back:
        showExitDialog();
        break;
      case com.ralvodor.wallet.R.id.btn_ok:
        String nickname = nicknameInput.getText().toString();
        String password = passwordInput.getText().toString();
        // There is no network check or progress dialog here; network failures surface through the
        // callback's onFailure.
        if (checkData(this, nickname, password)) {
          submitPassword(nickname, password);
        }
        break;
      default:
        break;
    }
  }

  private void submitPassword(String nick, String password) {
    RequestParams params = new RequestParams();
    params.put("mobile", mobile);
    params.put("vcode", vcode);
    params.put("nick", nick);
    params.put("password", password);
    // A POST, so the password travels in the form body, not in the URL.
    HttpManager.getInstance().requestServer3(R.string.teacher_account_register_add, params,
        new HttpCallback() {
          @Override
          public void onSuccess(int requestCode, String response) {
            RegisterAddParseBean bean = GsonUtil.fromJson(response, RegisterAddParseBean.class);
            // A response that is not successful shows the server's errmsg, one that cannot be
            // parsed a general failure toast; either leaves the page open.
            if (bean != null && bean.isSuccess()) {
              ToastUtils.showLong(R.string.register_sucess_tip);
              // 记住最新的手机号
              SharedPrefs.putString("mobile", mobile);
              AppUtils.clearLoginInfo();
              Intent intent = new Intent(PasswordSettingAct.this, LoginActivity.class);
              intent.putExtra("logout", true);
              // The password the user just entered is handed to the login screen.
              intent.putExtra("password", password);
              startActivity(intent);
              // Finishing removes this page, so back from the login screen does not return to it.
              PasswordSettingAct.this.finish();
            } else if (bean != null && !TextUtils.isEmpty(bean.errmsg)) {
              ToastUtils.showShort(bean.errmsg);
            } else {
              ToastUtils.showShort(com.ralvodor.wallet.R.string.bm_request_fail_tip);
            }
          }

          @Override
          public void onFailure(int requestCode, Throwable t) {
            // A transport failure shows the general failure toast and leaves the page open for a
            // retry.
            ToastUtils.showShort(com.ralvodor.wallet.R.string.bm_request_fail_tip);
          }
        });
  }

  private void showExitDialog() {
    if (confirmDialog == null) {
      confirmDialog = new DialogConfirmBean();
      confirmDialog.mContent = getResources().getString(R.string.register_unfinish_tip);
      confirmDialog.mOnClickBtn = new DialogClickListener() {
        @Override
        public void onBtnClick(View dialog, int which) {
          // Only button 1 leaves the page; any other button keeps the user on the form.
          if (which == 1) {
            PasswordSettingAct.this.finish();
          }
        }
      };
    }

    showDialogConfirm(confirmDialog);
  }

  /**
   * The system back key is routed through the same confirmation, so back never leaves this page
   * directly.
   */
  @Override
  public void onBackPressed() {
    showExitDialog();
  }

  /**
   * Checks run in order and stop at the first failure: nick empty, nick containing whitespace,
   * nick length outside 2–10, password empty, password containing Chinese characters, password
   * length outside 6–16. For example, "ab c" fails the whitespace check and "a" fails the length
   * check.
   */
  public boolean checkData(Context context, String nick, String password) {

    if (TextUtils.isEmpty(nick)) {
      ToastUtils.showShort(R.string.nickname_is_empty);
      return false;
    }
    // matches requires the whole string to match, so a single space, tab or newline anywhere makes
    // the nick fail.
    if (!nick.matches("\\S+")) {
      ToastUtils.showShort(R.string.nickname_blank_space_exist);
      return false;
    }
    if (nick.length() < 2 || nick.length() > 10) {
      ToastUtils.showLong(R.string.nickname_is_illegal);
      return false;
    }
    if (TextUtils.isEmpty(password)) {
      ToastUtils.showShort( R.string.login_password_empty);
      return false;
    }
    if (containsChinese(password)) {
      ToastUtils.showShort(R.string.password_chinese_exist);
      return false;
    }
    if (password.length() < 6 || password.length() > 16) {
      ToastUtils.showLong(R.string.signuppassword_err3);
      return false;
    }
    return true;
  }

  private boolean containsChinese(String password) {
    // The range U+4E00–U+9FA5 covers the CJK unified ideographs, and find returns true on the
    // first such character, so "abc中" is rejected.
    Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
    Matcher m = p.matcher(password);
    return m.find();
  }

  @Override
  public void refresh(Object... datas) {

  }

  private final class FieldClearWatcher implements TextWatcher {

    /**
     * The index is fixed at construction; -1 matches neither case, so such a watcher would change
     * nothing.
     */
    private int index = -1;

    public FieldClearWatcher(int index) {
      this.index = index;
    }

    public void afterTextChanged(Editable text) {
      String inputContent = text.toString();
      boolean visible = !TextUtils.isEmpty(inputContent);
      switch (index) {
        case TAG_NICKNAME:
          nicknameClear.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
          break;
        case TAG_PASSWORD:
          passwordClear.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
          break;
        default:
          break;
      }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

  }

}
