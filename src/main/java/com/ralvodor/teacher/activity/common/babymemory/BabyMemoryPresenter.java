/*
 * Loads a paged list of memory groups, expands each group into one BabyMemoryBean per image, sorts
 * the beans by numeric id from high to low, and then tells the view what to show. lastTime is the
 * paging cursor: it starts at "0", is sent as "lasttime", and moves to the last group's rtime
 * after each non-empty page. The delete-mode flag is stored in SharedPrefs. memoryList is the list
 * handed to the adapter in createAdapter, and both the responses and onEvent change it before
 * calling the view.
 */
package com.ralvodor.teacher.activity.common.babymemory;

import android.app.Activity;
import android.text.TextUtils;

import app.data.prefs.SharedPrefs;

import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.parseBean.MemoryBabyDeleteParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.BabyMemoryAdapter;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

public class BabyMemoryPresenter implements BabyMemoryInter.IBabyMemoryPresenter {

	private Activity activity;
	/**
	 * One handler serves every loadList call, so it reads isRefresh and lastTime as they stand
	 * when the response arrives.
	 */
	private HttpCallback responseHandler = new LifeListResponseHandler();
	private BabyMemoryInter.BabyMemoryView view;
	/**数据请求Model层**/
	private BabyMemoryInter.BabyMemoryRequestCallback model;
	/**数据**/
	private LifeListParseBean lifeListBean;
	private boolean isRefresh = false;
	/**
	 * Paging cursor sent to the server; "0" asks for the first page and also makes the next
	 * successful response clear the list.
	 */
	private String lastTime = "0";
	public boolean deleteMode = false;// 列表是否正在删除模式
	private ArrayList<BabyMemoryBean> memoryList = new ArrayList<BabyMemoryBean>();// 排序后的数据

	public BabyMemoryPresenter(Activity activity, BabyMemoryInter.BabyMemoryView view){
		this.activity = activity;
		this.view = view;
		this.model = new BabyMemoryModel();
		// The flag is read back from preferences, so a value saved by an earlier presenter applies
		// to this one.
		deleteMode = SharedPrefs.getBoolean(BabyMemoryInter.KEY_BABY_MEMORY_DELETE, false);
	}

	@Override
	public void loadList(boolean isShowDialog, boolean isRefresh) {
		this.isRefresh = isRefresh;
		RequestParams params = new RequestParams(isRefresh);
		params.setShowDialog(activity, isShowDialog);
		params.put("lasttime", lastTime);
		model.request(params, responseHandler);
	}

	@Override
	public boolean isRefreshing() {
		return isRefresh;
	}

	@Override
	public void resetLastTime() {
		lastTime = "0";
	}
	
	@Override
	public boolean isListEmpty() {
		return this.memoryList.isEmpty();
	}
	
	@Override
	public void setDeleteMode(boolean isDelete){
		deleteMode = isDelete;
		SharedPrefs.putBoolean(BabyMemoryInter.KEY_BABY_MEMORY_DELETE, deleteMode);
	}
	
	@Override
	public void onEvent(MemoryBabyDeleteParseBean bean){
		if(bean != null){
			int len = memoryList.size();
			// len is taken before the loop, so the break after a removal is what keeps i from
			// going past the shortened list; only the first bean with a matching id is removed.
			for(int i=0;i<len;i++){
				if(memoryList.get(i).id.equals(bean.id)){
					memoryList.remove(i);
					break;
				}
			}
			
			// When the last bean is gone, the empty view is reset before the list update is
			// pushed.
			if( memoryList.size() == 0){
				view.resetEmptyView();
			}
			view.updateList(memoryList);
		}
	}

	@Override
	public BabyMemoryAdapter createAdapter() {
		return new BabyMemoryAdapter(activity, memoryList);
	}
	
	private class LifeListResponseHandler extends HttpCallback{

