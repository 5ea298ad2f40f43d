package com.ralvodor.event;

public class ExitEvent {
}
