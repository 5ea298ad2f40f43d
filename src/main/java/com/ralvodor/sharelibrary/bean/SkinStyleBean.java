package com.ralvodor.sharelibrary.bean;

import java.io.Serializable;

public class SkinStyleBean implements Serializable {

	public static class StyleBean implements Serializable {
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
