package com.ralvodor.common;

import android.widget.BaseAdapter;

/** The base of the discovery lists' adapters (ListView rows built in getView). */
public abstract class BaseListAdapter extends BaseAdapter {
}
