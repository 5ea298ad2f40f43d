/*
 * Grabs a frame as a Bitmap in one of three ways: through the streaming manager's frame capture,
 * by reading pixels on a GLSurfaceView's GL thread, or through the given renderer. The two ToFile
 * variants pass the bitmap to saveAndUpload. That method compresses the bitmap to a file on an io
 * thread, then on the main thread uploads it with the stored openid and the device id. The final
 * result is an image URL string, and every failure path shown delivers an empty string instead.
 */
package com.ralvodor.livestream.activity.business.cache;

import android.graphics.Bitmap;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import com.ralvodor.http.SimpleSubscriber;
import com.ralvodor.sharelibrary.base.BitmapCallback;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.upload.BaseUploader;
import com.ralvodor.upload.UploadHelper;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.upload.UpyunException;
import com.ralvodor.util.DeviceUtils;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.StorageUtils;
import com.qiniu.pili.droid.streaming.FrameCapturedCallback;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;

import app.data.prefs.SharedPrefs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import rx.Observable;
import rx.functions.Func1;

/**
 * 直播截图, 截图为bitmap数据, 保存并上传后回调图片地址
 */
public class LiveStreamScreenshot {

    /**
     * The captured bitmap is recycled after it is written to file, so it cannot be reused after
     * this call.
     */
    public void captureFrameToFile(MediaStreamingManager manager, final int width, final int height, final ResultCallback<String> callback) {
        captureFrame(manager, width, height, new BitmapCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                saveAndUpload(bitmap, callback);
            }
        });
    }

    public void captureFrame(MediaStreamingManager manager, final int width, final int height, final ResultCallback<Bitmap> callback) {
        manager.captureFrame(width, height, new FrameCapturedCallback() {
            @Override
            public void onFrameCaptured(Bitmap bitmap) {
                // The callback may be null, and then the frame is dropped.
                if (callback != null) {
                    callback.onResult(bitmap);
                }
            }
        });
    }

    /**
     * The runnable runs on the view's GL thread, where the current EGL context is the one the view
     * renders with, and it reads the full view size. The callback is also invoked on that thread
     * and can receive null when reading fails.
     */
    public void captureGlSurface(final GLSurfaceView view, final ResultCallback<Bitmap> callback) {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                GL10 gl = (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
                Bitmap bitmap = readPixels(0, 0, view.getWidth(), view.getHeight(), gl);
                if (callback != null) {
                    callback.onResult(bitmap);
                }
            }
        });
    }

    public void captureTextureToFile(com.tencent.liteav.renderer.b renderer, int width, int height, final ResultCallback<String> callback) {
        captureTexture(renderer, width, height, new BitmapCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                saveAndUpload(bitmap, callback);
            }
        });
    }

    public void captureTexture(com.tencent.liteav.renderer.b renderer, final int width, final int height, final ResultCallback<Bitmap> callback) {
        renderer.a(new Runnable() {
            @Override
            public void run() {
                // The GL handle comes from whatever EGL context is current on the thread running
                // this runnable.
                GL10 gl = (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
                Bitmap bitmap = readPixels(0, 0, width, height, gl);
                if (callback != null) {
                    callback.onResult(bitmap);
                }
            }
        });

        renderer.a(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 读取像素，上下翻转并交换R、B通道
    private Bitmap readPixels(int x, int y, int w, int h, GL10 gl) {
        // Two w*h buffers are used: b receives the raw rows, and bt receives the converted and
        // flipped rows.
        int b[] = new int[w * h];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        try {
            gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

            // GL returns rows bottom-first, so row i goes to row h-1-i; with h = 4, row 0 lands in
            // row 3. The counter k always equals i.
            for (int i = 0, k = 0; i < h; i++, k++) {
                for (int j = 0; j < w; j++) {
                    int pix = b[i * w + j];
                    // Bits 16-23 move to bits 0-7 and bits 0-7 move to bits 16-23, while the rest
                    // is kept: 0x11223344 becomes 0x11003300 | 0x00440000 | 0x22 = 0x11443322.
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0x00ff0000;
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    bt[(h - k - 1) * w + j] = pix1;
                }
            }
        } catch (GLException e) {
            e.printStackTrace();
            // A GL error yields null, which callers pass straight to their callback.
            return null;
        }
        return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * The file name is built on the calling thread. Compression runs on the io scheduler, and the
     * upload and callbacks run on the main thread.
     */
    private void saveAndUpload(Bitmap bitmap, final ResultCallback<String> callback) {
        //保存文件
        Observable.just(new File(StorageUtils.getImageDir(), "BLStreaming_" + System.currentTimeMillis() + ".jpg"))
                .flatMap(new BitmapSaver(bitmap))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object s) {
                        handlePath((String) s);
                    }

                    public void handlePath(String s) {
                        upload(s, callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A save error still goes through upload with a null path, so the callback
                        // receives an empty string.
                        upload(null, callback);
                    }
                });
    }

    private void upload(String path, final ResultCallback<String> callback) {
        // An empty path covers both a null bitmap and a failed save, and neither is uploaded.
        if (TextUtils.isEmpty(path)) {
            deliver(callback, "");
            return;
        }

        String openid = SharedPrefs.getString("openid", "");

        BaseUploader.getInstance().uploadImage(openid, path, DeviceUtils.getDeviceId(), new UploadHelper.UploadCallbackBase() {
                    @Override
                    public void onSuccess(String response) {
                        UploadImageParseBean data = GsonUtil.fromJson(response, UploadImageParseBean.class);
                        // Only a parsed reply with a non-empty imageurl counts as success; the
                        // other outcomes deliver an empty string.
                        if (data != null && !TextUtils.isEmpty(data.imageurl)) {
                            deliver(callback, data.imageurl);
                        } else {
                            deliver(callback, "");
                        }
                    }

                    @Override
                    public void onError(UpyunException e) {
                        deliver(callback, "");
                    }

                    @Override
                    public void onCancel() {
                        deliver(callback, "");
                    }
                }, false
        );
    }

    private void deliver(ResultCallback<String> callback, String path) {
        if (callback != null) {
            callback.onResult(path);
        }
    }

    /**
     * Maps the target file to an Observable of its absolute path, or of an empty string when there
     * is no bitmap.
     */
    class BitmapSaver implements Func1 {
        Bitmap bitmap;

        public BitmapSaver(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Observable<String> compressToFile(File f) {
            if (bitmap == null) {
                return Observable.just("");
            }
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(f));
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
                return Observable.just(f.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Recycling happens in finally, so the bitmap is released whether or not
                // compression succeeded.
                bitmap.recycle();
                bitmap = null;
            }
            return null;
        }

        @Override
        public Object call(Object o) {
            return compressToFile((File) o);
        }
    }
}
