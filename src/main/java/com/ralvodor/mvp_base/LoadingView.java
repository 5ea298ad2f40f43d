/*
 * Methods to show or stop a loading state and to set a retry view.
 */
package com.ralvodor.mvp_base;

public interface LoadingView {
    void stopLoadingView();

    void showLoadingView();

    void setReTryView();
}
