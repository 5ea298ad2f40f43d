/*
 * Lets the user compose a post from typed text plus images handed in by the launching intent, then
 * passes the post to PublishService. The fields set in findViewById are used by setListener and
 * processBiz, so findViewById must run before both. processBiz reads the images and check-in data
 * from the intent and chooses between two layouts. The single-image layout shows a progress dialog
 * and waits for a PublishSuccessParseBean event. The grid layout optionally launches an external
 * share and finishes at once. The mode field moves the input area between three panel states, and
 * contentValid, recomputed by d(), decides whether typed text may be sent.
 */
package com.ralvodor.mode;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PublishSuccessParseBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ExitChatEvent;
import com.ralvodor.event.PublishExitEvent;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.activity.MediaSelectImageActivity;
import com.ralvodor.parseBean.ShowImgParseBean;
import com.ralvodor.publish.PublishService;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoaderHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * In every method, when $blinject is non-null and isSupport accepts the method's signature string,
 * the call goes to ralvodor$inject instead of the body.
 */
public class PublishHuodongActivity extends FrameBaseActivity {

    /**
     * When this field is null, every method below runs its own body.
     */
    public static volatile BLRalvoDorInject $blinject;
    private TextView centerTitleView;
    private View cancelView;
    private Button sendButton;
    private EditText contentEdit;
    private GridView photoGrid;
    private ImageAdapter imageAdapter;
    private View exchangeView;
    private View toolChangeView;
    private TextFont expressionButton;
    private ViewPager expressionPager;
    private ExpressionPagerAdapter expressionAdapter;
    private LinearLayout pointsLayout;
    private ImageView wxShareIcon;
    private ImageView photoButton;
    /**
     * Decides whether g() launches the external share after a multi-image send. It starts true, is
     * forced false for a single image in processBiz, and is inverted by taps on the share icon.
     */
    private boolean wxChecked = true;

    /**
     * Only assigned in the single-image branch of a(String); onEvent dismisses it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds its context only through a weak reference. The delayed panel runnables are posted to
     * it, and onDestroy clears its queue.
     */
    private static class ContextHandler extends Handler {
        public static volatile BLRalvoDorInject $blinject;
        private WeakReference<Context> context;

        public ContextHandler(Context context) {
            this.context = new WeakReference<>(context);
        }
    }

    /**
     * Filled from the "images" intent extra. The same list object is passed to ImageAdapter, so
     * the grid, g() and the result screen all read these entries.
     */
    private ArrayList<Image> images = new ArrayList<>();
    /**
     * True only when exactly one image arrived. It selects the single-image layout, the
     * progress-dialog send path, and the single-image default text in f().
     */
    private boolean singleImage = false;
    /**
     * Filled by a() after images is loaded. This is the list placed in the publish payload and the
     * one e() tests.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * Panel state, assigned only in b(int): 0 hides the keyboard and panels, 1 shows the input
     * panel, and 2 shows the expression pager.
     */
    private int mode = 0;
    private ExpressionUtil expressionUtil;
    /**
     * Read and written only through the static c and a(activity, boolean). The a(true) call in
     * processBiz resolves to the private a(boolean) and sets wxChecked, not this field.
     */
    private boolean enabled = true;
    /**
     * Written only by d(). Until d() has run at least once it is false, so non-empty typed text is
     * rejected in f().
     */
    private boolean contentValid = false;

    private DialogConfirmBean confirmDialog;
    private Handler handler;
    private ShowImgParseBean.TemplateItem templateItem;
    /**
     * Set in f() to the trimmed text or to a fallback. g() reuses it as the shared text.
     */
    private String contentText;
    private CheckinClassBean checkinClass;
    /**
     * When non-null, it takes precedence over checkinClass.checkinid for both check-in fields of
     * the payload.
     */
    private String checkinIds;
    /**
     * 是否是发送给班群的动态。
     */
    public boolean postGroup;

    /**
     * Exposes the private mode value to code outside the class.
     */
    public static int a(PublishHuodongActivity publishHuodongActivity) {
        return ($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/mode/PublishHuodongActivity;)I")) ? ((Number) $blinject.ralvodor$inject("a.(Lcom/ralvodor/mode/PublishHuodongActivity;)I", publishHuodongActivity)).intValue() : publishHuodongActivity.mode;
    }

