/*
 * Displays one reward item passed in the launching Intent: its name, point cost, remaining stock,
 * struck-through price, an image banner and two HTML sections shown in WebViews. Once the views
 * are filled, processBiz requests the user's reward account. GoodsCallback compares the item's
 * point cost with the account balance to enable or disable the exchange button. Tapping that
 * button opens the order confirmation screen with the same item.
 */
package com.ralvodor.module.integral.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.integral.adapter.BannerAdapter;
import com.ralvodor.module.integral.bean.AccountBean;
import com.ralvodor.module.integral.bean.IntegralTypeListBean;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.view.BannerView;
import com.ralvodor.view.MyWebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Arrays;
import java.util.List;

public class IntegralGoodsDetailActivity extends FrameBaseActivity{

    private BannerView bannerView;
    /**
     * A single callback instance serves the account request sent from processBiz.
     */
    private GoodsCallback callback = new GoodsCallback();
    private Button buyButton;
    private IntegralTypeListBean.IntegralTypeItemBean goodsBean;
    private Integer quantity = 0;

    /**
     * The item travels as a Serializable extra under the key "itemBeans", which findViewById reads
     * back, so the two keys must stay equal.
     */
    public static void startActivity(Context activity, IntegralTypeListBean.IntegralTypeItemBean bean) {
        Intent intent = new Intent(activity, IntegralGoodsDetailActivity.class);
		intent.putExtra("itemBeans", bean);
        IntentUtils.startActivity(activity, intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_integral_goods_detail);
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
        bannerView = (BannerView)findViewById(R.id.bannerView);
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.goods_detail));
        // Read before any view is filled, because every setText below dereferences goodsBean.
        goodsBean = (IntegralTypeListBean.IntegralTypeItemBean)getIntent().getSerializableExtra("itemBeans");
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvIntegral = (TextView) findViewById(R.id.tv_integral);
        TextView tvNum = (TextView) findViewById(R.id.tv_number);
        TextView tvPrice = (TextView) findViewById(R.id.tv_price);
        MyWebView wbDetail = (MyWebView) findViewById(R.id.wb_detail);
        MyWebView wbUsed = (MyWebView) findViewById(R.id.wb_used);
        buyButton = (Button) findViewById(R.id.btn_exchange);

        tvTitle.setText(goodsBean.prizeName);
        tvIntegral.setText(""+ goodsBean.rewardNum);
        tvNum.setText(getString(R.string.surplus_num, goodsBean.prizeNumber));
        tvPrice.setText(getString(R.string.prize_price, goodsBean.prizePrice));
        // setFlags replaces the whole Paint flag set with the strike-through bit, which also
        // clears anti-aliasing. The next line turns anti-aliasing back on.
        tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvPrice.getPaint().setAntiAlias(true);

        // Settings for the usage-rules page. JavaScript and DOM storage are on, and a wide
        // viewport with overview mode fits the page to the view width. Zoom is allowed, network
        // images are blocked, and file access and form-data saving are off.
        WebSettings wsUsed = wbUsed.getSettings();
        wsUsed.setJavaScriptEnabled(true);
        wsUsed.setUseWideViewPort(true);
        wsUsed.setLoadWithOverviewMode(true);
        wsUsed.setSupportZoom(true);
        wsUsed.setBuiltInZoomControls(true);// 设置显示缩放按钮
        wsUsed.setBlockNetworkImage(true);
        wsUsed.setAllowFileAccess(false);
        wsUsed.setSaveFormData(false);
        wsUsed.setDomStorageEnabled(true);
        wsUsed.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wsUsed.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Returning false lets this WebView load any link tapped inside the rule text itself.
        wbUsed.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        wbUsed.setWebChromeClient(new WebChromeClient());
        // The HTML comes straight from the item's useRule string. With a null base URL, relative
        // references in it resolve against about:blank.
        wbUsed.loadDataWithBaseURL(null, goodsBean.useRule, "text/html", "utf-8", null);

        // The detail WebView gets the same settings and the same kind of client as the rules view,
        // and renders goodsBean.detail.
        WebSettings ws = wbDetail.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);// 设置显示缩放按钮
        ws.setBlockNetworkImage(true);
        ws.setAllowFileAccess(false);
        ws.setSaveFormData(false);
        ws.setDomStorageEnabled(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        wbDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        wbDetail.setWebChromeClient(new WebChromeClient());
        wbDetail.loadDataWithBaseURL(null, goodsBean.detail, "text/html", "utf-8", null);

        View.OnClickListener mBannerClickListener = new View.OnClickListener() {

            private void bindAd(CommunityParseBean.Ads ad) {
            }

            @Override
            public void onClick(View v) {
            }
        };

        // imgs holds image addresses separated by commas, one banner page per piece, so
        // "a.jpg,b.jpg" gives two pages. Arrays.asList returns a fixed-size list, so adding or
        // removing entries throws.
        List<String> bannerList = Arrays.asList(goodsBean.imgs.split(","));

        BannerAdapter mBannerAdapter = new BannerAdapter(this, bannerList, mBannerClickListener);
        bannerView.setAdapter(mBannerAdapter);
    }

    @Override
    protected void setListener() {
        // The exchange tap is handled by this activity's onClick below.
        buyButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // Fetches the account balance without a loading indicator. Until the answer arrives, the
        // button keeps whatever state the layout gives it.
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        HttpManager.getInstance().requestServer3(R.string.parent_reward_account_v2, params, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the order page with the same item. The balance check only decides whether this
            // button is enabled.
            case R.id.btn_exchange:
            	IntegralOrderActivity.startActivity(this, goodsBean);
                break;
        }
    }

    private class GoodsCallback extends HttpCallback {
        @Override
        public void onSuccess(int code, String response) {
            AccountBean parseBean = GsonUtil.fromJson(response, AccountBean.class);
            LogUtil.debug("parseBean==" + parseBean);
            // Only a zero errcode updates the button. Any other answer, or a failure, leaves it as
            // it was.
            if(parseBean.errcode == 0){
                // The button is enabled when the balance covers the cost. A cost of 500 with a
                // balance of 300 disables it and shows integral_empty; a cost of 500 with a
                // balance of 500 enables it.
                if(goodsBean.rewardNum > parseBean.account.getReward()){
                    buyButton.setEnabled(false);
                    buyButton.setText(getString(R.string.integral_empty));
                }else{
                    buyButton.setEnabled(true);
                    buyButton.setText(getString(R.string.exchange_promptly));
                }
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
