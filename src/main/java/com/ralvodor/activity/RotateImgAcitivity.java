/*
 * Shows an image file, lets the user turn it in quarter turns, and on confirm saves it back as
 * JPEG under about 100 KB. processBiz decodes the path from the "imagePath" extra; the rotate
 * buttons replace the bitmap field and the old bitmap is recycled. Confirm writes to a ".tmp" file
 * beside the original and renames it over the original, then returns the path as "cachePath" with
 * RESULT_OK or RESULT_CANCELED. Cancel returns the same path with RESULT_CANCELED and leaves the
 * file untouched.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RotateImgAcitivity extends FrameBaseActivity {

    public static volatile BLRalvoDorInject $blinject;

    private ImageView imageView;
    private ImageView cancelButton;
    private ImageView leftRotateButton;
    private ImageView rightRotateButton;
    private ImageView okButton;

    private String imagePath;
    /**
     * Stays null when the path is missing or the file is absent or undecodable; the rotate and
     * confirm actions then do nothing.
     */
    private Bitmap bitmap;

    @Override
    public void onClick(View v) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("onClick.(Landroid/view/View;)V", this, v);
            return;
        }

        // 取消
        if (v.getId() == R.id.btnCancel) {

            // The caller gets back the same path on cancel, so it can find the unchanged file.
            Bundle b = new Bundle();
            b.putString("cachePath", imagePath);

            Intent i = new Intent();
            i.putExtras(b);
            setResult(RESULT_CANCELED, i);
            finish();

        } else if (v.getId() == R.id.btnLeftRotate && bitmap != null) {
            // A 90-degree turn swaps the sides, so a 400×300 image becomes 300×400.
            Bitmap old = bitmap;
            bitmap = rotateBitmap(old, -90);
            // The old bitmap is recycled only after the new one exists and is then shown in its
            // place.
            old.recycle();
            imageView.setImageBitmap(bitmap);
        } else if (v.getId() == R.id.btnRightRotate && bitmap != null) {
            Bitmap old = bitmap;
            bitmap = rotateBitmap(old, 90);
            old.recycle();
            imageView.setImageBitmap(bitmap);
        } else if (v.getId() == R.id.btnOk) {
            if (bitmap == null) {
                return;
            }

            File outputFile = new File(imagePath);
            // The output goes beside the original so that a failed write never damages the source
            // file.
            File tmpFile = new File(imagePath + ".tmp");
            FileOutputStream fosOut = null;
            boolean saved = false;
            try {
                fosOut = new FileOutputStream(tmpFile);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Quality starts at 80 and drops by 5 per pass (80, 75, 70, …) until the output is
                // at most 100 KB (102400 bytes) or quality reaches 0.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

                int qualityLoss = 0;

                // For example, if quality 80 gives 150 KB and 75 gives 95 KB, one extra pass runs
                // and 75 is kept.
                while (baos.size() > 100 * 1024 && qualityLoss < 80) {
                    qualityLoss += 5;
                    baos.reset();

                    baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80 - qualityLoss, baos);
                }

                // Written to a temporary file that then replaces the input file.
                fosOut.write(baos.toByteArray());
                fosOut.flush();
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fosOut != null) {
                    try {
                        fosOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            Bundle b = new Bundle();
            b.putString("cachePath", imagePath);

            Intent i = new Intent();
            i.putExtras(b);
            // The rename is tried only when the write succeeded; otherwise, or if the rename
            // fails, the temp file is removed and the original is kept.
            saved = saved && tmpFile.renameTo(outputFile);
            if (!saved) {
                tmpFile.delete();
            }
            // Even on failure the path is returned, with RESULT_CANCELED telling the caller the
            // file was not replaced.
            setResult(saved ? RESULT_OK : RESULT_CANCELED, i);
            finish();
        }
    }

    @Override
    public void loadLayout() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("loadLayout.()V", this);
        }else{
            setContentView(R.layout.rotateimage);
        }
    }

    @Override
    public void findViewById() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("findViewById.()V", this);
        } else {
            imageView = (ImageView) findViewById(R.id.image);
            cancelButton = (ImageView) findViewById(R.id.btnCancel);
            leftRotateButton = (ImageView) findViewById(R.id.btnLeftRotate);
            rightRotateButton = (ImageView) findViewById(R.id.btnRightRotate);
            okButton = (ImageView) findViewById(R.id.btnOk);
        }
    }

    @Override
    public void setListener() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("setListener.()V", this);
        } else {
            cancelButton.setOnClickListener(this);
            leftRotateButton.setOnClickListener(this);
            rightRotateButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
        }
    }

    @Override
    public void processBiz() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("processBiz.()V", this);
        } else {
            Intent mIntent = getIntent();
            imagePath = mIntent.getStringExtra("imagePath");
            // The bitmap is decoded only for a non-empty path to an existing file.
            if (imagePath != null && imagePath.length() > 0) {
                File f = new File(imagePath);
                if (f != null && f.exists()) {
                    bitmap = BitmapFactory.decodeFile(imagePath);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    public Bitmap rotateBitmap(Bitmap sourceBitmap, int angle) {
        if ($blinject != null) {
            return (Bitmap) $blinject.ralvodor$inject("a.(Landroid/graphics/Bitmap;I)Landroid/graphics/Bitmap;", this, sourceBitmap, new Integer(angle));
        } else {
            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();
            Matrix m = new Matrix();
            m.postRotate(angle);
            // No filtering is applied; for quarter turns the pixels map one to one.
            return Bitmap.createBitmap(sourceBitmap, 0, 0, bitmapWidth, bitmapHeight, m, false);
        }
    }

    @Override
    public void onDestroy() {
        if ($blinject != null) {
            $blinject.ralvodor$inject("onDestroy.()V", this);
        } else {
            super.onDestroy();

            // The isRecycled check prevents recycling twice if the bitmap was already released.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

        }
    }

    @Override
    public void refresh(Object... param) {
        if ($blinject != null) {
            $blinject.ralvodor$inject("refresh.([Ljava/lang/Object;)V", this, param);
        }
    }
}
