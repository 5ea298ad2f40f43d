/*
 * Shows a list of the babies for a check-in, fetched from the server, and returns the one the user
 * taps. processBiz sets up the adapter, starts with the empty tip showing, then requests the list.
 * The static onBabysLoaded entry forwards a response to showBabys, which fills the shared babys
 * list and switches between list and tip. A tap on a view with id tv_name returns that view's Baby
 * tag under result 999 and closes the screen.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;

import com.ralvodor.adapter.BabySelectAdapter;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.TeacherBabysParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;

/**
 * 家长信息-选择宝宝
 */
public class AddParentBabySelectAct extends FrameBaseActivity {
    /**
     * Static hook. When it is set, each method forwards its call to it and skips its own body.
     */
    public static volatile BLRalvoDorInject $blinject;

    private String checkinId;
    private View leftBtn;
    private TextView titleText;
    private RefreshListView babyList;
    private BabySelectAdapter babyAdapter;
    private View emptyViewTip;
    /**
     * The list is backed by one ArrayList owned by the activity. The adapter is given this same
     * list, so showBabys changes it in place and then notifies.
     */
    private ArrayList<TeacherBabysParseBean.Baby> babys = new ArrayList<TeacherBabysParseBean.Baby>();

    /**
     * Hands the loaded list to the given activity.
     */
    public static void onBabysLoaded(AddParentBabySelectAct act, TeacherBabysParseBean bean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/activity/AddParentBabySelectAct;Lcom/ralvodor/parseBean/TeacherBabysParseBean;)V",
                    act, bean);
        } else {
            // Static so that a callback holding the activity can deliver the parsed bean without
            // reaching the private showBabys directly.
            act.showBabys(bean);
        }
    }

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
        } else {
            setContentView(R.layout.activity_add_parent_baby_list);
        }
    }

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
            return;
        }

        leftBtn = this.findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) this.findViewById(R.id.title_bar_center_text);
        babyList = (RefreshListView) this.findViewById(R.id.baby_list);

        emptyViewTip = this.findViewById(R.id.empty_view_tip_text);
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
        } else {
            leftBtn.setOnClickListener(this);
        }
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
            return;
        }

        // Pull-to-refresh and load-more are both disabled, so the one request made at start is the
        // only load.
        babyList.setPullRefreshEnable(false);
        babyList.setPullLoadEnable(false);

        leftBtn.setVisibility(View.VISIBLE);
        titleText.setText(R.string.add_baby_select);
        // The activity is passed to the adapter alongside the list. onClick expects tapped tv_name
        // views to carry their Baby as the view tag.
        babyAdapter = new BabySelectAdapter(this, babys, this);

        babyList.setAdapter(babyAdapter);

        checkinId = getIntent().getStringExtra("checkinid");

        // The name typed on the previous screen is handed to the adapter as the current selection.
        babyAdapter.setSelectName(getIntent().getStringExtra("selectName"));

        // The tip stays visible until a successful, non-empty response arrives.
        showEmptyState(true);

        requestBabys();
    }

    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
        }
    }

    private void showEmptyState(boolean isEmpty) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Z)V", this, new Boolean(isEmpty));
        } else if (isEmpty) {

            // Exactly one of the list and the empty tip is visible at a time.
            babyList.setVisibility(View.GONE);
            emptyViewTip.setVisibility(View.VISIBLE);

        } else {

            babyList.setVisibility(View.VISIBLE);
            emptyViewTip.setVisibility(View.GONE);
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

                finish();
                break;

            case R.id.tv_name:

                TeacherBabysParseBean.Baby child = (TeacherBabysParseBean.Baby) v.getTag();
                // The chosen Baby is returned as a Serializable extra under the key "Baby", which
                // AddParentActivity reads back.
                setResult(999, new Intent().putExtra("Baby", child));
                finish();
                break;

            default:
                break;
        }

    }

    private void requestBabys() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.()V", this);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("checkinid", checkinId);
        // Missing stored credentials are sent as empty strings rather than left out.
        params.put("openid", SharedPrefs.getString("openid", ""));
        params.put("accesstoken", SharedPrefs.getString("accesstoken", ""));
        params.put("clientid", "1");

        // The URL is a base value read through AppUtils2 under "SERVER_API3" followed by the path
        // from the string resource. The same resource id is then passed as the request code.
        String serverUrl = AppUtils2.getValue(this, "SERVER_API3") + getString(R.string.teacher_class_babys);

        RequestManager.getInstance().requestUrl(serverUrl, R.string.teacher_class_babys, params, new BabyListCallback(this));

    }

    private void showBabys(TeacherBabysParseBean resultBean) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/TeacherBabysParseBean;)V", this, resultBean);
        } else if (resultBean != null && resultBean.errcode == 0 && resultBean.babys != null) {

            babys.clear();
            babys.addAll(resultBean.babys);
            showEmptyState(babys.isEmpty());
            babyAdapter.notifyDataSetChanged();

        }

    }
}
