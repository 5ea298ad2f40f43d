/*
 * Stores and queries push-delivered records in a local SQLite store through one shared xUtils
 * DbUtils handle: chat home selections, friendship applications, public messages, class and
 * community messages, and QR buttons. Callers get the singleton, call init once with a Context,
 * and then use the save, count, mark-read, paging and delete methods. Each method turns its call
 * into a Selector or WhereBuilder query, mostly scoped by openId, cid or type. Methods that check
 * dbUtils return null, zero or nothing before init has run. DbExceptions are mostly logged and
 * reported through CookieManager using the stored context; other exceptions are only printed.
 */
package com.ralvodor.igexin;

import android.content.Context;

import com.ralvodor.bean.ChatHomeSelectBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.FriendShipApplyMsgBean;
import com.ralvodor.bean.MpQrBtnBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.bean.PublicMsgBean;
import com.ralvodor.http.SimpleSubscriber;
import com.ralvodor.report.CookieManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DbHelper;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

import org.json.JSONObject;

import app.data.prefs.SharedPrefs;
import rx.Observable;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
Convenience class for storing/caching/retreiving messages received from GeTui.
Use like this:
PublicMessageCache.getInstance().init(mContext)...
 */
public class PublicMessageCache {

	/**
	 * Rows per page for the paged queries; page n starts at offset (n - 1) * PAGE_SIZE.
	 */
	private static final int PAGE_SIZE = 20;
	
	/**
	 * Obtained once from DbHelper in init and null until then, which is what the guard at the top
	 * of most methods tests.
	 */
	private com.lidroid.xutils.DbUtils dbUtils;
	/**
	 * Only read when reporting a DbException, to look up the report tag from resources; replaced
	 * on every init call.
	 */
	private Context context;
	
	/* singleton code begin */
	
	private static volatile PublicMessageCache instance;
	
	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance, and the second check inside the lock stops two threads that both saw null
	 * from creating two instances.
	 */
	public static PublicMessageCache getInstance() {
		if (instance == null) {
			synchronized (PublicMessageCache.class) {
				if (instance == null) {
					instance = new PublicMessageCache();
				}
			}
		}
		return instance;
	}
	
	/* singleton code end */
	
	public void init(Context context) {
		// The context is overwritten on each call, but the DbUtils handle is fetched only on the
		// first, so repeated init calls keep the same database.
		this.context = context;
		if (dbUtils == null) {
			dbUtils = DbHelper.getDb();
		}
	}
	
	/* ChatHomeSelectBean begin */
	
