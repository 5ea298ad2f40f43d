package com.ralvodor.fragment.tab1;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.ClassClickEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.GlobalState;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.sharelibrary.event.RefreshEvent2;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.data.prefs.SharedPrefs;

/**
 * Process-wide holder for the teacher's kindergartens, classes and current selection. It is
 * rebuilt from each teacher_checkin_v2_list response and reported through KindergartenListEvent.
 */
public class KindergartenDataManager {
    /**
     * Volatile is required by the double-checked locking in getInstance, so that other threads
     * never see a half-built instance.
     */
    private static volatile KindergartenDataManager instance;
    public KindergartenParseBean kindergartenBean;
    public ArrayList<Kindergarten> kindergartens;
    public ArrayList<Kindergarten> unVerifiedKindergartens;//未认证园所集合
    public ArrayList<Kindergarten.KindergartenClass> kindergartenClasses;
    public Kindergarten currentKindergarten;
    public Kindergarten.KindergartenClass currentClass;
    public String lastResponse;
    public boolean responseReceived;
    private long lastRequestTime = 0L;
    private static final int MIN_REFRESH_INTERVAL_MS = 5000;
    private boolean isDrawLayout;
    public boolean isKindergartenV5;//kindergartenV 是否为 5
    /**
     * Maps kindergartenid to cloudSchool. The map is static and only ever added to or overwritten
     * here, never cleared.
     */
    public static HashMap<Integer, Integer> kindergartenCloudSchools = new HashMap<Integer, Integer>();

    public static KindergartenDataManager getInstance() {
        if (instance == null) {
            synchronized (KindergartenDataManager.class) {
                if (instance == null) {
                    instance = new KindergartenDataManager();
                }
            }
        }
        return instance;
    }

    public void clearSelection() {
        this.currentClass = null;
        this.currentKindergarten = null;
    }

    /**
     * Returns the selected kindergarten's type, which applyClassList fills with kindergartenid. It
     * falls back to the selected class's kindergarten, and returns "0" when nothing is selected or
     * the value is not positive.
     */
    public String getKidCountText() {
        String kidCount = "0";
        if (this.currentKindergarten != null && this.currentKindergarten.type > 0) {
            kidCount = String.valueOf(this.currentKindergarten.type);
        } else if (this.currentClass != null && this.currentClass.kindergarten != null
                && this.currentClass.kindergarten.type > 0) {
            kidCount = String.valueOf(this.currentClass.kindergarten.type);
        }
        return kidCount;
    }

    public String getCurrentKindergartenName() {
        String name = "";
        if (this.currentKindergarten != null) {
            name = this.currentKindergarten.name;
        } else if (this.currentClass != null && this.currentClass.kindergarten != null) {
            name = this.currentClass.kindergarten.name;
        }
        return name;
    }

    public void requestClassList(boolean isSwitchClass, boolean mdrawLayout) {
        long currentTime = System.currentTimeMillis();
        // Only drawer-triggered requests are throttled, to one per 5 seconds. Other requests
        // always go out and also restart the window. Math.abs keeps a clock moved backwards from
        // blocking requests.
        if (mdrawLayout && Math.abs(currentTime - lastRequestTime) <= MIN_REFRESH_INTERVAL_MS) {
            LogUtil.d("幼儿园切换列表，"+MIN_REFRESH_INTERVAL_MS+"s内多次请求...isDrawlayout = "+mdrawLayout);

            return;
        }
        lastRequestTime = currentTime;
        // One shared flag, so a second request sent before the first answers overwrites it.
        this.isDrawLayout = mdrawLayout;
        RequestParams params = new RequestParams();
        params.setSwitchClass(isSwitchClass);
        HttpManager.getInstance().requestServer3Get(R.string.teacher_checkin_v2_list, params, classListCallback);
    }

    public void requestPlateList(HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("kid", getKidCountText());
        HttpManager.getInstance().requestServer3Get(R.string.teacher_plate_list, params, callback);
    }

