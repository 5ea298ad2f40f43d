package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import com.ralvodor.teacher.TestServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The class website's electronic card shows the kindergarten's card from the server, with its QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ElectronicCardActivityTest {

	@Rule
	public final PublishFixture fixture = new PublishFixture("13800000083");

	/** The class website as the service grid opens it for the kindergarten. */
	private Intent websiteIntent(String kid) {
		return new Intent(RuntimeEnvironment.getApplication(), ClassWebsiteActivity.class)
				.putExtra("kidcard", kid).putExtra("classNameCard", "Sunny Kindergarten").putExtra("recruit", 1);
	}

	private Intent cardFromWebsite(String kid) {
		ClassWebsiteActivity website = Robolectric.buildActivity(ClassWebsiteActivity.class, websiteIntent(kid)).setup().get();
		GridView grid = website.findViewById(R.id.gridview);
		Shadows.shadowOf(grid).populateItems();
		// The third tile is the electronic card.
		View tile = grid.getChildAt(2).findViewById(R.id.lin_container);
		tile.performClick();
		Intent card = Shadows.shadowOf(website).getNextStartedActivity();
		assertEquals(ElectronicCardActivity.class.getName(), card.getComponent().getClassName());
		return card;
	}

	@Test
	public void theCardShowsTheKindergartenAndAQrCodeAndChangesStyle() throws Exception {
		final ElectronicCardActivity card = Robolectric.buildActivity(ElectronicCardActivity.class, cardFromWebsite(fixture.kindergartenId)).setup().get();
		final TextView name = card.findViewById(R.id.tv_qrcode_address);
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> "Sunny Kindergarten".contentEquals(name.getText()));
		ImageView qr = card.findViewById(R.id.iv_qrcode);
		assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
		ImageView background = card.findViewById(R.id.iv_qrcode_bg);
		android.graphics.drawable.Drawable first = background.getDrawable();
		card.findViewById(R.id.btn_commit).performClick();
		assertNotNull(background.getDrawable());
		org.junit.Assert.assertNotSame(first, background.getDrawable());
	}

	@Test
	public void aKindergartenTheTeacherIsNotInShowsTheServersRefusal() throws Exception {
		fixture.server.register("13800000084", "Mr Zhao", "secret84");
		com.google.gson.JsonObject other = fixture.server.signIn("13800000084", "secret84");
		String otherKid = fixture.server.callAs(other, "teacher/kindergarten/create", "name", "Rainbow Kindergarten").get("kindergartenid").getAsString();
		final ElectronicCardActivity card = Robolectric.buildActivity(ElectronicCardActivity.class, cardFromWebsite(otherKid)).setup().get();
		TestServer.waitFor(java.time.Duration.ofMillis(25), () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("你不是这个幼儿园的老师", ShadowToast.getTextOfLatestToast());
		assertNull(((ImageView) card.findViewById(R.id.iv_qrcode)).getDrawable());
	}
}
