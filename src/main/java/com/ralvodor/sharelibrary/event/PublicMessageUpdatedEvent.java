package com.ralvodor.sharelibrary.event;

public class PublicMessageUpdatedEvent {
}
