package com.ralvodor.event;

public class ExitChatEvent {
}
