/*
 * Shows the user's point balance, today's gain and a list of reward products, and lets the user
 * exchange points for a product. The activity acts as the view for a PointPresenter. processBiz
 * builds the list with a header that holds the balance and entry links, then asks the presenter to
 * load the account and the products. The presenter reports back through setUserTotalPoint,
 * setTodayPoint and setProductList. Clicks on header items and on each product's exchange button
 * all arrive at one onClick, which hands navigation and the exchange request to the presenter.
 */
package com.ralvodor.module.beiliao_point.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.module.beiliao_point.adapter.RewardProductAdapter;
import com.ralvodor.module.beiliao_point.presenter.PointPresenter;
import com.ralvodor.module.beiliao_point.view.PointView;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述 : 贝聊积分兑换
 */
public class BeiliaoPointActivity extends BaseMvpActivity<PointView, PointPresenter> implements View.OnClickListener, PointView {
    private TextView tvTitle;
    private View ivBack;
    private TextView tvRight;
    private RefreshListView lvGift;
    private View ivTop;
    private TextView tvAmount;// 贝聊币
    private TextView tvAmountAdd;// 今日收益
    private TextFont tvIconHelp;
    private LinearLayout llCreditEntrance;
    private LinearLayout llEdCallEntrance;

    private RewardProductAdapter adapter;
    /**
     * Backing list passed to the adapter; setProductList clears and refills this same object
     * rather than replacing it, so the adapter keeps reading the current products.
     */
    private List<RewardProductBean.ProductInfo> productInfoList = new ArrayList<>();
    private View relIconHelp;
    /**
     * Created on the first exchange click and reused afterwards; its text and click listener are
     * overwritten on every click.
     */
    private DialogConfirmBean dialogConfirmBean;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_beiliao_point);
    }

    @Override
    protected void findViewById() {
        this.tvTitle = (TextView) findViewById(com.ralvodor.wallet.R.id.title_bar_center_text);
        tvTitle.setText(R.string.userhome_point);
        this.ivBack = findViewById(com.ralvodor.wallet.R.id.navi_bar_leftbtn);
        ivBack.setVisibility(View.VISIBLE);
        this.tvRight = (TextView) findViewById(com.ralvodor.wallet.R.id.text_back);
        this.lvGift = (RefreshListView) findViewById(R.id.lv_gift);

        // The header is inflated with no parent, so its children are looked up on the header view
        // itself and not on the activity.
        this.ivTop = getLayoutInflater().inflate(R.layout.activity_beiliao_point_headview, null);
        llCreditEntrance = (LinearLayout) ivTop.findViewById(R.id.layout_credit_entrance);
        llEdCallEntrance = (LinearLayout) ivTop.findViewById(R.id.layout_free_call);
        tvAmount = (TextView) ivTop.findViewById(R.id.tv_beimiao_amount);
        tvAmountAdd = (TextView) ivTop.findViewById(R.id.tv_beimiao_amount_add);
        tvIconHelp = (TextFont) ivTop.findViewById(R.id.tv_icon_help);
        relIconHelp = ivTop.findViewById(R.id.rel_icon_help);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        tvAmount.setOnClickListener(this);
        tvAmountAdd.setOnClickListener(this);
        relIconHelp.setOnClickListener(this);
        llCreditEntrance.setOnClickListener(this);
        llEdCallEntrance.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // Any value other than "freecall", including a missing extra, fills the right title-bar
        // text.
        String from = getIntent().getStringExtra("from");
        if (!"freecall".equals(from)) {
            tvRight.setText(R.string.classguide4);
        }
        setupListView();
        // Both loads start only after setupListView, so their results can update an adapter that
        // is already set.
        mPresenter.loadAccount(true);
        mPresenter.loadProducts(true);
    }

    @Override
    protected void onDestroy() {
        // Recycles the header's top image before the base class tears the activity down, while the
        // header view is still reachable.
        BitmapUtil.recycle(ivTop.findViewById(R.id.ly_top));
        super.onDestroy();
    }

    @Override
    public PointPresenter initPresenter() {
        return new PointPresenter();
    }

    private void setupListView() {
        // The header is added before setAdapter, an order that older ListView versions require,
        // and is marked not selectable so taps on it are not treated as item clicks.
        lvGift.addHeaderView(this.ivTop, null, false);
        // Pull refresh and load-more are both off, so the rows change only through setProductList.
        lvGift.setPullRefreshEnable(false);
        lvGift.setPullLoadEnable(false);
        adapter = new RewardProductAdapter(this, productInfoList, this);
        lvGift.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.tv_beimiao_amount:
                this.mPresenter.openDetail(this, 0);
                break;
            case R.id.tv_beimiao_amount_add:
                this.mPresenter.openDetail(this, 1);
                break;
            case R.id.rel_icon_help:
            case R.id.tv_icon_help:
                this.mPresenter.openAboutPage(this);
                break;
            case R.id.layout_credit_entrance:
                this.mPresenter.openCreditMall(this);
                break;
            case R.id.layout_free_call:
                this.mPresenter.showFreeCallDisabled(this);
                break;
            case R.id.tv_exchange:
                // The product is read from the button's tag stored under the tv_exchange id.
                final RewardProductBean.ProductInfo bean = (RewardProductBean.ProductInfo) v.getTag(R.id.tv_exchange);
                LogUtil.log("tv_exchange->bean=" + bean);
                // Until the presenter has loaded the account, exchange taps are ignored and no
                // message is shown.
                if (mPresenter.pointBean == null) {
                    return;
                }
                // The balance must cover the cost. With reward 80 and cost 100, a tip is shown and
                // no dialog opens. With reward 100 and cost 100, the dialog opens.
                if (mPresenter.pointBean.account.reward < bean.cost) {
                    ToastUtils.showTip(getString(R.string.beiliao_point_can_not_exchange));
                    return;
                }
                if (dialogConfirmBean == null) {
                    dialogConfirmBean = new DialogConfirmBean();
                }
                // the dialog content and action follow the product that was just clicked
                dialogConfirmBean.mContent = getResources().getString(R.string.beiliao_point_exchange_tip, bean.cost, bean.name);
                dialogConfirmBean.mOnClickBtn = new DialogClickListener() {
                    @Override
                    public void onDialogClick(View btn, int position) {
                        switch (position) {
                            // Only the button at position 1 sends the exchange; any other position
                            // sends nothing.
                            case 1:
                                mPresenter.exchangeProduct(Integer.parseInt(bean.id));
                                break;
                        }
                    }
                };
                this.showDialogConfirm(dialogConfirmBean);
                break;
        }
    }

    @Override
    public void setUserTotalPoint(int total) {
        // Concatenating with an empty string turns the int into text; passing the int alone would
        // be read as a string resource id.
        tvAmount.setText("" + total);
    }

    @Override
    public void setTodayPoint(int todayPoint) {
        String text = getResources().getString(R.string.beiliao_point_text4, todayPoint);
        tvAmountAdd.setText(text);
    }

    @Override
    public void setProductList(RewardProductBean rewardProductBean) {
        productInfoList.clear();
        productInfoList.addAll(rewardProductBean.products);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void showErrorToast(int strId) {
        ToastUtils.showToastRes(strId);
    }

    /**
     * The loading, stop-loading, retry and refresh callbacks from the interfaces are left empty,
     * so they change nothing on screen.
     */
    @Override
    public void showLoadingView() {

    }

    @Override
    public void stopLoadingView() {

    }

    @Override
    public void setReTryView() {

    }

    @Override
    public void refresh(Object... params) {

    }

}
