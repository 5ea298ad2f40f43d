/*
 * Shows a list of images full screen, one per swipeable page, in one of three modes read from the
 * launching intent: browsing a folder with a select toggle and an optional done bar, view-only
 * preview, or a mode that can delete pages and returns what is left. loadLayout reads the mode,
 * processBiz builds the images list from the intent or MediaCache, and ImagePagerAdapter pages
 * through that list. The position field is shared state: the page listener keeps it on the shown
 * page, and the title, select toggle and delete all act on it. Leaving by back, swipe-back or the
 * last delete all go through finishWithResult.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvodor.bean.Image;
import com.ralvodor.event.CloseEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.MediaPathEvent;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.mediathum.MediaLoader;
import com.ralvodor.mediathum.MediaCache;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.UriPathUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.view.HackyViewPager;
import com.ralvodor.view.dialog.ListDialog;
import com.bm.library.photoview.PhotoView;
import com.lantemex.ImageLoader;
import com.lantemex.ImageOptions;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadingListener;
import com.ralvodor.teacher.activity.PublishInClassActivity;

import java.util.ArrayList;

/**
 * 删除、添加、点击放大图片的界面
 *
 */
public class MediaSelectImageActivity extends FrameBaseActivity {


    private HackyViewPager viewPager;
    private ImagePagerAdapter adapter;
    private View backButton;
    private TextView titleText;
    private View bottomBar;

    private ArrayList<Image> selectedImages;
    private ArrayList<Image> images = new ArrayList<>();
    private ImageView icon;
    private ImageView delete;
    /**
     * Index of the shown page in images. A negative value from the intent means the selection is
     * being viewed rather than a folder; prepareImages then resets it to 0.
     */
    int position;//点击查看大图的位置

    private int mode;

    private static final int BUCKET = 0;//从文件夹中来
    private static final int PREVIEW = 1;//查看，不能删除
    private static final int DELETE_ROTATION = 2;//可以删除，只能查看当前选中的

    @Override
    protected void loadLayout() {
        // A missing extra gives 0, which is BUCKET. A value outside 0 to 2 still opens the screen
        // but matches no mode case.
        mode = getIntent().getIntExtra("SELECT_IMAGES_PRIVEW_MODE", 0);
        if (mode == PREVIEW) {
            // This zoom animation pair is the same one finishWithResult plays when a preview
            // closes.
            overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
        }
        setContentView(R.layout.activity_media_select_image);

    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        icon = (ImageView) findViewById(R.id.img_icon);
        delete = (ImageView) findViewById(R.id.delete_icon);
        viewPager = (HackyViewPager) findViewById(R.id.hackyViewPager);
        bottomBar = findViewById(R.id.rel_bottom);
        // Keeps up to three pages on each side of the current one alive, so nearby pictures are
        // not reloaded on every swipe.
        viewPager.setOffscreenPageLimit(3);
        backButton.setVisibility(View.VISIBLE);

    }

