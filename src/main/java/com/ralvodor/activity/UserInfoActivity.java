/*
 * Lets a teacher edit the nickname and memo of a class check-in member, with avatar picking and
 * cropping wired in alongside. The framework calls loadLayout, findViewById, setListener and
 * processBiz to build the screen, read the intent extras and prefill the text from the passed
 * class record or from saved prefs. Pressing the right button validates the text and posts it with
 * the record's ids. UpdateNickCallback parses the reply and, on success, handleUpdateResult writes
 * the new value back into the record and returns it to the caller. Photo requests come back
 * through onActivityResult, keyed by the REQUEST_ constants.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.UpdateClassInfoParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.StreamUtil;
import com.ralvodor.util.TitleBarUtils;
import com.lantemex.ImageOptions;
import com.lantemex.DndTimeSetListener;
import com.lantemex.ImageLoaderHelper;

import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import app.data.prefs.SharedPrefs;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改用户昵称页面
 */
public class UserInfoActivity extends FrameBaseActivity
{
    /**
     * Name of the single file shared by the camera capture and the copy made before cropping; each
     * new photo overwrites it inside faceImageDir.
     */
    private static final String FACE_IMAGE_FILE_NAME = "beiliao_face_image.jpg";
    /**
     * Intent extra key read into sourceFrom; its values "1", "2" and "3" choose the screen mode in
     * findViewById.
     */
    public static String EXTRA_ENTER_FROM = "enter_from";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell
     * camera, gallery and crop results apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 0;
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_CROP_INPUT = 2;
    private static final int REQUEST_CROP_RESULT = 3;
    private static final int REQUEST_EXTRA = 5;
    
    private Button rightButton;
    private ImageView avatarView;
    private EditText nickInput;
    private EditText contentInput;
    private View cancelBtn;
    private Bitmap avatarBitmap = null;
    private View naviLeftBtn;
    private TextView leftCancelText;
    private TextView titleText;
    private TextView nickTipText;
    private boolean updateInfo = false;
    /**
     * Set from the "isRegister" extra; when true the left navigation button is hidden and back
     * presses are ignored, so neither can close the screen.
     */
    private boolean isRegister = false;
    private ImageLoaderHelper imageManager;
    private ImageOptions imageConfig;
    /**
     * Record being edited, taken from the "classInfo" parcelable extra; when it is null the fields
     * are prefilled from prefs and submitNick sends nothing.
     */
    private CheckinClassBean classInfo = null;
    /**
     * Trimmed text of the last submit attempt; handleUpdateResult reuses it after the server
     * replies, so it must not change between sending and the callback.
     */
    public String newNick = "";
    //来源
    private String sourceFrom;
    /**
     * Read once when the activity object is built; processBiz replaces both with the record's
     * values when classInfo is present.
     */
    private String tempNick = SharedPrefs.getString("user_nick_temp", "");
    private String tempPhoto = SharedPrefs.getString("user_photo_temp", "");

    /**
     * Directory holding FACE_IMAGE_FILE_NAME, resolved once for the class.
     */
    private static final String faceImageDir = FileUtil.c();

    /**
     * One callback instance handles every reply and tells requests apart by the request code,
     * which is a string resource id.
     */
    private HttpCallback responseCallback = new UpdateNickCallback();
    
