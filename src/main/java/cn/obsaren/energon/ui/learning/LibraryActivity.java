/*
 * Browses the course library in two tabs, the full catalogue and the user's favourites, each a
 * pull-to-refresh grid filled from the server. Work goes through numbered tasks: startThread hands
 * an id to run, which calls OnlineCourseRequests and returns raw JSON, and handleAction dispatches
 * on msg.what with the same ids (0 categories, 1 course list, 2 favourites, 3 and 4 favourite
 * toggles). The category popup, the sort popup and the pull listeners only change the request
 * fields and page counters before starting task 1 or 2, so run reads the latest filters. Favourite
 * toggles come in through the public add and remove methods and reload both lists on success.
 */
package cn.obsaren.energon.ui.learning;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.LibraryCourseAdapter;
import cn.obsaren.energon.adapter.LibraryFilterAdapter;
import cn.obsaren.energon.adapter.LibraryTypeAdapter;
import cn.obsaren.energon.api.OnlineCourseRequests;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.model.LibraryType;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.widget.chat.MyListView;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DensityUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase.Mode;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshGridView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 学习库活动界面
 */
public class LibraryActivity extends SwipBaseActivity implements OnClickListener, NetTask {

	@ViewInject(R.id.library_finish)
	private ImageView finishButton;
	@ViewInject(R.id.library_group)
	private RadioGroup libraryGroup;
	@ViewInject(R.id.all_libraries)
	private RadioButton allLibrariesRadio;
	@ViewInject(R.id.collcet_libraries)
	private RadioButton collectLibrariesRadio;

	@ViewInject(R.id.library_type)
	private TextView typeText;
	@ViewInject(R.id.library_num)
	private TextView numText;
	@ViewInject(R.id.library_search)
	private ImageView searchButton;
	@ViewInject(R.id.all_libraries_layout)
	private View allLibrariesLayout;
	@ViewInject(R.id.all_library_gridview)
	private PullToRefreshGridView allLibraryGridView;
	@ViewInject(R.id.collect_library_gridview)
	private PullToRefreshGridView collectLibraryGridView;
	/**
	 * courses holds every page so far, since each course response repeats the earlier pages.
	 * collectCourses: a first page replaces the list, later pages are appended. Each response
	 * replaces the adapter.
	 */
	private List<LibraryCourse> courses, collectCourses;
	/**
	 * Both adapters are rebuilt and reattached on every successful reply for their list, instead
	 * of being notified of changes.
	 */
	private LibraryCourseAdapter libraryCourseAdapter, collectCourseAdapter;
	// popup
	private PopupWindow typePopup;
	/**
	 * Type popup state, built on the first tap of the type label once categories have arrived,
	 * then reused on later taps.
	 */
	private MyListView typeListView;
	private List<LibraryType> types;
	private LibraryTypeAdapter typeAdapter;
	/**
	 * Sort popup state, built on the first tap of the sort label; filterTypes comes from
	 * buildSortTypes, so its positions are the sort choices.
	 */
	private PopupWindow filterPopup;
	private MyListView filterListView;
	private List<LibraryType> filterTypes;
	private LibraryFilterAdapter filterAdapter;

	/**
	 * Fetched lazily in run the first time any task executes.
	 */
	private OnlineCourseRequests courseService;

