package com.ralvodor.event;

public class PointExchangedEvent {
}
