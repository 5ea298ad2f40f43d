package com.ralvodor.bean;

/**
 * One entry of the class website screen: its position, icon-font glyph, title and description
 * strings and background drawable.
 */
public class WebsiteItem {
	public int position;
	public String icon;
	public int titleRes;
	public int infoRes;
	public int backgroundRes;

	public WebsiteItem(int position, String icon, int titleRes, int infoRes, int backgroundRes) {
		this.position = position;
		this.icon = icon;
		this.titleRes = titleRes;
		this.infoRes = infoRes;
		this.backgroundRes = backgroundRes;
	}
}
