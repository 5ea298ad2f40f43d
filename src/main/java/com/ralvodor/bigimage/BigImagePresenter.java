/*
 * Holds the image viewer's state, read from the launching intent, and carries out the viewer's
 * actions by calling the view and MemoryBabyApi. handleIntent must run first. It fills picUrls
 * from the "pics" extra, replaces it with memoryBean.pics when a memory bean is passed, and builds
 * it from chat remote URLs only when it is still empty. It also sets which buttons show and the
 * save and add flags. The adapter reads the public fields directly. The view sets currentPosition,
 * which selects the entry that save, delete, video and detail actions act on.
 */
package com.ralvodor.bigimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;

import easemob.ext.bean.ImageShowBean;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

public class BigImagePresenter {
    /**
     * mode starts at MODE_SINGLE and nothing in this presenter changes it.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public String classChatRid;
    public String extraText;
    public ArrayList<String> picUrls;
    public BabyMemoryBean memoryBean;
    public String rid;
    public String picUrl;
    public String replyType;
    public String uniqueId;
    public String content;
    public String postId;
    public boolean fromChat;
    public ArrayList<ImageShowBean> chatPics;
    public int currentPosition;
    public String communityShareUrl;
    public String communityShareId;
    public String communityShareContent;
    public boolean communityJsClick;
    public int mode = 1;
    public boolean isClassChatList = false;
    public boolean isHuati = false;
    public boolean fromBabyMemory = false;
    public String replyId = "";
    public boolean from = false;
    /**
     * handleIntent replaces this list with the intent's list, which is null when the
     * "BabyMemoryID" extra is absent.
     */
    public ArrayList<String> memoryIds = new ArrayList<>();
    public boolean saveEnabled = true;
    public boolean addEnabled = true;
    public boolean tipShown = false;
    public String videoPath = "";
    public String videoFileName = "";
    BigImageView mView;
    Context context;
    MemoryBabyApi memoryApi;

    public BigImagePresenter(BigImageView bigImageView) {
        this.mView = bigImageView;
        // The view must itself be a Context. showLinkPopup and the adapter's chat branch also cast
        // it to Activity.
        this.context = (Context) bigImageView;
        this.memoryApi = new MemoryBabyApi(this);
    }

