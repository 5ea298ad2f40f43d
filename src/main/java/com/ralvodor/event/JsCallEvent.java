package com.ralvodor.event;

/**
 * Asks the web page to run the JavaScript function methodName.
 */
public class JsCallEvent {
	public String methodName;

	public JsCallEvent(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodName() {
		return methodName;
	}
}
