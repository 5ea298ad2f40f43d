package com.ralvodor.event;

public class CloseLoginEvent {
}
