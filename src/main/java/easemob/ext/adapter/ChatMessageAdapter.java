package easemob.ext.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ralvodor.util.DialogUtils;

import easemob.ext.activity.ChattingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation, oldest first: texts as written, pictures and voice messages as
 * a label, the user's own with their send state; the newest row is selected after each refresh. A
 * message of the user's still in status CREATE is sent when its row is drawn; a long press opens
 * the row's menu.
 */
public class ChatMessageAdapter extends BaseAdapter {

	/** What the chat screen does for the rows: send the rating of a customer-service session, take a row menu's pick. */
	public interface AdapterCallback {
		void doEnquiry(String inviteId, String serviceSessionId, String detail, int summary);

		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	private final Context context;
	private final String toHxId;
	private final EMConversation conversation;
	private final int chatType;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private AdapterCallback callback;
	private boolean customerService;
	private String targetId;
	private ListView listView;

	public ChatMessageAdapter(Context context, String toHxId, EMConversation conversation, int chatType) {
		this.context = context;
		this.toHxId = toHxId;
		this.conversation = conversation;
		this.chatType = chatType;
		listView = context instanceof ChattingActivity ? ((ChattingActivity) context).getListView() : null;
	}

	public void setCallback(AdapterCallback callback) {
		this.callback = callback;
	}

	public void setCustomerService(boolean customerService) {
		this.customerService = customerService;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	/** Reads the conversation again and shows its newest message. */
	public void refreshList() {
		messages.clear();
		if (conversation != null) {
			messages.addAll(conversation.getAllMessages());
		}
		notifyDataSetChanged();
		if (listView != null && !messages.isEmpty()) {
			listView.setSelection(messages.size() - 1);
		}
	}

	/** Shows changed send states (sent, delivered, read) without moving the list. */
	public void notifyMessageStatus() {
		notifyDataSetChanged();
	}

	/** Sends message, shows its send state as it changes, and runs sent, if given, once the SDK reports it sent. */
	public void send(EMMessage message, final Runnable sent) {
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				if (sent != null) {
					sent.run();
				}
				onProgress(100, null);
			}

			@Override
			public void onError(int code, String error) {
				onProgress(0, error);
			}

			@Override
			public void onProgress(int progress, String status) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						notifyMessageStatus();
					}
				});
			}
		});
	}

	/** Reads the conversation again and selects the row at position. */
	public void refreshSelect(int position) {
		refreshList();
		if (listView != null && position >= 0 && position < messages.size()) {
			listView.setSelection(position);
		}
	}

	public EMMessage getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		EMMessage message = messages.get(position);
		if (message.direct == EMMessage.Direct.SEND && message.status == EMMessage.Status.CREATE) {
			send(message, null);
		}
		String text;
		switch (message.getType()) {
			case TXT:
				text = ((TextMessageBody) message.getBody()).getMessage();
				break;
			case IMAGE:
				text = "[image]";
				break;
			case VOICE:
				text = "[voice]";
				break;
			default:
				text = "";
		}
		String sender = message.direct == EMMessage.Direct.SEND ? "me" : message.getStringAttribute("hx_nick", message.getFrom());
		String state = message.status == EMMessage.Status.SUCCESS ? " (sent)" : message.status == EMMessage.Status.FAIL ? " (not sent)" : " (sending)";
		row.setText(sender + ": " + text + (message.direct == EMMessage.Direct.SEND ? state : ""));
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				openMenu(position);
				return true;
			}
		});
		return row;
	}

	/** A row's menu: copy (texts only), delete, forward; the pick goes to the chat screen as its context menu's result. */
	private void openMenu(final int position) {
		boolean isText = messages.get(position).getType() == EMMessage.Type.TXT;
		final int[] codes = isText ? new int[] { ChattingActivity.RESULT_CODE_COPY, ChattingActivity.RESULT_CODE_DELETE,
				ChattingActivity.RESULT_CODE_FORWARD } : new int[] { ChattingActivity.RESULT_CODE_DELETE, ChattingActivity.RESULT_CODE_FORWARD };
		String[] names = isText ? new String[] { "Copy", "Delete", "Forward" } : new String[] { "Delete", "Forward" };
		DialogUtils.showListDialog(context, null, names, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int which, long id) {
				callback.onActivityResult(ChattingActivity.REQUEST_CODE_CONTEXT_MENU, codes[which], new Intent().putExtra("position", position));
			}
		});
	}
}
