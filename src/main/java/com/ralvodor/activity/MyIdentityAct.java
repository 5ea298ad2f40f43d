/*
 * Shows a single-choice list of six family relationships, marks the chosen row with a check icon
 * and hands the choice back to the caller as an activity result. The layout must be inflated by
 * loadLayout before findViewById() caches the rows, labels and check containers, and setListener
 * and processBiz need those fields set. processBiz pre-marks the row whose label matches the
 * incoming "identity" extra. Each tap in onClick clears all icons, shows one, and stores the label
 * text and a numeric code in shared fields. Leaving by the back key or the title bar's left button
 * writes those fields into the result Intent and finishes.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;

/**
 * Serves as the click listener for the left button and all six rows, so onClick tells them apart
 * by view id.
 */
public class MyIdentityAct extends FrameBaseActivity {

    // Patch hook: when set, every method forwards its call to it instead of running its own body.
    public static volatile BLRalvoDorInject $blinject;

    private View leftButton;
    private TextView titleText;

    /**
     * Tappable rows; each is registered in setListener and matched by id in onClick.
     */
    private RelativeLayout motherLayout;
    private RelativeLayout fatherLayout;
    private RelativeLayout grandfatherLayout;
    private RelativeLayout grandmotherLayout;
    private RelativeLayout maternalGrandmotherLayout;
    private RelativeLayout maternalGrandfatherLayout;

    /**
     * Labels whose trimmed text becomes the returned identity when their row is tapped.
     */
    private TextView fatherText;
    private TextView motherText;
    private TextView grandmotherText;
    private TextView grandfatherText;
    private TextView maternalGrandmotherText;
    private TextView maternalGrandfatherText;

    /**
     * Containers that hold each row's check icon and check background; after setup only the icon
     * is toggled.
     */
    private RelativeLayout motherCheckbox;
    private RelativeLayout fatherCheckbox;
    private RelativeLayout grandfatherCheckbox;
    private RelativeLayout grandmotherCheckbox;
    private RelativeLayout maternalGrandmotherCheckbox;
    private RelativeLayout maternalGrandfatherCheckbox;

    /**
     * Current selection as label text, seeded from the incoming extra in processBiz and replaced
     * on each row tap; null if neither happened, and saveResult then sends an empty string.
     */
    private String identity;
    /**
     * Code "1" to "6" of the last tapped row; only onClick sets it, so it stays null if the user
     * leaves without tapping.
     */
    private String identityCode;

