package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvodor.teacher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The manager publishes one post to several classes of the kindergarten (the header's mass publish). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PublishMultiClassSelectTest {

	@Rule
	public final PublishFixture fixture = new PublishFixture("13800000088");

	/** The class picker as the home header's mass publish opens it. */
	private PublishMultiClassSelect openPicker() throws Exception {
		Activity home = fixture.start(Activity.class, null);
		PublishFixture.tapService(home, fixture.kindergarten(), R.string.item_mass);
		Intent pick = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(PublishMultiClassSelect.class.getName(), pick.getComponent().getClassName());
		return fixture.start(PublishMultiClassSelect.class, pick);
	}

	private static void tick(ListView list, String className) {
		PublishFixture.pause();
		for (int i = 0; i < list.getChildCount(); i++) {
			com.ralvodor.bean.MultiCheckboxBean row = (com.ralvodor.bean.MultiCheckboxBean) list.getAdapter().getItem(i);
			if (className.equals(row.getClassBean().classname)) {
				com.ralvodor.teacher.Finger.tap(list.getChildAt(i));
			}
		}
	}

	private int posts(String checkinId) throws Exception {
		return fixture.server.call("stub/timeline/media", "checkinid", checkinId).getAsJsonArray("posts").size();
	}

	@Test
	public void aTextPostReachesEachTickedClassAndNoOther() throws Exception {
		String sunflower = fixture.addClass("Sunflower Class");
		String moon = fixture.addClass("Moon Class");
		String star = fixture.addClass("Star Class");
		PublishMultiClassSelect picker = openPicker();
		ListView list = picker.findViewById(R.id.lvListView);
		assertEquals(3, list.getAdapter().getCount());
		tick(list, "Sunflower Class");
		tick(list, "Moon Class");
		PublishFixture.pause();
		com.ralvodor.teacher.Finger.tap(((com.ralvodor.sharelibrary.view.CusRelativeLayout) picker.findViewById(R.id.cus_layout)).rightButton);

		// The publish kinds sheet: the person picks a text post.
		com.ralvodor.stubserver.MessagesFixture.tapInLatestDialog(picker.getString(R.string.publish_text));
		Intent write = Shadows.shadowOf(picker).getNextStartedActivity();
		assertEquals(PublishInClassActivity.class.getName(), write.getComponent().getClassName());
		PublishInClassActivity publish = fixture.start(PublishInClassActivity.class, write);
		((EditText) publish.findViewById(R.id.edit_content)).setText("Parents' evening is on Friday");
		PublishFixture.pause();
		publish.findViewById(R.id.btn_commit).performClick();

		com.ralvodor.teacher.TestServer.waitFor(java.time.Duration.ofMillis(25), publish::isFinishing);
		assertEquals(publish.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, posts(sunflower));
		assertEquals(1, posts(moon));
		assertEquals(0, posts(star));
	}

	@Test
	public void nextWithNoClassTickedIsRefused() throws Exception {
		fixture.addClass("Sunflower Class");
		fixture.addClass("Moon Class");
		PublishMultiClassSelect picker = openPicker();
		// "Select all" (its word or its box) ticks every class; tapped again it clears them all.
		android.widget.CheckBox all = picker.findViewById(R.id.check_select);
		com.ralvodor.teacher.Finger.tap(picker.findViewById(R.id.tv_class_select));
		assertEquals(true, all.isChecked());
		com.ralvodor.teacher.Finger.tap(all);
		assertFalse(all.isChecked());
		PublishFixture.pause();
		((com.ralvodor.sharelibrary.view.CusRelativeLayout) picker.findViewById(R.id.cus_layout)).rightButton.performClick();

		assertEquals(picker.getString(R.string.multiclass_selecttip), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(picker).getNextStartedActivity());
		assertFalse(picker.isFinishing());
	}
}
