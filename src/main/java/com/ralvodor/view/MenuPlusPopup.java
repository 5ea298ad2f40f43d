/*
 * Builds a full-screen publish menu in a PopupWindow, with items laid out four to a row and
 * animated by springs. bindMenuData turns the server config into one MenuPage per key. showMenu
 * picks the page for a key, or the built-in default page, then inflates the rows and item cells
 * and wraps them in a PopupWindow whose dismiss is overridden to play a reverse animation before
 * it really closes. Each cell carries a DelayedSprings tag that showPopup and the dismiss override
 * both read, so entry and exit are staggered by position. When the host is ClassGuideFragmentAty,
 * its status bar color is saved on show and put back during dismiss.
 */
package com.ralvodor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvodor.bean.PublishConfigBean;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.sharelibrary.popup.SpringHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.util.PublishUtils;
import com.ralvodor.util.DensityUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.AppLinkHelper;
import com.ralvodor.util.AppUtils2;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MenuPlusPopup {
    /**
     * True once a window has been built for lastKey; bindMenuData clears it so the next showMenu
     * rebuilds from the new pages instead of reusing the cached window.
     */
    private boolean menuBuilt = false;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private ViewGroup container;
    private MenuAddView closeView;
    private View background;
    /**
     * Cell views in layout order, blank padding cells included; index i holds the cell at position
     * i, which the dismiss mirror lookup depends on.
     */
    private List<View> itemViews;
    private final Activity activity;
    private final View anchorView;
    /**
     * Pages keyed by the config map keys; showForCurrentKindergarten looks them up with the
     * kindergarten type turned into a string.
     */
    private Map<String, MenuPage> menuGroups;
    private MenuPage defaultMenu;
    /**
     * Makes the overridden dismiss ignore repeat calls while the exit animation runs; it is
     * cleared just before the real dismiss.
     */
    private boolean isDismissing = false;
    /**
     * Set while the close view rotates in; dismissPopup ignores every close request until the
     * rotation spring reports exactly 1.
     */
    private boolean isAnimating = false;
    /**
     * Color saved by showPopup before whitening the status bar, and put back 250 ms into dismiss.
     */
    private int statusBarColor;
    private String lastKey;

    /**
     * A null anchor is rejected because the context, the inflater and the popup position all come
     * from it; the default page is built once here from string and drawable resources.
     */
    public MenuPlusPopup(Activity activity, View attchView) {
        if (attchView == null) {
            throw new IllegalArgumentException("The attch view can't be null");
        }
        Context context = attchView.getContext();

        this.activity = activity;
        this.anchorView = attchView;
        this.inflater = LayoutInflater.from(this.anchorView.getContext());
        this.itemViews = new ArrayList<View>();
        this.menuGroups = new HashMap<>();

        this.defaultMenu = createDefaultMenu(context);
    }

    /**
     * Replaces every page with one page per key whose list is non-empty, skipping null configs.
     * Each item action opens the config link and, when an event key is set, logs that key. Keys
     * with a null or empty list get no page, so showMenu falls back to the default page for them.
     * A null bean or null data leaves the old pages as they are.
     */
    public void bindMenuData(PublishConfigBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.data == null) {
            return;
        }

        menuGroups.clear();
        final Context context = anchorView.getContext();
        Map<String, List<PublishConfigBean.PublishConfig>> data = bean.data;
        Iterator it = data.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            List<PublishConfigBean.PublishConfig> publishConfigList = data.get(key);
            if (publishConfigList == null || publishConfigList.isEmpty())
                continue;
            List<MenuItem> lis = new ArrayList<MenuItem>();
            if(publishConfigList != null) {
                for(final PublishConfigBean.PublishConfig config : publishConfigList) {
                    if(config != null) {
                        lis.add(new MenuItem(config.title, config.icon, new Runnable() {
                            @Override
                            public void run() {
                                openUrl(context, config.link);
                                if (!TextUtils.isEmpty(config.eventKey)) {
                                    UmengUtils.onEventKey(context, config.eventKey);
                                }
                            }
                        }, config.isHot(), config.isNew()));
                    }
                }
            }
            //补全布局，每行4个
            int less = lis.size() % 4;
            // Blank cells have no icon and no action. With 5 configs, less = 1, so 3 blanks are
            // added, giving 8 cells in two full rows; 8 configs give less = 0 and no blanks.
            if (less != 0) {
                for (int i = 0; i < 4 - less; i++) {
                    lis.add(new MenuItem("", null, null, false, false));
                }
            }
            menuGroups.put(key, new MenuPage(lis));
        }

        // The cached window still holds the old cells, so the next showMenu must rebuild even when
        // the key is unchanged.
        menuBuilt = false;
    }

    /**
     * 显示当前幼儿园身份对应的菜单
     */
    public void showForCurrentKindergarten() {
        // Nothing is shown when no current kindergarten is known.
        Kindergarten kindergarten = PublishUtils.getCurrentKindergarten();
        if (kindergarten != null) {
            String type = String.valueOf(kindergarten.type);
            showMenu(type);
        }
    }

    /**
     * Logs the entrance event on every call. If a window was already built for this same key since
     * the last bind, it is only shown again when hidden, reusing its views and springs. Otherwise
     * a new view tree and PopupWindow are built and shown.
     */
    public void showMenu(final String key) {
        final Context context = anchorView.getContext();
        if(context == null){
            return;
        }
        UmengUtils.onEvent(context, R.string.envent_entrance_release);
        if (menuBuilt && TextUtils.equals(lastKey, key) && popupWindow != null) {
            if (!popupWindow.isShowing()) {
                showPopup();
            }
            return;
        }

        // Unknown keys, and keys left out by bindMenuData, use the default page.
        MenuPage menuPage = menuGroups.get(key);
        if (menuPage == null) {
            menuPage = defaultMenu;
        }

        menuBuilt = true;
        lastKey = key;
        View view = inflater.inflate(R.layout.view_menu_plus, null);
        container = (ViewGroup) view.findViewById(com.ralvodor.wallet.R.id.container);
        background = view.findViewById(R.id.background);

        // The old cells belong to the previous window; clearing keeps itemViews aligned with
        // positions 0 to count-1 of this page.
        itemViews.clear();
        final int count = menuPage.getCount();
        LinearLayout lastRow = null;
        for (int position = 0; position < count; position++) {
            // A new horizontal row starts at positions 0, 4, 8 and so on, and every cell goes into
            // the row created most recently.
            if (position % 4 == 0) {
                LinearLayout row = new LinearLayout(context);

                LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rowLayoutParams.topMargin = DensityUtils.dp2px(context, 23f);
                row.setLayoutParams(rowLayoutParams);
                row.setClipChildren(false);
                row.setOrientation(LinearLayout.HORIZONTAL);

                container.addView(row);
                lastRow = row;
            }
            addMenuItem(position, lastRow, menuPage.items.get(position));
        }
        // Only the last row gets the 125 dp bottom margin; the other rows keep just their 23 dp
        // top margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lastRow.getLayoutParams();
        layoutParams.bottomMargin = DensityUtils.dp2px(context, 125f);
        lastRow.setLayoutParams(layoutParams);

        closeView = (MenuAddView) view.findViewById(com.ralvodor.wallet.R.id.iv_close);
        closeView.setAddState(false);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuPlusPopup.this.dismissPopup();
            }
        });
        // A tap on the root view, outside any cell that handles it, also closes the menu.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuPlusPopup.this.dismissPopup();
            }
        });
        // The anonymous subclass routes every dismiss call, including the ones PopupWindow makes
        // itself on an outside touch, through the exit animation; the real close happens only
        // through dismissSuper.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT) {
            @Override
            public void dismiss() {
                if (isDismissing) {
                    return;
                }
                closeView.setVisibility(View.INVISIBLE);
                isDismissing = true;
                // The status bar color is restored 250 ms in, while the cells and background are
                // still animating out.
                int delay = 250;
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && activity instanceof ClassGuideFragmentAty) {
                            ((ClassGuideFragmentAty) activity).setStatusBarColor(statusBarColor);
                        }
                    }
                }, delay);

                // Each cell springs from 1 back to 0 after the delay stored on its mirror cell
                // (index itemCount-i-1), so the stagger runs in reverse. With 8 cells, cell 7
                // starts at 0 ms and cell 0 at 175 ms.
                int itemCount = itemViews.size();
                for (int i = 0; i < itemCount; i++) {
                    final View itemView = itemViews.get(i);
                    View horizonMirrorView = itemViews.get(itemCount - i - 1);
                    Object tag = itemView.getTag();
                    final Object theMirrorTag = horizonMirrorView.getTag();
                    if (tag == null || !(tag instanceof DelayedSprings)) {
                        continue;
                    }
                    final List<Spring> springs = ((DelayedSprings) tag).springs;
                    if (springs == null) {
                        continue;
                    }
                    itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (Spring spring : springs) {
                                spring.setCurrentValue(1);
                                spring.setEndValue(0);
                            }

                        }
                    }, ((DelayedSprings) theMirrorTag).delay);
                }

                // After 200 ms the background fades from 0.97 alpha to 0. Only when the spring
                // value equals 0 exactly is isDismissing cleared and the window really closed.
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Spring spring = SpringHelper.createDefaultSpring();
                        spring.addListener(new SimpleSpringListener() {
                            @Override
                            public void onSpringUpdate(Spring spring) {
                                float value = (float) spring.getCurrentValue();
                                LogUtil.log("onSpringUpdate->value=" + value);
                                background.setAlpha(0.97f * value);
                                if (value == 0F) {
                                    isDismissing = false;
                                    dismissSuper();
                                }
                            }
                        });
                        spring.setCurrentValue(1);
                        spring.setEndValue(0);
                    }
                }, 200);
            }

            // The override hides PopupWindow.dismiss, so this helper is the only way to reach the
            // real one.
            private void dismissSuper() {
                super.dismiss();
            }
        };
        // A background drawable together with outside touch and focus lets the window receive
        // outside touches and key events. Animation style 0 turns off the window animation,
        // leaving all motion to the springs.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(0);
        showPopup();
    }
    /**
     * Every cell uses the same item layout; the position sets its stagger delay.
     */
    private void addMenuItem(final int position, LinearLayout row, final MenuItem item) {
        addMenuItemView(position, R.layout.view_menu_plus_item_dynamics, row, item);
    }

    /**
     * Inflates one cell into the row and fills in its icon, badge and title. When both flags are
     * set, the new badge is shown rather than the hot one. Only items with an action get a click
     * listener, and that listener runs the action and then asks the popup to close.
     */
    private void addMenuItemView(final int position, int layoutId, LinearLayout row, final MenuItem item) {
        final Context context = inflater.getContext();

        final View view = inflater.inflate(layoutId, row, false);
        View layoutItem = view.findViewById(R.id.layout_item);
        ImageView imgIcon = (ImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_icon);
        ImageView tagIcon = (ImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_tag);
        TextView textViewName = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_name);
        if (item.icon != null) {
            ImageLoadHelper.loadImage(context, item.icon, imgIcon);
        }
        if (item.isNew || item.isHot) {
            tagIcon.setVisibility(View.VISIBLE);
            if (item.isNew) {
                tagIcon.setImageResource(R.drawable.icon_menu_plus_new);
            } else if (item.isHot) {
                tagIcon.setImageResource(R.drawable.icon_menu_plus_hot);
            }
        } else {
            tagIcon.setVisibility(View.INVISIBLE);
        }
        textViewName.setText(item.title);
        if (item.action != null) {
            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.action.run();
                    MenuPlusPopup.this.dismissPopup();
                }
            });
        }

        // Translation is (1 - value) times the container's measured height, so value 0 places the
        // cell one container height below its slot and value 1 places it in the slot. Alpha is set
        // only while the value is at most 1, so overshoot still moves the cell but leaves alpha
        // where it was.
        Spring verSpring = SpringHelper.createSpring(50, 6.8);
        verSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float)spring.getCurrentValue();
                view.setTranslationY((1F - value) * container.getMeasuredHeight());
                if (value > 1f) {
                    return;
                }
                view.setAlpha(value);
            }
        });

        // The delay grows by 25 ms per position, so position 5 waits 125 ms on entry; dismiss
        // reads the same tags to reverse the order.
        view.setTag(new DelayedSprings(position * 25, Arrays.asList(verSpring)));
        itemViews.add(view);

        row.addView(view);
    }

    /**
     * Used both for a new window and for re-showing a cached one, so it resets every cell to alpha
     * 0 before animating. The close view rotates from 0 to 45 degrees and the background fades up
     * to 0.97 alpha. 200 ms later each cell's spring starts after that cell's own delay. Returns
     * at once if no window has been built.
     */
    private void showPopup() {
        if (popupWindow == null) {
            return;
        }
        // The current color is saved first so the dismiss path can restore it.
        if (activity != null && activity instanceof ClassGuideFragmentAty) {
            statusBarColor = ((ClassGuideFragmentAty) activity).getStatusBarColor();
            ((ClassGuideFragmentAty) activity).setStatusBarColor(activity.getResources().getColor(com.ralvodor.wallet.R.color.white));
        }

        if (itemViews != null) {
            for (View viewItem : itemViews) {
                if (viewItem != null) {
                    viewItem.setAlpha(0f);
                }
            }
        }

        // From here until the rotation spring reaches 1, dismissPopup refuses to close the menu.
        isAnimating = true;
        closeView.setVisibility(View.VISIBLE);
        Spring spring = SpringHelper.createSpring(60, 5);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                closeView.setRotation(45 * value);
                if (value == 1F) {
                    isAnimating = false;
                }
            }
        });
        spring.setCurrentValue(0);
        spring.setEndValue(1);

        Spring backgroundSpring = SpringHelper.createDefaultSpring();
        backgroundSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                background.setAlpha(0.97f * value);
            }
        });
        backgroundSpring.setCurrentValue(0);
        backgroundSpring.setEndValue(1);
        // The cell springs scale by container.getMeasuredHeight, which stays 0 until the container
        // is measured; this block runs 200 ms later, after showAtLocation below has been called.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (final View viewItem : itemViews) {
                    viewItem.setAlpha(0f);
                    viewItem.setTranslationY(0.5f * viewItem.getMeasuredHeight());

                    Object tag = viewItem.getTag();
                    if (tag == null || !(tag instanceof DelayedSprings)) {
                        continue;
                    }
                    final DelayedSprings delayed = (DelayedSprings) tag;
                    final List<Spring> springs = delayed.springs;
                    if (springs == null) {
                        continue;
                    }
                    viewItem.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (Spring spring : springs) {
                                spring.setCurrentValue(0);
                                spring.setEndValue(1);
                            }
                        }
                    }, delayed.delay);
                }
            }
        }, 200);

        // Placed with bottom-left gravity in the anchor's window; at MATCH_PARENT size it fills
        // that window.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Shared by cell taps, the close view and the root view. It does nothing before a window
     * exists or while the open animation is still running.
     */
    private void dismissPopup() {
        if (popupWindow == null) {
            return;
        }
        if (isAnimating) {
            return;
        }
        popupWindow.dismiss();
    }

    private MenuPage createDefaultMenu(Context context) {
        return new MenuPage(buildMenuItems(context));
    }

    /**
     * Starts from the default items and adds a live entry when hasLiveBtn is true. Because the
     * live entry comes after the three blank cells, it gives 9 cells and sits alone in a third
     * row.
     */
    private List<MenuItem> buildMenuItemsWithLive(final Context context, boolean hasLiveBtn, final String liveUrl) {
        List<MenuItem> menuItems = buildMenuItems(context);
        if (hasLiveBtn) {
            menuItems.add(new MenuItem(context.getString(R.string.menu_plus_live), R.drawable.icon_menu_plus_item_live, new Runnable() {
                @Override
                public void run() {
                    PublishUtils.startLive(context, liveUrl);
                    UmengUtils.onEvent(context, R.string.event_main_live);
                }
            }, false, false));
        }
        return menuItems;
    }

    /**
     * Five fixed publish actions followed by three blanks, giving 8 cells in two rows of four.
     * Each call returns a new ArrayList, which buildMenuItemsWithLive appends to.
     */
    private List<MenuItem> buildMenuItems(final Context context) {
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(context.getString(R.string.menu_plus_photo_pic), R.drawable.icon_menu_plus_item_photo, new Runnable() {
            @Override
            public void run() {
                PublishUtils.publishPhoto(context);
            }
        }, false, false));
        menuItems.add(new MenuItem(context.getString(R.string.menu_plus_txt), R.drawable.icon_menu_plus_item_txt, new Runnable() {
            @Override
            public void run() {
                PublishUtils.publishText(context);
            }
        }, false, false));
        menuItems.add(new MenuItem(context.getString(R.string.menu_plus_video), R.drawable.icon_menu_plus_item_video, new Runnable() {
            @Override
            public void run() {
                PublishUtils.publishVideo(context);
            }
        }, false, false));
        menuItems.add(new MenuItem(context.getString(R.string.menu_plus_send_notification), R.drawable.icon_menu_plus_item_notification, new Runnable() {
            @Override
            public void run() {
                // The notice link is read from app config under "send_notice_url" each time the
                // item is tapped, not when the menu is built.
                openUrl(context, AppUtils2.getConfig(context, "send_notice_url"));
            }
        }, false, false));
        menuItems.add(new MenuItem(context.getString(R.string.menu_plus_kuaixin), R.drawable.icon_menu_plus_item_kuaixin, new Runnable() {
            @Override
            public void run() {
                PublishUtils.startKuaixin(context);
            }
        }, false, false));
        //补全布局，每行4个
        menuItems.add(new MenuItem("", null, null, false, false));
        menuItems.add(new MenuItem("", null, null, false, false));
        menuItems.add(new MenuItem("", null, null, false, false));
        return menuItems;
    }

    private void openUrl(Context context, String url) {
        AppLinkHelper.openUrl(context, url);
    }

    /**
     * Tag stored on each cell view: its stagger delay in milliseconds and the springs that move
     * it.
     */
    private class DelayedSprings {
        int delay;
        List<Spring> springs;

        public DelayedSprings(int delay, List<Spring> springs) {
            this.delay = delay;
            this.springs = springs;
        }
    }

    /**
     * icon goes to ImageLoadHelper.loadImage unchanged, so it holds a string from the config or a
     * boxed drawable resource id from the defaults; with a null icon no image is loaded. A null
     * action marks a blank cell.
     */
    public class MenuItem {
        Object icon;
        String title;
        Runnable action;
        boolean isHot;
        boolean isNew;

        public MenuItem(String title, Object icon, Runnable action, boolean isHot, boolean isNew) {
            this.icon = icon;
            this.title = title;
            this.action = action;
            this.isHot = isHot;
            this.isNew = isNew;
        }
    }

    public class MenuPage {
        List<MenuItem> items;

        public MenuPage(List<MenuItem> items) {
            this.items = items;
        }

        /**
         * A page built with a null list counts as empty.
         */
        int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }
    }
}
