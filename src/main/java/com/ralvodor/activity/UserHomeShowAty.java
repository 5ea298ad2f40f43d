/*
 * Shows a member's profile page with avatar, name, phone, verification label and a history count,
 * plus actions to call, message, add the member or open more options. processBiz reads the launch
 * extras and sets which views are visible from three things: whether the target is the signed-in
 * user, the login state and the member type. It then creates a UserHomeShowPresenter and asks it
 * to load the member, and the presenter answers through showMemberInfo. Every registered click
 * arrives at onClick, which forwards most of them to the presenter. Each activity method, and each
 * AvatarLoadListener callback, first checks a static $blinject field; when it is set, the method
 * hands its signature string and arguments to it and skips its own body. Results reach the caller
 * through onActivityResult and through ResultEvent posts received while the page is registered
 * with EventBus.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.activity.common.userhomeshow.UserHomeShowContract;
import com.ralvodor.activity.common.userhomeshow.UserHomeShowPresenter;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ResultEvent;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.IconTextBuilder;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewBackgroundUtils;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.ListDialog;
import com.lantemex.ImageLoaderHelper;
import com.lantemex.ImageLoader;
import com.lantemex.ImageOptions;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadingListener;

import java.util.ArrayList;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

/**
 * 点击用户信息页
 */
public class UserHomeShowAty extends FrameBaseActivity implements UserHomeShowContract.HomeView {
    /**
     * When non-null, every activity method passes a name-and-descriptor string, this and its
     * arguments here and returns without running its own body. Being static and volatile, one
     * assignment affects all instances and is seen by every thread.
     */
    public static volatile BLRalvoDorInject $blinject;
    private RelativeLayout homeBgLayout;
    private View homeBgView;
    private TextView titleText;
    private Button rightButton, freeCallButton, sendMsgButton;
    private RoundedCornerImageView avatarView;
    private TextView nameText, phoneText, verifyText, numText, historyText;
    private View showLayout, phoneLayout, bottomLayout, addView, spareView, backButton;

    /**
     * One listener is reused for every avatar load. Its completion callback also paints the loaded
     * bitmap onto homeBgView.
     */
    private AvatarLoadListener imageListener;
    private UserHomeShowContract.Presenter presenter;

    /**
     * Filled from intent extras in processBiz and later passed unchanged to the presenter.
     * className is padded with two trailing spaces there.
     */
    private String managerContent, showName, showIconUrl, className, phone, photo, imId, mtype, identity;
    /**
     * Recycled and cleared by AvatarLoadListener.recycleBitmap during onDestroy.
     */
    private Bitmap avatarBitmap;

    /**
     * Built on the first phone tap and reused afterwards, so its items and listener are set only
     * once.
     */
    private ListDialog callDialog;
    private Dialog dialog;

    private int spareCount;
    private ImageLoader imageLoader;
    private ImageOptions imageOptions;

