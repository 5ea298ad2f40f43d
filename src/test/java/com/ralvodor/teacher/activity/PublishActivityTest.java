package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.util.AppLinkOptions;
import com.ralvodor.util.IntentUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Older screen: the "mass" link opens the publish screen for the check-in it names; the text reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PublishActivityTest {

	@Rule
	public final PublishFixture fixture = new PublishFixture("13800000083");

	@Before
	public void setUp() throws Exception {
		// as MyApplication.onCreate does
		IntentUtils.setLinkHandler(new AppLinkOptions());
	}

	@Test
	public void massLinkPublishesTheTextToTheCheckin() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtils.openUrl(caller, "ikidsapp://mass?id=" + fixture.checkinId);
		Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
		ActivityController<PublishActivity> controller = Robolectric.buildActivity(PublishActivity.class, intent).setup();
		PublishActivity activity = controller.get();
		org.junit.Assert.assertFalse(activity.findViewById(R.id.edit_huati_title).isShown()); // a class post shows no topic fields
		((EditText) activity.findViewById(R.id.edit_content)).setText("Our trip to the farm");
		PublishFixture.pause();
		activity.findViewById(R.id.btn_commit).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(25), activity::isFinishing);
		assertEquals(1013, Shadows.shadowOf(activity).getResultCode());
		assertEquals("Our trip to the farm", fixture.posts().get(0).getAsJsonObject().get("content").getAsString());
		controller.pause().stop().destroy();
	}
}
