/*
 * Supplies BannerView with one page per ad bean. For each item, the factory builds a
 * RelativeLayout padded on the left, top and right, fills it with a stretched ImageView, loads the
 * ad's formatted picture URL into it, and attaches the caller's click listener. The ad object is
 * stored as a tag under R.id.img_item, so the listener can read it back with
 * getTag(R.id.img_item).
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.sharelibrary.util.ShareUrlUtils;
import com.ralvodor.teacher.R;
import com.ralvodor.view.BannerView;
import com.lantemex.ImageLoadHelper;

import java.util.List;

public class AdsBannerAdapter extends BannerView.BannerPagerAdapter {

    public AdsBannerAdapter(final Context context, List<CommunityParseBean.Ads> adsList, final int padding, final View.OnClickListener clickListener) {
        super(context, adsList, new BannerView.BannerViewFactory() {
            @Override
            public View createView(Object item) {
                final CommunityParseBean.Ads ads = (CommunityParseBean.Ads) item;

                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setPadding(padding, padding, padding, 0);

                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The image fills the padded container and FIT_XY stretches it.
                relativeLayout.addView(imageView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // A null item still gets a page, a listener and a null tag, but no image load.
                if (ads != null) {
                    ImageLoadHelper.loadWithLoadingColor(context, (Object) ShareUrlUtils.formatImageUrl(ads.pic), imageView);
                }
                imageView.setOnClickListener(clickListener);
                imageView.setTag(R.id.img_item, ads);

                return relativeLayout;
            }
        });
    }

}
