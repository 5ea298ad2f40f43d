/*
 * Shows and edits the member's profile: avatar, name, address, phone number and password. The
 * member data arrives as the Parcelable "infoBean" extra of the launching intent and is handed
 * back with result code 1002 when the screen is left. Name, address and phone edits open child
 * screens for a result, and onActivityResult applies whatever they return. Address changes go to
 * the server through saveAddress, and the shared UserInfoCallback shows and stores the address
 * once the server reports success. A new avatar arrives as a PhotoChangedEvent through the
 * EventBus registration made in loadLayout and removed in onDestroy.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.Image;
import com.ralvodor.crop.CropImageUtil;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.PhotoChangedEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AddressData;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.view.dialog.ListDialog;
import com.lantemex.ImageLoadHelper;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * 个人信息
 */
public class UserSettingAct extends FrameBaseActivity {
    private ImageView avatarView;
    private RelativeLayout iconRow, nameRow, addressRow;
    private View unusedRow, phoneRow, passwordRow;
    private TextView nameText, phoneText, unusedText;
    private TextView addressText;
    private TextView spareText;
    private CusRelativeLayoutOnlyTitle titleBar;

    private View spareView;
    /**
     * Set from the crop file of the picked image, and deleted once an update request succeeds.
     */
    private File avatarFile;
    /**
     * Filled from the intent in processBiz and can stay null, so each use of its data is guarded.
     */
    private MemberInfoParseBean memberInfo;
    /**
     * uploadAvatar sends a request only while this is non-null.
     */
    private Bitmap avatarBitmap = null;

    private ListDialog avatarDialog;
    /**
     * One callback instance serves every teacher_userupdate request, address or avatar, so its
     * success branch always reads the provinceIndex and cityIndex last written by saveAddress.
     */
    private HttpCallback requestCallback = new UserInfoCallback();

    private View nameDivider, phoneDivider;

    /**
     * Matched together with result code 999 in onActivityResult to recognise an image-selection
     * result.
     */
    private static final int REQUEST_SELECT_IMAGE = 2;


