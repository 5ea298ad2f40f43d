package com.ralvodor.module.chatting.liaoliao.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvodor.sharelibrary.bean.semantic.SemanticAnswer;
import com.ralvodor.sharelibrary.tree.menu.ChattingIpMenuItem_parcel;

import java.util.HashMap;
import java.util.List;

/**
 * The chat's input bar: a text field with its send button, a hold-to-talk button (input mode 1
 * instead of the text field) and a "more" button that opens the menu the callback offers.
 */
public class ChattingInputView extends LinearLayout {

	public interface InputCallback {
		void onSendText(String content);

		void onImageEdited(String photoPath, HashMap<Object, Object> imgParams);

		void onScrollToBottom();

		void onImageSent();

		void onMenuHidden();

		List<ChattingIpMenuItem_parcel> getMenuItems();

		void onSemanticAnswer(SemanticAnswer answer);
	}

	public final EditText inputEdit;
	public final Button sendButton;
	public final Button voiceButton;
	public final Button modeButton;
	public final Button menuButton;
	private final LinearLayout menuPanel;
	private InputCallback callback;
	private int inputMode;

	public ChattingInputView(Context context) {
		this(context, null);
	}

	public ChattingInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		modeButton = new Button(context);
		modeButton.setText("🎤");
		inputEdit = new EditText(context);
		voiceButton = new Button(context);
		voiceButton.setText(com.ralvodor.wallet.R.string.button_pushtotalk);
		sendButton = new Button(context);
		sendButton.setText(android.R.string.ok);
		menuButton = new Button(context);
		menuButton.setText("+");
		bar.addView(modeButton);
		bar.addView(inputEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(voiceButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(sendButton);
		bar.addView(menuButton);
		addView(bar);
		menuPanel = new LinearLayout(context);
		menuPanel.setVisibility(GONE);
		addView(menuPanel);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = getInputText();
				if (!TextUtils.isEmpty(text.trim()) && callback != null) {
					callback.onSendText(text);
					inputEdit.setText("");
				}
			}
		});
		modeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setInputMode(inputMode == 0 ? 1 : 0);
			}
		});
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuPanel.getVisibility() == VISIBLE) {
					hideInputPanel();
				} else {
					showMenu();
				}
			}
		});
		setInputMode(0);
	}

	public void setInputCallback(InputCallback callback) {
		this.callback = callback;
	}

	public String getInputText() {
		return inputEdit.getText().toString();
	}

	public void setInputText(String text) {
		inputEdit.setText(text);
		inputEdit.setSelection(inputEdit.getText().length());
	}

	public Button getVoiceButton() {
		return voiceButton;
	}

	public void setVoiceTouchListener(OnTouchListener listener) {
		voiceButton.setOnTouchListener(listener);
	}

	/** Typing in the field scrolls list to its newest message. */
	public void bindListView(ListView list) {
		inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && callback != null) {
					callback.onScrollToBottom();
				}
			}
		});
	}

	/** Closes the menu and the keyboard. */
	public void hideInputPanel() {
		if (menuPanel.getVisibility() == VISIBLE) {
			menuPanel.setVisibility(GONE);
			if (callback != null) {
				callback.onMenuHidden();
			}
		}
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		}
	}

	/** 0: type text; 1: hold to talk. */
	public void setInputMode(int mode) {
		inputMode = mode;
		inputEdit.setVisibility(mode == 0 ? VISIBLE : GONE);
		sendButton.setVisibility(mode == 0 ? VISIBLE : GONE);
		voiceButton.setVisibility(mode == 0 ? GONE : VISIBLE);
	}

	public void setMenuEnabled(boolean enabled) {
		menuButton.setVisibility(enabled ? VISIBLE : GONE);
		if (!enabled) {
			menuPanel.setVisibility(GONE);
		}
	}

	private void showMenu() {
		menuPanel.removeAllViews();
		List<ChattingIpMenuItem_parcel> items = callback == null ? null : callback.getMenuItems();
		if (items != null) {
			for (final ChattingIpMenuItem_parcel item : items) {
				Button button = new Button(getContext());
				button.setText(item.title);
				button.setEnabled(item.enabled);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						hideInputPanel();
						if (item.clickCallback != null) {
							item.clickCallback.onClick();
						}
					}
				});
				menuPanel.addView(button);
			}
		}
		menuPanel.setVisibility(VISIBLE);
	}
}
