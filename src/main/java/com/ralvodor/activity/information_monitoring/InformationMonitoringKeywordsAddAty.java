/*
 * Screen for entering one keyword of 1 to 6 characters and handing it back through the event bus.
 * The caller passes an InformationMonitoringKeywordsEvent under "KEYWORDS_EVENT". On commit, the
 * trimmed text is appended to that event's keywords list, type is set to 1, and the event is
 * posted before the screen closes. Focus is requested at once and again after 500 ms through a
 * handler that holds the activity only weakly. Pending posts are cleared in onDestroy. A clear
 * button appears only while the field has text, and a touch that reaches the activity itself hides
 * the soft keyboard.
 */
package com.ralvodor.activity.information_monitoring;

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

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.InformationMonitoringKeywordsEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 关键词添加
 */
public class InformationMonitoringKeywordsAddAty extends FrameBaseActivity {
    private TextView titleText;
    private TextView leftCancelButton;
    private Button commitButton;
    private View keywordsView;
    private View cancelButton;
    private EditText contentEdit;

    /**
     * Supplied by the caller and extended in place on commit, so it must be present before the
     * commit button is pressed.
     */
    private InformationMonitoringKeywordsEvent keywordsEvent;

    private InputMethodManager inputMethodManager;
    private Handler handler;

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_informationmonitioring_keywords_add);
    }

    @Override
    public void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.information_monitoring_management_key_words_add);
        leftCancelButton = (TextView) findViewById(R.id.navi_left_cancel);
        leftCancelButton.setVisibility(View.VISIBLE);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setText(R.string.information_monitoring_management_key_words_btn_add);
        commitButton.setVisibility(View.VISIBLE);
        keywordsView = findViewById(R.id.view_keywords);
        cancelButton = keywordsView.findViewById(R.id.btn_cancel);
        contentEdit = (EditText) keywordsView.findViewById(R.id.edit_content);
        // The 16 dp size is converted to pixels here and applied with COMPLEX_UNIT_PX, so the text
        // scales with screen density.
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(this, 16.0F));
        contentEdit.setTextColor(getResources().getColor(R.color.text_item_additional));
        contentEdit.setHint(R.string.information_monitoring_management_key_words_et_hint);
        // Caps raw input at 6 characters, which matches the upper bound checked again on commit.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // The extra 30 dp on the right leaves room for the clear button over the field's end.
        contentEdit.setPadding(DensityUtils.dip2px(this, 15.0F), 0, DensityUtils.dip2px(this, 30.0F), 0);

        contentEdit.requestFocus();
        handler = new WeakActivityHandler(this);
        // A second focus request 500 ms later, run through FocusRunnable so the delayed post does
        // not hold the activity strongly.
        handler.postDelayed(new FocusRunnable(this), 500);// 延时获取焦点

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Holds the activity weakly. If it has been collected by the time the post runs, the focus
     * request is skipped.
     */
    private static final class FocusRunnable implements Runnable {
        private final WeakReference<InformationMonitoringKeywordsAddAty> activityRef;

        private FocusRunnable(InformationMonitoringKeywordsAddAty activity) {
            activityRef = new WeakReference<InformationMonitoringKeywordsAddAty>(activity);
        }

        @Override
        public void run() {
            InformationMonitoringKeywordsAddAty activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.contentEdit.requestFocus();
        }
    }

    /**
     * Handler used to post FocusRunnable. It is created on the thread running findViewById and
     * keeps only a weak reference to the activity.
     */
    private static final class WeakActivityHandler extends Handler {
        private final WeakReference<Context> activityRef;

        public WeakActivityHandler(Activity activity) {
            this.activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
        }
    }

    @Override
    public void setListener() {
        commitButton.setOnClickListener(this);
        leftCancelButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new KeywordsTextWatcher());
    }

    @Override
    public void processBiz() {
        // Same key that the management screen reads, so both screens take the event under one
        // name.
        keywordsEvent = getIntent().getParcelableExtra("KEYWORDS_EVENT");
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity itself, outside any view that consumed it, hides the
        // keyboard for the focused window. HIDE_NOT_ALWAYS leaves a keyboard that was shown
        // explicitly.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navi_left_cancel:
                finish();
                break;

            case R.id.btn_commit:
                // Trimming happens before the length check: "  ab " becomes "ab" (length 2) and
                // passes, while "   " becomes "" (length 0) and shows the tip.
                String content = contentEdit.getText().toString().trim();
                if (content.length() < 1 || content.length() > 6) {
                    ToastUtils.show(this, getString(R.string.information_monitoring_management_key_words_add_tip));
                    return;
                }
                InformationMonitoringKeywordsEvent.Keywords keywords = new InformationMonitoringKeywordsEvent.Keywords();
                keywords.text = content;
                // The new keyword goes at the end of the list the caller supplied, and type 1
                // marks the event as an addition; the management screen posts the same event type
                // with 2.
                keywordsEvent.keywordsList.add(keywords);
                keywordsEvent.type = 1;
                EventBus.post(keywordsEvent);
                finish();
                break;

            case R.id.btn_cancel:
                clearInput();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops the delayed FocusRunnable if the screen closes within the 500 ms, so it never runs
        // after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private class KeywordsTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the field holds text, including whitespace-only
            // text.
            if (!TextUtils.isEmpty(s.toString())) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empties the field and puts focus back on it. Setting the text to "" also fires
     * afterTextChanged, which hides the clear button as well.
     */
    private void clearInput() {
        contentEdit.setText("");
        contentEdit.requestFocus();
        cancelButton.setVisibility(View.GONE);
    }
}
