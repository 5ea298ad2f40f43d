package com.ralvodor.event;

public class ClientRestartEvent {
}
