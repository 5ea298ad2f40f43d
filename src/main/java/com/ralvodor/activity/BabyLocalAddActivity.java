/*
 * Lets a user pick one local photo and show it with a date, taken from its EXIF capture time or
 * its media-store add time. The user can then upload the photo with an optional caption.
 * processBiz loads the image passed in the "Image" extra, and a fresh pick from
 * MediaSelectActivity arrives through onActivityResult. Both go through loadImage, which fills
 * imagePath, imageUri and timeSeconds for buildMemoryBean to read later. Submitting checks that an
 * image path exists, disables the button and hands the file to UploadManager; uploadMemory posts
 * the memory fields, and UploadCallback finishes with result code 999 or re-enables the button.
 * Each method first checks the static $blinject and, when it is set, forwards its arguments with a
 * descriptor string to ralvodor$inject instead of running its own body.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.Image;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.parseBean.LifeRichAddParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.TextFont;
import com.lantemex.ImageLoaderHelper;

import app.data.prefs.SharedPrefs;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 新增本地相册
 */

public class BabyLocalAddActivity extends FrameBaseActivity {
    /**
     * Checked at the top of every method of the outer class. Each method copies it into a local
     * first, so the null test and the forwarding call see the same value even if another thread
     * changes this volatile field in between.
     */
    public static volatile BLRalvoDorInject $blinject;

    private TextView cancelText;
    private Button submitButton;

    private ImageView addImage;
    private EditText inputEdit;

    private TextView titleText;
    private Uri imageUri;
    private TextView dateText;
    /**
     * The chosen date in seconds since the epoch, set by showDate as timeMill / 1000. It is zero
     * until then, which makes showDatePicker open on today. It is sent as the "time" request
     * field.
     */
    private long timeSeconds;

    private View bottomLayout;
    private TextFont dateIcon;
    private View scrollView;
    /**
     * Starts true and is set true again whenever the date picker opens; it is otherwise read and
     * written only through e() and a(activity, boolean).
     */
    private boolean dateSelected = true;

    /**
     * Holds the last confirm dialog from showGiveUpDialog. It stays null if no image was loaded
     * when the user tried to leave.
     */
    private Dialog giveUpDialog;

    /**
     * Display pattern for the date row; loadImage uses its own colon-separated pattern to read
     * EXIF text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Both colors are read from resources in processBiz, so a showDate call before processBiz
     * would style the date with color 0.
     */
    private int contentColor;
    private int redColor;

    /**
     * Set only through a(activity, bean). UploadCallback finishes the screen after a successful
     * upload only when this is non-null.
     */
    private BabyMemoryBean memoryBean;

    //请求码
    private static final int REQUEST_SELECT_IMAGE = 2;
    // 选中图片宽度
    private int imageWidth;
    // 选中图片高度
    private int imageHeight;
    // 绝对路径
    private String imagePath;

    /**
     * One callback instance serves every metadata request and tells responses apart by the id
     * passed to RequestManager.
     */
    private HttpCallback uploadCallback = new UploadCallback();
    /**
     * Used by applySoftInputMode to post ShowKeyboardRunnable with a 100 ms delay.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new MessageHandler(this);

    // 供外部监听类访问的静态方法
    public static BabyMemoryBean a(BabyLocalAddActivity activity) {
        // Builds a new bean from the current form state on each call; the result is not stored in
        // memoryBean.
        BLRalvoDorInject injector = $blinject;
        return injector != null
                ? (BabyMemoryBean) injector.ralvodor$inject("a.(Lcom/ralvodor/activity/BabyLocalAddActivity;)Lcom/ralvodor/bean/BabyMemoryBean;",
                activity) : activity.buildMemoryBean();
    }

    /**
     * Stores the given bean as memoryBean and returns it. With an injector set, the injector's
     * return value is returned and the field is left alone.
     */
    public static BabyMemoryBean a(BabyLocalAddActivity activity, BabyMemoryBean bean) {
        BLRalvoDorInject injector = $blinject;
        BabyMemoryBean result;
        if (injector != null) {
            result = (BabyMemoryBean) injector.ralvodor$inject("a.(Lcom/ralvodor/activity/BabyLocalAddActivity;Lcom/ralvodor/bean/BabyMemoryBean;)Lcom/ralvodor/bean/BabyMemoryBean;",
                    activity, bean);
        } else {
            activity.memoryBean = bean;
            result = bean;
        }
        return result;
    }

