/*
 * Runs the feedback screen: the user types text and picks up to three images in
 * MediaSelectActivity, and its result replaces the selection and refreshes a preview and a count.
 * Submitting with no images sends the text at once. Otherwise each image file is uploaded, and
 * once every image has finished, failed or been skipped, the text is sent with the comma-joined
 * URLs of the successful uploads. uploadedCount and uploadedUrls are the state that the upload
 * callbacks advance. The server reply, through the base callback, dismisses the progress dialog
 * and then either closes the screen or shows a failure toast.
 */
package com.ralvodor.module.setting.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.bean.Image;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager;
import com.ralvodor.mediathum.MediaLoader;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈P
 */
public class FeedbackPresenter extends BasePresenter {

    // 添加图片提示
    public View addImageHint;
    public TextView hintText;
    // 选择图片内容
    public View selectedImagesView;
    public TextView countText;
    // 选择图片预览
    public RoundedCornerImageView previewImage;

    public EditText contentInput;

    private DialogConfirmBean giveUpDialog;
    private ArrayList<Image> selectedImages;
    /**
     * Counts finished, failed and skipped images alike; reaching the selection size triggers the
     * report.
     */
    private int uploadedCount = 0;
    /**
     * Used only in the empty-state hint; pickImages passes a fixed 3 as the picker limit.
     */
    private int maxImages = 3;

    /**
     * Holds each uploaded URL once, in upload-completion order.
     */
    private List<String> uploadedUrls = new ArrayList<>();

    public FeedbackPresenter(Context context) {
        super(context);
        selectedImages = new ArrayList<>();
    }

    @Override
    public void onShow() {
        MediaLoader.getInstance().clear();
        maxImages = 3;
        refreshImageViews();
    }

