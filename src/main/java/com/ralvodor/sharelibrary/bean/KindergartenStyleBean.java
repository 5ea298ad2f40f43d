package com.ralvodor.sharelibrary.bean;

public class KindergartenStyleBean {
	public String navColor;
	public String navTextColor;
	public String leagueId;
	public String kid;
	public String headerBgColor;
	public String tvLogoLocalPath;
	public String timelineBrandLogoLocalPath;
	public String webRegex;
}
