package com.ralvodor.event;

public class CloseEvent {
}
