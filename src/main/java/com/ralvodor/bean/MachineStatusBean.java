package com.ralvodor.bean;

import java.util.List;

public class MachineStatusBean {
	public int respCode;
	public String msg;
	public List<MachineStatu> data;

	public static class MachineStatu {
		public boolean isOnline;
	}
}
