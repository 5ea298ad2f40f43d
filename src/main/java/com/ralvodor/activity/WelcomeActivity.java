/*
 * Splash screen that shows a boot ad, starts app initialisation, then routes either to login or,
 * through auto-login, to the class home. processBiz arms a 1500 ms timer on WelcomeHandler and
 * queues InitTask. When the timer fires, or when the ad or the skip text is tapped,
 * routeByLoginState runs, and the routed flag limits it to once per intent. Logged-out users go to
 * LoginActivity; otherwise auto-login and ContactManager start, and a later ManagerEventBean opens
 * ClassGuideFragmentAty, the ad link and any pending scheme URL. onNewIntent replaces the intent
 * and reruns processBiz for a new scheme link.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.event.EventBus;
import com.ralvodor.event.ExitEvent;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.boot.BootImgManager;
import com.ralvodor.parseBean.BootimgParseBean;
import com.ralvodor.scroll.AppConfig;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.task.InitTask;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppInitializer;
import com.ralvodor.util.AppLinkHelper;
import com.ralvodor.util.AutoLoginUtil;
import com.ralvodor.util.BackgroundTaskManager;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.manager_app.ContactManager;
import com.manager_app.bean.ManagerEventBean;

import app.data.prefs.SharedPrefs;

import java.lang.ref.WeakReference;

/*
 *  Scheme使用:
 *  onNewIntent中通过setIntent(intent)重新设置getIntent()，再重新处理scheme链接
 */
public class WelcomeActivity extends FrameBaseActivity implements View.OnClickListener{
    @Override
    public void onDestroy() {
        // Clearing the queue stops a pending WHAT_JUMP from routing after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventBus.unregister(this);
        super.onDestroy();
    }

    private static final String IBEILIAO_SCHEME = "ibeiliao";
    private static final String IBEILIAO_T_SCHEME = "ibeiliaot";
    private static final String COMMUNITY_HOST = "community";
    private static final String TIMELINE_HOST = "timeline";
    private static final int WHAT_JUMP = 1000;
    private static final long SPLASH_DELAY_MS = 1500L;
    private ImageView adImage;
    private TextView skipText;

    private BootimgParseBean.Bootimg bootImg;
    private com.lantemex.ImageLoader imageLoader;
    private WelcomeHandler handler;
    private String adCover;
    private String adUrl;
    /**
     * Set by a tap on either the ad image or the skip text; it stops the timer from routing again
     * and is the condition under which reportAdClick opens the ad.
     */
    private boolean skipClicked = false;
    /**
     * Keeps the ad link from opening, and the click from being tracked, more than once.
     */
    private boolean adReported = false;
    /**
     * Keeps the timer and a tap from both routing; processBiz resets it for each new intent.
     */
    private boolean routed = false;


    @Override
    public void loadLayout() {
        isSetStatusBar = false;
        overridePendingTransition(R.anim.loaddex_anim, R.anim.loaddex_anim);
        setContentView(R.layout.activity_guidepage);
    }

    @Override
    public void findViewById() {
        adImage = (ImageView) findViewById(R.id.remote_ad);
        skipText = (TextView) findViewById(R.id.remote_text);
    }

    @Override
    public void setListener() {
        skipText.setOnClickListener(this);
        adImage.setOnClickListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the launch intent and getSchemeUrl would
        // read the old link.
        setIntent(intent);
        processBiz();
    }

    @Override
    public void processBiz() {
        // Drops a timer left over from an earlier run before a fresh handler replaces it, so a
        // rerun from onNewIntent does not cause two jumps.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        routed = false;
        handler = new WelcomeHandler(this);

        imageLoader = com.lantemex.ImageLoader.getInstance();
        app.common.util.NetworkUtil.init(this);

        // 广告图
        loadBootImage();

        if (!com.ralvodor.scroll.AppConfig.sdkInitialized) {
            ((MyApplication) getApplicationContext()).initApp();
        }
        LogUtil.logFormat("initsdk", "========>" + com.ralvodor.scroll.AppConfig.sdkInitialized);

        app.data.prefs.SharedPrefs.init(this);

        AppInitializer.initialize(this);

        // After 1500 ms WelcomeHandler receives WHAT_JUMP and routes unless the user has already
        // tapped.
        handler.sendEmptyMessageDelayed(WHAT_JUMP, SPLASH_DELAY_MS);

        BackgroundTaskManager.getInstance().execute(new InitTask(this));
    }




    @Override
    public void refresh(Object... p) {
    }

    /**
     * 加载广告图
     */
    private void loadBootImage() {
        bootImg = BootImgManager.getInstance().getBootImg();
        // With no boot image the cover and URL are empty, so no image is shown and no ad link can
        // be opened.
        adCover = null == bootImg ? "" : bootImg.cover;
        adUrl = null == bootImg ? "" : bootImg.url;

        if (!TextUtils.isEmpty(adCover)) {
            imageLoader.displayImage(adCover, adImage, com.ralvodor.util.ImageOptionsProvider.create(true, true, 120));
        }
        LogUtil.logMessage("" + bootImg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remote_ad:
            case R.id.remote_text:
                skipClicked = true;
                routeByLoginState();
                break;
        }

    }

