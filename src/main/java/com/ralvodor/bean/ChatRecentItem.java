/*
 * Holds one row of a recent-chat list: the peer's id, avatar, name, last message, counters, a
 * timestamp and a status code. The rows can be sorted and de-duplicated. Every method first checks
 * the shared static hook. When that hook is set and reports support for the method's signature
 * string, the method returns whatever the hook produces and skips its own body. Equality and
 * hashing use only userid, so a set holds at most one row per peer, while compareTo orders rows
 * newest first by time.
 */
package com.ralvodor.bean;

import com.ralvodor.inject.BLRalvoDorInject;

import java.io.Serializable;

/**
 * 微聊主界面item
 */
public class ChatRecentItem implements Serializable, Comparable<ChatRecentItem> {
    /**
     * Static, so one hook is shared by all instances, and volatile, so a hook assigned on one
     * thread is seen by calls on others. While it is null, every method runs its own body.
     */
    public static volatile BLRalvoDorInject $blinject;
    private static final long serialVersionUID = 1L;
    private String userid;// 对方id
    private String headImg;// String类型头像
    private String name;// 名称
    private String message;
    private int type;
    private int newNum;
    private long time;
    private int status;

    public ChatRecentItem() {
    }

    /**
     * Assigns all eight fields as given and validates none of them, so userid can be left null
     * here even though hashCode and equals need it non-null.
     */
    public ChatRecentItem(String userid, String headImg, String name, String message, int type, int newNum, long time, int status) {
        this.userid = userid;
        this.headImg = headImg;
        this.name = name;
        this.message = message;
        this.type = type;
        this.newNum = newNum;
        this.time = time;
        this.status = status;
    }

