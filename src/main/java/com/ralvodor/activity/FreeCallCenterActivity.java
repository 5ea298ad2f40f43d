/*
 * Shows the free-call screen: a header with a round progress bar of used time and a list of
 * teacher and parent contacts, both filled from one query request. processBiz first checks the
 * contacts-read permission on API 23 and up and the stored certified-teacher flag, then attaches
 * the header and posts the query. QueryCallback routes the reply by error code to the contact
 * list, the lucky web page or the update panel. A successful reply also stores the returned call
 * number in the phone's address book. A hang-up event posted on EventBus repeats the query, so the
 * time and the list are redrawn.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.module.freecall.adapter.FreeCallContactAdapter;
import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bean.FreeCallHandUpEvent;
import com.ralvodor.bean.FreeCallQueryBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.ContactUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.RoundProgressBar;
import com.ralvodor.view.TextFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.data.prefs.SharedPrefs;

public class FreeCallCenterActivity extends FrameBaseActivity {
    private RelativeLayout contactEntry;
    private Button historyButton;
    private View backButton;

    private TextFont aboutView;
    private TextView exchangeView;

    private ListView listView;

    private RoundProgressBar progressBar;
    private RelativeLayout emptyLayout;
    private View footerView;
    private View headerView;

    /**
     * Contact groups from the last successful query; showContacts marks them and may merge them in
     * place, so teachers can end up holding the parents too.
     */
    private ArrayList<FreeCallContactBean> parents;
    private ArrayList<FreeCallContactBean> teachers;
    private TextView titleView;

    private RelativeLayout normalLayout;
    private RelativeLayout updateLayout;
    private RoundButton updateButton;
    /**
     * Server error codes that QueryCallback handles itself instead of passing them to
     * HttpErrorHandler: 6004 opens the lucky web page and closes this screen, and 6007 switches
     * the header to the update panel.
     */
    final private int luckyErrorCode = 6004;
    final private int updateErrorCode = 6007;
    /**
     * Set when processBiz stopped for a missing contacts permission; the permission callback
     * re-runs processBiz only while this is true, and clears it first.
     */
    private boolean awaitingPermission;

    /**
     * The progress is drawn before the list, so the header shows the new time even when both
     * contact groups are empty.
     */
    private void applyQueryResult(FreeCallQueryBean bean) {

        int remainingTime = bean.remaining_time;
        int totalTime = bean.total_time;

        parents = bean.parents;
        teachers = bean.teachers;

        updateProgress(totalTime, remainingTime);
        showContacts(teachers, parents);

    }

    private FreeCallContactAdapter adapter;
    /**
     * Adapter data: the merged teacher-then-parent list built by showContacts, or null until the
     * first successful query.
     */
    List<FreeCallContactBean> contacts;

    /**
     * Builds one list with teachers first and parents after. The first item of each group gets
     * showTag, the last loses its divider, and every parent gets isParent. For 2 teachers and 3
     * parents the result has 5 items, with tags at positions 0 and 2 and no divider at 1 and 4.
     * The parents are appended to the incoming teachers list itself, so that list is modified.
     * When both groups are null or empty, an empty ContactList is shown.
     */
    private void showContacts(List<FreeCallContactBean> teachers, List<FreeCallContactBean> parents) {
        contacts = new ContactList(this);

        if (teachers != null && teachers.size() > 0) {
            teachers.get(0).showTag = true;
            teachers.get(teachers.size() - 1).showDivider = false;
        }
        if (parents != null && parents.size() > 0) {
            for (FreeCallContactBean parent : parents) {
                parent.isParent = true;
            }
            parents.get(0).showTag = true;
            parents.get(parents.size() - 1).showDivider = false;
        }

        if (teachers != null && teachers.size() > 0) {
            if (parents != null && parents.size() > 0) {
                teachers.addAll(parents);
            }
            contacts = teachers;
        } else if (parents != null && parents.size() > 0) {
            contacts = parents;
        }

        // A successful reply always swaps the header back from the update panel to the normal
        // panel.
        updateLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);

        adapter = new FreeCallContactAdapter(this, contacts);
        listView.setAdapter(adapter);
    }

    /**
     * The bar shows time used, not time left: max is the total and progress is total minus
     * remaining, so a total of 60 with 45 remaining fills 15 of 60.
     */
    private void updateProgress(int duration, int remainingTime) {
        progressBar.setMax(duration);
        progressBar.setProgress(duration - remainingTime);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_freecall_center);
        // Registers for FreeCallHandUpEvent delivery to onEvent; the matching unregister is in
        // onDestroy.
        EventBus.register(this);
    }

    @Override
    protected void findViewById() {
        // Header and footer are inflated without a parent. The header is only put on the list in
        // processBiz, and the views looked up through headerView below live inside it.
        headerView = getLayoutInflater().inflate(R.layout.activity_freecall_center_top_header, null);
        footerView = getLayoutInflater().inflate(R.layout.activity_freecall_center_empty_tip_foot, null);
        contactEntry = (RelativeLayout) headerView.findViewById(R.id.rel_free_call_contact);
        historyButton = (Button) findViewById(R.id.btn_commit);
        historyButton.setVisibility(View.VISIBLE);

        backButton = findViewById(R.id.navi_bar_leftbtn);
        backButton.setVisibility(View.VISIBLE);

        aboutView = (TextFont) headerView.findViewById(R.id.tv_about_freecall);
        exchangeView = (TextView) headerView.findViewById(R.id.tv_exchange_freecall);


        progressBar = (RoundProgressBar) headerView.findViewById(R.id.free_calll_round_progress);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);

        updateButton = (RoundButton) headerView.findViewById(R.id.btn_update);
        normalLayout = (RelativeLayout) headerView.findViewById(R.id.rel_freecall_top_normal);
        updateLayout = (RelativeLayout) headerView.findViewById(R.id.rel_freecall_top_update);

        emptyLayout = (RelativeLayout) findViewById(R.id.rel_friend_list_empty);

        listView = (ListView) findViewById(R.id.lv_friend);
        View rel_top = findViewById(R.id.rel_top);
        ViewUtils.linkTopBar(rel_top, listView);
        // Runtime permission exists only from API 23. A grant that arrives after processBiz found
        // the permission missing runs processBiz again.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{android.Manifest.permission.READ_CONTACTS};
            // If the grant arrives while awaitingPermission is still false, processBiz has not
            // stopped for the permission, so nothing is re-run here; a denial does nothing.
            PermissionManager.getInstance().requestPermissions(FreeCallCenterActivity.this, mPermissionList, new PermissionCallback() {
                @Override
                public void onGranted() {
                    if (awaitingPermission) {
                        awaitingPermission = false;
                        processBiz();
                    }
                }

                @Override
                public void onDenied(List<String> deniedPermission) {

                }
            });
        }
    }

    @Override
    protected void setListener() {
        historyButton.setOnClickListener(this);
        contactEntry.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            }

        });
        updateButton.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        exchangeView.setOnClickListener(this);

    }

    @Override
    protected void processBiz() {

        final boolean permission = PermissionManager.getInstance().hasPermission(this, "android.permission.READ_CONTACTS");

        // When the permission is missing, the screen stops here with a toast and no query until a
        // later grant re-runs this method.
        if ((Build.VERSION.SDK_INT >= 23) && (!permission)) {

            Toast.makeText(this, "您没有允许该应用读取通讯录的权限", Toast.LENGTH_SHORT).show();
            awaitingPermission = true;

        } else {
            // Only a stored CERTIFIED_TEACHER value above 0 opens the screen; a missing value
            // reads as 0, so the user gets a toast and the activity closes.
            int certified_teacher = SharedPrefs.getInt("CERTIFIED_TEACHER", 0);
            if (certified_teacher > 0) {
                titleView.setText(getString(R.string.freecall_title));
                historyButton.setText(getString(R.string.freecall_history_title));

                // The header is added only on this path, after both checks pass, and with
                // isSelectable false so it does not react as a list item.
                listView.addHeaderView(headerView, null, false);

                requestQuery(false);
            } else {
                ToastUtils.showToast(this, R.string.freecall_no_permission);
                finish();
            }

        }

    }

    private void requestQuery(boolean async) {
        RequestParams params = new RequestParams();
        params.setAsync(async);
        params.setShowLoading(this, true);
        params.setShowError(this, true);
        // The request code is the string resource id itself, which QueryCallback switches on when
        // the reply arrives; loading and error display are turned on for this request.
        RequestManager.getInstance().postRequest(R.string.teacher_freecall_query, params, requestListener);
    }

    private HttpCallback requestListener = new QueryCallback();

    /**
     * Handles only the query's request code; replies with any other code fall through without
     * effect.
     */
    private final class QueryCallback extends HttpCallback {
        @Override
        public void onResponse(int requestCode, String response) {
            switch (requestCode) {
                case R.string.teacher_freecall_query:
                    FreeCallQueryBean bean = JsonUtils.fromJson(response, FreeCallQueryBean.class);
                    // An unparseable reply becomes error -1 with no message and falls through to
                    // HttpErrorHandler.
                    int errcode = bean == null ? -1 : bean.errcode;

                    String errmsg = bean == null ? null : bean.errmsg;
                    if (errcode == 0) {
                        applyQueryResult(bean);
                        // Keep the call number saved in the address book under the app's contact name
                        if (bean.tel != null) {
                            try {
                                String checkContact = ContactUtils.getContactName(FreeCallCenterActivity.this, bean.tel);
                                // Saves when the number has no contact or is stored under another
                                // name; nothing is written when it is already stored under that
                                // exact name.
                                if (checkContact == null) {
                                    ContactUtils.saveContact(FreeCallCenterActivity.this, getString(R.string.freecall_beiliao), bean.tel);
                                } else {
                                    if (!checkContact.equals(getString(R.string.freecall_beiliao))) {
                                        ContactUtils.saveContact(FreeCallCenterActivity.this, getString(R.string.freecall_beiliao), bean.tel);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (errcode == luckyErrorCode) {
                        LogUtil.debug("to lucky page");

                        openLuckyPage();
                    } else if (errcode == updateErrorCode) {
                        // Shows the update panel instead of the normal one and rebinds the list
                        // with whatever contacts the last successful query left.
                        updateLayout.setVisibility(View.VISIBLE);
                        normalLayout.setVisibility(View.GONE);
                        adapter = new FreeCallContactAdapter(FreeCallCenterActivity.this, contacts);
                        listView.setAdapter(adapter);
                    } else {
                        HttpErrorHandler.handleError(FreeCallCenterActivity.this, errcode, errmsg);
                    }
                    break;
            }
        }

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        // Every target except back and update also records a Umeng event after it is opened.
        switch (view.getId()) {
            case R.id.rel_free_call_contact:

                IntentUtils.startActivity(FreeCallCenterActivity.this, new Intent(FreeCallCenterActivity.this, FreeCallPhoneContactActivity.class));

                UmengUtils.onEvent(this, getString(R.string.event_freecall_enter_phone_contact));
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_commit:
                IntentUtils.startActivity(FreeCallCenterActivity.this, new Intent(FreeCallCenterActivity.this, FreeCallHistoryActivity.class));
                UmengUtils.onEvent(FreeCallCenterActivity.this, getString(R.string.event_freecall_enter_history));
                break;
            case R.id.tv_about_freecall:
                ViewUtils.openWebView(FreeCallCenterActivity.this, AppUtils2.getConfigValue(this, "freecall_about_url"), false, false, null, false, false);
                UmengUtils.onEvent(FreeCallCenterActivity.this, getString(R.string.event_freecall_enter_about));
                break;
            case R.id.tv_exchange_freecall:
                Intent intent = new Intent(this, BeiliaoPointActivity.class);
                // Marks the launch with from=freecall for BeiliaoPointActivity.
                intent.putExtra("from", "freecall");
                IntentUtils.startActivity(FreeCallCenterActivity.this, intent);
                com.ralvodor.util.UmengUtils.logEvent(this, getString(R.string.event_mybeimiao_gift_exchange_form_freecall));
                break;
            case R.id.btn_update:

                ViewUtils.openWebView(FreeCallCenterActivity.this, AppUtils2.getConfigValue(this, "freecall_update_url"), false, false, null, false, false);
                break;
        }
    }

    /**
     * Passes the stored access token and openid, the app version, the API server and fixed
     * clientid 1 and platform 2 as page parameters; a missing pref is sent as an empty string. The
     * activity finishes after the web view is opened.
     */
    private void openLuckyPage() {
        HashMap<String, String> webViewParm = new HashMap<String, String>();
        String accesstoken = SharedPrefs.getString("accesstoken", "");
        String openId = SharedPrefs.getString("openid", "");
        String apiServer = AppUtils2.getConfigValue(this, "SERVER_API3");
        String version = AppUtils2.getVersionName(this);

        webViewParm.put("accesstoken", accesstoken);
        webViewParm.put("openid", openId);
        webViewParm.put("version", version);
        webViewParm.put("clientid", "1");
        webViewParm.put("host", apiServer);
        webViewParm.put("platform", "2");

        String lucky_url = getString(R.string.freecall_lucky_url);
        // Only the key names are logged, not their values.
        LogUtil.debug("webViewParm:" + webViewParm.keySet());
        ViewUtils.openWebView(FreeCallCenterActivity.this, lucky_url, false, false, webViewParm, false, false);
        UmengUtils.onEvent(this, getString(R.string.event_freecall_enter_lucky));

        finish();
    }

    /**
     * Called through EventBus when a free call hangs up; it reposts the query so the progress bar
     * and the list show the new remaining time.
     */
    public void onEvent(FreeCallHandUpEvent event) {
        LogUtil.debug("免费电话挂断，刷新免费电话界面数据");
        requestQuery(false);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no hang-up event is delivered to a destroyed
        // activity.
        EventBus.unregister(this);
        super.onDestroy();
    }

}
