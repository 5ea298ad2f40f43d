/*
 * Opens the media picker for up to nine images and relays the choice back to whoever started this
 * screen. onCreate launches MediaSelectActivity once, and onActivityResult turns the returned
 * Image list into file paths stored under "INTENT_SELECT_MEDIA" before closing.
 */
package com.ralvodor.teacher.newteacher.bridge;

import android.content.Intent;
import android.os.Bundle;

import com.ralvodor.bean.Image;
import com.ralvodor.mediathum.MediaLoader;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.sharelibrary.permission.PermissionActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 多媒体图片的选择
 */
public class MediaSelectBridge extends PermissionActivity {
    private static final int REQUEST_CODE_SELECT_MEDIA = 1002;
    private static final int MAX_SELECT_COUNT = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the activity was recreated while the picker was already open, so
        // launching again would stack a second picker.
        if (savedInstanceState != null) {
            return;
        }
        MediaLoader.getInstance().reset();
        Intent it = new Intent();
        it.setClass(this, MediaSelectActivity.class);
        it.putExtra("select_mode", 0);
        it.putExtra("select_image_max", MAX_SELECT_COUNT);
        startActivityForResult(it, REQUEST_CODE_SELECT_MEDIA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the matching request code and a data intent are required; otherwise no result is
        // set and the caller sees a cancelled result.
        if (requestCode == REQUEST_CODE_SELECT_MEDIA && data != null) {
            ArrayList<Image> imgs = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            ArrayList<String> result = new ArrayList<>();
            if (imgs != null && imgs.size() > 0) {
                for (Image img : imgs) {
                    // Paths whose file no longer exists are dropped; if none remain, an empty list
                    // is still returned with RESULT_OK.
                    if (new File(img.path).exists()) {
                        result.add(img.path);
                    }
                }
            }

            Intent it = new Intent();
            it.putStringArrayListExtra("INTENT_SELECT_MEDIA", result);
            setResult(RESULT_OK, it);
        }
        // Runs for every result, so this screen never stays visible after the picker returns.
        finish();
    }
}
