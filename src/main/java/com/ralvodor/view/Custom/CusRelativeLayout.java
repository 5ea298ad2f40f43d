/*
 * Hosts a screen's content together with an optional title bar and four mutually exclusive state
 * views: a list, a loading image, an empty-text view and a failure view. The constructors run
 * init, which reads XML attributes, inflates every view and fixes their layout params, but
 * attaches only the title bar and the list, and only once onFinishInflate runs. After that, the
 * show and hide methods move between states by adding and removing child views. The flags bit mask
 * records which of these views is attached so that none is ever added twice. Every method first
 * reads the static patch field once into a local; when it is set, the method forwards its call and
 * arguments there and skips its own body.
 */
package com.ralvodor.view.Custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.inject.BLRalvoDorInject;
import com.ralvodor.teacher.R;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.view.TextFont;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.lantemex.ImageLoaderHelper;

public class CusRelativeLayout extends RelativeLayout {

    /**
     * Only stored by setRetryListener here, and showFailView does nothing while no RetryListener
     * is stored.
     */
    public interface RetryListener {
        void onRetry();
    }

    /**
     * Consulted by setStateListener to decide whether the layout shows its own failure view or
     * leaves that to the listener.
     */
    public interface StateListener {

        /**
         * Returning true makes setStateListener call onHandleState and leave the failure view
         * unattached.
         */
        boolean canHandleState();

        /**
         * Invoked straight from setStateListener, at the moment of registration, when
         * canHandleState is true.
         */
        void onHandleState();

        void onShowState();
    }

    // 热修复补丁入口，非空时各方法交给补丁执行
    public static volatile BLRalvoDorInject $blinject;

    /**
     * Each bit records whether one view is currently a child: list 2, loading 4, failure 8, empty
     * 16.
     */
    private final static int FLAG_LIST = 1 << 1;
    private final static int FLAG_LOAD = 1 << 2;
    private final static int FLAG_FAIL = 1 << 3;
    private final static int FLAG_EMPTY = 1 << 4;
    /**
     * Filled on first use by getDisplayMetrics and reused afterwards.
     */
    private DisplayMetrics displayMetrics;
    public TextView emptyView;
    public RefreshListView refreshListView;
    public ListView listView;
    public ImageView loadView;
    public View failView;
    public XExpandableListView expandableListView;
    public String emptyText;
    private Context context;
    /**
     * Starts at zero, so no state view is attached right after construction.
     */
    private int flags;


    public TextView titleText;

    public View backButton;
    public TextView backText;
    public TextFont leftText;
    public Button rightMostButton;
    public Button rightButton;
    public View bottomLine;
    public View titleBar;
    /**
     * The one list variant chosen by createListView; it is what setupListView attaches.
     */
    private ListView currentListView;

    public RetryListener retryListener;
    public StateListener stateListener;

    @SuppressWarnings("all")
    public CusRelativeLayout(Context context) {
        super(context);
        init(context, null);
    }

    @SuppressWarnings("all")
    public CusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressWarnings("all")
    public CusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("all")
    public CusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Builds every child view without attaching any of them, then wires the back button. The title
     * bar and list wait for onFinishInflate, and the state views wait for their show methods.
     */
    private void init(Context context, AttributeSet attributeSet) {
        // The volatile field is read once into a local, so a patch installed midway cannot be seen
        // by only half of this method.
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.(Landroid/content/Context;Landroid/util/AttributeSet;)V", this, context, attributeSet);
            return;
        }
        this.context = context;
        // Default empty message, which the emptyText attribute can replace; showEmptyView reads it
        // on every call.
        emptyText = context.getString(R.string.userhome_allempty);

        boolean enableListView = true;
        boolean enableTitleBar = true;
        TypedArray ta = null;
        // The -1 sentinel means the attribute is absent, and the check further down only honours
        // values greater than zero.
        int contentTop = -1;

        if (attributeSet != null) {
            ta = context.obtainStyledAttributes(attributeSet, R.styleable.CusRelativeLayout);
            CharSequence text = ta.getText(R.styleable.CusRelativeLayout_crl00_emptyText);
            if (text != null) {
                emptyText = text.toString();
            }
            contentTop = ta.getDimensionPixelOffset(R.styleable.CusRelativeLayout_crl01_contentTop, -1);
            enableTitleBar = ta.getBoolean(R.styleable.CusRelativeLayout_crl05_enableTitleBar, true);
            enableListView = ta.getBoolean(R.styleable.CusRelativeLayout_crl04_enableListView, true);
        }

