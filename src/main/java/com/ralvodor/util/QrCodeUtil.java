package com.ralvodor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/** QR code pictures. */
public class QrCodeUtil {

	/** A square QR code of the text, size pixels wide; null when the text can't be encoded. */
	public static Bitmap createQrCode(String text, int size) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			return bitmap;
		} catch (WriterException | IllegalArgumentException e) {
			Log.w("QrCodeUtil", "can't encode " + text, e);
			return null;
		}
	}

	/** The QR code with the logo in its middle (a fifth of its width). */
	public static Bitmap addLogo(Bitmap qrCode, Bitmap logo) {
		if (qrCode == null || logo == null) {
			return qrCode;
		}
		Bitmap result = qrCode.copy(Bitmap.Config.ARGB_8888, true);
		int size = result.getWidth() / 5;
		int left = (result.getWidth() - size) / 2;
		int top = (result.getHeight() - size) / 2;
		new Canvas(result).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
		return result;
	}
}
