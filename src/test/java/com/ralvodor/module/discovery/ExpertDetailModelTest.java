package com.ralvodor.module.discovery;

import static com.ralvodor.teacher.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.ralvodor.bean.ExpertPersonalHomeBean;
import com.ralvodor.module.discovery.model.ExpertDetailModel;
import com.ralvodor.teacher.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An expert's page lists the expert's articles, newest first, a page at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExpertDetailModelTest {

	@Rule
	public final TestServer server = new TestServer();
	private ExpertPersonalHomeBean heard;
	private int calls;

	@Test
	public void expertArticlesComeNewestFirstAndPageByPage() throws Exception {
		server.register("13800000091", "Dr Qian", "secret91");
		JsonObject expert = server.signIn("13800000091", "secret91");
		server.call("stub/community/addExpert", "mobile", "13800000091", "title", "Child psychologist");
		for (String title : new String[] {"Sleep", "Tantrums", "Sharing"}) {
			server.callAs(expert, "api/teacher/post/add", "plate_id", "9", "title", title, "content", title);
		}
		int expertId = server.call("api/teacher/discover/expert").getAsJsonArray("experts").get(0)
				.getAsJsonObject().get("id").getAsInt();
		ExpertDetailModel model = new ExpertDetailModel((success, bean) -> {
			calls++;
			heard = bean;
		});

		model.loadExpertDetail(true, expertId, 1, 2);
		waitFor(() -> calls >= 1);
		assertEquals(2, heard.articles.size());
		assertEquals("Sharing", heard.articles.get(0).title);
		assertEquals("Tantrums", heard.articles.get(1).title);

		model.loadExpertDetail(true, expertId, 2, 2);
		waitFor(() -> calls >= 2);
		assertEquals(1, heard.articles.size());
		assertEquals("Sleep", heard.articles.get(0).title);
	}
}
