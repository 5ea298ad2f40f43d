/*
 * Runs the general live-stream flow on top of LiveStreamingActivity, using the frame layout
 * container_streaming as its only content host. It first shows a creation form, and the form's
 * start callback asks streamPresenter to create a richang live with no sharing, warning first when
 * not on Wi-Fi. gotoLiveStreamInternal then clears the form before the superclass shows the
 * stream. On rotation the form is rebuilt with its typed name, or the stream view is rebuilt from
 * the presenter's create bean. On resume a created programme's status is queried, and
 * handleLiveEnded runs once the server reports the live ended.
 */
package com.ralvodor.livestream.activity.business;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.LiveStreamCreateRequest;
import com.ralvodor.livestream.activity.LiveStreamingActivity;
import com.ralvodor.livestream.activity.business.extensionbiz.LiveCreateExtensionView;
import com.ralvodor.sharelibrary.bean.live.LiveStreamConfigBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamStatusBean;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.sharelibrary.livestream.LiveStreamShareType;
import com.ralvodor.sharelibrary.livestream.LiveStreamType;
import com.ralvodor.sharelibrary.livestream.LiveStreamingExtensionView;
import com.ralvodor.sharelibrary.livestream.LiveStreamingHost;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.easemob.util.NetUtils;
import com.umeng.socialize.UMShareListener;

public class LiveStreamingGeneralActivity extends LiveStreamingActivity {

