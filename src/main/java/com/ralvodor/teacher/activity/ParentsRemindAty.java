package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import app.data.prefs.SharedPrefs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.MemberUnreadBean;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemberUnreadParseBean;
import com.ralvodor.parseBean.ResultCodeParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.lantemex.ImageLoadHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentsRemindAty extends FrameBaseActivity {

	/** 家长列表 */
	private RefreshListView remindListView;
	private MemberUnreadAdapter memberAdapter;
	private ArrayList<MemberUnreadBean> members = new ArrayList<MemberUnreadBean>();
	private View backView;
	private TextView titleView, remindView, lastRemindTimeView;

	private String timelineId;
	private String checkinId;
	private String kidId;
	private boolean firstLoad = true;
	private String lastRemindTimeKey = "timelineid";

	/** 提醒响应对象 */
	private HttpCallback responseHandler = new RemindResponseHandler();
	private int remindCount = 0;

	private void saveLastRemindTime() {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
		SharedPrefs.putString(lastRemindTimeKey, df.format(date));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navi_bar_leftbtn:
				finish();
				break;
			case R.id.rel_add:
			case R.id.text_remind:
				/** 提醒家长 */
				if (members.size() > 0) {
					remindCount++;
					sendRemind();
					try {
						JSONObject jo=new JSONObject();
						jo.put("kid",kidId);
						UmengUtils.onEvent(this, getString(R.string.event_moment_detail_remind_parent_send),jo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(remindCount == 2){
						UmengUtils.onEvent(this, getString(R.string.event_moment_detail_remind_parent_send_many));
					}
				}
				break;
			default:
				break;
		}
	}

	private void sendRemind() {
		RequestParams entry = new RequestParams();
		entry.put("timelineid", timelineId);
		entry.put("checkinid", checkinId);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_member_remind, entry, responseHandler);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.parents_remind_list);
	}

	@Override
	protected void findViewById() {
		backView = findViewById(R.id.navi_bar_leftbtn);
		/** 提醒家长按钮 */
		remindView = (TextView) findViewById(R.id.text_remind);
		/** 家长列表 */
		remindListView = (RefreshListView) findViewById(R.id.list_remind);
		lastRemindTimeView = (TextView) findViewById(R.id.text_remind_time);

		backView.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.title_bar_center_text);
	}

	@Override
	protected void setListener() {
		backView.setOnClickListener(this);
		remindView.setOnClickListener(this);
		findViewById(R.id.rel_add).setOnClickListener(this);
	}


	@Override
	protected void processBiz() {
		setLodingTitle(titleView, getString(R.string.remindparent_title));
		timelineId = getIntent().getStringExtra("timelineid");
		checkinId = getIntent().getStringExtra("checkinid");
		LogUtil.debug(currentPageName, "timelineid=" + timelineId + ",checkinid=" + checkinId);
		memberAdapter = new MemberUnreadAdapter(this, members);
		remindListView.setAdapter(memberAdapter);
		remindListView.setPullLoadEnable(false);
		remindListView.setOnRefreshListener(new RefreshListView.RefreshListener() {
			@Override
			public void onRefresh() {
				loadUnreadMembers();
			}

			@Override
			public void onLoadMore() {
			}
		});
		loadUnreadMembers();

		lastRemindTimeKey = lastRemindTimeKey + timelineId;
		String time = SharedPrefs.getString(lastRemindTimeKey, "");
		if ("".equals(time)) {
			lastRemindTimeView.setVisibility(View.GONE);
		} else {
			lastRemindTimeView.setVisibility(View.VISIBLE);
			lastRemindTimeView.setText(String.format(getString(R.string.remind_lasttime), time));
		}
	}

	@Override
	public void refresh(Object... param) {
	}

	private void loadUnreadMembers() {
		RequestParams entry = new RequestParams();
		entry.put("timelineid", timelineId);
		entry.put("checkinid", checkinId);
		HttpManager.getInstance().requestServer3Get(R.string.teacher_member_unread, entry, responseHandler);
		if (firstLoad) {
			ProgressDialogUtil.show(this, getResources().getString(R.string.downloading));
			firstLoad = false;
		}
	}

	/** 家长列表及提醒请求的响应处理 */
	private class RemindResponseHandler extends HttpCallback {

		@Override
		public void onSuccess(final int id, final String json) {
			if (id == R.string.teacher_member_unread) {
				MemberUnreadParseBean bean = GsonUtil.fromJson(json, MemberUnreadParseBean.class);
				if (bean != null) {
					if (bean.errcode == 0) {
						if (bean != null) {
							members.clear();
							if (bean.members != null) {
								int readCount = bean.members.read.size();
								int unreadCount = bean.members.unread.size();
								for (int i = 0; i < readCount; i++) {
									MemberUnreadBean m = new MemberUnreadBean();
									m.setUnreadBean(bean.members.read.get(i));
									m.hasread = true;
									members.add(m);
								}

								for (int i = 0; i < unreadCount; i++) {
									MemberUnreadBean m = new MemberUnreadBean();
									m.setUnreadBean(bean.members.unread.get(i));
									m.hasread = false;
									members.add(m);
								}

								remindView.setText(String.format(getString(R.string.remind_count), unreadCount));
								if (unreadCount == 0) {
									remindView.setEnabled(false);
								} else {
									remindView.setEnabled(true);
								}
							}
						}
						memberAdapter.notifyDataSetChanged();
					} else {
						HttpErrorHandler.handle(getApplicationContext(), bean.errcode, bean.errmsg);
					}
				}
			} else if (id == R.string.teacher_member_remind) {
				ResultCodeParseBean bean = GsonUtil.fromJson(json, ResultCodeParseBean.class);
				if (bean != null && bean.success()) {
					ToastUtils.showRes(R.string.remind_success);
					saveLastRemindTime();
					finish();
				}
			}
			ProgressDialogUtil.dismiss();
			remindListView.stopRefresh();
		}

		@Override
		public void onFailure(final int id, final Throwable error) {
			ProgressDialogUtil.dismiss();
			remindListView.stopRefresh();
			ToastUtils.showTip(R.string.bm_request_fail_tip);
		}
	}

	/** 家长列表适配器 */
	private class MemberUnreadAdapter extends BaseAdapter {

		private ArrayList<MemberUnreadBean> items;
		private Context context;
		private LayoutInflater inflater;

		public MemberUnreadAdapter(Context context, ArrayList<MemberUnreadBean> items) {
			this.context = context;
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberViewHolder holder = null;
			if (convertView == null) {
				holder = new MemberViewHolder();
				convertView = inflater.inflate(R.layout.contact_list_item, null);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_list_item);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.img_avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
				holder.phoneView = (TextView) convertView.findViewById(R.id.text_phone);
				holder.stateView = (TextView) convertView.findViewById(R.id.text_state);
				holder.divideView = (TextView) convertView.findViewById(R.id.text_divide);
				holder.divideView2 = (TextView) convertView.findViewById(R.id.text_divide2);
				convertView.setTag(holder);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
			}

			MemberUnreadBean bean = items.get(position);
			ImageLoadHelper.loadHead(context, bean.photo, holder.avatarView);
			holder.nameView.setText(bean.nick);
			holder.phoneView.setVisibility(View.GONE);

			if (bean.hasread) {
				holder.stateView.setVisibility(View.GONE);
			} else {
				holder.stateView.setText(R.string.remind_not_seen);
				holder.stateView.setVisibility(View.VISIBLE);
			}

			holder.divideView.setVisibility(View.GONE);
			holder.divideView2.setVisibility(View.VISIBLE);
			bindItemClicks(holder, bean);
			return convertView;

		}

		private void bindItemClicks(MemberViewHolder holder, final MemberUnreadBean bean) {
			holder.avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openChat(bean);
				}
			});

			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openChat(bean);
				}
			});
		}

		private void openChat(MemberUnreadBean bean) {
			if (bean != null) {
				Intent intent = new Intent();
				intent.putExtra("targetid", bean.memberid);
				intent.putExtra("checkinid", checkinId);
				intent.putExtra("showName", bean.nick);
				intent.putExtra("showIconUrl", bean.photo);
				intent.putExtra("intent_imid", bean.imid);
				intent.putExtra("intent_mtype", bean.mtype);
				intent.putExtra("classid", getIntent().getStringExtra("classid"));
				intent.putExtra("classname", getIntent().getStringExtra("classname"));

				Bundle bundle = new Bundle();
				bundle.putString("INTENT_USER_NAME", bean.nick);
				bundle.putLong("INTENT_MEMBER_ID", ColorUtils.toLong(bean.memberid));
				intent.putExtras(bundle);
				IntentHelper.prepareChatIntent(context, intent);
				IntentUtils.startActivity(context, intent);
			}
		}

		class MemberViewHolder {
			ImageView avatarView;
			TextView nameView, phoneView, stateView, divideView, divideView2;
			RelativeLayout itemLayout;
		}
	}
}
