package com.ralvodor.event;

import com.ralvodor.bean.Image;

/** A picture ticked or unticked on the photo page: the gallery takes it as its ImageSelectEvent. */
public class MediaPathEvent extends ImageSelectEvent {

	public MediaPathEvent() {
	}

	public MediaPathEvent(Image image) {
		this.image = image;
	}
}
