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

/** The more-tools grid shows the tools it is given; a tool opens its address in the web screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeacherToolsListActivityTest {

	@Test
	public void toolOpensItsPage() {
		ArrayList<ToolBean> tools = new ArrayList<>();
		for (String name : new String[] {"Roll call", "Menu", "Notes", "Class album"}) {
			ToolBean tool = new ToolBean();
			tool.cnName = name;
			tool.url = "http://127.0.0.1/tools/" + tools.size();
			tools.add(tool);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherToolsListActivity.class)
				.putExtra(TeacherToolsListActivity.INTENT_TOOLS, tools);
		TeacherToolsListActivity activity = Robolectric.buildActivity(TeacherToolsListActivity.class, intent).setup().get();

		GridView grid = activity.findViewById(R.id.gridView);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(tools.size(), grid.getChildCount()); // every tool shows
		View cell = grid.getChildAt(3);
		assertEquals("Class album", ((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
		com.ralvodor.teacher.Finger.tap(cell.findViewById(R.id.rel_item));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(tools.get(3).url, next.getStringExtra("weburl"));
	}
}
