/*
 * Shows a class card with a QR code that encodes a configured link plus a unique id received from
 * the server. processBiz requests card info for the kid id. InfoCallback passes the reply to
 * handleInfoResponse, which stores uniqueId and qrUrl and calls switchCardStyle to draw the first
 * style. The commit button cycles between two backgrounds, rebuilding the QR bitmap at the size
 * and offset each one needs. Save and share both capture the card layout as an image and do
 * nothing until qrBitmap exists. Save writes the image to the picture folder; share uploads it and
 * shares the card link with the uploaded image.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.activity.FrameBaseActivity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager;
import com.ralvodor.parseBean.EcardGetinfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.view.ProgressLayout;
import com.ralvodor.view.RoundButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 班级名片页面
 */
public class ElectronicCardActivity extends FrameBaseActivity {

    /**
     * Intent extra keys: the kid id used for the info request and the class name used in the share
     * text.
     */
    public static final String KEY_KIDCARD = "kidcard";
    public static final String KEY_CLASSNAMECARD = "classNameCard";
    public static final String KEY_RECRUIT = "recruit";

    private View leftButton;
    private TextView titleText;
    private Button commitButton;
    private RoundButton saveButton;
    private RoundButton shareButton;
    private ImageView qrCodeImage;
    private ImageView qrCodeBackground;
    private Button addressEdit;
    private TextView addressText;
    private TextView detailAddressText;
    private ProgressLayout progressLayout;
    private HttpCallback responseCallback = new InfoCallback();
    /**
     * Set only after a successful info reply; until then createQrCode receives null and returns
     * null.
     */
    private String qrUrl;
    private String kidId;
    private String uniqueId;
    /**
     * The gate for save and share; it stays null until a reply succeeds and the QR encode works.
     */
    private Bitmap qrBitmap;
    private DisplayMetrics displayMetrics;
    /**
     * Loaded lazily in switchCardStyle; its length sets the cycle for backgroundIndex.
     */
    private Drawable[] cardBackgrounds;
    /**
     * Index of the background the next switchCardStyle call will show.
     */
    private int backgroundIndex = 0;
    private RelativeLayout cardLayout;
    /**
     * title stays "" unless shareCard finds a non-null className.
     */
    public String className, title = "";
    private View cancelButton;//右上角的白色×

    @Override
    protected void loadLayout() {
        //get params
        Intent intent = getIntent();
        // Read before setContentView; either value may be null if the extra is absent.
        kidId = intent.getStringExtra(KEY_KIDCARD);
        className = intent.getStringExtra(KEY_CLASSNAMECARD);

        setContentView(R.layout.activity_electroniccard);
    }

    @Override
    protected void findViewById() {
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        cancelButton = findViewById(R.id.navi_left_cancel);
        commitButton = (Button) findViewById(R.id.btn_commit);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);

