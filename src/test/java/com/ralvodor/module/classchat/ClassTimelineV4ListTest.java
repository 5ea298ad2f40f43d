package com.ralvodor.module.classchat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** One class's timeline (nothing starts the page): it lists the class's posts under the class's name; the switch closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassTimelineV4ListTest {

	@Rule
	public final HomeFixture home = new HomeFixture();

	private ClassTimelineV4List open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassTimelineV4List.class)
				.putExtra("checkinid", home.checkinId).putExtra("classid", home.classId).putExtra("classname", "Sunflower Class")
				.putExtra("kindergartenid", home.kindergartenId).putExtra("kindergartenname", "Little Stars Kindergarten");
		return home.start(ClassTimelineV4List.class, intent);
	}

	@Test
	public void listsTheClassPosts() throws Exception {
		home.post("Sunflowers planted beans");
		home.post("Story time under the tree");
		final ClassTimelineV4List page = open();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(page, "Sunflowers planted beans"));
		assertTrue(HomeFixture.shows(page, "Story time under the tree"));
		assertTrue(HomeFixture.shows(page, "Sunflower Class"));
		assertFalse(page.findViewById(R.id.ly_loading_fail).isShown());
		page.findViewById(R.id.view_switch).performClick();
		assertTrue(page.isFinishing());
	}

	/** Someone not in the class is refused its feed: the server's message shows, and no post. */
	@Test
	public void aStrangerIsRefusedTheFeed() throws Exception {
		home.post("Sunflowers planted beans");
		home.server.signedIn("13800000095", "Ms Zhou", "secret95");
		final ClassTimelineV4List page = open();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> "你不在该班级".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(HomeFixture.shows(page, "Sunflowers planted beans"));
	}
}
