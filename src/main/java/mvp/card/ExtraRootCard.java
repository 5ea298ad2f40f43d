/*
 * A container card that treats its first three children as optional sections and toggles them
 * together. initViews caches them. setSectionsVisible hides the whole card when no section is
 * requested; otherwise it shows the card and sets each cached child to VISIBLE or GONE.
 */
package mvp.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import mvp.card.base.BaseCard;

public class ExtraRootCard extends BaseCard {
    private View firstChild, secondChild, thirdChild;

    public ExtraRootCard(Context context) {
        super(context);
    }

    public ExtraRootCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtraRootCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews(Context context) {
        final int childCount = getChildCount();
        // Children past the third are ignored; missing ones stay null and the setters below skip
        // them.
        if (childCount > 0) {
            firstChild = getChildAt(0);
        }
        if (childCount > 1) {
            secondChild = getChildAt(1);
        }
        if (childCount > 2) {
            thirdChild = getChildAt(2);
        }
    }

    public void setSectionsVisible(boolean first, boolean second, boolean third) {
        boolean childrenVisible = first || second || third;
        // For (false, true, false) the card is VISIBLE with only the second child shown; all false
        // makes the card GONE.
        setVisibility(childrenVisible ? VISIBLE : GONE);
        setFirstVisible(first);
        setSecondVisible(second);
        setThirdVisible(third);
    }

    private void setFirstVisible(boolean visible) {
        if (firstChild != null) {
            firstChild.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void setSecondVisible(boolean visible) {
        if (secondChild != null) {
            secondChild.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void setThirdVisible(boolean visible) {
        if (thirdChild != null) {
            thirdChild.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
