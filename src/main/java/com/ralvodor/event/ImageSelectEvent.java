package com.ralvodor.event;

import com.ralvodor.bean.Image;

public class ImageSelectEvent {
	public Image image;
	public String selectImages;
}
