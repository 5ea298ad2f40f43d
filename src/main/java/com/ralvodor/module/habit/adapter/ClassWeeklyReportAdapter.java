/*
 * Binds each class weekly report to a list row. A row shows class and kindergarten names, the
 * participation count, a week label, a 0–100 progress ring, habit icons laid out in rows of up to
 * four, and baby photos in a grid. getView reuses rows through the ViewHolder tag, and bindView
 * rebinds the row, clearing the habit rows first because recycled rows keep their earlier views.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.ClassWeeklyReportBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.view.Custom.CircleProgressBar;
import com.ralvodor.view.Custom.HabitHeadGridView;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：班级周报
 * 
 */
public class ClassWeeklyReportAdapter extends BaseAdapter {

    private Context context;
    private List<ClassWeeklyReportBean.ClassWeeklyReport> reports;

    public ClassWeeklyReportAdapter(Context context, List<ClassWeeklyReportBean.ClassWeeklyReport> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;

        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_good_habit_class_weekly_report_item, null);
            holder.habitListLayout = (LinearLayout) convertView.findViewById(R.id.lin_habit_list);
            // The content layout and progress bar ids come from the wallet module's R class.
            holder.contentLayout = (RelativeLayout) convertView.findViewById(com.ralvodor.wallet.R.id.rel_content);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.classNameView = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.kindergartenNameView = (TextView) convertView.findViewById(R.id.tv_kname);
            holder.emptyTipView = (TextView) convertView.findViewById(R.id.tv_empty_tip);
            holder.participationNumView = (TextView)convertView.findViewById(R.id.tv_participation_num);
            holder.gridView = (HabitHeadGridView)convertView.findViewById(R.id.grid_view);
            holder.progressBar = (CircleProgressBar)convertView.findViewById(com.ralvodor.wallet.R.id.progressBar);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        bindView(holder, position);

        return convertView;
    }

    private void bindView(ViewHolder holder, int position){
        ClassWeeklyReportBean.ClassWeeklyReport report = reports.get(position);

        if(report.classInfo != null){
            holder.kindergartenNameView.setText(report.classInfo.kindergartenname);
            holder.classNameView.setText(report.classInfo.classname);
        }
        holder.participationNumView.setText(context.getString(R.string.weekly_good_habit_participation_num, report.done_count));
        holder.dateView.setText(report.month_week);

        // Progress is joined over all, floored to a whole percent and raised to at least 1 when
        // anyone joined. For example, 3 of 4 gives 75, while 1 of 150 gives 0.67, which floors to
        // 0 and is then raised to 1. Zero joined or no total gives 0.
        int total = report.all_count;
        int finish = report.join_count;
        if(total > 0 && finish >= 0){
            if(finish == 0){
                finish = 0;
            }else{
                finish = (int)(Math.floor((float)finish/total * 100));
                if(finish < 1){
                    finish = 1;
                }
            }
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(finish);
        }else{
            holder.progressBar.setMax(100);
            holder.progressBar.setProgress(0);
        }

        // Recycled rows still hold earlier habit rows, so those rows are cleared before
        // rebuilding.
        holder.habitListLayout.removeAllViews();
        int taskSize = report.tasks.size();
        // Icon rows are built only when there are at least two tasks.
        if(taskSize > 1){
            //最多4列
            int lineCount = taskSize / 4;
            // Row counts: 3 tasks give no full row, so one row of 3; 6 tasks give one full row
            // plus a remainder of 2, so rows of 4 and 2; 8 tasks give two rows of 4 with no
            // remainder.
            boolean hasRemain = (lineCount > 0 && (taskSize % 4) > 0) ? true : false;
            if(lineCount <= 0){
                lineCount = 1;
            }
            int remainNum = taskSize % 4;
            if(hasRemain){
                lineCount++;
            }
            int line = 0;   //当前行
            ArrayList<Integer> habitNums = new ArrayList<Integer>();
            for(; line < lineCount; line++){
                // A single row holds all tasks, which is at most 4, since larger counts make at
                // least one full row plus a second.
                if(lineCount == 1){
                    habitNums.add(taskSize);
                }else{
                    if(line == lineCount - 1){
                        habitNums.add(hasRemain?remainNum:4);
                    }else{
                        habitNums.add(4);
                    }
                }
            }

            for(line = 0; line < lineCount; line++){
                //行
                LinearLayout itemLayout = new LinearLayout(context);
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemLayout.setLayoutParams(params);

                int habitNum = habitNums.get(line);
                for(int now = 0; now < habitNum; now++){
                    //列
                    View view = View.inflate(context, R.layout.layout_good_habit_icon, null);
                    RoundedCornerImageView imageView = (RoundedCornerImageView)view.findViewById(R.id.iv_habit_icon);
                    // The task index is line*4+now; for example, the third icon of the second row
                    // reads task 6.
                    ClassWeeklyReportBean.ClassWeeklyReport.TasksBean taskBean = report.tasks.get((line*4+now));
                    ImageLoadHelper.loadNothingIcon(context, taskBean.icon, imageView);

                    // Icons after the first get a 20 dp left margin, and rows after the first get
                    // a 10 dp top margin.
                    if(now == 0){
                        itemLayout.addView(view);
                    }else{
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.leftMargin = DensityUtils.dp2px(context, 20);
                        itemLayout.addView(view, lp);
                    }
                }

                if(line == 0){
                    holder.habitListLayout.addView(itemLayout);
                }else{
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = DensityUtils.dp2px(context,10);
                    holder.habitListLayout.addView(itemLayout, lp);
                }
            }
        }


        // Each baby's photo URL, in list order, feeds the head grid.
        ArrayList<String> urls = new ArrayList<>();
        for(ClassWeeklyReportBean.ClassWeeklyReport.BabysBean babysBean : report.babys){
            urls.add(babysBean.photo);
        }
        holder.gridView.setImageUrls(urls);
    }

    /**
     * 描述：ViewHolder
     *
     */
    private class ViewHolder{
        public TextView dateView, classNameView, kindergartenNameView, emptyTipView, participationNumView;
        public LinearLayout habitListLayout;
        public RelativeLayout contentLayout;
        public HabitHeadGridView gridView;
        public CircleProgressBar progressBar;
    }
}
