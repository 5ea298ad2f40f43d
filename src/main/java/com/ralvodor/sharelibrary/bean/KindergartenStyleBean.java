package com.ralvodor.sharelibrary.bean;

public class KindergartenStyleBean {
	public CharSequence navColor;
	public CharSequence navTextColor;
	public String leagueId;
	public String kid;
	public String headerBgColor;
	public String tvLogoLocalPath;
	public String timelineBrandLogoLocalPath;
	public String webRegex;
}
