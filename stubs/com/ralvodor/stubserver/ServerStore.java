/*
 * Part of the API server stand-in (see StubServer): the in-memory store behind it — accounts and their sessions,
 * picture captchas and SMS codes it issued, kindergartens, classes, memberships (checkins), posts and notices.
 */
package com.ralvodor.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ServerStore {

	static final long CAPTCHA_TTL_MS = 5 * 60 * 1000L;
	static final long SMS_TTL_MS = 10 * 60 * 1000L;

	static class Account {
		int id;
		String mobile;
		String nick;
		String salt;
		String passwordHash;
		String openid;
		String imid;
		String impwd;
		String photo = "";
		final Map<String, String> settings = new ConcurrentHashMap<>();
	}

	static class Captcha {
		String id;
		String mobile;
		int bizType;
		String code;
		long issuedAt;
	}

	static class SmsCode {
		String mobile;
		int bizType;
		String code;
		long issuedAt;
	}

	static class Kindergarten {
		int id;
		String name;
		String province;
		String city;
		String address;
		/** The information morning report is open for it (StubServer.openMorningReport); "audit" in the check-in list. */
		boolean morningReport;
	}

	static class SchoolClass {
		int id;
		int kindergartenId;
		String name;
		boolean graduate;
	}

	/** A person's place in a kindergarten (classId 0) or in one of its classes. */
	static class Checkin {
		int id;
		int accountId;
		int kindergartenId;
		int classId;
		int roleid;
		boolean manager;
	}

	static class Post {
		int id;
		int kindergartenId;
		int classId;
		int checkinId;
		int accountId;
		String content;
		long ctime;
	}

	static class Notice {
		int accountId;
		boolean acked;
	}

	private final SecureRandom random = new SecureRandom();
	private int nextId = 1000;

	final Map<Integer, Account> accounts = new HashMap<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<String, Captcha> captchas = new HashMap<>();
	final Map<String, SmsCode> smsCodes = new HashMap<>();
	final Map<String, String> lastCaptchaIds = new HashMap<>();
	final Map<Integer, Kindergarten> kindergartens = new ConcurrentHashMap<>();
	final Map<Integer, SchoolClass> classes = new ConcurrentHashMap<>();
	final List<Checkin> checkins = new ArrayList<>();
	final List<Post> posts = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	/** Splash pictures and publish-menu items the server hands out; none until some are stored. */
	final List<Map<String, Object>> bootImages = new ArrayList<>();
	final List<Map<String, Object>> publishMenu = new ArrayList<>();
	/** Newest app release known to the server (versionCode, versionName, url, title, content); none until one is stored. */
	Map<String, Object> latestRelease;

	synchronized int newId() {
		return ++nextId;
	}

	String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	String randomToken() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	static String hash(String salt, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] bytes = digest.digest((salt + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized Account accountByMobile(String mobile) {
		for (Account account : accounts.values()) {
			if (account.mobile.equals(mobile)) {
				return account;
			}
		}
		return null;
	}

	synchronized Account accountById(int id) {
		return accounts.get(id);
	}

	synchronized Account addAccount(String mobile, String nick, String password) {
		Account account = new Account();
		account.id = newId();
		account.mobile = mobile;
		account.nick = nick;
		account.salt = randomToken();
		account.passwordHash = hash(account.salt, password);
		account.openid = String.valueOf(account.id); // the app takes its openid for its member id (LoginHelper.getUserId)
		account.imid = "t" + account.id;
		account.impwd = randomToken();
		accounts.put(account.id, account);
		return account;
	}

	synchronized String openSession(Account account) {
		String token = randomToken();
		sessions.put(token, account.id);
		return token;
	}

	/** The account whose session a request carries (its accesstoken and openid); null if none. */
	Account session(StubServer.Request r) {
		return session(r.param("accesstoken"), r.param("openid"));
	}

	/** The account whose session a request carries; without one the request ends and is answered with ERR_TOKEN. */
	Account signedIn(StubServer.Request r) {
		Account account = session(r);
		if (account == null) {
			throw new Api.NotSignedIn();
		}
		return account;
	}

	synchronized Account session(String accesstoken, String openid) {
		Integer id = sessions.get(accesstoken);
		Account account = id == null ? null : accounts.get(id);
		return account != null && account.openid.equals(openid) ? account : null;
	}

	synchronized Captcha issueCaptcha(String mobile, int bizType) {
		Captcha captcha = new Captcha();
		captcha.id = randomToken();
		captcha.mobile = mobile;
		captcha.bizType = bizType;
		captcha.code = randomDigits(4);
		captcha.issuedAt = System.currentTimeMillis();
		captchas.put(captcha.id, captcha);
		lastCaptchaIds.put(mobile, captcha.id);
		return captcha;
	}

	synchronized Captcha captcha(String id) {
		return captchas.get(id);
	}

	/** Takes the captcha out of the store: each one is good for one check. */
	synchronized Captcha takeCaptcha(String id) {
		return captchas.remove(id);
	}

	synchronized String lastCaptchaCode(String mobile) {
		String id = lastCaptchaIds.get(mobile);
		Captcha captcha = id == null ? null : captchas.get(id);
		return captcha == null ? null : captcha.code;
	}

	synchronized SmsCode issueSms(String mobile, int bizType) {
		SmsCode sms = new SmsCode();
		sms.mobile = mobile;
		sms.bizType = bizType;
		sms.code = randomDigits(6);
		sms.issuedAt = System.currentTimeMillis();
		smsCodes.put(mobile, sms);
		return sms;
	}

	synchronized String lastSmsCode(String mobile) {
		SmsCode sms = smsCodes.get(mobile);
		return sms == null ? null : sms.code;
	}

	/** True when this code is the live one sent to the phone for this business type. */
	synchronized boolean smsValid(String mobile, int bizType, String code) {
		SmsCode sms = smsCodes.get(mobile);
		return sms != null && sms.bizType == bizType && sms.code.equals(code)
				&& System.currentTimeMillis() - sms.issuedAt <= SMS_TTL_MS;
	}

	synchronized void useSms(String mobile) {
		smsCodes.remove(mobile);
	}

	synchronized Kindergarten addKindergarten(Account manager, String name, String province, String city, String address) {
		Kindergarten kindergarten = new Kindergarten();
		kindergarten.id = newId();
		kindergarten.name = name;
		kindergarten.province = province;
		kindergarten.city = city;
		kindergarten.address = address;
		kindergartens.put(kindergarten.id, kindergarten);
		Checkin checkin = new Checkin();
		checkin.id = newId();
		checkin.accountId = manager.id;
		checkin.kindergartenId = kindergarten.id;
		checkin.manager = true;
		checkins.add(checkin);
		return kindergarten;
	}

	synchronized List<Checkin> checkinsOf(Account account) {
		List<Checkin> list = new ArrayList<>();
		for (Checkin checkin : checkins) {
			if (checkin.accountId == account.id) {
				list.add(checkin);
			}
		}
		return list;
	}

	synchronized Checkin checkin(int id) {
		for (Checkin checkin : checkins) {
			if (checkin.id == id) {
				return checkin;
			}
		}
		return null;
	}

	/** Posts of a kindergarten (classId 0) or of one class, newest first. */
	synchronized List<Post> posts(int kindergartenId, int classId) {
		List<Post> list = new ArrayList<>();
		for (Post post : posts) {
			if (post.kindergartenId == kindergartenId && (classId == 0 || post.classId == classId)) {
				list.add(post);
			}
		}
		list.sort((a, b) -> Long.compare(b.ctime, a.ctime));
		return list;
	}

	synchronized int unackedNotices(Account account) {
		int count = 0;
		for (Notice notice : notices) {
			if (notice.accountId == account.id && !notice.acked) {
				count++;
			}
		}
		return count;
	}

	/** baby id → its parents: the roster counts them, the parent endpoints add and remove them. */
	final Map<String, List<MembersApi.Parent>> babyParents = new ConcurrentHashMap<>();

	/** post id → the style (1 a post, 2 a notice, 3 homework, 4 a meal plan) and the pictures (vipcs) it was posted with. */
	final Map<Integer, String> postStyles = new ConcurrentHashMap<>();
	final Map<Integer, List<String>> postPictures = new ConcurrentHashMap<>();
	/** post id → the video (video_url) and its cover (video_thum) it was posted with. */
	final Map<Integer, String> postVideos = new ConcurrentHashMap<>();
	final Map<Integer, String> postVideoCovers = new ConcurrentHashMap<>();
	/** kindergarten id → the services its staff switched on or off ({type, value, url}), in the check-in list as managers. */
	final Map<Integer, List<Map<String, Object>>> kindergartenServices = new ConcurrentHashMap<>();
	/** topic id → name of the topic tags offered on the publish screen (set up by the server's staff). */
	final Map<Integer, String> topicTags = new java.util.LinkedHashMap<>();
	/** the teachers' banner ads ({url, cover, width, height, ad_id}), set up by the server's staff */
	final List<Map<String, Object>> banners = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** the insurance offers (id, type, insuranceName, insuranceContent, price, imageUrl, insuranceUrl), set up by the server's staff */
	final List<Map<String, Object>> insurances = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** post id → the insurance offer it was published with */
	final Map<Integer, Map<String, Object>> postInsurances = new ConcurrentHashMap<>();

	/** A chat group: its owner and its members (the owner among them), as account ids. */
	static class ChatGroup {
		int ownerId;
		final List<Integer> memberIds = new ArrayList<>();
	}

	/** group id → the chat group; the app makes none, the chat server's staff set them up (StubServer.addChatGroup). */
	final Map<String, ChatGroup> chatGroups = new ConcurrentHashMap<>();

	/** A post made now by the check-in's member through it. */
	Post addPost(Checkin checkin, String content) {
		Post post = new Post();
		synchronized (this) {
			post.id = newId();
			post.kindergartenId = checkin.kindergartenId;
			post.classId = checkin.classId;
			post.checkinId = checkin.id;
			post.accountId = checkin.accountId;
			post.content = content;
			post.ctime = System.currentTimeMillis();
			posts.add(post);
		}
		return post;
	}

	/** A new class named name in the kindergarten. */
	synchronized SchoolClass addClass(int kindergartenId, String name) {
		SchoolClass schoolClass = new SchoolClass();
		schoolClass.id = newId();
		schoolClass.kindergartenId = kindergartenId;
		schoolClass.name = name;
		classes.put(schoolClass.id, schoolClass);
		return schoolClass;
	}

	/** The account checked in to the class with the role. */
	synchronized Checkin checkIn(Account account, SchoolClass schoolClass, int roleid) {
		Checkin checkin = new Checkin();
		checkin.id = newId();
		checkin.accountId = account.id;
		checkin.kindergartenId = schoolClass.kindergartenId;
		checkin.classId = schoolClass.id;
		checkin.roleid = roleid;
		checkins.add(checkin);
		return checkin;
	}

	/** The post with this id, or null. */
	synchronized Post post(int id) {
		for (Post post : posts) {
			if (post.id == id) {
				return post;
			}
		}
		return null;
	}

	/** The account's first check-in in the kindergarten, or null when it has none there. */
	Checkin placeIn(Account account, int kindergartenId) {
		for (Checkin checkin : checkinsOf(account)) {
			if (checkin.kindergartenId == kindergartenId) {
				return checkin;
			}
		}
		return null;
	}
}
