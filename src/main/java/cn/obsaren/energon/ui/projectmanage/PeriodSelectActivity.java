/*
 * Lets the user pick repeat days, either by weekday or by day of month, and returns them to the
 * caller. initData reads repeatType, repeatDay and title from the intent. afterViewInit splits the
 * comma-separated days, gives the same list to both adapters and clicks the matching tab, which
 * sets repeatType. The right header button reads the selection from the adapter for the current
 * repeatType and returns it with RESULT_OK.
 */
package cn.obsaren.energon.ui.projectmanage;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.PeriodAdapter;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 周期选择页
 */
public class PeriodSelectActivity extends BaseActivity implements
		View.OnClickListener {

	/** 返回按钮 */
	@ViewInject(R.id.head_left_btn)
	ImageView headLeftButton;
	@ViewInject(R.id.head_right_btn)
	TextView headRightButton;
	/** 头部标题 */
	@ViewInject(R.id.head_title)
	TextView titleView;

	@ViewInject(R.id.tv_sel_weekday)
	TextView weekdayTab;
	@ViewInject(R.id.tv_sel_month)
	TextView monthTab;

	@ViewInject(R.id.listview_month)
	ListView monthListView;
	@ViewInject(R.id.listview_weekday)
	ListView weekdayListView;

	PeriodAdapter weekdayAdapter;
	PeriodAdapter monthAdapter;

	private int repeatType;
	private String repeatDays;
	private String titleText;
	private List<String> dayOptions = new ArrayList<String>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_period_select;
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// repeatType 0 means weekday mode and 1 means month mode, matching the tab handlers
			// below; it defaults to 0.
			repeatType = intent.getIntExtra("repeatType", 0);
			repeatDays = intent.getStringExtra("repeatDay");
			titleText = intent.getStringExtra("title");
		}
	}

	@Override
	protected void initView() {
		if (!StringUtils.isBlank(titleText))
			titleView.setText(titleText);
		else
			titleView.setText("周期选择");

		headLeftButton.setOnClickListener(this);
		headRightButton.setOnClickListener(this);

		weekdayTab.setOnClickListener(this);
		monthTab.setOnClickListener(this);
	}

	@Override
	protected void afterViewInit() {
		if (!StringUtils.isBlank(repeatDays)) {
			dayOptions = new ArrayList<String>();
			// Splits the previous selection, so "1,15" becomes [1, 15]; Arrays.asList gives a
			// fixed-size list, which both adapters share.
			dayOptions = Arrays.asList(repeatDays.split(","));
		}
		weekdayAdapter = new PeriodAdapter(this, dayOptions, 0);
		weekdayListView.setAdapter(weekdayAdapter);
		monthAdapter = new PeriodAdapter(this, dayOptions, 1);
		monthListView.setAdapter(monthAdapter);
		// Clicking the tab runs the same path as a user tap; any value other than 0 ends in month
		// mode.
		if (repeatType == 0) {
			weekdayTab.performClick();
		} else {
			monthTab.performClick();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left_btn:
			terminate(v);
			break;
		case R.id.head_right_btn:
			Intent intent = new Intent();
			intent.putExtra("repeatType", repeatType);
			// Only the adapter of the active mode is read, and a blank selection shows a toast and
			// keeps the page open.
			if (1 == repeatType) {
				String dayName = monthAdapter.getSelectedValues();
				if (StringUtils.isBlank(dayName)) {
					UiHelper.showToast(this, "至少选择一项");
					return;
				}
				intent.putExtra("repeatDay", dayName);
			} else if (0 == repeatType) {
				String dayName = weekdayAdapter.getSelectedValues();
				if (StringUtils.isBlank(dayName)) {
					UiHelper.showToast(this, "至少选择一项");
					return;
				}
				intent.putExtra("repeatDay", dayName);
			}

			setResult(RESULT_OK, intent);
			terminate(v);
			break;

		case R.id.tv_sel_weekday:// 点击按周期选择.
			repeatType = 0;
			// Weekday mode only hides the month list; the weekday list's visibility is not changed
			// here.
			monthListView.setVisibility(View.GONE);
			break;

		case R.id.tv_sel_month:// 点击按月份日期选择.
			repeatType = 1;
			monthListView.setVisibility(View.VISIBLE);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		weekdayAdapter = null;
		monthAdapter = null;
	}

}
