package com.ralvodor.event;

public class RefreshClassChatListEvent {
}
