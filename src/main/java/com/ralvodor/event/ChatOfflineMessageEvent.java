package com.ralvodor.event;

public class ChatOfflineMessageEvent {
}
