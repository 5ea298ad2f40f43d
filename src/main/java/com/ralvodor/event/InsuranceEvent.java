package com.ralvodor.event;

public class InsuranceEvent {
	public Data data;

	public static class Data {
		public int type;
	}
}