    @Override
    public void onClick(View v) {
        // This empty intent is reused by the cases that call setClass; the name case builds its
        // own instead.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                // 返回
                setResult(1002, new Intent().putExtra("infoBean", memberInfo));
                finish();
                break;
            case R.id.img_avatar:
            case R.id.rel_userhome_icon:
                showAvatarDialog();
                break;

            case R.id.rel_userhome_name:
                // The name extra is read from memberInfo.data, so nothing opens while memberInfo
                // is null.
                if (memberInfo != null) {
                    //跳转至编辑名称界面
                    intent = new Intent(this, UserHomeNameAty.class);
                    //传递name过去
                    intent.putExtra("username", memberInfo.data.name);
                    // This extra is the resource id as an int, while the phone and password rows
                    // pass the resolved string.
                    intent.putExtra("backString", R.string.usersetting_title);
                    // The name and address screens both use request code 888; onActivityResult
                    // tells their answers apart by extras, not by request code.
                    startActivityForResult(intent, 888);
                }
                break;

            case R.id.relAddressInfo:
                ActionTracker.track(getApplicationContext());
                intent.setClass(this, AddressProvinceAct.class);
                intent.putExtra("infoBean", memberInfo);
                intent.putExtra("backString", R.string.usersetting_title);
                startActivityForResult(intent, 888);
                break;

            case R.id.relUpdatePhone:
                intent.setClass(this, SignupPhoneActivity.class);
                intent.putExtra("updatePhone", true);
                intent.putExtra("title", getString(R.string.setting_mobile));
                intent.putExtra("backString", getString(R.string.usersetting_title));
                startActivityForResult(intent, 1002);
                break;

            case R.id.relPassword:
                intent.setClass(this, SettingChangePasswordActivity.class);
                intent.putExtra("backString", getString(R.string.usersetting_title));
                // This screen is started without a request code, so no result comes back here.
                IntentUtils.startActivity(this, intent);
                break;
        }
    }

    private void showAvatarDialog() {
        // The dialog is built once on first use and then reused on every later tap.
        if (avatarDialog == null) {
            ArrayList<String> menus = new ArrayList<String>();
            menus.add(getString(R.string.usersetting_big_avater));
            menus.add(getString(R.string.usersetting_change_avater));

            // The listener keeps this activity, and MemberPhotoList reads the photo through that
            // reference by calling getMemberInfo.
            AvatarOptionListener listener = new AvatarOptionListener(this);

            avatarDialog = new ListDialog(this);
            avatarDialog.setItems(menus);
            avatarDialog.setOnItemClickListener(listener);
            addDialog(avatarDialog);
        }
        avatarDialog.show();
    }

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_usersetting);
        // Must be paired with the unregister in onDestroy; while registered, onEvent receives
        // PhotoChangedEvent.
        EventBus.register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //判断修改资料页面是否成功收,返回手机号码
        LogUtil.error(requestCode + " resultCode=" + resultCode);

        // Checked for any request code: result 1003 carries the new "phone" text from the phone
        // screen.
        if (resultCode == 1003) {
            if (data != null) {
                String phone = data.getStringExtra("phone");
                phoneText.setText(phone);
            }
        }

        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == 999 && data != null) {
            final ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            if (images != null && images.size() > 0) {
                Image image = images.get(0);
                // getCropFile can return null, in which case the original image path is used
                // instead.
                avatarFile = CropImageUtil.getCropFile(image.path);
                if (avatarFile == null) {
                    Uri.fromFile(new File(image.path));
                } else {
                    Uri.fromFile(avatarFile);
                }
            }
            // The media cache is cleared after a selection result even when no image came back.
            MediaCache.reset();
        } else if (resultCode == 0) {
            MediaCache.reset();
        } else if (resultCode == 999) {
            String provinceCode = data.getStringExtra("pid");
            String cityCode = data.getStringExtra("cid");

            if (!TextUtils.isEmpty(provinceCode)) {
                // memberInfo is read again from the launching intent's infoBean, and the name and
                // photo are drawn from it.
                memberInfo = (MemberInfoParseBean) getIntent().getParcelableExtra("infoBean");
                if (memberInfo != null) {
                    nameText.setText(memberInfo.data.name);
                    ImageLoadHelper.display(this, memberInfo.data.photo, avatarView);
                }
                // parseInt throws on non-numeric text. For example, pid "3" with cid "" gives
                // saveAddress(3, -1), a province with no city.
                int province = Integer.parseInt(provinceCode);
                int city = -1;
                if (cityCode != null && !cityCode.equals("")) {
                    city = Integer.parseInt(cityCode);
                    saveAddress(province, city);
                } else {
                    saveAddress(province, city);
                }
            }

            // Handled separately from the address, so one result can update both.
            String dataName = data.getStringExtra("username");
            if (!TextUtils.isEmpty(dataName) && memberInfo != null) {
                memberInfo.data.name = data.getStringExtra("username");
                nameText.setText(memberInfo.data.name);

                //更新本地数据
                SharedPrefs.put("userName", memberInfo.data.name);
            }
        }
    }

    /**
     * Encodes the bitmap as PNG, a lossless format, then Base64 into "photostring" with a fixed
     * file name. It uses the same request tag as the address update, so a success response also
     * runs the address display branch of the callback.
     */
    private void uploadAvatar() {
        if (memberInfo != null) {
            if (avatarBitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                //压缩图片
                avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                RequestParams params = new RequestParams();
                params.init(this, true);
                params.put("photostring", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
                params.put("photoname", "avatar.png");
                RequestManager.getInstance().request(R.string.teacher_userupdate, params, requestCallback);
            }
        }
    }

    /**
     * Opens the picker for a single image after clearing the media cache. It is started without a
     * request code.
     */
    private void openMediaSelector() {
        MediaCache.reset();

        Intent intent = new Intent(this, MediaSelectActivity.class);
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", 1);
        intent.putExtra("isChangImg", true);
        IntentUtils.startActivity(this, intent);
    }

    /**
     * Package-private accessor for AvatarOptionListener; it returns null until processBiz finds an
     * infoBean.
     */
    MemberInfoParseBean getMemberInfo() {
        return memberInfo;
    }

    private class UserInfoCallback extends HttpCallback {
        @Override
        public void onResponse(int tag, String response) {
            // An unparsable response gives info == null, so errCode becomes -1 and the success
            // branch is skipped.
            BaseBean info = JsonUtils.fromJson(response, BaseBean.class);
            int errCode = info == null ? -1 : info.errcode;
            String errMessage = info == null ? "" : info.errmsg;
            switch (tag) {
                case R.string.teacher_userupdate:
                    if (errCode == 0) {
                        //保存数据到本地
                        if (provinceIndex != -1 && cityIndex != -1) {
                            String province = (String) (AddressData.getProvinces(UserSettingAct.this)).get(provinceIndex);
                            String city = (String) (AddressData.getCities(UserSettingAct.this, provinceIndex)).get(cityIndex);
                            addressText.setText(province + " " + city);
                            SharedPrefs.put("province", provinceIndex);
                            SharedPrefs.put("city", cityIndex);
                        } else if (provinceIndex != -1) {
                            String province = (String) (AddressData.getProvinces(UserSettingAct.this)).get(provinceIndex);
                            addressText.setText(province);
                            SharedPrefs.put("province", provinceIndex);
                            SharedPrefs.put("city", -1);
                        }

                        // The cropped avatar file is removed after any successful update.
                        if (avatarFile != null) {
                            avatarFile.delete();
                        }
                        ToastUtils.show(UserSettingAct.this, R.string.userinfo_setting_success);
                    }
                    break;
            }
        }
    }

    @Override
    public void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        titleBar.backButton.setVisibility(View.VISIBLE);

        avatarView = (ImageView) findViewById(R.id.img_avatar);
        iconRow = (RelativeLayout) findViewById(R.id.rel_userhome_icon);
        nameRow = (RelativeLayout) findViewById(R.id.rel_userhome_name);
        // Every row layout reuses the child ids tv_right and line, so each lookup is scoped to its
        // row instead of the whole window.
        nameText = (TextView) nameRow.findViewById(R.id.tv_right);

        phoneRow = findViewById(R.id.relUpdatePhone);
        passwordRow = findViewById(R.id.relPassword);

        addressRow = (RelativeLayout) findViewById(R.id.relAddressInfo);
        addressText = (TextView) addressRow.findViewById(R.id.tv_right);
        // 手机号码
        phoneText = (TextView) phoneRow.findViewById(R.id.tv_right);
        //名字
        nameDivider = nameRow.findViewById(R.id.line);
        phoneDivider = phoneRow.findViewById(R.id.line);

        // The dividers under the name, phone and icon rows are shown explicitly.
        nameDivider.setVisibility(View.VISIBLE);
        phoneDivider.setVisibility(View.VISIBLE);
        //头像
        View view = iconRow.findViewById(R.id.line);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // 返回
        setResult(1002, new Intent().putExtra("infoBean", memberInfo));
        finish();
    }

    @Override
    public void setListener() {
        avatarView.setOnClickListener(this);
        iconRow.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        phoneRow.setOnClickListener(this);
        passwordRow.setOnClickListener(this);
        titleBar.backButton.setOnClickListener(this);
        addressRow.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        // Each row gets its label from a string resource, with the other arguments empty.
        NetworkUtil.bindItem(iconRow, "", getString(R.string.userhome_icon), "");
        NetworkUtil.bindItem(nameRow, "", getString(R.string.userhome_name), "");
        NetworkUtil.bindItem(addressRow, "", getString(R.string.setting_address), "");
        NetworkUtil.bindItem(phoneRow, "", getString(R.string.setting_mobile), "");
        NetworkUtil.bindItem(passwordRow, "", getString(R.string.setting_password), "");

        addressText.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        phoneText.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(R.string.usersetting_title);
        titleBar.backText.setText(R.string.classguide4);

        //手机号码
        phoneText.setText(SharedPrefs.get("mobile", ""));

        //获取个人信息
        memberInfo = (MemberInfoParseBean) getIntent().getParcelableExtra("infoBean");
        LogUtil.debug("infoBean=" + memberInfo);
        if ((memberInfo != null)) {
            //显示数据
            nameText.setText(memberInfo.data.name);
            ImageLoadHelper.display(this, memberInfo.data.photo, avatarView);
        }
        // Called last because it writes into addressText, which findViewById has already bound.
        loadAddress();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * -1 in prefs means no choice, and a city is shown only when a province is set too. If either
     * stored name is empty, both become "", so the text becomes a single space.
     */
    private void loadAddress() {
        provinceIndex = SharedPrefs.get("province", -1);
        cityIndex = SharedPrefs.get("city", -1);
        if (provinceIndex != -1 && cityIndex != -1) {
            String province = (String) (AddressData.getProvinces(UserSettingAct.this)).get(provinceIndex);
            String city = (String) (AddressData.getCities(UserSettingAct.this, provinceIndex)).get(cityIndex);
            if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
                province = "";
                city = "";
            }
            addressText.setText(province + " " + city);
        } else if (provinceIndex != -1) {
            String province = (String) (AddressData.getProvinces(UserSettingAct.this)).get(provinceIndex);
            if (TextUtils.isEmpty(province)) {
                province = "";
            }
            addressText.setText(province);
        }
    }

    /**
     * Shared by loadAddress, saveAddress and the callback, with -1 meaning none. They hold the int
     * default 0 until loadAddress first assigns them.
     */
    private int provinceIndex, cityIndex;

    /**
     * The indices are recorded before the request so that the callback can display them on
     * success. If the request fails, the fields keep the new values but prefs are not updated.
     */
    private void saveAddress(int province, int city) {
        this.provinceIndex = province;
        this.cityIndex = city;
        RequestParams params = new RequestParams();
        params.init(this, true);
        // A city of -1 is sent as-is when only a province was chosen.
        params.put("city", city);
        params.put("province", province);
        RequestManager.getInstance().request(R.string.teacher_userupdate, params, requestCallback);
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * 接受到修改用户头像的通知
     */
    public void onEvent(PhotoChangedEvent event) {
        // A null photo is ignored. Otherwise the photo updates memberInfo if present, the avatar
        // view, the two prefs keys and a success toast.
        String photo = event.getPhoto();
        if (photo != null) {
            LogUtil.info("" + getClass().getSimpleName(), photo);
            if (memberInfo != null) {
                memberInfo.data.photo = photo;
            }
            //刷新
            ImageLoadHelper.display(this, photo, avatarView);
            //保存数据到本地
            SharedPrefs.put("photo", photo);
            SharedPrefs.put("user_photo_temp", photo);
            ToastUtils.show(UserSettingAct.this, R.string.userinfo_setting_success);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery for this instance, matching the register call in loadLayout.
        EventBus.unregister(this);
    }

}
