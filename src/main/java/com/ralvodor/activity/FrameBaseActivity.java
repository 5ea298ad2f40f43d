/*
 * Base screen that fixes one setup order for its subclasses. onCreate registers the activity with
 * ActivityManager, prefs, the event bus and the push manager, then calls loadLayout, attaches
 * swipe-back, checks whether the status bar can be tinted, and only then calls findViewById,
 * setListener and processBiz. The setContentView overrides store the layout root in rootView,
 * which the status-bar code needs, so a subclass must set its content view inside loadLayout.
 * Lifecycle callbacks report the page name for tracking, detect a return from background, and
 * dismiss tracked dialogs on destroy. When the static $blinject is non-null, most methods hand
 * their call and arguments to it and return its result instead of running their own body.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvodor.boot.BootImgManager;
import com.ralvodor.event.EventBus;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.util.BackgroundTaskManager;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.event.AppForegroundEvent;
import com.igexin.sdk.PushManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import base.app.util.ActivityManager;
import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.util.ArrayList;

public abstract class FrameBaseActivity extends Activity implements View.OnClickListener {
    /**
     * Checked at the start of most methods here; while it is null each method runs its own body. A
     * subclass that declares a field of the same name hides this one for its own methods only.
     */
    public static volatile BLRalvoDorInject $blinject;
    /**
     * A subclass can clear this before onCreate reaches the status-bar step, and then
     * initStatusBar is skipped.
     */
    public boolean isSetStatusBar = true;
    /**
     * When false, initStatusBar uses the black status-bar drawable and does not try dark icons.
     */
    public boolean canSetStatusBarFontColor=true;
    /**
     * Read only by initStatusBar, which then also sets the translucent navigation flag.
     */
    public boolean isSetNavBarTran = false;
    /**
     * Set by canSetStatusBar(): true only when rootView exists and the API level is at least
     * KitKat (19).
     */
    public boolean canSetStatusBar;
    /**
     * Root of the content view, cast to ViewGroup by the setContentView overrides; null until one
     * of them runs.
     */
    public ViewGroup rootView;
    /**
     * Created in initStatusBar and null when that step is skipped, so setStatusBarRescoure and
     * setStatusBarColor then do nothing.
     */
    public SystemBarTintManager tintManager;
    public SwipeBackLayout mSwipeBackLayout;
    /**
     * Short class name from getLocalClassNameBySelf, set in onCreate and sent to page tracking on
     * resume and pause.
     */
    public String currentPageName = null;

    /**
     * First hook onCreate calls; it must set the content view so that rootView exists before
     * canSetStatusBar runs.
     */
    protected abstract void loadLayout();

    protected abstract void processBiz();

    /**
     * Called with no arguments on every onResume, including the first one after onCreate.
     */
    protected abstract void refresh(Object... params);

    /**
     * A separate no-argument hook, not Activity.findViewById(int); it runs after the status bar is
     * set up.
     */
    protected abstract void findViewById();

    protected abstract void setListener();

    /**
     * Created lazily by the showDialogConfirm overloads and then reused, so each screen has at
     * most one such dialog; it is also put in mDialogList so onDestroy dismisses it.
     */
    public ConfirmDialog mDialogConfirm;

    protected void onCreate(Bundle savedInstanceState) {
        // When the hook is set, all of the setup, including super.onCreate, is left to it.
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onCreate.(Landroid/os/Bundle;)V", this, savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        ActivityManager.createActivity(this);
        SharedPrefs.init(this);
        EventBus.register(this);
        PushManager.getInstance().initialize(this);
        currentPageName = getLocalClassNameBySelf();
        // processBundle runs before loadLayout, so saved state is read before any view exists.
        processBundle(savedInstanceState);
        loadLayout();
        setSwipeFinishAty();
        // Must follow loadLayout because it tests rootView; if loadLayout set no content view, the
        // status bar is never tinted.
        canSetStatusBar();
        if (isSetStatusBar && canSetStatusBar) {
            initStatusBar();
        }
        findViewById();
        setListener();
        processBiz();
    }

    private void setSwipeFinishAty() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setSwipeFinishAty.()V", this);
            return;
        }
        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.init();
        mSwipeBackLayout.attachToActivity(this);
    }

    /**
     * 设置Title
     */
    public void setLodingTitle(TextView textView, String content) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setLodingTitle.(Landroid/widget/TextView;Ljava/lang/String;)V", this, textView, content);
            return;
        }
        if (textView == null || TextUtils.isEmpty(content)) {
            return;
        }
        textView.setText(content);
    }

    public void canSetStatusBar() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("canSetStatusBar.()V", this);
            return;
        }
        canSetStatusBar = !(rootView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);
    }

    public void setContentView(@LayoutRes int layoutResID) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setContentView.(I)V", this, Integer.valueOf(layoutResID));
            return;
        }
        // Inflating with a null parent means the root's own layout params are not applied; the
        // View overload then records rootView.
        setContentView(View.inflate(this, layoutResID, null));
    }

    public void setContentView(View layoutView) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setContentView.(Landroid/view/View;)V", this, layoutView);
            return;
        }
        super.setContentView(layoutView);
        // The layout root must be a ViewGroup, or this cast throws ClassCastException.
        rootView = (ViewGroup) layoutView;
    }

    @Override

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setContentView.(Landroid/view/View;Landroid/view/ViewGroup$LayoutParams;)V", this,
                    view, params);
            return;
        }
        super.setContentView(view, params);
        rootView = (ViewGroup) view;
    }

    public void setWindowBg(int resId) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setWindowBg.(I)V", this, Integer.valueOf(resId));
            return;
        }
        getWindow().setBackgroundDrawableResource(resId);
    }

    public void initStatusBar() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("initStatusBar.()V", this);
            return;
        }
        if (rootView == null) {
            return;
        }
        // fitsSystemWindows pads the root so content starts below the translucent status bar
        // instead of under it.
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (isSetNavBarTran) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The tint manager colors the area behind the translucent status bar; navigation-bar tint
        // stays off even when isSetNavBarTran is true.
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(false);
        // A white bar with dark icons is used only where dark status-bar font is supported;
        // otherwise the black drawable keeps the light icons readable.
        if(canSetStatusBarFontColor) {
            if (NetworkUtil.isStatusBarFontSupported()) {
                NetworkUtil.setStatusBarDarkFont(this);
                setStatusBarRescoure(R.color.white);
            } else {
                setStatusBarRescoure(R.drawable.bg_statusbar_black);
            }
        }else{
            setStatusBarRescoure(R.drawable.bg_statusbar_black);
        }
    }

    public void setStatusBarRescoure(int resId) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setStatusBarRescoure.(I)V", this, Integer.valueOf(resId));
            return;
        }
        if (tintManager != null) {
            tintManager.setStatusBarTintResource(resId);
        }
    }

    /**
     * Dark status-bar icons when showBlackStatusIcon is true, light ones otherwise (API 23+).
     */
    public void setStatusBarFontColor(boolean showBlackStatusIcon) {
        // The light-status-bar flag exists only from API 23, so on older devices the call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = getWindow().getDecorView();
        // Starts from the current flags so other system UI bits are kept and only the
        // light-status-bar bit changes.
        int flags = decor.getSystemUiVisibility();
        if (showBlackStatusIcon) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public int getColorById(int colorId) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return ((Number) inject.ralvodor$inject("getColorById.(I)I", this, Integer.valueOf(colorId))).intValue();
        }
        return ContextCompat.getColor(this, colorId);
    }


    public void initPermission() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("initPermission.()V", this);
            return;
        }
        // Runtime permissions exist only from API 23; below that nothing is requested.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PermissionManager.getInstance().request(this, new PermissionCallback(this) {});
        }
    }

    /**
     * Without the hook this does nothing; subclasses may override it, and savedInstanceState is
     * null on a fresh start.
     */
    public void processBundle(Bundle savedInstanceState) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBundle.(Landroid/os/Bundle;)V", this, savedInstanceState);
        }
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T mFindViewById(int id) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (T) inject.ralvodor$inject("mFindViewById.(I)Landroid/view/View;", this, Integer.valueOf(id));
        }
        return (T) super.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T mFindViewById(View view, int id) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (T) inject.ralvodor$inject("mFindViewById.(Landroid/view/View;I)Landroid/view/View;", this, view,
                    Integer.valueOf(id));
        }
        // view must be non-null; the id is searched only within its subtree.
        return (T) view.findViewById(id);
    }

    protected void onRestart() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onRestart.()V", this);
            return;
        }
        super.onRestart();
    }

    /**
     * Per-instance flag. This activity's onStop clears it when the whole app is in background, and
     * its next onResume then runs the return-to-foreground steps once and sets it back.
     */
    private boolean isForeground = true;

    protected void onResume() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onResume.()V", this);
            return;
        }
        super.onResume();
        refresh();
        UmengUtils.onPageResume(this, currentPageName);
        ActionTracker.getInstance().setCurrentPage(currentPageName);
        // Example: the user presses Home, onStop finds the app in background and clears the flag;
        // on return onResume posts AppForegroundEvent when the login state is not STATE_LOGGED_IN,
        // and always notifies BootImgManager.
        if(!isForeground) {
            if(LoginHelper.getState() != LoginHelper.STATE_LOGGED_IN) {
                EventBus.post(new AppForegroundEvent());
            }
            isForeground = true;
            BootImgManager.getInstance().onAppForeground();
        }

        // Paired with detach in onPause, so the attachment follows the resumed state of this
        // screen.
        BackgroundTaskManager.getInstance().attach(this, false);
    }

    protected void onStart() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onStart.()V", this);
            return;
        }
        super.onStart();
    }

    protected void onPause() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onPause.()V", this);
            return;
        }
        super.onPause();
        UmengUtils.onPagePause(this, currentPageName);
        BackgroundTaskManager.getInstance().detach();
    }

    protected void onStop() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onStop.()V", this);
            return;
        }
        super.onStop();
        // A screen that is only covered by another screen of the app keeps the flag true, so its
        // next resume is not treated as a return from background.
        if(NetworkUtil.isAppInBackground(this)) {
            isForeground = false;
        }
    }

    protected void onDestroy() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onDestroy.()V", this);
            return;
        }
        super.onDestroy();
        // Undoes the ActivityManager and event-bus registrations made in onCreate; releaseDialog
        // then dismisses tracked dialogs so none stay open after the screen ends.
        ActivityManager.activityList.remove(this);
        EventBus.unregister(this);
        releaseDialog();
    }


    /**
     * Null until the first addDialog, and null again after releaseDialog.
     */
    public ArrayList<Dialog> mDialogList;

    public void addDialog(Dialog dialog) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("addDialog.(Landroid/app/Dialog;)V", this, dialog);
            return;
        }
        if (dialog != null) {
            if (mDialogList == null) {
                mDialogList = new ArrayList<Dialog>();
            }
            // A dialog added twice is kept once.
            if (!mDialogList.contains(dialog))
                mDialogList.add(dialog);
        }
    }
    public void showDialogConfirm(ConfirmDialog.ConfirmListener confirmLister) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("showDialogConfirm.(Lcom/ralvodor/view/a/e$a;)V", this, confirmLister);
            return;
        }
        // The first call creates and registers the dialog; later calls only set the new listener
        // and show it again.
        if (mDialogConfirm == null) {
            mDialogConfirm = new ConfirmDialog(this);
            addDialog(mDialogConfirm);
        }
        mDialogConfirm.setConfirmListener(confirmLister);
        mDialogConfirm.show();
    }

    public void releaseDialog() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("releaseDialog.()V", this);
            return;
        }
        if (mDialogList == null) {
            return;
        }
        // Dismisses only the dialogs still showing, then clears and drops the list so a later
        // addDialog starts a new one.
        int size = mDialogList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Dialog dialog = mDialogList.get(i);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            mDialogList.clear();
            mDialogList = null;
        }
    }

    public String getLocalClassNameBySelf() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (String) inject.ralvodor$inject("getLocalClassNameBySelf.()Ljava/lang/String;", this);
        }
        String currentPageName = getLocalClassName();
        // Example: "module.home.MainActivity" becomes "MainActivity", and a name without dots is
        // returned as is. Dots are swapped for "@@" first because split takes a regex, in which a
        // bare "." matches every character.
        if (currentPageName.contains(".")) {
            String newStr = currentPageName.replace(".", "@@");
            String[] strArray = newStr.split("@@");
            currentPageName = strArray[strArray.length - 1];
        }
        return currentPageName;
    }

    public void mViewVisible(View view) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("mViewVisible.(Landroid/view/View;)V", this, view);
            return;
        }
        if (view == null) return;
        // Sets visibility only when it differs from the current value; a null view is ignored.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void mViewGone(View view) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("mViewGone.(Landroid/view/View;)V", this, view);
            return;
        }
        if (view == null) return;
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    /** Shows the screen's confirm dialog with what bean says (texts, buttons, the listener its buttons report to). */
    public void showDialogConfirm(com.ralvodor.view.dialog.DialogConfirmBean bean) {
        // The same dialog object serves the listener overload too, so this bean replaces whatever
        // that call set.
        if (mDialogConfirm == null) {
            mDialogConfirm = new ConfirmDialog(this);
            addDialog(mDialogConfirm);
        }
        mDialogConfirm.setConfirmBean(bean);
        mDialogConfirm.show();
    }

    /**
     * Request code sent with every requestPermissions call made from this class.
     */
    private static final int REQUEST_PERMISSION = 0x5e;

    /** Whether the app holds this runtime permission. */
    public boolean checkPermission(String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(this, permission)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks whatever permission is passed to it, not only audio recording.
     */
    public boolean checkPermissionRECORD_AUDIO(String permission) {
        return checkPermission(permission);
    }

    /**
     * Asks for the permission unless it is held; when the user refused it before, the reason is
     * shown first (and the tip text when no reason is given).
     */
    public void requestPermissionIfNecessary(String permission, String reason, int deniedTipRes) {
        if (checkPermission(permission)) {
            return;
        }
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            android.widget.Toast.makeText(this, android.text.TextUtils.isEmpty(reason) ? getString(deniedTipRes) : reason,
                    android.widget.Toast.LENGTH_LONG).show();
        }
        // The request is made whether or not the toast appeared; the result comes back in
        // onRequestPermissionsResult with REQUEST_PERMISSION.
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
    }

    public void setStatusBarColor(int color) {
        // Does nothing before initStatusBar has created the tint manager.
        if (tintManager != null) {
            tintManager.setTintColor(color);
        }
    }

    /** Shows what bean says in a dialog that closes by itself after two seconds, like a toast. */
    public void showDialogToask(com.ralvodor.view.dialog.DialogConfirmBean bean) {
        final ConfirmDialog dialog = new ConfirmDialog(this, bean);
        addDialog(dialog);
        dialog.show();
        // Posting to the decor view runs the check on the UI thread 2000 ms later. It skips
        // dismissal if the screen is finishing or the dialog is already closed, and releaseDialog
        // covers it too because it was added to mDialogList.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 2000);
    }

    /** The status bar as initStatusBar first sets it: white with dark icons where supported, else black. */
    public void setStatusBarDefault() {
        // Unlike initStatusBar, it does not check rootView or the API level; with no tint manager
        // only the icon change can apply.
        if (canSetStatusBarFontColor && NetworkUtil.isStatusBarFontSupported()) {
            NetworkUtil.setStatusBarDarkFont(this);
            setStatusBarRescoure(R.color.white);
        } else {
            setStatusBarRescoure(R.drawable.bg_statusbar_black);
        }
    }

    /** Shows the confirm dialog with the config's message and listener. */
    public void showDialogConfirm(ConfirmDialog.Config config) {
        // config.message becomes the content and config.listener the button handler; the call goes
        // through the bean overload, so the shared dialog is reused.
        showDialogConfirm(com.ralvodor.view.dialog.DialogConfirmBean.build().setmContent(config.message).setmOnClickBtn(config.listener));
    }
}
