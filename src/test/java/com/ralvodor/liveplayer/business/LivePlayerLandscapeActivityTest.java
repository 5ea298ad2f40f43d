package com.ralvodor.liveplayer.business;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The live player plays a programme that is live, and says so when it has ended. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LivePlayerLandscapeActivityTest {

	@Rule
	public final TestServer server = new TestServer();
	private String programmeId;

	@Before
	public void setUp() throws Exception {
		server.register("13800000031", "Ms Wang", "secret31");
		JsonObject signin = server.signIn("13800000031", "secret31");
		String kindergartenId = server.callAs(signin, "teacher/kindergarten/create", "name", "Sunny Kindergarten").get("kindergartenid").getAsString();
		programmeId = server.call("api/teacher/plus/live/programme/add", "name", "Morning exercise",
				"kindergartenId", kindergartenId, "orientation", "1").getAsJsonObject("data").get("programmeId").getAsString();
	}

	private LivePlayerLandscapeActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayerLandscapeActivity.class)
				.putExtra("programmeId", programmeId).putExtra("liveStreaming", 1);
		final LivePlayerLandscapeActivity activity = Robolectric.buildActivity(LivePlayerLandscapeActivity.class, intent).setup().get();
		final TextView state = activity.findViewById(R.id.tv_live_state);
		waitFor(() -> !activity.getString(R.string.live_player_loading).equals(state.getText().toString()));
		return activity;
	}

	@Test
	public void liveProgrammePlays() throws Exception {
		LivePlayerLandscapeActivity activity = open();
		assertEquals("Morning exercise", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		VideoView video = activity.findViewById(R.id.vv_live_player);
		assertEquals("rtmp://127.0.0.1/live/" + programmeId, shadowOf(video).getVideoURIString());
	}

	@Test
	public void endedProgrammeIsNotPlayed() throws Exception {
		server.call("api/teacher/plus/live/close", "programmeId", programmeId, "isDelete", "0");
		LivePlayerLandscapeActivity activity = open();
		assertEquals(activity.getString(R.string.live_player_not_live),
				((TextView) activity.findViewById(R.id.tv_live_state)).getText().toString());
	}
}
