/*
 * Runs the screen where a teacher composes a post of text plus selected images and at most one
 * video, with the kind of post chosen by the PUBLISH_TYPE intent extra and topic posts using
 * separate title and content fields. The views bound in findViewById are used by setListener and
 * processBiz, so binding has to come first. Media comes back from MediaSelectActivity under
 * request code 888, or arrives as a VideoSelectEvent, and always lands in the shared selectedMedia
 * list. A commit goes through submitPublish, buildContentAndSubmit and uploadContent to
 * upLoadServer. Text-only posts are sent straight over HTTP and handled by ResponseHandler, while
 * posts with media are packed into a ChatdetailPublish and handed to PublishService. The mode
 * field tracks whether the keyboard, the expression panel or neither is showing.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.LikeBean;
import com.ralvodor.bean.PublishDetailbean;
import com.ralvodor.bean.PublishDongtaiDetail;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.event.VideoSelectEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaLoader;
import com.ralvodor.module.integral.util.TaskRewardUtils;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.publish.PublishService;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ConnectivityUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.google.gson.Gson;
import com.lantemex.ImageLoadHelper;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Every clickable view registered in setListener sends its clicks to onClick, which dispatches on
 * the view id.
 */
public class PublishActivity extends FrameBaseActivity implements View.OnClickListener {

    // navi
    private TextView titleText;
    private View cancelView;
    private Button commitButton;

    /**
     * Limited to 1000 characters in findViewById and shown for every publish type except topic,
     * which uses huatiContentEdit instead.
     */
    private EditText contentEdit; // 内容输入框
    private ViewPager expressionPager;
    private LinearLayout expressionPoints;
    private LinearLayout huatiLayout; // 话题内容布局
    private EditText titleEdit; // 标题输入框
    private EditText huatiContentEdit; // 话题内容输入框

    private View mediaButtons;
    private View imageAddLayout;
    private View imageEmptyView;
    private View imageSelectView;
    private TextFont imageAddIcon;
    private TextView imageEmptyText;
    private TextView imageSelectText;
    private RoundedCornerImageView imageThumb;

    private View videoAddLayout;
    private View videoEmptyView;
    private View videoSelectView;
    private TextFont videoAddIcon;
    private TextView videoEmptyText;
    private TextView videoSelectText;
    private RoundedCornerImageView videoThumb;
    /**
     * Formatted size of the last video attached through attachVideo.
     */
    public String strVideoSize;
    /**
     * Duration text of the last video attached through attachVideo.
     */
    public String strVideoTime;

    private View exchangeView; // 表情工具容器
    private View toolChangeView; // 表情工具-关闭项
    private TextFont expressionIcon;

    /**
     * Commit button text colour while canCommit is false; updateCommitState switches between this
     * and COLOR_ENABLED.
     */
    private static final int COLOR_DISABLED = 0xffb4b5b6;
    private static final int COLOR_ENABLED = 0xff636566;

    /**
     * Recomputed by updateCommitState on every text change and media change; submitPublish goes on
     * to upload only when this is true.
     */
    private boolean canCommit = false;
    /**
     * Read from the intent and possibly replaced by restoreDraft; processBiz maps it to
     * publishStyle and the title text.
     */
    private String publishType; // 发布类型
    /**
     * Stays null when publishType matches none of the five known types; "5" switches submitPublish
     * and upLoadServer to the topic fields and requests.
     */
    private String publishStyle; // 动态1、通知2、作业3、食谱4、话题5
    private String publishText; // 发言内容
    /**
     * Its plate_id is sent as plate_id for a direct topic post, and stored as both timelineid and
     * classid when a topic goes to PublishService.
     */
    private TopicListParseBean.Info topicInfo; // 话题所属话题id
    private CheckinClassBean checkinBean; // 联系人所属class id，kindergartenname等
    private String huatiTitle; // 话题标题

    /**
     * When non-null, the cancel button shows the previous-step label and exitPage hands a draft
     * back to the caller instead of asking to discard; uploadContent fills it from checkinBean
     * when it is empty and no topic is set.
     */
    private String checkinIds;//多个kid发布时传入的签到id
    private String preventKid;//班级中需要屏蔽的kid
    /**
     * Loaded from SharedPrefs in processBiz; a non-empty value sends a text-only post to the
     * multi-recipient endpoint with checkinids and kid, and becomes pKid on a queued post.
     */
    private String groupKid = "";//分组发布小朋友的kid
    /**
     * Draft passed in by the caller under the PublishDetailbean extra; only read by restoreDraft.
     */
    private PublishDetailbean detailBean;
    private ExpressionPagerAdapter expressionAdapter;
    private ExpressionUtil expressionUtil;
    private DialogConfirmBean tipDialog;//空间不足时的提示框
    private DialogConfirmBean videoLimitDialog; // 上传文件大小超过限制时提示弹窗
    private DialogConfirmBean giveUpDialog; // 放弃发布的提示弹窗
    /**
     * When non-null, a commit sets sendNow, and saveToOutbox overwrites the existing outbox slot
     * instead of appending a new one.
     */
    private ChatdetailPublish outboxPublish; // 要发送的草稿箱数据

    /**
     * 0 means both keyboard and expression panel are closed, 1 means keyboard, 2 means expression
     * panel; the title field sets -1, which matches no case in setMode and so only hides the
     * panels.
     */
    private int mode = 0;
    private static final int MSG_UPDATE_CURSOR = 300; // 将光标移到内容末尾
    private static final int MSG_UPDATE_CURSOR_DELAYED = 301; // 同上
    /**
     * This is cleared by ACTION_MOVE and restored by ACTION_UP or ACTION_CANCEL.
     */
    boolean touchActive = true; // 滑动后抬起前不切换到键盘模式

