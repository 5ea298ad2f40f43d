package com.ralvodor.event;

public class DeleteFriendMessageEvent {
}
