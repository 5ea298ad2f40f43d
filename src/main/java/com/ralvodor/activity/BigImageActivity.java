/*
 * Full-screen viewer that pages through a list of image URLs or local paths, with share,
 * add-to-record, download, delete and detail actions for the current page. processBiz reads the
 * launching intent, picks the picture list (plain "pics", a BabyMemoryBean's pics, or chat
 * ImageShowBean remote paths), and builds an ImagePagerAdapter whose getCount reads the shared
 * pics list. Every action works on currentIndex, indexing pics and, for a memory, the parallel
 * texts, ridList, rtidList and rstyleList lists, plus memoryIds. Network results come back through
 * ResponseListener, and page-title and video-save work runs on MessageHandler. A rightward drag
 * from the left edge on the first page closes the screen in dispatchTouchEvent.
 */
package com.ralvodor.activity;

import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.UserHomeFragment;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.manager.QuotaManager;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.FileHelper;
import com.ralvodor.util.IconTextBuilder;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.UriPathUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.HackyViewPager;
import com.ralvodor.view.ProgressLayout;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.dialog.ListDialog;
import com.bm.library.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import easemob.ext.bean.ImageShowBean;
import easemob.ext.cache.ImageCache;
import easemob.ext.task.DownloadImageTask;
import easemob.ext.task.LoadLocalBigImageTask;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 图片预览
 */
public class BigImageActivity extends FrameBaseActivity {

    /**
     * Horizontal travel in pixels a drag must exceed before dispatchTouchEvent closes the screen.
     */
    private final static int MIN_SWIPE_DISTANCE = 220;
    /**
     * A closing drag counts only if its ACTION_DOWN raw x is under this many pixels, so only drags
     * that begin at the left edge qualify.
     */
    private final static int EDGE_START_X = 30;

    private TextView titleView;
    private HackyViewPager viewPager;
    private TextViewConsume contentTextView;
    RelativeLayout topLayout;
    RelativeLayout bottomLayout;
    /**
     * Picture list shown by the pager; the adapter reads its size and entries directly, so
     * replacing or shrinking it needs a new or notified adapter.
     */
    private ArrayList<String> pics;
    int initialMode = 1;
    private ImagePagerAdapter adapter;
    private View btn_top_more; //聊天进入时显示的更多按钮

    private boolean classChatList = false;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * When true, full images load through NetworkUtil.getAppendedUrl instead of the raw entry.
     */
    private boolean appendMode = false;

    /**
     * Set from the "from" extra; it switches to rounded display options, hides both bars and
     * suppresses the add tip.
     */
    private boolean fromPage = false;
    private String postId;

    private boolean fromChat;
    boolean fromHuati = false;
    boolean fromBabyMemory = false;
    /**
     * Non-empty means the pictures belong to a comment reply; this changes rtype, rid and the
     * share branch taken in onClick.
     */
    private String replyId = "";
    /**
     * Per-page chat image records, used by loadLocalImage with the same position as pics.
     */
    private ArrayList<ImageShowBean> chatPics;

    private View shareBtn;
    private View addBtn;
    private View moreBtn;

    private String content;
    private String currentPicUrl;
    private BabyMemoryBean memoryBean;
    /**
     * Sent with share requests; overwritten with the memory's unique_id when a BabyMemoryBean is
     * passed.
     */
    private String uniqueId;

    /**
     * "1" or "2", chosen in onClick from whether replyId is null, and sent by addPic.
     */
    private String rtype;
    /**
     * Record id sent by addPic and some shares; starts from the "rid" extra and may be replaced by
     * replyId or by the memory's ridList entry.
     */
    private String rid;
    private String chatRid;

    /**
     * Shared callback for both the delete and the add-picture requests; ResponseListener tells
     * them apart by task id.
     */
    private HttpCallback responseListener = new ResponseListener();

    /**
     * Refreshes the "n/total" title and caption; removeMemory sends it as the literal 1.
     */
    private static final int MSG_UPDATE_PAGE = 0x01;

    /**
     * Memory ids parallel to pics, used by deleteCurrent, removeMemory and the video download
     * intent.
     */
    private ArrayList<String> memoryIds = new ArrayList<String>();
    /**
     * Keeps showAddTip from opening its popup more than once per activity instance.
     */
    private boolean tipShown = false;

    /**
     * Obtained lazily on the first touch event and recycled on ACTION_UP, so it covers one gesture
     * at a time.
     */
    private VelocityTracker velocityTracker;
    /**
     * Units passed to computeCurrentVelocity (so velocities are pixels per second) and the
     * vertical speed limit for a closing drag.
     */
    private static final int MAX_VELOCITY = 1000;

    boolean pending = false;
    private View backBtn;

    //圈子
    private String communityShareContent;
    private String communityShareId;
    private String communityShareUrl;
    /**
     * Selects the share type in onClick: true shares type 6 with a per-page URL, false shares type
     * 7 keyed by communityShareId.
     */
    private boolean communityJsClick;//true wap分享  false客户端分享
    private String extraText;

    /** 视频录像的路径 **/
    private String videoPath = "";
    /**
     * Last 20 characters of the video URL (or all of it when shorter); names both the cache file
     * and the saved .mp4.
     */
    private String videoName = "";
    /**
     * Copies the cached video into the download directory on the handler thread.
     */
    private static final int MSG_SAVE_VIDEO = 0X02;

