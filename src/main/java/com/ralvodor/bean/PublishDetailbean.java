package com.ralvodor.bean;

public class PublishDetailbean {
	public boolean draft;

	public boolean isDraft() {
		return draft;
	}
}
