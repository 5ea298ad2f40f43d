/*
 * Captures one photo with the system camera and returns its path to the caller. onCreate checks
 * camera permission, stores a timestamped JPEG name in shared preferences and asks the camera to
 * write to that file. onActivityResult rebuilds the path from the stored name, so it still works
 * after the activity is recreated, and returns it under "INTENT_TAKE_PHOTO".
 */
package com.ralvodor.teacher.newteacher.bridge;

import app.data.prefs.SharedPrefs;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.permission.PermissionActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;

import java.io.File;

/**
 * 从相机获取照片
 */
public class TakePhotoBridge extends PermissionActivity {
    private static final int REQUEST_CODE_TAKE_PHOTO = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without camera permission a tip is shown and the screen closes with no result set.
        if(!PermissionManager.getInstance().hasPermission(this, Manifest.permission.CAMERA)){
            ToastUtils.showToast(getString(R.string.camera_sdk_premissions_tip));
            finish();
            return;
        }
        if (savedInstanceState != null) {
            return;
        }
        // A fresh millisecond-based name for each capture keeps an earlier photo from being taken
        // for this one.
        String tmpFileName = System.currentTimeMillis() + ".jpg";
        SharedPrefs.putString("", tmpFileName);
        Uri mTmpImageUri = AppUtils2.getFileUri(this, new File(StorageUtils.getPhotoDir(), tmpFileName));
        Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
        it.putExtra(MediaStore.EXTRA_OUTPUT, mTmpImageUri);
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(it, REQUEST_CODE_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tmpFileName = StorageUtils.getPhotoDir() + "/" + SharedPrefs.getString("", "");
        // The result code is not consulted: success means the camera wrote the file, which is then
        // processed and returned.
        if(new File(tmpFileName).exists()) {
            StorageUtils.processPhoto(tmpFileName, this.getApplicationContext());
            Intent intent = new Intent();
            intent.putExtra("INTENT_TAKE_PHOTO", tmpFileName);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
