package com.ralvodor.event;

public class ViewUpdateEvent {
}
