/*
 * Shows a learning tab with three header tabs (in progress, complete, more), each tied to its own
 * pull-to-refresh list, plus summary counts of favourite courses and minutes. Requests for the
 * paged favourites list and the notices list run on a plain background thread and come back as a
 * String in a Message to mHandler2 on the main thread. mHandler2 handles blank or status-code
 * replies and passes the rest to handleAction, which parses the JSON and fills adapters and
 * counters. collectPageIndex, mLoadingMore and mCollectList are shared by the refresh listener,
 * the handler and handleAction. initView must run before afterViewInit, since switchTab uses views
 * taken from the inflated header.
 */
package cn.obsaren.energon.ui.tab;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.LearningCourseAdapter;
import cn.obsaren.energon.adapter.NoticeAdapter;
import cn.obsaren.energon.api.NoticeService;
import cn.obsaren.energon.api.OnlineCourseRequests;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.model.Notice;
import cn.obsaren.energon.ui.av.StaffShowAreaActivity;
import cn.obsaren.energon.ui.base.BaseFragment;
import cn.obsaren.energon.ui.learning.CourseLibraryActivity;
import cn.obsaren.energon.ui.test.TestActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.qcloud.suixinbo.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabNewLearningFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Cached by getInstance and cleared in onDestroy, so the next getInstance call after
	 * destruction builds a new fragment.
	 */
	public static TabNewLearningFragment instance;
	@ViewInject(R.id.head_title)
	TextView mTitle;
	@ViewInject(R.id.head_left_btn)
	ImageView mLeft;
	@ViewInject(R.id.head_right_btn)
	ImageView mRight;
	@ViewInject(R.id.list_study_complete)
	PullToRefreshListView mStudyCompleteListView;
	@ViewInject(R.id.list_study)
	PullToRefreshListView mStudyListView;
	@ViewInject(R.id.list_notice)
	PullToRefreshListView mNoticeListView;
	@ViewInject(R.id.emptyView)
	View mEmptyView;
	@ViewInject(R.id.iv_add_learn)
	ImageView mAddLearn;

	protected LinearLayout mNetworkState;
	protected Button mBtnRefresh;
	protected TextView mErrorMsg;
	Button mBtnMore;
	Button mBtnStudy;
	Button mBtnComplete;
	View mMoreBg;
	View mStudyBg;
	View mCompleteBg;

	private TextView mLearnCourseNum;
	private TextView mLearnMinutes;
	private TextView mLearnTests;

	/**
	 * Carried in Message.arg1 so the handler knows whether startThread opened the loading dialog
	 * it must dismiss.
	 */
	private static final int SHOW_PB = 0;
	private static final int NOT_SHOW_PB = 1;
	/**
	 * Compared with Message.arg2 in mHandler2.
	 */
	private static final int SHOW_REFRESH = 2;
	private static final int NOT_SHOW_REFRESH = 3;

	private OnlineCourseRequests mService;
	/**
	 * Zero-based favourites page sent to getFavoriteList; 0 means replace the list, higher values
	 * append.
	 */
	private int collectPageIndex = 0;
	/**
	 * True only while a pull-up page request is pending; if it is still true when the reply is
	 * handled, the page index is rolled back.
	 */
	private boolean mLoadingMore = false;
	private List<LibraryCourse> mCollectList = new ArrayList<LibraryCourse>();
	private LearningCourseAdapter mLearingAdaper = new LearningCourseAdapter(
			getActivity(), mCollectList);

	/**
	 * Used both as Message.what and as the selector in runThread and handleAction, so each value
	 * must stay distinct.
	 */
	private static final int WHAT_GET_COLLECT = 0;
	private static final int WHAT_GET_NOTICES = 1;

	public static TabNewLearningFragment getInstance() {
		if (instance == null) {
			instance = new TabNewLearningFragment();
		}
		return instance;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_learning;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView(View contentView) {
		mRight.setVisibility(View.GONE);
		mLeft.setVisibility(View.GONE);
		mTitle.setText("学习");
		mAddLearn.setOnClickListener(this);

		// Header with the network error bar, the three tab buttons and the summary counters; its
		// views are wired once here and used by switchTab and handleAction.
		View headView1 = View.inflate(getActivity(), R.layout.learn_tab_head,
				null);

		mNetworkState = (LinearLayout) headView1
				.findViewById(R.id.line_network_state);
		mBtnRefresh = (Button) headView1.findViewById(R.id.btn_refresh);
		mErrorMsg = (TextView) headView1.findViewById(R.id.tv_error_msg);
		mBtnRefresh.setOnClickListener(this);
		mBtnStudy = (Button) headView1.findViewById(R.id.btn_study_tab);
		mBtnComplete = (Button) headView1.findViewById(R.id.btn_complete_tab);
		mBtnMore = (Button) headView1.findViewById(R.id.btn_more_tab);
		mStudyBg = headView1.findViewById(R.id.vw_study_bg);
		mCompleteBg = headView1.findViewById(R.id.vw_complete_bg);
		mMoreBg = headView1.findViewById(R.id.vw_more_bg);
		mBtnStudy.setOnClickListener(this);
		mBtnComplete.setOnClickListener(this);
		mBtnMore.setOnClickListener(this);

		mLearnCourseNum = (TextView) headView1
				.findViewById(R.id.tv_learn_course_num);
		mLearnMinutes = (TextView) headView1.findViewById(R.id.tv_learn_minutes);
		mLearnTests = (TextView) headView1.findViewById(R.id.tv_learn_tests);

		// Full-width image header; its click has no case of its own in onClick, so the default
		// branch opens StaffShowAreaActivity.
		ImageView bottomView = new ImageView(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		bottomView.setLayoutParams(params);
		bottomView.setAdjustViewBounds(true);
		bottomView.setImageResource(R.drawable.staff_show_entrance);
		bottomView.setScaleType(ImageView.ScaleType.FIT_XY);
		bottomView.setOnClickListener(this);

		((ListView) mStudyListView.getRefreshableView())
				.addHeaderView(headView1);
		((ListView) mStudyListView.getRefreshableView())
				.addHeaderView(bottomView);
		// Only the in-progress list gets mRefreshListener: pull down reloads page 0, pull up loads
		// the next page.
		mStudyListView.setMode(PullToRefreshBase.Mode.BOTH);
		mStudyListView.setOnRefreshListener(mRefreshListener);

		((ListView) mStudyCompleteListView.getRefreshableView())
				.addHeaderView(headView1);
		((ListView) mStudyCompleteListView.getRefreshableView())
				.addHeaderView(bottomView);
		// The complete list gets a fixed empty adapter and no listener, so nothing is loaded into
		// it here.
		mStudyCompleteListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		LearningCourseAdapter adapter2 = new LearningCourseAdapter(
				getActivity(), new ArrayList<LibraryCourse>());
		mStudyCompleteListView.setAdapter(adapter2);
		mStudyCompleteListView.onRefreshComplete();

		// Entry rows for the "more" tab, each routed through onClick by its id.
		View headView2 = View.inflate(getActivity(), R.layout.learn_more_head,
				null);

		LinearLayout lib = (LinearLayout) headView2.findViewById(R.id.line_lib);
		LinearLayout test = (LinearLayout) headView2
				.findViewById(R.id.line_survey_test);
		LinearLayout dollar = (LinearLayout) headView2
				.findViewById(R.id.line_dollar);
		LinearLayout qa = (LinearLayout) headView2.findViewById(R.id.line_qa);
		LinearLayout book = (LinearLayout) headView2.findViewById(R.id.line_book);
		lib.setOnClickListener(this);
		test.setOnClickListener(this);
		dollar.setOnClickListener(this);
		qa.setOnClickListener(this);
		book.setOnClickListener(this);

		((ListView) mNoticeListView.getRefreshableView())
				.addHeaderView(headView1);
		((ListView) mNoticeListView.getRefreshableView())
				.addHeaderView(headView2);
		mNoticeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

	}

	@Override
	protected void afterViewInit() {
		// Selects the in-progress tab first, so only its list and the add button are visible at
		// start.
		switchTab(mBtnStudy);

		// Favourites load with the dialog and notices load silently. Both replies go through the
		// same handler, so the dialog is dismissed only by the favourites reply, whose arg1 is
		// SHOW_PB.
		if (NetUtils.isNetworkAvailable(getActivity())) {
			startThread(WHAT_GET_COLLECT, true);
			startThread(WHAT_GET_NOTICES, false);
		}
	}

	@Override
	public void onClick(View v) {
		// Ids not matched below fall to the default branch, which opens StaffShowAreaActivity.
		switch (v.getId()) {
		case R.id.btn_refresh:
			startThread(WHAT_GET_COLLECT, true);
			break;
		case R.id.iv_add_learn:
		case R.id.line_lib:
			UiHelper.startActivityWithBundle(getActivity(),
					CourseLibraryActivity.class, null);
			break;
		case R.id.line_survey_test:
			UiHelper.startActivityWithBundle(getActivity(), TestActivity.class,
					null);
			break;
		case R.id.line_dollar:
		case R.id.line_qa:
		case R.id.line_book:
			UiHelper.showToast(getActivity(), "即将推出");
			break;
		case R.id.btn_study_tab:
		case R.id.btn_complete_tab:
		case R.id.btn_more_tab:
			switchTab(v);
			break;
		default:
			UiHelper.startActivity(getActivity(), StaffShowAreaActivity.class);
			break;
		}
	}

	/**
	 * Runs on the worker thread and returns the raw reply; it returns null for an unknown
	 * selector. The favourites call reads collectPageIndex at the moment it runs.
	 */
	private String runThread(int which) {

		if (mService == null) {
			mService = OnlineCourseRequests.getInstance();
		}

		String s = null;
		switch (which) {
		case WHAT_GET_COLLECT:
			s = mService.getFavoriteList(collectPageIndex);
			break;
		case WHAT_GET_NOTICES:
			s = NoticeService.getInstance().getNotices();
			break;
		}
		return s;

	}

	@SuppressWarnings("unchecked")
	private void handleAction(Message msg) {
		// The handler has already replaced a blank reply, or routed it away from here, so
		// responseData is expected to be non-null at this point.
		String responseData = (String) msg.obj;
		if (responseData.contains("netWorkIsNotAvailable")) {
			mNetworkState.setVisibility(View.VISIBLE);
		} else if (responseData.startsWith("statusCode_")) {
			mErrorMsg.setText(String.format("error:%s",
					responseData.substring(responseData.indexOf("_") + 1)));
			mNetworkState.setVisibility(View.VISIBLE);
		} else {
			mNetworkState.setVisibility(View.GONE);

			// The envelope is checked before branching on msg.what, so a failed reply only shows
			// its message and leaves the lists unchanged.
			ApiResponse apiResponse = JsonUtil.parseObject(responseData,
					ApiResponse.class);
			if (!apiResponse.isSuccess()) {
				UiHelper.dismissDialog();
				UiHelper.showToast(getActivity(), apiResponse.getMessage());
			} else {
				switch (msg.what) {
				case WHAT_GET_COLLECT:
					try {
						// Remembers the old size so the list scrolls to where the new page begins;
						// for example, 10 items plus a page of 10 selects position 10.
						int lastPosition = 0;
						if (!CollectionUtil.isEmpty(mCollectList)) {
							lastPosition = mCollectList.size();
						}
						JSONObject obj = new JSONObject(responseData);
						List<LibraryCourse> dataList = JsonUtil
								.<LibraryCourse> parseList(obj.optJSONObject(
										"Data").optString("FavoriteList"),
										LibraryCourse.class);
						// Clearing the flag here stops the handler's cancelLoadMore from undoing a
						// page that has just been applied.
						mLoadingMore = false;
						// Page 0 rebuilds both the list and the adapter, so a pull down drops
						// every earlier page.
						if (collectPageIndex == 0) {
							mCollectList = new ArrayList<LibraryCourse>();
							mCollectList.addAll(dataList);
							mLearingAdaper = new LearningCourseAdapter(
									getActivity(), mCollectList);
							mStudyListView.setAdapter(mLearingAdaper);

						} else if (!CollectionUtil.isEmpty(mCollectList)
								&& !CollectionUtil.isEmpty(dataList)) {
							mCollectList.addAll(dataList);
							mLearingAdaper.notifyDataSetChanged();
						}
						((ListView) mStudyListView.getRefreshableView())
								.setSelection(lastPosition);

						// The empty view and zeroed counters are shown only when no favourites are
						// held at all.
						if (CollectionUtil.isEmpty(mCollectList)) {
							UiHelper.showLongToast(getActivity(), "暂无学习课，试试添加课程吧");
							mLearnCourseNum.setText("0");
							mLearnMinutes.setText("0");
							mLearnTests.setText("0");
							mEmptyView.setVisibility(View.VISIBLE);
						} else {
							setLearnStatus(mCollectList);
							mLearnTests.setText("0");
							mEmptyView.setVisibility(View.GONE);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					mStudyListView.onRefreshComplete();
					break;

				case WHAT_GET_NOTICES:

					// The envelope is parsed a second time here; a failure again only toasts and
					// dismisses the dialog.
					apiResponse = JsonUtil.parseObject(responseData,
							ApiResponse.class);
					if (!apiResponse.isSuccess()) {
						UiHelper.dismissDialog();
						UiHelper.showToast(getActivity(),
								apiResponse.getMessage());
					} else {
						try {
							JSONObject obj;
							obj = new JSONObject(responseData);
							List<Notice> dataList = JsonUtil
									.<Notice> parseList(obj
											.optJSONObject("Data").optString(
													"ListNotices"),
											Notice.class);
							// A missing notice list becomes an empty one, so the notice list still
							// gets an adapter.
							if (CollectionUtil.isEmpty(dataList)) {
								dataList = new ArrayList<Notice>();
							}

							NoticeAdapter adapter = new NoticeAdapter(
									getActivity(), dataList);
							mNoticeListView.setAdapter(adapter);
							mNoticeListView.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Resets all three tabs to gray and hides all three lists and the add button, then highlights
	 * only the tab whose id matches v. An unknown id leaves everything hidden.
	 */
	private void switchTab(View v) {
		mStudyBg.setBackgroundColor(Color.WHITE);
		mCompleteBg.setBackgroundColor(Color.WHITE);
		mMoreBg.setBackgroundColor(Color.WHITE);

		mBtnStudy.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_99));
		mBtnComplete.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_99));
		mBtnMore.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_99));

		mStudyListView.setVisibility(View.GONE);
		mStudyCompleteListView.setVisibility(View.GONE);
		mNoticeListView.setVisibility(View.GONE);
		mAddLearn.setVisibility(View.GONE);

		switch (v.getId()) {
		case R.id.btn_study_tab:
			mStudyBg.setBackgroundColor(ContextCompat.getColor(getContext(),
							R.color.golden));
			mBtnStudy.setTextColor(ContextCompat.getColor(getContext(),
					R.color.golden));
			mStudyListView.setVisibility(View.VISIBLE);
			mAddLearn.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_complete_tab:
			mCompleteBg.setBackgroundColor(ContextCompat.getColor(
							getContext(), R.color.golden));
			mBtnComplete.setTextColor(ContextCompat.getColor(getContext(),
					R.color.golden));
			mStudyCompleteListView.setVisibility(View.VISIBLE);
			mAddLearn.setVisibility(View.VISIBLE);
			break;
		// The "more" tab leaves the add button hidden.
		case R.id.btn_more_tab:
			mMoreBg.setBackgroundColor(ContextCompat.getColor(getContext(),
							R.color.golden));
			mBtnMore.setTextColor(ContextCompat.getColor(getContext(),
					R.color.golden));
			mNoticeListView.setVisibility(View.VISIBLE);
			break;
		default:
			break;

		}
	}

	/**
	 * 当前的Fragment销毁时，需要将instance设置为null。
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * Sums getCourseTimeLen over the list; for example, courses of 20, 30 and 45 give a count of
	 * "3" and "95" minutes.
	 */
	private void setLearnStatus(List<LibraryCourse> list) {
		mLearnCourseNum.setText(String.format("%s", list.size()));
		int minutes = 0;
		for (LibraryCourse course : list) {
			minutes += course.getCourseTimeLen();
		}
		mLearnMinutes.setText(String.format("%s", minutes));
	}

	/**
	 * Undoes the page step from onPullUpToRefresh only when a load-more is pending; for example,
	 * page 1 goes back to 0, so the next pull up asks for page 1 again.
	 */
	private void cancelLoadMore() {
		if (mLoadingMore) {
			mLoadingMore = false;
			collectPageIndex--;
		}
		mStudyListView.onRefreshComplete();
	}

	protected void startThread(int which) {
		startThread(which, true);
	}

	/**
	 * Network state is checked on the calling thread, so the toast and early return happen before
	 * any thread or dialog is created.
	 */
	protected void startThread(final int which, final boolean isShowPb) {

		if (!NetUtils.isNetworkAvailable(getActivity())) {
			UiHelper.showToast(getActivity(), "请连接网络后重试");
			return;
		}
		if (isShowPb)
			UiHelper.showCancelableDialog(getActivity(), "", "正在为您努力加载...");
		new Thread() {
			@Override
			public void run() {

				String result = runThread(which);
				// Only what, obj and arg1 are set, so arg2 keeps its default 0 when the message
				// reaches mHandler2.
				Message message = mHandler2.obtainMessage();
				message.what = which;
				message.obj = result;
				if (isShowPb) {
					message.arg1 = SHOW_PB;
				} else {
					message.arg1 = NOT_SHOW_PB;
				}
				mHandler2.sendMessage(message);
			}
		}.start();
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			collectPageIndex = 0;
			mLoadingMore = false;
			startThread(WHAT_GET_COLLECT, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The index moves forward before the network check so that cancelLoadMore can restore
			// it. Without a network, startThread then returns early after its toast.
			collectPageIndex++;
			mLoadingMore = true;
			if (!NetUtils.isNetworkAvailable(getActivity())) {
				cancelLoadMore();
			}
			startThread(WHAT_GET_COLLECT, true);

		}
	};

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the fragment.
	 * Returns false after its work.
	 */
	private Handler mHandler2 = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			String responseData = (String) msg.obj;

			// arg2 arrives as 0 from startThread, so these messages take the else branch below.
			if (msg.arg2 == SHOW_REFRESH) {

				if (StringUtils.isBlank(responseData)) {
					msg.obj = "netWorkIsNotAvailable";
				}
				handleAction(msg);

			} else {
				// A blank or status-code reply is only toasted here. The list and counters keep
				// their old content, and the refresh spinner is stopped only through
				// cancelLoadMore.
				if (StringUtils.isBlank(responseData)) {

					UiHelper.showToastRes(getActivity(),
							R.string.retry_after_conneted);

				} else if (responseData.startsWith("statusCode_")) {

					UiHelper.showToast(getActivity(), responseData
							.substring(responseData.indexOf("_") + 1));

				} else {
					handleAction(msg);
				}
			}

			// Pairs with the dialog opened in startThread when isShowPb was true.
			if (msg.arg1 == SHOW_PB) {
				UiHelper.dismissDialog();
			}

			// Reached with mLoadingMore still true only if handleAction did not apply the page
			// (blank, error or failed reply), so the page index is rolled back and the spinner
			// stopped.
			if (msg.what == WHAT_GET_COLLECT && mLoadingMore) {
				cancelLoadMore();
			}

			return false;
		}
	});

}