	// params
	private int categoryId = 0;
	/**
	 * Set by the type popup's confirm button and sent with every course-list request; null until
	 * confirm succeeds.
	 */
	private String selectedCategoryName;
	/**
	 * These defaults match the first entry of buildSortTypes.
	 */
	private String orderField = "ReleaseTime";
	private String orderDirection = "DESC";
	/**
	 * Course id for the pending task 3 or 4; run reads it when that task executes.
	 */
	private String keyword;
	/**
	 * Course pages start at 1, favourite pages at 0 (the server's PageIndex). Pull-down resets a
	 * page to its first and pull-up adds one.
	 */
	private int allPage = 1;
	private int collectPage = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_library;
	}

	@Override
	protected void initView() {
		// BOTH lets each grid fire pull-down (back to the first page) and pull-up (next page)
		// through the refresh listeners set below.
		allLibraryGridView.setMode(Mode.BOTH);
		collectLibraryGridView.setMode(Mode.BOTH);

		finishButton.setOnClickListener(this);
		typeText.setOnClickListener(this);
		numText.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		// Checked before the listener is attached, so this initial selection does not reach
		// checkedChangeListener.
		allLibrariesRadio.setChecked(true);
		libraryGroup.setOnCheckedChangeListener(checkedChangeListener);

		allLibraryGridView.setOnItemClickListener(allItemClickListener);
		collectLibraryGridView.setOnItemClickListener(collectItemClickListener);

		allLibraryGridView.setOnRefreshListener(allRefreshListener);
		collectLibraryGridView.setOnRefreshListener(collectRefreshListener);
	}

	/**
	 * Starts the category, first course page and first favourites page tasks together, so the
	 * favourites tab usually has data before it is opened.
	 */
	@Override
	protected void afterViewInit() {
		// load course category
		startThread(this, 0, false);
		// all courses
		startThread(this, 1);
		// collect courses
		startThread(this, 2, false);
	}

	@Override
	public void onClick(View arg0) {
		// Clicks from the activity's own views and from the type popup's clear and confirm buttons
		// all arrive here, told apart by view id.
		switch (arg0.getId()) {
		case R.id.library_finish:
			terminate(arg0);
			break;
		case R.id.library_type:
			// Categories load in task 0; until that succeeds types is null and the popup cannot be
			// built, so the user is asked to wait.
			if (CollectionUtil.isEmpty(types)) {
				UiHelper.showLongToast(mActivity, "正在获取课程类型信息，请稍后...");
				return;
			} else {
				if (typePopup == null) {
					View view = getLayoutInflater().inflate(R.layout.popup_library_type, null);
					typeListView = (MyListView) view.findViewById(R.id.popup_library_types);
					view.findViewById(R.id.library_type_clear).setOnClickListener(this);
					view.findViewById(R.id.library_type_confirm).setOnClickListener(this);

					typeAdapter = new LibraryTypeAdapter(mActivity, types);
					typeListView.setAdapter(typeAdapter);

					// Full screen width, content height; the background drawable is set so that
					// touches outside dismiss the popup.
					typePopup = new PopupWindow(view, (int) DensityUtil.getScreenWidth(this), LayoutParams.WRAP_CONTENT);
					typePopup.setBackgroundDrawable(new BitmapDrawable());
					typePopup.setOutsideTouchable(true);
					typePopup.setFocusable(true);
					typeListView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// Tapping a row applies that one category at once, separately from the
							// clear and confirm buttons that act on the adapter's selection.
							typeText.setText(types.get(arg2).getCategoryName());
							typeAdapter.notifyDataSetChanged();
							typePopup.dismiss();
							// A new category reloads from the first page.
							categoryId = types.get(arg2).getCategoryID();
							allPage = 1;
							startThread(LibraryActivity.this, 1);
						}

					});
				}
				typePopup.showAsDropDown(typeText);
				break;
			}
		case R.id.library_num:
			// Sized to the sort label's current width, so the label has already been laid out by
			// the time it can be tapped.
			if (filterPopup == null) {
				View view = getLayoutInflater().inflate(R.layout.popup_library_filter, null);
				filterListView = (MyListView) view.findViewById(R.id.popup_library_types);

				filterTypes = buildSortTypes();
				filterAdapter = new LibraryFilterAdapter(mActivity, filterTypes);
				filterListView.setAdapter(filterAdapter);

				filterPopup = new PopupWindow(view, numText.getWidth(), LayoutParams.WRAP_CONTENT);
				filterPopup.setBackgroundDrawable(new BitmapDrawable());
				filterPopup.setOutsideTouchable(true);
				filterPopup.setFocusable(true);
				filterListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// sort field and direction
						switch (arg2) {
						case 0:
							orderField = "ReleaseTime";
							orderDirection = "DESC";
							break;
						case 1:
							orderField = "ReleaseTime";
							orderDirection = "ASC";
							break;
						case 2:
							orderField = "AverageStar";
							orderDirection = "DESC";
							break;
						case 3:
							orderField = "AccessCount";
							orderDirection = "DESC";
							break;
						}
						numText.setText(filterTypes.get(arg2).getCategoryName());
						filterAdapter.notifyDataSetChanged();
						filterPopup.dismiss();
						// Reloading from page 1 also makes handleAction replace the list and
						// scroll back to the top, since the scroll offset is 0 on the first page.
						allPage = 1;
						startThread(LibraryActivity.this, 1);
					}

				});
			}
			filterPopup.showAsDropDown(numText);
			break;
		case R.id.library_type_clear:
			// Only clears the adapter's selection; nothing is requested until confirm.
			typeAdapter.clearSelection();
			typeAdapter.notifyDataSetChanged();
			break;
		case R.id.library_type_confirm:
			// Confirm needs a non-blank selection; the adapter's getSelectedCategoryIds result is
			// stored and the course list is requested again with the current allPage.
			selectedCategoryName = typeAdapter.getSelectedCategoryIds();
			if (StringUtils.isBlank(selectedCategoryName)) {
				UiHelper.showShortToast(this, "请先选择");
			} else {
				typePopup.dismiss();
				startThread(this, 1);
			}
			break;
		}
	}

	@Override
	public String run(int taskId) {
		if (courseService == null) {
			courseService = OnlineCourseRequests.getInstance();
		}
		String json = null;
		switch (taskId) {
		case 0:
			json = courseService.getOnlineCourseCategory();
			break;
		case 1:
			json = courseService.getOnlineCourseList(categoryId, selectedCategoryName, orderField, orderDirection,
					allPage);
			break;
		case 2:
			json = courseService.getFavoriteList(collectPage);
			break;
		case 3:
			json = courseService.setFavorite(keyword, true);
			break;
		case 4:
			json = courseService.setFavorite(keyword, false);
			break;
		}
		return json;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleAction(Message msg) {
		String json = (String) msg.obj;
		ApiResponse response = JsonUtil.parseObject(json, ApiResponse.class);
		// A failed reply shows the server message and undoes the page step made by the pull
		// listener, so the next pull asks for the same page again: a failed pull-up from allPage 2
		// to 3 puts it back to 2. First pages (1 and 0) are never decremented.
		if (!response.isSuccess()) {
			UiHelper.dismissDialog();
			UiHelper.showToast(this, response.getMessage());
			if (msg.what == 1) {
				if (allPage > 1) {
					allPage--;
				}
				allLibraryGridView.onRefreshComplete();
			} else if (msg.what == 2) {
				if (collectPage > 0) {
					collectPage--;
				}
				collectLibraryGridView.onRefreshComplete();
			}
		} else {
			switch (msg.what) {
			case 0:
				try {
					// On a JSON error types keeps its old value, so the type popup keeps refusing
					// to open if it was still null.
					JSONObject dataObject = new JSONObject(json).getJSONObject("Data");
					types = JsonUtil.parseArray(dataObject.getJSONArray("CategoryList").toString(), LibraryType.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					// i is how many courses were shown before this reply and becomes the scroll
					// target. Example: 10 courses shown, pull-up to page 2 returns 20 with the
					// earlier ones repeated, so the grid jumps to item 10. On page 1 i stays 0 and
					// the grid returns to the top.
					int i = 0;
					if (!CollectionUtil.isEmpty(courses) && allPage != 1) {
						i = courses.size();
					}
					JSONObject dataObject = new JSONObject(json).getJSONObject("Data");
					courses = JsonUtil.parseArray(dataObject.getJSONArray("CourseList").toString(), LibraryCourse.class);
					libraryCourseAdapter = new LibraryCourseAdapter(this, courses);
					allLibraryGridView.setAdapter(libraryCourseAdapter);
					((GridView) allLibraryGridView.getRefreshableView()).setSelection(i);

					// The empty notice appears only while the catalogue tab is selected, so a
					// background reload during the favourites tab stays silent.
					if (CollectionUtil.isEmpty(courses) && allLibrariesRadio.isChecked()) {
						UiHelper.showLongToast(this, "暂无相关类型的课程信息，敬请期待");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Visibility follows the radio state rather than which reply arrived, so a course
				// reply cannot hide the favourites tab the user is viewing.
				if (allLibrariesRadio.isChecked()) {
					allLibrariesLayout.setVisibility(View.VISIBLE);
					collectLibraryGridView.setVisibility(View.INVISIBLE);
				} else {
					allLibrariesLayout.setVisibility(View.INVISIBLE);
					collectLibraryGridView.setVisibility(View.VISIBLE);
				}

				// Placed after the try block so the pull indicator stops even when parsing fails.
				allLibraryGridView.onRefreshComplete();
				break;
			case 2:
				try {
					int i = 0;
					// Same scroll logic as the course list with page 0 first: 8 favourites shown
					// and pull-up to page 1 gives i = 8, the page is appended and the grid scrolls
					// to item 8.
					if (!CollectionUtil.isEmpty(collectCourses) && collectPage != 0) {
						i = collectCourses.size();
					}
					JSONObject dataObject = new JSONObject(json).getJSONObject("Data");
					List<LibraryCourse> pageFavorites = JsonUtil.parseArray(dataObject.getJSONArray("FavoriteList").toString(), LibraryCourse.class);
					// With nothing shown yet or on page 0 the reply replaces the list, which also
					// drops stale favourites after a pull-down.
					if (i > 0) {
						collectCourses.addAll(pageFavorites);
					} else {
						collectCourses = pageFavorites;
					}
					collectCourseAdapter = new LibraryCourseAdapter(this, collectCourses);
					collectLibraryGridView.setAdapter(collectCourseAdapter);
					((GridView) collectLibraryGridView.getRefreshableView()).setSelection(i);

					if (CollectionUtil.isEmpty(collectCourses) && collectLibrariesRadio.isChecked()) {
						UiHelper.showLongToast(this, "暂无收藏的课程信息，请收藏后再查看");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (collectLibrariesRadio.isChecked()) {
					allLibrariesLayout.setVisibility(View.INVISIBLE);
					collectLibraryGridView.setVisibility(View.VISIBLE);
				} else {
					allLibrariesLayout.setVisibility(View.VISIBLE);
					collectLibraryGridView.setVisibility(View.INVISIBLE);
				}

				collectLibraryGridView.onRefreshComplete();
				break;
			case 3:
			case 4:
				// After a favourite change favourites restart at page 0 and both lists reload;
				// allPage is kept, so the catalogue reloads the page it was on.
				collectPage = 0;
				startThread(this, 1);
				startThread(this, 2, false);
				break;
			}
		}
	}

	/**
	 * Pull-down resets to page 1; pull-up advances before the request and handleAction rolls
	 * allPage back if it fails.
	 */
	private PullToRefreshBase.OnRefreshListener2<GridView> allRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> arg0) {
			allPage = 1;
			startThread(LibraryActivity.this, 1, false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> arg0) {
			allPage = allPage + 1;
			startThread(LibraryActivity.this, 1, false);
		}
	};
	/**
	 * Favourites follow the same scheme starting from page 0.
	 */
	private PullToRefreshBase.OnRefreshListener2<GridView> collectRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> arg0) {
			collectPage = 0;
			startThread(LibraryActivity.this, 2, false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> arg0) {
			collectPage = collectPage + 1;
			startThread(LibraryActivity.this, 2, false);
		}
	};

	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			// Switching tabs only toggles visibility; favourites are fetched here only while no
			// favourites reply has succeeded yet, so collectCourses is still null.
			switch (arg1) {
			case R.id.all_libraries:
				allLibrariesLayout.setVisibility(View.VISIBLE);
				collectLibraryGridView.setVisibility(View.INVISIBLE);
				break;
			case R.id.collcet_libraries:
				if (collectCourses == null) {
					startThread(LibraryActivity.this, 2);
				}
				allLibrariesLayout.setVisibility(View.INVISIBLE);
				collectLibraryGridView.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	private OnItemClickListener allItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Grid positions index straight into courses; the course's OnlineCourseID is the only
			// extra passed to the detail screen.
			Bundle bundle = new Bundle();
			bundle.putString("OnlineCourseID", courses.get(arg2).getOnlineCourseId());
			UiHelper.startActivityWithBundle(LibraryActivity.this, DetailLibraryActivity.class, bundle);
		}

	};
	private OnItemClickListener collectItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Bundle bundle = new Bundle();
			bundle.putString("OnlineCourseID", collectCourses.get(arg2).getOnlineCourseId());
			UiHelper.startActivityWithBundle(LibraryActivity.this, DetailLibraryActivity.class, bundle);
		}

	};

	/**
	 * Order must match the switch in the sort popup's item handler, which maps each position to a
	 * sort field and direction; each entry uses LibraryType only for its label.
	 */
	private List<LibraryType> buildSortTypes() {
		List<LibraryType> types = new ArrayList<LibraryType>();
		LibraryType type1 = new LibraryType(0, "发布时间  ↓", "");
		LibraryType type2 = new LibraryType(0, "发布时间  ↑", "");
		LibraryType type3 = new LibraryType(0, "平均得分  ↓", "");
		LibraryType type4 = new LibraryType(0, "浏览人数  ↓", "");
		types.add(type1);
		types.add(type2);
		types.add(type3);
		types.add(type4);
		return types;
	}

	/**
	 * Parks the course id in keyword for run; on success handleAction reloads both lists.
	 */
	public void addFavorite(String courseId) {
		keyword = courseId;
		startThread(this, 3, false);
	}

	/**
	 * Same as addFavorite but sends false to setFavorite through task 4.
	 */
	public void removeFavorite(String courseId) {
		keyword = courseId;
		startThread(this, 4, false);
	}
}