    public void handleIntent(Intent intent) {
        this.picUrls = (ArrayList) intent.getSerializableExtra("pics");
        int position = intent.getIntExtra("position", 0);
        // clear empties the old list object before the field is pointed at the intent's list.
        this.memoryIds.clear();
        this.memoryIds = intent.getStringArrayListExtra("BabyMemoryID");
        // The pager is set up, and the other extras read, only when the "pics" list is non-empty.
        if (this.picUrls != null && this.picUrls.size() > 0) {
            this.mView.setTextViewTitle("1/" + this.picUrls.size());
            this.mView.initAdapter(position);
            this.from = intent.getBooleanExtra("from", false);
            this.uniqueId = intent.getStringExtra("unique_id");
            this.content = intent.getStringExtra("content");
            this.isHuati = intent.getBooleanExtra("ishuati", false);
            if (this.isHuati) {
                this.communityShareId = intent.getStringExtra("COMMUNITY_SHARE_ID");
                this.communityShareContent = intent.getStringExtra("COMMUNITY_SHARE_CONTENT");
                this.communityShareUrl = intent.getStringExtra("COMMUNITY_SHARE_URL");
                this.communityJsClick = intent.getBooleanExtra("COMMUNITY_JS_CLICK", false);
            }
            this.replyId = intent.getStringExtra("replyid");
            this.postId = intent.getStringExtra("post_id");
        }
        // The share text falls back to a string resource when the intent gives none.
        this.communityShareContent = TextUtils.isEmpty(this.communityShareContent) ? this.context.getString(R.string.share_img_text) : this.communityShareContent;
        this.isClassChatList = intent.getBooleanExtra("isClassChatList", false);
        // classChatRid is set only for class chat lists, while rid below is always read from the
        // same "rid" extra.
        if (this.isClassChatList) {
            this.classChatRid = intent.getStringExtra("rid");
        }
        this.rid = intent.getStringExtra("rid");
        this.memoryBean = (BabyMemoryBean) intent.getSerializableExtra("BabyMemoryBean");
        this.fromBabyMemory = intent.getBooleanExtra("ATY_BABYMEMORY", false);
        // A memory bean replaces picUrls with its own pics and hides the add button.
        if (this.memoryBean != null) {
            LogUtil.i("memoryBean.unique_id");
            this.mView.setTextAddBtnStatus(View.GONE);
            this.picUrls = this.memoryBean.pics;
            LogUtil.d("memoryBean=" + this.memoryBean);
            this.mView.setTextViewTitle("1/" + this.picUrls.size());
            // When both "pics" and a memory bean are passed, initAdapter runs twice, the second
            // time with the bean's list.
            this.mView.initAdapter(position);
            this.uniqueId = this.memoryBean.unique_id;
            this.mView.setTextContentStatus(View.VISIBLE);
            // Shows the caption at the start position, so texts needs at least position + 1
            // entries when it is non-empty.
            if (this.memoryBean.texts != null && this.memoryBean.texts.size() > 0) {
                this.mView.setTextContent(this.memoryBean.texts.get(position));
            }
        } else {
            this.mView.setTextContentStatus(View.GONE);
            // The add button shows only when there is no post id, no community share id and the
            // item is not a topic.
            if (TextUtils.isEmpty(this.postId) && TextUtils.isEmpty(this.communityShareId) && !this.isHuati) {
                this.mView.setTextAddBtnStatus(View.VISIBLE);
            } else {
                this.mView.setTextAddBtnStatus(View.GONE);
            }
        }
        this.mView.setExpression();
        if (this.from) {
            this.mView.initImageloaderOption();
            this.saveEnabled = false;
            this.addEnabled = false;
        } else {
            this.saveEnabled = true;
            this.addEnabled = true;
        }
        this.fromChat = intent.getBooleanExtra("fromChat", false);
        // The chat branch runs after the "from" branch, so a chat viewer always ends with save on
        // and add off.
        if (this.fromChat) {
            this.chatPics = intent.getParcelableArrayListExtra("chatpics");
            // Chat remote URLs fill picUrls only when earlier steps left it null or empty.
            if (this.picUrls == null || this.picUrls.size() == 0) {
                if (this.chatPics != null) {
                    this.picUrls = new ArrayList<>();
                    for (ImageShowBean imageShowBean : this.chatPics) {
                        LogUtil.i(imageShowBean.remoteUrl + "");
                        this.picUrls.add(imageShowBean.remoteUrl);
                    }
                    this.mView.initAdapter(position);
                } else {
                    LogUtil.e("pics should not be null, pics=" + this.picUrls);
                }
            } else {
                LogUtil.e("pics should not be null, pics=" + this.picUrls);
            }
            if (this.picUrls != null) {
                this.mView.setTextViewTitle("1/" + this.picUrls.size());
            }
            this.mView.btnTopMoreStatus(View.VISIBLE);
            this.saveEnabled = true;
            this.addEnabled = false;
        } else {
            this.mView.btnTopMoreStatus(View.GONE);
        }
    }

    /**
     * Requires a logged-in user. With a memory bean whose ridList covers the position, it only
     * shows toast 1. Otherwise it calls sendReply with the size of the current page, and only when
     * the adapter reports that page as loaded.
     */
    public void startSave(BigImagePagerAdapter bigImagePagerAdapter) {
        UmengEventTracker.getInstance().trackKinderViewPic(this.context, 1);
        if (LoginHelper.getUserId() <= 0) {
            LoginHelper.startLogin(this.context);
            return;
        }
        // An out-of-range position keeps the picUrl from the previous call.
        if (this.currentPosition < this.picUrls.size()) {
            this.picUrl = this.picUrls.get(this.currentPosition);
        }
        // For example, a replyId of "0" gives replyType "2" but leaves rid unchanged, while a null
        // replyId gives replyType "1".
        if (null == this.replyId) {
            this.replyType = "1";
        } else {
            this.replyType = "2";
        }
        if (this.replyId != null && !"0".equals(this.replyId)) {
            this.rid = this.replyId;
        }
        if (this.memoryBean != null && this.currentPosition < this.memoryBean.ridList.size()) {
            this.rid = "" + String.valueOf(this.memoryBean.ridList.get(this.currentPosition));
            this.mView.showDefaultToastCenter(1);
            return;
        }
        // No rid, no adapter, or an unloaded page sends nothing; the method then only logs.
        if (this.rid != null && bigImagePagerAdapter != null && bigImagePagerAdapter.isLoaded(this.currentPosition)) {
            sendReply(bigImagePagerAdapter.getImageWidth(this.currentPosition), bigImagePagerAdapter.getImageHeight(this.currentPosition));
        }
        LogUtil.log(BigImagePresenter.class.getSimpleName(), "paramrid=" + this.rid + ",replyid=" + this.replyId + ",paramurl=" + this.picUrl);
    }

