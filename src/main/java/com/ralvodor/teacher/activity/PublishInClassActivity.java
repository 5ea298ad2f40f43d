/*
 * Lets a teacher write a class-timeline post with text, emoji, topic tags and pictures or video,
 * choose one or more target classes, and send it. processBiz reads the intent extras and fills
 * selectedImages and the EditText from intent media, a recommended post and a saved draft. A Timer
 * rewrites the draft every 10 seconds, and it saves an empty draft once autoSaveDraft is off. The
 * send button's state, kept in canPublish by updateSendButton, gates doPublish, which checks free
 * space and size and then calls upLoadServer: text-only posts go straight over HTTP and are
 * answered in TeacherPublishCallback, while posts with media go to PublishService, optionally
 * through a SharedPrefs outbox. Picker results (request 888), the class selector (request 1000)
 * and EventBus events for a recorded video or an insurance pick all write back into the same
 * shared fields.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.SecureRecommendActivity;
import com.ralvodor.activity.FrameBaseActivity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.LikeBean;
import com.ralvodor.bean.NoticeParamBean;
import com.ralvodor.bean.PublishInClassDraftBean;
import com.ralvodor.bean.TimelineHelperParseBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.CloseActivityEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.InsuranceSelectEvent;
import com.ralvodor.event.RefreshClassChatEvent;
import com.ralvodor.event.VideoSelectEvent;
import com.ralvodor.fragment.notification.NotificationDataCache;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaBucket;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaLoader;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.activity.MediaSelectImageActivity;
import com.ralvodor.module.home.TimelineRecommendHelper;
import com.ralvodor.module.integral.util.TaskRewardUtils;
import com.ralvodor.parseBean.InsuranceParseBean;
import com.ralvodor.parseBean.TopicHistoryParseBean;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.publish.PublishService;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.teacher.adapter.MediaGridAdapter;
import com.ralvodor.teacher.adapter.TopicTagAdapter;
import com.ralvodor.timeline.view.TimelinePopup;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.DraftUtils;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonObjectCallback;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.google.gson.Gson;
import com.lantemex.ImageLoadHelper;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑、发布老师端班级圈
 */
