/*
 * Part of the API server stand-in (see StubServer): templates and the quick letter.
 * activity/template/info answers the photo templates (grouped by the number of photos they take, each with its
 * frame image and the slots on it) and, asked with a kindergarten's id, that kindergarten's quick-letter templates
 * and the stages they offer; the frame images are served here. The catalogue starts empty: the server's staff
 * fill it (StubServer.addPhotoTemplate, addLetterTemplate). Sharing a letter (h5/homeland/timeline/share/add/credit)
 * earns its author points once.
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.ServerStore.Post;
import com.ralvodor.stubserver.StubServer.Binary;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class KuaixinApi {

	static final String IMAGE_PATH = "activity/template/image";
	/** Points a letter earns its author the first time it is shared. */
	static final int SHARE_CREDIT = 5;

	private final ServerStore store;
	/** number of photos -> the photo templates taking that many */
	final Map<Integer, List<Map<String, Object>>> photoTemplates = new TreeMap<>();
	/** frame image name -> its bytes */
	final Map<String, byte[]> images = new HashMap<>();
	/** kindergarten id -> its letter templates, and the stages they offer */
	final Map<Integer, List<Map<String, Object>>> letterTemplates = new HashMap<>();
	final Map<Integer, List<Map<String, Object>>> stages = new HashMap<>();
	/** letters (post ids) whose sharing earned their points */
	final Set<Integer> credited = new HashSet<>();

	KuaixinApi(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("activity/template/info", this::templateInfo);
		handlers.put(IMAGE_PATH, this::image);
		handlers.put("h5/homeland/timeline/share/add/credit", this::shareCredit);
	}

	/**
	 * Staff set-up: a photo template of one or more frame images (pages; this PNG each, served at
	 * base + IMAGE_PATH) with the same photo slots {x, y, w, h} on each.
	 */
	synchronized void addPhotoTemplate(String base, String templateId, int num, int frames, int width, int height, byte[] frame, int[]... slots) {
		List<Map<String, Object>> pages = new ArrayList<>();
		for (int page = 0; page < frames; page++) {
			String name = templateId + "-" + page + ".png";
			images.put(name, frame);
			List<Map<String, Object>> infos = new ArrayList<>();
			for (int[] slot : slots) {
				Map<String, Object> info = new LinkedHashMap<>();
				info.put("type", 0);
				info.put("x", slot[0]);
				info.put("y", slot[1]);
				info.put("width", slot[2]);
				info.put("height", slot[3]);
				infos.add(info);
			}
			Map<String, Object> image = new LinkedHashMap<>();
			image.put("image", base + IMAGE_PATH + "/" + name);
			image.put("infos", infos);
			pages.add(image);
		}
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("templateId", templateId);
		item.put("content", "");
		item.put("width", width);
		item.put("height", height);
		item.put("templates", pages);
		photoTemplates.computeIfAbsent(num, k -> new ArrayList<>()).add(item);
	}

	/** Staff set-up: a letter template of a kindergarten and the stages (icon addresses) it offers. */
	synchronized void addLetterTemplate(int kid, String name, String... stageIcons) {
		Map<String, Object> template = new LinkedHashMap<>();
		template.put("name", name);
		letterTemplates.computeIfAbsent(kid, k -> new ArrayList<>()).add(template);
		for (String icon : stageIcons) {
			Map<String, Object> stage = new LinkedHashMap<>();
			stage.put("icon", icon);
			stages.computeIfAbsent(kid, k -> new ArrayList<>()).add(stage);
		}
	}

	private synchronized Object templateInfo(Request r) {
		store.signedIn(r);
		List<Map<String, Object>> groups = new ArrayList<>();
		for (Map.Entry<Integer, List<Map<String, Object>>> entry : photoTemplates.entrySet()) {
			Map<String, Object> group = new LinkedHashMap<>();
			group.put("num", entry.getKey());
			group.put("items", entry.getValue());
			groups.add(group);
		}
		Map<String, Object> activity = new LinkedHashMap<>();
		activity.put("templates", groups);
		Map<String, Object> reply = ok();
		reply.put("activity", activity);
		int kid = r.intParam("kid", 0);
		if (kid != 0) {
			reply.put("templates", letterTemplates.getOrDefault(kid, new ArrayList<>()));
			reply.put("stages", stages.getOrDefault(kid, new ArrayList<>()));
		}
		return reply;
	}

	private synchronized Object image(Request r) {
		byte[] bytes = r.tail == null ? null : images.get(r.tail);
		return bytes == null ? error(Api.ERR_PARAM, "没有这个图片") : new Binary("image/png", bytes);
	}

	/** The author shared a letter (timelineId, kid): the first share of each letter earns SHARE_CREDIT points. */
	private synchronized Object shareCredit(Request r) {
		Account account = store.signedIn(r);
		Post letter = store.post(r.intParam("timelineId", 0));
		if (letter == null || letter.accountId != account.id || !String.valueOf(letter.kindergartenId).equals(r.param("kid"))) {
			return error(Api.ERR_PARAM, "快信不存在");
		}
		Map<String, Object> reply = ok();
		reply.put("delta", credited.add(letter.id) ? SHARE_CREDIT : 0);
		return reply;
	}
}
