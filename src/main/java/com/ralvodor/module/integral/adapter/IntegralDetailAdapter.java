/*
 * Adapts a pull list of points history entries. Each row shows the title, the creation time and
 * the signed change. Positive changes get a "+" and the red colour, and zero or negative changes
 * are shown as they are in green.
 */
package com.ralvodor.module.integral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.module.integral.bean.IntegralDetailListBean;
import com.ralvodor.teacher.R;
import pull.adapter.PullAdapter;

public class IntegralDetailAdapter extends PullAdapter<IntegralDetailListBean.DetailItemBean> {

    private GoodsGridAdapter helper;

    public IntegralDetailAdapter(Context context) {
        super(context);
        // The inherited context field is used for inflation and colour lookup.
        this.context = context;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.integral_detail_item, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, final int position) {
        DetailViewHolder viewHolder = (DetailViewHolder) holder;
        final IntegralDetailListBean.DetailItemBean item = getItems().get(position);
        // A null entry returns early, so a recycled row keeps its previous text and colour.
        if (item == null) {
            return;
        }
        viewHolder.titleView.setText(item.getTitle());
        viewHolder.dateView.setText(item.getCreateTime());
        // For example, delta 5 shows "+5" in red, -3 shows "-3" in green, and 0 shows "0" in
        // green.
        if (item.getDelta() > 0) {
            viewHolder.integralView.setText("+" + item.getDelta());
            // The colour is set in both branches, so a recycled row never keeps the previous row's
            // colour.
            viewHolder.integralView.setTextColor(getContext().getResources().getColor(R.color.red));
        } else {
            viewHolder.integralView.setText("" + item.getDelta());
            viewHolder.integralView.setTextColor(getContext().getResources().getColor(R.color.green));
        }

    }

    public class DetailViewHolder extends ViewHolder {
        private final TextView integralView;
        private final TextView dateView;
        private final TextView titleView;

        public DetailViewHolder(View view) {
            super(view);
            // The title comes from the wallet module's id, and the other views come from this
            // module's ids.
            titleView = (TextView) itemView.findViewById(com.ralvodor.wallet.R.id.tv_title);
            integralView = (TextView) itemView.findViewById(R.id.tv_integral);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
        }

    }

}
