package com.ralvodor.mvp_base;

/**
 * Base of the presenters of the MVP screens (BaseMvpActivity): holds the attached view, which is
 * null before attachView and after detachView, so a late answer finds no view to update.
 */
public abstract class BasePresenter<V> {

	protected V view;

	public void attachView(V view) {
		this.view = view;
	}

	public void detachView() {
		this.view = null;
	}
}
