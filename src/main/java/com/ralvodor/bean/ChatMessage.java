/*
 * Represents one chat message with ids, nick and head_url, body text, an image url, a timestamp,
 * type, status, and three fields that are set only locally (selection, load status, progress).
 * Three constructors fill differing subsets of the @Expose fields. The no-argument constructor
 * only seeds chat_id with a negative clock value. Every method first offers its call to the static
 * $blinject hook, keyed by method name plus JVM descriptor, and runs its own body only when the
 * hook is absent or declines. Several accessor pairs share one field, and getTableName combines a
 * stored preference with toid to build a name string.
 */
package com.ralvodor.bean;

import app.data.prefs.SharedPrefs;

import com.ralvodor.inject.BLRalvoDorInject;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ChatMessage implements Serializable{
	/**
	 * One hook shared by all ChatMessage instances. It is volatile, so an assignment made on one
	 * thread is seen by accessors running on other threads.
	 */
	public static volatile BLRalvoDorInject $blinject;
	private static final long serialVersionUID = 1L;

    @Expose
    private long id;

    @Expose
	private long chat_id;
    @Expose
    private long gid;
    @Expose
	private int toid;
    @Expose
	private String nick;
    @Expose
	private String head_url;
    @Expose
	private String huanxinid;
   
    @Expose
    private String imgurl;
    @Expose
	private long time_samp;
    @Expose
	private String data;
    @Expose
	private int type;
    @Expose
	private String tag;
    
    @Expose
   	private  int u;
    @Expose
   	private int status;
    
    private boolean isSelected;
    private int loadStatus ;
	private int displayProgress;
	
	/**
	 * The parameter order differs from the field order: time_samp comes before imgurl, and
	 * huanxinid comes last. imgurl and data are both String, so swapping them still compiles. The
	 * three unannotated fields start at false and 0.
	 */
	public ChatMessage(long id, long chat_id, long gid, int toid, String nick, String head_url, long time_samp,
			String imgurl, String data, int type, String tag, int u, int status, String huanxinid) {
		super();
		this.id = id;
		this.chat_id = chat_id;
		this.gid = gid;
		this.toid = toid;
		this.nick = nick;
		this.head_url = head_url;
		this.time_samp = time_samp;
		this.data = data;
		this.type = type;
		this.tag = tag;
		this.imgurl = imgurl;
		this.u = u;
		this.status = status;
		this.huanxinid = huanxinid;
	}

	/**
	 * Same as the full constructor minus nick, head_url and tag, which stay null until their
	 * setters run.
	 */
	public ChatMessage(long id, long chat_id, long gid, int toid, long time_samp, String imgurl, String data, int type,
					   int u, int status, String huanxinid) {
		super();
		this.id = id;
		this.chat_id = chat_id;
		this.gid=gid;
		this.toid = toid;
		this.time_samp = time_samp;
		this.data = data;
		this.type = type;
		this.imgurl = imgurl;
		this.u = u;
		this.status = status;
		this.huanxinid = huanxinid;
	}

	/**
	 * Differs from the previous overload only by dropping gid, so gid stays 0 alongside null nick,
	 * head_url and tag.
	 */
	public ChatMessage(long id, long chat_id, int toid, long time_samp, String imgurl, String data, int type,
			int u, int status, String huanxinid) {
		super();
		this.id = id;
		this.chat_id = chat_id;
		this.toid = toid;
		this.time_samp = time_samp;
		this.data = data;
		this.type = type;
		this.imgurl = imgurl;
		this.u = u;
		this.status = status;
		this.huanxinid = huanxinid;
	}

	/**
	 * Leaves every other field at its default and sets chat_id to the negated current time in
	 * milliseconds. For example, a clock reading of 5000 gives -5000, and two messages created in
	 * the same millisecond share a chat_id.
	 */
	public ChatMessage() {
		super();
		chat_id=-System.currentTimeMillis();
	}

	/**
	 * Every method here has this shape. If the hook is set and isSupport accepts the method's
	 * name-plus-descriptor key, the call is forwarded with this and any boxed arguments, and the
	 * hook's result is returned. Otherwise the field is read or written directly. On the hook path
	 * a setter returns without touching the field.
	 */
	public String getNick() {
		if ($blinject != null && $blinject.isSupport("getNick.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("getNick.()Ljava/lang/String;", this);
		}
		return nick;
	}

	public void setNick(String nick) {
		if ($blinject != null && $blinject.isSupport("setNick.(Ljava/lang/String;)V")) {
			$blinject.ralvodor$inject("setNick.(Ljava/lang/String;)V", this, nick);
			return;
		}
		this.nick = nick;
	}

	/**
	 * gethead_url/sethead_url and getHead_url/setHead_url use separate hook keys but the same
	 * head_url field.
	 */
	public String gethead_url() {
		if ($blinject != null && $blinject.isSupport("gethead_url.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("gethead_url.()Ljava/lang/String;", this);
		}
		return head_url;
	}

	public void sethead_url(String head_url) {
		if ($blinject != null && $blinject.isSupport("sethead_url.(Ljava/lang/String;)V")) {
			$blinject.ralvodor$inject("sethead_url.(Ljava/lang/String;)V", this, head_url);
			return;
		}
		this.head_url = head_url;
	}
	/**
	 * For primitive returns, the hook's Object result is cast to Number and unboxed. A null result
	 * therefore throws NullPointerException, and a non-Number result throws ClassCastException.
	 */
	public long getTime_samp() {
		if ($blinject != null && $blinject.isSupport("getTime_samp.()J")) {
			return ((Number) $blinject.ralvodor$inject("getTime_samp.()J", this)).longValue();
		}
		return time_samp;
	}

	public void setTime_samp(long time_samp) {
		if ($blinject != null && $blinject.isSupport("setTime_samp.(J)V")) {
			$blinject.ralvodor$inject("setTime_samp.(J)V", this, new Long(time_samp));
			return;
		}
		this.time_samp = time_samp;
	}

	/**
	 * getMessage and getData both read the data field, and setMessage and setData both write it.
	 * Each has its own hook key, so a hook may serve one name and not the other.
	 */
	public String getMessage() {
		if ($blinject != null && $blinject.isSupport("getMessage.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("getMessage.()Ljava/lang/String;", this);
		}
		return data;
	}

	public void setMessage(String data) {
		if ($blinject != null && $blinject.isSupport("setMessage.(Ljava/lang/String;)V")) {
			$blinject.ralvodor$inject("setMessage.(Ljava/lang/String;)V", this, data);
			return;
		}
		this.data = data;
	}

	public String getTag() {
		if ($blinject != null && $blinject.isSupport("getTag.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("getTag.()Ljava/lang/String;", this);
		}
		return tag;
	}

	public void setTag(String tag) {
		if ($blinject != null && $blinject.isSupport("setTag.(Ljava/lang/String;)V")) {
			$blinject.ralvodor$inject("setTag.(Ljava/lang/String;)V", this, tag);
			return;
		}
		this.tag = tag;
	}

	/**
	 * get_id and getId both return id, just as set_id and setId both assign it.
	 */
	public long get_id() {
		if ($blinject != null && $blinject.isSupport("get_id.()J")) {
			return ((Number) $blinject.ralvodor$inject("get_id.()J", this)).longValue();
		}
		return id;
	}

	public long getChat_id() {
		if ($blinject != null && $blinject.isSupport("getChat_id.()J")) {
			return ((Number) $blinject.ralvodor$inject("getChat_id.()J", this)).longValue();
		}
		return chat_id;
	}

	public int getToid() {
		if ($blinject != null && $blinject.isSupport("getToid.()I")) {
			return ((Number) $blinject.ralvodor$inject("getToid.()I", this)).intValue();
		}
		return toid;
	}

	public String getData() {
		if ($blinject != null && $blinject.isSupport("getData.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("getData.()Ljava/lang/String;", this);
		}
		return data;
	}

	public int getType() {
		if ($blinject != null && $blinject.isSupport("getType.()I")) {
			return ((Number) $blinject.ralvodor$inject("getType.()I", this)).intValue();
		}
		return type;
	}

	public int getU() {
		if ($blinject != null && $blinject.isSupport("getU.()I")) {
			return ((Number) $blinject.ralvodor$inject("getU.()I", this)).intValue();
		}
		return u;
	}

	public void set_id(long id) {
		if ($blinject != null && $blinject.isSupport("set_id.(J)V")) {
			$blinject.ralvodor$inject("set_id.(J)V", this, new Long(id));
			return;
		}
		this.id = id;
	}

	public void setChat_id(long chat_id) {
		if ($blinject != null && $blinject.isSupport("setChat_id.(J)V")) {
			$blinject.ralvodor$inject("setChat_id.(J)V", this, new Long(chat_id));
			return;
		}
		this.chat_id = chat_id;
	}

	public void setToid(int toid) {
		if ($blinject != null && $blinject.isSupport("setToid.(I)V")) {
			$blinject.ralvodor$inject("setToid.(I)V", this, new Integer(toid));
			return;
		}
		this.toid = toid;
	}

	public void setData(String data) {
		if ($blinject != null && $blinject.isSupport("setData.(Ljava/lang/String;)V")) {
			$blinject.ralvodor$inject("setData.(Ljava/lang/String;)V", this, data);
			return;
		}
		this.data = data;
	}

	public void setType(int type) {
		if ($blinject != null && $blinject.isSupport("setType.(I)V")) {
			$blinject.ralvodor$inject("setType.(I)V", this, new Integer(type));
			return;
		}
		this.type = type;
	}
	public void setU(int u) {
		if ($blinject != null && $blinject.isSupport("setU.(I)V")) {
			$blinject.ralvodor$inject("setU.(I)V", this, new Integer(u));
			return;
		}
		this.u = u;
	}

	public long getGid() {
		if ($blinject != null && $blinject.isSupport("getGid.()J")) {
			return ((Number) $blinject.ralvodor$inject("getGid.()J", this)).longValue();
		}
		return gid;
	}

	public void setGid(long gid) {
		if ($blinject != null && $blinject.isSupport("setGid.(J)V")) {
			$blinject.ralvodor$inject("setGid.(J)V", this, new Long(gid));
			return;
		}
		this.gid = gid;
	}

	public long getId() {
		if ($blinject != null && $blinject.isSupport("getId.()J")) {
			return ((Number) $blinject.ralvodor$inject("getId.()J", this)).longValue();
		}
		return id;
	}

	/**
	 * getLocal_id returns chat_id and setLocal_id overwrites it. This is the same field that
	 * getChat_id and setChat_id use, including the negative value seeded by the no-argument
	 * constructor.
	 */
	public long getLocal_id() {
		if ($blinject != null && $blinject.isSupport("getLocal_id.()J")) {
			return ((Number) $blinject.ralvodor$inject("getLocal_id.()J", this)).longValue();
		}
		return chat_id;
	}

	public int getStatus() {
		if ($blinject != null && $blinject.isSupport("getStatus.()I")) {
			return ((Number) $blinject.ralvodor$inject("getStatus.()I", this)).intValue();
		}
		return status;
	}

	public void setId(long id) {
		if ($blinject != null && $blinject.isSupport("setId.(J)V")) {
			$blinject.ralvodor$inject("setId.(J)V", this, new Long(id));
			return;
		}
		this.id = id;
	}

	public void setLocal_id(long chat_id) {
		if ($blinject != null && $blinject.isSupport("setLocal_id.(J)V")) {
			$blinject.ralvodor$inject("setLocal_id.(J)V", this, new Long(chat_id));
			return;
		}
		this.chat_id = chat_id;
	}

	public void setStatus(int status) {
		if ($blinject != null && $blinject.isSupport("setStatus.(I)V")) {
			$blinject.ralvodor$inject("setStatus.(I)V", this, new Integer(status));
			return;
		}
		this.status = status;
	}

	public String getImgurl() {
		if ($blinject != null && $blinject.isSupport("getImgurl.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("getImgurl.()Ljava/lang/String;", this);
		}
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		if ($blinject != null && $blinject.isSupport("setImgurl.(Ljava/lang/String;)V")) {
			$blinject.ralvodor$inject("setImgurl.(Ljava/lang/String;)V", this, imgurl);
			return;
		}
		this.imgurl = imgurl;
	}

	/**
	 * Returns false only when status is 6 or 7 and true for every other value. For example, status
	 * 0 gives true and status 7 gives false. The hook's Boolean result is unboxed, so a null
	 * result throws NullPointerException.
	 */
	public boolean isMine(){
		if ($blinject != null && $blinject.isSupport("isMine.()Z")) {
			return (Boolean) $blinject.ralvodor$inject("isMine.()Z", this);
		}
		return !(status == 6||status==7);
	}

	public boolean isSelected() {
		if ($blinject != null && $blinject.isSupport("isSelected.()Z")) {
			return ((Boolean) $blinject.ralvodor$inject("isSelected.()Z", this)).booleanValue();
		}
		return isSelected;
	}

	public void setSelected(boolean selected) {
		if ($blinject != null && $blinject.isSupport("setSelected.(Z)V")) {
			$blinject.ralvodor$inject("setSelected.(Z)V", this, new Boolean(selected));
			return;
		}
		isSelected = selected;
	}

	public int getLoadStatus() {
		if ($blinject != null && $blinject.isSupport("getLoadStatus.()I")) {
			return ((Number) $blinject.ralvodor$inject("getLoadStatus.()I", this)).intValue();
		}
		return loadStatus;
	}

	public void setLoadStatus(int loadStatus) {
		if ($blinject != null && $blinject.isSupport("setLoadStatus.(I)V")) {
			$blinject.ralvodor$inject("setLoadStatus.(I)V", this, new Integer(loadStatus));
			return;
		}
		this.loadStatus = loadStatus;
	}

	public int getDisplayProgress() {
		if ($blinject != null && $blinject.isSupport("getDisplayProgress.()I")) {
			return ((Number) $blinject.ralvodor$inject("getDisplayProgress.()I", this)).intValue();
		}
		return displayProgress;
	}

	public void setDisplayProgress(int displayProgress) {
		if ($blinject != null && $blinject.isSupport("setDisplayProgress.(I)V")) {
			$blinject.ralvodor$inject("setDisplayProgress.(I)V", this, new Integer(displayProgress));
			return;
		}
		this.displayProgress = displayProgress;
	}

	/**
	 * Joins the stored "openid" preference, an underscore and toid. For example, openid "abc" with
	 * toid 42 gives "abc_42". The preference is read on each call, so the result follows later
	 * changes to it, and messages with the same toid yield the same name.
	 */
	public String getTableName(){
		if ($blinject != null && $blinject.isSupport("getTableName.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("getTableName.()Ljava/lang/String;", this);
		}
			return SharedPrefs.getString("openid","")+"_"+toid;
	}

	public String getHead_url() {
		if ($blinject != null && $blinject.isSupport("getHead_url.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("getHead_url.()Ljava/lang/String;", this);
		}
		return head_url;
	}

	public String getHuanxinid() {
		if ($blinject != null && $blinject.isSupport("getHuanxinid.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("getHuanxinid.()Ljava/lang/String;", this);
		}
		return huanxinid;
	}

	public void setHead_url(String head_url) {
		if ($blinject != null && $blinject.isSupport("setHead_url.(Ljava/lang/String;)V")) {
			$blinject.ralvodor$inject("setHead_url.(Ljava/lang/String;)V", this, head_url);
			return;
		}
		this.head_url = head_url;
	}

	public void setHuanxinid(String huanxinid) {
		if ($blinject != null && $blinject.isSupport("setHuanxinid.(Ljava/lang/String;)V")) {
			$blinject.ralvodor$inject("setHuanxinid.(Ljava/lang/String;)V", this, huanxinid);
			return;
		}
		this.huanxinid = huanxinid;
	}

	@Override
	public String toString() {
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		}
		// displayProgress and huanxinid are not included in this text.
		return "ChatMessage [id=" + id + ", chat_id=" + chat_id + ", gid=" + gid + ", toid="
				+ toid + ", nick=" + nick + ", head_url=" + head_url + ", imgurl="
				+ imgurl + ", time_samp=" + time_samp + ", data=" + data
				+ ", type=" + type + ", tag=" + tag + ", u="
				+ u +", status="+status+", isSelected=" + isSelected
				+", loadStatus="+loadStatus+ "]";
	}
}
