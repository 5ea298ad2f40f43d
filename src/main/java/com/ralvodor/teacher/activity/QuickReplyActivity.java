/*
 * Runs a reply page where the user types text, inserts emoji from a paged panel and attaches at
 * most one image from a picker. On send it either uploads the first selected image through
 * UploadManager and then calls sendReply with the returned URL, or it calls sendReply with the
 * text alone. sendReply then takes one of two routes. If a TimelineReplyBean was passed in, it
 * fills the bean, posts it on the EventBus and closes. Otherwise it issues a topic or timeline
 * reply request, chosen by the isReplyHuati extra, and ReplyResponseCallback turns the response
 * into toasts, a result Intent and finish. Closing without sending returns the draft text and
 * images under result code 999, and the same extra names are read back in by
 * restoreQuickReplyState. processBiz and the listeners rely on the views bound in findViewById.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.common.util.NetworkUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PostReplyEventBus;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaLoader;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.integral.util.TaskRewardUtils;
import com.ralvodor.parseBean.TimeLineAddParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.UriPathUtils;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoader;
import com.lantemex.ImageOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息评论回复页.
 */
public class QuickReplyActivity extends FrameBaseActivity {

    /**
     * Intent extra key that start writes the TimelineReplyBean under and processBiz reads it back
     * from.
     */
    private static final String REPLY_BEAN_EXTRA_KEY = "TIMELINE_REPLY_BEAN";

    /**
     * Message code that ReplyHandler answers by making the emoji pager's parent view visible.
     */
    private static final int MSG_SHOW_PANEL = 100;

    /**
     * Created in processBiz. It carries the delayed focus change from refresh and the delayed
     * panel display from switchInputPanel, and onDestroy drops both.
     */
    private Handler uiHandler;

    /**
     * Tapping this background saves the draft and closes through finishWithResult.
     */
    private View rootContainer;

    private EditText contentEdit;

    /**
     * Made unclickable while an upload or request is in flight. It is made clickable again on
     * upload failure, request failure or after a response.
     */
    private View sendButton;

    private View expressionButton;

    /**
     * Shown only when no image is selected; refreshImagePreview swaps it for quickReplyImage
     * otherwise.
     */
    private View extrasButton;

    /**
     * 当前输入面板：0键盘, 1表情
     */
    private int expressionPanelMode = 0;

    /**
     * 已选择的图片
     */
    private ArrayList<Image> selectedImages = new ArrayList<Image>();

    /**
     * 最大选图数量
     */
    private int maxImageCount = 1;

    /**
     * The pager's parent view, not the pager itself, is what is hidden and shown as the emoji
     * panel.
     */
    private ViewPager expressionPager;

    /**
     * Holds the indicator dots built by createIndicatorDots.
     */
    private LinearLayout pointsLayout;

    /**
     * Takes focus first in refresh so that contentEdit can take it a moment later.
     */
    private TextView notUseText;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageOptions imageOptions = ImageOptionsProvider.getDefaultOptions();

    /**
     * One callback is shared by both reply requests. onSuccess tells them apart by the string
     * resource id passed to HttpManager.
     */
    private HttpCallback httpCallback = new ReplyResponseCallback();

    /**
     * Bitmaps decoded for the preview. They are kept here and recycled in onDestroy.
     */
    private ArrayList<Bitmap> recycledBitmaps = new ArrayList<Bitmap>();

    /**
     * Shows the selected image. Tapping it reopens the image picker, the same as extrasButton.
     */
    private ImageView quickReplyImage;

    private String timelineId;

    private String checkinId;

    /**
     * Holds "1" or "0", taken from the boolean INFORMATIONMONITORING extra. It picks the edit hint
     * and is sent as the pend request parameter.
     */
    private String informationMonitoringFlag;

    /**
     * When non-null, sendReply fills this bean and posts it on the EventBus instead of calling the
     * server.
     */
    private TimelineReplyBean timelineReplyBean;

    /**
     * Read from the replyid extra and sent as quoteid.
     */
    private String quoteId;