        shareButton = (RoundButton) findViewById(R.id.btn_qrcode_share);
        saveButton = (RoundButton) findViewById(R.id.btn_qrcode_save);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode);
        qrCodeBackground = (ImageView) findViewById(R.id.iv_qrcode_bg);
        detailAddressText = (TextView) findViewById(R.id.tv_qrcode_detailedaddress);
        addressText = (TextView) findViewById(R.id.tv_qrcode_address);
        progressLayout = (ProgressLayout) findViewById(R.id.presslayout);
        cardLayout = (RelativeLayout) findViewById(R.id.rl_electronic_card);
        // The progress view stays on until InfoCallback hides it on success or failure.
        progressLayout.setProgressVisible(true);
    }

    @SuppressLint("NewApi")
    @Override
    protected void processBiz() {
        leftButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.qrcode_title);
        commitButton.setVisibility(View.VISIBLE);
        commitButton.setText(getString(R.string.qrcode_change));
        RequestParams params = new RequestParams();
        params.setShowLoading(true);
        params.put("kid", kidId);
        // The reply comes back to InfoCallback tagged with R.string.ecard_info.
        HttpManager.getInstance().requestServer3Get(R.string.ecard_info, params, responseCallback);
    }

    @Override
    protected void setListener() {
        commitButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_commit: {//更换电子名片样式
                switchCardStyle();
                break;
            }
            case R.id.btn_qrcode_save://保存
                saveCard();
                UmengUtils.onEvent(this, getString(R.string.event_mobie_website_ecard_download));
                break;
            case R.id.btn_qrcode_share://分享
                shareCard();
                UmengUtils.onEvent(this, getString(R.string.event_mobie_website_ecard_share));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The completion callback set in shareCard is cleared before any open dialog is dismissed,
        // so the share step does not run once the screen closes.
        ProgressDialogUtil.setCallback(null);
        ProgressDialogUtil.dismiss();
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    private void saveCard() {
        if (qrBitmap == null) {
            return;
        }
        //保存到文件
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        final String filePath = String.format("%s/%s.jpg", StorageUtils.getPictureDir(),
            df.format(new Date()));//文件路径
        // The view is captured on the main thread before the task starts; only the file write runs
        // in doInBackground.
        final Bitmap bitmap = BitmapUtil.captureView(cardLayout);
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return saveImage(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onSaved((File) result);
            }

            protected File saveImage(Object... params) {
                //创建文件
                return BitmapUtil.saveToFile(filePath, bitmap, true);
            }

            protected void onSaved(File file) {
                //通知更新
                if (file != null && file.exists()) {
                    BitmapUtil.notifyMediaScanner(getApplicationContext(), file);
                }
                //提示信息
                String msg = file == null ? "文件保存失败" : "图片已保存到" + filePath;
                ToastUtils.show(msg);
            }

        }.execute(new Object[]{});
    }

    //循环切换电子名片样式
    private void switchCardStyle() {
        // Drawables are loaded on the first call only.
        if (cardBackgrounds == null) {
            Resources resources = getResources();
            cardBackgrounds = new Drawable[]{resources.getDrawable(R.drawable.card_bg), resources.getDrawable(R.drawable.card_bg2)};
        }
        // Shows the background at the current index, then advances it. First call: index 0,
        // card_bg, 30dp top margin, 130dp code, index becomes 1. Second call: card_bg2, -6dp
        // margin, 185dp code, index back to 0.
        qrCodeBackground.setImageDrawable(cardBackgrounds[backgroundIndex]);
        RelativeLayout.LayoutParams qrParam = (RelativeLayout.LayoutParams)qrCodeImage.getLayoutParams();
        if(backgroundIndex==0){//处理图片位置上下偏移的问题
            qrParam.topMargin=dpToPx(30);
            qrBitmap = createQrCode(qrUrl, dpToPx(130));
        }else{
            qrParam.topMargin=-dpToPx(6);
            qrBitmap = createQrCode(qrUrl, dpToPx(185));
        }
        // Layout params are set again so the changed margin takes effect.
        qrCodeImage.setLayoutParams(qrParam);
        qrCodeImage.setImageBitmap(qrBitmap);
        backgroundIndex = (backgroundIndex + 1) % cardBackgrounds.length;//循环切换名片模板
    }

    private void shareCard() {
        if (qrBitmap == null) {
            return;
        }
        //保存图片，并上传到服务端
        Bitmap bitmap = BitmapUtil.captureView(cardLayout);
        // The file name uses the current time in milliseconds and has no extension.
        final String filePath = StorageUtils.getCommonDir() + File.separator + "ecard" + System.currentTimeMillis();//公用文件
        File file = BitmapUtil.writeToFile(filePath, bitmap, true);
        if (file != null && file.exists()) {
            //提示
            if(className!=null) {
                title = "欢迎了解" + className;
            }
            // On success a completion callback is set and then the dialog is dismissed, so the
            // link is shared only after the dialog closes; the callback clears itself.
            ProgressDialogUtil.show(this, getString(R.string.uploading_image));
            UploadManager.getInstance().uploadMode2(filePath, new UploadManager.UploadCallback() {
                @Override
                public void onSuccess(final UploadImageParseBean uploadImageParseBean) {
                    ProgressDialogUtil.setCallback(new ProgressDialogUtil.ProgressDialogCallback() {
                        @Override
                        public void onComplete() {
                            UploadImageParseBean data = uploadImageParseBean;
                            if (data != null) {
                                shareLink(data.imageurl);
                            } else {
                                ToastUtils.show(getString(R.string.uploading_image_fail));
                            }
                            ProgressDialogUtil.setCallback(null);
                        }
                    });
                    ProgressDialogUtil.dismiss();
                }

                @Override
                public void onFail(Exception e) {
                    // The callback is cleared before dismissing so a failed upload never triggers
                    // the share step.
                    ProgressDialogUtil.setCallback(null);
                    ProgressDialogUtil.dismiss();
                    ToastUtils.show(getString(R.string.uploading_image_fail));
                }
            }, null);
        }
    }

    //分享链接
    private void shareLink(String icon) {
        // Shares text built from the class name, the uploaded image as icon, and the same link the
        // QR code encodes.
        ShareUtil.share(this, getString(R.string.share_link_text,className), icon, AppUtils2.getConfigUrl(this, "REQUEST_ECARD_LOOK")+uniqueId, "", 6, -1, true, title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the share SDK so its share flow can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * dp转px
     */
    private int dpToPx(float value) {
        // Display metrics are read once and cached. dp values are scaled by screen density and
        // truncated: 30dp at density 1.5 gives 45px.
        if (displayMetrics == null) {
            displayMetrics = getResources().getDisplayMetrics();
        }
        value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, displayMetrics);//根据屏幕密度计算大小
        return (int) value;
    }

    /***
     * 生成二维码图片
     */
    private Bitmap createQrCode(String url, int size) {
        // A null or empty url gives a null bitmap, which keeps save and share disabled.
        if (TextUtils.isEmpty(url)) return null;
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, size, size);
            // Width and height are read from the encoded matrix instead of assuming the requested
            // size.
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // Unset entries stay 0, which is fully transparent, so the card background shows
            // through everywhere except the dots.
            int[] pixels = new int[width * height];
            int dotColor = 0xFF5EA800;//二维码点的颜色
            //设置图片颜色、透明度
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = dotColor;
                    }
                }
            }
            // ARGB_8888 keeps the alpha channel, so the transparent pixels stay transparent.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            LogUtil.info(String.format("生成二维码图片，size=%s,width=%s,height=%s", size, width, height));
            return bitmap;
        } catch (Exception e) {
            LogUtil.error("生成二维码图片失败", e);
        }
        return null;
    }

    //处理名片信息回调
    private void handleInfoResponse(String resp) {
        // When parsing fails these defaults, -1 and "", are what the error handler receives.
        int errorCode = -1;
        String errorMsg = "";
        EcardGetinfoParseBean respData = GsonUtil.fromJson(String.valueOf(resp), EcardGetinfoParseBean.class);
        if (respData != null) {
            errorCode = respData.errcode;
        }
        if (respData != null) {
            errorMsg = respData.errmsg;
        }
        // On success the first switchCardStyle call draws style 0 with the new QR code.
        if (errorCode == 0) {
            uniqueId = respData.unique_id;
            addressText.setText(respData.name);
            qrUrl = AppUtils2.getConfigUrl(getApplication(), "REQUEST_ECARD_LOOK")+uniqueId;
            switchCardStyle();
        } else {
            HttpErrorHandler.handle(this, errorCode, errorMsg);
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    /**
     * 名片信息回调
     */
    private class InfoCallback extends HttpCallback {

        @Override
        public void onSuccess(int tagId, String resp) {
            // Progress is hidden after the reply is handled; on failure it is only hidden, and the
            // card stays without a code.
            LogUtil.info("response=" + resp);
            handleInfoResponse(resp);
            progressLayout.setProgressVisible(false);
        }

        @Override
        public void onFailure(int tagId, Throwable error) {
            progressLayout.setProgressVisible(false);
        }
    }

}
