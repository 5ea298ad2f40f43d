package com.ralvodor.tracker.worker;

/** A page-tracking job that a screen runs each time it is shown. */
public interface TrackerTask extends Runnable {
}
