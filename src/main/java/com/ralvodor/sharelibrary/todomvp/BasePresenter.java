package com.ralvodor.sharelibrary.todomvp;

/**
 * What every presenter of a contract (a screen's view and presenter interfaces) is.
 */
public interface BasePresenter {
}
