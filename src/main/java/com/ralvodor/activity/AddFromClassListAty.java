/*
 * Shows a class's parent contacts in a pull-to-refresh list and lets the user pick contacts and
 * send one delete request for all of them. processBiz reads the intent extras, builds the adapter
 * and sends the first parents request. The single ParentsCallback handles both the list and the
 * delete responses, telling them apart by the request's string resource id. bindParents sorts the
 * returned contacts and splits them into a groupid "1" list and a list of all others, which the
 * delete and exit paths later join back together. Every method first checks the static $blinject
 * hook and passes its arguments to the hook when one is set; the static accessors give the
 * callback and the listener objects the same check.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.teacher.adapter.ContactListAdapter;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ContactsBeanV2;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.config.IntentKeys;
import com.ralvodor.event.CloseEvent;
import com.ralvodor.event.ContactDeleteEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.parseBean.ClassParentsParseBean;
import com.ralvodor.scroll.FloatDividerScrollListener;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.TitleBarUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.view.dialog.ListDialog;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.data.prefs.SharedPrefs;

public class AddFromClassListAty extends FrameBaseActivity {
    // Hotfix hook: when set, every method call is routed to the patch instead.
    public static volatile BLRalvoDorInject $blinject;

    /**
     * Returns the bean that processBiz read from the "classCheckin" extra, so this is null before
     * processBiz runs or when the extra is absent.
     */
    public CheckinClassBean getCheckinClass() {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (CheckinClassBean)inject.ralvodor$inject("a.()Lcom/ralvodor/bean/CheckinClassBean;", new Object[]{this}) : this.checkinClass;
    }

    /**
     * One instance, created in the constructor, serves every request this screen sends. The method
     * argument is the string resource id that was passed to RequestManager.send. Outer state is
     * reached through the static accessors, so those reads also go through the outer class's hook
     * check.
     */
    class ParentsCallback extends HttpCallback {
        /**
         * Separate from the outer hook: onSuccess and onFailure check only this field, while the
         * accessors they call check the outer one.
         */
        public static volatile BLRalvoDorInject $blinject;

        private ParentsCallback() {
        }

        @Override
        public void onSuccess(int method, String result) {
            BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.ParentsCallback.$blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/String;)V", new Object[]{this, new Integer(method), result});
            } else {
                ErrorBean basePraser;
                // There is no default branch, so a response for any other id is ignored. A body
                // that parses to null is also ignored, and in that case the loading image and the
                // refresh indicator are left as they are.
                switch(method) {
                    case R.string.teacher_kindergarten_parents_delete:
                        basePraser = JsonUtils.fromJson(result, ErrorBean.class);
                        if (basePraser != null) {
                            // An errcode of 0 marks success; any other value goes to the shared
                            // error handler.
                            if (basePraser.errcode == 0) {
                                Toast.makeText(AddFromClassListAty.this.getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                                // Reloads with the silence flag set to false, while the error
                                // paths below reload with true. The reload replaces the lists that
                                // the right-button handler trimmed before it sent the request.
                                AddFromClassListAty.requestParentsFor(AddFromClassListAty.this, false);
                            } else {
                                HttpErrorHandler.handleErrorBean(AddFromClassListAty.this.getApplicationContext(), basePraser);
                                // Clearing the selection, leaving delete mode and then syncing the
                                // adapter from the flag must happen before the reload. This keeps
                                // the adapter's delete state in line with deleteMode while the
                                // list is fetched again.
                                AddFromClassListAty.getSelectedParents(AddFromClassListAty.this).clear();
                                AddFromClassListAty.setDeleteMode(AddFromClassListAty.this, false);
                                AddFromClassListAty.getAdapter(AddFromClassListAty.this).setDeleteEnabled(AddFromClassListAty.isDeleteMode(AddFromClassListAty.this));
                                AddFromClassListAty.requestParentsFor(AddFromClassListAty.this, true);
                            }
                        }
                        break;
                    case R.string.teacher_checkin_class_parents:
                        ClassParentsParseBean parse = JsonUtils.fromJson(result, ClassParentsParseBean.class);
                        if (parse != null) {
                            if (parse.errcode == 0) {
                                // The loading image is hidden once a parents response has been
                                // parsed, whether it is valid or carries an error code.
                                ViewUtils.showLoading(AddFromClassListAty.getLoadingImage(AddFromClassListAty.this), false);
                                // Goes through the static wrapper so that the outer hook is
                                // checked. bindParents itself stops the refresh indicators.
                                AddFromClassListAty.bindParentsFor(AddFromClassListAty.this, parse);
                            } else {
                                HttpErrorHandler.handleError(AddFromClassListAty.this.getApplicationContext(), parse.errcode, parse.errmsg);
                                ViewUtils.showLoading(AddFromClassListAty.getLoadingImage(AddFromClassListAty.this), false);
                                // Stopping the refresh here keeps a pull-to-refresh gesture from
                                // spinning forever on a server-side error.
                                AddFromClassListAty.this.finishRefresh();
                            }
                        }
                }
            }

        }

        @Override
        public void onFailure(int method, Throwable result) {
            BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.ParentsCallback.$blinject;
            if (inject != null) {
                inject.ralvodor$inject("a.(ILjava/lang/Throwable;)V", new Object[]{this, new Integer(method), result});
            } else {
                switch(method) {
                    case R.string.teacher_kindergarten_parents_delete:
                        Toast.makeText(AddFromClassListAty.this.getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                        // The same reset as a rejected delete: drop the selection, leave delete
                        // mode, sync the adapter and reload silently.
                        AddFromClassListAty.getSelectedParents(AddFromClassListAty.this).clear();
                        AddFromClassListAty.setDeleteMode(AddFromClassListAty.this, false);
                        AddFromClassListAty.getAdapter(AddFromClassListAty.this).setDeleteEnabled(AddFromClassListAty.isDeleteMode(AddFromClassListAty.this));
                        AddFromClassListAty.requestParentsFor(AddFromClassListAty.this, true);
                        break;
                    case R.string.teacher_checkin_class_parents:
                        ViewUtils.showLoading(AddFromClassListAty.getLoadingImage(AddFromClassListAty.this), false);
                        // Shows the load-fail view in place of the list and attaches a fresh
                        // RetryListener bound to this activity.
                        ViewUtils.showLoadFail(AddFromClassListAty.getAdapter(AddFromClassListAty.this), AddFromClassListAty.getLoadFailView(AddFromClassListAty.this), new RetryListener(AddFromClassListAty.this));
                        AddFromClassListAty.this.finishRefresh();
                        break;
                    default:
                }
            }

        }
    }

    private String checkinId;
    private String kindergartenId;
    private View loadFailView;
    /**
     * A shallow copy (ArrayList.clone) of the sorted list, taken in bindParents. It shares contact
     * objects with parents, but later clear and addAll calls on parents do not change it.
     */
    private ArrayList<ContactsBeanV2> originalParents;
    /**
     * Contacts whose groupid equals "1". They are filled in bindParents in sorted order.
     */
    private ArrayList<ContactsBeanV2> groupOneParents;
    /**
     * Every contact not in groupOneParents, including those with a null groupid. The right-button
     * handler removes selected contacts from this list before the server replies.
     */
    private ArrayList<ContactsBeanV2> otherParents;
    private android.widget.ImageView loadingImage;
    /**
     * True while the list is in delete mode. The back paths use it to decide between exitEditMode
     * and finishing.
     */
    private boolean deleteMode;
    private Button commitButton;
    private TextView titleText;
    private Button rightButton;
    /**
     * The list given to the adapter in processBiz. bindParents and the delete-mode exit paths
     * clear and refill this same object rather than assign a new one.
     */
    private ArrayList<ContactsBeanV2> parents;
    private android.view.View naviLeftButton;
    /**
     * Filled by ContactDeleteEvent. When it is non-empty, the right button sends a delete, and
     * leaving delete mode asks for confirmation first.
     */
    private List<ContactsBeanV2> selectedParents;
    private com.ralvodor.sharelibrary.view.RefreshListView contactList;
    private ListDialog actionDialog;
    private TextView backText;
    private CheckinClassBean checkinClass;
    private DialogConfirmBean confirmDialog;
    private ContactListAdapter adapter;
    private HttpCallback requestCallback;

    /**
     * Assigns the field and returns the list it was given, or whatever the hook returns. When a
     * hook is set, the field is not written here.
     */
    public static ArrayList setParents(AddFromClassListAty aty, ArrayList parents) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        ArrayList list;
        if (inject != null) {
            list = (ArrayList)inject.ralvodor$inject("a.(Lcom/ralvodor/activity/AddFromClassListAty;Ljava/util/ArrayList;)Ljava/util/ArrayList;", new Object[]{aty, parents});
        } else {
            aty.parents = parents;
            list = parents;
        }
        return list;
    }

    /**
     * A static bridge so that the inner callback can reach the private bindParents.
     */
    public static void bindParentsFor(AddFromClassListAty aty, ClassParentsParseBean parse) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/activity/AddFromClassListAty;Lcom/ralvodor/parseBean/ClassParentsParseBean;)V", new Object[]{aty, parse});
        } else {
            aty.bindParents(parse);
        }
    }

    /**
     * A static bridge to the private requestParents. silence is passed through unchanged.
     */
    public static void requestParentsFor(AddFromClassListAty aty, boolean silence) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/activity/AddFromClassListAty;Z)V", new Object[]{aty, new Boolean(silence)});
        } else {
            aty.requestParents(silence);
        }
    }

    /**
     * Returns the "kindergartenid" extra read in processBiz. It is null if the extra was not
     * supplied.
     */
    public static String getKindergartenId(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (String)inject.ralvodor$inject("b.(Lcom/ralvodor/activity/AddFromClassListAty;)Ljava/lang/String;", new Object[]{aty}) : aty.kindergartenId;
    }

    /**
     * Returns the value that was passed in, or the hook's result. The field is written only when
     * no hook is set.
     */
    public static boolean setDeleteMode(AddFromClassListAty aty, boolean deleteMode) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            deleteMode = (Boolean)inject.ralvodor$inject("b.(Lcom/ralvodor/activity/AddFromClassListAty;Z)Z", new Object[]{aty, new Boolean(deleteMode)});
        } else {
            aty.deleteMode = deleteMode;
        }
        return deleteMode;
    }

    /**
     * This and the getters below each return one private field, unless the hook supplies the
     * value. The fields that come from views are null until findViewById has run.
     */
    public static com.ralvodor.sharelibrary.view.RefreshListView getContactList(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (com.ralvodor.sharelibrary.view.RefreshListView)inject.ralvodor$inject("c.(Lcom/ralvodor/activity/AddFromClassListAty;)Lcom/ralvodor/view/RefreshListView;", new Object[]{aty}) : aty.contactList;
    }

    public static String getCheckinId(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (String)inject.ralvodor$inject("a.(Lcom/ralvodor/activity/AddFromClassListAty;)Ljava/lang/String;", new Object[]{aty}) : aty.checkinId;
    }

    public static TextView getBackText(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (TextView)inject.ralvodor$inject("d.(Lcom/ralvodor/activity/AddFromClassListAty;)Landroid/widget/TextView;", new Object[]{aty}) : aty.backText;
    }

    public static Button getRightButton(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (Button)inject.ralvodor$inject("e.(Lcom/ralvodor/activity/AddFromClassListAty;)Landroid/widget/Button;", new Object[]{aty}) : aty.rightButton;
    }

    public static Button getCommitButton(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (Button)inject.ralvodor$inject("f.(Lcom/ralvodor/activity/AddFromClassListAty;)Landroid/widget/Button;", new Object[]{aty}) : aty.commitButton;
    }

    public static ArrayList getParents(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (ArrayList)inject.ralvodor$inject("g.(Lcom/ralvodor/activity/AddFromClassListAty;)Ljava/util/ArrayList;", new Object[]{aty}) : aty.parents;
    }

    public static ArrayList getOtherParents(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (ArrayList)inject.ralvodor$inject("h.(Lcom/ralvodor/activity/AddFromClassListAty;)Ljava/util/ArrayList;", new Object[]{aty}) : aty.otherParents;
    }

    /**
     * The hook's result is cast to Boolean and unboxed, so a hook returning null would throw here.
     */
    public static boolean isDeleteMode(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? ((Boolean)inject.ralvodor$inject("i.(Lcom/ralvodor/activity/AddFromClassListAty;)Z", new Object[]{aty})).booleanValue() : aty.deleteMode;
    }

    public static ContactListAdapter getAdapter(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (ContactListAdapter)inject.ralvodor$inject("j.(Lcom/ralvodor/activity/AddFromClassListAty;)Lcom/ralvodor/adapter/a;", new Object[]{aty}) : aty.adapter;
    }

    public static ArrayList getOriginalParents(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (ArrayList)inject.ralvodor$inject("k.(Lcom/ralvodor/activity/AddFromClassListAty;)Ljava/util/ArrayList;", new Object[]{aty}) : aty.originalParents;
    }

    public static android.widget.ImageView getLoadingImage(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (android.widget.ImageView)inject.ralvodor$inject("l.(Lcom/ralvodor/activity/AddFromClassListAty;)Landroid/widget/ImageView;", new Object[]{aty}) : aty.loadingImage;
    }

    public static List getSelectedParents(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (List)inject.ralvodor$inject("m.(Lcom/ralvodor/activity/AddFromClassListAty;)Ljava/util/List;", new Object[]{aty}) : aty.selectedParents;
    }

    public static View getLoadFailView(AddFromClassListAty aty) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        return inject != null ? (View)inject.ralvodor$inject("n.(Lcom/ralvodor/activity/AddFromClassListAty;)Landroid/view/View;", new Object[]{aty}) : aty.loadFailView;
    }

    /**
     * Three lists and the callback are created at once. parents and originalParents are only
     * created in processBiz, so no list request may be sent before processBiz runs.
     */
    public AddFromClassListAty() {
        this.groupOneParents = new ArrayList<>();
        this.otherParents = new ArrayList<>();
        this.selectedParents = new ArrayList<>();
        this.requestCallback = new AddFromClassListAty.ParentsCallback();
    }

    /**
     * Rebuilds all list state from one response. Each ParentsBean is converted with
     * toContactsBeanV2, the list is sorted by ContactsBeanV2's natural order, a copy is taken, and
     * the sorted list is then split by groupid. For example, sorted groupids "1","2","1" give
     * groupOneParents two entries and otherParents one, each in sorted order. The adapter shows
     * the full sorted list, but after delete mode the list becomes the group "1" contacts followed
     * by the rest.
     */
    private void bindParents(ClassParentsParseBean parse) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Lcom/ralvodor/parseBean/ClassParentsParseBean;)V", new Object[]{this, parse});
        } else {
            if (parse != null) {
                this.parents.clear();
                // The selection is dropped because the old contact objects are replaced by new
                // ones from the response.
                this.selectedParents.clear();
                Iterator clone = parse.parents.iterator();

                while(clone.hasNext()) {
                    ClassParentsParseBean.ParentsBean baby = (ClassParentsParseBean.ParentsBean)clone.next();
                    this.parents.add(baby.toContactsBeanV2());
                }

                Collections.sort(this.parents);
                this.originalParents = (ArrayList)this.parents.clone();
                // The list is recreated only if it is null. Otherwise it is cleared in place, so
                // any existing reference sees the new contents.
                if (this.groupOneParents == null) {
                    this.groupOneParents = new ArrayList<>();
                } else {
                    this.groupOneParents.clear();
                }

                if (this.otherParents == null) {
                    this.otherParents = new ArrayList<>();
                } else {
                    this.otherParents.clear();
                }

                Iterator iterator = this.parents.iterator();

                while(iterator.hasNext()) {
                    ContactsBeanV2 contactsBeanV2 = (ContactsBeanV2)iterator.next();
                    // Calling equals on the literal allows a null groupid, which puts that contact
                    // in otherParents.
                    if ("1".equals(contactsBeanV2.groupid)) {
                        this.groupOneParents.add(contactsBeanV2);
                    } else {
                        this.otherParents.add(contactsBeanV2);
                    }
                }

                this.adapter.updateContacts(false, this.parents);
                // Stops the pull-refresh and load-more indicators once the new data is in the
                // adapter.
                this.finishRefresh();
            }

        }
    }

    /**
     * Dispatches on the clicked view's id. The left nav button and the back text share one rule:
     * in delete mode they leave delete mode, otherwise they close the screen.
     */
    @Override
    public void onClick(View view) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", new Object[]{this, view});
        } else {
            switch(view.getId()) {
                case R.id.navi_bar_leftbtn:
                    if (this.deleteMode) {
                        this.exitEditMode();
                    } else {
                        this.finish();
                    }
                    break;
                case R.id.text_back:
                    if (this.deleteMode) {
                        this.exitEditMode();
                    } else {
                        this.finish();
                    }
                    break;
                // Ends delete mode and, if anything is selected, sends a single delete request.
                // Tracking code 5 is logged first whether or not a delete is sent.
                case R.id.right_btn:
                    ActionTracker.getInstance().trackParentManage(this, 5);
                    StringBuilder builder = new StringBuilder();
                    Iterator iterator;
                    ContactsBeanV2 contact;
                    // The size check comes before deleteCharAt. With an empty builder, length() -
                    // 1 would be -1 and throw StringIndexOutOfBoundsException.
                    if (this.selectedParents.size() > 0) {
                        iterator = this.selectedParents.iterator();

                        while(iterator.hasNext()) {
                            contact = (ContactsBeanV2)iterator.next();
                            // Openids are joined with a trailing comma, which is cut off
                            // afterwards. For example, "a" and "b" become "a,b," and then "a,b". A
                            // contact posted twice is sent twice.
                            builder.append(contact.openid).append(",");
                            // ArrayList.remove(Object) matches by equals and removes only the
                            // first match. The list rebuilt below then omits the contact before
                            // the server answers.
                            this.otherParents.remove(contact);
                        }

                        this.deleteParents(builder.deleteCharAt(builder.length() - 1).toString());
                    }

                    // selectedParents is not cleared here. It is emptied by the next bindParents,
                    // or by the callback's error paths.
                    this.contactList.setPullRefreshEnable(true);
                    // The right button only shows while in delete mode.
                    this.rightButton.setVisibility(View.INVISIBLE);
                    this.commitButton.setVisibility(View.VISIBLE);
                    this.deleteMode = false;
                    // The shown list is rebuilt as group "1" contacts first, then the rest, which
                    // can differ from the fully sorted order set by bindParents.
                    this.parents.clear();
                    this.parents.addAll(this.groupOneParents);
                    this.parents.addAll(this.otherParents);
                    this.adapter.setDeleteEnabled(this.deleteMode);
                    break;
                case R.id.btn_commit:
                    // The dialog is shown before the tracking call, with tracking code 0.
                    this.showActionDialog();
                    ActionTracker.getInstance().trackParentManage(this, 0);
            }

        }
    }

    /**
     * parentIds is the comma-joined openid string from onClick. The checkin id is read from
     * checkinClass, not from the checkinId field that requestParents uses, so checkinClass must be
     * non-null here.
     */
    private void deleteParents(String parentIds) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Ljava/lang/String;)V", new Object[]{this, parentIds});
        } else {
            RequestParams params = new RequestParams();
            params.put("targetids", parentIds);
            params.put("checkinid", this.checkinClass.checkinid);
            // The delete response arrives at the shared callback under this resource id.
            RequestManager.getInstance().send(R.string.teacher_kindergarten_parents_delete, params, this.requestCallback);
        }
    }

    /**
     * Registers with EventBus once the layout is set. onDestroy unregisters, so the two onEvent
     * handlers only receive events between these two calls.
     */
    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", new Object[]{this});
        } else {
            this.setContentView(R.layout.add_class_list);
            EventBus.register(this);
        }

    }

    /**
     * Adds the reported contact to the selection without checking for duplicates, whatever the
     * current delete mode.
     */
    public void onEvent(ContactDeleteEvent event) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("onEvent.(Lcom/ralvodor/event/p;)V", new Object[]{this, event});
        } else {
            this.selectedParents.add(event.getContact());
        }

    }

    /**
     * This is the screen's own no-argument hook. The calls inside it use Activity's
     * findViewById(int). processBiz and setListener read the fields set here, so this must run
     * before either of them.
     */
    @Override
    public void findViewById() {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", new Object[]{this});
        } else {
            this.loadingImage = (android.widget.ImageView)this.findViewById(R.id.iv_loading);
            this.loadFailView = this.findViewById(R.id.ly_loading_fail);
            this.contactList = (com.ralvodor.sharelibrary.view.RefreshListView)this.findViewById(R.id.list_class_contact);
            this.naviLeftButton = this.findViewById(R.id.navi_bar_leftbtn);
            this.backText = (TextView)this.findViewById(R.id.text_back);
            this.rightButton = (Button)this.findViewById(R.id.right_btn);
            // The right button gets its click listener here rather than in setListener. Its label
            // is fixed to the literal text.
            this.rightButton.setOnClickListener(this);
            this.rightButton.setText("完成");
            this.titleText = (TextView)this.findViewById(R.id.title_bar_center_text);
            this.commitButton = (Button)this.findViewById(R.id.btn_commit);
            this.commitButton.setText(R.string.clascontact_manage);
            TitleBarUtils.bindTitleBar(this.findViewById(R.id.rel_top), this.contactList);
        }
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", new Object[]{this});
        } else {
            // These views come from findViewById, so setListener must run after it.
            this.naviLeftButton.setOnClickListener(this);
            this.commitButton.setOnClickListener(this);
            this.findViewById(R.id.imgCoverBg).setOnClickListener(this);
        }

    }

    /**
     * Initializes the screen and starts the first load. It needs the views set by findViewById.
     */
    @Override
    public void processBiz() {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", new Object[]{this});
        } else {
            ViewUtils.showLoading(this.loadingImage, true);
            this.naviLeftButton.setVisibility(View.VISIBLE);
            String title = this.getIntent().getStringExtra(IntentKeys.EXTRA_TITLE);
            // A null or empty title extra falls back to the classchat_contact string.
            if (TextUtils.isEmpty(title)) {
                title = this.getString(R.string.classchat_contact);
            }

            this.setLodingTitle(this.titleText, title);
            // With no "classCheckin" extra, or one that cannot add parents, the commit button
            // stays hidden. The adapter is also told that adding is not allowed.
            this.checkinClass = (CheckinClassBean)this.getIntent().getParcelableExtra("classCheckin");
            // One check drives both the commit button's visibility here and the adapter's
            // manageable flag below.
            if (this.checkinClass != null && this.checkinClass.canAddParent()) {
                this.commitButton.setVisibility(View.VISIBLE);
            } else {
                this.commitButton.setVisibility(View.INVISIBLE);
            }

            this.checkinId = this.getIntent().getStringExtra("checkinid");
            // The stored preference is used only when the extra is absent; an empty extra is kept
            // as given.
            if (this.checkinId == null) {
                this.checkinId = SharedPrefs.getString("checkinid", "");
            }

            this.kindergartenId = this.getIntent().getStringExtra("kindergartenid");
            // Both lists must exist before the adapter is built and before requestParents, since
            // bindParents clears parents.
            this.parents = new ArrayList<>();
            this.originalParents = new ArrayList<>();
            if (this.checkinClass != null) {
                String isManager = this.checkinClass.is_manager;
            }

            // The adapter is given the same parents object that bindParents and the exit paths
            // refill later.
            this.adapter = new ContactListAdapter(this, this.parents, this.checkinId, this.contactList);
            this.adapter.setManageable(this.checkinClass != null && this.checkinClass.canAddParent());
            this.adapter.setForwardMode(this.getIntent().getBooleanExtra("H5_MANAGER_FORWARD_CONTENT", false));
            // getSerializableExtra returns null when EXTRA_PARAMS is missing, and that null is
            // passed on to the adapter.
            this.adapter.setShareParams((HashMap)this.getIntent().getSerializableExtra(IntentKeys.EXTRA_PARAMS));
            this.contactList.setAdapter(this.adapter);
            this.contactList.setOnScrollListener(new FloatDividerScrollListener(this.findViewById(R.id.list_float_divider), this.contactList, this.adapter));
            // Only pull-to-refresh is enabled; the list has no load-more paging.
            this.contactList.setPullLoadEnable(false);
            this.contactList.setRefreshListener(new RefreshListener(this));
            // The first load is sent with the silence flag set to true, while the loading image
            // set above stays visible until a response is parsed.
            this.requestParents(true);
        }
    }

    @Override
    public void refresh(Object... params) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", new Object[]{this, params});
        }
    }

    /**
     * Any CloseEvent posted while registered closes this screen.
     */
    public void onEvent(CloseEvent event) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("onEvent.(Lcom/ralvodor/event/c;)V", new Object[]{this, event});
        } else {
            this.finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", new Object[]{this, new Integer(requestCode), new Integer(resultCode), data});
        } else {
            // Only resultCode 999 triggers a reload, whatever the requestCode, and that reload is
            // not silent.
            if (resultCode == 999) {
                this.requestParents(false);
            }

        }
    }

    /**
     * Stops both the refresh and the load-more indicators. It runs after binding, on error paths
     * and in onDestroy.
     */
    private void finishRefresh() {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.()V", new Object[]{this});
        } else {
            this.contactList.stopRefresh();
            this.contactList.stopLoadMore();
        }

    }

    /**
     * Sends the list request with checkinId, which comes from the intent or from the stored
     * preference. The response is handled by the shared callback under this resource id.
     */
    private void requestParents(boolean silence) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.(Z)V", new Object[]{this, new Boolean(silence)});
        } else {
            RequestParams params = new RequestParams(silence);
            params.put("checkinid", this.checkinId);
            RequestManager.getInstance().send(R.string.teacher_checkin_class_parents, params, this.requestCallback);
        }
    }

    /**
     * The dialog is built once and then reused. Its rows are add_parent first, then delete_parent,
     * and clicks on them go to ActionSheetListener.
     */
    private void showActionDialog() {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("c.()V", new Object[]{this});
        } else {
            if (this.actionDialog == null) {
                this.actionDialog = new ListDialog(this);
                ArrayList<String> list = new ArrayList<>();
                list.add(this.getString(R.string.add_parent));
                list.add(this.getString(R.string.delete_parent));
                this.actionDialog.setItems(list);
                this.actionDialog.setOnItemClickListener(new ActionSheetListener(this));
                this.addDialog(this.actionDialog);
            }

            this.actionDialog.show();
        }
    }

    /**
     * Scales the bitmap to exactly 150x150, ignoring its aspect ratio, and encodes it as PNG. The
     * quality argument has no effect on PNG. With recycle true, the source bitmap is recycled, so
     * the caller must not use it afterwards.
     */
    private byte[] compressThumbnail(Bitmap bitmap, boolean recycle) {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            return (byte[])inject.ralvodor$inject("a.(Landroid/graphics/Bitmap;Z)[B", new Object[]{this, bitmap, new Boolean(recycle)});
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap temp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            temp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // The scaled copy is recycled once its bytes are in the stream; the array is taken
            // afterwards from the stream, not from the bitmap.
            temp.recycle();
            if (recycle) {
                bitmap.recycle();
            }

            byte[] result = baos.toByteArray();

            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * The refresh indicators are stopped and the EventBus registration made in loadLayout is
     * undone before the platform teardown runs.
     */
    @Override
    public void onDestroy() {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("onDestroy.()V", new Object[]{this});
        } else {
            this.finishRefresh();
            EventBus.unregister(this);
            super.onDestroy();
        }

    }

    /**
     * While in delete mode, back leaves delete mode instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("onBackPressed.()V", new Object[]{this});
        } else if (this.deleteMode) {
            this.exitEditMode();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Logs tracking code 4. If any contact is selected, it only shows the cached confirm dialog
     * with a ConfirmListener and leaves all state unchanged. Otherwise it resets the screen the
     * way the right-button handler does, and also restores the back label.
     */
    private void exitEditMode() {
        BLRalvoDorInject inject = com.ralvodor.activity.AddFromClassListAty.$blinject;
        if (inject != null) {
            inject.ralvodor$inject("d.()V", new Object[]{this});
        } else {
            ActionTracker.getInstance().trackParentManage(this, 4);
            if (this.selectedParents.size() > 0) {
                if (this.confirmDialog == null) {
                    this.confirmDialog = new DialogConfirmBean();
                    this.confirmDialog.mContent = "您确定取消删除吗";
                    this.confirmDialog.mOnClickBtn = new ConfirmListener(this);
                }

                this.showDialogConfirm(this.confirmDialog);
            } else {
                this.deleteMode = false;
                this.contactList.setPullRefreshEnable(true);
                this.rightButton.setVisibility(View.INVISIBLE);
                this.commitButton.setVisibility(View.VISIBLE);
                this.backText.setText(R.string.back);
                // As in onClick, the list is rebuilt as group "1" contacts followed by the rest.
                this.parents.clear();
                this.parents.addAll(this.groupOneParents);
                this.parents.addAll(this.otherParents);
                this.adapter.setDeleteEnabled(false);
            }
        }
    }
}
