/*
 * Builds a shareable image of a class-chat post. processBiz reads the post, a check-in bean, a
 * position and a QR URL from the launching intent, fills the header texts, lays out the post's
 * pictures in one or two columns and draws a QR code with a logo. The share button waits for
 * imageReady. ShareTask then shows a dialog, captures the whole ScrollView into a bitmap, saves it
 * as a PNG and hands the file path to share(), which opens ShareUtil's share sheet. A non-empty
 * saved path is kept in sharePath, so later clicks reuse that file instead of capturing again.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.DateUtils2;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.StorageUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.QrCodeUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.TitleBarUtils;
import com.google.zxing.WriterException;
import com.lantemex.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 照片分享页面
 */
public class SharePhotoesActivity extends FrameBaseActivity {

    public View rootView;
    private LinearLayout containers;
    public ScrollView scrollView;
    private ImageView photoHead;
    private TextView parentName;
    private TextView photoTime;
    private TextView photoTalk;
    private TextView shareFrom;
    private ImageView twoDimensionCode;
    private View leftButton;
    private TextView titleText;
    private Button shareButton;
    private TextView backText;
    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private View photoContainer;

    private int position ;
    private ClassChatDetailBean detailBean;
    private CheckinClassBean checkinBean;
    /**
     * Picture count threshold: 7 or more pictures go into two columns, and 1 to 6 go into a single
     * column.
     */
    private int picLimit = 7;
    /**
     * Gate for the share button. processBiz sets it at once when the post has no pictures; because
     * the field is public, other objects holding this activity can also set it.
     */
    public boolean imageReady = false;
    /**
     * Path of the saved screenshot. Null or empty means there is no usable capture yet, so the
     * next share click starts a new ShareTask.
     */
    private String sharePath;
    private View qrContainer;

    // 已加载完成的图片计数（由图片加载监听使用）
    private int counter = 0;
    private View titleBar;
    /**
     * Target width handed to setImageSize: the full screen width for one column, or half of it for
     * two.
     */
    private float imageWidth;

    @Override
    public void loadLayout() {
        setContentView(R.layout.activity_share_photoes);
    }

    @Override
    public void findViewById() {
        containers = (LinearLayout) findViewById(R.id.ll_containers);
        scrollView = (ScrollView) findViewById(R.id.photo_ScrollView);
        photoHead = (ImageView) findViewById(R.id.photo_head);
        parentName = (TextView) findViewById(R.id.parent_name);
        photoTime = (TextView) findViewById(R.id.photo_time);
        photoTalk = (TextView) findViewById(R.id.text_photo_talk);
        shareFrom = (TextView) findViewById(R.id.text_share_from);
        twoDimensionCode = (ImageView) findViewById(R.id.two_dimension_code);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        leftButton = findViewById(R.id.navi_bar_leftbtn);
        shareButton = (Button) findViewById(R.id.btnShare);
        titleBar = findViewById(R.id.rel_title_bar);
        photoContainer = findViewById(R.id.ll_container_photo);
        leftContainer = (LinearLayout) findViewById(R.id.left_container);
        rightContainer = (LinearLayout) findViewById(R.id.right_container);
        qrContainer = findViewById(R.id.ll);

        backText = (TextView) leftButton.findViewById(R.id.text_back);
    }

