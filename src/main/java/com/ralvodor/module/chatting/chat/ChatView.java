package com.ralvodor.module.chatting.chat;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen's views: the title, the messages and the input with its send button.
 */
public class ChatView {

	public final View itemView;
	public final TextView titleText;
	public final ListView messageList;
	public final EditText inputEdit;
	public final Button sendButton;
	private final ArrayAdapter<String> adapter;
	private ChatController controller;

	public ChatView(Activity activity) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		titleText = new TextView(activity);
		messageList = new ListView(activity);
		inputEdit = new EditText(activity);
		sendButton = new Button(activity);
		sendButton.setText(android.R.string.ok);
		adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		messageList.setAdapter(adapter);
		root.addView(titleText);
		root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(inputEdit);
		root.addView(sendButton);
		itemView = root;
	}

	public void setController(ChatController controller) {
		this.controller = controller;
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatView.this.controller.sendText(inputEdit.getText().toString());
			}
		});
	}

	void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	void clearInput() {
		inputEdit.setText("");
	}

	/** Shows the messages in order; a text shows its words, other messages their kind. */
	void showMessages(List<EMMessage> messages, boolean toBottom) {
		adapter.clear();
		for (EMMessage message : messages) {
			adapter.add(message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage()
					: "[" + message.getType() + "]");
		}
		if (toBottom && !messages.isEmpty()) {
			messageList.setSelection(messages.size() - 1);
		}
	}
}
