/*
 * Teacher version of the live-stream screen. It binds the base class's three share hooks to the
 * WeChat, WeChat Moments and QQ helpers in ShareUtil, passing the listener through, and opens
 * LiveStreamEndActivity when the stream ends.
 */
package com.ralvodor.teacher.newteacher.livestream;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvodor.livestream.activity.business.LiveStreamingJiaYuanKanKanActivity;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ShareUtil;
import com.umeng.socialize.UMShareListener;

/**
 * 老师端 直播页面
 */
public class LiveStreamingTeacherActivity extends LiveStreamingJiaYuanKanKanActivity {

    @Override
    public void shareWechat(String url, String title, String imgUrl, String content, UMShareListener umShareListener) {
        ShareUtil.shareToWechat(LiveStreamingTeacherActivity.this, url, title, imgUrl,
                content, umShareListener);
    }

    @Override
    public void shareQuan(String url, String title, String imgUrl, String content, UMShareListener umShareListener) {
        ShareUtil.shareToWechatMoments(LiveStreamingTeacherActivity.this, url, title, imgUrl,
                content, umShareListener);
    }

    @Override
    public void shareQQ(String url, String title, String imgUrl, String content, UMShareListener umShareListener) {
        ShareUtil.shareToQQ(LiveStreamingTeacherActivity.this, url, title, imgUrl,
                content, umShareListener);
    }

    @Override
    public void gotoLiveEnd(Context mContext, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(this, LiveStreamEndActivity.class);
        intent.putExtras(extras);
        IntentUtils.startActivity(this, intent);
    }
}
