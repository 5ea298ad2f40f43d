/*
 * Shows the screen after a live stream ends and, when it closes, forwards the user to follow-up
 * pages. initData reads a LiveStreamEndBean from the launching intent and keeps its programme-list
 * and share URLs. The overridden finish, reached from the close button or from initData itself,
 * opens those URLs before closing.
 */
package com.ralvodor.teacher.newteacher.livestream;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.bean.live.LiveStreamEndBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;

public class LiveStreamEndActivity extends ModuleBaseActivity {

    private TextView closeButton;
    private String shareUrl;
    private String programmeListUrl;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.bm_live_stream_activity_stream_end);
    }

    @Override
    protected void initView() {
        closeButton=(TextView)findViewById(R.id.btn_close);
    }

    @Override
    protected void initListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 读取直播结束页数据
     */
    @Override
    protected void initData() {
        LiveStreamEndBean endBean = (LiveStreamEndBean) getIntent().getSerializableExtra("INTENT_LIVE_STREAM_END");
        // A missing bean closes the screen at once; both URLs are still null then, so finish opens
        // nothing.
        if(endBean == null){
            finish();
            return;
        }
        if (endBean.data.picUrl == null) {
            endBean.data.picUrl = "";
        }
        shareUrl = endBean.data.shareUrl;

        programmeListUrl = endBean.data.programmeListPageUrl;
    }

    @Override
    public void finish() {
        //跳到节目列表界面
        if(!TextUtils.isEmpty(programmeListUrl)) {
            IntentUtils.openUrl(this, programmeListUrl);
        }

        //跳到分享页面
        if(!TextUtils.isEmpty(shareUrl)) {
            // autoplay=true is added after any existing query, e.g. a URL ending in ?id=5 becomes
            // ...?id=5&autoplay=true.
            IntentUtils.openUrl(this, Uri.parse(shareUrl).buildUpon().appendQueryParameter("autoplay", "true").build().toString());
        }
        super.finish();
    }

    private String toSafeCountString(int count) {
        // Negative counts are clamped, so -3 becomes "0" while 12 stays "12".
        if (count < 0) {
            count = 0;
        }
        return String.valueOf(count);
    }


    /**
     * 生成分享的链接
     *
     * @param shareLink 原链接
     *
     * @return 带来源参数的链接
     */
    private String buildShareLink(String shareLink) {
        if (TextUtils.isEmpty(shareLink)) {
            return "";
        }
        Uri uri = Uri.parse(shareLink);
        String fromName = getString(R.string.event_Tv_Share_Link_Teacher);
        shareLink = uri.buildUpon().appendQueryParameter("fromShare", fromName).build().toString();
        LogUtil.e(shareLink);
        return shareLink;
    }
    @Override
    public void refresh(Object... param) {

    }
}
