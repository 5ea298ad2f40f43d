package com.ralvodor.module.setting.view;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Settings → blacklist; a long-pressed member is taken off it once confirmed, the others stay listed; its title back closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatBlackListAtyTest {

	@Rule
	public final TeacherFixture me = new TeacherFixture("13800000143", "Ms Sun", "secret43");

	@Test
	public void longPressTakesTheMemberOffTheBlacklist() throws Exception {
		String zhao = me.server.register("13800000141", "Mr Zhao", "secret41").get("memberid").getAsString();
		String qian = me.server.register("13800000142", "Mr Qian", "secret42").get("memberid").getAsString();
		for (String id : new String[] { zhao, qian }) {
			me.call("bm/api/contacts/friendship/update", "friendId", id, "isBlock", "1");
		}
		ChatBlackListAty screen = Robolectric.buildActivity(ChatBlackListAty.class).setup().get();
		waitFor(() -> HomeFixture.shows(screen, "Mr Zhao") && HomeFixture.shows(screen, "Mr Qian"));
		CusRelativeLayout page = screen.findViewById(R.id.rel_parent);
		ListView list = page.listView;
		int row = list.getHeaderViewsCount();
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		waitFor(() -> !HomeFixture.shows(screen, "Mr Zhao"));
		assertTrue(HomeFixture.shows(screen, "Mr Qian"));
		assertFalse(me.call("bm/api/contacts/friendship/blocklist").toString().contains("Mr Zhao"));
		Finger.tap(page.backButton);
		assertTrue(screen.isFinishing());
	}
}
