/*
 * Supplies the teacher-side data source for the shared group-member picker by overriding
 * injectModel with an anonymous SelectGroupMemberModel. Its methods fetch kindergartens, classes,
 * local contacts, class parents and staff, and upload an avatar. Network replies are parsed with
 * GsonUtil and turned into view beans before they reach the caller's ResultCallback: kindergarten
 * items, or SelectGroupMemberViewBean entries that start unchecked. fetchClassList instead passes
 * the caller's HttpCallback straight through. Failures reach onFail with code -1 and either the
 * raw response body or the exception text. Each call builds its own RequestParams, and the model
 * keeps no per-call state between calls.
 */
package com.ralvodor.teacher.newteacher.selectgroupmember;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.homepage.contacts.item.KindergartenItemBuilder;
import com.ralvodor.homepage.contacts.bean.ContactsParseBean;
import com.ralvodor.homepage.contacts.ContactsManager;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.UploadManager;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberActivity;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberModel;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.EmployeeListBean;
import com.ralvodor.sharelibrary.bean.kidclass.ClassParentsBean;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.teacher.R;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupMemberTeacherActivity extends SelectGroupMemberActivity {
    @Override
    public SelectGroupMemberModel injectModel() {
        return new SelectGroupMemberModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public void fetchKindergartenList(boolean isFirstTeacher, final ResultCallback<List> callback) {
                RequestParams requestParams = new RequestParams();
                // The enabled flag follows isFirstTeacher here, while the class and class-member
                // requests below hard-code it to true.
                requestParams.setEnabled(isFirstTeacher);
                HttpManager.getInstance().requestServer3(R.string.bm_contact_kindergarten_list, requestParams, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String content) {
                        ContactsParseBean contactsParseBean = GsonUtil.fromJson(content, ContactsParseBean.class);
                        // onSuccess is called only when the response parses and reports
                        // success; anything else goes to onFail.
                        if (null != contactsParseBean && contactsParseBean.isSuccess()) {
                            // This is a raw List because the callback is typed
                            // ResultCallback<List>. It collects the built kindergarten items in
                            // the order the server returned them.
                            List kindergartenViewBeans = new ArrayList<>();
                            for (int i = 0, size = contactsParseBean.kindergartens.size(); i < size; i++) {
                                ContactsParseBean.KindergartensBean kindergartensBean = contactsParseBean.kindergartens.get(i);
                                // Every kindergarten is forced to enableManage true and ismanager
                                // -1 before it is built, which overrides whatever the server sent
                                // for those fields.
                                kindergartensBean.enableManage = true;
                                kindergartensBean.ismanager = -1;
                                // Only the first kindergarten passes false to build. With three
                                // entries the calls are build(false), build(true), build(true).
                                kindergartenViewBeans.add(new KindergartenItemBuilder(kindergartensBean).build(0 != i));
                            }
                            callback.onSuccess(kindergartenViewBeans);
                        } else {
                            // A response that cannot be parsed or is not successful is reported as
                            // -1, with the raw body as the message.
                            callback.onFail(-1, content);
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable error) {
                        // Transport failures are flattened to code -1 plus the exception's
                        // toString, so the HTTP code passed in here is not forwarded.
                        callback.onFail(-1, error.toString());
                    }
                });
            }

            @Override
            public void fetchClassList(int kindergartensId, HttpCallback callback) {
                RequestParams requestParams = new RequestParams();
                requestParams.setEnabled(true);
                requestParams.put("kindergartenid", kindergartensId);
                HttpManager.getInstance().requestServer3Get(R.string.bm_teacher_checkin_class_list, requestParams, callback);
            }

            @Override
            public void fetchContactList(final ResultCallback callback) {
                // Contacts come from the shared ContactsManager rather than from a request built
                // here, and they are loaded with this activity as the context. The ChatUser list
                // is forwarded unchanged, and only when a callback was given.
                ContactsManager.getInstance().loadContacts(SelectGroupMemberTeacherActivity.this, new ContactsManager.OnContactsLoadedListener() {
                    @Override
                    public void onContactsLoaded(List<ChatUser> contacts) {
                        if (null != callback) {
                            callback.onSuccess(contacts);
                        }
                    }
                });
            }

            @Override
            public void fetchClassMemberList(int kindergartenId, int classId, final ResultCallback callback) {
                RequestParams requestParams = new RequestParams();
                requestParams.setEnabled(true);
                // clientid is always 1, and the class id goes out under the key checkinid.
                requestParams.put("clientid", 1);
                requestParams.put("checkinid", classId);
                HttpManager.getInstance().requestServer3Get(R.string.teacher_checkin_class_parents, requestParams, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String content) {
                        if (null != callback){
                            ClassParentsBean classParentsBean = (ClassParentsBean) GsonUtil.fromJsonSafe(content, ClassParentsBean.class);
                            if (null == classParentsBean)
                                return;
                            List<ClassParentsBean.ParentsBean> parents = classParentsBean.parents;
                            if (null == parents)
                                return;

                            List<SelectGroupMemberViewBean> viewBeanList = new ArrayList<>();
                            for (ClassParentsBean.ParentsBean parent : parents){
                                // Each parent becomes an unchecked view bean whose id is its
                                // memberid as text, so memberid 42 gives id "42". imid, nick and
                                // photo are copied as they are.
                                SelectGroupMemberViewBean groupMemberViewBean = new SelectGroupMemberViewBean();
                                groupMemberViewBean.id = String.valueOf(parent.memberid);
                                groupMemberViewBean.imid = parent.imid;
                                groupMemberViewBean.nick = parent.nick;
                                groupMemberViewBean.photo = parent.photo;
                                groupMemberViewBean.checked = false;
                                viewBeanList.add(groupMemberViewBean);
                            }
                            callback.onSuccess(viewBeanList);
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable error) {
                        if (null != callback){
                            callback.onFail(-1, error.toString());
                        }
                    }
                });
            }

            @Override
            public void fetchEmployeeList(boolean isFirstTeacher, int kindergartenId, final ResultCallback callback) {
                // The request is delegated to a new EmployeeListModel. The staff list is mapped
                // the same way as class parents, except that nick is taken from the employee's
                // name field.
                new com.ralvodor.module.contact.employeelist.EmployeeListModel().fetchEmployeeList(isFirstTeacher, kindergartenId, new HttpCallback() {
                    @Override
                    public void onSuccess(int resultCode, String content) {
                        EmployeeListBean employeeListBean = GsonUtil.fromJson(content, EmployeeListBean.class);
                        if (null != employeeListBean && employeeListBean.isSuccess()){
                            List<EmployeeListBean.EmployeeItemBean> employeeItemBeans = employeeListBean.staff;
                            List<SelectGroupMemberViewBean> viewBeanList = new ArrayList<>();
                            for (EmployeeListBean.EmployeeItemBean employeeItemBean : employeeItemBeans){
                                SelectGroupMemberViewBean groupMemberViewBean = new SelectGroupMemberViewBean();
                                groupMemberViewBean.id = String.valueOf(employeeItemBean.memberid);
                                groupMemberViewBean.imid = employeeItemBean.imid;
                                groupMemberViewBean.nick = employeeItemBean.name;
                                groupMemberViewBean.photo = employeeItemBean.photo;
                                groupMemberViewBean.checked = false;
                                viewBeanList.add(groupMemberViewBean);
                            }
                            callback.onSuccess(viewBeanList);
                        } else {
                            // As with kindergartens, an unparsed or unsuccessful body is passed
                            // back as the failure message with code -1.
                            callback.onFail(-1, content);
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable error) {
                        callback.onFail(-1, error.toString());
                    }
                });
            }

            @Override
            public void fetchAvatarUrl(String filePath, final ResultCallback<String> callback) {
                // uploadMode1 reports both the result and progress. The uploaded image's imageurl
                // is what the caller receives as the avatar URL.
                UploadManager.getInstance().uploadMode1(filePath, new UploadManager.UploadCallback() {
                    @Override
                    public void onSuccess(UploadImageParseBean uploadImageParseBean) {
                        if (null != uploadImageParseBean){
                            LogUtil.d(uploadImageParseBean.toString());
                            callback.onSuccess(uploadImageParseBean.imageurl);
                        }
                    }

                    @Override
                    public void onFail(Exception exception) {
                        callback.onFail(-1, exception.toString());
                    }
                }, new UploadManager.ProgressCallback() {
                    @Override
                    public void onProgress(float progress) {
                        // Upload progress is forwarded to the same callback unchanged, so the
                        // picker can show it while the upload runs.
                        callback.onProgress(progress);
                    }
                });
            }
        };
    }


}
