/*
 * Fills the tool grid from a list passed in the launching Intent, and opens a tapped tool's url
 * through IntentUtils.openUrl.
 */
package com.ralvodor.module.toollist;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.bean.ToolBean;
import com.ralvodor.module.tools.ToolsListActivity;
import com.ralvodor.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class TeacherToolsListActivity extends ToolsListActivity {

    public static final String INTENT_TOOLS = "INTENT_TOOLS";

    public static void start(Context context, ArrayList<ToolBean> tools){
        Intent intent = new Intent(context, TeacherToolsListActivity.class);
        intent.putExtra(INTENT_TOOLS, tools);
        context.startActivity(intent);
    }

    @Override
    protected void openTool(ToolBean toolBean) {
        IntentUtils.openUrl(this, toolBean.url);
    }

    @Override
    protected List<ToolBean> getTools() {
        // Returns the list that start stored, so the activity must be launched through start or
        // with the same extra, or this is null.
        return (ArrayList<ToolBean>) getIntent().getSerializableExtra(INTENT_TOOLS);
    }
}