    private String postId;

    /**
     * Passed back unchanged in the success result Intent of both reply types.
     */
    private ClassChatItemDataBean.ReplyData replyData;

    /**
     * When true, sendReply calls the topic reply API with post_id, pics and pic_sizes; when false
     * it calls the timeline reply API.
     */
    private boolean replyHuatiFlag;

    /**
     * Set only by a successful upload; it stays null when only text is sent.
     */
    private String uploadedPicUrl;

    /**
     * Text captured on send so that the upload callback can send it once the image URL arrives. It
     * is also refreshed from the edit box by finishWithResult.
     */
    private String replyContent;

    private ExpressionPagerAdapter expressionAdapter;

    private ExpressionUtil expressionUtil;

    private String nick;

    /**
     * When present, it supplies kid and classid to every analytics payload built in onClick.
     */
    private CheckinClassBean checkinBean;

    /**
     * Read from the extra named ClassChatDetailActivity. Only when its value equals that same
     * string does send log the extra moment-detail event.
     */
    private String sourceActivityName;

    private InputMethodManager inputMethodManager;

    /**
     * Passes only the TimelineReplyBean extra. With a non-null bean, a send therefore ends on the
     * EventBus path of sendReply instead of a server request.
     */
    public static void start(Context context, TimelineReplyBean bean) {
        Intent intent = new Intent(context, QuickReplyActivity.class);
        intent.putExtra(REPLY_BEAN_EXTRA_KEY, bean);
        context.startActivity(intent);
    }

