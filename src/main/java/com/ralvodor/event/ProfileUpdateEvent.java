package com.ralvodor.event;

public class ProfileUpdateEvent {
}
