/*
 * Lets the user write a short reply, with text and at most one image, to a timeline entry or a
 * topic post, and then either sends it or hands the unsent draft back to the caller. The lifecycle
 * hooks run in this order: loadLayout, findViewById, setListener, processBiz and refresh.
 * processBiz reads the target ids and any earlier draft from the launching intent. On send, a
 * selected image is uploaded first and its server path is stored in uploadedPics. sendReply then
 * posts to one of two endpoints, and ReplyCallback turns the response into an activity result or
 * an event-bus post. The send button is made unclickable while a request is running, and every
 * success, error or failure path makes it clickable again.
 */
package com.ralvodor.activity;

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

import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PostReplyEventBus;
import com.ralvodor.crop.CropImageUtil;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.parseBean.TimeLineAddParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.UriPathUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.lantemex.ImageOptions;
import com.lantemex.ImageLoader;
import com.lantemex.ImageLoaderHelper;

import app.common.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速回复界面
 *
 */
public class QuickReplyActivity extends FrameBaseActivity {
    private View relContainer;
    private TextView focusText;
    private EditText editContent;

    private View cancelButton;
    private View sendButton;
    private View extrasButton;

    private View expressionButton;
    private ViewPager expressionPager;
    private LinearLayout pointsLayout;
    private ExpressionPagerAdapter expressionAdapter;
    private ExpressionUtil expressionManager;

    /**
     * Text of the reply. onClick sets it before an upload, and sendReply reads it again after the
     * upload succeeds. sendReply overwrites it with the placeholder when the text is empty, so the
     * callbacks report exactly what was posted.
     */
    private String replyContent;
    /**
     * Images currently chosen for the reply. Only the first one is uploaded, previewed or given
     * its size before sending.
     */
    private ArrayList<Image> selectedImages = new ArrayList<Image>();
    private ImageView quickReplyImage;
    /**
     * Passed to the media picker as its selection limit, so the picker returns at most one image.
     */
    private int maxImageCount = 1;

    private InputMethodManager inputMethodManager;
    private final static int MSG_SHOW_PANEL = 100;
    private int panelType = 0; // 0 = 软键盘, 1 = 表情
    /**
     * Created in processBiz. It runs both the delayed keyboard request from refresh and the
     * delayed MSG_SHOW_PANEL message, and both are removed in onDestroy.
     */
    private Handler handler;

    private String timelineId;
    private String checkinId;
    private String replyId;
    /**
     * True when the reply targets a topic post. This decides the endpoint, the request fields and
     * the tracking codes.
     */
    private boolean isReplyTopic;//判断是否是回复话题
    private String postId;//回复话题的postid
    private ClassChatItemDataBean.ReplyData replyData;
    private CheckinClassBean checkinClass;

    /**
     * Server path returned by the last successful upload. It is sent as the pics or vpic field, so
     * it stays null until an upload has succeeded.
     */
    private String uploadedPics;
    private String nick;
    /**
     * Read from an extra keyed "ClassChatDetailActivity". An extra analytics event is logged on
     * send only when its value equals that same string.
     */
    private String sourceActivity;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageOptions displayOptions = ImageOptionsProvider.createDefault();
    /**
     * One callback shared by both reply endpoints; it tells them apart by the api id it is given.
     */
    private HttpCallback requestCallback = new ReplyCallback();
    /**
     * Every bitmap decoded for the preview is kept here so that onDestroy can recycle it.
     * updateImagePreview can add a new bitmap on each call, so the list can grow while the screen
     * is open.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * 是否属于信息监测回复 pend 0=非信息监测消息 1=信息监测消息
     */
    private String pendFlag;

