package com.ralvodor.event;

public class MineTabSelectedEvent {
}
