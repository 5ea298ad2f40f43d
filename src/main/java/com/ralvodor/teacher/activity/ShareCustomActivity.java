/*
 * Shows the user's non-graduated, shareable classes and sends content from the launching intent to
 * the chosen class's timeline. processBiz treats GlobalState.checkinClasses as a shared cache: it
 * fetches and fills the cache through loadClasses only when it is null or empty.
 * showShareableClasses then filters the cache by canShare and binds a ClassAdapter. Tapping a row
 * opens a confirm dialog whose ShareConfirmListener holds the chosen class id. Confirming calls
 * shareToClass, which reads the content and image from the intent's params map and passes them to
 * sendShare. ShareCallback finishes the activity on errcode 0 and hands any other code to
 * HttpErrorHandler.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareCustomActivity extends FrameBaseActivity {

    private ListView listView;

    /**
     * Rebuilt from the cache by showShareableClasses. It stays null while the cache is null, and
     * in that case no adapter is set.
     */
    private ArrayList<CheckinClassBean> shareableClasses;
    private View navBack;
    private TextView titleBarCenterText;

    private TextView tipText;
    /**
     * This listener and dialogConfirm are created on the first row tap and reused afterwards;
     * later taps only overwrite the message text and classId.
     */
    private ShareConfirmListener shareConfirmListener;
    private DialogConfirmBean dialogConfirm;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_left_cancel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_share_custom);
    }

    @Override
    protected void findViewById() {
        // navi_left_cancel is cast to TextView here but stored in a View field.
        navBack = (TextView) findViewById(R.id.navi_left_cancel);
        titleBarCenterText = (TextView) findViewById(R.id.title_bar_center_text);

        tipText = (TextView) findViewById(R.id.text_tip);
        listView = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void setListener() {
        navBack.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private AlertDialog dialog;

            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position,
                                    long id) {
                // getItemAtPosition returns the adapter's CheckinClassBean; a null item skips the
                // dialog and is only logged.
                CheckinClassBean item = ((CheckinClassBean) parent.getItemAtPosition(position));
                if (item != null) {
                    if (dialogConfirm == null) {
                        dialogConfirm = new DialogConfirmBean();
                        shareConfirmListener = new ShareConfirmListener();
                        dialogConfirm.mOnClickBtn = shareConfirmListener;
                    }
                    dialogConfirm.mContent = getString(R.string.share_confirm_sendto, item.classname);
                    // The listener holds a single classId, so the most recently tapped row decides
                    // what a confirm shares.
                    shareConfirmListener.classId = item.classid;
                    showDialogConfirm(dialogConfirm);
                }
                LogUtil.log("bean=" + item);
            }

        });
    }

    private HttpCallback shareCallback = new ShareCallback();

    @Override
    protected void processBiz() {
        navBack.setVisibility(View.VISIBLE);
        tipText.setText(R.string.multitype_shareclass_tip);
        titleBarCenterText.setText(R.string.shareto_class);

        // GlobalState.checkinClasses acts as a cache, and the server is queried only when it is
        // null or empty. An empty response, a non-zero errcode or a failure leaves the list
        // without an adapter; a failure also shows a toast.
        if (GlobalState.checkinClasses == null || GlobalState.checkinClasses.isEmpty()) {
            RequestParams requestParams = new RequestParams();
            // This background load runs with no progress indicator.
            requestParams.setShowProgress(false);
            HttpManager.getInstance().requestServer3Get(R.string.teacher_checkin_v2_list, requestParams, new HttpCallback() {
                @Override
                public void onSuccess(int actionId, String response) {
                    // An empty response returns without showing anything or setting an adapter.
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    KindergartenParseBean bean = GsonUtil.fromJson(response, KindergartenParseBean.class);
                    if (bean != null && bean.errcode == 0) {
                        loadClasses(bean);
                        showShareableClasses();
                    }
                }

                @Override
                public void onFailure(int actionId, Throwable error) {
                    ToastUtils.show(R.string.check_net_error);
                }
            });
        } else {
            showShareableClasses();
        }

    }

    /**
     * load classes
     */
    private void loadClasses(KindergartenParseBean bean) {
        // The existing list is cleared and reused rather than replaced, so any other reference to
        // the same list object sees the new contents.
        if (GlobalState.checkinClasses == null) {
            GlobalState.checkinClasses = new ArrayList<CheckinClassBean>();
        } else {
            GlobalState.checkinClasses.clear();
        }
        // Flattens kindergartens and their classes into one list, pairing each class with its
        // kindergarten in a CheckinClassBean and dropping graduated classes. For example, two
        // kindergartens with 3 and 2 classes, one of them graduated, give 4 entries.
        int classParent = bean.kindergartens.size();
        for (int i = 0; i < classParent; i++) {
            KindergartenParseBean.Kindergarten k = bean.kindergartens
                    .get(i);
            int classChild = k.classes.size();
            for (int j = 0; j < classChild; j++) {
                KindergartenParseBean.Class_ classItem = k.classes
                        .get(j);
                CheckinClassBean item = new CheckinClassBean(k, classItem);
                if (!classItem.isGraduate()) {
                    GlobalState.checkinClasses.add(item);
                }
            }
        }
    }

    private void showShareableClasses() {
        if (GlobalState.checkinClasses != null) {
            // filter shareable classes
            shareableClasses = new ArrayList<CheckinClassBean>();
            for (CheckinClassBean checkinClassBean : GlobalState.checkinClasses) {
                if (checkinClassBean.canShare()) {
                    shareableClasses.add(checkinClassBean);
                }
            }
        }
        if (shareableClasses != null) {
            // With exactly one shareable class, the share request is sent at once, with no
            // confirmation dialog and no Umeng event. The list is still bound, so the single row
            // stays visible until the reply finishes the activity.
            if(shareableClasses.size() == 1){
            	CheckinClassBean bean = shareableClasses.get(0);
            	if(bean != null){
            		shareToClass(bean.classid);
            	}
            }
            listView.setAdapter(new ClassAdapter(this, shareableClasses));
        }
        LogUtil.log("classes.size()=" + (shareableClasses != null ? shareableClasses.size() : 0));

    }

    private class ClassAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<CheckinClassBean> classes;

        public ClassAdapter(Context ctxt, ArrayList<CheckinClassBean> classes) {
            this.context = ctxt;
            this.classes = classes;
        }

        @Override
        public int getCount() {
            // Assumes a non-null list; showShareableClasses only ever passes a non-null one.
            return classes.size();
        }

        @Override
        public Object getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when there is none to recycle, and its TextView is kept
            // in the tag so later binds skip findViewById. Inflating with a null parent ignores
            // the item layout's root layout params.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_share_class_item,
                        null);
                ViewHolder holder = new ViewHolder();
                holder.classNameView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            CheckinClassBean bean = classes.get(position);
            if (bean != null) {
                holder.classNameView.setText(bean.classname);
            }
            return convertView;

        }

        private class ViewHolder {
            TextView classNameView;
        }
    }

    private class ShareConfirmListener extends DialogClickListener {

        /**
         * Set by the item click handler before the dialog is shown.
         */
        public String classId;

        @Override
        public void onButtonClick(View view, int button) {
            // 1: confirm button
            if (button == 1) {
                shareToClass(classId);
				// Event value 10 is recorded only for confirmed shares, not for the single-class
				// share sent from showShareableClasses.
				UmengEventTracker.getInstance().trackCommunityDetailShare(ShareCustomActivity.this, 10);
            }
        }

    }

    private void shareToClass(String classid) {
        // The MAP_PARAMS_KEY extra is cast unchecked to a HashMap, and its content and image
        // values to String; a missing map or a null classId skips the request and only logs.
        HashMap<String, Object> params = (HashMap<String, Object>) getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY);
        if (classid != null && params != null) {
            String content = (String) params.get(AppConstants.CONTENT_KEY);
            String image = (String) params.get(AppConstants.IMAGE_KEY);
            sendShare(classid, image, content);
        }
        LogUtil.log("classids=" + classid + "params=" + params);
    }

    /**
     * Sends the request as a GET with classids, image and text, and reports the outcome through
     * shareCallback; the true return does not depend on the outcome.
     */
    private boolean sendShare(String classids, String image, String text) {
        RequestParams params = new RequestParams();
        params.put("classids", classids);
        params.put("image", image);
        params.put("text", text);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_timeline_share, params, shareCallback);
        return true;
    }

    private class ShareCallback extends HttpCallback {
        @Override
        public void onSuccess(int reqId, String response) {
            if (reqId == R.string.teacher_timeline_share) {
                // A response that doesn't parse gives a null bean, and nothing happens: no toast
                // and no finish.
                BaseBean bean = GsonUtil.fromJson(response, BaseBean.class);
                if (bean != null) {
                    switch (bean.errcode) {
                        case 0:
                            ToastUtils.showToast(getString(R.string.share_success));
                            finish();
                            break;
                        default:
                            // On a non-zero errcode the error goes to HttpErrorHandler with the
                            // application context, and the activity stays open so another class
                            // can be picked.
                            HttpErrorHandler.handleError(getApplication(), bean.errcode, bean.errmsg);
                            break;
                    }

                }
            }
        }
    }

    @Override
    public void refresh(Object... params) {

    }

}
