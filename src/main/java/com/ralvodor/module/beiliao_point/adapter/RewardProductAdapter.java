/*
 * List adapter for products that can be bought with points. Each row shows a name, a cost and an
 * image, plus an exchange button that shares one click listener supplied by the caller. The row's
 * product is stored on the button under the tv_exchange id key, so that listener can tell which
 * product was tapped. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.ralvodor.module.beiliao_point.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.teacher.R;
import com.lantemex.ImageLoadHelper;

import java.util.List;

public class RewardProductAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;
    private List<RewardProductBean.ProductInfo> products;
    /**
     * One listener serves every row's exchange button, so it has to read the product from the
     * button's tag keyed by R.id.tv_exchange.
     */
    private View.OnClickListener clickListener;

    public RewardProductAdapter(Context context, List<RewardProductBean.ProductInfo> products, View.OnClickListener clickListener) {
        super();
        this.context = context;
        this.clickListener = clickListener;
        this.products = products;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return products == null ? null : products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_beiliao_point_item, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.costView = (TextView) convertView.findViewById(R.id.tv_point_spend);
            holder.exchangeButton = (TextView) convertView.findViewById(R.id.tv_exchange);
            holder.exchangeButton.setOnClickListener(clickListener);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_gift);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RewardProductBean.ProductInfo info = products.get(position);

        // Set again on every bind because a recycled button would otherwise still carry the
        // previous row's product.
        holder.exchangeButton.setTag(R.id.tv_exchange, info);
        holder.nameView.setText(info.name);
        // Joining with an empty string turns the cost into text; an int passed on its own to
        // setText would be read as a resource id.
        holder.costView.setText(info.cost + "");

        holder.exchangeButton.setBackgroundResource(R.drawable.shape_mybeimiao_btn_exchange);
        // The background and the color state list are applied again on each bind, so the text
        // color follows the button's state.
        ColorStateList colorStateList = context.getResources().getColorStateList(R.color.beimiao_exchange_color_selector);
        holder.exchangeButton.setTextColor(colorStateList);
        holder.exchangeButton.setOnClickListener(clickListener);

        ImageLoadHelper.loadWithLoadingColor(context, (Object) info.image, holder.imageView);

        return convertView;
    }

    private class ViewHolder {
        public TextView nameView;
        public TextView costView;
        public TextView exchangeButton;
        public ImageView imageView;
    }
}
