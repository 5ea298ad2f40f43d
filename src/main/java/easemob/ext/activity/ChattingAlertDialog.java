package easemob.ext.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm screen shown as a dialog: the "msg" extra, an OK button (RESULT_OK) and, with the
 * "cancel" extra, a cancel button (RESULT_CANCELED). The caller reads the answer in onActivityResult.
 */
public class ChattingAlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(this);
		message.setText(getIntent().getStringExtra("msg"));
		root.addView(message);
		LinearLayout buttons = new LinearLayout(this);
		if (getIntent().getBooleanExtra("cancel", false)) {
			Button cancel = new Button(this);
			cancel.setText(android.R.string.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			buttons.addView(cancel);
		}
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		buttons.addView(ok);
		root.addView(buttons);
		setContentView(root);
	}
}
