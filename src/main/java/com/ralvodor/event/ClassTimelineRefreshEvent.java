package com.ralvodor.event;

public class ClassTimelineRefreshEvent {
}