    /**
     * Background tap closes with the draft. Send uploads or sends. The expression button toggles
     * the emoji panel. The preview and extras buttons open the picker. Each of the last three taps
     * also logs analytics events.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_container:
                finishWithResult();
                break;
            case R.id.btn_send:
                // 发布回复
                if (NetworkUtil.isNetworkAvailable(this)) {

                    // Stored in replyContent so the upload callback in uploadImage can send the
                    // same text after the URL comes back.
                    String content = contentEdit.getText().toString();
                    replyContent = content;

                    // 含图片：先上传图片
                    if (!selectedImages.isEmpty()) {
                        sendButton.setClickable(false);
                        // Only the first image is uploaded; maxImageCount is 1, so the picker
                        // returns at most one.
                        uploadImage(selectedImages.get(0));
                        hideSoftKeyboard();
                    }
                    // 只发送文字
                    else if (!TextUtils.isEmpty(content)) {
                        sendButton.setClickable(false);
                        sendReply(content);
                        hideSoftKeyboard();
                    } else {
                        // With no image and empty text, nothing is sent and the button stays
                        // clickable.
                        ToastUtils.show(R.string.chatreply_empty);
                    }

                } else {
                    ToastUtils.showError(getString(R.string.check_net_error));
                }

                // 友盟事件
                try {
                    // Analytics events below fire on every send tap, even when there was no
                    // network or nothing was sent.
                    JSONObject jsonObject = new JSONObject();
                    if (null != checkinBean) {
                        jsonObject.put("kid", checkinBean.kindergartenid);
                        jsonObject.put("classid", checkinBean.classid);
                    }
                    UmengUtils.onEvent(this, getString(R.string.event_click_reply_send), jsonObject);
                    if ("ClassChatDetailActivity".equals(sourceActivityName)) {
                        UmengUtils.onEvent(this, getString(R.string.event_moment_detail_send_reply), jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Logs a different tracker event for topic replies than for other replies.
                if (replyHuatiFlag) {
                    UmengEventTracker.getInstance().trackCommunityDetailMore(this, 6);
                } else {
                    UmengEventTracker.getInstance().trackKinderAnswer(this, 2);
                }
                break;
            case R.id.img_expression:
                // 表情面板
                if (((View) expressionPager.getParent()).getVisibility() == View.VISIBLE) {
                    // If the panel is visible, this switches back to the keyboard; otherwise it
                    // switches to the emoji panel.
                    switchInputPanel(0);
                } else {
                    switchInputPanel(1);
                }

                // 友盟事件
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (null != checkinBean) {
                        jsonObject.put("kid", checkinBean.kindergartenid);
                        jsonObject.put("classid", checkinBean.classid);
                    }
                    UmengUtils.onEvent(this, getString(R.string.event_reply_emotion_click), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                UmengEventTracker.getInstance().trackCommunityDetailMore(this, 5);
                break;
            case R.id.img_quick_reply:
            case R.id.img_extras:
                // 扩展面板：图片
                MediaCache.setSelectedImages(selectedImages);
                // MediaCache receives the current selection so the picker starts from it. Its
                // result comes back to onActivityResult under request code 888.
                Intent intent = new Intent();
                intent.setClass(this, MediaSelectActivity.class);
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", maxImageCount);
                intent.putExtra("showCheckOriginal", true);
                startActivityForResult(intent, 888);

                // 友盟事件
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (null != checkinBean) {
                        jsonObject.put("kid", checkinBean.kindergartenid);
                        jsonObject.put("classid", checkinBean.classid);
                    }
                    UmengUtils.onEvent(this, getString(R.string.event_reply_photo_take_click), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                UmengEventTracker.getInstance().trackCommunityDetailMore(this, 4);
                UmengEventTracker.getInstance().trackKinderAnswer(this, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadLayout() {
        overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);
        setContentView(R.layout.activity_quick_reply);
        // ADJUST_RESIZE shrinks the window above the soft keyboard, so the input bar stays
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        expressionUtil = ExpressionUtil.getInstance(getApplicationContext());
    }

    @Override
    protected void findViewById() {
        mSwipeBackLayout.setEnableGesture(false);

        setStatusBarRescoure(R.color.translucent);

        rootContainer = findViewById(R.id.rel_container);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        sendButton = findViewById(R.id.btn_send);
        expressionButton = findViewById(R.id.img_expression);
        extrasButton = findViewById(R.id.img_extras);
        quickReplyImage = (ImageView) findViewById(R.id.img_quick_reply);
        expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);
        pointsLayout = (LinearLayout) findViewById(R.id.lin_points);
        notUseText = (TextView) findViewById(R.id.text_notuse);
    }

    @Override
    protected void setListener() {
        rootContainer.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        extrasButton.setOnClickListener(this);
        quickReplyImage.setOnClickListener(this);

        // The back key pressed in the edit box saves the draft, as a background tap does.
        // Returning true consumes the key, so the default back handling does not run as well.
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    hideSoftKeyboard();
                    finishWithResult();
                    return true;
                }
                return false;
            }
        });


        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState();
                // The tip fires only when the length equals 1000 exactly, not on every change
                // above it.
                if(s.length() == 1000){
                    ToastUtils.showTip(getString(R.string.publish_has_intercepted));
                }
            }
        });

        // Pressing the edit box returns to keyboard mode, which hides the emoji panel. Returning
        // false lets the EditText still handle the touch itself.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchInputPanel(0);
                }
                return false;
            }
        });
    }

    @Override
    protected void processBiz() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        uiHandler = new ReplyHandler(this);
        Intent intent = getIntent();
        informationMonitoringFlag = intent.getBooleanExtra("INFORMATIONMONITORING", false) ? "1" : "0";
        nick = intent.getStringExtra("nick");
        // Hint priority is the monitoring hint first, then "reply" followed by nick, then plain
        // "reply".
        if ("1".equals(informationMonitoringFlag)) {
            contentEdit.setHint(R.string.information_monitoring_reply_edit_hint);
        } else if (!TextUtils.isEmpty(nick)) {
            contentEdit.setHint(getString(R.string.reply) + nick);
        } else {
            contentEdit.setHint(getString(R.string.reply));
        }
        timelineId = intent.getStringExtra("timelineid");
        checkinId = intent.getStringExtra("checkinid");

        timelineReplyBean = (TimelineReplyBean) intent.getSerializableExtra(REPLY_BEAN_EXTRA_KEY);

        replyData = intent.getParcelableExtra("ReplyData");
        replyHuatiFlag = intent.getBooleanExtra("isReplyHuati", false);
        quoteId = intent.getStringExtra("replyid");
        postId = intent.getStringExtra("post_id");

        checkinBean = intent.getParcelableExtra("checkinBean");
        sourceActivityName = intent.getStringExtra("ClassChatDetailActivity");


        // 表情
        ArrayList<ExpressionBean> expressions = expressionUtil.getExpressionList();
        expressionAdapter = new ExpressionPagerAdapter(this, expressions, 7);
        expressionAdapter.bindEditText(contentEdit);
        // One indicator dot is created per entry of the expression list. The adapter inserts
        // chosen emoji into contentEdit.
        expressionAdapter.bindIndicator(expressionPager, createIndicatorDots(expressions.size()));
        expressionPager.setAdapter(expressionAdapter);
        expressionPager.setCurrentItem(0);
        // Restores a draft that a caller passed back in from an earlier finishWithResult.
        restoreQuickReplyState();
        MediaLoader.getInstance().reload();
    }

    /**
     * 恢复回复内容：快速回复列表传入的
     */
    private void restoreQuickReplyState() {
        // The text is set with the cursor at its end. Images go into both selectedImages and
        // MediaCache, but the preview is drawn later, when switchInputPanel calls
        // refreshImagePreview.
        String quickReplyContent = getIntent().getStringExtra("quickReplyContent");
        @SuppressWarnings("unchecked")
        ArrayList<Image> quickReplyImages = (ArrayList<Image>) getIntent().getSerializableExtra("quickReplyImages");
        if (quickReplyContent != null) {
            replyContent = quickReplyContent;
            contentEdit.setText(replyContent);
            contentEdit.setSelection(replyContent.length());
        }
        if (quickReplyImages != null) {
            selectedImages.clear();
            selectedImages.addAll(quickReplyImages);
            MediaCache.setSelectedImages(quickReplyImages);
        }
        LogUtil.debug("replyContent=" + replyContent + ",selectImgList=" + selectedImages);
    }

