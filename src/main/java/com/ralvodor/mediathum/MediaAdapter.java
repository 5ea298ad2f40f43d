package com.ralvodor.mediathum;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvodor.bean.Image;
import com.ralvodor.teacher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The media grid of the picker: the camera cell first, then one cell a picture or video with a
 * check mark. A cell (id rel_container, tagged with its Image and position) and its check mark
 * (id rel_check, tagged with its Image) report clicks to the picker screen.
 */
class MediaAdapter extends BaseAdapter {

    private final Context context;
    private final GridView gridView;
    private final List<Image> medias = new ArrayList<Image>();
    private boolean singleSelect;
    private int selectMode;
    private View.OnClickListener cameraClickListener;

    MediaAdapter(Context context, List<Image> medias, GridView gridView) {
        this.context = context;
        this.gridView = gridView;
        setMedias(medias);
    }

    void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    void setOnCameraClickListener(View.OnClickListener listener) {
        cameraClickListener = listener;
    }

    void setMedias(List<Image> list) {
        medias.clear();
        if (list != null) {
            medias.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The media at a grid position (the camera cell and other positions give null). */
    Image getMedia(int position) {
        int index = position - 1;
        return index >= 0 && index < medias.size() ? medias.get(index) : null;
    }

    void clearSelection() {
        for (Image image : medias) {
            image.isSelected = false;
        }
        MediaCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return medias.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getMedia(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = gridView != null && gridView.getNumColumns() > 0 && gridView.getWidth() > 0
                ? gridView.getWidth() / gridView.getNumColumns() : AbsListView.LayoutParams.WRAP_CONTENT;
        if (position == 0) {
            TextView camera = new TextView(context);
            camera.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            camera.setGravity(Gravity.CENTER);
            camera.setText(selectMode == 1 ? "●" : "+");
            camera.setOnClickListener(cameraClickListener);
            return camera;
        }
        Image image = getMedia(position);
        FrameLayout cell = new FrameLayout(context);
        cell.setId(R.id.rel_container);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        ImageView thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(thumb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (image.path != null) {
            Glide.with(context).load(new File(image.thumbnailPath != null ? image.thumbnailPath : image.path)).into(thumb);
        }
        cell.setTag(image);
        cell.setTag(R.id.rel_container, position);
        View.OnClickListener listener = context instanceof View.OnClickListener ? (View.OnClickListener) context : null;
        cell.setOnClickListener(listener);
        if (!singleSelect) {
            TextView check = new TextView(context);
            check.setId(R.id.rel_check);
            check.setGravity(Gravity.CENTER);
            check.setText(image.isSelected ? "✓" : "○");
            check.setTextColor(image.isSelected ? Color.GREEN : Color.WHITE);
            check.setTag(image);
            check.setOnClickListener(listener);
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return cell;
    }
}
