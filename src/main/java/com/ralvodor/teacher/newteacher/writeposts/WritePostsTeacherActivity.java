/*
 * Specialises the post-writing screen for teachers posting into a community plate. initData
 * requires a COMMUNITY_INFO extra with a plate id and closes the screen without one. The image and
 * video pickers check storage permission, clear MediaCache and launch MediaSelectActivity for a
 * result. onActivityResult then feeds the returned Image list to the base addImage or addVideo,
 * depending on which request code came back. Videos can also arrive through a VideoSelectEvent,
 * which is checked against the file system and recorded in VideoInfo before being added.
 */
package com.ralvodor.teacher.newteacher.writeposts;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ralvodor.bean.Image;
import com.ralvodor.community.writepost.WritePostsActivity;
import com.ralvodor.event.VideoSelectEvent;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import media.video.info.VideoInfo;

public class WritePostsTeacherActivity extends WritePostsActivity {
    /**
     * These two request codes are how onActivityResult tells an image pick from a video pick.
     */
    private static final int REQUEST_CODE_IMAGE = 0x808;
    private static final int REQUEST_CODE_VIDEO = 0x809;
    private static final int MAX_SELECT_IMAGES = 20;
    private static final int MODE_VIDEO = 1;
    /**
     * Set in initData from the launching intent. Only its plate_id is used, and it is passed to
     * setPlateId.
     */
    private TopicListParseBean.Info communityInfo;

    @Override
    protected void initData() {
        // super runs first, then the extra is read. Without a plate id the screen shows a toast
        // and finishes, and the early return keeps setPlateId from running on missing data.
        super.initData();
        communityInfo = getIntent().getParcelableExtra("COMMUNITY_INFO");
        if (null == communityInfo || TextUtils.isEmpty(communityInfo.plate_id)){
            showBeiliaoToast(R.string.bm_community_write_post_send_failed_plate_id);
            finish();
            return;
        }
        setPlateId(communityInfo.plate_id);
    }

    @Override
    protected void openImagePicker(int maxSelect) {
        if (!hasStoragePermission()) {
            // When permission is missing the picker is not opened and a fixed message is shown
            // instead.
            ToastUtils.showToast("\u60a8\u6ca1\u6709\u5141\u8bb8\u8be5\u5e94\u7528\u4f7f\u7528\u8bfb\u53d6\u5b58\u50a8\u5361\u7684\u6743\u9650");
            return;
        }

        // 清空上一次遗留图片记录
        MediaCache.clear();

        Intent intent = new Intent();
        intent.setClass(this, MediaSelectActivity.class);
        intent.putExtra("select_mode", 0);
        // The request is capped at 20 images, so a maxSelect of 25 asks for 20 while 5 asks for 5.
        // select_mode 0 asks the picker for images.
        intent.putExtra("select_image_max", Math.min(maxSelect, MAX_SELECT_IMAGES));
        startActivityForResult(intent, REQUEST_CODE_IMAGE);
    }

    @Override
    protected void openVideoPicker() {
        if (!hasStoragePermission()) {
            ToastUtils.showToast("\u60a8\u6ca1\u6709\u5141\u8bb8\u8be5\u5e94\u7528\u4f7f\u7528\u8bfb\u53d6\u5b58\u50a8\u5361\u7684\u6743\u9650");
            return;
        }

        // 清空上一次遗留图片记录
        MediaCache.clear();

        Intent intent = new Intent();
        intent.setClass(this, MediaSelectActivity.class);
        // select_mode 1 with a maximum of 1 limits the picker to a single video.
        intent.putExtra("select_mode", 1);
        intent.putExtra("select_video_max", 1);
        startActivityForResult(intent, REQUEST_CODE_VIDEO);
    }

    private boolean hasStoragePermission() {
        // Runtime permission is only checked from API 23 onward. Older versions report true
        // because storage access is granted at install time there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(new StringBuilder().append("requestCode=")
                .append(requestCode).append(",").append("resultCode=").append(resultCode).append(",").append("data=").append(data)
                .toString());
        // A cancelled or empty return carries no intent and is ignored before the result code is
        // looked at.
        if (data == null) {
            return;
        }
        switch (resultCode) {
            // Only result code 999 is handled, and any other result code is ignored. An empty or
            // missing selectImages list also does nothing.
            case 999:
                ArrayList<Image> selectImages = (ArrayList<Image>) data.getSerializableExtra("selectImages");
                if (null == selectImages)
                    return;
                if (selectImages.isEmpty())
                    return;

                // The same Image list is routed to addImage or addVideo by the request code that
                // launched the picker, and each entry keeps its own width and height.
                if (requestCode == REQUEST_CODE_IMAGE){
                    for (Image image : selectImages){
                        addImage(image.path, image.width, image.height);
                    }
                }else if (requestCode == REQUEST_CODE_VIDEO){
                    for (Image image : selectImages){
                        addVideo(image.path, image.width, image.height);
                    }
                }
                break;
        }
    }

    /**
     * Videos delivered as an event go through the file-checking overload below rather than the
     * picker result path.
     */
    public void onEvent(VideoSelectEvent event) {
        addVideo(event.path);
    }

    private void addVideo(String filePath) {
        // A null path or a file that no longer exists is dropped silently.
        if (filePath == null)
            return;
        File f = new File(filePath);
        if (!f.exists())
            return;

        Image image = new Image(null, false, filePath, "video", true);
        image.isVideo = true;

        // The file size and URI are recorded in VideoInfo before the video is added.
        VideoInfo.setFileSize(new File(filePath).length());
        VideoInfo.setVideoUri(this, Uri.parse(filePath));

        // The base addVideo gets -1 for both width and height, because this path has no dimensions
        // for the video.
        addVideo(image.path, -1, -1);
    }

    @Override
    public void showBeiliaoToast(int id) {
        ToastUtils.showToast(id);
    }

    @Override
    public int getSendPostAction() {
        return R.string.api_teacher_post_add;
    }

}
