/*
 * Shows a one-time guide overlay that greets the user with an avatar and name. When its views are
 * found it turns off swipe-back, applies a font from the app assets to the guide text and the OK
 * button, and records in SharedPrefs that the guide has been shown. The avatar and name are filled
 * in later, when a UserHomeGuideEvent is delivered to onEventMainThread.
 */
package com.ralvodor.activity;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.data.prefs.SharedPrefs;
import com.ralvodor.event.UserHomeGuideEvent;
import com.ralvodor.teacher.R;
import com.ralvodor.util.LogUtil;
import com.ralvodor.view.RoundButton;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.lantemex.ImageLoaderHelper;

public class UserHomeGuideAty extends FrameBaseActivity {

    private TextView guideText;

    private TextView guideUsername;

    private RoundedCornerImageView avatarImage;

    private RoundButton okButton;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.layout_userhome_guide);
    }

    @Override
    protected void findViewById() {
        // Turning off the gesture means a swipe cannot close the guide.
        mSwipeBackLayout.setEnableGesture(false);
        setStatusBarRescoure(R.color.translucent);
        guideText = (TextView) mFindViewById(R.id.tv_guide);
        guideUsername = (TextView) mFindViewById(R.id.tv_guide_username);
        avatarImage = (RoundedCornerImageView) mFindViewById(R.id.img_guide_avater);

        // The same typeface object is shared by the guide text and the OK button.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/new_user_guide_font.ttf");
        guideText.setTypeface(tf);

        okButton = (RoundButton) mFindViewById(R.id.btn_ok);
        okButton.setTypeface(tf);
        okButton.setOnClickListener(new OkClickListener(this));

        // The flag is saved as soon as the views are set up, before the user presses OK.
        SharedPrefs.putBoolean("USER_HOME_GUIDE_HAS_SHOW", true);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    protected void processBiz() {

    }

    @Override
    public void onClick(View v) {

    }

    public void onEventMainThread(UserHomeGuideEvent event) {
        LogUtil.d("event=" + event);
        if (event == null) {
            return;
        }
        // Null or empty values become "", so the image loader and setText always receive a
        // non-null string.
        String avatarurl = TextUtils.isEmpty(event.avatarUrl) ? "" : event.avatarUrl;
        String username = TextUtils.isEmpty(event.userName) ? "" : event.userName;
        ImageLoaderHelper.display(this, avatarurl, avatarImage);
        guideUsername.setText(username);
    }


}
