package com.ralvodor.teacher.activity;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ralvodor.module.babymgmt.activity.BabyListActivity;
import com.ralvodor.teacher.MembersFixture;
import com.ralvodor.teacher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inviting parents or teachers with a share link from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InviteV4ActivityTest {

	@Rule
	public final MembersFixture fixture = new MembersFixture();

	@Test
	public void emptyRosterInvitesParentsWithAShareLink() throws Exception {
		Intent rosterIntent = new Intent(RuntimeEnvironment.getApplication(), BabyListActivity.class)
				.putExtra("kid", fixture.kindergartenId).putExtra("classid", "31").putExtra("checkinid", "55")
				.putExtra("kindergartennametemp", "Class A");
		final BabyListActivity roster = Robolectric.buildActivity(BabyListActivity.class, rosterIntent).setup().get();
		waitFor(() -> roster.findViewById(R.id.btn_weixin) != null);
		roster.findViewById(R.id.btn_weixin).performClick();
		Intent inviteIntent = shadowOf(roster).getNextStartedActivity();
		assertEquals(InviteV4Activity.class.getName(), inviteIntent.getComponent().getClassName());

		InviteV4Activity invite = Robolectric.buildActivity(InviteV4Activity.class, inviteIntent).setup().get();
		inviteButton(invite).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.tv_weixin).performClick();
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		String link = text.substring(text.lastIndexOf('\n') + 1);

		// The link opens the stand-in's invitation: parents of class 31 in the teacher's kindergarten.
		JsonObject invitation = fixture.server.call(link.substring(link.indexOf("invite/")));
		assertEquals(0, invitation.get("errcode").getAsInt());
		assertEquals("Ms Wang", invitation.get("inviter").getAsString());
		assertEquals(fixture.kindergartenId, invitation.get("kindergartenid").getAsString());
		assertEquals("31", invitation.get("classid").getAsString());
		assertEquals("2", invitation.get("applyType").getAsString());
	}

	@Test
	public void aKindergartenTheServerDoesNotKnowGetsNoLink() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteV4Activity.class)
				.putExtra("kindergartenid", "999999").putExtra("kindergartennametemp", "Nowhere")
				.putExtra(com.ralvodor.constants.AppConstants.TYPE_INT_KEY, 1);
		InviteV4Activity invite = Robolectric.buildActivity(InviteV4Activity.class, intent).setup().get();
		assertEquals(invite.getString(R.string.bm_invite_teacher),
				((android.widget.TextView) invite.findViewById(R.id.title_bar_center_text)).getText().toString());
		inviteButton(invite).performClick();
		final String fail = invite.getString(R.string.bm_get_invite_url_fail);
		waitFor(() -> ShadowToast.showedToast(fail));
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static android.view.View inviteButton(InviteV4Activity invite) {
		ViewGroup card = (ViewGroup) invite.findViewById(R.id.invite_content);
		return card.getChildAt(card.getChildCount() - 1);
	}
}
