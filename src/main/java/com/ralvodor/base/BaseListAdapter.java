package com.ralvodor.base;

import android.widget.BaseAdapter;

/**
 * The base of the app's plain list adapters: a BaseAdapter whose subclasses hold their items and
 * build their rows.
 */
public abstract class BaseListAdapter extends BaseAdapter {
}
