/*
 * Collects user feedback: a text box, an add-image area, and a submit button on the right of the
 * title bar. findViewById creates FeedbackPresenter and gives it the input plus the image area's
 * views: empty hint, selected panel, the two count texts and the preview. processBiz then calls
 * init(). Image picking returns through onActivityResult, which is passed unchanged to the
 * presenter.
 */
package com.ralvodor.module.setting.view;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.module.setting.presenter.FeedbackPresenter;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.view.TextFont;

public class FeedbackAty extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleBar;

    private EditText contentEdit;
    private View addImageLayout;
    private TextFont addIcon;

    private FeedbackPresenter presenter;

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        // Back and submit hide the soft keyboard before acting; the add-image tap leaves it as it
        // is.
        switch (v.getId()) {
            case R.id.btn_back:
                this.hideKeyboard();
                this.finish();
                break;
            case com.ralvodor.wallet.R.id.btn_right_most:
                this.hideKeyboard();
                this.presenter.submit();
                break;
            case R.id.rel_add_image:
                this.presenter.pickImages();
                break;
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        contentEdit = (EditText) findViewById(R.id.edit_feed_back);
        addImageLayout = findViewById(R.id.rel_add_image);
        addIcon = (TextFont) addImageLayout.findViewById(R.id.btn_add);
        addIcon.setText("P");

        this.presenter = new FeedbackPresenter(this);
        this.presenter.contentInput = contentEdit;
        // The image area has an empty state and a selected state, each with its own count text;
        // the presenter receives the views for both, plus the preview image.
        this.presenter.addImageHint = addImageLayout.findViewById(R.id.rel_media_empty);
        this.presenter.selectedImagesView = addImageLayout.findViewById(R.id.rel_media_select);
        this.presenter.hintText = (TextView)addImageLayout.findViewById(R.id.text_num_empty);
        this.presenter.countText = (TextView)addImageLayout.findViewById(R.id.text_num_select);
        this.presenter.previewImage = (RoundedCornerImageView) addImageLayout.findViewById(com.ralvodor.teacher.R.id.image);
    }

    @Override
    protected void setListener() {
        titleBar.backButton.setOnClickListener(this);
        titleBar.rightMostButton.setOnClickListener(this);
        addImageLayout.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        titleBar.titleText.setText(R.string.setting_feedback);

        this.presenter.init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request and result code goes to the presenter; no filtering happens here.
        this.presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no focused view there is no window token to pass, so nothing is hidden. Flag 0 hides
     * the keyboard however it was shown.
     */
    private void hideKeyboard() {
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE));
        if (this.getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
    }
}
