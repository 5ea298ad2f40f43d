/*
 * Part of the API server stand-in (see StubServer): the endpoints of a class's baby roster (list with each
 * baby's parents, add a baby with a parent, the picker's name list), answered from what the app sent and what
 * this class holds.
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BabyApi {

	static final int ERR_PARAM = 1001;
	/** The class already has a baby of this name with this parent (AddBabyActivity shows the dialog). */
	static final int ERR_BABY_EXISTS = 3059;

	/** One baby of a class; its parents are the store's (MembersApi.babyParents). */
	static class Baby {
		int id;
		String nick;
	}

	private final ServerStore store;
	/** class id → its babies in the order they were added. */
	final Map<String, List<Baby>> babies = new HashMap<>();
	private int nextId = 1;

	BabyApi(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("teacher/baby/list", this::list);
		handlers.put("teacher/baby/addBaby", this::addBaby);
		handlers.put("teacher/class/babys", this::classBabys);
		handlers.put("teacher/baby/updateBaby", this::updateBaby);
	}

	/** Renames a baby of the class; another baby of the class with that name refuses it (3059). */
	private synchronized Object updateBaby(Request r) {
		String nick = r.param("nick");
		Baby found = null;
		for (Baby baby : classBabies(r.param("classid"))) {
			if (String.valueOf(baby.id).equals(r.param("babyid"))) {
				found = baby;
			} else if (baby.nick.equals(nick)) {
				return error(ERR_BABY_EXISTS, "宝宝已存在");
			}
		}
		if (found == null || nick.isEmpty()) {
			return error(ERR_PARAM, "参数错误");
		}
		found.nick = nick;
		return ok();
	}

	private synchronized Object list(Request r) {
		List<Map<String, Object>> info = new ArrayList<>();
		for (Baby baby : classBabies(r.param("classid"))) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("photo", "");
			item.put("nick", baby.nick);
			List<MembersApi.Parent> babyParents = MembersApi.babyParents(store, String.valueOf(baby.id));
			item.put("pcount", String.valueOf(babyParents.size()));
			item.put("babyid", String.valueOf(baby.id));
			List<Map<String, Object>> parents = new ArrayList<>();
			for (MembersApi.Parent parent : babyParents) {
				ServerStore.Account account = store.accountByMobile(parent.mobile);
				Map<String, Object> one = new LinkedHashMap<>();
				one.put("memberid", parent.memberid);
				one.put("title", parent.title);
				one.put("name", account != null ? account.nick : "");
				one.put("mobile", parent.mobile);
				one.put("login", account != null);
				one.put("statusStr", account != null ? "" : "未注册");
				parents.add(one);
			}
			item.put("parents", parents);
			info.add(item);
		}
		Map<String, Object> reply = ok();
		reply.put("info", info);
		return reply;
	}

	private synchronized Object addBaby(Request r) {
		String nick = r.param("name");
		String mobile = r.param("mobile");
		if (nick.isEmpty() || mobile.isEmpty() || r.param("classid").isEmpty()) {
			return error(ERR_PARAM, "参数错误");
		}
		for (Baby other : classBabies(r.param("classid"))) {
			if (other.nick.equals(nick)) {
				for (MembersApi.Parent parent : MembersApi.babyParents(store, String.valueOf(other.id))) {
					if (parent.mobile.equals(mobile)) {
						return error(ERR_BABY_EXISTS, "宝宝已存在");
					}
				}
			}
		}
		Baby baby = new Baby();
		baby.id = nextId++;
		baby.nick = nick;
		ServerStore.Account account = store.accountByMobile(mobile);
		MembersApi.Parent parent = new MembersApi.Parent();
		parent.memberid = String.valueOf(account != null ? account.id : store.newId());
		parent.mobile = mobile;
		parent.title = r.param("title");
		MembersApi.babyParents(store, String.valueOf(baby.id)).add(parent);
		classBabies(r.param("classid")).add(baby);
		return ok();
	}

	/** The picker's list, by the class the app names (checkinid or classid). */
	private synchronized Object classBabys(Request r) {
		String classId = r.param("classid") != null ? r.param("classid") : r.param("checkinid");
		List<Map<String, Object>> babys = new ArrayList<>();
		for (Baby baby : classBabies(classId)) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("name", baby.nick);
			babys.add(item);
		}
		Map<String, Object> reply = ok();
		reply.put("babys", babys);
		return reply;
	}

	private List<Baby> classBabies(String classId) {
		List<Baby> list = babies.get(classId);
		if (list == null) {
			list = new ArrayList<>();
			babies.put(classId, list);
		}
		return list;
	}

}
