/*
 * Lets a user write a reply, with text, emoji and at most one picture, to a class chat entry or to
 * a topic, and sends it to the server. processBiz reads the quoted reply and ids from the Intent
 * and fills the emoji pager. setMode switches among input, keyboard and emoji panels through the
 * shared mode field. On commit, a selected picture is uploaded first and its URL kept in imageUrl,
 * and sendReply runs from the upload callback. Without a picture, sendReply runs at once.
 * isReplyHuati picks one of two endpoints, and ReplyCallback parses the answer, sets result 999
 * with the reply data and closes the screen.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.common.util.NetworkUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager;
import com.ralvodor.mediathum.MediaLoader;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.integral.util.TaskRewardUtils;
import com.ralvodor.parseBean.TimeLineAddParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.BitmapFileLoader;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class ClassChatDetailReplyAcitivity extends FrameBaseActivity {

    private TextView titleCenterText;
    private Button rightButton;
    private View naviLeftCancel;
    private EditText contentEdit;
    private RoundedCornerImageView imageView;
    private View exchangeLayout;
    private View toolChangeLayout;
    private ExpressionPagerAdapter expressionAdapter;
    private TextFont expressionButton;//表情


    private ViewPager expressionPager;
    private LinearLayout expPointsLayout;

    private RelativeLayout replyHuatiLayout;
    private TextView replyNameText;
    private TextViewConsume replyContentText;

    private View mediaBtnsLayout;
    private View addImageLayout;
    private View mediaEmptyLayout;
    private View mediaSelectLayout;
    private TextView emptyCountText;
    private TextView selectCountText;
    /**
     * Media picked in MediaSelectActivity; onActivityResult replaces the whole list, and only the
     * first entry is ever uploaded.
     */
    private ArrayList<Image> images = new ArrayList<Image>();
    /**
     * Passed to the picker as its limit and shown in the empty-state tip.
     */
    private int maxImageCount = 1;// 可选图片的最大数量
    // 0: 输入模式, 1: 键盘模式, 2: 表情模式
    private int mode;

    private ExpressionUtil expressionUtil;
    private String timelineId;
    private String checkinId;
    /**
     * Filled only by a successful upload; when no picture is chosen it stays null and is still put
     * as "pics" or "vpic".
     */
    private String imageUrl;// 上传照片的地址
    /**
     * Set from the edit box on commit, replaced by a placeholder in sendReply when empty, and sent
     * back in the result Intent.
     */
    private String replyContent;// 保存评论的内容
    private ClassChatItemDataBean.ReplyData replyData;
    private String replyId;
    private String postId;
    /**
     * When present, its nick, content and replyid override the separate extras read in processBiz.
     */
    private TopicReplyListParseBean.Reply reply;
    private Dialog dialog;

    /**
     * Decides which endpoint and parameter names sendReply uses, and so which branch of
     * ReplyCallback handles the answer.
     */
    private boolean isReplyHuati;// 回复话题

    /**
     * One callback serves both endpoints; it tells them apart by the string resource id passed as
     * the request id.
     */
    private HttpCallback replyCallback = new ReplyCallback();

    @Override
    protected void findViewById() {
        contentEdit = (EditText) findViewById(R.id.edit_content);
        naviLeftCancel = findViewById(R.id.navi_left_cancel);
        rightButton = (Button) findViewById(R.id.right_btn);
        titleCenterText = (TextView) findViewById(R.id.title_bar_center_text);

        naviLeftCancel.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        titleCenterText.setVisibility(View.VISIBLE);

        rightButton.setText(R.string.btn_commit);
        titleCenterText.setText(R.string.chatreply_title);

        replyHuatiLayout = (RelativeLayout) findViewById(R.id.rel_huati_reply);
        replyNameText = (TextView) findViewById(R.id.text_reply_name);
        replyContentText = (TextViewConsume) findViewById(R.id.text_reply_content);

        mediaBtnsLayout = findViewById(R.id.lin_media_btns);
        // The edit box and picture area are 84% of screen width and the picture area is a third of
        // that high, e.g. dw=1080 gives w=907 and a height of 302.
        int dw = NetworkUtil.getScreenWidth(this);
        int w = (int) (dw * 0.84f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, (int) (w / 3f));
        LogUtil.info("dw=" + dw + "params=" + lp);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
        contentEdit.setLayoutParams(contentParams);

        addImageLayout = findViewById(R.id.rel_add_image);
        addImageLayout.setLayoutParams(lp);

        mediaEmptyLayout = addImageLayout.findViewById(R.id.rel_media_empty);
        mediaSelectLayout = addImageLayout.findViewById(R.id.rel_media_select);
        emptyCountText = (TextView) addImageLayout.findViewById(R.id.text_num_empty);
        selectCountText = (TextView) addImageLayout.findViewById(R.id.text_num_select);
        imageView = (RoundedCornerImageView) addImageLayout.findViewById(R.id.image);

        exchangeLayout = findViewById(R.id.rel_exchange);
        toolChangeLayout = findViewById(R.id.rel_tool_change);
        expressionButton = (TextFont) findViewById(R.id.imgExpression);
        expPointsLayout = (LinearLayout) findViewById(R.id.lin_exp_points);
        expressionPager = (ViewPager) findViewById(R.id.viewpager_expression);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.class_detail_reply);
        expressionUtil = ExpressionUtil.getInstance(getApplicationContext());
    }

    @Override
    protected void setListener() {
        naviLeftCancel.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Starts disabled; updateSendButton enables it once there is valid text or a picture.
        rightButton. setEnabled(false);

        addImageLayout.setOnClickListener(this);
        toolChangeLayout.setOnClickListener(this);

        expressionButton.setOnClickListener(this);
        contentEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back while the keyboard or emoji panel is up only returns to mode 0 and consumes
                // the key, so the screen does not close.
                if (keyCode == KeyEvent.KEYCODE_BACK && mode != 0) {
                    setMode(0);
                    result = true;
                }
                return result;
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the send button on every edit; the tip below fires only when the
                // length is exactly 1000.
                updateSendButton();
                LogUtil.infoWithTag("" , "s.length()=" + s.length());
                if (s.length() == 1000) {
                    ToastUtils.showTip(getString(R.string.publish_has_intercepted));
                }
            }
        });

        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the box switches to keyboard mode; returning false lets the EditText
                // still handle the touch, e.g. to place the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setMode(1);
                }
                return false;
            }
        });
    }

    /**
     * 设置模式。
     *
     * @param mode 模式ID
     */
    private void setMode(int mode) {
        // Every call hides all three panels first, so each case only has to show what its mode
        // needs.
        this.mode = mode;

        exchangeLayout.setVisibility(View.GONE);
        expressionPager.setVisibility(View.GONE);
        expPointsLayout.setVisibility(View.GONE);

        switch (mode) {
            case 0:
                hideSoftKeyboard();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                break;
            case 1:
                exchangeLayout.setVisibility(View.VISIBLE);
                // The toggle button's label differs between keyboard mode ("X") and emoji mode
                // ("h").
                expressionButton.setText("X");

                // The resize mode and keyboard are applied 300 ms later through the view's message
                // queue; this runs even if the mode has changed in the meantime.
                expressionButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        showSoftKeyboard(contentEdit);
                    }
                }, 300);
                break;
            case 2:
                // 表情
                hideSoftKeyboard();
                exchangeLayout.setVisibility(View.VISIBLE);
                expressionButton.setText("h");

                expressionPager.setVisibility(View.VISIBLE);
                expPointsLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        timelineId = intent.getStringExtra("timelineid");
        checkinId = intent.getStringExtra("checkinid");
        // A parcelled reply, when given, wins over the huatiReply* extras below.
        reply  = intent.getParcelableExtra("COMMUNITY_REPLY");
        postId = intent.getStringExtra("post_id");
        isReplyHuati = intent.getBooleanExtra("isReplyHuati", false);
        replyId = intent.getStringExtra("replyid");

        String replyName = intent.getStringExtra("huatiReplyName");
        String replyContent = intent.getStringExtra("huatiReplyContent");

        if (reply != null) {
            replyName = reply.nick;
            replyContent = reply.content;
            replyId = reply.replyid;
        }
        final boolean isHuatiReply = isReplyHuati;

        replyNameText.setText(replyName);

        ArrayList<String> replyLinks = intent.getStringArrayListExtra("huatiReplyLinks");
        // Renders the quoted text with emoji and any link strings passed along.
        expressionUtil.showText(replyContentText, replyContent, replyLinks);

        // 表情ViewPager
        ArrayList<ExpressionBean> items = expressionUtil.getExpressions();
        expressionAdapter = new ExpressionPagerAdapter(this, items, 7);
        expressionAdapter.setEditText(contentEdit);
        // The adapter gets both the pager and the dot views, which are built from the expression
        // count.
        expressionAdapter.setViewPager(expressionPager , createExpressionPoints(items.size()));
        expressionPager.setAdapter(expressionAdapter);
        expressionPager.setCurrentItem(0);

        replyHuatiLayout.setVisibility(View.VISIBLE);

        MediaLoader.getInstance().init();

        // With an empty list this shows the empty-state tip before any picture is picked.
        updateImageViews();
        setMode(0);// 默认输入模式

    }

    /**
     * 创建表情包个数的点和文字。
     *
     * @param number 表情个数。
     */
    private ImageView[] createExpressionPoints(int number) {
        // Clears old dots so a repeated call does not stack them; the first dot starts as the
        // selected one.
        expPointsLayout.removeAllViews();

        ImageView[] pointImagesViews = new ImageView[number];
        for (int i = 0; i < number; i++) {
            pointImagesViews[i] = new ImageView(this);
            pointImagesViews[i].setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            pointImagesViews[i].setPadding(5, 5, 5, 5);
            if (i == 0) {
                pointImagesViews[i].setImageResource(R.drawable.exp_point_select);
            } else {
                pointImagesViews[i].setImageResource(R.drawable.exp_point_normal);
            }
            expPointsLayout.addView(pointImagesViews[i]);
        }

        return pointImagesViews;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.right_btn:
                String content = contentEdit.getText().toString();
                replyContent = content;
                // A picture takes priority: the reply is sent from the upload callback, using the
                // replyContent saved above, so text may be empty.
                if (images.size() > 0) {
                    ProgressDialogUtil.show(this, getResources().getString(R.string.downloading));
                    uploadImageAndReply(images.get(0));
                } else if (!TextUtils.isEmpty(content)) {
                    sendReply(content);
                } else {
                    ToastUtils.showById(R.string.chatreply_empty);
                }

                // Runs in every branch, including the empty-input toast.
                hideSoftKeyboard();
                break;
            case R.id.navi_left_cancel: // 如果输入 框没有内容直接关闭否则提示
                // Passes false, so a draft always gets the confirm dialog rather than the
                // emoji-panel shortcut.
                confirmExit(false);
                break;
            case R.id.imgExpression:// 表情
                // Toggles between emoji mode and keyboard mode.
                if (mode != 2) {
                    setMode(2);
                } else {
                    setMode(1);
                }
                break;
            case R.id.rel_tool_change:
                setMode(0);
                break;
            case R.id.rel_add_image:// 点击图片区域
                intent = new Intent();
                intent.setClass(this, MediaSelectActivity.class);
                // The current selection goes to the picker; its answer arrives in onActivityResult
                // under request code 888.
                intent.putExtra("selectImgList", images);
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", maxImageCount);
                startActivityForResult(intent, 888);
                break;
            default:
                break;
        }
    }

    private void sendReply(String content) {


        // Builds "WxH" per picture joined by commas, e.g. 640x480 and 800x600 give
        // "640x480,800x600"; no pictures give "".
        StringBuilder sb = new StringBuilder();
        for (Image image : images) {
            image.checkImageWidth();
            sb.append(image.width);
            sb.append("x");
            sb.append(image.height);
            sb.append(",");
        }
        String picSizes;
        if (sb.length() > 0) {
            // Drops the trailing comma added after the last size.
            picSizes = sb.substring(0, sb.length() - 1);
        } else {
            picSizes = "";
        }

        // Only an exactly empty string gets the placeholder text; whitespace is sent as is.
        if("".equals(content)){
            content = getString(R.string.chatreply_emptyimg);
        }
        replyContent = content;
        LogUtil.infoWithTag(currentPageName, "进行回复,size=" + picSizes);
        RequestParams requestParams = new RequestParams();
        requestParams.bindContext(this,true);
        requestParams.setCache(false);
        requestParams.put("quoteid", replyId);
        requestParams.put("content", content);
        // Topic replies and class chat replies use different endpoints and different names for the
        // picture URL and size fields.
        if (isReplyHuati) {
            requestParams.put("post_id", postId);
            requestParams.put("pics", imageUrl);
            requestParams.put("timelineid", timelineId);
            requestParams.put("pic_sizes", picSizes);
            HttpManager.getInstance().requestCommunityGet(R.string.api_teacher_reply_add, requestParams, replyCallback);
        } else {
            requestParams.put("checkinid", checkinId);
            requestParams.put("vpic", imageUrl);
            requestParams.put("timelineid", timelineId);
            requestParams.put("size", picSizes);
            HttpManager.getInstance().requestServer3Get(R.string.teacher_timelinereply, requestParams, replyCallback);
        }

        LogUtil.infoWithTag("RequestUtil", "parent_timeline_reply" + "==>>>" + requestParams.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 888 with result 999 and non-null data replaces the selection; any other
        // result leaves images unchanged.
        if (requestCode == 888 && resultCode == 999) {
            if (data != null) {
                ArrayList<Image> selectImgList = (ArrayList<Image>) data.getSerializableExtra("selectImages");
                images.clear();
                images.addAll(selectImgList);
                refreshImageState();
                LogUtil.info("selectImgList=" + images);
            }
        }

        // Runs for every result, so the button state is refreshed even after a cancelled pick.
        updateSendButton();
    }

    private void refreshImageState() {
        updateImageViews();
        updateSendButton();
    }

    private void updateImageViews() {
        // Counts videos separately; imageCount is the rest, and only the first non-video item is
        // previewed, e.g. one video and one photo give imageCount 1.
        Image imageItem = null;
        Image videoItem = null;
        int imageCount = 0;
        int videoCount = 0;
        if (images != null) {
            for (Image image : images) {
                if (image.isVideo) {
                    videoCount++;
                    if (videoItem == null) {
                        videoItem = image;
                    }
                } else {
                    if (imageItem == null) {
                        imageItem = image;
                    }
                }
            }
            imageCount = images.size() - videoCount;
        }

        // With no still images the empty tip shows the limit; otherwise the select text shows the
        // count.
        if (imageCount == 0) {
            mediaEmptyLayout.setVisibility(View.VISIBLE);
            mediaSelectLayout.setVisibility(View.GONE);

            emptyCountText.setText(getString(R.string.publish_addimage_tip, maxImageCount));
        } else {
            mediaEmptyLayout.setVisibility(View.GONE);
            mediaSelectLayout.setVisibility(View.VISIBLE);

            selectCountText.setText(getString(R.string.publish_addimage_selected, imageCount));

            if (imageItem != null) {
                ImageLoader.getInstance().displayImage("file://" + imageItem.path, imageView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit(true);
    }

    /**
     * 退出时确定提示框
     */
    private void confirmExit(boolean backPressed) {
        // Whitespace-only text with no pictures counts as empty, so the screen closes with no
        // prompt.
        if (contentEdit.getText().toString().trim().length() == 0 && images.size() <= 0) {
            finish();
        } else {
            // Back in emoji mode only closes the panel and keeps the draft.
            if (backPressed && mode == 2) {
                setMode(0);
            } else {
                // Kept in a field so the confirm listener can dismiss it before finishing.
                dialog = DialogUtils.showConfirmDialog(this, getString(R.string.chatreply_dialog_title), getString(R.string.chatreply_dialog_message), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }

    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With no focused view there is no window token and nothing is hidden.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 自动弹出软键盘
     */
    private void showSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    @Override
    public void refresh(Object... args) {

    }

    private void uploadImageAndReply(Image item) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        String path;
        // Uses the file BitmapFileLoader returns when there is one, else the raw picked path.
        File file = BitmapFileLoader.getFile(item.path);
        if (file != null) {
            path = file.getAbsolutePath();
        } else {
            path = item.path;
        }

        UploadManager.getInstance().uploadMode2(path, new UploadManager.UploadCallback() {

            @Override
            public void onSuccess(UploadImageParseBean imageUrl) {
                // Stores the uploaded URL before sendReply, which reads it from the field.
                if (imageUrl != null) {
                    ProgressDialogUtil.dismiss();
                    ClassChatDetailReplyAcitivity.this.imageUrl = imageUrl.imageurl;
                    sendReply(replyContent);
                }
            }

            @Override
            public void onFail(Exception e) {
                // On failure no reply is sent and the screen stays open with the draft.
                ProgressDialogUtil.dismiss();
                ToastUtils.showMessage("图片上传失败");
            }
        }, null);
    }

    private void updateSendButton() {
        // Any picture enables sending. Otherwise the text must be 1 to 1000 characters and not
        // only newlines, e.g. "\n\n" disables the button but a single space enables it.
        if (images.size() > 0) {
            rightButton.setEnabled(true);
        } else {
            String content = contentEdit.getText().toString();
            boolean flag = null != content && !Pattern.matches("[\\n]*", content) && content.length() >= 1 && content.length() <= 1000;
            rightButton.setEnabled(flag);
        }
    }

    /**
     * 系统的返回键。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back that reaches here is passed to onBackPressed, which asks before dropping a draft.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Handles the server answer for both reply endpoints, chosen by request id.
     */
    private class ReplyCallback extends HttpCallback {

        @Override
        public void onSuccess(int id, String response) {
            switch (id) {
                case R.string.api_teacher_reply_add:
                    BaseBean huatiReplyResult = GsonUtil.fromJson(response, BaseBean.class);
                    LogUtil.debug("bean = " + huatiReplyResult);
                    // An unparsable answer returns early, leaving the screen open.
                    if (huatiReplyResult == null) {
                        return;
                    }
                    // On success the result carries the quoted replyId, and the text gains a
                    // "[图片]" suffix when a picture was sent.
                    if(huatiReplyResult.errcode == 0){
                        // 友盟统计——发布者对评论回复成功
                        UmengUtils.onEvent(ClassChatDetailReplyAcitivity.this, getString(R.string.event_message_community_msg_item_click_reply_success));
                        ToastUtils.showTip(getString(R.string.chatreply_tip));
                        TaskRewardUtils.completeTask(14, postId);
                        Intent intent = new Intent();
                        intent.putExtra("ReplyData", (android.os.Parcelable) replyData);
                        intent.putExtra("replyid", replyId);
                        if (images.size() > 0) {
                            intent.putExtra("replyContent", replyContent + "[图片]");
                        } else {
                            intent.putExtra("replyContent", replyContent);
                        }

                        setResult(999, intent);
                    }else if (huatiReplyResult.errcode == 10002) {
                        ToastUtils.showMessage("帖子不存在");
                    } else if(huatiReplyResult.errcode == 10013){
                        ToastUtils.showTip(getString(R.string.reply_result_10013));
                    }
                    // Any parsed answer closes the screen, whether the reply succeeded or failed.
                    finish();
                    break;
                case R.string.teacher_timelinereply:

                    TimeLineAddParseBean parseBean = GsonUtil.fromJson(response, TimeLineAddParseBean.class);
                    LogUtil.errorWithTag("" , String.valueOf(parseBean));

                    if (parseBean == null) {
                        return;
                    }

                    if (parseBean.errcode == 0) { // 说明回复成功了
                        // 友盟统计——发布者对评论回复成功
                        UmengUtils.onEvent(ClassChatDetailReplyAcitivity.this, getString(R.string.event_message_class_msg_item_click_reply_success));
                        contentEdit.setText("");
                        // A non-zero delta is shown as gained points instead of the plain success
                        // tip.
                        if (parseBean.delta != 0) {
                            ToastUtils.showText("+" + parseBean.delta + " " + getString(R.string.beiliao_point_text1));
                        } else {
                            ToastUtils.showTip(getString(R.string.chatreply_tip));
                        }
                        TaskRewardUtils.completeTask(2, postId);
                        Intent intent = new Intent();
                        intent.putExtra("ReplyData", (android.os.Parcelable) replyData);
                        intent.putExtra("replyContent", replyContent);
                        // Unlike the topic branch, the id returned here is the new reply's id from
                        // the server.
                        intent.putExtra("replyid", parseBean.replyid);
                        setResult(999, intent);
                    } else if (parseBean.errcode == 1010) {
                        ToastUtils.showTip(getString(R.string.reply_result_1010));
                    } else if (parseBean.errcode == 1005) {
                        ToastUtils.showTip(getString(R.string.reply_result_1005));
                    } else if(parseBean.errcode == 10013){
                        ToastUtils.showTip(getString(R.string.reply_result_10013));
                    } else {
                        // Codes not handled above show the server's own message.
                        ToastUtils.showTip(parseBean.errmsg);
                    }
                    finish();
                    break;
            }
        }
    }
}
