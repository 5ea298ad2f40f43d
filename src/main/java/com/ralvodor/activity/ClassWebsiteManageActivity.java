/*
 * Lists six class-website management entries and opens a web page for the entry tapped. processBiz
 * gives the adapter the six styled items and a PageUrlOpener. It then stores in fields the
 * kindergarten id from the intent, the openid and access token from SharedPrefs, a host value and
 * a version value. PageUrlOpener reads those fields through the static getters only when a page is
 * opened, so it needs processBiz to have run first. The methods, the inner class and each getter
 * check a $blinject hook; when it is set, the call goes to the hook with a descriptor string and
 * the local body is skipped.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.teacher.adapter.ManageAdapter;
import com.ralvodor.bean.WebsiteManageBean;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.style.ItemStyle;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;

import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class ClassWebsiteManageActivity extends FrameBaseActivity {
    public static volatile BLRalvoDorInject $blinject;

    private View leftBtn;
    private TextView titleText;
    private RefreshListView listView;

    private String kindergartenId;
    private String openid;
    private String accessToken;
    private String kinderHost;
    private String deviceId;
    private Context context;

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
            return;
        }
        // context keeps this activity for getContext, which PageUrlOpener uses when it opens a
        // page.
        context = this;
        setContentView(R.layout.activity_classwebsite_manage);
    }

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
            return;
        }
        leftBtn = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        listView = (RefreshListView) findViewById(R.id.list_manage);
        // The list is built once and never reloaded, and both pull-to-refresh and load-more are
        // turned off.
        listView.setRefreshEnabled(false);
        listView.setLoadMoreEnabled(false);
        titleText.setText(R.string.cls_web_manage_title);
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
            return;
        }
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
            return;
        }
        // The adapter is created before the fields below are set. This order works because
        // PageUrlOpener reads those fields only at click time.
        ManageAdapter adapter = new ManageAdapter(this, buildManageItems(), new PageUrlOpener());
        listView.setAdapter(adapter);

        kindergartenId = getIntent().getStringExtra("kindergartenid");
        // A preference value that is absent falls back to an empty string, which then appears as
        // an empty openid or token parameter.
        openid = SharedPrefs.getString("openid", "");
        accessToken = SharedPrefs.getString("accesstoken", "");
        kinderHost = AppUtils2.getValue(context, "kinder_host");
        // deviceId holds what AppUtils2.getVersion returns and fills the version parameter of the
        // last two URL templates.
        deviceId = AppUtils2.getVersion(context);
    }

    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    @Override
    public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }
        if (v.getId() == R.id.navi_bar_leftbtn) {
            finish();
        }
    }

    private List buildManageItems() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (List) inject.ralvodor$inject("a.()Ljava/util/List;", this);
        }
        List<WebsiteManageBean> items = new ArrayList<>();
        // There are six items, matching the six templates in PageUrlOpener. Adding or reordering
        // an item means changing the template array as well. Each color value goes through
        // createItemStyle.
        items.add(new WebsiteManageBean("\\", getString(R.string.cls_web_manage1), createItemStyle(-20992)));
        items.add(new WebsiteManageBean("!", getString(R.string.cls_web_manage2), createItemStyle(-12225)));
        items.add(new WebsiteManageBean("[", getString(R.string.cls_web_manage3), createItemStyle(-237472)));
        items.add(new WebsiteManageBean(")", getString(R.string.cls_web_manage4), createItemStyle(-15614993)));
        items.add(new WebsiteManageBean("<", getString(R.string.cls_web_manage5), createItemStyle(-8338944)));
        items.add(new WebsiteManageBean("]", getString(R.string.cls_web_manage6), createItemStyle(-30841)));
        return items;
    }

    private ItemStyle createItemStyle(int color) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            // The int is boxed because the hook takes object arguments, and its result is cast
            // back to ItemStyle.
            return (ItemStyle) inject.ralvodor$inject("a.(I)Lcom/ralvodor/f/a;", this, new Integer(color));
        }
        // The same color value is passed for both ItemStyle arguments, and alpha is then set to
        // 0.4.
        ItemStyle style = new ItemStyle(color, color);
        style.setAlpha(0.4f);
        return style;
    }

    private class PageUrlOpener implements ManageAdapter.ManageItemListener {
        /**
         * The inner class has its own hook, separate from the activity's $blinject.
         */
        public static volatile BLRalvoDorInject $blinject;

        /**
         * Indexes 0 to 3 take host, kindergarten id, openid and token. Indexes 4 and 5 also take a
         * version value.
         */
        private String[] urlTemplates = new String[]{
                "%s/k/brief/%s?openid=%s&token=%s",
                "%s/k/grace/%s?openid=%s&token=%s",
                "%s/k/unique/%s?openid=%s&token=%s",
                "%s/k/enroll/%s?openid=%s&token=%s",
                "%s/web/recipes/%s?openid=%s&token=%s&version=%s",
                "%s/web/timeline/%s?openid=%s&token=%s&version=%s",
        };

        @Override
        public void openPage(int index) {
            BLRalvoDorInject inject = $blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(I)V", this, new Integer(index));
                return;
            }
            String url = null;
            // For example, index 2 with host h, id 7, openid o and token t gives
            // h/k/unique/7?openid=o&token=t. A negative index, or an index of 6 or more, leaves
            // url null, so nothing opens. A null field is formatted as the text null.
            if (index >= 0 && index <= 3) {
                url = String.format(urlTemplates[index],
                        ClassWebsiteManageActivity.getKinderHost(ClassWebsiteManageActivity.this),
                        ClassWebsiteManageActivity.getKindergartenId(ClassWebsiteManageActivity.this),
                        ClassWebsiteManageActivity.getOpenid(ClassWebsiteManageActivity.this),
                        ClassWebsiteManageActivity.getAccessToken(ClassWebsiteManageActivity.this));
            } else if (index < urlTemplates.length) {
                // the remaining templates also take the version parameter
                url = String.format(urlTemplates[index],
                        ClassWebsiteManageActivity.getKinderHost(ClassWebsiteManageActivity.this),
                        ClassWebsiteManageActivity.getKindergartenId(ClassWebsiteManageActivity.this),
                        ClassWebsiteManageActivity.getOpenid(ClassWebsiteManageActivity.this),
                        ClassWebsiteManageActivity.getAccessToken(ClassWebsiteManageActivity.this),
                        ClassWebsiteManageActivity.getDeviceId(ClassWebsiteManageActivity.this));
            }
            if (url != null) {
                // Unlike the calls in ClassWebsiteActivity, no parameter map is passed here, only
                // the URL and a true flag.
                TitleBarUtils.openWebPage(ClassWebsiteManageActivity.getContext(ClassWebsiteManageActivity.this), url, true);
            }
        }
    }

    /**
     * These static accessors give PageUrlOpener the activity's private fields through the instance
     * passed in. When the hook is set, the hook's return value is used instead.
     */
    public static String getKinderHost(ClassWebsiteManageActivity host) {
        BLRalvoDorInject inject = $blinject;
        return inject == null ? host.kinderHost : (String) inject.ralvodor$inject("a.(Lcom/ralvodor/activity/ClassWebsiteManageActivity;)Ljava/lang/String;", host);
    }

    public static String getKindergartenId(ClassWebsiteManageActivity host) {
        BLRalvoDorInject inject = $blinject;
        return inject == null ? host.kindergartenId : (String) inject.ralvodor$inject("b.(Lcom/ralvodor/activity/ClassWebsiteManageActivity;)Ljava/lang/String;", host);
    }

    public static String getOpenid(ClassWebsiteManageActivity host) {
        BLRalvoDorInject inject = $blinject;
        return inject == null ? host.openid : (String) inject.ralvodor$inject("c.(Lcom/ralvodor/activity/ClassWebsiteManageActivity;)Ljava/lang/String;", host);
    }

    public static String getAccessToken(ClassWebsiteManageActivity host) {
        BLRalvoDorInject inject = $blinject;
        return inject == null ? host.accessToken : (String) inject.ralvodor$inject("d.(Lcom/ralvodor/activity/ClassWebsiteManageActivity;)Ljava/lang/String;", host);
    }

    public static String getDeviceId(ClassWebsiteManageActivity host) {
        BLRalvoDorInject inject = $blinject;
        // Returns the value from AppUtils2.getVersion, not an identifier of the device.
        return inject == null ? host.deviceId : (String) inject.ralvodor$inject("e.(Lcom/ralvodor/activity/ClassWebsiteManageActivity;)Ljava/lang/String;", host);
    }

    public static Context getContext(ClassWebsiteManageActivity host) {
        BLRalvoDorInject inject = $blinject;
        // Returns the context stored in loadLayout, so the result is null if loadLayout's local
        // body never ran.
        return inject == null ? host.context : (Context) inject.ralvodor$inject("f.(Lcom/ralvodor/activity/ClassWebsiteManageActivity;)Landroid/content/Context;", host);
    }
}
