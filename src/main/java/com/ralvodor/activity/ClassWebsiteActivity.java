/*
 * Shows a grid of four class-website entries and sends a tap on one of them to another screen or
 * to an in-app web page. processBiz reads the launch intent's extras into fields, builds the item
 * list and attaches it to the grid. The open methods read those fields later, when an item is
 * tapped. processBiz uses titleText and gridView, so findViewById must run before it. Every method
 * first checks the static $blinject hook; when it is set, the call goes to the hook with a method
 * descriptor string and the local body is skipped.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvodor.teacher.adapter.WebsiteAdapter;
import com.ralvodor.bean.WebsiteItem;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.UmengUtils;

import app.data.prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassWebsiteActivity extends FrameBaseActivity {
    /**
     * Static hook shared by all instances. Each method copies it into a local before the null
     * check, so the check and the forwarded call see the same reference.
     */
    public static volatile BLRalvoDorInject $blinject;


    private View leftBtn;
    private TextView titleText;
    private GridView gridView;
    private WebsiteAdapter adapter;
    /**
     * buildItems clears and refills this list and returns it, so the adapter holds this same list
     * instance.
     */
    private List<WebsiteItem> items = new ArrayList<>();

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
            return;
        }
        setContentView(R.layout.activity_classwebsite);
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
        gridView = (GridView) findViewById(R.id.gridview);
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
            return;
        }
        // The back button is made visible and reports its clicks to onClick through this activity.
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
    }

    private int recruit;
    private String kidCard, classNameCard, uniqueId, recruitTitle;
    private HashMap<String, String> recruitMap;
    private String recruitUrl;

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
            return;
        }
        // A missing extra leaves its string field or recruitMap null, and recruit becomes 0.
        // openRecruit passes these values on as they are, and openEcardLook does nothing while
        // uniqueId is null.
        Intent intent = getIntent();
        recruit = intent.getIntExtra("recruit", 0);
        kidCard = intent.getStringExtra("kidcard");
        classNameCard = intent.getStringExtra("classNameCard");
        uniqueId = intent.getStringExtra("unique_id");
        recruitTitle = intent.getStringExtra("recruit_title");
        // This is an unchecked cast: an extra of another serializable type throws
        // ClassCastException here.
        recruitMap = (HashMap<String, String>) intent.getSerializableExtra("recruit_map");
        recruitUrl = intent.getStringExtra("recruit_url");
        titleText.setText(R.string.cls_web_title);
        adapter = new WebsiteAdapter(this, buildItems());
        gridView.setAdapter(adapter);
        // Each side gets one eighteenth of the screen width in pixels. For example, a screen 1080
        // pixels wide gives 60 pixels on the left and on the right, and integer division drops any
        // remainder.
        int padding = getResources().getDisplayMetrics().widthPixels / 18;
        gridView.setPadding(padding, 0, padding, 0);
    }

    private List<WebsiteItem> buildItems() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            return (List<WebsiteItem>) inject.ralvodor$inject("a.()Ljava/util/List;", this);
        }
        // Clearing first keeps repeated calls from adding duplicate entries. The first argument of
        // each item is its position, which onItemClick switches on, so the positions 0 to 3 must
        // stay in step with those cases.
        items.clear();
        items.add(new WebsiteItem(0, "%", R.string.cls_web_manage, R.string.cls_web_manage_info, R.drawable.bg_web_manage));
        items.add(new WebsiteItem(1, "\"", R.string.cls_web_preview, R.string.cls_web_preview_info, R.drawable.bg_web_preview));
        items.add(new WebsiteItem(2, "#", R.string.cls_web_ecard, R.string.cls_web_ecard_info, R.drawable.bg_web_ecard));
        items.add(new WebsiteItem(3, "$", R.string.cls_web_recruit, R.string.cls_web_recruit_info, R.drawable.bg_web_mine));
        return items;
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
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                // The back button is recorded with -1, which keeps it apart from the item
                // positions 0 to 3 that onItemClick records.
                ActionTracker.getInstance().recordClick(this, -1);
                finish();
                break;
            case R.id.lin_container:
                // The tapped item is read from the view's tag stored under the lin_container id. A
                // missing tag gives null, which onItemClick ignores.
                onItemClick((WebsiteItem) v.getTag(R.id.lin_container));
                break;
        }
    }

    private void onItemClick(WebsiteItem item) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/bean/WebsiteItem;)V", this, item);
            return;
        }
        if (item == null) {
            return;
        }
        ActionTracker.getInstance().recordClick(this, item.position);
        // Position 1, the preview entry, goes to openEcardLook, and position 2, the ecard entry,
        // goes to openEcard. Any other position is recorded but opens nothing.
        switch (item.position) {
            case 0:
                Intent intent = new Intent(this, ClassWebsiteManageActivity.class);
                // Only kidCard is passed on, under the key kindergartenid, which the manage screen
                // reads.
                intent.putExtra("kindergartenid", kidCard);
                IntentUtils.startActivity(this, intent);
                break;
            case 1:
                openEcardLook();
                break;
            case 2:
                openEcard();
                break;
            case 3:
                openRecruit();
                break;
        }
    }

    private void openRecruit() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.()V", this);
            return;
        }
        UmengUtils.onEvent(this, getString(R.string.event_teacher_statistics));
        // recruitUrl, recruitMap and recruitTitle come straight from the launch intent's extras,
        // so any of them may be null.
        TitleBarUtils.openWebPage(this, recruitUrl, false, true, recruitMap, recruitTitle);
    }

    private void openMashup(String kid) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Ljava/lang/String;)V", this, kid);
            return;
        }

        String host = AppUtils2.getValue(this, "MASHUP_HOST");
        String openid = SharedPrefs.getString("openid", "");
        String accesstoken = SharedPrefs.getString("accesstoken", "");
        String format = "%s?openid=%s&accesstoken=%s&clientid=%s&kid=%s";
        String url = String.format(format, host, openid, accesstoken, "1", kid);

        HashMap<String, String> emap = new HashMap<String, String>();
        emap.put("accesstoken", accesstoken);
        emap.put("openid", openid);
        emap.put("kid", kidCard);

        TitleBarUtils.openWebPage(this, url, false, true, emap);
    }


    /**
     * 电子名片
     */
    private void openEcard() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("c.()V", this);
            return;
        }
        // The activity's own launch intent is retargeted, not rebuilt, so every extra it received
        // reaches ElectronicCardActivity.
        Intent intent = getIntent();
        intent.setClass(this, ElectronicCardActivity.class);
        IntentUtils.startActivity(this, intent);
    }

    private void openEcardManager(String kid) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Ljava/lang/String;)V", this, kid);
            return;
        }

        String host = AppUtils2.getValue(this, "REQUEST_ECARD_MANAGER");
        String openid = SharedPrefs.getString("openid", "");
        String accesstoken = SharedPrefs.getString("accesstoken", "");

        String format = "%s?kid=%s&openid=%s&accesstoken=%s";
        String url = String.format(format, host, kid, openid, accesstoken);

        HashMap<String, String> emap = new HashMap<String, String>();
        emap.put("accesstoken", accesstoken);
        emap.put("openid", openid);
        emap.put("kid", kid);
        TitleBarUtils.openWebPage(this, url, false, true, emap);
    }


    private void openEcardLook() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("d.()V", this);
            return;
        }
        // Without unique_id the tap does nothing. Otherwise the id is appended directly to the
        // host value, with no separator added.
        if (uniqueId != null) {
            String host = AppUtils2.getValue(this, "REQUEST_ECARD_LOOK");
            String url = host + uniqueId;
            HashMap<String, String> emap = new HashMap<String, String>();
            TitleBarUtils.openWebPage(this, url, false, false, emap);
        }
    }

}
