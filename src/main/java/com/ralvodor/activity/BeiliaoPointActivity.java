/*
 * Shows the user's point balance and today's gain in a list header above a list of reward
 * products, and lets the user exchange a product for points. processBiz sets up the list and then
 * fires the account and product requests. Both are answered by the shared RewardCallback, which
 * tells them apart by the string resource id given to post and fills pointBean and products. An
 * exchange tap checks the cached balance against the cost, asks for confirmation, posts the
 * exchange and, on success, reloads the account so the header shows the new balance. Header taps
 * open the detail screen in log or task mode, the exchange history or a help web page.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.module.beiliao_point.adapter.RewardProductAdapter;
import com.ralvodor.bean.MyPointBean;
import com.ralvodor.bean.RewardProductBean;
import com.ralvodor.bean.RewardProductBean.ProductInfo;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestManager;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActionTracker;
import com.ralvodor.util.AppUtils2;
import com.ralvodor.helper.BitmapUtil;
import com.ralvodor.util.IntentUtils;
import com.ralvodor.util.JsonUtils;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.ViewUtils;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class BeiliaoPointActivity extends FrameBaseActivity {
	
	private TextView			titleText;
	
	private View				backButton;
	
	private TextFont			helpIcon;
	
	private RefreshListView		giftList;
	
	private View				headerView;
	
	private TextView			amountText;
	
	private TextView			todayAmountText;
	
	private TextView			exchangeHistoryText;
	
	/**
	 * Last account response that came back with errcode 0. It stays null until then, which is why
	 * the click handlers test it before reading the balance or today's delta.
	 */
	private MyPointBean			pointBean;
	
	private TextView			backText;
	
	/**
	 * Backing list shared with giftAdapter. updateProducts replaces its contents in place rather
	 * than swapping the reference, so the adapter keeps seeing the same list.
	 */
	private List<ProductInfo>	products	= new ArrayList<ProductInfo>();
	
	private RewardProductAdapter	giftAdapter;
	
	/**
	 * One callback serves the account, product and exchange requests; its methods switch on the
	 * resource id that each request was posted with.
	 */
	private HttpCallback		requestCallback	= new RewardCallback();
	
	/**
	 * Created on the first exchange tap and reused afterwards. Its message and listener are
	 * overwritten on each tap, so it always refers to the product tapped last.
	 */
	private ConfirmDialog		exchangeDialog;
	
	private View				helpLayout;
	
	@Override
	protected void loadLayout() {
		setContentView( R.layout.activity_beiliao_point );
	}
	
	@Override
	protected void findViewById() {
		titleText = (TextView)this.findViewById( R.id.title_bar_center_text );
		titleText.setText( R.string.userhome_point );
		
		backButton = this.findViewById( R.id.navi_bar_leftbtn );
		backButton.setVisibility( View.VISIBLE );
		backText = (TextView)this.findViewById( R.id.text_back );
		
		giftList = (RefreshListView)this.findViewById( R.id.lv_gift );
		
		// Inflated with no parent because setupList attaches it through addHeaderView; until then
		// its child views can only be found through headerView, not the activity.
		headerView = getLayoutInflater().inflate( R.layout.activity_beiliao_point_headview, null );
		
		amountText = (TextView)headerView.findViewById( R.id.tv_beimiao_amount );
		todayAmountText = (TextView)headerView.findViewById( R.id.tv_beimiao_amount_add );
		helpIcon = (TextFont)headerView.findViewById( R.id.tv_icon_help );
		helpLayout = headerView.findViewById( R.id.rel_icon_help );
		
		exchangeHistoryText = (TextView)headerView.findViewById( R.id.tv_exchange_history );
	}
	
	@Override
	protected void setListener() {
		backButton.setOnClickListener( this );
		
		amountText.setOnClickListener( this );
		todayAmountText.setOnClickListener( this );
		exchangeHistoryText.setOnClickListener( this );
		
		helpLayout.setOnClickListener( this );
	}
	
	@Override
	protected void processBiz() {
		// The back label is replaced unless the extra "from" equals "freecall"; calling equals on
		// the literal means a missing extra also takes the replacement.
		if ( !"freecall".equals( getIntent().getStringExtra( "from" ) ) ) {
			backText.setText( R.string.classguide4 );
		}
		
		// setupList must run before the loads, because updateProducts calls notifyDataSetChanged
		// on the giftAdapter that setupList creates.
		setupList();
		loadAccount();
		loadProducts();
	}
	
	@Override
	protected void onDestroy() {
		// Bitmaps held by the header's top view are released before the base class tears the
		// activity down.
		BitmapUtil.recycleView( headerView.findViewById( R.id.ly_top ) );
		super.onDestroy();
	}
	
	private void setupList() {
		// Passing false makes the header itself unselectable as a list row; its child views get
		// their own click listeners in setListener.
		giftList.addHeaderView( headerView, null, false );
		giftList.setPullRefreshEnable( false );
		giftList.setPullLoadEnable( false );
		// The activity is passed as the click listener, so the adapter's exchange buttons arrive
		// in onClick under tv_exchange, with the row's ProductInfo stored as the view tag under
		// that same id.
		giftAdapter = new RewardProductAdapter( this, products, this );
		giftList.setAdapter( giftAdapter );
	}
	
	@Override
	public void refresh( Object... param ) {
	}
	
	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
			case R.id.rel_icon_help:
			case R.id.tv_icon_help:
				// 跳转到H5积分说明页面
				ViewUtils.openWebPage( this, AppUtils2.getConfig( this, "about_member_point_url" ), false, false, null, false,
					false );
				ActionTracker.getInstance()
					.trackPointPage( this, 1 );
				UmengUtils.onEvent( this, getString( R.string.event_mybeimiao_about_beimiao ) );
				break;
			
			case R.id.tv_beimiao_amount:
				// 跳转到日志列表
				Intent intent = new Intent( this, BeiliaoPointDetailAct.class );
				// showType 0 opens the detail screen in log mode. The balance is passed along so
				// that screen can show it without a request; if no account has loaded yet the
				// extra is left out and the detail screen reads its default of 0.
				intent.putExtra( "showType", 0 );
				if ( pointBean != null && pointBean.account != null ) {
					intent.putExtra( "reward", pointBean.account.reward );
				}
				IntentUtils.startActivity( this, intent );
				ActionTracker.getInstance()
					.trackPointPage( this, 0 );
				UmengUtils.onEvent( this, getString( R.string.event_mybeimiao_logs ) );
				break;
			
			case R.id.tv_beimiao_amount_add:
				// 跳转到任务列表
				Intent intent2 = new Intent( this, BeiliaoPointDetailAct.class );
				// showType 1 opens the detail screen in task mode, carrying today's delta for its
				// header text.
				intent2.putExtra( "showType", 1 );
				if ( pointBean != null ) {
					intent2.putExtra( "todayDelta", pointBean.todayDelta );
				}
				IntentUtils.startActivity( this, intent2 );
				ActionTracker.getInstance()
					.trackPointPage( this, 2 );
				UmengUtils.onEvent( this, this.getString( R.string.event_mybeimiao_task ) );
				break;
			
			case R.id.tv_exchange_history:
				//兑换记录
				Intent exchangeIntent = new Intent( this, ExchangeHistoryActivity.class );
				IntentUtils.startActivity( this, exchangeIntent );
				ActionTracker.getInstance()
					.trackPointPage( this, 3 );
				UmengUtils.onEvent( this, getString( R.string.event_mybeimiao_gift_exchange_history ) );
				
				break;
			
			case R.id.tv_exchange:
				// 弹出确认对话框，点确定后兑换并刷新积分
				final ProductInfo bean = (ProductInfo)v.getTag( R.id.tv_exchange );
				LogUtil.debug( (Object)( "tv_exchange->bean=" + bean ) );
				if ( pointBean != null ) {
					// The check uses the cached balance. For example, with reward 50 and cost 80 a
					// toast is shown and no dialog opens. If the account has not loaded yet, the
					// tap does nothing at all.
					if ( pointBean.account.reward < bean.cost ) {
						ToastUtils.showText( this, getString( R.string.beiliao_point_can_not_exchange ) );
						break;
					}
					if ( exchangeDialog == null ) {
						exchangeDialog = new ConfirmDialog();
					}
					exchangeDialog.message = this.getResources()
						.getString( R.string.beiliao_point_exchange_tip, bean.cost, bean.name );
					// A fresh listener is set on each tap so it captures this row's bean; position
					// 1 triggers the exchange, and any other position does nothing here.
					exchangeDialog.listener = new DialogClickListener() {
						
						@Override
						public void onClick( View dialog, int position ) {
							switch ( position ) {
								case 1:
									exchangeProduct( bean.productId );
									break;
							}
						}
					};
					showDialogConfirm( exchangeDialog );
				}
				break;
			case R.id.navi_bar_leftbtn:
				this.finish();
				break;
		}
	}
	
	private void exchangeProduct( int productId ) {
		RequestParams params = new RequestParams();
		// Caching is off for the exchange, while the account and product loads allow cached
		// responses.
		params.setUseCache( false );
		params.setLoadingContext( this, false );
		params.setErrorContext( this, false );
		params.put( "productId", productId );
		RequestManager.getInstance()
			.post( R.string.teacher_reward_exchange, params, requestCallback );
	}
	
	private void loadAccount() {
		RequestParams params = new RequestParams();
		params.setUseCache( true );
		params.setLoadingContext( this, false );
		params.setErrorContext( this, false );
		RequestManager.getInstance()
			.post( R.string.teacher_reward_account, params, requestCallback );
	}
	
	private void loadProducts() {
		RequestParams params = new RequestParams();
		params.setUseCache( true );
		params.setLoadingContext( this, false );
		params.setErrorContext( this, false );
		RequestManager.getInstance()
			.post( R.string.teacher_reward_products, params, requestCallback );
	}
	
	private void reloadAccount() {
		loadAccount();
	}
	
	private void updateAccount( MyPointBean pointBean ) {
		if ( pointBean != null ) {
			this.pointBean = pointBean;
			// The empty-string concatenation turns the number into text; an int passed straight to
			// setText would be taken as a string resource id.
			amountText.setText( "" + pointBean.account.reward );
			String str = getResources().getString( R.string.beiliao_point_text4, pointBean.todayDelta );
			todayAmountText.setText( str );
		}
	}
	
	private void updateProducts( RewardProductBean productBeans ) {
		// A missing or null product list leaves the previous items in place, but the adapter is
		// notified either way.
		if ( products != null && productBeans != null && productBeans.products != null ) {
			products.clear();
			products.addAll( productBeans.products );
		}
		giftAdapter.notifyDataSetChanged();
	}
	
	private class RewardCallback extends HttpCallback {
		
		@Override
		public void onFailure( int resId, Throwable error ) {
			switch ( resId ) {
				case R.string.teacher_reward_exchange:
					ToastUtils.showTextRes( BeiliaoPointActivity.this, R.string.beiliao_point_exchange_fail );
					break;
			}
		}
		
		@Override
		public void onSuccess( int resId, String resultStr ) {
			switch ( resId ) {
				case R.string.teacher_reward_account: {
					MyPointBean pointBean = JsonUtils.fromJson( resultStr, MyPointBean.class );
					// errCode starts at -1, so a response that does not parse is sent to
					// HttpErrorHandler as -1 with a null message. The other two branches below
					// follow the same pattern.
					int errCode = -1;
					String errStr = null;
					if ( pointBean != null ) {
						errCode = pointBean.errcode;
					}
					if ( pointBean != null ) {
						errStr = pointBean.errmsg;
					}
					if ( errCode == 0 ) {
						updateAccount( pointBean );
					} else {
						HttpErrorHandler.handle( BeiliaoPointActivity.this, errCode, errStr );
					}
				}
					break;
				case R.string.teacher_reward_products: {
					RewardProductBean productBeans = JsonUtils.fromJson( resultStr, RewardProductBean.class );
					int errCode = -1;
					String errStr = null;
					if ( productBeans != null ) {
						errCode = productBeans.errcode;
					}
					if ( productBeans != null ) {
						errStr = productBeans.errmsg;
					}
					if ( errCode == 0 ) {
						updateProducts( productBeans );
					} else {
						HttpErrorHandler.handle( BeiliaoPointActivity.this, errCode, errStr );
					}
				}
					break;
				case R.string.teacher_reward_exchange: {
					BaseBean bean = JsonUtils.fromJson( resultStr, BaseBean.class );
					int errCode = -1;
					String errStr = null;
					if ( bean != null ) {
						errCode = bean.errcode;
					}
					if ( bean != null ) {
						errStr = bean.errmsg;
					}
					if ( errCode == 0 ) {
						ToastUtils.showTextRes( BeiliaoPointActivity.this, R.string.beiliao_point_exchange_success );
						// Only the balance is reloaded after a successful exchange; the product
						// list is left as it is.
						reloadAccount();
					} else {
						HttpErrorHandler.handle( BeiliaoPointActivity.this, errCode, errStr );
					}
				}
					break;
			}
		}
		
	}
	
}
