package com.ralvodor.event;

public class ClassListChangedEvent {
}