    private void handleClassListResponse(String jsonStr) {
        // An empty response, or one identical to the last, is dropped, and no event is posted.
        if (TextUtils.isEmpty(jsonStr) || TextUtils.equals(lastResponse, jsonStr)) {
            return;
        }

        responseReceived = true;
        lastResponse = jsonStr;
        // The same JSON is parsed twice, so the event starts out carrying the response's own
        // fields.
        KindergartenParseBean parseBean = GsonUtil.fromJson(jsonStr, KindergartenParseBean.class);
        KindergartenListEvent listEvent = GsonUtil.fromJson(jsonStr, KindergartenListEvent.class);
        int errorCode = parseBean != null ? parseBean.errcode : 0;
        String errorMsg = parseBean != null ? parseBean.errmsg : "";
        isKindergartenV5 = parseBean != null && ("5".equals(parseBean.kindergartenV));
        if (errorCode == 0) {
            int formType = parseBean != null ? parseBean.fromType : 0;
            SharedPrefs.putInt("formType", formType);
            applyClassList(parseBean, listEvent);
        } else {
            // A failed drawer refresh only clears the flag and posts nothing. Other failures post
            // the event with the error code.
            if (isDrawLayout) {
                isDrawLayout = false;
            } else {
                if (listEvent != null)
                    listEvent.errcode = errorCode;
                EventBus.post(listEvent);
            }

        }
    }

    private class CheckinListCallback extends HttpCallback {

        @Override
        public void onSuccess(int id, String responseStr) {
            if (id == R.string.teacher_checkin_v2_list) {
                handleClassListResponse(responseStr);
            }
        }

        @Override
        public void onFailure(int id, Throwable e) {
            // Network failure follows the same drawer rule. Otherwise it posts errcode 404 so
            // listeners can show the error.
            if (id == R.string.teacher_checkin_v2_list) {
                if (isDrawLayout) {
                    isDrawLayout = false;
                    return;
                }
                KindergartenListEvent listEvent = new KindergartenListEvent();
                listEvent.errcode = 404;
                listEvent.errmsg = "网络请求失败！";
                EventBus.post(listEvent);
            }
        }
    }

    private CheckinListCallback classListCallback = new CheckinListCallback();


