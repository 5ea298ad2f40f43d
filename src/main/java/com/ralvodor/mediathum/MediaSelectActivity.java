/*
 * Lets the user pick local images or videos from a grid grouped by album, then hands the chosen
 * items back to whoever opened the screen. The selection lives in the static MediaCache, which the
 * preview screen and event-bus handlers also use. Each Image's isSelected flag drives the grid's
 * checkmarks. processBiz reads the launch extras, builds the grid and album list, then loads media
 * off the main thread. Taps go through onClick to toggle, preview, switch album or submit, and
 * cancelling restores the selection captured at start. A camera shot comes back through
 * onActivityResult, is media-scanned, and then triggers a reload.
 */
package com.ralvodor.mediathum;

import com.ralvodor.activity.MediaSelectImageActivity;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.avatarclip.ClipImgActivity;
import com.ralvodor.bean.CameraListBean;
import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.event.ImageSelectEvent;
import com.ralvodor.event.SelectedImagesEvent;
import com.ralvodor.http.SimpleSubscriber;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.PlayerActivity;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.UriPathUtils;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.video.record.VideoRecordActivity;
import com.ralvodor.wallet.R;
import app.data.prefs.SharedPrefs;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 本地相册或视频选择
 */
public class MediaSelectActivity extends FrameBaseActivity {
    /**
     * 预览、拍照等页面的请求码
     **/
    private static final int REQUEST_PREVIEW_IMAGE = 888;
    /**
     * Read from the "isDialog" extra; when true, submitting shows a non-cancelable progress
     * dialog, which onDestroy also dismisses.
     */
    public boolean isShowDialog = false;
    private MediaLoader mediaLoader;
    private MediaAdapter mediaAdapter;
    private BucketAdapter bucketAdapter;
    private GridView gridView;
    private ListView listView;
    private TextView titleText;
    private TextView numLeftText;
    private TextView sureButton;
    private TextView cancelButton;
    private TextView rightButton;
    private TextView changeText;
    /**
     * From the "isChangImg" extra; when set, a single pick goes to the clip screen instead of
     * returning a result directly.
     */
    private boolean changeImage;
    private List<Image> mediaList;
    private List<MediaBucket> bucketList;
    /**
     * Snapshot of MediaCache's selection taken in processBiz, handed back to
     * MediaCache.setSelected when the user cancels.
     */
    private ArrayList<Image> initialSelected;

    private View topBlockView;
    private Animation slideUpAnim;
    private Animation slideDownAnim;

    /**
     * Index into bucketList of the album on screen; -1 (or any out-of-range value) makes
     * showBucket fall back to the merged all-media view.
     */
    private int bucketPosition = -1;
    /**
     * 1 selects videos, 2 requires exactly maxImage images before submitting, and any other value
     * is plain image picking; read from the "select_mode" extra.
     */
    private int selectMode = 0;
    /**
     * 图片最大选择数
     **/
    private int maxImage = 9;
    /**
     * 视频选择最大选择数
     **/
    private int maxVideo = 1;
    /**
     * Also written to SharedPrefs by takePhoto, and onActivityResult rebuilds the photo path from
     * the stored copy rather than from this field.
     */
    private String photoFileName;
    private CheckBox checkBox;
    /**
     * Passed to ClipImgActivity; onActivityResult sets it just before a single-mode pick of a
     * fresh camera shot, and onStart clears it.
     */
    private boolean isTakePhoto = false;
    private boolean useEventBus;
    private boolean uploadImageOnly;

    private boolean isFromLiveCover = false;

    private String checkinId;
    private CameraListBean.CamerasEntity camera;

    /**
     * Counts come from the shared MediaCache, not from the adapter, so they also reflect items
     * toggled on the preview screen.
     */
    private int getVideoCount() {
        return MediaCache.getVideoCount();
    }

