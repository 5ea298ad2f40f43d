package com.ralvodor.event;

import com.ralvodor.bean.Image;

public class MediaPathEvent {
	public Image image;

	public MediaPathEvent() {
	}

	public MediaPathEvent(Image arg0) {
	}
}
