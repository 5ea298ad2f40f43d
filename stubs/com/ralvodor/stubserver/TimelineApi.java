/*
 * Part of the API server stand-in (see StubServer): the home screen and class timeline endpoints.
 * State of its own: who has read which post and the reminders sent to parents who have not. Accounts, check-ins
 * and posts are read from ServerStore. Answers are shaped as the app's parse beans read them (errcode/errmsg + fields).
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.ServerStore.Checkin;
import com.ralvodor.stubserver.ServerStore.Post;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TimelineApi {

	static final int ERR_NO_POST = 4004;

	/** A parent's check-in in a class has role 0; teachers and heads have a role of 1 and up. */
	static final int ROLE_PARENT = 0;
	/** A class's teacher (the app lists roleid 3 classes as the ones a person teaches). */
	static final int ROLE_TEACHER = 3;

	/** A reminder the teacher sent to a parent who had not read the post. */
	static class Remind {
		int postId;
		int fromAccountId;
		int toAccountId;
		long time;
	}

	private final ServerStore store;
	/** post id -> ids of the accounts that have read it */
	final Map<Integer, Set<Integer>> readers = new HashMap<>();
	final List<Remind> reminds = new ArrayList<>();
	/** post id -> when it was pinned to the top of its class timeline */
	final Map<Integer, Long> pinned = new HashMap<>();
	/** post id -> ids of the accounts that like it, in the order they liked it */
	final Map<Integer, Set<Integer>> likes = new HashMap<>();
	/** ids of the posts their teachers hid (status 3) */
	final Set<Integer> hidden = new HashSet<>();
	/** ids of the accounts that closed the banner ads above their timeline */
	final Set<Integer> bannersClosed = java.util.concurrent.ConcurrentHashMap.newKeySet();

	TimelineApi(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("teacher/member/unread", onPost(this::memberUnread));
		handlers.put("teacher/member/remind", onPost(this::memberRemind));
		handlers.put("teacher/timelinetop", onPost(this::timelineTop));
		handlers.put("teacher/timeline/getMoreTopTimelines", onCheckin(this::moreTopTimelines));
		handlers.put("teacher/timeline/detail", onPost(this::timelineDetail));
		handlers.put("teacher/timelinelike", onPost(this::timelineLike));
		handlers.put("teacher/timeline/feed", onCheckin(this::classFeed));
		handlers.put("teacher/timeline/kindergarten/timelines", onKindergarten(this::kindergartenTimelines));
		handlers.put("stub/class/create", this::createClass);
		handlers.put("stub/class/join", this::joinClass);
		handlers.put("teacher/timeline/delete", onPost(this::timelineDelete));
		handlers.put("stub/member/reminds", this::remindsTo);
		handlers.put("teacher/timeline/mine", this::personPosts);
		handlers.put("teacher/timelinereply", onPost(this::timelineReply));
		handlers.put("teacher/reply/delete", onReply(this::replyDelete));
		handlers.put("teacher/reply/hide", onReply((r, account, reply) -> replyShown(r, account, reply, false)));
		handlers.put("teacher/reply/display", onReply((r, account, reply) -> replyShown(r, account, reply, true)));
		handlers.put("teacher/timeline/him", this::personPosts);
		handlers.put("teacher/restart", this::restart);
		registerLists(handlers);
		handlers.put("teacher/activityad/banners", this::teacherBanners);
		handlers.put("teacher/activityad/closebanner", this::closeBanner);
		handlers.put("teacher/timelinereview", onKindergarten(this::timelineReview));
		handlers.put("teacher/timeline/classTimelines", onCheckin((r, account, checkin) -> classTimelines(r, account, checkin, false)));
		handlers.put("teacher/timeline/class/style", onCheckin((r, account, checkin) -> classTimelines(r, account, checkin, true)));
		handlers.put("teacher/timeline/syncTimelineWeb", r -> syncToWebsite(r, true));
		handlers.put("teacher/timeline/cancelSyncTimelineWeb", r -> syncToWebsite(r, false));
		for (String path : new String[] {"teacher/timeline/kindergarten/timelines", "teacher/timeline/kindergarten/styles",
				"teacher/timeline/kindergarten/excludes"}) {
			Handler list = handlers.get(path);
			handlers.put(path, r -> websiteFlags(r, list.handle(r)));
		}
	}

	/** The parents the post is for: parents of its class, or of every class of its kindergarten. */
	private List<Checkin> parentsOf(Post post) {
		List<Checkin> parents = new ArrayList<>();
		synchronized (store) {
			for (Checkin checkin : store.checkins) {
				if (checkin.kindergartenId == post.kindergartenId && checkin.classId != 0
						&& checkin.roleid == ROLE_PARENT && (post.classId == 0 || checkin.classId == post.classId)) {
					parents.add(checkin);
				}
			}
		}
		return parents;
	}

	private synchronized boolean hasRead(Post post, int accountId) {
		Set<Integer> ids = readers.get(post.id);
		return ids != null && ids.contains(accountId);
	}

	private Map<String, Object> memberJson(Account account) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("memberid", String.valueOf(account.id));
		map.put("nick", account.nick);
		map.put("photo", account.photo);
		map.put("imid", account.imid);
		map.put("mtype", "1");
		return map;
	}

	/** The endpoint on the post timelineid, when the caller may see it. */
	private Handler onPost(Api.Checked<Post> endpoint) {
		return r -> {
			Account account = store.signedIn(r);
			Post post = store.post(r.intParam("timelineid", 0));
			// The caller may see the post when one of their check-ins is in its kindergarten.
			if (post == null || store.placeIn(account, post.kindergartenId) == null) {
				return error(ERR_NO_POST, "该动态不存在或已删除");
			}
			return endpoint.handle(r, account, post);
		};
	}

	/** The endpoint on the caller's own check-in checkinid. */
	private Handler onCheckin(Api.Checked<Checkin> endpoint) {
		return r -> {
			Account account = store.signedIn(r);
			Checkin checkin = store.checkin(r.intParam("checkinid", 0));
			if (checkin == null || checkin.accountId != account.id) {
				return error(Api.ERR_FORBIDDEN, "你不在该班级");
			}
			return endpoint.handle(r, account, checkin);
		};
	}

	/** The endpoint on the kindergarten kindergartenid, when the caller has a check-in in it. */
	private Handler onKindergarten(Api.Checked<Integer> endpoint) {
		return r -> {
			Account account = store.signedIn(r);
			int kid = r.intParam("kindergartenid", 0);
			if (store.placeIn(account, kid) == null) {
				return error(Api.ERR_FORBIDDEN, "你不在该幼儿园");
			}
			return endpoint.handle(r, account, kid);
		};
	}

	private Object memberUnread(Request r, Account account, Post post) {
		List<Map<String, Object>> read = new ArrayList<>();
		List<Map<String, Object>> unread = new ArrayList<>();
		Set<Integer> seen = new HashSet<>();
		for (Checkin parent : parentsOf(post)) {
			Account member = store.accountById(parent.accountId);
			if (member == null || !seen.add(member.id)) {
				continue;
			}
			(hasRead(post, member.id) ? read : unread).add(memberJson(member));
		}
		Map<String, Object> members = new LinkedHashMap<>();
		members.put("read", read);
		members.put("unread", unread);
		Map<String, Object> reply = ok();
		reply.put("members", members);
		return reply;
	}

	/** Sends a reminder to every parent who has not read the post yet. */
	private Object memberRemind(Request r, Account account, Post post) {
		int count = 0;
		Set<Integer> seen = new HashSet<>();
		for (Checkin parent : parentsOf(post)) {
			if (!seen.add(parent.accountId) || hasRead(post, parent.accountId)) {
				continue;
			}
			Remind remind = new Remind();
			remind.postId = post.id;
			remind.fromAccountId = account.id;
			remind.toAccountId = parent.accountId;
			remind.time = System.currentTimeMillis();
			synchronized (this) {
				reminds.add(remind);
			}
			count++;
		}
		Map<String, Object> reply = ok();
		reply.put("count", count);
		return reply;
	}

	/** A post in the shape of the app's ClassChatItemDataBean. */
	private synchronized Map<String, Object> itemJson(Post post) {
		Account author = store.accountById(post.accountId);
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("timelineid", String.valueOf(post.id));
		map.put("checkinid", String.valueOf(post.checkinId));
		map.put("scheckinid", String.valueOf(post.checkinId));
		map.put("classid", String.valueOf(post.classId));
		map.put("kindergartenid", String.valueOf(post.kindergartenId));
		map.put("memberid", String.valueOf(post.accountId));
		map.put("nick", author == null ? "" : author.nick);
		map.put("photo", author == null ? "" : author.photo);
		map.put("content", post.content);
		map.put("createdatetime", String.valueOf(post.ctime / 1000));
		map.put("top", pinned.containsKey(post.id) ? 1 : 0);
		map.put("status", hidden.contains(post.id) ? "3" : "1");
		map.put("viewcount", String.valueOf(readers.getOrDefault(post.id, Collections.emptySet()).size()));
		List<String> pics = new ArrayList<>(store.postPictures.getOrDefault(post.id, new ArrayList<>()));
		map.put("pics", pics);
		map.put("vpics", pics);
		if (store.postVideos.containsKey(post.id)) {
			// the stand-in keeps a video as it was uploaded: ready to play (3, transcoded)
			map.put("video_url", store.postVideos.get(post.id));
			map.put("video_thum", store.postVideoCovers.get(post.id));
			map.put("video_status", "3");
		}
		Map<String, Object> offer = store.postInsurances.get(post.id);
		if (offer != null) {
			// the offer as the publish screen showed it: name | price per child, what it covers, its picture and page
			Map<String, Object> insurance = new LinkedHashMap<>();
			insurance.put("content", offer.get("insuranceContent"));
			insurance.put("showSpan", offer.get("insuranceName") + "  | \uFFE5" + (Integer) offer.get("price") / 100 + "/人");
			insurance.put("image_url", offer.get("imageUrl"));
			insurance.put("insurance_url", offer.get("insuranceUrl"));
			map.put("insurance", insurance);
		}
		return map;
	}

	/** The caller's check-in in the post's kindergarten, if it may manage posts there (a teacher or a manager). */
	private Checkin managingCheckin(Account account, Post post) {
		for (Checkin checkin : store.checkinsOf(account)) {
			if (checkin.kindergartenId == post.kindergartenId && (checkin.manager || checkin.roleid > ROLE_PARENT)) {
				return checkin;
			}
		}
		return null;
	}

	/** Pins (top=1) or unpins (top=0) a post; only its class's teachers and the kindergarten's managers may. */
	private Object timelineTop(Request r, Account account, Post post) {
		if (managingCheckin(account, post) == null) {
			return error(Api.ERR_FORBIDDEN, "只有老师可以置顶");
		}
		synchronized (this) {
			if (r.intParam("top", 0) == 1) {
				pinned.put(post.id, System.currentTimeMillis());
			} else {
				pinned.remove(post.id);
			}
		}
		return ok();
	}

	/** The pinned posts of the caller's class (a kindergarten check-in sees the whole kindergarten's), last pinned first. */
	private Object moreTopTimelines(Request r, Account account, Checkin checkin) {
		List<Post> posts = new ArrayList<>();
		synchronized (this) {
			for (Post post : store.posts(checkin.kindergartenId, checkin.classId)) {
				if (pinned.containsKey(post.id)) {
					posts.add(post);
				}
			}
			posts.sort((a, b) -> Long.compare(pinned.get(b.id), pinned.get(a.id)));
		}
		int start = Math.max(0, r.intParam("start", 0));
		int size = r.intParam("pagesize", 20);
		List<Map<String, Object>> top = new ArrayList<>();
		for (int i = start; i < posts.size() && top.size() < size; i++) {
			top.add(itemJson(posts.get(i)));
		}
		Map<String, Object> reply = ok();
		reply.put("top", top);
		return reply;
	}

	private synchronized List<Map<String, Object>> likeList(Post post) {
		List<Map<String, Object>> list = new ArrayList<>();
		Set<Integer> ids = likes.get(post.id);
		if (ids != null) {
			for (int id : ids) {
				Account account = store.accountById(id);
				if (account != null) {
					Map<String, Object> like = new LinkedHashMap<>();
					like.put("memberid", String.valueOf(account.id));
					like.put("nick", account.nick);
					like.put("photo", account.photo);
					list.add(like);
				}
			}
		}
		return list;
	}

	/** A post with its likes, in the shape of ClassChatDetailParseBean; opening it marks it read by the caller. */
	private Object timelineDetail(Request r, Account account, Post post) {
		Map<String, Object> timeline;
		synchronized (this) {
			readers.computeIfAbsent(post.id, k -> new HashSet<>()).add(account.id);
			timeline = itemJson(post);
			Set<Integer> liked = likes.get(post.id);
			timeline.put("liked", liked != null && liked.contains(account.id) ? "1" : "0");
		}
		timeline.put("top", String.valueOf(timeline.get("top")));
		timeline.put("like", likeList(post));
		List<Map<String, Object>> replyList = replyList(post, account);
		timeline.put("reply", replyList);
		timeline.put("reply_count", String.valueOf(replyList.size()));
		Map<String, Object> reply = ok();
		reply.put("uniqueId", String.valueOf(post.id));
		reply.put("checkin", readerCheckin(account, post));
		reply.put("timeline", timeline);
		return reply;
	}

	/** like=1 adds the caller's like, anything else takes it back; answers with the post's likes now. */
	private Object timelineLike(Request r, Account account, Post post) {
		boolean like = "1".equals(r.param("like"));
		synchronized (this) {
			Set<Integer> ids = likes.computeIfAbsent(post.id, k -> new LinkedHashSet<>());
			if (like) {
				ids.add(account.id);
			} else {
				ids.remove(account.id);
			}
		}
		Map<String, Object> reply = ok();
		reply.put("like", like);
		reply.put("list", likeList(post));
		reply.put("delta", 0);
		return reply;
	}

	/**
	 * A post as a row of a timeline list, the ClassChatListBean shape {listid, createdatetime, sourcetype, data},
	 * with its likes and whether the reader liked it.
	 */
	private Map<String, Object> listJson(Post post, Account reader) {
		Map<String, Object> data = itemJson(post);
		data.put("like", likeList(post));
		synchronized (this) {
			Set<Integer> liked = likes.get(post.id);
			data.put("liked", liked != null && liked.contains(reader.id) ? "1" : "0");
		}
		data.put("reply_data", replyList(post, reader));
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("listid", String.valueOf(post.id));
		map.put("createdatetime", String.valueOf(post.ctime / 1000));
		map.put("sourcetype", 0);
		map.put("sourceid", String.valueOf(post.id));
		map.put("data", data);
		return map;
	}

	/**
	 * One page of a timeline: the pinned posts as top (first page only), the others as main, skipping
	 * the first start of them.
	 */
	private Map<String, Object> timelinePage(List<Post> posts, Account reader, int start, int size) {
		List<Map<String, Object>> top = new ArrayList<>();
		List<Map<String, Object>> main = new ArrayList<>();
		int skipped = 0;
		for (Post post : posts) {
			boolean isTop;
			synchronized (this) {
				isTop = pinned.containsKey(post.id);
			}
			if (isTop) {
				if (start == 0) {
					top.add(listJson(post, reader));
				}
			} else if (skipped++ >= start && main.size() < size) {
				main.add(listJson(post, reader));
			}
		}
		Map<String, Object> reply = ok();
		reply.put("top", top);
		reply.put("main", main);
		reply.put("moretop", 0);
		reply.put("count_review", 0);
		return reply;
	}

	/** The timeline of the caller's check-in (a kindergarten check-in sees all its classes), page by page from 1. */
	private Object classFeed(Request r, Account account, Checkin checkin) {
		int size = Math.max(1, r.intParam("pagesize", 20));
		int page = Math.max(1, r.intParam("page", 1));
		Map<String, Object> reply = timelinePage(store.posts(checkin.kindergartenId, checkin.classId), account, (page - 1) * size, size);
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("checkinid", String.valueOf(checkin.id));
		user.put("classid", String.valueOf(checkin.classId));
		user.put("kindergartenid", String.valueOf(checkin.kindergartenId));
		user.put("classname", store.classes.containsKey(checkin.classId) ? store.classes.get(checkin.classId).name : "");
		user.put("is_manager", checkin.manager ? "1" : "0");
		reply.put("checkin", user);
		return reply;
	}

	/** The timeline of a whole kindergarten the caller belongs to, from the start-th post on. */
	private Object kindergartenTimelines(Request r, Account account, int kid) {
		return timelinePage(store.posts(kid, 0), account, Math.max(0, r.intParam("start", 0)), Math.max(1, r.intParam("pagesize", 20)));
	}

	/**
	 * A manager of a kindergarten opens a class in it (the app does this on the server's web pages);
	 * the manager becomes its teacher. Answers the class id and the manager's check-in in it.
	 */
	private Object createClass(Request r) {
		Account account = store.signedIn(r);
		int kid = r.intParam("kindergartenid", 0);
		if (!managesKindergarten(account, kid)) {
			return error(Api.ERR_FORBIDDEN, "只有园长可以创建班级");
		}
		String name = r.param("name").trim();
		if (name.isEmpty()) {
			return error(Api.ERR_PARAM, "请填写班级名称");
		}
		ServerStore.SchoolClass schoolClass = store.addClass(kid, name);
		Checkin checkin = store.checkIn(account, schoolClass, ROLE_TEACHER);
		Map<String, Object> reply = ok();
		reply.put("classid", String.valueOf(schoolClass.id));
		reply.put("checkinid", String.valueOf(checkin.id));
		return reply;
	}

	/** The signed-in person joins a class as a parent (what the parents' app does); answers the check-in. */
	private Object joinClass(Request r) {
		Account account = store.signedIn(r);
		ServerStore.SchoolClass schoolClass = store.classes.get(r.intParam("classid", 0));
		if (schoolClass == null) {
			return error(Api.ERR_PARAM, "班级不存在");
		}
		Checkin checkin = store.checkIn(account, schoolClass, ROLE_PARENT);
		Map<String, Object> reply = ok();
		reply.put("checkinid", String.valueOf(checkin.id));
		return reply;
	}

	/** Its author or a teacher/manager of its kindergarten deletes a post. */
	private Object timelineDelete(Request r, Account account, Post post) {
		if (post.accountId != account.id && managingCheckin(account, post) == null) {
			return error(Api.ERR_FORBIDDEN, "无权删除该动态");
		}
		Map<String, Object> reply = ok();
		if (r.intParam("type", 1) == 2) {
			// type 2 hides the post, or shows it again when hidden; the answer names the new status
			synchronized (this) {
				boolean hide = !hidden.remove(post.id);
				if (hide) {
					hidden.add(post.id);
				}
				reply.put("status", hide ? "3" : "1");
			}
			return reply;
		}
		synchronized (store) {
			store.posts.remove(post);
		}
		synchronized (this) {
			pinned.remove(post.id);
		}
		reply.put("status", "0");
		return reply;
	}

	/** The reader's check-in where the post is ({id, roleid, ...}): in its class, else in its kindergarten. */
	private Map<String, Object> readerCheckin(Account account, Post post) {
		Checkin best = null;
		for (Checkin checkin : store.checkinsOf(account)) {
			if (checkin.kindergartenId == post.kindergartenId && (best == null || checkin.classId == post.classId)) {
				best = checkin;
			}
		}
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("id", String.valueOf(best.id));
		map.put("checkinid", String.valueOf(best.id));
		map.put("classid", String.valueOf(best.classId));
		map.put("kindergartenid", String.valueOf(best.kindergartenId));
		map.put("roleid", String.valueOf(best.roleid));
		map.put("is_manager", best.manager ? "1" : "0");
		return map;
	}

	/** The reminders the signed-in parent was sent ({list: [{timelineid, from}]}), for a test to read. */
	private Object remindsTo(Request r) {
		Account account = store.signedIn(r);
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (this) {
			for (Remind remind : reminds) {
				if (remind.toAccountId == account.id) {
					Map<String, Object> map = new LinkedHashMap<>();
					map.put("timelineid", String.valueOf(remind.postId));
					map.put("from", String.valueOf(remind.fromAccountId));
					list.add(map);
				}
			}
		}
		Map<String, Object> reply = ok();
		reply.put("list", list);
		return reply;
	}

	/**
	 * The posts of the check-in's member where the check-in is (its class, or the whole kindergarten), read by
	 * account, newest first, older than lasttime (seconds; empty or 0 = from the newest), optionally only those
	 * whose text holds keyword or made in the month of searchDate.
	 */
	private Object checkinPosts(Request r, Account account, Checkin checkin) {
		long lasttime = 0;
		try {
			lasttime = Long.parseLong(r.param("lasttime"));
		} catch (NumberFormatException e) {
			// no cursor: from the newest
		}
		String keyword = r.param("keyword");
		String month = "";
		if (!r.param("searchDate").isEmpty()) {
			long date = Long.parseLong(r.param("searchDate"));
			month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date(date < 100000000000L ? date * 1000 : date));
		}
		int size = Math.max(1, r.intParam("pagesize", 20));
		List<Map<String, Object>> timelines = new ArrayList<>();
		long first = 0;
		for (Post post : store.posts(checkin.kindergartenId, checkin.classId)) {
			if (post.accountId != checkin.accountId) {
				continue;
			}
			// firstDate in milliseconds: the app bounds its month picker with it (Calendar.setTimeInMillis)
			first = post.ctime;
			if ((lasttime > 0 && post.ctime / 1000 >= lasttime) || !post.content.contains(keyword)
					|| (!month.isEmpty() && !month.equals(new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date(post.ctime))))) {
				continue;
			}
			if (timelines.size() < size) {
				timelines.add(listJson(post, account));
			}
		}
		Map<String, Object> reply = ok();
		reply.put("firstDate", first);
		reply.put("checkinNick", store.accountById(checkin.accountId).nick);
		reply.put("timelines", timelines);
		return reply;
	}

	/** A comment under a post, answering the post or (quoteId) another comment. */
	static class Reply {
		int id;
		int postId;
		int accountId;
		int checkinId;
		int quoteId;
		String content;
		boolean hidden;
	}

	final List<Reply> replies = new ArrayList<>();

	private synchronized Reply reply(int id) {
		for (Reply reply : replies) {
			if (reply.id == id) {
				return reply;
			}
		}
		return null;
	}

	/**
	 * The post's comments, oldest first, in the shape of ClassDetailMessageReplyBean and ReplyData; a hidden one
	 * (status 3) only for the class's teachers and its author.
	 */
	private List<Map<String, Object>> replyList(Post post, Account reader) {
		boolean teacher = managingCheckin(reader, post) != null;
		List<Map<String, Object>> list = new ArrayList<>();
		List<Reply> all;
		synchronized (this) {
			all = new ArrayList<>(replies);
		}
		for (Reply reply : all) {
			if (reply.postId != post.id || (reply.hidden && !teacher && reply.accountId != reader.id)) {
				continue;
			}
			Map<String, Object> map = memberJson(store.accountById(reply.accountId));
			map.put("replyid", String.valueOf(reply.id));
			map.put("checkinid", String.valueOf(reply.checkinId));
			map.put("content", reply.content);
			map.put("status", reply.hidden ? "3" : "1");
			Reply quoted = reply(reply.quoteId);
			if (quoted != null) {
				Map<String, Object> quote = new LinkedHashMap<>();
				quote.put("quoteid", String.valueOf(quoted.id));
				quote.put("nick", store.accountById(quoted.accountId).nick);
				quote.put("quotememberid", String.valueOf(quoted.accountId));
				quote.put("content", quoted.content);
				map.put("quote", quote);
				map.put("quoteid", quote.get("quoteid"));
				map.put("quotename", quote.get("nick"));
				map.put("quotememberid", quote.get("quotememberid"));
			}
			list.add(map);
		}
		return list;
	}

	/** A member of the post's kindergarten comments on it through their own check-in there. */
	private Object timelineReply(Request r, Account account, Post post) {
		// The messages list answers without a check-in: the teacher's own where the post is.
		Checkin checkin = r.param("checkinid").isEmpty() ? managingCheckin(account, post) : store.checkin(r.intParam("checkinid", 0));
		if (checkin == null || checkin.accountId != account.id || checkin.kindergartenId != post.kindergartenId) {
			return error(Api.ERR_FORBIDDEN, "你不在该班级");
		}
		if (r.param("content").isEmpty() && r.param("vpic").isEmpty()) {
			return error(Api.ERR_PARAM, "请输入内容");
		}
		Reply reply = new Reply();
		synchronized (store) {
			reply.id = store.newId();
		}
		reply.postId = post.id;
		reply.accountId = account.id;
		reply.checkinId = checkin.id;
		reply.quoteId = r.intParam("quoteid", 0);
		reply.content = r.param("content");
		synchronized (this) {
			replies.add(reply);
		}
		Map<String, Object> answer = ok();
		answer.put("replyid", String.valueOf(reply.id));
		answer.put("nick", account.nick);
		answer.put("status", 1);
		answer.put("delta", 0);
		return answer;
	}

	/** The endpoint on the comment replyid, when the caller may see its post. */
	private Handler onReply(Api.Checked<Reply> endpoint) {
		return r -> {
			Account account = store.signedIn(r);
			Reply reply = reply(r.intParam("replyid", 0));
			Post post = reply == null ? null : store.post(reply.postId);
			if (post == null || store.placeIn(account, post.kindergartenId) == null) {
				return error(ERR_NO_POST, "该评论不存在或已删除");
			}
			return endpoint.handle(r, account, reply);
		};
	}

	/** Its author or a teacher/manager of the kindergarten deletes a comment. */
	private Object replyDelete(Request r, Account account, Reply reply) {
		if (reply.accountId != account.id && managingCheckin(account, store.post(reply.postId)) == null) {
			return error(Api.ERR_FORBIDDEN, "无权删除该评论");
		}
		synchronized (this) {
			replies.remove(reply);
		}
		return ok();
	}

	/** A teacher or manager hides a comment from the parents, or shows it again. */
	private Object replyShown(Request r, Account account, Reply reply, boolean shown) {
		if (managingCheckin(account, store.post(reply.postId)) == null) {
			return error(Api.ERR_FORBIDDEN, "只有老师可以隐藏评论");
		}
		synchronized (this) {
			reply.hidden = !shown;
		}
		return ok();
	}

	/** One person's posts where their check-in is, as teacher/timeline/him and /mine (a person's timeline searches theirs there); any member of that kindergarten may read them. */
	private Object personPosts(Request r) {
		Account account = store.signedIn(r);
		Checkin checkin = store.checkin(r.intParam("checkinid", 0));
		if (checkin == null || store.placeIn(account, checkin.kindergartenId) == null) {
			return error(Api.ERR_FORBIDDEN, "你不在该幼儿园");
		}
		return checkinPosts(r, account, checkin);
	}

	// ---- filtered class lists and the daily photo recommendation

	void registerLists(Map<String, Handler> handlers) {
		handlers.put("teacher/timeline/kindergarten/styles", onKindergarten((r, account, kid) -> styledTimelines(r, account, kid, true)));
		handlers.put("teacher/timeline/kindergarten/excludes", onKindergarten((r, account, kid) -> styledTimelines(r, account, kid, false)));
		handlers.put("teacher/timeline/classTimelineDay", onCheckin(this::classTimelineDay));
		handlers.put("teacher/timeline/helper", this::timelineHelper);
		handlers.put("teacher/timeline/getInformationMonitor", onKindergarten((r, account, kid) -> monitoredTimelines(r, account, kid, handlers.get("teacher/inspect/keyword/info"))));
	}

	/**
	 * Wraps endpoints that other parts answer: the post adds, to keep the style and pictures of the posts each one
	 * made; the check-in list, to name each kindergarten's services (managers) as its staff set them.
	 */
	@SuppressWarnings("unchecked")
	static void wrapSharedEndpoints(ServerStore store, Map<String, Handler> handlers) {
		Handler checkinList = handlers.get("teacher/checkin/v2/list");
		handlers.put("teacher/checkin/v2/list", r -> {
			Object reply = checkinList.handle(r);
			Object kindergartens = reply instanceof Map ? ((Map<String, Object>) reply).get("kindergartens") : null;
			if (kindergartens instanceof List) {
				for (Map<String, Object> kindergarten : (List<Map<String, Object>>) kindergartens) {
					List<Map<String, Object>> services = store.kindergartenServices.get(kindergarten.get("kindergartenid"));
					kindergarten.put("managers", services == null ? new ArrayList<>() : services);
				}
			}
			return reply;
		});
		for (String path : new String[] {"teacher/timelineadd", "teacher/timelineadds"}) {
			Handler add = handlers.get(path);
			handlers.put(path, r -> {
				int before;
				synchronized (store) {
					before = store.posts.size();
				}
				Object reply = add.handle(r);
				synchronized (store) {
					for (int i = before; i < store.posts.size(); i++) {
						Post post = store.posts.get(i);
						store.postStyles.put(post.id, r.param("style").isEmpty() ? "1" : r.param("style"));
						if (!r.param("vipcs").isEmpty()) {
							store.postPictures.put(post.id, java.util.Arrays.asList(r.param("vipcs").split(",")));
						}
					}
				}
				return reply;
			});
		}
	}

	private String styleOf(Post post) {
		return store.postStyles.containsKey(post.id) ? store.postStyles.get(post.id) : "1";
	}

	/** The kindergarten's posts of one style (styles) or of every other style (excludes), from the start-th on. */
	private Object styledTimelines(Request r, Account account, int kid, boolean only) {
		String style = r.param(only ? "style" : "exclude");
		List<Post> posts = new ArrayList<>();
		for (Post post : store.posts(kid, 0)) {
			if (styleOf(post).equals(style) == only) {
				posts.add(post);
			}
		}
		return timelinePage(posts, account, Math.max(0, r.intParam("start", 0)), Math.max(1, r.intParam("pagesize", 20)));
	}

	/** The posts of the caller's check-in (its class, or its whole kindergarten) made on day (yyyyMMdd). */
	private Object classTimelineDay(Request r, Account account, Checkin checkin) {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd");
		List<Map<String, Object>> data = new ArrayList<>();
		for (Post post : store.posts(checkin.kindergartenId, checkin.classId)) {
			if (format.format(new java.util.Date(post.ctime)).equals(r.param("day"))) {
				data.add(listJson(post, account));
			}
		}
		Map<String, Object> reply = ok();
		reply.put("data", data);
		return reply;
	}

	/**
	 * Today's photo recommendation: the pictures the caller posted today (newest first, at most nine), with
	 * the text of the newest post that carried pictures; no data when they posted none today.
	 */
	private Object timelineHelper(Request r) {
		Account account = store.signedIn(r);
		String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		List<String> pics = new ArrayList<>();
		String content = null;
		synchronized (store) {
			for (int i = store.posts.size() - 1; i >= 0; i--) {
				Post post = store.posts.get(i);
				List<String> posted = store.postPictures.get(post.id);
				if (post.accountId != account.id || posted == null
						|| !today.equals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(post.ctime)))) {
					continue;
				}
				content = content == null ? post.content : content;
				for (String pic : posted) {
					if (pics.size() < 9 && !pics.contains(pic)) {
						pics.add(pic);
					}
				}
			}
		}
		Map<String, Object> reply = ok();
		if (!pics.isEmpty()) {
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("helperType", 1);
			data.put("content", content);
			data.put("pics", pics);
			data.put("picSize", new ArrayList<>());
			reply.put("data", data);
		}
		return reply;
	}

	/** The kindergarten's posts that hold one of the monitoring keywords its manager saved (read through keywordInfo). */
	@SuppressWarnings("unchecked")
	private Object monitoredTimelines(Request r, Account account, int kid, Handler keywordInfo) throws Exception {
		Request ask = new Request();
		ask.params.putAll(r.params);
		ask.params.put("kid", String.valueOf(kid));
		List<String> words = new ArrayList<>();
		for (Object value : ((Map<String, Object>) keywordInfo.handle(ask)).values()) {
			for (String word : String.valueOf(value).split(",")) {
				if (!word.trim().isEmpty() && !(value instanceof Number)) {
					words.add(word.trim());
				}
			}
		}
		List<Post> posts = new ArrayList<>();
		for (Post post : store.posts(kid, 0)) {
			for (String word : words) {
				if (post.content.contains(word)) {
					posts.add(post);
					break;
				}
			}
		}
		return timelinePage(posts, account, Math.max(0, r.intParam("start", 0)), Math.max(1, r.intParam("pagesize", 20)));
	}

	/**
	 * The timeline of the caller's check-in (its class, or its whole kindergarten), or only its posts of one style
	 * (wrapped as v2Bean); method 1 is the first page, later pages go on after the post listid.
	 */
	private Object classTimelines(Request r, Account account, Checkin checkin, boolean styled) {
		List<Post> posts = new ArrayList<>();
		for (Post post : store.posts(checkin.kindergartenId, checkin.classId)) {
			if (!styled || styleOf(post).equals(r.param("style"))) {
				posts.add(post);
			}
		}
		int start = 0;
		for (int i = 0; r.intParam("method", 1) > 1 && i < posts.size() && (i == 0 || posts.get(i - 1).id != r.intParam("listid", 0)); i++) {
			synchronized (this) {
				start += pinned.containsKey(posts.get(i).id) ? 0 : 1;
			}
		}
		Map<String, Object> page = timelinePage(posts, account, start, Math.max(1, r.intParam("pagesize", 20)));
		if (!styled) {
			return page;
		}
		Map<String, Object> reply = ok();
		reply.put("v2Bean", page);
		return reply;
	}

	/** post id -> the kindergarten website has it (synced by a manager of the kindergarten) */
	final Set<Integer> onWebsite = new HashSet<>();

	private boolean managesKindergarten(Account account, int kid) {
		for (Checkin checkin : store.checkinsOf(account)) {
			if (checkin.kindergartenId == kid && checkin.manager) {
				return true;
			}
		}
		return false;
	}

	/** A manager of the post's kindergarten puts it on (or takes it off) the kindergarten's website. */
	private Object syncToWebsite(Request r, boolean on) {
		Account account = store.signedIn(r);
		Post post = store.post(r.intParam("timelineid", 0));
		if (post == null) {
			return error(ERR_NO_POST, "该动态不存在或已删除");
		}
		if (!managesKindergarten(account, post.kindergartenId)) {
			return error(Api.ERR_FORBIDDEN, "你不是该幼儿园的管理员");
		}
		synchronized (this) {
			if (on) {
				onWebsite.add(post.id);
			} else {
				onWebsite.remove(post.id);
			}
		}
		return ok();
	}

	/** A kindergarten's lists tell its managers that they may sync (syncOnoff) and which rows are on its website (sync). */
	@SuppressWarnings("unchecked")
	private synchronized Object websiteFlags(Request r, Object reply) {
		Account account = store.session(r);
		if (!(reply instanceof Map) || !((Map<String, Object>) reply).containsKey("main")) {
			return reply;
		}
		((Map<String, Object>) reply).put("syncOnoff", managesKindergarten(account, r.intParam("kindergartenid", 0)));
		for (String part : new String[] {"top", "main"}) {
			for (Map<String, Object> row : (List<Map<String, Object>>) ((Map<String, Object>) reply).get(part)) {
				row.put("sync", onWebsite.contains(Integer.parseInt((String) row.get("listid"))) ? 1 : 0);
			}
		}
		return reply;
	}

	/** The banner ads for teachers, the size of the first as the banner's. */
	private Object teacherBanners(Request r) {
		Account account = store.signedIn(r);
		Map<String, Object> reply = ok();
		List<Map<String, Object>> banners = bannersClosed.contains(account.id) ? new ArrayList<>() : new ArrayList<>(store.banners);
		reply.put("banner", banners);
		reply.put("width", banners.isEmpty() ? 0 : banners.get(0).get("width"));
		reply.put("height", banners.isEmpty() ? 0 : banners.get(0).get("height"));
		return reply;
	}

	/** The caller closes the banner ads: their timeline shows none from then on. */
	private Object closeBanner(Request r) {
		bannersClosed.add(store.signedIn(r).id);
		return ok();
	}

	/** A teacher's or manager's review of a post of the kindergarten (id): status 3 hides it, 1 shows it, 2 deletes it. */
	private Object timelineReview(Request r, Account account, int kid) {
		Post post = store.post(r.intParam("id", 0));
		if (post == null || post.kindergartenId != kid) {
			return error(ERR_NO_POST, "该动态不存在或已删除");
		}
		if (managingCheckin(account, post) == null) {
			return error(Api.ERR_FORBIDDEN, "只有老师可以审核动态");
		}
		synchronized (this) {
			if (r.intParam("status", 1) == 3) {
				hidden.add(post.id);
			} else {
				hidden.remove(post.id);
			}
		}
		// the review sends no type: timelineDelete deletes the post
		return r.intParam("status", 1) == 2 ? timelineDelete(r, account, post) : ok();
	}

	/** The home screen's session start: the server time, whether to look for a new version (one is published), the push switches, the web hosts and the class contacts. */
	private Object restart(Request r) {
		Account account = store.signedIn(r);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("push_class", "2".equals(account.settings.get("push_ca")) ? 0 : 1);
		data.put("push_social", "2".equals(account.settings.get("push_sa")) ? 0 : 1);
		data.put("push_chat", "2".equals(account.settings.get("push_ta")) ? 0 : 1);
		Map<String, Object> reply = ok();
		reply.put("time", System.currentTimeMillis() / 1000);
		reply.put("check_update", store.latestRelease != null ? 1 : 0);
		reply.put("data", data);
		// the hosts whose pages may use the app's JS bridge: this stand-in's own
		reply.put("domain", new String[] {InetAddress.getLoopbackAddress().getHostAddress()});
		reply.put("contact", Collections.singletonMap("contact", classContacts(account)));
		return reply;
	}

	/** Each class the account is checked in to, with its other members as rows: openid, mobile, nick, chat id, photo. */
	private List<Map<String, Object>> classContacts(Account account) {
		List<Map<String, Object>> classes = new ArrayList<>();
		synchronized (store) {
			for (Checkin own : store.checkinsOf(account)) {
				ServerStore.SchoolClass schoolClass = store.classes.get(own.classId);
				if (schoolClass == null) {
					continue;
				}
				List<List<String>> members = new ArrayList<>();
				for (Checkin checkin : store.checkins) {
					Account member = store.accountById(checkin.accountId);
					if (checkin.classId == own.classId && member != account) {
						members.add(Arrays.asList(member.openid, member.mobile, member.nick, member.imid, member.photo));
					}
				}
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("classId", schoolClass.id);
				item.put("className", schoolClass.name);
				item.put("members", members);
				classes.add(item);
			}
		}
		return classes;
	}
}
