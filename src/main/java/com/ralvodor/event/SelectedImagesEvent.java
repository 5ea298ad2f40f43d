package com.ralvodor.event;

import com.ralvodor.bean.Image;

import java.util.ArrayList;

/**
 * Images were picked.
 */
public class SelectedImagesEvent {
	public ArrayList<Image> images;

	public SelectedImagesEvent(ArrayList<Image> images) {
		this.images = images;
	}
}
