/*
 * Shows a first-run consent dialog whose agreement text has two tappable titles that open local
 * web pages. The constructor inflates the layout and wires the buttons, so it must run before
 * showIfNeeded, which builds the linked text and shows the dialog only when consent is unrecorded
 * and nobody is logged in. onClick handles the result. Agreeing needs the check box: it closes the
 * dialog, stores the flag that makes later showIfNeeded calls return false, and calls onAgreed.
 * Refusing only calls onRefused, leaving the dialog open and the flag unset.
 */
package com.ralvodor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;
import com.ralvodor.helper.LoginHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.WebLocalH5Aty;
import com.ralvodor.util.DialogUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.ClickableCustomSpan;
import com.ralvodor.view.TextViewConsume;

import com.ralvodor.adapter.BaseViewHolder;

public class PrivacyDialog extends BaseViewHolder implements View.OnClickListener {

    /**
     * Preference key read in showIfNeeded and written as true only after an agree click with the
     * box checked.
     */
    public static String privacyShownKey = "com.ralvodor.fragment.KEY_PRIVACY_HAS_SHOWN";

    private CheckBox checkBox;
    private AlertDialog confirmDialog;
    private PrivacyListener listener;
    private Context context;

    public interface PrivacyListener {
        void onAgreed();

        void onRefused();
    }

    public PrivacyDialog(Context context, PrivacyListener listener) {
        // Inflated with no parent; this view is later handed to DialogUtils.showDialog as the
        // dialog body.
        super(LayoutInflater.from(context).inflate(R.layout.guidpage_privacy, null));
        this.listener = listener;
        this.context = context;
        findView(R.id.btn_yes).setOnClickListener(this);
        findView(R.id.btn_no).setOnClickListener(this);
        findView(R.id.tv_service).setOnClickListener(this);
        findView(R.id.tv_privacy).setOnClickListener(this);
        // This id comes from the com.ralvodor.wallet R class, unlike the other views found here.
        checkBox = (CheckBox) findView(com.ralvodor.wallet.R.id.check_box);
    }

    public boolean showIfNeeded() {
        Context context = getContext();
        // Returns true when the dialog is shown, so a caller can wait for the listener instead of
        // going on.
        if (!SharedPrefs.getBoolean(privacyShownKey, false) && !LoginHelper.hasLoggedIn()) {
            TextView textView = (TextView) findView(com.ralvodor.wallet.R.id.tv_content);
            String service = context.getString(R.string.bm_phone_verification_1);
            String privacy = context.getString(R.string.bm_phone_verification_2);
            // Both titles must appear in the formatted text, because their indexOf positions
            // become span bounds. Only the first match of each is linked. Example: text "Read A
            // and B" with service "A" gives index 5 and a span of 5 to 6.
            String str = context.getString(R.string.guid_dialog_privacy_content, service, privacy);
            SpannableStringBuilder spannable = new SpannableStringBuilder(str);
            int index = str.indexOf(service);
            spannable.setSpan(new ClickableCustomSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openServiceAgreement(v.getContext());
                }

            }), index, index + service.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = str.indexOf(privacy);
            spannable.setSpan(new ClickableCustomSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPrivacyPolicy(v.getContext());
                }

            }), index, index + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without a link movement method the clickable spans would not receive taps. It is set
            // before the text.
            textView.setMovementMethod(TextViewConsume.LinkMovementHolder.getInstance());
            textView.setText(spannable);
            confirmDialog = DialogUtils.showDialog(context, this.itemView);
            // Back and outside taps cannot close it, so the agree path is the only place this
            // class dismisses it.
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
            return true;
        }
        return false;
    }

    /**
     * Both link handlers open WebLocalH5Aty with a URL resource and the title with its 《 》
     * brackets removed, e.g. "《Terms》" becomes "Terms". This one passes R.string.privacy_uri, the
     * other R.string.privacy_protocol.
     */
    private void openServiceAgreement(Context context) {
        String key = context.getString(R.string.bm_phone_verification_1);
        Intent intent = new Intent(context, WebLocalH5Aty.class)
                .putExtra("LOCAL_H5_URL", context.getString(R.string.privacy_uri))
                .putExtra("title", key.replaceAll("《|》", ""));
        context.startActivity(intent);
    }

    private void openPrivacyPolicy(Context context) {
        String key = context.getString(R.string.bm_phone_verification_2);
        Intent intent = new Intent(context, WebLocalH5Aty.class)
                .putExtra("LOCAL_H5_URL", context.getString(R.string.privacy_protocol))
                .putExtra("title", key.replaceAll("《|》", ""));
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                // Agreement counts only with the box checked; otherwise a tip is shown and the
                // dialog stays up.
                if (checkBox.isChecked()) {
                    ProgressDialogUtil.dismiss(confirmDialog);
                    SharedPrefs.putBoolean(privacyShownKey, true);
                    if (listener != null) {
                        listener.onAgreed();
                    }
                } else {
                    ToastUtils.showTip(getContext().getString(R.string.guid_privacy_cancel_tip));
                }
                break;
            case R.id.btn_no:
                // Refusing neither dismisses the dialog nor stores the flag; what happens next is
                // left to the listener.
                if (listener != null) {
                    listener.onRefused();
                }
                break;
            case R.id.tv_service:
                openServiceAgreement(v.getContext());
                break;
            case R.id.tv_privacy:
                openPrivacyPolicy(v.getContext());
                break;
        }
    }
}
