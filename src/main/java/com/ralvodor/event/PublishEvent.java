package com.ralvodor.event;

public class PublishEvent {
}
