package com.ralvodor.mediathum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The album list of the picker: "all" first, then each album with its count. A row (id
 * rel_media_bucket_item, tagged there with its position) reports clicks to the listener.
 */
class BucketAdapter extends BaseAdapter {

    private final Context context;
    private final List<MediaBucket> buckets = new ArrayList<MediaBucket>();
    private View.OnClickListener bucketClickListener;

    BucketAdapter(Context context, List<MediaBucket> buckets) {
        this.context = context;
        setBuckets(buckets);
    }

    void setOnBucketClickListener(View.OnClickListener listener) {
        bucketClickListener = listener;
    }

    void setBuckets(List<MediaBucket> list) {
        buckets.clear();
        if (list != null) {
            buckets.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return buckets.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : buckets.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = new TextView(context);
        row.setId(R.id.rel_media_bucket_item);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        if (position == 0) {
            int total = 0;
            for (MediaBucket bucket : buckets) {
                total += bucket.count;
            }
            row.setText("全部 (" + total + ")");
        } else {
            MediaBucket bucket = buckets.get(position - 1);
            row.setText(bucket.name + " (" + bucket.count + ")");
        }
        row.setTag(R.id.rel_media_bucket_item, position);
        row.setOnClickListener(bucketClickListener);
        return row;
    }
}