    @Override
    public void loadLayout()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_class_note);
    }
    
    @Override
    public void findViewById()
    {
        rightButton = (Button) findViewById(R.id.right_btn);
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        
        RelativeLayout nickLayout = (RelativeLayout) findViewById(R.id.nick);
        RelativeLayout noteLayout = (RelativeLayout) findViewById(R.id.note);
        
        nickInput = (EditText) nickLayout.findViewById(R.id.input_text);
        // Caps nickInput at 10 characters; submitNick reads contentInput instead and enforces its
        // own 2-to-8 limit.
        InputFilter[] filters = {new InputFilter.LengthFilter(10)}; 
        nickInput.setFilters(filters);
        cancelBtn = noteLayout.findViewById(R.id.btn_cancel);
        contentInput = (EditText) noteLayout.findViewById(R.id.edit_content);
        
        naviLeftBtn = findViewById(R.id.navi_bar_leftbtn);
        leftCancelText = (TextView) findViewById(R.id.navi_left_cancel);
        leftCancelText.setText("更多");

        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        nickTipText = (TextView) findViewById(R.id.text_cnick_tip);

        naviLeftBtn.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);

        rightButton.setText(R.string.btn_sure);
        rightButton.setVisibility(View.VISIBLE);
        // Extras must be read here, before the visibility branches below, since those depend on
        // isRegister and sourceFrom.
        Intent intent = getIntent();
        updateInfo = intent.getBooleanExtra("isUpdateInfo", false);
        classInfo = intent.getParcelableExtra("classInfo");
        sourceFrom = intent.getStringExtra(EXTRA_ENTER_FROM);
        
        isRegister = intent.getBooleanExtra("isRegister", false);
        if(isRegister)
        {
            naviLeftBtn.setVisibility(View.GONE);
        }
        else
        {
            naviLeftBtn.setVisibility(View.VISIBLE);
        }
        
        // "1" or "3" selects the personal-name layout and "2" the class-nickname layout; any other
        // value, including a missing extra (null), leaves the layout's defaults.
        if(!"1".equals(sourceFrom) && !"3".equals(sourceFrom))
        {
            if("2".equals(sourceFrom))
            {
                avatarView.setVisibility(View.GONE);
                nickLayout.setVisibility(View.GONE);
                noteLayout.setVisibility(View.VISIBLE);
                nickTipText.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.btn_sure);
                contentInput.setHint(R.string.userinfo_class_nick);
                titleText.setText(R.string.userinfo_class_title);
                nickTipText.setText(R.string.userinfo_class_nick_tip);

                showKeyboardDelayed(contentInput);
            }
        }
        else
        {
            avatarView.setVisibility(View.VISIBLE);
            nickLayout.setVisibility(View.GONE);
            nickTipText.setVisibility(View.VISIBLE);
            nickInput.setHint(R.string.userinfo_name_hint);
            titleText.setText(R.string.userinfo_title);
            nickTipText.setText(R.string.userinfo_name_tip);

            showKeyboardDelayed(nickInput);
        }
        
        // These three calls run after every branch, so the note layout with contentInput ends up
        // visible and the avatar and nick layouts hidden whatever sourceFrom was; the branch's
        // texts and keyboard timing still apply.
        avatarView.setVisibility(View.GONE);
        nickLayout.setVisibility(View.GONE);
        noteLayout.setVisibility(View.VISIBLE);
        
    }
    
    /**
     * Opens the keyboard 500 ms later so the layout has time to attach and take focus; editText
     * only supplies the Context, so which field receives input depends on the current focus, and
     * toggleSoftInput hides the keyboard if it is already showing.
     */
    private void showKeyboardDelayed(final EditText editText)
    {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 500L);
    }
    
    @Override
    public void setListener()
    {
        naviLeftBtn.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        
        contentInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button only while the field has text; at "" it is hidden, so
                // btn_cancel is reachable only when there is something to clear.
                if(!TextUtils.isEmpty(s) && s.length() > 0) {
                    cancelBtn.setVisibility(View.VISIBLE);
                }else {
                    cancelBtn.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
    }
    
    @Override
    public void processBiz()
    {
        imageManager = ImageLoaderHelper.getInstance();
        imageConfig = ImageOptionsProvider.b();
        // Both inputs get the record's nick, and the cursor goes to the end so typing appends.
        if(classInfo != null)
        {
            nickInput.setText(classInfo.nick);
            contentInput.setText(classInfo.nick);
            contentInput.setSelection(contentInput.getText().length());
            DndTimeSetListener.a(UserInfoActivity.this, classInfo.photo, avatarView);
            tempNick = classInfo.nick;
            tempPhoto = classInfo.photo;
        }
        else 
        {
            // Without a record, saved values fill in only when non-empty; the saved photo URL is
            // requested scaled to 180 by 180.
            if(!TextUtils.isEmpty(tempNick)) {
                nickInput.setText(tempNick);
            }
            if(!TextUtils.isEmpty(tempPhoto)) {
                DndTimeSetListener.a(UserInfoActivity.this, ShareUrlUtils.getScaledUrl(tempPhoto, 180, 180), avatarView);
            }
        }
        LogUtil.debug("processBiz()", "phototemp=" + tempPhoto + ", nicktemp=" + tempNick);
    }

    @Override
    public void refresh(Object... params)
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.navi_bar_leftbtn:
            finish();
            break;

        case R.id.right_btn:
            onSubmitClick();
            break;
        case R.id.user_avatar:
            showPhotoChooser(UserInfoActivity.this, true);
            break;

            // Clears the note and puts focus back so the user can retype; the text watcher then
            // hides this button.
            case R.id.btn_cancel : {
                contentInput.setText("");
                contentInput.requestFocus();
                break;
            }
        default:
            break;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Back presses reach the default handling only outside registration.
        if(!isRegister)
        {
            super.onBackPressed();
        }
    }

    private void onSubmitClick()
    {
        submitNick();
    }

    /**
     * Checks run in order and the first failure shows its toast and stops: empty text, length
     * outside 2..8, text flagged by TitleBarUtils.containsIllegalText, then a value equal to the
     * record's current memo. For example "a" fails the length check, "ab" passes it, and a
     * nine-character entry fails it.
     */
    private void submitNick()
    {
        // Trimming first means a string of spaces counts as empty and leading or trailing spaces
        // do not count towards the length.
        newNick = contentInput.getText().toString().trim();
        
        if(newNick == null || "".equals(newNick))
        {
            showToast(R.string.userinfo_err_4);
            return;
        }
        
        if(newNick.length() < 2 || newNick.length() > 8)
        {
            showToast(R.string.userinfo_err_5);
            return;
        }
        
        if (TitleBarUtils.containsIllegalText(newNick, this))
        {
            showToast(R.string.userinfo_err_7);
            return;
        }
        
        // Without classInfo nothing is sent; an unchanged value (equal to memo) is rejected before
        // any request is sent.
        if(classInfo == null)
        {
            return;
        }
        if(newNick.equals(classInfo.memo))
        {
            showToast(R.string.userinfo_err_6);
            return;
        }
        
        // Both nick and memo carry the same new text, paired with the record's checkin and
        // kindergarten ids; responseCallback matches the reply on this same resource id.
        RequestParams params = new RequestParams();
        params.a("checkinid", classInfo.checkinid);
        params.a("kindergartenid", classInfo.kindergartenid);
        params.a("nick", newNick);
        params.a("memo", newNick);
        RequestManager.a().c(R.string.teacher_checkin_member_update, params, responseCallback);
    }

    /**
     * 显示图片选择器
     */
    public void showPhotoChooser(Context context, final boolean fromCamera)
	{
		// Cancel does nothing; choosing an item starts an activity whose result returns through
		// onActivityResult.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.photo_resource);
		builder.setNegativeButton(R.string.btn_no, null);
		builder.setItems(new String[]{getString(R.string.take_photo), getString(R.string.album)}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
					{
                    	Intent intent = null;
                        // With fromCamera false the first item also opens the in-app picker, so
                        // both items pick a single photo from the album.
                        if(fromCamera) {
                        	intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        	Uri uri = Uri.fromFile(new File(faceImageDir, FACE_IMAGE_FILE_NAME));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        					startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                        }
                        else {
                            intent = new Intent(UserInfoActivity.this,PhotosActivity.class);
                            intent.putExtra("max_select", 1);
                            startActivityForResult(intent, REQUEST_PICK_PHOTO);
                        }
					}
						break;
					
					case 1:
					{
                        Intent intent = new Intent(UserInfoActivity.this,PhotosActivity.class);
                        intent.putExtra("max_select", 1);
                        startActivityForResult(intent, REQUEST_PICK_PHOTO);
					}
						break;
				}
				
			}
		});
		builder.create().show();

	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the cases below only handle activities that
        // finished with RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        
        switch(requestCode) {
    		 case REQUEST_TAKE_PHOTO:
    		 {
                 // Reads back the file the camera was told to write in showPhotoChooser, then
                 // shrinks each side to a fifth, e.g. 4000 by 3000 becomes 800 by 600, and frees
                 // the full-size bitmap once the scaled copy exists.
                 Bitmap originalBitmap = BitmapFactory.decodeFile(new File(faceImageDir, FACE_IMAGE_FILE_NAME).getAbsolutePath());
			     Bitmap cropBitmap = BitmapUtil.scaleBitmap(originalBitmap, originalBitmap.getWidth() / 5, originalBitmap.getHeight() / 5);
			     avatarBitmap = cropBitmap;
			     originalBitmap.recycle();
			     avatarView.setImageBitmap(cropBitmap);
			     // Writes the scaled copy to the root of external storage, named by the current
			     // time in milliseconds, so repeated captures do not overwrite each other.
			     BitmapUtil
                         .saveBitmap(cropBitmap, Environment.getExternalStorageDirectory().getAbsolutePath(),
                                 String.valueOf(System.currentTimeMillis()));
				 break;
    		 }
    		 case REQUEST_PICK_PHOTO:
    		 {
                     ContentResolver resolver = getContentResolver();
                     // The picked image's URI; the same one-fifth scaling as the camera path
                     // applies, and a decode failure is only printed, leaving the current avatar
                     // in place.
                     Uri originalUri = data.getData(); // 获得图片的uri

				    Bitmap bitmap;
				    try {
				         bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
				         if (bitmap != null) {
	                            Bitmap smallBitmap = BitmapUtil.scaleBitmap(bitmap, bitmap.getWidth() / 5, bitmap.getHeight()/ 5);
	                            bitmap.recycle();
	                         
	                            avatarBitmap = smallBitmap;
						        avatarView.setImageBitmap(smallBitmap);
				         }
				      } catch (FileNotFoundException e) {
				         e.printStackTrace();
				      } catch (IOException e) {
					    e.printStackTrace();
				      }
    	         
    			 break;
    		 }
    		 case REQUEST_CROP_INPUT: {
    			 Uri uri;
    			 if (data != null) {
    				try {
						// Copies the chosen image into the shared face file; any error during the
						// copy is swallowed and cropping still starts on whatever the file holds.
						InputStream is = getContentResolver().openInputStream(data.getData());
						FileOutputStream fos = new FileOutputStream(new File(faceImageDir, FACE_IMAGE_FILE_NAME));
						StreamUtil.a(is, fos);
						fos.close();
						is.close();
					}
					catch (Exception e) {
					}
     			    uri = Uri.fromFile(new File(faceImageDir, FACE_IMAGE_FILE_NAME));
    			 }
    			 else {
    				uri = Uri.fromFile(new File(faceImageDir, FACE_IMAGE_FILE_NAME));
     			 }
     			 // Crops to a 400 by 400 square and routes the result to REQUEST_CROP_RESULT.
     			 startCrop(uri, 400, 400, REQUEST_CROP_RESULT);
    			 break;
    		 }
    		 case REQUEST_CROP_RESULT: {
    			 // 裁剪后的图片
    			 Bitmap bitmap = null;
    			 // Decodes from the returned URI's path first, and falls back to a bitmap in the
    			 // "data" extra when that path yields nothing.
    			 Uri uri = data.getData();
    			 if (uri != null) {
    				 bitmap = BitmapFactory.decodeFile(uri.getPath());
    			 }
    			 if (bitmap == null) {//从扩展的参数data中获取
    					Bundle bundle = data.getExtras();
    					if (bundle != null) {
						bitmap = (Bitmap) bundle.get("data");
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    				}
    			}
    			//此时获取到的bitmap就是原图或裁剪后的图
    			avatarBitmap = bitmap;
    			 avatarView.setImageBitmap(bitmap);
    			 break;
    		 }
	    }
    }
    
    /**
	 * 启动图片裁切程序
	 */
	public void startCrop(Uri uri, int w, int h, int tag) {
		 // Sends CropImage the source URI with a 1:1 aspect ratio and an output size of w by h;
		 // the result arrives in onActivityResult under tag.
		 Intent intent = new Intent(this, CropImage.class);
         intent.setData(uri);
         intent.putExtra("scale", true);
         intent.putExtra("aspectX", 1);
         intent.putExtra("aspectY", 1);
         intent.putExtra("outputX", w);
         intent.putExtra("outputY", h);
         startActivityForResult(intent, tag);
	}

    @SuppressWarnings("unused")
	private class UpdateNickCallback extends HttpCallback
    {

        @Override
        public void a(int requestCode, String jsonString)
        {
            BaseBean baseParseBean = JsonUtils.fromJson(jsonString,
                    BaseBean.class);

            // An unparsable reply gives a null bean, mapped to error code -1 with no message so it
            // goes to the error handler.
            int errorCode = baseParseBean == null ? -1 : baseParseBean.errcode;
            String errmsg = baseParseBean == null ? null : baseParseBean.errmsg;

            switch (requestCode)
            {
            case R.string.teacher_checkin_member_update:
                // Only errcode 0 counts as success; the body is then parsed again as
                // UpdateClassInfoParseBean and passed on.
                if (errorCode == 0)
                {
                    UpdateClassInfoParseBean result = JsonUtils.fromJson(
                            jsonString.toString(), UpdateClassInfoParseBean.class);
                    handleUpdateResult(result);
                }
                else
                {
                    HttpErrorHandler.a(getApplicationContext(), errorCode, errmsg);
                }

                break;
            default:
                break;
            }
        }
    }

    private void showToast(int resTextId)
    {
        Toast.makeText(UserInfoActivity.this, resTextId, Toast.LENGTH_SHORT).show();
    }

    private void handleUpdateResult(UpdateClassInfoParseBean result)
    {
        showToast(R.string.userinfo_update_success);
        
        // Applies the saved value to the in-memory record, which is returned to the caller, and
        // stores it as the temporary nick that a later visit without a record will prefill.
        classInfo.nick = newNick;
        classInfo.memo = newNick;
        SharedPrefs.putString("user_nick_temp", newNick);
        
        Intent intent = new Intent();
        intent.putExtra("checkin", classInfo);
        // Result code 1003 with the updated record under "checkin" tells the launching activity
        // what changed before this screen closes.
        setResult(1003, intent);
        finish();
    }
}
