package com.ralvodor.event;

public class DataUpdateEvent {
	public String data;
}
