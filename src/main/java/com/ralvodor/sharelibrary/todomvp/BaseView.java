package com.ralvodor.sharelibrary.todomvp;

/**
 * What every view of a contract is; T is the contract's presenter.
 */
public interface BaseView<T> {
}
