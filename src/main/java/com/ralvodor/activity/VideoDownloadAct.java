/*
 * Shows one video, taken from a ClassChatDetailBean or a community parse bean, with its thumbnail.
 * It downloads the video into the app's video directory and passes the local file to
 * BabyVideoPlayActivity, or starts online playback when no local copy is made. processBiz reads
 * the intent and derives the local file name. It then decides whether the file is already on disk,
 * must be downloaded, or needs its transcoding status queried first. Background downloads and
 * status replies report through the main-looper handler, which updates downloadState and calls
 * updateViewState. The active flag, cleared in onDestroy, stops running downloads and makes the
 * handler drop late messages.
 */
package com.ralvodor.activity;

import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.fragment.UserHomeFragment;
import com.ralvodor.manager.QuotaManager;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpTaskRunner;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.IconTextBuilder;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.ArcProgressBar;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.dialog.ListDialog;
import com.lantemex.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadAct extends FrameBaseActivity {
    private RelativeLayout videoContainer;
    private ImageView playView;
    TextFont playButton;
    private TextViewConsume contentView;
    private TextView videoLengthView;
    private View leftBtn;
    private View shareBtn;
    private View moreBtn;
    private View addBtn;

    ArcProgressBar progressBar;
    private TextView auditTipView;
    /**
     * Transcoding status as a string code. "3" is playable here, "2" shows the rejected tip and
     * "1" shows the waiting tip. Any other value, including null, hides the play button, progress
     * bar and tip.
     */
    String videoStatus;
    /**
     * Local file name under downloadDir, set in processBiz. The existence check, the download
     * target and the media-library entry all use this one name, so they stay in step.
     */
    String fileName;
    private String timelineId;
    /**
     * Evaluated once when the activity object is built, so every later path check in this instance
     * uses the same directory.
     */
    public String downloadDir = NetworkUtil.getVideoDir();
    private String videoUrl;
    private String videoThumb;
    private ClassChatDetailBean bean;
    private Dialog dialog;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean fromBigImage;
    private boolean fromHuati;
    private boolean fromCommunityClick;//是否点击了社区视频
    private boolean canShare;// canshare 是否显示分享按钮
    /**
     * Set from the "download" extra or from the menu while no local copy exists. When a download
     * completes, it triggers media-library registration, but only if pendingPlay is not also set.
     */
    boolean downloadRequested;// 用户请求下载
    /**
     * Set when play is pressed before a local copy exists. The handler clears it and plays the
     * file once the download finishes.
     */
    boolean pendingPlay;// 等待播放
    /**
     * The value 3 from the "from" extra changes four things: the more-menu items, the share type,
     * the text visibility, and it forces an immediate download in processBiz.
     */
    private int fromType;
    private ListDialog actionSheet;
    private JsCommunityParseBean communityBean;
    private JsCommunityParseBean.MyVideo videoBean;

    /**
     * 是否需要提示用户添加到宝宝记忆
     */
    private boolean tipShown;

    private String uniqueId;
    private String videoDefinition;
    /**
     * When present, preferred over bean.unique_id as the id sent by the delete request.
     */
    String memoryId;
    private String shareContent;

    private final int REQUEST_DELETE_VIDEO = 10005;
    private final int REQUEST_ADD_VIDEO = 10006;
    private final int MSG_STATUS_CHANGED = 1231;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_DOWNLOADED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_FAILED = 5;
    /**
     * Starts at 1, meaning no download has begun. The background download moves it to
     * STATE_DOWNLOADING, and the handler sets STATE_DOWNLOADED or STATE_FAILED; processBiz sets
     * STATE_DOWNLOADED directly when the file already exists. updateViewState shows the progress
     * bar for states 1 and STATE_DOWNLOADING.
     */
    int downloadState = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                playVideo(true);
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.text_add_btn:
                // A remaining quota of zero or less shows the limit dialog instead of sending the
                // add request or logging the event.
                if (QuotaManager.getRemaining() <= 0) {
                    QuotaManager.showLimitDialog(this);
                } else {
                    ActionTracker.getInstance().trackVideoEvent(this, 1);
                    addVideoToMemory();
                }
                break;
            case R.id.text_share_btn:
                // Branch order matters: fromType 3 wins over the community flags, and
                // fromCommunityClick wins over fromHuati. Each branch passes a different share
                // type (5, 6 or 3) and a different extras array.
                if (fromType == 3) {
                    ShareUtil.share(this, getString(R.string.share_video_text), videoThumb, "", uniqueId, 5, -1, true, "", new String[]{timelineId});
                } else if (fromCommunityClick) {
                    ShareUtil.share(this, communityBean.share_content, videoBean.video_thum, communityBean.share_url, "", 6, 0, true, "", new String[0]);
                } else if (fromHuati) {
                    String id = communityBean.share_id;
                    // The "___" marker in the share id is the only thing that picks the
                    // new-community tag over the old one. Both calls are otherwise identical.
                    if (id.contains("___")) {
                        ShareUtil.share(this, communityBean.share_content, videoBean.video_thum, "", "", 3, 0, fromHuati, "", new String[]{communityBean.share_id, communityBean.share_url, "COMMUNITY_SHARE_NEWCOMMUNITY"});

                    } else {
                        ShareUtil.share(this, communityBean.share_content, videoBean.video_thum, "", "", 3, 0, fromHuati, "", new String[]{communityBean.share_id, communityBean.share_url, "COMMUNITY_SHARE_OLD_NEWCOMMUNITY"});
                    }
                } else {
                    ShareUtil.share(this, getString(R.string.share_video_text), videoThumb, "", uniqueId, 3, -1, fromHuati, "", new String[]{timelineId});
                }
                ActionTracker.getInstance().trackVideoEvent(this, 2);
                break;
            case R.id.text_more_btn:
                ActionTracker.getInstance().trackVideoEvent(this, 3);
                showMoreMenu();
                break;
        }
    }

    private void playVideo(boolean isPlayClick) {
        // Only status "3" can play. The other known codes just repeat their tip as a toast, and
        // unknown codes do nothing.
        if ("3".equals(videoStatus)) {
            String vPath = downloadDir + "/" + fileName;
            File mfile = new File(vPath);
            LogUtil.error("ffmpeg", vPath, new Object[0]);
            // A zero-length file counts as missing, so an empty leftover is downloaded again
            // rather than handed to the player.
            if (mfile != null && mfile.exists() && mfile.length() > 0) {
                Intent intent = new Intent();
                intent.setClass(VideoDownloadAct.this, BabyVideoPlayActivity.class);
                intent.putExtra("pathVideo", vPath);
                intent.putExtra("isOnLine", false);
                intent.putExtra("path", downloadDir + "/" + fileName);
                intent.putExtra("isRecordEnter", false);
                intent.putExtra("canshare", false);
                intent.putExtra("autostart", true);
                intent.putExtra("video_definition", videoDefinition);
                startActivity(intent);
                if (isPlayClick) {
                    UmengUtils.onEvent(this, getString(R.string.event_play_video));
                }
            } else {
                LogUtil.error("ffmpeg", "videodownload ==" + videoUrl, new Object[0]);
                // After the download, the handler calls playVideo(false), so the play event is
                // logged only for the original user click and not again on the automatic replay.
                pendingPlay = true;
                downloadVideo(videoUrl);
            }
        } else if ("2".equals(videoStatus)) {
            ToastUtils.showToast(this, getString(R.string.chatdetail_video_auditno));
        } else if ("1".equals(videoStatus)) {
            ToastUtils.showToast(this, getString(R.string.chatdetail_video_tip));
        }
    }

    private void showMoreMenu() {
        // Built once and cached. fromType is fixed by processBiz, so the cached item list and
        // listener stay correct on later opens.
        if (actionSheet == null) {
            actionSheet = new ListDialog(this);
            ArrayList<String> list;
            ListDialog.ItemClickListener itemClickListener;
            if (fromType == 3) {
                list = new ArrayList<>(3);
                list.add(getString(R.string.bigimage_todetail));
                list.add(getString(R.string.bigimage_download));
                list.add(getString(R.string.delete));
                itemClickListener = new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemClicked(int position) {
                        switch (position) {
                            case 0:
                                openClassChatDetail();
                                break;
                            case 1:
                                handleDownloadClick();
                                break;
                            case 2:
                                // Falls back to bean.unique_id when no memoryId extra was given.
                                // That fallback requires bean to be non-null.
                                deleteMemory(TextUtils.isEmpty(memoryId) ? bean.unique_id : memoryId);
                                break;
                        }
                    }
                };
            } else {
                list = new ArrayList<>(1);
                list.add(getString(R.string.bigimage_download));
                itemClickListener = new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemClicked(int position) {
                        handleDownloadClick();
                    }
                };
            }
            actionSheet.setItems(list);
            actionSheet.setOnItemClickListener(itemClickListener);
            addDialog(actionSheet);
        }
        actionSheet.show();
    }

    final void handleDownloadClick() {
        // When the file is already downloaded, the item registers it in the media library at once.
        // While nothing has finished yet, it only shows a toast and sets downloadRequested, so the
        // handler registers the file when the download completes. The failed state does nothing.
        if (downloadState == STATE_DOWNLOADED) {
            // 立即下载
            refreshStatus();
        } else if (downloadState == STATE_DOWNLOADING) {
            ToastUtils.showToast(VideoDownloadAct.this, getString(R.string.VideoDownloadAct_downloadvideo_ing));
            downloadRequested = true;
        } else if (downloadState == 1) {
            ToastUtils.showToast(VideoDownloadAct.this, getString(R.string.VideoDownloadAct_downloadvideo_ing));
            downloadRequested = true;
        }
    }

    final void openClassChatDetail() {
        Intent intent = new Intent();
        // Style "5" opens HuatiClassChatDetailActivity. Every other style opens
        // ClassChatDetailActivity. Both receive the same timeline and check-in ids.
        if ("5".equals(bean.style)) {
            intent.setClass(this, HuatiClassChatDetailActivity.class);
            CheckinClassBean classInfo = new CheckinClassBean();
            classInfo.timelineid = bean.timelineid;
            classInfo.checkinid = bean.checkinid;
            intent.putExtra("classInfo", classInfo);
        } else {
            intent.setClass(this, ClassChatDetailActivity.class);
            CheckinClassBean classInfo = new CheckinClassBean();
            classInfo.timelineid = bean.timelineid;
            classInfo.checkinid = bean.checkinid;
            intent.putExtra("classInfo", classInfo);
        }
        startActivity(intent);
    }

    /**
     * One callback instance is shared by the add, delete and status-report requests. It tells them
     * apart by the request id passed as what.
     */
    private HttpCallback responseHandler = new DeleteResponseHandler();

    private void deleteMemory(String timelineId) {
        RequestParams params = new RequestParams();
        params.put("id", timelineId);
        RequestManager.getInstance().request(R.string.teacher_lifetime_delete, params, responseHandler);
    }

    /**
     * Dispatches on the request-string id that started the request. The status-report id from
     * updateVideoStatus has no case here, so its reply is parsed and then ignored.
     */
    private class DeleteResponseHandler extends HttpCallback {
        @Override
        public void onSuccess(int what, String json) {
            BaseBean tBaseBean = JsonUtils.fromJson(json, BaseBean.class);
            // These defaults stay in place when the JSON does not parse. An add reply then shows
            // no toast.
            int errcode = -1;
            String errmsg = null;
            if (tBaseBean != null) {
                errcode = tBaseBean.errcode;
            }
            if (tBaseBean != null) {
                errmsg = tBaseBean.errmsg;
            }
            switch (what) {
                case R.string.teacher_lifetime_video_add:
                    if (errcode == 0) {
                        ToastUtils.showToast(VideoDownloadAct.this, getString(R.string.bigimage_addvideo_success));
                        // Flags the home fragment to reload, so the newly added memory appears
                        // when the user returns there.
                        UserHomeFragment.needRefresh = true;
                    } else if (!TextUtils.isEmpty(errmsg)) {
                        ToastUtils.showToast(VideoDownloadAct.this, errmsg);
                    }
                    break;

                case R.string.teacher_lifetime_delete:
                    // The delete reply is parsed again as its own bean to read the deleted id. A
                    // reply that fails to parse shows no message at all.
                    MemoryBabyDeleteParseBean parseBean = JsonUtils.fromJson(json, MemoryBabyDeleteParseBean.class);
                    if (parseBean != null) {
                        if (parseBean.errcode == 0) {
                            EventBus.post(parseBean);
                            // When opened from BigImageActivity, result code 5001 carries the
                            // deleted id back so the caller can drop that item. The result must be
                            // set before finish to be delivered.
                            if (fromBigImage) {
                                Intent intent = new Intent(VideoDownloadAct.this, BigImageActivity.class);
                                intent.putExtra("memoryId", parseBean.id);
                                setResult(5001, intent);
                            }
                            finish();
                            ToastUtils.showToast(VideoDownloadAct.this, getString(R.string.delete_success));
                        } else {
                            ToastUtils.showToast(VideoDownloadAct.this, getString(R.string.delete_fail));
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void loadLayout() {
        // From Android M on, both storage permissions are required, because the video is written
        // to and read from external storage. Missing either one toasts and finishes the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasWriteExternalStoragePermission = PermissionManager.getInstance().hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            boolean hasReadExternalStoragePermission = PermissionManager.getInstance().hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
            if (!hasWriteExternalStoragePermission || !hasReadExternalStoragePermission) {
                ToastUtils.showToast(this, getString(R.string.need_read_write_sdk_premissions));
                finish();
            }
        }
        setContentView(R.layout.activity_videodownload);
    }

    @Override
    protected void findViewById() {
        // Swipe-back is turned off on this screen.
        mSwipeBackLayout.setSwipeEnabled(false);
        setStatusBarRescoure(R.color.black);
        progressBar = (ArcProgressBar) findViewById(R.id.video_progress);
        progressBar.setMax(100);
        playView = (ImageView) findViewById(R.id.play_view);
        playButton = (TextFont) findViewById(R.id.play);
        contentView = (TextViewConsume) findViewById(R.id.text_content);
        videoLengthView = (TextView) findViewById(R.id.text_video_length);
        auditTipView = (TextView) findViewById(R.id.text_shenhe);
        videoContainer = (RelativeLayout) findViewById(R.id.videoView);
        leftBtn = findViewById(R.id.navi_bar_leftbtn);
        shareBtn = findViewById(R.id.text_share_btn);
        addBtn = findViewById(R.id.text_add_btn);
        moreBtn = findViewById(R.id.text_more_btn);

        leftBtn.setVisibility(View.VISIBLE);
        ColorStateList colors = ContextCompat.getColorStateList(this, R.drawable.selector_color_lightgray);
        float size = getResources().getDimension(R.dimen.text_normal);
        // Each toolbar button gets an icon-font glyph plus a label. The three bottom buttons share
        // the light-gray selector colours and the normal text size.
        new IconTextBuilder(leftBtn).setIcon("U", R.string.back);
        new IconTextBuilder(shareBtn).setIcon("V", R.string.share)
                .setColors(colors, colors).setTextSizes(0, size, size).apply(null);
        new IconTextBuilder(addBtn).setIcon("^", R.string.bigimage_add)
                .setColors(colors, colors).setTextSizes(0, size, size).apply(null);
        new IconTextBuilder(moreBtn).setIcon("t", R.string.more)
                .setColors(colors, colors).setTextSizes(0, size, size).apply(null);
        ((TextView) mFindViewById(leftBtn, R.id.text_back)).setTextColor(getColorById(R.color.white));
    }

    @Override
    protected void setListener() {
        leftBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        playButton.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
    }

    /**
     * Sends bean's video URL and timeline id. The reply is handled by the add case of
     * DeleteResponseHandler.
     */
    private void addVideoToMemory() {
        RequestParams params = new RequestParams();
        params.put("url", bean.video_url);
        params.put("rid", bean.timelineid);
        RequestManager.getInstance().request(R.string.teacher_lifetime_video_add, params, responseHandler);
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    protected void processBiz() {
        // All inputs come from intent extras. bean and communityBean choose which of the two
        // branches below runs.
        videoDefinition = getIntent().getStringExtra("video_definition");
        memoryId = getIntent().getStringExtra("memoryId");
        fromBigImage = getIntent().getBooleanExtra("isBigImageAct", false);
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Sizes the thumbnail view to a 16x10 ratio of the screen width.
        ViewUtils.resizeByRatio(this, playView, true, "16x10", screenWidth);
        fromHuati = getIntent().getBooleanExtra("ishuati", false);
        canShare = getIntent().getBooleanExtra("canshare", false);
        fromType = getIntent().getIntExtra("from", 0);
        downloadRequested = getIntent().getBooleanExtra("download", false);
        bean = getIntent().getParcelableExtra("bean");
        communityBean = (JsCommunityParseBean) getIntent().getSerializableExtra("COMMUNITY_JSCOMMUNITYPARSEBEAN");

        // The community branch is taken only when fromHuati is true and communityBean is present.
        // Otherwise bean is used.
        if (fromHuati && communityBean != null) {
            fromCommunityClick = getIntent().getBooleanExtra("COMMUNITY_JS_CLICK", false);
            videoBean = communityBean.video;
            // Forcing status "1" means that, unless the file is already on disk or fromType is 3,
            // this branch always reaches fetchPolyvVideo to learn the real status.
            videoBean.video_status = "1";
            videoThumb = videoBean.video_thum;
            videoLengthView.setText(TextUtils.isEmpty(videoBean.video_length) ? "" : NetworkUtil.formatDuration(videoBean.video_length));
            videoUrl = videoBean.video_url;
            imageLoader.displayImage(videoBean.video_thum, playView);
            // Keeps the last 20 characters of the URL, or the whole URL if it is 20 characters or
            // shorter, then passes it to appendSuffix with ".mp4". For example, a 45-character URL
            // keeps characters 25 to 44.
            fileName = videoBean.video_url.length() <= 20 ? videoBean.video_url : videoBean.video_url.substring(videoBean.video_url.length() - 20);
            fileName = StringUtils.appendSuffix(fileName, ".mp4");
            videoStatus = videoBean.video_status;
            shareContent = communityBean.share_content;
            File f = new File(downloadDir, fileName);
            // 视频已下载
            if (f != null && f.exists() && f.length() > 0) {
                downloadState = STATE_DOWNLOADED;
                videoStatus = "3";
                updateViewState();
            } else if (fromType == 3 || videoStatus == null) {
                // 直接下载视频
                updateViewState();
                downloadVideo(videoBean.video_url);
            } else {
                updateViewState();
                // 完成、等待转码、转码失败
                if ("3".equals(videoStatus)) {
                    if (NetworkUtil.getSDCardDir().equals("")) {
                        // 本地无法播放
                        startOnlinePlay();
                    } else {
                        // 下载到本地
                        downloadVideo(videoBean.video_url);
                    }
                } else if ("1".equals(videoStatus)) {
                    // 查询转码状态
                    fetchPolyvVideo(videoBean.video_url);
                }
            }
            // Logs the inputs that drove the decision, including whether the local file existed.
            LogUtil.info(currentPageName + " processBiz()", "video_url=" + videoBean.video_url
                    + ",video_status=" + videoStatus + ",from=" + fromType + ",f.exists()="
                    + f.exists() + ",Utils.getSDCardDir()=[" + NetworkUtil.getSDCardDir() + "]", new Object[0]);
        } else if (bean != null) {
            // Mirrors the community branch but keeps the bean's own status. This branch also sets
            // uniqueId and timelineId, which sharing and updateVideoStatus use.
            videoLengthView.setText(TextUtils.isEmpty(bean.video_length) ? "" : NetworkUtil.formatDuration(bean.video_length));
            videoUrl = bean.video_url;
            imageLoader.displayImage(bean.video_thum, playView);
            // Same last-20-characters rule as the community branch, so a video reached either way
            // maps to the same local file.
            fileName = bean.video_url.length() <= 20 ? bean.video_url : bean.video_url.substring(bean.video_url.length() - 20);
            fileName = StringUtils.appendSuffix(fileName, ".mp4");
            videoStatus = bean.video_status;
            videoThumb = bean.video_thum;
            shareContent = bean.content;
            uniqueId = bean.unique_id;
            timelineId = bean.timelineid;

            File f = new File(downloadDir, fileName);
            // 视频已下载
            if (f != null && f.exists() && f.length() > 0) {
                downloadState = STATE_DOWNLOADED;
                videoStatus = "3";
                updateViewState();
            } else if (fromType == 3 || videoStatus == null) {
                // 直接下载视频
                updateViewState();
                downloadVideo(bean.video_url);
            } else {
                updateViewState();
                // 完成、等待转码、转码失败
                if ("3".equals(videoStatus)) {
                    if (NetworkUtil.getSDCardDir().equals("")) {
                        // 本地无法播放
                        startOnlinePlay();
                    } else {
                        // 下载到本地
                        downloadVideo(bean.video_url);
                    }
                } else if ("1".equals(videoStatus)) {
                    // 查询转码状态
                    fetchPolyvVideo(bean.video_url);
                }
            }
            LogUtil.info(currentPageName + " processBiz()", "video_url=" + bean.video_url
                    + ",video_status=" + videoStatus + ",from=" + fromType + ",f.exists()="
                    + f.exists() + ",Utils.getSDCardDir()=[" + NetworkUtil.getSDCardDir() + "]", new Object[0]);
        } else {
            LogUtil.error(currentPageName, "bean=" + bean, new Object[0]);
        }

        // fromType 3 shows the caption text and hides the add button. Otherwise the caption is
        // hidden, and add is shown unless the video came from the fromHuati path.
        if (this.fromType == 3) {
            contentView.setVisibility(View.VISIBLE);
            addBtn.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.GONE);
            addBtn.setVisibility(fromHuati ? View.GONE : View.VISIBLE);
        }

        // Renders the caption text with expression handling into contentView, even when that view
        // is hidden.
        ExpressionUtil.getInstance(getApplicationContext()).render(contentView, shareContent);
    }

    private void startOnlinePlay() {
        // Needs bean. On the community path bean may be null, and then no online playback starts.
        if (bean != null) {
            Intent intent = new Intent();
            intent.setClass(this, BabyVideoPlayActivity.class);
            intent.putExtra("pathVideo", bean.video_url);
            intent.putExtra("isOnLine", true);
            intent.putExtra("bean", bean);
            intent.putExtra("from", fromType);
            intent.putExtra("isRecordEnter", false);
            intent.putExtra("ishuati", fromHuati);
            intent.putExtra("canshare", canShare);
            intent.putExtra("video_definition", videoDefinition);
            IntentUtils.launch(VideoDownloadAct.this, intent);
        }
    }

    /**
     * 按转码状态和下载状态切换播放按钮、进度条和提示
     */
    final void updateViewState() {
        ((View) shareBtn.getParent()).setVisibility(View.GONE);
        // The share bar is hidden first and shown again only for status "3", so sharing is offered
        // only for playable videos.
        if ("1".equals(videoStatus)) {
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            auditTipView.setVisibility(View.VISIBLE);
            auditTipView.setText(R.string.chatdetail_video_tip);
        } else if ("2".equals(videoStatus)) {
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            auditTipView.setVisibility(View.VISIBLE);
            auditTipView.setText(R.string.chatdetail_video_auditno);
        } else if ("3".equals(videoStatus)) {
            auditTipView.setVisibility(View.GONE);
            ((View) shareBtn.getParent()).setVisibility(View.VISIBLE);
            // Progress shows while no download has started or one is running. Downloaded and
            // failed states both show the play button instead.
            if (downloadState != 1 && downloadState != STATE_DOWNLOADING) {
                playButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

        } else {
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            auditTipView.setVisibility(View.GONE);
        }
    }

    boolean active = true;

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so a download loop running on another thread stops at
        // its next check and the handler ignores late messages.
        active = false;
        super.onDestroy();
        // Clears HttpTaskRunner's shared static task list.
        HttpTaskRunner.tasks.clear();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A persistent counter of how many times the add-to-memory tip has been shown across
        // launches.
        int time = SharedPrefs.getInt("addto_babymemory_first", 0);
        // Shown at most once per activity instance, only while fewer than 3 earlier shows are
        // counted, and only when the video is playable.
        if (!tipShown && time < 3 && "3".equals(videoStatus)) {
            tipShown = true;
            Bitmap bmpSrc = BitmapFactory.decodeResource(getResources(), R.drawable.addtomemory_tiptext);
            if (addBtn.getVisibility() == View.VISIBLE) {
                PopupWindow popupWindow = ViewUtils.showBitmapPopup(this, bmpSrc, bmpSrc.getWidth(), bmpSrc.getHeight() * 2, addBtn, -0.1f, -0.8f);
                // Moves the popup content between -10% and +10% of its own height, reversing every
                // 550 ms without end.
                Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
                translateAnimation.setRepeatMode(Animation.REVERSE);
                translateAnimation.setRepeatCount(Animation.INFINITE);
                translateAnimation.setDuration(550);
                // The counter rises only when a popup with content was actually created. A hidden
                // add button or a failed popup does not use up a show.
                if (popupWindow != null && popupWindow.getContentView() != null) {
                    View contentView = popupWindow.getContentView();
                    contentView.startAnimation(translateAnimation);
                    SharedPrefs.putInt("addto_babymemory_first", time + 1);
                }
            }
        }
    }

    long contentLength = 0;

    /**
     * Builds a fresh Message each call, so the same state can be queued more than once.
     */
    final void sendDelayedMessage(int state, int delayTime) {
        Message msg = new Message();
        msg.what = state;
        handler.sendMessageDelayed(msg, delayTime);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroy are dropped, so no view or activity is started
            // on a destroyed screen.
            if (!active) {
                return;
            }
            switch (msg.what) {
                case STATE_DOWNLOADED:
                    downloadState = STATE_DOWNLOADED;
                    updateViewState();
                    // pendingPlay wins over downloadRequested. If both were set, only playback
                    // happens and downloadRequested stays set.
                    if (pendingPlay) {
                        pendingPlay = false;
                        playVideo(false);
                    } else if (downloadRequested) {
                        downloadRequested = false;
                        refreshStatus();
                    }
                    break;
                case STATE_FAILED:
                    downloadState = STATE_FAILED;
                    updateViewState();
                    break;
                case MSG_STATUS_CHANGED:
                    updateViewState();
                    break;
            }
        }
    };

    /**
     * Opens a GET stream with 15-second connect and read timeouts. Any failure is logged and
     * returns null, which downloadVideo treats as a failed download.
     */
    public InputStream openUrlStream(String urlStr) {
        InputStream in = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            in = connection.getInputStream();
            // Stored as a side effect. HttpURLConnection reports -1 when the server sends no
            // length.
            contentLength = connection.getContentLength();
        } catch (Exception e) {
            LogUtil.logException("下载失败", e);
        }
        return in;
    }

    /**
     * Despite its name, registers the downloaded file with the system media library on a
     * background thread. Insert errors are only logged.
     */
    protected void refreshStatus() {
        ActionTracker.getInstance().trackVideoEvent(this, 4);
        HttpTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // 把已下载的视频登记到系统媒体库
                File mfile = new File(downloadDir, fileName);
                try {
                    // The current time is used for the taken, modified and added dates alike.
                    getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            buildVideoValues(VideoDownloadAct.this, mfile, System.currentTimeMillis()));
                } catch (Exception e) {
                    LogUtil.logException("下载失败", e);
                }
            }
        });
    }

    /**
     * The File parameter named size is the video file. Title and display name both come from its
     * name, and the MIME type is fixed to video/mp4.
     */
    public ContentValues buildVideoValues(Context context, File size, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put("title", size.getName());
        values.put("_display_name", size.getName());
        values.put("mime_type", "video/mp4");
        values.put("datetaken", dateTaken);
        values.put("date_modified", dateTaken);
        values.put("date_added", dateTaken);
        values.put("_data", size.getAbsolutePath());
        // Reads the length at call time. File.length gives 0 for a file that does not exist.
        values.put("_size", size.length());
        return values;
    }

    static int counter = 0;

    /**
     * An empty URL only shows a toast and never changes downloadState, so the progress bar stays
     * as it was.
     */
    private void downloadVideo(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtils.showToastRes(this, R.string.start_palyvideo_path_error);
            return;
        }
        HttpTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Set on the worker thread. MSG_STATUS_CHANGED then makes the handler redraw with
                // the progress bar shown.
                downloadState = STATE_DOWNLOADING;
                handler.sendEmptyMessage(MSG_STATUS_CHANGED);
                InputStream in = openUrlStream(videoUrl);
                if (in == null) {
                    // A null stream means the connection failed. The failed state is posted after
                    // 100 ms, so the downloading redraw is handled first.
                    sendDelayedMessage(STATE_FAILED, 100);
                    return;
                }
                FileOutputStream out = null;
                boolean complete = false;
                try {
                    out = new FileOutputStream(new File(downloadDir, fileName));
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies 1 KB at a time until read returns 0 or -1, or until the activity is
                    // destroyed.
                    while (active && (len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    // When the activity was destroyed mid-copy, complete stays false and nothing
                    // is posted. The finally block then deletes the partial file.
                    if (active) {
                        complete = true;
                        sendDelayedMessage(STATE_DOWNLOADED, 10);
                    }
                } catch (IOException e) {
                    LogUtil.logException("下载失败", e);
                    sendDelayedMessage(STATE_FAILED, 10);
                } finally {
                    try {
                        in.close();
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        LogUtil.logException("下载失败", e);
                    }
                    // Removing an incomplete file matters because every existence check treats any
                    // non-empty file as a finished download.
                    if (!complete) {
                        new File(downloadDir, fileName).delete();
                    }
                }
            }
        });
    }

    /**
     * Only URLs that contain "vid=" and the host named in the condition get a status query. Any
     * other URL is treated as ready at once and downloaded.
     */
    private void fetchPolyvVideo(String str) {
        if (str != null && str.contains("vid=") && str.contains("polyv.net")) {
            // Takes the text between the first "vid=" and the next one, or to the end. For
            // example, "...?vid=abc" gives "abc", and a URL ending in "vid=" gives "".
            final String videoId = str.split("vid=").length > 1 ? str.split("vid=")[1] : "";
            RequestParams params = new RequestParams();
            params.put("vid", videoId);
            params.put("readtoken", "YOUR_POLYV_READ_TOKEN");
            RequestManager.getInstance().requestUrl("http://v.polyv.net/uc/services/rest?method=getById", params, new HttpCallback() {
                @Override
                public void onSuccess(int what, String content) {
                    try {
                        handleStatusResponse(new JSONObject(content));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Without a queryable id, the video is assumed playable: status becomes "3" and the
            // download starts.
            applyVideoStatus(true);
        }
    }

    /**
     * Reads only the first element of the "data" array. A missing or empty array leaves the status
     * and view unchanged.
     */
    private void handleStatusResponse(JSONObject result) {
        JSONArray array = result.optJSONArray("data");
        if (array != null && array.length() > 0) {
            try {
                JSONObject object = array.getJSONObject(0);
                String statuString = object.optString("status");
                LogUtil.info(currentPageName + ",updateViewAndService()", "statuString=" + statuString, new Object[0]);
                // Codes "60" and "61" count as success and "51" as failure. Any other code keeps
                // the video in the waiting state "1".
                if ("60".equals(statuString) || "61".equals(statuString)) {
                    updateVideoStatus(true);
                } else if ("51".equals(statuString)) {
                    updateVideoStatus(false);
                } else {
                    videoStatus = "1";
                    handler.sendEmptyMessage(MSG_STATUS_CHANGED);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a timeline id, the new status is applied locally first, so the report sends the updated
     * "3" or "2". Without one, the status is only applied locally.
     */
    private void updateVideoStatus(boolean success) {
        if (!TextUtils.isEmpty(timelineId)) {
            RequestParams params = new RequestParams();
            params.put("timelineid", timelineId);
            applyVideoStatus(success);
            params.put("status", videoStatus);
            RequestManager.getInstance().request(R.string.teacher_timeline_videostatus, params, responseHandler);
        } else {
            if (fromHuati) {

                applyVideoStatus(success);
            } else {
                applyVideoStatus(success);
            }
        }
    }

    /**
     * On success, the status becomes "3" and the download starts from bean's URL, or from the
     * community video's URL when bean is null. Either way the handler redraws.
     */
    private void applyVideoStatus(boolean success) {
        if (success) {
            videoStatus = "3";
            downloadVideo(bean == null ? videoBean.video_url : bean.video_url);
        } else {
            videoStatus = "2";
        }
        handler.sendEmptyMessage(MSG_STATUS_CHANGED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so share flows started from onClick can
        // complete their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
