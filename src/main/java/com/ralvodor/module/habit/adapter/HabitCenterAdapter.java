/*
 * Lists habits in the habit management center, each row showing the name, the participating class
 * count and an icon, and a tap opens that habit's weekly ranking. Each row's holder is its own
 * click listener. The bound habit is stored on the row layout under its view id, so a recycled row
 * opens the habit it currently shows. The kindergarten id is read at click time, so
 * setKindergartenId changes where later taps lead.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.GoodHaabitCenterBean;
import com.ralvodor.module.habit.activity.WeeklyRankingActivity;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.UmengUtils;
import com.lantemex.ImageLoadHelper;

import java.util.List;

/**
 * 描述：习惯管理中心的适配器
 *
 */
public class HabitCenterAdapter extends BaseAdapter {

    private Context context;
    private List<GoodHaabitCenterBean.HabitBean> habits;
    private String kindergartenId;  //进入周排名需要使用的参数

    public HabitCenterAdapter(Context context, List<GoodHaabitCenterBean.HabitBean> habits, String kindergartenId) {
        this.context = context;
        this.habits = habits;
        this.kindergartenId = kindergartenId;
    }

    public String getKindergartenId() {
        return kindergartenId;
    }

    public void setKindergartenId(String kindergartenId) {
        this.kindergartenId = kindergartenId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return habits != null ? habits.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return habits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        HabitViewHolder holder = null;

        if(convertView == null){
            holder = new HabitViewHolder();
            convertView = View.inflate(context, R.layout.layout_good_habit_center_item, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_good_habit_center_item);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_habit_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_participate_class_num);
            holder.iconView = (RoundedCornerImageView) convertView.findViewById(R.id.iv_habit_icon);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);

            // The listener is attached once, when the row is inflated; the data it needs travels
            // through the tag set below.
            holder.itemLayout.setOnClickListener(holder);

            convertView.setTag(holder);
        }else{
            holder = (HabitViewHolder) convertView.getTag();
        }

        // The tag is refreshed on every bind so it matches the position being shown.
        holder.itemLayout.setTag(R.id.rel_good_habit_center_item, habits.get(position));

        GoodHaabitCenterBean.HabitBean habit = habits.get(position);
        holder.nameView.setText(habit.name);
        holder.countView.setText(habit.count + "个班级参与");
        ImageLoadHelper.loadNothingIcon(context, habit.icon,holder.iconView);

        // 最后一项不显示分割线
        holder.bottomLine.setVisibility(position == habits.size() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * 描述：ViewHolder
     *
     */
    private class HabitViewHolder implements View.OnClickListener{
        public TextView nameView, countView;
        public RoundedCornerImageView iconView;
        public RelativeLayout itemLayout;
        public View bottomLine;

        @Override
        public void onClick(View v) {
            // Only the row layout registers this listener, so its id is the one case handled.
            switch(v.getId()){
                case R.id.rel_good_habit_center_item:
                    GoodHaabitCenterBean.HabitBean habit = (GoodHaabitCenterBean.HabitBean) v.getTag(R.id.rel_good_habit_center_item);
                    Intent intent = new Intent(context, WeeklyRankingActivity.class);
                    intent.putExtra("kindergartenid", kindergartenId);
                    // The template id arrives as a string and is passed to the ranking screen as
                    // an int through ColorUtils.parseInt.
                    intent.putExtra("templateid", ColorUtils.parseInt(habit.templateid));
                    IntentUtils.startActivity(context,intent);
                    // An analytics event is recorded after the ranking screen is started.
                    UmengUtils.onEvent(context, context.getString(R.string.event_habit_list_admin));
                    break;
            }
        }
    }
}
