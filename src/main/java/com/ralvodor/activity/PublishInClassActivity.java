/*
 * Lets the user write a post of text, expressions and picked images or a video, choose a publish
 * style, and send it. processBiz reads the intent extras and fills selectedImages, the media grid
 * and the style panel. Each edit or media change re-evaluates the commit colour and the hasContent
 * flag. On commit the code checks permissions, the upload size when not on Wi-Fi, free storage and
 * content, and then prepareAndPublish calls publish. A text-only post is sent as a form request
 * and answered in PublishCallback; a post with media becomes a ChatdetailPublish that is handed to
 * PublishService or saved to the outbox in SharedPrefs. EventBus registration spans loadLayout to
 * onDestroy, and a partial wake lock is held from onResume to onPause.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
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
import android.widget.Toast;

import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.adapter.MediaAdapter;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.LikeBean;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.InsuranceEvent;
import com.ralvodor.event.PublishDoneEvent;
import com.ralvodor.event.PublishEvent;
import com.ralvodor.event.VideoSelectedEvent;
import com.ralvodor.fragment.UserHomeFragment;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.activity.MediaSelectImageActivity;
import com.ralvodor.panel.ExpressionPanel;
import com.ralvodor.panel.ExpressionPanelCallback;
import com.ralvodor.parseBean.InsuranceParseBean;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.publish.PublishService;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.AppLinkHelper;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.StatisticsHelper;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.google.gson.Gson;
import com.lantemex.ImageLoaderHelper;

import app.common.util.NetworkUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for the cancel, commit, tool-change, expression icon and insurance
 * views; onClick routes each of them by view id.
 */
public class PublishInClassActivity extends FrameBaseActivity implements View.OnClickListener {

    /**
     * 发表类型  TYPE_DONGTAI = "TYPE_DONGTAI"
     */
    private String publishType;

    public static final int LIMIT_SMALL = 400;
    public static final int LIMIT_MEDIUM = 500;
    public static final int LIMIT_LARGE = 600;

    private static final int REQUEST_PICK_MEDIA = 300;

    private static final int REQUEST_PREVIEW_MEDIA = 301;

    private TextView titleText;
    private EditText contentEdit;
    private GridView mediaGrid;
    private View exchangeView;
    private View toolChangeView;
    private TextFont expressionIcon;
    private ViewPager expressionPager;
    private LinearLayout pointsLayout;
    private Button commitButton;
    private View cancelButton;
    private ExpressionPagerAdapter expressionAdapter;
    /**
     * Parcelable from the "checkin" extra. The media path reads its timeline id, class id, class
     * name, school name and fallback checkin id, so it must be non-null unless the style is "5".
     */
    private CheckinClassBean checkinClass;

    private ExpressionUtil expressionHelper;
    private ExpressionPanel expressionPanel;

    private MediaAdapter mediaAdapter;
    private ViewGroup publishTypeLayout;
    /**
     * From the "checkinids" extra; when empty, publishNow fills it from checkinClass.checkinid
     * before publishing.
     */
    private String checkinIds;
    /**
     * Wraps the rel_secure area that holds the insurance card; onEvent(InsuranceEvent) shows or
     * hides it.
     */
    private ViewHelper secureHolder;
    /**
     * When non-null, a commit sets saveAsDraft, and saveToOutbox overwrites the slot at outboxId +
     * 1 instead of appending a new outbox entry.
     */
    private ChatdetailPublish draftPublish;
    private ConfirmDialog freeDialog;
    private ConfirmDialog giveUpDialog;
    private ConfirmDialog videoLimitDialog;
    /**
     * Set to "1" to "4" from publishType in processBiz, then overwritten by the style panel
     * callback; the value "5" selects the community branch in publish.
     */
    private String publishStyle;
    private TopicListParseBean.Info topicInfo;
    private String content;
    /**
     * The gate that checkAndSubmit reads; only updateCommitColor and onActivityResult write it,
     * and it mirrors the commit button colour.
     */
    private boolean hasContent = false;
    private String title;
    private boolean isRecord;
    public boolean enabled = true;


    private static final int COLOR_ENABLED = 0xFF636566;
    private static final int COLOR_DISABLED = 0xFFB4B5B6;

    /**
     * Read from the "publish_group_kid" preference, not from the intent; a non-empty value routes
     * text-only posts to the multi-checkin endpoint together with this kid.
     */
    private String groupKid = "";
    private String preventKid = "";

    /**
     * Bottom-panel states for switchMode: nothing shown, soft keyboard shown, or expression pager
     * and dots shown.
     */
    private static final int MODE_HIDDEN = 0;
    private static final int MODE_KEYBOARD = 1;
    private static final int MODE_EXPRESSION = 2;
    private int currentMode = MODE_HIDDEN;

    /**
     * The single media list. The grid, the commit colour, the size check and publish all read it,
     * and the picker result and video events replace its contents in place.
     */
    private ArrayList<Image> selectedImages = new ArrayList<Image>();

    /**
     * One callback instance shared by all three text-only endpoints; it tells them apart by
     * request id.
     */
    private HttpCallback callback = new PublishCallback();

