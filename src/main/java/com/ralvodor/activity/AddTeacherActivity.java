/*
 * Offers two ways to add a contact, by typing a phone number or by choosing from contacts, for
 * either a parent or a teacher. The "oper" extra picks which: 1, the default, means parent and any
 * other value means teacher. It decides both the title and hint texts and which phone-entry screen
 * opens. Sub-screens start with request code 888, and a 999 result from any of them is passed back
 * up before this screen closes. The activity also subscribes to EventBus in processBiz so that a
 * CloseActyEvent finishes it, and it unsubscribes in onDestroy.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.event.CloseActyEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.InviteSelectAty;

public class AddTeacherActivity extends FrameBaseActivity {
    /**
     * Static hook. When it is set, each method forwards its call to it and skips its own body.
     */
    public static volatile BLRalvoDorInject $blinject;

    private String checkinId;
    private String kindergartenId;
    private TextView backText;
    private TextView hintText;
    private TextView phoneText;
    private View leftBtn;
    private View addByPhoneBtn;
    private View addByContactBtn;
    private TextView titleText;
    private int oper;
    /**
     * Kept as a String from the extra "is_manager" and forwarded unchanged to both sub-screens.
     */
    private String isManager;

    @Override
    public void onClick(View v) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }

        switch (v.getId()) {

            case R.id.navi_bar_leftbtn:
                finish();
                break;

            case R.id.add_contact_by_phone:

                Intent addByPhoneIntent = new Intent();
                // Only oper 1 goes to the parent phone screen. Every other value, not only 2, goes
                // to the teacher one.
                if (oper == 1) {
                    addByPhoneIntent.setClass(AddTeacherActivity.this, InviteParentByPhoneActivity.class);
                } else {
                    addByPhoneIntent.setClass(AddTeacherActivity.this, InviteTeacherByPhoneActivity.class);
                }
                addByPhoneIntent.putExtra("oper", oper);//1 parent 2 teacher
                addByPhoneIntent.putExtra("checkinid", checkinId);
                addByPhoneIntent.putExtra("kindergartenid", kindergartenId);
                addByPhoneIntent.putExtra("is_manager", isManager);
                // Both buttons use 888, but onActivityResult looks only at the result code, so the
                // request code is not used to tell the two screens apart.
                this.startActivityForResult(addByPhoneIntent, 888);

                break;

            case R.id.add_contact_by_contact:
                Intent addByContactIntent = new Intent();
                addByContactIntent.setClass(this, InviteSelectAty.class);
                addByContactIntent.putExtra("oper", oper);//1 parent 2 teacher
                addByContactIntent.putExtra("checkinid", checkinId);
                addByContactIntent.putExtra("kindergartenid", kindergartenId);
                addByContactIntent.putExtra("is_manager", isManager);

                this.startActivityForResult(addByContactIntent, 888);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
            return;
        }

        setContentView(R.layout.activity_add_teacher_select);

        // Extras are read here in loadLayout, so oper is already set when processBiz picks the
        // texts and when clicks arrive.
        checkinId = getIntent().getStringExtra("checkinid");
        kindergartenId = getIntent().getStringExtra("kindergartenid");
        oper = getIntent().getIntExtra("oper", 1);
        isManager = getIntent().getStringExtra("is_manager");

    }

    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
            return;
        }

        leftBtn = this.findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) this.findViewById(R.id.text_back);
        addByPhoneBtn = this.findViewById(R.id.add_contact_by_phone);
        addByContactBtn = this.findViewById(R.id.add_contact_by_contact);
        titleText = (TextView) this.findViewById(R.id.title_bar_center_text);
        phoneText = (TextView) this.findViewById(R.id.tv_phone);
        hintText = (TextView) this.findViewById(R.id.add_hint_info);

    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
            return;
        }

        leftBtn.setOnClickListener(this);
        addByPhoneBtn.setOnClickListener(this);
        addByContactBtn.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
            return;
        }

        // Registration happens in processBiz and is undone in onDestroy. Without the unregister
        // call, the bus could keep delivering to a destroyed activity.
        EventBus.register(this);
        backText.setVisibility(View.VISIBLE);
        backText.setText(R.string.contact);
        leftBtn.setVisibility(View.VISIBLE);

        if (oper == 1) {
            // Parent mode sets the add-parent title and parent hints. The else branch below covers
            // every other oper value.
            setLodingTitle(titleText, getString(R.string.add_parent));
            phoneText.setText(R.string.invite_parent_hint);
            hintText.setText(R.string.invitebyphone_hint1);
        } else {
            setLodingTitle(titleText, getString(R.string.addteacher_menu_add));
            phoneText.setText(R.string.invite_teacher_hint);
            hintText.setText(R.string.invitebyphone_hint2);
        }

    }

    @Override
    public void refresh(Object... arg) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, arg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onActivityResult.(IILandroid/content/Intent;)V", this, new Integer(requestCode),
                    new Integer(resultCode), data);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Result 999 from any started screen is forwarded unchanged, so the caller of this screen
        // also sees success. Any other result keeps this screen open.
        if (resultCode == 999) {

            setResult(999);
            finish();
        }

    }

    /**
     * Called by the project EventBus for CloseActyEvent, found by this method name and parameter
     * type. It closes this screen whatever the event contains.
     */
    public void onEventMainThread(CloseActyEvent event) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onEventMainThread.(Lcom/ralvodor/event/CloseActyEvent;)V", this, event);
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onDestroy.()V", this);
        } else {
            super.onDestroy();
            // Unregisters after super.onDestroy. The hook branch does neither call.
            EventBus.unregister(this);
        }
    }
}
