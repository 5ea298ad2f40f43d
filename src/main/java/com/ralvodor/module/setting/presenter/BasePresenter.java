/*
 * Base class for screen presenters: it holds the activity, its context and the application
 * context, plus one shared HTTP callback that passes non-empty responses to onSuccess2 and
 * failures to onFailure, which subclasses override and filter by request code. init is the entry
 * call: it hands the activity's intent to handleIntent and then calls onShow. It also reuses a
 * single confirm dialog and starts activities through IntentUtils.
 */
package com.ralvodor.module.setting.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;

public abstract class BasePresenter {

    protected Activity activity;

    protected Context context;
    protected Context appContext;

    protected HttpCallback callback;

    protected ConfirmDialog dialog;

    public BasePresenter(Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        // The context must be an Activity; any other context makes this cast throw.
        activity = (Activity) context;
        callback = new BaseHttpCallback();
    }

    public void handleIntent(Intent intent) {
    }

    public void onShow() {
    }

    protected void showDialog(DialogConfirmBean dialogConfirmBean) {
        // Nothing is shown while the activity is finishing, which avoids showing a dialog on a
        // closing window.
        if (activity == null || activity.isFinishing())
            return;

        // A single ConfirmDialog is created lazily and reused; only its data is swapped on each
        // call.
        if (dialog == null) {
            dialog = new ConfirmDialog(activity);
        }

        dialog.setData(dialogConfirmBean);
        dialog.show();
    }

    protected void openActivity(Class klass, Intent intent) {
        // An explicit intent wins; the class is used only when the intent is null, and nothing
        // happens when both are null.
        if (intent == null) {
            if (klass == null) {
                return;
            }
            intent = new Intent(context, klass);
        }
        IntentUtils.startActivity(activity, intent);
    }

    protected void startActivityForResult(@NonNull Intent intent, int requestCode) {
        IntentUtils.startActivityForResult(activity, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private class BaseHttpCallback extends HttpCallback {

        @Override
        public void onSuccess(int requestCode, String response) {
            // Empty responses are dropped, so subclasses never see them in onSuccess2.
            if (TextUtils.isEmpty(response)) {
                return;
            }

            onSuccess2(requestCode, response);
        }

        @Override
        public void onFailure(int requestCode, Throwable error) {
            BasePresenter.this.onFailure(requestCode, error);
        }
    }

    protected void onSuccess2(int requestCode, String response) {

    }

    protected void onFailure(int requestCode, Throwable error) {

    }

    public void init() {
        // handleIntent runs before onShow so that data read from the intent is available when the
        // screen first loads.
        handleIntent(activity.getIntent());
        onShow();
    }
}
