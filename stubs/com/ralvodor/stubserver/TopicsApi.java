/*
 * Part of the API server stand-in (see StubServer): the community endpoints — posts written to a
 * board, and the class hot topics, which are the #name# tags those posts carry.
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TopicsApi {

	private static final Pattern TOPIC_TAG = Pattern.compile("#([^#\\s]+)#");
	/** A web address in a reply's text (printable ASCII, not ending in punctuation). */
	private static final Pattern LINK = Pattern.compile("https?://[!-~]*[\\w/]");
	/** A hot topic runs for a week from its first post. */
	private static final long TOPIC_SECONDS = 7 * 24 * 3600L;

	static class CommunityPost {
		int id;
		String plateId;
		String title;
		String content;
		/** The uploaded pictures' addresses and sizes (comma separated) and the video's address and cover it was written with. */
		String pics;
		String picSizes;
		String videoUrl;
		String videoThum;
		int accountId;
		long ctime;
		final java.util.Set<Integer> likedBy = new java.util.HashSet<>();
		/** Times the post's detail was read. */
		int views;
	}

	private final ServerStore store;
	private final List<CommunityPost> posts = new ArrayList<>();
	private final List<CommunityReply> replies = new ArrayList<>();

	static class CommunityReply {
		int id;
		int postId;
		int accountId;
		String content;
		String quoteId;
		String pics;
		String size;
		long ctime;
		final java.util.Set<Integer> likedBy = new java.util.HashSet<>();
	}

	private final HabitApi habits;

	TopicsApi(ServerStore store, HabitApi habits) {
		this.store = store;
		this.habits = habits;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("api/teacher/post/add", this::addPost);
		handlers.put("timeline/topics", this::topics);
		handlers.put("timeline/topic/detail", this::topicDetail);
		handlers.put("timeline/topic/posts", this::topicPosts);
		handlers.put("api/teacher/post/old/detail", this::postDetail);
		handlers.put("index_lazy.html", this::postPage);
		handlers.put("api/teacher/post/replies", this::replies);
		handlers.put("api/teacher/reply/add", onPost(this::addReply));
		handlers.put("api/like/post", onPost((r, account, post) -> like(r, account, post, true)));
		handlers.put("api/like/cancelLike/post", onPost((r, account, post) -> like(r, account, post, false)));
		handlers.put("api/teacher/post/delete", onPost(this::deletePost));
		handlers.put("api/teacher/reply/delete", this::deleteReply);
		handlers.put("api/teacher/report", this::report);
		handlers.put("api/teacher/post/list/revision", this::userPosts);
		handlers.put("api/teacher/reply/list/revision", this::userReplies);
		handlers.put("api/teacher/discover/posts", this::discoverPosts);
		handlers.put("api/teacher/plate/list/revision", this::platePosts);
		handlers.put("api/teacher/nation/community/trial", this::plates);
		handlers.put("stub/community/addPlate", this::addPlate);
		handlers.put("stub/community/addExpert", this::addExpert);
		handlers.put("stub/community/markEssence", this::markEssence);
		handlers.put("api/teacher/plate/recommends", this::essence);
		handlers.put("api/teacher/discover/expert", this::experts);
		handlers.put("api/teacher/discover/expert/detail", this::expertArticles);
		handlers.put("api/teacher/discover/discoverIndex", this::discoverIndex);
	}

	private Object addPost(Request r) {
		Account account = store.signedIn(r);
		if (r.param("content").isEmpty() && r.param("title").isEmpty()) {
			return error(Api.ERR_PARAM, "内容不能为空");
		}
		CommunityPost post = new CommunityPost();
		post.id = store.newId();
		post.plateId = r.param("plate_id");
		post.title = r.param("title");
		post.content = r.param("content");
		post.pics = r.param("pics");
		post.picSizes = r.param("pic_sizes");
		post.videoUrl = r.param("video_url");
		post.videoThum = r.param("video_thum");
		post.accountId = account.id;
		post.ctime = System.currentTimeMillis() / 1000;
		synchronized (posts) {
			posts.add(post);
		}
		Map<String, Object> reply = ok();
		reply.put("post_id", String.valueOf(post.id));
		return reply;
	}

	/** The topics by name, in the order of their first post: each a tag (#name#) of the stored posts. */
	private Map<String, Map<String, Object>> topicsByName() {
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
		return byName;
	}

	/** One page of topics (pageNo from 1), newest first. */
	private Object topics(Request r) {
		List<Map<String, Object>> all = new ArrayList<>(topicsByName().values());
		java.util.Collections.reverse(all);
		return dataPage(all, r, "topics");
	}

	/** A page (pageNo from 1, pageSize) of rows, answered as data.key. */
	private static Object dataPage(List<?> rows, Request r, String key) {
		int pageSize = Math.max(1, r.intParam("pageSize", 10));
		int from = Math.max(0, (r.intParam("pageNo", 1) - 1) * pageSize);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put(key, rows.subList(Math.min(from, rows.size()), Math.min(from + pageSize, rows.size())));
		Map<String, Object> reply = ok();
		reply.put("data", data);
		return reply;
	}

	/** The topic a hot topic page names (topicName); an error when no post carries its tag. */
	private Object topicDetail(Request r) {
		Map<String, Object> topic = topicsByName().get(r.param("topicName"));
		if (topic == null) {
			return error(Api.ERR_PARAM, "话题不存在");
		}
		Map<String, Object> reply = ok();
		reply.put("data", java.util.Collections.singletonMap("topic", topic));
		return reply;
	}

	/**
	 * A page of the posts tagged with the topic (topicName), newest first, as timeline rows (ClassChatListBean),
	 * each with its likes, whether the reader liked it and its replies (oldest first).
	 */
	private Object topicPosts(Request r) {
		Account reader = store.session(r);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (CommunityPost post : snapshot()) {
			if ((post.title + " " + post.content).contains("#" + r.param("topicName") + "#")) {
				Map<String, Object> data = authorOf(post.accountId, new LinkedHashMap<>());
				data.put("content", post.content);
				data.put("createdatetime", String.valueOf(post.ctime));
				List<Map<String, Object>> like = new ArrayList<>();
				synchronized (posts) {
					for (int id : post.likedBy) {
						like.add(authorOf(id, new LinkedHashMap<>()));
					}
					data.put("liked", reader != null && post.likedBy.contains(reader.id) ? "1" : "0");
				}
				data.put("like", like);
				data.put("reply_data", replyData(post));
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("listid", String.valueOf(post.id));
				row.put("sourceid", sourceId(post));
				row.put("data", data);
				rows.add(0, row);
			}
		}
		return dataPage(rows, r, "posts");
	}

	/** A post's replies as a timeline row's reply_data, oldest first, a quoted reply's author named. */
	private List<Map<String, Object>> replyData(CommunityPost post) {
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (replies) {
			for (CommunityReply x : replies) {
				if (x.postId != post.id) {
					continue;
				}
				Map<String, Object> row = authorOf(x.accountId, new LinkedHashMap<>());
				row.put("replyid", String.valueOf(x.id));
				row.put("content", x.content);
				row.put("status", "1");
				row.put("vpic", x.pics);
				row.put("size", x.size);
				CommunityReply quoted = quoted(x);
				if (quoted != null) {
					row.put("quoteid", x.quoteId);
					row.put("quotememberid", String.valueOf(quoted.accountId));
					row.put("quotename", authorOf(quoted.accountId, new LinkedHashMap<>()).get("nick"));
				}
				list.add(row);
			}
		}
		return list;
	}

	/** A topic row's post id: the post's id followed by its board id in 8 digits, which the topic page reads back as the board. */
	private static String sourceId(CommunityPost post) {
		return post.id + String.format("%8s", post.plateId).replace(' ', '0');
	}

	private CommunityPost post(Request r) {
		synchronized (posts) {
			for (CommunityPost post : posts) {
				if (String.valueOf(post.id).equals(r.param("post_id")) || sourceId(post).equals(r.param("post_id"))) {
					return post;
				}
			}
		}
		return null;
	}

	private Map<String, Object> authorOf(int accountId, Map<String, Object> into) {
		Account author = store.accountById(accountId);
		into.put("memberid", String.valueOf(accountId));
		into.put("nick", author == null ? "" : author.nick);
		into.put("photo", author == null ? "" : author.photo);
		return into;
	}

	/** A post with its author, board and media; errcode 0 and no post when it does not exist. */
	private Object postDetail(Request r) {
		CommunityPost post = post(r);
		if (post == null) {
			return missing(r);
		}
		synchronized (posts) {
			post.views++;
		}
		Map<String, Object> reply = ok();
		Account user = store.session(r.param("accesstoken"), r.param("openid"));
		Map<String, Object> map = authorOf(post.accountId, new LinkedHashMap<>());
		map.put("plate_id", post.plateId);
		map.put("content", post.content);
		map.put("pics", post.pics);
		map.put("pic_sizes", post.picSizes);
		map.put("video_url", post.videoUrl);
		Account author = store.accountById(post.accountId);
		// The openid the post came from: its author reads it from the detail, others from the web page.
		map.put("source", author == null ? "" : author.openid);
		map.put("can_delete", user != null && user.id == post.accountId);
		synchronized (posts) {
			map.put("like", user != null && post.likedBy.contains(user.id));
			map.put("likeCount", String.valueOf(post.likedBy.size()));
		}
		map.put("reply_count", replyCount(post));
		reply.put("post", map);
		return reply;
	}

	/** The post's page that other users' post screens load from the community CDN base: its title, author and text. */
	private Object postPage(Request r) {
		CommunityPost post = post(r);
		if (post == null) {
			return missing(r);
		}
		Account author = store.accountById(post.accountId);
		return StubServer.Binary.page(post.title, "<p>" + StubServer.Binary.text(author == null ? "" : author.nick) + "</p><p>"
				+ StubServer.Binary.text(post.content) + "</p>");
	}

	/** One page (20) of a post's replies, newest first, or most liked first when hot is 1, with the post (its id, author, title and cover). */
	private Object replies(Request r) {
		CommunityPost post = post(r);
		if (post == null) {
			return missing(r);
		}
		Account user = store.session(r.param("accesstoken"), r.param("openid"));
		List<CommunityReply> list = new ArrayList<>();
		synchronized (replies) {
			for (CommunityReply x : replies) {
				if (x.postId == post.id) {
					list.add(0, x);
				}
			}
		}
		if (r.intParam("hot", 0) == 1) {
			list.sort((a, b) -> b.likedBy.size() - a.likedBy.size());
		}
		int pageSize = 20;
		int page = Math.max(1, r.intParam("page", 1));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (CommunityReply x : list.subList(Math.min((page - 1) * pageSize, list.size()), Math.min(page * pageSize, list.size()))) {
			Map<String, Object> row = authorOf(x.accountId, new LinkedHashMap<>());
			row.put("replyid", String.valueOf(x.id));
			row.put("post_id", String.valueOf(x.postId));
			row.put("content", x.content);
			row.put("createdatetime", x.ctime);
			row.put("likeCount", x.likedBy.size());
			row.put("isLike", user != null && x.likedBy.contains(user.id) ? 1 : 0);
			replyExtras(x, row);
			rows.add(row);
		}
		Map<String, Object> reply = ok();
		reply.put("total_count", list.size());
		reply.put("total_page", (list.size() + pageSize - 1) / pageSize);
		reply.put("replies", rows);
		Map<String, Object> map = authorOf(post.accountId, new LinkedHashMap<>());
		map.put("post_id", String.valueOf(post.id));
		map.put("title", post.title);
		map.put("video_thum", post.videoThum);
		reply.put("post", map);
		return reply;
	}

	/** The endpoint on the post the request names, for a signed-in user. */
	private Handler onPost(Api.Checked<CommunityPost> endpoint) {
		return r -> {
			Account account = store.signedIn(r);
			CommunityPost post = post(r);
			if (post == null) {
				return error(Api.ERR_PARAM, "帖子不存在");
			}
			return endpoint.handle(r, account, post);
		};
	}

	private Object addReply(Request r, Account account, CommunityPost post) {
		if (r.param("content").isEmpty()) {
			return error(Api.ERR_PARAM, "内容不能为空");
		}
		CommunityReply x = new CommunityReply();
		x.id = store.newId();
		x.postId = post.id;
		x.accountId = account.id;
		x.content = r.param("content");
		x.quoteId = r.param("quoteid");
		x.pics = r.param("pics");
		x.size = r.param("pic_sizes");
		x.ctime = System.currentTimeMillis() / 1000;
		synchronized (replies) {
			replies.add(x);
		}
		Map<String, Object> row = authorOf(account.id, new LinkedHashMap<>());
		row.put("replyid", String.valueOf(x.id));
		row.put("post_id", String.valueOf(post.id));
		row.put("content", x.content);
		row.put("createdatetime", x.ctime);
		replyExtras(x, row);
		Map<String, Object> reply = ok();
		reply.put("reply", row);
		return reply;
	}

	/** A like (on) or taking it back, on a reply (reply_id) or on the post; each user counts once. */
	private Object like(Request r, Account account, CommunityPost post, boolean on) {
		if (r.param("reply_id").isEmpty()) {
			synchronized (posts) {
				if (on) {
					post.likedBy.add(account.id);
				} else {
					post.likedBy.remove(account.id);
				}
			}
		} else {
			synchronized (replies) {
				for (CommunityReply x : replies) {
					if (!String.valueOf(x.id).equals(r.param("reply_id"))) {
						continue;
					}
					if (on) {
						x.likedBy.add(account.id);
					} else {
						x.likedBy.remove(account.id);
					}
				}
			}
		}
		return ok();
	}

	/** No more rows on the page asked for (the history lists show their empty state). */
	static final int ERR_NO_MORE = 10001;

	/** Reports a user made on a post or a reply, kept so that they can be looked at. */
	final List<Map<String, String>> reports = new ArrayList<>();

	/** The author deletes a post, and its replies go with it. */
	private Object deletePost(Request r, Account account, CommunityPost post) {
		if (post.accountId != account.id) {
			return error(Api.ERR_FORBIDDEN, "只能删除自己的帖子");
		}
		synchronized (posts) {
			posts.remove(post);
			deletedPosts.add(post.id);
		}
		synchronized (replies) {
			replies.removeIf(x -> x.postId == post.id);
		}
		return ok();
	}

	/** A reply is deleted by its author or by the author of the post. */
	private Object deleteReply(Request r) {
		Account account = store.signedIn(r);
		CommunityPost post = post(r);
		synchronized (replies) {
			for (CommunityReply x : replies) {
				if (String.valueOf(x.id).equals(r.param("replyid"))) {
					if (x.accountId != account.id && (post == null || post.accountId != account.id)) {
						return error(Api.ERR_FORBIDDEN, "无权删除该回复");
					}
					replies.remove(x);
					return ok();
				}
			}
		}
		return error(Api.ERR_PARAM, "回复不存在");
	}

	private Object report(Request r) {
		Account account = store.signedIn(r);
		if (r.param("postId").isEmpty() || r.param("reason").isEmpty()) {
			return error(Api.ERR_PARAM, "举报内容不完整");
		}
		Map<String, String> report = new LinkedHashMap<>();
		report.put("by", String.valueOf(account.id));
		report.put("postId", r.param("postId"));
		report.put("replyId", r.param("replyId"));
		report.put("reason", r.param("reason"));
		synchronized (reports) {
			reports.add(report);
		}
		return ok();
	}

	private int replyCount(CommunityPost post) {
		synchronized (replies) {
			return (int) replies.stream().filter(x -> x.postId == post.id).count();
		}
	}

	/** A post as the lists show it: title, author, board, pictures, replies, likes. */
	private Map<String, Object> postRow(CommunityPost post) {
		Map<String, Object> row = authorOf(post.accountId, new LinkedHashMap<>());
		row.put("post_id", String.valueOf(post.id));
		row.put("thumbnail", post.pics.isEmpty() ? new ArrayList<>() : Arrays.asList(post.pics.split(",")));
		row.put("plate_id", post.plateId);
		row.put("title", post.title.isEmpty() ? post.content : post.title);
		int count = replyCount(post);
		row.put("replys", count);
		row.put("reply_data_count", String.valueOf(count));
		synchronized (posts) {
			row.put("likeCount", post.likedBy.size());
			row.put("pv", post.views);
		}
		row.put("createdatetime", post.ctime);
		row.put("create_time", post.ctime);
		return row;
	}

	/** One page of rows (page from 1) as data, or ERR_NO_MORE when the page is past the end. */
	private static Object page(List<Map<String, Object>> rows, Request r) {
		int pageSize = Math.max(1, r.intParam("pageSize", 20));
		int from = (Math.max(1, r.intParam("page", 1)) - 1) * pageSize;
		if (from >= rows.size()) {
			return error(ERR_NO_MORE, "没有更多了");
		}
		Map<String, Object> reply = ok();
		reply.put("data", rows.subList(from, Math.min(from + pageSize, rows.size())));
		return reply;
	}

	/** The user a history names (targetid); the channel's "my history" sends "1" (no account's id) for the signed-in user. */
	private String target(Request r) {
		Account me = "1".equals(r.param("targetid")) ? store.session(r) : null;
		return me == null ? r.param("targetid") : String.valueOf(me.id);
	}

	/** The posts one user (targetid) wrote, newest first. */
	private Object userPosts(Request r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		String target = target(r);
		for (CommunityPost post : snapshot()) {
			if (String.valueOf(post.accountId).equals(target)) {
				rows.add(0, postRow(post));
			}
		}
		return page(rows, r);
	}

	/** The posts one user (targetid) replied to, the latest reply first, each post once. */
	private Object userReplies(Request r) {
		List<CommunityReply> mine = new ArrayList<>();
		String target = target(r);
		synchronized (replies) {
			for (CommunityReply x : replies) {
				if (String.valueOf(x.accountId).equals(target)) {
					mine.add(0, x);
				}
			}
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		java.util.Set<Integer> seen = new java.util.HashSet<>();
		for (CommunityReply x : mine) {
			for (CommunityPost post : snapshot()) {
				if (post.id == x.postId && seen.add(post.id)) {
					Map<String, Object> row = postRow(post);
					row.put("reply_date", x.ctime);
					rows.add(row);
				}
			}
		}
		return page(rows, r);
	}

	private List<CommunityPost> snapshot() {
		synchronized (posts) {
			return new ArrayList<>(posts);
		}
	}

	/** The board with the most posts and its posts (newest first), and the most replied posts as top. */
	private Map<String, Object> hotAndTop(Request r) {
		List<CommunityPost> all = snapshot();
		Map<String, Integer> perPlate = new LinkedHashMap<>();
		for (CommunityPost post : all) {
			perPlate.merge(post.plateId, 1, Integer::sum);
		}
		Map<String, Object> data = ok();
		if (!perPlate.isEmpty()) {
			String plate = java.util.Collections.max(perPlate.entrySet(), Map.Entry.comparingByValue()).getKey();
			List<Map<String, Object>> hotPosts = new ArrayList<>();
			for (CommunityPost post : all) {
				if (post.plateId.equals(plate)) {
					hotPosts.add(0, postRow(post));
				}
			}
			Map<String, Object> hot = new LinkedHashMap<>();
			hot.put("plate_id", plate);
			hot.put("posts", hotPosts);
			data.put("hot", hot);
		}
		List<CommunityPost> byReplies = new ArrayList<>(all);
		java.util.Collections.reverse(byReplies);
		byReplies.sort((a, b) -> replyCount(b) - replyCount(a));
		int pageSize = Math.max(1, r.intParam("page_size", 10));
		int from = Math.min(byReplies.size(), (Math.max(1, r.intParam("page", 1)) - 1) * pageSize);
		List<Map<String, Object>> top = new ArrayList<>();
		for (CommunityPost post : byReplies.subList(from, Math.min(from + pageSize, byReplies.size()))) {
			top.add(postRow(post));
		}
		data.put("top", top);
		return data;
	}

	private Object discoverPosts(Request r) {
		return hotAndTop(r);
	}

	/** The discovery page: hot board, top posts, the experts, the habits of the catalogue and the banner ads (the first one's size as the bar's). */
	private Object discoverIndex(Request r) {
		Map<String, Object> data = hotAndTop(r);
		data.put("experts", expertRows());
		data.put("habit", habits.discoveryHabits());
		List<Map<String, Object>> ads = new ArrayList<>();
		for (Map<String, Object> banner : store.banners) {
			Map<String, Object> ad = new LinkedHashMap<>();
			ad.put("id", banner.get("ad_id"));
			ad.put("pic", banner.get("cover"));
			ad.put("url", banner.get("url"));
			ad.put("width", banner.get("width"));
			ad.put("height", banner.get("height"));
			ads.add(ad);
		}
		Map<String, Object> adBars = new LinkedHashMap<>();
		adBars.put("width", ads.isEmpty() ? 0 : ads.get(0).get("width"));
		adBars.put("height", ads.isEmpty() ? 0 : ads.get(0).get("height"));
		adBars.put("ads", ads);
		data.put("adBars", adBars);
		return data;
	}

	/** A board's posts, newest first, 20 a page, with the board's counts; ERR_NO_MORE past the end. */
	private Object platePosts(Request r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		int replyCount = 0;
		for (CommunityPost post : snapshot()) {
			if (post.plateId.equals(r.param("plate_id"))) {
				rows.add(0, postRow(post));
				replyCount += replyCount(post);
			}
		}
		int from = (Math.max(1, r.intParam("page", 1)) - 1) * 20;
		if (from >= rows.size()) {
			return error(ERR_NO_MORE, "没有更多了");
		}
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("plate_id", r.param("plate_id"));
		synchronized (plates) {
			Map<String, String> plate = plates.get(r.param("plate_id"));
			info.put("name", plate == null ? null : plate.get("name"));
		}
		info.put("post_count", rows.size());
		info.put("reply_count", replyCount);
		info.put("canAddPost", 1);
		Map<String, Object> reply = ok();
		reply.put("info", info);
		reply.put("top", new ArrayList<>());
		reply.put("main", rows.subList(from, Math.min(from + 20, rows.size())));
		reply.put("recommend", new ArrayList<>());
		return reply;
	}

	static final int ERR_POST_DELETED = 10002;
	static final int ERR_POST_MISSING = 10003;

	/** Ids of the posts their authors deleted. */
	private final java.util.Set<Integer> deletedPosts = new java.util.HashSet<>();

	/** The answer for a post_id that names no post: deleted (10002) or never there (10003). */
	private Object missing(Request r) {
		synchronized (posts) {
			for (Integer id : deletedPosts) {
				if (String.valueOf(id).equals(r.param("post_id"))) {
					return error(ERR_POST_DELETED, "帖子已删除");
				}
			}
		}
		return error(ERR_POST_MISSING, "帖子不存在");
	}

	/** The community's boards by id (name, desc), in the order the operator set them up. */
	private final Map<String, Map<String, String>> plates = new LinkedHashMap<>();

	/** Operator's side: sets up a board (plate_id, name, desc). */
	private Object addPlate(Request r) {
		if (r.param("plate_id").isEmpty() || r.param("name").isEmpty()) {
			return error(Api.ERR_PARAM, "plate_id and name are needed");
		}
		Map<String, String> plate = new LinkedHashMap<>();
		plate.put("name", r.param("name"));
		plate.put("desc", r.param("desc"));
		synchronized (plates) {
			plates.put(r.param("plate_id"), plate);
		}
		return ok();
	}

	/** The community channel: every board with its post and reply counts. */
	private Object plates(Request r) {
		List<CommunityPost> all = snapshot();
		List<Map<String, Object>> rows = new ArrayList<>();
		synchronized (plates) {
			for (Map.Entry<String, Map<String, String>> e : plates.entrySet()) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("plate_id", e.getKey());
				row.put("name", e.getValue().get("name"));
				row.put("desc", e.getValue().get("desc"));
				int postCount = 0;
				int replyCount = 0;
				for (CommunityPost post : all) {
					if (post.plateId.equals(e.getKey())) {
						postCount++;
						replyCount += replyCount(post);
					}
				}
				row.put("post_count", postCount);
				row.put("reply_count", replyCount);
				rows.add(row);
			}
		}
		Map<String, Object> reply = ok();
		reply.put("plates", rows);
		return reply;
	}

	/** Accounts the operator made experts, by account id, with their titles. */
	private final Map<Integer, String> experts = new LinkedHashMap<>();

	/** Operator's side: makes the account of this mobile an expert with this title. */
	private Object addExpert(Request r) {
		Account account = store.accountByMobile(r.param("mobile"));
		if (account == null) {
			return error(Api.ERR_NO_USER, "no such account");
		}
		synchronized (experts) {
			experts.put(account.id, r.param("title"));
		}
		return ok();
	}

	private List<Map<String, Object>> expertRows() {
		List<Map<String, Object>> rows = new ArrayList<>();
		synchronized (experts) {
			for (Map.Entry<Integer, String> e : experts.entrySet()) {
				Account account = store.accountById(e.getKey());
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("id", e.getKey());
				row.put("name", account == null ? "" : account.nick);
				row.put("photo", account == null ? "" : account.photo);
				row.put("title", e.getValue());
				rows.add(row);
			}
		}
		return rows;
	}

	private Object experts(Request r) {
		Map<String, Object> reply = ok();
		reply.put("experts", expertRows());
		return reply;
	}

	/** One page (page, page_size) of an expert's posts as articles, newest first. */
	private Object expertArticles(Request r) {
		synchronized (experts) {
			if (!experts.containsKey(r.intParam("expertid", -1))) {
				return error(Api.ERR_PARAM, "专家不存在");
			}
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (CommunityPost post : snapshot()) {
			if (post.accountId == r.intParam("expertid", -1)) {
				rows.add(0, postRow(post));
			}
		}
		int pageSize = Math.max(1, r.intParam("page_size", 10));
		int from = Math.min(rows.size(), (Math.max(1, r.intParam("page", 1)) - 1) * pageSize);
		Map<String, Object> reply = ok();
		reply.put("articles", rows.subList(from, Math.min(from + pageSize, rows.size())));
		return reply;
	}

	/**
	 * A reply row's type (1; the post's header row is 0), its picture, the web addresses in its text (links) with the
	 * text to show them in (fcontent), and the reply it quotes (nick and text), when it has them.
	 */
	private void replyExtras(CommunityReply x, Map<String, Object> row) {
		row.put("type", 1);
		row.put("pics", x.pics);
		row.put("size", x.size);
		List<String> links = new ArrayList<>();
		for (Matcher m = LINK.matcher(x.content); m.find();) {
			links.add(m.group());
		}
		if (!links.isEmpty()) {
			row.put("fcontent", x.content);
			row.put("links", links);
		}
		CommunityReply quoted = quoted(x);
		if (quoted != null) {
			Account author = store.accountById(quoted.accountId);
			Map<String, Object> quote = new LinkedHashMap<>();
			quote.put("nick", author == null ? "" : author.nick);
			quote.put("content", quoted.content);
			row.put("quote", quote);
		}
	}

	/** The reply that x quotes, or null. */
	private CommunityReply quoted(CommunityReply x) {
		synchronized (replies) {
			for (CommunityReply quoted : replies) {
				if (String.valueOf(quoted.id).equals(x.quoteId)) {
					return quoted;
				}
			}
		}
		return null;
	}

	/** Posts the operator marked as a board's essence. */
	private final java.util.Set<String> essencePosts = new java.util.HashSet<>();

	/** Operator's side: marks a post (post_id) as essence of its board. */
	private Object markEssence(Request r) {
		if (post(r) == null) {
			return missing(r);
		}
		synchronized (essencePosts) {
			essencePosts.add(r.param("post_id"));
		}
		return ok();
	}

	/** A board's essence posts (recommend), newest first, 15 a page; ERR_NO_MORE past the end. */
	private Object essence(Request r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (CommunityPost post : snapshot()) {
			boolean marked;
			synchronized (essencePosts) {
				marked = essencePosts.contains(String.valueOf(post.id));
			}
			if (marked && post.plateId.equals(r.param("plate_id"))) {
				rows.add(0, postRow(post));
			}
		}
		int from = (Math.max(1, r.intParam("page", 1)) - 1) * 15;
		if (from >= rows.size()) {
			return error(ERR_NO_MORE, "没有更多了");
		}
		Map<String, Object> reply = ok();
		reply.put("recommend", rows.subList(from, Math.min(from + 15, rows.size())));
		return reply;
	}
}