        // Passing null as the parent inflates these views detached; the show methods attach them
        // later.
        loadView = (ImageView) inflate(this.context, R.layout.layout_cus_loadview, null);
        emptyView = (TextView) inflate(this.context, R.layout.layout_cus_emptyview, null);
        failView = inflate(this.context, R.layout.layout_cus_failview, null);
        failView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 45 dp is both the title bar height and the content top margin, so content starts just
        // below the bar; at density 2.0 this gives 90 px.
        int marginTop = dpToPx(45);
        // An enabled title bar takes precedence, and contentTop is then ignored even when it is
        // set.
        if (enableTitleBar) {
            createTitleBar(ta, marginTop);
            //防止列表遮挡title
            p.setMargins(0, marginTop, 0, 0);
        } else if (contentTop > 0) {
            // marginTop is reused as the expandable list's top padding. For example, with
            // contentTop 120 px that padding is 120; with the title bar off and no contentTop, no
            // margin is set, yet the padding stays at dpToPx(45).
            p.setMargins(0, contentTop, 0, 0);
            marginTop = contentTop;
        }
        // Runs after createTitleBar, so titleBar already exists when createListView may call
        // setTitleClickListener.
        if (enableListView) {
            this.createListView(ta, p, marginTop);
        }
        // The empty and failure views share the list's params, so they sit below the title bar
        // when it is enabled; p is not shared with the expandable list.
        emptyView.setLayoutParams(p);
        failView.setLayoutParams(p);