		@Override
		public void onSuccess(int requestCode, String json) {
			// Responses for any other request code are ignored.
			if(requestCode == R.string.teacher_lifetime_info){
				LifeListParseBean bean = GsonUtil.fromJson(json, LifeListParseBean.class);
				// On an unparsable body or a non-zero errcode, both indicators stop and the method
				// returns, leaving memoryList and lastTime as they were.
				if(bean == null){LogUtil.e("时光相册获取数据出错：");view.stopLoadMore();view.stopRefresh();return;}
				if(bean.errcode != 0){LogUtil.e("时光相册获取数据出错：" + bean);view.stopLoadMore();view.stopRefresh();return;}
				lifeListBean = bean;
				view.updateAdaterBean(lifeListBean);
				if("0".equals(lastTime) || isRefresh){
					memoryList.clear();
					setDeleteMode(false);// the list is replaced, so this response's items are added
				}
				// In delete mode a later page's items are not added; clearing the flag lets the
				// next load append again.
				if(deleteMode){// 若是删除模式，删除成功后不更新列表数据
					setDeleteMode(false);// 重置从dlete页面回来标记
				}else{
					if(bean.list != null && bean.list.size() > 0){
						view.showEmptyView(false);
						int len = bean.list.size();
						for(int i=0;i<len;i++){
							LifeListParseBean.LifeListItem item = bean.list.get(i);
							// A group with three images yields three beans; each copies the
							// group's fields and gets its own image info.
							int listLen = item.list.size();
							for(int j=0;j<listLen;j++){
								LifeListParseBean.LifeListItemImage info =  item.list.get(j);
								BabyMemoryBean memoryBean = new BabyMemoryBean(item);
								memoryBean.setInfo(info);
								// Called with a null class name, so a missing or template-matching
								// text falls back to the first default text.
								memoryBean.rtext = getDisplayText(item.rtext, null);
								memoryList.add(memoryBean);
							}
						}
						/**
						 * 数据排序处理
						 */
						if(memoryList!=null&&memoryList.size()>0){
							// The raw Comparator's compare(Object, Object) only casts and hands
							// off to the typed overload below.
							Collections.sort(memoryList, new Comparator(){

								@Override
								public int compare(Object o1, Object o2) {
									return compare((BabyMemoryBean)o1,(BabyMemoryBean)o2);
								}
								public int compare(BabyMemoryBean memoryBean1, BabyMemoryBean memoryBean2) {
									/**
									 * 排序，根据ID降序
									 */
									long memoryId1;
									long memoryId2;
									try {
										// The ids are read in swapped order, which sorts from high
										// to low: ids "5" and "12" put 12 first. An id that does
										// not parse as a long makes the pair compare as equal.
										memoryId1 = Long.parseLong(memoryBean2.id);
										memoryId2 = Long.parseLong(memoryBean1.id);
									} catch (Exception e) {
										LogUtil.e("Collections.sort==时光相册==compare===e==>"+e.getMessage());
										return 0;
									}
									return Long.compare(memoryId1, memoryId2);
								}
								});
						}
						// The cursor comes from the last group in server order, not from the
						// sorted list: groups with rtime values t1, t2 and t3 leave lastTime at
						// t3.
						lastTime = bean.list.get(len-1).rtime;
						view.adjustHeaderView();
					}else if(bean.list == null){
						// judgeLoadMore runs only when list is null; an empty but non-null list
						// reaches neither branch here.
						view.judgeLoadMore();
					}
				}
				//是否显示暂无图片
				if(memoryList.size() == 0){
					view.showEmptyView(true);
					view.setPullLoadEnable(false);//如果列表为空 禁用刷新
					view.setPullLoadEnable(false, false);//如果列表为空 禁用滑动加载
				}else{
					// When the list already has items but this page brought none, load-more is
					// turned off and the no-more-data state is shown. In delete mode, items are
					// skipped even from a non-empty page, so load-more stays on.
					boolean loadListEmpty = (bean.list == null || (bean.list != null && bean.list.size() == 0));
					if(loadListEmpty){
						view.setNoMoreDataStatus();
						view.setPullLoadEnable(false, true);
					}else{
						view.setPullLoadEnable(true, true);
					}
				}
				
				// Every successful response for this request code ends by passing the list to the
				// view and stopping both indicators.
				view.refreshList(bean, memoryList);
				view.stopLoadMore();
				view.stopRefresh();
			}
		}
		@Override
		public void onFailure(int requestCode, Throwable error) {
			// A failed request leaves the list and the cursor unchanged, so the same page can be
			// requested again.
			LogUtil.e("时光相册获取数据出错：" + error);
			view.stopLoadMore();
			view.stopRefresh();
		}
	}
	
	/**
	 * Text is kept unless it is empty or the whole string matches the publish_memory_format
	 * resource, which is used as a regex. Otherwise it becomes the second default text formatted
	 * with clsName when clsName is non-empty, and the first default text when it is not.
	 */
	private String getDisplayText(String text,String clsName){
		String teacherText =  activity.getString(R.string.publish_memory_format);
		if(!TextUtils.isEmpty(text) && !Pattern.matches(teacherText, text)){
			return text;
		}else {
			teacherText = activity.getString(R.string.babymemory_defaulttext1);
			if(!TextUtils.isEmpty(clsName)){
				return String.format(activity.getString(R.string.babymemory_defaulttext2), clsName);
			}
			return teacherText;
		}
	}

}
