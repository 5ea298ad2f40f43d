/*
 * Drives a list of memory entries, where each row is either a system entry (rtype 3) with an icon,
 * text and date, or a media entry showing a picture or video thumbnail sized to the screen width
 * with a caption and date. Edit mode shows selection marks: toggleSelect recounts the selected
 * beans and reports the count to BabyMemoryAty. deleteSelected sends the selected ids to the
 * server, and DeleteCallback removes those same beans once the request succeeds. Outside edit
 * mode, tapping a thumbnail collects every picture and video entry into lists on the tapped bean
 * and opens either the full-size picture viewer or the video player. The context must be an
 * Activity for the constructor, and a BabyMemoryAty for the selection-count calls.
 */
package com.ralvodor.teacher.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.NetworkUtil;
import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.event.BabyMemoryChangedEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.BabyMemoryAty;
import com.ralvodor.util.ColorUtils;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.activity.VideoDownloadAct;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.ImageLoader;
import com.lantemex.ImageOptions;
import com.lantemex.display.ScaleDisplayer;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 宝宝记录metnory
 */
public class BabyMemoryAdapter extends BaseAdapter {
    /**
     * Cast to Activity in the constructor and to BabyMemoryAty in toggleSelect and setEditMode, so
     * those paths throw ClassCastException with any other context.
     */
    private Context context;
    private LifeListParseBean lifeListBean;
    /**
     * Held by reference, so the caller's list and this adapter share the same beans, and selection
     * flags are written straight onto them.
     */
    private ArrayList<BabyMemoryBean> memories;
    /**
     * When true, a tap on a thumbnail toggles selection instead of opening a viewer, and system
     * rows show none of their connecting lines.
     */
    private boolean editMode = false;
    /**
     * Holds the result of the most recent applyVideoSize call and is reset to false for each
     * image or video row before use.
     */
    private boolean isLoad = false;
    /**
     * One instance serves every delete request and reads selectedList when the response arrives.
     */
    private HttpCallback deleteCallback = new DeleteCallback();


    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Thumbnail options: cached in memory and on disk, with the same background drawable while
     * loading, for an empty URL and on failure; RGB_565 uses two bytes per pixel instead of four.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .setCacheInMemory(true)
            .setCacheOnDisk(true)
            .setLoadingRes(R.drawable.bg_babymemory_item)
            .setEmptyRes(R.drawable.bg_babymemory_item)
            .setFailRes(R.drawable.bg_babymemory_item)
            .setBitmapConfig(Bitmap.Config.RGB_565)
            .setDisplayer(new ScaleDisplayer(0)).build();
    /**
     * Used only for system-row icons whose typetext is outside 1 to 3; memory_type1 stands in
     * while loading, for an empty URL and on failure.
     */
    private ImageOptions iconOptions = new ImageOptions.Builder()
            .setCacheInMemory(true)
            .setCacheOnDisk(true)
            .setLoadingRes(R.drawable.memory_type1)
            .setEmptyRes(R.drawable.memory_type1)
            .setFailRes(R.drawable.memory_type1)
            .setBitmapConfig(Bitmap.Config.RGB_565)
            .setDisplayer(new ScaleDisplayer(0)).build();


    /**
     * The beans sent in the last delete request, so the callback removes exactly those and not
     * whatever is selected when the response arrives.
     */
    private ArrayList<BabyMemoryBean> selectedList = new ArrayList<>();

    /**
     * Rebound on every getView call; the listeners built there capture the holder passed to them,
     * not this field.
     */
    ViewHolder holder;

    /**
     * resizeImage uses the width as every picture row's width and the height as the cap on its
     * height.
     */
    private int screenWidth, screenHeight;//屏幕宽高

    public BabyMemoryAdapter(Context context, ArrayList<BabyMemoryBean> al) {
        super();
        this.context = context;
        this.memories = al;
        int[] result = NetworkUtil.getScreenSize((Activity) context);
        screenWidth = result[0];
        screenHeight = result[1];
    }

    public void setLifeListBean(LifeListParseBean lifeListBean) {
        this.lifeListBean = lifeListBean;
    }