    @Override
    public void loadLayout() {
        overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);
        setContentView(R.layout.activity_quick_reply);
        // With ADJUST_RESIZE the window shrinks when the keyboard appears, which keeps the input
        // row and the emotion panel above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        expressionManager = ExpressionUtil.getInstance(getApplicationContext());
    }

    @Override
    public void findViewById() {
        // The swipe-back gesture is turned off, so the screen closes only through cancelReply or a
        // successful send.
        mSwipeBackLayout.setEnableGesture(false);
        setStatusBarRescoure(R.color.translucent);
        relContainer = findViewById(R.id.rel_container);
        editContent = (EditText) findViewById(R.id.edit_content);

        cancelButton = findViewById(R.id.btn_cancel);
        sendButton = findViewById(R.id.btn_send);
        expressionButton = findViewById(R.id.img_expression);
        extrasButton = findViewById(R.id.img_extras);
        quickReplyImage = (ImageView) findViewById(R.id.img_quick_reply);

        expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);
        pointsLayout = (LinearLayout) findViewById(R.id.lin_points);

        focusText = (TextView) findViewById(R.id.text_notuse);
    }

    @Override
    public void setListener() {
        relContainer.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        extrasButton.setOnClickListener(this);
        quickReplyImage.setOnClickListener(this);

        editContent.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes every Enter key event, so a hardware Enter never adds a line break to
                // the reply. The text is only logged.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    LogUtil.debug("cotent=" + editContent.getText().toString());
                    return true;
                }
                return false;
            }
        });
        editContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies only the characters that were just inserted. A non-empty insertion
                // enables the send button; deletions never disable it.
                CharSequence cs = s.subSequence(start, start + count);
                char[] chars = new char[cs.length()];
                for (int i = 0; i < cs.length(); i++) {
                    chars[i] = cs.charAt(i);
                }

                if (chars.length > 0) {
                    LogUtil.debug("有输入内容start=" + start + ",count=" + count);
                    enableSendButton();
                } else {
                    LogUtil.debug("无输入内容start=" + start + ",count=" + count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text field closes the emotion panel and brings up the keyboard.
                // Returning false lets the EditText still handle the touch and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showPanel(PANEL_INPUT);
                }
                return false;
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void processBiz() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        handler = new ReplyHandler(this);
        Intent intent = getIntent();
        boolean informationMonitoring = intent.getBooleanExtra("INFORMATIONMONITORING", false);
        // Turns the boolean extra into the "1"/"0" string that is sent as the pend field. It also
        // chooses which hint is shown.
        pendFlag = informationMonitoring ? "1" : "0";

        nick = intent.getStringExtra("nick");
        // The hint is chosen in order. A monitoring reply gets its own hint; otherwise a nick is
        // added after the reply label when one is given; otherwise the plain reply label is shown.
        if ("1".equals(pendFlag)) {
            editContent.setHint(R.string.information_monitoring_reply_edit_hint);
        } else if (!TextUtils.isEmpty(nick)) {
            editContent.setHint(getString(R.string.reply) + nick);
        } else {
            editContent.setHint(getString(R.string.reply));
        }

        timelineId = intent.getStringExtra("timelineid");
        checkinId = intent.getStringExtra("checkinid");
        replyData = intent.getParcelableExtra("ReplyData");
        isReplyTopic = intent.getBooleanExtra("isReplyHuati", false);
        replyId = intent.getStringExtra("replyid");
        postId = intent.getStringExtra("post_id");
        checkinClass = intent.getParcelableExtra("checkinBean");
        sourceActivity = intent.getStringExtra("ClassChatDetailActivity");
        ArrayList<ExpressionBean> list = expressionManager.getExpressions();
        expressionAdapter = new ExpressionPagerAdapter(this, list, 7);
        expressionAdapter.setEditText(editContent);
        // Puts list.size() indicator dots into pointsLayout and hands them to the adapter together
        // with the pager.
        expressionAdapter.setIndicators(
                expressionPager,
                createPageIndicators(list.size()));
        expressionPager.setAdapter(expressionAdapter);
        expressionPager.setCurrentItem(0);

        // The draft is restored before the cache is cleared. restoreDraft itself writes the
        // restored images into MediaCache through setSelectedImages.
        restoreDraft();
        MediaCache.getInstance().clear();
    }

    @SuppressWarnings("unchecked")
    private void restoreDraft() {
        // Reads back the extras that cancelReply puts into its result, so a draft the caller
        // passes in again reopens with its text, the cursor at the end, and its images.
        String cacheContent = getIntent().getStringExtra("quickReplyContent");
        ArrayList<Image> list = (ArrayList<Image>) getIntent().getSerializableExtra("quickReplyImages");
        if (cacheContent != null) {
            replyContent = cacheContent;
            editContent.setText(replyContent);
            editContent.setSelection(replyContent.length());
        }

        if (list != null) {
            selectedImages.clear();
            selectedImages.addAll(list);
            // The image preview is not drawn here. It appears on the next showPanel call, which
            // runs updateImagePreview, for example the delayed call made in refresh.
            MediaCache.setSelectedImages(list);
        }

        LogUtil.debug("replyContent=" + replyContent + ",selectImgList=" + selectedImages);
    }

    @Override
    public void refresh(Object... params) {
        // Moves focus onto focusText first. After 300 ms the handler switches to the keyboard
        // panel and asks for the keyboard on editContent.
        focusText.requestFocus();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showPanel(PANEL_INPUT);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        JSONObject jsonObject;
        switch (v.getId()) {
            // Tapping the area around the dialog does the same as pressing cancel: any draft is
            // returned to the caller.
            case R.id.rel_container:
            case R.id.btn_cancel:
                cancelReply();
                break;
            case R.id.img_expression:
                // Toggles on the visibility of the pager's parent container. If the emotion panel
                // is showing, the keyboard comes back; otherwise the emotion panel opens.
                if (((View) expressionPager.getParent()).getVisibility() == View.VISIBLE) {
                    showPanel(PANEL_INPUT);
                } else {
                    showPanel(PANEL_EMOTION);
                }
                try {
                    jsonObject = new JSONObject();
                    if (checkinClass != null) {
                        jsonObject.put("kid", checkinClass.kindergartenid);
                        jsonObject.put("classid", checkinClass.classid);
                    }
                    UmengUtils.onEvent(this, getString(R.string.event_reply_emotion_click), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ActionTracker.getInstance().trackQuickReply(this, 5);
                break;
            case R.id.img_extras:
            case R.id.img_quick_reply:
                // Publishes the current selection to MediaCache before opening the picker. The
                // picker answers with request code 888, and onActivityResult accepts it only with
                // result code 999.
                MediaCache.setSelectedImages(selectedImages);
                Intent intent = new Intent();
                intent.setClass(this, MediaSelectActivity.class);
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", maxImageCount);
                startActivityForResult(intent, 888);
                try {
                    jsonObject = new JSONObject();
                    if (checkinClass != null) {
                        jsonObject.put("kid", checkinClass.kindergartenid);
                        jsonObject.put("classid", checkinClass.classid);
                    }
                    UmengUtils.onEvent(this, getString(R.string.event_reply_photo_take_click), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ActionTracker.getInstance().trackQuickReply(this, 4);
                ActionTracker.getInstance().trackTimelineReply(this, 1);
                break;
            case R.id.btn_send:
                if (NetworkUtil.isNetworkAvailable(this)) {
                    replyContent = editContent.getText().toString();
                    // An image takes priority. The upload runs first and its success handler calls
                    // sendReply. Only text is sent directly, and an empty reply with no image just
                    // shows a toast.
                    if (!selectedImages.isEmpty()) {
                        sendButton.setClickable(false);
                        uploadImage(selectedImages.get(0));
                        hideKeyboard();
                    } else if (!TextUtils.isEmpty(replyContent)) {
                        sendButton.setClickable(false);//设置不可点击，防止连续多次点击发送。
                        sendReply(replyContent);
                        hideKeyboard();
                    } else {
                        ToastUtils.show(this, R.string.chatreply_empty);
                    }

                } else {
                    ToastUtils.showWarning(QuickReplyActivity.this,
                            getString(R.string.check_net_error));
                }
                // These analytics events are logged on every send tap, including when the network
                // is missing or the reply is empty.
                try {
                    jsonObject = new JSONObject();
                    if (checkinClass != null) {
                        jsonObject.put("kid", checkinClass.kindergartenid);
                        jsonObject.put("classid", checkinClass.classid);
                    }
                    UmengUtils.onEvent(this, getString(R.string.event_click_reply_send), jsonObject);
                    if ("ClassChatDetailActivity".equals(sourceActivity)) {
                        UmengUtils.onEvent(this, getString(R.string.event_moment_detail_send_reply), jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isReplyTopic) {
                    ActionTracker.getInstance().trackQuickReply(this, 6);
                } else {
                    ActionTracker.getInstance().trackTimelineReply(this, 2);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with code 999 and non-null data replaces the selection and redraws the
        // preview. The send button is enabled for every result, including a cancelled pick.
        if (requestCode == 888 && resultCode == 999 && data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<Image> list = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            selectedImages.clear();
            selectedImages.addAll(list);
            updateImagePreview();
            LogUtil.info("selectImgList=" + selectedImages);
        }
        enableSendButton();
    }

    /**
     * 启用发送按钮
     */
    private void enableSendButton() {
        sendButton.setEnabled(true);
    }

    /**
     * 点击取消按钮
     */
    private void cancelReply() {
        LogUtil.info("replyContent=" + replyContent + ",selectImgList=" + selectedImages);
        Intent intent = new Intent();
        // Reads the live text, because replyContent may still hold the value from the last restore
        // or send attempt.
        replyContent = editContent.getText().toString();
        // With no text and no images the caller gets RESULT_CANCELED. Otherwise result code 999
        // carries the draft back under the same keys that restoreDraft reads.
        if (TextUtils.isEmpty(replyContent) && selectedImages.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            intent.putExtra("quickReplyContent", replyContent);
            intent.putExtra("quickReplyImages", selectedImages);
            intent.putExtra("DO_NOT_LOAD_THE_LAST", true);
            setResult(999, intent);
        }
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);
    }

    /**
     * 更新选择图片预览
     */
    private void updateImagePreview() {
        // Hides both views first, then shows exactly one of them: the add button when nothing is
        // selected, or the thumbnail of the first image.
        extrasButton.setVisibility(View.GONE);
        quickReplyImage.setVisibility(View.GONE);
        if (selectedImages == null || selectedImages.isEmpty()) {
            extrasButton.setVisibility(View.VISIBLE);
        } else {
            quickReplyImage.setVisibility(View.VISIBLE);
            // Decodes the file directly. If decoding returns null, the path is turned into a file
            // URI and loaded through the image loader, and nothing is added to bitmaps.
            Bitmap bitmap = CropImageUtil.decodeBitmap(selectedImages.get(0).path);
            if (bitmap != null) {
                quickReplyImage.setImageBitmap(bitmap);
                bitmaps.add(bitmap);
            } else {
                ImageLoaderHelper.displayImage(this, UriPathUtils.toFileUri(selectedImages.get(0).path), quickReplyImage);
            }

        }

    }

    /**
     * Builds the request from the current fields and posts it. Both branches deliver their
     * response to requestCallback.
     */
    private void sendReply(final String content) {
        // 获取图片尺寸
        StringBuilder sb = new StringBuilder();
        for (Image image : selectedImages) {
            // A width or height of 0 counts as unknown, so the size is read from the file and
            // written back onto the Image object.
            if (image.width == 0 || image.height == 0) {
                int[] imageWHSize = CropImageUtil.getImageSize(image.path);
                image.width = imageWHSize[0];
                image.height = imageWHSize[1];
            }
            sb.append(image.width).append("x").append(image.height).append(",");
        }

        String pic_size = "";
        // Drops the trailing comma. For example, images of 640x480 and 300x200 give
        // "640x480,300x200", and no images give the empty string.
        if (sb.length() > 0) {
            pic_size = sb.substring(0, sb.length() - 1);
        }
        // An empty text, as in an image-only reply, is replaced by the placeholder string
        // chatreply_emptyimg.
        final String strContent = TextUtils.isEmpty(content) ? getString(R.string.chatreply_emptyimg) : content;
        replyContent = strContent;
        com.ralvodor.util.LogUtil.info(currentPageName, "进行回复,size=" + pic_size);
        RequestParams requestParams = new RequestParams();
        requestParams.setContext(QuickReplyActivity.this, true);
        requestParams.put("quoteid", replyId);
        requestParams.put("content", strContent);
        // A topic reply goes through postApi with post_id, pics and pic_sizes. A timeline reply
        // goes through post with checkinid, timelineid, vpic, size and pend.
        if (isReplyTopic) {
            requestParams.put("post_id", postId);
            requestParams.put("pics", uploadedPics);
            requestParams.put("pic_sizes", pic_size);
            com.ralvodor.util.LogUtil.info("ReqParam", requestParams.toString());
            RequestManager.getInstance().postApi(R.string.api_teacher_reply_add, requestParams, requestCallback);
        } else {
            requestParams.put("checkinid", checkinId);
            requestParams.put("quoteid", replyId);
            requestParams.put("content", strContent);
            requestParams.put("vpic", uploadedPics);
            requestParams.put("timelineid", timelineId);
            requestParams.put("size", pic_size);
            requestParams.put("pend", pendFlag);
            com.ralvodor.util.LogUtil.info("ReqParam", requestParams.toString());
            RequestManager.getInstance().post(R.string.teacher_timelinereply, requestParams, requestCallback);
            if (getIntent().getBooleanExtra("INFORMATIONMONITORING", false)) {
                UmengUtils.onEvent(this, getString(R.string.event_information_monitoring_timeline_reply_count));
            }
        }
    }

    /**
     * 获取页面滑动指示器的View
     */
    private ImageView[] createPageIndicators(int pageCount) {
        // Removes old dots first, so calling this again does not add them twice.
        pointsLayout.removeAllViews();
        ImageView[] pageIndicators = new ImageView[pageCount];
        for (int i = 0; i < pageIndicators.length; i++) {
            pageIndicators[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are in pixels, not dp.
            params.setMargins(5, 5, 5, 5);
            params.gravity = Gravity.CENTER_VERTICAL;
            pageIndicators[i].setLayoutParams(params);
            // The first dot gets the focused drawable to match page 0, which processBiz selects;
            // all others get the normal drawable.
            if (i == 0) {
                pageIndicators[i].setBackgroundResource(R.drawable.shape_oval_focus);
            } else {
                pageIndicators[i].setBackgroundResource(R.drawable.shape_oval_narmal);
            }
            pointsLayout.addView(pageIndicators[i]);
        }
        return pageIndicators;
    }

    /**
     * Static, so it holds no implicit reference to the activity. It keeps only a weak reference
     * and ignores messages once that reference has been cleared.
     */
    private static class ReplyHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public ReplyHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_PANEL:
                    // msg.obj is the pager. Its parent container is the view made visible, which
                    // is the same container that showPanel hides.
                    View target = (View) msg.obj;
                    ((View) target.getParent()).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes the pending 300 ms keyboard runnable and any MSG_SHOW_PANEL message, so
            // neither touches views after the screen is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        recycleBitmaps();
    }

    /**
     * 回收bitmap
     */
    private void recycleBitmaps() {
        int size = bitmaps.size();
        for (int i = 0; i < size; i++) {
            // Skips null entries and bitmaps already recycled, then empties the list so a second
            // call does nothing.
            if (bitmaps.get(i) != null && ! bitmaps.get(i).isRecycled()){
                bitmaps.get(i).recycle();
                LogUtil.debug("bitmap被回收");
            }

        }
        bitmaps.clear();
    }

    /**
     * 上传图片
     *
     * @param image
     */
    private void uploadImage(Image image) {
        // The dialog stays open until the upload succeeds or fails, and both callbacks dismiss it.
        ProgressDialogUtil.show(this, getString(R.string.classchat_uploading));
        UploadManager.getInstance().upload(image.path, new UploadManager.IUploadCallback() {
            @Override
            public void onRequestSuccess(String serverPath) {
                // The path is stored before sendReply runs, because sendReply reads uploadedPics
                // instead of taking it as an argument.
                uploadedPics = serverPath;
                ProgressDialogUtil.dismiss();
                sendReply(replyContent);
            }

            @Override
            public void onRequestError(Throwable e) {
                // Restores the send button and closes the upload dialog; the reply is not sent
                // without the image.
                sendButton.setClickable(true);
                ToastUtils.show(QuickReplyActivity.this, R.string.bm_community_write_post_send_failed);
                ProgressDialogUtil.dismiss();
            }
        }, null);
    }

    /**
     * 隐藏软件盘
     */
    private void hideKeyboard() {
        // Uses the window token of whichever view has focus. If no view is focused, the keyboard
        // is left as it is.
        View view = getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示软件盘
     *
     * @param target
     */
    private void showKeyboard(EditText target) {
        // Flags 0 means a plain show request with no implicit or forced mode.
        inputMethodManager.showSoftInput(target, 0);
    }

    private static final int PANEL_INPUT = 0;
    private static final int PANEL_EMOTION = 1;

    /**
     * 切换面板：0=软键盘，1=表情
     *
     * @param type
     */
    private void showPanel(int type) {
        // The emotion container is always hidden first and the preview is redrawn before one of
        // the two panels is shown.
        panelType = type;
        // 隐藏所有面板
        ((View) expressionPager.getParent()).setVisibility(View.GONE);
        updateImagePreview();
        switch (type) {
            case PANEL_INPUT:
                showKeyboard(editContent);
                break;
            case PANEL_EMOTION:
                hideKeyboard();
                // The emotion container is shown 80 ms after the keyboard is asked to hide,
                // through the handler and not immediately.
                Message msg = Message.obtain();
                msg.what = MSG_SHOW_PANEL;
                msg.obj = expressionPager;
                handler.sendMessageDelayed(msg, 80);
                break;
            default:
                break;
        }
    }

    /**
     * 回复和发送消息回调
     */
    private class ReplyCallback extends HttpCallback {

        @Override
        public void onRequestSuccess(int api, String response) {
            // Each case is matched on the api id the request was sent with. A null parse or a
            // handled error breaks out while the screen stays open, and the send button becomes
            // clickable again after the switch.
            switch (api) {
                case R.string.api_teacher_reply_add: {
                    TopicReplyListParseBean parseBean = JsonUtils.fromJson(response,
                            TopicReplyListParseBean.class);
                    if (parseBean != null) {
                        // On success the reply is stamped with postId, and an image reply gets the
                        // image marker added to its reported text. A topic reply is broadcast on
                        // the event bus with RESULT_CANCELED; otherwise the intent is returned
                        // with code 999.
                        if (parseBean.errcode == 0) {
                            ToastUtils.showTip(getBaseContext(), getString(R.string.chatreply_tip));
                            parseBean.reply.post_id = postId;
                            Intent intent = new Intent();
                            intent.putExtra("ReplyData", replyData);
                            intent.putExtra("COMMUNITY_REPLY", parseBean.reply);
                            if (selectedImages.size() > 0) {
                                intent.putExtra("replyContent", replyContent + "[图片]");
                            } else {
                                intent.putExtra("replyContent", replyContent);
                            }
                            if (isReplyTopic) {
                                setResult(RESULT_CANCELED);
                                PostReplyEventBus eventBus = new PostReplyEventBus();
                                eventBus.setReply(parseBean.reply);
                                EventBus.post(eventBus);
                            } else {
                                setResult(999, intent);
                            }

                        } else if (parseBean.errcode == 3041) {
                            ToastUtils.showTip(QuickReplyActivity.this,
                                    getString(R.string.errcode_3041));
                        } else {
                            HttpErrorHandler.handleError(QuickReplyActivity.this, parseBean.errcode, parseBean.errmsg);
                            break;
                        }
                        finish();
                        overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);

                    } else {
                        break;
                    }
                    break;
                }
                case R.string.teacher_timelinereply: {//老师回复
                    TimeLineAddParseBean parseBean = JsonUtils.fromJson(response,
                            TimeLineAddParseBean.class);
                    if (parseBean != null) {
                        if (parseBean.errcode == 0) {
                            // A non-zero delta is shown as a points toast, for example delta 5
                            // gives "+5 " followed by the points text. A zero delta shows the
                            // normal reply tip.
                            if (parseBean.delta != 0) {
                                ToastUtils.show(
                                        QuickReplyActivity.this,
                                        "+" + parseBean.delta + " " + getString(R.string.beiliao_point_text1));
                            } else {
                                ToastUtils.showTip(getBaseContext(), getString(R.string.chatreply_tip));
                            }

                            Intent intent = new Intent();
                            intent.putExtra("ReplyData", replyData);
                            if (selectedImages.size() > 0) {
                                intent.putExtra("replyContent", replyContent + "[图片]");
                            } else {
                                intent.putExtra("replyContent", replyContent);
                            }
                            // Returns the new reply id from the server together with the reply
                            // data and text, under result code 999.
                            intent.putExtra("replyid", parseBean.replyid);
                            setResult(999, intent);
                            finish();
                            overridePendingTransition(R.anim.switch_bottom_in, R.anim.switch_bottom_out);

                        } else {
                            HttpErrorHandler.handleError(QuickReplyActivity.this, parseBean.errcode, parseBean.errmsg);
                        }

                    } else {
                        break;
                    }
                    break;
                }
                default:
                    break;
            }
            // Reached after any handled response, letting the user send again.
            sendButton.setClickable(true);
        }

        @Override
        public void onRequestFailure(int api, Throwable throwable) {
            // The base class handles the failure first. The button is then made clickable again so
            // the user can retry.
            super.onRequestFailure(api, throwable);
            sendButton.setClickable(true);
        }
    }
}
