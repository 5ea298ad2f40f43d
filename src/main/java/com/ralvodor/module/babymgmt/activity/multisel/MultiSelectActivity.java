/*
 * Base screen for picking items from a list passed in by the caller and handing the picked ones
 * back. processBiz reads the Parcelable list under INTENT_MULTI_BEAN, wraps each item as
 * unselected and gives the wrapped list to the adapter a subclass supplies. The confirm button
 * then collects the wrapped items marked selected, unwraps them, returns them under RESULT_SELECT
 * with RESULT_OK and finishes. Paging and pull-to-refresh are switched off, so the list holds only
 * what the intent carried.
 */
package com.ralvodor.module.babymgmt.activity.multisel;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.ralvodor.adapter.ActivityLauncher;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.teacher.activity.base.FrameListActivity;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.wallet.R;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiSelectActivity<B extends Parcelable> extends FrameListActivity {

    public static final String INTENT_MULTI_BEAN = "intent_multi_bean";

    public static final String INTENT_MULTI_SINGLE = "intent_multi_single";

    public static final String RESULT_SELECT = "result_select";

    /**
     * 用于控制确定按钮是否可用
     */
    private boolean confirmEnabled = true;

    @Override
    protected ActivityLauncher<BaseViewHolder, MultiSelectBean<B>> createListAdapter() {
        return createAdapter();
    }

    /**
     * Subclasses build the adapter that renders and toggles the wrapped items; it becomes the
     * adapter that processBiz fills and finishWithSelection reads.
     */
    protected abstract ActivityLauncher<BaseViewHolder, MultiSelectBean<B>> createAdapter();

    @Override
    protected void onRefresh() {

    }

    @Override
    protected void onLoadMore() {

    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * title
     */
    protected abstract String getTitleText();

    /**
     * The right title action acts as confirm and ends the screen through finishWithSelection only
     * when confirmEnabled is true.
     */
    @Override
    protected View.OnClickListener getRightClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmEnabled) {
                    finishWithSelection();
                }
            }
        };
    }

    /**
     * 单纯只是设置结果返回，如果需要自定义子类复写改方法即可
     */
    protected void finishWithSelection() {
        // Reads the adapter's current data, so the selections toggled in the list are what gets
        // returned, in list order.
        ArrayList<Parcelable> selected = collectSelected(adapter.getData());

        Intent data = new Intent();
        data.putExtra(RESULT_SELECT, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void findViewById() {
        // No paging, because all data arrives at once from the intent.
        setPullRefreshEnabled(false);
        setLoadMoreEnabled(false);
        listView.setPullLoadEnable(false);

        // The left title text is the cancel string, and the subclass title goes on the confirm
        // button instead.
        setTitleText(getString(R.string.cancel), "");
        setButtonText(getTitleText());
        setRightTextRes(com.ralvodor.teacher.R.string.confirm);
    }

    private void setButtonText(String text) {
        rootLayout.confirmButton.setText(text);
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        ArrayList<B> beans = intent.getParcelableArrayListExtra(INTENT_MULTI_BEAN);

        // Every item starts unselected; for example, three beans give three wrappers, each with
        // selected set to false.
        ArrayList<MultiSelectBean<B>> wrapList = wrapBeans(beans);
        adapter.setData(wrapList);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 选中的结果收集到新的集合中返回
     */
    protected ArrayList<Parcelable> collectSelected(List<MultiSelectBean<B>> items) {
        ArrayList<MultiSelectBean<B>> selected = new ArrayList<>();

        // When the input counts as empty, the result is an empty list and never null.
        if (ClickGuard.isEmpty(items)) {
            return unwrapBeans(selected);
        }

        // Keeps list order; for example, with items A, B and C where only B is selected, the
        // result holds just B's bean.
        for (MultiSelectBean<B> bean : items) {
            if (bean.isSelected()) {
                selected.add(bean);
            }
        }

        return unwrapBeans(selected);
    }

    protected ArrayList<MultiSelectBean<B>> wrapBeans(ArrayList<B> beans) {
        ArrayList<MultiSelectBean<B>> wrapList = new ArrayList<>();
        if (ClickGuard.isEmpty(beans)) {
            return wrapList;
        }

        for (B bean : beans) {
            wrapList.add(new MultiSelectBean<B>(bean, false));
        }
        return wrapList;
    }

    protected ArrayList<Parcelable> unwrapBeans(ArrayList<MultiSelectBean<B>> beans) {
        ArrayList<Parcelable> selected = new ArrayList<>();
        if (ClickGuard.isEmpty(beans)) {
            return selected;
        }

        for (MultiSelectBean bean : beans) {
            // The cast matches the bound on B, which extends Parcelable.
            selected.add((Parcelable) bean.getBean());
        }
        return selected;
    }
}
