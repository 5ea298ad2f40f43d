/*
 * Shows a call history as a list of rows, each giving the day a call started and how long it
 * lasted, worked out from start and end times stored as numeric strings. Rows are bound through a
 * view holder. Every row is disabled, so the list is for display only.
 */
package com.ralvodor.module.freecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.bean.FreeCallDetail;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DateUtils2;

import java.util.List;

public class FreeCallDetailAdapter extends BaseAdapter{

    private List<FreeCallDetail> details;

    private Context context;
    private LayoutInflater inflater;

    public FreeCallDetailAdapter(Context context, List<FreeCallDetail> details) {
        this.context  = context;
        // Held by reference; a null list shows as empty.
        this.details  = details;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailViewHolder holder;
        if (convertView == null) {
            holder = new DetailViewHolder();
            convertView = inflater.inflate(R.layout.free_call_detail_item, null);
            holder.dayView = (TextView) convertView.findViewById(R.id.tv_call_day);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_call_time);
            holder.lineView = convertView.findViewById(R.id.lineBottom);

            convertView.setTag(holder);

        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        FreeCallDetail detail = details.get(position);

        String durationStr;
        // Both times are parsed as longs and passed to DateUtils2, end first and then start, for
        // the duration; the day is formatted from the start time alone.
        try {
            durationStr = DateUtils2.duration(Long.parseLong(detail.endtime), Long.parseLong(detail.starttime));
            String dayStr = DateUtils2.formatDate(Long.parseLong(detail.starttime));

            holder.dayView.setText(dayStr);
            holder.timeView.setText(durationStr);
        } catch (Exception e) {
            e.printStackTrace();
            holder.dayView.setText("");
            holder.timeView.setText("");
        }

        return convertView;
    }

    /**
     * Returning false here and in isEnabled makes no row selectable or clickable, so item taps are
     * never reported.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private class DetailViewHolder {
        TextView dayView;
        TextView timeView;
        View lineView;
    }
}
