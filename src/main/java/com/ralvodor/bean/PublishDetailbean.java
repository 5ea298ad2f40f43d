package com.ralvodor.bean;

/**
 * A post being written (class post or topic), possibly kept as a draft.
 */
public interface PublishDetailbean {
	boolean isDraft();

	/** What kind of post it is (the publish type it was written as). */
	String getType();
}
