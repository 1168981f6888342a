/*
 * Shows the customer records stored on the device as a name-sorted list grouped under index
 * letters, with a side bar for jumping between letters, and lets the user narrow the list by the
 * values of one category or switch to a flat list ordered by update or create time. Every piece of
 * work goes through startThread with an action code. run computes a string for that code, and
 * handleAction branches first on that string and then on msg.what. Action 1 loads local records, 3
 * and 5 fetch option and phase lists from the server, 0 picks one category's options, 2 queries
 * the database with the chosen values, and 4 loads time-ordered records. The actions share state
 * through the fields below: filtering works only after action 3 has filled serverOptions, and
 * phase filtering only after action 5 has filled phaseOptions.
 */
package cn.obsaren.energon.ui.crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.CustomerListAdapter;
import cn.obsaren.energon.adapter.CustomerRecordAdapter;
import cn.obsaren.energon.adapter.MultiSelectFilterAdapter;
import cn.obsaren.energon.adapter.OptionFilterAdapter;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.helper.PinyinUtil;
import cn.obsaren.energon.model.CustomerPhase;
import cn.obsaren.energon.model.Option;
import cn.obsaren.energon.model.crm.CrmCustomer;
import cn.obsaren.energon.model.crm.CrmCustomerRecord;
import cn.obsaren.energon.ui.base.Swip2BaseActivity;
import cn.obsaren.energon.ui.common.SearchActivity;
import cn.obsaren.energon.widget.chat.MyListView;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.addressbook.RightSideBar;
import com.talvevo.lib.widget.addressbook.StickyListHeadersListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.core.compatible.ArrayDeque;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.qcloud.suixinbo.utils.NetUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户首页
 * 
 * 公司规模->CrmCustomerScale->ScaleIndex 
 * 客户行业->CrmCustomerIndustry->IndustryIndex
 * 客户类型->CrmCustomerType->CustomerTypeIndex
 * 客户分类->CrmCustomerClass->CustomerClassIndex
 * 客户阶段->CrmCustomerPhase->CustomerPhaseIndex
 */
