package com.ralvodor.sharelibrary.base;

/**
 * A ResultCallback for one result (a picture, its uploaded URL, a loaded bean…); override the
 * report you need.
 */
public abstract class BitmapCallback<T> implements ResultCallback<T> {
}
