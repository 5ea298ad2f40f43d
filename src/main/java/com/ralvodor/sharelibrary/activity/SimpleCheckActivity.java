package com.ralvodor.sharelibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A plain picker: lists the given beans, lets the user check one (single) or several (multiple)
 * and returns the choice under "INTENT_BEEN" (one bean for single, an ArrayList for multiple).
 */
public class SimpleCheckActivity extends Activity {

	public enum TYPE {
		single, multiple
	}

	public static class SimpleCheckBean implements Serializable {
		public String id;
		public String name;
		public boolean check;

		@Override
		public String toString() {
			return name;
		}
	}

	private static final String EXTRA_TITLE = "EXTRA_TITLE";
	private static final String EXTRA_TYPE = "EXTRA_TYPE";
	private static final String EXTRA_BEANS = "EXTRA_BEANS";
	private static final String EXTRA_CONFIRM = "EXTRA_CONFIRM";
	public static final String INTENT_BEEN = "INTENT_BEEN";

	private ArrayList<SimpleCheckBean> beans;
	private TYPE type;
	private ListView listView;

	/**
	 * @param showConfirm true: the choice is returned by a confirm button; false: a single choice
	 *                    returns as soon as it is tapped
	 */
	public static void startActivityForResult(Activity activity, String title, TYPE type, ArrayList<SimpleCheckBean> beans, int requestCode, boolean showConfirm) {
		Intent intent = new Intent(activity, SimpleCheckActivity.class)
				.putExtra(EXTRA_TITLE, title)
				.putExtra(EXTRA_TYPE, type)
				.putExtra(EXTRA_BEANS, beans)
				.putExtra(EXTRA_CONFIRM, showConfirm);
		activity.startActivityForResult(intent, requestCode);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra(EXTRA_TITLE));
		type = (TYPE) intent.getSerializableExtra(EXTRA_TYPE);
		beans = (ArrayList<SimpleCheckBean>) intent.getSerializableExtra(EXTRA_BEANS);
		if (beans == null) {
			beans = new ArrayList<>();
		}
		boolean showConfirm = intent.getBooleanExtra(EXTRA_CONFIRM, true);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		listView = new ListView(this);
		boolean multiple = type == TYPE.multiple;
		listView.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<>(this, multiple ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice, beans));
		for (int i = 0; i < beans.size(); i++) {
			listView.setItemChecked(i, beans.get(i).check);
		}
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		if (showConfirm || multiple) {
			Button confirm = new Button(this);
			confirm.setText(android.R.string.ok);
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnChoice();
				}
			});
			root.addView(confirm);
		} else {
			listView.setOnItemClickListener((parent, view, position, id) -> returnChoice());
		}
		setContentView(root);
	}

	private void returnChoice() {
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		ArrayList<SimpleCheckBean> chosen = new ArrayList<>();
		for (int i = 0; i < beans.size(); i++) {
			SimpleCheckBean bean = beans.get(i);
			bean.check = checked != null && checked.get(i);
			if (bean.check) {
				chosen.add(bean);
			}
		}
		Intent data = new Intent();
		if (type == TYPE.multiple || chosen.isEmpty()) {
			data.putExtra(INTENT_BEEN, chosen);
		} else {
			data.putExtra(INTENT_BEEN, chosen.get(0));
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