    @Override
    protected void setListener() {
        // Swiping back goes through finishWithResult, so delete mode still hands back its
        // remaining list.
        mSwipeBackLayout.addSwipeListener(new SwipeBackListener(this));
        backButton.setOnClickListener(this);
        icon.setOnClickListener(this);
        delete.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));

    }

    //改变title
    private void updateTitle(int position) {
        // The guard covers an empty list and a stale index after a delete, so the title is never
        // set to a number outside the list.
        if (position < 0 || position >= images.size()) {
            return;
        }
        // The title is 1-based. Position 2 of 5 images reads "3/5".
        titleText.setText((position + 1) + "/" + images.size());
        updateSelectState(images.get(position));
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        int bucketPosition = intent.getIntExtra("bucketPosition", 0);
        position = intent.getIntExtra("position", 0);
        // In BUCKET mode loadBucket replaces this value. In the other modes the intent's list is
        // the only source.
        selectedImages = (ArrayList<Image>) getIntent().getSerializableExtra("selectImages");
        switch (mode) {
            case BUCKET:
                loadBucket(bucketPosition);
                break;
            case PREVIEW:
                icon.setVisibility(View.GONE);
                break;
            case DELETE_ROTATION:
                icon.setVisibility(View.GONE);
                delete.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // images must be filled before the adapter is built, because the adapter picks its display
        // options from images.size() when it is constructed.
        prepareImages();
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // With no images there is no page to select and no title to show.
        if (!images.isEmpty()) {
            viewPager.setCurrentItem(position);
            updateTitle(position);
        }

        ActionTracker.getInstance().track(this, 2);
    }

    private void loadBucket(int bucketPosition) {
        // A negative position means the cached selection is shown. Otherwise the images come from
        // the folder at bucketPosition in MediaLoader.
        if (position < 0) {
            selectedImages = MediaCache.getSelectedImages();
        } else {
            selectedImages = MediaLoader.getInstance().getBucketImages(bucketPosition);
        }
        // The bottom bar appears only when the extra is present, whatever its value. maxNum
        // defaults to 50 and is only used in the labels.
        if (this.getIntent().getStringExtra("INTENT_SELECT_PUBLISH") != null) {
            int maxNum = getIntent().getIntExtra("select_image_max", 50);

            // The done label is filled with the cached selected count and the maximum, and
            // updateSelectState rewrites it whenever the shown image changes.
            String doneText = this.getString(R.string.mediaselect_done, MediaCache.getSelectedCount(), maxNum);
            ViewHelper.with(bottomBar).setVisibility(R.id.rel_bottom, View.VISIBLE)
                    .setOnClickListener(R.id.text_btn_sure, this)
                    .setText(R.id.text_num_left, getString(R.string.mediaselect_image_max, maxNum))
                    .setText(R.id.text_btn_sure, (CharSequence) doneText);
        }
    }

    private void prepareImages() {
        // When the selection is shown, null and video entries are dropped and paging starts at the
        // first picture. For a folder every entry is copied, nulls included, and getImageAt plus
        // the null check in instantiateItem handle them.
        if (position < 0) {
            position = 0;
            for (Image image : selectedImages) {
                if (image != null && !image.isVideo) {
                    images.add(image);
                }
            }
        } else {
            images.addAll(selectedImages);
        }
    }

    @Override
    public void refresh(Object... params) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                onBackPressed();
                break;
            case R.id.delete_icon:
                showDeleteDialog();
                break;
            case R.id.img_icon:
                Image image = null;
                // An index outside the list leaves image null. Nothing is posted then, but the
                // done button is still refreshed.
                if (position >= 0 && position < images.size()) {
                    image = images.get(position);
                }
                if (image != null)
                    EventBus.post(new MediaPathEvent(image));
                updateSelectState(image);
                break;
            case R.id.text_btn_sure:
                publishSelected();
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {

        // The dialog is built once and reused. Its single entry sits at index 0, which is the only
        // index DeleteItemListener acts on.
        if (actionDialog == null) {

            ArrayList<String> deletes = new ArrayList<>();
            deletes.add(getString(R.string.delete));

            actionDialog = new ListDialog(this, deletes);
            actionDialog.setOnItemClickListener(new DeleteItemListener(this));
        }
        actionDialog.show();
    }


    ListDialog actionDialog;

    final void deleteCurrentImage() {

        // The image is removed from MediaCache as well as from the local list, so the selection
        // and the pager stay in step.
        if (position >= 0) {
            Image image = images.get(position);
            MediaCache.removeImage(image);
            images.remove(image);
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page instead of
            // leaving a stale view at the removed index.
            adapter.notifyDataSetChanged();
            // Deleting the last image closes the screen through finishWithResult, which returns
            // the now-empty list in delete mode.
            if (images.isEmpty()) {
                finishWithResult();
            } else if (position == 0) {
                // At index 0 the pager stays on the first page, and resetting the adapter forces
                // it back to page 0 with the new contents.
                updateTitle(0);
                viewPager.setAdapter(adapter);
            } else {
                // Otherwise paging moves back one. With 4 images at position 2, deleting leaves 3,
                // the title reads "2/3", and onPageSelected sets position to 1.
                updateTitle(position - 1);
                viewPager.setCurrentItem(position - 1);
            }
        }
    }

    private void publishSelected() {
        // The screen's own intent, with all its extras, is reused and retargeted. Only
        // selectImages is replaced, by the cached selection.
        Intent intent = getIntent().putExtra("selectImages", MediaCache.getSelectedImages());
        intent.setClass(this, PublishInClassActivity.class);
        IntentUtils.launchActivity(this, intent);
        // Posted after the launch so subscribers to CloseEvent can close the picking screens.
        EventBus.post(new CloseEvent());
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {

        // BUCKET mode and unknown modes just finish, with no result set.
        switch (mode) {
            default:
                finish();
                break;

            case PREVIEW:
                finish();
                // Called after finish() so the zoom-out plays as this screen closes.
                overridePendingTransition(R.anim.bigimage_in, R.anim.bigimage_out);
                break;
            case DELETE_ROTATION:

                // Delete mode returns the remaining images under "selectImages" with result code
                // 999, so the caller can replace its list.
                Intent intent = new Intent().putExtra("selectImages", images);
                setResult(999, intent);
                finish();
                overridePendingTransition(0, R.anim.bigimage_out);
                break;
        }
    }

    private void updateSelectState(Image image) {
        // A null image leaves the icon as it is, but the done button below is still updated.
        if (image != null) {
            if (image.isSelected) {
                icon.setImageResource(R.drawable.icon_album_select);
            } else {
                icon.setImageResource(R.drawable.icon_album_normal);
            }
        }

        String doneText = this.getString(R.string.mediaselect_done, MediaCache.getSelectedCount(),
                getIntent().getIntExtra("select_image_max", 50));
        TextView textView = (TextView) ViewHelper.with(bottomBar).setText(R.id.text_btn_sure, (CharSequence) doneText).getView(R.id.text_btn_sure);
        // The label shows getSelectedCount, but the button is enabled and darkened only when
        // getCheckedCount is above zero. Otherwise it is disabled and greyed.
        if (MediaCache.getCheckedCount() > 0) {
            textView.setEnabled(true);
            textView.setTextColor(getResources().getColor(R.color._333333));
        } else {
            textView.setEnabled(false);
            textView.setTextColor(getResources().getColor(R.color._b4b5b6));
        }
    }


    /**
     * Builds one page per entry in images, reading the outer list directly, so any change to that
     * list must be followed by notifyDataSetChanged.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private ImageLoader imageLoader = ImageLoader.getInstance();

        /**
         * Chosen once when the adapter is built. More than 9 images gives getOptions(true, true,
         * 0), otherwise the default options, and later deletes do not change this.
         */
        private ImageOptions displayOptions =
                (images.size() > 9 ? ImageOptionsProvider.getOptions(true, true, 0) : ImageOptionsProvider.getDefaultOptions());

        public ImagePagerAdapter() {
        }

        private Image getImageAt(int index) {
            if (index < 0 || images == null || index >= images.size()) {
                return null;
            }
            return images.get(index);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as changed makes notifyDataSetChanged recreate all pages, which
            // the delete flow depends on.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with no parent and added by hand below. The returned root view is the key
            // object that isViewFromObject and destroyItem match on.
            View rView = getLayoutInflater().inflate(R.layout.activity_media_select_image_item, null);
            final PhotoView imageView = (PhotoView) rView.findViewById(R.id.imgPicture);
            // Turns on PhotoView's zoom gestures for this page.
            imageView.enable();
            final ProgressBar pbLoading = (ProgressBar) rView.findViewById(R.id.proLoading);

            Image image = getImageAt(position);
            ImageLoadListener listener = new ImageLoadListener(this, pbLoading, image, imageView);
            // A null entry or an empty path is only logged, and no load is started for that page.
            if (image == null || TextUtils.isEmpty(image.path)) {
                LogUtil.e("bean=" + image);
            } else {
                imageLoader.displayImage(UriPathUtils.toUri(image.path), imageView, displayOptions, listener);
            }

            container.addView(rView);
            return rView;
        }


    }


    /** Swiping the screen away closes it the way the back key does. */
    private static class SwipeBackListener implements com.ralvodor.view.SwipeBackLayout.SwipeListener {
        private final MediaSelectImageActivity activity;

        SwipeBackListener(MediaSelectImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwipeBack() {
            activity.finishWithResult();
        }
    }

    /** The page shown is the current image: title and check state follow it. */
    private static class PageChangeListener extends android.support.v4.view.ViewPager.SimpleOnPageChangeListener {
        private final MediaSelectImageActivity activity;

        PageChangeListener(MediaSelectImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // position is set before updateTitle so later taps on the icon or delete act on the
            // page now shown.
            activity.position = position;
            activity.updateTitle(position);
        }
    }

    /** The delete sheet's only entry removes the current image. */
    private static class DeleteItemListener extends ListDialog.ItemClickListener {
        private final MediaSelectImageActivity activity;

        DeleteItemListener(MediaSelectImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClicked(int position) {
            if (position == 0) {
                activity.deleteCurrentImage();
            }
        }
    }

    /** Shows the page's progress bar while its picture loads. */
    private static class ImageLoadListener implements ImageLoadingListener {
        private final PagerAdapter adapter;
        private final ProgressBar progress;
        private final Image image;
        private final ImageView imageView;

        ImageLoadListener(PagerAdapter adapter, ProgressBar progress, Image image, ImageView imageView) {
            this.adapter = adapter;
            this.progress = progress;
            this.image = image;
            this.imageView = imageView;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progress.setVisibility(View.GONE);
            // A failed load hides the spinner and logs the image, leaving the page without a
            // picture.
            LogUtil.e("image not shown: " + image);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            progress.setVisibility(View.GONE);
        }
    }
}
