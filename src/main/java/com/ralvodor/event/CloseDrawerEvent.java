package com.ralvodor.event;

public class CloseDrawerEvent {
}
