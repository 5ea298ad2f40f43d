package com.ralvodor.module.habit.model.bean;

public class HabitListRefreshEvent {
}
