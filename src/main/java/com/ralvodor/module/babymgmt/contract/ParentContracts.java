/*
 * Groups the parent screen's interfaces: the view shows a BabyParentBean or a failure, requests
 * carry add and update calls with an HttpCallback, and actions cover add, delete and failure.
 */
package com.ralvodor.module.babymgmt.contract;

import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.http.HttpCallback;

public class ParentContracts {

    public interface ParentView {

        void showContent(BabyParentBean bean);

        void showFailed();

    }

    public interface ParentRequestCallback {
        void onAddParent(boolean input, String role, String mobile, int len, HttpCallback httpCallback);

        void onUpdateParent(boolean delete, String parentid, String oppo, int babyid, HttpCallback httpCallback);

    }

    public interface ParentActionCallback{

        void addParent(String role, String mobile, int babyId);

        void deleteParent(String parentId, String parentName, int babyId);

        void onFailed();

    }
}