        // Back-button wiring runs last because it depends on the visibility createTitleBar just
        // set.
        this.initLoadView();
        this.setBackClickListener();
    }

    /**
     * Inflates the title bar at the given height and finds its child widgets. When attributes are
     * present, it also applies their visibility and colour choices; otherwise the layout file's
     * defaults stay.
     */
    private void createTitleBar(TypedArray array, int height) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.(Landroid/content/res/TypedArray;I)V", this, array, Integer.valueOf(height));
            return;
        }

        titleBar = inflate(context, R.layout.layout_cus_titleview, null);
        rightMostButton = (Button) titleBar.findViewById(R.id.btn_right_most);
        rightButton = (Button) titleBar.findViewById(R.id.btn_right);
        titleText = (TextView) titleBar.findViewById(R.id.tv_title);
        backButton = titleBar.findViewById(R.id.btn_back);
        leftText = (TextFont) backButton.findViewById(R.id.text_left);
        backText = (TextView) backButton.findViewById(R.id.text_back);
        bottomLine = titleBar.findViewById(R.id.view_bottom_line);

        // The height argument is the same marginTop that init applies to the content, so the bar
        // and the content margin stay equal.
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));

        if (array != null) {
            int themeColor = ContextCompat.getColor(context, R.color._fddd33);
            int bodyColor = ContextCompat.getColor(context, R.color._333333);

            // showBack defaults to false, so the back button is hidden unless the attribute is
            // set.
            backButton.setVisibility(array.getBoolean
                    (R.styleable.CusRelativeLayout_crl02_showBack,
                            false) ? View.VISIBLE : View.GONE);

            // Cancel mode forces the back button visible, even when showBack is false, and swaps
            // its left glyph for the cancel text. The colour block below runs afterwards and sets
            // backText's colour again.
            if (array.getBoolean(R.styleable.CusRelativeLayout_crl03_showCancel, false)) {

                backButton.setVisibility(View.VISIBLE);
                leftText.setVisibility(View.GONE);

                backText.setTextColor(bodyColor);
                backText.setText(R.string.cancel);
            }

            // The bottom line is shown by default and hidden only when the attribute is false.
            bottomLine.setVisibility(array.getBoolean(R.styleable.CusRelativeLayout_crl09_showBottomLine, true) ? View.VISIBLE : View.GONE);

            // With useColorBg, the bar takes the theme colour and all text uses the body colour;
            // otherwise the bar is white and the left glyph takes the theme colour.
            if (array.getBoolean(R.styleable.CusRelativeLayout_crl08_useColorBg, false)) {
                titleBar.setBackgroundColor(themeColor);

                leftText.setTextColor(bodyColor);
                backText.setTextColor(bodyColor);

                titleText.setTextColor(bodyColor);
                rightMostButton.setTextColor(bodyColor);
                rightButton.setTextColor(bodyColor);

            } else {
                int backColor = ContextCompat.getColor(context, R.color._666666);

                titleBar.setBackgroundResource(R.color.white);
                leftText.setTextColor(themeColor);
                backText.setTextColor(backColor);

                titleText.setTextColor(bodyColor);
                rightMostButton.setTextColor(bodyColor);
                rightButton.setTextColor(bodyColor);

            }
        }

    }


    /**
     * Sizes the loading image to 60 dp wide and centres it over the whole layout, title bar area
     * included.
     */
    private void initLoadView() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("k.()V", this);
            return;
        }
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(dpToPx(60), LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadView.setLayoutParams(p);
    }

    /**
     * Picks one list variant from attributes and records it in currentListView. The plain ListView
     * attribute is checked first, then the expandable one, and a RefreshListView is used when
     * neither is set or there are no attributes.
     */
    private void createListView(TypedArray array, RelativeLayout.LayoutParams p, int baseHeight) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.(Landroid/content/res/TypedArray;Landroid/widget/RelativeLayout$LayoutParams;I)V",
                    this, array, p, Integer.valueOf(baseHeight));
            return;
        }
        if (array != null && array.getBoolean(R.styleable.CusRelativeLayout_crl10_useRecyclerList, false)) {
            this.listView = (ListView) inflate(this.context, R.layout.layout_cus_systemlistview, null);
            this.currentListView = this.listView;
            this.listView.setLayoutParams(p);
        } else if (array != null && array.getBoolean(R.styleable.CusRelativeLayout_crl07_useExpandableList, false)) {
            // The expandable list fills the parent and uses top padding instead of the shared
            // margin params, so its content starts below the title bar while the list itself
            // extends behind it.
            this.expandableListView = (XExpandableListView) inflate(this.context, R.layout.layout_cus_expandablelistview, null);
            this.currentListView = this.expandableListView;
            this.expandableListView.setPadding(0, baseHeight, 0, 0);
            this.expandableListView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            this.refreshListView = (RefreshListView) inflate(this.context, R.layout.layout_cus_listview, null);
            this.currentListView = this.refreshListView;
            this.refreshListView.setLayoutParams(p);
        }
        // titleClickable defaults to true, but only when attributes exist; without them, no title
        // click listener is set.
        if (array != null && array.getBoolean(R.styleable.CusRelativeLayout_crl06_titleClickable, true)) {
            this.setTitleClickListener();
        }
    }


    /**
     * Sets a listener only when the back button exists and is visible, so its visibility must be
     * final before this runs.
     */
    private void setBackClickListener() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("l.()V", this);
            return;
        }
        // A back button hidden at init gets no listener, even if it is made visible later.
        if ((this.backButton != null) && (this.backButton.getVisibility() == VISIBLE)) {
            this.backButton.setOnClickListener(new BackClickListener(this));
        }
    }

    /**
     * Attaches the chosen list first and the title bar second. Children added later draw on top,
     * so the title bar stays above a list that extends behind it.
     */
    @Override
    public void onFinishInflate() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("onFinishInflate.()V", this);
            return;
        }
        super.onFinishInflate();
        this.setupListView();
        if (this.titleBar != null) {
            addView(titleBar);
        }
    }

    /**
     * Public, so it can be called again after construction. It has an effect only when a title bar
     * exists, and only for the refresh or expandable list; the plain ListView variant gets no
     * title click.
     */
    public void setTitleClickListener() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.()V", this);
            return;
        }
        // The refresh list takes priority when it exists; the expandable check runs only when it
        // is absent.
        if (this.titleBar != null) {
            if (this.refreshListView != null) {
                this.titleBar.setOnClickListener(new ListTitleClickListener(this));
            } else if (this.expandableListView != null) {
                this.titleBar.setOnClickListener(new ExpandableListTitleClickListener(this));
            }
        }
    }

    /**
     * Attaches whichever list createListView chose. It does nothing when list creation was
     * disabled.
     */
    public void setupListView() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("b.()V", this);
            return;
        }
        this.attachListView(this.currentListView);
    }

    /**
     * Adds the list at most once, guarded by FLAG_LIST, then detaches the empty, failure and
     * loading views so the list is the only state shown.
     */
    private void attachListView(ListView listView) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.(Landroid/widget/ListView;)V", this, listView);
            return;
        }
        // A null list leaves every flag and state view unchanged.
        if (listView != null) {
            if (!this.isFlagSet(FLAG_LIST)) {
                this.flags |= FLAG_LIST;
                this.addChildView(listView);
            }
            this.hideEmptyView();
            this.hideFailView();
            this.hideLoadView();
        }
    }

    /**
     * Makes the refresh list visible and then calls showLoadView. It does nothing for the other
     * list variants.
     */
    @Deprecated
    public void showList() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("c.()V", this);
            return;
        }
        if (this.refreshListView != null) {
            this.refreshListView.setVisibility(View.VISIBLE);
            this.showLoadView();
        }
    }

    /**
     * Attaches the failure view with a retry click listener, then detaches the other state views.
     * It does nothing at all while retryListener is null.
     */
    @Deprecated
    public void showFailView() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("d.()V", this);
            return;
        }
        // The click listener is set again on every call, because hideFailView clears it.
        if (this.failView != null && retryListener != null) {
            failView.setOnClickListener(new FailRetryClickListener(this));
            if (!this.isFlagSet(FLAG_FAIL)) {
                this.flags |= FLAG_FAIL;
                this.addChildView(failView);
            }
            this.hideEmptyView();
            this.hideLoadView();
            this.hideListView();
        }
    }


    /**
     * Stores the listener and immediately switches to the failure state. Passing null only stores
     * null, and showFailView then does nothing.
     */
    @Deprecated
    public void setRetryListener(RetryListener listener) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.(Lcom/ralvodor/view/Custom/CusRelativeLayout$a;)V", this, listener);
            return;
        }
        this.retryListener = listener;
        showFailView();
    }

    /**
     * 设置联网失败的提示为可点击状态
     * 如果需要自己处理（如对话框或跳转等），
     * {@link StateListener#canHandleState()} 需返回 true
     */
    public void setStateListener(StateListener listener) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.(Lcom/ralvodor/view/Custom/CusRelativeLayout$b;)V", this, listener);
            return;
        }
        // A null listener is stored but changes no view. bindStateListener stores a listener
        // without this immediate switch.
        this.stateListener = listener;
        if (null != failView) {
            if (null != stateListener) {
                // The listener is asked at registration time, and onHandleState runs right away
                // instead of the layout showing its own failure view.
                if (stateListener.canHandleState()) {
                    //自己实现状态popup
                    stateListener.onHandleState();
                } else {

                    failView.setOnClickListener(new FailStateClickListener(this));
                    if (!this.isFlagSet(FLAG_FAIL)) {
                        this.flags |= FLAG_FAIL;
                        this.addChildView(failView);
                    }
                    this.hideEmptyView();
                    this.hideLoadView();
                    this.hideListView();
                }

            }

        }
    }

    /**
     * Shows the loading image. Unlike the other show methods, it leaves the list attached.
     */
    public void showLoadView() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("e.()V", this);
            return;
        }
        // The list is not hidden, so the loading view overlays it. FLAG_LOAD marks the loading view as
        // attached.
        if (this.loadView != null) {
            // Runs on every call, even when the loading view is already attached.
            ImageLoaderHelper.displayWithPlaceholder(this.getContext(), R.drawable.icon_chick_gif, R.drawable.icon_chick_default, R.drawable.icon_chick_default, this.loadView);
            if (!this.isFlagSet(FLAG_LOAD)) {
                this.flags |= FLAG_LOAD;
                this.addChildView(this.loadView);
            }
            this.hideEmptyView();
            this.hideFailView();
        }
    }

    /**
     * Shows emptyText and detaches the loading, failure and list views, so the empty view is the
     * only state shown.
     */
    public void showEmptyView() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("f.()V", this);
            return;
        }
        // The text is refreshed on each call, so a later setEmptyText takes effect even when the
        // view is already attached.
        this.emptyView.setText(this.emptyText);
        if (!this.isFlagSet(FLAG_EMPTY)) {
            this.flags |= FLAG_EMPTY;
            this.addChildView(this.emptyView);
        }
        this.hideLoadView();
        this.hideFailView();
        this.hideListView();
    }

    /**
     * Replaces the message and switches to the empty state at once, so it cannot be used to preset
     * text without showing it.
     */
    public void setEmptyText(String emptyStr) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.(Ljava/lang/String;)V", this, emptyStr);
            return;
        }
        this.emptyText = emptyStr;
        this.showEmptyView();
    }

    /**
     * Chooses the list to remove: the refresh list if it exists, otherwise the plain ListView,
     * otherwise the expandable list, which may be null.
     */
    public void hideListView() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("g.()V", this);
            return;
        }
        if (this.refreshListView == null) {
            this.detachListView(this.listView != null ? this.listView : this.expandableListView);
        } else {
            this.detachListView(this.refreshListView);
        }
    }

    /**
     * Clears FLAG_LIST even when the given list is null; removeChildView ignores null.
     */
    private void detachListView(ListView listView) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("b.(Landroid/widget/ListView;)V", this, listView);
            return;
        }
        if (this.isFlagSet(FLAG_LIST)) {
            this.flags &= ~FLAG_LIST;
            this.removeChildView(listView);
        }
    }

    /**
     * Detaches the failure view only when FLAG_FAIL is set, so repeated calls are harmless.
     */
    public void hideFailView() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("h.()V", this);
            return;
        }
        if (this.isFlagSet(FLAG_FAIL)) {
            // The click listener is cleared here, and showFailView or setStateListener
            // sets it again.
            this.flags &= ~FLAG_FAIL;
            if (this.failView != null) {
                this.failView.setOnClickListener(null);
                this.removeChildView(failView);
            }
        }
    }

    /**
     * Detaches the loading view only when FLAG_LOAD shows it is attached.
     */
    public void hideLoadView() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("i.()V", this);
            return;
        }
        if (this.isFlagSet(FLAG_LOAD)) {
            // The bit is cleared even when loadView is null, and the image is replaced
            // before the view is detached.
            this.flags &= ~FLAG_LOAD;
            if (this.loadView != null) {
                ImageLoaderHelper.displayResource(this.getContext(), R.drawable.icon_tran, this.loadView);
            }
            this.removeChildView(this.loadView);
        }
    }

    /**
     * Detaches the empty view only when FLAG_EMPTY is set, so repeated calls do nothing.
     */
    public void hideEmptyView() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("j.()V", this);
            return;
        }
        if (this.isFlagSet(FLAG_EMPTY)) {
            this.flags &= ~FLAG_EMPTY;
            this.removeChildView(this.emptyView);
        }
    }

    /**
     * Calls super.addView directly, appending the child last so it draws above earlier children. A
     * null view is skipped, yet the callers have already set its flag.
     */
    private void addChildView(View view) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("a.(Landroid/view/View;)V", this, view);
            return;
        }
        if (view != null) {
            super.addView(view);
        }

    }


    /**
     * Null-safe counterpart of addChildView, using super.removeView.
     */
    private void removeChildView(View view) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("b.(Landroid/view/View;)V", this, view);
            return;
        }
        if (view != null) {
            super.removeView(view);
        }
    }

    /**
     * True when any bit of the given mask is set; callers always pass a single flag.
     */
    private boolean isFlagSet(int flag) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            return (Boolean) patch.ralvodor$inject("a.(I)Z", this, Integer.valueOf(flag));
        }
        return (this.flags & flag) != 0;
    }

    /**
     * Converts dp to pixels with the display density and truncates toward zero: at density 2.75,
     * 45 dp gives 123.75, returned as 123.
     */
    private int dpToPx(float dp) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            return ((Number) patch.ralvodor$inject("a.(F)I", this, Float.valueOf(dp))).intValue();
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getDisplayMetrics());
    }

    /**
     * Caches the resources' metrics on first call; later density changes are not picked up by this
     * instance.
     */
    private DisplayMetrics getDisplayMetrics() {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            return (DisplayMetrics) patch.ralvodor$inject("m.()Landroid/util/DisplayMetrics;", this);
        }
        if (this.displayMetrics == null) {
            this.displayMetrics = this.getResources().getDisplayMetrics();
        }
        return this.displayMetrics;
    }

    /**
     * Only stores the listener, without the immediate state switch that setStateListener performs.
     */
    public void bindStateListener(StateListener listener) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            patch.ralvodor$inject("b.(Lcom/ralvodor/view/Custom/CusRelativeLayout$b;)V", this, listener);
            return;
        }
        stateListener = listener;
    }

    /**
     * Static entry that forwards to the given instance's hasNetwork; selfInstance must be non-null
     * unless a patch is installed.
     */
    public static boolean isNetworkConnected(CusRelativeLayout selfInstance,Context context) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            return (Boolean) patch.ralvodor$inject("a.(Lcom/ralvodor/view/Custom/CusRelativeLayout;Landroid/content/Context;)Z", selfInstance, context);
        }
        return selfInstance.hasNetwork(context);
    }

    /**
     * Returns true only when a context is given and the active network reports connected; a null
     * context or no active network gives false.
     */
    private boolean hasNetwork(Context context) {
        BLRalvoDorInject patch = $blinject;
        if (patch != null) {
            return (Boolean) patch.ralvodor$inject("a.(Landroid/content/Context;)Z", this, context);
        }
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which the next check
            // handles.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if ((networkInfo != null) && (networkInfo.isConnected())) {
                return true;
            }
        }
        return false;
    }
}