    /**
     * Lists are cleared in place rather than replaced, so anyone holding these list instances sees
     * the new contents. This includes GlobalState.checkinClasses.
     */
    private void applyClassList(KindergartenParseBean parseBean, KindergartenListEvent listEvent) {
        if (this.kindergartenClasses == null) {
            this.kindergartenClasses = new ArrayList<Kindergarten.KindergartenClass>();
        } else {
            this.kindergartenClasses.clear();
        }
        if (this.kindergartens == null) {
            this.kindergartens = new ArrayList<Kindergarten>();
        } else {
            this.kindergartens.clear();
        }
        listEvent.imageUrl = parseBean.loadingImg;
        if (GlobalState.checkinClasses == null) {
            GlobalState.checkinClasses = new java.util.ArrayList<CheckinClassBean>();
        } else {
            GlobalState.checkinClasses.clear();
        }
        this.kindergartenBean = parseBean;
        int kindergartenCount = parseBean.kindergartens.size();
        boolean hasDefaultSelect = false;
        // An empty result resets lastResponse, so an identical empty response later is still
        // processed rather than dropped.
        if (kindergartenCount <= 0) this.lastResponse = "";
        for (int i = 0; i < kindergartenCount; i++) {
            Kindergarten kindergarten = new Kindergarten();
            KindergartenParseBean.Kindergarten kindergartenBean = parseBean.kindergartens.get(i);
            KindergartenDataManager.kindergartenCloudSchools.put(kindergartenBean.kindergartenid, kindergartenBean.cloudSchool);
            int classCount = kindergartenBean.classes.size();
            for (int j = 0; j < classCount; j++) {
                Kindergarten.KindergartenClass cls = new Kindergarten.KindergartenClass();
                KindergartenParseBean.Class_ classBean = kindergartenBean.classes.get(j);
                CheckinClassBean checkinClassBean = new CheckinClassBean(kindergartenBean, classBean);
                // Graduated classes are left out of every list, though a CheckinClassBean is still
                // built for them.
                if (!classBean.isGraduate()) {
                    cls.checkinInfo = checkinClassBean;
                    cls.className = checkinClassBean.classname;
                    cls.kindergarten = kindergarten;

                    // Managers get all classes in classes. Other users get roleid 3 classes in
                    // teachClasses and the rest in classes.
                    if (kindergartenBean.is_manager == 1) {
                        kindergarten.classes.add(cls);
                    } else {
                        if (classBean.roleid == 3) {
                            kindergarten.teachClasses.add(cls);
                        } else
                            kindergarten.classes.add(cls);
                    }


                    GlobalState.checkinClasses.add(checkinClassBean);
                    this.kindergartenClasses.add(cls);
                }
            }
            kindergarten.name = kindergartenBean.kindergartenname;
            kindergarten.type = kindergartenBean.kindergartenid;
            kindergarten.count = kindergartenBean.checkinid;
            kindergarten.detail = kindergartenBean;
            // With no prior selection, only the first kindergarten is auto-selected. Managers get
            // the kindergarten, with unread cleared. Others get their first teach class. Otherwise
            // the kindergarten is marked locked.
            if (this.currentClass == null && this.currentKindergarten == null) {
                if (!hasDefaultSelect) {
                    if (kindergarten.detail.is_manager == 1) {
                        kindergarten.selected = true;
                        kindergarten.detail.unread = 0;
                        listEvent.kindergarten = kindergarten;
                        this.currentKindergarten = kindergarten;
                    } else {
                        if (kindergarten.teachClasses != null && !kindergarten.teachClasses.isEmpty()) {
                            this.currentClass = kindergarten.teachClasses.get(0);
                            this.currentClass.selected = true;
                            this.currentClass.checkinInfo.unread = "0";
                            listEvent.kindergartenClass = this.currentClass;
                        } else {
                            kindergarten.locked = true;
                            listEvent.kindergarten = kindergarten;
                        }
                    }
                    hasDefaultSelect = true;
                }
                listEvent.needsSelection = true;
            } else {
                // An existing selection points at objects from the previous response. It is moved
                // onto the new objects by matching kindergarten id (type). If this kindergarten is
                // no longer managed and has no teach class, currentKindergarten stays null.
                if (this.currentKindergarten != null && this.currentKindergarten.type == kindergarten.type) {
                    this.currentKindergarten = null;
                    if (kindergarten.detail.is_manager == 1) {
                        kindergarten.selected = true;
                        kindergarten.detail.unread = 0;
                        listEvent.kindergarten = kindergarten;
                        this.currentKindergarten = kindergarten;
                    } else if (kindergarten.teachClasses != null && !kindergarten.teachClasses.isEmpty()) {
                        this.currentClass = kindergarten.teachClasses.get(0);
                        this.currentClass.selected = true;
                        this.currentClass.checkinInfo.unread = "0";
                        listEvent.kindergartenClass = this.currentClass;
                    }
                } else {
                    // A selected class is matched again by classid among the teach classes. If
                    // none matches, currentClass stays null. With no teach classes, managers fall
                    // back to selecting the kindergarten.
                    if (this.currentClass != null && this.currentClass.kindergarten.type == kindergarten.type) {
                        String currentClassId = this.currentClass.checkinInfo.classid;
                        this.currentClass = null;
                        if (kindergarten.teachClasses == null || kindergarten.teachClasses.isEmpty()) {
                            if (kindergarten.detail.is_manager == 1) {
                                kindergarten.selected = true;
                                kindergarten.detail.unread = 0;
                                listEvent.kindergarten = kindergarten;
                                this.currentKindergarten = kindergarten;
                            }
                        } else {
                            int teacherClassCount = kindergarten.teachClasses.size();
                            for (int k = 0; k < teacherClassCount; k++) {
                                if (TextUtils.equals(currentClassId, kindergarten.teachClasses.get(k).checkinInfo.classid)) {
                                    this.currentClass = kindergarten.teachClasses.get(k);
                                    this.currentClass.selected = true;
                                    this.currentClass.checkinInfo.unread = "0";
                                    listEvent.kindergartenClass = this.currentClass;
                                    break;
                                }
                            }
                        }

                    } else if (kindergarten.teachClasses == null || kindergarten.teachClasses.isEmpty()) {
                        int currentKindergartenId = kindergarten.type;
                        if (this.currentKindergarten != null && this.currentKindergarten.type == currentKindergartenId) {
                            kindergarten.locked = this.currentKindergarten.locked;
                            listEvent.kindergarten = kindergarten;
                        } else if (this.currentClass != null && this.currentClass.kindergarten.type == currentKindergartenId) {
                            kindergarten.locked = this.currentKindergarten.locked;
                            listEvent.kindergarten = kindergarten;
                        }
                    }
                }
                // False means an earlier selection was carried over, so listeners need not ask the
                // user to choose.
                listEvent.needsSelection = false;
            }
            this.kindergartens.add(kindergarten);
        }
        // With no kindergartens, the event carries no selection.
        if (parseBean.kindergartens == null || parseBean.kindergartens.isEmpty()) {
            listEvent.kindergartenClass = null;
            listEvent.kindergarten = null;
        }
        // 添加未认证的幼儿园数据
        if (parseBean.unVKindergartens != null && !parseBean.unVKindergartens.isEmpty()) {
            ArrayList<Kindergarten> list = new ArrayList<Kindergarten>();
            for (KindergartenParseBean.Kindergarten kin : parseBean.unVKindergartens) {
                Kindergarten kindergarten = new Kindergarten();
                kindergarten.kindergartenIsAuth = true;//认证中
                kindergarten.detail = kin;
                kindergarten.selected = false;
                kindergarten.locked = false;
                kindergarten.type = kin.kindergartenid;
                kindergarten.count = kin.checkinid;
                kindergarten.name = kin.kindergartenname;
                if (kin.classes != null) {
                    int classCount = kin.classes.size();
                    for (int j = 0; j < classCount; j++) {
                        Kindergarten.KindergartenClass cls = new Kindergarten.KindergartenClass();
                        KindergartenParseBean.Class_ classBean = kin.classes.get(j);
                        CheckinClassBean checkinClassBean = new CheckinClassBean(kin, classBean);
                        if (!classBean.isGraduate()) {
                            cls.checkinInfo = checkinClassBean;
                            cls.className = checkinClassBean.classname;
                            cls.kindergarten = kindergarten;

                            if (kin.is_manager == 1) {
                                kindergarten.classes.add(cls);
                            } else {
                                if (classBean.roleid == 3) {
                                    kindergarten.teachClasses.add(cls);
                                } else
                                    kindergarten.classes.add(cls);
                            }

                        }
                    }
                }
                list.add(kindergarten);
            }
            unVerifiedKindergartens = list;
        } else {
            unVerifiedKindergartens = null;
        }
        // Marks the event as drawer-triggered and clears the flag so the next response is treated
        // as a normal refresh.
        if (isDrawLayout) {
            isDrawLayout = false;
            listEvent.refreshType = 1;
        } else {
            listEvent.refreshType = 0;
        }
        // The list event is posted first, then RefreshEvent2.
        EventBus.post(listEvent);
        EventBus.post(new RefreshEvent2());
    }