    /**
     * Shared by showCreateView and onConfigurationChanged, so every rebuilt creation form reports
     * to the same handlers.
     */
    LiveCreateExtensionView.CreateListener createViewListener = new LiveCreateExtensionView.CreateListener() {

        @Override
        public void onCancel() {
            LiveStreamingGeneralActivity.this.finish();
        }

        @Override
        public void onStart(final String name, final LiveStreamOrientationType orientation) {
            // Off Wi-Fi, creation waits for the dialog: confirming creates the live, while
            // cancelling finishes the whole activity instead of returning to the form.
            if (!NetUtils.isWifiConnection(LiveStreamingGeneralActivity.this)) {
                //如果用户点击开播的时候，不是wifi环境，就弹出提示框
                DialogConfirmBean dialogBean = new DialogConfirmBean();
                dialogBean.mTitle = getString(R.string.tip);
                dialogBean.mContent = getString(R.string.bm_live_stream_streaming_create_no_wifi);
                dialogBean.btnType = 0;
                final ConfirmDialog noWifiDialog = new ConfirmDialog(LiveStreamingGeneralActivity.this, dialogBean);
                noWifiDialog.confirmButton.setText(R.string.bm_live_stream_streaming_create_go_on);
                noWifiDialog.cancelButton.setText(R.string.cancel);
                noWifiDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        noWifiDialog.dismiss();
                        // Same arguments as the Wi-Fi branch below, so a change to one call must
                        // be made to both.
                        LiveStreamingGeneralActivity.this.streamPresenter.createLive(
                                name, LiveStreamType.richang,
                                orientation,
                                false,
                                LiveStreamShareType.none);
                    }
                });
                noWifiDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LiveStreamingGeneralActivity.this.finish();
                    }
                });
                noWifiDialog.show();
            } else {
                LiveStreamingGeneralActivity.this.streamPresenter.createLive(
                        name,
                        LiveStreamType.richang,
                        orientation,
                        false,
                        LiveStreamShareType.none);
            }
        }

        @Override
        public void onPortrait() {
            switchToPortrait();
        }

        @Override
        public void onLandscape() {
            switchToLandscape();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty programmeId means a live was already created in this session, so only then
        // is its server status checked.
        LiveStreamCreateBean bean = streamPresenter.getCreateBean();
        if (bean != null && bean.data != null && !TextUtils.isEmpty(bean.data.programmeId)) {
            LiveStreamCreateRequest request = new LiveStreamCreateRequest();
            request.queryStatus(bean.data.programmeId, new HttpCallback() {
                @Override
                public void onSuccess(int code, String string) {
                    // This local bean shadows the create bean above, and a null or unsuccessful
                    // parse leaves the UI unchanged.
                    LiveStreamStatusBean bean = GsonUtil.fromJson(string, LiveStreamStatusBean.class);
                    //如果直播已停止，UI上切换回直播创建页面
                    if (bean != null && bean.isSuccess() && bean.isEnd()) {
                        handleLiveEnded();
                    }
                }
            });
        }
    }

    @Override
    protected LiveStreamingHost createStreamingView(Context context) {
        // Anonymous subclass that reports general mode. It gets a default LiveStreamConfigBean,
        // then initView and initData run in that order before it is returned as the host.
        LiveStreamingExtensionView view = new LiveStreamingExtensionView(context) {
            @Override
            protected boolean isGeneralMode() {
                return true;
            }
        };
        LiveStreamConfigBean configBean = new LiveStreamConfigBean();
        view.setConfig(configBean);
        view.initView();
        view.initData();
        return view;
    }

    @Override
    protected void showCreateView() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.container_streaming);
        // Without the container nothing is shown; this method adds the form without clearing
        // earlier children.
        if (layout == null) {
            return;
        }
        LiveCreateExtensionView view = new LiveCreateExtensionView(this);
        layout.addView(view);
        view.setListener(createViewListener);
    }

    @Override
    public void gotoLiveStreamInternal(LiveStreamCreateBean bean) {
        FrameLayout layout = (FrameLayout) findViewById(R.id.container_streaming);
        if (layout == null) {
            return;
        }
        // The creation form is removed before the superclass shows the stream. The start event is
        // logged only when the container exists.
        layout.removeAllViews();
        UmengUtils.onEvent(this, R.string.event_main_startlive);
        super.gotoLiveStreamInternal(bean);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FrameLayout layout = (FrameLayout) findViewById(R.id.container_streaming);
        if (layout == null) {
            return;
        }
        // While liveStreamData is null the creation form is rebuilt; otherwise the stream view is
        // rebuilt from the presenter's bean.
        if (liveStreamData == null) {
            //展示创建的页面，保留已输入的直播名称
            String name = "";
            // The name is kept only when the first child is the creation form, so text typed as
            // "Evening run" reappears in the new form.
            if (layout.getChildCount() > 0) {
                View childOne = layout.getChildAt(0);
                if (childOne instanceof LiveCreateExtensionView) {
                    name = ((LiveCreateExtensionView) childOne).getLiveName();
                }
            }
            layout.removeAllViews();
            LiveCreateExtensionView view = new LiveCreateExtensionView(this);
            layout.addView(view);
            if (!TextUtils.isEmpty(name)) {
                view.setLiveName(name);
            }
            view.setListener(createViewListener);
        } else {
            //重新进入直播页面
            LiveStreamCreateBean bean = this.streamPresenter.getCreateBean();
            // With no create bean the current views are left in place.
            if (bean != null) {
                layout.removeAllViews();
                gotoLiveStreamInternal(bean);
            }
        }
    }

    /**
     * Left empty, so the superclass handling for this call never runs here.
     */
    @Override
    public void gotoLiveEnd(Context context, Bundle extra) {
        //do nothing
    }

    /**
     * Skipped while finishing. Otherwise it stops the stream, calls the superclass release
     * directly because this class's onStreamReleased is empty, and only then destroys the
     * presenter.
     */
    @Override
    protected void stopLiveStream() {
        if (isFinishing()) {
            return;
        }
        super.stopLiveStream();
        super.onStreamReleased();
        streamPresenter.onDestroy();
    }

    /**
     * Empty, so the superclass release runs only through stopLiveStream.
     */
    @Override
    protected void onStreamReleased() {
        //ignore
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * This and the two share methods below are empty, which matches the LiveStreamShareType.none
     * passed when the live is created.
     */
    @Override
    public void shareWechat(String titleStr, String contentStr, String url, String iconUrl, UMShareListener listener) {
        //ignore
    }

    @Override
    public void shareQuan(String titleStr, String contentStr, String url, String iconUrl, UMShareListener listener) {
        //ignore
    }

    @Override
    public void shareQQ(String titleStr, String contentStr, String url, String iconUrl, UMShareListener listener) {
        //ignore
    }
}
