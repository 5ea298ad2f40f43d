/*
 * Shows the reward shop home: a header with the user's point balance, a rotating announcement line
 * and a link to the user's reward records, above a list of reward categories. processBiz creates
 * an IntegralPresenterImpl and asks it for the goods list, the account and the messages. The
 * presenter answers through the IntegralView methods here, which fill the adapter, the balance
 * text and the message rotation. The rotation runs on a Timer, which is cancelled when new
 * messages arrive and when the activity is destroyed.
 */
package com.ralvodor.module.integral.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.module.integral.adapter.IntegralTypeAdapter;
import com.ralvodor.module.integral.contract.IntegralContract;
import com.ralvodor.module.integral.bean.AccountBean;
import com.ralvodor.module.integral.bean.IntegralTypeListBean;
import com.ralvodor.module.integral.bean.MessageBean;
import com.ralvodor.module.integral.presenter.IntegralPresenterImpl;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.IntentUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pull.pullableview.RefreshLayout;

public class IntegralHomeActivity extends FrameBaseActivity implements IntegralContract.IntegralView{

    private RefreshLayout refreshLayout;
    private IntegralTypeAdapter adapter;
    private TextView rollText;
    private TextView integralText;
    /**
     * Index of the message last shown. It is not reset when a new message list arrives, so
     * rotation continues from the previous position.
     */
    private int messageIndex = 0;
    private Timer timer;

    public static void startActivity(Context activity) {
        Intent intent = new Intent(activity, IntegralHomeActivity.class);
        IntentUtils.startActivity(activity, intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_integral_home);
    }

    @Override
    protected void findViewById() {
        refreshLayout = (RefreshLayout)findViewById(R.id.listView);
        initHeader();
    }

    private void initHeader(){
        // Inflating against rootView with attachToRoot false takes layout params from that parent
        // without attaching the view. Adding it as a list header makes it scroll together with the
        // categories.
        View header = LayoutInflater.from(this).inflate(R.layout.activity_integral_home_header, rootView, false);
        refreshLayout.addHeaderView(header);
        integralText = (TextView)header.findViewById(R.id.tv_integral);
        rollText = (TextView)header.findViewById(R.id.tv_roll);
        TextView recordText = (TextView)header.findViewById(R.id.btn_record);
        recordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyRewardActivity.startActivity(getBaseContext());
            }
        });

        ImageView btnBack = ((ImageView) findViewById(R.id.btn_back));
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(getString(R.string.integral_shop));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setPullEnabled(false, true);
        refreshLayout.setAutoLoadMore(false);
        adapter = new IntegralTypeAdapter(this);
        refreshLayout.setAdapter(adapter);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processBiz() {
        // This activity is passed as both context and view. The presenter is not kept in a field,
        // so only its calls back into this view remain.
        IntegralPresenterImpl presenter = new IntegralPresenterImpl(this, this);
        presenter.loadGoodsList(0, 1);
        presenter.loadAccount();
        presenter.loadMessages();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setIntegralGoodsList(List<IntegralTypeListBean.IntegralTypeItemBeans> list) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshIntegralList() {

    }

    @Override
    public void refreshIntegrals(AccountBean.Account account) {
        integralText.setText(""+account.getReward());
    }

    @Override
    public void refreshMessage(final List<MessageBean.Message> messages) {
        // The previous rotation is cancelled so that only one timer posts text at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes after 200 ms, then one every 10 s. The index advances before each
        // display and wraps at the list size. With three messages and messageIndex 0, the order
        // shown is index 1, then 2, then 0. With one message it stays at 0. With none it resets to
        // 0 and the text is left alone.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                messageIndex++;
                if(messageIndex >= messages.size()){
                    messageIndex = 0;
                }
                // The TimerTask runs on the timer's own thread, so the TextView is only touched
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Selecting the TextView lets a marquee-ellipsized text scroll.
                        rollText.setSelected(true);
                        if(messages.size() > 0){
                            rollText.setText(messages.get(messageIndex).getMessage());
                        }
                    }
                });

            }
        },200,10000);

    }

    @Override
    protected void onDestroy() {
        // Stops further ticks before the activity is torn down, so no task posts text to destroyed
        // views.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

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
