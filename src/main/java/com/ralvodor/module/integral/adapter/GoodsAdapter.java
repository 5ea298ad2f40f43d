/*
 * Adapts a pull list of redeemable goods. Each row shows the points cost, the original price with
 * a strike-through, the name and the cover image. Tapping a row opens IntegralGoodsDetailActivity
 * for that item.
 */
package com.ralvodor.module.integral.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.module.integral.activity.IntegralGoodsDetailActivity;
import com.ralvodor.module.integral.bean.IntegralTypeListBean;
import com.ralvodor.teacher.R;
import com.lantemex.ImageLoadHelper;
import pull.adapter.PullAdapter;

public class GoodsAdapter extends PullAdapter<IntegralTypeListBean.IntegralTypeItemBean> {

    public GoodsAdapter(Context context) {
        super(context);
        // The inherited context field is used by inflation, image loading and the detail launch.
        this.context = context;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.integral_goods_item, parent, false);
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, final int position) {
        GoodsViewHolder viewHolder = (GoodsViewHolder) holder;
        final IntegralTypeListBean.IntegralTypeItemBean item = getItems().get(position);
        // A null entry returns early, so a recycled holder keeps its previous content and click
        // target.
        if (item == null) {
            return;
        }
        // Concatenating with "" turns the numbers into text, so setText does not treat them as
        // resource ids.
        viewHolder.integralView.setText("" + item.prizeNumber);
        viewHolder.priceView.setText("" + item.prizePrice);
        // setFlags replaces every paint flag with strike-through, so anti-aliasing is turned back
        // on in the next line.
        viewHolder.priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.priceView.getPaint().setAntiAlias(true);
        viewHolder.nameView.setText(item.prizeName);

        // The cover URL is loaded as it stands, unlike the grid adapter, which passes it through
        // ShareUrlUtils.buildUrl.
        ImageLoadHelper.loadWithLoadingColor(context, (Object) item.coverUrl, viewHolder.imageView);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is reset on every bind, so a reused row opens its current item.
                IntegralGoodsDetailActivity.startActivity(context, item);
            }
        });

    }

    public class GoodsViewHolder extends ViewHolder {
        public TextView nameView;
        public TextView priceView;
        public TextView integralView;
        public TextView exchangeButton;
        public ImageView imageView;

        public GoodsViewHolder(View view) {
            super(view);
            nameView = (TextView) itemView.findViewById(R.id.tv_goods_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_original_price);
            integralView = (TextView) itemView.findViewById(R.id.tv_integral);
            exchangeButton = (TextView) itemView.findViewById(R.id.btn_exchange);
            imageView = (ImageView) itemView.findViewById(R.id.img_goods);
        }

    }
}
