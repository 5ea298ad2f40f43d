/*
 * Lets a user compose and send a post, either plain text with attachments for the notice, trends,
 * meal-plan and homework types or a titled topic for "TYPE_HUATI", with an emoji panel and
 * image/video slots. processBiz reads intent extras and any draft, sets the title, publishStyle
 * and image limit, and wires the emoji pager. Text watchers, media results and video events keep
 * canCommit and the send button colour in step through checkCommitButton. A send click passes
 * through permission, size, storage and title checks; publishContent then either posts text
 * directly through RequestManager or hands a ChatdetailPublish to PublishService, optionally
 * storing it in the shared-preferences outbox first. Each method first reads the static $blinject
 * hook and, when it is set, forwards its signature string and arguments to it instead of running
 * its own body, super calls included.
 */
package com.ralvodor.activity;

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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.LikeBean;
import com.ralvodor.bean.PublishDetailbean;
import com.ralvodor.bean.PublishDongtaiDetail;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.crop.CropImageUtil;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.PublishedEvent;
import com.ralvodor.event.VideoPathEvent;
import com.ralvodor.fragment.UserHomeFragment;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.publish.PublishService;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.AppInitializer;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.google.gson.Gson;
import com.lantemex.ImageLoaderHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

/**
 * 类描述：发布聊吧相关页面<br>
 */
public class PublishActivity extends FrameBaseActivity implements View.OnClickListener {
    /**
     * Read once into a local in every method so the null check and the forwarded call use the same
     * reference; while it is non-null none of the local bodies below run.
     */
    public static volatile BLRalvoDorInject $blinject;

    /**
     * Shown before sending when Wi-Fi is off and the attached files add up to more than 10 MiB;
     * built on first use and reused afterwards, listener included.
     */
    private ConfirmDialog.DialogConfig sendConfirmDialog;
    /**
     * Shown by validateAndSubmit when AppInitializer reports too little free storage; its type is
     * set to 1 when created.
     */
    private ConfirmDialog.DialogConfig limitDialog;//客户端数据存储空间超限
    /**
     * Shown when leaving a screen that still holds text or media; confirm submits, cancel finishes
     * without sending.
     */
    private ConfirmDialog.DialogConfig giveUpDialog;

    /**
     * Container for the dot indicators, emptied and refilled by createIndicators.
     */
    private LinearLayout expressionPoints;
    private ViewPager expressionPager;

    private TextView titleText;

    private View leftCancelView;

    /**
     * Inserts emoji into whichever field was last given to setEditText: contentEdit by default,
     * topicContentEdit in topic mode.
     */
    private ExpressionPagerAdapter expressionAdapter;
    /**
     * 发送消息内容
     */
    private EditText contentEdit;

    /**
     * Its text colour mirrors canCommit: COLOR_GRAY when sending is not allowed, COLOR_GREEN when
     * it is.
     */
    private Button commitButton;

    private View mediaButtonsLayout;

    /**
     * Image slot; holds an empty-state view and a selected-state view that refreshMediaPreview
     * swaps between.
     */
    private View addImageView;
    private View imageEmptyView;
    private View imageSelectView;
    private TextFont imageAddIcon;
    private TextView imageEmptyCount;
    private TextView imageSelectCount;
    private RoundedCornerImageView imageThumb;

    /**
     * Video slot with the same child IDs as the image slot, so its children are looked up from
     * this root.
     */
    private View addVideoView;
    private View videoEmptyView;
    private View videoSelectView;
    private TextFont videoAddIcon;
    private TextView videoEmptyCount;
    private TextView videoSelectCount;
    private RoundedCornerImageView videoThumb;

    /**
     * Visible only in input modes 1 and 2; switchInputMode hides it at the start of every call.
     */
    private View exchangeView;
    /**
     * Clicking it collapses both the keyboard and the emoji panel (mode 0).
     */
    private View toolChangeView;
    /**
     * Toggles between emoji panel and keyboard; its glyph is swapped by switchInputMode.
     */
    private TextFont expressionIcon;

    /**
     * Written only by switchInputMode; onClick reads it to toggle and confirmExit reads it so back
     * first closes the emoji panel.
     */
    private int expressionMode = 0; // 0 默认 1 键盘 2 表情面板

    private ExpressionUtil expressionManager;

    /**
     * Taken from the "PUBLISH_TYPE" extra, but loadDraft may replace it; processBiz maps it to the
     * title and publishStyle.
     */
    private String publishType;
    /**
     * Read when building non-topic payloads and when checkinIds is empty; those paths dereference
     * it directly, so it must be set for them.
     */
    private CheckinClassBean checkinClass;// 班级 老师管理班级
    private LinearLayout topicLayout;//帖子布局
    private EditText topicTitleEdit;//帖子标题
    private EditText topicContentEdit;//帖子内容

    /**
     * For topic posts its plate_id is sent as the "plate_id" param or as both timelineid and
     * classid of the media payload.
     */
    private TopicListParseBean.Info communityInfo;//帖子相关信息

    private static final int COLOR_GRAY = 0xffb4b5b6;// 按钮灰色
    private static final int COLOR_GREEN = 0xff636566;// 按钮可点击颜色

    /**
     * Posted 500 ms after a draft is restored so the send button is re-evaluated; handler reacts
     * to this code.
     */
    private static final int MSG_DRAFT_SAVED = 300;
    private static final int MSG_DRAFT_CHECK = 301;
    /**
     * Set by checkCommitButton and onActivityResult; validateAndSubmit goes on to send only when
     * it is true.
     */
    private boolean canCommit = false;
    public boolean autoSaveEnabled = true;
    /**
     * Both set by addVideoFile from the chosen video file.
     */
    public String videoFileName;
    public String videoSizeText;

    /**
     * Draft passed in under the "PublishDetailbean" extra; only drafts of type
     * PublishDongtaiDetail are restored.
     */
    private PublishDetailbean publishDetail;

