/*
 * Feeds a BannerView with pages built from image strings. The factory inflates one page per item,
 * loads the image from the URL that ShareUrlUtils.buildUrl makes from the item, and gives every
 * page the same click listener.
 */
package com.ralvodor.module.integral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.view.BannerView;
import com.lantemex.ImageLoadHelper;

import java.util.List;

public class BannerAdapter extends BannerView.BannerPagerAdapter<String> {

    public BannerAdapter(Context context, List<String> items, View.OnClickListener listener) {
        super(context, items, new ImageBannerViewFactory(context, listener));
    }

    private static class ImageBannerViewFactory implements BannerView.BannerViewFactory<String> {

        private final Context context;
        private final View.OnClickListener listener;

        public ImageBannerViewFactory(Context context, View.OnClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public View createView(final String item) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(R.layout.layout_banner_view, null);

            ImageView imageView = (ImageView) root.findViewById(R.id.iv_ads);
            // The item goes through ShareUrlUtils.buildUrl before loading, rather than being
            // loaded as it stands.
            ImageLoadHelper.loadWithLoadingColor(context, (Object) ShareUrlUtils.buildUrl(item), imageView);

            root.setOnClickListener(listener);
            // The item is tagged under img_item so the shared listener can read which page was
            // clicked.
            root.setTag(R.id.img_item, item);
            return root;
        }

    }
}
