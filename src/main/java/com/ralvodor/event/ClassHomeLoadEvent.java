package com.ralvodor.event;

public class ClassHomeLoadEvent {
}