    private int getImageCount() {
        return MediaCache.getImageCount();
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_left_cancel:
                cancelSelection();
                break;
            // Checkbox area of a grid cell: the view's plain tag holds the Image it shows.
            case com.ralvodor.teacher.R.id.rel_check:
                // 获取当前checkbox所引用的Image
                final Image checkBean = (Image) v.getTag();
                if (!isSingleImageMode()) {
                    // 切换选中状态
                    changeSelectState(checkBean);
                } else {// 单张图片模式下直接回传
                    pickImage(checkBean);
                }
                break;
            case com.ralvodor.teacher.R.id.text_change:
                if (changeText.isEnabled()) {
                    changeText.setEnabled(false);
                    if (listView.isShown()) {
                        hideBucketList();
                    } else {
                        showBucketList();
                    }
                }
                break;
            case com.ralvodor.teacher.R.id.rel_media_bucket_item:
                // Album rows are tagged one above their bucketList index, so tag 3 selects
                // bucketList.get(2) and tag 0 yields -1, which showBucket turns into the all-media
                // view.
                bucketPosition = (int) v.getTag(com.ralvodor.teacher.R.id.rel_media_bucket_item) - 1;
                showBucket(bucketPosition);
                hideBucketList();
                // Stays disabled until hideBucketList's animation-end callback re-enables it.
                listView.setEnabled(false);// 防止重复点击
                break;
            case com.ralvodor.teacher.R.id.right_btn:
                if (selectMode != 1) {
                    // 图片预览
                    if (MediaCache.getImageCount() > 0) {
                        // -1 means no single grid item was tapped; openItem then passes -2 as the
                        // preview's starting position.
                        openItem(-1);
                    } else {
                        ToastUtils.showText("");
                        LogUtil.warn("没有选择图片");
                    }
                } else {
                    // 单个视频预览
                    final ArrayList<Image> imgs = MediaCache.getSelected();
                    if (imgs != null && imgs.size() > 0) {
                        playVideo(imgs.get(0));
                    } else {
                        ToastUtils.showText("");
                        LogUtil.warn("没有选择视频");
                    }
                }
                break;
            case com.ralvodor.teacher.R.id.rel_container:
                // Grid cells carry their adapter position under this key and the Image as the
                // plain tag.
                final int position = (Integer) v.getTag(com.ralvodor.teacher.R.id.rel_container);
                final Image imageBean = (Image) v.getTag();
                // Dimensions are filled in before either path so the preview or the pick sees real
                // width and height.
                refreshMediaSize(imageBean);
                if (!isSingleImageMode()) {// 多选模式，浏览图片
                    openItem(position);
                } else {// 单选模式，直接回传
                    pickImage(imageBean);
                }
                LogUtil.info("" + position + "bean=" + imageBean);
                break;
            case com.ralvodor.teacher.R.id.text_btn_sure:
                submitSelection();
                break;
        }
    }

    /**
     * 提交所选择内容
     */
    private void submitSelection() {
        // Analytics only: meituMode 1 logs a different event from the normal image or video
        // confirm events.
        if (UmengEventTracker.getInstance().meituMode == 1) {
            UmengEventTracker.getInstance().trackMeituChoice(this, 3);
        } else {
            UmengEventTracker.getInstance().trackAllPublishPhotoSure(this);
            if (selectMode == 1) {
                UmengEventTracker.getInstance().trackKinderVideoConfirm(this, 3);
            } else {
                UmengEventTracker.getInstance().trackKinderPicConfirm(this, 2);
            }
        }
        // Only selectMode 2 can fail here, when fewer than maxImage images are chosen; nothing is
        // submitted in that case.
        if (!checkMinCount(true)) {
            return;
        }
        if (isShowDialog) {
            ProgressDialogUtil.show(this, getString(com.ralvodor.teacher.R.string.downloading));
            ProgressDialogUtil.setCancelable(false);
        }
        final ArrayList<Image> selected = MediaCache.getSelected();
        Intent intent;
        // The result route is picked in a fixed order: the INTENT_SELECT_PUBLISH flag first, then
        // a publish bean, then the event bus, and otherwise setResult.
        Serializable extra = getIntent().getSerializableExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN);
        String flag = getIntent().getStringExtra("INTENT_SELECT_PUBLISH");
        // 跳转到班级发布
        if (flag != null) {
            // Reuses this screen's own launch intent, so every original extra travels on to the
            // class publish screen along with the selection.
            intent = getIntent().putExtra("selectImages", selected);
            intent.setClass(this, PublishInClassActivity.class);
            IntentUtils.launchActivity(this, intent);
        } else if (extra != null) {
            intent = new Intent(this, KuaixinEditActivity.class)
                    .putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, extra)
                    .putExtra("selectImages", selected);
            // Unlike the other routes, the publish bean is copied into a fresh intent and no other
            // launch extras are forwarded.
            startActivity(intent);
            finish();
        } else if (useEventBus) {
            EventBus.post(new SelectedImagesEvent(selected));
            if (isShowDialog) {
                ProgressDialogUtil.dismiss();
            }
            finish();
        } else {
            // Result code 999 with "selectImages" and "select_mode" is the contract shared by
            // pickImage, cancelSelection and this method.
            setResult(999,
                    new Intent().putExtra("selectImages", selected).putExtra(
                            "select_mode", selectMode));
            finish();
        }
    }

    /**
     * 换张图片,单张替换
     */
    private void pickImage(Image bean) {
        // isBrokenFile shows its own error toast, so an unreadable file just stops here.
        if (isBrokenFile(bean.path)) {
            return;
        }
        if (changeImage) {
            // Crop mode: the image goes to ClipImgActivity with the context flags from the launch
            // intent, and this screen stays open.
            Intent goToClip = new Intent(this, ClipImgActivity.class);
            goToClip.putExtra("path", bean.path);
            goToClip.putExtra("isTakePhoto", isTakePhoto);
            goToClip.putExtra("isFromLiveCover", isFromLiveCover);
            goToClip.putExtra("isUploadImageOnly", uploadImageOnly);
            goToClip.putExtra("CAMERA", camera);
            goToClip.putExtra("checkinid", checkinId);
            IntentUtils.startActivity(MediaSelectActivity.this, goToClip);
        } else {
            // Both the adapter's flags and the shared cache are cleared so the picked image ends
            // up as the only selection.
            mediaAdapter.clearSelection();
            MediaCache.clear();
            bean.isSelected = true;
            MediaCache.add(bean);
            final ArrayList<Image> selected = MediaCache.getSelected();
            setResult(999,
                    new Intent().putExtra("selectImages", selected).putExtra(
                            "select_mode", selectMode));
            finish();
        }
    }

    private boolean isSingleImageMode() {
        // Only plain image mode with a limit of one counts; selectMode 2 with maxImage 1 still
        // goes through the confirm button.
        return selectMode == 0 && maxImage == 1;
    }

    private void openItem(int index) {
        // For -1 the adapter is asked for an out-of-range item; a null bean skips the broken-file
        // check.
        Image bean = mediaAdapter.getMedia(index);
        if (bean != null && isBrokenFile(bean.path)) {
            return;
        }
        Intent intent;
        if (selectMode == 1) {
            UmengEventTracker.getInstance().trackKinderVideoConfirm(this, 1);
            UmengEventTracker.getInstance().trackKinderVideo(this, 0);
            // Video mode opens BabyVideoPlayActivity, while the preview button's playVideo uses
            // PlayerActivity instead.
            if (bean != null && bean.isVideo && !TextUtils.isEmpty(bean.path)) {
                intent = new Intent();
                intent.setClass(this, BabyVideoPlayActivity.class);
                intent.putExtra("pathVideo", bean.path);
                intent.putExtra("", false);
                intent.putExtra("path", bean.path);
                intent.putExtra("isRecordEnter", false);
                intent.putExtra("canshare", false);
                intent.putExtra("autostart", true);
                IntentUtils.startActivityForResult(MediaSelectActivity.this, intent, REQUEST_PREVIEW_IMAGE);
            } else {
                LogUtil.error("image=" + bean);
            }
        } else {
            // 浏览图片
            intent = getIntent().setClass(this, MediaSelectImageActivity.class);
            intent.putExtra("bucketPosition", bucketPosition);
            // Grid positions are one above the media index, so grid position 5 becomes preview
            // position 4.
            intent.putExtra("position", index - 1);
            IntentUtils.startActivityForResult(MediaSelectActivity.this, intent, REQUEST_PREVIEW_IMAGE);
            UmengEventTracker.getInstance().trackKinderPicConfirm(this, 1);
        }
    }

    private void playVideo(Image image) {
        // Needs a video with a non-empty path; anything else is only logged.
        if (image != null && image.isVideo && !TextUtils.isEmpty(image.path)) {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("path", image.path);
            intent.putExtra("isRecordEnter", false);
            intent.putExtra("canshare", false);
            intent.putExtra("autostart", true);
            startActivityForResult(intent, REQUEST_PREVIEW_IMAGE);
            if (selectMode == 1) {
                UmengEventTracker.getInstance().trackKinderVideoConfirm(this, 1);
                UmengEventTracker.getInstance().trackKinderVideo(this, 0);
            }
        } else {
            LogUtil.error("image=" + image);
        }
    }

    /**
     * 获取true width，height
     */
    private void refreshMediaSize(Image image) {
        // Fills in the real pixel size of the media, using a different probe for videos than for
        // images.
        if (image == null) {
            LogUtil.error("" + image);
        } else if (image.isVideo) {
            image.checkVideoWidth();
        } else {
            image.checkImageWidth();
        }
    }

    /**
     * 切换选中状态
     */
    public void changeSelectState(Image checkImage) {
        // Checks run in order: missing path, then a local file that no longer exists, then an
        // over-long video, then an unreadable file; each stops without changing the selection.
        if (checkImage == null || TextUtils.isEmpty(checkImage.path)) {
            LogUtil.error("bean = " + checkImage);
            return;
        }
        if (!ColorUtils.isRemotePath(checkImage.path) && !checkImage.exists()) {
            ToastUtils.showText(getString(com.ralvodor.teacher.R.string.mediaselect_not_exist));
            return;
        }
        // Videos whose videoDuration exceeds 300000 are rejected with a limit toast.
        if (checkImage.isVideo && checkImage.videoDuration > 300000L) {
            ToastUtils.showTextRes(com.ralvodor.teacher.R.string.mediaselect_video_limit);
            return;
        }
        if (isBrokenFile(checkImage.path)) {
            return;
        }
        refreshMediaSize(checkImage);
        if (!checkImage.isSelected) {
            // 视频与图片选择规则不同
            if (selectMode != 1 && maxImage == 1
                    || selectMode == 1 && maxVideo == 1) {
                mediaAdapter.clearSelection();
            }
            // 选择时检查数量
            if (canSelectMore(true, false)) {
                checkImage.isSelected = true;
                MediaCache.add(checkImage);
            }
        } else {
            checkImage.isSelected = false;
            MediaCache.remove(checkImage);
        }
        // Runs on both select and deselect so the done button's count and enabled state follow the
        // cache.
        updateDoneButton();
        mediaAdapter.notifyDataSetChanged();
        LogUtil.info("切换选中状态，checkBean=" + checkImage);
    }

    /**
     * 检测是否为损坏文件
     */
    private boolean isBrokenFile(String path) {
        // Remote paths are never probed and always count as usable.
        if (ColorUtils.isRemotePath(path))
            return false;
        boolean isError = false;
        try {
            Bitmap mBitmap = null;
            if (selectMode != 1) {
                final BitmapFactory.Options op = new BitmapFactory.Options();
                // Decodes only the header, so no pixel memory is used; a file the decoder cannot
                // read leaves outWidth at zero or below.
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, op);
                int w = op.outWidth;
                if (w <= 0) {
                    LogUtil.error("图片文件已损坏，w=" + w + "，path=" + path);
                    ToastUtils.showErrorRes(com.ralvodor.teacher.R.string.mediaselect_not_use);
                    isError = true;
                }
            } else {
                // Video mode checks whether a thumbnail can be made; a null result marks the file
                // broken.
                mBitmap = ThumbnailUtils.createVideoThumbnail(path,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                if (mBitmap == null) {
                    LogUtil.error("视频文件已损坏，path=%s", path);
                    ToastUtils.showErrorRes(com.ralvodor.teacher.R.string.mediaselect_video_not_use);
                    isError = true;
                }
            }
            if (mBitmap != null) {
                // The thumbnail is only a probe, so its pixels are freed at once.
                mBitmap.recycle();
            }
        } catch (Throwable e) {
        }
        return isError;
    }

    /**
     * 检查是否还能继续选择
     */
    private boolean canSelectMore(boolean prompt, boolean isParentCheckCount) {
        // Counts come from MediaCache; only the count for the current mode is compared against its
        // limit.
        int imageCount = getImageCount();
        int videoCount = getVideoCount();
        if (selectMode == 1) {
            if (videoCount >= maxVideo) {
                if (prompt) {
                    ToastUtils
                            .showText(String.format("最多选择%s个视频", maxVideo));
                }
                return false;
            }
        } else {
            if (imageCount >= maxImage && prompt) {
                if (prompt) {
                    ToastUtils
                            .showText(String.format("最多选择%s张图片", maxImage));
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 检查最小选择数量
     */
    private boolean checkMinCount(boolean showTip) {
        // Example: in selectMode 2 with maxImage 3 and 2 images chosen, this returns false; every
        // other mode always passes.
        int imageCount = getImageCount();
        if (selectMode == 2 && imageCount < maxImage) {
            if (showTip) {
                ToastUtils.showText(String.format("",
                        maxImage));
            }
            return false;
        }
        return true;
    }

    private void updateDoneButton() {
        int videoCount = getVideoCount();
        int imageCount = getImageCount();
        if (selectMode == 1) {
            // The done label is filled with the current count and limit, for example 2 and 9 for
            // images.
            sureButton.setText(getString(com.ralvodor.teacher.R.string.mediaselect_done, videoCount, maxVideo));
            numLeftText.setText(getString(com.ralvodor.teacher.R.string.mediaselect_video_max, String.valueOf(maxVideo)));
        } else {
            sureButton.setText(getString(com.ralvodor.teacher.R.string.mediaselect_done, imageCount, maxImage));
            numLeftText.setText("");
        }
        // Enabled state depends on the total selected count in MediaCache, not only the count for
        // the current mode.
        if (MediaCache.getSelectedCount() > 0) {
            sureButton.setEnabled(true);
            sureButton.setTextColor(
                    getResources().getColor(R.color._333333));
        } else {
            sureButton.setEnabled(false);
            sureButton.setTextColor(
                    getResources().getColor(R.color._b4b5b6));
        }
    }

    private void cancelSelection() {

        if (selectMode == 1) {
            UmengEventTracker.getInstance().trackKinderVideoConfirm(this, 5);
        } else {
            UmengEventTracker.getInstance().trackKinderPicConfirm(this, 5);
            UmengEventTracker.getInstance().trackMeituChoice(this, 6);
        }

        // Back or cancel first closes an open album list; only a second press actually leaves the
        // screen.
        if (listView != null && listView.isShown()) {
            hideBucketList();
        } else {
            // Puts the snapshot from processBiz back into MediaCache, so toggles made on this
            // screen and in the preview are undone before returning.
            MediaCache.setSelected(initialSelected);
            ArrayList<Image> beans = MediaCache.getSelected();
            setResult(999,
                    new Intent().putExtra("selectImages", beans).putExtra(
                            "select_mode", selectMode));
            finish();
        }
    }

    private void showBucketList() {
        if (slideUpAnim == null) {
            // Animations are loaded on first use and reused after that.
            slideUpAnim = AnimationUtils.loadAnimation(this, com.ralvodor.teacher.R.anim.slide_up_in);
        }
        changeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.ralvodor.teacher.R.drawable.photo_down, 0);
        listView.setVisibility(View.VISIBLE);
        listView.startAnimation(slideUpAnim);
        // Re-enabled at once here because showing needs no end callback, unlike hideBucketList.
        changeText.setEnabled(true);
    }

    private void hideBucketList() {
        if (slideDownAnim == null) {
            slideDownAnim = AnimationUtils.loadAnimation(this, com.ralvodor.teacher.R.anim.slide_down_out);
        }
        changeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.ralvodor.teacher.R.drawable.photo_up, 0);
        // Hidden right away, while the list itself waits for the end of the slide-out.
        topBlockView.setVisibility(View.GONE);
        listView.startAnimation(slideDownAnim);
        // The listener is attached after the animation starts but before it can finish, so the end
        // callback still fires.
        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list hides only after the slide-out ends; re-enabling listView and
                // changeText here lifts the double-tap guards set in onClick.
                listView.setVisibility(View.GONE);
                listView.setEnabled(true);
                changeText.setEnabled(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        cancelSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any OK result on the shared request code is handled as a new camera photo.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PREVIEW_IMAGE) {
            // The path is rebuilt from the photo directory plus the file name takePhoto stored
            // under the same preference key.
            String filePath = StorageUtils.getPhotoDir() + "/"
                    + SharedPrefs.getString("", "");
            ScanListener l = new ScanListener();
            // Asks the media scanner to index the new file; ScanListener reloads the grid once the
            // scan finishes.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath}, null, l);
            File file = new File(filePath);
            Image bean = new Image(null, false, file.getAbsolutePath(), file.getName(), false);
            // The Image is built by hand with a file-scheme uri and measured so it can be selected
            // before the reload shows it.
            bean.uri = UriPathUtils.withFileScheme(bean.path);
            bean.checkImageWidth();

            // Single mode returns the shot at once through pickImage, with isTakePhoto set for the
            // clip screen.
            if (isSingleImageMode()) {// 直接返回到编辑页面
                isTakePhoto = true;
                pickImage(bean);
            } else if (getIntent().getStringExtra("INTENT_SELECT_PUBLISH") != null) {
                MediaCache.add(bean);
                final ArrayList<Image> selected = MediaCache.getSelected();
                // Same forwarding as submitSelection's class publish route, but this screen is not
                // finished here.
                Intent intent = getIntent().putExtra("selectImages", selected);
                intent.setClass(this, PublishInClassActivity.class);
                IntentUtils.launchActivity(this, intent);
            } else {
                MediaCache.add(bean);
                updateDoneButton();
            }
            LogUtil.info(filePath + ", exist=" + file.exists());
        } else if (requestCode == REQUEST_PREVIEW_IMAGE
                && selectMode != 1) {// 来自浏览大图
            if (bucketList != null) {
                for (MediaBucket bucket : bucketList) {
                    if (bucket == null || bucket.images == null) {
                        LogUtil.error("bucket=" + bucket);
                        continue;
                    }
                    for (Image bean : bucket.images) {
                        // Each isSelected flag is rebuilt from MediaCache membership, which is the
                        // source of truth after the preview.
                        bean.isSelected = MediaCache.contains(bean);
                    }
                }
            }
            // Re-setting the current album's media redraws the grid with the updated flags.
            showBucket(bucketPosition);
        }
    }

    private void showBucket(int position) {
        // Nothing to show until loadBuckets has delivered its result.
        if (bucketList == null) {
            return;
        }
        LogUtil.info("showMedias(" + position + "),bucketList.size()=" + bucketList.size());
        List<Image> mediaList = null;
        // Any position outside bucketList, including -1, leaves mediaList null and falls through
        // to the merged view.
        if (position >= 0 && position < bucketList.size()) {
            MediaBucket bean = bucketList.get(position);
            if (bean != null) {
                changeText.setText(bean.name);
                mediaList = bucketList.get(position).images;
            }
        }
        if (mediaList != null) {
            mediaAdapter.setMedias(mediaList);
        } else {
            showAllMedia();
        }
    }

    private void showAllMedia() {
        // Does nothing while buckets are unloaded or empty.
        if (bucketList == null || bucketList.size() <= 0) {
            return;
        }
        List<Image> allMedias = new ArrayList<Image>();
        // Concatenates every bucket's images in bucket order, skipping buckets without an image
        // list.
        for (int i = 0; i < bucketList.size(); i++) {
            List<Image> beans = bucketList.get(i).images;
            if (beans != null) {
                allMedias.addAll(beans);
            }
        }
        changeText.setText(com.ralvodor.teacher.R.string.mediaselect_allimage);
        mediaAdapter.setMedias(allMedias);
    }

    @Override
    protected void loadLayout() {
        // 检查SDK读取和写入权限，无则关闭界面
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean writeSdkPermission = PermissionManager.getInstance().hasPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean readSdkPermission = PermissionManager.getInstance().hasPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!writeSdkPermission || !readSdkPermission) {
                ToastUtils.showText(getString(com.ralvodor.teacher.R.string.need_read_write_sdk_premissions));
                finish();
            }
        }
        setContentView(com.ralvodor.teacher.R.layout.activity_media_select);
        isSetNavBarTran = false;
    }

    @Override
    protected void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        rightButton = (TextView) findViewById(com.ralvodor.teacher.R.id.right_btn);
        gridView = (GridView) findViewById(com.ralvodor.teacher.R.id.grid_media);
        listView = (ListView) findViewById(com.ralvodor.teacher.R.id.list_media);
        topBlockView = findViewById(com.ralvodor.teacher.R.id.view_top_block);
        changeText = (TextView) findViewById(com.ralvodor.teacher.R.id.text_change);
        numLeftText = (TextView) findViewById(com.ralvodor.teacher.R.id.text_num_left);
        sureButton = (TextView) findViewById(com.ralvodor.teacher.R.id.text_btn_sure);
        cancelButton = (TextView) findViewById(R.id.navi_left_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        rightButton.setText(com.ralvodor.teacher.R.string.mediaselect_preview);
        checkBox = (CheckBox) findViewById(R.id.check_box);
    }

    @Override
    protected void setListener() {

        cancelButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        changeText.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        // The original-size toggle is held globally in BitmapFileLoader; processBiz resets it to
        // false on each open.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BitmapFileLoader.setOriginal(isChecked);
            }
        });
    }

    @Override
    protected void processBiz() {
        // Registered here and unregistered in onDestroy; while registered, ImageSelectEvent and
        // FinishEvent reach the onEvent handlers.
        EventBus.register(this);
        useEventBus = getIntent().getBooleanExtra("MEDIA_SELECT_IMAGE_EVENTBUS", false);
        mediaLoader = MediaLoader.getInstance();
        // Application context is passed so the loader's state does not hold onto this activity.
        mediaLoader.init(getApplicationContext());
        // 初始化已选择，用于给cancelSelection提供目标集合
        initialSelected = MediaCache.getSelected();
        selectMode = getIntent().getIntExtra("select_mode", 0);
        maxImage = getIntent().getIntExtra("select_image_max", 9);
        maxVideo = getIntent().getIntExtra("select_video_max", 1);
        changeImage = getIntent().getBooleanExtra("isChangImg", false);
        isFromLiveCover = getIntent().getBooleanExtra("isFromLiveCover", false);
        uploadImageOnly = getIntent().getBooleanExtra("isUploadImageOnly", false);
        checkinId = getIntent().getStringExtra("checkinid");
        isShowDialog = getIntent().getBooleanExtra("isDialog", false);
        camera = getIntent().getParcelableExtra("CAMERA");
        // Mode and limits are copied into the static MediaCache so the preview screen and other
        // users of the cache apply the same rules.
        MediaCache.selectMode = selectMode;
        MediaCache.maxImage = maxImage;
        MediaCache.maxVideo = maxVideo;
        BitmapFileLoader.setOriginal(false);
        // Shows the "previous" label only when a CheckinKid extra is present and select_cancel is
        // not set.
        if (!getIntent().getBooleanExtra("select_cancel", false)
                && getIntent().getStringExtra("CheckinKid") != null) {
            cancelButton.setText(R.string.btn_pre);
        } else {
            cancelButton.setText(R.string.cancel);
        }
        if (selectMode == 1) {
            changeText.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            titleText.setText(com.ralvodor.teacher.R.string.mediaselect_title_video);
        } else {
            // In selectMode 2 this warns up front how many images are required.
            checkMinCount(true);
            changeText.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            if (selectMode == 2 && maxImage == 1) {
                titleText.setText(com.ralvodor.teacher.R.string.mediaselect_title_change);
            } else {
                titleText.setText(com.ralvodor.teacher.R.string.mediaselect_title_image);
            }
        }
        if (isSingleImageMode()) {// 单张选择时隐藏数量、确定、预览按钮
            numLeftText.setVisibility(View.GONE);
            sureButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            numLeftText.setVisibility(View.VISIBLE);
            sureButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }

        // The adapters are built before loadMedia because the async callbacks write straight into
        // them.
        initMediaGrid();
        initBucketList();
        loadMedia();
    }

    private void initMediaGrid() {
        mediaAdapter = new MediaAdapter(this, new ArrayList<Image>(),
                gridView);
        mediaAdapter.setSingleSelect(isSingleImageMode());
        mediaAdapter.setSelectMode(selectMode);
        // The grid's first cell is a camera entry; its taps come here instead of to onClick.
        mediaAdapter.setOnCameraClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LogUtil.info("第一个item特殊处理，进行拍照或拍摄视频的操作");
                // 打开照相机
                if (!checkPermission(Manifest.permission.CAMERA)) {
                    requestPermissionIfNecessary(Manifest.permission.CAMERA,
                            getString(com.ralvodor.teacher.R.string.camera_premissions),
                            com.ralvodor.teacher.R.string.need_camera_sdk_premissions);
                    return;
                }
                if (selectMode == 1) {
                    UmengEventTracker.getInstance().trackKinderVideoConfirm(MediaSelectActivity.this, 0);
                    // The limit is checked before the audio permission, so a full selection never
                    // prompts for the microphone.
                    if (canSelectMore(true, true)) {
                        if (!checkPermissionRECORD_AUDIO(
                                Manifest.permission.RECORD_AUDIO)) {
                            requestPermissionIfNecessary(
                                    Manifest.permission.RECORD_AUDIO,
                                    getString(com.ralvodor.teacher.R.string.camera_premissions),
                                    com.ralvodor.teacher.R.string.need_camera_sdk_premissions);
                            return;
                        }

                        UmengUtils.onEvent(MediaSelectActivity.this,
                                getString(com.ralvodor.teacher.R.string.event_click_take_video));
                        // The launch intent is redirected to the recorder, so its extras go with
                        // it.
                        Intent i = getIntent().setClass(getApplicationContext(),
                                VideoRecordActivity.class);
                        IntentUtils.launchActivity(MediaSelectActivity.this,
                                i);
                    }
                } else {
                    // A photo is taken only while the image limit allows one more; the analytics
                    // calls run either way.
                    if (canSelectMore(true, true)) {
                        takePhoto();
                    }
                    UmengEventTracker.getInstance().trackMeituChoice(MediaSelectActivity.this, 1);
                    UmengEventTracker.getInstance().trackKinderPicConfirm(MediaSelectActivity.this, 0);
                }
            }
        });
        gridView.setAdapter(mediaAdapter);
    }

    private void initBucketList() {
        bucketAdapter = new BucketAdapter(MediaSelectActivity.this, new ArrayList<MediaBucket>());
        bucketAdapter.setOnBucketClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same tag-minus-one mapping as the album row case in onClick.
                int position = (int) v.getTag(com.ralvodor.teacher.R.id.rel_media_bucket_item);
                bucketPosition = position - 1;
                showBucket(bucketPosition);
                hideBucketList();
            }
        });
        listView.setAdapter(bucketAdapter);
    }

    private void loadMedia() {
        // Video mode loads one flat list with no albums; image modes load buckets, which also feed
        // the album list.
        if (selectMode == 1) {
            loadVideos();
        } else {
            loadBuckets();
        }
    }

    private void loadVideos() {
        // The loader runs on the io scheduler and its result is delivered on the main thread,
        // where adapters and views may be touched.
        Observable.create(new Observable.OnSubscribe<List<Image>>() {
            @Override
            public void call(Subscriber<? super List<Image>> subscriber) {
                subscriber.onNext(mediaLoader.loadVideos(true));

            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<Image>>() {
                    @Override
                    public void onNext(List<Image> images) {
                        // Kept in the field so the loaded list stays with the activity after the
                        // adapter takes it.
                        mediaList = images;
                        mediaAdapter.setMedias(mediaList);
                        updateDoneButton();
                    }
                });
    }

    private void loadBuckets() {
        Observable.create(new Observable.OnSubscribe<List<MediaBucket>>() {
            @Override
            public void call(Subscriber<? super List<MediaBucket>> subscriber) {
                subscriber.onNext(mediaLoader.loadBuckets(true));
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<MediaBucket>>() {
                    @Override
                    public void onNext(List<MediaBucket> mediaBuckets) {
                        bucketList = mediaBuckets;
                        bucketAdapter.setBuckets(bucketList);
                        // Opens on the merged view of all albums, whatever bucketPosition holds.
                        showAllMedia();
                        updateDoneButton();
                    }
                });
    }

    protected void takePhoto() {
        // The current time in milliseconds names the file, so each shot gets a new name in the
        // photo directory.
        photoFileName = System.currentTimeMillis() + ".jpg";
        // Stored in preferences because onActivityResult reads the name back from there, not from
        // the field.
        SharedPrefs.putString("", photoFileName);
        Uri uri = AppUtils2.getFileUri(this, new File(StorageUtils.getPhotoDir(), photoFileName));
        Intent goCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        goCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grant flags let the camera app write to the file uri passed as EXTRA_OUTPUT.
        goCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(goCamera, REQUEST_PREVIEW_IMAGE);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches a destroyed activity.
        EventBus.unregister(this);
        super.onDestroy();
        if (isShowDialog) {
            ProgressDialogUtil.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isTakePhoto = false;
    }

    /**
     * Another screen can toggle an item through the bus; it passes the same checks as a tap on the
     * grid.
     */
    public void onEvent(ImageSelectEvent event) {
        if (event.image != null) {
            changeSelectState(event.image);
            if (mediaAdapter != null) {
                mediaAdapter.notifyDataSetChanged();
            }
        }
    }


    public void onEvent(FinishEvent event) {
        if (event != null) {
            finish();
        }
    }

    /**
     * Receives the scan result for a new photo and then reloads the media lists.
     */
    private class ScanListener implements MediaScannerConnection.MediaScannerConnectionClient, Runnable {
        /**
         * Set at construction so both log lines can report the time elapsed since scanning began.
         */
        private long scanStartTime;

        public ScanListener() {
            scanStartTime = System.currentTimeMillis();
        }

        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String filePath, Uri uri) {
            if (gridView != null) {
                // Posting through the grid view runs run() on the UI thread after 100 ms instead
                // of on the scanner's callback thread.
                gridView.postDelayed(this, 100);// 延迟100毫秒刷新数据
            }
            LogUtil.info("time after scanFile is " + (System.currentTimeMillis() - scanStartTime)
                    + "");
        }

        @Override
        public void run() {
            // Reloads buckets or videos from the loader so the new photo shows up in the grid.
            loadMedia();
            LogUtil.info("time after scanFile is " + (System.currentTimeMillis() - scanStartTime)
                    + "");
        }
    }

}