    /**
     * Switches the panel mode from outside by delegating to b(int).
     */
    public static void a(PublishHuodongActivity publishHuodongActivity, int i) {
        if ($blinject == null || !$blinject.isSupport("a.(Lcom/ralvodor/mode/PublishHuodongActivity;I)V")) {
            publishHuodongActivity.b(i);
        } else {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/mode/PublishHuodongActivity;I)V", publishHuodongActivity, new Integer(i));
        }
    }

    /**
     * Shows the soft keyboard for the given field through a(EditText).
     */
    public static void a(PublishHuodongActivity publishHuodongActivity, EditText editText) {
        if ($blinject == null || !$blinject.isSupport("a.(Lcom/ralvodor/mode/PublishHuodongActivity;Landroid/widget/EditText;)V")) {
            publishHuodongActivity.a(editText);
        } else {
            $blinject.ralvodor$inject("a.(Lcom/ralvodor/mode/PublishHuodongActivity;Landroid/widget/EditText;)V", publishHuodongActivity, editText);
        }
    }

    /**
     * Stores the flag and returns the same value, so a caller can set and test it in one
     * expression.
     */
    public static boolean a(PublishHuodongActivity publishHuodongActivity, boolean enabled) {
        if ($blinject != null && $blinject.isSupport("a.(Lcom/ralvodor/mode/PublishHuodongActivity;Z)Z")) {
            return ((Boolean) $blinject.ralvodor$inject("a.(Lcom/ralvodor/mode/PublishHuodongActivity;Z)Z", publishHuodongActivity, new Boolean(enabled))).booleanValue();
        }
        publishHuodongActivity.enabled = enabled;
        return enabled;
    }

    /**
     * Re-runs the validation in d(). contentValid only reflects new text after this or d() has
     * been called.
     */
    public static void b(PublishHuodongActivity publishHuodongActivity) {
        if ($blinject == null || !$blinject.isSupport("b.(Lcom/ralvodor/mode/PublishHuodongActivity;)V")) {
            publishHuodongActivity.d();
        } else {
            $blinject.ralvodor$inject("b.(Lcom/ralvodor/mode/PublishHuodongActivity;)V", publishHuodongActivity);
        }
    }

    public static boolean c(PublishHuodongActivity publishHuodongActivity) {
        return ($blinject == null || !$blinject.isSupport("c.(Lcom/ralvodor/mode/PublishHuodongActivity;)Z")) ? publishHuodongActivity.enabled : ((Boolean) $blinject.ralvodor$inject("c.(Lcom/ralvodor/mode/PublishHuodongActivity;)Z", publishHuodongActivity)).booleanValue();
    }

    public static EditText d(PublishHuodongActivity publishHuodongActivity) {
        return ($blinject == null || !$blinject.isSupport("d.(Lcom/ralvodor/mode/PublishHuodongActivity;)Landroid/widget/EditText;")) ? publishHuodongActivity.contentEdit : (EditText) $blinject.ralvodor$inject("d.(Lcom/ralvodor/mode/PublishHuodongActivity;)Landroid/widget/EditText;", publishHuodongActivity);
    }

    public static ViewPager e(PublishHuodongActivity publishHuodongActivity) {
        return ($blinject == null || !$blinject.isSupport("e.(Lcom/ralvodor/mode/PublishHuodongActivity;)Landroid/support/v4/view/ViewPager;")) ? publishHuodongActivity.expressionPager : (ViewPager) $blinject.ralvodor$inject("e.(Lcom/ralvodor/mode/PublishHuodongActivity;)Landroid/support/v4/view/ViewPager;", publishHuodongActivity);
    }

    public static LinearLayout f(PublishHuodongActivity publishHuodongActivity) {
        return ($blinject == null || !$blinject.isSupport("f.(Lcom/ralvodor/mode/PublishHuodongActivity;)Landroid/widget/LinearLayout;")) ? publishHuodongActivity.pointsLayout : (LinearLayout) $blinject.ralvodor$inject("f.(Lcom/ralvodor/mode/PublishHuodongActivity;)Landroid/widget/LinearLayout;", publishHuodongActivity);
    }

    /**
     * Lets outside code finish the screen and post both exit events through b().
     */
    public static void g(PublishHuodongActivity publishHuodongActivity) {
        if ($blinject == null || !$blinject.isSupport("g.(Lcom/ralvodor/mode/PublishHuodongActivity;)V")) {
            publishHuodongActivity.b();
        } else {
            $blinject.ralvodor$inject("g.(Lcom/ralvodor/mode/PublishHuodongActivity;)V", publishHuodongActivity);
        }
    }

    @Override
    public void onClick(View view) {
        // Starts as true and becomes false when wxChecked is currently true, so a(checked) always
        // inverts the share state.
        boolean checked = true;
        if ($blinject == null || !$blinject.isSupport("onClick.(Landroid/view/View;)V")) {
            switch (view.getId()) {
                case R.id.img_wx_send:
                    if (this.wxChecked) {
                        checked = false;
                    }
                    a(checked);
                    return;
                case R.id.iv_photo:
                    Intent intent = new Intent(this, MediaSelectImageActivity.class);
                    intent.putExtra("selectImages", this.images);
                    intent.putExtra("SELECT_IMAGES_PRIVEW_MODE", 1);
                    IntentUtils.startActivity(this, intent);
                    return;
                case R.id.imgExpression:
                    // Acts as a toggle: from expression mode 2 it goes to input mode 1, and from
                    // mode 0 or 1 it goes to mode 2.
                    if (this.mode != 2) {
                        b(2);
                        return;
                    } else {
                        b(1);
                        return;
                    }
                case R.id.rel_tool_change:
                    b(0);
                    return;
                case R.id.right_btn:
                    // When offline, only a toast is shown and f() does not run, so nothing is
                    // sent.
                    if (NetworkUtil.isNetworkConnected(this)) {
                        f();
                        return;
                    } else {
                        ToastUtils.showToast(this, R.string.check_net_error);
                        return;
                    }
                case R.id.navi_left_cancel:
                    // Passes back=false, so the discard prompt can appear even in expression mode.
                    // The Back key passes true, which only closes the pager.
                    b(false);
                    return;
                default:
                    return;
            }
        }
        $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, view);
    }

    @Override
    public void loadLayout() {
        if ($blinject == null || !$blinject.isSupport("loadLayout.()V")) {
            setContentView(R.layout.publish_huodong);
        } else {
            $blinject.ralvodor$inject("loadLayout.()V", this);
        }
    }

    @Override
    public void findViewById() {
        if ($blinject == null || !$blinject.isSupport("findViewById.()V")) {
            this.centerTitleView = (TextView) findViewById(R.id.title_bar_center_text);
            this.cancelView = findViewById(R.id.navi_left_cancel);
            this.sendButton = (Button) findViewById(R.id.right_btn);
            this.contentEdit = (EditText) findViewById(R.id.edit_text);
            // Caps input at 1000 characters, the same upper bound that d() enforces.
            this.contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
            this.photoGrid = (GridView) findViewById(R.id.grid_photo);
            this.wxShareIcon = (ImageView) findViewById(R.id.img_wx_send);
            this.exchangeView = findViewById(R.id.rel_exchange);
            this.toolChangeView = findViewById(R.id.rel_tool_change);
            this.expressionButton = (TextFont) findViewById(R.id.imgExpression);
            this.expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);
            this.pointsLayout = (LinearLayout) findViewById(R.id.lin_exp_points);
            this.photoButton = (ImageView) findViewById(R.id.iv_photo);
            return;
        }
        $blinject.ralvodor$inject("findViewById.()V", this);
    }

    @Override
    public void setListener() {
        if ($blinject == null || !$blinject.isSupport("setListener.()V")) {
            this.cancelView.setOnClickListener(this);
            this.sendButton.setOnClickListener(this);
            this.wxShareIcon.setOnClickListener(this);
            this.expressionButton.setOnClickListener(this);
            this.toolChangeView.setOnClickListener(this);
            this.photoButton.setOnClickListener(this);
            ContentKeyListener keyListener = new ContentKeyListener(this);
            ContentTextWatcher textWatcher = new ContentTextWatcher(this);
            ContentTouchListener touchListener = new ContentTouchListener(this);
            this.contentEdit.setOnKeyListener(keyListener);
            this.contentEdit.addTextChangedListener(textWatcher);
            this.contentEdit.setOnTouchListener(touchListener);
            return;
        }
        $blinject.ralvodor$inject("setListener.()V", this);
    }

    @Override
    public void processBiz() {
        if ($blinject == null || !$blinject.isSupport("processBiz.()V")) {
            // Must be created before b(0) below, because modes 1 and 2 post runnables to this
            // handler.
            this.handler = new ContextHandler(this);
            this.cancelView.setVisibility(View.VISIBLE);
            NetworkUtil.setBackText(this, getString(R.string.btn_pre));
            this.sendButton.setVisibility(View.VISIBLE);
            this.sendButton.setText(R.string.send);
            this.centerTitleView.setVisibility(View.GONE);
            // Resolves to the private a(boolean), so the share icon starts in its checked state.
            a(true);
            this.expressionUtil = ExpressionUtil.getInstance(getApplicationContext());
            ArrayList<ExpressionBean> expressions = this.expressionUtil.getExpressions();
            this.expressionAdapter = new ExpressionPagerAdapter(this, expressions, 7);
            this.expressionAdapter.setEditText(this.contentEdit);
            // Builds the indicator dots through a(int), with a count equal to the size of the
            // expression list.
            this.expressionAdapter.setPager(this.expressionPager, a(expressions.size()));
            this.expressionPager.setAdapter(this.expressionAdapter);
            this.expressionPager.setCurrentItem(0);
            // Starts in mode 0, with panels hidden and the keyboard kept closed.
            b(0);
            Intent intent = getIntent();
            // If the extra is missing, images stays empty; a count of zero then takes the grid
            // branch with an empty adapter.
            ArrayList intentImages = (ArrayList) intent.getSerializableExtra("images");
            if (intentImages != null) {
                this.images.addAll(intentImages);
            }
            this.centerTitleView.setText(R.string.show_img_title);
            this.contentEdit.setHint(R.string.show_img_hint);
            // Exactly one image: registers for the publish-result event, hides the share icon and
            // the grid, and loads that image into the photo button. Any other count, zero
            // included, uses the grid.
            if (this.images.size() == 1) {
                EventBus.register(this);
                this.singleImage = true;
                // singleImage was just set to true, so this always turns the share off for a
                // single image.
                this.wxChecked = !this.singleImage;
                this.wxShareIcon.setVisibility(View.GONE);
                this.photoGrid.setVisibility(View.GONE);
                this.photoButton.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImage(this, Uri.fromFile(new File(this.images.get(0).path)).toString(), this.photoButton);
            } else {
                this.singleImage = false;
                this.imageAdapter = new ImageAdapter(this, this.images);
                this.photoGrid.setAdapter(this.imageAdapter);
            }
            // Read here and used when a(String) builds the payload's check-in, class and school
            // fields.
            this.checkinClass = (CheckinClassBean) intent.getParcelableExtra("checkin");
            this.checkinIds = intent.getStringExtra("checkinids");
            this.postGroup = intent.getBooleanExtra("ispostGroup", false);
            this.templateItem = (ShowImgParseBean.TemplateItem) intent.getSerializableExtra("templateList");
            // Must run after images is filled; called earlier, it would copy an empty list.
            a();
            return;
        }
        $blinject.ralvodor$inject("processBiz.()V", this);
    }

    /**
     * 更新微信分享check状态
     * @param checked boolean
     */
    private void a(boolean checked) {
        if ($blinject == null || !$blinject.isSupport("a.(Z)V")) {
            this.wxChecked = checked;
            if (this.wxChecked) {
                this.wxShareIcon.setImageResource(R.drawable.mode_wx_check);
                return;
            } else {
                this.wxShareIcon.setImageResource(R.drawable.mode_wx_uncheck);
                return;
            }
        }
        $blinject.ralvodor$inject("a.(Z)V", this, new Boolean(checked));
    }

    /**
     * 生产指示器
     * @param pointCount int
     * @return imageviews
     */
    private ImageView[] a(int pointCount) {
        if ($blinject != null && $blinject.isSupport("a.(I)[Landroid/widget/ImageView;")) {
            return (ImageView[]) $blinject.ralvodor$inject("a.(I)[Landroid/widget/ImageView;", this, new Integer(pointCount));
        }
        // Clears old dots first, so a repeated call replaces them instead of adding more.
        this.pointsLayout.removeAllViews();
        ImageView[] imageViews = new ImageView[pointCount];
        for (int i = 0; i < pointCount; i++) {
            imageViews[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            params.gravity = Gravity.CENTER_VERTICAL;
            imageViews[i].setLayoutParams(params);
            // Only the first dot gets the focused drawable, matching setCurrentItem(0) in
            // processBiz.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.shape_oval_focus);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.shape_oval_narmal);
            }
            this.pointsLayout.addView(imageViews[i]);
        }
        return imageViews;
    }

    /**
     * 拷贝图片
     */
    private void a() {
        if ($blinject == null || !$blinject.isSupport("a.()V")) {
            // addAll appends, so calling this a second time would duplicate every image in the
            // payload.
            this.selectedImages.addAll(this.images);
        } else {
            $blinject.ralvodor$inject("a.()V", this);
        }
    }

    @Override
    public void refresh(Object... params) {
        // With no hook installed, refresh does nothing.
        if ($blinject != null && $blinject.isSupport("refresh.([Ljava/lang/Object;)V")) {
            $blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    @Override
    public void onBackPressed() {
        if ($blinject == null || !$blinject.isSupport("onBackPressed.()V")) {
            // Passes back=true: in expression mode this only returns to mode 0 and does not
            // prompt.
            b(true);
        } else {
            $blinject.ralvodor$inject("onBackPressed.()V", this);
        }
    }

    private void b(int i) {
        if ($blinject == null || !$blinject.isSupport("b.(I)V")) {
            // Hides all three panels first, then each case shows what it needs. A value outside 0
            // to 2 is stored but leaves every panel hidden.
            this.mode = i;
            this.exchangeView.setVisibility(View.GONE);
            this.expressionPager.setVisibility(View.GONE);
            this.pointsLayout.setVisibility(View.GONE);
            switch (i) {
                case 0:
                    c();
                    // This keeps the keyboard closed when the window regains focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    return;
                case 1:
                    this.exchangeView.setVisibility(View.VISIBLE);
                    this.expressionButton.setText("X");
                    // The switch to input mode is completed 100 ms later by InputModeRunnable.
                    // onDestroy drops it if the screen closes first.
                    this.handler.postDelayed(new InputModeRunnable(this), 100L);
                    return;
                case 2:
                    // Hides the keyboard at once, then lets ExpressionModeRunnable run 50 ms
                    // later.
                    c();
                    this.handler.postDelayed(new ExpressionModeRunnable(this), 50L);
                    this.exchangeView.setVisibility(View.VISIBLE);
                    this.expressionButton.setText("h");
                    return;
                default:
                    return;
            }
        }
        $blinject.ralvodor$inject("b.(I)V", this, new Integer(i));
    }

    /**
     * 退出或提示取消编辑
     * @param back boolean
     */
    private void b(boolean back) {
        if ($blinject == null || !$blinject.isSupport("b.(Z)V")) {
            // Exits without prompting only when the trimmed text is empty and no image is
            // selected. For example, text "   " with an empty selectedImages goes straight to b().
            if (this.contentEdit.getText().toString().trim().length() == 0 && !e()) {
                b();
            } else if (back && this.mode == 2) {
                b(0);
            } else {
                // The dialog bean is built once and reused on later prompts.
                if (this.confirmDialog == null) {
                    this.confirmDialog = new DialogConfirmBean();
                    this.confirmDialog.mTitle = getString(R.string.publish_dialog_title);
                    this.confirmDialog.mContent = getString(R.string.publish_dialog_msg_giveup);
                    this.confirmDialog.mOnClickBtn = new GiveUpDialogListener(this);
                }
                showDialogConfirm(this.confirmDialog);
            }
        } else {
            $blinject.ralvodor$inject("b.(Z)V", this, new Boolean(back));
        }
    }

    private void b() {
        if ($blinject == null || !$blinject.isSupport("b.()V")) {
            // Returns result code 1013 with hasSentVideo=false, then finishes and posts both exit
            // events.
            setResult(1013, new Intent().putExtra("hasSentVideo", false));
            finish();
            EventBus.post(new ExitChatEvent());
            EventBus.post(new PublishExitEvent());
            return;
        }
        $blinject.ralvodor$inject("b.()V", this);
    }

    private void c() {
        if ($blinject == null || !$blinject.isSupport("c.()V")) {
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE. Hiding needs a focused
            // view's window token; with no focus, nothing happens.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                return;
            }
            return;
        }
        $blinject.ralvodor$inject("c.()V", this);
    }

    private void a(EditText editText) {
        if ($blinject != null && $blinject.isSupport("a.(Landroid/widget/EditText;)V")) {
            $blinject.ralvodor$inject("a.(Landroid/widget/EditText;)V", this, editText);
        } else {
            ((InputMethodManager) getSystemService("input_method")).showSoftInput(editText, 0);
        }
    }

    /**
     * 判断输入内容合法
     */
    private void d() {
        boolean valid = false;
        if ($blinject == null || !$blinject.isSupport("d.()V")) {
            // When the edit field is not VISIBLE, contentValid stays false.
            if (this.contentEdit.getVisibility() == View.VISIBLE) {
                // Counts the trimmed length. For example, "  abc  " trims to 3 and is invalid,
                // "abcd" gives 4 and passes, and 1001 characters fails.
                int length = this.contentEdit.getText().toString().trim().length();
                if (length < 4 || length > 1000) {
                    valid = false;
                } else if (!Pattern.matches("[\\n]*", this.contentEdit.getText().toString())) {
                    valid = true;
                }
            }
            // The result is always written, so invalid text also clears a previous true.
            this.contentValid = valid;
            return;
        }
        $blinject.ralvodor$inject("d.()V", this);
    }

    /**
     * 图片选择了
     * @return boolean
     */
    private boolean e() {
        if ($blinject == null || !$blinject.isSupport("e.()Z")) {
            // Null-safe test for at least one copied image.
            return this.selectedImages != null && this.selectedImages.size() > 0;
        } else {
            return ((Boolean) $blinject.ralvodor$inject("e.()Z", this)).booleanValue();
        }
    }

    private void f() {
        if ($blinject == null || !$blinject.isSupport("f.()V")) {
            // Logs the click before any check, so a click is recorded even when nothing is sent.
            ActionTracker.getInstance().onPublishClick(this, 5);
            this.contentText = this.contentEdit.getText().toString().trim();
            // Empty text skips the contentValid check. It uses the template's content when there
            // is any, otherwise the default string for a single image or for several.
            if (TextUtils.isEmpty(this.contentText)) {
                String templateText;
                if (this.templateItem != null) {
                    templateText = this.templateItem.content;
                } else {
                    // With no template, templateText equals the empty contentText, so the default
                    // string is used.
                    templateText = this.contentText;
                }
                if (TextUtils.isEmpty(templateText)) {
                    if (this.singleImage) {
                        this.contentText = getString(R.string.show_img_single);
                    } else {
                        this.contentText = getString(R.string.show_img_nine);
                    }
                } else {
                    this.contentText = templateText;
                }
                a(this.contentText);
            } else if (this.contentValid) {
                a(this.contentText);
            } else {
                ToastUtils.showHint(this, R.string.publish_hint_huati_content);
            }
        } else {
            $blinject.ralvodor$inject("f.()V", this);
        }
    }

    /**
     * 准备发送动态内容
     * @param content String
     */
    private void a(String content) {
        if ($blinject == null || !$blinject.isSupport("a.(Ljava/lang/String;)V")) {
            // Sends a timestamp request with empty params and no callback before the payload is
            // built; nothing here reads its response.
            RequestManager.getInstance().sendRequest(R.string.teacher_common_timestamp, new RequestParams(), null);
            ChatdetailPublish chatdetailPublish = new ChatdetailPublish();
            chatdetailPublish.images = this.selectedImages;
            chatdetailPublish.content = content;
            // checkinIds, when present, wins over checkinClass.checkinid. The same choice is
            // repeated for pCheckinid.
            chatdetailPublish.checkinid = this.checkinIds != null ? this.checkinIds : this.checkinClass.checkinid;
            chatdetailPublish.classname = this.checkinClass.classname;
            chatdetailPublish.schoolname = this.checkinClass.kindergartennametemp;
            chatdetailPublish.classid = this.checkinClass.classid;
            chatdetailPublish.pStyle = "6";
            chatdetailPublish.pCheckinid = this.checkinIds != null ? this.checkinIds : this.checkinClass.checkinid;
            chatdetailPublish.pContent = content;
            // The current time in milliseconds is stored as the temporary id of this post.
            chatdetailPublish.pTempTimeid = System.currentTimeMillis();
            String kid = SharedPrefs.getString("SelectModeCheckinKid", "");
            // A missing or empty stored value becomes "".
            if (TextUtils.isEmpty(kid)) {
                chatdetailPublish.pKid = "";
            } else {
                chatdetailPublish.pKid = kid;
            }
            // The payload and both flags go to PublishService, so this activity does no network
            // upload itself.
            Intent intent = new Intent(getApplicationContext(), PublishService.class);
            intent.putExtra("chatdetailPublish", chatdetailPublish);
            intent.putExtra("isShowImg", true);
            intent.putExtra("isSingleImg", this.singleImage);
            startService(intent);
            // A single image stays on screen behind the progress dialog until onEvent delivers the
            // result. With several images, the screen shares if wxChecked is set and exits at
            // once.
            if (this.singleImage) {
                //Show Dialog
                this.progressDialog = ProgressDialog.show(this, "", getString(R.string.show_img_publish), true);
                this.progressDialog.setOnKeyListener(new PublishProgressKeyListener(this, chatdetailPublish));
            } else {
                if (this.wxChecked) {
                    // Runs before b(), so the share intent is started while this activity is still
                    // open.
                    g();
                }
                b();
            }
        } else {
            $blinject.ralvodor$inject("a.(Ljava/lang/String;)V", this, content);
        }
    }

    private void g() {
        if ($blinject == null || !$blinject.isSupport("g.()V")) {
            // Checks wxChecked again, so any call path respects the toggle.
            if (this.wxChecked) {
                try {
                    Intent intent = new Intent();
                    //该ComponentName的构造方法的第一个参数是目标应用程序的包名，第二个参数则是应用程序的完整类名(包含包名 )
                    ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    // An explicit component is set, so only that one external activity is
                    // targeted.
                    intent.setComponent(componentName);
                    intent.setAction("android.intent.action.SEND_MULTIPLE");
                    intent.setType("image/*");
                    intent.putExtra("android.intent.extra.TEXT", this.contentText);

                    // Reads images, not selectedImages; after a() both hold the same entries.
                    ArrayList imageUris = new ArrayList();
                    for (Image image : this.images) {
                        // Each image path becomes a file Uri for the multi-item send.
                        imageUris.add(Uri.fromFile(new File(image.path)));
                    }

                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", imageUris);
                    IntentUtils.startActivity(this, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            $blinject.ralvodor$inject("g.()V", this);
        }
    }

    @Override
    public void onDestroy() {
        if ($blinject == null || !$blinject.isSupport("onDestroy.()V")) {
            if (this.handler != null) {
                // Drops any pending panel runnables so that they do not touch the views after
                // destroy.
                this.handler.removeCallbacksAndMessages(null);
                this.handler = null;
            }
            // Called whether or not processBiz registered, which it does only for a single image.
            EventBus.unregister(this);
            super.onDestroy();
            return;
        }
        $blinject.ralvodor$inject("onDestroy.()V", this);
    }

    /**
     * 发布动态结果回调
     * @param parseBean PublishSuccessParseBean
     */
    public void onEvent(PublishSuccessParseBean parseBean) {
        if ($blinject == null || !$blinject.isSupport("onEvent.(Lcom/ralvodor/bean/PublishSuccessParseBean;)V")) {
            // The dialog exists only in the single-image send path, which is also the only path
            // that registers for this event.
            this.progressDialog.dismiss();
            // Failure means a nonzero errcode or an empty uniqueId. errmsg is shown when present,
            // and the screen stays open.
            if (parseBean == null || parseBean.errcode != 0 || TextUtils.isEmpty(parseBean.uniqueId)) {
                String tip = parseBean.errmsg;
                if (!TextUtils.isEmpty(tip)) {
                    ToastUtils.showToast(this, tip);
                }
                return;
            }
            // On success it opens SaveShareImgActivity with the images, the result and the
            // template, then exits through b().
            Intent intent = new Intent(this, SaveShareImgActivity.class);
            intent.putExtra("images", this.images);
            intent.putExtra("publishSuccessParseBean", parseBean);
            intent.putExtra("templateList", this.templateItem);
            IntentUtils.startActivity(this, intent);
            b();
            return;
        }
        $blinject.ralvodor$inject("onEvent.(Lcom/ralvodor/bean/PublishSuccessParseBean;)V", this, parseBean);
    }

    /**
     * Grid adapter over the activity's shared image list; each item id is its position.
     */
    private class ImageAdapter extends BaseAdapter {
        public static volatile BLRalvoDorInject $blinject;
        private Context context;
        private ArrayList<Image> images;

        /**
         * Serves both as the view holder and as the click listener for one grid cell. getView
         * refreshes its position and list on every bind.
         */
        private class ImageItemHolder implements View.OnClickListener {
            public static volatile BLRalvoDorInject $blinject;
            public ImageView imageView;
            public int position;
            public ArrayList<Image> images;

            private ImageItemHolder() {
            }

            @Override
            public void onClick(View view) {
                if ($blinject == null || !$blinject.isSupport("onClick.(Landroid/view/View;)V")) {
                    switch (view.getId()) {
                        case R.id.image:
                            // Opens the preview at the tapped image's position in mode 1.
                            Intent intent = new Intent(PublishHuodongActivity.this, MediaSelectImageActivity.class);
                            intent.putExtra("selectImages", this.images);
                            intent.putExtra("position", this.position);
                            intent.putExtra("SELECT_IMAGES_PRIVEW_MODE", 1);
                            IntentUtils.startActivity(PublishHuodongActivity.this, intent);
                            return;
                        default:
                            return;
                    }
                }
                $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, view);
            }
        }

        public ImageAdapter(Context context, ArrayList<Image> images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            return ($blinject == null || !$blinject.isSupport("getCount.()I")) ? this.images.size() : ((Number) $blinject.ralvodor$inject("getCount.()I", this)).intValue();
        }

        @Override
        public Object getItem(int i) {
            return ($blinject == null || !$blinject.isSupport("getItem.(I)Ljava/lang/Object;")) ? this.images.get(i) : $blinject.ralvodor$inject("getItem.(I)Ljava/lang/Object;", this, new Integer(i));
        }

        @Override
        public long getItemId(int i) {
            return ($blinject == null || !$blinject.isSupport("getItemId.(I)J")) ? (long) i : ((Number) $blinject.ralvodor$inject("getItemId.(I)J", this, new Integer(i))).longValue();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageItemHolder imageItemHolder;
            View itemView;
            if ($blinject != null && $blinject.isSupport("getView.(ILandroid/view/View;Landroid/view/ViewGroup;)Landroid/view/View;")) {
                return (View) $blinject.ralvodor$inject("getView.(ILandroid/view/View;Landroid/view/ViewGroup;)Landroid/view/View;", this, new Integer(i), view, viewGroup);
            } else if (view == null) {
                imageItemHolder = new ImageItemHolder();
                itemView = View.inflate(this.context, R.layout.publish_huodong_item, null);
                imageItemHolder.imageView = (ImageView) itemView.findViewById(R.id.image);
                imageItemHolder.imageView.setOnClickListener(imageItemHolder);
                itemView.setTag(imageItemHolder);
            } else {
                imageItemHolder = (ImageItemHolder) view.getTag();
                itemView = view;
            }
            // Rebound on every call because a recycled cell may now show a different position.
            imageItemHolder.position = i;
            imageItemHolder.images = this.images;
            // Converts the path through ShareUrlUtils.toImageUri, whereas the single-image layout
            // uses Uri.fromFile.
            ImageLoaderHelper.displayImage(this.context, ShareUrlUtils.toImageUri(this.images.get(i).path), imageItemHolder.imageView);
            return itemView;
        }
    }
}