    @Override
    public void onClick(View v) {
        // Reads the volatile hook once into a local, so the null check and the forwarded call see
        // the same value.
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }
        // Clearing all six icons first keeps at most one visible, which makes the list a single
        // choice.
        hideCheckIcons();
        switch (v.getId()) {
            case R.id.rel_identity_mother:
                motherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                // The returned identity is the label's displayed text, not a constant, so it
                // follows whatever text the layout shows.
                identity = motherText.getText().toString().trim();
                // Codes run mother 1, father 2, grandfather 3, grandmother 4, maternal grandfather
                // 5, maternal grandmother 6; a caller reading the "title" extra depends on this
                // numbering.
                identityCode = "1";
                break;
            case R.id.rel_identity_father:
                fatherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                identity = fatherText.getText().toString().trim();
                identityCode = "2";
                break;
            case R.id.rel_identity_grandfather:
                grandfatherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                identity = grandfatherText.getText().toString().trim();
                identityCode = "3";
                break;
            case R.id.rel_identity_grandmother:
                grandmotherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                identity = grandmotherText.getText().toString().trim();
                identityCode = "4";
                break;
            case R.id.rel_identity_maternal_grandfather:
                maternalGrandfatherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                identity = maternalGrandfatherText.getText().toString().trim();
                identityCode = "5";
                break;
            case R.id.rel_identity_maternal_grandmother:
                maternalGrandmotherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
                identity = maternalGrandmotherText.getText().toString().trim();
                identityCode = "6";
                break;
            case R.id.navi_bar_leftbtn:
                // setResult has to run before finish() for the caller to receive the result, hence
                // this order.
                saveResult();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Packs the current selection into a result Intent with result code 999, putting the code
     * under "title" and the label under "identity". It does not finish the activity, so each
     * caller calls finish() right after.
     */
    private void saveResult() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("a.()V", this);
            return;
        }
        // A null identity, meaning no extra and no tap, is sent as an empty string, while
        // identityCode is passed as it stands and may be null.
        if(identity == null){
            identity = "";
        }
        Intent it = new Intent();
        it.putExtra("title",identityCode);
        it.putExtra("identity",identity);
        this.setResult(999, it);
    }

    @Override
    public void onBackPressed() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("onBackPressed.()V", this);
            return;
        }
        // The back key returns the same result as the left button, so either way out reports the
        // selection.
        saveResult();
        finish();
    }

    @Override
    public void loadLayout() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("loadLayout.()V", this);
            return;
        }
        // Must run before findViewById(), which looks up views in this layout.
        setContentView(R.layout.activity_identity);
    }

    /**
     * A no-argument lifecycle step, distinct from the platform findViewById(int) it calls to fill
     * every view field; each cast throws ClassCastException if the layout uses another view type
     * for that id.
     */
    @Override
    public void findViewById() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("findViewById.()V", this);
            return;
        }
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(getString(R.string.identity_title));
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        leftButton.setVisibility(View.VISIBLE);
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

        // Checkbox ids do not follow row order exactly: number 5 is the maternal grandmother's and
        // number 6 the maternal grandfather's.
        motherCheckbox = (RelativeLayout) findViewById(R.id.rel_checkbox_1);
        fatherCheckbox = (RelativeLayout) findViewById(R.id.rel_checkbox_2);
        grandfatherCheckbox = (RelativeLayout) findViewById(R.id.rel_checkbox_3);
        grandmotherCheckbox = (RelativeLayout) findViewById(R.id.rel_checkbox_4);
        maternalGrandmotherCheckbox = (RelativeLayout) findViewById(R.id.rel_checkbox_5);
        maternalGrandfatherCheckbox = (RelativeLayout) findViewById(R.id.rel_checkbox_6);

        // Check backgrounds are hidden once here and never shown again.
        motherCheckbox.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        fatherCheckbox.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        grandfatherCheckbox.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        grandmotherCheckbox.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        maternalGrandmotherCheckbox.findViewById(R.id.textCheckBg).setVisibility(View.GONE);
        maternalGrandfatherCheckbox.findViewById(R.id.textCheckBg).setVisibility(View.GONE);

        // Starts with no row marked; processBiz may then mark one from the incoming extra.
        hideCheckIcons();

    }

    private void hideCheckIcons() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("b.()V", this);
            return;
        }
        motherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        fatherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        grandfatherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        grandmotherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        maternalGrandmotherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
        maternalGrandfatherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.GONE);
    }

    @Override
    public void setListener() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("setListener.()V", this);
            return;
        }
        // Every click goes to onClick.
        leftButton.setOnClickListener(this);
        fatherLayout.setOnClickListener(this);
        motherLayout.setOnClickListener(this);
        grandfatherLayout.setOnClickListener(this);
        grandmotherLayout.setOnClickListener(this);
        maternalGrandmotherLayout.setOnClickListener(this);
        maternalGrandfatherLayout.setOnClickListener(this);
    }

    @Override
    public void processBiz() {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("processBiz.()V", this);
            return;
        }
        // Null, empty, or matching none of the six literals leaves all rows unmarked but still
        // becomes the identity that saveResult returns.
        identity = getIntent().getStringExtra("identity");
        if (!TextUtils.isEmpty(identity)) {
            // Compares exact literals without trimming, unlike onClick, which trims the label;
            // identityCode is not derived here.
            if (identity.equals("妈妈")) {
                motherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
            } else if (identity.equals("爸爸")) {
                fatherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
            } else if (identity.equals("爷爷")) {
                grandfatherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
            } else if (identity.equals("奶奶")) {
                grandmotherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
            } else if (identity.equals("外婆")) {
                maternalGrandmotherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
            } else if (identity.equals("外公")) {
                maternalGrandfatherCheckbox.findViewById(R.id.textCheckIcon).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Has no body of its own and only forwards to the hook when one is set.
     */
    @Override
    public void refresh(Object... param) {
        BLRalvoDorInject inject = $blinject;
        if (inject != null) {
            inject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, param);
        }
    }
}
