/*
 * Builds the pages of an image viewer pager, one page per entry in the presenter's picUrls, and
 * reads the presenter's public state to decide how each page loads. A page shows a video thumbnail
 * with size, length and a play icon when memoryBean.videoMap has an entry for its URL. Otherwise
 * it shows a zoomable photo loaded from chat data, from a local file, or remotely: thumbnail
 * first, then either the cached original or a preview with a "see original" button that fetches
 * the full image. The load callbacks record a loaded flag and the bitmap size for each position in
 * three maps. BigImagePresenter.startSave reads these maps through isLoaded, getImageWidth and
 * getImageHeight before it sends a reply.
 */
package com.ralvodor.bigimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.util.FileUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ImageOptionsProvider;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.UriPathUtils;
import com.ralvodor.view.ProgressLayout;
import com.bm.library.photoview.PhotoView;
import com.lantemex.ImageLoader;
import com.lantemex.ImageOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadingListener;
import com.zhy.http.okhttp.callback.BitmapCallback;

import easemob.ext.bean.ImageShowBean;
import easemob.ext.task.LocalImageLoadTask;
import easemob.ext.task.RemoteImageLoadTask;
import easemob.ext.cache.BitmapCache;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import app.common.util.NetworkUtil;

public class BigImagePagerAdapter extends PagerAdapter {
    /**
     * Source of picUrls, memoryBean, chatPics and fromChat for every page, and receiver of the
     * page's click and play events.
     */
    BigImagePresenter presenter;
    private LayoutInflater inflater;
    ImageLoader imageLoader;
    private ImageOptions displayOptions;
    private Context context;
    /**
     * Keyed by page position. destroyItem leaves entries in place, and onLoadingStarted resets a
     * position to false when its page is built again.
     */
    private HashMap<Integer, Boolean> loadedStatus = new HashMap<>();
    /**
     * Width and height are stored only when onLoadingComplete gets a non-null bitmap. Pages
     * finished through a BitmapCallback set the loaded flag but store no size, so the getters
     * return 0 for them.
     */
    private HashMap<Integer, Integer> imageWidths = new HashMap<>();
    private HashMap<Integer, Integer> imageHeights = new HashMap<>();

    public BigImagePagerAdapter(Context context, BigImagePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = ImageOptionsProvider.getDisplayOptions(context);
    }

    @Override // android.support.v4.view.PagerAdapter
    public int getCount() {
        // picUrls must be set by BigImagePresenter.handleIntent before the pager first asks for
        // the count.
        return this.presenter.picUrls.size();
    }

