package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.http.HttpManager;
import com.ralvodor.teacher.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** P7: a web page shared from ShareCustomActivity goes to the teacher's class through the server. */
@RunWith(RobolectricTestRunner.class)
// A plain application while MyApplication is not yet in the build.
@Config(application = android.app.Application.class)
public class ShareCustomActivityTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		Context context = RuntimeEnvironment.getApplication();
		HttpManager.getInstance().init(context, false);
		server.signedIn("13800000071", "Teacher Li", "secret123");
	}

	@After
	public void tearDown() {
		GlobalState.checkinClasses = null;
		server.close();
	}

	@Test
	public void sharingToAClassTheTeacherIsNotInIsRefusedAndThePageStays() throws Exception {
		CheckinClassBean otherClass = new CheckinClassBean();
		otherClass.classid = "99999";
		otherClass.classname = "Big class 1";
		GlobalState.checkinClasses = new ArrayList<CheckinClassBean>();
		GlobalState.checkinClasses.add(otherClass);
		HashMap<String, Object> page = new HashMap<String, Object>();
		page.put(AppConstants.CONTENT_KEY, "Spring outing photos");
		page.put(AppConstants.IMAGE_KEY, "http://127.0.0.1/outing.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareCustomActivity.class)
				.putExtra(AppConstants.MAP_PARAMS_KEY, page);

		// With one shareable class the page is sent at once.
		ActivityController<ShareCustomActivity> controller = Robolectric.buildActivity(ShareCustomActivity.class, intent).setup();

		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("你不在这个班级", ShadowToast.getTextOfLatestToast());
		assertFalse(controller.get().isFinishing());
	}

	/** The teacher's only class, loaded from the server, gets the web page at once; the page closes. */
	@Test
	public void aPageIsSharedToTheTeachersOnlyClass() throws Exception {
		String token = app.data.prefs.SharedPrefs.getString(HttpManager.ACCESS_TOKEN_KEY, ""), openid = app.data.prefs.SharedPrefs.getString(HttpManager.OPENID_KEY, "");
		String kid = server.call("teacher/kindergarten/create", "accesstoken", token, "openid", openid, "name", "Little Stars Kindergarten")
				.get("kindergartenid").getAsString();
		String checkinId = server.call("stub/class/create", "accesstoken", token, "openid", openid, "kindergartenid", kid, "name", "Sunflower Class")
				.get("checkinid").getAsString();
		HashMap<String, Object> page = new HashMap<String, Object>();
		page.put(AppConstants.CONTENT_KEY, "Spring outing photos");
		page.put(AppConstants.IMAGE_KEY, "http://127.0.0.1/outing.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareCustomActivity.class)
				.putExtra(AppConstants.MAP_PARAMS_KEY, page);
		ActivityController<ShareCustomActivity> controller = Robolectric.buildActivity(ShareCustomActivity.class, intent).setup();

		waitFor(controller.get()::isFinishing);
		assertEquals(controller.get().getString(com.ralvodor.teacher.R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Spring outing photos", server.call("teacher/timeline/feed", "accesstoken", token, "openid", openid, "checkinid", checkinId)
				.getAsJsonArray("main").get(0).getAsJsonObject().getAsJsonObject("data").get("content").getAsString());
		controller.pause().stop().destroy();
	}
}
