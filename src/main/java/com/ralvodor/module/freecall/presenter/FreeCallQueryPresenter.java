/*
 * Drives the free-call contact screen: queryFreeCall sends the query through FreeCallQueryRequest,
 * and handleQueryResult or onQueryFailed route the reply to the view. A reply can lead to saving
 * the returned number as a contact, opening the lucky draw, or showing the update view. The open
 * methods launch related screens and log an analytics event for each, except openUpdate. Several
 * methods cast the attached view to Context, so the view must be a Context, and attachView must
 * have run first because it creates the request.
 */
package com.ralvodor.module.freecall.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.data.prefs.SharedPrefs;
import com.ralvodor.bean.FreeCallQueryBean;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivity;
import com.ralvodor.module.freecall.activity.FreeCallHistoryActivity;
import com.ralvodor.module.freecall.activity.FreeCallPhoneContactActivity;
import com.ralvodor.module.freecall.history.FreeCallQueryCallback;
import com.ralvodor.module.freecall.request.FreeCallQueryRequest;
import com.ralvodor.module.freecall.view.FreeCallContactView;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ContactUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengUtils;

import java.util.HashMap;

public class FreeCallQueryPresenter extends BasePresenter<FreeCallContactView> implements FreeCallQueryCallback {
    private FreeCallQueryRequest request;
    /**
     * 跳转抽奖 6004
     */
    private final int luckyCode = 6004;
    /**
     * 需要升级 6007
     */
    private final int updateCode = 6007;


    @Override
    public void attachView(FreeCallContactView view) {
        super.attachView(view);
        request = new FreeCallQueryRequest(this);
    }

    public void queryFreeCall(Activity activity, boolean cacheable) {
        request.queryFreeCall(activity, cacheable);
    }

    /**
     * Stores mobile in the device contacts under the freecall_beiliao name when no name is saved
     * for it or the saved name differs. If the saved name already matches, nothing is written. An
     * empty mobile or a null view skips the work. Any exception from ContactUtils is printed and
     * swallowed, so handleQueryResult still completes.
     */
    public void saveContact(String mobile) {
        if (!TextUtils.isEmpty(mobile) && view != null) {
            Context context = (Context) view;
            try {
                String name = ContactUtils.getSavedName(context, mobile);
                if (name == null) {
                    ContactUtils.saveName(context, context.getString(R.string.freecall_beiliao), mobile);
                } else if (!name.equals(context.getString(R.string.freecall_beiliao))) {
                    ContactUtils.saveName(context, context.getString(R.string.freecall_beiliao), mobile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the parameter map handed to the web view. It holds the stored access token and openid
     * (an empty string when absent), the configured SERVER_API3 host, the app version name, and
     * the fixed values clientid 1 and platform 2. The context must be an Activity, because the
     * method finishes it after opening the page, which closes the contact screen.
     */
    public void openLuckyDraw(Context context) {
        HashMap<String, String> jsSdks = new HashMap<>();
        final String accesstoken = SharedPrefs.getString("accesstoken", "");
        final String openId = SharedPrefs.getString("openid", "");
        final String server_api = AppUtils2.getConfig(context, "SERVER_API3");
        final String version_code = AppUtils2.getVersionName(context);
        jsSdks.put("accesstoken", accesstoken);
        jsSdks.put("openid", openId);
        jsSdks.put("version", version_code);
        jsSdks.put("clientid", "1");
        jsSdks.put("host", server_api);
        jsSdks.put("platform", "2");
        String url = context.getString(R.string.freecall_lucky_url);
        // 日志中不输出 accesstoken
        HashMap<String, String> logParams = new HashMap<>(jsSdks);
        logParams.remove("accesstoken");
        LogUtil.debug("webViewParm:" + logParams);
        AppUtils.openWebViewWithOptions(context, url, false, false, jsSdks, false, false);
        UmengUtils.onEvent(context, context.getString(R.string.event_freecall_enter_lucky));
        ((Activity) context).finish();
    }

    @Override
    public void handleQueryResult(FreeCallQueryBean bean) {
        if (bean == null || view == null) {
            return;
        }
        // On errcode 0 the lists and remaining time are shown first, and the tel field is then
        // saved as a contact. Errcode 6004 leaves the screen for the lucky draw. Unlisted codes
        // show errmsg as a toast.
        switch (bean.errcode) {
            case 0://成功
                view.setContactList(bean.teachers, bean.parents);
                view.setRemainTimes(bean.remaining_time);
                saveContact(bean.tel);
                break;
            case luckyCode://跳转抽奖
                openLuckyDraw((Context) view);
                break;
            case updateCode://需要升级
                view.setUpdateView();
                break;
            default:
                view.showToast(bean.errmsg);
                break;
        }

    }

    @Override
    public void onQueryFailed() {
        if (view != null) {
            // Uses the network_unavailable string from the wallet module's R class, not this
            // module's R.
            view.showToast(com.ralvodor.wallet.R.string.network_unavailable);
        }
    }

    public void openContactList() {
        Context context = (Context) view;
        Intent intent = new Intent(context, FreeCallPhoneContactActivity.class);
        IntentUtils.startActivity(context, intent);
        UmengUtils.onEvent(context, context.getString(R.string.event_freecall_enter_phone_contact));
    }

    public void openHistory() {
        Context context = (Context) view;
        Intent intent = new Intent(context, FreeCallHistoryActivity.class);
        IntentUtils.startActivity(context, intent);
        UmengUtils.onEvent(context, context.getString(R.string.event_freecall_enter_history));
    }

    public void openAbout() {
        Context context = (Context) view;
        String url = AppUtils2.getConfig(context, "freecall_about_url");
        AppUtils.openWebViewWithOptions(context, url, false, false, null, false, false);
        UmengUtils.onEvent(context, context.getString(R.string.event_freecall_enter_about));
    }

    /**
     * Opens the configured update page without logging an event, unlike the other open methods.
     */
    public void openUpdate() {
        Context context = (Context) view;
        String url = AppUtils2.getConfig(context, "freecall_update_url");
        AppUtils.openWebViewWithOptions(context, url, false, false, null, false, false);
    }

    public void openGiftExchange() {
        Context context = (Context) view;
        Intent intent = new Intent(context, BeiliaoPointActivity.class);
        // Tags the launch with from=freecall; the event here is sent through trackEvent rather
        // than onEvent.
        intent.putExtra("from", "freecall");
        IntentUtils.startActivity(context, intent);
        UmengUtils.trackEvent(context, context.getString(R.string.event_mybeimiao_gift_exchange_form_freecall));
    }
}
