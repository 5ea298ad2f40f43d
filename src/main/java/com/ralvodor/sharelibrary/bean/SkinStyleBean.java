package com.ralvodor.sharelibrary.bean;

public class SkinStyleBean {

	public static class StyleBean {
		public int openAppIcon;
		public String navColor;
		public String navTextColor;
		public String kindergartenName;
		public String authIntro;
		public String leagueId;
		public String kid;
		public String bottomBrandLogo;
		public String welcomeIntro;
	}
}