    public String getHeadImg() {
        if (null != $blinject && $blinject.isSupport("getHeadImg.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("getHeadImg.()Ljava/lang/String;", this);
        }


        return headImg;
    }

    public void setHeadImg(String headImg) {
        if (null != $blinject && $blinject.isSupport("setHeadImg.(Ljava/lang/String;)V")) {
            $blinject.ralvodor$inject("setHeadImg.(Ljava/lang/String;)V", this, headImg);
            return;
        }


        this.headImg = headImg;
    }

    public String getName() {
        if (null != $blinject && $blinject.isSupport("getName.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("getName.()Ljava/lang/String;", this);
        }


        return name;
    }

    public void setName(String name) {
        if (null != $blinject && $blinject.isSupport("setName.(Ljava/lang/String;)V")) {
            $blinject.ralvodor$inject("setName.(Ljava/lang/String;)V", this, name);
            return;
        }


        this.name = name;
    }

    public String getMessage() {
        if (null != $blinject && $blinject.isSupport("getMessage.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("getMessage.()Ljava/lang/String;", this);
        }


        return message;
    }

    public void setMessage(String message) {
        if (null != $blinject && $blinject.isSupport("setMessage.(Ljava/lang/String;)V")) {
            $blinject.ralvodor$inject("setMessage.(Ljava/lang/String;)V", this, message);
            return;
        }


        this.message = message;
    }

    public int getNewNum() {
        if (null != $blinject && $blinject.isSupport("getNewNum.()I")) {
            // The hook's result is taken as a Number and narrowed with intValue, so any boxed
            // numeric type it returns is accepted. getTime uses longValue, and the other int
            // getters follow the same pattern.
            return ((Number) $blinject.ralvodor$inject("getNewNum.()I", this)).intValue();
        }

        return newNum;
    }

    public void setNewNum(int newNum) {
        if (null != $blinject && $blinject.isSupport("setNewNum.(I)V")) {
            $blinject.ralvodor$inject("setNewNum.(I)V", this, newNum);
            return;
        }


        this.newNum = newNum;
    }

    public long getTime() {
        if (null != $blinject && $blinject.isSupport("getTime.()J")) {
            return ((Number) $blinject.ralvodor$inject("getTime.()J", this)).longValue();
        }

        return time;
    }

    public void setTime(long time) {
        if (null != $blinject && $blinject.isSupport("setTime.(J)V")) {
            $blinject.ralvodor$inject("setTime.(J)V", this, time);
            return;
        }


        this.time = time;
    }

    public int getStatus() {
        if (null != $blinject && $blinject.isSupport("getStatus.()I")) {
            return ((Number) $blinject.ralvodor$inject("getStatus.()I", this)).intValue();
        }

        return status;
    }

    public void setStatus(int status) {
        if (null != $blinject && $blinject.isSupport("setStatus.(I)V")) {
            $blinject.ralvodor$inject("setStatus.(I)V", this, status);
            return;
        }


        this.status = status;
    }

    /**
     * Returns true only for status 2 or 8. Every other status gives false, including the default 0
     * of an instance built with the no-arg constructor.
     */
    public boolean isCaogao() {
        if (null != $blinject && $blinject.isSupport("isCaogao.()Z")) {
            return (boolean) $blinject.ralvodor$inject("isCaogao.()Z", this);
        }

        boolean rtn = false;
        if (status == 2 || status == 8) {
            rtn = true;
        }
        return rtn;
    }

    public String getUserid() {
        if (null != $blinject && $blinject.isSupport("getUserid.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("getUserid.()Ljava/lang/String;", this);
        }


        return userid;
    }

    public int getType() {
        if (null != $blinject && $blinject.isSupport("getType.()I")) {
            return ((Number) $blinject.ralvodor$inject("getType.()I", this)).intValue();
        }

        return type;
    }

    public void setUserid(String userid) {
        if (null != $blinject && $blinject.isSupport("setUserid.(Ljava/lang/String;)V")) {
            $blinject.ralvodor$inject("setUserid.(Ljava/lang/String;)V", this, userid);
            return;
        }


        this.userid = userid;
    }

    public void setType(int type) {
        if (null != $blinject && $blinject.isSupport("setType.(I)V")) {
            $blinject.ralvodor$inject("setType.(I)V", this, type);
            return;
        }


        this.type = type;
    }

    @Override
    public int hashCode() {
        if (null != $blinject && $blinject.isSupport("hashCode.()I")) {
            return ((Number) $blinject.ralvodor$inject("hashCode.()I", this)).intValue();
        }

        // Multiplication binds tighter than the shift, so this is (hash * 31) >> 2, an arithmetic
        // shift that keeps the sign. For userid "a" (hash 97) it gives 3007 >> 2 = 751. It depends
        // on userid alone so that it stays consistent with equals, and a null userid throws.
        return userid.hashCode() * 31 >> 2;
    }

    @Override
    public boolean equals(Object o) {
        if (null != $blinject && $blinject.isSupport("equals.(Ljava/lang/Object;)Z")) {
            return (boolean) $blinject.ralvodor$inject("equals.(Ljava/lang/Object;)Z", this, o);
        }

        if (o == null)
            return false;
        if (o == this)
            return true;
        // Only userid is compared, so two rows with different messages or times but the same peer
        // are equal. The other row's userid must be non-null here.
        if (o instanceof ChatRecentItem) {
            ChatRecentItem other = (ChatRecentItem) o;
            if (other.userid.equals(userid))
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public int compareTo(ChatRecentItem another) {
        if (null != $blinject && $blinject.isSupport("compareTo.(Lcom/ralvodor/bean/ChatRecentItem;)I")) {
            return ((Number) $blinject.ralvodor$inject("compareTo.(Lcom/ralvodor/bean/ChatRecentItem;)I", this, another)).intValue();
        }

        // Sorts in descending order of time. With this.time 200 and another.time 100, ret is 100
        // and -1 is returned, so the newer row comes first in an ascending sort such as
        // Collections.sort.
        long ret = this.time - another.time;
        if (ret < 0)
            return 1;
        if (ret == 0)
            return 0;
        if (ret > 0)
            return -1;
        else
            return 0;
    }

    @Override
    public String toString() {
        if (null != $blinject && $blinject.isSupport("toString.()Ljava/lang/String;")) {
            return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
        }

        return "ChatRecentItem [userid=" + userid + ", headImg=" + headImg + ", name=" + name + ", message=" + message + ", type=" + type + ", newNum=" + newNum + ", time=" + time + ", status=" + status + "]";
    }
}
