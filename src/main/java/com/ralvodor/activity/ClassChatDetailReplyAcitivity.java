/*
 * Collects a reply made of text and at most one picked image and sends it to one of two server
 * endpoints, chosen by the isReplyHuati intent flag. processBiz reads the target ids and the
 * quoted reply from the intent, fills the quoted header and builds the expression pager. The send
 * button either uploads the first selected item and submits from the upload callback, or submits
 * the text directly. ReplyCallback parses the response by request id, sets result 999 with the
 * reply details on success, and closes the screen. The selectedImages list and the contentEdit
 * text together drive the send button state, the image preview and the exit confirmation.
 */
package com.ralvodor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.crop.CropImageUtil;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestListener;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.net.UploadManager;
import com.ralvodor.parseBean.TimeLineAddParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.ImageLoader;

import app.common.util.NetworkUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 班级圈回复
 */
public class ClassChatDetailReplyAcitivity extends FrameBaseActivity {

    /**
     * 回复内容
     */
    private EditText contentEdit;

    /**
     * 取消按钮
     */
    private View naviLeftCancel;
    /**
     * 发送按钮
     */
    private Button commitButton;
    /***
     * 标题
     */
    private TextView titleText;
    /**
     * Read from the intent in processBiz and passed unchanged as request parameters by
     * submitReply.
     */
    private String timelineId;
    private String checkinId;
    /**
     * Decides which endpoint, which parameter names and which event string submitReply uses, and
     * which branch of ReplyCallback handles the answer.
     */
    private boolean isReplyHuati;
    /**
     * Sent as post_id, only when isReplyHuati is true.
     */
    private String postId;
    /**
     * Sent as quoteid; replaced by reply.replyid when a COMMUNITY_REPLY parcel is present, and
     * echoed back as replyid by the api_teacher_reply_add success branch.
     */
    private String replyId;
    /**
     * Holds the URL handed back by a successful upload; it stays null until then and is passed as
     * pics or vpic in submitReply.
     */
    private String uploadedPics;

    /**
     * 已选择的图片
     */
    private ArrayList<Image> selectedImages = new ArrayList<Image>();
    /**
     * 最大图片张数
     */
    private int maxImageCount = 1;

    /**
     * Shows the first non-video item of selectedImages, loaded by updateImagePreview.
     */
    private RoundedCornerImageView imageView;

    /**
     * Text for the no-image state, formatted with maxImageCount.
     */
    private TextView numEmptyText;

    /**
     * Shown in place of mediaSelectView whenever the selection holds no non-video item.
     */
    private View mediaEmptyView;

    // 回复话题,首层
    private TextView replyNameText;
    /**
     * Filled through expressionHelper rather than setText, so the quoted content goes through the
     * same expression handling as the pager.
     */
    private TextViewConsume replyContentText;
    /**
     * Made visible in processBiz for both reply kinds.
     */
    private RelativeLayout huatiReplyLayout;
    // 底部
    private View addImageLayout;

    /**
     * Holds the dialog returned by DialogUtils.showConfirmDialog in tryExit.
     */
    private Dialog confirmDialog;

    /**
     * Set in loadLayout and first used in processBiz, so loadLayout has to run before processBiz.
     */
    private com.ralvodor.util.ExpressionUtil expressionHelper;
    private com.ralvodor.teacher.adapter.ExpressionPagerAdapter expressionAdapter;

    /**
     * Optional parcel from the COMMUNITY_REPLY extra; when present its nick, content and replyid
     * override the separate extras.
     */
    private TopicReplyListParseBean.Reply reply;
    /**
     * Set on commit and again in submitReply after the empty-text substitution, then returned to
     * the caller in the result intent.
     */
    private String replyContent;
    /**
     * Shows the count of non-video items once at least one is selected.
     */
    private TextView numSelectText;
    private View mediaSelectView;
    private LinearLayout pointsLayout;
    /**
     * Pages of expressions; it and pointsLayout are shown only in PANEL_MODE_EXPRESSION.
     */
    private ViewPager expressionPager;
    private View mediaButtons;
    /**
     * Shown in the media and expression modes and hidden in the default mode.
     */
    private View exchangeView;
    private View toolChangeView;
    private ClassChatItemDataBean.ReplyData replyData;

