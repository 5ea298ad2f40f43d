/*
 * Shows a paged list of insurance configurations under a fixed header row, lets the user pick one,
 * and hands the pick back to the caller as a SelectEvent on the EventBus before closing.
 * processBiz reads a preselected id from the intent, puts the header row into a new adapter, and
 * requests page 1. Load-more increments pageNo and requests the next page; InsuranceListCallback
 * appends rows and marks the one whose id equals the preselected id. pageNo, headerItem and
 * selectedBean are shared between the list listeners, the click handlers and the HTTP callback.
 */
package com.ralvodor.activity;

import android.text.TextUtils;
import android.view.View;

import com.ralvodor.adapter.InsuranceAdapter;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.SelectEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.InsuranceParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.AppLinkHelper;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;

public class SecureRecommendActivity extends FrameBaseActivity {


    private RefreshListView listView;
    private InsuranceAdapter adapter;
    /**
     * Kept in a field so it can be put back at position 0 each time page 1 clears the adapter.
     */
    private InsuranceParseBean.DataBean headerItem;
    /**
     * Compared as text against String.valueOf of each row id, so "12" matches a row whose id is
     * 12.
     */
    private String selectedId;
    private HttpCallback queryCallback = new InsuranceListCallback();
    /**
     * One-based page index: reset to 1 by refresh, incremented by load-more, and stepped back on a
     * failed request.
     */
    private int pageNo = 1;
    private int pageSize = 30;
    /**
     * Currently chosen row; stays null until a click or a matching preselected id, and is posted
     * as is, null included, when the user goes back.
     */
    private InsuranceParseBean.DataBean selectedBean;
    private ViewHelper viewFinder;

    @Override
    public void loadLayout() {
        View rootView = getLayoutInflater().inflate(R.layout.secure_recommend_activity, null);
        viewFinder = ViewHelper.of(rootView);
        setContentView(rootView);
    }

    @Override
    public void findViewById() {
        listView = (RefreshListView) viewFinder.findView(R.id.listview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);

        viewFinder.setText(R.id.title_bar_center_text, getString(R.string.secure_recommend))
                .setText(R.id.right_btn, getString(R.string.secure_about))
                .setVisible(R.id.right_btn, true)
                .setVisible(R.id.navi_bar_leftbtn, true);

    }

    @Override
    public void setListener() {
        viewFinder.setOnClickListener(R.id.right_btn, this)
                .setOnClickListener(R.id.navi_bar_leftbtn, this);


        listView.setRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request is sent; onFailure undoes it so the same page is
                // asked for again.
                pageNo++;
                loadData();
            }
        });

    }


    @Override
    public void processBiz() {
        selectedId = getIntent().getStringExtra(IntentKeys.SELECTED_ID);
        adapter = new InsuranceAdapter(this, new ItemClickHandler());
        // The boolean argument is true only when no id arrived in the intent.
        headerItem = new InsuranceParseBean.DataBean(1, TextUtils.isEmpty(selectedId));
        adapter.add(headerItem);
        listView.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        // The constructor flag is true only for the first page.
        RequestParams params = new RequestParams(pageNo == 1);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        RequestManager.getInstance().get(R.string.teacher_insurance_queryInsuranceConfigList, params, queryCallback);
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                // Going back still reports the current selection, so a preselected row survives a
                // plain back press.
                EventBus.post(new SelectEvent(selectedBean));
                finish();
                break;
            case R.id.right_btn:
                openAboutUrl();
                break;
            default:
                break;
        }
    }

    private void openAboutUrl() {
        TitleBarUtils.openWebView(this, AppUtils2.getValue(this, "about_secure_url"));
    }

    private class ItemClickHandler implements InsuranceAdapter.InsuranceAdapterListener {
        @Override
        public void onSelect(InsuranceParseBean.DataBean dataBean) {
            selectItem(dataBean);
            EventBus.post(new SelectEvent(selectedBean));
            finish();
            LogUtil.info("select " + dataBean);
        }

        @Override
        public void onSelectNone(InsuranceParseBean.DataBean dataBean) {
            selectItem(dataBean);
            EventBus.post(new SelectEvent(selectedBean));
            finish();
            LogUtil.info("selectNone " + dataBean);
        }

        @Override
        public void onClickSecure(InsuranceParseBean.DataBean dataBean) {
            AppLinkHelper.openLink(getApplicationContext(), dataBean.insuranceUrl);
            LogUtil.info("clickSecure " + dataBean);
        }
    }

    /**
     * Clears the flag on the previous row first, so at most one row is marked; dataBean must be
     * non-null since its flag is set directly.
     */
    private void selectItem(InsuranceParseBean.DataBean dataBean) {
        if (selectedBean != null) {
            selectedBean.isSelect = false;
        }
        selectedBean = dataBean;
        selectedBean.isSelect = true;
        adapter.notifyDataSetChanged();
    }


    private class InsuranceListCallback extends HttpCallback {
        @Override
        public void onSuccess(int reqId, String content) {
            // Both indicators are stopped before parsing, so they also end when the body is empty
            // or cannot be parsed.
            listView.stopRefresh();
            listView.stopLoadMore();
            InsuranceParseBean parseBean = JsonUtils.fromJson(content, InsuranceParseBean.class);
            if (parseBean == null || parseBean.data == null) {
                return;
            }
            // Per-add notifications are turned off and a single notifyDataSetChanged runs after
            // the loop.
            adapter.setNotifyOnChange(false);
            // Page 1 replaces the list, re-adding the header first so it stays on top; later pages
            // only append.
            if (pageNo == 1) {
                adapter.clear();
                adapter.add(headerItem);
            }
            for (InsuranceParseBean.DataBean dataBean : parseBean.data) {
                // TextUtils.equals accepts null, so with no preselected id no row is marked.
                if (TextUtils.equals(selectedId, String.valueOf(dataBean.id))) {
                    dataBean.isSelect = true;
                    selectedBean = dataBean;
                }
                adapter.add(dataBean);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(int reqId, Throwable error) {
            listView.stopRefresh();
            listView.stopLoadMore();
            // Page 1 is never rolled back below 1; after a failed page 3 the next load-more asks
            // for page 3 again.
            if (pageNo > 1) {
                pageNo--;
            }
        }
    }


}
