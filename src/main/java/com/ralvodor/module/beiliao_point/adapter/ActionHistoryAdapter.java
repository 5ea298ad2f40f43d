/*
 * List adapter for a points history whose raw list can mix ActionInfo entries and Task entries,
 * filling the same row layout differently for each type. Actions show a name, a date and a signed
 * point change. Tasks show a name, a finish icon once done and a reward with a plus sign. Rows are
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.ralvodor.module.beiliao_point.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.bean.BeiMiaoDetailBean;
import com.ralvodor.bean.BeiMiaoTaskBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.view.TextFont;

import java.util.List;

public class ActionHistoryAdapter extends BaseAdapter {

    /**
     * Opaque ARGB color ints applied to the reward text.
     */
    private int positiveColor = 0xFF333333;
    private int negativeColor = 0xFFFFAC00;
    private int neutralColor = 0xFFB4B5B6;

    private Context context;

    private LayoutInflater inflater;
    /**
     * A raw list because it holds entries of two unrelated types; a null list reports zero rows.
     */
    private List items;

    public ActionHistoryAdapter(Context context, List items) {
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up once per new row; recycled rows reuse the holder
        // kept in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_my_beiliao_everyday_item, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_action);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.finishIcon = (TextFont) convertView.findViewById(R.id.tv_icon_finish);
            holder.rewardView = (TextView) convertView.findViewById(R.id.tv_beimiao_reward);
            holder.divider = convertView.findViewById(com.ralvodor.teacher.R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object item = items.get(position);
        if (item instanceof BeiMiaoDetailBean.ActionInfo) {
            BeiMiaoDetailBean.ActionInfo info = (BeiMiaoDetailBean.ActionInfo) item;
            holder.titleView.setText(info.name);
            // The 1000L factor makes the product a long before it is formatted.
            holder.dateView.setText(DateUtils2.formatDate(info.createTime * 1000L));

            holder.finishIcon.setVisibility(View.GONE);
            // The sign comes from delta and the magnitude from its absolute value; for example,
            // delta -5 gives "-" and "5", delta 3 gives "+" and "3", and both go into the
            // beiliao_point_text5 format.
            String flag = "+";
            if (info.delta < 0) flag = "-";

            String strPoints = Math.abs(info.delta) + "";
            String rewardText = context.getResources().getString(R.string.beiliao_point_text5, flag, strPoints);

            // A negative change is drawn in positiveColor, and any other change is drawn in
            // negativeColor.
            if ("-".equals(flag)) {
                holder.rewardView.setTextColor(positiveColor);
            } else {
                holder.rewardView.setTextColor(negativeColor);
            }
            holder.rewardView.setText(rewardText);
        } else if (item instanceof BeiMiaoTaskBean.Task) {
            BeiMiaoTaskBean.Task task = (BeiMiaoTaskBean.Task) item;
            holder.titleView.setText(task.name);
            holder.dateView.setVisibility(View.GONE);

            // The finish icon shows once the task count reaches its maximum, for example times 3
            // with max_times 3.
            if (task.times >= task.max_times) {
                holder.finishIcon.setVisibility(View.VISIBLE);
            } else {
                holder.finishIcon.setVisibility(View.GONE);
            }

            // Task rewards always carry a plus sign, and a reward of zero is drawn in the neutral
            // gray.
            String flag = "+";
            int points = task.delta;
            String strPoints = points + "";
            String rewardText = context.getResources().getString(R.string.beiliao_point_text5, flag, strPoints);
            holder.rewardView.setText(rewardText);
            if (points == 0) {
                holder.rewardView.setTextColor(neutralColor);
            } else {
                holder.rewardView.setTextColor(negativeColor);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextFont finishIcon;
        public TextView rewardView;
        public View divider;
    }
}
