/*
 * Lets a teacher post a shared link to one or more classes as a timeline entry, using the title,
 * text and cover image passed in through an intent map. processBiz reads the map, shows the cover
 * and title, then calls loadClasses. loadClasses fills the shared GlobalState.checkinClasses cache
 * from the server only when it is empty, then narrows it to shareableClasses. Tapping the class
 * row opens SimpleCheckActivity with those classes, and onActivityResult turns its reply into
 * selectedClass, whose classid may hold several comma-joined ids. The send button calls
 * shareToClasses, and ShareResultCallback closes the page when the server answers with errcode 0.
 */
package com.ralvodor.module.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.lantemex.ImageLoadHelper;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.activity.SimpleCheckActivity;
import com.ralvodor.view.Custom.CusRelativeLayoutOnlyTitle;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.wallet.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ShareToClassActivity extends FrameBaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the class picker's reply.
     */
    private static final int REQUEST_CODE_SELECT_CLASS = 666;
    private CusRelativeLayoutOnlyTitle titleBar;
    private EditText contentEdit;
    private RelativeLayout coverLayout;
    private ImageView coverImage;
    private RelativeLayout selectedClassLayout;
    private TextView selectedClassText;
    private TextView titleText;

    /**
     * Starts as an empty bean with no classid, so pressing send before choosing a class shows the
     * tip instead of sending. After a pick, classid holds one id or several ids joined by commas.
     */
    private CheckinClassBean selectedClass = new CheckinClassBean();
    /**
     * Subset of GlobalState.checkinClasses whose canShare() is true. It stays null until
     * filterShareableClasses runs, and the class row ignores taps while it is null or empty.
     */
    private ArrayList<CheckinClassBean> shareableClasses;
    /**
     * Drawable used as both the placeholder and the error image when the cover URL is loaded.
     */
    private int defaultCover = R.drawable.timeline_link_icon;

    private String shareTitle;
    private String shareText;
    private String coverUrl;

    /**
     * Map taken from the launching intent; its title, content and image entries become shareTitle,
     * shareText and coverUrl.
     */
    private HashMap<String, String> extras;
    /**
     * One callback instance is reused for every send request.
     */
    private HttpCallback shareCallback = new ShareResultCallback();

    @Override
    protected void loadLayout() {
        setContentView(com.ralvodor.teacher.R.layout.activity_share_to_class);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(com.ralvodor.teacher.R.id.rel_parent);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        coverLayout = (RelativeLayout) findViewById(com.ralvodor.teacher.R.id.rel_cover);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        selectedClassLayout = (RelativeLayout) findViewById(com.ralvodor.teacher.R.id.rel_selected_class);
        selectedClassText = (TextView) findViewById(com.ralvodor.teacher.R.id.tv_selected_class);
        titleText = (TextView) findViewById(R.id.tv_title);

        titleBar.titleText.setText("动态");
        titleBar.backText.setText("取消");
        titleBar.backButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setVisibility(View.GONE);
        titleBar.rightMostButton.setText("发送");
        titleBar.rightMostButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        // Back, send and the class row all route to this activity's onClick, which switches on the
        // view id.
        titleBar.backButton.setOnClickListener(this);
        titleBar.rightMostButton.setOnClickListener(this);
        selectedClassLayout.setOnClickListener(this);
    }

    /**
     * Uses the shared class cache when it already has entries; otherwise it fetches the checkin
     * class list uncached and rebuilds the cache before filtering. Both paths end in
     * filterShareableClasses, but on the network path this happens later, so shareableClasses can
     * still be null when the user first taps the class row.
     */
    private void loadClasses() {
        if (GlobalState.checkinClasses == null || GlobalState.checkinClasses.isEmpty()) {
            RequestParams params = new RequestParams();
            params.setCache(false);
            HttpManager.getInstance().requestServer3Get(com.ralvodor.teacher.R.string.teacher_checkin_v2_list, params, new HttpCallback() {
                @Override
                public void onSuccess(int biz, String body) {
                    // An empty body or a non-zero errcode leaves both the cache and
                    // shareableClasses untouched.
                    if (TextUtils.isEmpty(body)) {
                        return;
                    }
                    KindergartenParseBean bean = GsonUtil.fromJson(body, KindergartenParseBean.class);
                    if (bean != null && bean.errcode == 0) {
                        cacheClasses(bean);
                        filterShareableClasses();
                    }
                }

                @Override
                public void onFailure(int biz, Throwable t) {

                }
            });
        } else {
            filterShareableClasses();
        }
    }

    /**
     * Rebuilds GlobalState.checkinClasses in place, clearing an existing list rather than
     * replacing it. It flattens every class of every kindergarten into CheckinClassBean entries
     * and drops graduated classes. Example: two kindergartens with 3 and 2 classes, one of them
     * graduated, give 4 entries.
     */
    private void cacheClasses(KindergartenParseBean bean) {
        if (GlobalState.checkinClasses == null) {
            GlobalState.checkinClasses = new ArrayList<CheckinClassBean>();
        } else {
            GlobalState.checkinClasses.clear();
        }

        int size = bean.kindergartens.size();
        for (int i = 0; i < size; i++) {
            KindergartenParseBean.Kindergarten kindergarten = bean.kindergartens.get(i);
            int classes = kindergarten.classes.size();

            for (int c = 0; c < classes; c++) {
                KindergartenParseBean.Class_ class_ = kindergarten.classes.get(c);
                CheckinClassBean checkinClassBean = new CheckinClassBean(kindergarten, class_);
                if (!class_.isGraduate()) {
                    GlobalState.checkinClasses.add(checkinClassBean);
                }
            }
        }
    }

    /**
     * Recreates shareableClasses on each call from the shared cache, keeping only entries whose
     * canShare() is true. If the cache is null, the previous list is kept.
     */
    private void filterShareableClasses() {
        if (GlobalState.checkinClasses != null) {
            shareableClasses = new ArrayList<>();
            for (CheckinClassBean classBean : GlobalState.checkinClasses) {
                if (classBean.canShare()) {
                    shareableClasses.add(classBean);
                }
            }
        }
    }

    @Override
    protected void processBiz() {
        extras = (HashMap<String, String>) getIntent().getSerializableExtra(AppConstants.MAP_PARAMS_KEY);
        shareTitle = extras.get(AppConstants.TITLE_PARAM_KEY);
        shareText = extras.get(AppConstants.CONTENT_KEY);
        coverUrl = extras.get(AppConstants.IMAGE_KEY);

        // Placeholder and error image are both defaultCover, so a missing or failing coverUrl
        // still shows the link icon.
        ImageLoadHelper.loadWithResources(this, defaultCover, defaultCover, coverUrl, coverImage);
        // shareTitle is only displayed here; the text sent to the server is shareText, as passed
        // in onClick.
        titleText.setText(shareTitle);

        // Class loading starts only after the map has been read, and on the network path it may
        // finish after the screen is already shown.
        loadClasses();
    }

    /**
     * A null bean is ignored. classname may be a comma-joined list when several classes were
     * picked.
     */
    private void showSelectedClass(CheckinClassBean classBean) {
        if (classBean == null) {
            return;
        }
        selectedClassText.setText(classBean.classname);
    }

    /**
     * Sends the share as a GET to the timeline share endpoint. Nothing is sent when classids is
     * null or the text is empty. classids and text are always present, while image and
     * extraContent are added only when non-empty. The response goes to shareCallback, which also
     * checks the request resource id.
     */
    private void shareToClasses(String classids, String share_title, String share_image, String share_desc) {
        if (classids == null || TextUtils.isEmpty(share_title)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.setCache(false);
        params.put("classids", classids);
        if (!TextUtils.isEmpty(share_image)) {
            params.put("image", share_image);
        }
        params.put("text", share_title);
        if (!TextUtils.isEmpty(share_desc)) {
            params.put("extraContent", share_desc);
        }
        HttpManager.getInstance().requestServer3Get(com.ralvodor.teacher.R.string.teacher_timeline_share, params, shareCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ralvodor.teacher.R.id.btn_back:
                finish();
                break;
            case R.id.btn_right_most:
                // The initial empty bean, or any blank class id, shows a tip instead of sending.
                if ((selectedClass == null || ClickGuard.isBlank(selectedClass.classid))) {
                    ToastUtils.show(R.string.bm_share_select_class_tip);
                } else {
                    // Argument order maps shareText to the request text, coverUrl to the image and
                    // the typed note to extraContent.
                    shareToClasses(selectedClass.classid, shareText, coverUrl, contentEdit.getText().toString());
                }
                break;
            case com.ralvodor.teacher.R.id.rel_selected_class:
                // Builds one picker entry per shareable class and pre-checks those whose id
                // appears in the current comma-joined selection. With selectedClass.classid
                // "12,34", classes 12 and 34 start checked and 56 does not. Exact matching on the
                // split pieces keeps "1" from matching "12".
                if (!ClickGuard.isEmpty(shareableClasses)) {
                    ArrayList<SimpleCheckActivity.SimpleCheckBean> beans = new ArrayList<>();
                    for (int i = 0; i < shareableClasses.size(); i++) {
                        CheckinClassBean classBean = shareableClasses.get(i);
                        SimpleCheckActivity.SimpleCheckBean simpleCheckBean = new SimpleCheckActivity.SimpleCheckBean();
                        simpleCheckBean.id = classBean.classid;
                        simpleCheckBean.name = classBean.classname;
                        simpleCheckBean.check = selectedClass != null && !TextUtils.isEmpty(selectedClass.classid) && Arrays.asList(selectedClass.classid.split(",")).contains(simpleCheckBean.id);
                        beans.add(simpleCheckBean);
                    }
                    // Opens the picker in multiple mode; its reply arrives in onActivityResult
                    // under REQUEST_CODE_SELECT_CLASS.
                    SimpleCheckActivity.startActivityForResult(this, "选择班级", SimpleCheckActivity.TYPE.multiple, beans, REQUEST_CODE_SELECT_CLASS, true);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Replies with other request codes, and cancelled replies, leave selectedClass unchanged.
        if (requestCode == REQUEST_CODE_SELECT_CLASS && resultCode == Activity.RESULT_OK) {
            Serializable result = data.getSerializableExtra("INTENT_BEEN");
            // The picker may return either a single bean or a list. Both branches replace
            // selectedClass with a fresh bean rather than editing the old one.
            if (result instanceof SimpleCheckActivity.SimpleCheckBean) {
                SimpleCheckActivity.SimpleCheckBean checkBean = (SimpleCheckActivity.SimpleCheckBean) result;
                selectedClass = new CheckinClassBean();
                selectedClass.classid = checkBean.id;
                selectedClass.classname = checkBean.name;
                showSelectedClass(selectedClass);
            } else {
                // Joins ids and names with commas in the picker's order, putting a separator only
                // between items. Ids "12","34" with names "A","B" give classid "12,34" and
                // classname "A,B"; an empty list gives empty strings.
                ArrayList<SimpleCheckActivity.SimpleCheckBean> been = (ArrayList<SimpleCheckActivity.SimpleCheckBean>) result;
                StringBuilder ids = new StringBuilder();
                StringBuilder names = new StringBuilder();
                for (int i = 0; i < been.size(); i++) {
                    SimpleCheckActivity.SimpleCheckBean checkBean = been.get(i);
                    if (i > 0) {
                        ids.append(",");
                        names.append(",");
                    }
                    ids.append(checkBean.id);
                    names.append(checkBean.name);
                }

                selectedClass = new CheckinClassBean();
                selectedClass.classid = ids.toString();
                selectedClass.classname = names.toString();

                showSelectedClass(selectedClass);
            }
        }
    }

    /**
     * Acts only on responses whose biz equals the share request id. On errcode 0 it shows the
     * success toast and finishes the page. On any other code it passes errcode and errmsg to
     * HttpErrorHandler, and a body that parses to null does nothing.
     */
    private class ShareResultCallback extends HttpCallback {
        @Override
        public void onSuccess(int biz, String body) {
            if (biz == com.ralvodor.teacher.R.string.teacher_timeline_share) {
                BaseBean response = GsonUtil.fromJson(body, BaseBean.class);
                if (response != null) {
                    if (response.errcode == 0) {
                        ToastUtils.showSuccess(getString(R.string.share_success));
                        finish();
                    } else {
                        HttpErrorHandler.handleError(getApplication(), response.errcode, response.errmsg);
                    }
                }
            }
        }
    }

    @Override
    public void refresh(Object... params) {
    }
}
