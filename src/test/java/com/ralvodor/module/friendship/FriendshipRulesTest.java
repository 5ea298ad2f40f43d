package com.ralvodor.module.friendship;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralvodor.bean.FriendshipBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.teacher.TeacherFixture;
import com.ralvodor.teacher.activity.common.userhomeshow.UserHomeModelImpl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The relation rules the chat "more" screen, the profile and the blacklist rest on:
 * what the app sends through UserHomeModelImpl is what FriendshipHelper reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendshipRulesTest {

	@Rule
	public final TeacherFixture teacher = new TeacherFixture("13800000081", "Ms Wang", "secret81");
	private String otherId;

	@Before
	public void setUp() throws Exception {
		otherId = teacher.server.register("13800000082", "Mr Zhao", "secret82").get("memberid").getAsString();
	}

	/** Sends one friendship change the way the screens do and waits for the server's answer. */
	private void update(int operateType) throws Exception {
		final AtomicReference<String> answer = new AtomicReference<>();
		new UserHomeModelImpl().updateFriendship(otherId, operateType, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				answer.set(response);
			}
		});
		waitFor(() -> answer.get() != null);
	}

	private FriendshipBean fetch() throws Exception {
		final AtomicReference<FriendshipBean> loaded = new AtomicReference<>();
		FriendshipHelper.fetchFriendship(otherId, new FriendshipHelper.FriendshipCallback() {
			@Override
			public void onLoaded(FriendshipBean bean) {
				loaded.set(bean);
			}

			@Override
			public void onFailed() {
			}
		});
		waitFor(() -> loaded.get() != null);
		return loaded.get();
	}

	@Test
	public void blockingAndUnblockingShowInTheFriendship() throws Exception {
		update(3);
		assertEquals(1, fetch().isABlockB);
		update(4);
		assertEquals(0, fetch().isABlockB);
	}

	@Test
	public void aFriendRequestIsOneSidedUntilAnswered() throws Exception {
		update(1);
		FriendshipBean bean = fetch();
		assertEquals(1, bean.isAFriendB);
		assertEquals(0, bean.isBFriendA);
	}
}
