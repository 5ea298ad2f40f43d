/*
 * Shows a list of habits. Each row has an icon, a name, an optional start label chosen by
 * showItemType, and either a participant count or an arrow, depending on status. The row holder is
 * also the click listener, and bindItem stores the current habit in it, so a click always acts on
 * the habit the row now shows. A click on a status 1 habit opens HabitInfoActivity, and a click on
 * any other opens HabitIntroductActivity. Both pass the check-in id from the callback and send
 * analytics events.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.base.BaseListAdapter;
import com.ralvodor.module.habit.activity.HabitInfoActivity;
import com.ralvodor.module.habit.activity.HabitIntroductActivity;
import com.ralvodor.module.habit.callback.HabitListCallback;
import com.ralvodor.module.habit.model.bean.HabitListParseBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.TextFont;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;

public class HabitListAdapter extends BaseListAdapter {

    private Context context;
    private ArrayList<HabitListParseBean.Habits> habits;
    /**
     * Asked for the check-in id at click time, not at bind time.
     */
    private HabitListCallback listener;

    public HabitListAdapter(Context context, ArrayList<HabitListParseBean.Habits> habits,HabitListCallback listener) {
        this.context = context;
        this.habits = habits;
        this.listener=listener;
    }

    @Override
    public int getCount() {
        return habits.size();
    }

    /**
     * Typed access to the backing list. getItem returns the same object.
     */
    public HabitListParseBean.Habits getHabit(int position) {
        return habits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getHabit(position);
    }

    /**
     * Holds the row views and the habit now bound to them. As the click listener it reads that
     * habit when a click arrives.
     */
    private class HabitItemViewHolder implements View.OnClickListener {
        /**
         * Reassigned on every bind, so a recycled row's clicks follow its new habit.
         */
        public HabitListParseBean.Habits habit;
        private TextView startView;
        private TextView nameView;
        private TextView statusView;
        private RoundedCornerImageView iconView;
        private TextFont arrowView;
        private View lineView;
        private View itemLayout;

        @Override
        public void onClick(View v) {
            Context context=v.getContext();
            // Only the row layout is given this listener, so rel_item is the only case.
            switch (v.getId()) {
                case R.id.rel_item:
                    // Status 1 habits open the detail screen with ids only. Other habits open the
                    // introduction screen with the description URL, the whole habit and its name
                    // as the title.
                    if (habit.status==1) {
                        Intent intent=new Intent(context, HabitInfoActivity.class);
                        intent.putExtra("HABIT_TASKID",habit.taskid);
                        intent.putExtra("checkinid",listener.getCheckinId());
                        intent.putExtra("HABIT_TEMPLATEID",habit.templateid);
                        IntentUtils.startActivity(context,intent);
                        // On this path two events are recorded: this one and the list event after
                        // the if.
                        UmengUtils.onEvent(context, context.getString(R.string.event_habit_Standby_recording));

                    } else {
                        // Putting the habit itself as an extra requires Habits to be Serializable
                        // or Parcelable.
                        Intent intent = new Intent(context,HabitIntroductActivity.class)
                                .putExtra("encoded", false)
                                .putExtra("weburl", habit.desc_url)
                                .putExtra("HABIT_TASK",habit)
                                .putExtra("checkinid",listener.getCheckinId())
                                .putExtra("HABIT_TEMPLATEID",habit.templateid)
                                .putExtra("infotitle",habit.name);
                        context.startActivity(intent);
                    }
                    UmengUtils.onEvent(context, context.getString(R.string.event_habit_list_teacher));
                    break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HabitItemViewHolder holder;
        if (convertView== null) {
            holder = new HabitItemViewHolder();
            convertView = View.inflate(context, R.layout.activity_habit_list_item, null);
            holder.startView = (TextView) convertView.findViewById(R.id.tv_habit_start);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_item_status);
            holder.arrowView = (TextFont) convertView.findViewById(R.id.tv_icon_right_arrow);
            holder.itemLayout = convertView.findViewById(R.id.rel_item);
            holder.lineView = convertView.findViewById(R.id.view_line);
            holder.iconView = (RoundedCornerImageView) convertView.findViewById(R.id.iv_item_icon);
            // The listener is attached once, when the row is inflated. Recycled rows keep it and
            // only their habit field changes.
            holder.itemLayout.setOnClickListener(holder);
            convertView.setTag(holder);
        }else{
            holder= (HabitItemViewHolder) convertView.getTag();
        }

        bindItem(position,holder);
        return convertView;
    }

    private void bindItem(int position, HabitItemViewHolder holder) {
        // Binds the habit to the holder for clicks, then loads the icon, sets the name, and lets
        // updateStatusViews decide the start label and divider.
        HabitListParseBean.Habits habit = getHabit(position);
        // 绑定habit
        holder.habit=habit;
        // 绑定图标
        ImageLoadHelper.loadHead(context,habit.icon,holder.iconView);
        // 绑定名称
        holder.nameView.setText(habit.name);

        updateStatusViews(holder,habit);
        // 绑定参与人数
        if (habit.status==1){
            holder.statusView.setVisibility(View.VISIBLE);
            String joincount = context.getString(R.string.habit_list_habit_parent_count, habit.count);
            holder.statusView.setText(joincount);
            // 绑定箭头
            holder.arrowView.setVisibility(View.GONE);
        }else{
            holder.statusView.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First resets the row: the divider is visible and the start label is hidden, since its later
     * GONE overrides the VISIBLE. Type 1 shows the started label, type 2 shows the not-started
     * label, and type 3 hides the divider. With type 5, the label stays hidden and the divider
     * shows.
     */
    private void updateStatusViews(HabitItemViewHolder holder,HabitListParseBean.Habits habit){
        holder.startView.setVisibility(View.VISIBLE);
        holder.lineView.setVisibility(View.VISIBLE);
        holder.startView.setVisibility(View.GONE);
        switch (habit.showItemType){
            case 1:// 开始
                holder.startView.setText(R.string.habit_list_habit_start);
                holder.startView.setVisibility(View.VISIBLE);
                break;
            case 2:// 未开始
                holder.startView.setText(R.string.habit_list_habit_not_start);
                holder.startView.setVisibility(View.VISIBLE);
                break;
            case 3:
                // INVISIBLE keeps the divider's space in the layout, so row height does not
                // change.
                holder.lineView.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
