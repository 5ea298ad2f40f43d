/*
 * Stands in for the app's own API server (the backend behind the SERVER_API* bases), which can't be had here:
 * a plain HTTP server on the loopback address that answers the endpoints the app calls, from an in-memory store.
 * Start it from a test (new StubServer().start(), url(), exportConfig(), stop()) or on its own (main, port argument).
 */
package com.ralvodor.stubserver;

import static com.ralvodor.stubserver.Api.error;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements AutoCloseable {

	/** The app's server base names (assets/server.properties); exportConfig points them all here. */
	public static final String[] CONFIG_KEYS = {"SERVER_API", "SERVER_API2", "SERVER_API3", "SERVER_API3_HTTPS",
			"SERVER_API_COMMUNITY", "SERVER_API_COMMUNITY_CDN", "SERVER_API_MANAGER_APP", "SERVER_API_MASHUP",
			"SERVER_API_COURSE", "SERVER_API_PAY", "SERVER_API_LIVE"};
	/** The app's upload address (the manifest's SERVER_UPLOAD), which exportConfig points at this server's upload. */
	public static final String UPLOAD_KEY = "SERVER_UPLOAD";

	public static final int DEFAULT_PORT = 8780;

	/** Answers one request; returns a map or list (sent as JSON) or a Binary. */
	interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** A reply that is not JSON, e.g. a captcha picture. */
	static class Binary {
		final String contentType;
		final byte[] bytes;

		Binary(String contentType, byte[] bytes) {
			this.contentType = contentType;
			this.bytes = bytes;
		}

		/** A plain web page: the title (as text) as its title and heading, then the body (as HTML). */
		static Binary page(String title, String body) {
			String heading = text(title);
			String page = "<html><head><meta charset=\"utf-8\"><title>" + heading + "</title></head><body><h1>" + heading + "</h1>"
					+ body + "</body></html>";
			return new Binary("text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}

		/** Text put into a page as it reads. */
		static String text(String text) {
			return text.replace("&", "&amp;").replace("<", "&lt;");
		}
	}

	/** What the app sent: the endpoint path, the last path segment when it names an item, and all parameters. */
	static class Request {
		String path;
		String tail;
		final Map<String, String> params = new HashMap<>();

		String param(String key) {
			String value = params.get(key);
			return value == null ? "" : value.trim();
		}

		int intParam(String key, int defaultValue) {
			try {
				return Integer.parseInt(param(key));
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

		/** The raw multipart body and its content type, for endpoints that take files. */
		byte[] body;
		String contentType;
	}

	private final int requestedPort;
	private final ServerStore store = new ServerStore();
	private final Map<String, Handler> handlers = new HashMap<>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;
	private ExecutorService executor;

	public StubServer() {
		this(0);
	}

	private final HabitApi habits = new HabitApi(store);

	/** @param port the port to listen on; 0 takes any free port */
	public StubServer(int port) {
		requestedPort = port;
		new Api(store).register(handlers);
		new CallsAndPointsApi(store).register(handlers);
		new PasswordApi(store).register(handlers);
		new TimelineApi(store).register(handlers);
		new ChatApi(store).register(handlers);
		new TopicsApi(store, habits).register(handlers);
		new SettingsApi(store).register(handlers);
		messages.register(handlers);
		habits.register(handlers);
		new PublishApi(store, this::url).register(handlers);
		new BabyApi(store).register(handlers);
		new MembersApi(store).register(handlers);
		kuaixin.register(handlers);
		TimelineApi.wrapSharedEndpoints(store, handlers);
		Handler upload = handlers.get(PublishApi.UPLOAD_PATH);
		handlers.put(PublishApi.UPLOAD_PATH, r -> {
			uploads.incrementAndGet();
			uploadGate.await();
			return upload.handle(r);
		});
	}

	/** The upload requests received so far, answered or not. */
	public final java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
	/** Uploads wait here before they are answered (a slow network while a test holds it closed). */
	public volatile java.util.concurrent.CountDownLatch uploadGate = new java.util.concurrent.CountDownLatch(0);

	public synchronized StubServer start() throws IOException {
		if (server != null) {
			return this;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
		server.createContext("/", this::serve);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
		// Settings that exportConfig pointed here go back to assets/server.properties.
		for (String key : CONFIG_KEYS) {
			System.clearProperty(key);
		}
		System.clearProperty(UPLOAD_KEY);
	}

	@Override
	public void close() {
		stop();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The base URL, ending in "/", that the app's server settings take. */
	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
	}

	/** Points every server base of the app at this server (system properties read by the app's config). */
	public void exportConfig() {
		for (String key : CONFIG_KEYS) {
			System.setProperty(key, url());
		}
		System.setProperty(UPLOAD_KEY, url() + "upload");
	}

	/** Adds a habit template to the server's catalogue, as the server's staff would. */
	public void addHabitTemplate(String name, String color) {
		habits.addTemplate(name, color);
	}

	/** The last SMS code sent to this phone, as the phone would receive it; null if none was sent. */
	public String lastSmsCode(String mobile) {
		return store.lastSmsCode(mobile);
	}

	/** The text of the last picture captcha issued for this phone, as a person would read it; null if none. */
	public String lastCaptchaCode(String mobile) {
		return store.lastCaptchaCode(mobile);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request();
			parseForm(exchange.getRequestURI().getRawQuery(), request.params);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(exchange.getRequestBody());
			if (body.length > 0 && contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), request.params);
			} else if (body.length > 0 && contentType != null && contentType.startsWith("multipart/form-data")) {
				parseMultipart(body, contentType, request.params);
				request.body = body;
				request.contentType = contentType;
			}
			String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			if (path.isEmpty()) {
				// SERVER_API requests carry the endpoint only as the action parameter.
				path = request.param("action");
			}
			Handler handler = handlers.get(path);
			if (handler == null && path.contains("/")) {
				// An item path: the endpoint, then the item's id as the last segment.
				handler = handlers.get(path.substring(0, path.lastIndexOf('/')));
				if (handler != null) {
					request.tail = path.substring(path.lastIndexOf('/') + 1);
					path = path.substring(0, path.lastIndexOf('/'));
				}
			}
			request.path = path;
			if (handler == null) {
				sendJson(exchange, 404, error(404, "no such api: " + path));
				return;
			}
			Object reply = handler.handle(request);
			if (reply instanceof Binary) {
				Binary binary = (Binary) reply;
				send(exchange, 200, binary.contentType, binary.bytes);
			} else {
				sendJson(exchange, 200, reply);
			}
		} catch (Api.NotSignedIn e) {
			sendJson(exchange, 200, Api.notSignedIn());
		} catch (Exception e) {
			sendJson(exchange, 500, error(500, String.valueOf(e)));
		} finally {
			exchange.close();
		}
	}

	private void sendJson(HttpExchange exchange, int status, Object reply) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The text fields of a multipart form (a post that also carries files); file parts are skipped. */
	private static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			return;
		}
		String boundary = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find() || headers.contains("filename=")) {
				continue;
			}
			String value = part.substring(headerEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			into.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the server on its own: port from the first argument (default 8780, the port in assets/server.properties). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		StubServer server = new StubServer(port).start();
		System.out.println("API stand-in listening on " + server.url());
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		Thread.currentThread().join();
	}

	private final KuaixinApi kuaixin = new KuaixinApi(store);

	/**
	 * Adds a photo template taking num photos to the catalogue, as the server's staff would: frames pages, each
	 * this frame image (PNG bytes) with these photo slots {x, y, w, h}.
	 */
	public void addPhotoTemplate(String templateId, int num, int frames, int width, int height, byte[] frame, int[]... slots) {
		kuaixin.addPhotoTemplate(url(), templateId, num, frames, width, height, frame, slots);
	}

	/** Adds a quick-letter template of a kindergarten with the stages (icon addresses) it offers, as the server's staff would. */
	public void addLetterTemplate(String kid, String name, String... stageIcons) {
		kuaixin.addLetterTemplate(Integer.parseInt(kid), name, stageIcons);
	}

	/** Dates a post back to this time (milliseconds), as the server's staff do when they import older posts. */
	public void datePost(String postId, long millis) {
		synchronized (store) {
			for (ServerStore.Post post : store.posts) {
				if (String.valueOf(post.id).equals(postId)) {
					post.ctime = millis;
				}
			}
		}
	}

	/** Puts the teacher with this phone in a super league, as the server's staff do: sign-in names it and its TV page. */
	public void putInLeague(String mobile, int leagueId, String tvUrl) {
		ServerStore.Account account = store.accountByMobile(mobile);
		account.settings.put("superLeagueId", String.valueOf(leagueId));
		account.settings.put("superTvUrl", tvUrl);
	}

	/** Opens the information morning report for a kindergarten, as the server's staff do. */
	public void openMorningReport(String kindergartenId) {
		store.kindergartens.get(Integer.parseInt(kindergartenId)).morningReport = true;
	}

	/** Switches a service of a kindergarten on (value 1) or off, as the server's staff do; url is its page, if any. */
	public void setKindergartenService(String kindergartenId, String type, int value, String url) {
		Map<String, Object> service = new java.util.LinkedHashMap<>();
		service.put("type", type);
		service.put("value", value);
		service.put("url", url);
		store.kindergartenServices.computeIfAbsent(Integer.parseInt(kindergartenId), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(service);
	}

	/** Adds a topic tag that the publish screen offers, as the server's staff would; returns its id. */
	public int addTopicTag(String name) {
		synchronized (store) {
			int id = store.newId();
			store.topicTags.put(id, name);
			return id;
		}
	}

	/** Adds a banner ad shown to teachers (cover image of width x height, opening url), as the server's staff would. */
	public void addBanner(String url, String cover, int width, int height) {
		Map<String, Object> banner = new java.util.LinkedHashMap<>();
		banner.put("url", url);
		banner.put("cover", cover);
		banner.put("width", width);
		banner.put("height", height);
		synchronized (store) {
			banner.put("ad_id", store.newId());
		}
		store.banners.add(banner);
	}

	/** Publishes a new release of the app (its title and notes), as the server's staff do: the version check offers it to lower version codes. */
	public void publishRelease(int versionCode, String versionName, String url, String title, String notes) {
		Map<String, Object> release = new HashMap<>();
		release.put("title", title);
		release.put("content", notes);
		release.put("versionCode", versionCode);
		release.put("versionName", versionName);
		release.put("url", url);
		store.latestRelease = release;
	}

	/** Adds a splash ad shown when the app starts (cover image, opening url, skippable: countdown 1), as the server's staff would. */
	public void addBootImage(String cover, String url) {
		addBootImage(cover, url, 0);
	}

	/** The same with its media type (0 a picture, 1 a video whose address is the cover). */
	public void addBootImage(String cover, String url, int mediaType) {
		Map<String, Object> ad = new HashMap<>();
		ad.put("cover", cover);
		ad.put("media_type", mediaType);
		ad.put("url", url);
		ad.put("countdown", 1);
		synchronized (store) {
			ad.put("ad_id", String.valueOf(store.newId()));
			store.bootImages.add(ad);
		}
	}

	/** Makes the account with this phone change its password at its next sign-in, as the server's staff do. */
	public void requirePasswordChange(String mobile) {
		store.accountByMobile(mobile).settings.put("cpwd", "1");
	}

	/** Sets up a chat group owned by the account with the first phone, with the others as members, as the chat server's staff do; returns its id. */
	public String addChatGroup(String ownerMobile, String... memberMobiles) {
		ServerStore.ChatGroup group = new ServerStore.ChatGroup();
		group.ownerId = store.accountByMobile(ownerMobile).id;
		group.memberIds.add(group.ownerId);
		for (String mobile : memberMobiles) {
			group.memberIds.add(store.accountByMobile(mobile).id);
		}
		String id = String.valueOf(store.newId());
		store.chatGroups.put(id, group);
		return id;
	}

	/** The phone of a chat group's owner, as the chat server holds it. */
	public String chatGroupOwner(String groupId) {
		return store.accountById(store.chatGroups.get(groupId).ownerId).mobile;
	}

	private final MessagesApi messages = new MessagesApi(store);

	/** Records a child's card swiped at the class's attendance machine on leaving, as the machine reports it. */
	public void addLeaveRecord(String kid, String classId, String name, String cardNum) {
		messages.addLeaveRecord(kid, classId, name, cardNum);
	}
}
