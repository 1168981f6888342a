/*
 * Lists customers fetched from the server, sorted and grouped by the index letter of the first
 * character of their name, so that one of them can be picked and returned to the caller. initData
 * reads the preselected customer id and starts the fetch. handleAction parses the customer array
 * and calls buildCustomerList, which sorts the list, fills the letter side bar and builds the
 * adapter. The confirm button then returns the adapter's selected customer as the "customer"
 * result extra.
 */
package cn.obsaren.energon.ui.crm;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.CustomerAdapter;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.helper.PinyinUtil;
import cn.obsaren.energon.model.crm.CrmCustomer;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.addressbook.RightSideBar;
import com.talvevo.lib.widget.addressbook.StickyListHeadersListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpportinutyCustomerActivity extends SwipBaseActivity implements
		OnClickListener, NetTask {
	@ViewInject(R.id.head_left_btns)
	private ImageView leftBtn;
	@ViewInject(R.id.head_titles)
	private TextView titleTv;
	@ViewInject(R.id.head_right_btns)
	private TextView rightTv;
	@ViewInject(R.id.create_group_listview2)
	private StickyListHeadersListView listView;
	@ViewInject(R.id.create_group_sidebar2)
	private RightSideBar letterBar;
	
	private List<CrmCustomer> customers;
	private CustomerAdapter adapter;
	private List<String> letters;
	/**
	 * Id of the customer to preselect, from the "index" extra. When it is blank or matches no
	 * customer, the first row is selected.
	 */
	private String selectedId;
	private final static int GET_CUSTOMER_LIST_FROM_NET = 0;
	@Override
	protected int getLayoutId() {
		return R.layout.opportinutycustomer_activity;
	}
	@Override
	protected void initData() {
		super.initData();
		selectedId = getIntent().getStringExtra("index");
		startThread(this, GET_CUSTOMER_LIST_FROM_NET);
	}
	@Override
    protected void initView() {
        super.initView();
        leftBtn.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        titleTv.setText("客户名称");
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right_btns:
			// The adapter exists only after a non-empty list was built, so confirming before then,
			// or with no customers, does nothing.
			if(adapter != null){
				int position= adapter.getSelectedPosition();
				CrmCustomer selectedCustomer = customers.get(position);
				Intent intent = new Intent();
				intent.putExtra("customer", selectedCustomer);
				setResult(RESULT_OK,intent);
				terminate(v);
			}
			break;
		case R.id.head_left_btns:
			terminate(v);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public String run(int taskFlag) {
		String result = null;
		switch (taskFlag) {
		case GET_CUSTOMER_LIST_FROM_NET:
			result = CrmRequests.getInstance().getCustomerList(0);
			break;
		default:
			break;
		}
		return result;
	}
	@Override
	public void handleAction(Message msg) {
		String response = (String) msg.obj;
		ApiResponse apiResponse = JsonUtil.parseObject(response, ApiResponse.class);
		// A failed response closes any dialog and shows the server message; the list is left
		// untouched.
		if (!apiResponse.isSuccess()) {
			UiHelper.dismissDialog();
			UiHelper.showToast(mActivity, apiResponse.getMessage());
		} else {
			switch (msg.what) {
			case GET_CUSTOMER_LIST_FROM_NET:
				try {
					JSONObject json = new JSONObject(response);
					JSONObject data = json.getJSONObject("Data");
					JSONArray jsonArray = data.getJSONArray("CustomerViewList");
					List<CrmCustomer> customerList = JsonUtil.parseArray(jsonArray.toString(),CrmCustomer.class);
					// Only a non-empty list builds the adapter. An empty one leaves customers as
					// an empty list, and the adapter stays null.
					if(!com.talvevo.lib.util.CollectionUtil.isEmpty(customerList)){
						customers =  new ArrayList<CrmCustomer>();
						customers.addAll(customerList);
						buildCustomerList();
					} else{
						customers = new ArrayList<CrmCustomer>();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	private void buildCustomerList() {
		if (customers == null) {
			return;
		}
		letters = new ArrayList<String>();
		// Sorting must come first because `letters` is filled in the sorted order and has to stay
		// parallel to customers, one letter per row.
		Collections.sort(customers,new PinyinComparator());
		Set<String> letterSet = new HashSet<String>();
		for (CrmCustomer customer : customers) {
			// The index letter comes from the first character of the name only, the same key the
			// comparator sorts on.
			String letter = PinyinUtil.getIndexLetter(customer.getName().substring(0,1));
			letterSet.add(letter);
			letters.add(letter);
		}
		String[] letterArr = new String[letterSet.size()];
		letterSet.toArray(letterArr);
		// The set drops duplicate letters and its order is undefined, so the array is sorted
		// before it is given to the side bar.
		Arrays.sort(letterArr);
		letterBar.setLetters(letterArr);
		long start1 = System.currentTimeMillis();
		adapter = new CustomerAdapter(this, customers, letters);
		listView.setAdapter(adapter);
		int position = 0;
		if (!StringUtils.isBlank(selectedId)) {
			for (CrmCustomer customer : customers) {
				if (selectedId.equals(customer.getId())) {
					// Keeps the index of the first customer whose id equals selectedId; if none
					// matches, position stays 0.
					position = customers.indexOf(customer);
					break;
				}
			}
		}
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();
		// Maps each section letter to the first row that carries it. For example, section letters
		// [A, A, B] give {A=0, B=2}.
		HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
		List<String> sectionLetters = adapter.getSectionLetters();
		for (int i = 0; i < sectionLetters.size(); i++) {
			if (!letterPositions.containsKey(sectionLetters.get(i))) {
				letterPositions.put(sectionLetters.get(i), i);
			}
		}
		letterBar.setOnLetterTouchListener(new LetterTouchListener(letterPositions));
	}
	
	private final class LetterTouchListener implements
			RightSideBar.OnLetterTouchListener {
		private HashMap<String, Integer> letterPositions;

		public LetterTouchListener(HashMap<String, Integer> letterPositions) {
			this.letterPositions = letterPositions;
		}

		@Override
		public void onLetterTouch(String letter, int touchIndex) {
			// Touching a letter that has no row in the list is ignored.
			if (letterPositions.get(letter) != null) {
				listView.setSelection(letterPositions.get(letter));
			}
		}

		@Override
		public void onTouchUp() {
		}

	}
	
	/**
	 * Compares only the index letters, ignoring case, so customers with the same letter compare as
	 * equal. Collections.sort is stable, so those customers keep the order the server sent them
	 * in.
	 */
	public class PinyinComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return compareByInitial((CrmCustomer) o1, (CrmCustomer) o2);
		}

		public int compareByInitial(CrmCustomer customer1, CrmCustomer customer2) {

			String pinyin1 = PinyinUtil.getIndexLetter(customer1.getName().substring(0,1));
			String pinyin2 = PinyinUtil.getIndexLetter(customer2.getName().substring(0,1));
			return pinyin1.compareToIgnoreCase(pinyin2);
		}
	}
}
