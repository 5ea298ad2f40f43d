package com.ralvodor.bean;

import java.util.List;

public class HabitInfoBean {
	public List<BabyBean> done;
	public List<BabyBean> fail;

	public static class BabyBean {
		public String photo;
		public String name;
		public String count;
	}
}
