package com.ralvodor.event;

public class PublishUpdateEvent {
}
