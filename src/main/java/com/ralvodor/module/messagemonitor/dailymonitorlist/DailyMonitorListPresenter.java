/*
 * Pages through monitor items for one kindergarten id and chatting group, which it reads from the
 * Intent along with a today flag. page starts at 1 and advances after every successful reply.
 * refresh resets it to 1, so the next success replaces the accumulated list instead of appending
 * to it. Each reply hands the view the presenter's own growing list and a flag telling whether
 * paging is over.
 */
package com.ralvodor.module.messagemonitor.dailymonitorlist;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.module.messagemonitor.R;
import com.ralvodor.sharelibrary.bean.messagemonitor.DailyMessageMonitorBean;
import com.ralvodor.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class DailyMonitorListPresenter implements DailyMonitorContract.DailyMonitorPresenter {
    private static final int INITIAL_PAGE = 1;

    private final Context context;
    private final DailyMonitorContract.DailyMonitorView view;
    private final Intent intent;
    private int isToday;
    private DailyMonitorModel model;
    private int kindergartenId;
    private String chattingGroupId;
    private int page = INITIAL_PAGE;
    private int pageSize = 10;
    private List<DailyMessageMonitorBean.ItemsBean> items = new ArrayList<>();

    public DailyMonitorListPresenter(Context context, DailyMonitorContract.DailyMonitorView view, Intent intent) {
        this.context = context;
        this.view = view;
        this.intent = intent;
    }

    @Override
    public void initialize() {
        model = new DailyMonitorModel();
        // A missing extra gives 0 for the id and the today flag, and null for the group id.
        kindergartenId = intent.getIntExtra("INTENT_KINDERGARDEN_ID", 0);
        chattingGroupId = intent.getStringExtra("INTENT_CHATTING_GROUP_ID");
        isToday = intent.getIntExtra("INTENT_MONITOR_ISTODAY", 0);
        loadData();
        // Any nonzero isToday selects the daily title; 0 selects the other title.
        view.setTitle(context.getString(isToday != 0 ? R.string.bm_message_monitor_title_daily : R.string.bm_message_monitor_title_all));
    }

    @Override
    public void loadData() {
        model.loadMonitorList(kindergartenId, chattingGroupId, page, pageSize, isToday, new HttpCallback() {
            @Override
            public void onSuccess(int apiResId, String response) {
                DailyMessageMonitorBean bean = GsonUtil.fromJson(response, DailyMessageMonitorBean.class);
                if (bean != null && bean.isSuccess()) {
                    if (page == INITIAL_PAGE) {
                        items.clear();
                    }
                    if (bean.items != null) {
                        items.addAll(bean.items);
                    }
                }
                // Paging ends when the reply is null, has no items, or has fewer than pageSize
                // (10) items. With 7 items paging ends; with 10, another load is allowed. page
                // advances even when the bean reports failure.
                view.showList(items, bean == null || bean.items == null || bean.items.size() < pageSize);
                page++;
            }

            @Override
            public void onFailure(int apiResId, Throwable e) {
                super.onFailure(apiResId, e);
                // A failure leaves page unchanged, so the next loadData asks for the same page
                // again, and the flag false keeps load-more open.
                view.showList(items, false);
            }
        });
    }


    @Override
    public void refresh() {
        page = INITIAL_PAGE;
        loadData();
    }
}
