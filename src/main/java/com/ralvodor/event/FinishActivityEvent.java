package com.ralvodor.event;

public class FinishActivityEvent {
	public int resultCode;
}
