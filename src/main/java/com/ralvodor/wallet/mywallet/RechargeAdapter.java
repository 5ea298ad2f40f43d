package com.ralvodor.wallet.mywallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.MyWalletInfoBean;

import java.util.List;

/**
 * Grid of top-up products; one product is selected at a time, the selected one drawn selected.
 */
public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.ProductHolder> {
	private final Context context;
	private final List<MyWalletInfoBean.ProductBean> products;
	private int selected = -1;

	public RechargeAdapter(Context context, List<MyWalletInfoBean.ProductBean> products) {
		this.context = context;
		this.products = products;
	}

	public void setSelected(int position) {
		selected = position < products.size() ? position : -1;
		notifyDataSetChanged();
	}

	public MyWalletInfoBean.ProductBean getSelectedProduct() {
		return selected < 0 ? null : products.get(selected);
	}

	@Override
	public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView view = new TextView(context);
		view.setPadding(20, 30, 20, 30);
		return new ProductHolder(view);
	}

	@Override
	public void onBindViewHolder(ProductHolder holder, final int position) {
		TextView view = (TextView) holder.itemView;
		view.setText(String.valueOf(products.get(position).price));
		view.setSelected(position == selected);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return products.size();
	}

	static class ProductHolder extends RecyclerView.ViewHolder {
		ProductHolder(View itemView) {
			super(itemView);
		}
	}
}
