package com.ralvodor.event;

public class BabyMemoryChangedEvent {
}
