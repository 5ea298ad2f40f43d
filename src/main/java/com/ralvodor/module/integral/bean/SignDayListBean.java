package com.ralvodor.module.integral.bean;

public class SignDayListBean {

	public static class DayItemBean {
		public int day;
		public boolean imgChecked;
		public int taskId;

		public void setDay(int day) {
			this.day = day;
		}

		public void setImgChecked(boolean imgChecked) {
			this.imgChecked = imgChecked;
		}

		public int getDay() {
			return day;
		}

		public boolean getImgChecked() {
			return imgChecked;
		}

		public void setTaskId(int taskId) {
			this.taskId = taskId;
		}
	}
}
