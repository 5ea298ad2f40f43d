package com.ralvodor.event;

public class AppForegroundEvent {
}
