/*
 * Shows the finished letter's share picture and lets the user send its link to WeChat, WeChat
 * Moments or QQ through the Umeng share SDK. processBiz reads a KuaixinPublishBean from the
 * intent, derives the share link, title, picture and kindergarten name from it, and builds one
 * share listener used by all three targets. A successful share sends a credit request keyed by the
 * first check-in id and the first class id. Closing the screen, by button or back, posts
 * CloseAllEvent before finishing.
 */
package com.ralvodor.module.kuaixin;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.activity.base.FrameMvpActivity;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.bean.KuaixinEditBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.CloseAllEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.KuaixinPublishParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

/**
 * 分享快信
 */

public class KuaixinShareActivity extends FrameMvpActivity {

    /**
     * Bound to the inflated content view in loadLayout; processBiz uses it for the share picture,
     * so it needs loadLayout to have run first.
     */
    private ViewHelper viewBinder;
    /**
     * Null when the intent lacks the extra; then shareUrl stays null and every share button does
     * nothing.
     */
    private KuaixinPublishBean publishBean;
    String shareUrl;
    /**
     * Starts as sharePath and is replaced by the first non-empty item thumbnail found in the
     * content.
     */
    String shareImage;
    String shareTitle;
    String kindergartenName;
    /**
     * One listener serves all three targets: it shows a progress dialog on start and dismisses it
     * on result, error or cancel.
     */
    private UMShareListener shareListener;


    @Override
    protected void loadLayout() {
        View contentView = getLayoutInflater().inflate(R.layout.kuaixin_share_activity, null);
        setContentView(contentView);
        // Every clickable view routes to this activity's onClick.
        viewBinder = ViewHelper.from(contentView).setVisible(R.id.btn_commit, true).setTextRes(R.id.title_bar_center_text, R.string.kuaixin_share_title)
                .setTextRes(R.id.btn_commit, R.string.close).setOnClickListener(R.id.btn_commit, this).setOnClickListener(R.id.img_share_wx, this)
                .setOnClickListener(R.id.img_share_wx_circle, this).setOnClickListener(R.id.img_share_qq, this);
    }

    @Override
    protected void processBiz() {
        publishBean = (KuaixinPublishBean) getIntent().getSerializableExtra("KuaixinPublishBean");
        shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                ProgressDialogUtil.show(KuaixinShareActivity.this, getString(R.string.loading));
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

                // Only the first id of each comma-separated list goes to the server; for example,
                // classIds "12,34" sends 12.
                String checkId_first = firstItem(publishBean.checkinIds);
                String classId_first = firstItem(publishBean.classIds);
                RequestParams params = new RequestParams();
                params.put("checkinId", checkId_first);//事件ID
                params.put("classId", classId_first);//班级ID，多个班级取第一个
                params.put("kid", publishBean.kid);
                params.put("timelineId", publishBean.timelineId);//快信ID
                // The credit request runs in the background, and its only visible effect is a
                // toast when the server reports a positive delta.
                HttpManager.getInstance().requestServer3(R.string.h5_homeland_timeline_share_add_credit, params,
                        new HttpCallback() {
                            @Override
                            public void onSuccess(int statusCode, String responseData) {
                                KuaixinPublishParseBean parseBean = GsonUtil.fromJson(responseData, KuaixinPublishParseBean.class);
                                // A null parse or a delta of zero or less shows nothing; a delta
                                // of 5 shows "+5" followed by the points text.
                                if (null != parseBean && parseBean.delta > 0) {
                                    ToastUtils.show("+" + parseBean.delta + " " + getString(R.string.beiliao_point_text1));
                                }
                            }
                        });
                // Dismissed right after the request is sent, without waiting for the credit
                // response.
                ProgressDialogUtil.dismiss();
                LogUtil.info(share_media.toString() + "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                LogUtil.error(share_media.toString() + "分享失败", throwable);
                ProgressDialogUtil.dismiss();
                ToastUtils.showError(throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ProgressDialogUtil.dismiss();
                LogUtil.info(share_media.toString() + "分享取消");
            }
        };
        if (publishBean != null) {
            viewBinder.setImageUrl(R.id.share_layout,publishBean.sharePath);
            // The link is built from kid and timelineId; an empty result turns all three share
            // buttons into no-ops.
            shareUrl = new ActivityLauncher().getShareUrl(this, publishBean.kid, publishBean.timelineId);
            shareImage = publishBean.sharePath;
            shareTitle = publishBean.title;
            kindergartenName = publishBean.kindergartenName;

            try {
                Type type = new TypeToken<List<KuaixinEditBean.ItemBean>>() {
                }.getType();
                // The content field holds the rows as a JSON list of ItemBean.
                List<KuaixinEditBean.ItemBean> list = (List<KuaixinEditBean.ItemBean>) GsonUtil.fromJsonList(publishBean.content, type);
                if (null != list && !list.isEmpty()) {
                    // 取第一张有缩略图的图片作为分享图
                    for (KuaixinEditBean.ItemBean item : list) {
                        if (item != null && !TextUtils.isEmpty(item.getThumbnail())) {
                            shareImage = item.getThumbnail();
                            break;
                        }
                    }

                }
            } catch (Exception e) {
                // A malformed content string is only printed, and shareImage then keeps sharePath.
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                closeShare();
                break;
            case R.id.img_share_wx:
                // 微信
                LogUtil.debug("kuaixinShare====share_wx===url==>" + shareUrl);
                // Each share target checks the link first, then logs an analytics event and hands
                // the title, picture and kindergarten name to the share call.
                if (!TextUtils.isEmpty(shareUrl)) {
                    UmengUtils.onEvent(this, getString(R.string.event_article_share_wechat));
                    ShareUtil.shareToWechat(this, shareUrl, shareTitle, shareImage, kindergartenName, shareListener);
                }
                break;
            case R.id.img_share_wx_circle:
                // 微信朋友圈
                LogUtil.debug("kuaixinShare====wx_circle===url==>" + shareUrl);
                if (!TextUtils.isEmpty(shareUrl)) {
                    UmengUtils.onEvent(this, getString(R.string.event_article_share_friends));
                    ShareUtil.shareToWechatMoments(this, shareUrl, shareTitle, shareImage, kindergartenName, shareListener);
                }
                break;
            case R.id.img_share_qq:
                // QQ
                LogUtil.debug("kuaixinShare====share_qq===url==>" + shareUrl);
                if (!TextUtils.isEmpty(shareUrl)) {
                    UmengUtils.onEvent(this, getString(R.string.event_article_share_qq));
                    ShareUtil.shareToQQ(this, shareUrl, shareTitle, shareImage, kindergartenName, shareListener);
                }
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Dismissed here so that a progress dialog shown by onStart is not left up while the
        // activity is paused.
        ProgressDialogUtil.dismiss();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity after the base class teardown.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button, so it also posts CloseAllEvent.
        closeShare();
    }

    /**关闭分享弹框*/
    private void closeShare(){
        UmengUtils.onEvent(this,getString(R.string.event_kinder_article_close));
        // Posted before finish, so any subscriber to CloseAllEvent is told to close along with
        // this screen.
        EventBus.post(new CloseAllEvent());
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Umeng SDK can pass the outcome from the returning share app on to
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 转化为逗号分隔字符串的第一项
     */
    private String firstItem(String string) {
        // A null list yields an empty id instead of throwing; otherwise the method returns the
        // text before the first comma, or the whole string when there is no comma.
        if (string == null) {
            return "";
        }
        return string.split(",")[0];
    }

}
