/*
 * A list card whose first child is an ExpandableListView; bind takes a provider that is also card
 * data and installs its expandable adapter on that list.
 */
package mvp.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ralvodor.mvp.CardData;

import mvp.card.base.CardBinder;

public class ExpandListRootCard extends BaseListRootCard<ExpandableListView> implements CardBinder<ExpandListRootCard.AdapterProvider> {
    private AdapterProvider adapterProvider;

    public ExpandListRootCard(Context context) {
        super(context);
    }

    public ExpandListRootCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandListRootCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(AdapterProvider provider) {
        adapterProvider = provider;
        // Relies on initViews having stored the first child; with no children this is null and
        // setAdapter throws.
        ExpandableListView listView = getListView();
        listView.setAdapter(provider.getAdapter());
    }

    /**
     * Card data that also supplies the adapter for the list.
     */
    public interface AdapterProvider extends CardData {
        BaseExpandableListAdapter getAdapter();
    }
}
