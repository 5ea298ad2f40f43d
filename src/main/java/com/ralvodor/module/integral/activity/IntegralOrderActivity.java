/*
 * Confirms the exchange of one reward item. It shows the item passed in the Intent, lets the user
 * pick a delivery address and a quantity, and submits the exchange after a confirmation dialog.
 * The address comes back from AddressListActivity through onActivityResult and is kept in
 * addressId. The quantity is read from the edit field on every click. A successful exchange opens
 * MyRewardActivity and closes this page.
 */
package com.ralvodor.module.integral.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.integral.adapter.IntegralDetailAdapter;
import com.ralvodor.module.integral.bean.AddressListBean;
import com.ralvodor.module.integral.bean.IntegralTypeListBean;
import com.ralvodor.module.integral.view.RoundAngleImageView;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

import pull.pullableview.RefreshLayout;

/**
 *
 * 兑换确定页
 * */
public class IntegralOrderActivity extends FrameBaseActivity{

    private RefreshLayout refreshLayout;
    private IntegralDetailAdapter adapter;
    /**
     * A single callback handles the exchange request sent from the confirmation dialog.
     */
    private OrderCallback callback = new OrderCallback();
    /**
     * 0 means no address has been chosen. onActivityResult sets it to the picked address's id, and
     * the exchange button refuses to submit while it is 0.
     */
    private Integer addressId = 0;
    private RelativeLayout addressLayout;
    private TextView addButton;
    private TextView minusButton;
    private TextView noAddressText;
    private EditText numberEdit;
    private TextView exchangeButton;
    private TextView nameText;
    private TextView numberText;
    private TextView addressText;
    private IntegralTypeListBean.IntegralTypeItemBean goodsBean;

    /**
     * The item is passed as a Serializable extra under "bean", the key that findViewById reads.
     */
    public static void startActivity(Context activity, IntegralTypeListBean.IntegralTypeItemBean bean) {
        Intent intent = new Intent(activity, IntegralOrderActivity.class);
        intent.putExtra("bean", bean);
        IntentUtils.startActivity(activity, intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_integral_order);
    }

    @Override
    protected void findViewById() {
        // 返回
        ((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.order_confirm));

        goodsBean = (IntegralTypeListBean.IntegralTypeItemBean)getIntent().getSerializableExtra("bean");

        exchangeButton = (TextView)findViewById(R.id.btn_exchange);
        addressLayout = (RelativeLayout)findViewById(R.id.rl_choose_address);
        noAddressText = (TextView)findViewById(R.id.tv_no_address);
        nameText =(TextView)findViewById(R.id.tv_name);
        numberText =(TextView)findViewById(R.id.tv_number);
        addressText =(TextView)findViewById(R.id.tv_address);
        numberEdit = (EditText) findViewById(R.id.ed_num);
        minusButton = (TextView)findViewById(R.id.btn_minus);
        addButton = (TextView)findViewById(R.id.btn_add);
        RoundAngleImageView imgGoods = (RoundAngleImageView) findViewById(R.id.img_goods);
        TextView tvTitle = (TextView) findViewById(R.id.tv_goods_title);
        TextView tvIntegral = (TextView) findViewById(R.id.tv_integral);
        TextView tvPrice = (TextView) findViewById(R.id.tv_original_price);

        // If no item was passed, the goods views keep their layout defaults and the exchange
        // button does nothing.
        if(goodsBean != null){
            tvTitle.setText(goodsBean.prizeName);
            tvIntegral.setText(""+ goodsBean.rewardNum);
            tvPrice.setText(getString(R.string.prize_price, goodsBean.prizePrice));
            // setFlags replaces all Paint flags with strike-through, so anti-aliasing has to be
            // set again on the next line.
            tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvPrice.getPaint().setAntiAlias(true);
            ImageLoadHelper.loadImage(this, (Object) goodsBean.coverUrl, imgGoods);
        }
    }

