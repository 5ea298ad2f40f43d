/*
 * Shows six monitoring counters taken from the intent's "statistic" extra, laid out in three rows
 * of two labelled values. Every value shows "0" when the extra is missing, and the back button
 * closes the page.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import app.common.util.NetworkUtil;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;

/**
 * 信息监控统计页面
 */
public class InformationMonitoringCountAty extends FrameBaseActivity {

    private TextView titleText;
    private View backButton;
    private View item1Layout;
    private View item2Layout;
    private View item3Layout;
    private TextView auditTodayValue;
    private TextView hideTodayValue;
    private TextView timelineTodayValue;
    private TextView replyTodayValue;
    private TextView hideTotalValue;
    private TextView callValue;
    /**
     * Read from the launching intent in processBiz; it is null when the extra is absent.
     */
    private InformationMonitoringListParseBean.Statistic statistic;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_information_monitoring_count);
    }

    @Override
    protected void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.information_monitoring_count);
        backButton = findViewById(R.id.navi_bar_leftbtn);
        backButton.setVisibility(View.VISIBLE);

        NetworkUtil.setBackText(this, R.string.information_monitoring);

        // All three rows reuse the same child ids, so each lookup is scoped to its row view to
        // reach that row's labels and values.
        item1Layout = findViewById(R.id.item_1);
        ((TextView) item1Layout.findViewById(R.id.tv_item1)).setText(R.string.information_monitoring_count_audit_today);
        ((TextView) item1Layout.findViewById(R.id.tv_item2)).setText(R.string.information_monitoring_count_hide_today);
        auditTodayValue = (TextView) item1Layout.findViewById(R.id.tv_item1_value);
        hideTodayValue = (TextView) item1Layout.findViewById(R.id.tv_item2_value);

        item2Layout = findViewById(R.id.item_2);
        ((TextView) item2Layout.findViewById(R.id.tv_item1)).setText(R.string.information_monitoring_count_audit_timeline);
        ((TextView) item2Layout.findViewById(R.id.tv_item2)).setText(R.string.information_monitoring_count_audit_reply);
        timelineTodayValue = (TextView) item2Layout.findViewById(R.id.tv_item1_value);
        replyTodayValue = (TextView) item2Layout.findViewById(R.id.tv_item2_value);

        item3Layout = findViewById(R.id.item_3);
        ((TextView) item3Layout.findViewById(R.id.tv_item1)).setText(R.string.information_monitoring_count_hide_all);
        ((TextView) item3Layout.findViewById(R.id.tv_item2)).setText(R.string.information_monitoring_count_call);
        ((TextView) item3Layout.findViewById(R.id.tv_item2_unit)).setText(R.string.information_monitoring_unit_times);
        hideTotalValue = (TextView) item3Layout.findViewById(R.id.tv_item1_value);
        callValue = (TextView) item3Layout.findViewById(R.id.tv_item2_value);

    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // A missing extra gives null here, which selects the all-zero branch below.
        statistic = (InformationMonitoringListParseBean.Statistic) getIntent().getSerializableExtra("statistic");
        if (null != statistic) {
            auditTodayValue.setText(statistic.audit_today);
            hideTodayValue.setText(statistic.hide_today);
            timelineTodayValue.setText(statistic.timeline_today);
            replyTodayValue.setText(statistic.reply_today);
            hideTotalValue.setText(statistic.hide_total);
            callValue.setText(statistic.call);
        } else {
            // Without statistics each counter still shows a value rather than an empty field.
            auditTodayValue.setText("0");
            hideTodayValue.setText("0");
            timelineTodayValue.setText("0");
            replyTodayValue.setText("0");
            hideTotalValue.setText("0");
            callValue.setText("0");
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button only closes the page; no result is set.
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            default:
                break;
        }
    }

}
