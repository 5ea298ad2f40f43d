/*
 * Part of the API server stand-in (see StubServer): publishing and media, and the web pages that
 * the app's settings (assets/server.properties) name.
 * State of its own: the uploaded files (bytes kept in memory, served back at the address handed out, a video's
 * first frame as a JPEG when asked with "?vframe/jpg/...") and the
 * electronic class card ids. Accounts, check-ins and kindergartens are read from ServerStore. Answers are shaped
 * as the app's parse beans read them (errcode/errmsg + fields; an upload answers with UploadImageParseBean's fields).
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;
import static com.ralvodor.stubserver.Api.ok;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.ServerStore.Checkin;
import com.ralvodor.stubserver.ServerStore.Kindergarten;
import com.ralvodor.stubserver.ServerStore.Post;
import com.ralvodor.stubserver.StubServer.Binary;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PublishApi {

	static final int ERR_PARAM = 1001;
	static final int ERR_FORBIDDEN = 4003;

	/** Where the app's uploader posts files (the manifest meta-data SERVER_UPLOAD) and where they are served. */
	static final String UPLOAD_PATH = "upload";
	static final String FILE_PATH = "upload/file";

	/** An uploaded file: its name as sent, its type and its bytes. */
	static class StoredFile {
		String name;
		String contentType;
		byte[] bytes;
	}

	private final ServerStore store;
	/** The stand-in's own base address, ending in "/" (StubServer.url()). */
	private final Supplier<String> base;
	/** stored name -> file */
	final Map<String, StoredFile> files = new HashMap<>();
	/** post id -> the picture of a shared web page */
	final Map<Integer, String> postImages = new HashMap<>();
	/** kindergarten id -> the id of its electronic card page */
	final Map<Integer, String> cardIds = new HashMap<>();

	PublishApi(ServerStore store, Supplier<String> base) {
		this.store = store;
		this.base = base;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put(UPLOAD_PATH, this::upload);
		handlers.put(FILE_PATH, this::file);
		handlers.put("ecard/info", this::ecardInfo);
		handlers.put("teacher/timeline/share", this::shareToClasses);
		handlers.put("teacher/timelineadd", r -> addPosts(r, r.param("checkinid"), 0));
		handlers.put("teacher/timelineadds", r -> addPosts(r, r.param("checkinids"), r.intParam("kid", 0)));
		handlers.put("teacher/common/timestamp", this::timestamp);
		handlers.put("stub/timeline/media", this::postMedia);
		handlers.put("teacher/timeline/topicTags", this::topicTags);
		handlers.put("notice/new", this::noticePage);
		handlers.put("page", this::plainPage);
		handlers.put("app/chart/getAttendance.htm", this::plainPage);
	}

	// ---- uploads (BaseUploader: multipart "file", "dir", "key")

	private synchronized Object upload(Request r) throws Exception {
		StoredFile file = filePart(r);
		if (file == null || file.bytes.length == 0) {
			return error(ERR_PARAM, "没有上传的文件");
		}
		String dir = r.param("dir").isEmpty() ? "gen" : r.param("dir").replaceAll("[^A-Za-z0-9_-]", "");
		String extension = file.name.contains(".") ? file.name.substring(file.name.lastIndexOf('.')) : "";
		String storedName = dir + "-" + UUID.randomUUID() + extension.replaceAll("[^A-Za-z0-9.]", "");
		files.put(storedName, file);
		String address = base.get() + FILE_PATH + "/" + storedName;
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("errcode", 0);
		reply.put("errmsg", "");
		if (file.contentType != null && file.contentType.startsWith("image/") || extension.matches("(?i)\\.(jpe?g|png|gif|webp)")) {
			reply.put("imageurl", address);
		}
		reply.put("url", address);
		reply.put("hash", etag(file.bytes));
		reply.put("key", r.param("key"));
		return reply;
	}

	private synchronized Object file(Request r) {
		StoredFile file = r.tail == null ? null : files.get(r.tail);
		if (file != null && r.params.keySet().stream().anyMatch(key -> key.startsWith("vframe/jpg"))) {
			file = firstFrame(file);
		}
		if (file == null) {
			return error(ERR_PARAM, "没有这个文件");
		}
		return new Binary(file.contentType == null ? "application/octet-stream" : file.contentType, file.bytes);
	}

	/** A video's first frame as a JPEG (a frame request, "?vframe/jpg/..."), decoded by jcodec; null if it can't be decoded. */
	private static StoredFile firstFrame(StoredFile video) {
		try {
			java.io.File temp = java.io.File.createTempFile("video", ".mp4");
			try {
				java.nio.file.Files.write(temp.toPath(), video.bytes);
				java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
				javax.imageio.ImageIO.write(org.jcodec.scale.AWTUtil.toBufferedImage(org.jcodec.api.FrameGrab.getFrameFromFile(temp, 0)), "jpg", jpeg);
				StoredFile frame = new StoredFile();
				frame.contentType = "image/jpeg";
				frame.bytes = jpeg.toByteArray();
				return frame;
			} finally {
				temp.delete();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** The first file part of a multipart post. */
	private static StoredFile filePart(Request r) {
		if (r.body == null || r.contentType == null || !r.contentType.contains("boundary=")) {
			return null;
		}
		String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		String text = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			String value = part.substring(headerEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			StoredFile file = new StoredFile();
			file.name = name.group(1);
			Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
			file.contentType = type.find() ? type.group(1).trim() : null;
			file.bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			return file;
		}
		return null;
	}

	/** The content hash the app's uploader checks (QETag): 4 MB blocks' SHA-1, URL-safe base64 with a 0x16/0x96 prefix. */
	static String etag(byte[] bytes) throws Exception {
		int block = 4 * 1024 * 1024;
		java.util.List<byte[]> shas = new java.util.ArrayList<>();
		for (int from = 0; from == 0 || from < bytes.length; from += block) {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update(bytes, from, Math.min(block, bytes.length - from));
			shas.add(sha.digest());
		}
		byte[] result = new byte[21];
		if (shas.size() == 1) {
			result[0] = 0x16;
			System.arraycopy(shas.get(0), 0, result, 1, 20);
		} else {
			MessageDigest all = MessageDigest.getInstance("SHA-1");
			for (byte[] sha : shas) {
				all.update(sha);
			}
			result[0] = (byte) 0x96;
			System.arraycopy(all.digest(), 0, result, 1, 20);
		}
		return java.util.Base64.getUrlEncoder().encodeToString(result);
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	// ---- electronic class card

	private synchronized Object ecardInfo(Request r) {
		Account account = store.signedIn(r);
		int kid = r.intParam("kid", 0);
		Kindergarten kindergarten = store.kindergartens.get(kid);
		if (kindergarten == null) {
			return error(ERR_PARAM, "幼儿园不存在");
		}
		if (store.placeIn(account, kid) == null) {
			return error(ERR_FORBIDDEN, "你不是这个幼儿园的老师");
		}
		String cardId = cardIds.get(kid);
		if (cardId == null) {
			cardId = UUID.randomUUID().toString().replace("-", "");
			cardIds.put(kid, cardId);
		}
		Map<String, Object> reply = ok();
		reply.put("unique_id", cardId);
		reply.put("name", kindergarten.name);
		return reply;
	}

	// ---- web content shared to classes

	/** classids (comma separated), text and image of a web page: one post in each class the teacher is in. */
	private synchronized Object shareToClasses(Request r) {
		Account account = store.signedIn(r);
		if (r.param("classids").isEmpty() || r.param("text").isEmpty() && r.param("image").isEmpty()) {
			return error(ERR_PARAM, "分享的内容不完整");
		}
		java.util.List<Checkin> targets = new java.util.ArrayList<>();
		for (String id : r.param("classids").split(",")) {
			Checkin target = null;
			for (Checkin checkin : store.checkinsOf(account)) {
				if (checkin.classId != 0 && String.valueOf(checkin.classId).equals(id.trim())) {
					target = checkin;
				}
			}
			if (target == null) {
				return error(ERR_FORBIDDEN, "你不在这个班级");
			}
			targets.add(target);
		}
		for (Checkin checkin : targets) {
			Post post = store.addPost(checkin, r.param("text"));
			postImages.put(post.id, r.param("image"));
		}
		Map<String, Object> reply = ok();
		reply.put("count", targets.size());
		return reply;
	}

	// ---- class posts (PublishInClassActivity and PublishService)

	/** post id -> the pictures (vipcs) it was published with (its video: store.postVideos) */
	final Map<Integer, String[]> postPictures = new HashMap<>();

	/**
	 * One class post (checkinid of the teacher, kid 0), or the same post in several classes of one kindergarten
	 * (checkinids comma separated, kid): content, and optionally uploaded pictures (vipcs) or a video.
	 */
	private synchronized Object addPosts(Request r, String checkinIds, int kid) {
		Account account = store.signedIn(r);
		if (checkinIds.isEmpty() || r.param("content").isEmpty() && r.param("vipcs").isEmpty() && r.param("video_url").isEmpty()) {
			return error(ERR_PARAM, "发布的内容不完整");
		}
		java.util.List<Checkin> targets = new java.util.ArrayList<>();
		for (String id : checkinIds.split(",")) {
			Checkin checkin = store.checkin(parseInt(id.trim()));
			if (checkin == null || checkin.accountId != account.id || kid != 0 && checkin.kindergartenId != kid) {
				return error(ERR_FORBIDDEN, "你不在这个班级");
			}
			targets.add(checkin);
		}
		String[] pictures = r.param("vipcs").isEmpty() ? new String[0] : r.param("vipcs").split(",");
		for (String picture : pictures) {
			String name = picture.substring(picture.lastIndexOf('/') + 1);
			if (!files.containsKey(name)) {
				return error(ERR_PARAM, "图片没有上传");
			}
		}
		Map<String, Object> reply = ok();
		for (Checkin checkin : targets) {
			Post post = store.addPost(checkin, r.param("content"));
			postPictures.put(post.id, pictures);
			if (!r.param("video_url").isEmpty()) {
				store.postVideos.put(post.id, r.param("video_url"));
				store.postVideoCovers.put(post.id, r.param("video_thum"));
			}
			if (store.topicTags.containsKey(r.intParam("topicId", 0))) {
				postTopics.put(post.id, r.intParam("topicId", 0));
			}
			for (Map<String, Object> offer : store.insurances) {
				if (String.valueOf(offer.get("id")).equals(r.param("insuranceid"))) {
					store.postInsurances.put(post.id, offer);
				}
			}
			reply.put("uniqueId", String.valueOf(post.id));
		}
		reply.put("delta", 0);
		return reply;
	}

	private static int parseInt(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Object timestamp(Request r) {
		Map<String, Object> reply = ok();
		reply.put("timestamp", System.currentTimeMillis() / 1000);
		return reply;
	}

	/** Staff view of the posts of a checkin: content, pictures, video and its cover of each, newest last. */
	private synchronized Object postMedia(Request r) {
		Checkin checkin = store.checkin(r.intParam("checkinid", 0));
		java.util.List<Map<String, Object>> list = new java.util.ArrayList<>();
		synchronized (store) {
			for (Post post : store.posts) {
				if (checkin != null && post.checkinId == checkin.id) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("content", post.content);
					item.put("pictures", postPictures.containsKey(post.id) ? postPictures.get(post.id) : new String[0]);
					item.put("video", store.postVideos.get(post.id));
					item.put("cover", store.postVideoCovers.get(post.id));
					item.put("topicId", postTopics.get(post.id));
					list.add(item);
				}
			}
		}
		Map<String, Object> reply = ok();
		reply.put("posts", list);
		return reply;
	}

	// ---- topic tags of class posts and the notice page

	/** post id -> the topic tag it was published with */
	final Map<Integer, Integer> postTopics = new HashMap<>();

	/** The topic tags the server's staff set up (StubServer.addTopicTag), a page of them: pageNo, pageSize. */
	private Object topicTags(Request r) {
		int pageNo = Math.max(1, r.intParam("pageNo", 1));
		int pageSize = Math.max(1, r.intParam("pageSize", 10));
		java.util.List<Map<String, Object>> tags = new java.util.ArrayList<>();
		synchronized (store) {
			int index = 0;
			for (Map.Entry<Integer, String> tag : store.topicTags.entrySet()) {
				if (index++ >= (pageNo - 1) * pageSize && tags.size() < pageSize) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("topicId", tag.getKey());
					item.put("name", tag.getValue());
					tags.add(item);
				}
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("topicTags", tags);
		Map<String, Object> reply = ok();
		reply.put("data", data);
		return reply;
	}

	/** The kindergarten notice editor (config send_notice_url): a plain page naming the preselected classes. */
	private Object noticePage(Request r) {
		return Binary.page("发通知", "<p>" + Binary.text(r.param("defaultClasses")) + "</p><textarea name=\"content\"></textarea>");
	}

	/**
	 * The other web pages of the app's settings (page/NAME, and the card host's attendance chart): a plain page
	 * named by its address; the help and lucky-draw pages offer the app's JS bridge calls, as its own pages do.
	 */
	private Object plainPage(Request r) {
		String name = r.tail == null ? r.path : r.tail;
		String links = "help".equals(name) || "freecall_lucky".equals(name)
				? "<a href=\"javascript:window.beiliao.isLuckey()\">免费通话</a><a href=\"javascript:window.beiliao.rechargeBLWallet('')\">钱包</a>" : "";
		return Binary.page(name, links);
	}
}
