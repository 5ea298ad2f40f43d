/*
 * Shows six monitoring counters on a read-only screen, laid out as three rows that each hold two
 * labelled values. The findViewById hook labels each row and caches its value views. processBiz
 * then fills those views from a Statistic parcelable passed in the intent under "statistic", so it
 * must run after findViewById. When no statistic is supplied, every value shows "0". The only
 * input is the back button, which closes the screen.
 */
package com.ralvodor.activity.information_monitoring;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean;
import com.ralvodor.teacher.R;

import app.common.util.NetworkUtil;

/**
 * 信息监控统计
 */
public class InformationMonitoringCountAty extends FrameBaseActivity {
    private TextView titleText;
    private View leftButton;

    /**
     * First row: today's audit count and today's hide count.
     */
    private View auditItem;// 审核
    private TextView auditTodayValue;
    private TextView hideTodayValue;
    /**
     * Second row: today's timeline count and today's reply count.
     */
    private View timelineItem;
    private TextView timelineValue;
    private TextView replyValue;
    /**
     * Third row: the total hide count and the call count, the only value that gets a unit label.
     */
    private View hideItem;// 隐藏
    private TextView hideTotalValue;
    private TextView callValue;

    /**
     * Read from the intent in processBiz. It stays null when the starter passed no "statistic"
     * extra.
     */
    private InformationMonitoringListParseBean.Statistic statistic;

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_information_monitoring_count);
    }

    @Override
    public void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.information_monitoring_count);
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        leftButton.setVisibility(View.VISIBLE);

        NetworkUtil.setBackText(this, R.string.information_monitoring);

        // All three rows reuse the same child ids (tv_item1, tv_item2 and their value views). Each
        // lookup is therefore scoped to its row view, because a lookup on the whole activity would
        // return the first row's match.
        auditItem = findViewById(R.id.item_1);
        TextView auditItemText1 = (TextView) auditItem.findViewById(R.id.tv_item1);
        auditItemText1.setText(R.string.information_monitoring_count_audit_today);
        TextView auditItemText2 = (TextView) auditItem.findViewById(R.id.tv_item2);
        auditItemText2.setText(R.string.information_monitoring_count_hide_today);
        auditTodayValue = (TextView) auditItem.findViewById(R.id.tv_item1_value);
        hideTodayValue = (TextView) auditItem.findViewById(R.id.tv_item2_value);

        timelineItem = findViewById(R.id.item_2);
        TextView timelineItemText1 = (TextView) timelineItem.findViewById(R.id.tv_item1);
        timelineItemText1.setText(R.string.information_monitoring_count_audit_timeline);
        TextView timelineItemText2 = (TextView) timelineItem.findViewById(R.id.tv_item2);
        timelineItemText2.setText(R.string.information_monitoring_count_audit_reply);
        timelineValue = (TextView) timelineItem.findViewById(R.id.tv_item1_value);
        replyValue = (TextView) timelineItem.findViewById(R.id.tv_item2_value);

        hideItem = findViewById(R.id.item_3);
        TextView hideItemText1 = (TextView) hideItem.findViewById(R.id.tv_item1);
        hideItemText1.setText(R.string.information_monitoring_count_hide_all);
        TextView hideItemText2 = (TextView) hideItem.findViewById(R.id.tv_item2);
        hideItemText2.setText(R.string.information_monitoring_count_call);
        // Only this row sets a unit label, marking the call count as a number of times.
        TextView hideItemText2Unit = (TextView) hideItem.findViewById(R.id.tv_item2_unit);
        hideItemText2Unit.setText(R.string.information_monitoring_unit_times);
        hideTotalValue = (TextView) hideItem.findViewById(R.id.tv_item1_value);
        callValue = (TextView) hideItem.findViewById(R.id.tv_item2_value);
    }

    @Override
    public void setListener() {
        leftButton.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        statistic = getIntent().getParcelableExtra("statistic");
        // With no statistic, every field falls back to "0" so no row keeps the layout's default
        // text.
        if (statistic != null) {
            auditTodayValue.setText(statistic.audit_today);
            hideTodayValue.setText(statistic.hide_today);
            timelineValue.setText(statistic.timeline_today);
            replyValue.setText(statistic.reply_today);
            hideTotalValue.setText(statistic.hide_total);
            callValue.setText(statistic.call);
        } else {
            auditTodayValue.setText("0");
            hideTodayValue.setText("0");
            timelineValue.setText("0");
            replyValue.setText("0");
            hideTotalValue.setText("0");
            callValue.setText("0");
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow is the only view registered with this listener.
            case R.id.navi_bar_leftbtn:
                finish();
                break;
        }
    }
}
