package com.ralvodor.event;

public class InsuranceSelectEvent {
	public Insurance insurance;

	public static class Insurance {
		public int type;
	}
}