    /**
     * Holds images and videos together, told apart by isVideo; image count is always derived as
     * size minus video count. restoreDraft replaces the list object, while onActivityResult
     * refills it in place.
     */
    private ArrayList<Image> selectedMedia = new ArrayList<>();

    /**
     * One shared callback for every direct HTTP request; it tells requests apart by the string
     * resource id passed as what.
     */
    private HttpCallback apiCallback = new ResponseHandler();
    /**
     * Reset to 50 in processBiz and lowered to 9 for topic posts; sent to the picker as
     * select_image_max and shown in the empty-tile hint.
     */
    private int maxImageCount = 50;
    /**
     * Sent to the video picker as select_video_max; attachVideo also keeps at most one video by
     * replacing any earlier one.
     */
    private int maxVideoCount = 1;
    private boolean draftSaved = false; // true=已提交，onDestroy()时不删除temp文件

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CURSOR_DELAYED:
                case MSG_UPDATE_CURSOR:
                    contentEdit.setSelection(contentEdit.getText().length());
                    refreshAll();
                    break;
            }
        }
    };
    /**
     * Serialises the ChatdetailPublish stored in SharedPrefs by saveToOutbox.
     */
    private Gson gson = new Gson();
    /**
     * Zero-based index of the draft being edited; saveToOutbox writes to slot outboxPublishId + 1,
     * so an id of 2 writes to OUTBOX_DETAIL_KEY + "3".
     */
    private int outboxPublishId = -1; // 编辑草稿箱数据时，记录当前编辑的条目id
    /**
     * Chooses in upLoadServer between saveToOutbox and starting PublishService directly; set by a
     * commit when outboxPublish exists and by the first button of the size-limit dialog.
     */
    private boolean sendNow = false; // true时存入草稿箱后交给PublishService

    @Override
    protected void loadLayout() {
        EventBus.register(this);
        setContentView(R.layout.publish);
    }

    @Override
    protected void findViewById() {

        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        cancelView = findViewById(R.id.navi_left_cancel);
        commitButton = (Button) findViewById(R.id.btn_commit);

        contentEdit = (EditText) findViewById(R.id.edit_content);
        expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);
        expressionPoints = (LinearLayout) findViewById(R.id.lin_exp_points);

        huatiLayout = (LinearLayout) findViewById(R.id.lin_publish_huati);
        titleEdit = (EditText) findViewById(R.id.edit_huati_title);
        huatiContentEdit = (EditText) findViewById(R.id.edit_huati_content);

        // The 1000-character cap matches the upper bound checked in updateCommitState and the
        // toast in the text watcher; the title cap of 20 matches the title checks.
        InputFilter[] filters = {new InputFilter.LengthFilter(1000)};
        contentEdit.setFilters(filters);
        huatiContentEdit.setFilters(filters);
        InputFilter[] titleFilters = {new InputFilter.LengthFilter(20)};
        titleEdit.setFilters(titleFilters);

        mediaButtons = findViewById(R.id.lin_media_btns);
        imageAddLayout = findViewById(R.id.rel_add_image);
        imageEmptyView = imageAddLayout.findViewById(R.id.rel_media_empty);
        imageSelectView = imageAddLayout.findViewById(R.id.rel_media_select);
        imageAddIcon = (TextFont) imageAddLayout.findViewById(R.id.btn_add);
        imageAddIcon.setText("P");
        imageEmptyText = (TextView) imageAddLayout.findViewById(R.id.text_num_empty);
        imageSelectText = (TextView) imageAddLayout.findViewById(R.id.text_num_select);
        imageThumb = (RoundedCornerImageView) imageAddLayout.findViewById(R.id.image);

        videoAddLayout = findViewById(R.id.rel_add_video);
        videoEmptyView = videoAddLayout.findViewById(R.id.rel_media_empty);
        videoSelectView = videoAddLayout.findViewById(R.id.rel_media_select);
        videoAddIcon = (TextFont) videoAddLayout.findViewById(R.id.btn_add);
        videoAddIcon.setText("x");
        videoEmptyText = (TextView) videoAddLayout.findViewById(R.id.text_num_empty);
        videoSelectText = (TextView) videoAddLayout.findViewById(R.id.text_num_select);
        videoThumb = (RoundedCornerImageView) videoAddLayout.findViewById(R.id.image);

        exchangeView = findViewById(R.id.rel_exchange);
        toolChangeView = findViewById(R.id.rel_tool_change);
        expressionIcon = (TextFont) findViewById(R.id.imgExpression);
        // The expression toolbar starts hidden; setMode shows it only for modes 1 and 2.
        exchangeView.setVisibility(View.GONE);

    }

    /**
     * The null check matters because restoreDraft assigns whatever list the draft returns.
     */
    private boolean hasSelectedMedia() {
        return selectedMedia != null && selectedMedia.size() > 0;
    }

    /**
     * Counts videos and keeps the first image and first video as thumbnails, then shows either the
     * empty hint or the count for each tile. For example, 3 images and 1 video give imageCount 3
     * and videoCount 1, and both tiles show their selected state.
     */
    private void refreshMediaViews() {
        int imageCount = 0;
        int videoCount = 0;
        Image firstImage = null;
        Image firstVideo = null;
        if (null != selectedMedia) {
            for (Image media : selectedMedia) {
                if (media.isVideo) {
                    videoCount++;
                    if (firstVideo == null) {
                        firstVideo = media;
                    }
                } else {
                    if (firstImage == null) {
                        firstImage = media;
                    }
                }
            }
            // Images are whatever is not a video, so 4 items with 1 video give 3 images.
            imageCount = selectedMedia.size() - videoCount;
        }

        if (imageCount == 0) { // 没选择图片
            imageEmptyView.setVisibility(View.VISIBLE);
            imageSelectView.setVisibility(View.GONE);
            imageEmptyText.setText(getString(R.string.publish_addimage_tip, maxImageCount));

        } else { // 已经选择过图片
            imageEmptyView.setVisibility(View.GONE);
            imageSelectView.setVisibility(View.VISIBLE);
            imageSelectText.setText(getString(R.string.publish_addimage_selected, imageCount));

            if (firstImage != null) {
                // Decodes the local file first; when that returns null the thumbnail is loaded
                // from the item's uri instead.
                Bitmap bitmap = BitmapFileLoader.loadBitmap(firstImage.path);
                if (bitmap == null) {
                    ImageLoadHelper.displayImage(this, firstImage.uri, imageThumb);
                } else {
                    imageThumb.setImageBitmap(bitmap);
                }
            }
        }

        if (videoCount == 0) { // 没选择视频
            videoEmptyView.setVisibility(View.VISIBLE);
            videoSelectView.setVisibility(View.GONE);
            videoEmptyText.setText(getString(R.string.publish_addvideo_tip, maxVideoCount));
        } else {
            videoEmptyView.setVisibility(View.GONE);
            videoSelectView.setVisibility(View.VISIBLE);
            videoSelectText.setText(getString(R.string.publish_addvideo_selected, videoCount));

            if (firstVideo != null) {
                ImageLoadHelper.displayImage(this, firstVideo.uri, videoThumb);
            }
        }
    }

    /**
     * Each call first hides the toolbar, pager and indicator dots, then shows only what the new
     * mode needs, so the keyboard and the expression panel never show together.
     */
    private void setMode(int mode) {
        this.mode = mode;
        exchangeView.setVisibility(View.GONE);
        expressionPager.setVisibility(View.GONE);
        expressionPoints.setVisibility(View.GONE);
        switch (mode) {
            case 0: // close
                hideKeyboard();
                // STATE_ALWAYS_HIDDEN keeps the keyboard down when the window regains focus; mode
                // 1 later replaces the whole soft-input mode with ADJUST_RESIZE, which drops this
                // flag.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                break;
            case 1: // soft keyboard
                exchangeView.setVisibility(View.VISIBLE);
                expressionIcon.setText("X");
                // After 100 ms the window switches to resize mode and the keyboard opens on
                // whichever content field is visible: contentEdit for normal posts,
                // huatiContentEdit for topics.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        if (contentEdit.getVisibility() == View.VISIBLE) {
                            showKeyboard(contentEdit);
                        } else if (huatiContentEdit.getVisibility() == View.VISIBLE) {
                            showKeyboard(huatiContentEdit);
                        }
                    }
                }, 100);
                break;
            case 2: // expression
                hideKeyboard();
                // The keyboard is hidden at once, and the pager and dots appear 100 ms later.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expressionPager.setVisibility(View.VISIBLE);
                        expressionPoints.setVisibility(View.VISIBLE);
                    }
                }, 100);

                exchangeView.setVisibility(View.VISIBLE);
                expressionIcon.setText("h");
                break;
        }
    }

    @Override
    protected void setListener() {
        cancelView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        imageAddLayout.setOnClickListener(this);
        videoAddLayout.setOnClickListener(this);
        toolChangeView.setOnClickListener(this);
        expressionIcon.setOnClickListener(this);

        OnKeyListener onkeyListener = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consume = false;
                // Back while a panel or keyboard mode is active only closes it and consumes the
                // key, so it never reaches onBackPressed or exitPage.
                if (keyCode == KeyEvent.KEYCODE_BACK && mode != 0) {
                    setMode(0);
                    consume = true;
                }
                return consume;
            }
        };

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit in any of the three fields recomputes canCommit.
                updateCommitState();
                LogUtil.debug("", "editable.length()=" + editable.length());
                // The length filter stops input at 1000 characters, so reaching exactly 1000 means
                // further typing is being cut off, and the hint toast is shown.
                if (editable.length() == 1000) {
                    ToastUtils.showLong(getString(R.string.publish_has_intercepted));
                }
            }
        };

        // ACTION_DOWN switches to keyboard mode unless the current gesture has moved. ACTION_UP
        // re-arms it, and so does ACTION_CANCEL.
        OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // When touchActive has been cleared by ACTION_MOVE, a DOWN does not switch
                        // to keyboard mode.
                        if (touchActive) {
                            setMode(1);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchActive = false;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchActive = true;
                        break;
                }

                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false; // 不拦截事件
            }
        };

        contentEdit.setOnKeyListener(onkeyListener);
        contentEdit.addTextChangedListener(watcher);
        contentEdit.setOnTouchListener(onTouchListener);

        titleEdit.setOnKeyListener(onkeyListener);
        titleEdit.addTextChangedListener(watcher);
        titleEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // -1 closes the panels in setMode without opening the expression toolbar or
                    // changing the soft-input mode.
                    setMode(-1);
                }
                return false;
            }
        });

        huatiContentEdit.setOnKeyListener(onkeyListener);
        huatiContentEdit.addTextChangedListener(watcher);
        huatiContentEdit.setOnTouchListener(onTouchListener);

    }

    /**
     * For a normal post the trimmed content must be 4 to 1000 characters; for a topic the trimmed
     * title must be 2 to 20 and the trimmed content 4 to 1000. For example "  abc " trims to 3 and
     * fails. Any selected media enables commit whatever the text.
     */
    private void updateCommitState() {
        boolean result = false;
        if (contentEdit.getVisibility() == View.VISIBLE) {
            int length = contentEdit.getText().toString().trim().length();
            if (length >= 4 && length <= 1000) {
                // The whole raw text is matched against a run of newlines; a match disables
                // commit.
                boolean matchRegex = Pattern.matches("[\\n]*", contentEdit.getText().toString());
                result = !matchRegex;
            }
        } else if (huatiLayout.getVisibility() == View.VISIBLE) {
            int titleLength = titleEdit.getText().toString().trim().length();
            int contentLength = huatiContentEdit.getText().toString().trim().length();
            if (titleLength >= 2 && titleLength <= 20 && contentLength >= 4 && contentLength <= 1000) {
                boolean matchRegex = Pattern.matches("[\\n]*", huatiContentEdit.getText().toString());
                result = !matchRegex;
            }
        }

        // Media alone is enough to commit, even with an empty text field.
        if (result || selectedMedia.size() > 0){
            commitButton.setTextColor(COLOR_ENABLED);
            canCommit = true;
        } else {
            commitButton.setTextColor(COLOR_DISABLED);
            canCommit = false;
        }
    }

    @Override
    protected void processBiz() {
        commitButton.setTextColor(COLOR_DISABLED);
        commitButton.setVisibility(View.VISIBLE);

        // Clears the media loader's state before this screen starts.
        MediaLoader.getInstance().reset();
        expressionUtil = ExpressionUtil.getInstance(getApplicationContext());
        ArrayList<ExpressionBean> expressions = expressionUtil.getExpressionList();
        expressionAdapter = new ExpressionPagerAdapter(PublishActivity.this, expressions, 7);
        expressionAdapter.bindEditText(contentEdit);
        // One indicator dot is created per entry in the expression list.
        expressionAdapter.bindViewPager(expressionPager, createIndicators(expressions.size()));
        expressionPager.setAdapter(expressionAdapter);
        expressionPager.setCurrentItem(0);
        Intent intent = getIntent();
        publishType = intent.getStringExtra("PUBLISH_TYPE"); // 发布类型
        topicInfo = intent.getParcelableExtra("COMMUNITY_INFO");
        checkinBean = intent.getParcelableExtra("checkin");
        preventKid = intent.getStringExtra("PreventKid");
        checkinIds = intent.getStringExtra("checkinids");

        // Defaults to an empty string, which keeps the single-recipient endpoint.
        groupKid = SharedPrefs.getString("publish_group_kid", "");
        LogUtil.error("groupKid", "groupKid===" + groupKid);

        LogUtil.print("checkinids=" + checkinIds + ",detailType=" + publishType + ",classCheckin=" + checkinBean + " info = " + topicInfo);

        restoreDraft(); // 从草稿箱恢复草稿数据

        // Reset to 50 here so only the topic branch below lowers it.
        maxImageCount = 50;
        if ("TYPE_TONGZHI".equals(publishType)) {
            titleText.setText(R.string.publish_notice);// 通知
            publishStyle = "2";
        }
        if ("TYPE_DONGTAI".equals(publishType)) {
            titleText.setText(R.string.publish_trends);// 动态
            publishStyle = "1";
        }
        if ("TYPE_CAIPU".equals(publishType)) {
            titleText.setText(R.string.publish_mealPlan);// 食谱
            publishStyle = "4";
        }
        if ("TYPE_KECHENG".equals(publishType)) {
            titleText.setText(R.string.publish_homework);// 作业
            publishStyle = "3";
        }
        if ("TYPE_HUATI".equals(publishType)) {
            if (topicInfo != null && !TextUtils.isEmpty(topicInfo.plate_id)) {
            }
            titleText.setText(R.string.pop_huati);// 话题
            publishStyle = "5";
            maxImageCount = 9;
            huatiLayout.setVisibility(View.VISIBLE);
            contentEdit.setVisibility(View.GONE);

            // Rebinds the expression pager so chosen expressions go into the visible topic content
            // field, not the hidden contentEdit.
            expressionAdapter.bindEditText(huatiContentEdit);
        } else {
            if (checkinBean != null && !TextUtils.isEmpty(checkinBean.classid)) {
            }
            huatiLayout.setVisibility(View.GONE);
            contentEdit.setVisibility(View.VISIBLE);
        }

        cancelView.setVisibility(View.VISIBLE);
        // A non-null checkinIds marks the multi-step flow where exitPage returns a draft to the
        // caller.
        if (checkinIds != null) {
            if (cancelView instanceof TextView) {
                ((TextView) cancelView).setText(R.string.btn_pre);
            }
        }

        // Draws the tiles for any restored media and closes both panels before the user interacts.
        refreshMediaViews();
        setMode(0);

    }


    /**
     * Only a PublishDongtaiDetail flagged as a draft is restored: class, type, text and media
     * list, with the media also added to MediaCache. Any other bean is ignored.
     */
    private void restoreDraft() {
        detailBean = (PublishDetailbean) getIntent().getSerializableExtra("PublishDetailbean");
        if (detailBean == null)
            return;
        if (detailBean.isDraft()) {
            if (detailBean instanceof PublishDongtaiDetail) {
                PublishDongtaiDetail dongtaiDetail = (PublishDongtaiDetail) detailBean;
                checkinBean = dongtaiDetail.getClassCheckin();
                publishType = dongtaiDetail.getType();
                contentEdit.setText(dongtaiDetail.getContent());
                selectedMedia = dongtaiDetail.getSelectList();
                MediaCache.addAll(selectedMedia);
                // The delayed message moves the caret to the end of the restored text and
                // refreshes the tiles and commit state once the views are laid out.
                uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_CURSOR, 500);
            }
        }
    }


    /**
     * A new draft increments OUTBOX_COUNT_KEY and is stored under that new number, so a count of 4
     * writes OUTBOX_DETAIL_KEY + "5" and stores 5. An existing draft overwrites its own slot.
     * Either way PublishService is then started with the draft, its outbox id and sendnow false.
     */
    private void saveToOutbox(ChatdetailPublish outboxPublish) {
        LogUtil.debug("saveToOutBox()", "publishIdFromOutBox=" + outboxPublishId + ",chatdetailPublish=" + outboxPublish);

        String strPublish = gson.toJson(outboxPublish);
        if (this.outboxPublish == null) { // 全新的草稿
            int oldCount = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0);
            oldCount++;
            SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + oldCount, strPublish);
            SharedPrefs.putInt(AppConstants.OUTBOX_COUNT_KEY, oldCount);
        } else {
            SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + (outboxPublishId + 1), strPublish);
        }

        Intent intent = new Intent(getApplicationContext(), PublishService.class);
        intent.putExtra("chatdetailPublish", outboxPublish);
        intent.putExtra("publishIdFromOutBox", outboxPublishId);
        intent.putExtra("sendnow", false);
        startService(intent);
    }

    /**
     * Removes any dots from a previous call, then adds count new ones with 5-pixel margins. Only
     * the first starts with the focused drawable.
     */
    private ImageView[] createIndicators(int count) {
        expressionPoints.removeAllViews();
        ImageView[] viewPoints = new ImageView[count];
        for (int i = 0; i < count; i++) {
            viewPoints[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            params.gravity = Gravity.CENTER_VERTICAL;
            viewPoints[i].setLayoutParams(params);
            if (i == 0) {
                viewPoints[i].setBackgroundResource(R.drawable.shape_oval_focus);
            } else {
                viewPoints[i].setBackgroundResource(R.drawable.shape_oval_narmal);
            }

            expressionPoints.addView(viewPoints[i]);
        }
        return viewPoints;
    }

    @Override
    protected void onDestroy() {
        if (!draftSaved) {
            // 未提交时，删除编辑时产生的temp缓存
            try {
                File file = new File(StorageUtils.getTempDirPath());
                String[] children = file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith("temp");
                    }
                });
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        new File(file, children[i]).delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        EventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (ClickGuard.isFastDoubleClick())
            return;
        Intent intent = new Intent();

        boolean hasReadPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasReadPermission = PermissionManager.getInstance().hasPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        switch (view.getId()) {

            case R.id.navi_left_cancel: // 点击返回按钮
                exitPage(false);
                break;

            case R.id.btn_commit: // 点击发布
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without write permission the commit stops with a hint and nothing is queued.
                    if(!PermissionManager.getInstance().hasPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        ToastUtils.showHint("您没有允许该应用写入数据到存储卡的权限");
                        break;
                    }
                }
                if (outboxPublish != null) {
                    sendNow = true;
                }
                // The size dialog appears only off Wi-Fi when selected files total more than 10
                // MiB; otherwise the post is submitted directly.
                if (!ConnectivityUtils.isWifi(this) && isOverSizeLimit()) {
                    // Built once and reused for later commits.
                    if (videoLimitDialog == null) {
                        videoLimitDialog = new DialogConfirmBean();
                        videoLimitDialog.mContent = getString(R.string.publish_video_limit);
                        videoLimitDialog.mCancelText = getString(R.string.publish_saveas_caogao);
                        videoLimitDialog.mOkText = getString(R.string.publish_send_now);
                        videoLimitDialog.mOnClickBtn = new DialogClickListener() {
                            @Override
                            public void onClickBtn(View v, int position) {
                                switch (position) {
                                    case 0: // 保存草稿
                                        // Position 0 forces sendNow so upLoadServer goes through
                                        // saveToOutbox; position 1 submits with sendNow as it
                                        // already is.
                                        sendNow = true;
                                        submitPublish();
                                        break;
                                    case 1:
                                        submitPublish();
                                        break;
                                }
                            }
                        };
                    }
                    showDialogConfirm(videoLimitDialog);
                } else {
                    submitPublish();
                }

                break;

            case R.id.rel_add_image: // 点击添加图片
                if (!hasReadPermission){
                    ToastUtils.showHint("您没有允许该应用使用读取存储卡的权限");
                    break;
                }
                setMode(0);
                // The current selection goes to the picker. Both pickers use request code 888, so
                // onActivityResult handles their results in the same branch.
                intent.setClass(PublishActivity.this, MediaSelectActivity.class);
                intent.putExtra("selectImgList", selectedMedia);
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", maxImageCount);
                intent.putExtra("showCheckOriginal", true);
                startActivityForResult(intent, 888);

                UmengEventTracker.getInstance().trackEvent(this, 3);
                UmengUtils.onEvent(this, getString(R.string.event_click_moments_add_photo));
                break;

            case R.id.rel_add_video: // 点击添加视频
                if (!hasReadPermission){
                    ToastUtils.showHint("您没有允许该应用使用读取存储卡的权限");
                    break;
                }
                setMode(0);
                intent.setClass(PublishActivity.this, MediaSelectActivity.class);
                intent.putExtra("selectImgList", selectedMedia);
                intent.putExtra("select_mode", 1);
                intent.putExtra("select_video_max", maxVideoCount);
                startActivityForResult(intent, 888);

                UmengEventTracker.getInstance().trackEvent(this, 4);
                break;

            // Closes keyboard and expression panel together.
            case R.id.rel_tool_change: // 关闭键盘和表情
                setMode(0);
                break;

            case R.id.imgExpression: // 工具栏-表情选择
                // Toggles between the expression panel and the keyboard.
                if (mode != 2) {
                    setMode(2);
                } else {
                    setMode(1);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Sums the file lengths of items that have a path and stops as soon as the total passes
     * 10485760 bytes (10 × 1024 × 1024). For example 6 MiB plus 5 MiB gives 11 MiB on the second
     * file and returns true. Missing files add 0.
     */
    private boolean isOverSizeLimit() {
        long sizeCount = 0;
        boolean overLimit = false;
        if (selectedMedia != null) {
            for (int i = 0; i < selectedMedia.size(); i++) {
                File file = null;
                Image info = selectedMedia.get(i);
                long size = 0;
                if (info != null && info.path != null) {
                    file = new File(info.path);
                    size = file.length();
                    sizeCount += size;
                    LogUtil.print("i=" + i + ",size=" + size + ",sizeCount=" + sizeCount);
                }
                if (sizeCount > 10485760L){
                    overLimit = true;
                    break;
                }
            }
        }
        return overLimit;
    }

    /**
     * Low free storage shows a reusable tip dialog and stops. Otherwise the trimmed text is copied
     * into publishText, topic titles outside 2 to 20 characters stop with a hint, and the upload
     * starts only if canCommit is true.
     */
    private void submitPublish() {
        if (!StorageUtils.hasFreeSpace(150)) {
            if (tipDialog == null) {
                tipDialog = new DialogConfirmBean();
                tipDialog.mContent = getString(R.string.clean_free);
                tipDialog.btnType = 1;
            }
            showDialogConfirm(tipDialog);
        } else {
            if ("5".equals(publishStyle)) {
                // 话题
                publishText = huatiContentEdit.getText().toString().trim();
                huatiTitle = titleEdit.getText().toString().trim();
                if (huatiTitle.length() < 2 || huatiTitle.length() > 20) {
                    ToastUtils.showHintRes(R.string.publish_hint_huati_title);
                    return;
                } else {
                    // checkTextLength only shows a hint; whether the post goes ahead still depends
                    // on canCommit.
                    checkTextLength();
                }
            } else {
                publishText = contentEdit.getText().toString().trim();
                checkTextLength();
            }

            if (canCommit) {
                buildContentAndSubmit(); // 发表按钮可以点击时
            }
        }
    }

    /**
     * Shows the length hint only when there is no media, because media alone makes a post valid.
     */
    private void checkTextLength() {
        if (publishText.length() < 4 || publishText.length() > 1000) {
            if (selectedMedia.size() == 0) {
                ToastUtils.showHintRes(R.string.publish_hint_huati_content); // 长度提示
            }
        }
    }

    /**
     * Non-empty text is uploaded as it is. With no text, a summary built from the media counts is
     * uploaded instead: 0 images and 1 video use publish_content1, 2 images and no video use
     * publish_content2, and both kinds use publish_content3 with both counts.
     */
    private void buildContentAndSubmit() {
        if (!TextUtils.isEmpty(publishText)) { // 文字不为空直接上传
            uploadContent(publishText);
        } else if (hasSelectedMedia()) {
            int imageCount = 0;
            int videoCount = 0;
            if (selectedMedia != null) {
                for (Image info : selectedMedia) {
                    if (info.isVideo) {
                        videoCount++;
                    }
                }
                imageCount = selectedMedia.size() - videoCount;
            }

            if (imageCount == 0 && videoCount > 0) { // 视频
                publishText = String.format(getString(R.string.publish_content1), videoCount);
            } else if (imageCount > 0 && videoCount == 0) { // 图片
                publishText = String.format(getString(R.string.publish_content2), imageCount);
            } else if (imageCount > 0 && videoCount > 0) { // 图片视频均有
                publishText = String.format(getString(R.string.publish_content3), imageCount, videoCount);
            }
            uploadContent(publishText);
        }
        // Set on every path through this method, which keeps onDestroy from deleting the temp
        // files.
        draftSaved = true; // 已提交，onDestroy()时不删除temp文件
    }

    @Override
    public void onBackPressed() {
        exitPage(true);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    private void showKeyboard(EditText edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }

    /**
     * Without a network only a hint is shown. Otherwise, when no check-in ids were passed and no
     * topic is set, the class check-in id is used. hasSelectedMedia decides whether upLoadServer
     * queues the post or sends it directly.
     */
    private void uploadContent(String content) {
        boolean isConnected = NetworkUtil.isNetworkAvailable(PublishActivity.this);
        if (isConnected) {
            if (TextUtils.isEmpty(checkinIds) && topicInfo == null) {
                checkinIds = checkinBean.checkinid;
            }
            upLoadServer(hasSelectedMedia(), checkinIds, "" + System.currentTimeMillis(), content, publishStyle);
        } else {
            ToastUtils.showHintRes(R.string.check_net_error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.print("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        if (requestCode == 888) { // 选照片
            if (resultCode == 999 && data != null) {
                ArrayList<Image> imgList = (ArrayList<Image>) data.getSerializableExtra("selectImages");
                selectedMedia.clear();
                selectedMedia.addAll(imgList);

                refreshAll();

                LogUtil.print("selectImgList=" + selectedMedia);
            }
        }
    }

    /**
     * Delivered by EventBus thanks to the registration in loadLayout.
     */
    public void onEvent(VideoSelectEvent videoSelectEvent) {
        attachVideo(videoSelectEvent.videoPath);
    }

    /**
     * 添加所选视频，替换已选的视频
     */
    private void attachVideo(String vedioPath) {
        // A null path or a file that does not exist is ignored, leaving the selection unchanged.
        if (vedioPath != null && new File(vedioPath).exists()) {
            // Finds the existing video, if any, and removes it from both the list and MediaCache,
            // so the selection keeps a single video.
            int oldIndex = -1;
            for (int i = 0; i < selectedMedia.size(); i++) {
                if (selectedMedia.get(i).isVideo) {
                    oldIndex = i;
                    break;
                }
            }

            if (oldIndex > -1) {
                Image delInfo = selectedMedia.remove(oldIndex);
                MediaCache.remove(delInfo);
            }
            Image info = new Image(null, false, vedioPath, "video", true);
            // Marked as a video explicitly, so the counters in refreshMediaViews, isOverSizeLimit
            // and upLoadServer treat it as one.
            info.isVideo = true;
            strVideoSize = NetworkUtil.formatFileSize(new File(vedioPath).length());

            strVideoTime = NetworkUtil.getVideoDuration(this, Uri.parse(vedioPath));

            MediaCache.add(info);
            selectedMedia.add(info);

            refreshAll();
            updateCommitState();


            LogUtil.print(selectedMedia + ",MediaSelectHelper.contains(image)=" + MediaCache.contains(info));

        }

    }


    /**
     * With checkinIds set, the current text, media, class and type are always returned to the
     * caller as a draft with result 999, with no prompt; restoreDraft reads this bean back on the
     * next visit. Otherwise, empty fields and no media finish at once. Back with the expression
     * panel open only closes the panel, and any other case asks through a reusable dialog whose
     * position 1 finishes.
     */
    private void exitPage(final boolean isBackPress) {
        if (checkinIds != null) {
            Intent intent = new Intent();
            PublishDongtaiDetail dongtaiDetail = new PublishDongtaiDetail();
            dongtaiDetail.setDraft(true);
            dongtaiDetail.setClassCheckin(checkinBean);
            // Only contentEdit is saved into the draft; the topic title and content fields are not
            // included.
            dongtaiDetail.setContent(contentEdit.getText().toString());
            dongtaiDetail.setSelectList(selectedMedia);
            dongtaiDetail.setType(publishType);
            intent.putExtra("PublishDetailbean", dongtaiDetail);
            setResult(999, intent);
            finish();
        } else { // 班级动态文字和多媒体信息都无时，直接退出，不保存
            if (contentEdit.getText().toString().trim().length() == 0 && huatiContentEdit.getText().toString().trim().length() == 0
                    && titleEdit.getText().toString().trim().length() == 0 && !hasSelectedMedia()) {
                finish();
            } else {
                if (isBackPress && mode == 2) { // 当表情显示时，返回只是关闭表情
                    setMode(0);
                } else {
                    if (giveUpDialog == null) {
                        giveUpDialog = new DialogConfirmBean();
                        giveUpDialog.mContent = getString(R.string.publish_dialog_msg_giveup);
                        giveUpDialog.mOnClickBtn = new DialogClickListener() {
                            @Override
                            public void onClickBtn(View v, int position) {
                                if (position == 1) {
                                    finish();
                                }
                            }
                        };
                    }
                    showDialogConfirm(giveUpDialog);
                }
            }
        }
    }

    /**
     * Redraws the tiles before recomputing commit state, so both follow the same selectedMedia
     * contents.
     */
    private void refreshAll() {
        refreshMediaViews();
        updateCommitState();
    }

    /**
     * Finds the first video path. With no media, the post is sent directly as a topic post, a
     * multi-recipient post when groupKid is set, or a single-recipient post. With media, a
     * ChatdetailPublish is built and sent to saveToOutbox when sendNow is set, otherwise straight
     * to PublishService, and the screen finishes with result 1013.
     */
    public void upLoadServer(boolean needSaveToOutBox, String checkinid, String tempTimeid, String pcontent, String pstyle) {
        String pVideoPath = "";
        boolean isHasSendVideo = false;
        if (selectedMedia != null) {
            for (Image info : selectedMedia) {
                if (info.isVideo) {
                    pVideoPath = info.path;
                    isHasSendVideo = true;
                    LogUtil.debug("publishDetail", "updateVideoList===>>>" + info.isVideo + info.path);
                    break;
                }
            }
        }

        RequestParams params = new RequestParams();
        // Progress and error-tip display are enabled for the direct requests made with these
        // params.
        params.enableProgress(this, true);
        params.enableErrorTip(this, true);

        if (!needSaveToOutBox) { // 不保存草稿箱属性，直接发送

            params.put("content", pcontent);
            if ("5".equals(publishStyle)) {// 发布话题
                params.put("title", huatiTitle);
                params.put("plate_id", topicInfo.plate_id);
                HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_post_add, params, apiCallback);
            } else {
                params.put("timecamp", System.currentTimeMillis() + "");
                params.put("style", publishStyle);
                params.put("type", "1");
                if (!TextUtils.isEmpty(groupKid)) {
//				 	备注：发送给多个家长
                    params.put("checkinids", checkinIds);
                    params.put("kid", groupKid);
                    LogUtil.debug("teacher_timelineadds", checkinIds + "===" + publishStyle + "===" + pcontent + "===" + groupKid + "===");

                    HttpManager.getInstance().requestServer3Get(R.string.teacher_timelineadds, params, apiCallback);
                } else {
//					备注：发送给单个家长
                    params.put("checkinid", checkinIds);

                    HttpManager.getInstance().requestServer3Get(R.string.teacher_timelineadd, params, apiCallback);
                }
            }
        } else {
            // 保存ChatdetailPublish
            HttpManager.getInstance().requestServer3Get(R.string.teacher_common_timestamp, new RequestParams(), null);
            ChatdetailPublish chatdetailPublish = new ChatdetailPublish();
            chatdetailPublish.pStyle = publishStyle;//type
            // The queued post gets its own timestamp here.
            chatdetailPublish.pTempTimeid = System.currentTimeMillis();
            chatdetailPublish.currFinishUploadMap.clear();

            if ("5".equals(publishStyle)) {// 保存话题数据
                chatdetailPublish.pTitle = huatiTitle;
                chatdetailPublish.timelineid = topicInfo.plate_id;
                chatdetailPublish.pContent = pcontent;
                chatdetailPublish.images = selectedMedia;
                chatdetailPublish.isHasSendVideo = isHasSendVideo;
                chatdetailPublish.sendVideoPath = pVideoPath;
                chatdetailPublish.classid = topicInfo.plate_id;
            } else {// 保存班级相关数据
                chatdetailPublish.timelineid = checkinBean.timelineid;
                chatdetailPublish.images = selectedMedia;
                chatdetailPublish.content = pcontent;
                chatdetailPublish.isHasSendVideo = isHasSendVideo;
                chatdetailPublish.sendVideoPath = pVideoPath;
                // Falls back to the class's own check-in id when no ids were passed in.
                chatdetailPublish.checkinid = (checkinIds == null ? checkinBean.checkinid : checkinIds);
                chatdetailPublish.classname = checkinBean.classname;
                chatdetailPublish.schoolname = checkinBean.kindergartennametemp;
                chatdetailPublish.publishtype = publishType;
                chatdetailPublish.classid = checkinBean.classid;

                chatdetailPublish.pCheckinid = checkinIds;
                chatdetailPublish.pContent = pcontent;
                if (!TextUtils.isEmpty(preventKid)) {
                    chatdetailPublish.PreventKid = preventKid;
                }
                if (!TextUtils.isEmpty(groupKid)) {
                    chatdetailPublish.pKid = groupKid;
                } else {
                    chatdetailPublish.pKid = "";
                }
            }

            if (sendNow) {
                saveToOutbox(chatdetailPublish);
            } else {
                Intent intent = new Intent(getApplicationContext(), PublishService.class);
                intent.putExtra("chatdetailPublish", chatdetailPublish);
                startService(intent);
            }

            // Tells the caller whether a video is part of the queued post.
            setResult(1013, new Intent().putExtra("hasSentVideo", isHasSendVideo));

            finish();
        }
    }

    /**
     * Parses every response as a LikeBean and, for the three known request ids, shows either a
     * plain success toast or the points earned, completes reward task 3, sets result 1013 and
     * finishes. Only the topic and single-recipient branch also posts RefreshClassChatEvent; other
     * ids are ignored.
     */
    private class ResponseHandler extends HttpCallback {

        @Override
        public void onSuccess(int what, String rawJson) {
            LikeBean bean = GsonUtil.fromJson(rawJson, LikeBean.class);
            int rescode = -1;
            String resmsg = null;
            if (bean != null) {
                rescode = bean.errcode;
                resmsg = bean.errmsg;
            }
            switch (what) {
                case R.string.api_teacher_post_add: // 话题添加
                case R.string.teacher_timelineadd: // 动态添加
                    if (bean == null || bean.delta == 0) {
                        ToastUtils.showRes(R.string.publish_success);
                    } else {
                        // A delta of 5 gives "+5 " followed by the points text.
                        String toastMessage = "+" + bean.delta + " "+ getString(R.string.beiliao_point_text1);
                        ToastUtils.show(toastMessage);
                    }
                    TaskRewardUtils.completeTask(3);
                    setResult(1013, new Intent());
                    EventBus.post(new RefreshClassChatEvent());
                    finish();
                    break;
                case R.string.teacher_timelineadds: // 发送给多个家长
                    LogUtil.debug("teacher_timelineadds", rescode + "===" + resmsg + "===");
                    if (bean == null || bean.delta == 0) {
                        ToastUtils.showRes(R.string.publish_success);
                    } else {
                        String toastMessage = "+"+ bean.delta + " "+ getString(R.string.beiliao_point_text1);
                        ToastUtils.show(toastMessage);
                    }
                    TaskRewardUtils.completeTask(3);
                    setResult(1013, new Intent());
                    finish();
                    break;
            }
        }
    }

    @Override
    public void refresh(Object... params) {
    }


}
