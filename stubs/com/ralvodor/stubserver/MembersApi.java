/*
 * Part of the API server stand-in (see StubServer): invitations and members. A baby's parents (add by
 * phone, remove one or several), share links, a kindergarten's classes (set up through stub/class/add),
 * their members and parents, a class's name and a member's name in it, leaving a class, and a
 * kindergarten's teachers managed by its manager; answered from what the app sent and what is stored.
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MembersApi {

	static final int ERR_PARAM = 1001;
	/** The phone is already a parent of this baby (AddParentActivity shows the message). */
	static final int ERR_PARENT_EXISTS = 3059;
	static final int ERR_NOT_PARENT = 3060;

	/** One parent of a baby: its member id, phone and title (mother, father, …). */
	static class Parent {
		String memberid;
		String mobile;
		String title;
	}

	private final ServerStore store;
	/** baby id → its parents in the order they were added. */
	final Map<String, List<Parent>> parents;

	MembersApi(ServerStore store) {
		this.store = store;
		parents = store.babyParents;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("teacher/baby/addParents", this::addParent);
		handlers.put("teacher/baby/removeParent", this::removeParent);
		handlers.put("teacher/baby/removeParents", this::removeParents);
		handlers.put("teacher/enrollment/invitationurl", this::invitationUrl);
		handlers.put("invite", this::invitation);
		handlers.put("stub/class/add", this::addClass);
		handlers.put("teacher/update/classname", this::renameClass);
		handlers.put("teacher/checkin/class/logout", this::leaveClass);
		handlers.put("stub/class/addParent", this::addClassParent);
		handlers.put("teacher/checkin/class/parents", this::classParents);
		handlers.put("teacher/kindergarten/parents/delete", this::deleteClassParents);
		handlers.put("teacher/addbook/list", this::teacherList);
		handlers.put("teacher/kindergarten/teachers/invite", this::inviteTeachers);
		handlers.put("teacher/kindergarten/updateIdentity", this::updateIdentity);
		handlers.put("teacher/kindergarten/teacher/set", this::setTeacherClasses);
		handlers.put("teacher/kindergarten/teacher/delete", this::deleteTeacher);
		handlers.put("teacher/kindergarten/parents/invite", this::inviteParents);
		handlers.put("teacher/checkin/member/update", this::updateClassNick);
	}

	/** check-in id → the member's name in that class, where they set one. */
	final Map<Integer, String> classNicks = new HashMap<>();

	/** A member's name in one class (2 to 8 characters), shown in the class's member list. */
	private synchronized Object updateClassNick(Request r) {
		Account account = store.signedIn(r);
		ServerStore.Checkin checkin = classCheckin(r, account);
		String nick = r.param("nick");
		if (checkin == null || nick.length() < 2 || nick.length() > 8) {
			return error(ERR_PARAM, "参数错误");
		}
		classNicks.put(checkin.id, nick);
		return ok();
	}

	/**
	 * A class member invites parents into the class of a check-in (data: "phone,name,email|" per
	 * parent); a phone already among the class's parents is not added twice.
	 */
	private synchronized Object inviteParents(Request r) {
		Account account = store.signedIn(r);
		ServerStore.Checkin own = classCheckin(r, account);
		if (own == null || r.param("data").isEmpty()) {
			return error(ERR_PARAM, "参数错误");
		}
		List<ClassParent> list = parentsOfClass(own.classId);
		for (String entry : r.param("data").split("\\|")) {
			String[] fields = entry.split(",", -1);
			String mobile = fields[0].trim();
			boolean known = mobile.isEmpty();
			for (ClassParent parent : list) {
				known |= parent.mobile.equals(mobile);
			}
			if (!known) {
				Account invited = store.accountByMobile(mobile);
				ClassParent parent = new ClassParent();
				parent.openid = invited != null ? invited.openid : "p" + store.newId();
				parent.nick = fields.length > 1 ? fields[1].trim() : "";
				parent.mobile = mobile;
				list.add(parent);
			}
		}
		return ok();
	}

	static final int ERR_NOT_MANAGER = 3061;

	/** A teacher of a kindergarten: member id, nick, phone, identity (role ids) and classes. */
	static class Teacher {
		String memberid;
		String nick;
		String mobile;
		String identity = "";
		boolean manager;
		final List<String> classes = new ArrayList<>();
	}

	/** kindergarten id → its teachers: its managers first, then those invited, in order. */
	final Map<Integer, List<Teacher>> teachers = new HashMap<>();

	/** The kindergarten's teachers, with the members checked in as its managers. */
	private List<Teacher> teachersOf(int kindergartenId) {
		List<Teacher> list = teachers.get(kindergartenId);
		if (list == null) {
			list = new ArrayList<>();
			teachers.put(kindergartenId, list);
		}
		synchronized (store) {
			for (ServerStore.Checkin checkin : store.checkins) {
				if (checkin.kindergartenId == kindergartenId && checkin.classId == 0 && checkin.manager
						&& teacher(list, String.valueOf(checkin.accountId)) == null) {
					Account account = store.accountById(checkin.accountId);
					Teacher teacher = new Teacher();
					teacher.memberid = String.valueOf(account.id);
					teacher.nick = account.nick;
					teacher.mobile = account.mobile;
					teacher.manager = true;
					list.add(0, teacher);
				}
			}
		}
		return list;
	}

	private static Teacher teacher(List<Teacher> list, String memberId) {
		for (Teacher teacher : list) {
			if (teacher.memberid.equals(memberId)) {
				return teacher;
			}
		}
		return null;
	}

	/** Whether the signed-in member manages this kindergarten. */
	private boolean manages(Account account, int kindergartenId) {
		for (ServerStore.Checkin checkin : store.checkinsOf(account)) {
			if (checkin.kindergartenId == kindergartenId && checkin.classId == 0 && checkin.manager) {
				return true;
			}
		}
		return false;
	}

	/** The teachers' address book of a kindergarten the signed-in member belongs to. */
	private synchronized Object teacherList(Request r) {
		Account account = store.signedIn(r);
		int kindergartenId = parseId(r.param("kindergartenid"));
		if (!store.kindergartens.containsKey(kindergartenId)) {
			return error(ERR_PARAM, "参数错误");
		}
		List<Map<String, Object>> members = new ArrayList<>();
		for (Teacher teacher : teachersOf(kindergartenId)) {
			Map<String, Object> item = new LinkedHashMap<>();
			Account member = store.accountByMobile(teacher.mobile);
			item.put("memberid", teacher.memberid);
			item.put("imid", member == null ? "" : member.imid);
			item.put("nick", teacher.nick);
			item.put("mobile", teacher.mobile);
			item.put("photo", "");
			item.put("identity", teacher.identity);
			item.put("classes", teacher.classes);
			item.put("groupid", "1");
			members.add(item);
		}
		Map<String, Object> reply = ok();
		reply.put("members", members);
		return reply;
	}

	/**
	 * The manager invites teachers (data: a JSON list of mobile, name, classid, identity). A phone
	 * already among the teachers is skipped and named in errmsg; a registered phone keeps its account id.
	 */
	private synchronized Object inviteTeachers(Request r) {
		Account account = store.signedIn(r);
		int kindergartenId = parseId(r.param("kid"));
		if (!manages(account, kindergartenId)) {
			return error(ERR_NOT_MANAGER, "只有园长可以管理老师");
		}
		JsonElement data;
		try {
			data = new JsonParser().parse(r.param("data"));
		} catch (RuntimeException e) {
			data = null;
		}
		if (data == null || !data.isJsonArray() || data.getAsJsonArray().size() == 0) {
			return error(ERR_PARAM, "参数错误");
		}
		List<Teacher> list = teachersOf(kindergartenId);
		StringBuilder existing = new StringBuilder();
		for (JsonElement element : (JsonArray) data) {
			JsonObject invitee = element.getAsJsonObject();
			String mobile = text(invitee, "mobile");
			if (mobile.isEmpty()) {
				return error(ERR_PARAM, "参数错误");
			}
			boolean found = false;
			for (Teacher teacher : list) {
				found |= teacher.mobile.equals(mobile);
			}
			if (found) {
				existing.append(existing.length() == 0 ? "" : "、").append(mobile);
				continue;
			}
			Account invited = store.accountByMobile(mobile);
			Teacher teacher = new Teacher();
			teacher.memberid = String.valueOf(invited != null ? invited.id : store.newId());
			teacher.nick = text(invitee, "name");
			teacher.mobile = mobile;
			teacher.identity = text(invitee, "identity");
			for (String classId : text(invitee, "classid").split(",")) {
				if (!classId.trim().isEmpty()) {
					teacher.classes.add(classId.trim());
				}
			}
			list.add(teacher);
		}
		return error(0, existing.length() == 0 ? "" : existing + " 已经是本园老师");
	}

	private static String text(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
	}

	/** The manager's change to a teacher: identity, classes or removal. Null when refused (reply set). */
	private Teacher managedTeacher(Request r, Map<String, Object>[] refusal) {
		Account account = store.signedIn(r);
		int kindergartenId = parseId(r.param("kid"));
		if (!manages(account, kindergartenId)) {
			refusal[0] = error(ERR_NOT_MANAGER, "只有园长可以管理老师");
			return null;
		}
		Teacher teacher = teacher(teachersOf(kindergartenId), r.param("targetid"));
		if (teacher == null) {
			refusal[0] = error(ERR_PARAM, "没有这位老师");
		}
		return teacher;
	}

	@SuppressWarnings("unchecked")
	private synchronized Object updateIdentity(Request r) {
		Map<String, Object>[] refusal = new Map[1];
		Teacher teacher = managedTeacher(r, refusal);
		if (teacher == null) {
			return refusal[0];
		}
		teacher.identity = r.param("identity");
		return ok();
	}

	@SuppressWarnings("unchecked")
	private synchronized Object setTeacherClasses(Request r) {
		Map<String, Object>[] refusal = new Map[1];
		Teacher teacher = managedTeacher(r, refusal);
		if (teacher == null) {
			return refusal[0];
		}
		teacher.classes.clear();
		for (String classId : r.param("classids").split(",")) {
			if (!classId.trim().isEmpty()) {
				teacher.classes.add(classId.trim());
			}
		}
		return ok();
	}

	/** The manager removes a teacher; a manager cannot be removed. */
	@SuppressWarnings("unchecked")
	private synchronized Object deleteTeacher(Request r) {
		Map<String, Object>[] refusal = new Map[1];
		Teacher teacher = managedTeacher(r, refusal);
		if (teacher == null) {
			return refusal[0];
		}
		if (teacher.manager) {
			return error(ERR_NOT_MANAGER, "不能删除园长");
		}
		teachersOf(parseId(r.param("kid"))).remove(teacher);
		return ok();
	}

	/** A parent in a class: the openid the class list names, nick and phone. */
	static class ClassParent {
		String openid;
		String nick;
		String mobile;
	}

	/** class id → its parents in the order they joined. */
	final Map<Integer, List<ClassParent>> classParents = new HashMap<>();

	/** Server staff's set-up: a parent (by phone and nick) joins a class. */
	private synchronized Object addClassParent(Request r) {
		ServerStore.SchoolClass schoolClass = store.classes.get(parseId(r.param("classid")));
		if (schoolClass == null || r.param("mobile").isEmpty()) {
			return error(ERR_PARAM, "参数错误");
		}
		Account account = store.accountByMobile(r.param("mobile"));
		ClassParent parent = new ClassParent();
		parent.openid = account != null ? account.openid : "p" + store.newId();
		parent.nick = r.param("nick");
		parent.mobile = r.param("mobile");
		parentsOfClass(schoolClass.id).add(parent);
		Map<String, Object> reply = ok();
		reply.put("openid", parent.openid);
		return reply;
	}

	private List<ClassParent> parentsOfClass(int classId) {
		List<ClassParent> list = classParents.get(classId);
		if (list == null) {
			list = new ArrayList<>();
			classParents.put(classId, list);
		}
		return list;
	}

	/**
	 * A class's members as a member of it sees them: its teachers (group 1), then its parents (group 2). checkinid
	 * is the asker's own check-in in the class, or the id of a class of a kindergarten the asker belongs to.
	 */
	private synchronized Object classParents(Request r) {
		Account account = store.signedIn(r);
		ServerStore.Checkin own = classCheckin(r, account);
		ServerStore.SchoolClass asked = store.classes.get(parseId(r.param("checkinid")));
		int classId = own != null ? own.classId : asked != null && store.placeIn(account, asked.kindergartenId) != null ? asked.id : 0;
		if (classId == 0) {
			return error(ERR_PARAM, "参数错误");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (store) {
			for (ServerStore.Checkin checkin : store.checkins) {
				if (checkin.classId == classId) {
					Account teacher = store.accountById(checkin.accountId);
					String nick = classNicks.containsKey(checkin.id) ? classNicks.get(checkin.id) : teacher.nick;
					list.add(member(teacher, teacher.openid, String.valueOf(checkin.id), nick, teacher.mobile, "1"));
				}
			}
		}
		for (ClassParent parent : parentsOfClass(classId)) {
			list.add(member(store.accountByMobile(parent.mobile), parent.openid, "", parent.nick, parent.mobile, "2"));
		}
		Map<String, Object> reply = ok();
		reply.put("parents", list);
		return reply;
	}

	/** One member row; account (null for a parent with no account yet) gives the chat's memberid and imid. */
	private static Map<String, Object> member(Account account, String openid, String checkinid, String nick, String mobile, String groupid) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("memberid", account == null ? "" : String.valueOf(account.id));
		item.put("imid", account == null ? "" : account.imid);
		item.put("openid", openid);
		item.put("checkinid", checkinid);
		item.put("nick", nick);
		item.put("photo", "");
		item.put("mobile", mobile);
		item.put("roleid", groupid);
		item.put("groupid", groupid);
		item.put("status", "1");
		return item;
	}

	/** A class member removes parents (openids in targetids) from the class; all or none. */
	private synchronized Object deleteClassParents(Request r) {
		Account account = store.signedIn(r);
		ServerStore.Checkin own = classCheckin(r, account);
		if (own == null || r.param("targetids").isEmpty()) {
			return error(ERR_PARAM, "参数错误");
		}
		List<ClassParent> list = parentsOfClass(own.classId);
		List<ClassParent> found = new ArrayList<>();
		for (String openid : r.param("targetids").split(",")) {
			ClassParent match = null;
			for (ClassParent parent : list) {
				if (parent.openid.equals(openid.trim())) {
					match = parent;
				}
			}
			if (match == null) {
				return error(ERR_NOT_PARENT, "不是班级的家长");
			}
			found.add(match);
		}
		list.removeAll(found);
		return ok();
	}

	/**
	 * Server staff's set-up: a class in a kindergarten, with the member of this phone checked in
	 * (roleid, is_manager "1" for the class's manager). Answers the class and the member's check-in.
	 */
	private Object addClass(Request r) {
		ServerStore.Kindergarten kindergarten = store.kindergartens.get(parseId(r.param("kindergartenid")));
		Account account = store.accountByMobile(r.param("mobile"));
		if (kindergarten == null || account == null || r.param("name").isEmpty()) {
			return error(ERR_PARAM, "参数错误");
		}
		synchronized (store) {
			ServerStore.SchoolClass schoolClass = store.addClass(kindergarten.id, r.param("name"));
			ServerStore.Checkin checkin = store.checkIn(account, schoolClass, r.intParam("roleid", 1));
			checkin.manager = "1".equals(r.param("is_manager"));
			Map<String, Object> reply = ok();
			reply.put("classid", schoolClass.id);
			reply.put("checkinid", checkin.id);
			return reply;
		}
	}

	/** The signed-in member's check-in in a class, or null. */
	private ServerStore.Checkin classCheckin(Request r, Account account) {
		ServerStore.Checkin checkin = store.checkin(parseId(r.param("checkinid")));
		return checkin == null || checkin.accountId != account.id || checkin.classId == 0 ? null : checkin;
	}

	/** A class's new name, 2 to 10 characters, set by a member of the class. */
	private Object renameClass(Request r) {
		Account account = store.signedIn(r);
		ServerStore.Checkin checkin = classCheckin(r, account);
		String name = r.param("classname");
		if (checkin == null || name.length() < 2 || name.length() > 10) {
			return error(ERR_PARAM, "参数错误");
		}
		store.classes.get(checkin.classId).name = name;
		return ok();
	}

	/** The signed-in member leaves the class of this check-in. */
	private Object leaveClass(Request r) {
		Account account = store.signedIn(r);
		synchronized (store) {
			ServerStore.Checkin checkin = classCheckin(r, account);
			if (checkin == null) {
				return error(ERR_PARAM, "参数错误");
			}
			store.checkins.remove(checkin);
			return ok();
		}
	}

	/** A share link's invitation: who sent it, into which kindergarten and class, as parent ("2") or teacher ("1"). */
	static class Invitation {
		int inviterId;
		int kindergartenId;
		String classId;
		String applyType;
	}

	/** link code → its invitation. */
	final Map<String, Invitation> invitations = new HashMap<>();

	/** A signed-in member's share link into a kindergarten that exists; the link is this server's invite page. */
	private synchronized Object invitationUrl(Request r) {
		Account account = store.signedIn(r);
		String applyType = r.param("applyType");
		if (!store.kindergartens.containsKey(parseId(r.param("kid"))) || !"1".equals(applyType) && !"2".equals(applyType)) {
			return error(ERR_PARAM, "参数错误");
		}
		Invitation invitation = new Invitation();
		invitation.inviterId = account.id;
		invitation.kindergartenId = parseId(r.param("kid"));
		invitation.classId = r.param("classId");
		invitation.applyType = applyType;
		String code = String.valueOf(store.newId());
		invitations.put(code, invitation);
		Map<String, Object> reply = ok();
		reply.put("invitationUrl", System.getProperty("SERVER_API3", "/") + "invite/" + code);
		return reply;
	}

	/** The page a share link opens: the invitation it stands for. */
	private synchronized Object invitation(Request r) {
		Invitation invitation = r.tail == null ? null : invitations.get(r.tail);
		if (invitation == null) {
			return error(ERR_PARAM, "邀请不存在");
		}
		Map<String, Object> reply = ok();
		reply.put("inviter", store.accountById(invitation.inviterId).nick);
		reply.put("kindergartenid", invitation.kindergartenId);
		reply.put("kindergartenname", store.kindergartens.get(invitation.kindergartenId).name);
		reply.put("classid", invitation.classId);
		reply.put("applyType", invitation.applyType);
		return reply;
	}

	/**
	 * By phone (the add-parent form) or by member id (an existing member). A registered phone keeps
	 * its account id as member id; an invited phone gets a new one.
	 */
	private synchronized Object addParent(Request r) {
		String babyId = r.param("babyid");
		String mobile = r.param("mobile");
		String memberId = r.param("memberid");
		if (babyId.isEmpty() || mobile.isEmpty() && memberId.isEmpty()) {
			return error(ERR_PARAM, "参数错误");
		}
		Account account = mobile.isEmpty() ? store.accountById(parseId(memberId)) : store.accountByMobile(mobile);
		if (mobile.isEmpty() && account == null) {
			return error(ERR_PARAM, "没有这个用户");
		}
		if (account != null) {
			mobile = account.mobile;
		}
		List<Parent> list = parentsOf(babyId);
		for (Parent parent : list) {
			if (parent.mobile.equals(mobile)) {
				return error(ERR_PARENT_EXISTS, "该手机号已经是宝宝的家长");
			}
		}
		Parent parent = new Parent();
		parent.memberid = String.valueOf(account != null ? account.id : store.newId());
		parent.mobile = mobile;
		parent.title = r.param("title");
		list.add(parent);
		Map<String, Object> reply = ok();
		reply.put("memberid", parent.memberid);
		return reply;
	}

	private synchronized Object removeParent(Request r) {
		return remove(r.param("babyid"), new String[] {r.param("memberid")});
	}

	private synchronized Object removeParents(Request r) {
		return remove(r.param("babyid"), r.param("memberids").split(","));
	}

	/** Removes all the named parents, or none when one of them is not a parent of the baby. */
	private Object remove(String babyId, String[] memberIds) {
		List<Parent> list = parentsOf(babyId);
		List<Parent> found = new ArrayList<>();
		for (String memberId : memberIds) {
			Parent match = null;
			for (Parent parent : list) {
				if (parent.memberid.equals(memberId.trim())) {
					match = parent;
				}
			}
			if (match == null) {
				return error(ERR_NOT_PARENT, "不是宝宝的家长");
			}
			found.add(match);
		}
		list.removeAll(found);
		return ok();
	}

	private List<Parent> parentsOf(String babyId) {
		return babyParents(store, babyId);
	}

	/** A baby's parents in the store, an empty list for a baby with none yet. */
	static List<Parent> babyParents(ServerStore store, String babyId) {
		List<Parent> list = store.babyParents.get(babyId);
		if (list == null) {
			list = new java.util.concurrent.CopyOnWriteArrayList<>();
			List<Parent> earlier = store.babyParents.putIfAbsent(babyId, list);
			list = earlier != null ? earlier : list;
		}
		return list;
	}

	private static int parseId(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
