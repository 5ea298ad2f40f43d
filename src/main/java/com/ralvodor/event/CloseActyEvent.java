package com.ralvodor.event;

public class CloseActyEvent {
}
