/*
 * Collects a kindergarten name and a province and city picked on another screen, then sends them
 * to the server in one of two requests. The SETUP_KINDERGARTEN_ALONE intent extra chooses the
 * mode. When it is true, only the kindergarten fields are sent and the back button is hidden.
 * Otherwise the nick, mobile, vcode and password carried in the intent are sent along with them to
 * create the account and the kindergarten together. The picker's result feeds applyAddress, which
 * fills the province and city fields that submitRegister reads. KindergartenCallback dismisses the
 * progress dialog and, on errcode 0, clears stored login info and opens LoginActivity.
 */
package com.ralvodor.module.login.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.RegisterParseBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.AddressProvinceAct;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.AddressData;
import com.ralvodor.util.AddressDatabase;
import com.ralvodor.util.ToastUtils;
import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

/** 设置幼儿园信息页面 */
public class KindergartenSettingAct extends FrameBaseActivity {

  private View backButton;
  private EditText nameInput;
  private TextView addressText;
  private Button okButton;
  private RelativeLayout addressLayout;
  private EditText secondInput;
  private View clearButton;

  /**
   * nick, mobile, vcode and password come only from intent extras; province and city are written
   * only by applyAddress and stay null until an address is picked.
   */
  private String nick, mobile, vcode, password, province, city;
  private ImageView iconView;


  /**
   * One callback serves both requests and tells them apart by the string resource id passed as the
   * request code.
   */
  private HttpCallback callback = new KindergartenCallback();

  /**
   * Read from the intent in readIntentExtras; it selects the request in submitRegister and hides
   * the back button in processBiz.
   */
  private boolean setupAlone = false;

  @Override
  protected void loadLayout() {
    setContentView(R.layout.activity_kindergarten_setting);
  }

  @Override
  protected void findViewById() {
    backButton = mFindViewById(com.ralvodor.wallet.R.id.tv_back);
    // The name field and its clear button are both looked up inside the R.id.edit_name container,
    // because the shared edit_content and btn_cancel ids alone would not say which field they
    // belong to.
    nameInput = (EditText) mFindViewById(mFindViewById(R.id.edit_name), com.ralvodor.wallet.R.id.edit_content);
    clearButton = mFindViewById(mFindViewById(R.id.edit_name), com.ralvodor.wallet.R.id.btn_cancel);
    nameInput.setHint(R.string.set_login_kindergarten_name_hint);
    nameInput.setHintTextColor(getResources().getColor(com.ralvodor.wallet.R.color._b4b5b6));
    // The watcher keeps the clear button visible only while the name is non-empty.
    nameInput.addTextChangedListener(new NameTextWatcher());

    addressLayout = (RelativeLayout) mFindViewById(R.id.rel_address);
    addressText = (TextView) mFindViewById(R.id.tv_address);

    iconView = (ImageView) mFindViewById(com.ralvodor.wallet.R.id.iv_icon);
    iconView.setImageResource(R.drawable.register_address_icon);
    okButton = (Button) mFindViewById(com.ralvodor.wallet.R.id.btn_ok);
  }

  @Override
  protected void setListener() {
    addressLayout.setOnClickListener(this);
    backButton.setOnClickListener(this);
    okButton.setOnClickListener(this);
    clearButton.setOnClickListener(this);
  }

  @Override
  protected void processBiz() {
    readIntentExtras();
    // This relies on readIntentExtras having run on the line above, or setupAlone would still be
    // false.
    backButton.setVisibility(setupAlone ? View.GONE : View.VISIBLE);
  }

