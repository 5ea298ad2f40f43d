// Stand-in for the manager app module (com.manager_app), whose source is not in the tree and which no registry serves.
// Posted when a chat message was forwarded to the manager app.
package com.manager_app;

public class ImmsgEvent {

	public int code;
	public String hxId;
	public String msgId;
	public int url;
	public String content;

	public ImmsgEvent(int code) {
		this.code = code;
	}
}
