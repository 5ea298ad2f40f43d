package com.ralvodor.analytics;

public class AdEventBean {

	public Create create() {
		// TODO
		return null;
	}

	public static class Create {
		public String time;

		public void setTime(String time) {
			this.time = time;
		}
	}
}