    @Override
    public int getCount() {
        return memories.size();
    }

    @Override
    public Object getItem(int position) {
        return memories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled, so every call first hides all three sections and the video shade, then
     * shows only what this entry needs. That way a view reused from a different kind of row keeps
     * none of its old layout.
     */
    @SuppressWarnings("deprecation")
    @Override
    @SuppressLint("StringFormatMatches")
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_babymemory_list_item_image, null);
            holder = new ViewHolder();
            holder.imgItemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_img_item);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rel_content);
            holder.systemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_system);
            holder.vLine = convertView.findViewById(R.id.ly_v_line);
            holder.editTag = (ImageView) convertView.findViewById(R.id.img_edit_tag);
            holder.imgItem = (ImageView) convertView.findViewById(R.id.img_item);
            holder.videoIcon = (TextFont) convertView.findViewById(R.id.tv_video_icon);
            holder.imgShade = (ImageView) convertView.findViewById(R.id.img_mengceng);
            holder.verticalLine = convertView.findViewById(R.id.ly_vertical_line);
            holder.vLineBottom = convertView.findViewById(R.id.ly_v_line_bottom);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.imgSystemLine = (ImageView) convertView.findViewById(R.id.img_system_line);
            holder.imgSystemLineTop = (ImageView) convertView.findViewById(R.id.img_system_line_top);
            holder.imgSystemLineBottom = (ImageView) convertView.findViewById(R.id.img_system_line_bottom);
            holder.contentText = (TextViewConsume) convertView.findViewById(R.id.text_content);
            holder.contentTime = (TextView) convertView.findViewById(R.id.text_content_time);
            holder.systemContent = (TextView) convertView.findViewById(R.id.text_system_content);
            holder.systemTime = (TextView) convertView.findViewById(R.id.text_system_content_time);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.proLoading);
            holder.whiteShade = convertView.findViewById(R.id.view_white_mengceng);
            holder.overSelectLayout = (LinearLayout) convertView.findViewById(R.id.ll_over_select);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        final BabyMemoryBean memory = memories.get(position);
        holder.imgItemLayout.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);
        holder.systemLayout.setVisibility(View.GONE);
        holder.imgShade.setVisibility(View.GONE);
        if (memory != null && memory.rtype == 3) {
            holder.systemLayout.setVisibility(View.VISIBLE);
            holder.systemContent.setText(memory.data);
            holder.systemTime.setText(formatDate(memory.timeadd));
            Log.i("===", "1");
            // All three timeline lines start hidden, and at most one is shown below, only when not
            // in edit mode.
            holder.imgSystemLine.setVisibility(View.INVISIBLE);
            holder.imgSystemLineTop.setVisibility(View.INVISIBLE);
            holder.imgSystemLineBottom.setVisibility(View.GONE);
            // Types 1 to 3 map to bundled drawables. Any other typetext is put into the
            // babymemory_icon_url format string and loaded remotely.
            if (memory.type == 4) {
                switch (memory.typetext) {
                    case 1:
                        holder.imgIcon.setImageResource(R.drawable.memory_type1);
                        break;
                    case 2:
                        holder.imgIcon.setImageResource(R.drawable.memory_type2);
                        break;
                    case 3:
                        holder.imgIcon.setImageResource(R.drawable.memory_type3);
                        break;
                    default:
                        imageLoader.displayImageWithOptions(String.format(context.getString(R.string.babymemory_icon_url), memory.typetext),
                                holder.imgIcon, iconOptions);
                        break;
                }
            }
            if (!editMode) {
                // Position 0 is tested first, so a list with a single row shows only the top line.
                if (position == 0) {
                    holder.imgSystemLineTop.setVisibility(View.VISIBLE);
                } else if (position == memories.size() - 1) {
                    holder.imgSystemLineBottom.setVisibility(View.VISIBLE);
                } else {
                    holder.imgSystemLine.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.imgItemLayout.setVisibility(View.VISIBLE);
            // The stored size is used for pictures, and for videos when the definition string
            // cannot be parsed.
            final int w = memory.width;
            final int h = memory.height;
            // 1: 尺寸已设置, 0: 加载完成后按图片尺寸调整
            int stat = 0;
            // Reset for each media row, so an image row never sees the result left by an earlier
            // video row.
            isLoad = false;

            // stat is set to 1 for every video, even when applyVideoSize fails and w or h is not
            // positive. In that case the listener does not resize the view when the thumbnail
            // loads.
            if (memory.type == 3) {
                String definition = "";
                if (memory != null && memory.vinfo != null) {
                    definition = memory.vinfo.original_definition;
                }
                isLoad = applyVideoSize(holder, definition);
                stat = 1;
            }
            // A non-positive width or height leaves stat at 0, so the row is sized from the loaded
            // bitmap instead.
            if (!isLoad) {
                if (w > 0 && h > 0) {
                    resizeImage(holder.imgItem, w, h);
                    stat = 1;
                }
            }
            ImageLoadingListener imageLoadingListener = createImageListener(holder, memory, stat);
            // Both branches load the same thumbnail and differ only in whether the play icon and
            // shade are shown.
            if (memory.type == 3) {
                imageLoader.displayImageWithOptionsAndListener(memory.thum, holder.imgItem, imageOptions, imageLoadingListener);
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.imgShade.setVisibility(View.VISIBLE);
            } else {
                imageLoader.displayImageWithOptionsAndListener(memory.thum, holder.imgItem, imageOptions, imageLoadingListener);
                holder.videoIcon.setVisibility(View.GONE);
                holder.imgShade.setVisibility(View.GONE);
            }
            // The caption shows on the last row of each run of equal rid values, on any row whose
            // rid is 0, and on the final row, each time only when rtext is non-null. With rids 5,
            // 5, 7 the caption shows on rows 1 and 2 but not on row 0.
            if ((position < memories.size() - 1
                    && memory.rid == 0)) {
                if (memory.rtext != null) {
                    holder.contentLayout.setVisibility(View.VISIBLE);
                }
            } else if (position < memories.size() - 1 && memory.rid != memories.get(position + 1).rid) {
                if (memory.rtext != null) {
                    holder.contentLayout.setVisibility(View.VISIBLE);
                }
            } else if (position == memories.size() - 1 && memory.rtext != null) {
                holder.contentLayout.setVisibility(View.VISIBLE);
            }


            String rtext = "";

            // A non-null but empty rtext still makes the caption visible, and the default text is
            // shown in it.
            if (!TextUtils.isEmpty(memory.rtext)) {
                rtext = memory.rtext;
            } else {
                rtext = context.getString(R.string.babymemory_defaulttext1);
            }
            ExpressionUtil.getInstance(context.getApplicationContext()).setExpressionText(holder.contentText, rtext);
            holder.contentTime.setText(formatDate(memory.timeadd));
            // The mark and white shade follow the bean's flag, so a recycled row shows the right
            // state. The edit-mode block below then decides whether the mark is visible at all.
            if (memory.isSelected) {
                holder.editTag.setVisibility(View.VISIBLE);
                holder.editTag.setImageResource(R.drawable.icon_selected);
                holder.whiteShade.setVisibility(View.VISIBLE);
            } else {
                holder.editTag.setImageResource(R.drawable.icon_unselected);
                holder.whiteShade.setVisibility(View.GONE);
            }
            // Both modes apply the same line rules: the vertical line always shows, the upper
            // segment is hidden on the first row, and the bottom segment shows only on the last.
            // Only the edit mark differs.
            if (editMode) {
                holder.editTag.setVisibility(View.VISIBLE);
                holder.verticalLine.setVisibility(View.VISIBLE);
                if (position == 0) {
                    holder.vLine.setVisibility(View.GONE);
                } else {
                    holder.vLine.setVisibility(View.VISIBLE);
                }
                if (position == memories.size() - 1) {
                    holder.vLineBottom.setVisibility(View.VISIBLE);
                } else {
                    holder.vLineBottom.setVisibility(View.GONE);
                }

            } else {
                holder.editTag.setVisibility(View.GONE);
                holder.verticalLine.setVisibility(View.VISIBLE);
                if (position == 0) {
                    holder.vLine.setVisibility(View.GONE);
                } else {
                    holder.vLine.setVisibility(View.VISIBLE);
                }
                if (position == memories.size() - 1) {
                    holder.vLineBottom.setVisibility(View.VISIBLE);
                } else {
                    holder.vLineBottom.setVisibility(View.GONE);
                }

            }
        }

        // 点击事件
        setClickListeners(holder, position);

        return convertView;
    }

    /**
     * Parses a "WxH" definition, with "400x300" as the default when it is empty. It sizes the
     * image to the full screen width from getScreenSize (not the cached screenWidth) at the
     * video's aspect ratio. Any exception, such as a string without an "x" failing on size[1],
     * returns false so the caller can fall back to the stored size.
     */
    private boolean applyVideoSize(ViewHolder holder, String definition) {
        try {
            if (TextUtils.isEmpty(definition)) {
                definition = "400x300";
            }
            String[] size = definition.split("x");
            int videoW = ColorUtils.parseInt(size[0]);
            int videoH = ColorUtils.parseInt(size[1]);
            // With 400x300 on a 1080-pixel-wide screen the ratio is 0.75 and the view becomes 1080
            // by 810.
            float ratio = videoH * 1f / videoW;
            int[] windowSize = NetworkUtil.getScreenSize(context);
            int displayW = windowSize[0];
            int displayH = (int) (displayW * ratio);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayW, displayH);
            holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imgItem.setLayoutParams(layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * With stat 1 the view is already sized, so the listener only shows and hides the progress
     * bar. Otherwise onComplete sizes the view from the bitmap's own dimensions before setting it.
     */
    private ImageLoadingListener createImageListener(ViewHolder holder, BabyMemoryBean memory, int stat) {
        if (stat == 1) {
            return new ImageLoadingListener() {
                @Override
                public void onStarted(String s, View view) {
                    holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailed(String s, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onCanceled(String s, View view) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onComplete(String s, View view, Bitmap bitmap) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            };
        }
        return new ImageLoadingListener() {
            @Override
            public void onStarted(String s, View view) {
                holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String s, View view, FailReason failReason) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCanceled(String s, View view) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onComplete(String s, View view, Bitmap bitmap) {
                // For example, an 800x600 bitmap on a 1080-pixel-wide screen makes the view 1080
                // by 810.
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();
                resizeImage(holder.imgItem, bw, bh);
                holder.imgItem.setImageBitmap(bitmap);
                holder.progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * The height keeps the bw:bh ratio at full screen width and is capped at the screen height. A
     * 1000x3000 picture on a 1080-pixel-wide screen would need 3240 pixels, so it gets the screen
     * height and CENTER_CROP trims it.
     */
    private void resizeImage(ImageView holder, int bw, int bh) {
        final int windowWidth = screenWidth;
        int tempH = (int) (windowWidth * 1f * bh / bw);
        if (tempH > screenHeight) {
            tempH = screenHeight;
            holder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {

            holder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(windowWidth, tempH);
        holder.setLayoutParams(layoutParams);
    }

    /**
     * One listener serves both the edit mark and the thumbnail and branches on the view id. A null
     * bean gets no listener.
     */
    private void setClickListeners(final ViewHolder holder, final int position) {
        final BabyMemoryBean memory = memories.get(position);
        if (memory != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.img_edit_tag:
                            toggleSelect(holder, memory);
                            break;
                        case R.id.img_item:
                            if (editMode) {
                                toggleSelect(holder, memory);
                            } else {
                                // The gallery lists are rebuilt on the tapped bean at every tap.
                                // They take every entry of type 1, 2, 3 or 5 in list order, so
                                // index i in each list refers to the same entry.
                                memory.pics = new ArrayList<>();
                                memory.texts = new ArrayList<>();
                                memory.videoMap = new HashMap<>();
                                memory.ridList = new ArrayList<>();
                                memory.rtidList = new ArrayList<>();
                                memory.rstyleList = new ArrayList<>();
                                int selectedIndex = 0;
                                int selected = 0;
                                ArrayList<String> ids = new ArrayList<>();
                                for (BabyMemoryBean bean : memories) {
                                    if (bean.type == 1 || bean.type == 2 || bean.type == 3 || bean.type == 5) {
                                        // 内容中的图片
                                        if (bean.type == 3) {
                                            memory.pics.add(bean.thum);
                                            if (bean.vinfo != null) {
                                                // Writes the entry's data and thumbnail onto its own
                                                // video info, which playVideo later reads as the
                                                // video URL.
                                                bean.vinfo.data = bean.data;
                                                bean.vinfo.thum = bean.thum;
                                                memory.videoMap.put(bean.thum, bean.vinfo);
                                            }
                                        } else {
                                            memory.pics.add(bean.data);
                                        }
                                        memory.texts.add(bean.rtext);
                                        memory.ridList.add(bean.rid);
                                        memory.rtidList.add(bean.rtid);
                                        memory.rstyleList.add(bean.rstyle);
                                        ids.add(bean.id);
                                        // Found with equals. If the tapped bean's type is not one
                                        // of the gallery types, selected stays 0.
                                        if (bean.equals(memory)) {
                                            selected = selectedIndex;
                                        }
                                        selectedIndex++;
                                    }
                                }
                                // Videos open the player without download; everything else opens
                                // the picture viewer at the same gallery index.
                                if (memory.type == 3) {
                                    playVideo(memory, false, selected, memory.pics);
                                } else {
                                    LogUtil.log("", "选中" + memory);
                                    // 图片浏览
                                    Intent intent = new Intent(context, BigImageActivity.class);
                                    intent.putExtra("position", selected);
                                    intent.putExtra("BabyMemoryBean", memory);
                                    // The ids follow the gallery, so the viewer's position picks
                                    // the id of the picture it shows.
                                    intent.putStringArrayListExtra("BabyMemoryID", ids);
                                    intent.putExtra("ATY_BABYMEMORY", true);
                                    IntentUtils.startActivity(context, intent);
                                    UmengUtils.onEvent(context, context.getString(R.string.event_time_album_big_size_photo));
                                }
                            }
                            break;
                    }

                }
            };
            holder.editTag.setOnClickListener(clickListener);
            holder.imgItem.setOnClickListener(clickListener);
        }
    }

    /**
     * position indexes pics, which is in the same order as the gallery.
     */
    private void playVideo(BabyMemoryBean memory, boolean download, int position, ArrayList<String> urlList) {
        // Without a videoMap, which is only built by a tap outside edit mode, no player is opened.
        if (memory == null || memory.videoMap == null) {
            return;
        }

        // The info is found by the thumbnail URL at this gallery index, so it is null when the
        // entry had no vinfo.
        LifeListParseBean.VideoInfo videoInfo = memory.videoMap.get(urlList.get(position));

        Intent intent = new Intent(context, VideoDownloadAct.class);
        intent.putExtra("from", 3);
        intent.putExtra("ishuati", true);
        intent.putExtra("canshare", true);

        intent.putExtra("download", download);
        intent.putExtra("memoryId", memory.id);

        // The detail bean carries the tapped entry's timeline id, style and text, plus the
        // thumbnail at this index. The video fields and the video_definition extra are set only
        // when info was found.
        ClassChatDetailBean bean = new ClassChatDetailBean();
        bean.timelineid = memory.rtid;
        bean.unique_id = memory.unique_id;
        bean.style = memory.rstyle;
        bean.content = memory.rtext;
        bean.video_thum = memory.pics.get(position);

        if (videoInfo != null) {
            bean.video_url = videoInfo.data;
            bean.video_size = videoInfo.size;
            bean.video_length = videoInfo.length;
            bean.video_status = videoInfo.status;
            bean.original_definition = videoInfo.original_definition;
            if (videoInfo.original_definition != null) {
                intent.putExtra("video_definition", videoInfo.original_definition);
            } else {
                intent.putExtra("video_definition", "");
            }
        }
        intent.putExtra("bean", bean);


        IntentUtils.startActivity(context, intent);
    }

    /**
     * Flips the bean's flag and updates only this row's mark. It then recounts over the whole
     * list, because the activity's delete label needs the total.
     */
    private void toggleSelect(ViewHolder holder, BabyMemoryBean memory) {
        memory.isSelected = !memory.isSelected;
        if (memory.isSelected) {
            // 操作图标
            holder.editTag.setImageResource(R.drawable.icon_selected);
            holder.whiteShade.setVisibility(View.VISIBLE);
        } else {
            holder.editTag.setImageResource(R.drawable.icon_unselected);
            holder.whiteShade.setVisibility(View.GONE);
        }
        // 计算选择多少个
        int count = 0;
        for (BabyMemoryBean bean : memories) {
            if (bean.isSelected) {
                count++;
            }
        }
        ((BabyMemoryAty) context).setDeleteText(count);
    }

    /**
     * Leaving edit mode clears every selection and resets the count to 0. Entering keeps any flags
     * already set. Either way the list is redrawn.
     */
    public void setEditMode(boolean editing) {
        editMode = editing;
        // 退出编辑模式时取消全部选择
        if (!editing) {
            for (BabyMemoryBean bean : memories) {
                bean.isSelected = false;
            }
            ((BabyMemoryAty) context).setDeleteText(0);
        }
        notifyDataSetChanged();
    }

    /**
     * Joins the selected ids with commas and drops the trailing one, so ids a and b are sent as
     * "a,b". With nothing selected, no request is sent. selectedList is cleared first, so a second
     * call before the response replaces the set the callback will remove.
     */
    public void deleteSelected() {
        selectedList.clear();
        StringBuilder ids = new StringBuilder();
        for (BabyMemoryBean bean : memories) {
            if (bean.isSelected) {
                ids.append(bean.id);
                ids.append(",");
                selectedList.add(bean);
            }
        }
        if (ids.length() <= 1) {
            return;
        }
        String idString = ids.substring(0, ids.length() - 1);
        RequestParams params = new RequestParams();
        params.put("ids", idString);
        // The callback recognises the response by this same string resource id.
        HttpManager.getInstance().requestServer3Get(R.string.teacher_lifetime_deletes, params, deleteCallback);
    }

    /**
     * Acts only on the delete request's id. It removes the sent beans, updates the activity's
     * empty view, records in preferences when the list became empty, redraws, shows a toast and
     * posts a change event for other listeners.
     */
    private class DeleteCallback extends HttpCallback {
        @Override
        public void onSuccess(int what, String response) {
            if (what == R.string.teacher_lifetime_deletes) {
                // removeAll matches by equals, so any bean equal to a sent one is removed.
                memories.removeAll(selectedList);
                selectedList.clear();
                if (context instanceof BabyMemoryAty) {
                    ((BabyMemoryAty) context).resetEmptyView();
                    // 保存 baby memory 是否删除
                    if (getCount() == 0) {
                        SharedPrefs.putBoolean("BabyMemoryDelete", true);
                    }
                }
                notifyDataSetChanged();
                ToastUtils.show(context.getString(R.string.delete_success));
                EventBus.post(new BabyMemoryChangedEvent());
            }
        }
    }

    /**
     * Replaces the backing list without redrawing. Callers must call notifyDataSetChanged
     * themselves.
     */
    public void setMemories(ArrayList<BabyMemoryBean> memories) {
        this.memories = memories;
    }

    /**
     * timeadd is in seconds and is multiplied by 1000 for Date; any parse or format exception
     * gives an empty string.
     */
    private String formatDate(String timeadd) {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
        String strDate = "";
        try {
            long time = ColorUtils.parseLong(timeadd) * 1000L;
            strDate = formatDate.format(new Date(time));
        } catch (Exception e) {
            strDate = "";
        }
        return strDate;
    }

    /**
     * Caches each row's views once per inflation, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        View verticalLine, whiteShade, vLine, vLineBottom;
        ImageView editTag, imgItem, imgIcon, imgShade;
        ImageView imgSystemLine, imgSystemLineTop, imgSystemLineBottom;
        RelativeLayout imgItemLayout, contentLayout, systemLayout;
        TextViewConsume contentText;
        TextView contentTime, systemContent, systemTime;
        TextFont videoIcon;
        ProgressBar progressBar;
        LinearLayout overSelectLayout;
    }
}
