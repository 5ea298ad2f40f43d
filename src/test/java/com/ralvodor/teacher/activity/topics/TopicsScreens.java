package com.ralvodor.teacher.activity.topics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.teacher.TestServer;

import java.util.function.Predicate;

/** What the topics screens' tests share: posts on the stand-in, waiting, finding views. */
final class TopicsScreens {

	private TopicsScreens() {
	}

	/** Writes a post as this user on the stand-in; returns its id. */
	static String post(TestServer server, JsonObject user, String plate, String title) throws Exception {
		return server.callAs(user, "api/teacher/post/add", "plate_id", plate, "title", title, "content", title + "!")
				.get("post_id").getAsString();
	}

	/** The adapter behind a list view, without the header/footer wrapper. */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test((T) root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A visible-or-not text view showing exactly this text. */
	static TextView text(View root, String text) {
		return find(root, TextView.class, v -> text.contentEquals(v.getText()));
	}

	/** The first list view with at least one row. */
	static ListView filledList(View root) {
		return find(root, ListView.class, v -> rows(v) != null && rows(v).getCount() > 0);
	}
}
