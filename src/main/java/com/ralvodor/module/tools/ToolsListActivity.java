/*
 * Base screen showing a grid of tools, whose list and open action come from subclasses through
 * getTools and openTool. The ModuleBaseActivity hooks set the layout, find the views, and build a
 * ToolsAdapter with this activity as its click listener. A tapped tool is forwarded to openTool.
 */
package com.ralvodor.module.tools;

import android.view.View;
import android.widget.GridView;

import com.ralvodor.bean.ToolBean;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;

import java.util.List;

public abstract class ToolsListActivity extends ModuleBaseActivity implements ToolsAdapter.OnToolClickListener {

    private CusRelativeLayoutOnlyTitle titleBar;
    private List<ToolBean> tools;
    private GridView gridView;
    private ToolsAdapter adapter;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.bm_activity_tools_list);
    }

    @Override
    protected void findViews() {
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        gridView = (GridView) findViewById(R.id.gridView);
    }

    @Override
    protected void initData() {
        // Uses gridView, so findViews must already have run; getTools is called once here and its
        // list is kept for the adapter.
        loadTools();
        adapter = new ToolsAdapter(this, tools, this);
        gridView.setAdapter(adapter);
    }

    private void loadTools(){
        tools = getTools();
    }

    @Override
    protected void setupViews() {
        titleBar.titleText.setText("更多工具");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back){
            finish();
        }
    }

    @Override
    public void onItemClick(ToolBean toolBean) {
        openTool(toolBean);
    }

    protected abstract void openTool(ToolBean toolBean);
    protected abstract List<ToolBean> getTools();
}
