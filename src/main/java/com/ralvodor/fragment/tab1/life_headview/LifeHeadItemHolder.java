/*
 * Builds one cell of the life head grid: bind shows a HeadItem's name and icon, and a tap opens
 * the item's link and may report an analytics event. bind stores the item, and onClick returns
 * early while no item is stored. The icon is loaded through ImageLoadHelper. Its listener sets the
 * loaded bitmap, or the default head drawable if loading fails.
 */
package com.ralvodor.fragment.tab1.life_headview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.lantemex.ImageLoadHelper;
import com.lantemex.listener.ImageLoadingListener;

import java.util.HashMap;

class LifeHeadItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public LifeHeadItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_life_headview_item, parent, false));
    }

    public void bind(HeadItem item) {
        // The click listener is attached to the container on every bind. A recycled holder keeps
        // the same listener and only swaps the stored item.
        final ImageView icon = (ImageView) ViewHelper.from(itemView)
                .setText(R.id.tv_item_name, (CharSequence) item.name)
                .setOnClickListener(R.id.container, this)
                .getView(R.id.tv_item_icon);
        ImageLoadHelper.loadWithOptions(item.iconUrl, icon, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                icon.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingFailed(String s, View view) {
                icon.setImageResource(R.drawable.head_default);
            }
        });
        // The item is stored after the icon load starts. onClick reads this field, so a tap always
        // acts on the most recently bound item.
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Only the container has this holder as its listener, so this check ignores clicks from
        // any other view.
        if (R.id.container != v.getId()) return;
        if (null == item) return;
        Context context = v.getContext();
        // The link opens before the analytics checks, so it opens even when no kindergarten style
        // or event id is available.
        IntentUtils.openLink(context, item.link);
        KindergartenStyleBean kgStyle = SkinManager.getKindergartenStyle(context);
        // The event is sent only when both a kindergarten style and a non-empty event id exist.
        // Otherwise the tap only opens the link.
        if (kgStyle == null || TextUtils.isEmpty(item.eventId)) return;
        // 统计内容
        HashMap<String, String> params = new HashMap<>();
        params.put("leagueid", kgStyle.leagueId);
        params.put("kid", String.valueOf(kgStyle.kid));
        UmengUtils.onEvent(context, item.eventId, params);
    }

    private HeadItem item;
}
