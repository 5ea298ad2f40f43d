package com.ralvodor.view.swipelayout.util;

/** Settings of swipe-to-reveal list rows. */
public class Attributes {

	/** Single: opening a row closes the open one; Multiple: several rows may be open. */
	public enum Mode {
		Single, Multiple
	}
}
