/*
 * Shows weekly class rankings. Each row has the class name, a participant count, a circular
 * progress of joined over total, a medal for the first three positions, and a divider under every
 * row but the last. Medals come from the row position, not from any field of the bean, so the list
 * must arrive already sorted.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.WeeklyRankingBean;
import com.ralvodor.teacher.R;
import com.ralvodor.view.Custom.CircleProgressBar;

import java.util.List;

public class WeeklyRankingAdapter extends BaseAdapter {

    private Context context;
    private List<WeeklyRankingBean.RankBean> rankings;

    public WeeklyRankingAdapter(Context context, List<WeeklyRankingBean.RankBean> rankings) {
        this.context = context;
        this.rankings = rankings;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView and getItem are not called for it.
        return rankings != null ? rankings.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankingViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RankingViewHolder();
            convertView = View.inflate(context, R.layout.layout_habit_weekly_rankings_item, null);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_weekly_ranking_item);
            viewHolder.classNameView = (TextView) convertView.findViewById(R.id.tv_class_name);
            viewHolder.participateView = (TextView) convertView.findViewById(R.id.tv_participate_num);
            viewHolder.progressBar = (CircleProgressBar) convertView.findViewById(R.id.progressBar);
            viewHolder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_ranking);
            viewHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RankingViewHolder) convertView.getTag();
        }
        WeeklyRankingBean.RankBean ranking = rankings.get(position);
        viewHolder.classNameView.setText(ranking.classname);
        // String.format uses the default locale. With join_count 7 the text reads 参与7人.
        viewHolder.participateView.setText(String.format("参与%d人", ranking.join_count));
        // The divider is hidden only under the last row.
        viewHolder.bottomLine.setVisibility(position == rankings.size() - 1 ? View.GONE : View.VISIBLE);
        // Positions 0, 1 and 2 get gold, silver and bronze. Every other row hides the icon, which
        // also clears a medal left on a recycled row.
        switch (position) {
            case 0:
                viewHolder.rankIcon.setImageResource(R.drawable.habit_ranking_gold_medal);
                viewHolder.rankIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                viewHolder.rankIcon.setImageResource(R.drawable.habit_ranking_silver_medal);
                viewHolder.rankIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                viewHolder.rankIcon.setImageResource(R.drawable.habit_ranking_bronze_medal);
                viewHolder.rankIcon.setVisibility(View.VISIBLE);
                break;
            default:
                viewHolder.rankIcon.setVisibility(View.GONE);
                break;
        }
        int allnum = ranking.all_count;
        int joinnum = ranking.join_count;
        // For 7 joined of 20, percent is 0.35 and progress is 35. The value is not clamped, so 25
        // of 20 gives 125 against a max of 100.
        if (allnum > 0 && joinnum >= 0) {
            float percent = (float) joinnum / (float) allnum;
            int progress = Math.round(percent * 100);
            viewHolder.progressBar.setMax(100);
            viewHolder.progressBar.setProgress(progress);
        }else {
            viewHolder.progressBar.setMax(100);
            viewHolder.progressBar.setProgress(0);
        }
        return convertView;
    }

    private class RankingViewHolder {
        public RelativeLayout itemLayout;
        public TextView classNameView;
        public TextView participateView;
        public CircleProgressBar progressBar;
        public ImageView rankIcon;
        public View bottomLine;
    }

}
