package com.ralvodor.bean;

import java.io.Serializable;

public class CameraListBean implements Serializable {

	public static class CamerasEntity implements Serializable {
		public String cameraId;
	}
}
