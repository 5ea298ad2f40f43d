package com.ralvodor.module.chatting.transfergroupowner;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ralvodor.module.chatting.R;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Nothing starts the screen: the owner sees the group's other members, picks one and confirms; the server stores the new owner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransferGroupOwnerActivityTest {

	@Rule
	public final TeacherFixture owner = new TeacherFixture("13800000331", "Ms Zhou", "secret331");

	@Test
	public void pickedMemberBecomesOwner() throws Exception {
		owner.server.register("13800000332", "Mr Sun", "secret332");
		String groupId = owner.server.server.addChatGroup("13800000331", "13800000332");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferGroupOwnerActivity.class)
				.putExtra("userId", groupId).putExtra("INTENT_CHATTING_GROUP_OWNER", owner.signin.get("imid").getAsString());
		final TransferGroupOwnerActivity screen = owner.start(TransferGroupOwnerActivity.class, intent);
		View decor = screen.getWindow().getDecorView();
		waitFor(java.time.Duration.ofMillis(100), () -> MessagesFixture.findText(decor, "Mr Sun") != null);
		assertNull(MessagesFixture.findText(decor, "Ms Zhou"));
		com.ralvodor.teacher.Finger.tap(((View) MessagesFixture.findText(decor, "Mr Sun").getParent()).findViewById(R.id.rel_item));
		((ConfirmDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		waitFor(screen::isFinishing);
		assertEquals("13800000332", owner.server.server.chatGroupOwner(groupId));
	}
}
