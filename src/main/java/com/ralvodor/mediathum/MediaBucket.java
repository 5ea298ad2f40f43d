package com.ralvodor.mediathum;

import com.ralvodor.bean.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the phone's media library (or a made-up group such as the recommended pictures).
 */
public class MediaBucket {

	/** The bucket's place in the list it was loaded into. */
	public int position;
	public String name;
	public int count;
	public List<Image> images = new ArrayList<Image>();

	public MediaBucket() {
	}
}
