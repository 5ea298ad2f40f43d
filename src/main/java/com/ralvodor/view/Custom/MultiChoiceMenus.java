/*
 * Vertical LinearLayout that builds a list of item views through a pluggable ItemFactory.
 * addItemView asks the factory for a view, creates the container from the factory on the first
 * successful add, appends the view to that container and then calls the factory's onItemAdded
 * hook.
 */
package com.ralvodor.view.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 多选列表
 */
public class MultiChoiceMenus extends LinearLayout{
    private ItemFactory itemFactory;
    private ViewGroup container;

    public MultiChoiceMenus(Context context) {
        super(context);
        initView(context);
    }

    public MultiChoiceMenus(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiChoiceMenus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context){
        setOrientation(LinearLayout.VERTICAL);
    }

    public View addItemView(Object item){
        // Without setFactory this is a new DefaultItemFactory, whose item views are null, so every
        // call logs an error and returns null.
        ItemFactory factory = getFactory();
        View itemView = factory.createItemView(null,item);
        if(itemView==null){
            Log.e("MultiChoiceMenus","item View is null");
            return null;
        }
        // The container is made only once, so a factory set later adds its views to the container
        // built by the earlier factory.
        if(container==null){
            initContainer();
        }
        container.addView(itemView);
        factory.onItemAdded(itemView);
        return itemView;
    }

    public void initContainer(){
        container = getFactory().createContainer(null);
        addView(container);
    }

    private ItemFactory getFactory(){
        if(itemFactory==null){
            return new DefaultItemFactory();
        }else{
            return itemFactory;
        }
    }

    public void setFactory(ItemFactory factory){
        this.itemFactory = factory;
    }

    public class DefaultItemFactory extends ItemFactory{

        @Override
        public View createItemView(View convertView,Object data) {
            return null;
        }

        @Override
        public ViewGroup createContainer(LinearLayout container) {
            return null;
        }
    }

    /**
     * Subclasses supply the item views and the container; this class passes null to both methods,
     * and onItemAdded is an optional hook that does nothing by default.
     */
    public static abstract class ItemFactory{

        public abstract View createItemView(View convertView, Object data);

        public abstract ViewGroup createContainer(LinearLayout container);

        public void onItemAdded(View view){

        }
    }


}
