package com.ralvodor.event;

public class InsuranceSelectEvent {
	public String insurance;
}
