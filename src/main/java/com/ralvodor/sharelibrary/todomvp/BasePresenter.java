package com.ralvodor.sharelibrary.todomvp;

/**
 * What every presenter of a contract (a screen's view and presenter interfaces) is.
 */
public interface BasePresenter {

	/** Sets the presenter up once its view is ready (reads the screen's input, loads the first data). */
	default void initialize() {
	}
}
