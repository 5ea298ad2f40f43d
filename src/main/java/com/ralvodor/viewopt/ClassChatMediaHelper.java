/*
 * Backs the media grid of a chat entry. It maps grid positions to a video cover and picture URLs,
 * and turns a tap into a praise, a web page, video playback or the image viewer. The item, list
 * entry, picture count and video flag are fixed at construction, so the position math in getCount,
 * getItem, getItemUrl and onItemClick works from that snapshot. Playback and image viewing start
 * activities through the given Context and record a tracking event.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.fragment.classchat.ClassChatModel;
import com.ralvodor.parseBean.ClassDetailImgBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengEventTracker;
import com.ralvodor.activity.VideoDownloadAct;
import com.ralvodor.video.player.BabyVideoPlayActivity;
import app.common.util.NetworkUtil;

import java.util.ArrayList;

/**
 * 右侧媒体信息显示辅助工具
 */
public class ClassChatMediaHelper {


    /**
     * Entry whose video fields and vpics list supply the URLs and intent extras used here.
     */
    ClassChatItemDataBean item;
    /**
     * List entry that onItemClick checks to decide whether a tap means praise, a post link or
     * media.
     */
    ClassChatListBean listBean;
    /**
     * Null when the four-argument constructor is used, which turns off the praise branch of
     * onItemClick.
     */
    ClassChatModel callback;
    //含有视频
    int hasVideo;
    /**
     * Read from vpics.size() at construction, so later changes to vpics do not show up here.
     */
    int picCount;
    Context context;
    ArrayList<ClassDetailImgBean> imageList;


    /**
     * item and item.vpics must be non-null, because the picture count is read here.
     */
    public ClassChatMediaHelper(Context context,ClassChatModel model,ClassChatItemDataBean item, ClassChatListBean listBean, int hasVideo) {
    	this.item = item;
    	this.listBean = listBean;
    	this.hasVideo = hasVideo;
    	this.picCount = item.vpics.size();
    	this.callback = model;
        this.context = context;
    }



    /**
     * Same as the other constructor but leaves callback null, so taps never trigger praise.
     */
    public ClassChatMediaHelper(Context context,ClassChatItemDataBean item, ClassChatListBean listBean, int hasVideo) {
        this.item = item;
        this.listBean = listBean;
        this.hasVideo = hasVideo;
        this.picCount = item.vpics.size();
        this.context = context;
    }

    //获取视频文件大小
    public String getVideoSize(){

        // Returns null for a missing item, the video_size of an entry with a video_url, otherwise
        // the first size entry, and null when size is null or empty.
        if (item==null) {
            return null;
        }


        //班级圈
        if (!TextUtils.isEmpty(item.video_url)) {
            return item.video_size;
        }
        //食谱
        if (item.size!=null&&!item.size.isEmpty()) {
            return item.size.get(0);
        }
        return null;
    }

    int getCount() {
    	// Example: 3 pictures with hasVideo 1 gives 4 slots, with the cover at 0 and the pictures
    	// at 1 to 3.
    	return picCount + hasVideo;
    }

    /**
     * Returns the cover or picture URL for a grid slot, or an empty string for any position
     * outside the range, using the same mapping as getItemUrl.
     */
    Object getItem(int position) {

    	//有视频的时候，0的位置是视频的封面
    	if (hasVideo != 0) {
    		if (position == 0) {
    			// String concatenation turns a null thumbnail into the text "null" instead of
    			// returning null.
    			return  item.video_thum + "";
    		} else if (position <= picCount) {
    			// The index shifts by one because slot 0 holds the cover, so position 2 reads
    			// vpics index 1.
    			return item.vpics.get(position  - 1);
    		}
    	} else {
    		if (position < picCount) {
    			return item.vpics.get(position);
    		}
    	}
    	return "";
    }


    String getItemUrl(int position) {
    	if (hasVideo != 0) {
    		if (position == 0) {
    			return  item.video_thum + "";
    		} else if (position <= picCount) {
    			return item.vpics.get(position  - 1);
    		}
    	} else {
    		if (position < picCount) {
    			return item.vpics.get(position );
    		}
    	}
    	return "";
    }
    

	public boolean isVideo(){
		return hasVideo != 0;
	}



