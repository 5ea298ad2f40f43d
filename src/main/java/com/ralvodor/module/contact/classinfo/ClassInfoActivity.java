package com.ralvodor.module.contact.classinfo;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.kidclass.ClassParentsBean;
import com.ralvodor.teacher.activity.MoreActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ToastUtils;

/**
 * The class of the "classInfo" extra: its name, its members as the model fetches them, and a button
 * to the class's settings.
 */
public abstract class ClassInfoActivity extends FrameBaseActivity {

	protected ClassInfoContract.Model model;
	protected CheckinClassBean classInfo;
	public TextView nameText;
	public LinearLayout memberLayout;
	public Button settingButton;

	public abstract ClassInfoContract.Model injectModel();

	@Override
	protected void loadLayout() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		nameText = new TextView(this);
		memberLayout = new LinearLayout(this);
		memberLayout.setOrientation(LinearLayout.VERTICAL);
		settingButton = new Button(this);
		settingButton.setText("设置");
		root.addView(nameText);
		root.addView(memberLayout);
		root.addView(settingButton);
		setContentView(root);
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
		settingButton.setOnClickListener(this);
	}

	@Override
	protected void processBiz() {
		model = injectModel();
		classInfo = getIntent().getParcelableExtra("classInfo");
		nameText.setText(classInfo.classname);
		refresh();
	}

	@Override
	protected void refresh(Object... params) {
		model.fetchClassMembers(classInfo.checkinid, new HttpCallback() {
			@Override
			public void onSuccess(int action, String response) {
				BaseBean result = GsonUtil.fromJson(response, BaseBean.class);
				if (result == null || !result.isSuccess()) {
					ToastUtils.showText(result == null ? null : result.errmsg);
					return;
				}
				ClassParentsBean bean = GsonUtil.fromJson(response, ClassParentsBean.class);
				memberLayout.removeAllViews();
				for (ClassParentsBean.ParentsBean member : bean.parents) {
					TextView memberText = new TextView(ClassInfoActivity.this);
					memberText.setText(member.nick);
					memberLayout.addView(memberText);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view == settingButton) {
			startActivity(new Intent(this, MoreActivity.class).putExtra("classInfo", classInfo));
		}
	}
}
