package com.ralvodor.sharelibrary.livestream;

/** How a live stream is filmed. */
public enum LiveStreamOrientationType {
	portrait,
	landscape
}
