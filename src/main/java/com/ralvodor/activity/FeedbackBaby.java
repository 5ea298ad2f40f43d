/*
 * Collects a text feedback message and, optionally, images picked in MediaSelectActivity, then
 * posts them to the server. The picker's result lands in selectedImages through onActivityResult,
 * and refreshMediaView summarizes it. On commit, text is required. With images, each existing file
 * is uploaded through OssUploadManager and the returned URLs gather in uploadedUrls.
 * submitFeedback sends the URLs comma-joined once the count of distinct URLs matches the number of
 * uploads started. FeedbackHandler then dismisses the progress dialog and either closes the screen
 * with a success toast or shows a failure toast.
 */
package com.ralvodor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.bean.Image;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.OssUploadManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.mediathum.MediaLoader;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.view.TextFont;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.lantemex.ImageLoaderHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackBaby extends FrameBaseActivity {
	private TextView titleText;
	private Button commitButton;
	private View cancelButton;
	private View addImageView;
	private RoundedCornerImageView imageView;
	private View emptyMediaView;
	private View selectMediaView;
	private TextView emptyNumText;
	private TextView selectNumText;
	EditText feedbackEdit;
	
	private TextFont addButton;
	/**
	 * Only fills the empty-state hint. The picker is given its own literal limit of 3.
	 */
	private int maxImageCount = 3;
	private HttpCallback callback = new FeedbackHandler();
	/**
	 * Replaced as a whole on each accepted picker result, and passed back to the picker as the
	 * current selection.
	 */
	private ArrayList<Image> selectedImages = new ArrayList<Image>();
	Dialog giveUpDialog;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	protected void findViewById() {
		commitButton = (Button) findViewById(R.id.btn_commit);
		commitButton.setVisibility(View.VISIBLE);

		feedbackEdit = (EditText) findViewById(R.id.edit_feed_back);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		titleText.setText(R.string.setting_feedback);
		cancelButton = (View) findViewById(R.id.navi_left_cancel);
		cancelButton.setVisibility(View.VISIBLE);
		addImageView = (View) findViewById(R.id.rel_add_image);
		emptyMediaView = (View) addImageView.findViewById(R.id.rel_media_empty);
		selectMediaView = (View) addImageView.findViewById(R.id.rel_media_select);
		emptyNumText = (TextView) addImageView.findViewById(R.id.text_num_empty);
		selectNumText = (TextView) addImageView.findViewById(R.id.text_num_select);
		imageView = (RoundedCornerImageView) addImageView.findViewById(R.id.image);
		addButton = (TextFont) addImageView.findViewById(R.id.btn_add);
		addButton.setText("P");
	}

	@Override
	protected void setListener() {
		cancelButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		addImageView.setOnClickListener(this);
		feedbackEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text enables commit, and a run of spaces counts as text. The
				// commit handler checks for emptiness again.
				if (!TextUtils.isEmpty(s.toString())) {
					commitButton.setEnabled(true);
				} else {
					commitButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void processBiz() {
		// Resets the MediaLoader singleton when the screen starts, before the first render of the
		// media area.
		MediaLoader.getInstance().reset();
		maxImageCount = 3;
		refreshMediaView();
	}

	private void refreshMediaView() {
		// Despite its name, lastImage ends up as the first non-video entry, which becomes the
		// thumbnail. selectedSize counts videos too.
		Image lastImage = null;
		int selectedSize = 0;
		if (null != selectedImages) {
			for (Image image : selectedImages) {
				if (!image.isVideo) {
					// 选择图片
					if (null == lastImage) {
						lastImage = image;
					}
				}
			}
			selectedSize = selectedImages.size();
		}

		// With nothing selected the hint shows the limit, e.g. 3. Otherwise it shows the selected
		// count, plus a thumbnail when at least one still image is present.
		if (0 == selectedSize) {
			emptyMediaView.setVisibility(View.VISIBLE);
			selectMediaView.setVisibility(View.GONE);
			emptyNumText.setText(getString(R.string.publish_addimage_tip, maxImageCount));
		} else {
			emptyMediaView.setVisibility(View.GONE);
			selectMediaView.setVisibility(View.VISIBLE);
			selectNumText.setText(getString(R.string.publish_addimage_selected, selectedSize));
			if (null != lastImage) {
				ImageLoaderHelper.displayLocal(this, lastImage.uri, imageView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_add_image:
			 // The keyboard is hidden before the picker opens and is shown again in
			 // onActivityResult.
			 ViewUtils.hideSoftInput(this, feedbackEdit);
			Intent intent = new Intent();
			intent.setClass(this, MediaSelectActivity.class);
			// The current selection, select_mode 0 and a maximum of 3 travel to
			// MediaSelectActivity as extras.
			intent.putExtra("selectImgList", selectedImages);
			intent.putExtra("select_mode", 0);
			intent.putExtra("select_image_max", 3);
			// onActivityResult accepts this request code only together with result code 999.
			this.startActivityForResult(intent, 888);
			break;
		case R.id.navi_left_cancel:
			finish();
			break;
		case R.id.btn_commit:
			if (TextUtils.isEmpty(feedbackEdit.getText().toString())) {
				ToastUtils.show(FeedbackBaby.this, R.string.feedback_empty);
			} else if (null != selectedImages && !selectedImages.isEmpty()) {
				// With images, submitFeedback is reached from the upload callbacks, or directly
				// when none of the images can be uploaded.
				uploadImages(selectedImages);
			} else {
				submitFeedback(false);
			}
			break;
		}

	}

	private void uploadImages(final ArrayList<Image> images) {
		// The progress dialog stays up until FeedbackHandler dismisses it. Cancelling it cancels
		// each image's upload by path, then all uploads.
		ProgressDialogUtil.show(this, getString(R.string.feedback_start),
				new ProgressDialogUtil.CancelListener() {
					@Override
					public void onCancel() {
						for (Image image : images) {
							OssUploadManager.getInstance().cancelUpload(image.path);
						}
						OssUploadManager.getInstance().cancelAll();
					}
				});
		// Both values are reset so that each commit starts counting from zero.
		uploadedUrls.clear();
		pendingCount = 0;
		if (null != images && images.size() > 0) {
			for (Image image : images) {
				String imagePath = image.path;
				// Entries without a path, or whose path is not an existing regular file, are
				// skipped and add nothing to pendingCount.
				if (TextUtils.isEmpty(imagePath)) {
					continue;
				}
				File file = new File(imagePath);
				if (null != file && file.exists() && file.isFile()) {
					pendingCount++;
					OssUploadManager.getInstance().uploadImage(imagePath,
							new OssUploadManager.UploadCallback() {
						@Override
						public void onSuccess(String url) {
							recordUploadedUrl(url);
							// Submits once the number of distinct uploaded URLs reaches the number
							// of uploads started.
							if (uploadedUrls.size() == pendingCount) {
								submitFeedback(true);
							}
						}
					}, null);

				}
			}
		}
		// If no upload started, e.g. all paths are empty, the feedback is posted right away, and
		// since no URLs were collected the images field is left out.
		if (pendingCount == 0) {
			submitFeedback(true);
		}
	}

	/**
	 * Shows a confirmation dialog whose confirm button dismisses it and closes the screen.
	 * selectedImages is set at construction and never reassigned, so in the shown code the dialog
	 * branch is the one taken.
	 */
	final void confirmGiveUp() {
		if (selectedImages != null) {
			giveUpDialog = DialogUtils.showConfirm(this, "", getString(R.string.baby_localadd_giveup), new View.OnClickListener() {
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

	/**
	 * Distinct URLs from successful uploads, in completion order. submitFeedback joins them in
	 * that order.
	 */
	List<String> uploadedUrls = new ArrayList<String>();
	/**
	 * Number of uploads started by the current commit, compared with uploadedUrls.size() to decide
	 * when to submit.
	 */
	int pendingCount = 0;

	private void recordUploadedUrl(String url) {
		// A URL already in the list is not added again.
		if (null != uploadedUrls && !uploadedUrls.contains(url)) {
			LogUtil.info("上传成功的图片外链：" + url);
			uploadedUrls.add(url);
		}
	}

	@Override
	public void refresh(Object... params) {
	}

	private class FeedbackHandler extends HttpCallback {

		@Override
		public void onFailure(int requestId, Throwable error) {
			switch (requestId) {
			// Only the report request is handled. The dialog is dismissed and the screen stays
			// open, so the user can commit again.
			case R.string.teacher_question_report:
				ProgressDialogUtil.dismiss();
				ToastUtils.show(FeedbackBaby.this.getApplicationContext(), "反馈失败");
				LogUtil.info("反馈失败...");
				break;
			}
		}

		@Override
		public void onSuccess(int requestId, String response) {
			switch (requestId) {
			case R.string.teacher_question_report:
				// Success closes the screen without reading the response body.
				ProgressDialogUtil.dismiss();
				ToastUtils.show(FeedbackBaby.this.getApplicationContext(), R.string.feedback_success);
				LogUtil.info("反馈成功...");
				FeedbackBaby.this.finish();
				break;
			}
		}

	}

	private void submitFeedback(boolean hasImages) {
		RequestParams params = new RequestParams();
		params.setLoading(FeedbackBaby.this, false);
		params.put("content", feedbackEdit.getText().toString());
		// False on the text-only path, which skips building the images field.
		if (hasImages) {
			// Joins the URLs with commas and no trailing comma, e.g. [a, b] becomes "a,b". If no
			// URL was collected, the images field is left out.
			StringBuilder builder = new StringBuilder();
			if (null != uploadedUrls && uploadedUrls.size() > 0) {
				for (int i = 0; i < uploadedUrls.size(); i++) {
					if (i == uploadedUrls.size() - 1) {
						builder.append(uploadedUrls.get(i));
					} else {
						builder.append(uploadedUrls.get(i) + ",");
					}
				}
			}
			if (!TextUtils.isEmpty(builder.toString())) {
				params.put("images", builder.toString());
			}
		}
		RequestManager.getInstance().post(R.string.teacher_question_report,
				params, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.info("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
		// Only a result with request code 888, result code 999 and non-null data replaces the
		// selection.
		if (requestCode == 888 && resultCode == 999 && data != null) {
			// 增加图片的seledimages数据
			ArrayList<Image> selectImgList = (ArrayList<Image>) data.getSerializableExtra("selectImages");
			selectedImages.clear();
			selectedImages.addAll(selectImgList);
			onMediaChanged();
			LogUtil.info("selectImgList=" + selectedImages);
		}
		// The keyboard is reopened after any activity result, even one that changed nothing.
		ViewUtils.showSoftInput(this, feedbackEdit);
	}

	private void onMediaChanged() {
		refreshMediaView();
	}
}