    void onItemClick(View view) {
    	// The clicked view must be an ImageView tagged with an Integer position, or the cast or
    	// the unboxing throws.
    	int position = (Integer) ((ImageView) view).getTag();
    	//点赞, 食谱点赞
    	if (null != callback && ( listBean.isFeedItem() || listBean.isNewRecipe())) {
        	callback.praiseItem(listBean);
    	} else if(listBean.isPostItem()){// 调查 答题
            // Post entries open their detail page, which needs listBean.data.post_info to be
            // present.
            IntentUtils.openUrl(context, listBean.data.post_info.detail_url);
        } else {
            // Checks video_url directly, not hasVideo. position - 1 skips the cover slot so the image index
            // matches vpics.
            if (item.video_url != null && !item.video_url.equals("")) {
                //视频
                if (position == 0) {
                    playVideo(item);
                } else {
                    //打开图片
                    openBigImage(item, position - 1);
                }
            } else {
                // Without a video there is no cover slot, so the tag already equals the vpics
                // index.
                openBigImage(item, position);
            }
        }
    }



	//播放视频
	private void playVideo(ClassChatItemDataBean item) {
		if (item == null) {
			return;
		}

		// Sets the tracker's mediaEnabled flag and records the video event before the checks
		// below, so both happen even when no activity starts.
		UmengEventTracker.getInstance().mediaEnabled = 1;
        UmengEventTracker.getInstance().trackKinderVideo(context, 0);

		// 判断android版本 android 2.2以前不支持该功能提示用户升级到2.2以上
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			ToastUtils.showToast(context.getString(R.string.videorecoder_lowversion));
			return ;
		}
		Intent intent = new Intent();

		// An empty download path selects BabyVideoPlayActivity, and any other path selects
		// VideoDownloadAct.
		if (NetworkUtil.getDownloadPath().equals("")) {

			intent.setClass(context, BabyVideoPlayActivity.class);
		} else {
			intent.setClass(context, VideoDownloadAct.class);
		}


        // Entries without a timelineid return here after the event above was already recorded, so
        // no activity starts.
        if (item == null || TextUtils.isEmpty(item.timelineid)) {
            return;
        }
        // Copies only the identifying, text and video fields into the detail bean that is passed
        // as the "bean" extra.
        ClassChatDetailBean bodyitem = new ClassChatDetailBean();
        bodyitem.checkinid = item.checkinid;
        bodyitem.timelineid = item.timelineid;
        bodyitem.style = item.style;
        bodyitem.content = item.content;
        bodyitem.unique_id = item.unique_id;

        bodyitem.video_length = item.video_length;
        bodyitem.video_size = item.video_size;
        bodyitem.video_status = item.video_status;
        bodyitem.video_thum = item.video_thum;
        bodyitem.video_url = item.video_url;
        // The URL is sent both as the pathVideo extra and inside the bean.
        intent.putExtra("pathVideo",bodyitem.video_url);
        intent.putExtra("isOnLine", true);
        intent.putExtra("bean", bodyitem);
        intent.putExtra("from", 1);
        intent.putExtra("isRecordEnter", false);//录制模式
        intent.putExtra("ishuati", false);// 话题入口进入
        intent.putExtra("canshare", true);
        intent.putExtra("video_definition", item.original_definition);


        IntentUtils.startActivity(context, intent);

	}

	//打开图片查看器
	private void openBigImage(ClassChatItemDataBean item, int index) {
        UmengEventTracker.getInstance().mediaEnabled = 1;
        Intent i = new Intent();
		i.setClass(context, BigImageActivity.class);
		Bundle bundle = new Bundle();
		// The viewer gets the whole picture list and opens at index, so index must be a vpics
		// position, not a grid slot.
		bundle.putSerializable("pics", item.vpics);
		bundle.putInt("position", index);
		bundle.putString("unique_id", item.unique_id);
		bundle.putString("content", item.content);
		bundle.putBoolean("ishuati", false);
		bundle.putString("rid", item.timelineid);// 评论id 赞时用到
		bundle.putBoolean("isClassChatList", true);// 是否是班级圈轰动
		i.putExtras(bundle);
		IntentUtils.startActivity(context, i);
        // The view event is recorded after the launch request.
        UmengEventTracker.getInstance().trackKinderViewPic(context, 0);
	}
}
