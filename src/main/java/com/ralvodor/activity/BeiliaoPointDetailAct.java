/*
 * Shows point details in one of two modes chosen by the "showType" extra. Mode 0 shows a paged log
 * of point changes under the balance passed in; mode 1 shows a task list under today's delta, with
 * a button that opens the help web page. Both modes share detailList and detailAdapter, built over
 * either logs or tasks, and DetailCallback routes the task and history responses by their resource
 * id. The refresh listener sets pageNo before each log request. updateLogs then replaces or
 * appends entries, enables load-more once at least a full page is held, and marks the end when the
 * held count matches the server's total.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.adapter.PointDetailAdapter;
import com.ralvodor.bean.BeiMiaoDetailBean;
import com.ralvodor.bean.BeiMiaoDetailBean.ActionInfo;
import com.ralvodor.bean.BeiMiaoTaskBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BeiliaoPointDetailAct extends FrameBaseActivity {
	
	private View					backButton;
	
	private TextView				titleText;
	
	private TextView				amountText;
	
	private Button					commitButton;
	
	private RefreshListView			detailList;
	
	private PointDetailAdapter		detailAdapter;
	
	private List<ActionInfo>		logs		= new ArrayList<ActionInfo>();
	
	private List<BeiMiaoTaskBean.Task>	tasks		= new ArrayList<BeiMiaoTaskBean.Task>();
	
	private int						selectedIndex;
	
	private HttpCallback			requestCallback	= new DetailCallback();
	
	/**
	 * Total number of log entries reported by the latest history response; compared with
	 * logs.size() to detect the last page.
	 */
	private int						totalCount;
	
	private final int				pageSize	= 20;
	
	/**
	 * One-based page number sent by the next loadLogs call. The refresh listener sets it before
	 * requesting, so updateLogs can tell from it whether to replace or append.
	 */
	int								pageNo		= 1;
	
	@Override
	protected void loadLayout() {
		setContentView( R.layout.activity_beiliao_point_detail );
	}
	
	@Override
	protected void findViewById() {
		titleText = (TextView)this.findViewById( R.id.title_bar_center_text );
		titleText.setText( R.string.userhome_point );
		
		backButton = this.findViewById( R.id.navi_bar_leftbtn );
		backButton.setVisibility( View.VISIBLE );
		
		commitButton = (Button)this.findViewById( R.id.btn_commit );
		amountText = (TextView)this.findViewById( R.id.tv_point_amount );
		detailList = (RefreshListView)this.findViewById( R.id.lv_detail );
		
	}
	
	@Override
	protected void setListener() {
		commitButton.setOnClickListener( this );
		backButton.setOnClickListener( this );
		detailList.setRefreshListener( new RefreshListView.RefreshListener() {
			
			@Override
			public void onLoadMore() {
				// Load-more asks for the next page; both pull paths pass false and skip the cache,
				// and only the first load in processBiz allows a cached response.
				pageNo++;
				loadLogs( false );
			}
			
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1, which makes updateLogs clear the old entries before
				// adding the new ones.
				pageNo = 1;
				loadLogs( false );
			}
		} );
	}
	
	@Override
	protected void processBiz() {
		Intent intent = getIntent();
		int showType = intent.getIntExtra( "showType", 0 );
		// A showType other than 0 or 1 sets up no adapter and sends no request.
		if ( showType == 0 ) {
			titleText.setText( R.string.beiliao_point_detail );
			int point = intent.getIntExtra( "reward", 0 );
			String str = this.getResources().getString( R.string.beiliao_point_text3, point );
			amountText.setText( str );
			setupLogList();
			loadLogs( true );
		} else if ( 1 == showType ) {
			int todayDelta = intent.getIntExtra( "todayDelta", 0 );
			titleText.setText( R.string.beiliao_point_income_per_day );
			String str = getResources().getString( R.string.beiliao_point_text4, todayDelta );
			amountText.setText( str );
			// The commit button is made visible here only in task mode, where it opens the help
			// page.
			commitButton.setVisibility( View.VISIBLE );
			commitButton.setText( R.string.beiliao_point_guides );
			setupTaskList();
			loadTasks();
		}
	}
	
	private void loadTasks() {
		RequestParams params = new RequestParams();
		params.setUseCache( true );
		params.setLoadingContext( this, false );
		params.setErrorContext( this, false );
		RequestManager.getInstance().post( R.string.teacher_reward_task, params, requestCallback );
	}
	
	private void setupLogList() {
		detailAdapter = new PointDetailAdapter( this, logs );
		// Both pull gestures start disabled; updateLogs turns them on only after log data arrives,
		// so the task list never pages.
		detailList.setPullLoadEnable( false );
		detailList.setPullRefreshEnable( false );
		detailList.setAdapter( detailAdapter );
	}
	
	private void setupTaskList() {
		// The same adapter class is given the task list instead of the log list; which list it
		// wraps decides what the rows show.
		detailAdapter = new PointDetailAdapter( this, tasks );
		detailList.setPullLoadEnable( false );
		detailList.setPullRefreshEnable( false );
		detailList.setAdapter( detailAdapter );
	}
	
	@Override
	public void refresh( Object... param ) {
	}
	
	private void loadLogs( boolean fromCache ) {
		RequestParams params = new RequestParams();
		params.setUseCache( fromCache );
		params.setLoadingContext( this, false );
		params.setErrorContext( this, false );
		params.put( "pageNo", pageNo );
		params.put( "size", pageSize );
		RequestManager.getInstance().post( R.string.teacher_reward_history, params, requestCallback );
	}
	
	@Override
	public void onClick( View arg0 ) {
		switch ( arg0.getId() ) {
			case R.id.navi_bar_leftbtn:
				this.finish();
				break;
			case R.id.btn_commit:
				// 跳转到H5积分说明页面
				ViewUtils.openWebPage( this, AppUtils2.getConfig( this, "about_member_point_url" ), false, false, null, false,
					false );
				UmengUtils.onEvent( this, getString( R.string.event_mybeimiao_about_beimiao ) );
				break;
			
		}
	}
	
	/**
	 * Ends both the refresh and the load-more indicator, whichever is active. It runs after every
	 * history response, success or failure, so an indicator never stays on.
	 */
	private void stopRefresh() {
		detailList.stopRefresh();
		detailList.stopLoadMore();
	}
	
	private void updateTasks( BeiMiaoTaskBean bean ) {
		// An empty or missing task list keeps the previous tasks and skips the notify.
		if ( bean.task != null && bean.task.size() > 0 ) {
			tasks.clear();
			tasks.addAll( bean.task );
			detailAdapter.notifyDataSetChanged();
		}
	}
	
	private void updateLogs( BeiMiaoDetailBean detailBean ) {
		// totalCount is updated even when the page holds no entries.
		totalCount = detailBean.count;
		if ( detailBean.logs != null && detailBean.logs.size() > 0 ) {
			// Page 1 replaces the old entries, and pull-to-refresh becomes available once real
			// data has arrived.
			if ( pageNo == 1 ) {
				logs.clear();
				detailList.setPullRefreshEnable( true );
			}
			logs.addAll( detailBean.logs );
			// Becomes true once at least pageSize entries are held. For example, 20 entries on
			// page 1 enable load-more, while 12 leave it off; once enabled, nothing here turns it
			// off again.
			if ( logs.size() > ( pageSize - 1 ) ) {
				detailList.setPullLoadEnable( true );
			}
			detailAdapter.notifyDataSetChanged();
			// With a total of 45, pages of 20, 20 and 5 bring the size to 45, so no-more-data is
			// set; at 40 of 45 it is cleared again.
			detailList.setNoMoreData( logs.size() == totalCount ? true : false );
		}
	}
	
	private class DetailCallback extends HttpCallback {
		
		@Override
		public void onFailure( int resId, Throwable error ) {
			switch ( resId ) {
				// Only the history request pulls to refresh, so only its failure needs the
				// indicators stopped.
				case R.string.teacher_reward_history:
					stopRefresh();
					break;
			}
		}
		
		@Override
		public void onSuccess( int resId, String resultStr ) {
			switch ( resId ) {
				case R.string.teacher_reward_task: {
					BeiMiaoTaskBean bean = JsonUtils.fromJson( resultStr, BeiMiaoTaskBean.class );
					int errCode = -1;
					String errStr = null;
					if ( bean != null ) {
						errCode = bean.errcode;
					}
					if ( bean != null ) {
						errStr = bean.errmsg;
					}
					if ( errCode == 0 ) {
						updateTasks( bean );
					} else {
						HttpErrorHandler.handle( BeiliaoPointDetailAct.this, errCode, errStr );
					}
				}
					break;
				case R.string.teacher_reward_history: {
					BeiMiaoDetailBean detailBean = JsonUtils.fromJson( resultStr, BeiMiaoDetailBean.class );
					int errCode = -1;
					String errStr = null;
					if ( detailBean != null ) {
						errCode = detailBean.errcode;
					}
					if ( detailBean != null ) {
						errStr = detailBean.errmsg;
					}
					if ( errCode == 0 ) {
						updateLogs( detailBean );
					} else {
						HttpErrorHandler.handle( BeiliaoPointDetailAct.this, errCode, errStr );
					}
					stopRefresh();
				}
					break;
			}
		}
		
	}
}