    /**
     * Delegates to applySoftInputMode: 0 hides the keyboard, and any other value resizes the
     * window and shows the keyboard after a delay.
     */
    public static void a(BabyLocalAddActivity activity, int type) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("a.(Lcom/ralvodor/activity/BabyLocalAddActivity;I)V", activity, type);
        } else {
            activity.applySoftInputMode(type);
        }
    }

    /**
     * Delegates to showDate with the same time and two flags.
     */
    public static void a(BabyLocalAddActivity activity, long timeMill, boolean showNormal, boolean forceRed) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("a.(Lcom/ralvodor/activity/BabyLocalAddActivity;JZZ)V", activity, timeMill,
                    showNormal, forceRed);
        } else {
            activity.showDate(timeMill, showNormal, forceRed);
        }
    }

    /**
     * Writes dateSelected and returns the value written, or the injector's boolean when an
     * injector is set.
     */
    public static boolean a(BabyLocalAddActivity activity, boolean selected) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            selected = (Boolean) injector.ralvodor$inject("a.(Lcom/ralvodor/activity/BabyLocalAddActivity;Z)Z", activity,
                    selected);
        } else {
            activity.dateSelected = selected;
        }
        return selected;
    }

    /**
     * Stores imageWidth and returns it; c(activity, int) does the same for imageHeight. Both
     * values feed buildMemoryBean.
     */
    public static int b(BabyLocalAddActivity activity, int width) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            width = ((Number) injector.ralvodor$inject("b.(Lcom/ralvodor/activity/BabyLocalAddActivity;I)I", activity,
                    width)).intValue();
        } else {
            activity.imageWidth = width;
        }
        return width;
    }

    /**
     * Returns the stored memoryBean, which is null until a(activity, bean) has run.
     */
    public static BabyMemoryBean b(BabyLocalAddActivity activity) {
        BLRalvoDorInject injector = $blinject;
        return injector != null
                ? (BabyMemoryBean) injector.ralvodor$inject("b.(Lcom/ralvodor/activity/BabyLocalAddActivity;)Lcom/ralvodor/bean/BabyMemoryBean;",
                activity) : activity.memoryBean;
    }

    /**
     * Starts the metadata request for the given bean through uploadMemory.
     */
    public static void b(BabyLocalAddActivity activity, BabyMemoryBean bean) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("b.(Lcom/ralvodor/activity/BabyLocalAddActivity;Lcom/ralvodor/bean/BabyMemoryBean;)V",
                    activity, bean);
        } else {
            activity.uploadMemory(bean);
        }
    }

    public static int c(BabyLocalAddActivity activity, int height) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            height = ((Number) injector.ralvodor$inject("c.(Lcom/ralvodor/activity/BabyLocalAddActivity;I)I", activity,
                    height)).intValue();
        } else {
            activity.imageHeight = height;
        }
        return height;
    }

    /**
     * This and the following one-letter accessors return submitButton, giveUpDialog, dateSelected,
     * inputEdit, imagePath, addImage, imageWidth and imageHeight. Each returns the injector's
     * result instead when an injector is set.
     */
    public static Button c(BabyLocalAddActivity activity) {
        BLRalvoDorInject injector = $blinject;
        return injector != null
                ? (Button) injector.ralvodor$inject("c.(Lcom/ralvodor/activity/BabyLocalAddActivity;)Landroid/widget/Button;",
                activity) : activity.submitButton;
    }

    public static Dialog d(BabyLocalAddActivity activity) {
        BLRalvoDorInject injector = $blinject;
        return injector != null
                ? (Dialog) injector.ralvodor$inject("d.(Lcom/ralvodor/activity/BabyLocalAddActivity;)Landroid/app/Dialog;",
                activity) : activity.giveUpDialog;
    }

    public static boolean e(BabyLocalAddActivity activity) {
        BLRalvoDorInject injector = $blinject;
        return injector != null
                ? ((Boolean) injector.ralvodor$inject("e.(Lcom/ralvodor/activity/BabyLocalAddActivity;)Z", activity))
                .booleanValue() : activity.dateSelected;
    }

    /**
     * Hides the keyboard through hideSoftInput.
     */
    public static void f(BabyLocalAddActivity activity) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("f.(Lcom/ralvodor/activity/BabyLocalAddActivity;)V", activity);
        } else {
            activity.hideSoftInput();
        }
    }

    public static EditText g(BabyLocalAddActivity activity) {
        BLRalvoDorInject injector = $blinject;
        return injector != null
                ? (EditText) injector.ralvodor$inject("g.(Lcom/ralvodor/activity/BabyLocalAddActivity;)Landroid/widget/EditText;",
                activity) : activity.inputEdit;
    }

    public static String h(BabyLocalAddActivity activity) {
        BLRalvoDorInject injector = $blinject;
        return injector != null
                ? (String) injector.ralvodor$inject("h.(Lcom/ralvodor/activity/BabyLocalAddActivity;)Ljava/lang/String;",
                activity) : activity.imagePath;
    }

    public static ImageView i(BabyLocalAddActivity activity) {
        BLRalvoDorInject injector = $blinject;
        return injector != null
                ? (ImageView) injector.ralvodor$inject("i.(Lcom/ralvodor/activity/BabyLocalAddActivity;)Landroid/widget/ImageView;",
                activity) : activity.addImage;
    }

    public static int j(BabyLocalAddActivity activity) {
        BLRalvoDorInject injector = $blinject;
        return injector != null
                ? ((Number) injector.ralvodor$inject("j.(Lcom/ralvodor/activity/BabyLocalAddActivity;)I", activity))
                .intValue() : activity.imageWidth;
    }

    public static int k(BabyLocalAddActivity activity) {
        BLRalvoDorInject injector = $blinject;
        return injector != null
                ? ((Number) injector.ralvodor$inject("k.(Lcom/ralvodor/activity/BabyLocalAddActivity;)I", activity))
                .intValue() : activity.imageHeight;
    }

    /**
     * Copies form state into a new bean: the stored image size, the caption text, timeSeconds as a
     * decimal string, and the image URI string as both thum and data. For example, a timeSeconds
     * of 1234 gives an rtime of "1234".
     */
    private BabyMemoryBean buildMemoryBean() {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            return (BabyMemoryBean) injector.ralvodor$inject("a.()Lcom/ralvodor/bean/BabyMemoryBean;", this);
        }
        BabyMemoryBean memoryBean = new BabyMemoryBean();
        memoryBean.width = imageWidth;
        memoryBean.height = imageHeight;
        memoryBean.type = 5;
        memoryBean.rtext = inputEdit.getText().toString();
        memoryBean.rtime = String.valueOf(timeSeconds);
        memoryBean.thum = imageUri == null ? "" : imageUri.toString();
        memoryBean.data = memoryBean.thum;
        memoryBean.imageAbsolutePath = imagePath;
        return memoryBean;
    }

    /**
     * One click handler serves cancel, submit, the date row and the image. setListener registers
     * it, and showDate registers it again on bottomLayout.
     */
    @Override
    public void onClick(View v) {
        BLRalvoDorInject injector = $blinject;

        if (injector != null) {

            injector.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);

        } else {

            switch (v.getId()) {

                case R.id.navi_left_cancel:

                    showGiveUpDialog();

                    break;

                case R.id.right_btn:

                    // The button is disabled once validation passes. It is turned back on if the
                    // upload cannot start, and by onFailure.
                    if (isInputValid(true)) {

                        // 防止重复提交
                        submitButton.setEnabled(false);

                        // 上传图片
                        uploadImage(imagePath);

                    }

                    break;

                case R.id.rel_bottom:

                    showDatePicker(this);

                    break;

                case R.id.image_toadd:

                    //选择图片
                    Intent intent = new Intent(getBaseContext(), MediaSelectActivity.class);

                    // Mode 0 with a maximum of one image; the picked list comes back in
                    // onActivityResult under the same request code.
                    intent.putExtra("select_mode", 0);
                    intent.putExtra("select_image_max", 1);

                    this.startActivityForResult(intent, REQUEST_SELECT_IMAGE);

                    break;

                default:

                    break;
            }
        }
    }

    /**
     * 还在编辑的时候, 离开...显示放弃提示
     */
    private void showGiveUpDialog() {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("b.()V", this);
        } else {
            // Only a loaded image counts as unsaved work. Typed text alone does not bring up the
            // confirm dialog, and the screen just finishes.
            if (imageUri != null) {
                //已经添加了内容，强行离开
                giveUpDialog = DialogUtils.showConfirmDialog(this, "", getString(R.string.baby_localadd_giveup), new GiveUpListener(this));
            } else {
                finish();
            }
        }
    }

    private void showDatePicker(Context context) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("a.(Landroid/content/Context;)V", this, context);
        } else {
            // The flag is set as the dialog is about to open, not when a date is chosen.
            dateSelected = true;
            Calendar calendar = Calendar.getInstance();
            // A timeSeconds of 0 means no date yet, so the picker starts on today. Otherwise
            // seconds are scaled back to milliseconds, so 1234 becomes 1234000.
            if (timeSeconds == 0) {
                calendar.setTime(new Date());
            } else {
                calendar.setTime(new Date(timeSeconds * 1000));
            }
            // Calendar.MONTH is zero-based, which is the month form DatePickerDialog takes.
            DatePickerDialog dialog = new DatePickerDialog(context, new DateSetListener(this),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
    }

    private boolean isInputValid(boolean showToast) {
        BLRalvoDorInject injector = $blinject;

        if (injector != null) {
            return (boolean) injector.ralvodor$inject("a.(Z)Z", this, showToast);
        }

        // 输入内容可为空
        if (!TextUtils.isEmpty(imagePath)) {
            return true;
        }

        return false;
    }

    @Override
    public void loadLayout() {
        BLRalvoDorInject injector = $blinject;

        if (injector != null) {
            injector.ralvodor$inject("loadLayout.()V", this);
        } else {
            setContentView(R.layout.activity_babymemory_localadd);
        }
    }

    /**
     * Must run after loadLayout, because every lookup reads the layout it inflates; setListener
     * and processBiz then use these fields.
     */
    @Override
    public void findViewById() {
        BLRalvoDorInject injector = $blinject;

        if (injector != null) {
            injector.ralvodor$inject("findViewById.()V", this);
        } else {
            // 标题
            cancelText = (TextView) findViewById(R.id.navi_left_cancel);
            submitButton = (Button) findViewById(R.id.right_btn);
            titleText = (TextView) findViewById(R.id.title_bar_center_text);
            //正文
            addImage = (ImageView) findViewById(R.id.image_toadd);
            inputEdit = (EditText) findViewById(R.id.input);
            // 日期
            dateText = (TextView) findViewById(R.id.text_date);
            bottomLayout = findViewById(R.id.rel_bottom);
            dateIcon = (TextFont) findViewById(R.id.tv_date_icon);

            scrollView = findViewById(R.id.scrollview);
        }
    }

    @Override
    public void setListener() {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("setListener.()V", this);
        } else {
            cancelText.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            addImage.setOnClickListener(this);
            // bottomLayout gets the click listener here, and showDate sets it again whenever it
            // re-enables the row.
            bottomLayout.setOnClickListener(this);

            // The key, text-change and scroll-touch listeners are separate classes bound to this
            // activity.
            inputEdit.setOnKeyListener(new InputKeyListener(this));
            inputEdit.addTextChangedListener(new InputTextWatcher(this));
            scrollView.setOnTouchListener(new ScrollTouchListener(this));
        }
    }

    /**
     * Back never leaves directly. It takes the same give-up path as the cancel button, which
     * finishes at once when no image is loaded.
     */
    @Override
    public void onBackPressed() {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("onBackPressed.()V", this);
        } else {
            // 显示弃编提示
            showGiveUpDialog();
        }
    }

    private void applySoftInputMode(int type) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("a.(I)V", this, type);
        } else {
            // Mode 0 keeps the keyboard hidden. Any other value lets the window resize around the
            // keyboard and shows it 100 ms later through the handler.
            if (type == 0) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                handler.postDelayed(new ShowKeyboardRunnable(this), 100);
            }
        }
    }

    private void hideSoftInput() {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("c.()V", this);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the window token of the focused view, so a view must hold focus when this runs.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("processBiz.()V", this);
        } else {
            // Colors are loaded before loadImage runs below, so showDate can style the date text.
            contentColor = getResources().getColor(R.color.text_content_common);
            redColor = getResources().getColor(R.color.red);
            cancelText.setVisibility(View.VISIBLE);
            cancelText.setText(R.string.cancel);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.upload);
            titleText.setText(R.string.babymemory_addphoto);
            dateIcon.setText("a");

            // The starting image comes from the launching intent. If the extra is missing,
            // loadImage does nothing and the form stays empty.
            Image selectImage = (Image) getIntent().getSerializableExtra("Image");

            loadImage(selectImage);
        }
    }

    /**
     * Only forwards to the injector; with no injector set, it does nothing.
     */
    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    @Override
    public void onResume() {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("onResume.()V", this);
        } else {
            super.onResume();
            // Every resume switches the window to resize mode and schedules the keyboard to show.
            applySoftInputMode(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, requestCode, resultCode, data);
        } else {
            // Accepts only this screen's request code with result code 999 and non-null data; any
            // other combination is ignored.
            if (requestCode == REQUEST_SELECT_IMAGE && resultCode == 999 && data != null) {//选择图片

                ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra("selectImages");

                if (images != null && images.size() > 0) {
                    // Only the first picked image is used, which matches the limit of one set in
                    // onClick.
                    loadImage(images.get(0));
                }

                // The shared selection cache is cleared whenever the result matches, even when the
                // list was empty.
                MediaCache.clearSelection();
            }
        }
    }


    /**
     * 加载图片
     *
     * @param selectImage
     */
    private void loadImage(Image selectImage) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("a.(Lcom/ralvodor/bean/Image;)V", this, selectImage);
        } else {
            if (selectImage != null) {

                // A new image replaces the previous path, URI and date entirely.
                imagePath = selectImage.path;
                long date_added = selectImage.dateAdded;
                imageUri = Uri.parse("file://" + imagePath);

                boolean findExif = false;
                // Starts at now, so now remains the time if the EXIF reader or the date parse
                // throws.
                long timeMill = System.currentTimeMillis();
                try {
                    ExifInterface exifInterface = new ExifInterface(imagePath);
                    // 照片拍摄时间
                    String exifTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    // EXIF date-time text separates the date parts with colons, so it needs its
                    // own pattern; it is parsed in the default time zone.
                    DateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                    if (exifTime != null) {
                        Date exifDate = df.parse(exifTime);
                        timeMill = exifDate.getTime();
                        findExif = true;
                    }
                    // Without an EXIF time, the media-store add time is used. It is in seconds, so
                    // 1700 becomes 1700000 ms. An add time of 0 gives 0, and showDate then falls
                    // back to today.
                    if (!findExif) {
                        // 从相册读取时间
                        timeMill = date_added * 1000;
                    }
                    LogUtil.info("timeMill=" + timeMill + ", date_added=" + date_added);
                    LogUtil.info("exifTime=" + exifTime + ", current=" + df.format(new Date()) + ", date_added=" + df.format(new Date(date_added * 1000)));
                } catch (Exception e) {
                    LogUtil.exception("", e, new Object[0]);
                    // Any failure marks the date as not from EXIF, so showDate draws it red and
                    // keeps the row tappable. timeMill keeps whatever value it had reached.
                    findExif = false;
                }
                // showNormal is true only with an EXIF capture time. That date is shown in the
                // normal color and locked; any other date is shown through the other branch and
                // can be changed.
                showDate(timeMill, findExif, false);
                //加载图片显示
                ImageLoaderHelper.getInstance().displayImage(imageUri.toString(), addImage, new ImageLoadCallback(this));
            }
        }
    }

    private void showDate(long timeMill, boolean showNormal, boolean forceRed) {
        BLRalvoDorInject injector = $blinject;
        if (injector != null) {
            injector.ralvodor$inject("a.(JZZ)V", this, timeMill, showNormal, forceRed);
        } else {
            // For example, 1234567 ms gives a timeSeconds of 1234. The value is overwritten below
            // when timeMill is not positive.
            timeSeconds = timeMill / 1000;
            String timeText;
            // A non-positive time falls back to today, both for display and for timeSeconds.
            if (timeMill > 0) {
                timeText = dateFormat.format(new Date(timeMill));
            } else {
                Date now = new Date();
                timeSeconds = now.getTime() / 1000;
                timeText = dateFormat.format(now);
            }

            LogUtil.debug("timeText==" + timeText + " timeMill==" + timeMill + " showNormal==" + showNormal);

            SpannableStringBuilder builder = new SpannableStringBuilder(timeText);
            int length = timeText.length();

            if (showNormal) {
                // 正常显示
                builder.setSpan(new ForegroundColorSpan(contentColor), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Disabling and unfocusing the row stops it from opening the date picker for an
                // EXIF date.
                bottomLayout.setEnabled(false);
                bottomLayout.setFocusable(false);

                dateIcon.setVisibility(View.GONE);
            } else {
                // With forceRed true, the text uses contentColor, not red; only forceRed false
                // gives the red hint color.
                if (forceRed) {
                    // 强制正常颜色显示
                    builder.setSpan(new ForegroundColorSpan(contentColor), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // 红字（提示）
                    builder.setSpan(new ForegroundColorSpan(redColor), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                bottomLayout.setEnabled(true);
                bottomLayout.setFocusable(true);
                // Re-registers this activity as the click listener so the row opens the date
                // picker again.
                bottomLayout.setOnClickListener(this);

                dateIcon.setVisibility(View.VISIBLE);
            }

            dateText.setText(builder);
        }
    }

    /**
     * An inner class, so it can reach submitButton, memoryBean, setResult and finish on the
     * activity. It has its own $blinject, separate from the outer class's.
     */
    private class UploadCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;

        @Override
        public void onSuccess(int id, String jsonStr) {
            BLRalvoDorInject injector = $blinject;

            if (injector != null) {

                injector.ralvodor$inject("a.(ILjava/lang/String;)V", this, id, jsonStr);

            } else {

                // Only responses for the metadata request id are handled; other ids fall through
                // to default.
                switch (id) {

                    case R.string.teacher_lifetime_rich_add:

                        LifeRichAddParseBean lifeRichAddParseBean = JsonUtils.fromJson(jsonStr, LifeRichAddParseBean.class);

                        // When parsing yields null, nothing further happens for this response.
                        if (lifeRichAddParseBean != null) {

                            if (lifeRichAddParseBean.errcode == 0) {

                                LogUtil.info("上传成功", lifeRichAddParseBean + "", new Object[0]);
                                ToastUtils.show(getApplicationContext(), "上传成功");

                                // Finishing needs memoryBean to have been set through a(activity,
                                // bean); otherwise the screen stays open after the toast.
                                if (memoryBean != null) {

                                    //通知跳转
                                    Intent intentResult = new Intent();

                                    intentResult.putExtra("className", BabyLocalAddActivity.class.getSimpleName());
                                    // Result code 999 and this class's simple name go back to the
                                    // caller before finish.
                                    setResult(999, intentResult);

                                    finish();
                                }

                            } else {
                                // 上传失败
                                ToastUtils.show(getApplicationContext(), "上传失败");
                                submitButton.setEnabled(true);
                            }
                        }

                        break;

                    default:

                        break;
                }
            }
        }

        @Override
        public void onFailure(int id, Throwable t) {
            BLRalvoDorInject injector = $blinject;

            if (injector != null) {
                injector.ralvodor$inject("a.(ILjava/lang/Throwable;)V", this, id, t);
            } else {
                ToastUtils.show(getApplicationContext(), "上传失败");
                // Re-enables submit so the user can try again.
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * 上传内容
     *
     * @param memoryBean
     */
    private void uploadMemory(BabyMemoryBean memoryBean) {
        BLRalvoDorInject injector = $blinject;

        if (injector != null) {

            injector.ralvodor$inject("a.(Lcom/ralvodor/bean/BabyMemoryBean;)V", this, memoryBean);

        } else {

            // Sends the bean's URI, caption, size and rtime under the request id that
            // UploadCallback switches on. Width and height go as decimal strings, so a width of
            // 640 is sent as "640".
            RequestParams requestParams = new RequestParams();
            requestParams.put("url", memoryBean.thum);
            requestParams.put("text", memoryBean.rtext);
            requestParams.put("width", String.valueOf(memoryBean.width));
            requestParams.put("height", String.valueOf(memoryBean.height));
            requestParams.put("time", memoryBean.rtime);

            RequestManager.getInstance().request(R.string.teacher_lifetime_rich_add, requestParams, uploadCallback);
        }
    }

    /**
     * 上传图片文件
     *
     * @param imagePath
     */
    private void uploadImage(String imagePath) {
        BLRalvoDorInject injector = $blinject;

        if (injector != null) {

            injector.ralvodor$inject("a.(Ljava/lang/String;)V", this, imagePath);

        } else {

            // An upload needs both a path and an openid from SharedPrefs; if either is missing,
            // the button is re-enabled and the method stops.
            String openId = SharedPrefs.getString("openid", null);

            if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(openId)) {
                submitButton.setEnabled(true);
                return;
            }

            File mImageFile = new File(imagePath);

            // A path whose file does not exist is logged and handled the same way, with the button
            // re-enabled.
            if (!mImageFile.exists()) {
                LogUtil.error("", "图片不存在,imageAbsolutePath=" + imagePath, new Object[0]);
                submitButton.setEnabled(true);
                return;
            }

            String dir = mImageFile.getAbsolutePath();

            String name = mImageFile.getName();
            String fielName = String.format("/life/%s/%s.jpg", openId, String.valueOf(System.currentTimeMillis() / 1000));

            // The progress dialog appears before the upload starts. The absolute path is then
            // passed with a new ImageUploadCallback bound to this activity.
            ProgressDialogUtil.show(this, getString(R.string.loading));

            UploadManager.getInstance().upload(dir, new ImageUploadCallback(this), null);
        }
    }
}
