/*
 * Lists past habit task reports as rows titled with the report title plus a fixed suffix, and
 * opens the report detail on tap. Check-in and template ids come from the shared
 * HabitPastRecordListener, while task and report ids come from the tapped record. Each holder
 * records its current position on every bind, so its click handler reads the right record after
 * recycling.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.HabitHistoryReportBean;
import com.ralvodor.module.habit.activity.HabitHistoryReportDetailActivity;
import com.ralvodor.module.habit.listener.HabitPastRecordListener;
import com.ralvodor.teacher.R;
import com.ralvodor.util.UmengUtils;

import java.util.ArrayList;

public class HabitHistoryReportAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HabitHistoryReportBean.HabitHistoryReportRecordBean> records;
    /**
     * Supplies checkinId and templateId for every detail request; both are read at click time.
     */
    HabitPastRecordListener habitInfo;

    public HabitHistoryReportAdapter(Context context, HabitPastRecordListener habitInfo,
                                     ArrayList<HabitHistoryReportBean.HabitHistoryReportRecordBean> records) {
        this.context = context;
        this.records = records;
        this.habitInfo = habitInfo;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        HistoryViewHolder holder = null;

        if(convertView == null){
            holder = new HistoryViewHolder();
            convertView = View.inflate(context, R.layout.layout_habit_history_report_item, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.hhrt_rl_item);
            holder.contentView = (TextView) convertView.findViewById(R.id.hhrt_tv_content);
            holder.lineView = convertView.findViewById(R.id.hhrt_lineview);
            // The holder listens for clicks on its row layout, attached once at inflation.
            holder.itemLayout.setOnClickListener(holder);
            holder.topView = convertView.findViewById(com.ralvodor.wallet.R.id.view_top);

            convertView.setTag(holder);
        }else{
            holder = (HistoryViewHolder) convertView.getTag();
        }

        // The position must be refreshed before binding, because a recycled holder still carries
        // the previous row's index.
        holder.setPosition(position);
        bindView(holder, position);

        return convertView;
    }

    private void bindView(HistoryViewHolder holder, int position){
        HabitHistoryReportBean.HabitHistoryReportRecordBean record = records.get(position);

        holder.contentView.setText(record.title + "任务完成报告");

        /**
         * 不是最后一项且不止一项时 显示分割线
         */
        if (records.size() - 1 == position || records.size() == 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        // Only the first row shows the top view.
        if(position == 0){
            holder.topView.setVisibility(View.VISIBLE);
        }else{
            holder.topView.setVisibility(View.GONE);
        }

    }

    /**
     * 描述：ViewHolder
     *
     */
    private class HistoryViewHolder implements View.OnClickListener{
        public RelativeLayout itemLayout;
        public TextView contentView;
        public View lineView;
        public View topView;
        int position;

        public void setPosition(int position){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.hhrt_rl_item:
                    // The record is looked up by the stored position in the current list, so the
                    // list must still hold that index when the row is tapped.
                    HabitHistoryReportBean.HabitHistoryReportRecordBean bean = records.get(position) ;
                    Intent intent = new Intent(context, HabitHistoryReportDetailActivity.class);
                    intent.putExtra("checkinid", habitInfo.checkinId);
                    intent.putExtra("HABIT_TEMPLATEID",habitInfo.templateId);
                    intent.putExtra("HABIT_TASKID", bean.taskid);
                    intent.putExtra("HABIT_RECORDID", bean.reportid);
                    context.startActivity(intent);
                    // An analytics event is recorded after the detail screen is started.
                    UmengUtils.onEvent(context, context.getString(R.string.event_habit_history_Details));
                    break;
            }
        }
    }
}
