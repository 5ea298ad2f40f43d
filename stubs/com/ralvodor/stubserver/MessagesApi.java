/*
 * Part of the API server stand-in (see StubServer): the endpoints of messages, push, reminders and information
 * monitoring (push client id, attendance voice broadcast, monitoring keywords, settings and the monitored list),
 * answered from what the app sent and what this class and ServerStore hold.
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.ServerStore.Post;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MessagesApi {

	static final int ERR_PARAM = 1001;
	/** The attendance machines answer in their own shape: respCode 200 is success. */
	static final int RESP_OK = 200;
	static final int RESP_PARAM = 400;
	static final int RESP_TOKEN = 401;
	private static final int PAGE_SIZE = 20;
	private static final String[] KEYWORD_FIELDS = {"security", "health", "fare", "manage", "other"};
	private static final String[] SETTING_FIELDS = {"auditOpen", "auditName", "auditMobile"};

	private final ServerStore store;
	/** kid → keyword field → comma-separated keywords. */
	private final Map<String, Map<String, String>> keywords = new HashMap<>();
	/** kid → monitoring settings (auditOpen, auditName, auditMobile). */
	private final Map<String, Map<String, String>> settings = new HashMap<>();
	/** post id → 1 shown, 2 hidden by the monitor. */
	private final Map<Integer, Integer> postStatus = new HashMap<>();
	/** "kid/classId" → voice broadcast on (1) or off (0). */
	private final Map<String, Integer> voiceFlags = new HashMap<>();
	/** "kid/classId" → card swipes reported by the class's machines (kickTime, name, cardNum). */
	final Map<String, List<Map<String, Object>>> leaveRecords = new HashMap<>();
	/** kid → online state of each attendance machine of the kindergarten. */
	final Map<String, List<Boolean>> machines = new HashMap<>();

	MessagesApi(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("teacher/member/device", this::memberDevice);
		handlers.put("machine/teacher/queryMachineStatusList", this::machineStatus);
		handlers.put("machine/teacher/setVoiceBroadcastFlag", this::setVoiceFlag);
		handlers.put("machine/teacher/queryLeaveKindergartenRecordList", this::leaveRecords);
		handlers.put("teacher/inspect/keyword/info", this::keywordInfo);
		handlers.put("teacher/inspect/keyword/save", this::keywordSave);
		handlers.put("teacher/inspect/set", this::inspectSet);
		handlers.put("teacher/inspect/list", this::inspectList);
		handlers.put("teacher/inspect/open", this::inspectOpen);
		handlers.put("teacher/notice/delete", this::noticeDelete);
		handlers.put("teacher/timeline/report", this::timelineReport);
		handlers.put("stub/timeline/add", this::addPost);
		handlers.put("stub/timeline/reports", this::reports);
		handlers.put("notify/teacher/list", this::noticeList);
		handlers.put("stub/notice/add", this::addNotice);
		handlers.put("notice/detail", this::noticePage);
		handlers.put("notify/teacher/noack/survey", this::noackSurvey);
		handlers.put("stub/survey/add", this::addSurvey);
		handlers.put("survey/page", this::surveyPage);
		handlers.put("bm/api/message/monitor/list", this::monitorList);
	}

	private static Map<String, Object> machineReply(int respCode, String msg) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("respCode", respCode);
		map.put("msg", msg);
		return map;
	}

	// ---- push client id

	private Object memberDevice(Request r) {
		Account account = store.signedIn(r);
		if (r.param("deviceid").isEmpty()) {
			return error(ERR_PARAM, "缺少设备号");
		}
		account.settings.put("deviceid", r.param("deviceid"));
		return ok();
	}

	// ---- attendance voice broadcast

	private Object machineStatus(Request r) {
		if (store.session(r) == null) {
			return machineReply(RESP_TOKEN, "登录已失效，请重新登录");
		}
		List<Map<String, Object>> data = new ArrayList<>();
		synchronized (this) {
			List<Boolean> states = machines.get(r.param("kid"));
			if (states != null) {
				for (Boolean online : states) {
					Map<String, Object> machine = new LinkedHashMap<>();
					machine.put("isOnline", online);
					data.add(machine);
				}
			}
		}
		Map<String, Object> reply = machineReply(RESP_OK, "");
		reply.put("data", data);
		return reply;
	}

	private Object setVoiceFlag(Request r) {
		if (store.session(r) == null) {
			return machineReply(RESP_TOKEN, "登录已失效，请重新登录");
		}
		String flag = r.param("openFlag");
		if (r.param("kid").isEmpty() || r.param("classId").isEmpty() || !("0".equals(flag) || "1".equals(flag))) {
			return machineReply(RESP_PARAM, "参数错误");
		}
		synchronized (this) {
			voiceFlags.put(r.param("kid") + "/" + r.param("classId"), Integer.parseInt(flag));
		}
		return machineReply(RESP_OK, "");
	}

	synchronized Integer voiceFlag(String kid, String classId) {
		return voiceFlags.get(kid + "/" + classId);
	}

	private Object leaveRecords(Request r) {
		if (store.session(r) == null) {
			return machineReply(RESP_TOKEN, "登录已失效，请重新登录");
		}
		List<Map<String, Object>> data;
		synchronized (this) {
			List<Map<String, Object>> records = leaveRecords.get(r.param("kid") + "/" + r.param("classId"));
			data = records == null ? new ArrayList<>() : new ArrayList<>(records);
		}
		List<Object> cards = new ArrayList<>();
		for (Map<String, Object> record : data) {
			if (!cards.contains(record.get("cardNum"))) {
				cards.add(record.get("cardNum"));
			}
		}
		Map<String, Object> reply = machineReply(RESP_OK, "");
		reply.put("babyCount", cards.size());
		reply.put("recordCount", cards.size());
		reply.put("data", data);
		return reply;
	}

	// ---- information monitoring

	private Object keywordInfo(Request r) {
		store.signedIn(r);
		Map<String, Object> reply = ok();
		synchronized (this) {
			Map<String, String> saved = keywords.get(r.param("kid"));
			for (String field : KEYWORD_FIELDS) {
				reply.put(field, saved == null || saved.get(field) == null ? "" : saved.get(field));
			}
		}
		return reply;
	}

	private Object keywordSave(Request r) {
		store.signedIn(r);
		if (r.param("kid").isEmpty()) {
			return error(ERR_PARAM, "缺少幼儿园");
		}
		Map<String, String> saved = new HashMap<>();
		for (String field : KEYWORD_FIELDS) {
			saved.put(field, r.param(field));
		}
		synchronized (this) {
			keywords.put(r.param("kid"), saved);
		}
		return ok();
	}

	synchronized Map<String, String> keywordsOf(String kid) {
		return keywords.get(kid);
	}

	private Object inspectSet(Request r) {
		store.signedIn(r);
		if (r.param("kid").isEmpty()) {
			return error(ERR_PARAM, "缺少幼儿园");
		}
		synchronized (this) {
			Map<String, String> saved = settings.get(r.param("kid"));
			if (saved == null) {
				saved = new HashMap<>();
				settings.put(r.param("kid"), saved);
			}
			// Only the fields sent change.
			for (String field : SETTING_FIELDS) {
				if (r.params.containsKey(field)) {
					saved.put(field, r.param(field));
				}
			}
		}
		return ok();
	}

	synchronized Map<String, String> settingsOf(String kid) {
		return settings.get(kid);
	}

	/** The kindergarten's posts that contain one of its saved keywords, newest first, a page of 20. */
	private Object inspectList(Request r) {
		store.signedIn(r);
		String kid = r.param("kid");
		int pageNo = Math.max(1, r.intParam("pageNo", 1));
		List<String> words = new ArrayList<>();
		Map<String, String> saved;
		synchronized (this) {
			Map<String, String> kw = keywords.get(kid);
			if (kw != null) {
				for (String value : kw.values()) {
					for (String word : value.split(",")) {
						if (!word.trim().isEmpty()) {
							words.add(word.trim());
						}
					}
				}
			}
			saved = settings.get(kid) == null ? new HashMap<>() : new HashMap<>(settings.get(kid));
		}
		List<Post> matched = new ArrayList<>();
		synchronized (store) {
			for (Post post : store.posts) {
				if (String.valueOf(post.kindergartenId).equals(kid) && containsAny(post.content, words)) {
					matched.add(0, post);
				}
			}
		}
		long dayStart = System.currentTimeMillis() - System.currentTimeMillis() % (24L * 3600 * 1000);
		int today = 0;
		int hidden = 0;
		List<Map<String, Object>> data = new ArrayList<>();
		for (int i = 0; i < matched.size(); i++) {
			Post post = matched.get(i);
			int status = status(post.id);
			if (post.ctime >= dayStart) {
				today++;
			}
			if (status == 2) {
				hidden++;
			}
			if (i < (pageNo - 1) * PAGE_SIZE || i >= pageNo * PAGE_SIZE) {
				continue;
			}
			Account author = store.accountById(post.accountId);
			Map<String, Object> timeline = new LinkedHashMap<>();
			timeline.put("status", status);
			timeline.put("checkinid", String.valueOf(post.checkinId));
			timeline.put("memberid", String.valueOf(post.accountId));
			timeline.put("nick", author == null ? "" : author.nick);
			timeline.put("timelineid", String.valueOf(post.id));
			timeline.put("content", post.content);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", String.valueOf(post.id));
			item.put("timeline", timeline);
			// The one to call about the post: its author.
			List<Map<String, Object>> calls = new ArrayList<>();
			if (author != null) {
				Map<String, Object> call = new LinkedHashMap<>();
				call.put("nick", author.nick);
				call.put("mobile", author.mobile);
				calls.add(call);
			}
			item.put("calls", calls);
			data.add(item);
		}
		Map<String, Object> statistic = new LinkedHashMap<>();
		statistic.put("audit_today", String.valueOf(today));
		statistic.put("timeline_today", String.valueOf(today));
		statistic.put("reply_today", "0");
		statistic.put("hide_today", String.valueOf(hidden));
		statistic.put("hide_total", String.valueOf(hidden));
		statistic.put("call", "0");
		Map<String, Object> reply = ok();
		reply.put("auditOpen", "1".equals(saved.get("auditOpen")) ? 1 : 0);
		reply.put("auditName", saved.get("auditName") == null ? "" : saved.get("auditName"));
		reply.put("auditMobile", saved.get("auditMobile") == null ? "" : saved.get("auditMobile"));
		reply.put("data", data);
		reply.put("statistic", statistic);
		return reply;
	}

	private static boolean containsAny(String content, List<String> words) {
		if (content == null) {
			return false;
		}
		for (String word : words) {
			if (content.contains(word)) {
				return true;
			}
		}
		return false;
	}

	private synchronized int status(int postId) {
		Integer status = postStatus.get(postId);
		return status == null ? 1 : status;
	}

	/** open=1 shows the monitored post again, open=0 hides it. */
	private Object inspectOpen(Request r) {
		store.signedIn(r);
		int id = r.intParam("id", -1);
		Post post = store.post(id);
		if (post == null || !String.valueOf(post.kindergartenId).equals(r.param("kid"))) {
			return error(ERR_PARAM, "内容不存在");
		}
		synchronized (this) {
			postStatus.put(id, "1".equals(r.param("open")) ? 1 : 2);
		}
		return ok();
	}

	// ---- interaction messages

	/** account id → ids of the notices (class messages) the teacher deleted. */
	private final Map<Integer, List<String>> deletedNotices = new HashMap<>();
	/** Reports of posts: timelineid, reason, reporter. */
	private final List<Map<String, Object>> reports = new ArrayList<>();

	private Object noticeDelete(Request r) {
		Account account = store.signedIn(r);
		if (r.param("id").isEmpty()) {
			return error(ERR_PARAM, "缺少消息");
		}
		synchronized (this) {
			List<String> ids = deletedNotices.get(account.id);
			if (ids == null) {
				ids = new ArrayList<>();
				deletedNotices.put(account.id, ids);
			}
			ids.add(r.param("id"));
		}
		return ok();
	}

	private Object timelineReport(Request r) {
		Account account = store.signedIn(r);
		if (r.param("timelineid").isEmpty()) {
			return error(ERR_PARAM, "缺少内容");
		}
		Map<String, Object> report = new LinkedHashMap<>();
		report.put("timelineid", r.param("timelineid"));
		report.put("reason", r.param("reason"));
		report.put("memberid", account.id);
		synchronized (this) {
			reports.add(report);
		}
		return ok();
	}

	/** Staff view of the reports received. */
	private synchronized Object reports(Request r) {
		Map<String, Object> reply = ok();
		reply.put("data", new ArrayList<>(reports));
		return reply;
	}

	/** A post published in a kindergarten from outside this app (e.g. a parent's), by the signed-in account. */
	private Object addPost(Request r) {
		Account account = store.signedIn(r);
		Post post = new Post();
		post.id = store.newId();
		post.kindergartenId = r.intParam("kid", 0);
		post.checkinId = r.intParam("checkinid", 0);
		post.accountId = account.id;
		post.content = r.param("content");
		post.ctime = System.currentTimeMillis();
		synchronized (store) {
			store.posts.add(post);
		}
		Map<String, Object> reply = ok();
		reply.put("timelineid", String.valueOf(post.id));
		return reply;
	}

	// ---- kindergarten notices

	/** Notices published (on the notice web page) in kindergartens: id, kid, classId, author, edu, title, page url. */
	private final List<Map<String, Object>> notices = new ArrayList<>();

	/** A notice published from the notice web page by the signed-in account; edu=1 marks a managers' notice. */
	private Object addNotice(Request r) {
		Account account = store.signedIn(r);
		if (r.param("kid").isEmpty() || r.param("title").isEmpty()) {
			return error(ERR_PARAM, "参数错误");
		}
		Map<String, Object> notice = new LinkedHashMap<>();
		notice.put("id", String.valueOf(store.newId()));
		notice.put("kid", r.param("kid"));
		notice.put("classId", r.param("classId"));
		notice.put("memberid", String.valueOf(account.id));
		notice.put("edu", "1".equals(r.param("edu")));
		notice.put("title", r.param("title"));
		notice.put("ctime", System.currentTimeMillis() / 1000);
		notice.put("url", System.getProperty("SERVER_API3", "/") + "notice/detail/" + notice.get("id"));
		synchronized (this) {
			notices.add(notice);
		}
		Map<String, Object> reply = ok();
		reply.put("id", notice.get("id"));
		return reply;
	}

	/** A notice's page (the url of its row): its title. */
	private synchronized Object noticePage(Request r) {
		for (Map<String, Object> notice : notices) {
			if (notice.get("id").equals(r.tail)) {
				return StubServer.Binary.page((String) notice.get("title"), "");
			}
		}
		return error(ERR_PARAM, "通知不存在");
	}

	/**
	 * A page of the kindergarten's notices, newest first: type 1 all of them, type 0 those of the class (or the
	 * whole kindergarten's when no class is named); mine=1 only the caller's, edu=1 only the managers'.
	 */
	private Object noticeList(Request r) {
		Account account = store.signedIn(r);
		if (r.param("kid").isEmpty()) {
			return error(ERR_PARAM, "缺少幼儿园");
		}
		boolean all = "1".equals(r.param("type"));
		boolean mine = "1".equals(r.param("mine"));
		boolean edu = "1".equals(r.param("edu"));
		int pageSize = Math.max(1, r.intParam("pageSize", PAGE_SIZE));
		String lastId = r.param("lastId");
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (this) {
			boolean started = lastId.isEmpty();
			for (int i = notices.size() - 1; i >= 0 && list.size() < pageSize; i--) {
				Map<String, Object> notice = notices.get(i);
				if (!started) {
					started = lastId.equals(notice.get("id"));
					continue;
				}
				if (!r.param("kid").equals(notice.get("kid"))
						|| !all && !r.param("classId").isEmpty() && !r.param("classId").equals(notice.get("classId"))
						|| mine && !String.valueOf(account.id).equals(notice.get("memberid"))
						|| edu != (Boolean) notice.get("edu")) {
					continue;
				}
				list.add(new LinkedHashMap<>(notice));
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("releaseUrl", "");
		data.put("selfInit", false);
		data.put("list", list);
		data.put("expiredCount", 0);
		Map<String, Object> reply = ok();
		reply.put("data", data);
		return reply;
	}

	// ---- surveys (the float on the home feed)

	/** Surveys the server's staff put to teachers: id, memberid, title, content, actText, page url, answered. */
	private final List<Map<String, Object>> surveys = new ArrayList<>();

	/** A survey put to the teacher with this phone (mobile, title, content, actText), as the server's staff do. */
	private Object addSurvey(Request r) {
		Account account = store.accountByMobile(r.param("mobile"));
		if (account == null || r.param("title").isEmpty()) {
			return error(ERR_PARAM, "参数错误");
		}
		Map<String, Object> survey = new LinkedHashMap<>();
		survey.put("id", String.valueOf(store.newId()));
		survey.put("memberid", account.id);
		for (String key : new String[] {"title", "content", "actText"}) {
			survey.put(key, r.param(key));
		}
		survey.put("url", System.getProperty("SERVER_API3", "/") + "survey/page/" + survey.get("id"));
		survey.put("answered", false);
		synchronized (this) {
			surveys.add(survey);
		}
		Map<String, Object> reply = ok();
		reply.put("id", survey.get("id"));
		return reply;
	}

	/** The caller's first survey not answered yet (url, title, content, actText); without one, none of them. */
	private Object noackSurvey(Request r) {
		Account account = store.signedIn(r);
		Map<String, Object> reply = ok();
		synchronized (this) {
			for (Map<String, Object> survey : surveys) {
				if (survey.get("memberid").equals(account.id) && !(Boolean) survey.get("answered")) {
					for (String key : new String[] {"url", "title", "content", "actText"}) {
						reply.put(key, survey.get(key));
					}
					break;
				}
			}
		}
		return reply;
	}

	/** A survey's page: its question and a form; an answer sent through it marks the survey answered. */
	private synchronized Object surveyPage(Request r) {
		for (Map<String, Object> survey : surveys) {
			if (survey.get("id").equals(r.tail)) {
				if (!r.param("answer").isEmpty()) {
					survey.put("answered", true);
				}
				return StubServer.Binary.page((String) survey.get("title"), "<p>" + StubServer.Binary.text((String) survey.get("content"))
						+ "</p><form><input name=\"answer\"><button>" + StubServer.Binary.text((String) survey.get("actText")) + "</button></form>");
			}
		}
		return error(ERR_PARAM, "问卷不存在");
	}

	// ---- monitored messages (the daily list)

	/**
	 * A page (pageNo from 1, pageSize) of the kindergarten's posts that hold one of its saved keywords, newest first:
	 * of one class when groupId names one, of today only when isToday=1; a post the monitor hid counts as withdrawn.
	 */
	private Object monitorList(Request r) {
		store.signedIn(r);
		List<String> words = new ArrayList<>();
		synchronized (this) {
			Map<String, String> kw = keywords.get(r.param("kid"));
			for (String value : kw == null ? new ArrayList<String>() : kw.values()) {
				for (String word : value.split(",")) {
					if (!word.trim().isEmpty()) {
						words.add(word.trim());
					}
				}
			}
		}
		long dayStart = System.currentTimeMillis() - System.currentTimeMillis() % (24L * 3600 * 1000);
		List<Post> matched = new ArrayList<>();
		synchronized (store) {
			for (Post post : store.posts) {
				if (String.valueOf(post.kindergartenId).equals(r.param("kid")) && containsAny(post.content, words)
						&& (r.param("groupId").isEmpty() || r.param("groupId").equals(String.valueOf(post.classId)))
						&& (!"1".equals(r.param("isToday")) || post.ctime >= dayStart)) {
					matched.add(0, post);
				}
			}
		}
		int pageSize = Math.max(1, r.intParam("pageSize", PAGE_SIZE));
		int from = Math.min(matched.size(), (Math.max(1, r.intParam("pageNo", 1)) - 1) * pageSize);
		List<Map<String, Object>> items = new ArrayList<>();
		for (Post post : matched.subList(from, Math.min(matched.size(), from + pageSize))) {
			Account author = store.accountById(post.accountId);
			ServerStore.SchoolClass schoolClass = store.classes.get(post.classId);
			ServerStore.Kindergarten kindergarten = store.kindergartens.get(post.kindergartenId);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("groupName", schoolClass != null ? schoolClass.name : kindergarten == null ? "" : kindergarten.name);
			item.put("senderName", author == null ? "" : author.nick);
			item.put("senderPhoto", author == null ? "" : author.photo);
			item.put("mobile", author == null ? "" : author.mobile);
			item.put("sendTime", post.ctime);
			item.put("revoke", status(post.id) == 2);
			item.put("span", post.content);
			items.add(item);
		}
		Map<String, Object> reply = ok();
		reply.put("items", items);
		return reply;
	}

	/** A child's card swiped at a class's attendance machine on leaving (name, card number), recorded now. */
	synchronized void addLeaveRecord(String kid, String classId, String name, String cardNum) {
		Map<String, Object> record = new LinkedHashMap<>();
		record.put("kickTime", new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date()));
		record.put("name", name);
		record.put("cardNum", cardNum);
		leaveRecords.computeIfAbsent(kid + "/" + classId, k -> new ArrayList<>()).add(record);
	}
}
