/*
 * Holds offline messages as a list of lists of MsgItem. Each item has an int sender id and type, a
 * data string, long message id and creation time, and name and photo strings.
 */
package com.ralvodor.parseBean;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImOfflineParseBean extends BaseBean
{

	public static volatile BLRalvoDorInject	$blinject;

	private static final long	serialVersionUID	= 1L;

	/**
	 * Two levels deep: printing it prints the outer list, which prints each inner list, which in
	 * turn calls each MsgItem's toString.
	 */
	public ArrayList<ArrayList<MsgItem>>	msg;

	@Override
	public String toString()
	{
		if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
			return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
		} else {
			return "ImOfflineParseBean [msg=" + msg + "]";
		}
	}

	/**
	 * Static nested class with its own $blinject, independent of the outer one, so each toString
	 * is routed by its own class's handler.
	 */
	public static class MsgItem implements Serializable
	{
		public static volatile BLRalvoDorInject $blinject;

		private static final long serialVersionUID = 1L;

		public int		fromid;
		public int		type;
		public String	data;
		public long		msgid;
		public long		createtime;
		public String	name;
		public String	photo;

		@Override
		public String toString()
		{
			if ($blinject != null && $blinject.isSupport("toString.()Ljava/lang/String;")) {
				return (String) $blinject.ralvodor$inject("toString.()Ljava/lang/String;", this);
			} else {
				// Built from all seven fields; the numeric ones print as 0 when unset and the
				// strings print as null.
				return "MsgItem [fromid=" + fromid + ", type=" + type + ", data=" + data + ", msgid=" + msgid
						+ ", createtime=" + createtime + ", name=" + name + ", photo=" + photo + "]";
			}
		}
	}
}
