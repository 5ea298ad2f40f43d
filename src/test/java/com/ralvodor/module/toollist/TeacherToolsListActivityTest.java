package com.ralvodor.module.toollist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvodor.bean.ToolBean;
import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** B5: the more-tools grid shows the tools it is given; a tool opens its address in the web screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeacherToolsListActivityTest {

	@Test
	public void toolOpensItsPage() {
		ToolBean tool = new ToolBean();
		tool.cnName = "Class album";
		tool.url = "http://127.0.0.1/tools/album";
		ArrayList<ToolBean> tools = new ArrayList<>();
		tools.add(tool);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherToolsListActivity.class)
				.putExtra(TeacherToolsListActivity.INTENT_TOOLS, tools);
		TeacherToolsListActivity activity = Robolectric.buildActivity(TeacherToolsListActivity.class, intent).setup().get();

		GridView grid = activity.findViewById(R.id.gridView);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Class album", ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
		cell.findViewById(R.id.rel_item).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(tool.url, next.getStringExtra("weburl"));
	}
}
