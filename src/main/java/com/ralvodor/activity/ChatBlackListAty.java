/*
 * Shows the chat users passed in as the "heimingdanUsers" extra and lets the user remove one from
 * the blacklist after confirming. A tap or long press stores the row in selectedUser and opens a
 * shared confirm dialog. Confirming removes the user from the EaseMob contact blacklist, then
 * posts a server delete request that DeleteCallback answers. On server success the row is dropped,
 * the empty view is refreshed, the local contact record is updated and dataChanged is set. Leaving
 * by the back key or the navigation button returns dataChanged to the caller.
 */
package com.ralvodor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.easemob.chat.EMContactManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatBlackListAty extends FrameBaseActivity{
	private View backButton;
	private TextView titleText;
	private RefreshListView blackList;
	private ArrayList<ChatUser> users = new ArrayList<ChatUser>();
	private BlackListAdapter adapter;
	/**
	 * Row the pending removal applies to; both the dialog listener and DeleteCallback read it when
	 * the confirmation and the server response arrive.
	 */
	ChatUser selectedUser;
	private View emptyView;
	private HttpCallback requestCallback = new DeleteCallback();
	/**
	 * Set once a server delete succeeds and returned to the caller, so the caller can tell whether
	 * the blacklist changed.
	 */
	private boolean dataChanged = false;
	
	private ConfirmDialog confirmDialog;
	private DeleteConfirmListener deleteListener;
	
	/**
	 * Shows either the list or emptyView; a null adapter, which happens when no users were passed
	 * in, counts as empty.
	 */
	private void  updateEmptyView(){
		if(adapter != null && adapter.getCount() > 0){
			blackList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}else{
			blackList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.navi_bar_leftbtn:
			finishWithResult();
			break;
		}
	}
	
	private void finishWithResult(){
		Intent intent =new Intent();
		intent.putExtra("dataChanged", dataChanged);
		// Both ways out of the screen go through here, so the caller always receives result code
		// 999 and the dataChanged extra.
		setResult(999, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called; finishWithResult calls finish itself after setting the result.
		finishWithResult();
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_chatblacklist);
	}

	@Override
	protected void findViewById() {
		backButton = findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView)findViewById(R.id.title_bar_center_text);
		blackList = (RefreshListView) findViewById(R.id.list_chatblack);
		// The empty view is inflated and added next to the list in the list's parent, then hidden
		// until updateEmptyView chooses between them.
		emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
		((TextView)emptyView.findViewById(R.id.empty_view_tip_text)).setText(getString(R.string.empty_view_tip_text));
		((ViewGroup)blackList.getParent()).addView(emptyView);
		emptyView.setVisibility(View.GONE);
		ViewUtils.bindScrollTop(findViewById(R.id.rel_title_bar), blackList);
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		blackList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap and a long press do the same thing. The long-press handler returns true to
				// consume the event, so no tap follows it.
				Object obj = adapter.getItem(position);
				if(obj != null && obj instanceof ChatUser){
					selectedUser = (ChatUser) obj;
					confirmDelete(selectedUser);
				}
			}
			
		});
		blackList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = adapter.getItem(position);
				if(obj != null && obj instanceof ChatUser){
					selectedUser = (ChatUser) obj;
					confirmDelete(selectedUser);
				}
				return true;
			}
			
		});
	}
	
	@Override
	protected void processBiz() {
		backButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.heimingdan);
		blackList.setPullLoadEnable(false);
		blackList.setPullRefreshEnable(false);
		@SuppressWarnings("unchecked")
		ArrayList<ChatUser> list = (ArrayList<ChatUser>) getIntent().getSerializableExtra("heimingdanUsers");
		if(list != null && list.size() > 0){
			// The caller's list becomes users and is handed to the adapter as the same reference,
			// so removing from users in DeleteCallback changes what the adapter shows.
			users = list;
			adapter = new BlackListAdapter(this, users);
			blackList.setAdapter(adapter);
		}else{
			// With no users the adapter stays null and the empty view is shown.
			updateEmptyView();
		}
	}

	@Override
	public void refresh(Object... param) {
		
	}
	
	final void confirmDelete(ChatUser user){
		if(user != null){
			// The dialog and its listener are built once and reused; only the message and targetId
			// change on each call.
			if(confirmDialog == null){
				deleteListener = new DeleteConfirmListener();
				confirmDialog = new ConfirmDialog();
				confirmDialog.listener = deleteListener;
			}
			confirmDialog.message = "" + user.getNick() + "从黑名单中删除";
			// targetId, the user id, goes to the server request, while the EaseMob call uses
			// selectedUser's Huanxin id.
			deleteListener.targetId = user.getUserId();
			showDialogConfirm(confirmDialog);
		}
	}
	
	private class BlackListAdapter extends BaseAdapter{
		private ImageLoader imageLoader;
		private ArrayList<ChatUser> users;
		private Context context;
		public BlackListAdapter(Context context,ArrayList<ChatUser> users ) {
			this.context = context;
			this.users = users;
			this.imageLoader = ImageLoader.getInstance();
		}
		@Override
		public int getCount() {
			return users.size();
		}
		@Override
		public Object getItem(int position) {
			return users.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_chatblacklist_item, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.img_avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.textName);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ChatUser user = users.get(position);
			holder.nameText.setText(user.getNick());
			com.lantemex.ImageLoaderHelper.displayImage(context, user.getHeadIcon(), holder.avatarView);
			return convertView;
		}
		
		private class ViewHolder{
			ImageView avatarView;
			TextView nameText;
		}
	
	}
	
	private class DeleteConfirmListener extends DialogClickListener{
		public String targetId;

		@Override
		public void onClick( View v, int position ) {
			switch ( position ) {
			case 1:
				try {
					// Chat is initialised before the contact manager is used. An exception from
					// either call is caught and printed, which also skips the server request
					// below.
					com.ralvodor.helper.ChatHelper.init(ChatBlackListAty.this);
					EMContactManager.getInstance().deleteUserFromBlackList(selectedUser.getHuanxinId());
					RequestParams params = new RequestParams(true);
					params.put("targetid", targetId);
					RequestManager.getInstance().post(R.string.teacher_userdelete, params, requestCallback);
					
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	private class DeleteCallback extends HttpCallback {

		@Override
		public void onSuccess( int resId, String resultStr ) {
			switch (resId) {
				case R.string.teacher_userdelete: {
					BaseBean addBean = JsonUtils.fromJson( resultStr, BaseBean.class );
					if ( addBean != null ) {
						// Only errcode 0 updates the screen; a response that does not parse is
						// ignored without any message.
						if ( addBean.errcode == 0) {
							dataChanged = true;
							// selectedUser is removed from the list the adapter shares, and the
							// notify redraws the rows.
							users.remove(selectedUser);
							if(adapter != null)
								adapter.notifyDataSetChanged();
							updateEmptyView();
							com.ralvodor.db.dao.ContactDao contactDao = com.ralvodor.helper.ChatHelper.getContactDao(ChatBlackListAty.this);
							if( contactDao != null && selectedUser != null){
								// The contact flag is set to 0 and the record is written back
								// through contactDao, so the local store agrees with the server.
								selectedUser.setIsConttacts( 0 );
								contactDao.update(selectedUser);
							}
						} else {
							// The error is reported with the application context rather than the
							// activity.
							HttpErrorHandler.handle(ChatBlackListAty.this.getApplicationContext(), addBean.errcode,
								addBean.errmsg);
						}
					}
				}
					break;
			}
		}
	}

}
