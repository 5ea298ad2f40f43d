/*
 * Shows fixed role check boxes and four identity boxes, then returns the chosen ones to the
 * calling activity. processBiz reads every box's text into roleNames, so findViewById must have
 * filled the box fields first. Checking a box adds its text to selectedRoles and its roleNames
 * index to selectedRoleIds. A box whose text is the use-identity label opens
 * UserDefinedIdentityActivity instead, and onActivityResult writes the returned text into an
 * identity box. The OK button returns both sets, comma-joined, with result code 300. Each method
 * hands its call to the static $blinject when that field is set, and then skips its own body.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.view.AutoLinefeedView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 选择身份
 */
public class AddTeacherEditRoleActivity extends FrameBaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private View leftButton;
	private TextView titleText;
	private TextView backText;
	private Button rightButton;

	private AutoLinefeedView identityContainer;

	private CheckBox roleCheckBox1;
	private CheckBox roleCheckBox2;
	private CheckBox roleCheckBox3;
	private CheckBox roleCheckBox4;
	private CheckBox roleCheckBox5;
	private CheckBox roleCheckBox6;
	private CheckBox roleCheckBox7;
	private CheckBox roleCheckBox8;
	private CheckBox roleCheckBox9;
	private CheckBox roleCheckBox10;
	
	private CheckBox identityCheckBox1;
	private CheckBox identityCheckBox2;
	private CheckBox identityCheckBox3;
	private CheckBox identityCheckBox4;
	
	/**
	 * Index of the entry being edited, taken from the "position" extra. It is -1 when the caller
	 * sent none, and it is returned unchanged so the caller can match the result to its entry.
	 */
	private int position = -1;
	
	/**
	 * Request code for the custom-identity page; onActivityResult ignores results that carry any
	 * other code.
	 */
	private final int requestCode = 1001;
	
	/**
	 * Box texts in the order processBiz adds them. A role id is an index in this list, and indexOf
	 * yields -1 for text not captured there, such as a custom identity written into a box later.
	 */
	private List<String> roleNames = new ArrayList<String>(14);
	
	/**
	 * Texts of the boxes that are checked now. Because this is a set, two boxes with the same text
	 * count once toward the limit of three.
	 */
	private Set<String> selectedRoles = new HashSet<String>();
	
	/**
	 * roleNames indices of the checked boxes, added and removed alongside selectedRoles.
	 */
	private Set<Integer> selectedRoleIds = new HashSet<Integer>();
	
	/**
	 * Last text returned by the custom-identity page.
	 */
	private String identity;
	
	/**
	 * Identity boxes in slot order 0 to 3. fillIdentity writes into slot n and turns slot n+1 into
	 * the next use-identity button.
	 */
	private ArrayList<CheckBox> identityCheckBoxes = new ArrayList<CheckBox>();
	
	@Override
	public void loadLayout() {
		
		BLRalvoDorInject blInjector = AddTeacherEditRoleActivity.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("loadLayout.()V", this);
		} else {

			
			setContentView(R.layout.activity_add_teacher_edit_role);
		}
	}

	@Override
	public void findViewById() {
		
		BLRalvoDorInject blInjector = AddTeacherEditRoleActivity.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("findViewById.()V", this);
		} else {

			identityContainer = (AutoLinefeedView) findViewById(R.id.check_content);
			// 10 dp is converted to pixels and passed as both spacing values between the boxes.
			int horizontalSpacing = DensityUtils.dip2px(this, 10f);
			identityContainer.setSpacing(horizontalSpacing, horizontalSpacing);
		
			rightButton = (Button) findViewById(R.id.right_btn);
			leftButton = findViewById(R.id.navi_bar_leftbtn);
			backText = (TextView) findViewById(R.id.text_back);
			titleText = (TextView) findViewById(R.id.title_bar_center_text);
			
			backText.setVisibility(View.VISIBLE);
			backText.setText(R.string.contact);
			leftButton.setVisibility(View.VISIBLE);
			titleText.setText(R.string.add_teacher_role);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.btn_ok);
			
			rightButton.setOnClickListener(this);
			leftButton.setOnClickListener(this);
			
			roleCheckBox1 = (CheckBox) findViewById(R.id.check_box1);
			roleCheckBox2 = (CheckBox) findViewById(R.id.check_box2);
			roleCheckBox3 = (CheckBox) findViewById(R.id.check_box3);
			roleCheckBox4 = (CheckBox) findViewById(R.id.check_box4);
			roleCheckBox5 = (CheckBox) findViewById(R.id.check_box5);
			roleCheckBox6 = (CheckBox) findViewById(R.id.check_box6);
			roleCheckBox7 = (CheckBox) findViewById(R.id.check_box7);
			roleCheckBox8 = (CheckBox) findViewById(R.id.check_box8);
			roleCheckBox9 = (CheckBox) findViewById(R.id.check_box9);
			roleCheckBox10 = (CheckBox) findViewById(R.id.check_box10);
			
			identityCheckBox1 = (CheckBox) findViewById(R.id.check_box11);
			identityCheckBox2 = (CheckBox) findViewById(R.id.check_box12);
			identityCheckBox3 = (CheckBox) findViewById(R.id.check_box13);
			identityCheckBox4 = (CheckBox) findViewById(R.id.check_box14);
			
			identityCheckBoxes.add(identityCheckBox1);
			identityCheckBoxes.add(identityCheckBox2);
			identityCheckBoxes.add(identityCheckBox3);
			identityCheckBoxes.add(identityCheckBox4);
			
		}
	}

	@Override
	public void setListener() {
		
		BLRalvoDorInject blInjector = AddTeacherEditRoleActivity.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("setListener.()V", this);
		} else {

			roleCheckBox1.setOnCheckedChangeListener(this);
			roleCheckBox2.setOnCheckedChangeListener(this);
			roleCheckBox3.setOnCheckedChangeListener(this);
			roleCheckBox4.setOnCheckedChangeListener(this);
			roleCheckBox5.setOnCheckedChangeListener(this);
			roleCheckBox6.setOnCheckedChangeListener(this);
			roleCheckBox7.setOnCheckedChangeListener(this);
			roleCheckBox8.setOnCheckedChangeListener(this);
			roleCheckBox9.setOnCheckedChangeListener(this);
			roleCheckBox10.setOnCheckedChangeListener(this);
			
			identityCheckBox1.setOnCheckedChangeListener(this);
			identityCheckBox2.setOnCheckedChangeListener(this);
			identityCheckBox3.setOnCheckedChangeListener(this);
			identityCheckBox4.setOnCheckedChangeListener(this);
			
		}
	}

	@Override
	public void processBiz() {
		
		BLRalvoDorInject blInjector = AddTeacherEditRoleActivity.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("processBiz.()V", this);
		} else {

			position = getIntent().getIntExtra("position", -1);
			
			// List order defines the role ids: role boxes 1 to 9 get ids 0 to 8, identity boxes
			// 1 to 4 get ids 9 to 12 and role box 10 gets id 13. Texts are read once here, so later
			// text changes on a box are not reflected.
			roleNames.add(roleCheckBox1.getText().toString());
			roleNames.add(roleCheckBox2.getText().toString());
			roleNames.add(roleCheckBox3.getText().toString());
			roleNames.add(roleCheckBox4.getText().toString());
			roleNames.add(roleCheckBox5.getText().toString());
			roleNames.add(roleCheckBox6.getText().toString());
			roleNames.add(roleCheckBox7.getText().toString());
			roleNames.add(roleCheckBox8.getText().toString());
			roleNames.add(roleCheckBox9.getText().toString());
			
			roleNames.add(identityCheckBox1.getText().toString());
			roleNames.add(identityCheckBox2.getText().toString());
			roleNames.add(identityCheckBox3.getText().toString());
			roleNames.add(identityCheckBox4.getText().toString());
			roleNames.add(roleCheckBox10.getText().toString());

			//在最底下添一个占位的view
			View space = new View(this);
			final int spcarHeight = DensityUtils.dip2px(this, 80f);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, spcarHeight);
			space.setLayoutParams(params);
			space.setVisibility(View.INVISIBLE);
			identityContainer.addView(space);
			
		}
	}

	/**
	 * Does nothing unless $blinject is set.
	 */
	@Override
	public void refresh(Object... params) {
		BLRalvoDorInject blInjector = AddTeacherEditRoleActivity.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, params);
		}
	}

	@Override
	public void onClick(View v) {
		
		BLRalvoDorInject blInjector = AddTeacherEditRoleActivity.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
		} else {

			switch (v.getId()) {
				case R.id.navi_bar_leftbtn:
					finish();
					break;
				case R.id.right_btn:
					//最多选三个身份
					if(selectedRoles.size() > 3){
						Toast.makeText(this, "最多只能选择3个身份!", Toast.LENGTH_SHORT).show();
						return;
					} else if(selectedRoles.size() > 0){
						Intent intent = new Intent();
						intent.putExtra("roles", joinSet(selectedRoles));
						intent.putExtra("roleIds", joinSet(selectedRoleIds));	
						intent.putExtra("position", position);
						// The caller must test for 300. The left button finishes without setting
						// any result.
						setResult(300, intent);
						finish();
					} else {
						// With nothing selected, the page stays open and shows a hint.
						Toast.makeText(this, R.string.lest_identity, Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		BLRalvoDorInject blInjector = AddTeacherEditRoleActivity.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("onCheckedChanged.(Landroid/widget/CompoundButton;Z)V", this, buttonView, new Boolean(isChecked));
		} else {

			if(isChecked){
				
				//只能选最多三个身份
				if(selectedRoles.size() == 3 || selectedRoles.size() > 3){
					buttonView.setChecked(false);
					Toast.makeText(this, R.string.max_identity_chose, Toast.LENGTH_SHORT).show();
					return;
				}
				
				//使用身份按钮，打开自定义身份页面
				if(buttonView.getText().equals(getString(R.string.use_identity))){
						
						// fillIdentity only fills slots 0 to 2, so the label in slot 3 means no
						// empty slot is left for another custom identity.
						boolean lastUserDefined = identityCheckBoxes.get(3).getText().equals(getString(R.string.use_identity));
						if(lastUserDefined){
							Toast.makeText(this, R.string.max_identity, Toast.LENGTH_SHORT).show();
							buttonView.setChecked(false);
							return;
						}
					
						Intent intent = new Intent(this, UserDefinedIdentityActivity.class);
						// The box is unchecked right after starting the page so the button never
						// stays selected. The re-entrant call with false removes only the label
						// text, which was never stored.
						startActivityForResult(intent, requestCode);
						buttonView.setChecked(false);
				} else {
					
					selectedRoles.add(buttonView.getText().toString());
					// For a role box this index is its fixed place in roleNames; for example,
					// check_box3 gives 2 and check_box10 gives 13.
					int id = roleNames.indexOf(buttonView.getText().toString());
					selectedRoleIds.add(id);
				}
			} else {
				
				// Unchecking removes by the box's current text and by that text's index in
				// roleNames.
				selectedRoles.remove(buttonView.getText().toString());
				int id = roleNames.indexOf(buttonView.getText().toString());
				selectedRoleIds.remove(id);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		BLRalvoDorInject blInjector = AddTeacherEditRoleActivity.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, new Integer(requestCode), new Integer(resultCode), data);
		} else {

			// The field is qualified because the parameter hides it. resultCode is not checked;
			// only the presence of data is.
			if(requestCode == AddTeacherEditRoleActivity.this.requestCode && data != null){
				identity = data.getStringExtra("identity");
				// The text goes into the first of slots 0 to 2 that still shows the use-identity
				// label. Example: if slot 0 shows the label, the text goes into slot 0 and slot 1
				// becomes the label. When three roles are already checked, nothing is filled and
				// the text stays only in identity.
				boolean firstUserDefined = identityCheckBoxes.get(0).getText().equals(getString(R.string.use_identity));
				boolean secondUserDefined = identityCheckBoxes.get(1).getText().equals(getString(R.string.use_identity));
				boolean thirdUserDefined = identityCheckBoxes.get(2).getText().equals(getString(R.string.use_identity));
				if(firstUserDefined && selectedRoles.size() < 3){
					fillIdentity(identity, 0);
				} else if(secondUserDefined && selectedRoles.size() < 3){
					fillIdentity(identity, 1);
				} else if(thirdUserDefined && selectedRoles.size() < 3){
					fillIdentity(identity, 2);
				}
			}
		}
	}
	
	/** 填写自定义身份角色*/
	private void fillIdentity(String identity, int startIndex) {
		
		BLRalvoDorInject blInjector = AddTeacherEditRoleActivity.$blinject;
		if (blInjector != null) {
			blInjector.ralvodor$inject("a.(Ljava/lang/String;I)V", this, identity, new Integer(startIndex));
		} else {

			CheckBox newIdentityBox = identityCheckBoxes.get(startIndex);
			CheckBox useIdentityBox = identityCheckBoxes.get(startIndex + 1);
			// The text is set before checking, so the onCheckedChanged call that setChecked
			// triggers records the new text rather than the label.
			newIdentityBox.setText(identity);
			newIdentityBox.setChecked(true);
			useIdentityBox.setVisibility(View.VISIBLE);
			useIdentityBox.setText(getString(R.string.use_identity));
			// This repeats what onCheckedChanged may already have added; both sets ignore
			// duplicates.
			selectedRoles.add(newIdentityBox.getText().toString());
			int id = roleNames.indexOf(newIdentityBox.getText().toString());
			selectedRoleIds.add(id);
		}
	}

	/**
	 * 连接集合成一个字符串
	 * @return String
	 * @param set 要连接的集合
	 */
	private String joinSet(Set set) {
		
		BLRalvoDorInject blInjector = AddTeacherEditRoleActivity.$blinject;
		if (blInjector != null) {
			return (String) blInjector.ralvodor$inject("a.(Ljava/util/Set;)Ljava/lang/String;", this, set);
		} else {

			// Initial capacity assumes about three characters per element; the builder grows if
			// more are needed.
			StringBuilder builder = new StringBuilder(set.size() * 3);
			
			Iterator itr = set.iterator();
			while(itr.hasNext()){
				// Each element is followed by a comma, and the last comma is removed below, so {a,
				// b} gives "a,b" and an empty set gives "". Each string follows its own set's
				// iteration order, which HashSet does not define.
				builder.append(itr.next()).append(",");
			}
			
			if(builder.length() > 0){
				builder.deleteCharAt(builder.length() - 1);
			}
			
			return builder.toString();
		}
	}
	/**
	 * When non-null, every method passes its descriptor string and arguments to ralvodor$inject
	 * and skips its own body; joinSet returns that call's result cast to String.
	 */
	public volatile static BLRalvoDorInject $blinject;
}
