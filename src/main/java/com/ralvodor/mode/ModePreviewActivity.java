/*
 * Builds an on-screen preview of a photo template, with two photo slots per page, and lets the
 * user fill, swap and then publish the filled pages. findViewById reads the template and options
 * from the launching Intent, builds one inflated page per pair of slots, and either opens the
 * multi-photo picker or takes photos already passed in. The chosen photos end up in images, and
 * each page is drawn by loadPage, then layoutPage, then addTextOverlay. That path places the
 * photos from template coordinates scaled to the measured page size, lays the template image over
 * them and adds the text box. Taps on a slot and the next button reach PreviewHandler: a tap
 * reopens the picker for that one photo, and message 4 renders every page to a JPEG and hands the
 * files to the publish screen.
 */
package com.ralvodor.mode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.Image;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.parseBean.ShowImgParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ProgressDialogUtil;
import com.lantemex.ImageOptions;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.ViewPagerScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ModePreviewActivity extends FrameBaseActivity implements ViewPager.OnPageChangeListener {
    public  TextFont prePageText;
    public  TextFont nextPageText;
    private NoTouchViewPager viewPager;// 页卡内容
    private List<View> pageViews;// Tab页面列表
    private ImageView[] indicators;
    /**
     * currentPage is the page whose dot is marked; currentIndex is the page last reached with the
     * step buttons, where setSelectedImages starts reloading.
     */
    private int currentPage;
    private int currentIndex;
    private com.lantemex.ImageOptions imageOptions;
    private PageAdapter pageAdapter;
    private ShowImgParseBean.TemplateItem template;
    private com.lantemex.ImageLoader imageLoader;
    /**
     * Created at field initialisation, so it runs on the thread that builds the activity; it takes
     * both slot taps and the render-and-publish message 4.
     */
    public Handler handler = new PreviewHandler(this);
    /**
     * Set once from the first measured template image; every page's coordinates are then scaled by
     * this same size.
     */
    private int pageWidth;
    private int pageHeight;
    private boolean firstLayout = true;
    /**
     * Raised by layoutPage when it meets a text item, and lowered again by addTextOverlay so the
     * next page starts without a text box.
     */
    private boolean isShow = false;
    private View nextButton;
    private View preButton;
    private ModePreviewData dialog;
    private boolean postGroup;
    private CheckinClassBean checkinBean;
    /**
     * When non-empty, replaces the check-in nick on the second and later text lines.
     */
    private String globalName = "";

    @Override
    public void loadLayout() {
        getWindow().setBackgroundDrawableResource(R.color.black);
        setContentView(R.layout.activity_mode_preview);
    }

    @Override
    public void findViewById() {
        setStatusBarRescoure(R.color.black);
        Intent intent = getIntent();
        template = (ShowImgParseBean.TemplateItem) intent.getSerializableExtra("templateList");
        // Without a template the method returns before any view is found; setListener null-checks
        // its views for this case.
        if (template == null) {
            return;
        }
        int pageSize = template.imgNum;
        postGroup = intent.getBooleanExtra("ispostGroup", false);
        checkinBean = intent.getParcelableExtra("checkin");
        globalName = intent.getStringExtra("globalname");
        initPageViews(pageSize);
        pageAdapter = new PageAdapter(pageViews, this);
        viewPager = (NoTouchViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pageAdapter);
        // A limit equal to the page count keeps every page attached, which the render in
        // PreviewHandler needs, since it draws each page's view.
        viewPager.setOffscreenPageLimit(pageSize / 2);
        // Swaps the pager's private scroller for one whose page change takes 300 ms; if the field
        // can't be reached, the exception is swallowed and the default scroller stays.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager
                    .getContext(), new AccelerateInterpolator());
            mScroller.set(viewPager, scroller);
            scroller.setScrollDuration(300);
        } catch (Exception e) {
        }
        preButton = findViewById(R.id.btn_pre);
        nextButton = findViewById(R.id.btn_next);
        // The publish button stays hidden until the user moves past the first page (see
        // updateNavButtons).
        nextButton.setVisibility(View.GONE);
        nextPageText = (TextFont) findViewById(R.id.tf_next);
        prePageText = (TextFont) findViewById(R.id.tf_pre);
        prePageText.setVisibility(View.GONE);
        // In select mode the page views exist but show nothing until the picker returns to
        // onActivityResult.
        boolean selectMode = intent.getBooleanExtra("selectmode", false);
        if (selectMode) {
            //弹出选择框
            openMediaSelect(pageSize);
        } else {
            // 导入选择过的数据
            setSelectedImages((ArrayList<Image>) intent.getSerializableExtra("selectImages"));
        }
    }

    @Override
    public void setListener() {
        if (preButton != null) {
            preButton.setOnClickListener(this);
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        if (nextPageText != null) {
            nextPageText.setOnClickListener(this);
        }
        if (prePageText != null) {
            prePageText.setOnClickListener(this);
        }
    }

    /**
     * 初始化页卡
     */
    private void initPageViews(int pageSize) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        pageViews = new ArrayList();
        imageLoader = com.lantemex.ImageLoader.getInstance();
        imageOptions = ImageOptions.defaultOptions();
        // Each page holds two slots, so an imgNum of 6 gives 3 pages; with an odd count the
        // integer division drops the last one, so 5 also gives 2 pages.
        for (int i = 0; i < pageSize / 2; i++) {
            pageViews.add(mInflater.inflate(R.layout.activity_mode_doubleimage, null));
        }
        initIndicators();
    }

    /**
     * 处理页码的点
     */
    private void initIndicators() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
        // The dots are the first pageViews.size() children of the ll layout, so it must hold at
        // least that many ImageViews and there must be at least one page, or indexing fails.
        indicators = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            indicators[i] = (ImageView) linearLayout.getChildAt(i);
            indicators[i].setEnabled(true);
        }
        currentPage = 0;
        // The current page's dot is the one disabled; every other dot is enabled.
        indicators[currentPage].setEnabled(false);
    }

    /**
     * 计算当前页面
     */
    private void selectIndicator(int position) {
        // Out-of-range positions and a repeat of the current page leave the dots untouched.
        if (position < 0 || position > pageViews.size() - 1 || currentPage == position) {
            return;
        }
        indicators[position].setEnabled(false);
        indicators[currentPage].setEnabled(true);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectIndicator(position);
    }

    /**
     * 加载图片数据
     */
    public void loadPage(int position) {
        final int index = position;
        View imageLayout = pageViews.get(index);
        final RelativeLayout rel = (RelativeLayout) imageLayout.findViewById(R.id.rel_content);
        final ImageView img = (ImageView) imageLayout.findViewById(R.id.imageMode);
        // The page index picks both that page's slot layout and its template image from the
        // template.
        final ArrayList<ShowImgParseBean.ItemTemplateInfo> items = template.templates.get(index).infos;
        String imageUrl = ShareUrlUtils.toImageUrl(template.imgList.get(index));
        imageLoader.displayImageWithOptions(imageUrl, img, imageOptions);
        // Until a single-photo pick has been launched, layout waits for the first pre-draw so the
        // template image has a measured size; after that, the page is laid out at once with the
        // size already stored.
        if (!this.pendingSingleSelect) {
            img.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener is removed before work starts so it runs once, and returning
                    // false cancels this one draw pass because layoutPage rebuilds the children.
                    img.getViewTreeObserver().removeOnPreDrawListener(this);
                    layoutPage(index, rel, img, items);
                    return false;
                }
            });
        } else {
            this.pendingSingleSelect = true;
            layoutPage(index, rel, img, items);
        }
    }

    private boolean pendingSingleSelect = false;

    private void layoutPage(int index, RelativeLayout rel, ImageView img, ArrayList<ShowImgParseBean.ItemTemplateInfo> items) {
        rel.removeAllViews();
        int textWidth = 0;
        int textHeight = 0;
        int textLeft = 0;
        int textTop = 0;
        ArrayList<ShowImgParseBean.Text> texts = null;
        // Only the first layout records the size, so pages measured later still use the first
        // page's width and height.
        if (firstLayout) {
            firstLayout = !firstLayout;
            pageWidth = img.getMeasuredWidth();
            pageHeight = img.getMeasuredHeight();
        }
        int yuanHeight = template.height;
        int yuanWidth = template.width;
        int slotIndex = 0;
        for (ShowImgParseBean.ItemTemplateInfo item : items) {
            // A type 1 item is the text box: its geometry is kept for addTextOverlay and it gets
            // no photo view.
            if (item.type == 1) {
                isShow = true;
                textWidth = item.width;
                textHeight = item.height;
                textLeft = item.x;
                textTop = item.y;
                texts = item.texts;
                continue;
            }

            final TouchImageView touchImg = new TouchImageView(this);
            LocationBean imageLocation = new LocationBean();
            // Template units are scaled to pixels with integer math, for example pageWidth 1080,
            // template width 750 and item width 375 give 1080 * 375 / 750 = 540.
            imageLocation.locationW = pageWidth * item.width / yuanWidth;
            imageLocation.locationH = pageHeight * item.height / yuanHeight;
            imageLocation.locationX = item.x * pageWidth / yuanWidth;
            imageLocation.locationY = item.y * pageHeight / yuanHeight;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageLocation.locationW,
                    imageLocation.locationH);
            touchImg.setLayoutParams(lp);
            touchImg.setY(imageLocation.locationY);
            //因为viewpager会被分成两块，imagview.setX是基于父控件而言，因此要获取相对整个界面的x坐标就要加上父控件的位置
            touchImg.setX(imageLocation.locationX + viewPager.getLeft());
            touchImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Slot k of page p shows photo p * 2 + k, and it stays empty if fewer photos were
            // picked.
            if (index * 2 + slotIndex < images.size()) {
                loadTouchImage(touchImg, slotIndex, index);
            }
            // The slot reports its number on the page (starting at 1) and its photo's overall
            // index through handler when tapped.
            touchImg.bind(handler, slotIndex + 1, index * 2 + slotIndex);

            rel.addView(touchImg);
            slotIndex++;
        }
        // The template image is added after the photos, so it draws above them; the text box,
        // added next, draws above it.
        rel.addView(img);
        addTextOverlay(rel, textWidth, textHeight, textLeft, textTop, yuanHeight, yuanWidth, texts);
    }

    /**
     * Photo i belongs to page i / 2, slot i % 2; it is filled by setSelectedImages and single
     * entries are changed in onActivityResult.
     */
    private ArrayList<Image> images = new ArrayList<Image>();

    private void loadTouchImage(TouchImageView img, int textIndex, int pageIndex) {
        // textIndex here is the slot index on the page, not a text index.
        String url = ShareUrlUtils.toImageUrl(images.get(pageIndex * 2 + textIndex).path);
        imageLoader.displayImageWithOptions(url, img, imageOptions);
    }

    private void addTextOverlay(RelativeLayout rel, int textWidth, int textHeight, int textLeft, int textTop,
                                int yuanHeight, int yuanWidth, ArrayList<ShowImgParseBean.Text> texts) {
        LinearLayout lin = null;
        // Nothing is added when no text item was found or it carried no texts.
        if (this.isShow && texts != null) {
            isShow = false;
            lin = new LinearLayout(this);
            lin.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = null;
            // The text box is scaled the same way as the photo slots, but its height follows its
            // content.
            textWidth = pageWidth * textWidth / yuanWidth;
            textHeight = pageHeight * textHeight / yuanHeight;
            textLeft = pageWidth * textLeft / yuanWidth;
            textTop = pageHeight * textTop / yuanHeight;
            lp = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            lin.setLayoutParams(lp);
            lin.setY(textTop);
            lin.setX(textLeft);
            int idx = 0;
            for (ShowImgParseBean.Text text : texts) {
                TextView textview = new TextView(this);
                textview.setGravity(Gravity.CENTER_HORIZONTAL);
                // The template's text size is divided by 3 with integer division before use, so a
                // size of 40 becomes 13.
                textview.setTextSize(text.textSize / 3);
                // Colour.parseColor throws on a colour string it cannot parse, so textColor must
                // be hex digits without the leading #.
                textview.setTextColor(Color.parseColor("#" + text.textColor));
                // The first line shows the kindergarten name and later lines the name; with no
                // check-in bean every line stays blank.
                if (checkinBean != null) {
                    if (idx == 0) {
                        textview.setText(checkinBean.kindergartenname);
                    } else {
                        if (TextUtils.isEmpty(globalName)) {
                            textview.setText(checkinBean.nick);
                        } else {
                            textview.setText(globalName);
                        }
                    }
                }
                lin.addView(textview);
                idx++;
            }
        }
        if (lin != null) {
            rel.addView(lin);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre:
                finish();
                break;
            case R.id.btn_next:
                // All four buttons are disabled and a non-cancelable progress dialog is shown
                // until PreviewHandler finishes rendering and enables them again.
                ActionTracker.getInstance().recordEvent(this, 4);
                nextButton.setEnabled(false);
                preButton.setEnabled(false);
                nextPageText.setEnabled(false);
                prePageText.setEnabled(false);
                ProgressDialogUtil.show(this, getString(R.string.downloading));
                ProgressDialogUtil.setCancelable(false);
                handler.sendEmptyMessage(4);
                break;
            case R.id.tf_pre:
                // The step buttons clamp to the first and last page, then move the pager and the
                // dots together.
                int index = viewPager.getCurrentItem() - 1;
                if (index < 0) {
                    index = 0;
                }
                updateNavButtons(index);
                viewPager.setCurrentItem(index);
                currentIndex = index;
                selectIndicator(index);
                break;
            case R.id.tf_next:
                index = viewPager.getCurrentItem() + 1;
                // Pages run 0 to pageViews.size() - 1; this matches the last-page check in
                // updateNavButtons and the refresh loop in setSelectedImages.
                if (index >= pageViews.size()) {
                    index = pageViews.size() - 1;
                }
                currentIndex = index;
                viewPager.setCurrentItem(index);
                updateNavButtons(index);
                selectIndicator(index);
                break;
            default:
                break;
        }
    }

    private void updateNavButtons(int index) {
        if (index == 0) {
            prePageText.setVisibility(View.GONE);
        } else {
            prePageText.setVisibility(View.VISIBLE);
        }
        if (index == pageViews.size() - 1) {
            nextPageText.setVisibility(View.GONE);
        } else {
            nextPageText.setVisibility(View.VISIBLE);
        }
        // The publish button appears on any page but the first, so with a single page it never
        // appears.
        if (index > 0) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void processBiz() {

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a queued render or slot message so none is handled after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private final int requestMediaSelect = 1;
    private final int requestSingleSelect = 2;
    private int selectedImageIndex = 0;

    private void openMediaSelect(int maxCount) {
        Intent intent = new Intent(this, MediaSelectActivity.class);
        // Asks the picker for up to imgNum photos; the list returns through onActivityResult as
        // requestMediaSelect.
        intent.putExtra("select_mode", 2);
        intent.putExtra("select_image_max", maxCount);
        intent.putExtra("isDialog", true);
        startActivityForResult(intent, requestMediaSelect);
    }

    private void launchSingleSelect(Image image) {
        // Leaves only the photo being replaced in the shared media cache before the single-photo
        // picker opens.
        com.ralvodor.mediathum.MediaCache.clear();
        com.ralvodor.mediathum.MediaCache.add(image);
        Intent intent = new Intent(this, MediaSelectActivity.class);
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", 1);
        IntentUtils.startForResult(this, intent, requestSingleSelect);
        // From here on, loadPage lays pages out straight away instead of waiting for a pre-draw.
        this.pendingSingleSelect = true;
    }

    private int pendingPage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent (for example when the picker is backed out of) skips both branches.
        if (requestCode == requestMediaSelect && data != null) {
            setSelectedImages((ArrayList<Image>) data.getSerializableExtra("selectImages"));
        } else if (requestCode == requestSingleSelect && data != null) {
            ArrayList<Image> selected = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            if (selected != null && selected.size() > 0) {
                // selectedImageIndex and pendingPage were set by PreviewHandler when the slot was
                // tapped, so only that photo and its page are redrawn.
                Image original = this.images.get(this.selectedImageIndex);
                if (!selected.get(0).path.equals(original.path)) {
                    original.path = selected.get(0).path;
                    if (this.pageAdapter != null) {
                        refreshPage(pendingPage);
                        viewPager.setCurrentItem(pendingPage);
                    }
                    // The redraw is skipped when the same photo comes back.
                    selected.clear();
                }
            }
        }
        // Result code 1013 from any request closes this screen and passes the code on to the
        // caller.
        if (resultCode == 1013) {
            setResult(resultCode);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将选择的图片展示在界面
     */
    private void setSelectedImages(ArrayList<Image> datas) {
        // An empty or null list closes the preview, since there is nothing to show.
        if (datas != null && datas.size() > 0) {
            this.images.clear();
            this.images.addAll(datas);
            showNextNavigation();
            // Pages from the current one through the last are reloaded with the new images.
            for (int i = this.currentIndex; i < pageViews.size(); i++) {
                refreshPage(i);
            }
            // Clears the list that was passed in; the photos live on in the images field.
            datas.clear();
        } else {
            finish();
        }
    }

    /**
     * 选择完图片之后显示下一页按钮
     */
    private void showNextNavigation() {
        // After a new pick the user is shown as on the first page: no previous-page button, a
        // next-page button.
        prePageText.setVisibility(View.GONE);
        nextPageText.setVisibility(View.VISIBLE);
    }

    private void refreshPage(int index) {
        loadPage(index);
    }

    /** The pages of the preview, one view each, all made up front. */
    private static class PageAdapter extends com.ralvodor.base.adapter.BaseListAdapter {

        /**
         * The activity argument is taken but not kept; the adapter only receives the page views.
         */
        PageAdapter(List<View> views, ModePreviewActivity activity) {
            super(views);
        }
    }

    /**
     * A tap on a slot (what = its number on the page, arg1 = the photo's index) picks another photo
     * for it; message 4 (the next button) draws each page with its photos into a picture and hands
     * the pictures on to be published.
     */
    private static class PreviewHandler extends Handler {
        private final ModePreviewActivity activity;

        PreviewHandler(ModePreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 4) {
                ArrayList<Image> pictures = new ArrayList<Image>();
                for (int i = 0; i < activity.pageViews.size(); i++) {
                    View page = activity.pageViews.get(i).findViewById(R.id.rel_content);
                    // Width and height are at least 1, because createBitmap rejects a zero size
                    // for a page not laid out yet.
                    android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(page.getWidth(), 1),
                            Math.max(page.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
                    page.draw(new android.graphics.Canvas(bitmap));
                    // Each file name carries the current time and the page index, so renders of
                    // different pages don't overwrite one another.
                    java.io.File file = com.ralvodor.helper.BitmapUtil.saveBitmap(activity.getCacheDir() + "/mode_"
                            + System.currentTimeMillis() + "_" + i + ".jpg", bitmap, true);
                    // A page whose save returns null is left out, so the list can hold fewer
                    // pictures than there are pages.
                    if (file != null) {
                        pictures.add(new Image(file.getPath()));
                    }
                }
                ProgressDialogUtil.dismiss();
                activity.nextButton.setEnabled(true);
                activity.preButton.setEnabled(true);
                activity.nextPageText.setEnabled(true);
                activity.prePageText.setEnabled(true);
                // The publish screen gets the rendered pictures plus the check-in, group flag and
                // template, under request code 3.
                Intent intent = new Intent(activity, PublishHuodongActivity.class);
                intent.putExtra("images", pictures);
                intent.putExtra("checkin", activity.checkinBean);
                intent.putExtra("ispostGroup", activity.postGroup);
                intent.putExtra("templateList", activity.template);
                IntentUtils.startForResult(activity, intent, 3);
            } else if (msg.arg1 < activity.images.size()) {
                activity.selectedImageIndex = msg.arg1;
                // Two slots per page, so photo 5 sits on page 5 / 2 = 2, the one that is redrawn
                // after the pick.
                activity.pendingPage = msg.arg1 / 2;
                activity.launchSingleSelect(activity.images.get(msg.arg1));
            }
        }
    }

    /** Declared by the screen; nothing of it is used. */
    private static class ModePreviewData {
    }
}
