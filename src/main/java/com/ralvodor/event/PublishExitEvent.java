package com.ralvodor.event;

public class PublishExitEvent {
}