    @Override
    public void refresh(Object... params) { // 软键盘延时
        // Focus is parked on notUseText first. 300 ms later that view is made unfocusable,
        // contentEdit takes focus, and keyboard mode is requested.
        notUseText.requestFocus();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                notUseText.setFocusable(false);
                contentEdit.requestFocus();
                switchInputPanel(0);
            }
        }, 300);

    }

    /**
     * Only request 888 with result code 999 and non-null data replaces the selection, and the
     * returned list replaces it wholesale. Any other result keeps the previous images.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 设置图片
        if (requestCode == 888 && resultCode == 999 && data != null) {
            ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            selectedImages.clear();
            selectedImages.addAll(images);
            refreshImagePreview();
            LogUtil.info("selectImgList=" + selectedImages);
        }
        updateSendButtonState();
    }

    /**
     * 退出并保存发布内容
     */
    private void finishWithResult() {
        LogUtil.info("replyContent=" + replyContent + ",selectImgList=" + selectedImages);
        Intent intent = new Intent();
        // Re-read here because replyContent otherwise changes only on send or restore.
        replyContent = contentEdit.getText().toString();
        // With no text and no image the caller gets RESULT_CANCELED and no draft.
        if (TextUtils.isEmpty(replyContent) && selectedImages.isEmpty()) {
            // 没输入内容，直接退出，无需更新
            setResult(RESULT_CANCELED);
        } else {
            // The draft goes back under the same extra names that restoreQuickReplyState reads, so
            // a caller can reopen the page with it.
            intent.putExtra("quickReplyContent", replyContent);
            intent.putExtra("quickReplyImages", selectedImages);

            intent.putExtra("DO_NOT_LOAD_THE_LAST", true);
            setResult(999, intent);
        }
        hideSoftKeyboard();
        finish();
        // Applies the same transition pair as loadLayout, this time for the closing animation.
        overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);
    }

    /**
     * 设置图片预览：单张
     */
    private void refreshImagePreview() {
        // Both controls are hidden first, then exactly one is shown: the preview when an image is
        // selected, the extras button otherwise.
        extrasButton.setVisibility(View.GONE);
        quickReplyImage.setVisibility(View.GONE);
        ArrayList<Image> imageList = selectedImages;
        if (imageList != null && !imageList.isEmpty()) {
            this.quickReplyImage.setVisibility(View.VISIBLE);
            // The file is decoded directly. If decoding returns null, ImageLoadHelper loads the
            // path as a Uri instead. Each decoded bitmap is added to recycledBitmaps, even across
            // repeated calls.
            Bitmap src = BitmapFileLoader.decodeFile(imageList.get(0).path);
            if (src != null) {
                this.quickReplyImage.setImageBitmap(src);
                recycledBitmaps.add(src);
            } else {
                ImageLoadHelper.loadWithLoadingColor(this, UriPathUtils.toUri(imageList.get(0).path),
                        this.quickReplyImage);
            }
        } else {
            extrasButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the size list as width x height per image, joined by commas. Images of 640x480 and
     * 800x600 give "640x480,800x600" once the trailing comma is cut; no images give "".
     */
    private void sendReply(String content) {
        StringBuilder builder = new StringBuilder();
        for (Image image : selectedImages) {
            // Called before width and height are read for the size string.
            image.checkImageWidth();
            builder.append(image.width);
            builder.append("x");
            builder.append(image.height);
            builder.append(",");
        }
        String size = null;
        if (builder.length() > 0) {
            size = builder.substring(0, builder.length() - 1);
        } else {
            size = "";
        }
        // Content is empty here only on the upload path, so an image-only reply gets the default
        // text.
        if (TextUtils.isEmpty(content)) { // 只有图片时使用默认文字
            content = getString(R.string.chatreply_emptyimg);
        }
        replyContent = content;
        // On the bean path no request is made. The page closes without setResult, and the send
        // button stays unclickable until then.
        if(timelineReplyBean != null){
            timelineReplyBean.setContent(content);
            timelineReplyBean.setVpic(uploadedPicUrl);
            timelineReplyBean.setSize(size);
            EventBus.post(timelineReplyBean);
            ProgressDialogUtil.dismiss();
            finish();
            return;
        }


        LogUtil.info(currentPageName, "进行回复,size=" + size);
        // 提交回复
        RequestParams params = new RequestParams();
        params.setup(this, true);
        params.put("quoteid", quoteId);
        params.put("content", content);
        // The topic request sends the picture as pics and pic_sizes. The timeline request below
        // sends them as vpic and size, together with checkinid, timelineid and pend.
        if (replyHuatiFlag) {
            params.put("post_id", postId);
            params.put("pics", uploadedPicUrl);
            params.put("pic_sizes", size);
            LogUtil.info("ReqParam", params.toString());
            HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_reply_add, params, httpCallback);
        } else {

            params.put("checkinid", checkinId);
            params.put("quoteid", quoteId);
            params.put("content", content);
            params.put("vpic", uploadedPicUrl);
            params.put("timelineid", timelineId);
            params.put("size", size);
            params.put("pend", informationMonitoringFlag);
            LogUtil.info("ReqParam", params.toString());
            HttpManager.getInstance().requestServer3Get(R.string.teacher_timelinereply, params, httpCallback);

            // This event is counted only for monitoring replies, after the request is issued.
            if (getIntent().getBooleanExtra("INFORMATIONMONITORING", false)) {
                UmengUtils.onEvent(this, getString(R.string.event_information_monitoring_timeline_reply_count));
            }

        }

    }

    /**
     * 创建指示器，并在布局容器中添加
     */
    private ImageView[] createIndicatorDots(int count) {
        // Old dots are removed so repeated calls do not stack. For a count of 3 there is one focus
        // dot followed by two normal ones, each with 5 px margins.
        pointsLayout.removeAllViews();
        ImageView[] dots = new ImageView[count];
        for (int i = 0; i < count; i++) {
            dots[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            params.gravity = Gravity.CENTER_VERTICAL;
            dots[i].setLayoutParams(params);
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.shape_oval_focus); // 选中
            } else {
                dots[i].setBackgroundResource(R.drawable.shape_oval_narmal); // 未选中
            }
            pointsLayout.addView(dots[i]);
        }

        return dots;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Drops the pending delayed focus runnable and panel message so they do not run after
            // destroy.
            uiHandler.removeCallbacksAndMessages(null);
        }
        recycleBitmaps();
    }

    private void recycleBitmaps() {
        int size = recycledBitmaps.size();
        for (int i = 0; i < size; i++) {
            // Skips null and already-recycled entries; the list is emptied afterwards.
            if (recycledBitmaps.get(i) != null && !recycledBitmaps.get(i).isRecycled()) {
                recycledBitmaps.get(i).recycle();
                LogUtil.debug("bitmap被回收");
            }
        }
        recycledBitmaps.clear();
    }

    /**
     * 上传图片
     */
    private void uploadImage(Image image) {
        // The dialog is dismissed once the reply is sent or the upload fails.
        ProgressDialogUtil.show(this, getString(R.string.classchat_uploading));
        // A null parse result on success neither sends nor re-enables the button. A failure
        // re-enables send and closes the dialog opened above.
        UploadManager.getInstance().uploadMode2(image.path, new UploadManager.UploadCallback() {
            @Override
            public void onSuccess(UploadImageParseBean parseBean) {
                if (parseBean != null) {
                    uploadedPicUrl = parseBean.imageurl;
                    sendReply(replyContent);
                }
            }

            @Override
            public void onFail(Exception ex) {
                sendButton.setClickable(true);
                ToastUtils.showError(R.string.bm_community_write_post_send_failed);
                ProgressDialogUtil.dismiss();
            }
        }, null);
    }

    private void hideSoftKeyboard() {

        // Uses whichever view holds focus; with no focused view the keyboard is left as it is.
        View view = getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    private void showSoftKeyboard(EditText view) {
        inputMethodManager.showSoftInput(view, 0);
    }

    /**
     * 切换输入面板
     *
     * @param state 0：键盘，1：表情面板
     */
    private void switchInputPanel(int state) {
        // The panel is hidden and the preview refreshed on every call. State 1 hides the keyboard
        // and shows the panel 80 ms later through MSG_SHOW_PANEL. Any other state only hides the
        // panel.
        expressionPanelMode = state;
        ((View) expressionPager.getParent()).setVisibility(View.GONE);
        refreshImagePreview();
        switch (expressionPanelMode) {
            case 0:
                // 显示键盘
                showSoftKeyboard(contentEdit);
                break;
            case 1:
                hideSoftKeyboard();
                Message msg = Message.obtain();
                msg.what = MSG_SHOW_PANEL;
                msg.obj = expressionPager;
                uiHandler.sendMessageDelayed(msg, 80);
                break;
        }
    }

    private void updateSendButtonState() {
        // Always enables the button whatever the content; the empty check happens in onClick.
        sendButton.setEnabled(true);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the activity alive. A message
     * is dropped once the activity has been collected.
     */
    private static class ReplyHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public ReplyHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextRef.get() == null) {
                return;
            }
            if (msg.what == MSG_SHOW_PANEL) {
                // msg.obj carries the pager; its parent is the panel that becomes visible.
                View parentView = (View) ((View) msg.obj).getParent();
                parentView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ReplyResponseCallback extends HttpCallback {

        @Override
        public void onFailure(int responseId, Throwable error) {
            // Re-enables send and closes the progress dialog so the user can retry.
            super.onFailure(responseId, error);
            sendButton.setClickable(true);
            ToastUtils.showError(R.string.bm_community_write_post_send_failed);
            ProgressDialogUtil.dismiss();
        }

        @Override
        public void onSuccess(int resId, String response) {
            // The dialog is closed before parsing, so it also closes when the response cannot be
            // parsed.
            ProgressDialogUtil.dismiss();

            LogUtil.error(response);


            // resId is the string resource sendReply passed to HttpManager, and it selects which
            // parse bean to use.
            switch (resId) {
                case R.string.api_teacher_reply_add:
                    // 话题回复
                    TopicReplyListParseBean parseBeanYW = GsonUtil.fromJson(response, TopicReplyListParseBean.class);
                    // An unparsable response breaks out with the page left open, and the button is
                    // re-enabled below.
                    if (null == parseBeanYW) {
                        break;
                    }
                    switch (parseBeanYW.errcode) {
                        case 0:
                            // 添加回复成功
                            ToastUtils.showTip(getString(R.string.chatreply_tip));
                            // The returned reply is tagged with the local postId before being
                            // handed on.
                            parseBeanYW.reply.post_id = postId;

                            TaskRewardUtils.completeTask(2, postId);

                            Intent data = new Intent();
                            data.putExtra("ReplyData", (android.os.Parcelable) replyData);
                            data.putExtra("COMMUNITY_REPLY", parseBeanYW.reply);
                            if (selectedImages.size() > 0) {
                                // An image reply gets "[图片]" appended, so "hello" becomes
                                // "hello[图片]".
                                data.putExtra("replyContent", replyContent + "[图片]");
                            } else {
                                data.putExtra("replyContent", replyContent);
                            }

                            // Topic replies return RESULT_CANCELED and deliver the reply through a
                            // PostReplyEventBus event; only the other branch returns the data
                            // Intent.
                            if (replyHuatiFlag) {
                                setResult(RESULT_CANCELED);
                                PostReplyEventBus event = new PostReplyEventBus();
                                event.setReply(parseBeanYW.reply);
                                EventBus.post(event);
                            } else {
                                setResult(999, data);
                            }

                            break;
                        // Error 3041 gets its own tip; other codes show the error and keep the page
                        // open for another send.
                        case 3041:
                            ToastUtils.showTip(getString(R.string.errcode_3041));
                            break;
                        default:
                            HttpErrorHandler.handle(QuickReplyActivity.this, parseBeanYW.errcode, parseBeanYW.errmsg);
                            sendButton.setClickable(true);
                            return;
                    }

                    // The page closes on success and on error 3041.
                    finish();
                    overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);
                    break;
                case R.string.teacher_timelinereply:
                    // 动态回复
                    TimeLineAddParseBean parseBean = GsonUtil.fromJson(response, TimeLineAddParseBean.class);
                    if (null == parseBean) {
                        break;
                    }
                    LogUtil.error("", parseBean.toString());
                    switch (parseBean.errcode) {
                        case 0:
                            // A non-zero delta shows a points toast; a delta of 5 shows "+5 "
                            // followed by the points text.
                            if (parseBean.delta != 0) {
                                ToastUtils.show("+" + parseBean.delta + " " + getString(R.string.beiliao_point_text1));
                            } else {
                                ToastUtils.showTip(getString(R.string.chatreply_tip));
                            }

                            TaskRewardUtils.completeTask(2, postId);
                            // 回调
                            Intent data = new Intent();
                            data.putExtra("ReplyData", (android.os.Parcelable) replyData);
                            data.putExtra("nick", parseBean.nick);
                            if (selectedImages.size() > 0) {
                                data.putExtra("replyContent", replyContent + "[图片]");
                            } else {
                                data.putExtra("replyContent", replyContent);
                            }
                            data.putExtra("replyid", parseBean.replyid);

                            setResult(999, data);
                            break;
                        // Unlike the topic branch, a timeline error still falls through to finish,
                        // so the page closes.
                        default:
                            HttpErrorHandler.handle(QuickReplyActivity.this, parseBean.errcode, parseBean.errmsg);
                            break;
                    }

                    finish();
                    overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);
                    break;
            }
            // Re-enabled for both reply types once the response is handled, parsed or not.
            sendButton.setClickable(true);
        }
    }
}
