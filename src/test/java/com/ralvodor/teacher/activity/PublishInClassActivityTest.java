package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralvodor.teacher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** P1: a teacher publishes a post to the class from PublishInClassActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PublishInClassActivityTest {

	private PublishFixture fixture;

	@Before
	public void setUp() throws Exception {
		fixture = new PublishFixture("13800000081");
	}

	@After
	public void tearDown() {
		fixture.close();
	}

	private Intent startIntent() {
		// As the class screens start it: PublishInClassActivity.start(context, checkinClass, null, null).
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		PublishInClassActivity.start(caller, fixture.checkinClass(), null, null);
		return Shadows.shadowOf(caller).getNextStartedActivity();
	}

	@Test
	public void aTextPostReachesTheClassOnTheServer() throws Exception {
		final PublishInClassActivity activity = Robolectric.buildActivity(PublishInClassActivity.class, startIntent()).setup().get();
		((EditText) activity.findViewById(R.id.edit_content)).setText("We planted sunflowers today");
		activity.findViewById(R.id.btn_commit).performClick();

		PublishFixture.waitFor(() -> activity.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1013, Shadows.shadowOf(activity).getResultCode());
		JsonObject post = fixture.posts().get(0).getAsJsonObject();
		assertEquals("We planted sunflowers today", post.get("content").getAsString());
	}
}