    /**
     * Empty until an InsuranceEvent whose type is not 1 arrives; it is sent as "insuranceid" or
     * pInsuranceid, and cleared again when the card is hidden.
     */
    private String insuranceId = "";

    /**
     * Passed to the media picker as "select_image_max".
     */
    private int maxImageCount = 50;

    /**
     * Partial wake lock, created in acquireWakeLock and set back to null on release, so each
     * resume creates a new one.
     */
    public PowerManager.WakeLock wakeLock;
    private int pageIndex = 1;
    /**
     * Set once prepareAndPublish runs; while false, onDestroy deletes the temporary "image_"
     * files.
     */
    private boolean submitted = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private Gson gson = new Gson();
    /**
     * Passed to PublishService as "publishIdFromOutBox"; saveToOutbox writes a draft under key
     * suffix outboxId + 1, so with the default -1 the suffix is 0.
     */
    private int outboxId = -1;
    //草稿
    private boolean saveAsDraft = false;

    @Override
    public void loadLayout() {
        // Registration here pairs with unregister in onDestroy; while registered, the onEvent
        // overloads receive VideoSelectedEvent and InsuranceEvent.
        setContentView(R.layout.publish_in_class);
        EventBus.register(this);
    }

    @Override
    public void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        cancelButton = findViewById(R.id.navi_left_cancel);
        commitButton = (Button) findViewById(R.id.btn_commit);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);
        pointsLayout = (LinearLayout) findViewById(R.id.lin_exp_points);
        // The 1000-character cap matches the upper bound that updateCommitColor and
        // validateContent check.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(1000);
        contentEdit.setFilters(filters);
        mediaGrid = (GridView) findViewById(R.id.gv_media);
        exchangeView = findViewById(R.id.rel_exchange);
        toolChangeView = findViewById(R.id.rel_tool_change);
        expressionIcon = (TextFont) findViewById(R.id.imgExpression);
        // The panel stays hidden until switchMode enters keyboard or expression mode.
        exchangeView.setVisibility(View.GONE);
        publishTypeLayout = (ViewGroup) findViewById(R.id.publish_type_change);
        secureHolder = ViewHelper.from(findViewById(R.id.rel_secure));
        // Both the card and the recommend link report to onClick, which opens the insurance URL or
        // the recommendation screen.
        secureHolder.setBackgroundColor(R.id.secure_layout, R.color.background).setOnClickListener(R.id.tv_secure_recommend, this)
                .setOnClickListener(R.id.secure_layout, this);
        ((ViewGroup) secureHolder.getRootView().getParent()).setVisibility(app.data.prefs.SharedPrefs.get("MANAGER_ITEM_FEES_STATUS", 0) == 0?View.GONE:View.VISIBLE);
    }

    /**
     * Dispatches a grid cell click by cell id: the add cell opens the picker, an image cell
     * previews from the position in its tag, and a video cell plays the path in its tag. On API 23
     * and up, read-storage permission is checked first; below that it counts as granted. Video
     * playback is not gated by the permission.
     */
    private class MediaItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Computed for every click, though only the picker and preview branches use it.
            boolean has = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                has = PermissionManager.getInstance().hasPermission(PublishInClassActivity.this, "android.permission.READ_EXTERNAL_STORAGE");
            }
            switch (view.getId()) {
                case R.id.rel_item:
                    openMediaPicker(has);
                    break;
                case R.id.rel_item1:
                    previewImage(has, (int) view.getTag());
                    break;
                case R.id.rel_item2:
                    playVideo((String) view.getTag());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counts videos for StatisticsHelper, then rebuilds the adapter contents from selectedImages.
     * The adapter is created once on first call and reused.
     */
    private void refreshMediaGrid() {
        int videoCount = 0;
        Image img = null;
        Image video = null;
        if (selectedImages != null) {
            for (Image image : selectedImages) {
                if (image.isVideo) {
                    videoCount++;
                    if (video == null) {
                        video = image;
                    }
                } else {
                    if (img == null) {
                        img = image;
                    }
                }
            }
        }
        StatisticsHelper.getInstance().videoCount = videoCount;
        if (mediaAdapter == null) {
            mediaAdapter = new MediaAdapter(this, new MediaItemClickListener(), mediaGrid);
            mediaGrid.setAdapter(mediaAdapter);
        }
        // Suspends per-call change notifications, so the clear and adds below cause one redraw
        // through the explicit notifyDataSetChanged.
        mediaAdapter.setNotifyOnChange(false);
        mediaAdapter.clear();

        if (selectedImages == null) {
            selectedImages = new ArrayList<Image>();
        }
        // A leading null item is the add cell. It is shown when the list is empty or starts with
        // an image: [image, video] gives add cell plus two items, while [video] gives the video
        // alone with no add cell.
        if (selectedImages.isEmpty() || (!selectedImages.isEmpty() && !selectedImages.get(0).isVideo)) {
            mediaAdapter.add(null);
        }
        mediaAdapter.addAll(selectedImages);
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * Always hides all three panel views first, so each mode starts from the same state and only
     * its own views end up visible.
     */
    private void switchMode(int mode) {
        currentMode = mode;
        exchangeView.setVisibility(View.GONE);
        expressionPager.setVisibility(View.GONE);
        pointsLayout.setVisibility(View.GONE);
        switch (mode) {
            case MODE_HIDDEN:
                // Setting the window soft-input mode and hiding any open keyboard together keep
                // the keyboard down after the panels close.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                hideKeyboard();
                break;
            case MODE_KEYBOARD:
                exchangeView.setVisibility(View.VISIBLE);
                // The icon text is swapped so the same button offers a switch back to the other
                // mode.
                expressionIcon.setText("X");
                // The keyboard request runs 100 ms later on handler rather than immediately.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(contentEdit);//弹出键盘
                    }
                }, 100L);
                break;
            case MODE_EXPRESSION:
                // The keyboard is hidden before the expression pager appears, so the two never
                // show at once; the pager and dots appear after a 100 ms delay.
                hideKeyboard();
                exchangeView.setVisibility(View.VISIBLE);
                expressionIcon.setText("h");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expressionPager.setVisibility(View.VISIBLE);//显示表情页
                        pointsLayout.setVisibility(View.VISIBLE);//显示点点点
                    }
                }, 100L);
                break;
            default:
                break;
        }
    }

    @Override
    public void setListener() {
        cancelButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        toolChangeView.setOnClickListener(this);
        expressionIcon.setOnClickListener(this);

        View.OnKeyListener contentVoiceKey = new ContentKeyListener();
        TextWatcher recommendWatcher = new ContentTextWatcher();
        View.OnTouchListener contentTouch = new ContentTouchListener();

        contentEdit.setOnKeyListener(contentVoiceKey);
        contentEdit.addTextChangedListener(recommendWatcher);
        contentEdit.setOnTouchListener(contentTouch);
    }

    /**
     * True for any item, video included, so a video-only post counts as having images.
     */
    private boolean hasImages() {
        return selectedImages != null && selectedImages.size() > 0;
    }

    private class ContentKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //判断输入法的回车
            if ((event.getAction() != KeyEvent.ACTION_DOWN) || (keyCode != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            return false;
        }
    }

    private class ContentTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateCommitColor();
        }
    }

    /**
     * Text counts only when the edit box is visible and its trimmed length is between 4 and 1000;
     * for example "abc" does not count but "hello" does. Any media item enables commit regardless
     * of the text. The result is stored in the hasContent field that checkAndSubmit later reads.
     */
    private void updateCommitColor() {
        boolean hasContent = false;
        if (contentEdit.getVisibility() == View.VISIBLE) {
            int length = contentEdit.getText().toString().trim().length();
            if (length < 4 || length > 1000) {
                hasContent = false;
            } else {
                hasContent = !Pattern.matches("[\\n]*", contentEdit.getText().toString());
            }
        }
        if (hasContent || selectedImages.size() > 0) {
            commitButton.setTextColor(COLOR_ENABLED);
            this.hasContent = true;
        } else {
            commitButton.setTextColor(COLOR_DISABLED);
            this.hasContent = false;
        }
    }

    /**
     * Only ACTION_DOWN in expression mode changes anything; it swaps the panel for the keyboard.
     */
    private class ContentTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (currentMode == MODE_EXPRESSION) {
                        switchMode(MODE_KEYBOARD);
                    }
                    break;
                default:
                    break;

            }
            // Returning false leaves the touch to the EditText, so focus and cursor placement
            // still work.
            return false;
        }
    }

    @Override
    public void processBiz() {
        commitButton.setTextColor(COLOR_DISABLED);
        commitButton.setVisibility(View.VISIBLE);
        MediaCache.getInstance().clear();
        expressionHelper = ExpressionUtil.getInstance(getApplicationContext());
        ArrayList<ExpressionBean> groups = expressionHelper.getExpressions();
        expressionAdapter = new ExpressionPagerAdapter(PublishInClassActivity.this, groups, 7);
        expressionAdapter.bindEditText(contentEdit); //关联发表时的录入框

        // One dot per expression group, and createPageDots focuses the first one to match
        // setCurrentItem(0).
        ImageView[] dots = createPageDots(groups.size());
        expressionAdapter.bindViewPager(expressionPager, dots); //关联表情及底部导航点点点
        expressionPager.setAdapter(expressionAdapter);//绑定适配器
        expressionPager.setCurrentItem(0);   //默认第一个表情为激活状态

        Intent i = getIntent();
        publishType = i.getStringExtra("PUBLISH_TYPE");
        topicInfo = (TopicListParseBean.Info) i.getParcelableExtra("COMMUNITY_INFO");

        checkinClass = (CheckinClassBean) i.getParcelableExtra("checkin");
        preventKid = i.getStringExtra("PreventKid");
        checkinIds = i.getStringExtra("checkinids");
        groupKid = app.data.prefs.SharedPrefs.get("publish_group_kid", "");

        isRecord = i.getBooleanExtra("isrecord", false);
        com.ralvodor.util.LogUtil.e("groupKid", "groupKid===" + groupKid);
        com.ralvodor.util.LogUtil.d(
                "checkinids=" + checkinIds + ",detailType=" + publishType + ",classCheckin=" + checkinClass);

        // This can call updateCommitColor before the grid exists; refreshMediaGrid below then
        // draws the restored items.
        loadSelectedImages();

        maxImageCount = 50;

        // Maps the publish type to a style code; a null or unmatched type leaves publishStyle
        // null.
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
        cancelButton.setVisibility(View.VISIBLE);
        // Only the presence of the "checkinids" extra switches the cancel view's text to the
        // cancel string, and only when that view is a TextView.
        if (checkinIds != null) {
            if (cancelButton instanceof TextView) {
                ((TextView) cancelButton).setText(R.string.cancel);
            }
        }
        refreshMediaGrid();

        switchMode(MODE_HIDDEN);
        // Builds the style panel once; its callback writes the chosen style back into
        // publishStyle, so a user choice overrides the value derived from the intent.
        loadExpressions(publishStyle);
    }

    /**
     * Serialises the post with Gson. A new draft reads OUTBOX_COUNT (default 0), adds one and
     * stores under that suffix; for example, count 2 writes suffix 3 and saves count 3. An
     * existing draft overwrites its slot without changing the count. Either way PublishService is
     * then started with "sendnow" false.
     */
    private void saveToOutbox(ChatdetailPublish chatdetailPublish) {
        com.ralvodor.util.LogUtil.d("saveToOutBox()", "publishIdFromOutBox=" + outboxId + ",chatdetailPublish=" + chatdetailPublish);

        String json = gson.toJson(chatdetailPublish);
        if (draftPublish == null) {
            int outboxCount = app.data.prefs.SharedPrefs.get(IntentKeys.OUTBOX_COUNT, 0) + 1;
            app.data.prefs.SharedPrefs.put(IntentKeys.OUTBOX_PREFIX + outboxCount, json);
            app.data.prefs.SharedPrefs.put(IntentKeys.OUTBOX_COUNT, outboxCount);
        } else {
            app.data.prefs.SharedPrefs.put(IntentKeys.OUTBOX_PREFIX + (outboxId + 1), json);
        }

        Intent i = new Intent(getApplicationContext(), PublishService.class);
        i.putExtra("chatdetailPublish", chatdetailPublish);
        i.putExtra("publishIdFromOutBox", outboxId);
        i.putExtra("sendnow", false);
        startService(i);
    }

    /**
     * Acts only when the "INTENT_SELECT_PUBLISH" extra is present; the "selectImages" list
     * replaces selectedImages and is also added to MediaCache.
     */
    private void loadSelectedImages() {
        if (getIntent().getStringExtra("INTENT_SELECT_PUBLISH") != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Image> images = (ArrayList<Image>) getIntent().getSerializableExtra("selectImages");
            if (images != null) {
                selectedImages.clear();
                selectedImages.addAll(images);
                MediaCache.addAll(selectedImages);
                updateCommitColor();
            }
        }
    }


    private void loadExpressions(String style) {
        if (expressionPanel == null) {
            expressionPanel = new ExpressionPanel(publishTypeLayout, getLayoutInflater(), new ExpressionPanelCallback() {
                @Override
                public void onStyleSelected(String selectedStyle) {
                    publishStyle = selectedStyle;
                }
            });
        }
        expressionPanel.select(ColorUtils.toInt(style, 1));
    }

    /**
     * Removes old dots first so repeated calls do not pile up. The first dot gets the focus shape
     * and the others the normal one; margins of 5 are raw pixels.
     */
    private ImageView[] createPageDots(int pageCount) {
        //添加导航点点
        pointsLayout.removeAllViews();
        ImageView image[] = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            image[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            params.gravity = Gravity.CENTER_VERTICAL;
            image[i].setLayoutParams(params);
            if (i == 0) {
                image[i].setBackgroundResource(R.drawable.shape_oval_focus);
            } else {
                image[i].setBackgroundResource(R.drawable.shape_oval_narmal);
            }
            pointsLayout.addView(image[i]);
        }
        return image;
    }

    @Override
    public void refresh(Object... params) {
    }

    /**
     * When nothing was submitted, files named "image_*" in the temp directory are deleted.
     * File.list returns null when the path is not a readable directory, hence the null check. Any
     * exception is printed and swallowed, so the wake lock release and unregister below still run.
     */
    @Override
    public void onDestroy() {
        try {
            if (!submitted) {
                File file = new File(FileUtil.getTempPath());
                String[] lists = file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (dir.isDirectory() && filename.startsWith("image_")) {
                            return true;
                        }
                        return false;
                    }
                });
                if (lists != null) {
                    for (int i = 0; i < lists.length; i++) {
                        new File(file, lists[i]).delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseWakeLock();
        EventBus.unregister(this);
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {

        // Rapid repeat clicks are dropped before any branch runs.
        if (ClickGuard.isFastClick()) return;//防抖动

        switch (v.getId()) {
            case R.id.navi_left_cancel:
                confirmExit(false);
                break;
            case R.id.btn_commit:
                // On API 23 and up, write-storage permission is required; below that it counts as
                // granted.
                boolean has = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    has = PermissionManager.getInstance().hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                }
                if (has) {
                    if (draftPublish != null) {
                        saveAsDraft = true;
                    }
                    // Off Wi-Fi, a total above 10 MB asks the user first; confirming the dialog
                    // submits as a draft through VideoLimitCallback, while cancelling does
                    // nothing. The dialog is built once and reused.
                    if (!AppUtils2.isWifi(this) && exceedsSizeLimit()) {
                        if (videoLimitDialog == null) {
                            videoLimitDialog = new ConfirmDialog();
                            videoLimitDialog.message = getString(R.string.publish_video_limit);
                            videoLimitDialog.leftButtonText = getString(R.string.publish_saveas_caogao);
                            videoLimitDialog.rightButtonText = getString(R.string.publish_send_now);
                            videoLimitDialog.listener = new VideoLimitCallback();
                        }
                        showDialogConfirm(videoLimitDialog);
                    } else {
                        checkAndSubmit();
                    }
                } else {
                    Toast.makeText(this, "您没有允许该应用写入数据到存储卡的权限", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rel_tool_change:
                switchMode(MODE_HIDDEN);
                break;

            case R.id.imgExpression:
                if (currentMode != MODE_EXPRESSION) {
                    switchMode(MODE_EXPRESSION);
                } else {
                    switchMode(MODE_KEYBOARD);
                }
                break;
            case R.id.secure_layout:
                // The tag was set to the insurance DataBean in onEvent(InsuranceEvent).
                AppLinkHelper.open(this, ((InsuranceParseBean.DataBean) v.getTag(R.id.tag_container)).insuranceUrl);
                break;
            case R.id.tv_secure_recommend:
                // insuranceId may be empty here if no insurance event has arrived.
                startActivity(new Intent(this, SecureRecommendActivity.class).putExtra(IntentKeys.INSURANCE_ID, insuranceId));

                break;
            default:
                break;
        }
    }

    /**
     * Hides the panels before leaving. It passes the current list, mode 0 and the image cap, and
     * uses request code 888, whose result is handled in onActivityResult with result code 999.
     */
    private void openMediaPicker(boolean permitted) {
        if (!permitted) {
            Toast.makeText(this, "您没有允许该应用使用读取存储卡的权限", Toast.LENGTH_SHORT).show();
        } else {
            switchMode(MODE_HIDDEN);
            Intent intent = new Intent();
            intent.setClass(this, MediaSelectActivity.class);
            intent.putExtra("selectImgList", selectedImages);
            intent.putExtra("select_mode", 0);
            intent.putExtra("select_image_max", maxImageCount);
            startActivityForResult(intent, 888);
            StatisticsHelper.getInstance().onPublishEvent(this, 2);
            UmengUtils.onEvent(this, getString(R.string.event_click_moments_add_photo));
        }
    }

    /**
     * Uses the same request code 888 as the picker, so changes made while previewing come back
     * through the same result handler.
     */
    private void previewImage(boolean permitted, int position) {
        if (!permitted) {
            Toast.makeText(this, "您没有允许该应用使用读取存储卡的权限", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, MediaSelectImageActivity.class);
            intent.putExtra("selectImages", selectedImages);
            intent.putExtra("position", position);
            intent.putExtra("SELECT_IMAGES_PRIVEW_MODE", 2);
            IntentUtils.startActivityForResult(this, intent, 888);
        }
    }

    /**
     * Plays the local file with autostart and with sharing disabled; the path is passed under both
     * "pathVideo" and "path".
     */
    private void playVideo(String video) {
        Intent intent = new Intent();
        intent.setClass(this, BabyVideoPlayActivity.class);
        intent.putExtra("pathVideo", video);
        intent.putExtra("isOnLine", false);
        intent.putExtra("path", video);
        intent.putExtra("isRecordEnter", false);
        intent.putExtra("canshare", false);
        intent.putExtra("autostart", true);
        IntentUtils.startActivity(this, intent);
    }

    /**
     * Confirming marks the post as a draft before running the normal checks; cancel and dismiss
     * leave the screen as it is.
     */
    private class VideoLimitCallback implements DialogClickListener {
        @Override
        public void onConfirm() {
            saveAsDraft = true;
            checkAndSubmit();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDismiss() {
        }
    }

    /**
     * Sums file sizes in list order and returns true as soon as the total exceeds 10,485,760
     * bytes; for example, files of 4 MB and 7 MB return true at the second. Entries with a null
     * path are skipped, and a missing file adds 0.
     */
    private boolean exceedsSizeLimit() {
        long sizeCount = 0;
        if (selectedImages != null) {
            long size = 0;
            for (int i = 0; i < selectedImages.size(); i++) {
                Image img = selectedImages.get(i);
                if (img != null && img.path != null) {
                    File f = new File(img.path);
                    size = f.length();
                    sizeCount += size;
                    LogUtil.d("i=" + i + ",size=" + size + ",sizeCount=" + sizeCount);
                }
                if (sizeCount > 1024 * 1024 * 10) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Needs StorageUtils.hasFreeSpace(50); otherwise a one-button free-space dialog is shown and
     * nothing is sent. The trimmed text is copied into content for prepareAndPublish, but the
     * go-ahead comes from hasContent as last set by updateCommitColor.
     */
    private void checkAndSubmit() {
        if (StorageUtils.hasFreeSpace(50)) {
            content = contentEdit.getText().toString().trim();
            validateContent();
            if (hasContent) {
                hideKeyboard();
                prepareAndPublish();
            }
        } else {
            if (freeDialog == null) {
                freeDialog = new ConfirmDialog();
                freeDialog.message = getString(R.string.clean_free);
                freeDialog.buttonType = 1;
            }
            showDialogConfirm(freeDialog);
        }
    }

    /**
     * Shows a hint only; it does not block anything, since the hasContent check in checkAndSubmit
     * decides whether to continue.
     */
    private void validateContent() {
        if ((content.length() < 4 || content.length() > 1000) && selectedImages.size() == 0) {
            ToastUtils.show(getApplicationContext(), getString(R.string.publish_hint_huati_content));
        }
    }

    /**
     * Non-empty text is published as it is. Empty text with media gets a generated caption from
     * the counts: videos only, images only, or both; for example, 3 images and 1 video formats
     * publish_content3 with 3 and 1. submitted is set afterwards, which keeps the temp image files
     * out of onDestroy's cleanup.
     */
    private void prepareAndPublish() {
        if (!TextUtils.isEmpty(content)) {
            publishNow(content);
        } else if (hasImages()) {
            int size = 0;
            int video = 0;
            if (selectedImages != null) {
                for (Image image : selectedImages) {
                    video = image.isVideo ? video+1 : video;
                }
                size = selectedImages.size() - video;
            }
            if (size == 0 && video > 0) {
                content = String.format(getString(R.string.publish_content1), video);
            } else if (size > 0 && video == 0) {
                content = String.format(getString(R.string.publish_content2), size);
            } else if(size > 0 && video > 0) {
                content = String.format(getString(R.string.publish_content3), size, video);
            }
            publishNow(content);
        }
        submitted = true;
    }

    @Override
    public void onBackPressed() {
        // Back passes true, so in expression mode it first closes the panel instead of asking to
        // discard.
        confirmExit(true);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showKeyboard(EditText edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }

    /**
     * Fills a missing checkinIds from checkinClass before publishing. Without a network
     * connection, only a toast is shown and the post is not kept.
     */
    private void publishNow(final String Notit) {
        if (TextUtils.isEmpty(checkinIds) && checkinClass != null) {
            checkinIds = checkinClass.checkinid;
        }
        if (NetworkUtil.isNetworkAvailable((Context) this)) {
            publish(hasImages(), checkinIds, System.currentTimeMillis() + "", Notit, publishStyle);
        } else {
            ToastUtils.show(this, R.string.check_net_error);
        }
    }

    /**
     * Only request 888 with result 999 and non-null data is handled; the returned "selectImages"
     * list replaces the current one in place before the grid and commit state are refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.ralvodor.util.LogUtil.d("requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);

        if (requestCode == 888) {
            if (resultCode == 999) {
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Image> selectImgList = (ArrayList<Image>) data.getSerializableExtra("selectImages");
                    selectedImages.clear();
                    selectedImages.addAll(selectImgList);
                    refreshAll();
                    com.ralvodor.util.LogUtil.d("selectImgList=" + selectedImages);
                    // Media alone, or hasContent as just recomputed by refreshAll, keeps commit
                    // enabled.
                    if (selectedImages.size() > 0 || hasContent) {
                        commitButton.setTextColor(COLOR_ENABLED);
                        hasContent = true;
                    } else {
                        commitButton.setTextColor(COLOR_DISABLED);
                        hasContent = false;
                    }
                }

            }
        }
    }


    public void onEvent(VideoSelectedEvent event) {
        onVideoSelected(event.path);
    }

    public void onEvent(InsuranceEvent event) {
        // Insurance of any type other than 1 shows the card and stores its DataBean as the card's
        // tag for the click handler; anything else, including a null event or null data, hides the
        // card and clears insuranceId.
        if (event != null && event.data != null && event.data.type != 1) {
            InsuranceParseBean.DataBean insurance = event.data;
            insuranceId = String.valueOf(insurance.id);
            secureHolder.setVisible(R.id.secure_layout, true).setVisible(R.id.view_block, true).setTag(R.id.secure_layout, R.id.tag_container, insurance)
                    .setText(R.id.tv_secure_title, insurance.getShowSpan()).setText(R.id.tv_secure_content, insurance.insuranceContent);
            ImageLoaderHelper.loadImage(this, insurance.imageUrl, (ImageView) secureHolder.getView(R.id.secure_image));
        } else {
            secureHolder.setVisible(R.id.secure_layout, false).setVisible(R.id.view_block, false);
            insuranceId = "";
        }
    }

    public String videoName;
    public String videoSize;

    /**
     * Ignores a null or missing path. Otherwise it removes the first existing video from both
     * selectedImages and MediaCache, appends the new one at the end, records its display name and
     * formatted size in the public fields, and refreshes the grid and commit colour.
     */
    private void onVideoSelected(String path) {
        //直接刷新列表

        if (path == null || !new File(path).exists()) {
            return;
        }
        //先删除以前选的视频
        int index = -1;
        for (int i = 0; i < selectedImages.size(); i++) {
            Image image = selectedImages.get(i);
            if (image.isVideo) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            MediaCache.remove(selectedImages.remove(index));
        }
        Image image = new Image(null, false, path, "video", true);
        image.isVideo = true;
        long fileLength = new File(path).length();
        videoSize = NetworkUtil.formatFileSize(fileLength);
        videoName = NetworkUtil.getFileName(this, Uri.parse(path));
        MediaCache.add(image);

        selectedImages.add(image);
        refreshAll();
        updateCommitColor();
        com.ralvodor.util.LogUtil.d(selectedImages + ",MediaSelectHelper.contains(image)=" + MediaCache.contains(image));
    }

    /**
     * Empty trimmed text with no media finishes at once, logging statistics event 3. Back in
     * expression mode only closes the panel. Anything else, including the cancel button in
     * expression mode, asks through the give-up dialog, whose confirm finishes with event 4.
     */
    private void confirmExit(boolean cancel) {
        //如果内容不空
        if (contentEdit.getText().toString().trim().length() == 0 && !hasImages()) {
            StatisticsHelper.getInstance().onPublishEvent(this, 3);
            finish();
        } else if (cancel && currentMode == MODE_EXPRESSION) {
            switchMode(MODE_HIDDEN);
        } else {
            if (giveUpDialog == null) {
                giveUpDialog = new ConfirmDialog();
                giveUpDialog.message = getString(R.string.publish_dialog_msg_giveup);
                giveUpDialog.listener = new GiveUpCallback();
            }
            showDialogConfirm(giveUpDialog);
        }
    }

    private class GiveUpCallback implements DialogClickListener {
        @Override
        public void onConfirm() {
            StatisticsHelper.getInstance().onPublishEvent(PublishInClassActivity.this, 4);
            finish();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDismiss() {
        }
    }

    /**
     * Grid first, then commit colour, so the colour reflects the list just drawn.
     */
    private void refreshAll() {
        refreshMediaGrid();
        updateCommitColor();
    }

    /**
     * Records publish statistics, then takes one of two routes. Without media it posts a form
     * request, and PublishCallback finishes the screen on success. With media it builds a
     * ChatdetailPublish, passes it to PublishService or the outbox, sets result 1013 and finishes
     * at once without waiting for the upload. Style "5" needs a non-null topicInfo, and the other
     * styles need a non-null checkinClass on the media route.
     */
    public void publish(boolean hasImage, String checkinId, String timeid, String notit, String style) {

        boolean hasVideo = false;
        String videoPath = "";
        // Only the first video found is recorded as the video path.
        if (selectedImages != null) {
            for (Image keyimage : selectedImages) {
                if (keyimage.isVideo) {
                    hasVideo = true;
                    videoPath = keyimage.path;
                    com.ralvodor.util.LogUtil.d("publishDetail", "updateVideoList===>>>" + keyimage.isVideo + keyimage.path);
                    break;
                }
            }
        }

        if (hasVideo == false) {
            StatisticsHelper.getInstance().onPhotoPublish(this, 4);
        } else {
            StatisticsHelper.getInstance().onVideoPublish(this, 2);
        }

        StatisticsHelper.getInstance().onPublish(this);
        StatisticsHelper.getInstance().onPublishEvent(this, 1);

        RequestParams params = new RequestParams();
        params.addCommonParams(this, true);
        params.addUserParams(this, true);

        // hasImage comes from hasImages, so a video-only post also takes the media route.
        if (!hasImage) { //无图片或小视频
            params.put("content", notit);
            params.put("insuranceid", insuranceId);
            // Style "5" posts to the community endpoint with title and plate_id; other styles post
            // to the timeline.
            if ("5".equals(publishStyle)) {
                params.put("title", title);
                params.put("plate_id", topicInfo.plate_id);
                RequestManager.getInstance().postCommunity(R.string.api_teacher_post_add, params, callback);
            } else {
                params.put("timestamp", System.currentTimeMillis() + "");
                params.put("style", publishStyle);
                params.put("type", "1");

                // A non-empty group kid selects the multi endpoint with "checkinids" and "kid";
                // otherwise the single endpoint gets "checkinid".
                if (!TextUtils.isEmpty(groupKid)) {
                    params.put("checkinids", checkinIds);
                    params.put("kid", groupKid);
                    com.ralvodor.util.LogUtil.d("teacher_timelineadds", checkinIds + "===" + publishStyle + "===" + notit + "===" + groupKid + "===");
                    RequestManager.getInstance().post(R.string.teacher_timelineadds, params, callback);
                } else {
                    params.put("checkinid", checkinIds);
                    RequestManager.getInstance().post(R.string.teacher_timelineadd, params, callback);
                }
            }


        } else {
            // Sent with a null callback, so its response is ignored.
            RequestManager.getInstance().post(R.string.teacher_common_timestamp, new RequestParams(), null);

            ChatdetailPublish chatdetailPublish = new ChatdetailPublish();
            chatdetailPublish.pStyle = publishStyle;
            chatdetailPublish.pTempTimeid = System.currentTimeMillis();
            // The new post starts with an empty map of finished uploads.
            chatdetailPublish.currFinishUploadMap.clear();
            chatdetailPublish.pInsuranceid = insuranceId;

            if ("5".equals(publishStyle)) {
                chatdetailPublish.pTitle = title;
                chatdetailPublish.timelineid = topicInfo.plate_id;
                chatdetailPublish.pContent = notit;
                chatdetailPublish.images = selectedImages;
                chatdetailPublish.isHasSendVideo = hasVideo;
                chatdetailPublish.sendVideoPath = videoPath;
                chatdetailPublish.classid = topicInfo.plate_id;

            } else {
                chatdetailPublish.timelineid = checkinClass.timelineid;
                chatdetailPublish.images = selectedImages;
                chatdetailPublish.content = notit;
                chatdetailPublish.isHasSendVideo = hasVideo;
                chatdetailPublish.sendVideoPath = videoPath;
                // Falls back to the check-in's own id when no checkinids were given.
                chatdetailPublish.checkinid = (checkinIds == null ? checkinClass.checkinid : checkinIds);
                chatdetailPublish.classname = checkinClass.classname;
                chatdetailPublish.schoolname = checkinClass.kindergartennametemp;
                chatdetailPublish.publishtype = publishType;
                chatdetailPublish.classid = checkinClass.classid;

                chatdetailPublish.pCheckinid = checkinIds;
                chatdetailPublish.pContent = notit;

                if (!TextUtils.isEmpty(preventKid)) {
                    chatdetailPublish.PreventKid = preventKid;
                }

                if (!TextUtils.isEmpty(groupKid)) {
                    chatdetailPublish.pKid = groupKid;
                } else {
                    chatdetailPublish.pKid = "";
                }
            }
            // A draft is stored and handed to PublishService with "sendnow" false, while a normal
            // post starts the service with only the post attached.
            if (saveAsDraft) {
                saveToOutbox(chatdetailPublish);
            } else {
                Intent srIntent = new Intent(this, PublishService.class);
                srIntent.putExtra("chatdetailPublish", chatdetailPublish);
                startService(srIntent);
            }
            // The same result code 1013 that PublishCallback uses, here with a flag saying whether
            // a video was sent.
            setResult(1013, new Intent().putExtra("hasSentVideo", hasVideo));
            finish();
            EventBus.post(new PublishEvent());
        }
        // Applies to both routes, so a community post flags the user home page for refresh even
        // before the server answers.
        if ("5".equals(publishStyle)) {
            UserHomeFragment.needRefresh = true;
        }


    }

    /**
     * Both timeline endpoints and the community endpoint end the same way: a toast, result 1013,
     * and finish. A non-zero delta is shown as points, for example delta 5 gives "+5 " followed by
     * the points text. PublishDoneEvent is posted for every response id. A rejected post (nonzero
     * errcode) instead shows the publish error and keeps the screen open.
     */
    private class PublishCallback extends HttpCallback {
        @Override
        public void onSuccess(int id, String response) {
            LikeBean bean = JsonUtils.fromJson(response, LikeBean.class);
            // A response that fails to parse counts as errcode -1 and takes the error path.
            int errcode = bean == null ? -1 : bean.errcode;
            String errmsg = bean == null ? null : bean.errmsg;
            if (errcode != 0) {
                Toast.makeText(PublishInClassActivity.this, R.string.publish_defaulterror, Toast.LENGTH_LONG).show();
                return;
            }

            switch (id) {
                case R.string.teacher_timelineadd:
                case R.string.api_teacher_post_add:
                    if (bean != null && bean.delta != 0) {
                        ToastUtils.showLong(PublishInClassActivity.this, "+" + bean.delta + " " + getString(R.string.beiliao_point_text1));
                    } else {
                        Toast.makeText(PublishInClassActivity.this, R.string.publish_success, Toast.LENGTH_LONG).show();
                    }

                    Intent it = new Intent();
                    setResult(1013, it);
                    finish();
                    break;
                case R.string.teacher_timelineadds:
                    com.ralvodor.util.LogUtil.d("teacher_timelineadds", errcode + "===" + errmsg + "===");

                    if (bean != null && bean.delta != 0) {
                        ToastUtils.showLong(PublishInClassActivity.this, "+" + bean.delta + " " + getString(R.string.beiliao_point_text1));
                    } else {
                        Toast.makeText(PublishInClassActivity.this, R.string.publish_success, Toast.LENGTH_LONG).show();
                    }

                    Intent it1 = new Intent();
                    setResult(1013, it1);
                    finish();

                    break;
                default:
                    break;
            }
            EventBus.post(new PublishDoneEvent());
        }
    }


    /**
     * The lock is taken again on each resume and released on each pause, so it is held only while
     * the screen is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        acquireWakeLock();
    }

    @Override
    public void onPause() {
        releaseWakeLock();
        super.onPause();
    }

    /**
     * Creates and acquires a lock only when none is held; the class's canonical name is the lock
     * tag.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
                LogUtil.d("wakelock", "wakelock.acquire()");
            }
        }
    }

    /**
     * Releasing also sets the field to null, so later calls, including the one in onDestroy, do
     * nothing and the next resume creates a fresh lock.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            LogUtil.d("wakelock", "call releasewakelock");
            wakeLock.release();
            wakeLock = null;
        }
    }
}
