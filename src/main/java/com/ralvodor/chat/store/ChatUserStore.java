package com.ralvodor.chat.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvodor.bean.ChatUser;

import java.util.ArrayList;
import java.util.List;

import app.data.prefs.SharedPrefs;

/**
 * The chat users (contacts, class members, blocked users) known on this device, kept in an
 * SQLite database per signed-in account. A user is found by its user id, chat (huanxin) id
 * or im id; isConttacts tells its kind (1 = contact, 2 = blocked).
 */
public class ChatUserStore extends SQLiteOpenHelper {

	private static final String TABLE = "chat_user";
	private static final String[] COLUMNS = { "userId", "huanxinId", "imid", "memberid", "nick", "remarkname", "headIcon",
			"photo", "phoneNum", "isConttacts", "classid", "classname" };

	private static ChatUserStore current;

	/** The store of the signed-in account. */
	public static synchronized ChatUserStore getStore(Context context) {
		String openid = SharedPrefs.getString("openid", "");
		if (current == null || !current.openid.equals(openid)) {
			if (current != null) {
				current.close();
			}
			current = new ChatUserStore(context, openid);
		}
		return current;
	}

	private final String openid;

	public ChatUserStore(Context context, String openid) {
		super(context.getApplicationContext(), "chat_users_" + openid + ".db", null, 1);
		this.openid = openid;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (userId TEXT PRIMARY KEY, huanxinId TEXT, imid TEXT, memberid TEXT, nick TEXT,"
				+ " remarkname TEXT, headIcon TEXT, photo TEXT, phoneNum TEXT, isConttacts INTEGER, classid TEXT, classname TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static ChatUser read(Cursor c) {
		ChatUser u = new ChatUser();
		u.userId = c.getString(0);
		u.huanxinId = c.getString(1);
		u.imid = c.getString(2);
		u.memberid = c.getString(3);
		u.nick = c.getString(4);
		u.remarkname = c.getString(5);
		u.headIcon = c.getString(6);
		u.photo = c.getString(7);
		u.phoneNum = c.getString(8);
		u.isConttacts = c.getInt(9);
		u.classid = c.getString(10);
		u.classname = c.getString(11);
		return u;
	}

	private List<ChatUser> query(String where, String[] args) {
		List<ChatUser> users = new ArrayList<ChatUser>();
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				users.add(read(c));
			}
		} finally {
			c.close();
		}
		return users;
	}

	private ChatUser first(String where, String... args) {
		if (args[0] == null) {
			return null;
		}
		List<ChatUser> users = query(where, args);
		return users.isEmpty() ? null : users.get(0);
	}

	// ---- finding ----

	/** By user id, or else by chat id. */
	public ChatUser getUser(String id) {
		ChatUser u = getByUserId(id);
		return u != null ? u : getByHuanxinId(id);
	}

	public ChatUser findUser(String id) {
		return getUser(id);
	}

	public ChatUser getByUserId(String userId) {
		return first("userId = ?", userId);
	}

	public ChatUser getUserById(String userId) {
		return getByUserId(userId);
	}

	public ChatUser getByHuanxinId(String huanxinId) {
		return first("huanxinId = ?", huanxinId);
	}

	public ChatUser getUserByImid(String imid) {
		return first("imid = ? OR huanxinId = ?", imid, imid);
	}

	/** The users of a kind (isConttacts: 1 = contact, 2 = blocked). */
	public List<ChatUser> getUsersByType(int type) {
		return query("isConttacts = ?", new String[] { String.valueOf(type) });
	}

	public List<ChatUser> queryUsers(int type) {
		return getUsersByType(type);
	}

	/** Users whose name, remark or phone number contains the text. */
	public List<ChatUser> search(String text) {
		String like = "%" + text + "%";
		return query("nick LIKE ? OR remarkname LIKE ? OR phoneNum LIKE ?", new String[] { like, like, like });
	}

	// ---- writing ----

	/** Adds the user or replaces the one with its user id. */
	public void saveUser(ChatUser user) {
		if (user == null || user.userId == null) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("userId", user.userId);
		v.put("huanxinId", user.huanxinId);
		v.put("imid", user.imid);
		v.put("memberid", user.memberid);
		v.put("nick", user.nick);
		v.put("remarkname", user.remarkname);
		v.put("headIcon", user.headIcon);
		v.put("photo", user.photo);
		v.put("phoneNum", user.phoneNum);
		v.put("isConttacts", user.isConttacts);
		v.put("classid", user.classid);
		v.put("classname", user.classname);
		getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void save(ChatUser user) {
		saveUser(user);
	}

	public void save(List<ChatUser> users) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (ChatUser u : users) {
				saveUser(u);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void insertUser(ChatUser user) {
		saveUser(user);
	}

	public void addUser(ChatUser user) {
		saveUser(user);
	}

	public void updateUser(ChatUser user) {
		saveUser(user);
	}

	public void update(ChatUser user) {
		saveUser(user);
	}

	public void deleteUser(ChatUser user) {
		if (user != null && user.userId != null) {
			getWritableDatabase().delete(TABLE, "userId = ?", new String[] { user.userId });
		}
	}

	public void removeUser(ChatUser user) {
		deleteUser(user);
	}
}
