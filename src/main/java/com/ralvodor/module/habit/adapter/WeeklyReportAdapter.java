/*
 * Shows weekly report cards. Each card shows a kindergarten name, class and baby counts, a week
 * label and a date range, and a grid of task icons. The grid is built in code on every bind: the
 * task count is split into rows of at most four icons, and icons and rows are inflated fresh each
 * time. Icons after the first in a row get a 20dp left margin, and rows after the first get a 10dp
 * top margin.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.WeeklyReportBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtils;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class WeeklyReportAdapter extends BaseAdapter {

    private Context context;
    private List<WeeklyReportBean.WeeklyReport> reports;

    public WeeklyReportAdapter(Context context, List<WeeklyReportBean.WeeklyReport> list) {
        this.context = context;
        this.reports = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero cards.
        return reports != null ? reports.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeeklyReportViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new WeeklyReportViewHolder();
            convertView = View.inflate(context, R.layout.layout_good_habit_weekly_report_item, null);
            viewHolder.habitListLayout = (LinearLayout) convertView.findViewById(R.id.lin_habit_list);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rel_content);
            viewHolder.classCountView = (TextView) convertView.findViewById(R.id.tv_class_num);
            viewHolder.emptyTipView = (TextView) convertView.findViewById(R.id.tv_empty_tip);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.detailView = (TextView) convertView.findViewById(R.id.tv_detail_data);
            viewHolder.habitNameView = (TextView) convertView.findViewById(R.id.tv_habit_name);
            viewHolder.kindergartenView = (TextView) convertView.findViewById(R.id.tv_kname);
            viewHolder.peopleCountView = (TextView) convertView.findViewById(R.id.tv_number_of_people);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WeeklyReportViewHolder) convertView.getTag();
        }
        bindReport(viewHolder, position);
        return convertView;
    }

    private void bindReport(WeeklyReportViewHolder viewHolder, int position) {
        WeeklyReportBean.WeeklyReport report = reports.get(position);
        // When kindergarten is null the name view is not updated, so a recycled card keeps its
        // previous text.
        if (report.kindergarten != null) {
            viewHolder.kindergartenView.setText(report.kindergarten.kindergartenname);
        }
        // Appending an empty string turns the count into text, so the CharSequence setText is used
        // and not the overload that takes a resource id.
        viewHolder.classCountView.setText(report.class_count + "");
        viewHolder.peopleCountView.setText(report.baby_count + "");
        viewHolder.dateView.setText(report.month_week);
        viewHolder.detailView.setText(report.start_end);
        // Clears icon rows from a recycled card before rebuilding. Only one or more tasks produce
        // rows, so with zero tasks the area stays empty.
        viewHolder.habitListLayout.removeAllViews();

        // tasks must not be null.
        int numCount = report.tasks.size();

        if (numCount > 0) {
            // rows of up to 4 icons each
            int parentNum = numCount / 4;
            boolean hasremainder = false;
            // The remainder only matters when there is at least one full row. With fewer than four
            // tasks, the single row holds all of them.
            if (parentNum > 0) {
                int remainderNum = numCount % 4;
                hasremainder = remainderNum > 0 ? true : false;
            }
            parentNum = parentNum > 0 ? parentNum : 1;
            int remainderNum = numCount % 4;
            parentNum = hasremainder ? parentNum + 1 : parentNum;
            LinearLayout.LayoutParams params = null;
            // The icon count for each row: 9 tasks give [4, 4, 1], 8 give [4, 4] and 3 give [3].
            // The single-row case only arises for four or fewer tasks, so it never exceeds four.
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < parentNum; i++) {
                if (parentNum == 1) {
                    list.add(numCount);
                } else if (i == parentNum - 1) {
                    int num = hasremainder ? remainderNum : 4;
                    list.add(num);
                } else {
                    list.add(4);
                }
            }

            for (int i = 0; i < parentNum; i++) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(params);
                int rowNum = list.get(i);
                for (int j = 0; j < rowNum; j++) {
                    View view = View.inflate(context, R.layout.layout_good_habit_icon, null);
                    RoundedCornerImageView icon = (RoundedCornerImageView) view.findViewById(R.id.iv_habit_icon);
                    // The task index is the row times four plus the column, so row 2, column 0
                    // reads task 8.
                    WeeklyReportBean.WeeklyReport.TasksBean tasksBean = report.tasks.get(i * 4 + j);
                    ImageLoadHelper.loadNothingIcon(context, tasksBean.icon, icon);
                    // The first icon in a row is added without a margin. Each later icon gets a
                    // 20dp left margin, converted to pixels.
                    if (j == 0) {
                        linearLayout.addView(view);
                    } else {
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = DensityUtils.dpToPx(context, 20);
                        linearLayout.addView(view, params);
                    }
                }


                // The first row sits flush at the top. Each later row gets a 10dp top margin to
                // space the grid.
                if (i == 0) {
                    viewHolder.habitListLayout.addView(linearLayout);
                } else {
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = DensityUtils.dpToPx(context, 10);
                    viewHolder.habitListLayout.addView(linearLayout, params);
                }

            }

        }
    }

    /**
     * Caches the views of a card. bindReport fills only some of them.
     */
    private class WeeklyReportViewHolder {
        public LinearLayout habitListLayout;
        public RelativeLayout contentLayout;
        public TextView classCountView;
        public TextView peopleCountView;
        public TextView dateView;
        public TextView detailView;
        public TextView habitNameView;
        public TextView kindergartenView;
        public TextView emptyTipView;
    }
}