    /**
     * Read from the "publish_group_kid" preference, default empty; when non-empty text posts use
     * the group endpoint with "checkinids" and "kid", and media payloads carry it as pKid.
     */
    private String groupKid = "";//聊吧组相关信息
    /**
     * From the "checkinids" extra; when non-null, confirmExit returns a draft instead of asking,
     * and when empty on a non-topic send it is filled from checkinClass.checkinid.
     */
    private String checkinIds;//聊吧组相关信息
    /**
     * From the "PreventKid" extra; copied into the media payload only when non-empty.
     */
    private String preventKid;//聊吧相关信息
    /**
     * 已选择的图片和视频
     */
    private ArrayList<Image> selectedMedia = new ArrayList<Image>();
    /**
     * One instance serves every request this screen makes; it dispatches on the request code
     * passed back.
     */
    private HttpCallback requestCallback = new PublishCallback();
    /**
     * Set from publishType: trends "1", notice "2", homework "3", meal plan "4", topic "5"; any
     * other type leaves it null. "5" is what later code tests to mean a topic post.
     */
    private String publishStyle;
    /**
     * Trimmed text captured at submit time; replaced by a generated summary when it is empty and
     * media is attached.
     */
    private String publishContent;
    private String topicTitle;//帖子标题
    /**
     * Reset to 50 in processBiz and lowered to 9 for topics; passed to the selector and shown in
     * the empty-slot hint.
     */
    private int maxImageCount = 50;
    /**
     * Passed to the selector as "select_video_max"; addVideoFile also replaces any existing video
     * instead of adding a second.
     */
    private int maxVideoCount = 1;
    /**
     * Set after a send attempt; while false, onDestroy deletes the files in the temp directory.
     */
    private boolean submitted = false;

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity; it carries
     * the draft message and the delayed keyboard and panel runnables.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored; only the draft re-check is handled here.
            if (msg.what == MSG_DRAFT_SAVED) {
                checkCommitButton();
            }
        }
    };

    /**
     * When non-null, a send click forces saving to the outbox, and saveToOutbox overwrites the
     * slot after outboxPublishId instead of appending a new one.
     */
    private ChatdetailPublish outboxPublish;
    private Gson gson = new Gson();
    /**
     * Defaults to -1; handed to PublishService together with the payload when saving to the
     * outbox.
     */
    private int outboxPublishId = -1;
    /**
     * Chooses in publishContent between saving to the outbox and starting PublishService directly;
     * set by the send click or the "save as draft" choice of the size dialog.
     */
    private boolean saveToOutbox = false;

    /**
     * Registers with EventBus before inflating the layout so onEvent(VideoPathEvent) can be
     * delivered; onDestroy unregisters it.
     */
    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
        } else {
            EventBus.register(this);
            setContentView(R.layout.publish);
        }
    }

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
        } else {
            titleText = (TextView) findViewById(R.id.title_bar_center_text);
            leftCancelView = findViewById(R.id.navi_left_cancel);
            commitButton = (Button) findViewById(R.id.btn_commit);
            contentEdit = (EditText) findViewById(R.id.edit_content);

            expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);
            expressionPoints = (LinearLayout) findViewById(R.id.lin_exp_points);
            //帖子
            topicLayout = (LinearLayout) findViewById(R.id.lin_publish_huati);
            topicTitleEdit = (EditText) findViewById(R.id.edit_huati_title);
            topicContentEdit = (EditText) findViewById(R.id.edit_huati_content);
            // One filter array capping both body fields at 1000 characters, the same upper bound
            // checkCommitButton accepts.
            android.text.InputFilter[] filters = { new android.text.InputFilter.LengthFilter(1000) };
            contentEdit.setFilters(filters);
            topicContentEdit.setFilters(filters);

            // The 20-character cap matches the 2 to 20 title range enforced in checkCommitButton
            // and validateAndSubmit.
            android.text.InputFilter[] titleFilters = { new android.text.InputFilter.LengthFilter(20) };
            topicTitleEdit.setFilters(titleFilters);

            mediaButtonsLayout = findViewById(R.id.lin_media_btns);
            addImageView = findViewById(R.id.rel_add_image);
            // Both slots use the same child IDs, so each lookup is scoped to its slot's root view;
            // a lookup on the activity would find the same child for both.
            imageEmptyView = addImageView.findViewById(R.id.rel_media_empty);
            imageSelectView = addImageView.findViewById(R.id.rel_media_select);
            imageAddIcon = (TextFont) addImageView.findViewById(R.id.btn_add);
            imageAddIcon.setText("P");
            imageEmptyCount = (TextView) addImageView.findViewById(R.id.text_num_empty);
            imageSelectCount = (TextView) addImageView.findViewById(R.id.text_num_select);
            imageThumb = (RoundedCornerImageView) addImageView.findViewById(R.id.image);

            addVideoView = findViewById(R.id.rel_add_video);
            videoEmptyView = addVideoView.findViewById(R.id.rel_media_empty);
            videoSelectView = addVideoView.findViewById(R.id.rel_media_select);
            videoAddIcon = (TextFont) addVideoView.findViewById(R.id.btn_add);
            videoAddIcon.setText("x");
            videoEmptyCount = (TextView) addVideoView.findViewById(R.id.text_num_empty);
            videoSelectCount = (TextView) addVideoView.findViewById(R.id.text_num_select);
            videoThumb = (RoundedCornerImageView) addVideoView.findViewById(R.id.image);

            exchangeView = findViewById(R.id.rel_exchange);
            toolChangeView = findViewById(R.id.rel_tool_change);
            expressionIcon = (TextFont) findViewById(R.id.imgExpression);
            // Starts hidden; switchInputMode(0) at the end of processBiz also keeps it hidden.
            exchangeView.setVisibility(View.GONE);// 表情
        }
    }

    /**
     * Counts images and videos in one pass, keeps the first of each as its slot's preview, and
     * switches each slot between its hint and its count. Example: selection [image, video, image]
     * gives videoCount 1 and imageCount 3 - 1 = 2, showing the first image and the video.
     */
    private void refreshMediaPreview() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.()V", this);
        } else {

            int imageCount = 0;
            int videoCount = 0;
            Image imagePreview = null;
            Image videoPreview = null;
            if (selectedMedia != null) {
                for (Image image : selectedMedia) {
                    if (image.isVideo) {
                        videoCount += 1;
                        if (videoPreview == null) {
                            videoPreview = image;
                        }
                    } else {
                        if (imagePreview == null) {
                            imagePreview = image;
                        }
                    }
                }
                // Images are counted as everything that is not a video, so the loop only has to
                // count videos.
                imageCount = selectedMedia.size() - videoCount;
            }

            if (imageCount == 0) {
                imageEmptyView.setVisibility(View.VISIBLE);
                imageSelectView.setVisibility(View.GONE);
                // With nothing chosen the hint shows the limit, e.g. 50 normally or 9 for topics.
                imageEmptyCount.setText(getString(R.string.publish_addimage_tip, maxImageCount));
            } else {
                imageEmptyView.setVisibility(View.GONE);
                imageSelectView.setVisibility(View.VISIBLE);
                imageSelectCount.setText(getString(R.string.publish_addimage_selected, imageCount));
                if (imagePreview != null) {
                    // Tries to decode the file path first and falls back to loading the URI when
                    // decoding returns null; the video thumbnail is loaded from its URI only.
                    Bitmap bm = CropImageUtil.decodeBitmap(imagePreview.path);
                    if (bm == null) {
                        Uri uri = imagePreview.uri;
                        ImageLoaderHelper.displayImage(this, uri, imageThumb);
                    } else {
                        imageThumb.setImageBitmap(bm);
                    }
                }
            }

            if (videoCount == 0) {
                videoEmptyView.setVisibility(View.VISIBLE);
                videoSelectView.setVisibility(View.GONE);
                videoEmptyCount.setText(getString(R.string.publish_addvideo_tip, maxVideoCount));
            } else {
                videoEmptyView.setVisibility(View.GONE);
                videoSelectView.setVisibility(View.VISIBLE);
                videoSelectCount.setText(getString(R.string.publish_addvideo_selected, videoCount));
                if (videoPreview != null) {
                    Uri uri = videoPreview.uri;
                    ImageLoaderHelper.displayImage(this, uri, videoThumb);
                }
            }
        }
    }

    /**
     * Mode 0 hides keyboard and emoji panel, mode 1 shows the keyboard, mode 2 shows the emoji
     * panel; every call hides the bar and the panel first, so each case turns on only what it
     * needs.
     */
    private void switchInputMode(int mode) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(I)V", this, mode);
        } else {
            expressionMode = mode;

            exchangeView.setVisibility(View.GONE);
            expressionPager.setVisibility(View.GONE);
            expressionPoints.setVisibility(View.GONE);
            switch (mode) {
            case 0: // 收起键盘和表情
                hideKeyboard();
                // SOFT_INPUT_STATE_ALWAYS_HIDDEN also keeps the keyboard from being shown
                // automatically when the window regains focus.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                break;
            case 1: // 键盘
                exchangeView.setVisibility(View.VISIBLE);
                expressionIcon.setText("X");
                // The keyboard is requested 100 ms later through handler; it targets contentEdit
                // when that is visible and otherwise the topic body field.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(contentEdit.getVisibility() == View.VISIBLE ? contentEdit : topicContentEdit);
                    }
                }, 100);

                break;
            case 2: // 表情
                hideKeyboard();
                // The panel is shown 100 ms after the keyboard hide request, so it does not appear
                // while the keyboard is still up.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expressionPager.setVisibility(View.VISIBLE);
                        expressionPoints.setVisibility(View.VISIBLE);
                    }
                }, 100);
                exchangeView.setVisibility(View.VISIBLE);
                expressionIcon.setText("h");
                break;
            default:
                break;
            }
        }
    }

    /**
     * Every click goes to onClick, which dispatches on the view ID; the three text fields share
     * one key listener and one text watcher.
     */
    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
        } else {
            leftCancelView.setOnClickListener(this);
            commitButton.setOnClickListener(this);
            addImageView.setOnClickListener(this);
            addVideoView.setOnClickListener(this);
            toolChangeView.setOnClickListener(this);
            expressionIcon.setOnClickListener(this);

            /**
             * 内容变化时，检测发送按钮是否可点击
             */
            View.OnKeyListener keyListener = new View.OnKeyListener() {
                // Returns false so the key still reaches the field; since it runs before the key
                // edits the text, textWatcher covers the final state.
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    checkCommitButton();
                    return false;
                }
            };

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    checkCommitButton();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };

            // Shared by contentEdit and topicContentEdit; it always makes contentEdit focusable
            // and collapses input to mode 0, and returning false lets the touched field handle the
            // touch itself.
            View.OnTouchListener topicContentThuchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    if (!contentEdit.isFocused()) {
                        contentEdit.setFocusable(true);
                        contentEdit.setFocusableInTouchMode(true);
                    }
                    switchInputMode(0);
                    return false;
                }

            };

            contentEdit.setOnKeyListener(keyListener);
            contentEdit.addTextChangedListener(textWatcher);
            contentEdit.setOnTouchListener(topicContentThuchListener);
            topicTitleEdit.setOnKeyListener(keyListener);
            topicTitleEdit.addTextChangedListener(textWatcher);
            //帖子标题
            topicTitleEdit.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (!topicTitleEdit.isFocused()) {
                        topicTitleEdit.setFocusable(true);
                        topicTitleEdit.setFocusableInTouchMode(true);
                    }
                    switchInputMode(0);
                    return false;
                }
            });
            topicContentEdit.setOnKeyListener(keyListener);
            topicContentEdit.addTextChangedListener(textWatcher);
            topicContentEdit.setOnTouchListener(topicContentThuchListener);
        }
    }

    /**
     * Plain mode needs a trimmed body of 4 to 1000 characters that is not only newlines; topic
     * mode also needs a trimmed title of 2 to 20. Either valid text or at least one selected media
     * item enables sending. Example: body "  hi  " trims to 2 characters and fails, but with one
     * image selected the button is still enabled.
     */
    private void checkCommitButton() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("c.()V", this);
        } else {
            boolean check = false;
            if (contentEdit.getVisibility() == View.VISIBLE) {
                int length = contentEdit.getText().toString().trim().length();
                if (length >= 4 && length <= 1000) {
                    if (Pattern.matches("[\\n]*", contentEdit.getText().toString())) {
                        check = false;

                    } else {
                        check = true;
                    }
                }

            } else if (topicLayout.getVisibility() == View.VISIBLE) {
                int titlelength = topicTitleEdit.getText().toString().trim().length();
                int length = topicContentEdit.getText().toString().trim().length();
                if (titlelength >= 2 && titlelength <= 20) {
                    if (length >= 4 && length <= 1000) {
                        if (Pattern.matches("[\\n]*", topicContentEdit.getText().toString())) {
                            check = false;

                        } else {
                            check = true;
                        }
                    }
                }
            }

            // Media alone is enough, so a post with attachments but no text can be sent.
            if (!check && (selectedMedia.size() <= 0)) {
                commitButton.setTextColor(COLOR_GRAY);
                canCommit = false;
            } else {
                commitButton.setTextColor(COLOR_GREEN);
                canCommit = true;
            }
        }
    }

    /**
     * Sets up the screen once the views exist: emoji pager, intent extras, draft, then the
     * type-specific title and layout, and finally the media slots and collapsed input.
     */
    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
        } else {
            // Starts disabled-looking; canCommit keeps its false default until a check runs.
            commitButton.setTextColor(COLOR_GRAY);
            commitButton.setVisibility(View.VISIBLE);
            // Cleared so selections from an earlier screen do not carry over; loadDraft then
            // re-adds the draft's media.
            MediaCache.getInstance().clear();
            expressionManager = ExpressionUtil.getInstance(getApplicationContext());
            ArrayList<ExpressionBean> expressions = expressionManager.getExpressions();
            expressionAdapter = new ExpressionPagerAdapter(this, expressions, 7);
            expressionAdapter.setEditText(contentEdit);
            // One dot is created per entry of the expressions list as passed, and handed to the
            // adapter together with the pager.
            expressionAdapter.bindIndicators(expressionPager, createIndicators(expressions.size()));
            expressionPager.setAdapter(expressionAdapter);
            expressionPager.setCurrentItem(0);
            Intent intent = getIntent();

            publishType = intent.getStringExtra("PUBLISH_TYPE");
            communityInfo = (TopicListParseBean.Info) intent.getParcelableExtra("COMMUNITY_INFO");
            checkinClass = (CheckinClassBean) intent.getParcelableExtra("checkin");
            preventKid = intent.getStringExtra("PreventKid");
            checkinIds = intent.getStringExtra("checkinids");
            // The group key comes from preferences, not from the intent.
            groupKid = SharedPrefs.getString("publish_group_kid", "");
            LogUtil.e("groupKid", "groupKid===" + groupKid);
            LogUtil.log("checkinids=" + checkinIds + ",detailType=" + publishType + ",classCheckin=" + checkinClass + " info = " + communityInfo);
            // Must run after the intent fields are read and before the type checks, since a draft
            // may replace publishType and checkinClass.
            loadDraft();
            // Reset each time so only the topic branch below lowers it, to 9.
            maxImageCount = 50;
            //发布通知
            if ("TYPE_TONGZHI".equals(publishType)) {
                titleText.setText(R.string.publish_notice);
                publishStyle = "2";
            }
            //发布动态
            if ("TYPE_DONGTAI".equals(publishType)) {
                titleText.setText(R.string.publish_trends);
                publishStyle = "1";
            }
            if ("TYPE_CAIPU".equals(publishType)) {
                titleText.setText(R.string.publish_mealPlan);
                publishStyle = "4";
            }
            //发布课程作业
            if ("TYPE_KECHENG".equals(publishType)) {
                titleText.setText(R.string.publish_homework);
                publishStyle = "3";
            }

            // Topic mode shows the title and body layout, hides the plain body field and sends
            // emoji into the topic body.
            if ("TYPE_HUATI".equals(publishType)) {
                if (communityInfo != null && (!TextUtils.isEmpty(communityInfo.plate_id))) {
                }
                titleText.setText(R.string.pop_huati);
                publishStyle = "5";
                maxImageCount = 9;
                topicLayout.setVisibility(View.VISIBLE);
                contentEdit.setVisibility(View.GONE);
                expressionAdapter.setEditText(topicContentEdit);

            } else {
                if (checkinClass != null && (!TextUtils.isEmpty(checkinClass.classid))) {
                }
                topicLayout.setVisibility(View.GONE);
                contentEdit.setVisibility(View.VISIBLE);
            }
            leftCancelView.setVisibility(View.VISIBLE);
            // When opened with checkinIds and the left view is a TextView, its label becomes the
            // btn_pre string.
            if (null != checkinIds && leftCancelView instanceof TextView) {
                ((TextView) leftCancelView).setText(R.string.btn_pre);
            }
            // Draws both slots for the current selection and leaves the keyboard and panel
            // collapsed.
            refreshMediaPreview();
            switchInputMode(0);
        }
    }

    /**
     * 关于重新编辑草稿
     */
    private void loadDraft() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("d.()V", this);
        } else {
            // 重新编辑草稿需要的对象
            publishDetail = (PublishDetailbean) getIntent().getSerializableExtra("PublishDetailbean");//获取草稿

            // Restores class, type, text and media from the draft; the text goes into contentEdit.
            if (publishDetail != null && publishDetail.isDraft()) {
                if (publishDetail instanceof PublishDongtaiDetail) {
                    PublishDongtaiDetail detail = (PublishDongtaiDetail) publishDetail;
                    checkinClass = detail.getClassCheckin();
                    publishType = detail.getType();
                    contentEdit.setText(detail.getContent());
                    // The draft's own list becomes the selection and is registered in MediaCache,
                    // so selector state matches it.
                    selectedMedia = detail.getSelectList();
                    MediaCache.addAll(selectedMedia);
                    handler.sendEmptyMessageDelayed(MSG_DRAFT_SAVED, 500);

                }
            }
        }
    }

    /**
     * Serialises the payload with Gson and stores it under IntentKeys.PUBLISH plus an index, then
     * starts PublishService with "sendnow" false and the outbox id.
     */
    private void saveToOutbox(ChatdetailPublish publish) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/bean/ChatdetailPublish;)V", this, publish);
        } else {
            LogUtil.logWithTag("saveToOutBox()", "publishIdFromOutBox=" + outboxPublishId + ",chatdetailPublish=" + publish);
            String publishJson = gson.toJson(publish);
            if (outboxPublish == null) {
                // New entry: the index is the stored count plus one, e.g. count 3 stores under key
                // PUBLISH + "4" and raises the count to 4.
                int id = SharedPrefs.getInt(IntentKeys.PUBLISH_COUNT, 0) + 1;
                SharedPrefs.putString(IntentKeys.PUBLISH + id, publishJson);
                SharedPrefs.putInt(IntentKeys.PUBLISH_COUNT, id);
            } else {
                // Existing entry: overwrites the slot one past outboxPublishId, e.g. id 2 writes
                // key PUBLISH + "3", leaving the count unchanged.
                SharedPrefs.putString(IntentKeys.PUBLISH + (outboxPublishId + 1), publishJson);
            }
            Intent intent = new Intent(getApplicationContext(), PublishService.class);
            intent.putExtra("chatdetailPublish", publish);
            intent.putExtra("publishIdFromOutBox", outboxPublishId);
            intent.putExtra("sendnow", false);
            startService(intent);
        }
    }

    /**
     * 创建表情下方的点
     */
    private ImageView[] createIndicators(int size) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (ImageView[]) inject.ralvodor$inject("b.(I)[Landroid/widget/ImageView;", this, size);
        } else {
            expressionPoints.removeAllViews();
            ImageView[] indicators = new ImageView[size];
            LinearLayout.LayoutParams layoutParams;
            for (int i = 0; i < indicators.length; i++) {
                indicators[i] = new ImageView(this);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 5, 5, 5);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                indicators[i].setLayoutParams(layoutParams);
                if (i == 0) {
                    indicators[i].setBackgroundResource(R.drawable.shape_oval_focus);
                } else {
                    indicators[i].setBackgroundResource(R.drawable.shape_oval_narmal);
                }
                expressionPoints.addView(indicators[i]);
            }
            return indicators;
        }
    }

    /**
     * Only the hook path does anything; otherwise a refresh request is ignored.
     */
    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    /**
     * When nothing was sent, deletes every regular file directly inside FileUtil.getTempDir(); any
     * exception is printed and swallowed so unregistering and super.onDestroy still run.
     */
    @Override
    public void onDestroy() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onDestroy.()V", this);
        } else {
            if (!submitted) {
                // 清除文件可能残留和未完成上传的图片
                try {
                    File thumbDir = new File(FileUtil.getTempDir());
                    // Only plain files pass the filter, so subdirectories are left alone.
                    String[] fileList = thumbDir.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return new File(dir, filename).isFile();
                        }
                    });
                    // File.list returns null when the path is not a readable directory, so nothing
                    // is deleted then.
                    if (fileList != null) {
                        for (int i = 0; i < fileList.length; i++) {
                            File cache = new File(thumbDir, fileList[i]);
                            cache.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            EventBus.unregister(this);
            super.onDestroy();
        }
    }

    /**
     * Read-storage permission is checked up front on API 23 and above and assumed granted below;
     * write permission is checked only for the send button.
     */
    @Override
    public void onClick(View view) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, view);
        } else {
            Intent intent = new Intent();
            boolean isPerMStorage = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isPerMStorage = PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            }
            switch (view.getId()) {
            case R.id.navi_left_cancel:

                confirmExit(false);
                break;

            case R.id.btn_commit:

                boolean isPerWStorage = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    isPerWStorage = PermissionManager.getInstance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (!isPerWStorage) {
                    Toast.makeText(this, "您没有允许该应用写入数据到存储卡的权限", Toast.LENGTH_SHORT).show();
                } else {
                    // An outbox entry being edited is saved back to the outbox rather than sent
                    // straight away.
                    if (outboxPublish != null) {
                        saveToOutbox = true;
                    }

                    // 正在发送的文件总大小超过10M，需要做弹框提醒。
                    if (!AppUtils2.isWifiConnected(PublishActivity.this) && isVideoTooLarge()) {
                        if (null == sendConfirmDialog) {
                            sendConfirmDialog = new ConfirmDialog.DialogConfig();
                            sendConfirmDialog.message = getString(R.string.publish_video_limit);
                            sendConfirmDialog.negativeText = getString(R.string.publish_saveas_caogao);
                            sendConfirmDialog.positiveText = getString(R.string.publish_send_now);
                            sendConfirmDialog.listener = new ConfirmDialog.OnDialogConfirmListener() {

                                @Override
                                public void onDialogCancel(int type) {
                                    // 存为草稿
                                    saveToOutbox = true;
                                    validateAndSubmit();
                                }

                                @Override
                                public void onDialogConfirm(int type) {
                                    //点击立即发送
                                    validateAndSubmit();
                                }
                            };
                        }
                        showDialogConfirm(sendConfirmDialog);
                        break;
                    }

                    validateAndSubmit();
                }
                break;

            case R.id.rel_tool_change:
                // 收起键盘和表情
                switchInputMode(0);
                break;

            case R.id.imgExpression:
                // 点击切换键盘
                if (expressionMode != 2) {
                    switchInputMode(2);
                } else {
                    switchInputMode(1);
                }
                break;

            case R.id.rel_add_image:
                // 增加图片
                if (!isPerMStorage) {
                    Toast.makeText(this, "您没有允许该应用使用读取存储卡的权限", Toast.LENGTH_SHORT).show();
                } else {
                    // Input is collapsed before leaving; the current selection is passed so the
                    // picker starts from it, and the result returns with request code 888.
                    switchInputMode(0);
                    intent.setClass(this, MediaSelectActivity.class);
                    intent.putExtra("selectImgList", selectedMedia);
                    intent.putExtra("select_mode", 0);
                    intent.putExtra("select_image_max", maxImageCount);
                    startActivityForResult(intent, 888);
                    ActionTracker.getInstance().logAction(this, 3);
                    UmengUtils.onEvent(this, getString(R.string.event_click_moments_add_photo));
                }
                break;

            case R.id.rel_add_video:
                // 增加视频
                if (!isPerMStorage) {
                    Toast.makeText(this, "您没有允许该应用使用读取存储卡的权限", Toast.LENGTH_SHORT).show();
                } else {
                    switchInputMode(0);
                    // Same selector and request code as the image slot, told apart by
                    // "select_mode" 1 and its own video limit.
                    intent.setClass(this, MediaSelectActivity.class);
                    intent.putExtra("selectImgList", selectedMedia);
                    intent.putExtra("select_mode", 1);
                    intent.putExtra("select_video_max", maxVideoCount);
                    startActivityForResult(intent, 888);
                    ActionTracker.getInstance().logAction(this, 4);
                }
                break;

            default:
                break;
            }
        }

    }

    /**
     * Sums the sizes of all selected files, images included, and returns true as soon as the
     * running total passes 10 * 1024 * 1024 = 10,485,760 bytes. Example: files of 6 MiB and 5 MiB
     * reach 11,534,336 bytes at the second item. File.length gives 0 for a missing file.
     */
    private boolean isVideoTooLarge() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (Boolean) inject.ralvodor$inject("e.()Z", this);
        } else {
            if (null == selectedMedia) {
                return false;
            }
            long sizeCount = 0;
            for (int i = 0; i < selectedMedia.size(); i++) {
                Image it = selectedMedia.get(i);
                if (null != it && null != it.path) {
                    File videoFile = new File(it.path);
                    long size = videoFile.length();
                    sizeCount += size;
                    LogUtil.log("i=" + i + ",size=" + size + ",sizeCount=" + sizeCount);
                }
                if (sizeCount > 10 * 1024 * 1024) {
                    return true;
                }

            }
            return false;
        }
    }

    /**
     * Stops with a dialog when storage is short, or with a hint for a topic title outside 2 to 20
     * characters; it then captures the trimmed text and sends only if canCommit is true.
     */
    private void validateAndSubmit() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("f.()V", this);
        } else {
            if (!AppInitializer.hasEnoughStorage(50)) {
                if (null == limitDialog) {
                    limitDialog = new ConfirmDialog.DialogConfig();
                    limitDialog.message = getString(R.string.clean_free);
                    limitDialog.type = 1;

                }
                showDialogConfirm(limitDialog);
                return;

            }
            // publishStyle "5", set only for the topic type, selects the topic fields here.
            if ("5".equals(publishStyle)) {
                publishContent = topicContentEdit.getText().toString().trim();
                topicTitle = topicTitleEdit.getText().toString().trim();
                if (topicTitle.length() < 2 || topicTitle.length() > 20) {
                    ToastUtils.showRes(this, R.string.publish_hint_huati_title);
                    return;
                }
                // checkContentLength only shows a hint; whether the post is sent still depends on
                // canCommit.
                checkContentLength();
            } else {
                publishContent = contentEdit.getText().toString().trim();
                checkContentLength();
            }
            if (canCommit) {

                fillDefaultContentAndSend();
            }
        }
    }

    /**
     * Shows the content hint when the trimmed text is shorter than 4 or longer than 1000
     * characters and nothing is attached; it returns nothing and blocks nothing.
     */
    private void checkContentLength() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("g.()V", this);
        } else {
            if (publishContent.length() < 4 || publishContent.length() > 1000) {
                if (selectedMedia.size() == 0) {
                    ToastUtils.showRes(this, R.string.publish_hint_huati_content);
                }

            }
        }
    }

    private boolean hasSelectedMedia() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (Boolean) inject.ralvodor$inject("a.()Z", this);
        } else {
            // Null-safe, so callers need not check the list themselves.
            return selectedMedia != null && selectedMedia.size() > 0;
        }
    }

    /**
     * Sends the typed text when there is any; otherwise, with media attached, builds a summary
     * from the counts: videos only uses publish_content1, images only publish_content2, both
     * publish_content3 with images first. Example: 3 images and no video format publish_content2
     * with 3. submitted is then set, so onDestroy keeps the temp files.
     */
    private void fillDefaultContentAndSend() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("h.()V", this);
        } else {
            if (!TextUtils.isEmpty(publishContent)) {
                sendPublishRequest(publishContent);
            } else if (hasSelectedMedia()) {
                int imageCount = 0;
                int videoCount = 0;
                if (selectedMedia != null) {
                    for (Image img : selectedMedia) {
                        if (img.isVideo) {
                            videoCount += 1;
                        }
                    }
                    imageCount = selectedMedia.size() - videoCount;
                }

                if (imageCount == 0 && videoCount > 0) {
                    publishContent = String.format(getString(R.string.publish_content1), videoCount);
                } else if (imageCount > 0 && videoCount == 0) {
                    publishContent = String.format(getString(R.string.publish_content2), imageCount);
                } else if (imageCount > 0 && videoCount > 0) {
                    publishContent = String
                            .format(getString(R.string.publish_content3), imageCount, videoCount);
                }
                sendPublishRequest(publishContent);
            }
            submitted = true;
        }
    }

    /**
     * Goes through confirmExit instead of super, so back first closes the emoji panel or asks
     * before discarding content.
     */
    @Override
    public void onBackPressed() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onBackPressed.()V", this);
        } else {
            confirmExit(true);
        }
    }

    private void hideKeyboard() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("i.()V", this);
        } else {
            // Uses the focused view's window token; with nothing focused the call is skipped.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void showKeyboard(EditText et) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Landroid/widget/EditText;)V", this, et);
        } else {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et, 0);
        }
    }

    /**
     * 发送发布内容，无网络时提示
     */
    private void sendPublishRequest(String content) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Ljava/lang/String;)V", this, content);
        } else {

            if (TextUtils.isEmpty(checkinIds) && communityInfo == null) {
                checkinIds = checkinClass.checkinid;
            }
            if (NetworkUtil.isNetworkAvailable(this)) {
                // publishContent reads the checkinIds field itself, which here holds the same
                // value as the argument.
                publishContent(hasSelectedMedia(), checkinIds, System.currentTimeMillis() + "", content, publishStyle);
            } else {
                ToastUtils.showRes(this, R.string.check_net_error);
            }
        }
    }

    /**
     * Handles the selector's result: on request 888 with result 999 and data, the returned list
     * replaces the selection, slots are redrawn, and canCommit is then set from the media count
     * alone, replacing what refreshMedia just computed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, requestCode, resultCode,
                    data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            LogUtil.log("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
            switch (requestCode) {
            case 888: {
                if (resultCode == 999 && data != null) {
                    ArrayList<Image> selectedImages = (ArrayList<Image>) data
                            .getSerializableExtra("selectImages");
                    // clear plus addAll keeps the same list object, which other code such as the
                    // draft and outbox payload refers to.
                    selectedMedia.clear();
                    selectedMedia.addAll(selectedImages);
                    refreshMedia();
                    LogUtil.log("selectImgList=" + selectedMedia);
                    if (selectedMedia.size() > 0) {
                        commitButton.setTextColor(COLOR_GREEN);
                        canCommit = true;
                    } else {

                        commitButton.setTextColor(COLOR_GRAY);
                        canCommit = false;
                    }
                }
                break;
            }
            default:
                break;
            }
        }

    }

    /**
     * Delivered by EventBus while registered between loadLayout and onDestroy; passes the reported
     * path on to addVideoFile.
     */
    public void onEvent(VideoPathEvent event) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onEvent.(Lcom/ralvodor/event/s;)V", this, event);
        } else {
            String eventVideoPath = event.videoPath;
            addVideoFile(eventVideoPath);
        }
    }

    /**
     * Ignores a null or non-existent path; otherwise removes the first selected video from the
     * list and MediaCache and appends the new one. Example: [image, videoA] plus videoB becomes
     * [image, videoB].
     */
    private void addVideoFile(String videoPath) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Ljava/lang/String;)V", this, videoPath);
        } else {

            if (videoPath != null) {
                // 添加视频文件，替换已选的视频
                File videoFile = new File(videoPath);
                if (!videoFile.exists()) {
                    return;
                }
                int videoIndex = -1;
                for (int i = 0; i < selectedMedia.size(); i++) {
                    if (selectedMedia.get(i).isVideo) {
                        videoIndex = i;
                        break;
                    }
                }
                if (videoIndex > -1) {
                    Image image = selectedMedia.remove(videoIndex);
                    MediaCache.remove(image);
                }
                // isVideo is set explicitly after construction, since refreshMediaPreview and
                // publishContent classify items by this flag.
                Image it = new Image(null, false, videoPath, "video", true);
                it.isVideo = true;
                // Records a readable size and the file name for the chosen video before it joins
                // the selection.
                videoSizeText = NetworkUtil.formatFileSize(videoFile.length());
                videoFileName = NetworkUtil.getFileName(this, Uri.parse(videoPath));
                MediaCache.add(it);
                selectedMedia.add(it);
                refreshMedia();
                checkCommitButton();
                LogUtil.log(selectedMedia + ",MediaSelectHelper.contains(image)=" + MediaCache.contains(it));

            }
        }
    }

    /**
     * With checkinIds set, returns the current state as a draft with result 999 and finishes
     * without asking; with every field empty and no media, just finishes; otherwise a back press
     * with the emoji panel open only collapses it, and any other case shows the give-up dialog.
     */
    private void confirmExit(boolean backPressed) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Z)V", this, backPressed);
        } else {
            if (checkinIds != null) {
                Intent intent = new Intent();
                PublishDongtaiDetail detail = new PublishDongtaiDetail();
                detail.setDraft(true);
                detail.setClassCheckin(checkinClass);
                // The draft keeps only the plain body text, class, type and media list.
                detail.setContent(contentEdit.getText().toString());
                detail.setSelectList(selectedMedia);
                detail.setType(publishType);

                intent.putExtra("PublishDetailbean", detail);
                setResult(999, intent);
                finish();
            } else if (contentEdit.getText().toString().trim().length() == 0
                    && topicContentEdit.getText().toString().trim().length() == 0
                    && topicTitleEdit.getText().toString().trim().length() == 0 && !hasSelectedMedia()) {
                finish();
            } else {
                if (backPressed && expressionMode == 2) {
                    switchInputMode(0);
                } else {

                    if (null == giveUpDialog) {
                        giveUpDialog = new ConfirmDialog.DialogConfig();
                        giveUpDialog.message = getString(R.string.publish_dialog_msg_giveup);
                        giveUpDialog.listener = new ConfirmDialog.OnDialogConfirmListener() {

                            @Override
                            public void onDialogConfirm(int type) {
                                //点击发送
                                validateAndSubmit();
                            }

                            @Override
                            public void onDialogCancel(int type) {
                                //点击取消
                                finish();
                            }
                        };
                    }
                    showDialogConfirm(giveUpDialog);
                }
            }
        }
    }

    /**
     * Redraws the slots and then re-evaluates the send button; used after any change to the
     * selection.
     */
    private void refreshMedia() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("j.()V", this);
        } else {
            refreshMediaPreview();
            checkCommitButton();

        }
    }

    //发布请求回调
    private class PublishCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;

        private PublishCallback() {

        }

        @Override
        public void onSuccess(int requestCode, String rawData) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/String;)V", this, requestCode, rawData);
            } else {
                // A failed parse leaves parseBean null, errcode -1 and errmsg null, and each
                // branch still shows the success toast.
                LikeBean parseBean = null;
                int errcode = -1;
                String errmsg = null;
                parseBean = JsonUtils.fromJson(rawData, LikeBean.class);
                errcode = (parseBean == null ? -1 : parseBean.errcode);
                errmsg = (parseBean == null ? null : parseBean.errmsg);
                switch (requestCode) {
                case R.string.teacher_timelineadds:
                    LogUtil.logWithTag("teacher_timelineadds", errcode + "===" + errmsg + "===");
                    // A non-zero delta shows points gained, e.g. delta 5 gives "+5 " followed by
                    // the points text; otherwise the generic success message appears.
                    if (parseBean != null && parseBean.delta != 0) {
                        ToastUtils.show(PublishActivity.this, "+" + parseBean.delta + " "
                                + getString(R.string.beiliao_point_text1));
                    } else {
                        Toast.makeText(PublishActivity.this, R.string.publish_success, Toast.LENGTH_LONG).show();

                    }
                    Intent intent02 = new Intent();
                    // Every handled code ends with result 1013 and finish; this group branch posts
                    // no PublishedEvent, while the other two do.
                    setResult(1013, intent02);
                    finish();
                    break;
                case R.string.teacher_timelineadd:
                    if (parseBean != null && parseBean.delta != 0) {
                        ToastUtils.show(PublishActivity.this, "+" + parseBean.delta + " "
                                + getString(R.string.beiliao_point_text1));
                    } else {
                        Toast.makeText(PublishActivity.this, R.string.publish_success, Toast.LENGTH_LONG).show();

                    }
                    Intent intent = new Intent();

                    setResult(1013, intent);
                    EventBus.post(new PublishedEvent());
                    finish();
                    break;

                case R.string.api_teacher_post_add:
                    //发帖成功
                    if (parseBean != null && parseBean.delta != 0) {
                        ToastUtils.show(PublishActivity.this, "+" + parseBean.delta + " "
                                + getString(R.string.beiliao_point_text1));
                    } else {
                        Toast.makeText(PublishActivity.this, R.string.publish_success, Toast.LENGTH_LONG).show();

                    }
                    Intent intent01 = new Intent();
                    setResult(1013, intent01);
                    EventBus.post(new PublishedEvent());
                    finish();
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Text-only posts are sent here and the screen closes in PublishCallback; posts with media are
     * packed into a ChatdetailPublish for PublishService and the screen closes at once. Topic
     * posts use requestPost with title and plate_id; other text posts use the group or
     * single-class endpoint depending on groupKid.
     */
    public void publishContent(boolean hasMedia, String checkinIds, String timestamp, String content, String style) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject(
                    "a.(ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", this, hasMedia,
                    checkinIds, timestamp, content, style);
        } else {
            // Only the first video in the selection is used for the video fields.
            boolean hasSendVideo = false;
            String videoPath = "";
            if (selectedMedia != null) {
                for (Image it : selectedMedia) {
                    if (it.isVideo) {
                        videoPath = it.path;
                        hasSendVideo = it.isVideo;
                        LogUtil.logWithTag("publishDetail", "updateVideoList===>>>" + it.isVideo + "" + it.path);
                        break;
                    }

                }
            }
            RequestParams params = new RequestParams();
            // Both calls take the activity, which the request setup uses for its loading and auth
            // handling.
            params.setLoadingEnabled(PublishActivity.this, true);
            params.setAuthEnabled(PublishActivity.this, true);

            //文字
            if (!hasMedia) {

                params.put("content", content);
                //发布帖子
                if ("5".equals(publishStyle)) {
                    params.put("title", topicTitle);
                    params.put("plate_id", communityInfo.plate_id);
                    RequestManager.getInstance().requestPost(R.string.api_teacher_post_add, params, requestCallback);
                } else {
                    // A fresh currentTimeMillis is sent as "timecamp" along with the style and
                    // type "1".
                    params.put("timecamp", System.currentTimeMillis() + "");
                    params.put("style", publishStyle);
                    params.put("type", "1");
                    if (!TextUtils.isEmpty(groupKid)) {
                        params.put("checkinids", this.checkinIds);
                        params.put("kid", groupKid);
                        LogUtil.logWithTag("teacher_timelineadds", this.checkinIds + "===" + publishStyle + "===" + content + "==="
                                + groupKid + "===");
                        RequestManager.getInstance().request(R.string.teacher_timelineadds, params, requestCallback);
                    } else {
                        params.put("checkinid", this.checkinIds);
                        RequestManager.getInstance().request(R.string.teacher_timelineadd, params, requestCallback);
                    }
                }
                //图片
            } else {
                // Sent with empty params and a null callback, so its response is not handled here.
                RequestManager.getInstance().request(R.string.teacher_common_timestamp, new RequestParams(), null);
                ChatdetailPublish toBeSent = new ChatdetailPublish();
                toBeSent.pStyle = publishStyle;
                toBeSent.pTempTimeid = System.currentTimeMillis();
                // Cleared so the new payload starts with no uploads recorded as finished.
                toBeSent.currFinishUploadMap.clear();
                //帖子
                if ("5".equals(publishStyle)) {
                    toBeSent.pTitle = topicTitle;
                    // For topics the plate_id fills both timelineid and classid.
                    toBeSent.timelineid = communityInfo.plate_id;
                    toBeSent.pContent = content;
                    toBeSent.images = selectedMedia;
                    toBeSent.isHasSendVideo = hasSendVideo;
                    toBeSent.sendVideoPath = videoPath;
                    toBeSent.classid = communityInfo.plate_id;
                    //普通动态
                } else {
                    toBeSent.timelineid = checkinClass.timelineid;
                    toBeSent.images = selectedMedia;
                    toBeSent.content = content;
                    toBeSent.isHasSendVideo = hasSendVideo;
                    toBeSent.sendVideoPath = videoPath;
                    // Falls back to the class check-in id when checkinIds is null, while
                    // pCheckinid below takes the field as it is.
                    toBeSent.checkinid = this.checkinIds != null ? this.checkinIds : checkinClass.checkinid;
                    toBeSent.classname = checkinClass.classname;
                    toBeSent.schoolname = checkinClass.kindergartennametemp;
                    toBeSent.publishtype = publishType;
                    toBeSent.classid = checkinClass.classid;
                    toBeSent.pCheckinid = this.checkinIds;
                    toBeSent.pContent = content;

                    if (!TextUtils.isEmpty(preventKid)) toBeSent.PreventKid = preventKid;
                    // pKid is never left null: the group key when present, otherwise an empty
                    // string.
                    if (!TextUtils.isEmpty(groupKid)) {
                        toBeSent.pKid = groupKid;
                    } else {
                        toBeSent.pKid = "";
                    }
                }
                if (saveToOutbox) {
                    saveToOutbox(toBeSent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), PublishService.class);
                    intent.putExtra("chatdetailPublish", toBeSent);
                    startService(intent);
                }
                // The result carries whether a video was attached; the screen closes without
                // waiting for the upload.
                setResult(1013, new Intent().putExtra("hasSentVideo", hasSendVideo));
                finish();
            }
            // Topic posts mark the user home list for refresh on both paths, on the text path
            // before the request has completed.
            if ("5".equals(publishStyle)) {
                UserHomeFragment.needRefresh = true;

            }
        }
    }

}
