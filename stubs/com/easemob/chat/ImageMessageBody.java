// Stand-in for the Easemob IM SDK 2.x (com.easemob), which no registry serves: a small in-memory replacement.
package com.easemob.chat;

import android.graphics.BitmapFactory;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {

	private final int width;
	private final int height;

	public ImageMessageBody(File imageFile) {
		super(imageFile);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
		width = options.outWidth;
		height = options.outHeight;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
