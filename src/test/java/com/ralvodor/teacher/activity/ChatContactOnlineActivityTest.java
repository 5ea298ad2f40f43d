package com.ralvodor.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.module.home.HomeFixture;
import com.ralvodor.teacher.Finger;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Searching members online (nothing starts the page): a keyword given lists the members found; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatContactOnlineActivityTest {

	@Rule
	public final HomeFixture home = new HomeFixture();

	@Test
	public void keywordListsTheMembersFound() throws Exception {
		com.google.gson.JsonObject lily = home.parent("13900000081", "Lily Mom");
		home.parent("13900000082", "Tom Dad");
		final ChatContactOnlineActivity page = home.start(ChatContactOnlineActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatContactOnlineActivity.class).putExtra("keyword", "Lily"));
		// The input holds the focus, as on the device (the page hides the keyboard once members show).
		org.robolectric.Shadows.shadowOf(page).setCurrentFocus(page.findViewById(R.id.input_text));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> HomeFixture.shows(page, "Lily Mom"));
		assertFalse(HomeFixture.shows(page, "Tom Dad"));
		// A tap on the member opens the chat with them.
		android.widget.ListAdapter rows = ((android.widget.ListView) page.findViewById(R.id.listChatHomeContact)).getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, null);
			if (row.getId() == R.id.relContact) {
				row.performClick();
			}
		}
		Intent chat = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals("Lily Mom", chat.getStringExtra("showName"));
		assertEquals(lily.get("memberid").getAsString(), chat.getStringExtra("targetid"));
	}

	@Test
	public void emptyKeywordIsRefused() throws Exception {
		final ChatContactOnlineActivity page = home.start(ChatContactOnlineActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatContactOnlineActivity.class));
		page.findViewById(R.id.btn_select).performClick();
		assertEquals(page.getString(R.string.chat_online_empty_tip), ShadowToast.getTextOfLatestToast());
	}

	/** A full page (20) leaves loading on; load-more appends the next page, and an end page stops loading; a search under the full list shows its empty view. */
	@Test
	public void loadMoreAppendsTheNextPage() throws Exception {
		for (int i = 10; i <= 30; i++) {
			home.parent("139000001" + i, "Parent " + i);
		}
		final ChatContactOnlineActivity page = home.start(ChatContactOnlineActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatContactOnlineActivity.class).putExtra("keyword", "Parent"));
		org.robolectric.Shadows.shadowOf(page).setCurrentFocus(page.findViewById(R.id.input_text));
		final android.widget.ListView list = page.findViewById(R.id.listChatHomeContact);
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 20);
		TextView footer = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list);
		footer.performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 21);
		assertTrue(HomeFixture.shows(page, "Parent 10") && HomeFixture.shows(page, "Parent 30"));
		footer.performClick();
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> "没有更多了".equals(footer.getText().toString()));
		assertEquals(21, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// Under a full list, a keyword nobody matches: the empty view instead of the list.
		((EditText) page.findViewById(R.id.input_text)).setText("Nobody");
		Finger.tap(page.findViewById(R.id.btn_select));
		TestServer.waitFor(java.time.Duration.ofMillis(100), () -> page.findViewById(R.id.rel_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.listChatHomeContact).getVisibility());
	}
}
