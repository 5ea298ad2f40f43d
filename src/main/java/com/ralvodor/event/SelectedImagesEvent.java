package com.ralvodor.event;

import com.ralvodor.bean.Image;
import java.util.ArrayList;

public class SelectedImagesEvent {

	public SelectedImagesEvent() {
	}

	public SelectedImagesEvent(ArrayList<Image> arg0) {
	}
}
