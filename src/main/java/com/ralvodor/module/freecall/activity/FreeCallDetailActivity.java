/*
 * Shows one contact's free-call history and lets the user call that contact again. processBiz
 * reads the contact from the "FREE_CALL_DETAIL" extra, fills the name and number, sets up an
 * auto-loading list and fetches the first page. Pages of pageSize records are requested by offset,
 * and every reply is handled by DetailResponseListener, which appends records to the shared list
 * until the server's total is reached. The call button does the same number checks as the contact
 * list before opening FreeCallActivity.
 */
package com.ralvodor.module.freecall.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.FreeCallContactBean;
import com.ralvodor.bean.FreeCallDetail;
import com.ralvodor.bean.FreeCallDetailBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.freecall.adapter.FreeCallDetailAdapter;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.AppUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.RoundButton;

import java.util.ArrayList;
import java.util.List;

public class FreeCallDetailActivity extends FrameBaseActivity {

    private View backButton;
    private TextView titleText;
    private TextView nameText;
    private TextView phoneText;
    private RoundButton callButton;
    private RefreshListView recordsList;
    private FreeCallDetailAdapter recordsAdapter;
    /**
     * Records requested per page.
     */
    private final int pageSize = 10;
    /**
     * Server-reported total, compared with the loaded count to stop auto-loading.
     */
    private int totalCount = 0;
    private FreeCallContactBean contact;
    /**
     * Backing list shared with the adapter; pages are appended to it, never replaced.
     */
    private List<FreeCallDetail> records = new ArrayList<FreeCallDetail>();
    private HttpCallback responseListener = new DetailResponseListener();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_freecall_detail);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        backButton.setVisibility(View.VISIBLE);
        callButton = (RoundButton) findViewById(R.id.btn_call);
        titleText = (TextView) findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
        nameText = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone_num);
        titleText.setText(R.string.freecall_history_detail);
        recordsList = (RefreshListView) findViewById(R.id.lv_freecall_detail);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // The extra must be a non-null FreeCallContactBean; its fields feed both the header and
        // every request.
        contact = (FreeCallContactBean) getIntent().getSerializableExtra("FREE_CALL_DETAIL");
        nameText.setText(contact.name);
        phoneText.setText(contact.mobile);
        initRecordList();
        loadRecords(0, pageSize, false);
    }

    /**
     * 初始化通话记录列表
     */
    private void initRecordList() {
        // 加载 adapter
        recordsAdapter = new FreeCallDetailAdapter(this, records);
        recordsList.setPullRefreshEnable(false);
        recordsList.setAutoLoadEnable(true);
        // Hidden until the first non-empty page arrives.
        recordsList.setVisibility(View.GONE);
        recordsList.setAdapter(recordsAdapter);
        recordsList.setRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onLoadMore() {
                if (records != null) {
                    // The loaded count is the next offset: after 10 records the request asks
                    // from=10, size=10.
                    loadRecords(records.size(), pageSize, false);
                }
            }

            @Override
            public void onRefresh() {
            }
        });
    }

    /**
     * 加载通话记录
     */
    private void loadRecords(int from, int size, boolean viewBusy) {
        // viewBusy, loading and error displays are switched per request; errors are passed to
        // HttpErrorHandler instead.
        RequestParams mParams = new RequestParams();
        mParams.setViewBusy(viewBusy);
        mParams.setShowLoading(this, false);
        mParams.setShowError(this, false);
        mParams.put("called_id", contact.memberid);
        mParams.put("mobile", contact.mobile);
        mParams.put("size", size);
        mParams.put("from", from);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_freecall_detail, mParams, responseListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_call:
                String curUserMobile = SharedPrefs.getString("mobile", "");
                if (ViewUtils.isMobile(curUserMobile)) {
                    String contactMobile = contact.mobile;
                    if (ViewUtils.isMobile(contactMobile)) {
                        Intent intent = new Intent();
                        intent.putExtra("FREE_CALL_ACTION", contact);
                        intent.setClass(this, FreeCallActivity.class);
                        IntentUtils.startActivity(this, intent);
                    } else {
                        ToastUtils.show(R.string.freecall_illegal_mobile);
                    }
                } else {
                    ToastUtils.show(R.string.freecall_illegal_user_mobile);
                }
                break;
        }
    }

    private void onRecordsLoaded(FreeCallDetailBean bean) {
        // A total of 0 leaves the list hidden and the stored total unchanged.
        if (bean.total == 0) {
            return;
        }
        totalCount = bean.total;
        if (bean.records != null) {
            records.addAll(bean.records);
            if (recordsAdapter != null) {
                recordsAdapter.notifyDataSetChanged();
                recordsList.setVisibility(View.VISIBLE);
            }
            if (recordsAdapter != null) {
                // Auto-loading stops once the count matches the total; with a total of 23, pages
                // of 10, 10 and 3 reach 23 on the third reply.
                recordsList.setLoadFinished(totalCount == records.size());
            }
        }
    }

    private class DetailResponseListener extends HttpCallback {

        @Override
        public void onSuccess(int requestId, String result) {
            if (requestId == R.string.teacher_freecall_detail) {
                FreeCallDetailBean bean = GsonUtil.fromJson(result, FreeCallDetailBean.class);
                // An unparseable reply is treated as error code -1 with no message.
                int errcode = bean == null ? -1 : bean.errcode;
                String errmsg = bean == null ? null : bean.errmsg;
                if (errcode == 0) {
                    onRecordsLoaded(bean);
                } else {
                    HttpErrorHandler.handle(getApplication(), errcode, errmsg);
                }
            }
        }
    }

    @Override
    public void refresh(Object... object) {

    }
}
