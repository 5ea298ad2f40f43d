package com.ralvodor.teacher.activity.information_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.ralvodor.stubserver.MessagesFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;
import com.ralvodor.teacher.activity.WebLocalH5Aty;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.data.prefs.SharedPrefs;

/** The monitoring statement; agreeing leads to the keywords, and saving them opts the kindergarten in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationMonitoringStatementAtyTest {

	@Rule
	public final MessagesFixture fixture = new MessagesFixture("13800001004");
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = fixture.app;
	}

	/** Opened as the service grid does the first time: with the kindergarten id and its audit state. */
	private InformationMonitoringStatementAty open() {
		Intent intent = new Intent(app, InformationMonitoringStatementAty.class).putExtra("kid", fixture.kindergartenId)
				.putExtra("INFORMATION_MONITORING_AUDITOPEN", 1);
		// Not made visible: the statement re-sizes its divider on every layout pass, which re-lays it out without end here.
		return Robolectric.buildActivity(InformationMonitoringStatementAty.class, intent).create().start().postCreate(null).resume().get();
	}

	private static View firstKeyword(View root) {
		if (root.getId() == R.id.btn_keywords) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = firstKeyword(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void agreeingAndChoosingKeywordsOptsIn() throws Exception {
		InformationMonitoringStatementAty statement = open();
		statement.findViewById(R.id.btn_use).performClick();
		Intent next = Shadows.shadowOf(statement).getNextStartedActivity();
		assertEquals(InformationMonitoringChooseKeywordsAty.class.getName(), next.getComponent().getClassName());
		InformationMonitoringChooseKeywordsAty choose = Robolectric.buildActivity(InformationMonitoringChooseKeywordsAty.class, next)
				.setup().get();
		View container = choose.findViewById(R.id.tag_container_safe);
		TestServer.waitFor(() -> firstKeyword(container) != null);
		View keyword = firstKeyword(container);
		String word = ((android.widget.TextView) keyword).getText().toString();
		keyword.performClick();
		choose.findViewById(R.id.btn_commit).performClick();
		TestServer.waitFor(choose::isFinishing);
		Intent list = Shadows.shadowOf(choose).getNextStartedActivity();
		assertEquals(InformationMonitoringAty.class.getName(), list.getComponent().getClassName());
		assertEquals(fixture.kindergartenId, list.getStringExtra("kid"));
		assertTrue(SharedPrefs.getBoolean("TO_INFORMATION_STATEMENT" + fixture.kindergartenId + fixture.openid, false));
		assertEquals(999, Shadows.shadowOf(choose).getResultCode());
		JsonObject saved = fixture.call("teacher/inspect/keyword/info", "kid", fixture.kindergartenId);
		assertTrue(saved.get("security").getAsString().contains(word));
		assertEquals(1, fixture.call("teacher/inspect/list", "kid", fixture.kindergartenId).get("auditOpen").getAsInt());
	}

	/** One preset keyword chosen, not the category's last, is saved as just that word. */
	@Test
	public void aChosenKeywordIsSavedWithoutATrailingComma() throws Exception {
		org.robolectric.android.controller.ActivityController<InformationMonitoringChooseKeywordsAty> choose = openChoice();
		View keyword = firstKeyword(choose.get().findViewById(R.id.tag_container_safe));
		keyword.performClick();
		choose.get().findViewById(R.id.btn_commit).performClick();
		TestServer.waitFor(choose.get()::isFinishing);
		assertEquals(((android.widget.TextView) keyword).getText().toString(),
				fixture.call("teacher/inspect/keyword/info", "kid", fixture.kindergartenId).get("security").getAsString());
		choose.pause().stop().destroy();
	}

	/** Two custom keywords added on the choice, one taken off again in its management page; the other is saved. */
	@Test
	public void customKeywordsAreAddedManagedAndSaved() throws Exception {
		org.robolectric.android.controller.ActivityController<InformationMonitoringChooseKeywordsAty> choose = openChoice();
		View custom = choose.get().findViewById(R.id.tag_container_custom);
		for (String word : new String[] {"迟到", "打架"}) {
			addCustomKeyword(choose.get(), word);
		}
		choose.get().findViewById(R.id.lin_custom_keyword_manager).performClick();
		org.robolectric.android.controller.ActivityController<InformationMonitoringKeywordsManagementAty> manage = Robolectric.buildActivity(
				InformationMonitoringKeywordsManagementAty.class, Shadows.shadowOf(choose.get()).getNextStartedActivity()).setup();
		View tags = manage.get().findViewById(R.id.tag_container);
		assertTrue(shows(tags, "迟到") && shows(tags, "打架"));
		((ViewGroup) tags).getChildAt(0).findViewById(R.id.btn_keywords_del).performClick();
		manage.get().findViewById(R.id.btn_commit).performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> !shows(custom, "迟到") && shows(custom, "打架"));
		choose.get().findViewById(R.id.btn_commit).performClick();
		TestServer.waitFor(choose.get()::isFinishing);
		assertEquals("打架", fixture.call("teacher/inspect/keyword/info", "kid", fixture.kindergartenId).get("other").getAsString());
		manage.pause().stop().destroy();
		choose.pause().stop().destroy();
	}

	/** The same custom keyword typed a second time gets the duplicate tip, and the server keeps it once. */
	@Test
	public void aRepeatedCustomKeywordIsRefusedAndSavedOnce() throws Exception {
		org.robolectric.android.controller.ActivityController<InformationMonitoringChooseKeywordsAty> choose = openChoice();
		addCustomKeyword(choose.get(), "迟到");
		addCustomKeyword(choose.get(), "迟到");
		assertEquals(app.getString(R.string.information_monitoring_management_key_words_duplicate_tip), ShadowToast.getTextOfLatestToast());
		Finger.tap(choose.get().findViewById(R.id.btn_commit));
		TestServer.waitFor(choose.get()::isFinishing);
		assertEquals("迟到", fixture.call("teacher/inspect/keyword/info", "kid", fixture.kindergartenId).get("other").getAsString());
		choose.pause().stop().destroy();
	}

	/** The statement agreed to, and its choice of keywords opened once the preset keywords show. */
	private org.robolectric.android.controller.ActivityController<InformationMonitoringChooseKeywordsAty> openChoice() throws Exception {
		InformationMonitoringStatementAty statement = open();
		statement.findViewById(R.id.btn_use).performClick();
		org.robolectric.android.controller.ActivityController<InformationMonitoringChooseKeywordsAty> choose = Robolectric.buildActivity(
				InformationMonitoringChooseKeywordsAty.class, Shadows.shadowOf(statement).getNextStartedActivity()).setup();
		TestServer.waitFor(() -> firstKeyword(choose.get().findViewById(R.id.tag_container_safe)) != null);
		return choose;
	}

	/** The choice's add page opened by finger, the word typed and committed; the choice then shows it. */
	private static void addCustomKeyword(InformationMonitoringChooseKeywordsAty choose, String word) throws Exception {
		Finger.tap(choose.findViewById(R.id.btn_keywords_add));
		org.robolectric.android.controller.ActivityController<InformationMonitoringKeywordsAddAty> add = Robolectric.buildActivity(
				InformationMonitoringKeywordsAddAty.class, Shadows.shadowOf(choose).getNextStartedActivity()).setup();
		((android.widget.EditText) add.get().findViewById(R.id.edit_content)).setText(word);
		Finger.tap(add.get().findViewById(R.id.btn_commit));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> shows(choose.findViewById(R.id.tag_container_custom), word));
		add.pause().stop().destroy();
	}

	/** Whether a view under this one shows the text. */
	private static boolean shows(View root, String text) {
		if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
			return true;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (shows(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void untickedStatementBlocksTheWay() {
		InformationMonitoringStatementAty statement = open();
		statement.findViewById(R.id.checkd_box).performClick();
		statement.findViewById(R.id.btn_use).performClick();
		assertNull(Shadows.shadowOf(statement).getNextStartedActivity());
		assertEquals(app.getString(R.string.information_notice_hint), ShadowToast.getTextOfLatestToast());
		statement.findViewById(R.id.tv_agree).performClick();
		statement.findViewById(R.id.btn_use).performClick();
		assertEquals(InformationMonitoringChooseKeywordsAty.class.getName(),
				Shadows.shadowOf(statement).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void statementTermsOpenAsLocalPage() {
		InformationMonitoringStatementAty statement = open();
		statement.findViewById(R.id.agree_it).performClick();
		Intent terms = Shadows.shadowOf(statement).getNextStartedActivity();
		assertEquals(WebLocalH5Aty.class.getName(), terms.getComponent().getClassName());
		assertEquals(app.getString(R.string.information_notice_url), terms.getStringExtra("LOCAL_H5_URL"));
	}

	@Test
	public void optedInStatementCloses() {
		InformationMonitoringStatementAty statement = open();
		statement.findViewById(R.id.btn_use).performClick();
		ShadowActivity shadow = Shadows.shadowOf(statement);
		Intent next = shadow.getNextStartedActivityForResult().intent;
		assertFalse(statement.isFinishing());
		shadow.receiveResult(next, 999, null);
		assertTrue(statement.isFinishing());
	}

	/** The keyword management opened before the choice has its keywords (no event handed over) closes on OK. */
	@Test
	public void managementWithoutKeywordsClosesOnOk() {
		InformationMonitoringKeywordsManagementAty manage = Robolectric.buildActivity(InformationMonitoringKeywordsManagementAty.class,
				new Intent(app, InformationMonitoringKeywordsManagementAty.class)).setup().get();
		Finger.tap(manage.findViewById(R.id.btn_commit));
		assertTrue(manage.isFinishing());
	}
}