    // Activity返回时，获取选择的图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        // Only request 888 from pickImages with result 999 is handled; any other result leaves the
        // selection unchanged.
        if (requestCode == 888) {
            if (resultCode == 999) {
                if (data != null) {
                    ArrayList list = (ArrayList<Image>) data.getSerializableExtra("selectImages");
                    selectedImages.clear();
                    // The returned list replaces the selection rather than being merged into it.
                    selectedImages.addAll(list);
                    refreshImageViews();
                    LogUtil.log("selectImgList=" + selectedImages);
                }
            }
        }
        // The keyboard is shown again after every result, including a cancelled pick.
        AppUtils.showKeyboardDelayed(context, contentInput);
    }

    // 刷新 图片选择后显示
    private void refreshImageViews() {
        int count = selectedImages == null || selectedImages.isEmpty() ? 0 : selectedImages.size();
        if (count == 0) {
            addImageHint.setVisibility(View.VISIBLE);
            selectedImagesView.setVisibility(View.GONE);
            hintText.setText(appContext.getString(R.string.publish_addimage_tip, maxImages));
        } else {
            addImageHint.setVisibility(View.GONE);
            selectedImagesView.setVisibility(View.VISIBLE);
            countText.setText(appContext.getString(R.string.publish_addimage_selected, count));
            // 显示第一张非视频图片
            for (Image image : selectedImages) {
                if (!image.isVideo) {
                    ImageLoadHelper.loadNothingIcon(context, image.uri, previewImage);
                    break;
                }
            }
        }
    }

    // 选择图片
    public void pickImages() {
        AppUtils.hideKeyboard(context, contentInput);
        Intent intent = new Intent(context, MediaSelectActivity.class);
        intent.putExtra("selectImgList", selectedImages);
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", 3);
        startActivityForResult(intent, 888);
    }

    // 提交反馈
    public void submit() {
        // Only empty text is rejected; whitespace-only text passes this length check.
        if (contentInput.getText().toString().length() == 0) {
            ToastUtils.showToast(R.string.feedback_empty);
        } else {
            reportOrUpload();
        }
    }

    private void reportOrUpload() {
        // 没有选择图片
        if (selectedImages == null || selectedImages.isEmpty()) {
            reportFeedback(false);
        } else {
            // Clears the URLs and the counter before each round, so a second submit starts from
            // zero.
            if (uploadedUrls != null) {
                uploadedUrls.clear();
            } else {
                uploadedUrls = new ArrayList<>();
            }
            uploadedCount = 0;
            // 开始上传
            showSubmitting();
            uploadImages(selectedImages);
        }
    }

    // 显示正在上传
    private void showSubmitting() {
        // A back press while the dialog is showing goes to confirmExit; returning false leaves the
        // key event to default handling.
        ProgressDialogUtil.show(activity, appContext.getString(R.string.feedback_start), new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    confirmExit();
                }
                return false;
            }
        });
    }

    // 点击返回
    private void confirmExit() {
        // With no images the screen closes at once; otherwise the user must confirm giving up.
        if (selectedImages == null || selectedImages.isEmpty()) {
            activity.finish();
        } else {
            if (giveUpDialog == null) {
                giveUpDialog = new DialogConfirmBean();
                giveUpDialog.mContent = appContext.getString(R.string.baby_localadd_giveup);
                giveUpDialog.mOnClickBtn = new DialogClickListener() {
                    @Override
                    public void onClick(View view, int requestCode) {
                        if (requestCode == 1) {
                            activity.finish();
                        }
                    }
                };
            }
            showDialog(giveUpDialog);
        }
    }

    private void addUploadedUrl(String url) {
        // Duplicate URLs are skipped, so the same image URL is never sent twice.
        if (uploadedUrls != null && !uploadedUrls.contains(url)) {
            LogUtil.log("上传成功的图片外链：" + url);
            uploadedUrls.add(url);
        }
    }

    // 上传图片
    private void uploadImages(final ArrayList<Image> images) {
        // Each existing file starts its own upload; a missing or non-file path counts as done at
        // once. For example, with 3 images and a missing second path, the loop brings the count to
        // 1 and the two callbacks bring it to 3, so the last of them reports.
        for (Image image : images) {
            String path = image.path;
            File file = TextUtils.isEmpty(path) ? null : new File(path);
            if (file != null && file.exists() && file.isFile()) {
                uploadImage(images, path);
            } else {
                uploadedCount++;
                // If every path is missing, the loop itself sends the report on the last image.
                if (uploadedCount == images.size()) {
                    reportFeedback(true);
                }
            }
        }
    }

    private void uploadImage(final ArrayList<Image> images, String absPath) {
        UploadManager.getInstance().uploadMode2(absPath, new UploadManager.UploadCallback() {
            @Override
            public void onSuccess(UploadImageParseBean result) {
                uploadedCount++;
                if (result != null) {
                    addUploadedUrl(result.imageurl);
                }

                if (uploadedCount == images.size()) {
                    reportFeedback(true);
                }
            }

            @Override
            public void onFail(Exception e) {
                // A failed upload still counts toward completion, so the report is still sent,
                // just without that image's URL.
                uploadedCount++;
                if (uploadedCount == images.size()) {
                    reportFeedback(true);
                }
            }
        }, null);
    }

    // 向服务器提交反馈
    public void reportFeedback(Boolean hasImages) {
        RequestParams params = new RequestParams();
        params.put("content", contentInput.getText().toString());
        if (hasImages) {
            String imageUrls = buildImageUrls();
            // If every upload failed, the joined string is empty and the images parameter is left
            // out.
            if (!TextUtils.isEmpty(imageUrls)) {
                params.put("images", imageUrls);
            }
        }

        HttpManager.getInstance().requestServer3Get(R.string.teacher_question_report, params, callback);
    }

    /**
     * Joins with commas and no trailing separator, e.g. ["a", "b"] gives "a,b", and an empty list
     * gives "".
     */
    private String buildImageUrls() {
        StringBuilder urls = new StringBuilder();
        int size = uploadedUrls.size();
        int lastIndex = size - 1;
        for (int i = 0; i < size; i++) {
            if (i == lastIndex) {
                urls.append(uploadedUrls.get(i));
            } else {
                urls.append(uploadedUrls.get(i)).append(",");
            }
        }
        return urls.toString();
    }

    @Override
    protected void onSuccess2(int requestCode, String response) {
        if (requestCode == R.string.teacher_question_report) {
            ProgressDialogUtil.dismiss();
            ToastUtils.showToast(R.string.feedback_success);
            // Any non-empty reply counts as success here; the response body is not checked.
            activity.finish();
        }
    }

    @Override
    protected void onFailure(int requestCode, Throwable error) {
        if (requestCode == R.string.teacher_question_report) {
            ProgressDialogUtil.dismiss();
            ToastUtils.showToast("反馈失败");
        }
    }
}
