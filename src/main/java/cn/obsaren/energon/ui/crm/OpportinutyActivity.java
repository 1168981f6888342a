/*
 * Shows opportunity records read from the local database as a paged, pull-to-refresh list and
 * opens one for editing when tapped. afterViewInit builds the adapter over `records`, registers a
 * broadcast receiver and starts the first load. Every load sets `page` and then calls startThread
 * with GET_CHANCE_INFO_FROM_LOCAL. run reads that page into `fetchedRecords` and returns a marker
 * string, and handleAction then replaces or extends `records` on that marker. The header buttons
 * open the add screen, the search screen, and two lazily built popups, one for filtering and one
 * for searching.
 */
package cn.obsaren.energon.ui.crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.OpportunityAdapter;
import cn.obsaren.energon.adapter.OptionFilterAdapter;
import cn.obsaren.energon.adapter.MultiSelectFilterAdapter;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.crm.CrmChanceRecord;
import cn.obsaren.energon.ui.base.Swip2BaseActivity;
import cn.obsaren.energon.ui.common.SearchActivity;
import cn.obsaren.energon.widget.chat.MyListView;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.util.core.compatible.ArrayDeque;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class OpportinutyActivity extends Swip2BaseActivity implements
		OnClickListener, NetTask {
	@Override
	protected boolean isNotCheckNetwork() {
		return true;
	}
	@ViewInject(R.id.head_left_btn)
	private ImageView lftBtn;
	@ViewInject(R.id.head_search_btn)
	private FrameLayout headSearchBtn;
	@ViewInject(R.id.head_search_text)
	private TextView headSearchText;
	@ViewInject(R.id.head_right_btn)
	private ImageView rightBtn;
	@ViewInject(R.id.opportinuty_filter_type)
	private TextView typeTv;
	@ViewInject(R.id.opportinuty_filter_num)
	private TextView filterTv;
	@ViewInject(R.id.opportinuty_search)
	private ImageView searchImg;
	@ViewInject(R.id.opportinuty_listview)
	private PullToRefreshListView listView;
	@ViewInject(R.id.line_network_state)
	protected LinearLayout networkStateLay;
	@ViewInject(R.id.tv_error_msg)
	protected TextView networkErrorMsgTv;
	@ViewInject(R.id.btn_refresh)
	protected Button refreshBtn;
	private OpportunityAdapter adapter;
	private PopupWindow filterPop;
	private PopupWindow searchPop;
	/**
	 * handleAction clears and appends to this same list and then notifies the adapter built from
	 * it in afterViewInit, so item positions in the list follow its order.
	 */
	private List<CrmChanceRecord> dbRecords;
	private List<CrmChanceRecord> records = new ArrayList<CrmChanceRecord>();
	/**
	 * Zero-based page passed to findPageOrdered. Pull-down, the refresh button and the broadcast
	 * reset it to 0, and pull-up adds one. run and handleAction both read it, so a load sees
	 * whatever value was set last.
	 */
	private int page = 0;
	/**
	 * Task flag that run switches on; handleAction matches the string run returns rather than this
	 * value.
	 */
	private final static int GET_CHANCE_INFO_FROM_LOCAL = 0;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_opportinuty;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in afterViewInit.
		unregisterReceiver(refreshRecevier);
	}
	@Override
	protected void initView() {
		super.initView();
		lftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		headSearchBtn.setOnClickListener(this);
		typeTv.setOnClickListener(this);
		filterTv.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);

		headSearchText.setText("搜索机会");
		listView.setEmptyView(findViewById(R.id.emptyView));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the row's adapter item id as the index into records, so the adapter's ids
				// must line up with positions in that list.
				int key =(int) parent.getItemIdAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("opportinuty", records.get(key).toDetailOpp());
				bundle.putBoolean("isEdit", true);
				UiHelper.startActivityWithBundle(mActivity,
						AddOpportinutyActivity.class, bundle);
			}

		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Starting over at page 0 makes handleAction clear the list before adding the
				// fresh rows.
				page = 0;
				startThread(OpportinutyActivity.this,GET_CHANCE_INFO_FROM_LOCAL,false,true);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Advancing the page makes handleAction append the next 50 rows instead of
				// replacing the list.
				page++;
				startThread(OpportinutyActivity.this,GET_CHANCE_INFO_FROM_LOCAL,false,true);
			}

		});

	}

	@Override
	protected void afterViewInit() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talvevo.opportinuty.refresh");
		// Any broadcast with this action reloads the list from page 0 through refreshRecevier for
		// as long as the activity lives.
		registerReceiver(refreshRecevier, filter);
		adapter = new OpportunityAdapter(this,records);
		listView.setAdapter(adapter);
		// The initial load runs at page 0, the field's starting value.
		startThread(this, GET_CHANCE_INFO_FROM_LOCAL, true, true);
	}

	@Override
	public void onClick(View v)  {
		switch (v.getId()) {
		case R.id.head_left_btn:
			terminate(v);
			break;
		case R.id.head_right_btn:
			UiHelper.startActivity(mActivity,AddOpportinutyActivity.class);
			break;
		case R.id.head_search_btn:
			//在搜索框出用户点击 要跳转到搜索页面
			Bundle map = new Bundle();
			map.putInt("searchType", 3);
			UiHelper.startActivityWithBundle(this, SearchActivity.class, map);
				break;
		case R.id.opportinuty_filter_type:
			//用户点击要筛选机会已什么筛选 
			if(filterPop == null){
				View view = View.inflate(this, R.layout.popup_customer_condition_filter, null);
				MyListView listViewLeft = (MyListView) view.findViewById(R.id.popup_customer_first);
				MyListView listViewRight = (MyListView) view.findViewById(R.id.popup_customer_second);
				view.findViewById(R.id.customer_clear).setOnClickListener(this);
				view.findViewById(R.id.customer_confirm).setOnClickListener(this);
				listViewLeft.setAdapter(new OptionFilterAdapter(mActivity));
				listViewRight.setAdapter(new MultiSelectFilterAdapter(mActivity));
                filterPop = new PopupWindow(view,(int) DensityUtil2.getScreenWidth(this),LayoutParams.WRAP_CONTENT);
				// On Android a PopupWindow needs a background drawable for setOutsideTouchable to
				// close it on an outside touch. Focusable lets it take key input.
				filterPop.setBackgroundDrawable(new ColorDrawable());
                filterPop.setOutsideTouchable(true);
                filterPop.setFocusable(true);
			}
			
			filterPop.showAsDropDown(typeTv);
			break;	
		case R.id.opportinuty_search:
			if(searchPop == null){
				View view = View.inflate(this, R.layout.popup_search_customer, null);
				 searchPop = new PopupWindow(view, (int) DensityUtil2.getScreenWidth(this), LayoutParams.WRAP_CONTENT);
                 searchPop.setBackgroundDrawable(new ColorDrawable());
                 searchPop.setOutsideTouchable(true);
                 searchPop.setFocusable(true);
                 // These fields come from the popup's own view, not the activity layout, so they
                 // are only set after the search popup has been opened once.
                 searchEt = (EditText) view.findViewById(R.id.chat_search_et);
                 searchNoticeTv = (TextView) view.findViewById(R.id.chat_search_notice);
                 searchIconIv = (ImageView) view.findViewById(R.id.chat_search_icon);
                 searchCancelTv = (TextView) view.findViewById(R.id.search_customer_cancel);
                 searchEt.setOnFocusChangeListener(searchFocusChange);
                 searchCancelTv.setOnClickListener(this);
                 view.findViewById(R.id.search_customer_blank).setOnClickListener(this);
			}
			searchPop.showAsDropDown(searchImg);
			break;
		case R.id.btn_refresh:
			// The retry button shown with the network error bar reloads from the first page.
			page = 0;
			startThread(this,GET_CHANCE_INFO_FROM_LOCAL,true,true);
			break;
		case R.id.search_customer_cancel:
		case R.id.search_customer_blank:
			// The cancel and blank ids live only in the search popup, so searchEt and searchPop
			// are already set when these cases run. The keyboard is hidden before the popup is
			// dismissed.
			UiHelper.hideKeyboard(searchEt);
			searchPop.dismiss();
			break;
		default:
			break;
		}
	}
	@ViewInject(R.id.chat_search_et)
	private EditText searchEt;
	@ViewInject(R.id.chat_search_notice)
	private TextView searchNoticeTv;
	@ViewInject(R.id.chat_search_icon)
    private ImageView searchIconIv;
	@ViewInject(R.id.search_customer_cancel)
	private TextView searchCancelTv;
	private List<CrmChanceRecord> fetchedRecords;
	

	private android.view.View.OnFocusChangeListener searchFocusChange = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				searchIconIv.setVisibility(View.VISIBLE);
				searchNoticeTv.setVisibility(View.GONE);
			} else {
				searchIconIv.setVisibility(View.GONE);
				searchNoticeTv.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public String run(int what)  {
		String result = null;
		switch (what) {
		case GET_CHANCE_INFO_FROM_LOCAL:
		// Reads page `page` with 50 rows per page, ordered on CreateTime, and keeps the result in
		// a field for handleAction. The returned marker is how handleAction tells this result
		// apart from the network error strings.
		fetchedRecords = EnergonDao.getInstance().findPageOrdered(CrmChanceRecord.class,page,50,"CreateTime",true);
			result = "get_chanceList_from_local";
			break;
		}
		return result;
	}

	@Override
	public void handleAction(Message msg)  {
		// Ends the pull indicator for every result, including errors, so the list never stays
		// stuck refreshing.
		listView.onRefreshComplete();
		String data = (String) msg.obj;

		if (data.contains("netWorkIsNotAvailable")) {
			networkStateLay.setVisibility(View.VISIBLE);
			return;
		}
		if (data.startsWith("statusCode_")) {
			// Takes everything after the first underscore. For example "statusCode_500" becomes
			// "500" and is shown as "error:500".
			String errorCode = data.substring(data.indexOf("_") + 1);
			String errorMsg = String.format("%s%s", "error:", errorCode);
			networkErrorMsgTv.setText(errorMsg);
			networkStateLay.setVisibility(View.VISIBLE);
			return;
		}
		if ("get_chanceList_from_local".equals(data)) {
				// Page 0 replaces the list; any later page is appended to what is already shown.
				if(page == 0){
					records.clear();
				}
				// A null fetch adds nothing, and the adapter is still notified.
				records.addAll(fetchedRecords != null ? fetchedRecords : new ArrayDeque());
				adapter.notifyDataSetChanged();
		}
	}

	private BroadcastReceiver refreshRecevier = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The action is checked again here even though the filter registers only this one.
			if ("com.talvevo.opportinuty.refresh".equals(arg1.getAction())) {
				page = 0;
				startThread(OpportinutyActivity.this, GET_CHANCE_INFO_FROM_LOCAL,false,true);
			}
		}
	};
}
