package com.ralvodor.event;

public class CloseAllEvent {
}
