package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** A web page shared from ShareCustomActivity goes to the teacher's class through the server. */
@RunWith(RobolectricTestRunner.class)
// A plain application while MyApplication is not yet in the build.
@Config(application = android.app.Application.class)
public class ShareCustomActivityTest {

	@Rule
	public final TeacherFixture teacher = new TeacherFixture("13800000071", "Teacher Li", "secret123");

	@After
	public void tearDown() {
		GlobalState.checkinClasses = null;
	}

	/** Opens the share screen with a web page (its text and picture), as a page's share does. */
	private ShareCustomActivity sharePage() {
		HashMap<String, Object> page = new HashMap<String, Object>();
		page.put(AppConstants.CONTENT_KEY, "Spring outing photos");
		page.put(AppConstants.IMAGE_KEY, "http://127.0.0.1/outing.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareCustomActivity.class)
				.putExtra(AppConstants.MAP_PARAMS_KEY, page);
		return teacher.start(ShareCustomActivity.class, intent);
	}

	@Test
	public void sharingToAClassTheTeacherIsNotInIsRefusedAndThePageStays() throws Exception {
		CheckinClassBean otherClass = new CheckinClassBean();
		otherClass.classid = "99999";
		otherClass.classname = "Big class 1";
		GlobalState.checkinClasses = new ArrayList<CheckinClassBean>();
		GlobalState.checkinClasses.add(otherClass);
		// With one shareable class the page is sent at once.
		ShareCustomActivity share = sharePage();

		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("你不在这个班级", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
	}

	/** The teacher's only class, loaded from the server, gets the web page at once; the page closes. */
	@Test
	public void aPageIsSharedToTheTeachersOnlyClass() throws Exception {
		String kid = teacher.createKindergarten("Little Stars Kindergarten");
		String checkinId = teacher.call("stub/class/create", "kindergartenid", kid, "name", "Sunflower Class")
				.get("checkinid").getAsString();
		ShareCustomActivity share = sharePage();

		waitFor(share::isFinishing);
		assertEquals(share.getString(com.ralvodor.teacher.R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Spring outing photos", teacher.call("teacher/timeline/feed", "checkinid", checkinId)
				.getAsJsonArray("main").get(0).getAsJsonObject().getAsJsonObject("data").get("content").getAsString());
	}

	/** A web page's more button offers "share to class"; a cancelled confirmation posts nothing, a confirmed one posts the page. */
	@Test
	public void aWebPageIsSharedToTheChosenClass() throws Exception {
		String kid = teacher.createKindergarten("Little Stars Kindergarten");
		teacher.call("stub/class/create", "kindergartenid", kid, "name", "Sunflower Class");
		String checkinId = teacher.call("stub/class/create", "kindergartenid", kid, "name", "Rose Class")
				.get("checkinid").getAsString();
		Intent open = new Intent().putExtra("weburl", "https://pages.elsewhere.example/outing").putExtra("encoded", false).putExtra("title", "Spring outing");
		WebviewAct page = teacher.start(WebviewAct.class, open);
		Finger.tap(page.findViewById(R.id.webview_right));
		GridView targets = ShadowDialog.getLatestDialog().findViewById(R.id.grid_share);
		assertEquals("\u5206\u4eab\u5230\u73ed\u7ea7", ((TextView) targets.getAdapter().getView(0, null, targets)).getText().toString());
		Finger.tap(targets.getChildAt(0));
		waitFor(java.time.Duration.ofMillis(100), () -> Shadows.shadowOf(page).peekNextStartedActivity() != null);

		ShareCustomActivity share = teacher.start(ShareCustomActivity.class, Shadows.shadowOf(page).getNextStartedActivity());
		ListView classes = share.findViewById(R.id.list);
		waitFor(() -> classes.getAdapter() != null);
		classes.performItemClick(null, 1, 1);
		((ConfirmDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
		classes.performItemClick(null, 1, 1);
		((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		waitFor(share::isFinishing);
		JsonArray posts = teacher.call("teacher/timeline/feed", "checkinid", checkinId).getAsJsonArray("main");
		assertEquals(1, posts.size());
		assertEquals("Share dongtai: Spring outing", posts.get(0).getAsJsonObject().getAsJsonObject("data").get("content").getAsString());
	}
}
