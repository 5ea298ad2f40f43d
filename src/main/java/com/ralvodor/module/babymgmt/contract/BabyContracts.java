/*
 * Groups the baby list's view, request and action interfaces: the view shows a BabyBean or a
 * failure, and the callbacks carry the add-baby input.
 */
package com.ralvodor.module.babymgmt.contract;

import com.ralvodor.bean.BabyBean;
import com.ralvodor.http.HttpCallback;

public class BabyContracts {

    public interface BabyView {

        void showList(BabyBean babyBean);

        void showFailed();

    }

    public interface BabyRequestCallback {
        void onBabyResult(boolean input, String role, String name, HttpCallback httpCallback);

    }

    public interface BabyActionCallback {

        void addBaby(String name, String role);

        void onFailed();

    }
}
