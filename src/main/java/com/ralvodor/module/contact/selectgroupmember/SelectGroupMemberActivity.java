package com.ralvodor.module.contact.selectgroupmember;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.homepage.contacts.item.KindergartenItemBuilder.KindergartenItem;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.contacts.ContactsClassBean;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks members: the user's kindergartens and chat contacts first; a kindergarten opens its staff and
 * classes, a class its parents; a tap on a member checks or unchecks them. OK returns the checked members
 * (INTENT_SELECTED_MEMBER) with the caller's WEB_CALLBACK; INTENT_CHECKED_MEMBER are checked from the start
 * and INTENT_SELECTED_MEMBER_TITLE is the title.
 */
public abstract class SelectGroupMemberActivity extends FrameBaseActivity {

	/** The server's answer with a kindergarten's classes. */
	static class ClassListBean extends BaseBean {
		List<ContactsClassBean> classes;
	}

	protected SelectGroupMemberModel model;
	/** Checked members by id, in the order they were checked. */
	protected final Map<String, SelectGroupMemberViewBean> checked = new LinkedHashMap<>();
	public TextView titleText;
	public ListView listView;
	public Button okButton;
	public final List<Object> rows = new ArrayList<>();
	private ArrayAdapter<Object> adapter;
	/** The kindergarten being shown, or null at the top. */
	private KindergartenItem kindergarten;
	/** The class being shown, or null. */
	private ContactsClassBean schoolClass;
	/** Marks the latest top-level load; answers to older loads are dropped. */
	private Object topLoad;

	public abstract SelectGroupMemberModel injectModel();

	@Override
	protected void loadLayout() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleText = new TextView(this);
		okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		listView = new ListView(this);
		root.addView(titleText);
		root.addView(okButton);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
		okButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(rows.get(position));
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void processBiz() {
		model = injectModel();
		titleText.setText(getIntent().getStringExtra("INTENT_SELECTED_MEMBER_TITLE"));
		List<SelectGroupMemberViewBean> given = (List<SelectGroupMemberViewBean>) getIntent().getSerializableExtra("INTENT_CHECKED_MEMBER");
		if (given != null) {
			for (SelectGroupMemberViewBean member : given) {
				member.checked = true;
				checked.put(member.id, member);
			}
		}
		adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, rows) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setText(label(rows.get(position)));
				return view;
			}
		};
		listView.setAdapter(adapter);
	}

	private String label(Object row) {
		if (row instanceof KindergartenItem) {
			return ((KindergartenItem) row).name;
		}
		if (row instanceof ContactsClassBean) {
			return ((ContactsClassBean) row).name;
		}
		SelectGroupMemberViewBean member = (SelectGroupMemberViewBean) row;
		return (checked.containsKey(member.id) ? "\u2713 " : "") + member.nick;
	}

	/** Shows the top level: kindergartens, then chat contacts (from onResume, so the first load runs once). */
	@Override
	protected void refresh(Object... params) {
		kindergarten = null;
		schoolClass = null;
		show(new ArrayList<Object>());
		final Object load = topLoad = new Object();
		model.fetchKindergartenList(true, new ResultCallback<List>() {
			@Override
			public void onSuccess(List result) {
				if (kindergarten == null && topLoad == load) {
					add(0, result);
				}
			}
		});
		model.fetchContactList(new ResultCallback<List<ChatUser>>() {
			@Override
			public void onSuccess(final List<ChatUser> contacts) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (kindergarten != null || topLoad != load) {
							return;
						}
						List<Object> members = new ArrayList<>();
						for (ChatUser user : contacts) {
							SelectGroupMemberViewBean member = new SelectGroupMemberViewBean();
							member.id = user.getUserId();
							member.imid = user.getHuanxinId();
							member.nick = user.getNick();
							member.photo = user.getHeadIcon();
							members.add(member);
						}
						add(rows.size(), members);
					}
				});
			}
		});
	}

	private void show(List<?> list) {
		rows.clear();
		rows.addAll(list);
		adapter.notifyDataSetChanged();
	}

	private void add(int at, List<?> list) {
		rows.addAll(Math.min(at, rows.size()), list);
		adapter.notifyDataSetChanged();
	}

	private void open(Object row) {
		if (row instanceof KindergartenItem) {
			openKindergarten((KindergartenItem) row);
		} else if (row instanceof ContactsClassBean) {
			openClass((ContactsClassBean) row);
		} else {
			SelectGroupMemberViewBean member = (SelectGroupMemberViewBean) row;
			if (checked.remove(member.id) == null) {
				member.checked = true;
				checked.put(member.id, member);
			} else {
				member.checked = false;
			}
			adapter.notifyDataSetChanged();
		}
	}

	/** Shows a kindergarten's staff, then its classes. */
	private void openKindergarten(final KindergartenItem item) {
		kindergarten = item;
		schoolClass = null;
		show(new ArrayList<Object>());
		model.fetchEmployeeList(true, item.kindergartenId, new ResultCallback<List<SelectGroupMemberViewBean>>() {
			@Override
			public void onSuccess(List<SelectGroupMemberViewBean> staff) {
				if (kindergarten == item && schoolClass == null) {
					add(0, staff);
				}
			}
		});
		model.fetchClassList(item.kindergartenId, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				ClassListBean bean = GsonUtil.fromJson(response, ClassListBean.class);
				if (bean == null || !bean.isSuccess() || bean.classes == null) {
					ToastUtils.showText(bean == null ? null : bean.errmsg);
				} else if (kindergarten == item && schoolClass == null) {
					add(rows.size(), bean.classes);
				}
			}
		});
	}

	/** Shows a class's parents. */
	private void openClass(final ContactsClassBean item) {
		schoolClass = item;
		show(new ArrayList<Object>());
		model.fetchClassMemberList(kindergarten.kindergartenId, Integer.parseInt(item.classId),
				new ResultCallback<List<SelectGroupMemberViewBean>>() {
					@Override
					public void onSuccess(List<SelectGroupMemberViewBean> parents) {
						if (schoolClass == item) {
							show(parents);
						}
					}

					@Override
					public void onFail(int code, String msg) {
						ToastUtils.showText(msg);
					}
				});
	}

	/** Back goes up one level: a class to its kindergarten, a kindergarten to the top. */
	@Override
	public void onBackPressed() {
		if (schoolClass != null) {
			openKindergarten(kindergarten);
		} else if (kindergarten != null) {
			refresh();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		if (view == okButton) {
			Intent data = new Intent();
			data.putExtra("INTENT_SELECTED_MEMBER", new ArrayList<>(checked.values()));
			data.putExtra("WEB_CALLBACK", getIntent().getStringExtra("WEB_CALLBACK"));
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
