/*
 * An abstract activity that builds a screen from one CusRelativeLayout holding a header, a
 * pull-to-refresh list and load-state views. loadLayout sets the content view, colours the parent
 * layout, then sets up the header, the list and the adapter in that order. Subclasses supply the
 * adapter, an optional header action listener, and their own data and event setup. The remaining
 * methods are thin wrappers that pass titles, refresh flags and load states on to parentLayout or
 * listView, so they need loadLayout to have run first.
 */
package com.ralvodor.activity.base;

import android.view.View;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.base.BaseListAdapter;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.view.Custom.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;

public abstract class FrameListActivity extends FrameBaseActivity {
    // Hot-fix hook: when set, each method hands its call to it instead of running its own body
    public static volatile BLRalvoDorInject $blinject;
    /**
     * Set by setupAdapter from the subclass's createAdapter; null until loadLayout has run.
     */
    public BaseListAdapter adapter;
    /**
     * Taken from parentLayout.refreshListView in setupListView; setRefreshing and
     * setLoadMoreEnabled dereference it, so they depend on loadLayout having run.
     */
    public RefreshListView listView;
    /**
     * Found by id rel_parent in loadLayout; almost every wrapper method below reads it.
     */
    public CusRelativeLayout parentLayout;

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
        } else {
            // Whatever layout getLayoutId names must contain a CusRelativeLayout with id
            // rel_parent, because the next lines cast it and call methods on it.
            setContentView(getLayoutId());
            parentLayout = (CusRelativeLayout) findViewById(R.id.rel_parent);
            parentLayout.setBackgroundColor(getColorById(R.color._F2F2F2));
            // Order matters: header and list setup both read parentLayout, and setupAdapter calls
            // listView.setAdapter, so it must come after setupListView.
            setupHeaderView();
            setupListView();
            setupAdapter();
        }
    }

    /**
     * Subclasses may override this to use another layout; without the hook it returns
     * activity_frame_list.
     */
    public int getLayoutId() {
        BLRalvoDorInject inject = $blinject;
        // The hook's result is unboxed through Number, so any numeric boxed type it returns is
        // accepted.
        return inject != null ? ((Number) inject.ralvodor$inject("g.()I", this)).intValue()
                : R.layout.activity_frame_list;
    }

    public void setupAdapter() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.()V", this);
        } else {
            // The adapter field keeps the subclass's adapter so subclasses can reach it after it
            // is bound.
            adapter = createAdapter();
            listView.setAdapter(adapter);
        }
    }

    public abstract BaseListAdapter createAdapter();

    public void setupHeaderView() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.()V", this);
        } else {
            parentLayout.backButton.setVisibility(View.VISIBLE);
            parentLayout.backButton.setOnClickListener(new FrameListBackListener(this));
            final View.OnClickListener listener = createHeaderClickListener();
            // Returning null from createHeaderClickListener leaves the rightmost button untouched,
            // keeping whatever visibility the layout gave it.
            if (null != listener) {
                parentLayout.rightMostButton.setVisibility(View.VISIBLE);
                parentLayout.rightMostButton.setOnClickListener(listener);
            }
        }
    }

    public abstract View.OnClickListener createHeaderClickListener();

    public void setupListView() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("c.()V", this);
        } else {
            // The list view comes from inside parentLayout, so this must run after parentLayout is
            // assigned.
            listView = parentLayout.refreshListView;
            listView.setRefreshListener(new FrameListRefreshListener(this));
        }
    }

    public abstract void initData();

    public abstract void initEvents();

    public void onBackClick(View view) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Landroid/view/View;)V", this, view);
        } else {
            // Back clicks route through onBackPressed, so any override of onBackPressed also
            // applies here.
            onBackPressed();
        }
    }

    public void setRefreshing(boolean isRefreshing) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Z)V", this, new Boolean(isRefreshing));
        } else {
            listView.setRefreshing(isRefreshing);
        }
    }

    public void setLoadMoreEnabled(boolean isLoadMore) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.(Z)V", this, new Boolean(isLoadMore));
        } else {
            listView.setLoadMoreEnabled(isLoadMore);
        }
    }

    public void setTitleAndSubtitle(String mainTitle, String subTitle) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Ljava/lang/String;Ljava/lang/String;)V", this, mainTitle, subTitle);
        } else {
            // mainTitle goes to backText and subTitle to leftText, both in parentLayout's header.
            parentLayout.backText.setText(mainTitle);
            parentLayout.leftText.setText(subTitle);
        }
    }

    public void setActionText(int textRes) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(I)V", this, new Integer(textRes));
        } else {
            // textRes must be a string resource id; it labels the rightmost header button.
            parentLayout.rightMostButton.setText(textRes);
        }
    }

    public void setLayoutTitle(String str) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Ljava/lang/String;)V", this, str);
        } else {
            parentLayout.setTitleText(str);
        }
    }

    public void setLayoutListener(CusRelativeLayout.RetryListener listener) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/view/Custom/CusRelativeLayout$a;)V", this, listener);
        } else {
            parentLayout.setRetryListener(listener);
        }
    }

    public void hideLoading() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("d.()V", this);
        } else {
            // Calls CusRelativeLayout's own setupListView, which is separate from this activity's
            // setupListView.
            parentLayout.setupListView();
        }
    }

    public void showLoadFailed() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("e.()V", this);
        } else {
            // showLoadFailed shows parentLayout's load view, and resetHeader below hides it again.
            parentLayout.showLoadView();
        }
    }

    public void resetHeader() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("f.()V", this);
        } else {
            parentLayout.hideLoadView();
        }
    }
}
