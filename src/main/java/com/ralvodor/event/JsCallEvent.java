package com.ralvodor.event;

public class JsCallEvent {
	public String methodName;

	public JsCallEvent() {
	}

	public JsCallEvent(String arg0) {
	}

	public String getMethodName() {
		return methodName;
	}
}
