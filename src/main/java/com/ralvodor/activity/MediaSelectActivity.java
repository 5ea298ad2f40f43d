/*
 * Activity that lists local images, grouped into folder buckets, or local videos in a grid so the
 * user can pick some, keeping the picks in the static MediaCache that other code can also read.
 * processBiz reads the intent extras into fields and MediaCache, builds the grid adapter and calls
 * loadMedia, which fills the grid through MediaLoader. Clicks go through onClick to toggleSelect,
 * selectSingle, preview, playback or bucket switching, and each pick is checked for a readable
 * file first. A confirmed selection goes back as result 999 with "selectImages", is posted on
 * EventBus, or is forwarded to the publish screen, while cancel restores the selection captured on
 * entry. Camera, preview and playback all use request code 888, so onActivityResult tells them
 * apart only by resultCode.
 */
package com.ralvodor.activity;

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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.CameraListBean;
import com.ralvodor.bean.Image;
import com.ralvodor.avatarclip.ClipImgActivity;
import com.ralvodor.crop.CropImageUtil;
import com.ralvodor.event.CloseEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ImagesSelectedEvent;
import com.ralvodor.event.MediaPathEvent;
import com.ralvodor.listener.IChooseListener;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.UriPathUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.video.player.BabyVideoPlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaSelectActivity extends FrameBaseActivity {
    //UI
    ListView listMedia;
    private View topBlockView;
    private TextView titleText;
    private TextView cancelButton;
    private TextView rightButton;
    private GridView gridMedia;
    TextView changeButton;
    private TextView numLeftText;
    private TextView sureButton;
    com.ralvodor.teacher.adapter.MediaGridAdapter mediaAdapter;
    private com.ralvodor.media.MediaBucketAdapter bucketAdapter;
    // 动画
    private Animation slideUpAnim;
    private Animation slideDownAnim;
    //data
    private com.ralvodor.mediathum.MediaLoader mediaLoader;
    private List<com.ralvodor.mediathum.MediaBucket> bucketList;
    private List<Image> imageList;
    /**
     * Snapshot of MediaCache's selection taken in processBiz before any change; exitPicker puts it
     * back so cancelling drops the picks made here.
     */
    private ArrayList<Image> originalSelection;
    //cfg
    int bucketPosition = 0;
    /**
     * Besides 1, the code uses 0 for free image picking and 2 for picking exactly maxImageCount
     * images, enforced by checkMinPhotos.
     */
    int selectMode = 0; //1-视频
    /**
     * Default only; processBiz replaces it from "select_image_max", also with 9 as the fallback.
     */
    private int maxImageCount = 9;
    private int maxVideoCount = 1;
    // 缓存图片路径
    private String photoFileName;
    /**
     * When set, a single pick opens ClipImgActivity instead of returning the image.
     */
    private boolean isChangeImage = false;
    public boolean isDialog = false;
    /**
     * Set only just before selectSingle handles a camera shot, and cleared in onStart, so
     * ClipImgActivity learns whether the path came from the camera.
     */
    private boolean isTakePhoto = false;
    private boolean isFromLiveCover = false;
    private boolean isUploadImageOnly;
    private CameraListBean.CamerasEntity cameraInfo;
    private String checkinId;
    /**
     * When set, confirmSelection posts an ImagesSelectedEvent instead of setting a result, and the
     * activity is not finished there.
     */
    private boolean eventBusMode;
    int defaultBucket = 0;

    /**
     * Counts come from the shared MediaCache, not from the adapter, so they include picks made in
     * other screens that write to the same cache.
     */
    private int getVideoCount() {
        return MediaCache.getVideoCount();
    }

    private int getImageCount() {
        return MediaCache.getImageCount();
    }

    /**
     * Dispatches by view id; grid cells carry their Image as the default tag and their position
     * under the R.id.rel_container key, bucket rows carry their index under
     * R.id.rel_media_bucket_item.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In single mode the check box selects and returns at once; otherwise it only toggles
            // the pick.
            case R.id.rel_check: // 选择图片、视频或取消选择
                Image checkBean = (Image) v.getTag();
                if (isSingleMode()) {
                    selectSingle(checkBean);
                } else {
                    toggleSelect(checkBean);
                }
                break;
            case R.id.rel_container:
                int position = (Integer) v.getTag(R.id.rel_container);
                Image imageInfo = (Image) v.getTag();
                // Width, height and name are filled before selectSingle or the preview reads them.
                fillImageInfo(imageInfo);
                if (isSingleMode()) {
                    selectSingle(imageInfo);
                } else {
                    openPreview(position);
                }
                LogUtil.info("点击图片，pos=" + position + "bean=" + imageInfo);
                break;
            case R.id.rel_media_bucket_item:
                bucketPosition = (Integer) v.getTag(R.id.rel_media_bucket_item);
                showBucket(bucketPosition);
                hideBucketList();
                // The bucket list is disabled until hideBucketList's end callback enables it
                // again, so a second row tap during the slide-down is ignored.
                listMedia.setEnabled(false);
                break;
            case R.id.text_change:
                // The button stays disabled while the list is toggled. showBucketList, or the end
                // of the hide animation, enables it again.
                if (changeButton.isEnabled()) {
                    changeButton.setEnabled(false);
                    if (listMedia.isShown()) {
                        hideBucketList();
                    } else {
                        showBucketList();
                    }
                }
                break;
            case R.id.navi_left_cancel:
                exitPicker();
                break;
            case R.id.text_btn_sure:
                confirmSelection();
                break;
            // In image modes this previews the current selection starting from position -1, or
            // shows a toast when nothing is picked; in video mode it plays the first selected
            // video.
            case R.id.right_btn:
                if (selectMode != 1) {
                    int c = MediaCache.getImageCount();
                    if (c > 0) {
                        openPreview(-1);
                    } else {
                        ToastUtils.showToast(this, "请选择图片");
                        LogUtil.warn("没有选择图片");
                    }
                } else {
                    ArrayList<Image> images = MediaCache.getSelected();
                    if (images != null && images.size() > 0) {
                        Image image = images.get(0);
                        playVideo(image);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends tracking events chosen by ActionTracker.fromType and selectMode, then delivers the
     * selection only if checkMinPhotos passes, showing its toast otherwise.
     */
    private void confirmSelection() {
        if (ActionTracker.getInstance().fromType == 1) {
            //biz===上报
            com.ralvodor.util.ActionTracker.getInstance().trackSourceEvent(this, 3);
        } else {
            // 点击完成按钮
            com.ralvodor.util.ActionTracker.getInstance().trackDoneClick(this);
            if (selectMode == 1) {
                com.ralvodor.util.ActionTracker.getInstance().trackVideoSelectEvent(this, 3);
            } else {
                com.ralvodor.util.ActionTracker.getInstance().trackImageSelectEvent(this, 2);
            }
        }
        if (checkMinPhotos(true)) {
            if (isDialog) {
                // The progress dialog cannot be cancelled by the user; the EventBus branch
                // dismisses it, and onDestroy dismisses it too.
                ProgressDialogUtil.show(this, getString(R.string.downloading));
                ProgressDialogUtil.setCancelable(false);
            }
            ArrayList<Image> images = MediaCache.getSelected();
            // Any non-null "INTENT_SELECT_PUBLISH" value sends the activity's own intent, with the
            // images added, on to PublishInClassActivity.
            if (getIntent().getStringExtra("INTENT_SELECT_PUBLISH")  != null) {
                Intent intent = getIntent().putExtra("selectImages", images);
                intent.setClass(this, PublishInClassActivity.class);
                IntentUtils.forwardActivity(this, intent);
            } else if (eventBusMode) {
                EventBus.post(new ImagesSelectedEvent(images));
                if (isDialog) {
                    ProgressDialogUtil.dismiss();
                }
            } else {
                // Result code 999 is used rather than RESULT_OK, so callers must match on 999;
                // "select_mode" tells them whether the list holds videos.
                setResult(999, new Intent().putExtra("selectImages", images).putExtra("select_mode", selectMode));
                finish();
            }
        }
    }

    /**
     * Does nothing for media that fails isMediaInvalid; with isChangeImage it passes the path and
     * the caller's context extras to ClipImgActivity and stays open, otherwise it makes this image
     * the only pick and finishes with it.
     */
    private void selectSingle(Image checkBean) {
        if (!isMediaInvalid(checkBean.path)) {
            if(isChangeImage){
                Intent intent = new Intent(this, ClipImgActivity.class);
                intent.putExtra("path", checkBean.path);
                intent.putExtra("isTakePhoto", isTakePhoto);
                intent.putExtra("isFromLiveCover", isFromLiveCover);
                intent.putExtra("isUploadImageOnly", isUploadImageOnly);
                intent.putExtra("CAMERA", cameraInfo);
                intent.putExtra("checkinid", checkinId);
                IntentUtils.startActivity(this, intent);
            }else{
                //清空选择
                mediaAdapter.clearSelection();
                com.ralvodor.mediathum.MediaCache.clear();
                //添加当前选中图片，
                checkBean.isSelected = true;
                MediaCache.add(checkBean);
                ArrayList<Image> images = MediaCache.getSelected();
                setResult(999, new Intent().putExtra("selectImages", images).putExtra("select_mode", selectMode));
                finish();
            }
        }
    }

    /**
     * Only mode 0 with a limit of 1 is single mode; mode 2 with a limit of 1 gets its own title
     * but goes through the multi-pick flow and the Done button.
     */
    private boolean isSingleMode() {
        return selectMode == 0 && maxImageCount == 1;
    }

    /**
     * In video mode opens BabyVideoPlayActivity for the item; in image modes opens
     * MediaSelectImageActivity with the caller's preview extras and with bucket and position both
     * lowered by one, so cell 5 of bucket 2 is sent as position 4 of bucket 1.
     */
    private void openPreview(int position) {
        Image imageInfo = mediaAdapter.getImage(position);
        // Returns early only when the item exists and its file is unreadable; a null item still
        // opens the image preview.
        if (imageInfo != null && isMediaInvalid(imageInfo.path)) {
            // 媒体文件无效
            return;
        }
        if (selectMode == 1) {
            com.ralvodor.util.ActionTracker.getInstance().trackVideoSelectEvent(this, 1);
            com.ralvodor.util.ActionTracker.getInstance().trackVideoPreviewEvent(this, 0);
            if(imageInfo!=null&&imageInfo.isVideo&&!TextUtils.isEmpty(imageInfo.path)){
                Intent intent = new Intent();
                intent.setClass(this, BabyVideoPlayActivity.class);
                intent.putExtra("pathVideo", imageInfo.path);
                intent.putExtra("isOnLine",false);
                intent.putExtra("path",imageInfo.path);
                intent.putExtra("isRecordEnter",false);
                intent.putExtra("canshare", false);
                intent.putExtra("autostart",true);//自动播放
                IntentUtils.startActivityForResult(this, intent, 888);
            }else{
                LogUtil.error("image="+imageInfo);
            }
        } else {
            Intent intent = new Intent(this, MediaSelectImageActivity.class);
            intent.putExtra("SELECT_IMAGES_PRIVEW_MODE", getIntent().getIntExtra("SELECT_IMAGES_PRIVEW_MODE", 0));
            intent.putExtra("INTENT_SELECT_PUBLISH", getIntent().getStringExtra("INTENT_SELECT_PUBLISH"));
            // The caller's limit is forwarded, falling back to 50 here rather than the 9 used in
            // processBiz.
            intent.putExtra("select_image_max", getIntent().getIntExtra("select_image_max", 50));
            intent.putExtra("bucketPosition", bucketPosition - 1);
            intent.putExtra("position", position - 1);
            // On return without RESULT_OK, onActivityResult resyncs every item's check mark from
            // MediaCache.
            IntentUtils.startActivityForResult(this, intent, 888);
            com.ralvodor.util.ActionTracker.getInstance().trackImageSelectEvent(this, 1);
        }
    }

    /**
     * Plays through PlayerActivity only for a video entry with a path; anything else is just
     * logged.
     */
    private void playVideo(Image image) {
        if(image!=null&&image.isVideo&&!TextUtils.isEmpty(image.path)){
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("path",image.path);
            intent.putExtra("isRecordEnter",false);
            intent.putExtra("canshare",false);
            intent.putExtra("autostart",true);//自动播放
            startActivityForResult(intent,888);
            if (selectMode == 1) {
                com.ralvodor.util.ActionTracker.getInstance().trackVideoSelectEvent(this, 1);
                com.ralvodor.util.ActionTracker.getInstance().trackVideoPreviewEvent(this, 0);
            }
        }else{
            LogUtil.error("image="+image);
        }
    }

    /**
     * Runs only when the uri is empty or a dimension is zero: reads the size from the file, turns
     * a null path into an empty one and takes the name from the last path segment, so
     * "/sdcard/DCIM/a.jpg" gives "a.jpg".
     */
    private void fillImageInfo(Image imageInfo) {
        if (imageInfo == null) {
            LogUtil.error("" + imageInfo);
        } else if (TextUtils.isEmpty(imageInfo.uri)
                || imageInfo.width == 0  || imageInfo.height == 0) {
            int[] res_width_height = CropImageUtil.getImageSize(imageInfo.path);
            imageInfo.width = res_width_height[0];
            imageInfo.height = res_width_height[1];
            imageInfo.path = imageInfo.path == null ? "" : imageInfo.path;
            imageInfo.name = new File(imageInfo.path).getName();
        }
    }

    /**
     * Entry point for the check box, the adapter's choose listener and MediaPathEvent; it rejects
     * a null bean, an empty path, a missing or empty file and undecodable media before flipping
     * the pick in both the bean and MediaCache.
     */
    public void toggleSelect(Image checkBean) {
        if (checkBean == null || TextUtils.isEmpty(checkBean.path)) {
            LogUtil.error("bean = " + checkBean);
        } else {
            // A file must exist and hold at least one byte; zero-length files are refused with a
            // toast.
            boolean isExist = new File(checkBean.path).exists() && new File(checkBean.path).length() >= 1;
            if (!isExist) {
                ToastUtils.showToast(getBaseContext(),getString(R.string.mediaselect_not_exist));
                return;
            }
            if(isMediaInvalid(checkBean.path)){
                return;
            }
            fillImageInfo(checkBean);

            if (!checkBean.isSelected) {
                //若为视频或者单选图片，只能选择一个
                if ((selectMode != 1 && maxImageCount == 1) || selectMode == 1 && maxVideoCount == 1) {
                    mediaAdapter.clearSelection();
                }
                // With notify true, canSelectMore shows the limit toast when the cap is reached
                // and the bean stays unselected.
                if (canSelectMore(true, false)) {
                    checkBean.isSelected = true;
                    com.ralvodor.mediathum.MediaCache.add(checkBean);
                }
            } else {
                checkBean.isSelected = false;
                com.ralvodor.mediathum.MediaCache.remove(checkBean);
            }
            // Counts and the Done button's enabled state are refreshed after every change,
            // including a refused add.
            refreshDoneButton();
            LogUtil.info("切换选中状态，checkBean=" + checkBean);
        }
    }

    //true-无效
    private boolean isMediaInvalid(String path) {
        // Returns true when the media cannot be used. Images are probed by decoding at 1/9 size in
        // ARGB_4444, and an outWidth of 0 or less counts as unreadable; videos count as unreadable
        // when no thumbnail can be made. Any Throwable counts as usable, and the probe bitmap is
        // always recycled.
        boolean process = false;
        Bitmap bm = null;
        try {
            if (selectMode != 1) {
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                bfo.inSampleSize = 9;
                bfo.inPreferredConfig = Bitmap.Config.ARGB_4444;
                bm = BitmapFactory.decodeFile(path, bfo);
                int w = bfo.outWidth;//图片宽度
                LogUtil.error("width", "==========w" + w);
                if (w <= 0) {
                    ToastUtils.showToast(getBaseContext(),getString(R.string.mediaselect_not_use));
                    process = true;
                }
            } else if (selectMode == 1) {
                bm = ThumbnailUtils.createVideoThumbnail(path, 1);
                if (bm == null) {
                    ToastUtils.showToast(getBaseContext(),getString(R.string.mediaselect_video_not_use));
                    process = true;
                }
            }
        } catch (Throwable e) {
            process = false;// 不影响其他业务
        } finally {
            if (bm != null) {
                bm.recycle();
            }
        }
        return process;
    }

    /**
     * 判断是否可以选择更多
     *
     * @param notify   是否提示用户
     * @return true-可以选择更多
     */
    final boolean canSelectMore(boolean notify, boolean hasImage) {
        // In video mode returns false once videoCount reaches maxVideoCount, whatever notify is.
        // In image modes false is returned only when the count has reached maxImageCount and
        // notify is true, for example 9 of 9 with notify true gives a toast and false.
        int imageCount = getImageCount();
        int videoCount = getVideoCount();
        if (selectMode == 1) { //只能选择视频，不能选择图片
            if (videoCount >= maxVideoCount) {
                if (notify) {
                    ToastUtils.showToast(this,String.format("最多选择%s个视频", maxVideoCount));
                }
                return false;
            }
        } else if (imageCount >= maxImageCount && notify) {
            if (notify) {
                ToastUtils.showToast(this,String.format("最多选择%s张图片", maxImageCount));
            }
            return false;
        }
        return true;
    }

    /**
     * @param displayTips 是否显示提示信息
     * @return 是否满足数量要求
     */
    private boolean checkMinPhotos(boolean displayTips) {
        // Only mode 2 sets a minimum, equal to maxImageCount: with a limit of 3 and 2 picked it
        // shows "请选择3张照片" and returns false. Modes 0 and 1 always pass.
        boolean process = true;
        int imageCount = getImageCount();
        if (selectMode == 2 && imageCount < maxImageCount) {
            if (displayTips) {
                ToastUtils.showToast(this,String.format("请选择%s张照片", maxImageCount));
            }
            process = false;
        }
        return process;
    }

    private void refreshDoneButton() {
        // The label shows the count and the cap of the current kind, but Done is enabled from the
        // total selected count in MediaCache.
        int videoCount = getVideoCount();
        int imageCount = getImageCount();
        //UI
        if (selectMode == 1) {
            sureButton.setText(getString(R.string.mediaselect_done, videoCount));
            numLeftText.setText(getString(R.string.mediaselect_video_max, maxVideoCount));
        } else {
            sureButton.setText(getString(R.string.mediaselect_done, imageCount));
            numLeftText.setText(getString(R.string.mediaselect_image_max, maxImageCount));
        }

        if (com.ralvodor.mediathum.MediaCache.getSelectedCount() > 0) {
            sureButton.setEnabled(true);
            sureButton.setTextColor(getResources().getColor(R.color._333333));
        } else {
            sureButton.setEnabled(false);
            sureButton.setTextColor(getResources().getColor(R.color._b4b5b6));
        }
    }

    /**
     * Shared by the cancel button and Back: if the bucket list is showing it only closes it;
     * otherwise it restores originalSelection and returns it with result 999.
     */
    private void exitPicker() {
        if (selectMode == 1) {
            com.ralvodor.util.ActionTracker.getInstance().trackVideoSelectEvent(this, 5);
        } else {
            com.ralvodor.util.ActionTracker.getInstance().trackImageSelectEvent(this, 5);
            com.ralvodor.util.ActionTracker.getInstance().trackSourceEvent(this, 6);
        }
        if (listMedia != null && listMedia.isShown()) {
            hideBucketList();
        } else {
            MediaCache.setSelected(originalSelection);
            ArrayList<Image> images = MediaCache.getSelected();
            setResult(999, new Intent().putExtra("selectImages", images).putExtra("select_mode", selectMode));
            finish();
        }
    }

    /**
     * 显示相册列表
     */
    private void showBucketList() {
        // The slide-up animation is loaded once and reused; the change button is enabled again at
        // once because nothing waits for this animation to end.
        if (slideUpAnim == null) {
            slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
        }
        changeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.photo_down, 0);
        topBlockView.setVisibility(View.VISIBLE);
        listMedia.setVisibility(View.VISIBLE);
        listMedia.startAnimation(slideUpAnim);
        changeButton.setEnabled(true);
    }

    final void hideBucketList() {
        // The list is made GONE only in onAnimationEnd, so it stays visible while it slides down;
        // that callback also enables the list and the change button again.
        if (slideDownAnim == null) {
            slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);
        }
        changeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.photo_up, 0);
        topBlockView.setVisibility(View.GONE);
        listMedia.startAnimation(slideDownAnim);// 隐藏
        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listMedia.setVisibility(View.GONE);
                listMedia.setEnabled(true);
                changeButton.setEnabled(true);
            }
        });
    }

    /**
     * On API 23+ a missing storage permission shows a toast and calls finish(), which does not
     * stop this method, so the layout is still set.
     */
    @Override
    protected void loadLayout() {
        // 加载layout
        if(Build.VERSION.SDK_INT >= 23){
            boolean writePermission=PermissionManager.getInstance().hasPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean readpermission= PermissionManager.getInstance().hasPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
            if(!writePermission||!readpermission){
                ToastUtils.showToast(this,getString(R.string.need_read_write_sdk_premissions));
                finish();
            }
        }
        setContentView(R.layout.activity_media_select);
        isSetNavBarTran = false;
    }

    /**
     * When canSetStatusBar is set and rootView exists, a block the height of the status bar is
     * shown, white where light status bars are supported and a black drawable otherwise.
     */
    @Override
    protected void findViewById() {
        // 实例化控件对象
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        rightButton = (TextView) findViewById(R.id.right_btn);
        gridMedia = (GridView) findViewById(R.id.grid_media);
        listMedia = (ListView) findViewById(R.id.list_media);
        topBlockView = findViewById(R.id.view_top_block);
        changeButton = (TextView) findViewById(R.id.text_change);
        numLeftText = (TextView) findViewById(R.id.text_num_left);
        sureButton = (TextView) findViewById(R.id.text_btn_sure);
        cancelButton = (TextView) findViewById(R.id.navi_left_cancel);

        cancelButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mediaselect_preview);

        if(canSetStatusBar&&rootView!=null){
            rootView.setClipToPadding(false);
            rootView.setFitsSystemWindows(false);
            setStatusBarRescoure(android.R.color.transparent);
            View statusBar =mFindViewById(R.id.view_block);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, NetworkUtil.getStatusBarHeight(getApplicationContext())));
            statusBar.setBackgroundResource(NetworkUtil.supportsLightStatusBar()? android.R.color.white :R.drawable.bg_statusbar_black);
        }
    }

    /**
     * The grid's scroll listener sets the glide_tag_scroll_state_change tag to true on fling and
     * on idle and leaves it unchanged for touch scrolling.
     */
    @Override
    protected void setListener() {
        //设置监听事件
        cancelButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        gridMedia.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    view.setTag(R.id.glide_tag_scroll_state_change,true);
                } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    view.setTag(R.id.glide_tag_scroll_state_change,true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * The order matters: EventBus is registered first, the selection snapshot is taken before
     * anything changes it, the config is copied into MediaCache, and the views and adapter are set
     * up before loadMedia fills them.
     */
    @Override
    protected void processBiz() {
        EventBus.register(this);
        eventBusMode = getIntent().getBooleanExtra("MEDIA_SELECT_IMAGE_EVENTBUS", false);
        mediaLoader = com.ralvodor.mediathum.MediaLoader.getInstance();//图片文件夹
        mediaLoader.init(getApplicationContext());
        originalSelection = MediaCache.getSelected();
        selectMode = getIntent().getIntExtra("select_mode",0);
        maxImageCount = getIntent().getIntExtra("select_image_max", 9);
        maxVideoCount = getIntent().getIntExtra("select_video_max", 1);
        isChangeImage = getIntent().getBooleanExtra("isChangImg", false);
        isFromLiveCover = getIntent().getBooleanExtra("isFromLiveCover", false);
        isUploadImageOnly = getIntent().getBooleanExtra("isUploadImageOnly", false);
        checkinId = getIntent().getStringExtra("checkinid");
        isDialog = getIntent().getBooleanExtra("isDialog", false);
        cameraInfo=getIntent().getParcelableExtra("CAMERA");
        // These limits are copied into MediaCache's static fields so that code reading the shared
        // cache sees the same mode and caps as this screen.
        MediaCache.selectMode = selectMode;
        MediaCache.maxImageCount = maxImageCount;
        MediaCache.maxVideoCount = maxVideoCount;

        // Any "CheckinKid" extra changes the cancel label to the previous-step text.
        if(getIntent().getStringExtra("CheckinKid")!=null){
            cancelButton.setText(R.string.btn_pre);
        }else{
            cancelButton.setText(R.string.cancel);
        }
        // 确定标题文案
        if (selectMode == 1) {//视频
            changeButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            titleText.setText(R.string.mediaselect_title_video);
        } else { //图片 默认
            // In mode 2 this shows the minimum toast as soon as the screen opens.
            checkMinPhotos(true);
            changeButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            if(selectMode == 2 && maxImageCount == 1){//单选
                titleText.setText(R.string.mediaselect_title_change);
            }else{
                titleText.setText(R.string.mediaselect_title_image);
            }
        }

        // Single mode hides the counter, Done and preview, since a tap returns the image at once.
        if(isSingleMode()){
            numLeftText.setVisibility(View.GONE);
            sureButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }else{
            numLeftText.setVisibility(View.VISIBLE);
            sureButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }

        mediaAdapter = new com.ralvodor.teacher.adapter.MediaGridAdapter(this, new ArrayList<Image>(), gridMedia);
        mediaAdapter.setSingleMode(isSingleMode());
        mediaAdapter.setSelectMode(selectMode);
        // Picks coming from the adapter go through the same checks as the check box.
        mediaAdapter.setOnChooseListener(new IChooseListener<Image>() {
            @Override
            public void choose(Image image) {
                toggleSelect(image);
            }
        });
        gridMedia.setAdapter(mediaAdapter);

        loadMedia();
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onBackPressed() {
        exitPicker();
    }

    // 回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK on 888 is handled as a finished camera shot. The path is rebuilt from the
        // photo dir and PIC_NAME, a media scan is started whose callback reloads the grid, and the
        // new Image is given its uri and size. It then goes to selectSingle, to the publish
        // screen, or into the selection.
        if (resultCode == RESULT_OK && requestCode == 888) {
            String path = NetworkUtil.getPhotoDir() + "/" + SharedPrefs.getString("PIC_NAME", "");
            
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null,
                    new MediaScanCallback());
            File file = new File(path);
            Image imageInfo = new Image(null,false,file.getAbsolutePath(),file.getName(), false);
            imageInfo.uri = UriPathUtils.getUriString(imageInfo.path);
            int[] res_width_height = CropImageUtil.getImageSize(imageInfo.path);
            imageInfo.width = res_width_height[0];
            imageInfo.height = res_width_height[1];
            if (isSingleMode()) {
                // Set just before selectSingle so ClipImgActivity receives it; onStart clears it
                // again.
                isTakePhoto = true;
                selectSingle(imageInfo);
            } else if (getIntent().getStringExtra("INTENT_SELECT_PUBLISH")  != null) {
                com.ralvodor.mediathum.MediaCache.add(imageInfo);
                ArrayList<Image> images = MediaCache.getSelected();
                Intent intent = getIntent().putExtra("selectImages", images);
                intent.setClass(this, PublishInClassActivity.class);
                IntentUtils.forwardActivity(this, intent);
            } else {
                com.ralvodor.mediathum.MediaCache.add(imageInfo);
                refreshDoneButton();
            }
            LogUtil.info(path + ", exist=" + file.exists());
            // 刚拍摄的照片处理
        }else if(requestCode == 888 && selectMode != 1){
            if(bucketList != null) {
                for (com.ralvodor.mediathum.MediaBucket bucket : bucketList) {
                    if (bucket != null && bucket.images != null) {
                        for (Image imageInfo : bucket.images) {
                            if (imageInfo != null && com.ralvodor.mediathum.MediaCache.contains(imageInfo)) {
                                imageInfo.isSelected = true;
                            } else {
                                imageInfo.isSelected = false;
                            }
                        }
                    } else {
                        LogUtil.error("bucket=" + bucket);
                    }
                }
            }
            showBucket(bucketPosition);
        }
    }

    /**
     * Does nothing while bucketList is null. A valid index with a non-null bucket shows that
     * bucket's images and name; an out-of-range index, a null bucket or null images falls back to
     * showAllImages.
     */
    private void showBucket(int position) {
        List<Image> imgs = null;
        if (bucketList != null) {
            LogUtil.info("showMedias(" + position + ")," + "bucketList.size()=" + bucketList.size());

            if (position >= 0 && position < bucketList.size()) {
                com.ralvodor.mediathum.MediaBucket bucket = bucketList.get(position);
                if (bucket != null) {
                    changeButton.setText(bucket.name);
                    imgs = bucketList.get(position).images;
                }
            }
            if (imgs != null) {
                mediaAdapter.setImages(imgs);
            } else {
                showAllImages();
            }
        }
    }

    final void showAllImages() {
        // Joins every bucket's image list in bucket order, skipping null lists, and labels the
        // change button as all images; with no buckets the grid is left as it is.
        if (bucketList != null && bucketList.size() > 0) {
            List<Image> imgs = new ArrayList<>();
            for (int i = 0; i < bucketList.size(); i++) {
                List<Image> lvi;
                lvi = bucketList.get(i).images;

                if (lvi != null) {
                    imgs.addAll(lvi);
                }
            }
            changeButton.setText(R.string.mediaselect_allimage);
            mediaAdapter.setImages(imgs);
        }
    }

    /**
     * 拍照 保存图片
     */
    protected void takePhoto() {
        // The shot is written to a file URI in the photo dir through EXTRA_OUTPUT, and the result
        // comes back on request code 888 like the previews.
        photoFileName = System.currentTimeMillis() + ".jpg";
        SharedPrefs.putString("PIC_NAME", photoFileName);
        Uri imageUri = Uri.fromFile(new File(NetworkUtil.getPhotoDir(), photoFileName));// 获取文件路径
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(getImageByCamera, 888);// 利用startActivityForResult方法,
    }

    /**
     * 加载图片
     */
    private void loadMedia() {
        // Video mode loads one flat list; image modes load buckets and give the bucket list an
        // adapter whose choose listener shows that bucket and marks its row with performItemClick.
        // The scan callback runs this again after a camera shot.
        if (selectMode == 1) {
            imageList = mediaLoader.loadVideos(true);
        } else {
            bucketList = mediaLoader.loadImageBuckets(true);
            if (bucketList != null && bucketList.size() > 0) {
                bucketAdapter = new com.ralvodor.media.MediaBucketAdapter(MediaSelectActivity.this, bucketList);
                bucketAdapter.setOnChooseListener(new IChooseListener<com.ralvodor.mediathum.MediaBucket>() {
                    @Override
                    public void choose(com.ralvodor.mediathum.MediaBucket bucket) {
                        if (bucket != null) {
                            changeButton.setText(bucket.name);
                            mediaAdapter.setImages(bucket.images);
                            listMedia.performItemClick(null, bucket.position, 0);// 选中而已
                        }
                    }
                });
            } else {
                LogUtil.error("没有图片");
            }
        }

        // 设置图片适配器
        mediaAdapter.setFirstLoad(true);
        if (selectMode == 1) {
            mediaAdapter.setImages(imageList);
        } else {
            // The bucket adapter is set even when it was never built because no buckets were
            // found.
            listMedia.setAdapter(bucketAdapter);
            showAllImages();
        }

        // 更新顶部完成台文案
        refreshDoneButton();
    }

    //扫描完成后的回调
    private class MediaScanCallback implements MediaScannerConnection.MediaScannerConnectionClient,Runnable {
        /**
         * startTime is taken when the callback is created, just before scanFile, so both logs
         * measure time since the scan request.
         */
        private long startTime = System.currentTimeMillis();
        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (gridMedia != null) {
                // View.postDelayed runs loadMedia on the UI thread after 100 ms; if gridMedia is
                // null, no reload happens.
                gridMedia.postDelayed(this, 100);
            }
            LogUtil.info("time after scanFile is " + (System.currentTimeMillis() - startTime) + "ms");
        }

        @Override
        public void run() {
            loadMedia();
            LogUtil.info("time after scanFile is " + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in processBiz; the dialog shown in confirmSelection is also
        // dismissed here.
        EventBus.unregister(this);
        super.onDestroy();
        if (isDialog) {
            ProgressDialogUtil.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so a flag left from an earlier camera shot
        // does not reach a later pick.
        isTakePhoto = false;
    }

    /**
     * A MediaPathEvent toggles its image through the same checks as a tap; an event with no image
     * is ignored.
     */
    public void onEvent(MediaPathEvent mediaPathEvent){
        if(mediaPathEvent.image!=null){
            toggleSelect(mediaPathEvent.image);
        }
    }

    /**
     * Any non-null CloseEvent finishes this screen, which also ends it in EventBus mode where
     * confirmSelection leaves it open.
     */
    public void onEvent(CloseEvent closeEvent){
        if(closeEvent!=null){
           finish();
        }
    }
}