    /**
     * Writes unreadCount onto the event's selected kindergarten or class, then scans for any
     * unread off the main thread. It posts ClassClickEvent type 2 if anything is unread and type 3
     * if not.
     */
    public void startUnreadCheck(KindergartenListEvent listEvent, String unreadCount) {
        UnreadCheckTask task = new UnreadCheckTask();
        task.event = listEvent;
        task.unreadText = unreadCount;
        task.execute();
    }

    class UnreadCheckTask extends AsyncTask<String, Integer, Integer> {

        public KindergartenListEvent event;
        public String unreadText;

        @Override
        protected Integer doInBackground(String... params) {
            return computeUnreadStatus(params);
        }

        protected void onPostExecute(Integer result) {
            postSwitchEvent(result);
        }

        protected Integer computeUnreadStatus(String... params) {
            if (this.event != null) {
                if (this.event.kindergarten != null) {
                    // Kindergarten unread is stored as a number, class unread as the raw string.
                    this.event.kindergarten.detail.unread = ColorUtils.parseInt(this.unreadText);

                } else if (this.event.kindergartenClass != null) {
                    this.event.kindergartenClass.checkinInfo.unread = unreadText;
                }
            }
            // A kindergarten with teach classes counts only their unread. Otherwise its own unread
            // counts. The first hit returns 1. Unverified kindergartens are not scanned.
            ArrayList<Kindergarten> list = kindergartens;
            int size = list.size();
            int i = 0;
            while (i < size) {
                Kindergarten kin = list.get(i);
                if (kin.teachClasses != null && !kin.teachClasses.isEmpty()) {
                    ArrayList<Kindergarten.KindergartenClass> teacherClasses = kin.teachClasses;
                    int tcSize = teacherClasses.size();
                    for (int j = 0; j < tcSize; j++) {
                        Kindergarten.KindergartenClass cls = teacherClasses.get(j);
                        if (ColorUtils.parseInt(cls.checkinInfo.unread) > 0)
                            return 1;
                    }
                } else {
                    if (kin.detail.unread > 0) {
                        return 1;
                    }
                }
                i++;
            }
            return 0;
        }

        protected void postSwitchEvent(Integer result) {
            ClassClickEvent event = new ClassClickEvent();
            if (result == 1) {
                event.type = 2;
                EventBus.post(event);
            } else {
                event.type = 3;
                EventBus.post(event);
            }
        }
    }

    /**
     * A selected kindergarten takes precedence over the selected class's kindergarten. Returns
     * null when neither is set.
     */
    public Kindergarten getCurrentKindergarten() {
        if (currentKindergarten != null)
            return currentKindergarten;
        else if (currentClass != null)
            return currentClass.kindergarten;
        else
            return null;
    }

    /** Kindergartens the teacher has joined that are not verified yet; listed after the verified ones. */
    public java.util.List<Kindergarten> unverifiedKindergartens = new ArrayList<>();
}
