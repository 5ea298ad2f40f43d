/*
 * Lets a teacher view and edit their own profile: avatar, name, mobile, home province and city,
 * with rows that open the wallet, class contacts and a photo memory screen. processBiz takes the
 * profile from the launching intent and loadAddress takes the saved province and city ids from
 * SharedPrefs. Sub-screens report back through onActivityResult, where an address result goes to
 * saveAddress; the shared UserUpdateCallback then updates the label and persists the ids once the
 * server accepts. Avatar changes arrive as an AvatarChangedEvent through the EventBus, which is
 * registered in loadLayout and unregistered in onDestroy. Leaving the screen returns the profile
 * with result code 1002.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.Image;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.event.AvatarChangedEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.contact.contacts.ContactsClassActivity;
import com.ralvodor.module.login.verification.PhoneVerificationActivity;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.bean.contacts.ContactsKindergartenBean;
import com.ralvodor.sharelibrary.event.UserInfoUpdatedEvent;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.AddressData;
import com.ralvodor.util.AddressDatabase;
import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.wallet.mywallet.MyWalletActivity;
import com.lantemex.ImageLoadHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class UserSettingAct extends FrameBaseActivity {

    /**
     * onActivityResult treats a result as an image pick only when this request code comes with
     * result code 999, which keeps it apart from address results that also use 999.
     */
    private final static int REQUEST_PICK_IMAGE = 2;

    private RelativeLayout userHomeIconRow;
    private RelativeLayout userHomeNameRow;
    private View phoneRow;
    private View passwordRow;
    private View spacerView;
    private RelativeLayout addressRow;
    private View placeholderView;
    private RelativeLayout dynamicRow;
    private RelativeLayout timePhotoRow;
    private RelativeLayout accountRow;

    private TextView hintText;
    private TextView nameText;
    private TextView emptyText;
    private TextView mobileText;
    private ImageView avatarImage;
    private TextView addressText;
    /**
     * The profile being edited; it stays null if the intent carries neither "infoBean" nor
     * "USER_INFO", so most uses check it first, while both back paths return it as is.
     */
    private MemberInfoParseBean memberInfo;
    private UserInfoParseBean.InfoBean userInfo;
    private CusRelativeLayoutOnlyTitle titleBar;
    /**
     * Index into AddressData's province list, with -1 meaning unset; loadAddress and saveAddress
     * write it and UserUpdateCallback reads it to build the address label.
     */
    private int provinceId;
    /**
     * Index into the city list of the chosen province, with -1 meaning only a province is set.
     */
    private int cityId;
    private Bitmap avatarBitmap = null;
    /**
     * Local file made from the picked image; it is deleted after any successful update response.
     */
    private File avatarFile;
    /**
     * One callback serves both the address and the avatar updates, since both are sent with the
     * teacher_userupdate flag.
     */
    private HttpCallback requestCallback = new UserUpdateCallback();
    private ListDialog avatarDialog;
    private View nameDivider;
    private View phoneDivider;

    /**
     * One handler for every clickable row; the intent built up front is reused by some cases and
     * replaced by others. The address, name and memory screens use request code 888, and the phone
     * screen uses 1002.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rel_userhome_icon:
            case R.id.img_avatar:
                this.showAvatarDialog();
                break;
            case R.id.relAddressInfo:
                AddressDatabase.prepare(this.getApplicationContext());
                intent.setClass(this, AddressProvinceAct.class);
                intent.putExtra("infoBean", (android.os.Parcelable) this.memberInfo);
                // The resource id is passed as an int here, while the password row passes the
                // resolved text.
                intent.putExtra("backString", R.string.usersetting_title);

                startActivityForResult(intent, 888);
                break;
            case R.id.rel_userhome_name:
                if (memberInfo != null) {
                    intent = new Intent(this, UserHomeNameAty.class);
                    intent.putExtra("username", memberInfo.data.name);
                    intent.putExtra("backString", R.string.usersetting_title);
                    startActivityForResult(intent, 888);
                }
                break;
            case R.id.relPassword:
                intent.setClass(this, SettingChangePasswordActivity.class);
                intent.putExtra("backString", getString(R.string.usersetting_title));
                IntentUtils.start(this, intent);
                break;
            case R.id.relUpdatePhone:
                intent = new Intent(this, PhoneVerificationActivity.class);
                intent.putExtra("VERIFICATON_TYPE", 3);
                // The new number comes back through onActivityResult, which reads "phone" whenever
                // the result code is 1003, whatever the request code.
                startActivityForResult(intent, 1002);
                break;
            case R.id.btn_back:
                // Same result as onBackPressed, so the title-bar back button and the system back
                // key hand the caller the same profile.
                setResult(1002, new Intent().putExtra("infoBean",
                        (android.os.Parcelable) memberInfo));
                finish();
                break;
            case R.id.rel_account:
                openWallet();
                break;
            case R.id.rel_personal_dynamic:
                openClassContacts();

                break;
            case R.id.rel_time_photo:
                openBabyMemory();

                break;
        }
    }

    private void openWallet() {
        Intent intent = new Intent(this, MyWalletActivity.class);
        IntentUtils.start(this, intent);
        UmengUtils.track(this, R.string.event_myAccount);
    }

    private void openBabyMemory() {
        Intent childMemoryIntent = new Intent(this, BabyMemoryAty.class);
        startActivityForResult(childMemoryIntent, 888);
        UmengUtils.track(this, R.string.event_entrance_mine_time);
    }

    /**
     * Turns the cached kindergartens into contact beans: a null list counts as empty and null
     * entries are skipped. A kindergarten where the user manages a class contributes all its
     * classes; otherwise it contributes only the classes the user teaches. For example, a managed
     * kindergarten with three classes, one lacking checkinInfo, yields three class beans, the bare
     * one with class id "0" and checkin id "0".
     */
    private void openClassContacts() {
        //获取所有班级
        ArrayList<Kindergarten> kindergartens =
                KindergartenDataManager.getInstance().kindergartens;
        if (kindergartens == null) {
            kindergartens = new ArrayList<>();
        }
        ArrayList<ContactsKindergartenBean> kindergartenList = new ArrayList<>();
        for (Kindergarten ker : kindergartens) {
            if (ker == null) {
                continue;
            }
            ArrayList<ContactsClassBean> classList = new ArrayList<>();
            ArrayList<Kindergarten.KindergartenClass> kindergartenClassArrayList = null;
            if (ker.hasManagerClass()) {
                kindergartenClassArrayList = ker.classes;
            } else {
                kindergartenClassArrayList = ker.teachClasses;
            }
            for (Kindergarten.KindergartenClass ktc : kindergartenClassArrayList) {
                if (ktc == null) {
                    continue;
                }
                classList.add(new ContactsClassBean(ktc.className, ktc.checkinInfo == null ? "0" :
                        ktc.checkinInfo.classid, ktc.checkinInfo == null ? "0" : ktc.checkinInfo.checkinid));
            }

            // The numeric kindergarten type is passed on as text.
            kindergartenList.add(new ContactsKindergartenBean(ker.name, String.valueOf(ker.type),
                    classList));
        }
        ContactsClassActivity.start(this, kindergartenList, true);
    }

    /**
     * Parses the reply as a BaseBean, and an unparsable reply counts as errcode -1 with no
     * message. It acts only on the teacher_userupdate flag. On success it reads the current id
     * fields, so after an avatar upload it rewrites the label and prefs from the ids loadAddress
     * read. With provinceId 3 and cityId -1, the label shows only province 3's name and "city" is
     * saved as -1; with provinceId -1, the address is left alone.
     */
    private class UserUpdateCallback extends HttpCallback {

        @Override
        public void onSuccess(int flag, String json) {
            BaseBean bean = GsonUtil.fromJson(json, BaseBean.class);
            int errcode = bean == null ? -1 : bean.errcode;
            String errmsg = bean == null ? null : bean.errmsg;
            if (flag == R.string.teacher_userupdate && errcode == 0) {
                if (provinceId != -1 && cityId != -1) {
                    String provinceName = AddressData.getProvinces(UserSettingAct.this)
                            .get(provinceId);
                    String cityName = AddressData.getCities(UserSettingAct.this, provinceId)
                            .get(cityId);
                    addressText.setText(provinceName + " " + cityName);
                    SharedPrefs.put("province", provinceId);
                    SharedPrefs.put("city", cityId);
                } else if (provinceId != -1) {
                    String provinceName = AddressData.getProvinces(UserSettingAct.this)
                            .get(provinceId);
                    addressText.setText(provinceName);
                    SharedPrefs.put("province", provinceId);
                    SharedPrefs.put("city", -1);
                }
                if (avatarFile != null) {
                    avatarFile.delete();
                }
                ToastUtils.show(R.string.userinfo_setting_success);
            } else if (flag == R.string.teacher_userupdate) {
                ToastUtils.show(errmsg);
            }
        }
    }

    /**
     * The dialog is built once, registered through addDialog and reused on later taps. Item 0
     * opens the full-size viewer only when a photo URL exists, and otherwise does nothing; item 1
     * opens the image picker.
     */
    private void showAvatarDialog() {
        if (avatarDialog == null) {
            ArrayList<String> strings = new ArrayList<>();
            strings.add(getString(R.string.usersetting_big_avater));
            strings.add(getString(R.string.usersetting_change_avater));
            ListDialog.ItemClickListener itemClickListener = new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int which) {
                    switch (which) {
                        case 0:
                            if (memberInfo != null && memberInfo.data != null && !TextUtils
                                    .isEmpty(memberInfo.data.photo)) {
                                final Intent intent = new Intent();
                                intent.setClass(UserSettingAct.this, BigImageActivity.class);
                                ArrayList<String> images = new ArrayList<String>() {
                                    {
                                        add(memberInfo.data.photo);
                                    }
                                };
                                intent.putExtra("pics", images);
                                intent.putExtra("position", 0);
                                // The photo list holds one entry, so position 0 shows the current
                                // avatar.
                                intent.putExtra("from", true);
                                startActivity(intent);
                            }
                            break;
                        case 1:
                            pickAvatar();
                            break;
                    }
                }
            };
            avatarDialog = new ListDialog(this);
            avatarDialog.setItems(strings);
            avatarDialog.setItemClickListener(itemClickListener);
            addDialog(avatarDialog);
        }
        avatarDialog.show();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_usersetting);
        // Registered here and unregistered in onDestroy so that onEvent receives avatar changes
        // only while the screen exists.
        EventBus.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug(requestCode + " resultCode=" + resultCode);
        // Phone verification reports success with 1003, so the new number is shown here without a
        // server call.
        if (resultCode == 1003) {
            if (data != null) {
                String phone = data.getStringExtra("phone");
                mobileText.setText(phone);
            }
        }
        // Only the first selected image is used; the media cache is cleared whether or not an
        // image came back.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == 999 && data != null) {
            ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            if (images != null && images.size() > 0) {
                avatarFile = BitmapFileLoader.toFile(images.get(0).path);
            }
            MediaCache.clear();
        } else if (resultCode == 0) {
            MediaCache.clear();
        } else if (resultCode == 999) {// 地址设置
            String provinceText = data.getStringExtra("pid");
            String cityText = data.getStringExtra("cid");
            if (!TextUtils.isEmpty(provinceText)) {
                if (memberInfo != null) {
                    nameText.setText(memberInfo.data.name);
                    ImageLoadHelper.loadHead(this, memberInfo.data.photo, avatarImage);
                }

                // The ids come back as text. An empty "cid" is saved as -1, meaning a province
                // with no city.
                int provinceId = ColorUtils.parseInt(provinceText);
                if (cityText != null && !cityText.equals("")) {
                    int cityId = ColorUtils.parseInt(cityText);
                    saveAddress(provinceId, cityId);
                } else {
                    saveAddress(provinceId, -1);
                }
            }

            if (!TextUtils.isEmpty(data.getStringExtra("username"))) {
                if (memberInfo != null) {
                    memberInfo.data.name = data.getStringExtra("username");
                    nameText.setText(memberInfo.data.name);
                    SharedPrefs.put("userName", memberInfo.data.name);
                }
            }
            // Posted after every 999 result so that other screens reload the user info, even if
            // nothing changed.
            EventBus.post(new UserInfoUpdatedEvent());
        }

    }

    /**
     * 上传图片
     */
    private void uploadAvatar() {
        // Does nothing unless both the profile and a bitmap exist. PNG is lossless, so the quality
        // value 100 has no effect; the bytes are Base64-encoded with the DEFAULT flag, which
        // inserts line breaks, and sent under a fixed file name.
        if (memberInfo != null && avatarBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            RequestParams params = new RequestParams();
            params.setLoadingEnabled(this, true);
            String photoString = Base64.encodeToString(bytes, Base64.DEFAULT);
            params.put("photostring", photoString);
            params.put("photoname", "avatar.png");
            HttpManager.getInstance().requestServer3Get(R.string.teacher_userupdate, params,
                    requestCallback);
        }
    }

    /**
     * 获取头像，打开相册
     */
    private void pickAvatar() {// 清除留存的图片
        // The cache is cleared before the picker opens so that an earlier selection is not shown
        // as preselected; the picker is limited to one image.
        MediaCache.clear();
        Intent pickImage = new Intent(this, MediaSelectActivity.class);
        pickImage.putExtra("select_mode", 0);
        pickImage.putExtra("select_image_max", 1);
        pickImage.putExtra("isChangImg", true);
        IntentUtils.start(this, pickImage);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        titleBar.backButton.setVisibility(View.VISIBLE);
        avatarImage = (ImageView) findViewById(R.id.img_avatar);
        userHomeIconRow = (RelativeLayout) findViewById(R.id.rel_userhome_icon);
        userHomeNameRow = (RelativeLayout) findViewById(R.id.rel_userhome_name);
        // Every row layout reuses the ids tv_right and line, so the children are looked up through
        // their row and not through the activity, which would find only the first match.
        nameText = (TextView) userHomeNameRow.findViewById(R.id.tv_right);

        phoneRow = findViewById(R.id.relUpdatePhone);
        passwordRow = findViewById(R.id.relPassword);
        addressRow = (RelativeLayout) findViewById(R.id.relAddressInfo);
        dynamicRow = (RelativeLayout) findViewById(R.id.rel_personal_dynamic);
        timePhotoRow = (RelativeLayout) findViewById(R.id.rel_time_photo);
        accountRow = (RelativeLayout) findViewById(R.id.rel_account);

        addressText = (TextView) addressRow.findViewById(R.id.tv_right);
        mobileText = (TextView) phoneRow.findViewById(R.id.tv_right);

        nameDivider = userHomeNameRow.findViewById(R.id.line);
        phoneDivider = phoneRow.findViewById(R.id.line);

        nameDivider.setVisibility(View.VISIBLE);
        phoneDivider.setVisibility(View.VISIBLE);

        View iconDivider = userHomeIconRow.findViewById(R.id.line);
        iconDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        setResult(1002, new Intent().putExtra("infoBean",
                (android.os.Parcelable) memberInfo));
        finish();
    }

    @Override
    protected void setListener() {
        avatarImage.setOnClickListener(this);
        userHomeIconRow.setOnClickListener(this);
        userHomeNameRow.setOnClickListener(this);
        phoneRow.setOnClickListener(this);
        passwordRow.setOnClickListener(this);
        titleBar.backButton.setOnClickListener(this);
        addressRow.setOnClickListener(this);
        dynamicRow.setOnClickListener(this);
        timePhotoRow.setOnClickListener(this);
        accountRow.setOnClickListener(this);
    }

    /**
     * Fills in each row's title and the shared labels, then loads the profile: "infoBean" is used
     * first, and otherwise a profile is built from the "USER_INFO" bean, with memberid turned into
     * text. If neither extra exists, the name and avatar stay empty and only the address and
     * mobile are shown.
     */
    @Override
    protected void processBiz() {
        NetworkUtil.setRow(userHomeIconRow, "", getString(R.string.userhome_icon), "");
        NetworkUtil.setRow(userHomeNameRow, "", getString(R.string.userhome_name), "");
        NetworkUtil.setRow(addressRow, "", getString(R.string.setting_address), "");
        NetworkUtil.setRow(dynamicRow, "", getString(R.string.setting_personal_dynamic), "");
        NetworkUtil.setRow(timePhotoRow, "", getString(R.string.setting_time_photo), "");
        NetworkUtil.setRow(accountRow, "", getString(R.string.setting_account), "");
        NetworkUtil.setRow(phoneRow, "", getString(R.string.setting_mobile), "");
        NetworkUtil.setRow(passwordRow, "", getString(R.string.setting_password), "");
        ViewHelper.of(dynamicRow).setVisible(R.id.line, true);
        ViewHelper.of(timePhotoRow).setVisible(R.id.line, true);

        addressText.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        mobileText.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(R.string.usersetting_title);
        titleBar.backText.setText(R.string.classguide4);
        // The mobile number comes from SharedPrefs and defaults to empty, not from the profile
        // bean.
        mobileText.setText(SharedPrefs.getString("mobile", ""));

        memberInfo = getIntent().getParcelableExtra("infoBean");
        LogUtil.info("infoBean=" + memberInfo);

        if (memberInfo == null) {
            userInfo = (UserInfoParseBean.InfoBean) getIntent().getSerializableExtra("USER_INFO");
            if (userInfo != null) {
                memberInfo = new MemberInfoParseBean();
                memberInfo.data = new MemberInfoParseBean.Data();
                memberInfo.data.name = userInfo.name;
                memberInfo.data.imid = userInfo.imid;
                memberInfo.data.memberid = userInfo.memberid + "";
                memberInfo.data.mobile = userInfo.mobile;
                memberInfo.data.photo = userInfo.photo;
            }
        }

        if (memberInfo != null) {
            nameText.setText(memberInfo.data.name);
            ImageLoadHelper.loadHead(this, memberInfo.data.photo, avatarImage);
        }
        loadAddress();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the label from the saved ids. For province 5 and city 2 it shows both names separated
     * by a space; if either name is empty, both are blanked and the label becomes a single space.
     * A province alone shows its name, and with no province saved the label is left untouched.
     */
    private void loadAddress() {
        provinceId = SharedPrefs.getInt("province", -1);
        cityId = SharedPrefs.getInt("city", -1);
        if (provinceId != -1 && cityId != -1) {
            String provinceName = AddressData.getProvinces(this).get(provinceId);
            String cityName = AddressData.getCities(this, provinceId).get(cityId);

            if (TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(cityName)) {
                provinceName = "";
                cityName = "";
            }
            addressText.setText(provinceName + " " + cityName);
        } else if (provinceId != -1) {
            String provinceName = AddressData.getProvinces(this).get(provinceId);

            if (TextUtils.isEmpty(provinceName)) {
                provinceName = "";
            }
            addressText.setText(provinceName);
        }
    }

    /**
     * The ids go into the fields before the request is sent, so that UserUpdateCallback can show
     * and persist them; SharedPrefs changes only after the server reports success.
     */
    private void saveAddress(int provinceId, int cityId) {
        this.provinceId = provinceId;
        this.cityId = cityId;
        RequestParams params = new RequestParams();
        params.setLoadingEnabled(this, true);
        params.put("city", cityId);
        params.put("province", provinceId);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_userupdate, params,
                requestCallback);
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Called through the EventBus when the avatar changes elsewhere. A non-null photo updates the
     * profile, the image view and two prefs keys and shows a toast. UserInfoUpdatedEvent is posted
     * even when the photo is null.
     */
    public void onEvent(AvatarChangedEvent params) {
        String photo = params.getPhoto();
        if (photo != null) {
            LogUtil.info("" + getClass().getSimpleName(), photo);
            if (memberInfo != null) {
                memberInfo.data.photo = photo;
            }
            ImageLoadHelper.loadHead(this, photo, avatarImage);
            SharedPrefs.put("photo", photo);
            SharedPrefs.put("user_photo_temp", photo);
            ToastUtils.show(R.string.userinfo_setting_success);
        }
        EventBus.post(new UserInfoUpdatedEvent());
    }

    @Override
    public void onDestroy() {
        // Unregistering balances the registration in loadLayout, so the bus does not keep
        // delivering events to a destroyed screen.
        super.onDestroy();
        EventBus.unregister(this);
    }
}