public class PublishInClassActivity extends FrameBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key shared by start() and processRecommendData for the recommended-post data,
     * so both sides must use this constant.
     */
    private static final String helperDataBeanKey = "helperDataBean";

    /**
     * ARGB text colours for the send button: the first while canPublish is true, the second while
     * it is false; processBiz starts with the disabled one.
     */
    private static final int colorEnabled = 0xff636566;
    private static final int colorDisabled = 0xffb4b5b6;

    private String publishType;
    private String content;
    private CheckinClassBean checkinClass;
    /**
     * Read from the intent and rewritten by the class selector result, then sent as checkinids or
     * checkinid; an empty value makes the send button show a warning and stop.
     */
    private String checkinIds;//多班班级checkinID字符串，用逗号隔开比如22,33,44
    private TopicListParseBean.Info communityInfo;
    private ChatdetailPublish outboxPublish;
    private DialogConfirmBean freeSpaceDialog;
    private DialogConfirmBean videoLimitDialog;
    private Timer draftTimer;
    /**
     * True when the intent carries INTENT_SELECT_VIDEO_ONLY at all; it only picks the draft slot,
     * "video" or "image", in saveDraftAuto.
     */
    private boolean selectVideoOnly;
    private String checkinKid;//班级所属幼儿园ID比如15265
    private String preventKid = "";
    //是否满足发布条件
    private boolean canPublish = false;
    //发布类型
    private String publishStyle;
    //功能页标题
    private String postTitle;
    /**
     * Id of the last topic tag tapped in the topic bar; it stays 0 until one is chosen and is sent
     * on both the HTTP and the service paths.
     */
    private int topicId;
    private boolean isRecord;

    /**
     * 单班开始发布，多班入口是选择学员后传入。 多班状态传入CheckinClassBean链表
     */
    public static void start(Context start, CheckinClassBean publishClass, String checkinVar, TimelineHelperParseBean.DataBean data) {
        // With no comma list the single class's checkinid is used, so publishClass must be
        // non-null in that case; CheckinKid falls back to "", which later selects the single-class
        // endpoint.
        String checkinids = TextUtils.isEmpty(checkinVar) ? publishClass.checkinid : checkinVar;
        start.startActivity(new Intent(start, PublishInClassActivity.class)
                .putExtra("checkin", publishClass)
                .putExtra("checkinids", checkinids)
                .putExtra("CheckinKid", publishClass == null ? "" : publishClass.kindergartenid)
                .putExtra(helperDataBeanKey, data));
    }

    /**
     * upLoadServer receives this as sendContent, so any media at all routes the post through
     * PublishService.
     */
    private boolean hasSelectedImages() {
        return selectedImages != null && selectedImages.size() > 0;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.publish_in_class);
        // Registered here so both onEvent methods receive video and insurance events for the life
        // of the screen.
        EventBus.register(this);
    }

    private View leftCancel;
    private EditText contentEdit;
    private Button commitButton;
    private GridView mediaGrid;
    private TextFont imgExpression;// 表情小按钮
    private ViewPager viewpager_expression;// 表情视图
    private LinearLayout lin_exp_points;
    private View exchangeView;
    private View toolChangeView;
    private View publishToLayout;// 发布班级选择layout
    private TextView publishToText;// 发布班级名称
    // 触摸输入框时是否切换到输入法
    boolean touchEnabled = true;
    // 表情
    private ExpressionUtil expressionUtil;
    private ExpressionPagerAdapter expressionAdapter;
    /**
     * Shared media list, filled from the intent, the draft, the recommendation and picker results,
     * drawn by refreshMediaGrid and sent by upLoadServer; it is normally cleared and refilled in
     * place rather than reassigned.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    private HttpCallback httpCallback = new TeacherPublishCallback();
    private String insuranceId = ""; //保险ID
    /**
     * When false, saveDraftAuto writes an empty draft instead of the current content; it is turned
     * off after a send and by the discard choice in the exit dialog.
     */
    private boolean autoSaveDraft = true;
    /**
     * Upper bound handed to the media picker; processBiz sets it to 50 again.
     */
    private int maxImageCount = 50;
    private RecyclerView topicsView;
    private TopicHistoryParseBean topicHistory;

    //主要用来判断当前是否打开输入法或者表情界面
    private static final int PANEL_MODE_DEFAULT = 0; //无布局
    private static final int PANEL_MODE_KEYBOARD = 1;//输入法
    private static final int PANEL_MODE_EXPRESSION = 2;//表情界面
    /**
     * Current bottom-panel state; only setPanelMode writes it, while the back key, the emoji
     * button and handleExit read it.
     */
    private int panelMode = PANEL_MODE_DEFAULT;

    private TextView tipsView;

    /**
     * Set once prepareAndPublish runs; onDestroy then leaves the temp files in place instead of
     * deleting them.
     */
    private boolean published = false;
    private Gson gson = new Gson();
    private ViewHelper secureHelper;
    public String strVideoSize;
    public String strVideoTime;

    @Override
    protected void findViewById() {
        leftCancel = this.findViewById(R.id.navi_left_cancel);
        commitButton = (Button) this.findViewById(R.id.btn_commit);
        contentEdit = (EditText) this.findViewById(R.id.edit_content);
        viewpager_expression = (ViewPager) this.findViewById(R.id.viewpager_expression);
        lin_exp_points = (LinearLayout) this.findViewById(R.id.lin_exp_points);
        // Caps input at MAX_LENGTH characters, cutting off longer typing or pastes;
        // afterTextChanged shows a toast when the text reaches exactly this length.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});//设置EditText长度限制
        mediaGrid = (GridView) this.findViewById(R.id.gv_media);
        exchangeView = this.findViewById(R.id.rel_exchange);
        toolChangeView = this.findViewById(R.id.rel_tool_change);
        imgExpression = (TextFont) this.findViewById(R.id.imgExpression);
        exchangeView.setVisibility(View.GONE);
        topicsView = (RecyclerView) findViewById(R.id.rv_topics);
        topicsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        publishToText = (TextView) this.findViewById(R.id.tv_publish_to);
        publishToLayout = this.findViewById(R.id.layout_publish_to);

        secureHelper = ViewHelper.from(this.findViewById(R.id.rel_secure));
        secureHelper.setBackgroundRes(R.id.secure_layout, R.color.background)
                .setOnClickListener(R.id.tv_secure_recommend, this)
                .setOnClickListener(R.id.secure_layout, this);

            // A stored status of 0 hides the whole insurance area, which is the parent of the
            // helper's root view; any other value shows it, while the card inside is toggled by
            // onEvent(InsuranceSelectEvent).
            int serviceStatus = SharedPrefs.getInt("MANAGER_ITEM_FEES_STATUS", 0);
            ViewGroup secureLayout = (ViewGroup) secureHelper.getRootView().getParent();
            secureLayout.setVisibility(serviceStatus == 0 ? View.GONE : View.VISIBLE);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        // The tip stays hidden until initTimelineHelper gets a successful recommendation reply.
        tipsView.setText(R.string.timeline_helper_today);
        tipsView.setTextColor(getResources().getColor(R.color._85AEDC));
        tipsView.setVisibility(View.GONE);
    }

    private MediaGridAdapter mediaAdapter;

    /**
     * 刷新九宫格图片选择状态
     */
    private void refreshMediaGrid() {
        // Counts the videos in selectedImages and stores the count on the tracker, so later
        // publish events can report it.
        Image videoImg = null;
        Image imageImg = null;
        int videoCount = 0;
        if (selectedImages != null) {
            for (Image img : selectedImages) {
                if (img.isVideo) {
                    videoCount++;
                    if (videoImg == null) {
                        videoImg = img;
                    }
                } else {
                    if (imageImg == null) {
                        imageImg = img;
                    }
                }
            }
        }
        UmengEventTracker.getInstance().teacherFlag = videoCount; //发布数据记录视频数量
        // The adapter is created on the first refresh and reused afterwards.
        if (mediaAdapter == null) {

            mediaAdapter = new MediaGridAdapter(this, new MediaItemClickListener(), mediaGrid);
            mediaGrid.setAdapter(mediaAdapter);
        }
        // Change notifications are held off while the adapter is cleared and refilled, so the grid
        // redraws once at notifyDataSetChanged.
        mediaAdapter.setNotifyOnChange(false);
        mediaAdapter.clear();
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        // A null entry is the add tile. It appears when the list is empty or starts with a
        // picture; a list whose first item is a video gets none. Example: [image, image] gives
        // three cells, the tile plus two, while [video] gives one cell.
        if (selectedImages.isEmpty()) {
            mediaAdapter.add(null);
        } else {
            Image first = selectedImages.get(0);
            if (first != null && !first.isVideo) {
                mediaAdapter.add(null);
            }
        }
        mediaAdapter.addAll(selectedImages);
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * 切换底部面板模式
     *
     * @param mode 目标模式
     */
    private void setPanelMode(int mode) {
        this.panelMode = mode;
        // Every panel view is hidden first, so each mode below only turns on what it needs.
        exchangeView.setVisibility(View.GONE);

        viewpager_expression.setVisibility(View.GONE);
        lin_exp_points.setVisibility(View.GONE);
        switch (mode) {
            case PANEL_MODE_DEFAULT:
                // Default mode hides both the emoji pager and the keyboard and asks the window to
                // keep the keyboard hidden.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                hideKeyboard();
                break;
            case PANEL_MODE_KEYBOARD:
                exchangeView.setVisibility(View.VISIBLE);
                // The glyph on the emoji button changes with the mode; the TextFont view draws it.
                imgExpression.setText("X");
                // The switch to resize mode and the keyboard request run 100 ms after this call
                // returns, and the keyboard is only requested if the EditText is still visible at
                // that point.
                exchangeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        if (contentEdit.getVisibility() == View.VISIBLE) {
                            showKeyboard(contentEdit);
                        }
                    }
                }, 100);
                break;
            case PANEL_MODE_EXPRESSION:
                // The keyboard is hidden first; the pager and its dots appear 100 ms later.
                hideKeyboard();
                exchangeView.setVisibility(View.VISIBLE);
                imgExpression.setText("h");
                exchangeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewpager_expression.setVisibility(View.VISIBLE);
                        lin_exp_points.setVisibility(View.VISIBLE);
                    }
                }, 100);
                break;
        }
    }

    @Override
    protected void setListener() {
        leftCancel.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        toolChangeView.setOnClickListener(this);
        imgExpression.setOnClickListener(this);
        publishToLayout.setOnClickListener(this);

        contentEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // With the keyboard or emoji panel open, back closes the panel and the key is
                // consumed; in default mode it is passed on and reaches onBackPressed.
                if (keyCode == KeyEvent.KEYCODE_BACK && panelMode != PANEL_MODE_DEFAULT) {
                    setPanelMode(PANEL_MODE_DEFAULT);
                    handled = true;
                }
                return handled;
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.log(String.format("TextWatcher %s, %s, %s", start, count, after));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.log(String.format("TextWatcher %s, %s, %s", start, before, count));
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.log("TextWatcher");
                // Every edit re-evaluates canPublish and the send button colour.
                updateSendButton();
                // Checking for equality is enough because the length filter never lets the text
                // grow past MAX_LENGTH.
                if (s.length() == MAX_LENGTH) {
                    ToastUtils.showToast(R.string.publish_has_intercepted);
                } else if (textWatcherEnabled) {

                }
            }
        });

        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent events) {
                // MOVE clears touchEnabled and UP sets it again, so a DOWN opens the keyboard
                // panel unless the previous gesture moved and never ended with UP. Returning false
                // lets the EditText still handle the touch itself, such as placing the cursor.
                switch (events.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (touchEnabled) {
                            setPanelMode(PANEL_MODE_KEYBOARD);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchEnabled = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchEnabled = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Computes canPublish, the flag doPublish checks before sending. Text counts when the field is
     * visible, its trimmed length is 4 to 1000 and it is not made only of line breaks; any
     * selected media also enables sending. Example: "abc" alone has length 3 and disables the
     * button, but "abc" with one image enables it.
     */
    private void updateSendButton() {
        boolean rightLength = false;
        if (contentEdit.getVisibility() == View.VISIBLE) {
            int length = contentEdit.getText().toString().trim().length();
            rightLength = length >= MEM_LENGTH && length <= MAX_LENGTH && !Pattern.matches("[\\n]*", contentEdit.getText().toString());
        }
        if ((rightLength) || (selectedImages.size() > 0)) {
            //输入的内容在4到1000个字之间或已选择图片/视频时可发布，否则为灰色
            commitButton.setTextColor(colorEnabled);
            canPublish = true;
        } else {
            //灰色
            commitButton.setTextColor(colorDisabled);
            canPublish = false;
        }
    }

    @Override
    protected void processBiz() {
        getWindow().setBackgroundDrawableResource(R.color.background);
        commitButton.setTextColor(colorDisabled);
        commitButton.setVisibility(View.VISIBLE);
        expressionUtil = ExpressionUtil.getInstance(getApplicationContext());
        ArrayList<ExpressionBean> expressions = expressionUtil.getExpressions();
        // The pager adapter is given contentEdit and the indicator dots made by createIndicators,
        // and it starts on page 0.
        expressionAdapter = new ExpressionPagerAdapter(this, expressions, 7);
        expressionAdapter.setEditText(contentEdit);
        expressionAdapter.setViewPager(viewpager_expression, createIndicators(expressions.size()));
        viewpager_expression.setAdapter(expressionAdapter);
        viewpager_expression.setCurrentItem(0);
        //接收上个页面传递来的实体对象
        final Intent intent = this.getIntent();
        this.publishType = intent.getStringExtra("PUBLISH_TYPE");
        this.communityInfo = intent.getParcelableExtra("COMMUNITY_INFO");
        this.checkinClass = intent.getParcelableExtra("checkin");
        this.preventKid = intent.getStringExtra("PreventKid");
        // The intent's comma list wins; only when it is empty and a class was passed does that
        // class's own checkinid become the target.
        this.checkinIds = TextUtils.isEmpty(intent.getStringExtra("checkinids")) && checkinClass != null ? checkinClass.checkinid : intent.getStringExtra("checkinids");
        isRecord = intent.getBooleanExtra("isrecord",false);

        this.checkinKid = intent.getStringExtra("CheckinKid");
        LogUtil.log("checkinids=" + this.checkinIds + ",detailType=" + this.publishType + ",classCheckin=" + checkinClass);
        maxImageCount = 50;
        // Each known publish type maps to a style code that is sent as style. Any other type
        // leaves publishStyle null, and publishStyle is only assigned here.
        if ("TYPE_TONGZHI".equals(publishType)) {
            publishStyle = "2";
        }
        if ("TYPE_DONGTAI".equals(publishType)) {
            publishStyle = "1";
        }
        if ("TYPE_CAIPU".equals(publishType)) {
            publishStyle = "4";
        }

        if ("TYPE_KECHENG".equals(publishType)) {
            publishStyle = "3";
        }
        //功能页左侧取消按钮可见
        this.leftCancel.setVisibility(View.VISIBLE);

        // When a target list exists and the cancel view is a TextView, it is labelled with the
        // cancel string.
        if (checkinIds != null && leftCancel instanceof TextView) {
            ((TextView) leftCancel).setText(R.string.cancel);
        }

        // Order matters: the media loader is reset first, then intent media, the recommendation
        // and the draft are added to selectedImages, and the grid and send button are refreshed
        // only after all three have filled the list.
        MediaLoader.getInstance().reset();
        loadSelectedImages();
        initDraft();
        initTimelineHelper();
        refreshImages();
        updatePublishToText();


    }

    /**
     * 延后展示topics
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Topic tags load on the first focus gain, and again on any later gain while topicHistory
        // is still null, for example after a failed request.
        if (topicHistory == null && hasFocus) {
            loadTopicTags();
        }
    }

    private void loadTopicTags() {
        final TopicTagAdapter adapter = new TopicTagAdapter(this, null);
        final Context self = this;
        adapter.setCallback(new JsonObjectCallback<TopicHistoryParseBean.TopicsBean>() {
            @Override
            public void onSuccess(TopicHistoryParseBean.TopicsBean result) {
                // A tapped tag becomes the post's topicId and is inserted as "#name#" at the
                // cursor; the first tap for each user also shows a one-time tip.
                if (result != null) {
                    topicId = result.topicId;
                    insertTopic(result.name);
                    showHotTopicTip();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("label", result.name);
                    UmengUtils.trackEvent(self, R.string.event_hottopic_click, map);
                }
            }
        });
        topicsView.setAdapter(adapter);
        RequestParams params = new RequestParams();
        // Asks for the first page of 10 topic tags with validStatus 2.
        params.put("validStatus", 2);
        params.put("pageNo", 1);
        params.put("pageSize", 10);

        HttpManager.getInstance().requestServer3(R.string.teacher_timeline_topicTags, params, new HttpCallback() {
            @Override
            public void onSuccess(int action, String response) {
                // The parsed reply is cached in topicHistory, which stops reloads on later focus
                // gains; a reply that fails to parse leaves it null.
                topicHistory = GsonUtil.fromJson(response, TopicHistoryParseBean.class);
                handleTopics(topicHistory);

            }

            @Override
            public void onFailure(int action, Throwable e) {
                // On failure topicHistory stays null, so the next focus gain tries again.
                handleTopics(null);
            }

            private void handleTopics(final TopicHistoryParseBean t) {
                List<TopicHistoryParseBean.TopicsBean> topicTags = null;
                if (t != null && t.data != null) {
                    topicTags = t.data.topicTags;
                }
                // The topic bar's parent is shown only when there is at least one tag, and the
                // one-time bar tip is posted 100 ms later.
                if (!ClickGuard.isEmpty(topicTags)) {
                    ((ViewGroup) topicsView.getParent()).setVisibility(View.VISIBLE);
                    adapter.clear();
                    adapter.setData(topicTags);
                    adapter.notifyDataSetChanged();
                    topicsView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTopicsTip(self);
                        }
                    }, 100);
                } else {
                    ((ViewGroup) topicsView.getParent()).setVisibility(View.GONE);
                }
                // Runs on success and on failure; when topicHistory or its data is missing,
                // applyTopicSpans throws inside its own try and only logs.
                applyTopicSpans(contentEdit);
            }
        });
    }

    private void showHotTopicTip() {
        // The key includes the user id, so each signed-in user sees this dialog once.
        String KEY_HAS_TIPPED = "PublishInClass.topics.click.label" + LoginHelper.getUserId();
        boolean hasShownTips = SharedPrefs.getBoolean(KEY_HAS_TIPPED, false);
        if (hasShownTips) {
            return;
        }
        SharedPrefs.putBoolean(KEY_HAS_TIPPED, true);
        DialogConfirmBean dialogConfirm = new DialogConfirmBean().setmContent(getString(R.string.bm_hottopic_publish_tip)).setBtnType(1).setmOkText(getString(R.string.bm_hottopic_ok));
        showDialogConfirm(dialogConfirm);
    }

    private void showTopicsTip(Context context) {
        String KEY_HAS_TIPPED = "PublishInClass.topics.hasShown" + LoginHelper.getUserId();
        boolean hasShownTips = SharedPrefs.getBoolean(KEY_HAS_TIPPED, false);
        if (hasShownTips) {
            return;
        }
        SharedPrefs.putBoolean(KEY_HAS_TIPPED, true);
        View view = View.inflate(context, R.layout.bm_hottopic_publish_tip, null);
        // The popup is anchored to the topic bar and shifted up by 100 dp converted to pixels.
        TimelinePopup.from(context).show(view, topicsView, 0, -DensityUtils.dipToPx(context, 100F));
    }

    /**
     * Cleared while applyTopicSpans rewrites the text and set again 1 s later; insertTopic also
     * sets it back to true.
     */
    private boolean textWatcherEnabled = true;

    /**
     * Keeps only the last "#...#" topic in the text, strips the earlier ones, then hands the text
     * and an alternation of the known tag labels to setTextWithTopics.
     */
    private void applyTopicSpans(EditText editText) {
        textWatcherEnabled = false;
        try {
            String content = editText.getText().toString();
            StringBuilder rs = new StringBuilder(content);

            List<TopicHistoryParseBean.TopicsBean> topics = topicHistory.data.topicTags;
            final int count = ClickGuard.countOf(topics);
            int lastIndex = content.length();

            //从尾向头逆序后，查找尾部的topic
            rs.reverse();
            Pattern pattern = Pattern.compile("#[^#]{1,12}#");
            Matcher matcher = pattern.matcher(rs.toString());
            if (matcher.find()) {
                lastIndex -= matcher.end();
            }
            // Reversed back, so rs again lines up character for character with content.
            rs.reverse();

            //lastIndex 为最后一个话题起始#的位置
            StringBuilder linkPattern = new StringBuilder();
            for (int i = 0; i < count; i++) {
                TopicHistoryParseBean.TopicsBean topic = topics.get(i);
                String label = topic.name;
                if (linkPattern.length() > 0) {
                    linkPattern.append("|");
                }
                linkPattern.append("#").append(label).append("#");
            }
            String text = linkPattern.toString();

            //正文中的#范围
            StringBuilder sb = new StringBuilder();
            pattern = Pattern.compile("#[^#]{1,12}#");
            matcher = pattern.matcher(content);
            int offset = 0;
            int start;
            int end;
            String hit = null;
            while (matcher.find()) {
                hit = matcher.group();
                start = matcher.start();
                end = matcher.end();
                // Matches that end at or before lastIndex are dropped, and only the text before
                // them is copied; the first match past lastIndex copies the rest of the text,
                // itself included. Continuing the example: "#x#" ends at 4 so "a" is kept, then
                // "#y#" ends at 8 so "b#y#c" is appended, giving "ab#y#c".
                if (end <= lastIndex) {
                    if (offset == 0 && start > 0) {
                        sb.append(rs.substring(0, start));
                    } else if (start > offset) {
                        sb.append(rs.substring(offset, start));
                    }
                } else {
                    sb.append(rs.substring(offset));
                }
                offset = end;
            }
            // With no match at all the text is kept as it was.
            content = hit != null ? sb.toString() : content;

            ExpressionUtil eu = ExpressionUtil.getInstance(this);
            //非边界的#样式和非法#样式
            eu.setTextWithTopics(editText, content, text);
            editText.setSelection(editText.length());
        } catch (Exception e) {
            LogUtil.error(e.toString());
        }
        // Re-enabled after 1 s whether or not the rewrite threw.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                textWatcherEnabled = true;
            }
        }, 1000);
    }

    /**
     * Inserts "#label#" at the cursor. If the tag is already present, every copy is removed and
     * one copy is put back at the cursor index minus the tag length. Example: "hi#art#" with the
     * cursor at 7 and label "art" becomes "hi", then the index is 7 - 5 = 2, giving "hi#art#". Any
     * exception leaves the text unchanged.
     */
    private void insertTopic(String label) {
        try {
            String rs = String.format("#%s#", label);
            String origin = contentEdit.getText().toString();
            String content;
            if (origin.contains(rs)) {
                String replace = origin.replaceAll(rs, "");
                int index = contentEdit.getSelectionStart() - rs.length();
                StringBuilder sb = new StringBuilder(replace);
                sb.insert(index, rs);
                content = sb.toString();
            } else {
                int selectedIndex = contentEdit.getSelectionStart();
                StringBuilder origin_sb = new StringBuilder(origin);
                origin_sb.insert(selectedIndex, rs);
                content = origin_sb.toString();
            }
            // setText fires the TextWatcher, so updateSendButton runs again.
            contentEdit.setText(content);
            textWatcherEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新多班发布班级信息
    private void updatePublishToText() {
        // Needs a kindergarten id, a non-empty id list and that kindergarten's classes in the
        // cache; if any is missing the label is left as it is.
        if (TextUtils.isEmpty(checkinKid)) {
            return;
        }
        if (TextUtils.isEmpty(checkinIds)) {
            return;
        }
        String[] ids = checkinIds.split(",");
        if (ids.length == 0) {
            return;
        }
        ArrayList<CheckinClassBean> classes = (ArrayList<CheckinClassBean>) NotificationDataCache.getInstance().getClassBeansMap().get(checkinKid);
        if (classes == null) {
            return;
        }

        // Only the first id's class name is shown, and with more ids the count is added through
        // the format string. Example: "22,33,44" shows the name for 22 with 3; if 22 is not in the
        // cache, the choose-class prompt is shown.
        String className = null;
        for (CheckinClassBean c : classes) {
            if (c != null && TextUtils.equals(ids[0], c.checkinid)) {
                className = c.classname;
                break;
            }
        }
        String text;
        if (className == null) {
            text = getString(R.string.publish_in_class_choose_class_please);
        } else {
            if (ids.length > 1) {
                text = getString(R.string.publish_in_class_publish_to, className, ids.length);
            } else {
                text = className;
            }
        }
        publishToText.setText(text);
    }

    /**
     * 加载草稿信息
     */
    private void initDraft() {

        // Any earlier timer is cancelled so only one autosave task runs.
        if (draftTimer != null) {
            draftTimer.cancel();
            draftTimer = null;
        }
        draftTimer = new Timer();
        // The first save runs after 3 s and then every 10 s on the Timer's own thread; onDestroy
        // cancels it.
        draftTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                saveDraftAuto();
            }
        }, 3000, 10000);// 定时自动保存草稿，每10秒

        final String draft = this.getIntent().getStringExtra("draftJson");
        // Video-only mode depends only on whether the extra is present, not on its value.
        selectVideoOnly = this.getIntent().getStringExtra("INTENT_SELECT_VIDEO_ONLY") != null;
        PublishInClassDraftBean data = GsonUtil.fromJson(draft, PublishInClassDraftBean.class);
        if (data == null) {
            LogUtil.log("没有草稿信息");
            return;
        }

        // Draft text goes through the emoji renderer. Draft media without a path are skipped, and
        // the rest are appended after any media already loaded.
        ExpressionUtil.getInstance(this).setExpressionText(contentEdit, data.content);
        contentEdit.setSelection(contentEdit.length());
        if (!ClickGuard.isEmpty(data.images)) {
            for (Image img : data.images) {
                if (img != null && !TextUtils.isEmpty(img.path)) {
                    selectedImages.add(img);
                }
            }
        }
        // MediaCache is given the updated list so the picker starts from the current selection.
        MediaCache.setImages(selectedImages);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock is held only while the screen is resumed; onPause releases it.
        acquireWakeLock();
    }

    @Override
    protected void onPause() {
        releaseWakeLock();
        super.onPause();
    }

    /*
    保存当前发布到发件箱并交给发布服务
    */
    private void saveToOutbox(ChatdetailPublish chatdetailPublish) {
        LogUtil.log("saveToOutBox()", "publishIdFromOutBox=" + publishIdFromOutBox + ",chatdetailPublish=" + chatdetailPublish);
        String chatdetailPublishJson = gson.toJson(chatdetailPublish);
        // A new outbox entry takes the next number after OUTBOX_COUNT_KEY and is stored under
        // OUTBOX_DETAIL_KEY plus that number. Example: a count of 2 stores the entry under the key
        // plus 3 and raises the count to 3. When resending an outbox item, its slot at
        // publishIdFromOutBox + 1 is overwritten instead.
        if (outboxPublish == null) {
            int outBoxCount = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0) + 1;
            SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + outBoxCount, chatdetailPublishJson);
            SharedPrefs.putInt(AppConstants.OUTBOX_COUNT_KEY, outBoxCount);
        } else {
            SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + (publishIdFromOutBox + 1), chatdetailPublishJson);
        }
        Intent publishIntent = new Intent(getApplicationContext(), PublishService.class);
        publishIntent.putExtra("chatdetailPublish", chatdetailPublish);
        publishIntent.putExtra("publishIdFromOutBox", publishIdFromOutBox);
        publishIntent.putExtra("sendnow", false);
        startService(publishIntent);
    }

    /**
     * 加载上个页面传入的已选图片或者视频
     */
    private void loadSelectedImages() {
        // Intent media are loaded only when INTENT_SELECT_PUBLISH is present, and then they
        // replace the list; the recommendation is applied either way.
        if (this.getIntent().getStringExtra("INTENT_SELECT_PUBLISH") != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Image> imgList = (ArrayList<Image>) this.getIntent().getSerializableExtra("selectImages");
            if (imgList != null) {
                selectedImages.clear();
                selectedImages.addAll(imgList);
                MediaCache.setImages(selectedImages);
            }
        }
        processRecommendData();
    }


    /**
     * 添加表情选择栏的指示灯
     * 创建当前页面的指示灯
     */
    private ImageView[] createIndicators(int pagerCount) {
        // Old dots are removed first so repeated calls do not stack them. One dot is made for each
        // count passed in, and the first starts as focused.
        lin_exp_points.removeAllViews();

        ImageView[] imageViews = new ImageView[pagerCount];
        for (int i = 0; i < pagerCount; i++) {
            imageViews[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            params.gravity = Gravity.CENTER_VERTICAL;
            imageViews[i].setLayoutParams(params);
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.shape_oval_focus);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.shape_oval_narmal);
            }
            lin_exp_points.addView(imageViews[i]);
        }
        return imageViews;
    }

    @Override
    protected void onDestroy() {
        //释放一些零碎和临时图片文件
        if (!published) {
            try {
                File tempDir = new File(StorageUtils.getTempDir());
                String[] list = tempDir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith("temp");
                    }
                });
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        File file = new File(tempDir, list[i]);
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The draft is saved one last time; with autoSaveDraft off this writes an empty draft,
        // which clears it.
        saveDraftAuto();
        if (draftTimer != null) {
            draftTimer.cancel();
            draftTimer = null;
        }
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A shared fast-click guard drops rapid repeat taps on every button here.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.navi_left_cancel://功能页左侧取消按钮
                handleExit(false);
                break;
            case R.id.btn_commit://功能页右侧发布按钮
                // Sending needs at least one target class and, from Android 6 on, permission to
                // write to storage.
                if (TextUtils.isEmpty(checkinIds)) {
                    ToastUtils.showWarning(R.string.publish_in_class_class_empty);
                    return;
                }
                boolean permitted = true;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    permitted = PermissionManager.getInstance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (!permitted) {
                    ToastUtils.showToast("您没有允许该应用写入数据到存储卡的权限");
                    return;
                }
                // Resending an outbox item always goes through the outbox path.
                if (outboxPublish != null) {
                    saveToOutBox = true;
                }
                // The size dialog appears only when the media total exceeds 10 MB and
                // AppUtils2.isRestricted returns false. Button 0 queues the post through the
                // outbox, button 1 sends now, and both then run doPublish. The dialog is built
                // once and reused.
                if (!AppUtils2.isRestricted(this) && exceedsSizeLimit()) {// 检测文件是否超过10M
                    if (videoLimitDialog == null) {
                        videoLimitDialog = new DialogConfirmBean();
                        videoLimitDialog.mContent = getString(R.string.publish_video_limit);
                        videoLimitDialog.mCancelText = getString(R.string.publish_saveas_caogao);
                        videoLimitDialog.mOkText = getString(R.string.publish_send_now);
                        videoLimitDialog.mOnClickBtn = new DialogClickListener() {

                            @Override
                            public void onButtonClick(View button, int index) {
                                switch (index) {
                                    case 0:
                                        // save to outbox
                                        saveToOutBox = true;
                                        doPublish();
                                        break;
                                    case 1:
                                        doPublish();
                                        break;
                                }
                            }
                        };
                    }
                    showDialogConfirm(videoLimitDialog);
                } else {
                    doPublish();
                }
                break;
            case R.id.imgExpression: // 表情
                // The emoji button toggles between the emoji panel and the keyboard.
                if (panelMode != PANEL_MODE_EXPRESSION) {
                    setPanelMode(PANEL_MODE_EXPRESSION);
                } else {
                    setPanelMode(PANEL_MODE_KEYBOARD);
                }
                break;
            case R.id.rel_tool_change: // 隐藏表情栏
                setPanelMode(PANEL_MODE_DEFAULT);
                break;
            case R.id.layout_publish_to:
                // The class selector needs the kindergarten id and its cached class list; without
                // them the tap does nothing.
                if (TextUtils.isEmpty(checkinKid)) {
                    return;
                }
                ArrayList<CheckinClassBean> classes = (ArrayList<CheckinClassBean>) NotificationDataCache.getInstance().getClassBeansMap().get(checkinKid);
                if (classes == null) {
                    return;
                }

                // Each cached class whose checkinid is in the current list becomes a pre-selected
                // entry, in cache order; a repeated id in the list adds that class twice.
                List<NoticeParamBean.Notice> selectedNotices = new ArrayList<>();
                if (!TextUtils.isEmpty(checkinIds)) {
                    String[] ids = checkinIds.split(",");
                    for (CheckinClassBean c : classes) {
                        for (String id : ids) {
                            if (c != null && TextUtils.equals(c.checkinid, id)) {
                                NoticeParamBean.Notice notice = new NoticeParamBean.Notice();
                                notice.classId = c.classid;
                                notice.checkinId = c.checkinid;
                                notice.className = c.classname;
                                notice.selected = true;
                                selectedNotices.add(notice);
                            }
                        }
                    }
                }
                Intent intent = new Intent(this, PublishMultiClassSelect.class);
                intent.putExtra("selectedClasses", (Serializable) selectedNotices);
                intent.putExtra("CheckinClassBeans", classes);
                intent.putExtra("classSelectType", 2);
                intent.putExtra("CheckinKid", checkinKid);
                intent.putExtra("autoFix", false);
                // The chosen classes come back to onActivityResult under request 1000.
                startActivityForResult(intent, 1000);
                break;
            case R.id.secure_layout:
                // The tag was set by onEvent(InsuranceSelectEvent) when the card was shown.
                InsuranceParseBean.DataBean data = (InsuranceParseBean.DataBean) v.getTag(R.id.tag_container);
                IntentUtils.openUrl(this, data.insuranceUrl);
                break;
            case R.id.tv_secure_recommend:
                startActivity(new Intent(this, SecureRecommendActivity.class).putExtra(AppConstants.TARGET_ID_KEY, insuranceId));
                break;
            default:
                break;
        }
    }

    /**
     * When true, upLoadServer hands the post to saveToOutbox instead of starting PublishService
     * directly; it is set by outbox resends and by the save button of the size dialog.
     */
    private boolean saveToOutBox;

    private class MediaItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (ClickGuard.isFastClick()) {
                return;
            }
            boolean permitted = true;
            // The read permission is checked before the switch but only enforced for adding and
            // previewing; playing a video does not check it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                permitted = PermissionManager.getInstance().hasPermission(PublishInClassActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            switch (v.getId()) {
                case R.id.rel_item: // 添加图片或视频
                    pickImages(permitted);
                    break;
                case R.id.rel_item1:// 查看图片
                    // The preview position comes from the view tag, which must be an Integer; the
                    // play branch expects a String path in the tag.
                    previewImage(permitted, (Integer) v.getTag());
                    break;
                case R.id.rel_item2:
                    playVideo((String) v.getTag());
                    break;
            }
        }
    }

    /**
     * Opens the picker with the current list and the cap; the result comes back to
     * onActivityResult as request 888 with result 999.
     */
    private void pickImages(boolean permitted) {
        if (!permitted) {
            ToastUtils.showToast("您没有允许该应用使用读取存储卡的权限");
            return;
        }
        // The bottom panel and keyboard are closed before the picker opens.
        setPanelMode(PANEL_MODE_DEFAULT);
        // 点击了添加图片
        Intent intent = new Intent();
        intent.setClass(this, MediaSelectActivity.class);
        intent.putExtra("selectImgList", selectedImages);
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", maxImageCount);
        intent.putExtra("showCheckOriginal", true);
        startActivityForResult(intent, 888);

        UmengEventTracker.getInstance().trackKinderWord(this, 2); //用户点击选择照片
        UmengUtils.onEvent(this, getString(R.string.event_click_moments_add_photo));
    }

    private void previewImage(boolean permitted, int tag) {
        if (!permitted) {
            ToastUtils.showToast("您没有允许该应用使用读取存储卡的权限");
            return;
        }
        // 查看
        Intent intent = new Intent(this, MediaSelectImageActivity.class);
        // Preview uses the same request code 888, so changes made there are handled exactly like a
        // picker result.
        intent.putExtra("selectImages", selectedImages);
        intent.putExtra("position", tag);
        intent.putExtra("SELECT_IMAGES_PRIVEW_MODE", 2);
        IntentUtils.startActivityForResult(this, intent, 888);
    }

    private void playVideo(final String path) {
        Intent intent = new Intent();
        intent.setClass(this, BabyVideoPlayActivity.class);
        intent.putExtra("pathVideo", path);
        intent.putExtra("isOnLine", false);
        intent.putExtra("path", path);
        intent.putExtra("isRecordEnter", false);
        intent.putExtra("canshare", false);
        intent.putExtra("autostart", true);
        IntentUtils.startActivity(this, intent);
    }


    /**
     * Adds up file sizes in list order and returns true as soon as the running total passes 10 MB,
     * 10,485,760 bytes. A missing file counts as 0 bytes. Example: 6 MB then 5 MB returns true at
     * the second item.
     */
    private boolean exceedsSizeLimit() {
        if (selectedImages != null) {
            long sizeCount = 0;
            for (int i = 0; i < selectedImages.size(); i++) {
                Image img = selectedImages.get(i);
                if (img != null && img.path != null) {
                    File file = new File(img.path);
                    long size = file.length();
                    sizeCount += size;
                    LogUtil.log("i=" + i + ",size=" + size + ",sizeCount=" + sizeCount);
                }
                if (sizeCount > (1024 * 1024 * 10)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void doPublish() {
        // At least 150 MB must be free; otherwise a one-button warning, built once, is shown and
        // nothing is sent.
        if (!StorageUtils.hasFreeSpaceMb(150)) {
            if (freeSpaceDialog == null) {
                freeSpaceDialog = new DialogConfirmBean();
                freeSpaceDialog.mContent = getString(R.string.clean_free);
                freeSpaceDialog.btnType = 1;
            }
            showDialogConfirm(freeSpaceDialog);
            return;
        }

        this.content = this.contentEdit.getText().toString().trim();

        // checkContentLength only warns; canPublish is what stops the send. Example: 2 characters
        // with one image gets no warning and is sent.
        checkContentLength();
        if (!canPublish) return;
        hideKeyboard();
        prepareAndPublish();
    }

    private void checkContentLength() {
        // The toast appears only when the length is out of range and no media are selected.
        if ((content.length() < MEM_LENGTH || content.length() > MAX_LENGTH) && selectedImages.size() == 0) {
            ToastUtils.showToast(getString(R.string.publish_hint_huati_content));
        }
    }

    private void prepareAndPublish() {
        // A post with media but no text gets a caption built from the counts: videos only,
        // pictures only, or both. Example: 3 pictures and 1 video use publish_content3 with 3 and
        // 1. With neither text nor media nothing is sent.
        if (TextUtils.isEmpty(content)) {
            if (hasSelectedImages()) {
                int videoCount = 0;
                int imageCount = 0;
                if (selectedImages != null) {
                    for (Image img : selectedImages) {
                        if (img.isVideo) {
                            videoCount++;
                        }
                    }
                    imageCount = selectedImages.size() - videoCount;
                }
                if (imageCount == 0 && videoCount > 0) {
                    content = String.format(getString(R.string.publish_content1), videoCount);
                } else if (imageCount > 0 && videoCount == 0) {
                    content = String.format(getString(R.string.publish_content2), imageCount);
                } else if (imageCount > 0 && videoCount > 0) {
                    content = String.format(getString(R.string.publish_content3), imageCount, videoCount);
                }
                uploadContent(content);
            }
        } else {
            uploadContent(content);
        }
        published = true;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit flow as the cancel button, except that an open emoji
        // panel is closed first.
        handleExit(true);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // Uses the focused view's window token; with no focused view nothing happens.
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     *
     * @param editText 需要获取焦点的EditText
     */
    private void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    private void uploadContent(String content) {
        // As a last fallback the passed class's own checkinid is used. When offline only a toast
        // is shown and nothing is sent.
        if (TextUtils.isEmpty(checkinIds)) {
            if (checkinClass != null)
                checkinIds = checkinClass.checkinid;
        }
        if (NetworkUtil.isNetworkConnected(this)) {
            // Any selected media route the post through PublishService; text-only posts go
            // straight over HTTP.
            upLoadServer(hasSelectedImages(), checkinIds, "" + System.currentTimeMillis(), content, publishStyle);//调用给服务器上传内容
        } else {
            ToastUtils.showToast(R.string.check_net_error);
        }
    }

    // 字符串长度最短要求
    private static final int MEM_LENGTH = 4;
    // EditText 字符串的最大长度
    private static final int MAX_LENGTH = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        // Request 888 with result 999 replaces the media list with the picker's list, then redraws
        // the grid and send state.
        if (requestCode == 888 && resultCode == 999) {
            if (data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<Image> imgList = (ArrayList<Image>) data.getSerializableExtra("selectImages");
                selectedImages.clear();
                selectedImages.addAll(imgList);
                refreshImages();
            }

            return;
        }

        //多班选择
        if (resultCode == RESULT_OK && requestCode == 1000) {
            if (data != null) {
                List<NoticeParamBean.Notice> selectedClasses = (List<NoticeParamBean.Notice>) data.getSerializableExtra("selectedClasses");
                if (selectedClasses != null) {
                    if (selectedClasses.isEmpty()) {
                        checkinIds = "";
                    } else {
                        StringBuilder curClassSb = new StringBuilder();
                        StringBuilder curCheckinSb = new StringBuilder();
                        for (NoticeParamBean.Notice classBean : selectedClasses) {
                            curClassSb.append(classBean.classId);
                            curClassSb.append(",");
                            curCheckinSb.append(classBean.checkinId);
                            curCheckinSb.append(",");
                        }
                        this.checkinIds = curCheckinSb.toString().substring(0, curCheckinSb.length() - 1);
                    }
                }
            }
            // The label is refreshed even when no data came back.
            updatePublishToText();
        }
    }

    public void onEvent(VideoSelectEvent event) {
        // A recorded video arrives through EventBus and is handled by addVideo.
        addVideo(event.path);
    }

    public void onEvent(InsuranceSelectEvent event) {
        // A null event, a missing insurance or type 1 hides the card and clears the id, so no
        // insurance is sent.
        if (event == null || event.insurance == null || event.insurance.type == 1) {
            secureHelper.setVisible(R.id.secure_layout, false).setVisible(R.id.view_block, false);
            insuranceId = "";
            return;
        }
        InsuranceParseBean.DataBean data = event.insurance;
        // The id is kept as a string and sent as insuranceid or pInsuranceid.
        insuranceId = String.valueOf(data.id);
        secureHelper.setVisible(R.id.secure_layout, true)
                .setVisible(R.id.view_block, true)
                .setTag(R.id.secure_layout, R.id.tag_container, data)
                .setText(R.id.tv_secure_title, data.getShowSpan())
                .setText(R.id.tv_secure_content, data.insuranceContent);
        ImageView secure_image = (ImageView) secureHelper.getView(R.id.secure_image);
        ImageLoadHelper.loadNothingIcon(this, data.imageUrl, secure_image);
    }

    private void addVideo(String path) {
        // A missing file is ignored. The first video already in the list is removed from both the
        // list and MediaCache, and the new one is appended at the end.
        if (path == null || !new File(path).exists()) {
            return;
        }
        int index = -1;
        for (int i = 0; i < selectedImages.size(); i++) {
            Image img = selectedImages.get(i);
            if (img.isVideo) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            MediaCache.removeImage(selectedImages.remove(index));
        }
        Image image = new Image(null, false, path, "video", true);
        image.isVideo = true;

        // Size and duration are read from the file on disk each time a video is added.
        strVideoSize = NetworkUtil.formatFileSize(new File(path).length());
        strVideoTime = NetworkUtil.getVideoDuration(this, Uri.parse(path));

        MediaCache.addImage(image);
        selectedImages.add(image);
        refreshImages();
        updateSendButton();
        LogUtil.log(selectedImages + ",MediaSelectHelper.contains(image)=" + MediaCache.containsImage(image));
    }

    private void handleExit(boolean isBackAction) {
        // With no text and no media the screen closes at once. Otherwise back in emoji mode only
        // closes the panel; in every other case the exit dialog offers two choices that differ
        // only in autoSaveDraft. The first discards the draft at onDestroy's final save and the
        // second keeps it, and both post CloseActivityEvent and finish.
        if (contentEdit.getText().toString().trim().length() == 0 && !hasSelectedImages()) {
            UmengEventTracker.getInstance().trackKinderWord(this, 3); //用户删除所有文字和图片后退出当前画面（点取消）
            finish();
        } else {
            if (isBackAction && panelMode == PANEL_MODE_EXPRESSION) {
                setPanelMode(PANEL_MODE_DEFAULT);
            } else {
                DraftUtils.showExitConfirm(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublishInClassActivity.this.autoSaveDraft = false;
                        EventBus.post(new CloseActivityEvent());
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublishInClassActivity.this.autoSaveDraft = true;
                        EventBus.post(new CloseActivityEvent());
                        finish();
                    }
                });

            }
        }
    }


    private void saveDraftAuto() {
        // The draft slot is chosen by video-only mode, and save errors are only printed. This runs
        // on the Timer thread and from onDestroy.
        String type = selectVideoOnly ? "video" : "image";
        try {
            if (autoSaveDraft) {
                PublishInClassDraftBean data = new PublishInClassDraftBean();
                data.content = contentEdit.getText().toString();
                data.images = new ArrayList<Image>(selectedImages);
                DraftUtils.saveDraft(type, GsonUtil.toJson(data));
            } else {
                DraftUtils.saveDraft(type, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.log(String.format("saveDraftDataAuto, selectVideoOnly=%s, autoSaveDraft=%s", selectVideoOnly, autoSaveDraft));

    }

    /**
     * Call after any change to selectedImages so the grid and send state match the list.
     */
    private void refreshImages() {
        refreshMediaGrid();
        updateSendButton();
    }

    public void upLoadServer(boolean sendContent, String checkinid, String timeStidK, String pubContent, String pStyle) {
        // 上传的是视频还是纯文字
        boolean isHasSendVideo = false;
        // 上传视频的本地路径
        String sendVideoPath = "";
        // Only the first video's path is sent, and whether one exists also decides which tracking
        // event fires.
        if (selectedImages != null) {
            for (Image img : selectedImages) {
                if (img.isVideo) {
                    sendVideoPath = img.path;
                    LogUtil.log("publishDetail", "updateVideoList===>>>" + img.isVideo + img.path);
                    isHasSendVideo = true;
                    break;
                }
            }
        }
        if (!isHasSendVideo) {
            UmengEventTracker.getInstance().trackKinderPicConfirm(this, 4); //用户点击发布成功用纯图发表日志时
        } else {
            UmengEventTracker.getInstance().trackKinderVideoConfirm(this, 2); //用户点击发布成功用图+视频发表日志时
        }
        UmengEventTracker.getInstance().trackAllPublishSureSend(this); //点击确定发送
        UmengEventTracker.getInstance().trackKinderWord(this, 1); //写日志点成功
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.setShowError(this, true);
        // Text-only path: content, insurance id and topic id are sent as parameters. Style "5"
        // posts to the community API with a title and plate id; any other style adds a timestamp,
        // the style and type 1 and posts to the timeline API.
        if (!sendContent) {
            params.put("content", pubContent);
            params.put("insuranceid", insuranceId);
            params.put("topicId", topicId);
            if ("5".equals(publishStyle)) {
                params.put("title", postTitle);
                params.put("plate_id", communityInfo.plate_id);
                HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_post_add, params, httpCallback);
            } else {

                params.put("timestamp", "" + System.currentTimeMillis());
                params.put("style", publishStyle);
                params.put("type", "1");

                // A non-empty kindergarten id selects the multi-class endpoint with the comma list
                // and kid; otherwise the list is sent as a single checkinid. Both replies reach
                // TeacherPublishCallback under their own action ids.
                if (!TextUtils.isEmpty(checkinKid)) {
                    params.put("checkinids", checkinIds);
                    params.put("kid", checkinKid);
                    LogUtil.log("teacher_timelineadds", checkinIds + "===" + publishStyle + "===" + pubContent + "===" + checkinKid + "===");
                    HttpManager.getInstance().requestServer3Get(R.string.teacher_timelineadds,
                            params, httpCallback);
                } else {
                    params.put("checkinid", checkinIds);
                    HttpManager.getInstance().requestServer3Get(R.string.teacher_timelineadd,
                            params, httpCallback);
                }
            }

        } else {
            //请求时间戳
            HttpManager.getInstance().requestServer3Get(R.string.teacher_common_timestamp,
                    new RequestParams(), null);
            ChatdetailPublish chatdetailPublish = new ChatdetailPublish();
            chatdetailPublish.pStyle = publishStyle;//发布类型，可能为null
            // The current time serves as a local temporary id for this post.
            chatdetailPublish.pTempTimeid = System.currentTimeMillis();
            chatdetailPublish.currFinishUploadMap.clear();
            chatdetailPublish.pInsuranceid = insuranceId;
            chatdetailPublish.topicId = topicId;
            if ("5".equals(publishStyle)) {

                chatdetailPublish.pTitle = postTitle;
                chatdetailPublish.timelineid = communityInfo.plate_id;
                chatdetailPublish.pContent = pubContent;
                chatdetailPublish.images = selectedImages;
                chatdetailPublish.isHasSendVideo = isHasSendVideo;
                chatdetailPublish.sendVideoPath = sendVideoPath;


                chatdetailPublish.classid = communityInfo.plate_id;

            } else {

                // This branch reads fields of checkinClass, so posts with media need a class to
                // have been passed in the intent.
                chatdetailPublish.timelineid = checkinClass.timelineid;
                chatdetailPublish.images = selectedImages;
                chatdetailPublish.content = pubContent;
                chatdetailPublish.isHasSendVideo = isHasSendVideo;
                chatdetailPublish.sendVideoPath = sendVideoPath;
                // checkinid falls back to the class's own id when the list is null, while
                // pCheckinid keeps the raw list.
                chatdetailPublish.checkinid = checkinIds == null ? checkinClass.checkinid : checkinIds;
                chatdetailPublish.classname = checkinClass.classname;//分享出去的class名字
                chatdetailPublish.schoolname = checkinClass.kindergartenname;
                chatdetailPublish.publishtype = publishType;
                chatdetailPublish.classid = checkinClass.classid;

                chatdetailPublish.pCheckinid = checkinIds;
                chatdetailPublish.pContent = pubContent;
                if (!TextUtils.isEmpty(preventKid)) {
                    chatdetailPublish.PreventKid = preventKid;
                }

                if (!TextUtils.isEmpty(checkinKid)) {
                    chatdetailPublish.pKid = checkinKid;
                } else {
                    chatdetailPublish.pKid = "";
                }

            }
            // The screen closes right after handing off, before any server reply, and
            // PublishService carries on the upload. Autosave is turned off first, and the result
            // 1013 reports whether a video was included.
            if (saveToOutBox) {
                saveToOutbox(chatdetailPublish);
            } else {
                Intent publishIntent = new Intent(this, PublishService.class);
                publishIntent.putExtra("chatdetailPublish", chatdetailPublish);
                startService(publishIntent);
            }
            autoSaveDraft = false;
            this.setResult(1013,new Intent().putExtra("hasSentVideo",isHasSendVideo));
            finish();
            EventBus.post(new CloseActivityEvent());
        }
    }

    /**
     * Stays -1 unless the post came from the outbox; saveToOutbox writes to this value plus 1.
     */
    private int publishIdFromOutBox = -1;

    private class TeacherPublishCallback extends HttpCallback {


        @Override
        public void onSuccess(int action, String response) {
            // A missing or unparsable reply leaves errcode at -1 and counts as a failure.
            LikeBean bean = GsonUtil.fromJson(response, LikeBean.class);
            String description = null;
            int errcode = -1;
            if (bean != null) {
                description = bean.errmsg;
                errcode = bean.errcode;
            }
            // A rejected post (nonzero errcode) is shown as a failure; autosave stays on, so the
            // content remains in the draft. An accepted one disables autosave.
            if (errcode != 0) {
                ToastUtils.showMessage(getString(R.string.publish_defaulterror));
                return;
            }
            autoSaveDraft = false;
            switch (action) {
                case R.string.api_teacher_post_add:
                case R.string.teacher_timelineadd:
                    // A nonzero delta shows the reward message with the amount; otherwise the
                    // plain success message is shown.
                    ToastUtils.showMessage(bean != null && bean.delta != 0
                            ? getString(R.string.mybeimiao_reward_simple, String.valueOf(bean.delta))
                            : getString(R.string.publish_success));

                    // Marks task 3 complete, returns result 1013 and closes the screen.
                    TaskRewardUtils.completeTask(3);
                    setResult(1013, new Intent());

                    finish();

                    break;
                case R.string.teacher_timelineadds:
                    LogUtil.log("teacher_timelineadds", errcode + "===" + description + "===");
                    ToastUtils.showMessage(bean != null && bean.delta != 0
                            ? getString(R.string.mybeimiao_reward_simple, String.valueOf(bean.delta))
                            : getString(R.string.publish_success));
                    TaskRewardUtils.completeTask(3);

                    setResult(1013, new Intent());

                    finish();
                    break;
            }
            // Posted for every accepted response, including actions not matched above.
            EventBus.post(new RefreshClassChatEvent());
        }

        @Override
        public void onFailure(int action, Throwable e) {
            // A network-level failure only shows a toast; the screen stays open and autosave keeps
            // running.
            ToastUtils.showMessage(getString(R.string.publish_defaulterror));

            LogUtil.error("onFail", "action=" + action);
            LogUtil.error("onFail", "e=" + e.toString());
        }
    }

    // 发布页面持有的唤醒锁
    PowerManager.WakeLock wakeLock;

    private void acquireWakeLock() {
        // A lock is created and acquired only while none is held. It is released in onPause, and
        // onResume acquires a new one.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off and is tagged with
            // this class's name.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());

            if (wakeLock != null) {
                wakeLock.acquire();
                LogUtil.log("wakelock", "wakelock.acquire()");
            }

        }
    }

    private void releaseWakeLock() {
        // Released only while held; the reference is cleared so the next onResume creates a fresh
        // lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            LogUtil.log("wakelock", "call releasewakelock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    private TimelineHelperParseBean.DataBean helperData;
    /**
     * Fetches a recommended post in the background; the fetched data is only applied when the tip
     * is tapped.
     */
    private void initTimelineHelper() {
        TimelineRecommendHelper.getInstance().fetchRecommend(new JsonObjectCallback<TimelineHelperParseBean>() {
            @Override
            public void onSuccess(TimelineHelperParseBean data) {
                if (data != null && data.isSuccess()) {
                    tipsView.setVisibility(View.VISIBLE);
                    helperData = data.data;
                } else {
                    tipsView.setVisibility(View.GONE);
                }
            }
        },false);

        tipsView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any text or media the user must confirm first; otherwise the recommendation
                // is applied at once.
                if (contentEdit.length() > 0 || selectedImages.size() > 0) {
                    //更换提示
                    confirmReplaceContent();
                } else {
                    processRecommendData();
                    refreshImages();
                }
            }
        });
    }

    private void confirmReplaceContent() {
        DialogConfirmBean dialogConfirmBean = new DialogConfirmBean()
                .setmContent("是否替换已编辑内容？")
                .setmOkText("是").
                        setmCancelText("取消").
                        setmOnClickBtn(new DialogClickListener() {
                            @Override
                            public void onButtonClick(View button, int index) {
                                // Only index 1 applies the recommendation, and any button
                                // dismisses the shared dialog.
                                if (index == 1) {
                                    processRecommendData();
                                    refreshImages();
                                }
                                if (mDialogConfirm != null) {
                                    mDialogConfirm.dismiss();
                                }
                            }
                        });
        showDialogConfirm(dialogConfirmBean);
    }

    @Override
    public void refresh(Object... params) {

    }

    public void processRecommendData() {
        // Data passed in the intent by start() wins over the fetched data. Applying replaces the
        // text but appends the recommended pictures to selectedImages without removing media
        // already there.
        TimelineHelperParseBean.DataBean data = (TimelineHelperParseBean.DataBean) this.getIntent().getSerializableExtra(helperDataBeanKey);
        if (data != null) {
            helperData = data;
        }
        if (helperData != null) {
            contentEdit.setText(helperData.content);
            contentEdit.setSelection(contentEdit.length());

            ArrayList<Image> images = new ArrayList<>();
            if (helperData.pics != null) {
                // The shared media cap is set to 50 before the recommended pictures are added to
                // MediaCache.
                MediaCache.maxCount = 50;
                for (int i = 0; i < helperData.pics.size(); i++) {
                    String url = helperData.pics.get(i);
                    Image image = new Image(url);
                    // A size is copied only when picSize has an entry at the same index.
                    if (ClickGuard.hasIndex(helperData.picSize, i)) {
                        image.size = helperData.picSize.get(i);
                    }
                    image.isSelected = true;
                    images.add(image);
                    MediaCache.addImage(image);
                }
            }
            // A bucket named "推荐" holding the recommended pictures goes to MediaLoader; with no
            // pictures a null bucket is set.
            MediaBucket bucket = null;
            if (!ClickGuard.isEmpty(images)) {
                selectedImages.addAll(images);
                bucket = new MediaBucket();
                bucket.count = images.size();
                bucket.name = "推荐";
                bucket.images = images;
            }
            MediaLoader.getInstance().setBucket(bucket);
        }
    }
}