public class CustomerActivity extends Swip2BaseActivity implements
		View.OnClickListener, NetTask {

	@ViewInject(R.id.head_left_btn)
	private ImageView headLeftBtn;
	@ViewInject(R.id.head_search_btn)
	private FrameLayout headSearchBtn;
	@ViewInject(R.id.head_search_text)
	private TextView searchText;
	@ViewInject(R.id.head_right_btn)
	private ImageView rightButton;
	@ViewInject(R.id.customer_filter_type)
	private TextView filterTypeText;
	@ViewInject(R.id.customer_filter_num)
	private TextView filterNumText;
	@ViewInject(R.id.customer_listview)
	private StickyListHeadersListView customerListView;
	@ViewInject(R.id.customer_listview_by_sort)
	private ListView customerSortListView;
	@ViewInject(R.id.right_sidebar)
	private RightSideBar sideBar;
	@ViewInject(R.id.btn_clearFilterItems)
	private Button clearFilterButton;
	private PopupWindow filterPopup;
	private View filterView;
	private PopupWindow sortPopup;
	private View sortView;
	private ImageView sortByUpdateIcon;
	private ImageView sortByCreateIcon;
	private ImageView sortByNameIcon;
	/**
	 * Action 1 replaces this list, and action 2 refills it in place. Grouped-list clicks index
	 * into it by item id, so its order must match the adapter's.
	 */
	private List<CrmCustomerRecord> customers = new ArrayList<CrmCustomerRecord>(); // 客户列表
	/**
	 * Filled once by initCustomerFilterOptions. Its order is the order of the first-level filter
	 * list, and entry 0 is the category chosen when the filter popup first opens.
	 */
	private List<Option> categoryOptions = new ArrayList<Option>(); // 顶层分类，如公司规模、行业
	/**
	 * Holds every option that action 3 returned, across all categories. Action 0 keeps those whose
	 * option name matches currentFilterName, ignoring case. It stays empty until action 3
	 * succeeds, so the second-level list is empty offline.
	 */
	private List<Option> serverOptions = new ArrayList<Option>(); // 服务器返回的option
	/**
	 * An option name such as CrmCustomerScale. run case 2 maps it to a database column, for
	 * example CrmCustomerScale to ScaleIndex.
	 */
	private String currentFilterName = ""; // 当前选中的过滤条件
	private CustomerListAdapter customerAdapter;
	private MyListView secondLevelList;
	private MultiSelectFilterAdapter optionAdapter;
	private OptionFilterAdapter firstLevelAdapter;
	/**
	 * Comma-joined selected values from the second-level adapter. Null means no condition, and
	 * every record is loaded.
	 */
	private String filterConditions;
	private List<CrmCustomerRecord> filteredCustomers;
	private List<Option> filteredOptions; // 二级List
	private List<Option> phaseOptions; // 阶段三级List
	/**
	 * Action 4 orders by LastUpdateTime only for 0, and by CreateTime for any other value.
	 */
	private int sortMode = 2; // 0/1/2 -> 更新，创建，首字母排序
	private List<CrmCustomerRecord> sortedRecords;
	private CustomerRecordAdapter customerSortAdapter;
	/**
	 * The adapter built in bindSortedCustomers keeps this same list object, so the list is cleared
	 * and refilled in place rather than replaced.
	 */
	private ArrayList<CrmCustomerRecord> sortedCustomers = new ArrayList<CrmCustomerRecord>();

	/**
	 * Maps a touched side-bar letter to the first list position of that section and scrolls there.
	 * A letter with no entry in the map is ignored.
	 */
	private final class SideBarLetterListener implements
			RightSideBar.OnLetterTouchListener {
		private HashMap<String, Integer> letterPositions;

		public SideBarLetterListener(HashMap<String, Integer> letters) {
			this.letterPositions = letters;
		}

		@Override
		public void onLetterTouch(String letter, int height) {
			if (letterPositions.get(letter) != null) {
				customerListView.setSelection(letterPositions.get(letter));
			}
		}

		@Override
		public void onTouchUp() {
		}
	}

	/**
	 * Raw Comparator that casts both arguments to CrmCustomer and orders them by name with a
	 * Chinese-locale Collator. If the comparison throws, the pair counts as equal, so sorting goes
	 * on instead of failing.
	 */
	public class SectionNameComparator implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2) {
			return compareByName((CrmCustomer) obj1, (CrmCustomer) obj2);
		}

		public int compareByName(CrmCustomer customerEntity,
				CrmCustomer crmCustomerEntity) {
			int compareValue = 0;
			try {
				compareValue = Collator.getInstance(Locale.CHINESE).compare(
						customerEntity.getName(), crmCustomerEntity.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return compareValue;
		}
	}

	@Override
	protected boolean isNotCheckNetwork() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_customer;
	}

	/**
	 * Appends the five top-level categories. Calling this more than once would add duplicates, so
	 * it is called only from afterViewInit.
	 */
	private void initCustomerFilterOptions() {
		Option scaleOption = new Option();
		scaleOption.setName("公司规模");
		scaleOption.setOptionName("CrmCustomerScale");
		categoryOptions.add(scaleOption);

		Option industryOption = new Option();
		industryOption.setName("客户行业");
		industryOption.setOptionName("CrmCustomerIndustry");
		categoryOptions.add(industryOption);

		Option typeOption = new Option();
		typeOption.setName("客户类型");
		typeOption.setOptionName("CrmCustomerType");
		categoryOptions.add(typeOption);

		Option classOption = new Option();
		classOption.setName("客户分类");
		classOption.setOptionName("CrmCustomerClass");
		categoryOptions.add(classOption);

		Option phaseOption = new Option();
		phaseOption.setName("客户阶段");
		phaseOption.setOptionName("CrmCustomerPhase");
		categoryOptions.add(phaseOption);
	}

	/**
	 * On the refresh action it reloads records from the local database through action 1, which
	 * rebuilds the grouped list.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.talvevo.customer.refresh".equals(intent.getAction())) {
				startThread(CustomerActivity.this, 1, false, true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in afterViewInit.
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void initView() {
		headLeftBtn.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		headSearchBtn.setOnClickListener(this);
		filterTypeText.setOnClickListener(this);
		filterNumText.setOnClickListener(this);
		clearFilterButton.setOnClickListener(this);
		searchText.setText("搜索客户");

		filterView = View.inflate(this,
				R.layout.popup_customer_condition_filter, null);
		// The sort popup is inflated here, not lazily, because updateSortIcons needs its three
		// icons before the popup is ever shown.
		sortView = View.inflate(this, R.layout.popup_customer_sort, null);
		sortByUpdateIcon = (ImageView) sortView.findViewById(R.id.iv_sort1);
		sortByCreateIcon = (ImageView) sortView.findViewById(R.id.iv_sort2);
		sortByNameIcon = (ImageView) sortView.findViewById(R.id.iv_sort3);
		View emptyView = findViewById(R.id.emptyView);
		// Both lists share one empty view, so whichever list is visible shows the same placeholder
		// when it has no rows.
		customerListView.setEmptyView(emptyView);
		customerSortListView.setEmptyView(emptyView);
		updateSortIcons();
		customerListView.setDividerHeight(0);

		// setLayerType exists only from API 11.
		if (Build.VERSION.SDK_INT > 11) {
			customerListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速
		}

		customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's item id, not the raw position, indexes customers. This works only
				// while the adapter's ids equal positions in that list; the header rows of the
				// sticky list are the likely reason for this indirection.
				int selectedItemId = (int) parent.getItemIdAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putString("customerId",
						customers.get(selectedItemId).getId());
				UiHelper.startActivityWithBundle(mActivity,
						DetailCustomerActivity.class, bundle);
			}
		});

		customerSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same id-to-index rule as the grouped list, applied to sortedCustomers.
				int selectedItemId = (int) parent.getItemIdAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putString("customerId",
						sortedCustomers.get(selectedItemId).getId());
				UiHelper.startActivityWithBundle(mActivity,
						DetailCustomerActivity.class, bundle);
			}
		});
	}

	/**
	 * The receiver is registered here and unregistered in onDestroy. The categories must exist
	 * before the filter popup reads them. Without a network, actions 3 and 5 are skipped, which
	 * leaves serverOptions empty and phaseOptions null.
	 */
	@Override
	protected void afterViewInit() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talvevo.customer.refresh");
		registerReceiver(refreshReceiver, intentFilter);

		initCustomerFilterOptions();
		startThread(this, 1, true, true); // load customers from local db
		if (NetUtils.isNetworkAvailable(this)) {
			startThread(this, 3, true, true); // get options from server
			startThread(this, 5, false); // get customer phase list from server
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_btn:
			terminate(v);
			break;
		// The head button and the popup's personal entry both open the add screen with customer
		// type index 0. The company entry below uses index 1.
		case R.id.popup_add_personnal_customer:
		case R.id.head_right_btn:
			Bundle bundle = new Bundle();
			Option typeOption = new Option();
			typeOption.setIndexValue(0);
			typeOption.setName("个人客户");
			bundle.putSerializable("CustomerType", typeOption);
			bundle.putBoolean("isAdd", true);
			UiHelper.startActivityWithBundle(mActivity,
					AddCustomerActivity.class, bundle);
			break;
		case R.id.popup_add_company_customer:
			Bundle bundle2 = new Bundle();
			Option typeOption2 = new Option();
			typeOption2.setIndexValue(1);
			typeOption2.setName("企业客户");
			bundle2.putSerializable("CustomerType", typeOption2);
			bundle2.putBoolean("isAdd", true);
			UiHelper.startActivityWithBundle(mActivity,
					AddCustomerActivity.class, bundle2);
			break;
		// The filter popup and its lists are built on first open only. Later opens reuse them and
		// keep the previous selection.
		case R.id.customer_filter_type:
			if (filterPopup == null) {
				MyListView firstLevelList = (MyListView) filterView
						.findViewById(R.id.popup_customer_first);
				secondLevelList = (MyListView) filterView
						.findViewById(R.id.popup_customer_second);
				filterView.findViewById(R.id.customer_clear).setOnClickListener(this);
				filterView.findViewById(R.id.customer_confirm)
						.setOnClickListener(this);
				firstLevelAdapter = new OptionFilterAdapter(mActivity, categoryOptions);
				firstLevelList.setAdapter(firstLevelAdapter);
				filterPopup = new PopupWindow(filterView,
						(int) DensityUtil2.getScreenWidth(this), WindowManager.LayoutParams.WRAP_CONTENT);
				filterPopup.setBackgroundDrawable(new ColorDrawable());
				filterPopup.setOutsideTouchable(true);
				filterPopup.setFocusable(true);

				firstLevelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						currentFilterName = categoryOptions.get(position).getOptionName();
						firstLevelAdapter.setSelectedIndex(position);
						firstLevelAdapter.notifyDataSetChanged();
						// Phases are not among the categories action 3 requests, so the phase list
						// comes from phaseOptions filled by action 5 instead of through action 0.
						if (currentFilterName.equals("CrmCustomerPhase")) { // 客户阶段的三级List
							optionAdapter = new MultiSelectFilterAdapter(
									mActivity, phaseOptions);
							secondLevelList.setAdapter(optionAdapter);
							optionAdapter.notifyDataSetChanged();
						} else {
							startThread(CustomerActivity.this, 0, false, true);
						}
					}
				});

				// Selects the first category by default and loads its options into the
				// second-level list through action 0.
				currentFilterName = categoryOptions.get(0).getOptionName(); // 默认选中第一个
				startThread(this, 0, false, true); // get options for category,
													// and set into filterList
			}
			filterPopup.showAsDropDown(filterTypeText);
			break;
		// Clears the selection and reads it back as the condition, so action 2 loads every record.
		// If no second-level adapter exists yet, the previous filterConditions is reused.
		case R.id.btn_clearFilterItems:
			if (optionAdapter != null) { // clear selected item first and show
				optionAdapter.clearSelection();
				optionAdapter.notifyDataSetChanged();
				filterConditions = optionAdapter.getSelectedValues();
			}
			startThread(this, 2, true, true);
			break;
		case R.id.customer_filter_num:
			// Built once. The two time options reload through action 4. The name option only
			// brings back the grouped list, with no reload.
			if (sortPopup == null) {
				(sortView.findViewById(R.id.rel_update_time)).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										sortMode = 0;
										updateSortIcons();
										filterNumText
												.setText(getString(R.string.update_time));
										dismissSortPopup();
										startThread(CustomerActivity.this,
												4, true, true);
									}
								});
				(sortView.findViewById(R.id.rel_create_time)).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										sortMode = 1;
										filterNumText
												.setText(getString(R.string.create_time));
										updateSortIcons();
										dismissSortPopup();
										startThread(CustomerActivity.this,
												4, true, true);
									}
								});
				sortView.findViewById(R.id.rel_customer_name).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										sortMode = 2;
										filterNumText.setText("客户名称");
										updateSortIcons();
										dismissSortPopup();
										customerListView
												.setVisibility(View.VISIBLE);
										customerSortListView
												.setVisibility(View.GONE);
									}
								});

				sortPopup = new PopupWindow(sortView, (int) DensityUtil2.getScreenWidth(this),
						WindowManager.LayoutParams.WRAP_CONTENT);
				sortPopup.setBackgroundDrawable(new ColorDrawable());
				sortPopup.setOutsideTouchable(true);
				sortPopup.setFocusable(true);
			} else {
				updateSortIcons();
			}
			sortPopup.showAsDropDown(filterNumText);
			break;
		case R.id.head_search_btn:
			Bundle bundle1 = new Bundle();
			bundle1.putInt("searchType", 2);
			UiHelper.startActivityWithBundle(this, SearchActivity.class,
					bundle1);
			break;
		// Only clears the checks in the popup. The list changes only when confirm starts action 2.
		case R.id.customer_clear:
			optionAdapter.clearSelection();
			optionAdapter.notifyDataSetChanged();
			break;
		// Collects the checked values as a comma-joined string and reloads through action 2 with
		// currentFilterName's column.
		case R.id.customer_confirm:
			filterConditions = optionAdapter.getSelectedValues();
			if (filterPopup != null && filterPopup.isShowing()) { // dismiss filter pupup
				filterPopup.dismiss();
			}
			startThread(this, 2, true, true); // reload customers for condition
			break;
		default:
			break;
		}
	}

	private void dismissSortPopup() {
		if (sortPopup != null && sortPopup.isShowing()) {
			sortPopup.dismiss();
		}
	}

	/**
	 * Hides all three icons, then shows the one for the current sortMode, so exactly one is
	 * visible for modes 0 to 2.
	 */
	private void updateSortIcons() {
		sortByUpdateIcon.setVisibility(View.GONE);
		sortByCreateIcon.setVisibility(View.GONE);
		sortByNameIcon.setVisibility(View.GONE);
		if (sortMode == 0) {
			sortByUpdateIcon.setVisibility(View.VISIBLE);
		} else if (sortMode == 1) {
			sortByCreateIcon.setVisibility(View.VISIBLE);
		} else if (sortMode == 2) {
			sortByNameIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns either a JSON response or one of three fixed strings. handleAction treats the fixed
	 * strings as local results and parses everything else as an ApiResponse.
	 */
	@Override
	public String run(int actionType) {
		String result = null;
		switch (actionType) {
		case 0:
			List<Option> options = new ArrayList<Option>();
			for (int i = 0; i < serverOptions.size(); i++) {
				Option option = serverOptions.get(i);
				String optionName = option.getOptionName();
				if (optionName.toLowerCase().equals(currentFilterName.toLowerCase())) {
					options.add(option);
				}
			}
			filteredOptions = options;
			// No request is made here. This fixed success JSON exists so that handleAction's
			// ApiResponse check passes and its case 0 binds filteredOptions.
			result = "{\"ResultCode\":0,\"Message\":\"success\",\"IsSuccess\":true,\"Data\":{\"OptionList\":[] }}";
			break;
		case 1: // get customerList
			customers = EnergonDao.getInstance().findAll(CrmCustomerRecord.class);
			result = "get_customerList_from_local"; // return magic string
			break;
		case 2:
			// With a category that matches no branch, the field name stays empty. The empty name
			// matters only when conditions are present.
			String fieldName = "";
			if (currentFilterName.equals("CrmCustomerScale")) {
				fieldName = "ScaleIndex";
			} else if (currentFilterName.equals("CrmCustomerIndustry")) {
				fieldName = "IndustryIndex";
			} else if (currentFilterName.equals("CrmCustomerType")) {
				fieldName = "CustomerTypeIndex";
			} else if (currentFilterName.equals("CrmCustomerClass")) {
				fieldName = "CustomerClassIndex";
			} else if (currentFilterName != null && currentFilterName.equals("CrmCustomerPhase")) {
				fieldName = "CustomerPhaseIndex";
			}
			// With null conditions, every record is returned.
			if (filterConditions != null) {
				filteredCustomers = queryCustomersByConditions(fieldName,
						filterConditions.split(","));
			} else {
				filteredCustomers = queryCustomersByConditions(fieldName, null);
			}
			result = "filter_customer_list_by_conditions";
			break;
		// The requested names list four categories; CrmCustomerPhase is fetched separately by
		// action 5.
		case 3:
			result = CrmRequests.getInstance().getOptions(
					"CrmCustomerScale,CrmCustomerIndustry,CrmCustomerType,CrmCustomerClass");
			break;
		case 4:
			EnergonDao dao = EnergonDao.getInstance();
			String orderFieldName = sortMode == 0 ? "LastUpdateTime" : "CreateTime";
			sortedRecords = dao.findPageOrdered(CrmCustomerRecord.class, -1,
					-1, orderFieldName, true);
			result = "sort_customer_list_by_time";
			break;
		case 5:
			result = CrmRequests.getInstance().getCustomerPhaseList();
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * If a result is none of the fixed strings and parsing reports failure, the method shows the
	 * message and returns before the msg.what switch. Results from actions 1, 2 and 4 reach that
	 * switch but match no case there.
	 */
	@Override
	public void handleAction(Message msg) {
		String resultString = (String) msg.obj;
		if ("get_customerList_from_local".equals(resultString)) { 
			bindCustomerList();
		} else if ("filter_customer_list_by_conditions".equals(resultString)) {
			// Guards against a null list from EnergonDao in action 1, since clear and addAll below
			// need a list.
			if (customers == null)
				return;
			customers.clear();
			// A failed query gives null, and the list is then emptied. bindCustomerList skips
			// empty lists, so the old adapter stays in place and the notify call below shows it
			// empty.
			customers.addAll(filteredCustomers != null ? filteredCustomers
					: new ArrayDeque<CrmCustomerRecord>());
			bindCustomerList();
			if (customerAdapter != null) {
				customerAdapter.notifyDataSetChanged();
			}

			sideBar.setVisibility(View.VISIBLE);
			customerListView.setVisibility(View.VISIBLE);
			customerSortListView.setVisibility(View.GONE);
		} else if ("sort_customer_list_by_time".equals(resultString)) {
			bindSortedCustomers();
		} else {
			ApiResponse baseEntity = JsonUtil.parseObject(resultString, ApiResponse.class);
			if (!baseEntity.isSuccess()) {
				UiHelper.dismissDialog();
				UiHelper.showToast(this, baseEntity.getMessage());
				return;
			}
		}

		switch (msg.what) {
		case 3:
			try {
				JSONObject obj = new JSONObject(resultString);
				JSONObject tmpBaseObj = obj.getJSONObject("Data");
				JSONArray jsonArray = tmpBaseObj.getJSONArray("OptionList");
				// Replaces the whole option list. A JSONException keeps the previous list.
				serverOptions = JsonUtil.parseList(jsonArray.toString(), Option.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		case 5:
			try {
				JSONObject obj = new JSONObject(resultString);
				JSONObject tmpBaseObj = obj.getJSONObject("Data");
				JSONArray jsonArray = tmpBaseObj.getJSONArray("CustomerPhaseList");
				List<CustomerPhase> data2 = JsonUtil.parseList(jsonArray.toString(), CustomerPhase.class);
				// Each phase becomes an Option carrying its index, name and English name, for the
				// multi-select adapter. An empty server list gives an empty, non-null list.
				phaseOptions = new ArrayList<Option>();
				if (!CollectionUtil.isEmpty(data2)) {
					for (CustomerPhase customerPhase : data2) {
						Option option = new Option();
						option.setIndexValue(customerPhase.getIndex());
						option.setName(customerPhase.getName());
						option.setNameEn(customerPhase.getNameEn());
						phaseOptions.add(option);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		case 0:
			optionAdapter = new MultiSelectFilterAdapter(mActivity, filteredOptions);
			secondLevelList.setAdapter(optionAdapter);
			optionAdapter.notifyDataSetChanged();
			return;
		}
	}

	/**
	 * Fills the shared sortedCustomers list, creates its adapter the first time, and switches to
	 * the flat list with the side bar hidden.
	 */
	private void bindSortedCustomers() {
		sortedCustomers.clear();
		sortedCustomers
				.addAll(sortedRecords != null ? sortedRecords
						: new ArrayList<CrmCustomerRecord>());
		if (customerSortAdapter == null) {
			customerSortAdapter = new CustomerRecordAdapter(this,
					sortedCustomers);
			customerSortListView.setAdapter(customerSortAdapter);
		} else {
			customerSortAdapter.notifyDataSetChanged();
		}

		sideBar.setVisibility(View.GONE);
		customerListView.setVisibility(View.GONE);
		customerSortListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing for a null or empty list. Otherwise it sorts by name and gives each record a
	 * section letter from the first character of its name. It sets the side bar to the sorted
	 * distinct letters and maps each letter to its first position. For example, section letters
	 * [A, B, B] give the map {A: 0, B: 1}.
	 */
	private void bindCustomerList() {
		if (!CollectionUtil.isEmpty(customers)) {
			List<String> indexLetters = new ArrayList<String>();
			sideBar.setVisibility(View.VISIBLE);
			customerListView.setVisibility(View.VISIBLE);
			customerSortListView.setVisibility(View.GONE);
			Collections.sort(customers, new SectionNameComparator());

			Set<String> indexs = new HashSet<String>();
			for (CrmCustomerRecord customer : customers) {
				String customerName = customer.getName();
				// A null or empty name is filed under "#".
				String sideLetter = TextUtils.isEmpty(customerName) ? "#" : PinyinUtil.getIndexLetter(customerName.substring(0, 1));
				customer.setSections(sideLetter);
				indexLetters.add(sideLetter);
				indexs.add(sideLetter);
			}

			String[] sideBarCharacter = new String[indexs.size()];
			indexs.toArray(sideBarCharacter);
			Arrays.sort(sideBarCharacter);
			if (sideBarCharacter.length <= 0) {
				sideBar.setVisibility(View.GONE);
			} else {
				sideBar.setVisibility(View.VISIBLE);
				sideBar.setLetters(sideBarCharacter);
			}

			customerAdapter = new CustomerListAdapter(this, customers, indexLetters);
			customerListView.setAdapter(customerAdapter);

			HashMap<String, Integer> letters = new HashMap<String, Integer>();
			// Positions come from the adapter's section-letter list, so index i there must be row
			// i of customerListView.
			List<String> items = customerAdapter.getSectionLetters();
			for (int i = 0; i < items.size(); i++) {
				if (!letters.containsKey(items.get(i))) {
					letters.put(items.get(i), i);
				}
			}
			sideBar.setOnLetterTouchListener(new SideBarLetterListener(letters));
		}
	}

	/**
	 * 根据查询条件获取客户列表，// 公司规模ScaleIndex 客户行业IndustryIndex
	 * 客户类型CustomerTypeIndex 客户分类CustomerClassIndex 客户阶段CustomerPhaseIndex
	 */
	private List<CrmCustomerRecord> queryCustomersByConditions(String fieldName, String[] IndexList) {
		List<CrmCustomerRecord> customerList = null;
		try {
			DbUtils dbUtils = MyApplication.getInstance().getDbUtils();
			if (IndexList != null && IndexList.length > 0
					&& !TextUtils.isEmpty(IndexList[0])) {
				customerList = dbUtils.findAll(Selector.from(
						CrmCustomerRecord.class).where(fieldName, "IN",
						IndexList));
			} else {
				customerList = dbUtils.findAll(CrmCustomerRecord.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return customerList;
	}
}
