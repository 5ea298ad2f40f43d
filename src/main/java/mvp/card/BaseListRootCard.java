/*
 * Base for a card whose first child is a list view of type Listable and whose optional second
 * child, when it is an ExtraRootCard, holds up to three extra sections. initViews picks up both
 * children, and the visibility helpers forward to the extra card or do nothing when there is none.
 */
package mvp.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import mvp.card.base.BaseCard;

public abstract class BaseListRootCard<Listable> extends BaseCard {

    protected Listable listView;
    protected ExtraRootCard extraCard;

    public BaseListRootCard(Context context) {
        super(context);
    }

    public BaseListRootCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListRootCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews(Context context) {
        final int childCount = getChildCount();
        if (childCount > 0) {
            // The cast is unchecked against the type variable, so a wrong child type surfaces only
            // where the typed value is used.
            listView = (Listable) getChildAt(0);
        }
        if (childCount > 1) {
            View view = getChildAt(1);
            if (view instanceof ExtraRootCard) {
                extraCard = (ExtraRootCard) view;
                // Extra sections start out hidden.
                setExtrasVisible(false, false, false);
            }
        }
    }

    public void setExtrasVisible(boolean first, boolean second, boolean third) {
        if (extraCard != null) {
            extraCard.setSectionsVisible(first, second, third);
        }
    }

    /**
     * Each single-section setter hides the other two, so showing the first after the second leaves
     * only the first visible.
     */
    public void setFirstVisible(boolean visible) {
        setExtrasVisible(visible, false, false);
    }

    public void setSecondVisible(boolean visible) {
        setExtrasVisible(false, visible, false);
    }

    public void setThirdVisible(boolean visible) {
        setExtrasVisible(false, false, visible);
    }

    /**
     * Null until initViews has found a first child.
     */
    public Listable getListView() {
        return listView;
    }

}
