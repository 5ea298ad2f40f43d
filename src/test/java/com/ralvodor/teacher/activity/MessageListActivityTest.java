package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvodor.igexin.PublicMessageCache;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.prefs.SharedPrefs;

/** Interaction messages pushed to the teacher are listed, opened, deleted and reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageListActivityTest {

	@Rule
	public final MessagesFixture fixture = new MessagesFixture("13800001002");
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = fixture.app;
	}

	/** Pushes a message as the server would and waits until the app stored it. */
	private void pushed(String kind, int dataType, String timelineId, String content) throws Exception {
		fixture.push(MessagesFixture.messagePayload(kind, dataType, timelineId, "Mr Wang", content, 1700000000));
		TestServer.waitFor(() -> {
			for (Object o : "class".equals(kind) ? PublicMessageCache.getInstance().getClassMessagesPage(fixture.openid, 1)
					: PublicMessageCache.getInstance().getCommunityMessagesPage(fixture.openid, 1)) {
				if (content.equals(((com.ralvodor.bean.ClassAndCommunityMessageBean) o).content)) {
					return true;
				}
			}
			return false;
		});
	}

	/** Opens the list the way its caller does (the chat tab passes type 2) and waits for its rows. */
	private MessageListActivity open(String type, String shown) throws Exception {
		MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class,
				new Intent(app, MessageListActivity.class).putExtra("type", type)).setup().get();
		TestServer.waitFor(() -> row(activity, shown) != null);
		return activity;
	}

	private static View row(MessageListActivity activity, String text) {
		ListView list = (ListView) activity.findViewById(R.id.listMessages);
		if (list.getAdapter() == null) {
			return null;
		}
		Shadows.shadowOf(list).populateItems();
		View shown = MessagesFixture.findText(list, text);
		while (shown != null && shown.getId() != R.id.bg_layout) {
			shown = shown.getParent() instanceof View ? (View) shown.getParent() : null;
		}
		return shown;
	}

	private void deleteRow(MessageListActivity activity, String text) {
		View row = row(activity, text);
		assertEquals(R.id.bg_layout, row.getId());
		row.performClick();
		MessagesFixture.tapInLatestDialog(app.getString(R.string.homemes_dailog_del));
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
	}

	@Test
	public void communityMessageIsDeleted() throws Exception {
		pushed("community", 11, "501", "Agreed with you");
		pushed("community", 11, "502", "Thanks a lot");
		MessageListActivity activity = open("2", "Agreed with you");
		assertNotNull(row(activity, "Thanks a lot"));
		deleteRow(activity, "Agreed with you");
		TestServer.waitFor(() -> row(activity, "Agreed with you") == null);
		assertNotNull(row(activity, "Thanks a lot"));
		assertEquals(app.getString(R.string.chatdetail_tip3), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void classMessageIsDeletedOnTheServer() throws Exception {
		pushed("class", 1, "601", "Lovely painting");
		MessageListActivity activity = open("1", "Lovely painting");
		deleteRow(activity, "Lovely painting");
		TestServer.waitFor(() -> row(activity, "Lovely painting") == null);
	}

	@Test
	public void signedOutDeleteKeepsTheRow() throws Exception {
		pushed("class", 1, "602", "Nice song");
		MessageListActivity activity = open("1", "Nice song");
		SharedPrefs.putString("accesstoken", "expired");
		deleteRow(activity, "Nice song");
		TestServer.settle(1500);
		assertNotNull(row(activity, "Nice song"));
	}

	@Test
	public void aRefusedDeleteKeepsTheMessageForNextTime() throws Exception {
		pushed("class", 1, "605", "Kept song");
		SharedPrefs.putString("accesstoken", "expired");
		deleteRow(open("1", "Kept song"), "Kept song");
		TestServer.settle(1500);
		assertNotNull(row(open("1", "Kept song"), "Kept song"));
	}

	@Test
	public void aDeletedCommunityMessageStaysDeleted() throws Exception {
		pushed("community", 11, "504", "Old news");
		pushed("community", 11, "505", "New news");
		deleteRow(open("2", "Old news"), "Old news");
		assertNull(row(open("2", "New news"), "Old news"));
	}

	@Test
	public void classMessageIsReportedWithTheChosenReason() throws Exception {
		pushed("class", 1, "603", "Rude words");
		MessageListActivity activity = open("1", "Rude words");
		row(activity, "Rude words").performClick();
		MessagesFixture.tapInLatestDialog(app.getString(R.string.homemes_dailog_jubao));
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		TestServer.waitFor(() -> fixture.call("stub/timeline/reports").getAsJsonArray("data").size() == 1);
		JsonObject report = fixture.call("stub/timeline/reports").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("603", report.get("timelineid").getAsString());
		assertEquals(app.getString(R.string.huatidetail_jubao_2), report.get("reason").getAsString());
	}

	@Test
	public void communityReportSendsNothing() throws Exception {
		pushed("community", 11, "503", "Spam here");
		MessageListActivity activity = open("2", "Spam here");
		row(activity, "Spam here").performClick();
		MessagesFixture.tapInLatestDialog(app.getString(R.string.homemes_dailog_jubao));
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		TestServer.settle(800);
		JsonArray reports = fixture.call("stub/timeline/reports").getAsJsonArray("data");
		assertEquals(0, reports.size());
		assertEquals(app.getString(R.string.huati_chatdetail_jubao_pop), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAMessageOpensThePost() throws Exception {
		pushed("class", 1, "604", "See the photo");
		MessageListActivity activity = open("1", "See the photo");
		row(activity, "See the photo").performClick();
		MessagesFixture.tapInLatestDialog(app.getString(R.string.homemes_dailog_detail));
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ClassChatDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("604", ((com.ralvodor.bean.CheckinClassBean) started.getParcelableExtra("classInfo")).timelineid);
	}

	/** "reply" on a class message opens the reply page; the teacher's answer joins the post on the server. */
	@Test
	public void replyToAClassMessageJoinsThePost() throws Exception {
		String classCheckin = fixture.call("stub/class/create", "kindergartenid", fixture.kindergartenId, "name", "Sun")
				.get("checkinid").getAsString();
		String id = fixture.call("teacher/timelineadd", "checkinid", classCheckin, "content", "Sports day", "style", "1", "type", "2")
				.get("uniqueId").getAsString();
		pushed("class", 1, id, "Great races");
		MessageListActivity activity = open("1", "Great races");
		row(activity, "Great races").performClick();
		MessagesFixture.tapInLatestDialog(app.getString(R.string.homemes_dailog_reply));
		Intent started = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		org.robolectric.android.controller.ActivityController<ClassChatDetailReplyAcitivity> reply =
				Robolectric.buildActivity(ClassChatDetailReplyAcitivity.class, started).setup();
		((android.widget.EditText) reply.get().findViewById(R.id.edit_content)).setText("Thank you!");
		com.ralvodor.teacher.Finger.tap(reply.get().findViewById(R.id.right_btn));
		TestServer.waitFor(reply.get()::isFinishing);
		assertEquals(999, Shadows.shadowOf(reply.get()).getResultCode());
		assertEquals("Thank you!", fixture.call("teacher/timeline/detail", "timelineid", id).getAsJsonObject("timeline")
				.getAsJsonArray("reply").get(0).getAsJsonObject().get("content").getAsString());
		reply.pause().stop().destroy();
	}
}
