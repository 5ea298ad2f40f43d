/*
 * Part of the API server stand-in (see StubServer): a teacher's live programmes (api/teacher/plus/live/...).
 * A programme is stored when the teacher creates it and is live until it is closed; its status tells players
 * its name and where to play it. No streaming server stands behind the addresses it hands out.
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.ralvodor.stubserver.ServerStore.Kindergarten;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class LiveApi {

	/** A live programme of a kindergarten (and some of its classes). */
	static class Programme {
		int id;
		String name;
		int kindergartenId;
		String classIds;
		int orientation;
		long ctime;
		boolean live;
	}

	private final ServerStore store;
	final Map<Integer, Programme> programmes = new ConcurrentHashMap<>();

	LiveApi(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("api/teacher/plus/live/programme/add", this::add);
		handlers.put("api/teacher/plus/live/status", this::status);
		handlers.put("api/teacher/plus/live/close", this::close);
	}

	private Object add(Request r) {
		Kindergarten kindergarten = store.kindergartens.get(r.intParam("kindergartenId", 0));
		if (kindergarten == null) {
			return error(Api.ERR_PARAM, "请选择幼儿园");
		}
		if (r.param("name").isEmpty()) {
			return error(Api.ERR_PARAM, "请填写直播名称");
		}
		Programme programme = new Programme();
		programme.id = store.newId();
		programme.name = r.param("name");
		programme.kindergartenId = kindergarten.id;
		programme.classIds = r.param("classIds");
		programme.orientation = r.intParam("orientation", 1);
		programme.ctime = System.currentTimeMillis();
		programme.live = true;
		programmes.put(programme.id, programme);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("programmeId", String.valueOf(programme.id));
		data.put("name", programme.name);
		data.put("kindergartenId", String.valueOf(kindergarten.id));
		data.put("kindergartenName", kindergarten.name);
		data.put("classIds", programme.classIds);
		data.put("orientationType", String.valueOf(programme.orientation));
		data.put("channelName", "live" + programme.id);
		data.put("rtmpPushUrl", streamUrl(programme));
		data.put("millisTime", programme.ctime);
		data.put("liveTime", "0");
		data.put("shareUrl", shareUrl(programme));
		Map<String, Object> reply = ok();
		reply.put("data", data);
		return reply;
	}

	private Object status(Request r) {
		Programme programme = programmes.get(r.intParam("programmeId", 0));
		if (programme == null) {
			return error(Api.ERR_PARAM, "直播不存在");
		}
		Map<String, Object> reply = ok();
		reply.put("name", programme.name);
		reply.put("status", programme.live ? 1 : 0);
		reply.put("end", !programme.live);
		reply.put("playUrl", programme.live ? streamUrl(programme) : "");
		return reply;
	}

	private Object close(Request r) {
		Programme programme = programmes.get(r.intParam("programmeId", 0));
		if (programme == null) {
			return error(Api.ERR_PARAM, "直播不存在");
		}
		programme.live = false;
		if (r.intParam("isDelete", 0) == 1) {
			programmes.remove(programme.id);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("programmeId", String.valueOf(programme.id));
		data.put("shareUrl", shareUrl(programme));
		data.put("shareTitle", programme.name);
		data.put("shareContent", store.kindergartens.get(programme.kindergartenId).name);
		data.put("picUrl", "");
		data.put("programmeListPageUrl", "");
		Map<String, Object> reply = ok();
		reply.put("data", data);
		return reply;
	}

	private static String streamUrl(Programme programme) {
		return "rtmp://127.0.0.1/live/" + programme.id;
	}

	private static String shareUrl(Programme programme) {
		return "http://127.0.0.1/plus/live/share?programmeId=" + programme.id;
	}


}
