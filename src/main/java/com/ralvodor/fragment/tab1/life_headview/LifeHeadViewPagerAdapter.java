/*
 * Splits a list of HeadItems into ViewPager pages of at most ten items, each shown as a
 * five-column RecyclerView grid. It also draws a row of dot indicators that follows the selected
 * page. setItems rebuilds the page views kept by BaseListAdapter, then creates the two dot
 * drawables, the dots and the page listener. onPageSelected reads the dots and drawables that
 * setItems stored. With a single page no dots are made, and the listener does nothing.
 */
package com.ralvodor.fragment.tab1.life_headview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvodor.base.adapter.BaseListAdapter;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.util.ClickGuard;
import com.ralvodor.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

class LifeHeadViewPagerAdapter extends BaseListAdapter {
    public LifeHeadViewPagerAdapter() {
        super(new ArrayList<View>());
    }

    public void setItems(ArrayList<HeadItem> items, LifeHeadView view, boolean vip) {
        // Empty input returns at once, leaving the previous pages, dots and listener as they were.
        if (ClickGuard.isEmpty(items)) return;
        // The subList views taken below are backed by this copy rather than by the caller's list.
        items = new ArrayList<HeadItem>(items);
        this.views.clear();
        List<View> pages = this.views;
        // pages_count is size/10 rounded up. For 23 items, (23-1)/10+1 = 3 pages holding 10, 10
        // and 3 items. Exactly 10 items give 1 page. size is at least 1 here because of the guard
        // above.
        int size = items.size(), pageSize = 10, pages_count = (size - 1) / pageSize + 1;
        // fill pages
        for (int page = 0; page < pages_count; ++page)
            pages.add(buildPage(items.subList(page * pageSize, Math.min((page + 1) * pageSize, size)), view, vip, 5));
        // The adapter is notified only after the page list has been fully rebuilt.
        notifyDataSetChanged();
        Context context = view.context;
        // Both dots are 8dp squares with a corner radius of half the side, so they draw as
        // circles.
        int px = DensityUtils.dip2px(context, 8.0F);
        normalDot = new GradientDrawable();
        normalDot.setShape(GradientDrawable.RECTANGLE);
        normalDot.setColor(0xFFDFDFDF);
        normalDot.setSize(px, px);
        normalDot.setCornerRadius(px / 2);
        selectedDot = new GradientDrawable();
        selectedDot.setShape(GradientDrawable.RECTANGLE);
        // The selected dot uses the current skin's theme color, while the normal dot uses a fixed
        // light gray.
        selectedDot.setColor(SkinManager.getThemeColor(context));
        selectedDot.setSize(px, px);
        selectedDot.setCornerRadius(px / 2);
        ViewPager pager = view.managerPager;
        ViewGroup dots_container = view.dotsContainer;
        // This must run after both drawables are built, because createIndicators assigns them to
        // the new dots. It returns null when there is only one page.
        dots = createIndicators(dots_container, pages_count);
        // The same pageListener object is set again on each call, replacing whatever listener the
        // pager had.
        pager.setOnPageChangeListener(pageListener);
    }

    /**
     * Uses a fragment-based adapter when the view has a fragment, and a context-based one
     * otherwise. vip decides whether the adapter receives the kindergarten or the kindergarten
     * class; the other one is set to null.
     */
    private View buildPage(List<HeadItem> items, LifeHeadView view, boolean vip, int cols_count) {
        Context context;
        LifeHeadAdapter adapter;
        if (null == view.fragment) {
            adapter = new LifeHeadAdapter(items, view.context);
            context = view.context;
        } else {
            adapter = new LifeHeadAdapter(items, view.fragment);
            context = view.fragment.getContext();
        }
        if (vip) {
            adapter.kindergartenClass = null;
            adapter.kindergarten = view.kindergarten;
        } else {
            adapter.kindergartenClass = view.kindergartenClass;
            adapter.kindergarten = null;
        }
        // recycler view
        RecyclerView page = new RecyclerView(context);
        GridLayoutManager layout_manager = new GridLayoutManager(context, cols_count);
        page.setLayoutManager(layout_manager);
        page.setAdapter(adapter);
        return page;
    }

    private ImageView[] dots;
    private GradientDrawable normalDot, selectedDot;
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            // dots is null before setItems runs and whenever there is only one page.
            if (null == dots) return;
            int dots_count = dots.length;
            for (int i = 0; i < dots_count; ++i) {
                dots[i].setImageDrawable((i == position) ? selectedDot : normalDot);
            }
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    private ImageView[] createIndicators(ViewGroup dots_container, int dots_count) {
        // Old dots are removed before the count check, so a rebuild never leaves stale indicators.
        dots_container.removeAllViews();
        // With zero or one page no indicator row is shown.
        if (dots_count <= 1) return null;
        ImageView[] dots = new ImageView[dots_count];
        for (int i = 0; i < dots_count; i++) {
            dots[i] = new ImageView(dots_container.getContext());
            LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            layout_params.setMargins(5, 5, 5, 5);
            dots[i].setLayoutParams(layout_params);
            // The first dot starts selected, matching the first page.
            dots[i].setImageDrawable((0 == i) ? selectedDot : normalDot);
            dots_container.addView(dots[i]);
        }
        return dots;
    }
}
