/*
 * Builds the create-live form: a name field, start and cancel buttons and an orientation toggle,
 * and reports the user's choices to a CreateListener. Each constructor calls initViews, which
 * inflates the layout and wires every handler. The start handler reads the orientation back from
 * the toggle's label text, so the label is the only orientation state; the toggle handler flips
 * that label and notifies the listener. Tapping the form background hides the soft keyboard.
 * setButtonColors restyles the start button from color strings.
 */
package com.ralvodor.livestream.activity.business.extensionbiz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.cache.ActionRateLimiter;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ToastUtils;

import app.data.prefs.SharedPrefs;

/**
 * 默认的创建直播界面实现
 */
public class LiveCreateExtensionView extends RelativeLayout {
    EditText nameInput;
    Button startButton;
    TextView orientationText;

    CreateListener listener;
    /**
     * Shared across taps on the start button; each tap checks it with 1200 before the name is
     * validated.
     */
    ActionRateLimiter clickThrottle=new ActionRateLimiter();


    public LiveCreateExtensionView(Context context) {
        super(context);
        initViews();
    }

    public LiveCreateExtensionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveCreateExtensionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

    }

    /**
     * Inflates into this view, so the child lookups below must come after the inflate. Every
     * handler reads listener only when clicked, so setListener may be called after construction.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.bm_live_stream_layout_live_create_extension, this);
        nameInput=findViewById(R.id.et_live_name);
        startButton=findViewById(R.id.btn_start);
        orientationText=(TextView)findViewById(R.id.tv_change_orientation);

        // The name is pre-filled only when a non-empty userName is stored; otherwise the field is
        // left as inflated.
        String userName= SharedPrefs.getString("userName", "");
        if(!TextUtils.isEmpty(userName)){
            nameInput.setText(getContext().getString(R.string.bm_live_stream_streaming_create_name_default,userName));
        }
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onCancel();
                }
            }
        });

        findViewById(R.id.btn_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap does nothing, not even the throttle check.
                if(listener!=null){
                    if (clickThrottle.isThrottled(1200L)) {
                        return;
                    }
                    String name=nameInput.getText().toString();
                    // An empty name shows a toast and stops; a name of only spaces passes this
                    // length check.
                    if (name.length() < 1) {
                        ToastUtils.showToast(R.string.bm_live_stream_create_begin_programme_name_not_enough);
                        return;
                    }

                    //判断横竖屏
                    LiveStreamOrientationType orientationType;
                    String currentOrientation = orientationText.getText().toString();
                    // The label offers the opposite orientation, so while it reads the
                    // change-to-portrait text the stream is landscape. Any other text, including
                    // the change-to-horizontal text, yields portrait.
                    if(TextUtils.equals(currentOrientation,getContext().getString(R.string.bm_live_stream_create_change_to_portrait))){
                        orientationType= LiveStreamOrientationType.landscape;
                    }else{
                        orientationType= LiveStreamOrientationType.portrait;
                    }
                    listener.onStart(name,orientationType);

                }
            }
        });

        orientationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context=v.getContext();
                // Flips the label to the other prompt and tells the listener which orientation was
                // just chosen; the start handler later derives the orientation from this same
                // label.
                if(TextUtils.equals(orientationText.getText().toString(),context.getString(R.string.bm_live_stream_create_change_to_portrait))){
                    orientationText.setText(R.string.bm_live_stream_create_change_to_horizontal);
                    if(listener!=null){
                        listener.onPortrait();
                    }
                }else{
                    orientationText.setText(R.string.bm_live_stream_create_change_to_portrait);
                    if(listener!=null){
                        listener.onLandscape();
                    }
                }
            }
        });

        bindHintOnFocus(nameInput);

        // Clicks that reach the root view close the keyboard of whichever view has focus; the
        // context must be an Activity to get that focused view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //组件内的点击事件。隐藏键盘
                Context context = getContext();
                if(context!=null && context instanceof Activity){
                    InputMethodManager imm = (InputMethodManager)(((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE));
                    if(imm!=null){
                        View view = ((Activity) context).getCurrentFocus();
                        if (view != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the raw field text, without the empty check that the start button applies.
     */
    public String getLiveName(){
        return nameInput.getText().toString();
    }

    public void setLiveName(String name){
        nameInput.setText(name);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void bindHintOnFocus(final EditText nameInput) {
        final Context context = getContext();
        nameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is blanked while the field has focus and set back to the click-to-name
                // prompt when focus leaves.
                nameInput.setHint(hasFocus ? "" : context.getString(R.string.bm_live_stream_create_click_to_name));
            }
        });
    }

    /**
     * Does nothing when base is empty; the text color is applied only when base is non-empty too.
     */
    public void setButtonColors(String base,String text){

        if(!TextUtils.isEmpty(base)){
            int intColor = ColorUtils.parseColor(base, 0xFFFFFF00);
            int pressedIntColor=intColor;

            // Only a seven-character string such as #3366FF gets a pressed variant: 95 is inserted
            // after the first character, giving #953366FF. Other lengths, or a parse that throws,
            // keep the pressed color equal to the base.
            if(base.length()==7){
                try {
                    //在基础色透明度因子95的基础上，生成按钮交互态色彩
                    String pressedColor=base.substring(0,1)+"95"+base.substring(1);
                    pressedIntColor=ColorUtils.parseColor(pressedColor, intColor);
                } catch (Exception e) {
                    //在解析出错的情况下，回退为同色，不影响交互展示
                }
            }
            applyButtonBackground(intColor,pressedIntColor);

            if(!TextUtils.isEmpty(text)){
                startButton.setTextColor(ColorUtils.parseColor(text, Color.BLACK));
            }

        }
    }

    /**
     * Builds a StateListDrawable of two rectangles with 4 dp rounded corners, using
     * pressedIntColor while pressed and intColor otherwise. It replaces the start button's current
     * background.
     */
    private void applyButtonBackground(int intColor,int pressedIntColor){
        Context context = getContext();
        StateListDrawable bg=new StateListDrawable();
        GradientDrawable normal=new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setColor(intColor);
        normal.setCornerRadius(DensityUtils.dpToPx(context, 4.0F));
        GradientDrawable pressed=new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setColor(pressedIntColor);
        pressed.setCornerRadius(DensityUtils.dpToPx(context, 4.0F));
        bg.addState(new int[]{android.R.attr.state_pressed},pressed);
        bg.addState(new int[]{-android.R.attr.state_pressed},normal);
        startButton.setBackgroundDrawable(bg);
    }


    public interface CreateListener {
        void onStart(String name,LiveStreamOrientationType orientation);
        void onPortrait();
        void onLandscape();
        void onCancel();
    }

    public void setListener(CreateListener listener) {
        this.listener = listener;
    }

    public void setButtonText(String text){
        if(startButton!=null){
            startButton.setText(text);
        }
    }
}