  private void readIntentExtras() {
    Intent intent = getIntent();
    nick = intent.getStringExtra("nick");
    mobile = intent.getStringExtra("mobile");
    vcode = intent.getStringExtra("vcode");
    password = intent.getStringExtra("password");
    setupAlone = intent.getBooleanExtra("SETUP_KINDERGARTEN_ALONE", false);
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case com.ralvodor.wallet.R.id.btn_cancel:
        // Emptying the text fires NameTextWatcher, which then hides the clear button.
        nameInput.setText("");
        break;
      case com.ralvodor.wallet.R.id.tv_back:
        finish();
        break;
      case com.ralvodor.wallet.R.id.btn_ok:
        // Validation reads the displayed texts, not the province and city fields, and the network
        // check runs only after the input passes.
        if (checkData(this, nameInput.getText().toString(), addressText.getText().toString())) {
          if (NetworkUtil.isNetworkAvailable(this)) {
            submitRegister();
          } else {
            ToastUtils.showLong(com.ralvodor.wallet.R.string.network_unavailable);
          }
        }
        break;
      case R.id.rel_address: {
        // Returns early on a rapid repeat tap so the picker is not opened twice.
        if (ClickGuard.isFastClick()) {
          return;
        }

        Intent addressInt = new Intent(this, AddressProvinceAct.class);
        AddressDatabase.prepare(getApplicationContext());
        // The request code 888 is not checked on return; onActivityResult reacts only to result
        // code 999.
        startActivityForResult(addressInt, 888);
      }
      break;
      default:
        break;
    }
  }

  private void submitRegister() {
    // The dialog is shown before either request, and KindergartenCallback dismisses it on both
    // success and failure.
    ProgressDialogUtil.show(this, getString(R.string.register_progress_tip));
    if (setupAlone) {
      RequestParams params = new RequestParams();
      params.setNeedLogin(false);
      params.put("name", nameInput.getText().toString());
      params.put("province", province);
      params.put("city", city);
      // trim drops the trailing space when city is empty, so province "P" with city "" sends "P".
      params.put("address", (province + " " + city).trim());
      // Falls back to an empty string when no deviceid has been stored.
      params.put("deviceid", SharedPrefs.getString("deviceid", ""));
      HttpManager.getInstance().requestServer3Https(R.string.teacher_kindergarten_create, params,
              callback);
    } else {
      // The combined path also sends the account fields gathered on earlier screens and passed in
      // the intent.
      RequestParams params = new RequestParams();
      params.setNeedLogin(false);
      params.put("mobile", mobile);
      params.put("vcode", vcode);
      params.put("password", password);
      params.put("name", nameInput.getText().toString());
      params.put("province", province);
      params.put("city", city);
      params.put("address", (province + " " + city).trim());
      params.put("nick", nick);
      params.put("deviceid", SharedPrefs.getString("deviceid", ""));
      HttpManager.getInstance().requestServer3Https(R.string.teacher_account_register_regcreatekid, params,
              callback);
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only result code 999 carries an address; pid and cid become indexes, and -1 means not
    // chosen.
    if (resultCode == 999) {
      String pid = data.getStringExtra("pid");
      String cid = data.getStringExtra("cid");
      int pIndex = ColorUtils.toInt(pid);
      int cIndex = ColorUtils.toInt(cid);
      applyAddress(pIndex, cIndex);
    }
    // super runs after the address is applied, whatever the result code.
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Both indexes set: text becomes "province city". Only pIndex set, e.g. (3, -1): only the
   * province is looked up and shown, and city is cleared. pIndex -1 changes nothing.
   */
  private void applyAddress(int pIndex, int cIndex) {
    if (pIndex != -1 && cIndex != -1) {
      // The indexes select entries from the lists AddressData returns, the city list scoped to the
      // chosen province.
      province = AddressData.getProvinces(this).get(pIndex);
      city = AddressData.getCities(this, pIndex).get(cIndex);
      // If either name is empty, both are cleared, so province and city are never left half set.
      if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
        province = "";
        city = "";
      }
      addressText.setText(province + " " + city);
    } else if (pIndex != -1) {
      province = AddressData.getProvinces(this).get(pIndex);
      if (TextUtils.isEmpty(province)) {
        province = "";
      }
      city = "";
      addressText.setText(province);
    }
  }

  /**
   * Checks run in order, and the first failure shows its toast and returns false. A
   * whitespace-only name passes, since TextUtils.isEmpty only tests for null or zero length.
   */
  public boolean checkData(Context context, String nick, String address) {
    if (TextUtils.isEmpty(nick)) {
      ToastUtils.showShort(R.string.kname_is_illegal);
      return false;
    }
    if (TextUtils.isEmpty(address)) {
      ToastUtils.showLong(R.string.address_is_illegal);
      return false;
    }
    return true;
  }

  @Override
  public void refresh(Object... datas) {

  }

  /**
   * INVISIBLE rather than GONE keeps the clear button's space in the layout, so the field does not
   * shift as text appears.
   */
  private final class NameTextWatcher implements TextWatcher {

    public void afterTextChanged(Editable text) {
      String nameContent = text.toString();
      boolean visible = !TextUtils.isEmpty(nameContent);
      clearButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

  }

  class KindergartenCallback extends HttpCallback {
    @Override
    public void onSuccess(int requestCode, String responseData) {
      ProgressDialogUtil.dismiss();
      if (requestCode == R.string.teacher_account_register_regcreatekid) {
        // Success is errcode 0; the mobile is stored before login info is cleared, and the entered
        // password is passed on to the login screen.
        RegisterParseBean rp = GsonUtil.fromJson(responseData, RegisterParseBean.class);
        if (rp != null && rp.errcode == 0) {
          ToastUtils.showLong(R.string.register_sucess_tip);
          // 记住最新的手机号
          SharedPrefs.putString("mobile", mobile);
          AppUtils.clearLoginInfo();
          Intent cIntent = new Intent(KindergartenSettingAct.this, LoginActivity.class);
          cIntent.putExtra("logout", true);
          cIntent.putExtra("password", password);
          IntentUtils.startActivity(KindergartenSettingAct.this, cIntent);
        } else if (rp != null) {
          ToastUtils.showText(rp.errmsg);
        }
      } else if (requestCode == R.string.teacher_kindergarten_create) {// 独立创建园
        // Creating a kindergarten on its own only needs a BaseBean errcode, and no password goes
        // to the login screen because none was entered here.
        BaseBean rp = GsonUtil.fromJson(responseData, BaseBean.class);
        if (rp != null && rp.errcode == 0) {
          ToastUtils.showLong(R.string.setup_kindergarten_sucess_tip);
          AppUtils.clearLoginInfo();
          Intent cIntent = new Intent(KindergartenSettingAct.this, LoginActivity.class);
          cIntent.putExtra("logout", true);
          IntentUtils.startActivity(KindergartenSettingAct.this, cIntent);
        } else if (rp != null) {
          ToastUtils.showText(rp.errmsg);
        }
      }
    }

    @Override
    public void onFailure(int requestCode, Throwable t) {
      ProgressDialogUtil.dismiss();
      // The network toast is shown only for the two request codes this activity sends.
      if (requestCode == R.string.teacher_account_register_regcreatekid
              || requestCode == R.string.teacher_kindergarten_create) {
        ToastUtils.showLong(com.ralvodor.wallet.R.string.network_unavailable);
      }
    }

  }
}
