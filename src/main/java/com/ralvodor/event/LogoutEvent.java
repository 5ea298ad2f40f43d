package com.ralvodor.event;

public class LogoutEvent {
}
