package com.ralvodor.bean;

public class CameraListBean {

	public static class CamerasEntity {
		public String cameraId;
	}
}
