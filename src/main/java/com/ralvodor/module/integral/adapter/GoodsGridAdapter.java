/*
 * Fills a GridView with goods cells and sizes the grid once, in the constructor. The column width
 * is half the given width less spacing. Exactly nine items give a fixed-width three-column grid,
 * and any other count gives two columns that wrap their content. getView reuses cells through a
 * tagged holder, and tapping a cell opens the goods detail page for it.
 */
package com.ralvodor.module.integral.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.base.BaseListAdapter;
import com.ralvodor.module.integral.activity.IntegralGoodsDetailActivity;
import com.ralvodor.module.integral.bean.IntegralTypeListBean;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.view.CustomGridView;
import com.lantemex.ImageLoadHelper;

import java.util.List;

public class GoodsGridAdapter extends BaseListAdapter {
    private Context context;
    /**
     * Holds the caller's list itself. Later size changes show up in getCount, but the grid is not
     * reconfigured.
     */
    private List<IntegralTypeListBean.IntegralTypeItemBean> items;
    private int columnWidth;

    public GoodsGridAdapter(Context context, CustomGridView gridView, int maXWidth, List<IntegralTypeListBean.IntegralTypeItemBean> items) {
        this.context = context;
        this.items = items;
        // items must not be null, because its size is read here to choose the grid layout.
        configureGrid(gridView, items.size(), maXWidth);
    }

    private void configureGrid(GridView gridView, int count, int maXWidth) {
        int space = DensityUtils.dip2px(context, 10f);
        // For example, maxWidth 720 at density 2 gives space 20 and width (720 - 40) / 2 = 340.
        int width = (maXWidth - space * 2) / 2;
        columnWidth = width;

        // The grid must already have layout params, since their fields are changed in place.
        ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
        if (count == 9) {
            // With the example numbers, nine items make the grid (340 + 20) * 3 = 1080 wide.
            layoutParams.width = (width + space) * 3;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridView.setNumColumns(3);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridView.setNumColumns(2);
        }
        gridView.setHorizontalSpacing(space);
        gridView.setVerticalSpacing(space);
        gridView.setLayoutParams(layoutParams);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GoodsGridViewHolder viewHolder;
        // Only newly inflated cells find their views and set params. Reused cells get their holder
        // back from the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.integral_goods_item, null);
            viewHolder = new GoodsGridViewHolder();

            viewHolder.imageView = (ImageView) view.findViewById(R.id.img_goods);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_goods_name);
            viewHolder.priceView = (TextView) view.findViewById(R.id.tv_original_price);
            viewHolder.integralView = (TextView) view.findViewById(R.id.tv_integral);

            // Every new cell is given columnWidth so all columns match.
            view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, AbsListView.LayoutParams.WRAP_CONTENT));
            view.setTag(viewHolder);
        } else {
            viewHolder = (GoodsGridViewHolder) view.getTag();
        }
        final IntegralTypeListBean.IntegralTypeItemBean item = items.get(position);
        // The points text shows rewardNum, and the price gets a ¥ prefix and a strike-through.
        viewHolder.integralView.setText("" + item.rewardNum);
        viewHolder.priceView.setText("¥" + item.prizePrice);
        // setFlags clears the other paint flags, so anti-aliasing is set again just after.
        viewHolder.priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.priceView.getPaint().setAntiAlias(true);
        viewHolder.nameView.setText(item.prizeName);

        ImageLoadHelper.loadWithLoadingColor(context, (Object) ShareUrlUtils.buildUrl(item.coverUrl), viewHolder.imageView);

        // The listener is replaced on every call, so a reused cell opens the item now at its
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegralGoodsDetailActivity.startActivity(context, item);
            }
        });

        return view;
    }

    private static class GoodsGridViewHolder {
        public TextView nameView;
        public TextView priceView;
        public TextView integralView;
        ImageView imageView;
    }
}
