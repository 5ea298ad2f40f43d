package com.ralvodor.module.integral.bean;

import java.util.List;

public class TaskListBean {
	public int loginDayNum;
	public List<TaskItemBean> loginTaskList;
	public List<TaskItemBean> list;
	public int signInStatus;
	public String tomorrowSignInReward;

	public static class TaskItemBean {
		public int taskId;
		public int completeTimes;
		public String name;
		public String reward;
		public String remark;
		public int times;

		public int getTaskId() {
			return taskId;
		}

		public int getCompleteTimes() {
			return completeTimes;
		}

		public String getName() {
			return name;
		}

		public String getReward() {
			return reward;
		}

		public String getRemark() {
			return remark;
		}

		public int getTimes() {
			return times;
		}
	}
}