    /**
     * Binds every view this screen uses and sizes the input and image areas; setListener and
     * setPanelMode read these fields, so this must run before them.
     */
    @Override
    public void findViewById() {
        contentEdit = (EditText) findViewById(R.id.edit_content);
        naviLeftCancel = findViewById(R.id.navi_left_cancel);
        commitButton = (Button) findViewById(R.id.right_btn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        naviLeftCancel.setVisibility(View.VISIBLE);
        commitButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        commitButton.setText(R.string.btn_commit);
        titleText.setText(R.string.chatreply_title);

        huatiReplyLayout = (RelativeLayout) findViewById(R.id.rel_huati_reply);
        replyNameText = (TextView) findViewById(R.id.text_reply_name);
        replyContentText = (TextViewConsume) findViewById(R.id.text_reply_content);

        mediaButtons = findViewById(R.id.lin_media_btns);
        // 这个代码，responsive写法,选择媒体的尺寸
        int dw = NetworkUtil.getScreenWidth(this);
        // 图片按钮宽度
        int lw = (int) (dw * 0.84f);
        // The picker area is 84% of the screen wide and one third of that tall; for example dw =
        // 1080 gives lw = (int) 907.2 = 907 and a height of (int) (907 / 3f) = 302.
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(lw, (int) ((float) lw / 3));

        com.ralvodor.util.LogUtil.info("dw=" + dw + "params=" + params5);
        // 输入框
        contentEdit.setLayoutParams(new LinearLayout.LayoutParams(lw, -1));

        // 图片预览
        addImageLayout = findViewById(R.id.rel_add_image);
        // The input field above gets the same width lw, with -1 (MATCH_PARENT) as its height.
        addImageLayout.setLayoutParams(params5);
        // These children are looked up inside addImageLayout, so the rel_add_image layout must
        // contain them.
        mediaEmptyView = addImageLayout.findViewById(R.id.rel_media_empty);
        mediaSelectView = addImageLayout.findViewById(R.id.rel_media_select);
        numEmptyText = (TextView) addImageLayout.findViewById(R.id.text_num_empty);
        numSelectText = (TextView) addImageLayout.findViewById(R.id.text_num_select);
        imageView = (RoundedCornerImageView) addImageLayout.findViewById(R.id.image);
        exchangeView = findViewById(R.id.rel_exchange);

        // 资源切换
        toolChangeView = findViewById(R.id.rel_tool_change);

        // Its text is swapped by setPanelMode to mark which panel a tap will open next.
        expressionButton = (TextFont) findViewById(R.id.imgExpression);

        pointsLayout = (LinearLayout) findViewById(R.id.lin_exp_points);
        expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);

    }

    @Override
    public void loadLayout() {
        // The layout must be set before findViewById runs, because every lookup there reads from
        // it.
        setContentView(R.layout.class_detail_reply);
        expressionHelper = ExpressionUtil.getInstance(getApplicationContext());

    }

