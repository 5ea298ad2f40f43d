/*
 * Screen for adding one custom keyword. processBiz reads a serialized keywords event from the
 * intent extra "KEYWORDS_EVENT". The user types up to six characters. On commit the text must pass
 * a length check and an emoji-pattern check, and must not already be in any of the event's five
 * keyword lists. It is then appended to the custom list, the event is marked with state 1, posted
 * on the EventBus, and the screen closes. A text watcher shows the clear button only while the
 * field has text, and the soft keyboard is raised after a delay and hidden on an unhandled touch.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.InformationMonitoringKeywordsEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加关键词页面
 */
public class InformationMonitoringKeywordsAddAty extends FrameBaseActivity {

    private TextView titleText;
    private TextView cancelText;
    private Button commitButton;
    private View keywordsView;
    private View cancelButton;
    private EditText contentEdit;

    private Handler handler;
    private InputMethodManager inputMethodManager;

    /**
     * Event supplied by the caller. It holds the lists checked for duplicates and receives the new
     * keyword, so commit expects it to be non-null.
     */
    private InformationMonitoringKeywordsEvent keywordsEvent;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_informationmonitioring_keywords_add);
    }

    @Override
    protected void findViewById() {

        // 初始化顶部标题区域视图
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.information_monitoring_management_key_words_add);
        cancelText = (TextView) findViewById(R.id.navi_left_cancel);
        cancelText.setVisibility(View.VISIBLE);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setText(R.string.information_monitoring_management_key_words_btn_add);
        commitButton.setVisibility(View.VISIBLE);

        keywordsView = findViewById(R.id.view_keywords);
        cancelButton = keywordsView.findViewById(R.id.btn_cancel);
        contentEdit = (EditText) keywordsView.findViewById(R.id.edit_content);
        // Text size is set in pixels, so the 16 dip value is converted through DensityUtils first.
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(this, 16.0F));
        contentEdit.setTextColor(getResources().getColor(R.color.text_item_additional));
        contentEdit.setHint(R.string.information_monitoring_management_key_words_et_hint);
        // 限制最多 6个字
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        contentEdit.setPadding(DensityUtils.dip2px(this, 15.0F), 0, DensityUtils.dip2px(this, 30.0F), 0);
        contentEdit.requestFocus();

        // Kept in a field so onDestroy can drop the delayed keyboard runnable if the screen closes
        // within the delay.
        handler = new WeakActivityHandler(this);
        // 延迟弹出键盘
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after the field was focused above, so the request is made once the
                // field is part of a shown window.
                InputMethodManager imm = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentEdit, 0);
            }
        }, 500);

        // 初始化键盘管理
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

    }

    @Override
    protected void setListener() {

        commitButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Keeps the clear button's visibility in step with whether the field holds any text.
        contentEdit.addTextChangedListener(new ClearButtonWatcher());
    }

    @Override
    protected void processBiz() {
        // This object is modified in place and posted back on commit rather than copied.
        keywordsEvent = (InformationMonitoringKeywordsEvent) getIntent().getSerializableExtra("KEYWORDS_EVENT");
    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * Called only for touches no child view consumed; a down press there hides the keyboard of the
     * focused view, and the event still goes on to the base handler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击空白 收起键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_left_cancel:
                finish();
                break;
            case R.id.btn_cancel:
                clearInput();
                break;
            case R.id.btn_commit:
                // Validation and storage use the trimmed text, so "  ab " becomes "ab" (length 2)
                // and input of only spaces becomes empty.
                String keywordsStr = contentEdit.getText().toString().trim();
                InformationMonitoringKeywordsEvent.Keywords keywords = new InformationMonitoringKeywordsEvent.Keywords();
                keywords.keyword = keywordsStr;
                // 添加关键词
                if (keywordsStr.length() >= 1 && keywordsStr.length() <= 6) {
                    if (containsEmoji(keywordsStr)) {
                        ToastUtils.showToast(getString(R.string.information_monitoring_management_key_words_add_tip1));
                        return;
                    }

                    // 判断关键词是否已存在
                    if (keywordsEvent.customKeywords.contains(keywords)
                            || keywordsEvent.safeKeywords.contains(keywords)
                            || keywordsEvent.foodKeywords.contains(keywords)
                            || keywordsEvent.censureKeywords.contains(keywords)
                            || keywordsEvent.costKeywords.contains(keywords)) {
                        ToastUtils.showToast(getString(R.string.information_monitoring_management_key_words_duplicate_tip));
                    } else {
                        keywordsEvent.customKeywords.add(keywords);
                        // State 1 marks the posted event as an addition; the management screen
                        // posts the same event type with state 2.
                        keywordsEvent.eventState = 1;
                        EventBus.post(keywordsEvent);
                        finish();
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.information_monitoring_management_key_words_add_tip));
                }

                break;
        }
    }

    /**
     * 是否包含emoji
     */
    private boolean containsEmoji(String str) {
        // Null or empty text has nothing to match.
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // Matches any character in three fixed ranges, two written as surrogate pairs and one as
        // single characters; the pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = null;

        try {
            // The text is encoded to UTF-8 and decoded back before matching. If that charset were
            // unavailable, the method returns true and the keyword is rejected as containing
            // emoji.
            matcher = pattern.matcher(new String(str.getBytes("UTF-8"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            return true;
        }

        // find succeeds on any match inside the string, so a single listed character anywhere
        // rejects the whole keyword.
        return matcher.find();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending keyboard runnable so it does not run after the screen is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 清除已输入内容并重新获取焦点
     */
    private void clearInput() {
        // setText("") also triggers ClearButtonWatcher, which hides the button as well.
        contentEdit.setText("");
        contentEdit.requestFocus();
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * 根据输入内容显示或隐藏清除按钮
     */
    private class ClearButtonWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including programmatic ones such as clearInput.
            if (!TextUtils.isEmpty(s.toString())) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the activity only through a weak reference. Runnables posted to it run directly and
     * never pass through handleMessage.
     */
    private static final class WeakActivityHandler extends Handler {
        private final WeakReference<Context> activityRef;

        public WeakActivityHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Context otherAty = activityRef.get();
            if (otherAty == null) {
                return;
            }
        }
    }
}
