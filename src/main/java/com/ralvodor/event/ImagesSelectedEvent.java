package com.ralvodor.event;

import com.ralvodor.bean.Image;

import java.util.ArrayList;

/**
 * Images were picked.
 */
public class ImagesSelectedEvent {
	public ArrayList<Image> images;

	public ImagesSelectedEvent(ArrayList<Image> images) {
		this.images = images;
	}
}
