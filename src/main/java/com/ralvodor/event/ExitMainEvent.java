package com.ralvodor.event;

public class ExitMainEvent {
}
