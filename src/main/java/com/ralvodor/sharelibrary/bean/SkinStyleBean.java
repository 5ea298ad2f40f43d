package com.ralvodor.sharelibrary.bean;

public class SkinStyleBean {

	public static class StyleBean {
		public int openAppIcon;
		public CharSequence navColor;
		public CharSequence navTextColor;
		public String kindergartenName;
		public String authIntro;
		public String leagueId;
		public String kid;
		public CharSequence bottomBrandLogo;
		public String welcomeIntro;
	}
}
