package com.ralvodor.sharelibrary.bean.live;

import java.io.Serializable;

/**
 * How a live stream looks: logo position and file, colours, and which streaming SDK runs it.
 */
public class LiveStreamConfig implements Serializable {
	public int logoX;
	public int logoY;
	public String logoPath;
	public String mainColor;
	public String mainTextColor;
	public String liveSdkType;

	public LiveStreamConfig() {
	}

	public LiveStreamConfig(int logoX, int logoY, String logoPath, String mainColor, String mainTextColor, String liveSdkType) {
		this.logoX = logoX;
		this.logoY = logoY;
		this.logoPath = logoPath;
		this.mainColor = mainColor;
		this.mainTextColor = mainTextColor;
		this.liveSdkType = liveSdkType;
	}
}
