/*
 * List adapter for past gift exchanges that reuses the reward item layout in a read-only form.
 * Each row shows the gift name, its image and the exchange date in gray, with the point cost
 * hidden and the action label set to a fixed already-exchanged text. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.ralvodor.module.beiliao_point.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ExchangeHistoryBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DateUtils2;
import com.lantemex.ImageLoadHelper;

import java.util.List;

public class ExchangeHistoryAdapter extends BaseAdapter {

    private int grayColor = 0xFFB4B5B6;

    private Context context;

    private LayoutInflater inflater;
    /**
     * A null list reports zero rows.
     */
    private List<ExchangeHistoryBean.ExchangeInfo> exchanges;

    public ExchangeHistoryAdapter(Context context, List<ExchangeHistoryBean.ExchangeInfo> exchanges) {
        super();
        this.context = context;
        this.exchanges = exchanges;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return exchanges != null ? exchanges.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return exchanges == null ? null : exchanges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first use of a row inflates the layout and caches its child views; later uses read
        // the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_beiliao_point_item, null);

            holder.pointView = (TextView) convertView.findViewById(R.id.tv_beiliao_point);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_point_spend);
            holder.exchangeView = (TextView) convertView.findViewById(R.id.tv_exchange);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_gift);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExchangeHistoryBean.ExchangeInfo info = exchanges.get(position);
        // The label and its gray color are set on every bind, so recycled rows always show the
        // exchanged state.
        holder.exchangeView.setText(R.string.beiliao_point_has_exchange);
        holder.exchangeView.setTextColor(grayColor);

        holder.nameView.setText(info.name);
        holder.pointView.setVisibility(View.GONE);
        // The 1000L factor makes the product a long before it is formatted.
        holder.dateView.setText(DateUtils2.formatDate(info.createTime * 1000L));
        holder.dateView.setTextColor(grayColor);
        // The cast to Object selects the loader overload that takes an Object.
        ImageLoadHelper.loadWithLoadingColor(context, (Object) info.image, holder.imageView);

        return convertView;
    }

    private class ViewHolder {
        public TextView pointView;
        public TextView nameView;
        public TextView dateView;
        public TextView exchangeView;
        public ImageView imageView;
    }
}
