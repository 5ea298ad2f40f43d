/*
 * Shows the weekly ranking for one habit template in a kindergarten, acting as the RankingView
 * that RankingPresenter drives. processBiz reads the ids, sets the title and builds a list header
 * holding the habit colour band, name, about link and cover. It creates the adapter over the
 * activity's rankings list, shows the loading state and asks the presenter for data. The presenter
 * reports back through showHabitInfo, showRankingListData, stopLoadingView and setReTryView.
 * Pull-to-refresh reloads the whole ranking, and load-more is switched off.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.WeeklyRankingBean;
import com.ralvodor.module.habit.adapter.WeeklyRankingAdapter;
import com.ralvodor.module.habit.presenter.RankingPresenter;
import com.ralvodor.module.habit.view.RankingView;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.view.TextFont;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 习惯打卡-每周排行
 */
public class WeeklyRankingActivity extends FrameBaseActivity implements RankingView {

    /**
     * Holds this activity as its view and receives every load request made on this screen.
     */
    private RankingPresenter presenter;

    private CusRelativeLayout rootLayout;
    private TextView emptyTip;
    private View headerView;
    private View topView;
    private TextView habitNameView;
    private TextFont aboutView;
    private ImageView coverView;
    private String kindergartenId;
    /**
     * Stays 0 when the intent has no "templateid" extra, because the field's own initial value is
     * used as the default.
     */
    private int templateId;
    private WeeklyRankingAdapter adapter;
    /**
     * Owned by the activity and given to the adapter, then updated in place so
     * notifyDataSetChanged shows the new rows.
     */
    private List<WeeklyRankingBean.RankBean> rankings = new ArrayList<>();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_good_habit_weekly_ranking);
    }

    @Override
    protected void findViewById() {
        presenter = new RankingPresenter(this);
        rootLayout = (CusRelativeLayout) mFindViewById(R.id.rel_parent);
        emptyTip = (TextView) mFindViewById(R.id.tv_empty_tip);
        rootLayout.backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        rootLayout.backButton.setOnClickListener(this);
        rootLayout.listView.setRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh repeats the initial request with the same kindergarten and template ids.
                presenter.loadRanking(false, kindergartenId, templateId);
            }

            @Override
            public void onLoadMore() {
            }

        });
    }

    @Override
    protected void processBiz() {
        // Arguments must be read before loadRanking uses them, and initHeader must create the
        // adapter before any showRankingListData callback arrives.
        loadArguments();
        bindTitle();
        initHeader();
        showLoadingView();
        presenter.loadRanking(false, kindergartenId, templateId);
    }

    private void loadArguments() {
        Intent intent = getIntent();
        kindergartenId = intent.getStringExtra("kindergartenid");
        templateId = intent.getIntExtra("templateid", templateId);
        LogUtil.debug("kid-->" + kindergartenId + "  habitId-->" + templateId);
    }

    private void bindTitle() {
        rootLayout.titleText.setText(R.string.title_weekly_ranking);
    }

    private void initHeader() {
        rootLayout.listView.setPullLoadEnable(false);
        rootLayout.listView.setPullRefreshEnable(true);
        // The header is inflated once and added to the list before the adapter is set, so it
        // scrolls above the ranking rows.
        headerView = View.inflate(this, R.layout.activity_good_habit_weekly_ranking_header, null);
        topView = mFindViewById(headerView, R.id.rel_top);
        habitNameView = (TextView) mFindViewById(headerView, R.id.tv_habit_name);
        aboutView = (TextFont) mFindViewById(headerView, R.id.tf_about);
        // Taps on the about link are routed to onClick, which asks the presenter to show the
        // explanation.
        aboutView.setOnClickListener(this);
        coverView = (ImageView) mFindViewById(headerView, R.id.iv_habit_cover);
        rootLayout.listView.addHeaderView(headerView);
        adapter = new WeeklyRankingAdapter(this, rankings);
        rootLayout.listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tf_about:
                presenter.showAbout(this);
                UmengUtils.onEvent(this, getString(R.string.event_habit_habit_instructions_admin));
                break;
            default:
                break;
        }

    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void showRankingListData(List<WeeklyRankingBean.RankBean> rankingList) {
        // A null or empty result only shows the empty tip; the list and any rows already in
        // rankings are left as they are.
        if (null != rankingList && rankingList.size() > 0) {
            rankings.clear();
            rankings.addAll(rankingList);
            adapter.notifyDataSetChanged();
            rootLayout.listView.setVisibility(View.VISIBLE);
            emptyTip.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showHabitInfo(WeeklyRankingBean.InfoBean infoBean) {
        if (null != infoBean) {
            habitNameView.setText(infoBean.name);
            try {
                topView.setBackgroundColor(Color.parseColor(infoBean.color));
            } catch (RuntimeException e) {
                // Missing or malformed colour: keep the header's default background.
                LogUtil.debug("invalid habit color-->" + infoBean.color);
            }
            // Glide loads the banner URL into the header cover image.
            Glide.with(this).load(infoBean.banner).into(coverView);
        }
    }

    @Override
    public void showLoadingView() {
        // The container state is reset before the loading view is shown, so this also applies when
        // loading starts again.
        rootLayout.resetState();
        rootLayout.showLoading();
    }

    @Override
    public void stopLoadingView() {
        // Both the refresh and load-more indicators are stopped, whichever one started the
        // request.
        rootLayout.showContent();
        rootLayout.hideLoading();
        rootLayout.listView.stopRefresh();
        rootLayout.listView.stopLoadMore();
    }

    @Override
    public void setReTryView() {
        // When called after a failure, this registers a retry action that shows loading again and
        // repeats the same ranking request.
        rootLayout.setOnRetryListener(new CusRelativeLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                rootLayout.showLoading();
                presenter.loadRanking(false, kindergartenId, templateId);
            }
        });
    }

}
