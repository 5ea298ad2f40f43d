package com.ralvodor.bean;

public class Province {
	public int id;
	public String name;

	public static class City {
		public int id;
		public String name;
		public int pid;
	}

	public static class Country {
		public int id;
		public String name;
		public int cid;
	}
}