	public void saveChatHomeSelect(ChatHomeSelectBean bean) {
		if (dbUtils == null) {
			return;
		}
		try {
			// saveOrUpdate inserts or replaces by primary key; failures here are printed but not
			// reported.
			dbUtils.saveOrUpdate(bean);
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	public List<ChatHomeSelectBean> getChatHomeSelects(int limit){
		if (dbUtils == null) {
			return null;
		}
		try {
			// In xUtils the boolean in orderBy means descending, so this returns at most limit
			// rows with the latest createdatetime first.
			return dbUtils.findAll(Selector.from(ChatHomeSelectBean.class)
					.orderBy("createdatetime", true).limit(limit));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/* ChatHomeSelectBean end */
	
	/* FriendShipApplyMsgBean begin */
	
	public List<FriendShipApplyMsgBean> getFriendShipApplyMsgs(String openId) {
		if (dbUtils == null) {
			return null;
		}
		try {
			// Unread friendship applications are rows whose isRead equals 0, unlike the class,
			// community and public counts below, which treat isRead greater than 0 as unread.
			return dbUtils.findAll(Selector.from(FriendShipApplyMsgBean.class)
					.where("isRead", "=", 0).and("openId", "=", openId));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public int countUnreadFriendShipApply(String openId) {
		if (dbUtils == null) {
			return 0;
		}
		try {
			// Same filter as getFriendShipApplyMsgs, but counted in SQL, with the long result
			// narrowed to int.
			return (int) dbUtils.count(Selector.from(FriendShipApplyMsgBean.class).where("isRead", "=", 0).and("openid", "=", openId));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public void markFriendShipApplyRead(String openId) {
		if (dbUtils == null) {
			return;
		}
		try {
			List<FriendShipApplyMsgBean> unreadFriendShips = dbUtils.findAll(Selector.from(FriendShipApplyMsgBean.class)
					.where("isRead", "=", 0).and("openId", "=", openId));
			// Rows are loaded first and then updated one at a time by id, each update writing all
			// columns of the row; an empty result skips the loop.
			if (!ClickGuard.isEmpty(unreadFriendShips)) {
				for (FriendShipApplyMsgBean unreadFriendShip : unreadFriendShips) {
					// Setting isRead to 1 takes the row out of the isRead = 0 filter used by the
					// two methods above.
					unreadFriendShip.isRead = 1;
					dbUtils.update(unreadFriendShip, new String[0]);
				}
			}
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* FriendShipApplyMsgBean end */
	
	/* PublicMessageBean begin */
	
	public List<PublicMessageBean> getPublicMessages(String openId) {
		if (dbUtils == null) {
			return null;
		}
		try {
			return dbUtils.findAll(Selector.from(PublicMessageBean.class).where("openId", "=", openId).orderBy("createdatetime", true));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public ClassAndCommunityMessageBean getClassMessage(String openId) {
		if (dbUtils == null) {
			return null;
		}
		try {
			// findFirst with descending order returns the newest class row for the user, or null
			// when there is none.
			return dbUtils.findFirst(Selector.from(ClassAndCommunityMessageBean.class).where("type", "=", "class")
					.and("openId", "=", openId)
					.orderBy("createdatetime", true));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public int countUnreadClassMessages(String openId) {
		if (dbUtils == null) {
			return 0;
		}
		try {
			// Counts the user's class rows whose isRead is above 0.
			return (int) dbUtils.count(Selector.from(ClassAndCommunityMessageBean.class).where("type", "=", "class")
					.and("isRead", ">", 0).and("openId", "=", openId));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public ClassAndCommunityMessageBean getCommunityMessage(String openId) {
		if (dbUtils == null) {
			return null;
		}
		try {
			// Same as getClassMessage, but for rows of type community.
			return dbUtils.findFirst(Selector.from(ClassAndCommunityMessageBean.class).where("type", "=", "community")
					.and("openId", "=", openId)
					.orderBy("createdatetime", true));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public int countUnreadCommunityMessages(String openId) {
		if (dbUtils == null) {
			return 0;
		}
		try {
			return (int) dbUtils.count(Selector.from(ClassAndCommunityMessageBean.class).where("type", "=", "community")
					.and("isRead", ">", 0).and("openId", "=", openId));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int countUnreadPublicMessages(String openId) {
		if (dbUtils == null) {
			return 0;
		}
		try {
			// Not filtered by type or cid, so this counts the user's unread public messages across
			// all cids.
			return (int) dbUtils.count(Selector.from(PublicMessageBean.class)
					.where("isRead", ">", 0).and("openId", "=", openId));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int countUnreadPublicMessagesByCid(String openId, int cid) {
		if (dbUtils == null) {
			return 0;
		}
		try {
			// Narrows countUnreadPublicMessages to a single cid.
			return (int) dbUtils.count(Selector.from(PublicMessageBean.class)
					.where("isRead", ">", 0).and("openId", "=", openId).and("cid", "=", cid));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public void markPublicMessagesRead(int cid) {
		if (dbUtils == null) {
			return;
		}
		try {
			PublicMessageBean setRead = new PublicMessageBean();
			// Only the isRead column is written, taking its value from the freshly built bean, to
			// each row with this cid whose isRead is above 0, for all users since openId is not in
			// the condition.
			dbUtils.update(setRead, WhereBuilder.b("isRead", ">", "0").and("cid", "=", cid), "isRead");
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deletePublicMessages(int cid) {
		if (dbUtils == null) {
			return;
		}
		try {
			// Removes each public message with this cid whatever its openId;
			// deleteUserPublicMessages limits the same delete to the current user.
			dbUtils.delete(PublicMessageBean.class, WhereBuilder.b("cid", "=", cid));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
					.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteClassMessages(int id) {
		if (dbUtils == null) {
			return;
		}
		try {
			// Deletes one class or community row by its primary key.
			dbUtils.deleteById(ClassAndCommunityMessageBean.class, id);
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteUserPublicMessages(int cid) {
		if (dbUtils == null) {
			return;
		}
		// Reads the current user's openid from SharedPrefs instead of taking it as a parameter.
		String openId = SharedPrefs.getString("openid", "");
		try {
			dbUtils.delete(PublicMessageBean.class, WhereBuilder.b("openId", "=", openId).and("cid", "=", cid));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteUserPublicMessagesAsync(int cid) {
		if (dbUtils == null) {
			return;
		}
		// Runs deleteUserPublicMessages on the io scheduler and observes on the main thread;
		// exceptions from the delete are swallowed inside the function.
		Observable.just(cid).flatMap(new Func1<Integer, Observable<?>>() {
			@Override
			public Observable<?> call(Integer cid) {
				try {
					deleteUserPublicMessages(cid);
				} catch (Exception e) {
				}
				return null;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Object>() {
			@Override
			public void onNext(Object t) {
				super.onNext(t);
			}
		});
	}

	/* PublicMessageBean end */
	
	public void updateClassMessageRead(ClassAndCommunityMessageBean message, String openId) {
		if (dbUtils == null) {
			return;
		}
		try {
			// Writes only the isRead column, taking its value from message, to each of the user's
			// class rows whose isRead is above 0.
			dbUtils.update(message, WhereBuilder.b("openId", "=", openId)
					.and("type", "=", "class").and("isRead", ">", 0), "isRead");
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateCommunityMessageRead(ClassAndCommunityMessageBean message, String openId) {
		if (dbUtils == null) {
			return;
		}
		try {
			// Community counterpart of updateClassMessageRead, with the same isRead-only update.
			dbUtils.update(message, WhereBuilder.b("openId", "=", openId)
					.and("type", "=", "community").and("isRead", ">", 0), "isRead");
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void markClassMessageRead(int classMessageId) {
		if (dbUtils == null) {
			return;
		}
		String openId = SharedPrefs.getString("openid", "");
		try {
			// Targets one row by id for the SharedPrefs openid, and only while its isRead is above
			// 0; the new bean supplies the isRead value that is written.
			ClassAndCommunityMessageBean classMsg = new ClassAndCommunityMessageBean();
			dbUtils.update(classMsg, WhereBuilder.b("openId", "=", openId)
					.and("id", "=", classMessageId).and("isRead", ">", 0), "isRead");
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<ClassAndCommunityMessageBean> getUnreadClassMessages(String openId) {
		if (dbUtils == null) {
			return null;
		}
		try {
			// Full, unpaged list of the user's unread class rows, newest createdatetime first.
			return dbUtils.findAll(Selector.from(ClassAndCommunityMessageBean.class).where("type", "=", "class")
				.and("openId", "=", openId).and("isRead", ">", 0).orderBy("createdatetime", true));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// get class message records of page no. pageNo. NOTE: page NO. START from 1.
	public List<ClassAndCommunityMessageBean> getClassMessagesPage(String openId, int pageNo) {
		if (dbUtils == null) {
			return null;
		}
		try {
			// Example: pageNo 3 gives offset (3 - 1) * 20 = 40, so rows 41 through 60 in
			// descending createdatetime order.
			return dbUtils.findAll(Selector.from(ClassAndCommunityMessageBean.class).where("type", "=", "class")
					.and("openId", "=", openId).orderBy("createdatetime", true).limit(PAGE_SIZE)
					.offset((pageNo - 1) * PAGE_SIZE));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<ClassAndCommunityMessageBean> getCommunityMessagesPage(String openId, int pageNo) {
		if (dbUtils == null) {
			return null;
		}
		try {
			// Same paging as getClassMessagesPage, for community rows.
			return dbUtils.findAll(Selector.from(ClassAndCommunityMessageBean.class).where("type", "=", "community")
					.and("openId", "=", openId).orderBy("createdatetime", true).limit(PAGE_SIZE)
					.offset((pageNo - 1) * PAGE_SIZE));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<PublicMessageBean> getPublicMessagesByCidPage(int cid, String openId, int pageNo) {
		if (dbUtils == null) {
			return null;
		}
		try {
			// Paged like the class and community queries, but keyed by cid instead of type.
			return dbUtils.findAll(Selector.from(PublicMessageBean.class)
					.where("cid", "=", cid).and("openId", "=", openId)
					.orderBy("createdatetime", true).limit(PAGE_SIZE).offset((pageNo - 1) * PAGE_SIZE));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<PublicMessageBean> getPublicMessagesByCid(int cid, String openId) {
		if (dbUtils == null) {
			return null;
		}
		try {
			// Passing false orders ascending by createdatetime, the reverse of the paged variant.
			return dbUtils.findAll(Selector.from(PublicMessageBean.class)
					.where("cid", "=", cid).and("openId", "=", openId)
					.orderBy("createdatetime", false));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
					.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public PublicMessageBean getPublicNotice(String openId) {
		if (dbUtils == null) {
			return null;
		}
		try {
			// Newest row of type public for the user, or null.
			return dbUtils.findFirst(Selector.from(PublicMessageBean.class)
				.where("type", "=", "public").and("openId", "=", openId)
				.orderBy("createdatetime", true));
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
					.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void acknowledgePublicMessage(String openId, int notifyId) {
		if (dbUtils == null) {
			return;
		}
		try {
			// Matches on the same fixed cid, openId and notifyid as saveOrUpdatePublicMessage.
			// Setting ack here makes later pushes with this notifyid from another sender leave the
			// stored row untouched.
			PublicMessageBean notice = dbUtils.findFirst(Selector.from(PublicMessageBean.class)
					.where("cid", "=", 6500000).and("openId", "=", openId)
					.and("notifyid", "=", notifyId));
			if (notice != null) {
				notice.ack = true;
				dbUtils.saveOrUpdate(notice);
			}
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
					.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveOrUpdatePublicMessage(String openId, PublicMsgBean.NtBean msgRoot,
			PublicMessageBean message) {
		// The incoming bean is filled first so that its notifyid, used in the lookup below, comes
		// from msgRoot.notify_id.
		fillPublicMessage(msgRoot, message);
		int notifyId = message.notifyid;
		try {
			PublicMessageBean found = dbUtils.findFirst(Selector.from(PublicMessageBean.class)
					.where("cid", "=", 6500000).and("openId", "=", openId).and("notifyid", "=", notifyId));
			// There are three outcomes. With no stored row, message is inserted. A stored row
			// whose sender equals openId parsed as an int (-1 when parsing fails) is refilled in
			// place, keeping its own id and other columns. Otherwise the stored row is overwritten
			// by message under the stored id, unless it was acknowledged. Example: openId "42",
			// stored sender 7, ack false, so message takes found.id and replaces the row.
			if (found == null) {
				dbUtils.save(message);
			} else if (ColorUtils.parseInt(openId, -1) == found.sender) {
				// found in db and was sent by current user
				fillPublicMessage(msgRoot, found);
				// Writes all columns of the refilled row by its existing id.
				dbUtils.update(found, new String[0]);
			} else {
				// found in db but was sent by another user
				if (found.ack) {
					// Acknowledged rows from other senders are kept exactly as stored.
					return;
				}
				// Copying the stored id makes the following update replace that row in place.
				message.id = found.id;
				dbUtils.update(message, new String[0]);
			}
		} catch (DbException e) {
			// Only DbException is caught here, and it is printed, not reported.
			e.printStackTrace();
		}
	}
	
	public List<MpQrBtnBean> getMpQrButtons() {
		if (dbUtils == null) {
			return null;
		}
		try {
			// Returns all stored QR button rows, with no filter or order.
			return dbUtils.findAll(MpQrBtnBean.class);
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void saveMpQrButton(MpQrBtnBean button) {
		if (dbUtils == null) {
			return;
		}
		try {
			// Inserts with save rather than saveOrUpdate.
			dbUtils.save(button);
		} catch (DbException e) {
			LogUtil.error("", e);
			CookieManager.report(context, context.getResources()
						.getInteger(R.integer.tag_db_exception), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void fillPublicMessage(PublicMsgBean.NtBean msgRoot, PublicMessageBean message) {
		// Each filled message gets the same fixed cid, the value that the lookups in
		// acknowledgePublicMessage and saveOrUpdatePublicMessage match on.
		message.cid = 6500000;
		message.head_text = msgRoot.head_text;
		message.tail_text = msgRoot.tail_text;
		message.url = msgRoot.url;
		message.sender = msgRoot.sender;
		message.notifyid = msgRoot.notify_id;
		message.content = msgRoot.data.content;
		// Keywords are stored as a JSON string produced by GsonUtil.
		message.keywords = GsonUtil.toJson(msgRoot.data.keywords);
	}
	
	public void handleJsonMessage(Context context, JSONObject json) {
		// Hands parsing and storage to PushMessageHandler with the shared DbUtils handle, passing
		// false for the contact-handling flag.
		PushMessageHandler.getInstance().handleMessage(context, json, dbUtils, false);
	}

	public void handleJsonMessage(Context context, JSONObject json,boolean isHandleContact) {
		// Same as the overload above, but the caller chooses the contact-handling flag.
		PushMessageHandler.getInstance().handleMessage(context, json, dbUtils,isHandleContact);
	}
}
