package com.ralvodor.sharelibrary.livestream;

/** The channel of a live stream: the everyday channel or the home-school channel. */
public enum LiveStreamType {
	richang,
	jiayuankankan
}
