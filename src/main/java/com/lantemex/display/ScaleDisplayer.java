package com.lantemex.display;

/**
 * How a loaded image is shown: the length of its appear animation in milliseconds (0 = at
 * once), which is also the corner radius when it is used to round the image.
 */
public class ScaleDisplayer {

	public final int duration;
	public final int radius;

	public ScaleDisplayer(int value) {
		this.duration = value;
		this.radius = value;
	}
}
