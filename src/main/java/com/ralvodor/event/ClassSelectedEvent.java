package com.ralvodor.event;

public class ClassSelectedEvent {
	public String className;
}
