/*
 * Shows six fixed identity rows, lets the user tick one, and returns the choice to the calling
 * screen. Setup is split across the FrameBaseActivity hooks below, and processBiz ticks the row
 * whose label equals the incoming "identity" extra. Each tap clears all ticks, ticks the tapped
 * row, and records its label and code. Leaving through back or the bar's left button returns both
 * with result code 999.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.teacher.R;

public class MyIdentityAct extends FrameBaseActivity {
    private TextView titleView;
    private View backButton;
    private RelativeLayout fatherLayout, motherLayout, grandfatherLayout, grandmotherLayout;
    private RelativeLayout maternalGrandmotherLayout, maternalGrandfatherLayout;
    private TextView fatherText, motherText, grandmotherText, grandfatherText;
    private TextView maternalGrandmotherText, maternalGrandfatherText;
    private RelativeLayout checkboxLayoutFather, checkboxLayoutMother, checkboxLayoutGrandfather;
    private RelativeLayout checkboxLayoutGrandmother, checkboxLayoutMaternalGrandmother, checkboxLayoutMaternalGrandfather;
    /**
     * Label of the chosen row. It is seeded from the incoming "identity" extra and replaced on
     * each row tap.
     */
    private String selectedIdentity;
    /**
     * Code for the chosen row. Only a row tap sets it, so it is null if the user leaves without
     * tapping.
     */
    private String selectedIdentityCode;


    @Override
    public void onClick(View v) {
        // Runs on every click, the left button included, so at most one tick is visible
        // afterwards.
        hideCheckIcons();
        switch (v.getId()) {
            // The left bar button acts like back: it sends the current choice before closing.
            case R.id.navi_bar_leftbtn:
                setIdentityResult();
                finish();
                break;

            // Each row case ticks its own icon, takes the trimmed label from its TextView and sets
            // a fixed code. The codes do not follow row order; for example father is "2" and
            // mother is "1".
            case R.id.rel_identity_father:
                checkboxLayoutFather.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                selectedIdentity = fatherText.getText().toString().trim();
                selectedIdentityCode = "2";
                break;
            case R.id.rel_identity_mother:
                checkboxLayoutMother.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                selectedIdentity = motherText.getText().toString().trim();
                selectedIdentityCode = "1";
                break;
            case R.id.rel_identity_grandfather:
                checkboxLayoutGrandfather.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                selectedIdentity = grandfatherText.getText().toString().trim();
                selectedIdentityCode = "3";
                break;
            case R.id.rel_identity_grandmother:
                checkboxLayoutGrandmother.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                selectedIdentity = grandmotherText.getText().toString().trim();
                selectedIdentityCode = "4";
                break;
            case R.id.rel_identity_maternal_grandmother:
                checkboxLayoutMaternalGrandmother.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                selectedIdentity = maternalGrandmotherText.getText().toString().trim();
                selectedIdentityCode = "6";
                break;
            case R.id.rel_identity_maternal_grandfather:
                checkboxLayoutMaternalGrandfather.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                selectedIdentity = maternalGrandfatherText.getText().toString().trim();
                selectedIdentityCode = "5";
                break;
            default:
                break;
        }
    }


    /**
     * Puts the code under "title" and the label under "identity". A null label becomes the empty
     * string, while a null code is sent as it is.
     */
    private void setIdentityResult() {
        if (selectedIdentity == null) {
            selectedIdentity = "";
        }
        Intent i = new Intent();
        i.putExtra("title", selectedIdentityCode);
        i.putExtra("identity", selectedIdentity);
        setResult(999, i);
    }


    @Override
    public void onBackPressed() {
        setIdentityResult();
        finish();
    }


    @Override
    public void refresh(Object... param) {
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_identity);
    }

    @Override
    protected void findViewById() {
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        titleView.setText(getString(R.string.identity_title));
        backButton = findViewById(R.id.navi_bar_leftbtn);
        backButton.setVisibility(View.VISIBLE);
        fatherLayout = (RelativeLayout) findViewById(R.id.rel_identity_father);
        motherLayout = (RelativeLayout) findViewById(R.id.rel_identity_mother);
        grandfatherLayout = (RelativeLayout) findViewById(R.id.rel_identity_grandfather);
        grandmotherLayout = (RelativeLayout) findViewById(R.id.rel_identity_grandmother);
        maternalGrandmotherLayout = (RelativeLayout) findViewById(R.id.rel_identity_maternal_grandmother);
        maternalGrandfatherLayout = (RelativeLayout) findViewById(R.id.rel_identity_maternal_grandfather);
        fatherText = (TextView) findViewById(R.id.text_identity_father);
        motherText = (TextView) findViewById(R.id.text_identity_mother);
        grandmotherText = (TextView) findViewById(R.id.text_identity_grandmother);
        grandfatherText = (TextView) findViewById(R.id.text_identity_grandfather);
        maternalGrandmotherText = (TextView) findViewById(R.id.text_identity_maternal_grandmother);
        maternalGrandfatherText = (TextView) findViewById(R.id.text_identity_maternal_grandfather);

        // The numbered checkbox containers are not in row order: 1 belongs to mother and 2 to
        // father.
        checkboxLayoutMother = (RelativeLayout) findViewById(R.id.rel_checkbox_1);
        checkboxLayoutFather = (RelativeLayout) findViewById(R.id.rel_checkbox_2);
        checkboxLayoutGrandfather = (RelativeLayout) findViewById(R.id.rel_checkbox_3);
        checkboxLayoutGrandmother = (RelativeLayout) findViewById(R.id.rel_checkbox_4);
        checkboxLayoutMaternalGrandmother = (RelativeLayout) findViewById(R.id.rel_checkbox_5);
        checkboxLayoutMaternalGrandfather = (RelativeLayout) findViewById(R.id.rel_checkbox_6);
        // Hides the background view in every checkbox container, leaving only the icon to mark the
        // selection.
        checkboxLayoutMother.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        checkboxLayoutFather.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        checkboxLayoutGrandfather.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        checkboxLayoutGrandmother.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        checkboxLayoutMaternalGrandmother.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        checkboxLayoutMaternalGrandfather.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        // Starts with no row ticked; processBiz may tick one afterwards.
        hideCheckIcons();
    }

    private void hideCheckIcons() {
        checkboxLayoutMother.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        checkboxLayoutFather.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        checkboxLayoutGrandfather.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        checkboxLayoutGrandmother.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        checkboxLayoutMaternalGrandmother.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        checkboxLayoutMaternalGrandfather.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        fatherLayout.setOnClickListener(this);
        motherLayout.setOnClickListener(this);
        grandfatherLayout.setOnClickListener(this);
        grandmotherLayout.setOnClickListener(this);
        maternalGrandmotherLayout.setOnClickListener(this);
        maternalGrandfatherLayout.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // Only the tick is restored from the incoming label; selectedIdentityCode is not derived
        // from it. A label that matches none of the six strings leaves every row unticked.
        selectedIdentity = getIntent().getStringExtra("identity");
        if (!TextUtils.isEmpty(selectedIdentity)) {
            if (selectedIdentity.equals("妈妈")) {
                checkboxLayoutMother.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
            } else if (selectedIdentity.equals("爸爸")) {
                checkboxLayoutFather.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
            } else if (selectedIdentity.equals("爷爷")) {
                checkboxLayoutGrandfather.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
            } else if (selectedIdentity.equals("奶奶")) {
                checkboxLayoutGrandmother.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
            } else if (selectedIdentity.equals("外婆")) {
                checkboxLayoutMaternalGrandmother.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
            } else if (selectedIdentity.equals("外公")) {
                checkboxLayoutMaternalGrandfather.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
            }
        }
    }
}