    /**
     * Built once by showOptionsDialog (download and delete) and reused afterwards.
     */
    private ListDialog optionsDialog;
    /**
     * Built once by showMoreDialog; whichever type builds it first fixes its items for the rest of
     * the activity.
     */
    private ListDialog moreDialog;
    private LinearLayout buttonsLayout;

    @Override
    protected void loadLayout() {
        // Applies the same enter/exit animation pair that finishWithResult uses on the way out.
        overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
        setContentView(R.layout.bigimage);
    }

    @Override
    protected void findViewById() {
        // Black status bar to match the full-screen image background.
        setStatusBarRescoure(R.color.black);

        titleView = (TextView) findViewById(R.id.txt_title);
        viewPager = (HackyViewPager) findViewById(R.id.hackyViewPager);
        contentTextView = (TextViewConsume) findViewById(R.id.text_content);
        topLayout = (RelativeLayout) findViewById(R.id.rel_top);
        bottomLayout = (RelativeLayout) findViewById(R.id.rel_bottom);
        buttonsLayout = (LinearLayout) findViewById(R.id.lin_buttons);

        btn_top_more = findViewById(R.id.btn_top_more);
        backBtn = findViewById(R.id.img_back);
        shareBtn = findViewById(R.id.text_share_btn);
        addBtn = findViewById(R.id.text_add_btn);
        moreBtn = findViewById(R.id.text_more_btn);

        // One colour selector shared by the share, add and more buttons for both text states.
        ColorStateList color = ContextCompat.getColorStateList(this, R.drawable.selector_color_lightgray);
        float textSize = getResources().getDimension(R.dimen.back_text_left);
        // Each builder gives a button an icon glyph and a string label; the back button keeps
        // default colours and size.
        new IconTextBuilder(backBtn).setIconText("U",R.string.back).bind(null);
        new IconTextBuilder(shareBtn).setIconText("V",R.string.share).setTextColors(color,color).setTextSize(0,textSize,textSize).bind(null);
        new IconTextBuilder(addBtn).setIconText("^",R.string.bigimage_add).setTextColors(color,color).setTextSize(0,textSize,textSize).bind(null);
        new IconTextBuilder(moreBtn).setIconText("t",R.string.more).setTextColors(color,color).setTextSize(0,textSize,textSize).bind(null);
        // Back label is forced to white after binding, since the builder above sets no colours for
        // it.
        TextView tv = (TextView) mFindViewById(backBtn,R.id.text_back);
        tv.setTextColor(getColorById(R.color.white));

    }