    /**
     * 点击后打开广告链接并记录点击
     */
    private void reportAdClick() {
        // Opens the ad only after a tap, only once, and only when the boot image supplied a URL;
        // tracking also needs the bean to exist.
        if (skipClicked && !adReported && !TextUtils.isEmpty(adUrl)) {
            adReported = true;
            AppLinkHelper.open(this, adUrl, "post_source_0");
            if (null != bootImg) {
                trackAdClick(bootImg.ad_id);
            }
        }
    }

    /**
     * 校验记录点击广告
     * @param adId : 广告id
     */
    private void trackAdClick(String adId) {

        // An empty ad id is only logged and no request is sent.
        if (TextUtils.isEmpty(adId)) {
            LogUtil.logMessage("ad_id=" + adId);
            return;
        }
        // Sends the click report with the ad id and no response callback.
        RequestParams params = new RequestParams(false);
        params.put("ad_id", adId);
        RequestManager.getInstance().sendRequest(R.string.teacher_activityad_click, params, null);
    }

    /**
     * Scheme link captured when routing starts and held until the login or auto-login path opens
     * it; openPendingUrl clears it.
     */
    private String pendingUrl;
    /**
     * 登陆状态切换
     */
    private void routeByLoginState() {
        if (routed) {
            return;
        }
        routed = true;
        // Captured before the branch so either path, including the later ManagerEventBean
        // callback, can use it.
        pendingUrl = getSchemeUrl();
        if (!LoginHelper.needLogin(this)) {
            LogUtil.logObject((Object) "免登陆");
            AutoLoginUtil.autoLogin(this);
            ContactManager.getInstance().start(true);
        } else {
            IntentUtils.startActivity(this, new Intent(this, LoginActivity.class));
            // On the login path only links containing "community" are opened here.
            if(!TextUtils.isEmpty(pendingUrl) && pendingUrl.contains(COMMUNITY_HOST)){
                AppLinkHelper.open(this, pendingUrl);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 启动倒计时
     */
    private class WelcomeHandler extends Handler {

        private WeakReference<Context> activityRef;

        public WelcomeHandler(Context context) {
            activityRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the context has been cleared are ignored.
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case WHAT_JUMP:
                        // A tap has already routed, so the timer does nothing.
                        if (!skipClicked)
                            routeByLoginState();
                }
            }
        }
    }


    @Nullable
    private String getSchemeUrl() {
        String scheme = getIntent().getScheme();
        String url = getIntent().getDataString();

        if(!TextUtils.isEmpty(url) && TextUtils.equals(scheme, IBEILIAO_T_SCHEME)){
            try {
                url = IBEILIAO_SCHEME + TextUtils.substring(url,IBEILIAO_SCHEME.length()+1,url.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }
    /**
     * 处理管理通回调
     */
    public void onEvent(ManagerEventBean event){
        if(event!=null){
            LogUtil.logObject((Object) "管理通回调");
            // actionType 1 sends the user to LoginActivity and opens only a community link; any
            // other value logs into chat with the stored credentials and opens the class home with
            // refresh set.
            if(event.actionType == 1){
                IntentUtils.startActivity(WelcomeActivity.this,new Intent(WelcomeActivity.this,LoginActivity.class));
                if(!TextUtils.isEmpty(pendingUrl) && pendingUrl.contains(COMMUNITY_HOST)){
                    AppLinkHelper.open(this, pendingUrl);
                }
            }else{
                AppConfig.loginChat(WelcomeActivity.this,
                        SharedPrefs.getString("CHAT_HUANLIAO_USERNAME", ""),
                        SharedPrefs.getString("CHAT_HUANLIAO_PASSWORD", ""));
                Intent intent = new Intent(WelcomeActivity.this,ClassGuideFragmentAty.class);
                intent.putExtra("refresh",true);
                intent.putExtra("Class","ClassHome");
                startActivity(intent);
                // The ad link and the pending scheme link are opened after the home activity is
                // started.
                reportAdClick();
                openPendingUrl();
            }

        }

    }

    /**
     * 处理scheme跳转URL
     */
    private void openPendingUrl(){
        if(!TextUtils.isEmpty(pendingUrl)){
            AppLinkHelper.open(this, pendingUrl);
            // Clearing it keeps the same link from opening again on a later callback.
            pendingUrl = null;
        }
    }

    /**
     * 处理退出事件
     */
    public void onEvent(ExitEvent event){
        // Finishes on an exit event unless the activity is already finishing.
        if(event!=null& !isFinishing()){
            finish();
        }
    }

}
