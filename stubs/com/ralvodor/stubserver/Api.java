/*
 * Part of the API server stand-in (see StubServer): the endpoints, keyed by the paths in res/values/endpoints.xml.
 * Each answer is built from what the app sent and what ServerStore holds, in the shape the app's parse beans read:
 * errcode (0 = success) and errmsg at the top, the bean's fields beside them.
 */
package com.ralvodor.stubserver;

import com.ralvodor.stubserver.ServerStore.Account;
import com.ralvodor.stubserver.ServerStore.Captcha;
import com.ralvodor.stubserver.ServerStore.Checkin;
import com.ralvodor.stubserver.ServerStore.Kindergarten;
import com.ralvodor.stubserver.ServerStore.Post;
import com.ralvodor.stubserver.ServerStore.SchoolClass;
import com.ralvodor.stubserver.StubServer.Binary;
import com.ralvodor.stubserver.StubServer.Handler;
import com.ralvodor.stubserver.StubServer.Request;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Api {

	static final int ERR_PARAM = 1001;
	static final int ERR_TOKEN = 1004;
	static final int ERR_PASSWORD = 2004;
	static final int ERR_VCODE = 2010;
	static final int ERR_REGISTERED = 3021;
	static final int ERR_NO_USER = 3022;
	static final int ERR_FORBIDDEN = 4003;
	static final int ERR_CAPTCHA_MISSING = 300001;
	static final int ERR_CAPTCHA_WRONG = 300002;
	static final int ERR_CAPTCHA_EXPIRED = 300003;

	/** bizType of the SMS code for registering; the register endpoints check codes of this type. */
	static final int BIZ_REGISTER = 2;
	static final int BIZ_FORGOT_PASSWORD = 1;

	private static final String CAPTCHA_PATH = "bm/api/averify/captcha";

	/** Splash timings the server hands out with its ad switches (ms). */
	private static final int MAX_LOAD_START_AD_MILLIS = 3000;
	private static final int SHOW_START_AD_MILLIS = 3000;

	private final ServerStore store;

	Api(ServerStore store) {
		this.store = store;
	}

	void register(Map<String, Handler> handlers) {
		handlers.put("bm/api/averify/getCaptchaId", this::getCaptchaId);
		handlers.put(CAPTCHA_PATH, this::captchaImage);
		handlers.put("bm/api/averify/sendSms", this::sendSms);
		handlers.put("teacher/account/register/chkvcode", this::registerCheckVcode);
		handlers.put("teacher/account/register/add", this::registerAdd);
		handlers.put("teacher/account/signin", this::signin);
		handlers.put("teacher/member/afterLogin", this::afterLogin);
		handlers.put("teacher/kindergarten/create", this::createKindergarten);
		handlers.put("teacher/checkin/v2/list", this::checkinList);
		handlers.put("teacher/memberinfo", this::memberInfo);
		handlers.put("teacher/update", this::update);
		handlers.put("coldboot/adConfig", this::adConfig);
		handlers.put("teacher/activityad/bootimg", this::bootImage);
		handlers.put("teacher/member/updatePlatform", this::updatePlatform);
		handlers.put("teacher/member/push/set", this::pushSet);
		handlers.put("notify/teacher/publish/entrance", this::publishEntrance);
		handlers.put("notify/teacher/countInnerNotify", this::countInnerNotify);
		// The server holds no patch and no pop-up ad: both answer that there is nothing new.
		handlers.put("teacher/system/patch", r -> ok());
		handlers.put("coldboot/popupAd", r -> ok());
	}

	static Map<String, Object> ok() {
		return error(0, "");
	}

	static Map<String, Object> error(int errcode, String errmsg) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("errcode", errcode);
		map.put("errmsg", errmsg);
		return map;
	}

	static Map<String, Object> notSignedIn() {
		return error(ERR_TOKEN, "登录已失效，请重新登录");
	}

	/** Thrown by ServerStore.signedIn where a request carries no session; the server answers notSignedIn(). */
	static class NotSignedIn extends RuntimeException {
	}

	// ---- picture captcha and SMS codes

	private Object getCaptchaId(Request r) {
		// The register page asks for its picture before the phone is typed: such a captcha is bound to no phone.
		String mobile = "null".equals(r.param("mobile")) ? "" : r.param("mobile");
		Captcha captcha = store.issueCaptcha(mobile, r.intParam("bizType", 0));
		Map<String, Object> extData = new LinkedHashMap<>();
		extData.put("captchaId", captcha.id);
		extData.put("captchaURL", "/" + CAPTCHA_PATH + "/" + captcha.id);
		Map<String, Object> reply = ok();
		reply.put("extData", extData);
		return reply;
	}

	private Object captchaImage(Request r) throws IOException {
		Captcha captcha = r.tail == null ? null : store.captcha(r.tail);
		if (captcha == null) {
			return error(ERR_CAPTCHA_MISSING, "图形验证码已失效，请重新获取");
		}
		BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
		g.drawString(captcha.code, 16, 32);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return new Binary("image/jpeg", out.toByteArray());
	}

	private Object sendSms(Request r) {
		String mobile = r.param("mobile");
		int bizType = r.intParam("bizType", 0);
		Captcha captcha = store.takeCaptcha(r.param("captchaId"));
		if (captcha == null) {
			return error(ERR_CAPTCHA_MISSING, "图形验证码已失效，请重新获取");
		}
		if (System.currentTimeMillis() - captcha.issuedAt > ServerStore.CAPTCHA_TTL_MS) {
			return error(ERR_CAPTCHA_EXPIRED, "图形验证码已过期，请重新获取");
		}
		if ((!captcha.mobile.isEmpty() && !captcha.mobile.equals(mobile)) || captcha.bizType != bizType
				|| !captcha.code.equalsIgnoreCase(r.param("captcha"))) {
			return error(ERR_CAPTCHA_WRONG, "图形验证码错误");
		}
		boolean registered = store.accountByMobile(mobile) != null;
		if (bizType == BIZ_FORGOT_PASSWORD && !registered) {
			return error(ERR_NO_USER, "该手机号未注册");
		}
		if (bizType != BIZ_FORGOT_PASSWORD && registered) {
			return error(ERR_REGISTERED, "该手机号已注册");
		}
		store.issueSms(mobile, bizType);
		return ok();
	}

	// ---- registering and signing in

	private Object registerCheckVcode(Request r) {
		String mobile = r.param("mobile");
		if (store.accountByMobile(mobile) != null) {
			return error(ERR_REGISTERED, "该手机号已注册");
		}
		if (!store.smsValid(mobile, BIZ_REGISTER, r.param("vcode"))) {
			return error(ERR_VCODE, "验证码错误或已过期");
		}
		return ok();
	}

	private Object registerAdd(Request r) {
		String mobile = r.param("mobile");
		String nick = r.param("nick");
		String password = r.params.get("password");
		if (nick.isEmpty() || password == null || password.isEmpty()) {
			return error(ERR_PARAM, "请填写昵称和密码");
		}
		if (store.accountByMobile(mobile) != null) {
			return error(ERR_REGISTERED, "该手机号已注册");
		}
		if (!store.smsValid(mobile, BIZ_REGISTER, r.param("vcode"))) {
			return error(ERR_VCODE, "验证码错误或已过期");
		}
		store.useSms(mobile);
		Account account = store.addAccount(mobile, nick, password);
		Map<String, Object> reply = ok();
		reply.put("memberid", String.valueOf(account.id));
		reply.put("mobile", account.mobile);
		return reply;
	}

	private Object signin(Request r) {
		Account account = store.accountByMobile(r.param("mobile"));
		if (account == null) {
			return error(ERR_NO_USER, "用户不存在");
		}
		String password = r.params.get("password");
		if (password == null || !ServerStore.hash(account.salt, password).equals(account.passwordHash)) {
			return error(ERR_PASSWORD, "手机号或密码错误");
		}
		List<Checkin> checkins = store.checkinsOf(account);
		Map<String, Object> reply = ok();
		reply.put("accesstoken", store.openSession(account));
		reply.put("openid", account.openid);
		reply.put("memberid", String.valueOf(account.id));
		reply.put("mobile", account.mobile);
		reply.put("name", account.nick);
		reply.put("nick", account.nick);
		reply.put("photo", account.photo);
		reply.put("email", "");
		reply.put("title", "");
		reply.put("province", "");
		reply.put("city", "");
		reply.put("cname", checkins.isEmpty() ? "" : store.kindergartens.get(checkins.get(0).kindergartenId).name);
		// "1" sends the user to change the password first (an account the staff marked, until it changes it).
		reply.put("cpwd", account.settings.getOrDefault("cpwd", "0"));
		reply.put("checkinCount", checkins.size());
		// The super league the server's staff put the teacher in (StubServer.putInLeague); none otherwise.
		reply.put("superLeagueId", account.settings.get("superLeagueId"));
		reply.put("superTvUrl", account.settings.get("superTvUrl"));
		reply.put("imid", account.imid);
		reply.put("impwd", account.impwd);
		return reply;
	}

	private Object afterLogin(Request r) {
		Account account = store.signedIn(r);
		Map<String, Object> reply = ok();
		reply.put("imid", account.imid);
		reply.put("impwd", account.impwd);
		return reply;
	}

	// ---- kindergartens, classes and the member

	private Object createKindergarten(Request r) {
		Account account = store.signedIn(r);
		String name = r.param("name");
		if (name.isEmpty()) {
			return error(ERR_PARAM, "请填写幼儿园名称");
		}
		Kindergarten kindergarten = store.addKindergarten(account, name, r.param("province"), r.param("city"),
				r.param("address"));
		Map<String, Object> reply = ok();
		reply.put("kindergartenid", kindergarten.id);
		return reply;
	}

	/** The member's check-ins in classes, in the shape of the app's CheckinClassBean. */
	static List<Map<String, Object>> classCheckins(ServerStore store, Account member) {
		List<Map<String, Object>> checkins = new ArrayList<>();
		for (Checkin checkin : store.checkinsOf(member)) {
			if (checkin.classId != 0) {
				checkins.add(classJson(store, member, checkin));
			}
		}
		return checkins;
	}

	private static Map<String, Object> classJson(ServerStore store, Account account, Checkin checkin) {
		Kindergarten kindergarten = store.kindergartens.get(checkin.kindergartenId);
		SchoolClass schoolClass = store.classes.get(checkin.classId);
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("checkinid", checkin.id);
		map.put("classid", checkin.classId);
		map.put("classname", schoolClass == null ? "" : schoolClass.name);
		map.put("kindergartenid", kindergarten.id);
		map.put("kindergartenname", kindergarten.name);
		map.put("roleid", checkin.roleid);
		map.put("is_manager", checkin.manager ? 1 : 0);
		map.put("nick", account.nick);
		map.put("photo", account.photo);
		map.put("unread", 0);
		map.put("graduate", schoolClass != null && schoolClass.graduate);
		return map;
	}

	private Object checkinList(Request r) {
		Account account = store.signedIn(r);
		Map<Integer, Map<String, Object>> byKindergarten = new LinkedHashMap<>();
		for (Checkin checkin : store.checkinsOf(account)) {
			Kindergarten kindergarten = store.kindergartens.get(checkin.kindergartenId);
			Map<String, Object> entry = byKindergarten.get(kindergarten.id);
			if (entry == null) {
				entry = new LinkedHashMap<>();
				entry.put("kindergartenid", kindergarten.id);
				entry.put("kindergartenname", kindergarten.name);
				entry.put("checkinid", 0);
				entry.put("is_manager", 0);
				entry.put("unread", 0);
				entry.put("audit", kindergarten.morningReport ? 1 : 0);
				entry.put("classes", new ArrayList<Map<String, Object>>());
				byKindergarten.put(kindergarten.id, entry);
			}
			if (checkin.classId == 0) {
				entry.put("checkinid", checkin.id);
				entry.put("is_manager", checkin.manager ? 1 : 0);
			} else {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> classes = (List<Map<String, Object>>) entry.get("classes");
				classes.add(classJson(store, account, checkin));
			}
		}
		Map<String, Object> reply = ok();
		reply.put("kindergartenV", "5");
		reply.put("fromType", 0);
		reply.put("loadingImg", "");
		reply.put("kindergartens", new ArrayList<>(byKindergarten.values()));
		return reply;
	}

	private Object memberInfo(Request r) {
		Account account = store.signedIn(r);
		String target = r.param("targetid").isEmpty() ? r.param("mTargetId") : r.param("targetid");
		Account member = account;
		// "0" (the mine tab's default) means the user's own profile.
		if (!target.isEmpty() && !"0".equals(target)) {
			try {
				member = store.accountById(Integer.parseInt(target));
			} catch (NumberFormatException e) {
				member = null;
			}
		}
		if (member == null) {
			return error(ERR_NO_USER, "用户不存在");
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("memberid", String.valueOf(member.id));
		data.put("mobile", member == account ? member.mobile : "");
		data.put("name", member.nick);
		data.put("nick", member.nick);
		data.put("photo", member.photo);
		data.put("imid", member.imid);
		data.put("title", "");
		data.put("note", "");
		data.put("checkins", classCheckins(store, member));
		Map<String, Object> reply = ok();
		// The member screens read the person under "data", the mine tab under "userInfo".
		reply.put("data", data);
		reply.put("userInfo", data);
		return reply;
	}

	// ---- start-up: version, ad switches, splash

	private Object update(Request r) {
		Map<String, Object> reply = ok();
		Map<String, Object> release = store.latestRelease;
		int versionCode = r.intParam("versionCode", r.intParam("versioncode", 0));
		if (release != null && ((Number) release.get("versionCode")).intValue() > versionCode) {
			reply.put("latest", release.get("versionName"));
			reply.put("url", release.get("url"));
			reply.put("title", release.get("title"));
			reply.put("content", release.get("content"));
			reply.put("toast", "1");
		} else {
			reply.put("latest", r.param("versionName").isEmpty() ? r.param("version") : r.param("versionName"));
			reply.put("url", "");
			reply.put("toast", "0");
		}
		reply.put("force", "0");
		return reply;
	}

	private Object adConfig(Request r) {
		Map<String, Object> reply = ok();
		// An ad kind is on only while the server holds an ad for it; it holds no third-party ads.
		int startUp = store.bootImages.isEmpty() ? 0 : 1;
		reply.put("hasAdStartUp", startUp);
		reply.put("hasAdFeedBanner", 0);
		reply.put("hasAdFeedList", 0);
		reply.put("hasAdTeachChildBanner", 0);
		reply.put("hasAdTeachChildList", 0);
		reply.put("hasAdMyPageBanner", 0);
		reply.put("hasAdArticleBigPhoto", 0);
		reply.put("hasAdArticleSmallPhoto", 0);
		reply.put("maxLoadStartAdMillis", MAX_LOAD_START_AD_MILLIS);
		reply.put("showStartAdMillis", SHOW_START_AD_MILLIS);
		return reply;
	}

	private Object bootImage(Request r) {
		Map<String, Object> reply = ok();
		synchronized (store) {
			reply.put("bootimg", new ArrayList<>(store.bootImages));
		}
		return reply;
	}

	// ---- home screen

	private Object updatePlatform(Request r) {
		Account account = store.signedIn(r);
		account.settings.put("platform", r.param("platform"));
		account.settings.put("version", r.param("version"));
		account.settings.put("model", r.param("model"));
		return ok();
	}

	private Object pushSet(Request r) {
		Account account = store.signedIn(r);
		// ca/sa/ta: class, community and chat pushes, "1" on and "2" off; only those sent change.
		for (String key : new String[]{"ca", "sa", "ta"}) {
			if (!r.param(key).isEmpty()) {
				account.settings.put("push_" + key, r.param(key));
			}
		}
		return ok();
	}

	private Object publishEntrance(Request r) {
		Account account = store.signedIn(r);
		// The publish menu, keyed by kindergarten id, for each kindergarten of the member.
		Map<String, Object> data = new LinkedHashMap<>();
		synchronized (store) {
			if (!store.publishMenu.isEmpty()) {
				for (Checkin checkin : store.checkinsOf(account)) {
					data.put(String.valueOf(checkin.kindergartenId), new ArrayList<>(store.publishMenu));
				}
			}
		}
		Map<String, Object> reply = ok();
		reply.put("data", data);
		return reply;
	}

	private Object countInnerNotify(Request r) {
		Account account = store.signedIn(r);
		Map<String, Object> reply = ok();
		reply.put("num", store.unackedNotices(account));
		return reply;
	}

	/** An endpoint answered for the signed-in caller and what its request names, once that is found and theirs. */
	interface Checked<T> {
		Object handle(Request r, Account account, T found) throws Exception;
	}
}
