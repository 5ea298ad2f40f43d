package com.ralvodor.event;

public class PublishedEvent {
}
