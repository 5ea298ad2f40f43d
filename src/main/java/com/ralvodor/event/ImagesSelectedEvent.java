package com.ralvodor.event;

import com.ralvodor.bean.Image;
import java.util.ArrayList;

public class ImagesSelectedEvent {

	public ImagesSelectedEvent() {
	}

	public ImagesSelectedEvent(ArrayList<Image> arg0) {
	}
}