    @Override
    protected void setListener() {
        // Swipe-back and page-change behaviour live in listener classes that receive this
        // activity.
        mSwipeBackLayout.addSwipeListener(new BigImageSwipeListener(this));

        shareBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        btn_top_more.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new BigImagePageChangeListener(this));
    }

    @Override
    protected void processBiz() {
        // Created before anything else here because the delayed bar runnables below are posted on
        // it.
        handler = new MessageHandler(this);
        // Both bars start hidden and are only revealed by the delayed runnables when this launch
        // allows them.
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageOptions.defaultOptions();

        Intent intent = getIntent();

        pics = (ArrayList<String>) intent.getSerializableExtra("pics");
        appendMode = intent.getBooleanExtra("isAppendOr", false);

        int position = intent.getIntExtra("position", 0);

        // Cleared and then replaced by the intent's list, so it may become null when no
        // "BabyMemoryID" extra is present.
        memoryIds.clear();
        memoryIds = getIntent().getStringArrayListExtra("BabyMemoryID");

        // Pager is set up here only when the intent carries pictures; the memory and chat branches
        // below can replace pics and the adapter.
        if (pics != null && pics.size() > 0) {
            titleView.setText("1" + "/" + pics.size());
            adapter = new ImagePagerAdapter(this);
            viewPager.setAdapter(adapter);
            // Keeps up to three pages on each side alive so nearby images stay loaded while
            // paging.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(position);
            fromPage = intent.getBooleanExtra("from", false);

            uniqueId = intent.getStringExtra("unique_id");
            content = intent.getStringExtra("content");

            fromHuati = intent.getBooleanExtra("ishuati", false);
            if(fromHuati){
                communityShareId = intent.getStringExtra("COMMUNITY_SHARE_ID");
                communityShareContent = intent.getStringExtra("COMMUNITY_SHARE_CONTENT");
                communityShareUrl = intent.getStringExtra("COMMUNITY_SHARE_URL");
                communityJsClick = intent.getBooleanExtra("COMMUNITY_JS_CLICK", false);
            }
            replyId = intent.getStringExtra("replyid");
            postId = intent.getStringExtra("post_id");
        }
        // Falls back to the stock share text when no community text was supplied, so every share
        // branch has a message.
        communityShareContent = TextUtils.isEmpty(communityShareContent) ? getString(R.string.share_img_text) : communityShareContent;
        //班级张贴列表的聊天记录中图片浏览
        classChatList = intent.getBooleanExtra("isClassChatList", false);
        if(classChatList){
            chatRid = intent.getStringExtra("rid");
        }
        // Read unconditionally, so rid gets the same extra as chatRid even outside the class-chat
        // case.
        rid = intent.getStringExtra("rid");
        memoryBean = (BabyMemoryBean)intent.getSerializableExtra("BabyMemoryBean");
        fromBabyMemory = intent.getBooleanExtra("ATY_BABYMEMORY", false);
        // A memory replaces pics with its own list and a new adapter; the add button is hidden and
        // its caption area is shown.
        if(memoryBean != null){
            LogUtil.debug("memoryBean.unique_id");
            addBtn.setVisibility(View.GONE);
            pics = memoryBean.pics;
            LogUtil.warn("memoryBean="+memoryBean);
            titleView.setText("1" + "/" + pics.size());
            adapter = new ImagePagerAdapter(this);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);

            uniqueId = memoryBean.unique_id;

            contentTextView.setVisibility(View.VISIBLE);
            if(memoryBean.texts != null && memoryBean.texts.size() > 0){
                // Caption for the starting page is the texts entry at the same position, keeping
                // text and picture lists aligned.
                contentTextView.setText(memoryBean.texts.get(position));
            }
        }else{
            contentTextView.setVisibility(View.GONE);
            // Adding to the record is offered only for pictures with no post, community share id
            // or topic origin.
            if (!TextUtils.isEmpty(postId) || !TextUtils.isEmpty(communityShareId) || fromHuati) {
                addBtn.setVisibility(View.GONE);
            } else {
                addBtn.setVisibility(View.VISIBLE);
            }
        }
        // Renders emoticon codes in whatever caption is currently set, including an empty one.
        ExpressionUtil.getInstance(getApplicationContext()).render(contentTextView, contentTextView.getText());

        boolean showBottomButton = true;
        boolean showTopMoreButton = true;

        // Embedded page views get rounded images and neither bar.
        if (fromPage) {
            displayOptions = ImageOptions.roundedOptions();
            showBottomButton = false;
            showTopMoreButton = false;
        }

        //显示TOP more按钮
        fromChat = getIntent().getBooleanExtra("fromChat", false);
        // Chat launches rebuild pics from the ImageShowBean remote paths when no plain list was
        // given; the top bar with its more button is always shown and the bottom bar never.
        if (fromChat) {
            chatPics = (ArrayList<ImageShowBean>) getIntent().getSerializableExtra("chatpics");
            if ((pics == null || pics.size() == 0) && chatPics != null) {
                pics = new ArrayList<String>();
                for (ImageShowBean item : chatPics) {
                    LogUtil.debug("" + item.remotePath);
                    pics.add(item.remotePath);
                }
                adapter = new ImagePagerAdapter(this);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position);
            } else {
                LogUtil.error("pics should not be null, pics=" + pics);
            }
            titleView.setText("1" + "/" + pics.size());
            btn_top_more.setVisibility(View.VISIBLE);
            showBottomButton = false;
            //聊天进入时始终显示顶部栏
            showTopMoreButton = true;
        } else {
            btn_top_more.setVisibility(View.GONE);
        }

        //H5查看大图时不显示底部按钮
        boolean isFromH5Click = intent.getBooleanExtra("H5_IMG_VIEWER", false);
        // Bottom bar appears 400 ms after launch unless an earlier branch or the H5 viewer flag
        // ruled it out.
        if(showBottomButton && !isFromH5Click){
            handler.postDelayed(new BottomLayoutRunnable(this), 400L);
        }else{
            bottomLayout.setVisibility(View.GONE);
        }
        if(showTopMoreButton){
            handler.postDelayed(new TopLayoutRunnable(this), 400L);
        }else{
            topLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_more://查看大图界面更多按钮.
            case R.id.text_more_btn:
                // Both the top and bottom more buttons lead to the same handler and tracking code.
                ActionTracker.getInstance().trackClick(this, 3);
                onMoreClicked();
                break;
            case R.id.text_add_btn:
                ActionTracker.getInstance().trackClick(this, 1);
                // No remaining quota stops the add flow before any request and shows the quota
                // notice instead.
                int quota = QuotaManager.getRemaining();
                if(quota <= 0){
                    QuotaManager.showNoQuota(this);
                    return;
                }
                // Captures the URL of the visible page for addPic; if currentIndex is out of range
                // the previous value is kept.
                if (currentIndex < pics.size()) {
                    currentPicUrl =  pics.get(currentIndex);
                }
                // A null replyId sends type "1"; any non-null replyId, even "0" or empty, sends
                // type "2".
                if(replyId == null){
                    rtype = "1";
                }else{
                    rtype = "2";
                }
                // A real reply id, anything except null or "0", becomes the rid for the add
                // request.
                if(replyId != null && !"0".equals(replyId)){
                    rid = replyId;
                }
                // Memory pictures already carry a rid per page, so the success toast is shown
                // without a request.
                if(memoryBean != null && currentIndex < memoryBean.ridList.size()){
                    //心情中的图片已有rid, 无需再次请求
                    rid =String.valueOf(memoryBean.ridList.get(currentIndex));
                    ToastUtils.show(getApplicationContext(),R.string.bigimage_add_success);
                    break;
                }else{
                    // Request goes out only once the current page's image has loaded; the button
                    // stays disabled until a successful response or a page update re-enables it.
                    if(rid != null && adapter!=null && adapter.isLoaded(currentIndex)){
                        addBtn.setEnabled(false);
                        addPic();
                    }
                }
                LogUtil.infoWithTag(currentPageName, "paramrid=" + rid +",replyid="+replyId+ ",paramurl=" + currentPicUrl);
                break;
            case R.id.img_back:
                finishWithResult();
                break;
            case R.id.text_share_btn:
                // 行为统计-分享
                ActionTracker.getInstance().trackClick(this, 2);
                // Share branches: memory pictures use type 8 with the memory's rtid; pictures
                // without a reply use type 6 or 7 for topics and 8 otherwise; reply pictures use
                // type 7 with a built community URL when postId is set, or type 4 keyed by
                // replyId.
                if(memoryBean != null){
                    ShareUtil.share(this, getString(R.string.share_img_text), pics.get(currentIndex), "", uniqueId,
                            8, currentIndex, true, "", new String[]{memoryBean.rtid});
                }else if(TextUtils.isEmpty(replyId)){
                    if(fromHuati){
                        if (communityJsClick) {
                            // Web-triggered topic shares append the page index to the share URL,
                            // e.g. ".../post" becomes ".../post/2" on the third page.
                            ShareUtil.share(this, communityShareContent, pics.get(currentIndex), communityShareUrl + "/" + currentIndex, "", 6,
                                    currentIndex, fromHuati, "",new String[]{});
                        } else {
                            // Ids containing "___" are tagged as new-community shares; others get
                            // the old/new community tag.
                            if (communityShareId.contains("___")) {
                                ShareUtil.share(this, communityShareContent, pics.get(currentIndex), "", "", 7, currentIndex, fromHuati, "",
                                        new String[]{communityShareId, communityShareUrl, "COMMUNITY_SHARE_NEWCOMMUNITY"});
                            } else {
                                ShareUtil.share(this, communityShareContent, pics.get(currentIndex), "", "", 7, currentIndex, fromHuati, "",
                                        new String[]{communityShareId, communityShareUrl, "COMMUNITY_SHARE_OLD_NEWCOMMUNITY"});
                            }
                        }
                    }else{
                        ShareUtil.share(this, getString(R.string.share_img_text), pics.get(currentIndex), "", uniqueId,
                                8, currentIndex, fromHuati, "", new String[]{rid});
                    }
                }else{//评论回复图片的分享
                    if(!TextUtils.isEmpty(postId)){
                        //来自社区评论的分享
                        String url = AppUtils2.getConfigValue(this, "SERVER_API_COMMUNITY") + "share/img/" + replyId + "/" + postId;
                        ShareUtil.share(this, communityShareContent, pics.get(currentIndex), "", "", 7, currentIndex, fromHuati, "",
                                new String[]{"", url, "COMMUNITY_REPLY"});
                    }else{
                        ShareUtil.share(this, getString(R.string.share_img_text), pics.get(currentIndex), "", replyId,
                                4, currentIndex, fromHuati, "", new String[]{rid});
                    }
                }
                break;
        }
    }

    /**
     * Memory pages whose rtid is empty or "0" get download/delete only; other memory pages also
     * get a detail entry; non-memory pictures get download only.
     */
    private void onMoreClicked(){
        if(memoryBean != null){
            String rtid = memoryBean.rtidList.get(currentIndex);
            if (TextUtils.isEmpty(rtid) || TextUtils.equals("0", rtid)) {
                showOptionsDialog();
            }else{
                showMoreDialog(1);
            }
        }else{
            // 行为统计-更多按钮
            ActionTracker.getInstance().trackClick(this, 4);
            showMoreDialog(0);
        }
    }

    /**
     * 底部OPTION对话框按钮
     */
    private void showOptionsDialog() {
        // Dialog is built and registered once; later taps only show it again.
        if (optionsDialog == null) {
            ArrayList<String> items = new ArrayList<>();
            optionsDialog = new ListDialog(this);
            items.add(getString(R.string.bigimage_download));
            items.add(getString(R.string.delete));
            OptionsDialogItemListener bottomItem = new OptionsDialogItemListener(this);
            optionsDialog.setItems(items);
            optionsDialog.setOnItemClickListener(bottomItem);
            addDialog(optionsDialog);
        }

        if (optionsDialog != null) {
            optionsDialog.show();
        }
    }

    /**
     * 底部MORE对话框按钮
     */
    private void showMoreDialog(int type) {
        // Type 1 lists detail, download and delete; any other type lists download only.
        switch (type){
            case 1:
                if (moreDialog == null) {
                    ArrayList<String> items = new ArrayList<>(3);
                    moreDialog = new ListDialog(this);
                    items.add(getString(R.string.bigimage_todetail));
                    MoreDialogItemListener listener = new MoreDialogItemListener(this);
                    items.add(getString(R.string.bigimage_download));
                    items.add(getString(R.string.delete));
                    moreDialog.setItems(items);
                    moreDialog.setOnItemClickListener(listener);
                }
                break;
            default:
                if (moreDialog == null) {
                    moreDialog = new ListDialog(this);
                    ArrayList<String> items = new ArrayList<>(1);
                    items.add(getString(R.string.bigimage_download));
                    moreDialog.setItems(items);
                    DownloadDialogItemListener listener = new DownloadDialogItemListener(this);
                    moreDialog.setOnItemClickListener(listener);
                }
                break;
        }

        // Registered on every show, unlike optionsDialog, which is registered only when created.
        if (moreDialog != null) {
            addDialog(moreDialog);
            moreDialog.show();
        }
    }

    /**
     * Deletes the memory whose id sits at the current page in memoryIds; empty, null or too-short
     * lists do nothing.
     */
    final void deleteCurrent() {
        if (memoryIds != null && !memoryIds.isEmpty()) {
            if (currentIndex >= memoryIds.size()) {
                return;
            }
            deleteMemory(memoryIds.get(currentIndex));
        }
    }

    /**
     * 打开心情的详情页面
     */
    final void openDetail() {
        if (memoryBean == null) {
            return;
        }

        Intent intent = new Intent();
        String rstyle = memoryBean.rstyleList.get(currentIndex);
        String rtid = memoryBean.rtidList.get(currentIndex);
        if ("5".equals(rstyle)) {
            intent.setClass(BigImageActivity.this, HuatiClassChatDetailActivity.class);
            intent.putExtra("id", rtid);
        } else {
            intent.setClass(BigImageActivity.this, ClassChatDetailActivity.class);
            CheckinClassBean bean = new CheckinClassBean();
            bean.timelineid = rtid;
            intent.putExtra("classInfo", bean);
        }
        startActivity(intent);
    }

    /**
     * Server delete request; on success ResponseListener removes the page using the id the server
     * returns.
     */
    private void deleteMemory(String paramsId) {
        RequestParams params = new RequestParams();
        params.put("id", paramsId);
        RequestManager.getInstance().post(R.string.teacher_lifetime_delete, params, responseListener);
    }

    /**
     * 下载照片
     */
    final void downloadImage() {
        if (memoryBean != null && memoryBean.videoMap != null && memoryBean.videoMap.get(pics.get(currentIndex)) !=null) {
            playVideo(true);
        }else{
            UmengUtils.onEvent(getApplicationContext(), "CLK_PICDOWNLOAD");

            // File name is the current time as a 14-digit yyyyMMddHHmmss string plus ".jpg", so
            // two downloads in the same second map to the same path.
            final String name = String.format("%s.jpg", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
            final File file = new File(NetworkUtil.getDownloadDir(), name);
            RequestManager.getInstance().download(pics.get(currentIndex), file, new ImageDownLoadCallback(this, file));
        }
    }

    /**
     * 首次时显示加入成长记录的提示
     */
    final void showAddTip() {
        final String pref = "addto_babymemory_first";
        int count = SharedPrefs.getInt(pref, 0);
        if (!tipShown && count < 1 && !fromPage && !fromChat) {
            tipShown = true;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.addtomemory_tiptext);
            // Popup is twice the bitmap's height and offset from addBtn by the given fractions.
            PopupWindow window = ViewUtils.showImagePopup(this, bitmap, bitmap.getWidth(), bitmap.getHeight() * 2, addBtn, -0.1f, -0.8f);
            // Bobs the popup content between 10% above and 10% below its own position, reversing
            // each 550 ms cycle forever.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -0.1f,
                    Animation.RELATIVE_TO_SELF, 0.1f);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(550L);
            if (window != null) {
                View content = window.getContentView();
                if (content != null) {
                    content.startAnimation(animation);
                    // Count is stored only when the popup content exists, so a failed popup lets
                    // the hint try again on a later launch.
                    SharedPrefs.putInt("addto_babymemory_first", count + 1);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 5001 && null != data && !TextUtils.isEmpty(data.getStringExtra("memoryId"))) {
            removeMemory(data.getStringExtra("memoryId"));
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Instance of MessageHandler created in processBiz; it also runs the delayed bar runnables.
     */
    Handler handler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending bar runnables and messages so none of them touch views after the activity
        // is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        ActionTracker.getInstance().lastAction = 0;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * 设置结果并关闭页面
     */
    private void finishWithResult() {
        setResult(999);
        finish();
        overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
    }

    /**
     * Sends the current page's URL, rid, rtype and loaded size; width and height are 0 when the
     * adapter has no entry for the page.
     */
    private void addPic() {
        RequestParams params = new RequestParams();
        params.put("url", currentPicUrl);
        params.put("rid", rid);
        params.put("rtype", rtype);
        int width = adapter.widthOf(currentIndex);
        int height = adapter.heightOf(currentIndex);
        params.put("width",width);
        params.put("height",height);
        RequestManager.getInstance().post(R.string.teacher_lifetime_pic_add, params, responseListener);
        ProgressDialogUtil.show(this,getString(R.string.loading));
    }

    /**
     * Page index all actions and handlers work on; MessageHandler resets it to 0 when one or no
     * pictures remain.
     */
    int currentIndex;

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        private WeakReference<Context> contextRef;

        public MessageHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Context ctx = contextRef.get();
            if (ctx == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_PAGE:
                    BigImageActivity.this.addBtn.setEnabled(true);
                    // Title index is currentIndex+1 with more than one picture, otherwise the size
                    // itself, e.g. 5 pictures at index 2 give "3/5", one picture gives "1/1" and
                    // none gives "0/0".
                    int size = pics.size();
                    int index = size <= 1 ? size : currentIndex + 1;
                    currentIndex = size > 1 ? currentIndex : 0;
                    titleView.setText(index + "/" + size);
                    // Only memory launches have captions to refresh after the title.
                    if (memoryBean == null || memoryBean.texts == null) {
                        return;
                    }
                    String content = memoryBean.texts.get(currentIndex);
                    // Empty captions leave the previous text on screen.
                    if (!TextUtils.isEmpty(content)) {
                        ExpressionUtil.getInstance(getApplicationContext()).render(contentTextView, content);
                    }
                    break;
                case MSG_SAVE_VIDEO:
                    // Saved copy goes to the download directory as videoName plus ".mp4"; a copy
                    // failure is logged with no user message.
                    String dest_path = NetworkUtil.getDownloadDir() + "/" + videoName +".mp4";
                    try {
                        FileHelper.copy(videoPath, dest_path);
                        ToastUtils.show(getApplicationContext(), R.string.VideoDownloadAct_downloadvideo_success);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.logException(BigImageActivity.class.getSimpleName(),"mHandler, SAVE_FILE error",e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds one page per pics entry, showing either a video thumbnail with size, length and
     * definition labels, or a zoomable photo loaded from chat storage, a local file or the
     * network.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Context context;
        /**
         * Per-position load flag and pixel size, read by isLoaded, widthOf and heightOf; a
         * position with no entry counts as not loaded with size 0.
         */
        HashMap<Integer, Boolean> flagMap = new HashMap<Integer, Boolean>();
        HashMap<Integer, Integer> widthMap = new HashMap<Integer, Integer>();
        HashMap<Integer, Integer> heightMap = new HashMap<Integer, Integer>();

        public ImagePagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public boolean isLoaded(int position) {
            Boolean loaded = flagMap.get(position);
            return loaded != null && loaded;
        }

        /**
         * 拿大图宽高用
         */
        public int widthOf(int position) {
            Integer width = widthMap.get(position);
            return width == null ? 0 : width;
        }
        public int heightOf(int position) {
            Integer height = heightMap.get(position);
            return height == null ? 0 : height;
        }

        @Override
        public int getCount() {
            // Reads the outer pics list on every call, so removing from pics without a new or
            // notified adapter leaves the pager inconsistent.
            return pics.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh holder and layout are inflated for every page; nothing is recycled between
            // positions.
            ViewHolder holder = new ViewHolder();
            View imageLayout = inflater.inflate(R.layout.big_image_item, null);
            holder.photoView = (PhotoView) imageLayout.findViewById(R.id.imgPicture);
            holder.photoView.b();
            holder.progress = (ProgressLayout) imageLayout.findViewById(R.id.proLoading);
            holder.videoThumb = (ImageView) imageLayout.findViewById(R.id.imgVideoThum);
            holder.videoIcon = imageLayout.findViewById(R.id.ly_video_icon);
            holder.videoLayout = (RelativeLayout) imageLayout.findViewById(R.id.rel_video);
            holder.playLayout = (RelativeLayout) imageLayout.findViewById(R.id.rel_play_view);
            holder.lengthText = (TextView) imageLayout.findViewById(R.id.text_video_length);
            holder.sizeText = (TextView) imageLayout.findViewById(R.id.text_video_size);
            holder.smallImage = (ImageView) imageLayout.findViewById(R.id.imageSmall);
            ProgressLayout progressLayout = holder.progress;
            // Listener gets this adapter, the position and the page's progress and small-image
            // views for the network loads below.
            BigImageLoadingListener callback = new BigImageLoadingListener(this,position, progressLayout, holder.smallImage,holder);
            holder.videoLayout.setVisibility(View.GONE);
            // Pages whose URL is a key in the memory's videoMap show a thumbnail and play icon
            // instead of the zoomable photo.
            if(memoryBean != null && memoryBean.videoMap != null && memoryBean.videoMap.get(pics.get(position))!=null){
                holder.photoView.setVisibility(View.GONE);
                holder.videoThumb.setVisibility(View.VISIBLE);
                holder.videoIcon.setVisibility(View.VISIBLE);
                imageLoader.displayImage(pics.get(position), holder.videoThumb, displayOptions,callback);
                LifeListParseBean.VideoInfo videoInfo = memoryBean.videoMap.get(pics.get(position));
                if (videoInfo != null) {
                    holder.videoLayout.setVisibility(View.VISIBLE);
                    String size = videoInfo.size;
                    String length = videoInfo.length;
                    String definition = videoInfo.original_definition;
                    showVideoDefinition(holder.playLayout,definition);
                    // Raw size and length strings are formatted for display; a null value shows as
                    // empty text.
                    holder.sizeText.setText(size == null ? "" : NetworkUtil.formatSize(Long.valueOf(size)));
                    holder.lengthText.setText(length == null ? "" : NetworkUtil.formatDuration(length));
                }
                holder.videoThumb.setOnClickListener(new VideoThumbClickListener(this));

                holder.videoIcon.setOnClickListener(new VideoIconClickListener(this));
            }else{
                holder.photoView.setVisibility(View.VISIBLE);
                holder.videoThumb.setVisibility(View.GONE);
                holder.videoIcon.setVisibility(View.GONE);

                holder.photoView.setOnClickListener(new PhotoClickListener(this));
                String pic = pics.get(position);
                // Chat pictures are always loaded through chatPics, whatever the pics entry says.
                if (fromChat) {
                    loadLocalImage(holder.photoView, holder.progress, position);
                } else if (!TextUtils.isEmpty(pic) && FileHelper.exists(pic)) {
                    // Existing local files are turned into a URI the image loader accepts and
                    // shown at once, so the progress view is hidden without waiting.
                    pic = UriPathUtils.toUri(pic);
                    imageLoader.displayImage(pic, holder.photoView, displayOptions);
                    progressLayout.setVisibility(View.GONE);
                } else {
                    String pic2 = null;
                    if (memoryBean != null && memoryBean.pics != null) {
                        pic2 = memoryBean.pics.get(position);
                    } else if (pic != null && pic.startsWith("http://")) {
                        pic2 = NetworkUtil.getThumbnailUrl(pic);
                    }
                    if (!TextUtils.isEmpty(pic2)) {
                        imageLoader.displayImage(pic2, holder.smallImage);
                    }
                    // Full image loads with the callback, which also receives the progress and
                    // preview views.
                    String imageUrl = appendMode ? NetworkUtil.getAppendedUrl(pic) : pic;
                    imageLoader.displayImage(imageUrl, holder.photoView, displayOptions, callback);
                }
            }

            LogUtil.info("instantiateItem(),position=" + position + ",isAppendOr=" + appendMode + ",pic=" + pics.get(position));
            container.addView(imageLayout);
            return imageLayout;
        }

        final void finishActivity() {
            BigImageActivity.this.finish();
            overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
        }

        /**
         * Local files are shown from the bitmap cache or decoded in the background at 640x960; a
         * missing file with a remote path is downloaded with its secret; with neither, a
         * placeholder image is shown.
         */
        private void loadLocalImage(PhotoView photoView, ProgressLayout progressLayout, int position) {
            //加载本地图片
            ImageShowBean item = chatPics.get(position);
            String filePath = item.localPath;
            String remotePath = item.remotePath;
            String secret = item.secret;
            LogUtil.verbose("item=" + item);
            if (filePath != null && new File(filePath).exists()) {
                // Progress is hidden before decoding starts, as the local file needs no download.
                progressLayout.setVisibility(View.GONE);
                Bitmap bitmap = ImageCache.getInstance().get(filePath);
                if (bitmap == null) {
                    new LoadLocalBigImageTask(BigImageActivity.this, filePath, photoView, progressLayout, 640, 960).execute(new Void[0]);
                } else {
                    photoView.setImageBitmap(bitmap);
                }
            } else if (remotePath != null) {
                new DownloadImageTask(BigImageActivity.this, remotePath, filePath, secret, photoView, progressLayout).execute();
            } else {
                photoView.setImageResource(R.drawable.all_noimg);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed from the container and discarded, since each position is inflated
            // anew.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page key returned by instantiateItem is the page view itself.
            return view == object;
        }

        class ViewHolder {
            PhotoView photoView;
            ImageView videoThumb;
            ProgressLayout progress;
            RelativeLayout videoLayout;
            RelativeLayout playLayout;//分辨率
            TextView lengthText;//视频长度
            TextView sizeText;//视频大小
            ImageView smallImage;
            View videoIcon;

            private ViewHolder() {}
        }
    }

    /**
     * Definition label is added only when the video reports a non-empty definition.
     */
    private void showVideoDefinition(RelativeLayout layout,String definition){
        if(!TextUtils.isEmpty(definition)){
            ViewUtils.showDefinitionLabel(this, layout, definition);
        }
    }

    /**
     * Removes the current page and its parallel memory entries, then rebuilds the pager; with one
     * or no pictures left the screen closes instead. The matching id is dropped from memoryIds and
     * the title is refreshed.
     */
    private void removeMemory(String _id) {
        if (TextUtils.isEmpty(_id)) {
            return;
        }
        if (pics != null && pics.size() > 1) {
            if(currentIndex < pics.size()){
                pics.remove(currentIndex);
                if (memoryBean != null) {
                    removeAt(memoryBean.texts, currentIndex);
                    removeAt(memoryBean.ridList, currentIndex);
                    removeAt(memoryBean.rtidList, currentIndex);
                    removeAt(memoryBean.rstyleList, currentIndex);
                }
            }
            // New adapter clears the old per-position load and size maps, which no longer match
            // the shifted positions.
            adapter = new ImagePagerAdapter(this);
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Removing the last page moves back to the first, e.g. 3 pictures at index 2 leave 2,
            // and index 2 is out of range so page 0 is shown.
            if (currentIndex >= pics.size()) {
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(currentIndex);
            }
        } else {
            finish();
            return;
        }
        // Removes only the first id that matches.
        for (int i = 0; i < memoryIds.size(); i++) {
            if (memoryIds.get(i).equals(_id)) {
                memoryIds.remove(i);
                LogUtil.infoWithTag("BabyMemoryBeanID", "delete success id:" + _id);
                break;
            }
        }
        // The literal 1 is MSG_UPDATE_PAGE, which recomputes the "n/total" title for the shrunken
        // list.
        handler.sendEmptyMessage(1);
    }

    /**
     * Removes an index from a parallel list only when the list exists and is long enough.
     */
    private static void removeAt(List<?> list, int index) {
        if (list != null && index < list.size()) {
            list.remove(index);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event is fed to the velocity tracker before the action switch, so ACTION_MOVE can
        // read a current vertical speed.
        trackVelocity(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = ev.getRawX();
                yDown = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                releaseTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = ev.getRawX();
                yMove = ev.getRawY();
                LogUtil.debug("xDown=" + xDown + " yDown=" + yDown + " xMove=" + xMove + " yMove=" + yMove);
                // Close test: first page, more than 220 px rightward, started within 30 px of the
                // left edge, under 100 px vertical drift and under 1000 px/s vertical speed. E.g.
                // down at x=10 and moved to x=250 gives dx=240 and closes.
                int dx = (int) (xMove - xDown);
                int dy = (int) (yMove - yDown);
                int yv = currentYVelocity();
                if (currentIndex == 0
                        && dx > MIN_SWIPE_DISTANCE
                        && xDown < EDGE_START_X
                        && dy < MAX_SWIPE_OFFSET_Y
                        && dy > -MAX_SWIPE_OFFSET_Y
                        && yv < MAX_VELOCITY) {
                    finish();
                }
                break;
        }
        // Events are always passed on, so the pager and photo views still get the gesture.
        return super.dispatchTouchEvent(ev);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * Speed is measured in pixels per second and returned as an absolute value, so upward and
     * downward motion are treated alike.
     */
    private int currentYVelocity() {
        velocityTracker.computeCurrentVelocity(MAX_VELOCITY);
        int yv = (int) velocityTracker.getYVelocity();
        return Math.abs(yv);
    }

    private float xDown;
    private float yDown;
    private float xMove;
    private float yMove;
    /**
     * Maximum vertical drift in pixels, either way, for a drag that closes the screen.
     */
    private static final int MAX_SWIPE_OFFSET_Y = 100;

    /**
     * Routes results by task id; the progress dialog shown by addPic is dismissed after either
     * request's success path and on every failure.
     */
    private class ResponseListener extends HttpCallback {

        @Override
        public void onSuccess(int taskId, String result) {
            switch (taskId) {
                case R.string.teacher_lifetime_delete:
                    MemoryBabyDeleteParseBean resultDelete = JsonUtils.fromJson(result, MemoryBabyDeleteParseBean.class);
                    if (resultDelete != null) {
                        // Non-zero errcode leaves the page in place and shows nothing.
                        if (resultDelete.errcode == 0) {
                            EventBus.post(resultDelete);
                            // Page is removed by the id the server returns, after the event is
                            // posted.
                            removeMemory(resultDelete.id);
                            ToastUtils.show(getApplicationContext(), R.string.delete_success);
                        }
                    } else {
                        return;
                    }
                    break;
                case R.string.teacher_lifetime_pic_add:
                    BaseBean resultAdd = JsonUtils.fromJson(result, BaseBean.class);
                    if (resultAdd != null && resultAdd.errcode == 0) {
                        ToastUtils.show(getApplicationContext(), R.string.bigimage_addpic_success);
                        // Flags the user home screen to reload, and re-enables the add button
                        // disabled in onClick.
                        UserHomeFragment.needRefresh = true;//更新我的界面数据
                        BigImageActivity.this.addBtn.setEnabled(true);
                    }
                    break;
            }
            ProgressDialogUtil.dismiss();
        }

        @Override
        public void onFailure(int taskId, Throwable cause) {
            ProgressDialogUtil.dismiss();
        }
    }

    /**
     * With isDownload and a cached file, the copy is made on the handler; with isDownload, or no
     * cached file, VideoDownloadAct is opened (request 888); otherwise the cached file plays
     * locally.
     */
    private void playVideo(boolean isDownload) {
        if(memoryBean != null && memoryBean.videoMap != null){
            LifeListParseBean.VideoInfo videoInfo = memoryBean.videoMap.get(pics.get(currentIndex));
            String definition = "";
            if(videoInfo != null){
                String video_url = videoInfo.data; //视频路径
                definition = videoInfo.original_definition; //分辨率
                // Keeps the last 20 characters of the URL as the file name, e.g. a 35-character
                // URL gives substring(15); shorter URLs are used whole.
                int index = video_url.length() <= 20 ? 0 : video_url.length() - 20;
                videoName = video_url.substring(index);
                videoPath = NetworkUtil.getVideoDir()+ "/" + videoName;
            }
            if (isDownload || !FileHelper.exists(videoPath)) {
                if(isDownload && FileHelper.exists(videoPath)){
                    handler.sendEmptyMessage(MSG_SAVE_VIDEO);
                }else{
                    //去下载
                    Intent intent = new Intent(this, VideoDownloadAct.class);
                    intent.putExtra("from", 3);
                    intent.putExtra("ishuati", true);
                    intent.putExtra("canshare", true);
                    intent.putExtra("download",isDownload);
                    intent.putExtra("isBigImageAct",true);
                    // Memory id for the current page, or null when no id list was passed.
                    intent.putExtra("memoryId",memoryIds != null ? memoryIds.get(currentIndex) : null);

                    // Detail bean copies the memory's timeline fields and the page's video data
                    // for the download screen.
                    ClassChatDetailBean detailBean = new ClassChatDetailBean();
                    detailBean.timelineid = memoryBean.rtid;
                    detailBean.unique_id = memoryBean.unique_id;
                    detailBean.style = memoryBean.rstyle;
                    detailBean.content = memoryBean.rtext;
                    detailBean.video_thum = pics.get(currentIndex);
                    if(videoInfo != null){
                        detailBean.video_url = videoInfo.data;
                        detailBean.video_size = videoInfo.size;
                        detailBean.video_length = videoInfo.length;
                        detailBean.video_status = videoInfo.status;
                    }

                    intent.putExtra("video_definition", definition);
                    intent.putExtra("bean", detailBean);
                    startActivityForResult(intent, 888);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this, BabyVideoPlayActivity.class);
                // Cached file path is passed under both "pathVideo" and "path", with online
                // playback off and autostart on.
                intent.putExtra("pathVideo",videoPath);
                intent.putExtra("isOnLine",false);
                intent.putExtra("path",videoPath);
                intent.putExtra("isRecordEnter",false);
                intent.putExtra("canshare",false);
                intent.putExtra("autostart",true);
                intent.putExtra("video_definition", definition);
                IntentUtils.startActivity(this, intent);
            }
        }
    }
}