    @Override
    public void onClick(View v) {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }
        // Dispatches on the clicked view id. Each branch returns, and unknown ids are ignored.
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                ActionTracker.getInstance().trackUserHome(this, 0);
                finish();
                return;
            case R.id.right_btn:
                // Passes null as the first argument and the icon URL taken from the launch intent.
                this.presenter.showMoreMenu(null, this.showIconUrl);
                return;
            case R.id.img_avatar:
                this.presenter.onImageAvatarClick();
                return;
            case R.id.viewtoadd:
                this.presenter.onAddClick(1);
                return;
            case R.id.lin_homephone:
                ActionTracker.getInstance().trackUserHome(this, 1);
                showCallDialog();
                UmengUtils.onEvent(this, getString(R.string.event_class_member_click_phonenum));
                return;
            case R.id.lin_homeshow:
                this.presenter.openHomeShow();
                return;
            case R.id.userhome_avatar:
                this.presenter.onUserAvatarClick();
                return;
            case R.id.btn_free_call:
                ActionTracker.getInstance().trackUserHome(this, 4);
                // Free calls are gated on the CERTIFIED_TEACHER preference. Its default is 0 when
                // absent, so only a stored positive value reaches presenter.freeCall; any other
                // value shows a toast instead.
                if (SharedPrefs.getInt("CERTIFIED_TEACHER", 0) > 0) {
                    this.presenter.freeCall(this.showName, this.phone, this.photo);
                    return;
                } else {
                    ToastUtils.show(getApplicationContext(), R.string.freecall_no_permission);
                    return;
                }
            case R.id.btn_send_msg:
                // className here is the padded value, for example "Class A  " or "" when the extra
                // was missing.
                this.presenter.sendMessage(this.mtype, this.imId, this.className, this.showName, this.showIconUrl, this.managerContent);
                return;
            default:
                return;
        }
    }

    @Override
    public void loadLayout() {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("loadLayout.()V", this);
        } else {
            setContentView(R.layout.activity_userhomeshow);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), data);
            return;
        }
        LogUtil.logWithTag(this.currentPageName + ",onActivityResult()", "requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data, new Object[0]);
        // For result code 1002 the returned "infoBean" extra goes to the presenter, and the string
        // it returns is loaded as the new avatar.
        if (resultCode == 1002) {
            loadAvatar(this.presenter.updateMemberInfo((MemberInfoParseBean) data.getParcelableExtra("infoBean")));
        } else if (resultCode == -1 && data != null && data.getBooleanExtra("hasSentChatData", false)) {
            setResult(999, data);
            finish();
        }
    }

    @Override
    public void findViewById() {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("findViewById.()V", this);
            return;
        }
        // Runs first because it assigns rightButton, backButton and homeBgLayout, which
        // setListener and processBiz dereference.
        initTitleBar();
        this.freeCallButton = (Button) mFindViewById(R.id.btn_free_call);
        this.sendMsgButton = (Button) mFindViewById(R.id.btn_send_msg);
        this.homeBgView = findViewById(R.id.img_home_bg);
        this.avatarView = (RoundedCornerImageView) findViewById(R.id.userhome_avatar);
        // The default head drawable stays visible until loadAvatar replaces it with a downloaded
        // image.
        ImageLoaderHelper.loadDrawable(this, R.drawable.head_default, this.avatarView);
        this.nameText = (TextView) findViewById(R.id.text_userhome_name);
        this.phoneText = (TextView) findViewById(R.id.text_userhome_phone);
        this.verifyText = (TextView) findViewById(R.id.text_userhome_verify);
        this.historyText = (TextView) findViewById(R.id.text_userhome_history);
        this.numText = (TextView) findViewById(R.id.text_userhome_num);
        this.showLayout = findViewById(R.id.lin_homeshow);
        this.phoneLayout = findViewById(R.id.lin_homephone);
        this.bottomLayout = findViewById(R.id.bottom);
        ((TextFont) mFindViewById(this.bottomLayout, R.id.text_left)).setTextSize(18.0f);
        this.addView = findViewById(R.id.viewtoadd);
        this.addView.setBackgroundResource(R.drawable.cornerbtn_white_border);
        int color2 = getResources().getColor(R.color.white);
        // Sets the add view's icon text and label, and gives both the same white colour.
        new IconTextBuilder(this.addView).setIconText("f", R.string.userhome_chatting_add).setColors(color2, color2);
    }

    private void initTitleBar() {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("a.()V", this);
            return;
        }
        View mFindViewById = mFindViewById(R.id.view_navi_title);
        this.homeBgLayout = (RelativeLayout) mFindViewById(R.id.rel_home_bg);
        this.rightButton = (Button) mFindViewById(mFindViewById, R.id.right_btn);
        this.backButton = mFindViewById(mFindViewById, R.id.navi_bar_leftbtn);
        this.titleText = (TextView) mFindViewById(mFindViewById, R.id.title_bar_center_text);
        // Makes the header reach under a transparent status bar. The top block gets the status bar
        // height, and the header gets that height plus dp228. For example, a 72 px status bar and
        // a 684 px dimension make the header 756 px tall.
        if (this.canSetStatusBar) {
            if (this.rootView != null) {
                this.rootView.setClipToPadding(false);
                this.rootView.setFitsSystemWindows(false);
            }
            View mFindViewById2 = mFindViewById(R.id.view_top_block);
            setStatusBarRescoure(android.R.color.transparent);
            int b2 = NetworkUtil.getStatusBarHeight((Context) this);
            int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.dp228);
            mFindViewById2.setVisibility(0);
            mFindViewById2.setLayoutParams(new RelativeLayout.LayoutParams(-1, b2));
            this.homeBgLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, b2 + dimensionPixelOffset));
        }
        ((TextView) mFindViewById(mFindViewById, R.id.text_back)).setTextColor(getColorById(R.color.white));
        this.rightButton.setTextColor(getColorById(R.color.white));
        mFindViewById.setBackgroundResource(R.color.translucent);
        mFindViewById(mFindViewById, R.id.view_bottom_line).setVisibility(8);
    }

    @Override
    public void setListener() {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("setListener.()V", this);
            return;
        }
        // Every listener is this activity, so all of these clicks come back through onClick. The
        // views must already be assigned by findViewById.
        this.avatarView.setOnClickListener(this);
        this.freeCallButton.setOnClickListener(this);
        this.sendMsgButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        this.showLayout.setOnClickListener(this);
        this.phoneLayout.setOnClickListener(this);
        this.addView.setOnClickListener(this);
    }

    @Override
    @SuppressLint({"ShowToast"})
    public void processBiz() {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("processBiz.()V", this);
            return;
        }
        // Registered here and unregistered in onDestroy; onEvent receives posts only between those
        // two calls.
        EventBus.register(this);
        this.imageLoader = ImageLoader.getInstance();
        this.imageOptions = ImageOptionsProvider.getDefaultOptions();
        this.imageListener = new AvatarLoadListener();
        this.backButton.setVisibility(0);
        // Stays disabled until showMemberInfo finds a mobile number. A disabled view receives no
        // clicks, so the call sheet cannot open while the number is hidden.
        this.phoneLayout.setEnabled(false);
        this.rightButton.setText(R.string.more);
        Intent intent = getIntent();
        this.identity = intent.getStringExtra("identity");
        String stringExtra = intent.getStringExtra("targetid");
        this.managerContent = intent.getStringExtra("manager_content");
        String stringExtra2 = intent.getStringExtra("checkinid");
        this.showName = intent.getStringExtra("showName");
        this.showIconUrl = intent.getStringExtra("showIconUrl");
        String stringExtra3 = intent.getStringExtra("classid");
        this.className = intent.getStringExtra("classname");
        this.phone = intent.getStringExtra("phone");
        this.photo = intent.getStringExtra("photo");
        // Turns a missing class name into "" and pads a present one with two spaces; "Class A"
        // becomes "Class A  ".
        this.className = this.className == null ? "" : this.className + "  ";
        this.imId = intent.getStringExtra("intent_imid");
        this.mtype = intent.getStringExtra("intent_mtype");
        // the page shows the signed-in user's own profile
        boolean equals = SharedPrefs.getString("openid", "").equals(stringExtra);
        // Shows the icon URL from the intent at once. The presenter's member info reloads the
        // photo later.
        if (this.showIconUrl != null) {
            loadAvatar(this.showIconUrl);
        }
        // On one's own profile the bottom bar and both contact buttons are hidden, and the right
        // button is relabelled for editing.
        if (equals) {
            mViewGone(this.bottomLayout);
            mViewGone(this.freeCallButton);
            mViewGone(this.sendMsgButton);
            this.rightButton.setText(R.string.homeshow_edit_info);
        } else {
            mViewVisible(this.bottomLayout);
            mViewVisible(this.freeCallButton);
            mViewVisible(this.sendMsgButton);
        }
        // Runs after the own-profile branch, so when the user is logged out the bottom bar stays
        // hidden even on another member's page, and the right button is hidden too.
        if (LoginHelper.getLoginState() <= 0) {
            mViewGone(this.bottomLayout);
            mViewGone(this.rightButton);
        } else {
            mViewVisible(this.rightButton);
        }
        // An mtype of "1" hides the add view. showMemberInfo decides again later from the member's
        // type.
        if ("1".equals(this.mtype)) {
            mViewGone(this.addView);
        } else {
            mViewVisible(this.addView);
        }
        // The presenter exists only from here on. onClick and onActivityResult both call into it.
        this.presenter = new UserHomeShowPresenter(this, this);
        // init receives the target id, class id, check-in id and the own-profile flag, and
        // loadMemberInfo then fetches that same target id.
        this.presenter.init(stringExtra, stringExtra3, stringExtra2, equals);
        this.presenter.loadMemberInfo(stringExtra);
        LogUtil.log((Object) ("targetid=" + stringExtra + ", checkinid=" + stringExtra2 + ", imid=" + this.imId + ", mttype=" + this.mtype + ", showIconUrl=" + this.showIconUrl + ", showName=" + this.showName));
    }

    private void loadAvatar(String str) {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("a.(Ljava/lang/String;)V", this, str);
        } else {
            // Loads the URL into avatarView with the shared options. The shared listener then
            // copies a successful bitmap onto the header background.
            this.imageLoader.displayImageWithOptionsAndListener(str, this.avatarView, this.imageOptions, this.imageListener);
        }
    }

    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    @Override
    public void showMemberInfo(MemberInfoParseBean memberInfoParseBean) {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("a.(Lcom/ralvodor/parseBean/MemberInfoParseBean;)V", this, memberInfoParseBean);
        } else if (memberInfoParseBean != null && memberInfoParseBean.data != null) {
            loadAvatar(memberInfoParseBean.data.photo);
            // The note, when non-empty, is shown in place of the member's name.
            String str = TextUtils.isEmpty(memberInfoParseBean.data.note) ? memberInfoParseBean.data.name : memberInfoParseBean.data.note;
            this.nameText.setText(str);
            // An empty or null mobile shows the secret-number text and keeps the phone row
            // disabled. A non-empty one is shown and enables the row.
            if (TextUtils.isEmpty(memberInfoParseBean.data.mobile)) {
                this.phoneText.setText(R.string.userhome_secret);
                this.phoneLayout.setEnabled(false);
            } else {
                this.phoneText.setText(memberInfoParseBean.data.mobile);
                this.phoneLayout.setEnabled(true);
            }
            // Verification "0", "1" and "3" map to their fixed strings. "2" shows the identity
            // extra when present, otherwise the "2" string. Any other value, including null, shows
            // the identity extra or else the "0" string.
            if ("0".equals(memberInfoParseBean.data.verified)) {
                this.verifyText.setText(R.string.homeshow_verify_0);
            } else if ("1".equals(memberInfoParseBean.data.verified)) {
                this.verifyText.setText(R.string.homeshow_verify_1);
            } else if ("2".equals(memberInfoParseBean.data.verified)) {
                if (TextUtils.isEmpty(this.identity)) {
                    this.verifyText.setText(R.string.homeshow_verify_2);
                } else {
                    this.verifyText.setText(this.identity);
                }
            } else if ("3".equals(memberInfoParseBean.data.verified)) {
                this.verifyText.setText(R.string.homeshow_verify_3);
            } else if (TextUtils.isEmpty(this.identity)) {
                this.verifyText.setText(R.string.homeshow_verify_0);
            } else {
                this.verifyText.setText(this.identity);
            }
            // A type of "1" hides the add view, and every other value shows it, overriding the
            // choice processBiz made from mtype.
            if ("1".equals(memberInfoParseBean.data.type)) {
                this.addView.setVisibility(8);
            } else if ("2".equals(memberInfoParseBean.data.type)) {
                this.addView.setVisibility(0);
            } else {
                this.addView.setVisibility(0);
            }
            // Fills the history template with social_count; a count of 5 is formatted into the
            // string's placeholder as 5.
            this.historyText.setText(String.format(getResources().getString(R.string.userhome_history), new Object[]{Integer.valueOf(memberInfoParseBean.data.social_count)}));
        }
    }

    private void showCallDialog() {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("b.()V", this);
            return;
        }
        if (this.callDialog == null) {
            this.callDialog = new ListDialog(this);
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(getString(R.string.userhome_call));
            arrayList.add(getString(R.string.userhome_send));
            this.callDialog.setItems(arrayList);
            // The listener keeps this activity so it can read phoneText when an item is tapped.
            this.callDialog.setOnItemClickListener(new UserHomeCallDialogListener(this));
            addDialog(this.callDialog);
        }
        this.callDialog.show();
    }

    private void onShowClick() {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("c.()V", this);
        } else {
            this.presenter.handleShow();
        }
    }

    private void reloadData() {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("d.()V", this);
        } else {
            this.presenter.reloadData();
        }
    }

    @Override
    public void onDestroy() {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("onDestroy.()V", this);
            return;
        }
        // Unregisters first so no event reaches a closing page. Bitmaps are then released before
        // the base class tears down.
        EventBus.unregister(this);
        if (this.imageListener != null) {
            this.imageListener.recycleBitmap();
        }
        BitmapUtil.releaseViewBitmap(this.homeBgView);
        super.onDestroy();
    }

    public void onEvent(ResultEvent acVar) {
        BLRalvoDorInject lVar = $blinject;
        if (lVar != null) {
            lVar.ralvodor$inject("onEvent.(Lcom/ralvodor/event/ac;)V", this, acVar);
        } else if (acVar != null && acVar.resultCode >= 0) {
            if (acVar.data != null) {
                setResult(acVar.resultCode, acVar.data);
            } else {
                setResult(acVar.resultCode);
            }
        }
    }

    /**
     * Has its own static $blinject, separate from the activity's field. Only onLoadComplete does
     * any work when that field is null.
     */
    private class AvatarLoadListener implements ImageLoadingListener {
        public static volatile BLRalvoDorInject $blinject;

        public AvatarLoadListener() {
        }

        @Override
        public void onLoadStarted(String str, View view) {
            BLRalvoDorInject lVar = $blinject;
            if (lVar != null) {
                lVar.ralvodor$inject("a.(Ljava/lang/String;Landroid/view/View;)V", this, str, view);
            }
        }

        @Override
        public void onLoadFailed(String str, View view, FailReason failReason) {
            BLRalvoDorInject lVar = $blinject;
            if (lVar != null) {
                lVar.ralvodor$inject("a.(Ljava/lang/String;Landroid/view/View;Lcom/lantemex/assist/FailReason;)V", this, str, view, failReason);
            }
        }

        @Override
        public void onLoadComplete(String str, View view, Bitmap bitmap) {
            BLRalvoDorInject lVar = $blinject;
            if (lVar != null) {
                lVar.ralvodor$inject("a.(Ljava/lang/String;Landroid/view/View;Landroid/graphics/Bitmap;)V", this, str, view, bitmap);
            } else if (bitmap != null) {
                // Only a non-null bitmap is applied to the header background. Failed or cancelled
                // loads leave the background as it was.
                ViewBackgroundUtils.applyBitmap(bitmap, UserHomeShowAty.this.homeBgView);
            }
        }

        @Override
        public void onLoadCancelled(String str, View view) {
            BLRalvoDorInject lVar = $blinject;
            if (lVar != null) {
                lVar.ralvodor$inject("b.(Ljava/lang/String;Landroid/view/View;)V", this, str, view);
            }
        }

        public void recycleBitmap() {
            BLRalvoDorInject lVar = $blinject;
            if (lVar != null) {
                lVar.ralvodor$inject("a.()V", this);
            } else if (UserHomeShowAty.this.avatarBitmap != null && !UserHomeShowAty.this.avatarBitmap.isRecycled()) {
                UserHomeShowAty.this.avatarBitmap.recycle();
                UserHomeShowAty.this.avatarBitmap = null;
            }
        }
    }

    /** The phone sheet: item 0 dials the shown mobile, item 1 writes it an SMS. */
    private static class UserHomeCallDialogListener implements ListDialog.OnSheetItemClick {
        private final UserHomeShowAty activity;

        UserHomeCallDialogListener(UserHomeShowAty activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(int which) {
            // Reads the number shown at tap time. The row is enabled only when showMemberInfo has
            // written a real mobile there.
            String mobile = activity.phoneText.getText().toString();
            // Item 0 opens the dialer prefilled with "tel:" plus the number, for example
            // "tel:12345", without placing the call. Item 1 opens a message composer addressed
            // through "smsto:". Any other index does nothing.
            if (which == 0) {
                activity.startActivity(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + mobile)));
            } else if (which == 1) {
                activity.startActivity(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + mobile)));
            }
        }
    }
}