    @Override // android.support.v4.view.PagerAdapter
    public Object instantiateItem(ViewGroup viewGroup, final int position) {
        // Stays null unless the remote branch below finds a thumbnail.
        String thumbUrl = null;
        final PageViewHolder viewHolder = new PageViewHolder();
        // The view is inflated without a parent because it is added to the container at the end of
        // this method.
        View itemView = this.inflater.inflate(R.layout.big_image_item, null);
        viewHolder.photoView = (PhotoView) itemView.findViewById(R.id.imgPicture);
        viewHolder.photoView.enable();
        viewHolder.loadingLayout = (ProgressLayout) itemView.findViewById(R.id.proLoading);
        viewHolder.videoThumb = (ImageView) itemView.findViewById(R.id.imgVideoThum);
        viewHolder.videoIcon = itemView.findViewById(R.id.ly_video_icon);
        viewHolder.videoLayout = (RelativeLayout) itemView.findViewById(R.id.rel_video);
        viewHolder.playLayout = (RelativeLayout) itemView.findViewById(R.id.rel_play_view);
        viewHolder.videoLengthText = (TextView) itemView.findViewById(R.id.text_video_length);
        viewHolder.videoSizeText = (TextView) itemView.findViewById(R.id.text_video_size);
        viewHolder.smallImage = (ImageView) itemView.findViewById(R.id.imageSmall);
        viewHolder.seeOriginalBtn = (TextView) itemView.findViewById(R.id.btn_see_original);
        // These final locals are captured by the anonymous callbacks below, which run after this
        // method returns.
        final ProgressLayout progressLayout = viewHolder.loadingLayout;
        final ImageView imageView = viewHolder.smallImage;
        // Listener for the preview load or video-thumbnail load. It drives the spinner and records
        // the loaded flag and bitmap size for this position.
        ImageLoadingListener loadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Clears any true flag left from an earlier build of this position, so startSave
                // does not treat the page as loaded before its bitmap arrives.
                BigImagePagerAdapter.this.loadedStatus.put(Integer.valueOf(position), false);
                progressLayout.setLoading(true);
                LogUtil.log("HackyPagerAdapter", "onLoadingStarted()");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressLayout.setLoading(false);
                LogUtil.e("HackyPagerAdapter", "onLoadingFailed(),arg0=" + imageUri + ";arg2=" + failReason.getCause());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                int width = 0;
                int height = 0;
                // A null bitmap leaves width and height at 0, so the flag stays false and the
                // tall-image test (0 > 0) fails.
                if (bitmap != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                    LogUtil.log("HackyPagerAdapter", "onLoadingComplete()-bitmapWidth=" + width + " bitmapHeigth=" + height);
                    BigImagePagerAdapter.this.loadedStatus.put(Integer.valueOf(position), true);
                    BigImagePagerAdapter.this.imageWidths.put(Integer.valueOf(position), Integer.valueOf(bitmap.getWidth()));
                    BigImagePagerAdapter.this.imageHeights.put(Integer.valueOf(position), Integer.valueOf(bitmap.getHeight()));
                }
                progressLayout.setLoading(false);
                imageView.setVisibility(View.GONE);
                // very tall images are shown from the top
                if (height > width * 2) {
                    // For example, a 500x1200 bitmap passes (1200 > 1000) and is pinned to the
                    // top, while a 500x1000 bitmap keeps the default scale type.
                    LogUtil.log("HackyPagerAdapter", "长图浏览模式");
                    if (viewHolder != null && viewHolder.photoView != null) {
                        viewHolder.photoView.setScaleType(ImageView.ScaleType.FIT_START);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtil.log("HackyPagerAdapter", "onLoadingCancelled()");
                progressLayout.setLoading(false);
            }
        };
        // Used when the original image is already in the helper's cache file. Success and error
        // both hide the thumbnail, spinner and button, and only success marks the page loaded.
        BitmapCallback bitmapCallback = new BitmapCallback() {
            @Override
            public void onError(Call call, Exception exc, int i) {
                viewHolder.smallImage.setVisibility(View.GONE);
                viewHolder.loadingLayout.setLoading(false);
                viewHolder.seeOriginalBtn.setVisibility(View.GONE);
                BigImagePagerAdapter.this.loadedStatus.put(Integer.valueOf(position), false);
            }

            @Override
            public void onResponse(Bitmap bitmap, int i) {
                viewHolder.photoView.setImageBitmap(bitmap);
                viewHolder.smallImage.setVisibility(View.GONE);
                viewHolder.loadingLayout.setLoading(false);
                viewHolder.seeOriginalBtn.setVisibility(View.GONE);
                BigImagePagerAdapter.this.loadedStatus.put(Integer.valueOf(position), true);
            }
        };
        // Both start hidden. The video branch and loadImageWithFallback show them when they apply.
        viewHolder.videoLayout.setVisibility(View.GONE);
        viewHolder.seeOriginalBtn.setVisibility(View.GONE);
        // A page counts as a video page only when the memory bean maps this exact URL to video
        // info. The URL is then shown as the video's thumbnail.
        if (this.presenter.memoryBean != null && this.presenter.memoryBean.videoMap != null && this.presenter.memoryBean.videoMap.get(this.presenter.picUrls.get(position)) != null) {
            viewHolder.photoView.setVisibility(View.GONE);
            viewHolder.videoThumb.setVisibility(View.VISIBLE);
            viewHolder.videoIcon.setVisibility(View.VISIBLE);
            // The listener receives the thumbnail bitmap, so the size recorded for a video page is
            // the thumbnail's size.
            this.imageLoader.displayImageWithOptionsAndListener(this.presenter.picUrls.get(position), viewHolder.videoThumb, this.displayOptions, loadingListener);
            LifeListParseBean.VideoInfo videoInfo = this.presenter.memoryBean.videoMap.get(this.presenter.picUrls.get(position));
            if (videoInfo != null) {
                viewHolder.videoLayout.setVisibility(View.VISIBLE);
                String size = videoInfo.size;
                String length = videoInfo.length;
                this.presenter.showLinkPopup(viewHolder.playLayout, videoInfo.original_definition);
                // The size string is parsed to a number before formatting. A null size or length
                // shows empty text.
                viewHolder.videoSizeText.setText(size == null ? "" : NetworkUtil.formatSize(ColorUtils.parseNumber(size)));
                viewHolder.videoLengthText.setText(length != null ? NetworkUtil.formatDuration(length) : "");
            }
            viewHolder.videoThumb.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    BigImagePagerAdapter.this.onImageClick();
                }
            });
            viewHolder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // The presenter picks the video by its currentPosition, not by this page's
                    // position.
                    BigImagePagerAdapter.this.presenter.playOrDownloadVideo(false);
                }
            });
        } else {
            viewHolder.photoView.setVisibility(View.VISIBLE);
            viewHolder.videoThumb.setVisibility(View.GONE);
            viewHolder.videoIcon.setVisibility(View.GONE);
            viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    BigImagePagerAdapter.this.onImageClick();
                }
            });
            String picUrl = this.presenter.picUrls.get(position);
            // Chat pages ignore picUrls for loading and read chatPics at the same index.
            if (this.presenter.fromChat) {
                loadChatImage(viewHolder.photoView, viewHolder.loadingLayout, position);
            } else if (!TextUtils.isEmpty(picUrl) && FileUtil.fileExists(picUrl)) {
                this.imageLoader.displayImageWithOptions(UriPathUtils.toFileUri(picUrl), viewHolder.photoView, this.displayOptions);
                progressLayout.setVisibility(View.GONE);
            } else {
                // handleIntent makes picUrls the same list as memoryBean.pics, so here the
                // thumbnail URL equals picUrl.
                if (this.presenter.memoryBean != null && this.presenter.memoryBean.pics != null) {
                    thumbUrl = this.presenter.memoryBean.pics.get(position);
                } else if (picUrl != null && picUrl.startsWith("http://")) {
                    thumbUrl = ShareUrlUtils.getThumbUrl(picUrl);
                }
                // The thumbnail goes into smallImage, which the later callbacks hide once a larger
                // bitmap arrives.
                if (!TextUtils.isEmpty(thumbUrl)) {
                    this.imageLoader.displayImage(thumbUrl, imageView);
                }
                loadImageWithFallback(picUrl, viewHolder, loadingListener, bitmapCallback);
            }
        }
        LogUtil.log("instantiateItem(),position=" + position + ",pic=" + this.presenter.picUrls.get(position));
        // The same view is added to the container and returned, which is what isViewFromObject
        // compares against.
        viewGroup.addView(itemView);
        return itemView;
    }

    /**
     * Uses the cached original when its cache file exists. Otherwise it shows a preview through
     * the listener and offers a button that downloads the original, showing percent progress on
     * the button.
     */
    private void loadImageWithFallback(final String url, final PageViewHolder pageViewHolder, ImageLoadingListener imageLoadingListener, final BitmapCallback bitmapCallback) {
        if (ImageLoadHelper.getCacheFile(this.context, url).exists()) {
            ImageLoadHelper.loadImageWithCache(this.context, url, pageViewHolder.photoView, bitmapCallback);
            // These views are hidden at once, before the cached load calls back.
            pageViewHolder.smallImage.setVisibility(View.GONE);
            pageViewHolder.loadingLayout.setLoading(false);
            pageViewHolder.seeOriginalBtn.setVisibility(View.GONE);
            return;
        }
        // The preview reports through the listener, so the recorded loaded flag and size refer to
        // the preview bitmap, not the original.
        this.imageLoader.displayImageWithOptionsAndListener(ShareUrlUtils.getPreviewUrl(url), pageViewHolder.photoView, this.displayOptions, imageLoadingListener);
        pageViewHolder.seeOriginalBtn.setVisibility(View.VISIBLE);
        pageViewHolder.seeOriginalBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Disabling the button blocks a second tap while the download runs. Only the error
                // path enables it again.
                pageViewHolder.seeOriginalBtn.setEnabled(false);
                pageViewHolder.loadingLayout.setLoading(true);
                ImageLoadHelper.loadImageWithCache(BigImagePagerAdapter.this.context, url, pageViewHolder.photoView, new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception exc, int i) {
                        pageViewHolder.seeOriginalBtn.setEnabled(true);
                        // The text is reset because inProgress has replaced it with a percentage.
                        pageViewHolder.seeOriginalBtn.setText(com.ralvodor.wallet.R.string.bm_bigimage_see_original);
                        pageViewHolder.loadingLayout.setLoading(false);
                        pageViewHolder.smallImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(Bitmap bitmap, int i) {
                        // The original replaces the preview on screen. The loaded flag and size
                        // still describe the preview.
                        pageViewHolder.seeOriginalBtn.setVisibility(View.GONE);
                        pageViewHolder.loadingLayout.setLoading(false);
                        pageViewHolder.photoView.setImageBitmap(bitmap);
                        pageViewHolder.smallImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress is a fraction from 0 to 1. 0.42 shows "42%", and the cast truncates
                        // 0.999 to "99%".
                        pageViewHolder.seeOriginalBtn.setText(String.format("%d%%", Integer.valueOf((int) (progress * 100.0f))));
                    }
                });
            }
        });
    }

    /**
     * Holds one page's views so the callbacks created in instantiateItem can reach them. A new
     * holder is made for every page and never reused.
     */
    private class PageViewHolder {
        RelativeLayout videoLayout;
        ImageView videoThumb;
        ImageView smallImage;
        TextView seeOriginalBtn;
        View videoIcon;
        TextView videoSizeText;
        RelativeLayout playLayout;
        TextView videoLengthText;
        PhotoView photoView;
        ProgressLayout loadingLayout;

        private PageViewHolder() {
        }
    }

    private void onImageClick() {
        this.presenter.notifyViewClick();
    }

    /**
     * Tries the sources in order: an existing local file (from the bitmap cache, or else loaded by
     * a task), then the remote URL, then a placeholder drawable. position must be valid in
     * chatPics.
     */
    private void loadChatImage(PhotoView photoView, ProgressLayout progressLayout, int position) {
        ImageShowBean imageShowBean = this.presenter.chatPics.get(position);
        String localFileUrl = imageShowBean.localUrl;
        String url = imageShowBean.remoteUrl;
        String thum = imageShowBean.thumbUrl;
        LogUtil.v("item=" + imageShowBean);
        if (localFileUrl != null && new File(localFileUrl).exists()) {
            // With a local file there is no remote wait, so the progress layout is hidden before
            // the bitmap is set.
            progressLayout.setVisibility(View.GONE);
            // The cache is keyed by the local file path.
            Bitmap bitmap = BitmapCache.getInstance().get(localFileUrl);
            if (bitmap == null) {
                new LocalImageLoadTask(this.context, localFileUrl, photoView, progressLayout, 640, 960).execute(new Void[0]);
            } else {
                photoView.setImageBitmap(bitmap);
            }
        } else if (url != null) {
            // The remote branch casts the context to Activity, so the adapter must be built with
            // an Activity. localFileUrl is passed on even when it is null.
            new RemoteImageLoadTask((Activity) this.context, url, localFileUrl, thum, photoView, progressLayout).execute();
        } else {
            photoView.setImageResource(com.ralvodor.wallet.R.drawable.all_noimg);
        }
    }

    @Override // android.support.v4.view.PagerAdapter
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // Only the view is removed. The maps keep this position's last loaded state and size.
        viewGroup.removeView((View) object);
    }

    @Override // android.support.v4.view.PagerAdapter
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A position with no entry counts as not loaded.
     */
    public boolean isLoaded(int position) {
        Boolean loaded = this.loadedStatus.get(Integer.valueOf(position));
        return loaded != null && loaded.booleanValue();
    }

    /**
     * Returns 0 when no size is recorded, which is also the case for pages loaded without the
     * listener.
     */
    public int getImageWidth(int position) {
        Integer width = this.imageWidths.get(Integer.valueOf(position));
        if (width == null) {
            return 0;
        }
        return width.intValue();
    }

    public int getImageHeight(int position) {
        Integer height = this.imageHeights.get(Integer.valueOf(position));
        if (height == null) {
            return 0;
        }
        return height.intValue();
    }
}
