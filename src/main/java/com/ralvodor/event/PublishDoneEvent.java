package com.ralvodor.event;

public class PublishDoneEvent {
}
