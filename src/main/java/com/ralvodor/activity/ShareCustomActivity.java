/*
 * Shows the classes the user may share to and posts share content to the chosen one. processBiz
 * keeps only the classes in ClassData.checkinClasses whose canShare() is true. If exactly one is
 * left it shares at once; otherwise it fills the list. Tapping a row opens a one-button confirm
 * dialog, whose button runs ShareOptionHandler and then shareToClasses. shareToClasses reads the
 * image and text from the launching intent, and sendShare issues the request. ShareRequestCallback
 * shows a toast and closes the activity on errcode 0. Most methods first check their class's
 * static $blinject and, if it is set, hand the call to it instead of running their body.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.data.ClassData;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareCustomActivity extends FrameBaseActivity {

    /**
     * When non-null, each method that checks it passes its signature string and arguments to this
     * object and returns its result, skipping the method's own body; being static, one value
     * covers every instance of this activity.
     */
    public static volatile BLRalvoDorInject $blinject;
    private View cancelView; // 取消,左上角
    private TextView titleView; // 标题栏
    private TextView tipView; // 分享到班级列表提示
    private ListView listView; // 分享到班级列表
    /**
     * Created once per activity and shared by every share request, so all responses arrive in
     * ShareRequestCallback.onSuccess.
     */
    private com.ralvodor.http.ResponseListener shareCallback = new ShareRequestCallback(); // 分享结果回调
    /**
     * Stays null when ClassData.checkinClasses is null; otherwise holds only the classes whose
     * canShare() is true, in their original order, and list positions index into it.
     */
    private ArrayList<CheckinClassBean> shareableClasses; // 可分享的班级列表
    /**
     * Non-null only while a confirm dialog exists; the dismiss listener resets it so the next row
     * tap builds a fresh one.
     */
    private ConfirmDialog menu;
    private ShareOptionHandler optionHandler;

    @Override
    public void onClick(View v) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }
        // Only the top-left cancel view is handled; it closes the activity without sharing.
        switch (v.getId()) {
            case R.id.navi_left_cancel:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void loadLayout() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("loadLayout.()V", this);
            return;
        }
        setContentView(R.layout.activity_share_custom);
    }

    @Override
    public void findViewById() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("findViewById.()V", this);
            return;
        }
        // The cast requires the cancel view in the layout to be a TextView even though the field
        // is a plain View.
        cancelView = (TextView) this.findViewById(R.id.navi_left_cancel);
        titleView = (TextView) this.findViewById(R.id.title_bar_center_text);
        tipView = (TextView) this.findViewById(R.id.text_tip);
        listView = (ListView) this.findViewById(R.id.list);
    }

    @Override
    public void setListener() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("setListener.()V", this);
            return;
        }
        // Needs findViewById to have run first, otherwise cancelView and listView are null here.
        cancelView.setOnClickListener(this);
        listView.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    public void processBiz() {
        if (null != $blinject) {
            $blinject.ralvodor$inject("processBiz.()V", this);
            return;
        }
        cancelView.setVisibility(View.VISIBLE);
        tipView.setText(R.string.multitype_shareclass_tip);
        titleView.setText(R.string.shareto_class);
        // 获取分享班级
        if (ClassData.checkinClasses != null) {
            // A fresh list is built on each call; for example, three check-in classes of which two
            // can share give a two-row list.
            shareableClasses = new ArrayList<CheckinClassBean>();
            for (CheckinClassBean bean : ClassData.checkinClasses) {
                if (bean.canShare()) {
                    shareableClasses.add(bean);
                }
            }
        }

        if (shareableClasses != null) {
            //只有一个班,直接发送分享
            if (shareableClasses.size() == 1) {
                // With exactly one shareable class the request is sent at once with no confirm
                // dialog; the adapter is still set below, so the single row stays visible until a
                // successful response finishes the activity.
                CheckinClassBean classBean = shareableClasses.get(0);
                if (classBean != null) {
                    shareToClasses(classBean.classid);
                }

            }
            // An empty filtered list still gets an adapter and shows no rows; when checkinClasses
            // was null no adapter is set at all.
            listView.setAdapter(new ClassListAdapter(this, shareableClasses));
        }
        // A null list is logged as size 0.
        LogUtil.debug("classes.size()=" + (shareableClasses == null ? 0 : shareableClasses.size()));
    }

    @Override
    public void refresh(Object... param) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, param);
            return;
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        public static volatile BLRalvoDorInject $blinject;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("onItemClick.(Landroid/widget/AdapterView;Landroid/view/View;IJ)V", this, parent, view, position, id);
                return;
            }
            // The adapter is built over this same list, so the tapped position indexes the
            // filtered classes.
            final CheckinClassBean bean = shareableClasses.get(position);

            // If a dialog already exists, no new one is built and the existing one is simply shown
            // again.
            if (bean != null && menu == null) {
                //  展示分享确认菜单
                optionHandler = new ShareOptionHandler();
                // Only the tapped class's id is stored, so each confirmation shares to that one
                // class.
                optionHandler.classIds = bean.classid;
                menu = ConfirmDialog.constructOneButtonStyle(ShareCustomActivity.this, bean.classname, getString(R.string.share), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Option 1 is the only value ShareOptionHandler acts on, so the dialog's
                        // single button triggers the share.
                        optionHandler.onOptionClick(null, 1);
                    }
                });
                menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public static volatile BLRalvoDorInject $blinject;

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (null != $blinject) {
                            $blinject.ralvodor$inject("onDismiss.(Landroid/content/DialogInterface;)V", this, dialog);
                            return;
                        }
                        // Clearing the field on any dismissal lets the next tap build a dialog for
                        // whichever row is chosen.
                        menu = null;
                    }
                });
            }
            if (menu != null) {
                menu.show();
            }
        }

    }

    class ShareOptionHandler extends DialogClickListener {

        public static volatile BLRalvoDorInject $blinject;

        /**
         * Set by the item listener before the dialog is shown, and read when the option is
         * clicked.
         */
        public String classIds;

        @Override
        public void onOptionClick(View view, int option) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("a.(Landroid/view/View;I)V", this, view, new Integer(option));
                return;
            }
            // Options other than 1 are ignored.
            switch (option) {
                case 1:  // 分享
                    shareToClasses(classIds);
                    // The event is tracked even when shareToClasses sends nothing because the
                    // intent extras are missing.
                    ActionTracker.getInstance().trackEvent(ShareCustomActivity.this, 10);
                    break;
            }

        }

    }

    /**
     * Rows reuse recycled views through a ViewHolder kept as the view tag, so the child lookup
     * runs once per inflated row.
     */
    private class ClassListAdapter extends BaseAdapter {
        public static volatile BLRalvoDorInject $blinject;
        private ArrayList<CheckinClassBean> classes;
        private Context context;

        public ClassListAdapter(Context context, ArrayList<CheckinClassBean> classes) {
            this.context = context;
            this.classes = classes;
        }

        @Override
        public int getCount() {
            if (null != $blinject) {
                return ((Number) $blinject.ralvodor$inject("getCount.()I", this)).intValue();
            }
            return classes.size();
        }

        @Override
        public Object getItem(int position) {
            if (null != $blinject) {
                return $blinject.ralvodor$inject("getItem.(I)Ljava/lang/Object;", this, new Integer(position));
            }
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (null != $blinject) {
                return ((Number) $blinject.ralvodor$inject("getItemId.(I)J", this, new Integer(position))).longValue();
            }
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null != $blinject) {
                return (View) $blinject.ralvodor$inject("getView.(ILandroid/view/View;Landroid/view/ViewGroup;)Landroid/view/View;", this, new Integer(position), convertView, parent);
            }
            if (convertView == null) {
                // Inflated with a null parent, so the list does not apply the item layout's root
                // layout params.
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_share_class_item, null);
                ViewHolder holder = new ViewHolder();
                holder.classNameView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            }
            // Reached for both new and recycled views; the tag is set whenever a view is first
            // inflated above.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            CheckinClassBean bean = classes.get(position);
            // A null bean leaves a recycled row showing its previous text.
            if (bean != null) {
                holder.classNameView.setText(bean.classname);
            }

            return convertView;

        }

        private class ViewHolder {
            public static volatile BLRalvoDorInject $blinject;
            public TextView classNameView;
        }

    }

    private class ShareRequestCallback extends HttpCallback {
        public static volatile BLRalvoDorInject $blinject;

        @Override
        public void onSuccess(int requestCode, String response) {
            if (null != $blinject) {
                $blinject.ralvodor$inject("a.(ILjava/lang/String;)V", this, new Integer(requestCode), response);
                return;
            }
            // The request code is the string resource id passed by sendShare, so only responses to
            // the share request are handled.
            switch (requestCode) {
                case R.string.teacher_timeline_share:
                    BaseBean resp = JsonUtils.fromJson(response, BaseBean.class);
                    // An unparsable response yields null and is ignored without any message.
                    if (resp != null) {
                        if (resp.errcode == 0) {
                            ToastUtils.showToast(ShareCustomActivity.this.getBaseContext(), ShareCustomActivity.this.getString(R.string.share_success));
                            // Closing only on errcode 0 leaves the activity open for another try
                            // after an error.
                            ShareCustomActivity.this.finish();
                        } else {
                            HttpErrorHandler.handleError(ShareCustomActivity.this.getApplication(), resp.errcode, resp.errmsg);
                        }
                    }
                    break;
            }

        }
    }

    private void shareToClasses(String classids) {
        if (null != $blinject) {
            $blinject.ralvodor$inject("a.(Ljava/lang/String;)V", this, classids);
            return;
        }
        // The image and text come from a serializable map put in the launching intent under
        // EXTRA_SHARE_PARAMS; the cast assumes String keys and values.
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra(IntentKeys.EXTRA_SHARE_PARAMS);

        // Without class ids or the map no request is made, but the values are still logged.
        if (classids != null && params != null) {
            sendShare(classids, params.get(IntentKeys.KEY_SHARE_IMAGE), params.get(IntentKeys.KEY_SHARE_TEXT));
        }
        LogUtil.debug("classids=" + classids + "params=" + params);

    }

    private boolean sendShare(String classids, String image, String text) {
        if (null != $blinject) {
            return (Boolean) $blinject.ralvodor$inject("a.(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", this, classids, image, text);
        }

        // Image and text may be null when the map lacks those keys; they are put as they are.
        RequestParams mParams = new RequestParams();
        mParams.put("classids", classids);
        mParams.put("image", image);
        mParams.put("text", text);

        // The string resource id serves as the request code, matching the switch in
        // ShareRequestCallback.
        RequestManager.getInstance().request(R.string.teacher_timeline_share, mParams, shareCallback);
        return true;
    }

}
