package com.ralvodor.event;

public class RefreshClassChatEvent {
}
