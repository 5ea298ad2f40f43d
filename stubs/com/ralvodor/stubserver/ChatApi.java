/*
 * Part of the API server stand-in (see StubServer): chat and contacts — a member's profile, adding, blocking,
 * deleting and reporting contacts, remarks, the blacklist, friend requests, who a chat id belongs to, the
 * member picker's lists (kindergartens, staff, classes), the customer-service account, and a chat
 * group's members and its owner's hand-over.
 * Answers are built from what the app sent and what this class and ServerStore hold.
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChatApi {

	static final int ERR_PARAM = 1001;
	static final int ERR_TOKEN = 1004;
	static final int ERR_NO_USER = 3022;

	/** The chat id of the customer-service account the app opens from "customer service". */
	static final String SERVICE_HX_ID = "kefu";

	/** How one member stands to another (from's side only). */
	static class Relation {
		/** 0 none, 1 friend (asked or accepted), 2 declined or removed */
		int isFriend;
		/** 0 none, 1 blocked, 2 unblocked */
		int isBlock;
		String note = "";

		/** The contact kind as teacher/userlist sorts it: 2 blocked, 1 friend, else 0. */
		int kind() {
			return isBlock == 1 ? 2 : isFriend == 1 ? 1 : 0;
		}
	}

	static class Report {
		int from;
		int target;
		String reason;
	}

	private final ServerStore store;
	private final Map<String, Relation> relations = new HashMap<>();
	final List<Report> reports = new ArrayList<>();

	ChatApi(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("teacher/userinfo", this::userInfo);
		handlers.put("teacher/useradd", this::userAdd);
		handlers.put("teacher/userdelete", this::userDelete);
		handlers.put("teacher/userreport", this::userReport);
		handlers.put("teacher/changenote", this::changeNote);
		handlers.put("bm/api/contacts/friendship/get", this::friendshipGet);
		handlers.put("bm/api/contacts/friendship/update", this::friendshipUpdate);
		handlers.put("bm/api/contacts/friendship/blocklist", this::blocklist);
		handlers.put("bm/api/contacts/friendship/applylist", this::applyList);
		handlers.put("teacher/member/imid", this::memberByImid);
		handlers.put("teacher/huanxinvip/getCustomer", this::customer);
		handlers.put("bm/contact/teacher/contacts/info", this::contactInfo);
		handlers.put("bm/contact/teacher/user/add", this::userAdd);
		handlers.put("bm/contact/teacher/user/note", this::changeNote);
		handlers.put("bm/contact/teacher/user/report", this::userReport);
		handlers.put("bm/contact/teacher/user/delete/from/black/list", this::unblock);
		handlers.put("bm/contact/kindergarten/list", this::kindergartenList);
		handlers.put("bm/contact/employee/list", this::employeeList);
		handlers.put("bm/teacher/checkin/class/list", this::classList);
		handlers.put("teacher/user/glt/list", this::gltList);
		handlers.put("teacher/userlist", this::userList);
		handlers.put("teacher/user/page", this::userPage);
		handlers.put("bm/chat/group/members", this::groupMembers);
		handlers.put("bm/chat/group/assign", this::groupAssign);
	}

	/** from's relation to to, made on first use. */
	synchronized Relation relation(int from, int to) {
		return relations.computeIfAbsent(from + ">" + to, k -> new Relation());
	}

	/** The member the request's openid names; for the requests the app sends without its token. */
	private Account byOpenid(Request r) {
		String openid = r.param("openid");
		synchronized (store) {
			for (Account account : store.accounts.values()) {
				if (!openid.isEmpty() && openid.equals(account.openid)) {
					return account;
				}
			}
		}
		return null;
	}

	private Account member(String id) {
		try {
			return store.accountById(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Runs answer for the signed-in user and the member named by key, or says what is missing. */
	private Object withTarget(Request r, String key, Answer answer) {
		Account me = key.equals("friendId") && r.param("accesstoken").isEmpty() ? byOpenid(r) : store.session(r);
		if (me == null) {
			return error(ERR_TOKEN, "登录已失效，请重新登录");
		}
		if (r.param(key).isEmpty()) {
			return error(ERR_PARAM, "缺少参数");
		}
		Account target = member(r.param(key));
		if (target == null) {
			return error(ERR_NO_USER, "用户不存在");
		}
		return answer.answer(me, target);
	}

	interface Answer {
		Object answer(Account me, Account target);
	}

	private Map<String, Object> friendship(Account a, Account b) {
		Relation ab = relation(a.id, b.id);
		Relation ba = relation(b.id, a.id);
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("isAFriendB", ab.isFriend == 1 ? 1 : 0);
		f.put("isBFriendA", ba.isFriend == 1 ? 1 : 0);
		f.put("isABlockB", ab.isBlock == 1 ? 1 : 0);
		f.put("isBBlockA", ba.isBlock == 1 ? 1 : 0);
		f.put("isWhite", 0);
		f.put("isDefaultFriend", 0);
		return f;
	}

	private Object userInfo(Request r) {
		return withTarget(r, "targetid", (me, target) -> {
			Relation mine = relation(me.id, target.id);
			int posts = 0;
			synchronized (store) {
				for (ServerStore.Post post : store.posts) {
					if (post.accountId == target.id) {
						posts++;
					}
				}
			}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("memberid", String.valueOf(target.id));
			data.put("name", target.nick);
			data.put("nick", target.nick);
			data.put("mobile", target.mobile);
			data.put("photo", target.photo);
			data.put("imid", target.imid == null ? "" : target.imid);
			data.put("note", mine.note);
			data.put("type", mine.isFriend == 1 ? "1" : "2");
			data.put("verified", "1");
			data.put("social_count", posts);
			data.put("imsupport", 1);
			data.put("friendship", friendship(me, target));
			data.put("checkins", Api.classCheckins(store, target));
			Map<String, Object> reply = ok();
			reply.put("data", data);
			return reply;
		});
	}

	/** type 1 asks to become friends. */
	private Object userAdd(Request r) {
		return withTarget(r, "targetid", (me, target) -> {
			if (me.id == target.id) {
				return error(ERR_PARAM, "不能添加自己");
			}
			if (r.intParam("type", 0) == 1) {
				relation(me.id, target.id).isFriend = 1;
			}
			return ok();
		});
	}

	/** Drops what the user set towards the member: friendship, block and remark. */
	private Object userDelete(Request r) {
		return withTarget(r, "targetid", (me, target) -> {
			Relation mine = relation(me.id, target.id);
			mine.isFriend = mine.isFriend == 1 ? 2 : mine.isFriend;
			mine.isBlock = mine.isBlock == 1 ? 2 : mine.isBlock;
			mine.note = "";
			return ok();
		});
	}

	private Object userReport(Request r) {
		return withTarget(r, "targetid", (me, target) -> {
			Report report = new Report();
			report.from = me.id;
			report.target = target.id;
			report.reason = r.param("reason");
			synchronized (reports) {
				reports.add(report);
			}
			return ok();
		});
	}

	private Object changeNote(Request r) {
		return withTarget(r, "targetid", (me, target) -> {
			relation(me.id, target.id).note = r.param("note");
			return ok();
		});
	}

	private Object friendshipGet(Request r) {
		return withTarget(r, "friendId", (me, target) -> {
			Map<String, Object> reply = ok();
			reply.put("data", friendship(me, target));
			return reply;
		});
	}

	/** isFriend 1/2 makes or ends a friendship on the user's side; isBlock 1/2 blocks or unblocks. */
	private Object friendshipUpdate(Request r) {
		return withTarget(r, "friendId", (me, target) -> {
			int isFriend = r.intParam("isFriend", 0);
			int isBlock = r.intParam("isBlock", 0);
			if (isFriend == 0 && isBlock == 0) {
				return error(ERR_PARAM, "缺少参数");
			}
			Relation mine = relation(me.id, target.id);
			if (isFriend != 0) {
				mine.isFriend = isFriend;
			}
			if (isBlock != 0) {
				mine.isBlock = isBlock;
			}
			return ok();
		});
	}

	private List<Account> others(Account me) {
		List<Account> list = new ArrayList<>();
		synchronized (store) {
			for (Account account : store.accounts.values()) {
				if (account.id != me.id) {
					list.add(account);
				}
			}
		}
		return list;
	}

	private Object blocklist(Request r) {
		Account me = store.signedIn(r);
		List<Map<String, Object>> data = new ArrayList<>();
		for (Account other : others(me)) {
			if (relation(me.id, other.id).isBlock == 1) {
				Map<String, Object> friend = new LinkedHashMap<>();
				friend.put("memberId", String.valueOf(other.id));
				friend.put("nick", other.nick);
				friend.put("photo", other.photo);
				friend.put("imid", other.imid == null ? "" : other.imid);
				data.add(friend);
			}
		}
		Map<String, Object> reply = ok();
		reply.put("data", data);
		return reply;
	}

	/** Members who asked the user to be friends and got no answer yet (and whom the user has not blocked). */
	private Object applyList(Request r) {
		Account me = store.signedIn(r);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Account other : others(me)) {
			Relation mine = relation(me.id, other.id);
			if (relation(other.id, me.id).isFriend == 1 && mine.isFriend == 0 && mine.isBlock != 1) {
				Map<String, Object> request = new LinkedHashMap<>();
				request.put("applicantId", String.valueOf(other.id));
				request.put("applicantNick", other.nick);
				request.put("applicantPhoto", other.photo);
				request.put("imid", other.imid == null ? "" : other.imid);
				list.add(request);
			}
		}
		Map<String, Object> reply = ok();
		reply.put("list", list);
		return reply;
	}

	/** Who chats under the chat id imid. */
	private Object memberByImid(Request r) {
		Account me = store.signedIn(r);
		String imid = r.param("imid");
		Account found = null;
		synchronized (store) {
			for (Account account : store.accounts.values()) {
				if (imid.equals(account.imid)) {
					found = account;
				}
			}
		}
		if (found == null) {
			return error(ERR_NO_USER, "用户不存在");
		}
		Relation mine = relation(me.id, found.id);
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("userId", String.valueOf(found.id));
		user.put("huanxinId", found.imid);
		user.put("imid", found.imid);
		user.put("nick", found.nick);
		user.put("remarkname", mine.note);
		user.put("headIcon", found.photo);
		user.put("isConttacts", mine.kind());
		Map<String, Object> reply = ok();
		reply.put("memberid", String.valueOf(found.id));
		reply.put("name", found.nick);
		reply.put("photo", found.photo);
		reply.put("userBean", user);
		return reply;
	}

	private Object customer(Request r) {
		store.signedIn(r);
		Map<String, Object> customer = new LinkedHashMap<>();
		customer.put("customer", SERVICE_HX_ID);
		Map<String, Object> reply = ok();
		reply.put("customer", customer);
		return reply;
	}

	/** A contact's info for the library contact screens: name, chat id, mobile, photo, the user's remark and relation. */
	private Object contactInfo(Request r) {
		return withTarget(r, "targetid", (me, target) -> {
			Relation mine = relation(me.id, target.id);
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("memberid", String.valueOf(target.id));
			data.put("name", target.nick);
			data.put("imid", target.imid == null ? "" : target.imid);
			data.put("mobile", target.mobile);
			data.put("photo", target.photo);
			data.put("note", mine.note);
			data.put("relation", mine.kind());
			Map<String, Object> reply = ok();
			reply.put("data", data);
			return reply;
		});
	}

	/** Takes the member off the user's blacklist. */
	private Object unblock(Request r) {
		return withTarget(r, "targetid", (me, target) -> {
			Relation mine = relation(me.id, target.id);
			if (mine.isBlock == 1) {
				mine.isBlock = 2;
			}
			return ok();
		});
	}

	/** The kindergartens the user belongs to, for the member picker. */
	private Object kindergartenList(Request r) {
		Account me = store.signedIn(r);
		Map<Integer, Map<String, Object>> list = new LinkedHashMap<>();
		for (ServerStore.Checkin checkin : store.checkinsOf(me)) {
			ServerStore.Kindergarten kindergarten = store.kindergartens.get(checkin.kindergartenId);
			Map<String, Object> entry = list.get(kindergarten.id);
			if (entry == null) {
				entry = new LinkedHashMap<>();
				entry.put("kindergartenid", kindergarten.id);
				entry.put("name", kindergarten.name);
				entry.put("enableManage", false);
				entry.put("ismanager", 0);
				list.put(kindergarten.id, entry);
			}
			if (checkin.manager) {
				entry.put("enableManage", true);
				entry.put("ismanager", 1);
			}
		}
		Map<String, Object> reply = ok();
		reply.put("kindergartens", new ArrayList<>(list.values()));
		return reply;
	}

	/** Who works in a kindergarten (managers and teachers), for a member of it. */
	private Object employeeList(Request r) {
		Account me = store.signedIn(r);
		int kindergartenId = r.intParam("kindergartenid", 0);
		if (store.placeIn(me, kindergartenId) == null) {
			return error(ERR_PARAM, "不是该幼儿园的成员");
		}
		Map<Integer, Map<String, Object>> staff = new LinkedHashMap<>();
		synchronized (store) {
			for (ServerStore.Checkin checkin : store.checkins) {
				if (checkin.kindergartenId == kindergartenId && (checkin.manager || checkin.roleid > TimelineApi.ROLE_PARENT)) {
					Account account = store.accountById(checkin.accountId);
					Map<String, Object> employee = new LinkedHashMap<>();
					employee.put("memberid", String.valueOf(account.id));
					employee.put("imid", account.imid == null ? "" : account.imid);
					employee.put("name", account.nick);
					employee.put("photo", account.photo);
					staff.put(account.id, employee);
				}
			}
		}
		Map<String, Object> reply = ok();
		reply.put("staff", new ArrayList<>(staff.values()));
		return reply;
	}

	/** The classes of a kindergarten, for a member of it. */
	private Object classList(Request r) {
		Account me = store.signedIn(r);
		int kindergartenId = r.intParam("kindergartenid", 0);
		if (store.placeIn(me, kindergartenId) == null) {
			return error(ERR_PARAM, "不是该幼儿园的成员");
		}
		List<Map<String, Object>> classes = new ArrayList<>();
		for (ServerStore.SchoolClass schoolClass : store.classes.values()) {
			if (schoolClass.kindergartenId == kindergartenId && !schoolClass.graduate) {
				Map<String, Object> entry = new LinkedHashMap<>();
				entry.put("name", schoolClass.name);
				entry.put("classId", String.valueOf(schoolClass.id));
				entry.put("checkinId", String.valueOf(schoolClass.id));
				classes.add(entry);
			}
		}
		Map<String, Object> reply = ok();
		reply.put("classes", classes);
		return reply;
	}

	/** The management contacts: who manages a kindergarten the user belongs to, the user left out. */
	private Object gltList(Request r) {
		Account me = store.signedIn(r);
		Map<Integer, Map<String, Object>> managers = new LinkedHashMap<>();
		synchronized (store) {
			for (ServerStore.Checkin checkin : store.checkins) {
				if (checkin.manager && checkin.accountId != me.id && store.placeIn(me, checkin.kindergartenId) != null) {
					Account account = store.accountById(checkin.accountId);
					Map<String, Object> glt = new LinkedHashMap<>();
					glt.put("id", String.valueOf(account.id));
					glt.put("imid", account.imid == null ? "" : account.imid);
					glt.put("name", account.nick);
					glt.put("photo", account.photo);
					managers.put(account.id, glt);
				}
			}
		}
		Map<String, Object> reply = ok();
		reply.put("glt_list", new ArrayList<>(managers.values()));
		return reply;
	}

	private Map<String, Object> listMember(Account me, Account other) {
		Map<String, Object> member = new LinkedHashMap<>();
		member.put("memberid", String.valueOf(other.id));
		member.put("nick", other.nick);
		member.put("photo", other.photo);
		member.put("imid", other.imid == null ? "" : other.imid);
		member.put("timeupdate", "");
		member.put("isFollow", relation(other.id, me.id).isFriend == 1 ? "1" : "0");
		return member;
	}

	/**
	 * The user's contacts: friends (white) and blocked members (black), and as recommendations the members of
	 * the user's kindergartens who are neither.
	 */
	private Object userList(Request r) {
		Account me = store.signedIn(r);
		List<Map<String, Object>> white = new ArrayList<>();
		List<Map<String, Object>> black = new ArrayList<>();
		List<Map<String, Object>> recom = new ArrayList<>();
		for (Account other : others(me)) {
			Relation mine = relation(me.id, other.id);
			if (mine.isBlock == 1) {
				black.add(listMember(me, other));
			} else if (mine.isFriend == 1) {
				white.add(listMember(me, other));
			} else {
				for (ServerStore.Checkin checkin : store.checkinsOf(other)) {
					if (store.placeIn(me, checkin.kindergartenId) != null) {
						Map<String, Object> member = listMember(me, other);
						member.put("reason", store.kindergartens.get(checkin.kindergartenId).name);
						member.put("hasAdded", false);
						recom.add(member);
						break;
					}
				}
			}
		}
		Map<String, Object> list = new LinkedHashMap<>();
		list.put("white", white);
		list.put("black", black);
		Map<String, Object> reply = ok();
		reply.put("list", list);
		reply.put("recom", recom);
		return reply;
	}

	static final int USER_PAGE_SIZE = 20;

	/** Members whose name holds the keyword, or whose mobile is it; pageNo counts from 0. */
	private Object userPage(Request r) {
		Account me = store.signedIn(r);
		String keyword = r.param("keyword").trim();
		if (keyword.isEmpty()) {
			return error(ERR_PARAM, "请输入关键字");
		}
		List<Map<String, Object>> found = new ArrayList<>();
		for (Account other : others(me)) {
			if ((other.nick != null && other.nick.contains(keyword)) || keyword.equals(other.mobile)) {
				Map<String, Object> member = new LinkedHashMap<>();
				member.put("id", String.valueOf(other.id));
				member.put("name", other.nick);
				member.put("photo", other.photo);
				member.put("imid", other.imid == null ? "" : other.imid);
				found.add(member);
			}
		}
		int from = Math.min(found.size(), r.intParam("pageNo", 0) * USER_PAGE_SIZE);
		Map<String, Object> reply = ok();
		reply.put("data", new ArrayList<>(found.subList(from, Math.min(found.size(), from + USER_PAGE_SIZE))));
		return reply;
	}

	/** The members of a chat group the user belongs to, the owner among them. */
	private Object groupMembers(Request r) {
		Account me = store.signedIn(r);
		ServerStore.ChatGroup group = store.chatGroups.get(r.param("groupId"));
		if (group == null || !group.memberIds.contains(me.id)) {
			return error(ERR_PARAM, "群组不存在");
		}
		List<Map<String, Object>> members = new ArrayList<>();
		for (int id : group.memberIds) {
			Account account = store.accountById(id);
			members.add(Map.of("imid", account.imid, "nick", account.nick, "photo", account.photo));
		}
		Map<String, Object> reply = ok();
		reply.put("members", members);
		return reply;
	}

	/** The group's owner makes the member with the chat id imid its owner. */
	private Object groupAssign(Request r) {
		Account me = store.signedIn(r);
		ServerStore.ChatGroup group = store.chatGroups.get(r.param("groupid"));
		if (group == null || group.ownerId != me.id) {
			return error(ERR_PARAM, "不是群主");
		}
		for (int id : group.memberIds) {
			if (store.accountById(id).imid.equals(r.param("imid"))) {
				group.ownerId = id;
				return ok();
			}
		}
		return error(ERR_NO_USER, "用户不存在");
	}
}
