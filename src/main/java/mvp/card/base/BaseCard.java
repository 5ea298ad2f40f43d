package mvp.card.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A card of a screen laid out in XML: once its children are inflated, initViews finds them.
 */
public abstract class BaseCard extends LinearLayout {

	public BaseCard(Context context) {
		super(context);
	}

	public BaseCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews(getContext());
	}

	public abstract void initViews(Context context);
}
