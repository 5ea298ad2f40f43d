/*
 * Part of the API server stand-in (see StubServer): the community endpoints (topics part) — posts written to a
 * board, and the class hot topics, which are the #name# tags those posts carry.
 */
package com.ralvodor.stubserver;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TopicsApi {

	private static final Pattern TOPIC_TAG = Pattern.compile("#([^#\\s]+)#");
	/** A hot topic runs for a week from its first post. */
	private static final long TOPIC_SECONDS = 7 * 24 * 3600L;

	static class CommunityPost {
		int id;
		String plateId;
		String title;
		String content;
		int accountId;
		long ctime;
	}

	private final ServerStore store;
	private final List<CommunityPost> posts = new ArrayList<>();

	TopicsApi(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("api/teacher/post/add", this::addPost);
		handlers.put("timeline/topics", this::topics);
	}

	private static Map<String, Object> reply(int errcode, String errmsg) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("errcode", errcode);
		map.put("errmsg", errmsg);
		return map;
	}

	private Object addPost(Request r) {
		Account account = store.session(r.param("accesstoken"), r.param("openid"));
		if (account == null) {
			return reply(Api.ERR_TOKEN, "登录已失效，请重新登录");
		}
		if (r.param("content").isEmpty() && r.param("title").isEmpty()) {
			return reply(Api.ERR_PARAM, "内容不能为空");
		}
		CommunityPost post = new CommunityPost();
		post.id = store.newId();
		post.plateId = r.param("plate_id");
		post.title = r.param("title");
		post.content = r.param("content");
		post.accountId = account.id;
		post.ctime = System.currentTimeMillis() / 1000;
		synchronized (posts) {
			posts.add(post);
		}
		Map<String, Object> reply = reply(0, "");
		reply.put("post_id", String.valueOf(post.id));
		return reply;
	}

	/** One page of topics (pageNo from 1), newest first, each named by a tag of the stored posts. */
	private Object topics(Request r) {
		Map<String, Map<String, Object>> byName = new LinkedHashMap<>();
		synchronized (posts) {
			for (CommunityPost post : posts) {
				Matcher m = TOPIC_TAG.matcher(post.title + " " + post.content);
				while (m.find()) {
					Map<String, Object> topic = byName.get(m.group(1));
					if (topic == null) {
						topic = new LinkedHashMap<>();
						topic.put("topicId", post.id);
						topic.put("name", m.group(1));
						topic.put("startTime", post.ctime);
						topic.put("endTime", post.ctime + TOPIC_SECONDS);
						topic.put("conJoin", 0);
						byName.put(m.group(1), topic);
					}
					topic.put("conJoin", (Integer) topic.get("conJoin") + 1);
				}
			}
		}
		List<Map<String, Object>> all = new ArrayList<>(byName.values());
		java.util.Collections.reverse(all);
		int pageSize = Math.max(1, r.intParam("pageSize", 10));
		int from = Math.max(0, (r.intParam("pageNo", 1) - 1) * pageSize);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("topics", all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size())));
		Map<String, Object> reply = reply(0, "");
		reply.put("data", data);
		return reply;
	}
}
