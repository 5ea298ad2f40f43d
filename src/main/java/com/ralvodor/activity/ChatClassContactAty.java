/*
 * Shows the members of one class as an alphabetically sorted contact list, with avatars and
 * contact status taken from the chat user cache. processBiz reads the class id, name and mode from
 * the intent and posts a message whose handler calls loadContacts. Tapping a contact either opens
 * that user's home page or asks for confirmation to forward to them, depending on the mode. On
 * RESULT_OK the tapped user is returned to the caller, and result 999 is passed back unchanged.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.adapter.ContactListAdapter;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;
import com.ralvodor.scroll.AppConfig;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.UserHomeShowAty;
import com.ralvodor.util.LogUtil;
import com.ralvodor.view.QuickAlphabeticBar;

import easemob.ext.activity.ChattingAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatClassContactAty extends FrameBaseActivity{
	
	private View backButton;
	private TextView titleText;

	private QuickAlphabeticBar quickBar;
	private TextView fastPositionText;
	private ListView contactList;
	/**
	 * The adapter is given this same list, so contacts appended in loadContacts show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ChatUser> contactBeans = new ArrayList<ChatUser>();
	private ContactListAdapter contactAdapter;
	private int classId;
	private String className;
	private ChatUserStore chatDataManager;
	/**
	 * Set on each tap and read in onActivityResult to return the chosen user.
	 */
	private ChatUser selectedUser;
	/**
	 * With 0, a tap opens the user's home page; any other value from the "type" extra shows a
	 * forward confirmation.
	 */
	private int contactType = 0;
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.navi_bar_leftbtn:
			finish();
			break;
		case R.id.relContact:
			// The row's tag is expected to hold the ChatUser for that row.
			ChatUser chatUserBean = (ChatUser) v.getTag();
			selectedUser = chatUserBean;
			LogUtil.info(currentPageName, "onItemClick() " + selectedUser, new Object[0]);
			if(contactType == 0){
				Intent intent_chat = new Intent(this, UserHomeShowAty.class);
				intent_chat.putExtra("targetid", chatUserBean.getUserId());
				intent_chat.putExtra("showName", chatUserBean.getNick());
				intent_chat.putExtra("showIconUrl", chatUserBean.getHeadIcon());
				intent_chat.putExtra("intent_imid", chatUserBean.getHuanxinId());
				intent_chat.putExtra("intent_mtype", "" + chatUserBean.getIsConttacts());
				intent_chat.putExtra("classid", "" + classId);
				intent_chat.putExtra("classname", className);
				startActivityForResult(intent_chat, 888);
			}else{
				Intent intent = new Intent( this, ChattingAlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", this.getString(R.string.confirm_forward_to,chatUserBean.getNick()));
				// Both launches are handled in onActivityResult without checking requestCode, so
				// 888 and 1 behave the same.
				startActivityForResult(intent, 1);
			}
			break;
		}
	}
	
	@Override
	public void loadLayout() {
		setContentView(R.layout.activity_chatclasscontact);
	}

	@Override
	public void findViewById() {
		backButton = (View) findViewById(R.id.navi_bar_leftbtn);
		titleText = (TextView) findViewById(R.id.title_bar_center_text);
		contactList = (ListView)  findViewById(R.id.list_contact);
		quickBar = (QuickAlphabeticBar) findViewById(R.id.quickbar);
		fastPositionText = (TextView) findViewById(R.id.fast_position);
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void processBiz() {
		backButton.setVisibility(View.VISIBLE);
		chatDataManager = AppConfig.getChatUserCache(this);
		
		contactAdapter = new ContactListAdapter(this, contactBeans , this, null);
		contactList.setAdapter(contactAdapter);
		
		// A missing extra leaves classId at 0, and loadContacts then adds nothing.
		classId = getIntent().getIntExtra("classid", 0);
		className = getIntent().getStringExtra("classname");
		titleText.setText(className);
		contactType = getIntent().getIntExtra("type", 0);
		
		// Contact loading is deferred to a later handler message rather than run inside this call.
		handler.sendEmptyMessage(0);
		LogUtil.debug(currentPageName, "classid=" + classId + ",classname=" + className, new Object[0]);
	}

	@Override
	public void refresh(Object... param) {
		
	}

	/**
	 * Created with no Looper argument at field initialisation, so it binds to the thread that
	 * builds the activity.
	 */
	private Handler handler = new Handler(){
    	@Override 
        public void handleMessage(Message msg) 
        { 
    		loadContacts();
        };
    };
    
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        
    	// RESULT_OK and 999 are checked separately, so any other result code leaves this screen
    	// open.
    	if(resultCode == RESULT_OK) {
    		Intent intentx = new Intent();
    		intentx.putExtra("ChatUser", selectedUser);
    		ChatClassContactAty.this.setResult(RESULT_OK, intentx);
    		ChatClassContactAty.this.finish();
        } 
    	
    	if(resultCode == 999) {
    		ChatClassContactAty.this.setResult(999);
    		ChatClassContactAty.this.finish();
        }
    }

	private void loadContacts(){
        if(chatDataManager != null && classId != 0){
        	
        	List<ChatUser> users = AppConfig.getClassUsers(classId);

			// Sorting uses ChatUser's natural ordering and happens before the copy, so the list
			// starts in alphabetical order.
			Collections.sort(users);
			
			// Only references are copied, so the cache updates in the loop below also change the
			// entries already in contactBeans.
			contactBeans.addAll(users);
			// 用缓存中的头像和联系人状态更新列表
			for(ChatUser chatUser : users) {
				ChatUser cachedBean = findCachedUser(chatUser);
				if(cachedBean != null ){
					// A cached avatar replaces the class one only when it is non-empty, but the
					// contact status is always taken from the cache.
					if(!TextUtils.isEmpty(cachedBean.getHeadIcon())){
						chatUser.setHeadIcon(cachedBean.getHeadIcon());
					}
					chatUser.setIsConttacts(cachedBean.getIsConttacts());
				}
			}
			
			// The alphabet bar is bound after the list is filled so it indexes the loaded
			// contacts.
			contactAdapter.bindAlphabetBar(contactList, null, quickBar);
			contactAdapter.notifyDataSetChanged();
		}
		LogUtil.info(currentPageName, "loadData(), contactBeans.size()=" + contactBeans.size(), new Object[0]);
	}
	
	private ChatUser findCachedUser(ChatUser user) {
		ChatUser uuser = null;
		// Looks up the cache again instead of using the field, and returns null when there is no
		// cache, no user id, or no cached entry.
		ChatUserStore chatDataManager = AppConfig.getChatUserCache(this);
		if(chatDataManager != null && user != null && !TextUtils.isEmpty(user.getUserId())){
			uuser = chatDataManager.getUserById(user.getUserId());
			if(uuser != null)
				return uuser;
		}
		return uuser;
	}
}
