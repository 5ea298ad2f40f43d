package com.ralvodor.module.home.classtimeline;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.util.GsonUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home feed's requests (TimelineRequester) read a kindergarten's timeline from the server; only its members may. */
@RunWith(RobolectricTestRunner.class)
// A plain application while MyApplication is not yet in the build.
@Config(application = android.app.Application.class)
public class TimelineFeedTest {

	@Rule
	public final TeacherFixture teacher = new TeacherFixture("13800000051", "Ms Wang", "secret51");
	private String kindergartenId;
	private String checkinId;

	@Before
	public void setUp() throws Exception {
		kindergartenId = teacher.createKindergarten("Rainbow Kindergarten");
		checkinId = teacher.kindergartenCheckinId();
	}

	/** Loads the first page of the kindergarten's timeline as the home feed does and waits for the answer. */
	private TimelineListV2ParseBean loadKindergartenTimeline() throws Exception {
		final String[] answer = new String[1];
		new TimelineRequester().fetchKindergartenTimeline(false, kindergartenId, 20, 0, "", new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				answer[0] = response;
			}
		});
		return GsonUtil.fromJson(await(answer), TimelineListV2ParseBean.class);
	}

	/** Loads the first page of the check-in's feed as the home feed does in class mode. */
	private TimelineFeedParseBean loadClassFeed() throws Exception {
		final String[] answer = new String[1];
		new TimelineRequester().fetchClassFeed(false, checkinId, 20, 1, "", kindergartenId, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				answer[0] = response;
			}
		});
		return GsonUtil.fromJson(await(answer), TimelineFeedParseBean.class);
	}

	private static String await(String[] answer) throws Exception {
		waitFor(() -> answer[0] != null);
		assertNotNull("no answer from the server", answer[0]);
		return answer[0];
	}

	@Test
	public void managerReadsTheKindergartenTimeline() throws Exception {
		TimelineListV2ParseBean page = loadKindergartenTimeline();
		assertEquals(0, page.errcode);
		assertTrue(page.main.isEmpty());
	}

	@Test
	public void someoneOutsideTheKindergartenIsRefused() throws Exception {
		teacher.server.signedIn("13800000052", "Mr Zhao", "secret52");
		TimelineListV2ParseBean page = loadKindergartenTimeline();
		assertEquals(4003, page.errcode);
		assertEquals("你不在该幼儿园", page.errmsg);
	}

	@Test
	public void classFeedNamesTheCheckinAndRefusesSomeoneElsesCheckin() throws Exception {
		TimelineFeedParseBean own = loadClassFeed();
		assertEquals(0, own.errcode);
		assertEquals(checkinId, own.checkin.checkinid);
		teacher.server.signedIn("13800000052", "Mr Zhao", "secret52");
		assertEquals(4003, loadClassFeed().errcode);
	}
}
