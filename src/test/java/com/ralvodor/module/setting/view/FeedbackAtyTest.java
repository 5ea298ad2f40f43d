package com.ralvodor.module.setting.view;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvodor.bean.Image;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TeacherFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Feedback with a picture reaches the server with the picture's address; empty feedback is not sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackAtyTest {

	@Rule
	public final TeacherFixture teacher = new TeacherFixture("13800000021", "Ms Wang", "secret21");

	private JsonArray feedbacks() throws Exception {
		return teacher.server.call("stub/feedback/list").getAsJsonArray("list");
	}

	@Test
	public void feedbackWithAPictureReachesTheServer() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		FeedbackAty activity = Robolectric.buildActivity(FeedbackAty.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_feed_back)).setText("The album loads slowly");

		activity.findViewById(R.id.rel_add_image).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaSelectActivity.class.getName(), pick.getComponent().getClassName());
		Image image = new Image("file://" + photo.getAbsolutePath(), true, photo.getAbsolutePath(), photo.getName(), false);
		ArrayList<Image> chosen = new ArrayList<>();
		chosen.add(image);
		shadowOf(activity).receiveResult(pick, 999, new Intent().putExtra("selectImages", chosen));
		assertEquals(activity.getString(R.string.publish_addimage_selected, 1),
				((android.widget.TextView) activity.findViewById(R.id.text_num_select)).getText().toString());

		com.ralvodor.teacher.Finger.tap(activity.findViewById(com.ralvodor.wallet.R.id.btn_right_most));
		waitFor(activity::isFinishing);
		assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		JsonArray sent = feedbacks();
		assertEquals(1, sent.size());
		JsonObject feedback = sent.get(0).getAsJsonObject();
		assertEquals("The album loads slowly", feedback.get("content").getAsString());
		String address = feedback.get("images").getAsString();
		assertTrue(address, address.contains("upload/file/"));
	}

	@Test
	public void feedbackThatFailsToSendKeepsTheScreen() throws Exception {
		FeedbackAty activity = Robolectric.buildActivity(FeedbackAty.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_feed_back)).setText("The album loads slowly");
		teacher.server.close();
		activity.findViewById(com.ralvodor.wallet.R.id.btn_right_most).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertFalse(activity.getString(R.string.feedback_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		FeedbackAty activity = Robolectric.buildActivity(FeedbackAty.class).setup().get();
		activity.findViewById(com.ralvodor.wallet.R.id.btn_right_most).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(0, feedbacks().size());
		com.ralvodor.teacher.Finger.tap(activity.findViewById(R.id.btn_back));
		assertTrue(activity.isFinishing());
	}
}
