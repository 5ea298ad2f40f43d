/*
 * Adds one photo to the baby memory records. It previews a single chosen image, turns it upright
 * and dates it from the image's EXIF time or the current time, and the user may pick another date
 * no later than today. Saving first uploads the file through UploadManager. Then it builds a
 * BabyMemoryBean from the form and sends the uploaded URL, text, size and time in a GET request. A
 * zero errcode closes the screen with result code 999; the save button stays disabled while a save
 * is running and is turned back on when the upload or the request fails.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.Image;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.UploadManager;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.parseBean.LifeRichAddParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.TextFont;
import com.lantemex.listener.ImageLoadingListener;
import com.lantemex.ImageLoader;
import app.data.prefs.SharedPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BabyLocalAddActivity extends FrameBaseActivity {

    /**
     * Request code for the MediaSelectActivity pick; onActivityResult reads results only for this
     * code.
     */
    private final static int REQUEST_IMAGE = 2;

    private TextView cancelText;
    private Button rightButton;
    private TextView titleText;
    private ImageView previewImage;
    /**
     * Size of the preview bitmap after any rotation, sent with the memory as width and height; it
     * stays 0 if the image never loads.
     */
    private int imageWidth;
    private int imageHeight;
    private EditText contentInput;
    private TextView dateText;
    private View dateLayout;
    private TextFont dateIcon;

    private int textColor;
    private int redColor;

    private String imagePath;  // 图片sdcard路径，片选择的图片上传服务器的参考

    private Uri imageUri;

    /**
     * The chosen date in Unix seconds, cut down from milliseconds by updateDateText; while it is 0
     * the date picker opens on today.
     */
    private long timeSeconds;

    private View scrollView;
    private Dialog giveUpDialog; // 放弃添加图片提示框

    private BabyMemoryBean memoryBean;

    // 选择日期时是否弹出提示
    private boolean showTimeTip = true;

    /**
     * One listener serves every memory-add request; responses with any other request id are
     * ignored.
     */
    private HttpCallback responseListener = new MemoryAddListener();

    private class MemoryAddListener extends HttpCallback {

        @Override
        public void onSuccess(int id, String result) {
            if (id == R.string.teacher_lifetime_rich_add) {
                // 我的记忆添加 请求成功后回调
                LifeRichAddParseBean addParseBean = GsonUtil.fromJson(result, LifeRichAddParseBean.class);
                if (addParseBean != null) {
                    if (addParseBean.errcode == 0) {
                        LogUtil.info("上传成功", "" + addParseBean);
                        ToastUtils.show("上传成功");
                        // memoryBean is assigned just before submitMemory runs, so it is set here
                        // on the upload path; the className extra tells the receiving screen which
                        // activity sent the 999 result.
                        if (memoryBean != null) {
                            Intent intent = new Intent();
                            intent.putExtra("className", BabyLocalAddActivity.class.getSimpleName());
                            setResult(999, intent);
                            finish();
                        }
                    } else {
                        // The save button has been disabled since the click, so turning it back on
                        // here lets the user retry after the server rejects the memory.
                        ToastUtils.show("上传失败");
                        rightButton.setEnabled(true);
                    }
                } else {
                    ToastUtils.show("上传失败");
                    rightButton.setEnabled(true);
                }
            }
        }

        @Override
        public void onFailure(int failCode, Throwable ex) {
            ToastUtils.show("上传失败");
            rightButton.setEnabled(true);
        }
    }

    // 10010 时按钮重新置为可点击；图片上传成功时提交记忆
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int id = msg.what;
            if (id == 10010) {
                rightButton.setEnabled(true);
            } else {
                // Repeats the steps of the upload success callback in uploadImage, using a message
                // whose obj carries the upload result.
                if (id == R.string.timeline_add_vpic) {
                    UploadImageParseBean tempBean = (UploadImageParseBean) msg.obj;
                    if (tempBean != null) {
                        String tmpImgUrl = tempBean.imageurl;
                        memoryBean = createMemoryBean();
                        memoryBean.data = tmpImgUrl;
                        memoryBean.thum = tmpImgUrl;
                        submitMemory(memoryBean);
                    }
                }
            }
        }
    };

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Snapshots the form as type 5, with the date as a seconds string and the local file URI as
     * both thum and data; both callers then overwrite thum and data with the uploaded URL.
     */
    private BabyMemoryBean createMemoryBean() {
        BabyMemoryBean temp = new BabyMemoryBean();
        temp.width = imageWidth;
        temp.height = imageHeight;
        temp.type = 5;
        temp.rtext = contentInput.getText().toString();
        temp.rtime = String.valueOf(timeSeconds);
        temp.thum = imageUri == null ? "" : imageUri.toString();
        temp.data = temp.thum;
        temp.imageAbsolutePath = imagePath;
        return temp;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navi_left_cancel) {
            showGiveUpDialog();
        } else if (id == R.id.image_toadd) {
            // 更换图片
            Intent intent = new Intent(getBaseContext(), MediaSelectActivity.class);
            intent.putExtra("select_mode", 0);
            intent.putExtra("select_image_max", 1);
            intent.putExtra("showCheckOriginal", true);
            startActivityForResult(intent, REQUEST_IMAGE);
        } else if (id == R.id.rel_bottom) {
            // 选择日期
            showDatePicker(this);
        } else if (id == R.id.right_btn) {
            // 保存
            if (hasImagePath(true)) {
                // Disabled before uploading so that repeated taps cannot start a second save;
                // without a loaded image the tap does nothing.
                rightButton.setEnabled(false);
                uploadImage(imagePath);
            }
        }
    }

    private void showGiveUpDialog() {
        // Asks for confirmation only when an image has been loaded; with nothing chosen the screen
        // simply closes.
        if (imageUri != null) {
            giveUpDialog = DialogUtils.showConfirmDialog(this, "", getString(R.string.baby_localadd_giveup), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    giveUpDialog.dismiss();
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    private void showDatePicker(Context context) {
        // Reset on each opening, so the future-date notice shows once per picker dialog rather
        // than once per activity.
        showTimeTip = true;
        Calendar calendar = Calendar.getInstance();
        // The picker starts on the stored date, converted back from seconds to milliseconds, or on
        // today when no date is set yet.
        if (timeSeconds == 0) {
            calendar.setTime(new Date());
        } else {
            calendar.setTime(new Date(timeSeconds * 1000));
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // set keeps the current time of day, so the picked day is compared at nearly the
                // same clock time as now. Today gives a moment slightly before the fresh
                // getInstance and passes; tomorrow lies after it and is rejected with the notice,
                // leaving the date unchanged.
                calendar.set(year, month, dayOfMonth);
                if (!calendar.before(Calendar.getInstance()) && !calendar.equals(Calendar.getInstance())) {
                    if (showTimeTip) {
                        ToastUtils.show(getString(R.string.baby_localadd_timepick_tip));
                        showTimeTip = false;
                    }
                    return;
                }
                // A picked date is drawn in the normal text colour, unlike the red used for a date
                // taken from the image.
                updateDateText(calendar.getTimeInMillis(), false, true);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();

    }

    private boolean hasImagePath(boolean showToast) {
        return !TextUtils.isEmpty(imagePath);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_babymemory_localadd);
    }

    @Override
    protected void findViewById() {
        cancelText = (TextView) findViewById(R.id.navi_left_cancel);
        rightButton = (Button) findViewById(R.id.right_btn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        previewImage = (ImageView) findViewById(R.id.image_toadd);
        contentInput = (EditText) findViewById(R.id.input);
        dateText = (TextView) findViewById(R.id.text_date);
        dateLayout = findViewById(R.id.rel_bottom);
        dateIcon = (TextFont) findViewById(R.id.tv_date_icon);
        scrollView = findViewById(R.id.scrollview);
    }

    @Override
    protected void setListener() {
        cancelText.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        contentInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 按下键盘上返回按钮
                    hideKeyboard();
                }
                // Returning false leaves the key unconsumed, so its normal handling still follows
                // after the keyboard is hidden.
                return false;
            }
        });
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the length equals exactly 100, so the notice appears on reaching
                // that length, not on every later change.
                if (s.length() == 100) {
                    ToastUtils.show(getString(R.string.baby_text_limit));
                }
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 弹出输入法
                    setInputMode(1);
                }
                // Not consuming the touch lets the scroll view keep scrolling while the keyboard
                // is requested.
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    // 0 隐藏输入法，其他值弹出输入法
    private void setInputMode(int inputMode) {
        if (inputMode == 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            // ADJUST_RESIZE shrinks the window to fit above the keyboard; the request to show it
            // is posted 100 ms later on the handler, which runs on the main thread.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(contentInput, 0);
                }
            }, 100L);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    protected void processBiz() {
        // The colours must be read before loadImage, because updateDateText colours the date with
        // them.
        textColor = getResources().getColor(R.color.text_content_common);
        redColor = getResources().getColor(R.color.red);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setText(R.string.cancel);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.upload);
        titleText.setText(R.string.babymemory_addphoto);
        dateIcon.setText("a");

        // The first image comes from the launching intent; a missing extra makes loadImage return
        // at once, leaving the form empty until one is picked.
        Image image = (Image) getIntent().getSerializableExtra("Image");
        loadImage(image);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setInputMode(1);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first image is used, matching the limit of one passed to the picker; MediaCache
        // is cleared after every result with data for this request.
        if (requestCode == REQUEST_IMAGE && resultCode == 999 && data != null) {
            ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            if (images != null && images.size() > 0) {
                loadImage(images.get(0));
            }
            MediaCache.clear();
        }
    }

    private void loadImage(Image image) {
        if (image == null) {
            return;
        }

        imagePath = image.path;
        long now = image.dateAdded;
        imageUri = Uri.parse("file://" + imagePath);
        // The date defaults to now and is replaced only when the image has an EXIF DateTime tag.
        // EXIF stores it with colons between date parts, which is why this pattern is used; a
        // parse error is caught and keeps the current time.
        long timeMill = System.currentTimeMillis();
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            String exifTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            if (exifTime != null) {
                timeMill = sdf.parse(exifTime).getTime();
            }
            LogUtil.info("timeMill=" + timeMill + ", date_added=" + now);
            LogUtil.info("exifTime=" + exifTime + ", current=" + sdf.format(new Date()) + ", date_added=" + sdf.format(new Date(now * 1000)));
        } catch (Exception e) {
            LogUtil.exception("", e);
        }

        // Passing false, false shows the date in red with the row clickable, marking it as taken
        // from the image.
        updateDateText(timeMill, false, false);

        ImageLoader.getInstance().displayImageWithListener(imageUri.toString(), previewImage, new ImageLoadingListener() {

            @Override
            public void onLoadingComplete(String loadingUri, View view, Bitmap bitmap) {
                if (bitmap != null) {
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                }
                // When the file needs turning, the bitmap is redrawn rotated by that many degrees
                // and the size is read again. A 90-degree turn of a 4000x3000 bitmap stores width
                // 3000 and height 4000.
                int degree = BitmapFileLoader.getRotateDegree(imagePath);
                if (degree != 0 && bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                }
                if (bitmap != null) {
                    previewImage.setImageBitmap(bitmap);
                }
                LogUtil.info("degree=" + degree + ", imgWidth=" + imageWidth + ", imgHeight=" + imageHeight);
            }
        });
    }

    private void updateDateText(long timeMill, boolean today, boolean selectByDatePicker) {
        // Integer division drops the milliseconds, so 1999 ms becomes 1 s. A time of zero or below
        // still displays today's date but stores that value's seconds, not today's.
        timeSeconds = timeMill / 1000;
        String timeText;
        if (timeMill > 0) {
            timeText = dateFormat.format(new Date(timeMill));
        } else {
            timeText = dateFormat.format(new Date());
        }
        LogUtil.debug("timeText==" + timeText + " timeMill==" + timeMill + " showNormal==" + today);
        SpannableStringBuilder dateBuilder = new SpannableStringBuilder(timeText);
        int timeSize = timeText.length();
        // today locks the date in the normal colour with the row not clickable and the icon
        // hidden. Otherwise the row stays clickable, and the colour shows the date's source:
        // normal after the picker, red when taken from the image.
        if (today) {
            dateBuilder.setSpan(new ForegroundColorSpan(textColor), 0, timeSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateLayout.setEnabled(false); // 不可点击
            dateLayout.setFocusable(false);
            dateIcon.setVisibility(View.GONE);
        } else {
            if (selectByDatePicker) {
                dateBuilder.setSpan(new ForegroundColorSpan(textColor), 0, timeSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                dateBuilder.setSpan(new ForegroundColorSpan(redColor), 0, timeSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            dateLayout.setEnabled(true); // 可以点击
            dateLayout.setFocusable(true);
            dateLayout.setOnClickListener(this);
            dateIcon.setVisibility(View.VISIBLE);
        }
        dateText.setText(dateBuilder);
    }

    private void uploadImage(String photoPath) {
        // Both a path and a stored openid are required; otherwise the method turns the save
        // button back on and returns without uploading or showing anything.
        String openid = SharedPrefs.getString("openid", null);
        if (!TextUtils.isEmpty(photoPath) && !TextUtils.isEmpty(openid)) {
            final File file = new File(photoPath);
            if (!file.exists()) { // 上传前对照片路径的处理
                LogUtil.error("", "图片不存在,imageAbsolutePath=" + photoPath);
                rightButton.setEnabled(true);
                return;
            }
            photoPath = file.getAbsolutePath();
            file.getName();
            String.format("/life/%s/%s.jpg", openid, String.valueOf((System.currentTimeMillis() / 1000)));

            // This progress dialog is dismissed in both upload callbacks, whether the upload
            // succeeds or fails.
            ProgressDialogUtil.show(this, getString(R.string.loading));

            UploadManager.getInstance().uploadMode2(photoPath,
                    new UploadManager.UploadCallback() {

                        @Override
                        public void onSuccess(UploadImageParseBean result) {
                            // A null result is handled like onFail: a notice, the button turned
                            // back on and no request sent.
                            if (result != null) {
                                String tmpImgUrl = result.imageurl;
                                memoryBean = createMemoryBean();
                                memoryBean.data = tmpImgUrl;
                                memoryBean.thum = tmpImgUrl;
                                submitMemory(memoryBean);
                            } else {
                                ToastUtils.show("图片上传失败，请稍后重试...");
                                rightButton.setEnabled(true);
                            }
                            ProgressDialogUtil.dismiss();
                        }

                        @Override
                        public void onFail(Exception e) {
                            ToastUtils.show("图片上传失败，请稍后重试...");
                            rightButton.setEnabled(true);
                            ProgressDialogUtil.dismiss();
                        }
                    }, null);
        } else {
            rightButton.setEnabled(true);
        }
    }

    private void submitMemory(BabyMemoryBean bean) {
        RequestParams params = new RequestParams();
        // thum holds the uploaded image URL by now, written over the local URI from
        // createMemoryBean by the caller.
        params.put("url", bean.thum);
        params.put("text", bean.rtext);
        params.put("width", String.valueOf(bean.width));
        params.put("height", String.valueOf(bean.height));
        params.put("time", bean.rtime);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_lifetime_rich_add, params, responseListener);
    }

    @Override
    public void refresh(Object... params) {

    }
}
