package com.ralvodor.util;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of two text inputs (such as a new password and its confirmation): the first and
 * second input fields found under the block's view, each given its hint.
 */
public class ComplexInputHelper {

	/** One input: its hint. */
	public static class ComplexInputItem {
		public final String hint;

		public ComplexInputItem(String hint) {
			this.hint = hint;
		}
	}

	public static class EditBean extends ComplexInputItem {
		public EditBean(String hint) {
			super(hint);
		}
	}

	private final EditText first;
	private final EditText second;

	public ComplexInputHelper(Context context, View block) {
		List<EditText> inputs = new ArrayList<EditText>();
		collect(block, inputs);
		first = inputs.size() > 0 ? inputs.get(0) : new EditText(context);
		second = inputs.size() > 1 ? inputs.get(1) : new EditText(context);
	}

	private static void collect(View view, List<EditText> out) {
		if (view instanceof EditText) {
			out.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public void setItems(ComplexInputItem firstItem, ComplexInputItem secondItem) {
		first.setHint(firstItem.hint);
		second.setHint(secondItem.hint);
	}

	public void addItems(ComplexInputItem firstItem, ComplexInputItem secondItem) {
		setItems(firstItem, secondItem);
	}

	public void setEditBeans(ComplexInputItem firstItem, ComplexInputItem secondItem) {
		setItems(firstItem, secondItem);
	}

	public void setTextWatchers(TextWatcher firstWatcher, TextWatcher secondWatcher) {
		first.addTextChangedListener(firstWatcher);
		second.addTextChangedListener(secondWatcher);
	}

	public void setListeners(TextWatcher firstWatcher, TextWatcher secondWatcher) {
		setTextWatchers(firstWatcher, secondWatcher);
	}

	public EditText getFirstEditText() {
		return first;
	}

	public EditText getSecondEditText() {
		return second;
	}

	public String getFirstText() {
		return first.getText().toString().trim();
	}

	public String getSecondText() {
		return second.getText().toString().trim();
	}

	public String getFirstInput() {
		return getFirstText();
	}

	public String getSecondInput() {
		return getSecondText();
	}
}
