package com.ralvodor.event;

public class FriendShipApplySuccessMessageEvent {
}