    @Override
    protected void setListener() {
        exchangeButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {

    }

    // An empty or non-numeric quantity counts as 0
    private int readNumber() {
        try {
            // trim drops surrounding spaces, so " 3 " reads as 3. A value beyond the int range
            // also throws NumberFormatException and reads as 0.
            return Integer.parseInt(numberEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        // The quantity is read once on every click, including address taps where it is unused. The
        // dialog listener captures it, so the submitted quantity is the one shown when the
        // exchange button was pressed.
        int number = readNumber();
        switch (v.getId()){
            case R.id.btn_exchange:
                // The checks run in order: item present, address chosen, quantity at least 1. The
                // first failing check ends the click, and the last two also show a toast.
                if(goodsBean == null){
                    return;
                }
                if(addressId == 0){
                    ToastUtils.showToast(getString(R.string.choose_address_tip));
                    return;
                }
                if(number < 1){
                    ToastUtils.showToast(getString(R.string.choose_num_tip));
                    return;
                }
                // A one-element array lets the listener, created inside the constructor call,
                // refer to the dialog that this constructor is building.
                final ConfirmDialog[] dialog=new ConfirmDialog[1];
                dialog[0] = new ConfirmDialog(this, new DialogConfirmBean()
                        .setBtnType(0)
                        .setmContent(getString(R.string.exchange_confirm, goodsBean.rewardNum))
                        .setmOnClickBtn(new DialogClickListener(){

                            @Override
                            public void onClickBtn(View view, int button) {
                                // Only button 1 sends the exchange GET with the item id, address
                                // id and quantity. Any button press then dismisses the dialog.
                                if(button == 1) {
                                    RequestParams params = new RequestParams();
                                    params.setShowLoading(false);
                                    params.put("prizeId", goodsBean.id);
                                    params.put("addressId", addressId);
                                    params.put("prizeNum", number);
                                    HttpManager.getInstance().requestServer3Get(R.string.parent_add_prize_exchange, params, callback);
                                }

                                if (dialog[0] != null){
                                    dialog[0].dismiss();
                                }
                            }
                        })
                );
                dialog[0].show();
            break;

            case R.id.rl_choose_address:
                // The picked address comes back through onActivityResult.
                AddressListActivity.startActivity(this);
            break;

            case R.id.btn_minus:
                // Keeps the quantity at 1 or more: 3 becomes 2, and 1 stays 1. An empty or invalid
                // field reads as 0 and is left unchanged.
                if(number <= 1){
                    return;
                }
                numberEdit.setText(String.valueOf(number - 1));

            break;

            case R.id.btn_add:
                // Adds one until the value exceeds 100000, so 100000 becomes 100001 and 100001
                // stays. An empty field reads as 0 and becomes 1.
                if(number > 100000){
                    return;
                }
                numberEdit.setText(String.valueOf(number + 1));
            break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. Any result carrying AddressListActivity.RESULTCODE is
        // taken as an address pick, and its Intent must hold the address under "bean".
        if (resultCode == AddressListActivity.RESULTCODE) {

            AddressListBean.AddressItemBean addressBean = (AddressListBean.AddressItemBean) data.getSerializableExtra("bean");
            nameText.setText(addressBean.getRealName());
            numberText.setText(addressBean.getPhone());
            // The region and detail address are joined with no separator between them.
            addressText.setText(addressBean.getRegionAddress()+addressBean.getDetailAddress());
            addressId = Integer.valueOf(addressBean.getId());
            noAddressText.setVisibility(View.GONE);

        }
    }

    private class OrderCallback extends HttpCallback {
        @Override
        public void onSuccess(int code, String response) {
            BaseBean parseBean = GsonUtil.fromJson(response, BaseBean.class);
            LogUtil.debug("parseBean==" + parseBean);
            // Only errcode 0 counts as success. Finishing after starting MyRewardActivity removes
            // this page from the back stack, so Back does not return to it.
            if(parseBean.errcode == 0){
                MyRewardActivity.startActivity(IntegralOrderActivity.this);
                finish();
            }
        }

        @Override
        public void onFailure(int code, Throwable error) {
            super.onFailure(code, error);
        }
    }
    

    @Override
    public void refresh(Object... params) {
    }
}
