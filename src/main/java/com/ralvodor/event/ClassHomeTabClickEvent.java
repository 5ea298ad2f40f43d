package com.ralvodor.event;

public class ClassHomeTabClickEvent {
}
