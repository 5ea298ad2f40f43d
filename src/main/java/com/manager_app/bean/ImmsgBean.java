package com.manager_app.bean;

/**
 * A chat message as sent to the manager app: text, image or voice. Each get*Content fills this
 * bean for one kind of message and returns it, ready to be turned into JSON.
 */
public class ImmsgBean {
	public String type;
	public String msg;
	public String url;
	public String filename;
	public String secret;
	public ImgSize size;
	public String length;

	public ImmsgBean getTxtContent(String msg) {
		this.type = "txt";
		this.msg = msg;
		return this;
	}

	public ImmsgBean getImgContent(String url, String filename, String secret, ImgSize size) {
		this.type = "img";
		this.url = url;
		this.filename = filename;
		this.secret = secret;
		this.size = size;
		return this;
	}

	public ImmsgBean getVoiceContent(String url, String filename, String secret, String length) {
		this.type = "audio";
		this.url = url;
		this.filename = filename;
		this.secret = secret;
		this.length = length;
		return this;
	}

	public static class ImgSize {
		public String width;
		public String height;

		public ImgSize(String width, String height) {
			this.width = width;
			this.height = height;
		}
	}
}
