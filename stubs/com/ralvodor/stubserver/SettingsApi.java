/*
 * Part of the API server stand-in (see StubServer): the endpoints of settings, profile and memories:
 * profile update, feedback, removing the account, the baby memories album and the insurance offers. Answers come from what the app
 * sent and what is stored, shaped the way the app's parse beans read them (errcode/errmsg + fields).
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SettingsApi {

	/** One picture of the memories album, with its text and date. */
	static class Memory {
		int id;
		int accountId;
		String url;
		String text;
		String time;
		int width;
		int height;
		/** 1 a picture, 3 a video (shown by its cover) */
		int type = 1;
		String cover;
	}

	/** What a user sent through the feedback screen. */
	static class Feedback {
		int accountId;
		String content;
		String images;
	}

	private static final int PAGE_SIZE = 20;

	/** The courses the mine tab lists (cover, name, link), as the server's staff publish them; none until added. */
	final List<Map<String, Object>> courses = new ArrayList<>();
	/** The page for applying to teach a course and the course home, as the server's staff publish them; none until stored. */
	private String courseApplyUrl = "";
	private String courseHomeUrl = "";

	private final ServerStore store;
	final List<Memory> memories = new ArrayList<>();
	final List<Feedback> feedbacks = new ArrayList<>();

	SettingsApi(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("teacher/userupdate", this::userUpdate);
		handlers.put("teacher/question/report", this::questionReport);
		handlers.put("teacher/account/remove", this::removeAccount);
		handlers.put("teacher/lifetime/info", this::lifetimeInfo);
		handlers.put("teacher/lifetime/rich/add", this::lifetimeRichAdd);
		handlers.put("teacher/lifetime/deletes", this::lifetimeDeletes);
		handlers.put("teacher/insurance/queryInsuranceConfigList", this::insuranceList);
		handlers.put("stub/insurance/add", this::addInsurance);
		handlers.put("stub/feedback/list", this::feedbackList);
		handlers.put("stub/profile", this::profile);
		handlers.put("teacher/course", this::courseList);
		handlers.put("feature/courses", this::featureCourses);
		handlers.put("stub/course/add", this::addCourse);
		handlers.put("stub/course/pages", this::coursePages);
		handlers.put("teacher/lifetime/pic/add", this::lifetimePicAdd);
		handlers.put("teacher/lifetime/video/add", this::lifetimeVideoAdd);
		handlers.put("teacher/lifetime/delete", this::lifetimeDelete);
	}

	private Object userUpdate(Request r) {
		Account account = store.signedIn(r);
		if (r.params.containsKey("name")) {
			if (r.param("name").isEmpty()) {
				return error(Api.ERR_PARAM, "请输入姓名");
			}
			account.nick = r.param("name");
		}
		if (r.params.containsKey("photostring")) {
			account.photo = "avatar/" + account.id + "/" + r.param("photoname");
		}
		if (r.params.containsKey("avatar")) {
			// The crop screen sends the address of the picture it uploaded.
			if (r.param("avatar").isEmpty()) {
				return error(Api.ERR_PARAM, "请选择头像");
			}
			account.photo = r.param("avatar");
		}
		for (String key : new String[] {"province", "city"}) {
			if (r.params.containsKey(key)) {
				account.settings.put(key, r.param(key));
			}
		}
		Map<String, Object> reply = ok();
		reply.put("photo", account.photo);
		return reply;
	}

	private Object questionReport(Request r) {
		Account account = store.signedIn(r);
		if (r.param("content").isEmpty()) {
			return error(Api.ERR_PARAM, "请输入反馈内容");
		}
		Feedback feedback = new Feedback();
		feedback.accountId = account.id;
		feedback.content = r.param("content");
		feedback.images = r.param("images");
		synchronized (this) {
			feedbacks.add(feedback);
		}
		return ok();
	}

	private Object removeAccount(Request r) {
		Account account = store.signedIn(r);
		synchronized (store) {
			store.accounts.remove(account.id);
			store.sessions.values().removeIf(id -> id == account.id);
		}
		return ok();
	}

	private Object lifetimeInfo(Request r) {
		Account account = store.signedIn(r);
		// Newest date first (then newest added); lasttime is the date (seconds) of the last group already shown ("0": the first page).
		long last = parseLong(r.param("lasttime"));
		List<Map<String, Object>> groups = new ArrayList<>();
		synchronized (this) {
			List<Memory> sorted = new ArrayList<>(memories);
			sorted.sort((a, b) -> a.time.equals(b.time) ? Integer.compare(b.id, a.id) : Long.compare(parseLong(b.time), parseLong(a.time)));
			for (Memory memory : sorted) {
				if (groups.size() >= PAGE_SIZE) {
					break;
				}
				if (memory.accountId != account.id || (last > 0 && parseLong(memory.time) >= last)) {
					continue;
				}
				Map<String, Object> image = new LinkedHashMap<>();
				image.put("id", String.valueOf(memory.id));
				image.put("thum", memory.cover == null ? memory.url : memory.cover);
				image.put("data", memory.url);
				image.put("width", memory.width);
				image.put("height", memory.height);
				image.put("type", memory.type);
				List<Map<String, Object>> images = new ArrayList<>();
				images.add(image);
				Map<String, Object> group = new LinkedHashMap<>();
				group.put("rtime", memory.time);
				group.put("rtext", memory.text);
				group.put("list", images);
				groups.add(group);
			}
		}
		Map<String, Object> reply = ok();
		reply.put("list", groups);
		return reply;
	}

	private Object lifetimeRichAdd(Request r) {
		Account account = store.signedIn(r);
		if (r.param("url").isEmpty()) {
			return error(Api.ERR_PARAM, "请选择照片");
		}
		return addMemory(account, r, r.param("text"), r.param("time"));
	}

	/** The picture url (width, height) added to the caller's memories with its text and time; answers its id. */
	private Object addMemory(Account account, Request r, String text, String time) {
		return addMemory(new Memory(), account, r, text, time);
	}

	private Object addMemory(Memory memory, Account account, Request r, String text, String time) {
		memory.id = store.newId();
		memory.accountId = account.id;
		memory.url = r.param("url");
		memory.text = text;
		memory.time = time;
		memory.width = r.intParam("width", 0);
		memory.height = r.intParam("height", 0);
		synchronized (this) {
			memories.add(memory);
		}
		Map<String, Object> reply = ok();
		reply.put("id", String.valueOf(memory.id));
		return reply;
	}

	private Object lifetimeDeletes(Request r) {
		Account account = store.signedIn(r);
		List<String> ids = new ArrayList<>();
		for (String id : r.param("ids").split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		if (ids.isEmpty()) {
			return error(Api.ERR_PARAM, "请选择要删除的照片");
		}
		synchronized (this) {
			memories.removeIf(m -> m.accountId == account.id && ids.contains(String.valueOf(m.id)));
		}
		Map<String, Object> reply = ok();
		reply.put("id", String.join(",", ids));
		return reply;
	}

	private Object insuranceList(Request r) {
		int pageNo = Math.max(1, r.intParam("pageNo", 1));
		int pageSize = Math.max(1, r.intParam("pageSize", PAGE_SIZE));
		List<Map<String, Object>> page = new ArrayList<>();
		synchronized (this) {
			for (int i = (pageNo - 1) * pageSize; i < store.insurances.size() && page.size() < pageSize; i++) {
				page.add(store.insurances.get(i));
			}
		}
		Map<String, Object> reply = ok();
		reply.put("data", page);
		return reply;
	}

	/** Adds an insurance offer, as the server's staff would (stub/insurance/add: insuranceName, insuranceContent, price in fen, imageUrl, insuranceUrl); answers its id. */
	private Object addInsurance(Request r) {
		if (r.param("insuranceName").isEmpty()) {
			return error(Api.ERR_PARAM, "请输入保险名称");
		}
		Map<String, Object> offer = new LinkedHashMap<>();
		offer.put("id", store.newId());
		// type 1 is the picker's own "no insurance" row
		offer.put("type", 2);
		offer.put("insuranceName", r.param("insuranceName"));
		offer.put("insuranceContent", r.param("insuranceContent"));
		offer.put("price", r.intParam("price", 0));
		offer.put("imageUrl", r.param("imageUrl"));
		offer.put("insuranceUrl", r.param("insuranceUrl"));
		store.insurances.add(offer);
		Map<String, Object> reply = ok();
		reply.put("id", offer.get("id"));
		return reply;
	}

	/** What users sent through the feedback screen, as the server's staff read it (stub/feedback/list). */
	private Object feedbackList(Request r) {
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (this) {
			for (Feedback feedback : feedbacks) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("accountId", feedback.accountId);
				item.put("content", feedback.content);
				item.put("images", feedback.images);
				list.add(item);
			}
		}
		Map<String, Object> reply = ok();
		reply.put("list", list);
		return reply;
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The profile a user's updates left on the server (name, photo, province, city), as the server's staff read it (stub/profile). */
	private Object profile(Request r) {
		Account account = store.signedIn(r);
		Map<String, Object> reply = ok();
		reply.put("name", account.nick);
		reply.put("photo", account.photo);
		reply.put("province", account.settings.get("province"));
		reply.put("city", account.settings.get("city"));
		return reply;
	}

	/** Publishes a course to the mine tab's list, as the server's staff would (stub/course/add: name, cover, link). */
	private Object addCourse(Request r) {
		if (r.param("name").isEmpty()) {
			return error(Api.ERR_PARAM, "请输入课程名称");
		}
		Map<String, Object> course = new LinkedHashMap<>();
		course.put("cover", r.param("cover"));
		course.put("name", r.param("name"));
		course.put("link", r.param("link"));
		synchronized (this) {
			courses.add(course);
		}
		return ok();
	}

	/** Publishes the page for applying to teach a course and the course home, as the server's staff would (stub/course/pages: helpApply, courseHomeUrl). */
	private Object coursePages(Request r) {
		courseApplyUrl = r.param("helpApply");
		courseHomeUrl = r.param("courseHomeUrl");
		return ok();
	}

	private Object courseList(Request r) {
		int pageNo = Math.max(1, r.intParam("pageNo", 1));
		int pageSize = Math.max(1, r.intParam("pageSize", PAGE_SIZE));
		List<Map<String, Object>> page = new ArrayList<>();
		synchronized (this) {
			for (int i = (pageNo - 1) * pageSize; i < courses.size() && page.size() < pageSize; i++) {
				page.add(courses.get(i));
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("courseList", page);
		data.put("helpApply", courseApplyUrl);
		Map<String, Object> reply = ok();
		reply.put("data", data);
		return reply;
	}

	private Object featureCourses(Request r) {
		// The course home entry shows (courseFlag 1) once its page is published.
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("courseFlag", courseHomeUrl.isEmpty() ? 0 : 1);
		data.put("courseHomeUrl", courseHomeUrl);
		List<Map<String, Object>> cards = new ArrayList<>();
		synchronized (this) {
			for (Map<String, Object> course : courses) {
				Map<String, Object> card = new LinkedHashMap<>();
				card.put("courseId", String.valueOf(cards.size() + 1));
				card.put("courseName", course.get("name"));
				card.put("coursePic", course.get("cover"));
				card.put("courseUrl", course.get("link"));
				cards.add(card);
			}
		}
		data.put("courses", cards);
		Map<String, Object> reply = ok();
		reply.put("data", data);
		return reply;
	}

	/** A picture of a post (rid) or of a reply to it, added to the memories from the big picture viewer. */
	private Object lifetimePicAdd(Request r) {
		Account account = store.signedIn(r);
		ServerStore.Post post = store.post(r.intParam("rid", 0));
		if (r.param("url").isEmpty() || post == null) {
			return error(Api.ERR_PARAM, "图片不存在");
		}
		return addMemory(account, r, post.content, String.valueOf(System.currentTimeMillis() / 1000));
	}

	/** The video (url) of a post (rid) added to the memories from the video screen, shown by the post's cover. */
	private Object lifetimeVideoAdd(Request r) {
		Account account = store.signedIn(r);
		ServerStore.Post post = store.post(r.intParam("rid", 0));
		if (r.param("url").isEmpty() || post == null) {
			return error(Api.ERR_PARAM, "视频不存在");
		}
		Memory memory = new Memory();
		memory.type = 3;
		memory.cover = store.postVideoCovers.get(post.id);
		return addMemory(memory, account, r, post.content, String.valueOf(System.currentTimeMillis() / 1000));
	}

	/** One picture of the caller's memories removed (id); answers its id. */
	private Object lifetimeDelete(Request r) {
		Account account = store.signedIn(r);
		boolean removed;
		synchronized (this) {
			removed = memories.removeIf(m -> m.accountId == account.id && String.valueOf(m.id).equals(r.param("id")));
		}
		if (!removed) {
			return error(Api.ERR_PARAM, "照片不存在");
		}
		Map<String, Object> reply = ok();
		reply.put("id", r.param("id"));
		return reply;
	}
}
