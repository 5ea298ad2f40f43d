// Stand-in for simple-crop-image-lib (eu.janmuller.android.simplecropimage), which no registry serves: without
// showing a cropping screen, it cuts the centre of the image at the intent's data URI to the aspect asked for
// (aspectX/aspectY), scales it to outputX by outputY when "scale" is set, saves it as a JPEG in the cache and
// returns that file's URI as the result's data.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		try {
			Bitmap source;
			InputStream in = getContentResolver().openInputStream(intent.getData());
			try {
				source = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (source == null) {
				throw new IllegalArgumentException("no image at " + intent.getData());
			}
			int aspectX = intent.getIntExtra("aspectX", 0);
			int aspectY = intent.getIntExtra("aspectY", 0);
			int width = source.getWidth();
			int height = source.getHeight();
			if (aspectX > 0 && aspectY > 0) {
				if (width * aspectY > height * aspectX) {
					width = height * aspectX / aspectY;
				} else {
					height = width * aspectY / aspectX;
				}
			}
			Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
			int outputX = intent.getIntExtra("outputX", 0);
			int outputY = intent.getIntExtra("outputY", 0);
			if (intent.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
				cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
			}
			File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream stream = new FileOutputStream(out);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			} finally {
				stream.close();
			}
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
		} catch (Exception e) {
			Log.e("CropImage", "crop failed", e);
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
