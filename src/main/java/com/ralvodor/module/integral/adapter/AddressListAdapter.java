/*
 * Adapts a pull list of address entries. Each row shows the name, the phone and the region address
 * joined to the detail address. A tap on a row goes to AddressActionListener.onItemClick and a tap
 * on the more button goes to onMoreClick, both with the bound item.
 */
package com.ralvodor.module.integral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.module.integral.bean.AddressListBean;
import com.ralvodor.teacher.R;
import pull.adapter.PullAdapter;

public class AddressListAdapter extends PullAdapter<AddressListBean.AddressItemBean> {

    private GoodsGridAdapter goodsGridAdapter;
    private AddressActionListener listener;

    public AddressListAdapter(Context context, AddressActionListener listener) {
        super(context);
        // The context is also stored in the inherited field, because the inflation in
        // onCreateItemViewHolder reads it.
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.integral_address_item, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, final int position) {
        AddressViewHolder viewHolder = (AddressViewHolder) holder;

        final AddressListBean.AddressItemBean item = getItems().get(position);
        // A null entry returns early, so a recycled holder keeps showing the previous address and
        // its old click targets.
        if (item == null) {
            return;
        }

        // The two parts are joined with no separator between them.
        viewHolder.addressView.setText(item.getRegionAddress() + item.getDetailAddress());
        viewHolder.phoneView.setText(item.getPhone());
        viewHolder.nameView.setText(item.getRealName());

        // Listeners are set on every bind, so a recycled holder always reports its current item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps on the row are ignored.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });

        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(item);
                }
            }
        });
    }

    public class AddressViewHolder extends ViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView addressView;
        ImageView moreButton;

        public AddressViewHolder(View view) {
            super(view);
            // The name view comes from the wallet module's id, and the rest come from this
            // module's ids.
            nameView = (TextView) itemView.findViewById(com.ralvodor.wallet.R.id.tv_name);
            phoneView = (TextView) itemView.findViewById(R.id.tv_number);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            moreButton = (ImageView) itemView.findViewById(R.id.btn_more);
        }

    }

    public interface AddressActionListener {
        void onItemClick(AddressListBean.AddressItemBean item);

        void onMoreClick(AddressListBean.AddressItemBean item);
    }
}