    @Override
    public void setListener() {
        leftButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        leftButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void processBiz() {
        scrollView.smoothScrollTo(0, 0);// 滑动到顶部
        titleText.setText(R.string.share_photo_look);

        shareButton.setText(R.string.share_share_to);
        backText.setText(R.string.chatdetail_cancel);

        Intent intent = getIntent();
        String qrUrl = intent.getStringExtra("url");
        String kname = intent.getStringExtra("kindergartenname");
        checkinBean = (CheckinClassBean) intent.getParcelableExtra("checkinBean");
        position = intent.getIntExtra("postion", 0);
        detailBean = intent.getParcelableExtra("detailBean");
        if (detailBean != null) {

            parentName.setText(detailBean.nick);
            // createdatetime is a string parsed to a long before formatting; the result is
            // appended after the class name and the share label.
            photoTime.setText(detailBean.classname + getString(R.string.share_share) + DateUtils2.formatTime
                    (Long.valueOf(detailBean.createdatetime)));
            photoTalk.setText(detailBean.content);

            if (!TextUtils.isEmpty(kname)) {
                shareFrom.setText(kname);
            }

            if (!TextUtils.isEmpty(detailBean.photo) && photoHead != null) {
                ImageLoader.getInstance().displayImage(detailBean.photo, photoHead);
            }

            // Branches on the pics count, although both layout methods then iterate vpics. For
            // example, 9 pics use two columns, 3 use one column, and 0 shows no pictures and marks
            // the page ready to capture.
            if (detailBean.pics.size() > picLimit || detailBean.pics.size() == picLimit) {
                containers.setVisibility(View.GONE);
                photoContainer.setVisibility(View.VISIBLE);
                layoutPicsTwoColumns(detailBean);
            } else if (detailBean.pics.size() < picLimit && detailBean.pics.size() > 0) {
                photoContainer.setVisibility(View.GONE);
                layoutPicsSingleColumn(detailBean);
            } else if (detailBean.pics.size() == 0) {
                imageReady = true;
            }
        }

        if (!TextUtils.isEmpty(qrUrl)) {
            qrContainer.setVisibility(View.VISIBLE);
            try {
                // The QR bitmap is 200dp converted to pixels, and a logo drawable is then drawn
                // onto it. A RuntimeException is printed, and the container stays visible without
                // a code.
                Bitmap qrBitmap = QrCodeUtil.createQrCode(qrUrl, DensityUtils.dip2px(this, 200));
                Bitmap mBitmap = QrCodeUtil.addLogo(qrBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.fingerprint_logo));// 插入logo
                twoDimensionCode.setImageBitmap(mBitmap);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void layoutPicsTwoColumns(ClassChatDetailBean bean) {
        leftContainer.setVisibility(View.VISIBLE);
        rightContainer.setVisibility(View.VISIBLE);
        // Integer division happens before the float assignment, so a 1081px wide screen gives 540,
        // not 540.5.
        imageWidth = getResources().getDisplayMetrics().widthPixels / 2;
        // leftHeight and rightHeight track the stacked height of each column, so each new item
        // goes to the shorter one.
        int leftHeight = 0, rightHeight =0, verticalSpacing = 0;
        int margin = com.ralvodor.util.DensityUtils.dip2px(this, 10);

        if (bean != null) {
            int sizeCount = bean.size.size();
            int picCount = bean.vpics.size();

            for (int index = 0; index < picCount; index++) {
                View itemView = View.inflate(this, R.layout.layout_share_photoes_item, null);
                ImageView itemImage = (ImageView) mFindViewById(itemView, R.id.iv_item);
                View progress = mFindViewById(itemView, R.id.progress_bar);

                //得到图片size
                String temSTr = null;
                // The size list can be shorter than vpics; for missing entries, null is passed to
                // setImageSize.
                if (index < sizeCount) {
                    temSTr = bean.size.get(index);
                }

                //设置图片参数
                //重新获取size
                int[] sizes = TitleBarUtils.setImageSize(this, itemImage, false, temSTr, imageWidth);
                // The column grows by the image height returned in sizes[1] plus the 10dp bottom
                // gap.
                verticalSpacing = sizes[1] + margin;

                //加载大图
                ImageLoader.getInstance().displayImage(bean.vpics.get(index), itemImage, ImageOptionsProvider.getDisplayOptions(this), new PicLoadListener(this,
                        progress, picCount));

                // The condition reduces to leftHeight > rightHeight, so ties go left. Trace with
                // spacings 300, 200, 250: the first goes left (0 equals 0, left becomes 300), the
                // second goes right (300 > 0, right becomes 200), and the third goes right again
                // (300 > 200, right becomes 450).
                if ((leftHeight >= rightHeight) && (leftHeight != rightHeight)) {
                    // Right-column items get left padding and left-column items get right padding,
                    // so the two columns end up 2 × 10dp apart.
                    itemView.setPadding(margin, 0, 0, margin);
                    rightContainer.addView(itemView);
                    rightHeight += verticalSpacing;
                } else {
                    itemView.setPadding(0, 0, margin, margin);
                    leftContainer.addView(itemView);
                    leftHeight += verticalSpacing;
                }
            }
        }
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btnShare: // 打开分享界面
                // Both tracker calls run on every click, even when the images are not ready yet.
                ActionTracker.getInstance().recordSharePhotoClick(SharePhotoesActivity.this, 1);
                ActionTracker.getInstance().recordShareClick(this,1);
                // There are three cases. If not ready, a loading toast is shown. If ready without
                // a saved path, a capture starts, and its onPostExecute calls share(). If ready
                // with a path, the existing file is shared directly.
                if (imageReady) {
                    if (TextUtils.isEmpty(sharePath)) {
                        new ShareTask().execute();
                    } else {
                        share();
                    }
                } else {
                    Toast.makeText(this, R.string.share_loading_image, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void share() {
        // Nothing is shared when the path is empty or either bean is null. The array's last
        // element is the first picture URL, or an empty string when the post has no pictures.
        if (!TextUtils.isEmpty(sharePath)) {
            if( detailBean!= null && checkinBean != null ){
                if( detailBean.pics != null && detailBean.pics.size() > 0 ){
                    ShareUtil.showShare(this, detailBean.content, sharePath, "", detailBean
                              .unique_id, 8, position,
                            false, "", checkinBean, true, new String[]{detailBean.timelineid, detailBean.pics
                              .get(0)});
                }else{
                    ShareUtil.showShare(this, detailBean.content, sharePath, "", detailBean
                              .unique_id, 8, position,
                            false, "", checkinBean, true, new String[]{detailBean.timelineid, ""});
                }
            }
        }
    }

    /**
     * 截取ScrollView屏幕截图
     *
     * @param scrollView
     * @return bitmap
     */
    public Bitmap captureScrollView(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap = null;
        // 获取ScrollView快照
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            // Summing the child heights gives the full scrollable content height rather than the
            // visible height, so the bitmap holds the whole page.
            h += scrollView.getChildAt(i).getHeight();
        }
        // RGB_565 uses two bytes per pixel with no alpha, so a 1080 × 4000 capture takes about 8.6
        // MB.
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    private void layoutPicsSingleColumn(ClassChatDetailBean bean) {
        int verticalSpacing = DensityUtils.dip2px(this, 20);
        containers.setVisibility(View.VISIBLE);
        imageWidth = getResources().getDisplayMetrics().widthPixels;

        if (bean != null) {
            int sizeCount = bean.size.size();
            int picCount = bean.vpics.size();
            for (int index = 0; index < picCount; index++) {
                View itemView = View.inflate(this, R.layout.layout_share_photoes_item, null);
                ImageView itemImage = (ImageView) mFindViewById(itemView, R.id.iv_item);
                View progress = mFindViewById(itemView, R.id.progress_bar);

                //得到图片size
                String temSTr = null;
                if (index < sizeCount) {
                    temSTr = bean.size.get(index);
                }

                //设置图片参数
                //重新获取size
                TitleBarUtils.setImageSize(this, itemImage, false, temSTr, imageWidth);

                //加载大图
                ImageLoader.getInstance().displayImage(bean.vpics.get(index), itemImage, ImageOptionsProvider.getDisplayOptions(this), new PicLoadListener(this,
                        progress, picCount));

                //添加间距
                LinearLayout verticalFix = new LinearLayout(this);
                // The spacer must be added before getLayoutParams, because addView gives it
                // LinearLayout.LayoutParams; the cast and setMargins below rely on that.
                containers.addView(verticalFix);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) verticalFix.getLayoutParams();
                // Each spacer has a 20dp bottom margin and sits above its image, so every image,
                // including the first, is preceded by a 20dp gap.
                params.setMargins(0, 0, 0, verticalSpacing);
                verticalFix.setLayoutParams(params);
                containers.addView(itemView);
            }
        }
    }

    class ShareTask extends AsyncTask<Void, Object, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears before the capture starts; it is dismissed in
            // onPostExecute and again in onDestroy.
            ProgressDialogUtil.showLoading(SharePhotoesActivity.this,
                    getString(R.string.share_cut_down));
        }

        @Override
        public String doInBackground(Void... params) {
            //截取网页
            Bitmap bitmap = captureScrollView(scrollView);
            //保存图片
            return saveBitmap(bitmap);
        }

        @Override
        public void onPostExecute(String path) {
            ProgressDialogUtil.dismissLoading();

            sharePath = path;

            // The path is empty when the save failed, so nothing is shared or kept and the next
            // click captures again.
            LogUtil.e("habithistory", "share path--->" + sharePath + "==l===" + new File(path).length());
            share();
        }
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering quality by 10 per round until the bytes fit in 100
     * KB, then decodes those bytes into a new bitmap. For example, a 250 KB result at quality 100
     * triggers another pass at 100, then passes at 90, 80 and so on while the size stays above the
     * limit.
     */
    public Bitmap compressBitmap(Bitmap bitmap) {
        Bitmap images = null;

        // 对象实例化
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 首先读入一个值
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // 循环判断是否大于100K,大于继续压缩
        int options = 100;
        // The size is compared in whole kilobytes using integer division, so anything up to
        // 103,423 bytes passes the check.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset(); // 重置baos即让下一次的写入覆盖之前的内容
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }

        // 把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

        // 把ByteArrayInputStream数据生成图片
        images = BitmapFactory.decodeStream(isBm, null, null);

        return images;
    }

    public String saveBitmap(Bitmap mBitmap) {
        //SimpleDateFormat 是一个以与语言环境有关的方式来格式化和解析日期的具体类
        //它允许进行格式化日期选、日期解析、标准化。
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        String sDirectory = FileUtil
                .getDirectory("SharePic");
        File file = new File(sDirectory);
        // If the directory still does not exist after this step, opening the stream throws
        // FileNotFoundException and the method returns an empty string.
        if (!file.isDirectory()) {
            try {
                file.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String imgPath = file + "/" + "" + simpleDateFormat.format(new Date()) + ".png";
        try {
            FileOutputStream fos = new FileOutputStream(imgPath);
            if (null != fos) {
                // PNG is lossless, so the quality value 90 does not change the output.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // Reached only after a successful write; the path is passed to StorageUtils.scanFile
        // before it is returned.
        StorageUtils.scanFile(imgPath, this);
        return imgPath;
    }

    @Override
    public void onDestroy() {
        BitmapUtil.recycleImageView((ImageView) findViewById(R.id.iv_share_frarme_photo));
        BitmapUtil.recycleImageView((ImageView) findViewById(R.id.iv_share_head_bg));
        BitmapUtil.recycleImageView((ImageView) findViewById(R.id.iv_share_foot_bg));
        BitmapUtil.recycleImageView((ImageView) findViewById(R.id.iv_logo));
        BitmapUtil.recycleImageView((ImageView) findViewById(R.id.iv_rule_bg));
        super.onDestroy();
        // Dismissed after super in case a ShareTask dialog is still showing when the activity goes
        // away.
        ProgressDialogUtil.dismissLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the share SDK can complete share flows that return to this
        // activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
