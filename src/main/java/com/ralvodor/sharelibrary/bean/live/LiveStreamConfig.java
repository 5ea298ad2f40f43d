package com.ralvodor.sharelibrary.bean.live;

public class LiveStreamConfig {
	public String mainColor;
	public String mainTextColor;
	public int logoX;
	public int logoY;
	public String logoPath;

	public LiveStreamConfig() {
	}

	public LiveStreamConfig(int arg0, int arg1, String arg2, Object arg3, Object arg4, String arg5) {
	}
}
