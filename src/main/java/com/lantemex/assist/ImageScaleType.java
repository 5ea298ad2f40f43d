package com.lantemex.assist;

/** How a loaded image is scaled down while it is decoded. */
public enum ImageScaleType {
	/** Not scaled. */
	NONE,
	/** Scaled down only as far as the device's largest texture requires. */
	NONE_SAFE,
	/** Scaled down by a power of two to about the target size. */
	IN_SAMPLE_POWER_OF_2,
	/** Scaled down by a whole number to about the target size. */
	IN_SAMPLE_INT,
	/** Scaled down to the target size exactly. */
	EXACTLY,
	/** Scaled up or down to the target size exactly. */
	EXACTLY_STRETCHED
}
