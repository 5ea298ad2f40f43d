/*
 * Shows a swipeable pager of pictures whose state lives in a BigImagePresenter held in `data`: the
 * URL list, the current position, the optional memory bean and its per-picture lists. The activity
 * implements BigImageView, so the presenter calls back into it to build the adapter, set the title
 * and buttons, show toasts and start other screens. Page changes write the new position into
 * `data` and send message 1 to MainHandler, which redraws the "n/total" title and caption. Sharing
 * renders a watermarked copy on a background thread. Deleting a memory trims the parallel lists
 * and rebuilds the pager, and a right swipe from the left edge on the first picture closes the
 * screen.
 */
package com.ralvodor.bigimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.LifetimePicAddEvent;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassChatDetailActivity;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.teacher.activity.TopicDetailActivity;
import com.ralvodor.tracker.traffic.TrafficStats;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.IconTextBuilder;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.activity.VideoDownloadAct;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.HackyViewPager;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.WaterMarkView;
import com.ralvodor.view.dialog.ListDialog;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BigImageActivity extends FrameBaseActivity implements BigImageView {

    /**
     * Presenter shared with BigImagePagerAdapter and MainHandler; its currentPosition is the one
     * index used for the title, caption, sharing, the more menu and deletion, so every path that
     * changes the page must update it.
     */
    BigImagePresenter data;

    private View backBtn;

    private View shareBtn;

    private View moreBtn;

    private View addBtn;

    private HackyViewPager viewPager;

    private BigImagePagerAdapter adapter;

    private ImageLoader imageLoader;

    private TextView titleView;

    private TextViewConsume contentView;

    /**
     * MainHandler created in processBiz; it also runs the delayed bar animations, and onDestroy
     * clears every pending callback and message on it.
     */
    private Handler handler;

    /**
     * Obtained lazily on the first event of a gesture and recycled on ACTION_UP, so it only spans
     * one touch sequence.
     */
    private VelocityTracker velocityTracker;

    /**
     * Built once on first use and then reused, so its items come from the mode passed on that
     * first call.
     */
    private ListDialog detailDialog;

    private ListDialog downloadDialog;

    private RelativeLayout topLayout, bottomLayout;

    private LinearLayout buttonsLayout;

    private View topMoreBtn;

    // 是否做了翻页操作
    private boolean isPageChanging = false;

    // 这次交互手指移动点位置X坐标
    private float moveX;
    // 这次交互手指移动点位置Y坐标
    private float moveY;
    // 这次交互手指按下点位置X坐标
    private float downX;
    // 这次交互手指按下点位置Y坐标
    private float downY;

    /**
     * Edge-swipe thresholds in raw pixels: the finger must move more than 220 px right, start
     * within 30 px of the left edge and drift less than 100 px up or down.
     */
    private final static int SWIPE_MIN_DISTANCE = 220;
    private final static int EDGE_MAX_X = 30;
    private final static int SWIPE_MAX_VERTICAL = 100;
    /**
     * Used twice: as the unit for computeCurrentVelocity (1000 ms, so pixels per second) and as
     * the vertical speed limit for the edge swipe.
     */
    private static final int VELOCITY_UNITS = 1000;
    /**
     * Traffic reading taken in findViewById; onDestroy subtracts it to get the traffic used while
     * this screen was open.
     */
    long startTraffic;// 流量相关变量

    @Override
    protected void loadLayout() {
        this.canSetStatusBarFontColor = false;
        // Entry transition uses the same animation pair that closeWithResult and onViewClick use
        // on exit.
        overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
        setContentView(R.layout.bigimage);
    }

    @Override
    protected void findViewById() {
        setStatusBarRescoure(R.color.black);
        titleView = (TextView) findViewById(R.id.txt_title);
        viewPager = (HackyViewPager) findViewById(R.id.hackyViewPager);
        // The caption, top bar and back-button resources come from the com.ralvodor.wallet R
        // class, while the other views use this module's R class.
        contentView = (TextViewConsume) findViewById(com.ralvodor.wallet.R.id.text_content);
        topLayout = (RelativeLayout) findViewById(com.ralvodor.wallet.R.id.rel_top);
        bottomLayout = (RelativeLayout) findViewById(R.id.rel_bottom);
        buttonsLayout = (LinearLayout) findViewById(R.id.lin_buttons);
        topMoreBtn = findViewById(R.id.btn_top_more);

        backBtn = findViewById(R.id.img_back);
        shareBtn = findViewById(R.id.text_share_btn);
        addBtn = findViewById(R.id.text_add_btn);
        moreBtn = findViewById(R.id.text_more_btn);
        // The same colour selector and back_text_left dimension are applied to the share, add and
        // more buttons so the three render alike.
        ColorStateList tcsl = ContextCompat.getColorStateList(this, R.drawable.selector_color_lightgray);
        float left = getResources().getDimension(com.ralvodor.wallet.R.dimen.back_text_left);
        IconTextBuilder ncBack = new IconTextBuilder(backBtn);
        ncBack.setIconText("U", com.ralvodor.wallet.R.string.back).apply(null);
        IconTextBuilder ncBtn = new IconTextBuilder(shareBtn);
        ncBtn.setIconText("V", com.ralvodor.wallet.R.string.share).setTextColors(tcsl, tcsl).setSize(0, left, left).apply(null);
        ncBtn = new IconTextBuilder(addBtn);
        ncBtn.setIconText("^", R.string.bigimage_add).setTextColors(tcsl, tcsl).setSize(0, left, left).apply(null);
        ncBtn = new IconTextBuilder(moreBtn);
        ncBtn.setIconText("t", com.ralvodor.wallet.R.string.more).setTextColors(tcsl, tcsl).setSize(0, left, left).apply(null);

        // back文字颜色改为白色
        TextView text_back = (TextView) mFindViewById(backBtn, com.ralvodor.wallet.R.id.text_back);
        // mFindViewById looks inside backBtn, so the text view recoloured here is the label inside
        // the back button, not a separate view.
        text_back.setTextColor(getColorById(com.ralvodor.wallet.R.color.white));
        // 获取当前流量
        startTraffic = TrafficStats.getTraffic(this);

    }

    @Override
    protected void setListener() {
        // Swipe-back finishes with a right-exit animation and sets no result, unlike
        // closeWithResult, which sets 999.
        mSwipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                finish();
                BigImageActivity.this.overridePendingTransition(0, R.anim.anim_actvity_right_exit);
            }
        });
        shareBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        topMoreBtn.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // Reset on every scroll state change.
                isPageChanging = false;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The new position is stored before message 1 is sent, because the handler reads
                // data.currentPosition to build the title and pick the text.
                data.currentPosition = position;
                handler.sendEmptyMessage(1);
                data.mode ++;
            }
        });
    }

    @Override
    protected void processBiz() {
        // Order matters: the handler must exist before applyIntentState posts to it, and
        // applyIntentState reads presenter flags only after handleIntent has processed the intent.
        data = new BigImagePresenter(this);
        handler = new MainHandler(this);
        // Both bars start hidden so applyIntentState can slide them in.
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        data.handleIntent(intent);
        applyIntentState(intent);
    }

    /**
     * When add is enabled and the intent is not from the H5 viewer, the bottom bar slides up after
     * 400 ms over 300 ms. When save is enabled, the top bar slides down the same way. Otherwise
     * each bar stays gone.
     */
    private void applyIntentState(Intent intent) {
        boolean isH5ImgViewer = intent.getBooleanExtra("H5_IMG_VIEWER", false);
        if (data.addEnabled && !isH5ImgViewer) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Y goes from one own-height (1) down to 0, so the bar rises from below its
                    // final place.
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
                            0);
                    animation.setDuration(300);
                    bottomLayout.startAnimation(animation);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }, 400);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        if (data.saveEnabled) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Y goes from -1 to 0, so the top bar drops in from above.
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF,
                            0);
                    animation.setDuration(300);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The tip popup anchored on the add button appears only outside topic
                            // and baby-memory views, and only if the bottom bar is showing. Both
                            // bars start after the same 400 ms delay, so the bottom bar is already
                            // visible by the time this runs if it was going to be.
                            if (!data.isHuati && !data.fromBabyMemory) {
                                if (bottomLayout.getVisibility() == View.VISIBLE) {
                                    data.showTipPopup(addBtn);
                                }
                            }
                        }
                    });
                    topLayout.startAnimation(animation);
                    topLayout.setVisibility(View.VISIBLE);
                }
            }, 400);
        } else {
            topLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Both more buttons share one path. The tracking codes passed to trackKinderViewPic are 3
        // for more, 2 for share and 4 for the more dialog without a memory bean.
        switch (v.getId()) {
            case R.id.btn_top_more:
            case R.id.text_more_btn:
                UmengEventTracker.getInstance().trackKinderViewPic(this, 3);
                onMoreClick();
                break;
            case R.id.img_back:
                closeWithResult();
                break;
            case R.id.text_add_btn:
                data.startSave(adapter);
                break;
            case R.id.text_share_btn:
                UmengEventTracker.getInstance().trackKinderViewPic(this, 2);
                shareImage();
                break;
        }
    }


    @SuppressLint("StaticFieldLeak")
    private void shareImage() {
        final BigImageActivity activity = this;
        new AsyncTask<String, Integer, String>() {
            String imagePath;

            @Override
            protected String doInBackground(String... params) {
                try {
                    Bitmap cache = ImageLoadHelper.getBitmap(activity, imagePath);
                    return saveWatermarkedImage(activity, cache);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return imagePath;
                }
            }

            protected void onPreExecute() {
                // Captured before the background work starts, so a page change during processing
                // does not change which picture is shared.
                imagePath = data.picUrls.get(data.currentPosition);
                ProgressDialogUtil.show(activity, "正在处理，请稍候...", false);
            }

            protected void onPostExecute(String path) {
                shareResult(path);
            }

            protected void shareResult(String path) {
                // An empty path means saveWatermarkedImage found no kindergarten skin, so the
                // unmodified image path is shared instead.
                if (!TextUtils.isEmpty(path)) {
                    shareWithPath(path);
                } else {
                    shareWithPath(imagePath);
                }
                // The progress dialog is dismissed after sharing on both branches.
                ProgressDialogUtil.dismiss();
            }

        }.execute();
    }

    /**
     * Scales the picture to the screen width minus 20 dp and keeps its aspect ratio. It draws the
     * picture, logo and kindergarten name into an RGB_565 bitmap and saves it as a PNG named by
     * the current millis. It recycles `origin`, so the caller must not use that bitmap afterwards.
     */
    private String saveWatermarkedImage(Context context, Bitmap origin) throws Exception, OutOfMemoryError {
        KindergartenStyleBean mStyle = SkinManager.getKindergartenStyle(context);
        // 未启用专属皮肤
        if ( mStyle == null){
            return  "";
        }
        String dirPath = StorageUtils.getImageDir();
        String savedPath = dirPath + "/" + System.currentTimeMillis() + ".png";
        Bitmap watermarkBitmap = BitmapFactory.decodeFile(mStyle.timelineBrandLogoLocalPath);
        String watermarkText = KindergartenDataManager.getInstance().getCurrentKindergartenName();
        int w = DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 20);
        // Multiply first to keep precision in integer maths: a 1000x750 picture on a 1080 px
        // screen with 20 dp = 60 px gives w = 1020 and h = 750 * 1020 / 1000 = 765.
        int h = origin.getHeight() * w / origin.getWidth();
        Bitmap canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(canvasBitmap);
        final WaterMarkView.WaterMarkDrawable wmDrawable = new WaterMarkView.WaterMarkDrawable(context, origin, watermarkBitmap);
        wmDrawable.text = watermarkText;
        wmDrawable.setBounds(0, 0, w, h);
        wmDrawable.draw(canvas);
        File saved = BitmapUtil.saveBitmap(savedPath, canvasBitmap, true);
        origin.recycle();
        canvasBitmap.recycle();
        // If saveBitmap returns null, the intended path is returned anyway, so the caller always
        // gets a non-empty path here.
        return saved != null ? saved.getAbsolutePath() : savedPath;
    }

    private void shareWithPath(String path) {
        // Memory pictures are shared with the presenter's uniqueId, the current position and the
        // bean's rtid. All other pictures use the default share.
        if (data.memoryBean != null) {
            ShareUtil.share(this, getString(R.string.share_img_text), path, "", data.uniqueId, 8, data.currentPosition, true, "",
                    data.memoryBean.rtid);
        } else {
            ShareUtil.shareWithDefaults(this, path, false);
        }
    }

    /**
     * 点击更多
     */
    private void onMoreClick() {
        if (data.memoryBean != null) {
            // rtidList is indexed in parallel with picUrls. An empty or "0" rtid gets the
            // download/delete dialog, and any other value gets the dialog that also offers the
            // detail view.
            String rtid = data.memoryBean.rtidList.get(data.currentPosition);
            if (TextUtils.isEmpty(rtid) || TextUtils.equals("0", rtid)) {
                showDownloadDialog();
            } else {
                showMoreDialog(1);
            }
        } else {
            UmengEventTracker.getInstance().trackKinderViewPic(this, 4);
            showMoreDialog(0);
        }
    }

    private void showDownloadDialog() {
        // Built once and kept; addDialog registers it with the base activity only on creation.
        if (downloadDialog == null) {
            ArrayList<String> list = new ArrayList<String>();
            downloadDialog = new ListDialog(this);
            list.add(getString(R.string.bigimage_download));
            list.add(getString(com.ralvodor.wallet.R.string.delete));
            ListDialog.ItemClickListener singleListener = new ListDialog.ItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // Positions follow the order of the list above: 0 downloads the current
                    // picture, 1 deletes the current memory.
                    switch (position) {
                        case 0:
                            data.saveToLocal();
                            break;
                        case 1:
                            data.deleteCurrentMemory();
                            break;
                        default:
                            break;
                    }
                }
            };
            downloadDialog.setItems(list);
            downloadDialog.setOnItemClickListener(singleListener);
            addDialog(downloadDialog);
        }
        if (downloadDialog != null) {
            downloadDialog.show();
        }
    }

    private void showMoreDialog(int mode) {
        switch (mode) {
            case 0:
                if (detailDialog == null) {
                    detailDialog = new ListDialog(this);
                    // Mode 0 offers only download, at position 0.
                    ArrayList<String> list = new ArrayList<>(1);
                    list.add(getString(R.string.bigimage_download));
                    detailDialog.setItems(list);
                    ListDialog.ItemClickListener singleListener = new ListDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            switch (position) {
                                case 0:
                                    data.saveToLocal();
                                    break;
                            }
                        }
                    };
                    detailDialog.setOnItemClickListener(singleListener);
                }
                break;
            case 1:

                if (detailDialog == null) {
                    ArrayList<String> list = new ArrayList<>(3);
                    detailDialog = new ListDialog(this);
                    // Items are added in the order detail, download, delete, which matches switch
                    // positions 0, 1 and 2 even though the listener is created between the adds.
                    list.add(getString(R.string.bigimage_todetail));
                    ListDialog.ItemClickListener singleListener = new ListDialog.ItemClickListener() {

                        @Override
                        public void onItemClick(View view, int position) {
                            switch (position) {
                                case 0:
                                    data.openClassChatDetail();
                                    break;
                                case 1:
                                    data.saveToLocal();
                                    break;
                                case 2:
                                    data.deleteCurrentMemory();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    list.add(getString(R.string.bigimage_download));
                    list.add(getString(com.ralvodor.wallet.R.string.delete));
                    detailDialog.setItems(list);
                    detailDialog.setOnItemClickListener(singleListener);
                }

                break;
        }

        if (detailDialog != null) {
            // addDialog runs on every show here, unlike showDownloadDialog, which registers only
            // once.
            addDialog(detailDialog);
            detailDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent requestBody) {
        // Result 5001 with a non-empty memoryId removes that memory from the pager. Any result
        // that has data is also passed to UMShareAPI so share callbacks complete.
        if (resultCode == 5001) {
            if (requestBody != null && !TextUtils.isEmpty(requestBody.getStringExtra("memoryId"))) {
                removeMemory(requestBody.getStringExtra("memoryId"));
            }
        }
        if (requestBody != null) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, requestBody);
        }
    }

    @Override
    protected void onDestroy() {
        // Computed before super.onDestroy and reported only when positive, so zero or a counter
        // reset sends nothing.
        long realTraffic = TrafficStats.getTraffic(this) - startTraffic;
        if (realTraffic > 0) {
            HashMap<String, String> eventArgs = new HashMap<String, String>();
            eventArgs.put("trafficvalue", realTraffic + "");
            UmengUtils.onEvent(this, getString(R.string.event_bigimage_download_traffic), eventArgs);
        }
        super.onDestroy();

        if (handler != null) {
            // Clears the pending 400 ms bar animations and queued messages so none of them touch
            // views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        UmengEventTracker.getInstance().mediaEnabled = 0;
        UMShareAPI.get(this).release();
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    private void closeWithResult() {
        // Result 999 is set only on the back button and back press; swipe-back, the edge swipe and
        // onViewClick finish without it.
        setResult(999);
        finish();
        overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
    }

    @Override
    public void initImageloaderOption() {
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void initAdapter(int position) {
        // Called by the presenter; a limit of 3 keeps up to three pages on each side of the
        // current one alive.
        adapter = new BigImagePagerAdapter(this, data);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(position);
    }

    @Override
    public void sendHandlerMessage(int what) {
        // Lets the presenter trigger MainHandler work: 1 refreshes the title and caption, 2 copies
        // the cached video.
        handler.sendEmptyMessage(what);
    }

    @Override
    public void setTextViewTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setTextAddBtnStatus(int visible) {
        addBtn.setVisibility(visible);
    }

    @Override
    public void setTextContentStatus(int visible) {
        contentView.setVisibility(visible);
    }

    @Override
    public void setTextContent(String s) {
        contentView.setText(s);
    }

    @Override
    public void setExpression() {
        ExpressionUtil.getInstance(getApplicationContext()).setExpressionText(contentView, contentView.getText());
    }

    @Override
    public void btnTopMoreStatus(int visible) {
        topMoreBtn.setVisibility(visible);
    }

    @Override
    public void showDefaultToastCenter(int type) {
        switch (type) {
            case 1:// 添加成功
                ToastUtils.show(R.string.bigimage_add_success);
                break;
            case 2:
                ToastUtils.showCenter(getString(R.string.bigimage_save_success, "/sdcard/DCIM/Camera/"));
                break;
            case 3:
                ToastUtils.show(R.string.bigimage_save_fail);
                break;
        }

    }

    @Override
    public void onViewClick() {
        // Closes without setting a result.
        finish();
        overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
    }

    @Override
    public void setTextAddBtnEnabled(boolean bool) {
        addBtn.setEnabled(bool);
    }

    @Override
    public void startHuatiClassChatDetailActivity(Intent detailIntent) {
        detailIntent.setClass(this, TopicDetailActivity.class);
        startActivity(detailIntent);
    }

    @Override
    public void startClassChatDetailActivity(Intent detailIntent) {
        detailIntent.setClass(this, ClassChatDetailActivity.class);
        startActivity(detailIntent);
    }

    @Override
    public void startVideoPlay(Intent intent) {
        intent.setClass(this, BabyVideoPlayActivity.class);
        IntentUtils.startActivity(this, intent);
    }

    @Override
    public void lifetimePicAdd() {
        ToastUtils.show(R.string.bigimage_addpic_success);
        EventBus.post(new LifetimePicAddEvent());
        // Re-enables the add button, which the presenter can disable through setTextAddBtnEnabled
        // while a request runs.
        addBtn.setEnabled(true);
    }

    @Override
    public void responseLifetimeDelete(MemoryBabyDeleteParseBean bean) {
        // The delete bean is posted on the EventBus before the local removal, and bean.id selects
        // the memoryIds entry to drop.
        EventBus.post(bean);
        removeMemory(bean.id);
        ToastUtils.show(com.ralvodor.wallet.R.string.delete_success);
    }

    @Override
    public void startVideoDownloadAct(Intent intent) {
        intent.setClass(this, VideoDownloadAct.class);
        // Request code 888; onActivityResult only checks the result code 5001, not this request
        // code.
        startActivityForResult(intent, 888);
    }

    /**
     * Message 1 refreshes the "n/total" title and caption for data.currentPosition. Message 2 copies the
     * cached video into the video directory.
     */
    private class MainHandler extends Handler {

        /**
         * Messages are dropped once the referenced context is gone.
         */
        private WeakReference<Context> contextRef;

        public MainHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    addBtn.setEnabled(true);
                    // With 5 pictures and position 2 the title is "3/5". With one picture it is
                    // "1/1" and the position is forced to 0. With none it is "0/0".
                    int total = data.picUrls.size();
                    int currentIndex;
                    if (total > 1) {
                        currentIndex = data.currentPosition + 1;
                    } else {
                        currentIndex = total;
                    }
                    data.currentPosition = total > 1 ? data.currentPosition : 0;
                    titleView.setText(currentIndex + "/" + total);
                    if (data.memoryBean != null && data.memoryBean.texts != null) {

                        // texts is indexed by the same position as picUrls. An empty entry clears
                        // contentView and returns.
                        String text = data.memoryBean.texts.get(data.currentPosition);

                        if (TextUtils.isEmpty(text)) {
                            contentView.setText("");
                            return;
                        }
                        // Converts expression codes in the caption into their rendered form inside
                        // contentView.
                        ExpressionUtil.getInstance(getApplicationContext()).setExpressionText(contentView, text);
                    }
                    break;
                case 2:
                    // 将缓存的视频文件复制到视频目录
                    String path = StorageUtils.getVideoDir() + "/" + data.videoFileName + ".mp4";
                    try {
                        // Copies from data.videoPath. An IOException is logged and shows the
                        // save-fail toast instead of success.
                        FileUtil.copyFileByChannel(data.videoPath, path);
                        ToastUtils.show(R.string.VideoDownloadAct_downloadvideo_success);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.e(BigImageActivity.class.getSimpleName(),
                                "mHandler, SAVE_FILE error=" + e.toString());
                        ToastUtils.show(R.string.bigimage_save_fail);
                    }
                    break;
            }
        }
    }

    /**
     * Watches every touch before the children get it and never consumes it; the event always goes
     * on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The tracker gets the event first, so the velocity read on ACTION_MOVE includes this
        // event.
        trackTouch(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getRawX();
                moveY = event.getRawY();
                LogUtil.d("xDown=" + downX + " yDown=" + downY + " xMove=" + moveX + " yMove=" + moveY);
                int xGap = (int) (moveX - downX);
                int yGap = (int) (moveY - downY);
                int velocity = getYVelocity();
                // Example: down at x=10 and a move to x=250 with 40 px of vertical drift at 600
                // px/s gives xGap 240, so the screen finishes. Starting at x=40 would not, because
                // 40 is not under 30.
                if (data.currentPosition == 0 && xGap > SWIPE_MIN_DISTANCE && downX < EDGE_MAX_X && yGap < SWIPE_MAX_VERTICAL
                        && yGap > -SWIPE_MAX_VERTICAL && velocity < VELOCITY_UNITS) {
                    // 在第一张图时从左边缘水平右划，且纵向速度不大，则关闭页面
                    finish();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releases the tracker; the next event obtains a new one through trackTouch.
                recycleTracker();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 创建VelocityTracker
     * 在onTouch事件中，并向其中添加事件
     */
    private void trackTouch(MotionEvent event) {
        if (null == velocityTracker) {
            // 在用户开始滑动的时候创建VelocityTracker实例
            velocityTracker = VelocityTracker.obtain();
        }
        // 将用户的滑动事件添加给velocityTrack
        velocityTracker.addMovement(event);
    }

    private void recycleTracker() {
        // 回收VelocityTracker
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private int getYVelocity() {
        // 在获取最大速度或者其他滑动速度之前，需要对速度的单位进行设定
        // 以下以每秒钟1000个像素为例
        velocityTracker.computeCurrentVelocity(VELOCITY_UNITS);
        // 获得Y方向的速度
        int yVelocity = (int) velocityTracker.getYVelocity();
        // Absolute value, so fast upward and downward motion are both measured against the same
        // limit.
        return Math.abs(yVelocity);
    }

    /**
     * With more than one picture, drops the current entry from picUrls and the bean's parallel
     * lists, then rebuilds the pager and clamps the position. It removes the id from memoryIds and
     * refreshes the title through message 1. With one picture or fewer it finishes instead.
     * Example: 3 pictures, deleting index 2 leaves 2, so 2 >= 2 resets the position to 0. Deleting
     * index 1 keeps position 1, which now shows the former third picture.
     */
    private void removeMemory(String id) {

        if (TextUtils.isEmpty(id)) {
            return;
        }

        if (data.picUrls != null && data.picUrls.size() > 1) {
            if (data.currentPosition < data.picUrls.size()) {
                data.picUrls.remove(data.currentPosition);
                if (data.memoryBean != null) {
                    removeAt(data.memoryBean.texts, data.currentPosition);
                    removeAt(data.memoryBean.rtidList, data.currentPosition);
                    removeAt(data.memoryBean.rstyleList, data.currentPosition);
                }
            }
            // A fresh adapter is set, so every page is rebuilt from the shortened lists.
            adapter = new BigImagePagerAdapter(this, data);
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (data.currentPosition >= data.picUrls.size()) {
                data.currentPosition = 0;
                viewPager.setCurrentItem(0);
            } else {
                viewPager.setCurrentItem(data.currentPosition);
            }
            for (int i = 0; i < data.memoryIds.size(); i++) {
                // Only the first matching id is removed; the break stops the loop right after the
                // removal.
                if (data.memoryIds.get(i).equals(id)) {
                    data.memoryIds.remove(i);
                    LogUtil.i("BabyMemoryBeanID", "delete success id:" + id);
                    break;
                }
            }

            handler.sendEmptyMessage(1);
        } else {
            finish();
        }
    }

    private static void removeAt(List<?> list, int index) {
        // A null list or an index past its end is ignored, so bean lists shorter than picUrls are
        // left as they are.
        if (list != null && index < list.size()) {
            list.remove(index);
        }
    }

}