    public void deleteCurrentMemory() {
        // Deletes only when the ids list is non-empty and covers the current position.
        if (this.memoryIds != null && !this.memoryIds.isEmpty() && this.currentPosition < this.memoryIds.size()) {
            deleteMemory(this.memoryIds.get(this.currentPosition));
        }
    }

    /**
     * Does nothing without memoryBean.videoMap. A local copy is played, or with download true
     * handler message 2 is sent. Otherwise a download activity is started with the memory's
     * details. When no video info exists, videoPath keeps its value from an earlier call.
     */
    public void playOrDownloadVideo(boolean download) {
        if (this.memoryBean != null && this.memoryBean.videoMap != null) {
            LifeListParseBean.VideoInfo videoInfo = this.memoryBean.videoMap.get(this.picUrls.get(this.currentPosition));
            String definition;
            if (videoInfo != null) {
                String videoUrl = videoInfo.data;
                // For example, a 50-character URL keeps characters 30 to 49, and a 15-character
                // URL is kept whole.
                int length = videoUrl.length();
                // the local file name is the last 20 characters of the video url
                this.videoFileName = videoUrl.substring(length <= 20 ? 0 : length - 20);
                this.videoPath = StorageUtils.getVideoDir() + "/" + this.videoFileName;
                definition = videoInfo.original_definition;
            } else {
                definition = "";
            }
            if (!download && FileUtil.fileExists(this.videoPath)) {
                this.mView.startVideoPlay(new Intent().putExtra("pathVideo", this.videoPath).putExtra("isOnLine", false).putExtra("path", this.videoPath).putExtra("isRecordEnter", false).putExtra("canshare", false).putExtra("autostart", true).putExtra("video_definition", definition));
                return;
            }
            if (download && FileUtil.fileExists(this.videoPath)) {
                this.mView.sendHandlerMessage(2);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("from", 3);
            intent.putExtra("ishuati", true);
            intent.putExtra("canshare", true);
            intent.putExtra("download", download);
            intent.putExtra("isBigImageAct", true);
            // This needs a memory id at currentPosition, because the list is read without a range
            // check.
            intent.putExtra("memoryId", this.memoryIds.get(this.currentPosition));
            ClassChatDetailBean classChatDetailBean = new ClassChatDetailBean();
            classChatDetailBean.timelineid = this.memoryBean.rtid;
            classChatDetailBean.unique_id = this.memoryBean.unique_id;
            classChatDetailBean.style = this.memoryBean.rstyle;
            classChatDetailBean.content = this.memoryBean.rtext;
            classChatDetailBean.video_thum = this.picUrls.get(this.currentPosition);
            if (videoInfo != null) {
                classChatDetailBean.video_url = videoInfo.data;
                classChatDetailBean.video_size = videoInfo.size;
                classChatDetailBean.video_length = videoInfo.length;
                classChatDetailBean.video_status = videoInfo.status;
            }
            intent.putExtra("video_definition", definition);
            intent.putExtra("bean", classChatDetailBean);
            this.mView.startVideoDownloadAct(intent);
        }
    }

    public void showLinkPopup(RelativeLayout relativeLayout, String definition) {
        // The layout is resized only when a definition is given.
        if (!TextUtils.isEmpty(definition)) {
            AppUtils.setVideoLayoutSize((Activity) this.context, relativeLayout, definition);
        }
    }

    public void openClassChatDetail() {
        if (this.memoryBean != null) {
            Intent intent = new Intent();
            // rstyleList and rtidList are indexed by currentPosition. Style "5" opens the topic
            // detail with the id, and any other style opens the class chat detail with a
            // CheckinClassBean.
            String style = this.memoryBean.rstyleList.get(this.currentPosition);
            String timelineId = this.memoryBean.rtidList.get(this.currentPosition);
            if ("5".equals(style)) {
                intent.putExtra("id", timelineId);
                this.mView.startHuatiClassChatDetailActivity(intent);
                return;
            }
            CheckinClassBean checkinClassBean = new CheckinClassBean();
            checkinClassBean.timelineid = timelineId;
            intent.putExtra("classInfo", checkinClassBean);
            this.mView.startClassChatDetailActivity(intent);
        }
    }

    public void openSavedFile(File file) {
        // The file is scanned into the media store before toast 2 is shown.
        StorageUtils.scanFile(file.getAbsolutePath(), this.context);
        this.mView.showDefaultToastCenter(2);
    }

    public void deleteMemory(String memoryId) {
        this.memoryApi.deleteMemory(memoryId);
    }

    public void onDownloadFailed(int i) {
        this.mView.showDefaultToastCenter(3);
    }

    /**
     * Images are saved to the camera directory as the URL's MD5 hex plus ".jpg". An existing
     * non-empty file counts as already saved and skips the download. Video entries go to
     * playOrDownloadVideo(true).
     */
    public void saveToLocal() {
        String fileName;
        if (this.memoryBean == null || this.memoryBean.videoMap == null || this.memoryBean.videoMap.get(this.picUrls.get(this.currentPosition)) == null) {
            UmengUtils.onEvent(this.context, "CLK_PICDOWNLOAD");
            String md5 = md5(this.picUrls.get(this.currentPosition));
            LogUtil.i("IMGMD5", "imgKey----" + md5);
            if (!TextUtils.isEmpty(md5)) {
                fileName = String.format("%s.jpg", md5);
            } else {
                // A timestamp name is used only when md5 returns an empty string.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                fileName = String.format("%s.jpg", simpleDateFormat.format(new Date()));
            }
            File file = new File(StorageUtils.getCameraDir(), fileName);
            if (file.exists() && file.length() > 0) {
                ToastUtils.show(this.context.getString(R.string.bigimage_save_success, "/sdcard/DCIM/Camera/"));
                LogUtil.i("IMGMD5", "outFile----" + file.getAbsolutePath());
                return;
            }
            // The downloading toast needs a network connection, but the memoryApi call below runs
            // either way.
            if (this.context != null && NetworkUtil.isNetworkConnected(this.context)) {
                ToastUtils.show(this.context.getString(R.string.bigimage_downloading));
            }
            // The source URL and target file are handed to memoryApi.uploadFile.
            this.memoryApi.uploadFile(this.picUrls.get(this.currentPosition), file);
            return;
        }
        playOrDownloadVideo(true);
    }

    /**
     * The 16-byte digest becomes 32 lowercase hex characters. Each byte is masked with 255 so
     * negatives print as two digits, for example -1 gives "ff", and a single digit is padded, so
     * 10 gives "0a".
     */
    public static String md5(String url) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(url.getBytes("UTF-8"));
            byte[] digest = messageDigest.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : digest) {
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() == 1) {
                    stringBuffer.append("0").append(hexString);
                } else {
                    stringBuffer.append(hexString);
                }
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            // fall back to the file name without extension, then to a timestamp
            try {
                String[] split = url.split("/");
                // For example "a/b/photo.png" gives "photo". A null url fails both here and in
                // getBytes, so it ends in the timestamp branch.
                return split[split.length - 1].split("\\.")[0];
            } catch (Throwable th) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                return String.format("%s.jpg", simpleDateFormat.format(new Date()));
            }
        }
    }

    /**
     * The tip shows at most once per presenter (tipShown) and only while the stored count is below
     * 1. It never shows for "from" or chat viewers.
     */
    public void showTipPopup(View view) {
        int shownCount = SharedPrefs.getInt("addto_babymemory_first", 0);
        if (!this.tipShown && shownCount < 1 && !this.from && !this.fromChat) {
            this.tipShown = true;
            Bitmap tipBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.addtomemory_tiptext);
            // The popup is twice the bitmap's height, and -0.1f and -0.8f are passed as offsets
            // from the anchor view.
            PopupWindow popup = AppUtils.showBitmapPopupAt(this.context, tipBitmap, tipBitmap.getWidth(), tipBitmap.getHeight() * 2, view, -0.1f, -0.8f);
            // The view moves from -10% to +10% of its own height, reverses forever, and takes
            // 550 ms per pass.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setRepeatCount(Animation.INFINITE);
            translateAnimation.setDuration(550L);
            View contentView = popup != null ? popup.getContentView() : null;
            if (contentView != null) {
                contentView.startAnimation(translateAnimation);
                // The count rises only when the popup has a content view, so a popup that fails to
                // show can appear on a later launch.
                SharedPrefs.putInt("addto_babymemory_first", shownCount + 1);
            }
        }
    }

    public void notifyViewClick() {
        this.mView.onViewClick();
    }

    public void addLifetimePic() {
        this.mView.lifetimePicAdd();
    }

    /**
     * width and height are in pixels, taken from the adapter.
     */
    public void sendReply(int width, int height) {
        // Uses the picUrl, rid and replyType left by startSave, so a call without a prior
        // startSave sends older values.
        this.memoryApi.addLifetimePic(width, height, this.picUrl, this.rid, this.replyType);
    }

    public void handleDeleteResponse(MemoryBabyDeleteParseBean memoryBabyDeleteParseBean) {
        this.mView.responseLifetimeDelete(memoryBabyDeleteParseBean);
    }
}