    @Override
    public void setListener() {
        naviLeftCancel.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // Starts disabled; updateCommitButton enables it once there is valid text or a selected
        // item.
        commitButton.setEnabled(false);
        addImageLayout.setOnClickListener(this);
        toolChangeView.setOnClickListener(this);
        expressionButton.setOnClickListener(this);
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes Enter key-down events so the key press never reaches the field; every
                // other key falls through to default handling by returning false.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checks the send button on every edit, so its state always matches the current
                // text.
                updateCommitButton();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the field drops back to the default panel mode, hiding the
                // expression pager; returning false lets the field still take focus and place the
                // cursor.
                setPanelMode(PANEL_MODE_DEFAULT);
                return false;
            }
        });

    }

    /**
     * The three panel states used by setPanelMode; onClick and tryExit compare panelMode against
     * them.
     */
    private static final int PANEL_MODE_DEFAULT = 0;
    private static final int PANEL_MODE_MEDIA = 1;
    private static final int PANEL_MODE_EXPRESSION = 2;
    /**
     * The current panel state, read by the expression-button toggle and by tryExit on back.
     */
    private int panelMode = PANEL_MODE_DEFAULT;
    private TextFont expressionButton;

    /**
     * Hides all three panel views first, then shows only what the new mode needs; an unknown mode
     * just records the value and leaves everything hidden.
     */
    private void setPanelMode(int mode) {
        panelMode = mode;
        exchangeView.setVisibility(View.GONE);
        expressionPager.setVisibility(View.GONE);
        pointsLayout.setVisibility(View.GONE);
        switch (panelMode) {
        case PANEL_MODE_DEFAULT:
            // The default mode closes the keyboard and also sets the window's soft-input mode to
            // always hidden.
            hideKeyboard();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            break;
        case PANEL_MODE_MEDIA: {

            exchangeView.setVisibility(View.VISIBLE);
            expressionButton.setText("X");
            // In media mode the keyboard is opened after a 300 ms delay posted on
            // expressionButton, not at once.
            expressionButton.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showKeyboard(contentEdit);
                }
            }, 300);

            break;
        }

        case PANEL_MODE_EXPRESSION:
            // The expression mode closes the keyboard so the pager and its dots take its place.
            hideKeyboard();
            exchangeView.setVisibility(View.VISIBLE);
            expressionButton.setText("h");
            expressionPager.setVisibility(View.VISIBLE);
            pointsLayout.setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    public void processBiz() {
        // Reads the reply target from the intent; absent string extras stay null and the
        // isReplyHuati flag defaults to false.
        Intent intent = getIntent();
        timelineId = intent.getStringExtra("timelineid");
        checkinId = intent.getStringExtra("checkinid");
        reply = intent.getParcelableExtra("COMMUNITY_REPLY");
        postId = intent.getStringExtra("post_id");
        isReplyHuati = intent.getBooleanExtra("isReplyHuati", false);
        replyId = intent.getStringExtra("replyid");
        String huatiReplyName = intent.getStringExtra("huatiReplyName");
        String huatiReplyContent = intent.getStringExtra("huatiReplyContent");
        // A parcelled reply takes precedence over the separate name, content and replyid extras.
        if (reply != null) {
            huatiReplyName = reply.nick;
            huatiReplyContent = reply.content;
            replyId = reply.replyid;
        }

        if (isReplyHuati) {

        } else {
        }

        // 回复话题内容
        replyNameText.setText(huatiReplyName);
        // The quoted header gets the name as plain text, while the content and the huatiReplyLinks
        // list go through expressionHelper into replyContentText.
        expressionHelper.a(replyContentText, huatiReplyContent, intent.getStringArrayListExtra("huatiReplyLinks"));

        ArrayList<ExpressionBean> expressions = expressionHelper.a();
        // The adapter is given the full expression list and contentEdit, so a picked expression
        // targets the reply field.
        expressionAdapter = new ExpressionPagerAdapter(this, expressions, 7);
        expressionAdapter.a(contentEdit);
        // createExpressionPoints makes one dot per item in the expression list, and those dots are
        // handed to the adapter with the pager.
        expressionAdapter.a(expressionPager, createExpressionPoints(expressions.size()));
        expressionPager.setAdapter(expressionAdapter);
        expressionPager.setCurrentItem(0);

        huatiReplyLayout.setVisibility(View.VISIBLE);
        // Clears the shared MediaCache singleton each time the screen starts up.
        MediaCache.getInstance().clear();
        updateImagePreview();
        // Opens with the keyboard hidden and no panel showing.
        setPanelMode(PANEL_MODE_DEFAULT);
    }

    /**
     * Rebuilds the indicator dots: old children are removed first so repeated calls do not stack,
     * the first dot uses the selected drawable and the rest the normal one; num 0 returns an empty
     * array.
     */
    private ImageView[] createExpressionPoints(int num) {
        pointsLayout.removeAllViews();
        ImageView[] points = new ImageView[num];
        for (int i = 0; i < num; i++) {
            points[i] = new ImageView(this);
            points[i].setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            points[i].setPadding(5, 5, 5, 5);
            if (i == 0) {
                points[i].setImageResource(R.drawable.exp_point_select);
            } else {
                points[i].setImageResource(R.drawable.exp_point_normal);
            }
            pointsLayout.addView(points[i]);
        }
        return points;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Opens the picker with the current selection, mode 0 and a limit of maxImageCount (1);
        // request code 888 is the one onActivityResult checks.
        case R.id.rel_add_image:
            Intent intent = new Intent();
            intent.setClass(this, MediaSelectActivity.class);
            intent.putExtra("selectImgList", selectedImages);
            intent.putExtra("select_mode", 0);
            intent.putExtra("select_image_max", maxImageCount);
            this.startActivityForResult(intent, 888);
            break;
        case R.id.navi_left_cancel: {
            // The cancel button passes false, so when there is content it always asks for
            // confirmation, even with the expression panel open.
            tryExit(false);
            break;
        }

        case R.id.right_btn: {
            // With a selection, a progress dialog is shown and only the first item is uploaded,
            // and submitting continues in the upload callback; otherwise non-empty text is sent
            // directly and empty text shows a toast.
            String text = contentEdit.getText().toString();
            replyContent = text; // save reply content.
            if (selectedImages.size() > 0) {
                ProgressDialogUtil.show(this, getResources().getString(R.string.downloading));
                compressAndUpload(selectedImages.get(0));
            } else {
                if (TextUtils.isEmpty(text) == false) {
                    submitReply(text);
                } else {
                    Toast.makeText(this, R.string.chatreply_empty, Toast.LENGTH_LONG).show();
                }
            }
            // The keyboard is hidden in every branch, including the empty-text toast.
            hideKeyboard();
            break;
        }
        case R.id.rel_tool_change:
            setPanelMode(PANEL_MODE_DEFAULT);
            break;
        case R.id.imgExpression: {
            // Toggles between the expression and media modes; from the default mode a tap opens
            // the expression panel.
            if (panelMode != PANEL_MODE_EXPRESSION) {
                setPanelMode(PANEL_MODE_EXPRESSION);
            } else {

                setPanelMode(PANEL_MODE_MEDIA);
            }
            break;
        }
        }
    }

    /**
     * Logs one of two event strings, builds a size list, swaps empty text for a placeholder and
     * sends the request; the answer comes back through callback with the same string resource id.
     */
    private void submitReply(String text) {

        if (isReplyHuati) {
            UmengUtils.onEvent(this, getString(R.string.event_message_community_msg_item_click_reply_success));
        } else {
            UmengUtils.onEvent(this, getString(R.string.event_message_class_msg_item_click_reply_success));
        }

        StringBuilder sizes = new StringBuilder();
        for (Image cur : selectedImages) {
            // Items without known dimensions are measured by decoding only the file header, and
            // the result is written back into the Image object.
            if (cur.width == 0 || cur.height == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cur.path, options);
                cur.width = options.outWidth;
                cur.height = options.outHeight;
            }
            // Each item adds "WxH,"; for 640x480 and 800x600 this builds "640x480,800x600," and
            // the trailing comma is cut off below.
            sizes.append(cur.width).append("x").append(cur.height).append(",");
        }

        String size = "";
        if (sizes.length() > 0) {
            size = sizes.substring(0, sizes.length() - 1);
        }
        // A reply with only an image is sent with the chatreply_emptyimg string as its content,
        // and that string is also what is returned to the caller.
        if ("".equals(text)) {
            text = getString(R.string.chatreply_emptyimg);
        }
        replyContent = text; // save reply content.
        com.ralvodor.util.LogUtil.infoWithTag(currentPageName, "进行回复,size=" + size);
        RequestParams params = new RequestParams();
        params.a(this, true);
        params.a(false);
        // quoteid and content are common to both endpoints; the remaining parameter names differ
        // per branch.
        params.a("quoteid", replyId);
        params.a("content", text);
        // The isReplyHuati branch sends post_id, pics, timelineid and pic_sizes to
        // api_teacher_reply_add; the other sends checkinid, vpic, timelineid and size to
        // teacher_timelinereply.
        if (isReplyHuati) {
            params.a("post_id", postId);
            params.a("pics", uploadedPics);
            params.a("timelineid", timelineId);
            params.a("pic_sizes", size.toString());
            RequestManager.a().f(R.string.api_teacher_reply_add, params, callback);
        } else {
            params.a("checkinid", checkinId);
            params.a("vpic", uploadedPics);
            params.a("timelineid", timelineId);
            params.a("size", size.toString());
            RequestManager.a().c(R.string.teacher_timelinereply, params, callback);
        }

        LogUtil.infoWithTag("RequestUtil", "parent_timeline_reply==>>>" + params.toString());
    }

    /**
     * Dispatches on id, which is the string resource id used when the request was sent, so each
     * branch parses the response shape of its own endpoint.
     */
    private class ReplyCallback extends HttpCallback {

        @Override
        public void a(int id, String msg) {
            BaseBean base = null;
            switch (id) {
            case R.string.teacher_timelinereply:
                // For a parsed response, errcode 0 clears the field, shows a toast and sets result
                // 999; 1010, 1005 and 10013 show their own messages, any other code shows errmsg,
                // and all of them finish the screen.
                TimeLineAddParseBean bean = JsonUtils.fromJson(msg.toString(), TimeLineAddParseBean.class);
                if (bean != null) {
                    if (bean.errcode == 0) {
                        contentEdit.setText("");
                        // A non-zero delta shows as "+delta " followed by the points text, for
                        // example "+5 ...", instead of the plain success tip.
                        if (bean.delta != 0) {
                            ToastUtils.showText(ClassChatDetailReplyAcitivity.this,
                                    "+" + bean.delta + " " + getString(R.string.beiliao_point_text1));
                        } else {
                            ToastUtils.showTip(ClassChatDetailReplyAcitivity.this,
                                    getString(R.string.chatreply_tip));
                        }
                        Intent intent = new Intent();
                        intent.putExtra("ReplyData", replyData);
                        intent.putExtra("replyContent", replyContent);
                        // This branch returns the reply id from the server response, unlike the
                        // other branch, which returns replyId.
                        intent.putExtra("replyid", bean.replyid);
                        if (isReplyHuati) {
                        } else {
                        }
                        ClassChatDetailReplyAcitivity.this.setResult(999, intent);
                    } else if (bean.errcode == 1010) {
                        ToastUtils.showTip(ClassChatDetailReplyAcitivity.this,
                                getString(R.string.reply_result_1010));
                    } else if (bean.errcode == 1005) {
                        ToastUtils.showTip(ClassChatDetailReplyAcitivity.this,
                                getString(R.string.reply_result_1005));
                    } else if (bean.errcode == 10013) {
                        ToastUtils.showTip(ClassChatDetailReplyAcitivity.this,
                                getString(R.string.reply_result_10013));
                    } else {
                        ToastUtils.showTip(ClassChatDetailReplyAcitivity.this,
                                bean.errmsg);
                    }
                    finish();
                }
                break;
            case R.string.api_teacher_reply_add:// 添加回复
                // For a parsed response, errcode 0 sets result 999, 10002 and 10013 show messages,
                // other codes show nothing, and every parsed response finishes the screen.
                base = JsonUtils.fromJson(msg, BaseBean.class);
                LogUtil.debug((Object) ("bean = " + base));
                if (base != null) {
                    if (base.errcode == 0) {// 添加回复
                        ToastUtils.showTip(ClassChatDetailReplyAcitivity.this,
                                getString(R.string.chatreply_tip));
                        Intent intent = new Intent();
                        intent.putExtra("ReplyData", replyData);
                        intent.putExtra("replyid", replyId);
                        // 判断是否有图片
                        if (selectedImages.size() > 0) {
                            // When an item was selected, "[图片]" is appended to the returned reply
                            // text.
                            intent.putExtra("replyContent", replyContent + "[图片]");
                        } else {
                            intent.putExtra("replyContent", replyContent);
                        }
                        ClassChatDetailReplyAcitivity.this.setResult(999, intent);
                    } else if (base.errcode == 10002) {// 10002帖子不存在
                        ToastUtils.showMessage(ClassChatDetailReplyAcitivity.this, "帖子不存在");
                    } else if (base.errcode == 10013) {// 10013
                        ToastUtils.showTip(ClassChatDetailReplyAcitivity.this,
                                getString(R.string.reply_result_10013));
                    }
                    finish();
                }
                break;
            default:
                break;
            }

        }
    }
    /**
     * Created together with the activity and shared by both endpoints in submitReply.
     */
    private RequestListener callback = new ReplyCallback();

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Only a picker result (request 888, result 999, non-null data) replaces the whole selection;
     * the send button is re-checked after any result, including a cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 888 && resultCode == 999
                && data != null) {
            ArrayList<Image> imageList = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            // 传回的数据是最新的,此时应全部覆盖原来的值
            selectedImages.clear();
            selectedImages.addAll(imageList);
            // Refreshes both the preview and the send button from the new selection.
            onImagesChanged();

            // 新数据
            LogUtil.info("selectImgList=" + selectedImages);
        }
        updateCommitButton();
    }

    private void onImagesChanged() {
        // 更新图片预览
        updateImagePreview();
        updateCommitButton();
    }

    /**
     * Counts videos and images separately and previews the first non-video item; for [video, imgA,
     * imgB] it shows "2 selected" with imgA, while a video-only selection shows the empty state.
     */
    private void updateImagePreview() {
        // 预览第一张非视频的图片
        Image firstImage = null;
        int imageCount = 0;
        int videoCount = 0;
        if (selectedImages != null) {
            for (Image m : selectedImages) {
                if (m.isVideo) {
                    videoCount++;
                } else {
                    imageCount++;
                    if (firstImage == null) {
                        firstImage = m;
                    }
                }
            }
        }
        if (imageCount == 0) {
            mediaEmptyView.setVisibility(View.VISIBLE);
            mediaSelectView.setVisibility(View.GONE);
            // 更新未选择媒体的显示
            numEmptyText.setText(getString(R.string.publish_addimage_tip, maxImageCount));
        } else {
            // 更新选择过媒体的显示
            mediaEmptyView.setVisibility(View.GONE);
            mediaSelectView.setVisibility(View.VISIBLE);
            // 更新统计数量
            numSelectText.setText(getString(R.string.publish_addimage_selected, imageCount));
            if (firstImage != null) {
                ImageLoader.a().a("file://" + firstImage.path, imageView);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Passes true so tryExit can close an open expression panel before asking to leave.
        tryExit(true);
    }

    private void tryExit(boolean back) {
        // Leaves at once when the trimmed text is empty and nothing is selected; whitespace alone
        // therefore counts as empty here.
        if (contentEdit.getText().toString().trim().length() == 0 && selectedImages.size() <= 0) {
            finish();
        } else {

            // With content, a back press while the expression panel is open only closes the panel;
            // otherwise a confirm dialog is shown, and only its positive action finishes the
            // screen.
            if (back && panelMode == PANEL_MODE_EXPRESSION) {
                setPanelMode(PANEL_MODE_DEFAULT);
            } else {
                confirmDialog = DialogUtils.showConfirmDialog(
                        this, getString(R.string.chatreply_dialog_title),
                        getString(R.string.chatreply_dialog_message),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ClassChatDetailReplyAcitivity.this.finish();
                            }
                        });
            }

        }
    }

    /**
     * Uses the window token of the focused view; with nothing focused the keyboard is left as it
     * is.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    private void showKeyboard(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * 压缩图片然后上传图片
     * 
     * @param image
     *            图片
     */
    private void compressAndUpload(Image image) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.CHINESE);

        // Uploads the cropped copy when CropImageUtil returns one, and the original path
        // otherwise.
        File file = CropImageUtil.getCropFile(image.path);
        String path = image.path;
        if (file != null) {
            path = file.getAbsolutePath();
        }
        // On success the URL is stored in uploadedPics and the reply is sent, with empty text
        // replaced by the placeholder; on failure the progress dialog is dismissed, an error toast
        // is shown, and the text and selection are kept for another try.
        UploadManager.a().b(path,
                new UploadManager.UploadCallback() {
                    @Override
                    public void a(String token, String url) {

                        uploadedPics = url;
                        String text = contentEdit.getText()
                                .toString();
                        if (TextUtils.isEmpty(text) == false) {

                            submitReply(text);
                        } else {

                            submitReply(ClassChatDetailReplyAcitivity.this.getString(R.string.chatreply_emptyimg));
                        }

                    }

                    @Override
                    public void onFailure(String token, String error) {

                        ProgressDialogUtil.dismiss();
                        Toast.makeText(ClassChatDetailReplyAcitivity.this,
                                "Error: " + error, Toast.LENGTH_SHORT)
                                .show();
                    }
                }, null);
    }

    /**
     * Any selected item enables sending; without one the text must be 1 to 1000 characters and not
     * only newlines, so "\n\n" and a 1001-character text disable it while "hi" enables it.
     */
    private void updateCommitButton() {
        if (selectedImages.size() > 0) {
            commitButton.setEnabled(true);
        } else {
            String content = contentEdit.getText()
                    .toString();
            boolean matches = content == null || Pattern.matches("[\\n]*", content) || content.length() < 1
                    || content.length() > 1000;
            boolean enable = !matches;
            commitButton.setEnabled(enable);

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and passed to onBackPressed. Returning true
        // keeps the framework's own back handling from running for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();

            return true;
        } else {
            // Every key other than back goes to the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

}
