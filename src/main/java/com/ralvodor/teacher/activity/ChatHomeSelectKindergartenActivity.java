/*
 * Starts a chat from the kindergarten side, in one of three modes picked by the "selectMode"
 * extra. Modes 0 and 1 list the teacher's kindergartens, using the copy cached in
 * KindergartenDataManager when present or fetching it otherwise; a tap opens the teacher list
 * (mode 0) or the class picker (mode 1). Mode 2 fetches the management contact list, and a tap
 * opens a chat with that contact. All modes share one adapter over the items list, which is
 * cleared and refilled in place, and a lone kindergarten is selected automatically.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.Bean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.event.FinishEvent;
import com.ralvodor.fragment.tab1.KindergartenDataManager;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.parseBean.TeacherGltListParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ChatSelectAdapter;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.UmengEventTracker;

import java.util.ArrayList;
import java.util.List;

public class ChatHomeSelectKindergartenActivity extends FrameBaseActivity {

    private View backButton;
    private TextView titleText;
    private RefreshListView listView;

    private Bean emptyBean;
    private ChatSelectAdapter adapter;
    private ChatSelectAdapter.ItemClickListener clickListener;

    /**
     * 1 : select a class; 2 : select a management contact; otherwise, select a teacher
     */
    private int selectMode;
    /**
     * Read by the teacher and kindergarten listeners; item i of the shown list is
     * kindergartens.get(i), so click positions index straight into it.
     */
    private KindergartenParseBean kindergartenData;
    private TeacherGltListParseBean gltData;

    private List<Object> items = new ArrayList<Object>();

    private HttpCallback gltCallback = new GltCallback();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chathome_select);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        listView = (RefreshListView) findViewById(R.id.list_view);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.chathome_select_kind);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        selectMode = getIntent().getIntExtra("selectMode", 0);
        // Any value other than 1 or 2 falls through to the teacher mode, the same as 0.
        switch (selectMode) {
            case 0:
            default:
                clickListener = new TeacherClickListener();
                break;
            case 1:
                clickListener = new KindergartenClickListener();
                break;
            case 2:
                clickListener = new ContactClickListener();
                break;
        }

        emptyBean = new Bean(1, getString(R.string.empty_text));
        items.add(emptyBean);
        adapter = new ChatSelectAdapter(this, items, clickListener);
        listView.setAdapter(adapter);

        // Mode 2 swaps the title and never loads the kindergarten data, so only
        // ContactClickListener is reachable.
        if (selectMode == 2) {
            titleText.setText(R.string.select_manage_contact);
            RequestParams params = new RequestParams(true);
            HttpManager.getInstance().requestServer3Get(R.string.teacher_user_glt_list, params, gltCallback);
        } else {
            loadKindergartens();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.navi_bar_leftbtn) {
            finish();
        }
    }

    public void onEvent(FinishEvent event) {
        finish();
    }

    /**
     * The cache is used only when it is non-null and not flagged isEmpty. A fetched reply is
     * stored in the cache whatever it parses to, including null, before it is displayed; an empty
     * reply or a failure leaves the placeholder shown.
     */
    private void loadKindergartens() {
        // load data from local, if data exists.
        if (KindergartenDataManager.getInstance().kindergartenBean != null && !KindergartenDataManager.getInstance().kindergartenBean.isEmpty) {
            showKindergartens();
            return;
        }

        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_checkin_v2_list, params, new HttpCallback() {
            @Override
            public void onSuccess(int requestId, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                KindergartenParseBean result = GsonUtil.fromJson(responseString, KindergartenParseBean.class);
                KindergartenDataManager.getInstance().kindergartenBean = result;
                showKindergartens();
            }

            @Override
            public void onFailure(int requestId, Throwable error) {
            }
        });
    }

    private void showKindergartens() {

        // doInBackground only copies the cached bean into kindergartenData; the list building and
        // any listener call happen in onPostExecute on the main thread. The string result is
        // always null.
        new AsyncTask<String, Void, String>() {
            protected String doInBackground(String... args) {
                kindergartenData = KindergartenDataManager.getInstance().kindergartenBean;
                return null;
            }

            protected void onPostExecute(String result) {
                onDataLoaded(result);
            }

            ;

            protected void onDataLoaded(String result) {
                items.clear();
                if (kindergartenData == null || kindergartenData.kindergartens == null || kindergartenData.kindergartens.isEmpty()) {
                    items.add(emptyBean);
                } else {
                    int size = kindergartenData.kindergartens.size();
                    // With one kindergarten, the listener for the current mode runs for position 0
                    // and the screen finishes without listing. For example, mode 1 with one
                    // kindergarten opens the class picker directly, which skips ahead again if
                    // that kindergarten has one class.
                    if ((size == 1) && (clickListener != null)) {
                        clickListener.clickItem(0);
                        finish();
                        return;
                    } else {
                        for (int i = 0; i < size; i++) {
                            KindergartenParseBean.Kindergarten k = kindergartenData.kindergartens.get(i);
                            items.add(k.kindergartenname);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
                .execute();

    }

    /**
     * A null reply or a nonzero errcode leaves the list as it was. Otherwise each entry becomes a
     * ChatUser whose member id is the numeric id turned into a string, so ContactClickListener can
     * cast items back to ChatUser.
     */
    private void showGltList(TeacherGltListParseBean data) {
        if (null == data) return;
        if (0 != data.errcode) return;
        items.clear();
        List<TeacherGltListParseBean.GltListBean> gltList = data.getGlt_list();
        if (gltList == null || gltList.isEmpty()) {
            items.add(emptyBean);
        } else {
            for (TeacherGltListParseBean.GltListBean glt : gltList) {
                ChatUser mUser = new ChatUser();
                mUser.setImid(glt.getImid());
                mUser.setNick(glt.getName());
                mUser.setPhoto(glt.getPhoto());
                mUser.setMemberid(String.valueOf(glt.getId()));
                items.add(mUser);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh(Object... params) {
    }

    private class TeacherClickListener implements ChatSelectAdapter.ItemClickListener {
        @Override
        public void clickItem(int position) {
            if (kindergartenData == null || kindergartenData.kindergartens == null) {
                return;
            }
            KindergartenParseBean.Kindergarten k = kindergartenData.kindergartens.get(position);
            // chatMode records which flow began: 0 here for teachers, 1 in the class flow.
            UmengEventTracker.getInstance().chatMode = 0;
            Intent intent = new Intent(ChatHomeSelectKindergartenActivity.this, AddFromTeacherListAty.class);
            intent.putExtra("kindergartenid", String.valueOf(k.kindergartenid));
            intent.putExtra("checkinid", String.valueOf(k.checkinid));
            intent.putExtra(AppConstants.TYPE_INT_KEY, 6);
            intent.putExtra(AppConstants.MAP_PARAMS_KEY, getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY));
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT", getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
            intent.putExtra(AppConstants.TITLE_PARAM_KEY, k.kindergartenname);
            startActivity(intent);
        }
    }

    private class KindergartenClickListener implements ChatSelectAdapter.ItemClickListener {
        @Override
        public void clickItem(int position) {
            if (kindergartenData == null || kindergartenData.kindergartens == null) {
                return;
            }
            KindergartenParseBean.Kindergarten k = kindergartenData.kindergartens.get(position);
            UmengEventTracker.getInstance().chatMode = 1;
            Intent intent = new Intent(ChatHomeSelectKindergartenActivity.this, ChatHomeSelectClassActivity.class);
            intent.putExtra("Kindergarten", k);
            intent.putExtra(AppConstants.MAP_PARAMS_KEY, getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY));
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT", getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
            startActivity(intent);
            // The contacts event is tracked after the class picker has been started.
            UmengEventTracker.getInstance().trackContacts(ChatHomeSelectKindergartenActivity.this, 5);
        }
    }

    private class ContactClickListener implements ChatSelectAdapter.ItemClickListener {

        @Override
        public void clickItem(int position) {
            // Reads from items rather than gltData, so the position must line up with the ChatUser
            // entries built by showGltList.
            ChatUser user = (ChatUser) items.get(position);
            Intent intent = new Intent();

            // IntentHelper sets the chat target on the intent before the extras are added.
            IntentHelper.setChatTarget(ChatHomeSelectKindergartenActivity.this, intent);

            intent.putExtra("targetid", user.getUserId());
            intent.putExtra("userId", user.getImid());
            intent.putExtra("showName", user.getNick());
            intent.putExtra("toAvatar", user.getPhoto());
            intent.putExtra(AppConstants.MAP_PARAMS_KEY, getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY));
            intent.putExtra("H5_MANAGER_FORWARD_CONTENT", getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
            startActivity(intent);
        }
    }

    /**
     * Only the management-list reply is handled; failures are ignored, which leaves the
     * placeholder shown.
     */
    private class GltCallback extends HttpCallback {

        @Override
        public void onSuccess(int requestId, String responseString) {

            if (requestId == R.string.teacher_user_glt_list) {
                gltData = GsonUtil.fromJson(responseString, TeacherGltListParseBean.class);
                showGltList(gltData);
            }


        }

        @Override
        public void onFailure(int requestId, Throwable error) {

        }
    }

}
