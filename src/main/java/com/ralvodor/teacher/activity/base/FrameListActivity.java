/*
 * Base screen for pages built around one refreshable list. loadLayout sets the content view from
 * getLayoutId, finds the root CusRelativeLayout and paints its background, then sets up the title
 * bar, the list view and the adapter, in that order. Subclasses supply the right-button listener,
 * the pull-to-refresh and load-more handlers and the adapter. The other methods wrap rootLayout
 * and listView so a subclass can set titles and switch between loading, content and error states.
 */
package com.ralvodor.teacher.activity.base;

import android.view.View;

import com.ralvodor.adapter.ActivityLauncher;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;

/**
 * 列表页面的封装基本类
 */
public abstract class FrameListActivity extends FrameBaseActivity {

    protected CusRelativeLayout rootLayout;
    protected RefreshListView listView;
    protected ActivityLauncher adapter;

    @Override
    protected void loadLayout() {
        setContentView(getLayoutId());
        // The cast requires the layout from getLayoutId to contain a CusRelativeLayout with id
        // rel_parent; a subclass that overrides getLayoutId must keep that view, or this line
        // fails.
        rootLayout = (CusRelativeLayout) findViewById(R.id.rel_parent);
        rootLayout.setBackgroundColor(getColorById(R.color._F2F2F2));
        // Order matters: initTitleBar and initListView both read rootLayout, and initAdapter calls
        // listView.setAdapter, so initListView has to run before initAdapter.
        initTitleBar();
        initListView();
        initAdapter();
    }

    protected void initAdapter() {
        // 设置条目的adapter
        adapter = createListAdapter();
        listView.setAdapter(adapter);
    }

    protected void initTitleBar() {
        // 打开返回键
        rootLayout.backButton.setVisibility(View.VISIBLE);
        // The click goes through onBackClick rather than straight to onBackPressed, so a subclass
        // can override what back does.
        rootLayout.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick(view);
            }
        });
        // 根据子类的情况设置右边的按钮
        View.OnClickListener listener = getRightClickListener();
        // A null listener hides the right button with GONE, so it takes no space; any non-null
        // listener shows it and receives its clicks.
        rootLayout.rightButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        rootLayout.rightButton.setOnClickListener(listener);
    }

    protected void initListView() {
        // 获取listView
        listView = rootLayout.listView;
        // 设置刷新数据
        listView.setRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // The outer class must be named, because inside the anonymous listener a bare
                // onRefresh() would call the listener's own method and recurse.
                FrameListActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore() {
                FrameListActivity.this.onLoadMore();
            }
        });
    }

    protected void onBackClick(View view) {
        // 返回按钮点击事件的响应处理
        onBackPressed();
    }

    /**
     * Returning null is allowed and hides the right title button.
     */
    protected abstract View.OnClickListener getRightClickListener();

    protected abstract void onRefresh();

    protected abstract void onLoadMore();

    protected int getLayoutId() {
        // 设置layout的布局
        // 如果子类的布局和这个父类的布局相同，可以不需要重写该方法
        return R.layout.activity_frame_list;
    }

    /**
     * 设置具体的ListAdapter
     */
    protected abstract ActivityLauncher createListAdapter();

    protected void setPullRefreshEnabled(boolean enabled) {
        // 是否能刷新
        listView.setPullRefreshEnable(enabled);
    }

    protected void setLoadMoreEnabled(boolean enabled) {
        // 是否能加载更多
        listView.setPullLoadEnable(enabled);
    }

    protected void setTitleText(String title, String right) {
        // 设置title中间和右边的文字
        rootLayout.titleView.setText(title);
        rootLayout.titleRightView.setText(right);
    }

    /**
     * Takes a string resource id, while setRightText below takes the text itself; both write to
     * the same right button.
     */
    protected void setRightTextRes(int text) {
        // 设置title右边的文字
        rootLayout.rightButton.setText(text);
    }

    protected void setRightText(String text) {
        // 设置title右边的文字
        rootLayout.rightButton.setText(text);
    }

    /**
     * This only sets the error text; the error view appears once showErrorView is called.
     */
    protected void setErrorMessage(String message) {
        // 显示错误信息
        rootLayout.setErrorText(message);
    }

    protected void setStateListener(CusRelativeLayout.StateListener listener) {
        // 界面进行切换的监听
        rootLayout.setStateListener(listener);
    }

    protected void showLoadingView() {
        // 显示loading界面
        rootLayout.showLoading();
    }

    protected void showContentView() {
        // 显示正常的内容的界面
        rootLayout.showContent();
    }

    protected void showErrorView() {
        // 显示错误的界面
        rootLayout.showError();
    }
}
