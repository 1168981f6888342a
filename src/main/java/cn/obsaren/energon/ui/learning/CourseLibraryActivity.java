/*
 * Shows a list of online courses in one of two modes: a browsable library with a category popup, a
 * sort popup and page-by-page loading, or a fixed set of courses passed in the starting intent and
 * fetched by their ids. Network calls go through the NetTask pair: startThread is given a request
 * code, run maps that code to a request and returns its raw JSON text, and handleAction switches
 * on the same code to parse the reply and update shared fields such as courses, categories and
 * pageIndex. Tapping a course opens its details or, depending on the jumpFrom extra, moves a local
 * file into that course or binds the course to a group. The file move runs in order: a plain
 * thread uploads the file and builds attach, WeakActivityHandler receives the outcome, and on
 * success request 6 submits attach as courseware.
 */
package cn.obsaren.energon.ui.learning;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.LibraryCourseAdapter2;
import cn.obsaren.energon.adapter.LibraryFilterAdapter;
import cn.obsaren.energon.adapter.LibraryTypeAdapter;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.api.OnlineCourseRequests;
import cn.obsaren.energon.api.ProjectDocumentRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.CourseAttach;
import cn.obsaren.energon.model.Courses;
import cn.obsaren.energon.model.FileEntity;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.model.LibraryType;
import cn.obsaren.energon.ui.base.Swip2BaseActivity;
import cn.obsaren.energon.view.MessageDialog;
import cn.obsaren.energon.widget.chat.MyListView;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase.Mode;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase.OnRefreshListener;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.qcloud.suixinbo.utils.NetUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request codes shared by run and handleAction: 0 categories, 1 filtered library page, 2
 * favorites, 3 and 4 set or unset a favorite, 5 courses by id list, 6 add courseware, 7 bind
 * course to group.
 */
public class CourseLibraryActivity extends Swip2BaseActivity implements OnClickListener, NetTask {

    // 左右布局
    @ViewInject(R.id.line_library_type)
    LinearLayout typeFilterLayout;
    @ViewInject(R.id.line_library_num)
    LinearLayout numFilterLayout;
    @ViewInject(R.id.library_filter)
    LinearLayout filterLayout;

    @ViewInject(R.id.head_left_btn)
    private ImageView leftButton;
    @ViewInject(R.id.head_title)
    private TextView titleView;
    @ViewInject(R.id.head_right_btn)
    private ImageView rightButton;

    // 标签
    @ViewInject(R.id.library_type)
    private TextView typeText;
    @ViewInject(R.id.library_num)
    private TextView numText;

    // 向下箭头
    @ViewInject(R.id.library_type_img)
    private ImageView typeArrow;
    @ViewInject(R.id.library_num_img)
    private ImageView numArrow;

    // 课程列表
    @ViewInject(R.id.all_library_listview)
    private PullToRefreshListView courseListView;

    /**
     * Resets the category selection and the sort order, then reloads page 1 of the library.
     */
    @ViewInject(R.id.btn_clearFilterItems)
    private Button clearFilterButton;
    /**
     * Replaced by a new adapter on every list refresh rather than updated in place.
     */
    private LibraryCourseAdapter2 courseAdapter;
    /**
     * Both popups and their lists and adapters are built on first use and then reused, so each
     * keeps its selection state between openings.
     */
    private PopupWindow typePopup;
    private MyListView typeListView;
    private LibraryTypeAdapter typeAdapter;
    private PopupWindow numPopup;
    private MyListView numListView;
    private LibraryFilterAdapter numAdapter;

    // 页面模式：课程库 / 指定课程集合
    public int MODE_LIBRARY = 0;
    public int MODE_COURSES = 1;
    /**
     * Set in initData; the presence of the "courses" extra switches it to MODE_COURSES, which
     * hides the filters and skips paging.
     */
    public int mode = MODE_LIBRARY;

    // 数据集合
    private List<LibraryType> categories;
    /**
     * Built on first opening of the sort popup; its order must match the position switch in that
     * popup's click handler.
     */
    private List<LibraryType> sortOptions;
    /**
     * Rows currently shown; replaced for page 1 and extended for later pages in handleAction, and
     * indexed by the item click listener.
     */
    private List<LibraryCourse> courses;
    private List<LibraryCourse> favoriteCourses;

    // 请求数据参数
    private Courses courseInfo;
    /**
     * Non-null only in MODE_COURSES with a non-empty course list; initView uses its presence to
     * retitle the screen and turn off pulling.
     */
    private List<String> courseIds;
    private OnlineCourseRequests courseService;
    /**
     * Category chosen by a single tap in the type popup; 0 until the user picks one.
     */
    private int categoryId = 0;
    /**
     * Multi-selection taken from the type adapter on confirm or clear; passed to request 1
     * alongside categoryId.
     */
    private String selectedFilter;
    /**
     * ReleaseTime and DESC are the defaults and also what the clear button restores.
     */
    private String sortField = "ReleaseTime";
    private String sortOrder = "DESC";
    /**
     * One-based page of request 1; reset to 1 on any filter change, incremented on pull-up and
     * rolled back when that request fails.
     */
    private int pageIndex = 1;
    private int favoritePage = 1;
    /**
     * Set on item click and read by requests 3, 4, 6 and 7.
     */
    private String selectedCourseId;
    /**
     * 1 means move fileEntity into the tapped course, 2 means bind the tapped course to groupId,
     * anything else opens course details.
     */
    private int jumpFrom;
    /**
     * Written by the upload thread and read by request 6, so request 6 must only be started after
     * the upload has finished.
     */
    private CourseAttach attach;
    private String fileUrl;

    /**
     * Local file to move when jumpFrom is 1; its path and name feed the upload and attach.
     */
    private FileEntity fileEntity;
    private String groupId;

    /**
     * Lets the upload thread report back through Handler messages 1 and 2; the handler is a static
     * class holding only a weak reference, so it keeps no strong link to the activity.
     */
    private final WeakActivityHandler handler = new WeakActivityHandler(this);

    // 触发刷新接口
    private OnRefreshListener<ListView> refreshListener = new OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down restarts from the first page.
            pageIndex = 1;
            if (mode == MODE_LIBRARY) {
                startThread(CourseLibraryActivity.this, 1, false, true);
            } else {
                // Only the library is paged, so here the refresh indicator is just stopped.
                courseListView.onRefreshComplete();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Advanced before the request; a failed reply in handleAction steps it back, e.g. a
            // pull-up from page 2 that fails leaves pageIndex at 2 again.
            pageIndex++;
            if (mode == MODE_LIBRARY) {
                startThread(CourseLibraryActivity.this, 1, false, true);
            } else {
                courseListView.onRefreshComplete();
            }
        }
    };
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // The pull-to-refresh list counts its header views in position, so they are subtracted
            // to get the index into courses, e.g. with one header, position 1 is course 0.
            int index = position - ((ListView) courseListView.getRefreshableView()).getHeaderViewsCount();
            selectedCourseId = courses.get(index).getOnlineCourseId();
            bundle.putString("OnlineCourseID", selectedCourseId);
            // The move needs confirmation; the dialog names the target course.
            if (jumpFrom == 1) {// 文件转移
                final MessageDialog dialog = new MessageDialog(mActivity);
                dialog.setTitleText("是否将文件移动至" + courses.get(index).getTopic());
                dialog.setMessage("文件可在课程详情中查看");
                // The left button starts the background upload and closes the dialog, while the
                // progress dialog from uploadCourseware stays up until a reply.
                dialog.setLeftClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadCourseware();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (jumpFrom == 2) {// 项目圈 转发素材
                // Binding needs no confirmation; selectedCourseId is already set above.
                startThread(CourseLibraryActivity.this, 7);
            } else {
                UiHelper.startActivityWithBundle(CourseLibraryActivity.this, DetailCourseActivity.class, bundle);
            }
        }
    };

    /**
     * Runs on the thread whose looper it was created with, so commitCourseware and the failure
     * toast run there rather than on the upload thread.
     */
    private static final class WeakActivityHandler extends Handler {
        private WeakReference<Context> contextRef;

        public WeakActivityHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Gets the activity back from the weak reference each time a message arrives.
            CourseLibraryActivity activity = ((CourseLibraryActivity) (contextRef.get()));

            switch (msg.what) {
                // Upload finished and attach is filled in, so the courseware can now be committed.
                case 1:// 文件上传成功，提交课件
                    activity.commitCourseware();
                    break;
                case 2:// 文件上传失败
                    UiHelper.dismissDialog();
                    UiHelper.showShortToast(activity, "移动失败");
                    // A failed move closes the screen after the toast.
                    activity.terminate(activity.titleView);
                    break;

                default:
                    break;
            }
        };
    }

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_library;
    }

    /**
     * Reads the launch extras; initView's title and pull mode depend on courseIds set here, so
     * this has to run before initView.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        mode = MODE_LIBRARY;
        jumpFrom = intent.getIntExtra("jumpFrom", 0);
        groupId = intent.getStringExtra("groupId");
        fileEntity = (FileEntity) intent.getSerializableExtra("fileEntity");
        // A "courses" extra turns the screen into a fixed list: filters hidden, rows taken from
        // the extra, then refreshed from the server by their ids.
        if (intent.hasExtra("courses")) {
            mode = MODE_COURSES;
            filterLayout.setVisibility(View.GONE);
            courseInfo = (Courses) intent.getSerializableExtra("courses");
            if (courseInfo != null) {
                courses = courseInfo.getCourses();
                // With nothing to show, the screen closes at once.
                if (CollectionUtil.isEmpty(courses)) {
                    terminate(leftButton);
                } else {
                    courseIds = new ArrayList<String>();
                    for (LibraryCourse course : courses) {
                        courseIds.add(course.getOnlineCourseId());
                    }
                    // Request 5 reloads these courses by id; its reply is handled like a page-1
                    // library reply because pageIndex is still 1.
                    if (!CollectionUtil.isEmpty(courseIds))
                        startThread(this, 5);
                }
            }
        }
    }

    @Override
    protected void initView() {
        leftButton.setOnClickListener(this);
        titleView.setText(getString(R.string.course_library));
        // The move flow replaces the default title.
        if (jumpFrom == 1) {// 文件转移到
            titleView.setText("移动至");
        }
        rightButton.setOnClickListener(this);

        courseListView.setEmptyView(findViewById(R.id.emptyView));
        // Only pull-up is enabled, so paging forward is the only pull gesture in the library.
        courseListView.setMode(Mode.PULL_FROM_END);
        // In MODE_COURSES the title changes and pulling is turned off.
        if (courseIds != null) {
            titleView.setText("知识库");
            courseListView.setMode(Mode.DISABLED);
        }
        typeText.setOnClickListener(this);
        numText.setOnClickListener(this);
        typeFilterLayout.setOnClickListener(this);
        numFilterLayout.setOnClickListener(this);
        clearFilterButton.setOnClickListener(this);
        courseListView.setOnItemClickListener(itemClickListener);
        courseListView.setOnRefreshListener(refreshListener);
    }

    /**
     * In library mode, categories are requested first and the first page follows only if the
     * network is up; MODE_COURSES already started its request in initData.
     */
    @Override
    protected void afterViewInit() {
        if (mode == MODE_LIBRARY) {
            startThread(this, 0, false);
            if (NetUtils.isNetworkAvailable(this))
                startThread(this, 1, true, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(v);
                break;
            case R.id.head_right_btn:
                startActivityForResult(new Intent(mActivity, AddCourseActivity.class), 0);
                break;
            case R.id.line_library_type:
            case R.id.library_type:
                // categories stays empty until request 0 succeeds, so the popup cannot be built
                // before that.
                if (CollectionUtil.isEmpty(categories)) {// 课程类型
                    UiHelper.showLongToast(mActivity, "正在获取课程类型信息，请稍后...");
                } else {
                    if (typePopup == null) {
                        View view = View.inflate(this, R.layout.popup_library_type, null);
                        typeListView = (MyListView) view.findViewById(R.id.popup_library_types);
                        view.findViewById(R.id.library_type_clear).setOnClickListener(this);
                        view.findViewById(R.id.library_type_confirm).setOnClickListener(this);
                        typeAdapter = new LibraryTypeAdapter(mActivity, categories);
                        typeListView.setAdapter(typeAdapter);
                        // Each popup is half the screen wide and as tall as its content.
                        typePopup = new PopupWindow(view, (int) DensityUtil2.getScreenWidth(this) / 2,
                                LayoutParams.WRAP_CONTENT);
                        // A background drawable makes outside touches and the back key dismiss the
                        // popup.
                        typePopup.setBackgroundDrawable(new ColorDrawable());
                        typePopup.setOutsideTouchable(true);
                        typePopup.setFocusable(true);
                        // A single tap selects that category, closes the popup and reloads page 1
                        // at once, separate from the confirm button's multi-selection.
                        typeListView.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                typeText.setText(categories.get(position).getCategoryName());
                                typeAdapter.notifyDataSetChanged();
                                typePopup.dismiss();
                                categoryId = categories.get(position).getCategoryID();
                                pageIndex = 1;
                                startThread(CourseLibraryActivity.this, 1, true, true);
                            }
                        });
                        // Closing the popup restores the gray label and down arrow set while it
                        // was open.
                        typePopup.setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                typeText.setTextColor(getResources().getColor(R.color.gray_66));
                                typeArrow.setImageResource(R.drawable.downward_g);
                            }
                        });
                    }
                    // Highlights the label and flips the arrow while the popup is showing.
                    typeText.setTextColor(getResources().getColor(R.color.golden));
                    typeArrow.setImageResource(R.drawable.upward);
                    typePopup.showAsDropDown(typeFilterLayout);
                }
                break;
            case R.id.line_library_num:
            case R.id.library_num:
                // The sort popup is built once with the four fixed options from buildSortOptions.
                if (numPopup == null) {
                    View view = View.inflate(this, R.layout.popup_library_filter, null);
                    numListView = (MyListView) view.findViewById(R.id.popup_library_types);
                    sortOptions = buildSortOptions();
                    numAdapter = new LibraryFilterAdapter(mActivity, sortOptions);
                    numListView.setAdapter(numAdapter);
                    numPopup = new PopupWindow(view, (int) DensityUtil2.getScreenWidth(this) / 2, LayoutParams.WRAP_CONTENT);
                    numPopup.setBackgroundDrawable(new BitmapDrawable());
                    numPopup.setOutsideTouchable(true);
                    numPopup.setFocusable(true);
                    numPopup.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            numText.setTextColor(getResources().getColor(R.color.gray_66));
                            numArrow.setImageResource(R.drawable.downward_g);
                        }
                    });
                    numListView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Maps the tapped row to sortField and sortOrder; positions follow
                            // buildSortOptions, e.g. row 2 gives AverageStar DESC.
                            switch (position) {
                                case 0:// 按时间排序DESC
                                    sortField = "ReleaseTime";
                                    sortOrder = "DESC";
                                    break;
                                case 1:// 按时间排序ASC
                                    sortField = "ReleaseTime";
                                    sortOrder = "ASC";
                                    break;
                                case 2:// 按星级排序DESC
                                    sortField = "AverageStar";
                                    sortOrder = "DESC";
                                    break;
                                case 3:// 按热度排序DESC—>浏览人数
                                    sortField = "AccessCount";
                                    sortOrder = "DESC";
                                    break;
                            }
                            // The label shows the chosen option's text, then page 1 is reloaded
                            // with the new order.
                            numText.setText(sortOptions.get(position).getCategoryName());
                            numAdapter.notifyDataSetChanged();
                            numPopup.dismiss();
                            pageIndex = 1;
                            startThread(CourseLibraryActivity.this, 1, true, true);
                        }
                    });
                }
                numText.setTextColor(getResources().getColor(R.color.golden));
                numArrow.setImageResource(R.drawable.upward);
                numPopup.showAsDropDown(numFilterLayout);
                break;
            case R.id.btn_clearFilterItems:
                if (typeAdapter != null) {
                    typeAdapter.clearSelection();
                    typeAdapter.notifyDataSetChanged();
                    // Read after clearSelection, so selectedFilter reflects the now empty
                    // selection; if the type popup was never opened, selectedFilter keeps its
                    // value.
                    selectedFilter = typeAdapter.getSelectedCategoryIds();
                }
                sortField = "ReleaseTime";
                sortOrder = "DESC";
                pageIndex = 1;
                startThread(this, 1, true, true);
                break;
            // Clears only the checks in the popup; selectedFilter and the list stay as they are
            // until confirm is pressed.
            case R.id.library_type_clear:
                if (typeAdapter != null) {
                    typeAdapter.clearSelection();
                    typeAdapter.notifyDataSetChanged();
                }
                break;
            // Confirm is a button inside the type popup, so typePopup exists whenever this case
            // runs.
            case R.id.library_type_confirm:
                if (typeAdapter != null)
                    selectedFilter = typeAdapter.getSelectedCategoryIds();
                // Closing the popup also fires its dismiss listener, restoring the label styling.
                typePopup.dismiss();
                pageIndex = 1;
                startThread(this, 1, true, true);
                break;
        }
    }

    /**
     * The category ids are all 0 because only the display text is used; the sort itself is chosen
     * by row position.
     */
    private List<LibraryType> buildSortOptions() {
        List<LibraryType> list = new ArrayList<LibraryType>();
        LibraryType option1 = new LibraryType(0, "发布时间  ↓", "");
        LibraryType option2 = new LibraryType(0, "发布时间  ↑", "");
        LibraryType option3 = new LibraryType(0, "平均得分  ↓", "");
        LibraryType option4 = new LibraryType(0, "浏览人数  ↓", "");
        list.add(option1);
        list.add(option2);
        list.add(option3);
        list.add(option4);
        return list;
    }

    @Override
    public String run(int what) {
        String result = null;
        // The request service is fetched once and kept for later codes.
        if (courseService == null)
            courseService = OnlineCourseRequests.getInstance();
        switch (what) {
            case 0:
                result = courseService.getOnlineCourseCategory();
                break;
            case 1:// 搜索课程
                result = courseService.getOnlineCourseList(categoryId, selectedFilter, sortField, sortOrder, pageIndex);
                break;
            case 2:
                result = courseService.getFavoriteList(favoritePage);
                break;
            case 3:
                result = courseService.setFavorite(selectedCourseId, true);
                break;
            case 4:
                result = courseService.setFavorite(selectedCourseId, false);
                break;
            case 5:
                result = courseService.getOnlineCourseByIdList(courseIds);
                break;
            case 6:
                // Uses attach from the upload thread together with the course chosen on item
                // click.
                result = OnlineCourseRequests.getInstance().addCourseware(selectedCourseId, null, attach);
                break;
            case 7:
                result = ProjectDocumentRequests.getInstance().bindCourseForGroup(selectedCourseId, groupId);
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        // The progress dialog is closed on every reply. A failed course-list reply also stops the
        // refresh; other failed or unparsable responses are otherwise ignored.
        UiHelper.dismissDialog();
        String result = (String) msg.obj;
        ApiResponse apiResponse = JsonUtil.parseObject(result, ApiResponse.class);
        // Parsing ApiResponse only decides success; each case below parses the same raw text again
        // for its own fields.
        if (apiResponse != null && apiResponse.isSuccess()) {
            switch (msg.what) {
                case 0:// 获取课程类型
                    try {
                        // Categories sit under Data.CategoryList; a parse error leaves categories
                        // as it was.
                        JSONObject jObject = new JSONObject(result);
                        JSONObject jData = jObject.getJSONObject("Data");
                        JSONArray array = jData.getJSONArray("CategoryList");
                        categories = JsonUtil.parseArray(array.toString(), LibraryType.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:// 课程列表
                case 5:
                    try {
                        int index = 0;
                        // Captured before the new page is added below. On a later page the old size
                        // becomes the scroll target, e.g. 20 loaded rows put the selection at row
                        // 20; page 1, or an empty list, scrolls to 0.
                        if (!CollectionUtil.isEmpty(courses) && pageIndex != 1) {
                            index = courses.size();
                        }
                        JSONObject jObj = new JSONObject(result);
                        JSONObject data = jObj.getJSONObject("Data");
                        JSONArray array = data.getJSONArray("CourseList");
                        // 课程列表解析
                        List<LibraryCourse> page = JsonUtil.parseArray(array.toString(), LibraryCourse.class);
                        // A later page is appended to a fresh copy of courses, so the list from
                        // the intent or from an earlier parse is not modified.
                        if (index > 0) {
                            courses = new ArrayList<LibraryCourse>(courses);
                            if (page != null)
                                courses.addAll(page);
                        } else {
                            courses = page;
                        }
                        // Rebuilds the adapter and scrolls to index, so on later pages the first
                        // new row appears at the position computed above.
                        refreshList(index);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after a JSON error too, so the pull indicator always stops on a
                    // successful reply.
                    courseListView.onRefreshComplete();
                    break;
                case 2:// 收藏
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject newData = json.getJSONObject("Data");
                        JSONArray jArray = newData.getJSONArray("FavoriteList");
                        favoriteCourses = JsonUtil.parseArray(jArray.toString(), LibraryCourse.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:// 收藏成功 / 收藏课程
                case 4:// 取消收藏成功
                    // After a favorite change both the current course page and the favorites list
                    // are fetched again.
                    startThread(this, 1);
                    startThread(this, 2, false);
                    break;
                case 6:
                    try {
                        // Success here needs a non-blank CoursewareId inside Data; only then does
                        // the screen close.
                        JSONObject jo = new JSONObject(apiResponse.getData().toString());
                        String coursewareId = jo.getString("CoursewareId");
                        if (!StringUtils.isBlank(coursewareId)) {
                            UiHelper.showToastRes(this, R.string.commit_success);
                            terminate(titleView);
                        } else {
                            UiHelper.showToastRes(this, R.string.commit_fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    if (apiResponse.isSuccess()) {
                        UiHelper.showToastRes(this, R.string.commit_success);
                        Intent intent = new Intent();
                        intent.putExtra("courseId", selectedCourseId);
                        // Hands the bound course id back to the screen that started this one
                        // before closing.
                        setResult(RESULT_OK, intent);
                        terminate(leftButton);
                    } else {
                        UiHelper.showToastRes(this, R.string.commit_fail);
                    }
                    break;
            }
        } else {
            UiHelper.dismissDialog();
            if (msg.what == 1) {
                courseListView.onRefreshComplete();
                // Steps back the page advanced by pull-up, so the next pull-up requests the same
                // page again; page 1 is never lowered.
                if (pageIndex > 1)
                    pageIndex--;
            }
        }
    }

    /** 刷新课程列表 */
    private void refreshList(int index) {
        // A new adapter is set on every refresh, and setSelection moves the list to the given row.
        courseAdapter = new LibraryCourseAdapter2(this, courses);
        courseListView.setAdapter(courseAdapter);
        ((ListView) courseListView.getRefreshableView()).setSelection(index);
    }

    /** 上传文件，记录下载信息后提交课件 */
    private void uploadCourseware() {
        // The progress dialog is dismissed by WeakActivityHandler on failure or by handleAction
        // when request 6 replies.
        UiHelper.showCancelableDialog(mActivity, null, "文件上传中");
        // The upload runs off the UI thread and reports only through handler messages 1 and 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the file does not exist, no message is sent.
                File file = new File(fileEntity.getFilePath());
                if (file.exists()) {
                    try {
                        String uploadResult = FileRequest.getInstance().uploadProductFile(file);
                        // A blank upload reply sends no message, so neither case of the handler
                        // runs.
                        if (!StringUtils.isBlank(uploadResult)) {
                            JSONObject object = new JSONObject(uploadResult);
                            JSONObject jData = object.getJSONObject("Data");
                            fileUrl = jData.getString("FileUrl");
                            attach = new CourseAttach();
                            attach.setDownloadable(1);
                            // The extension keeps its dot, e.g. "report.pdf" gives ".pdf"; a name
                            // with no dot makes substring(-1) throw, which the catch below turns
                            // into message 2.
                            attach.setExtName(fileEntity.getFileName().substring(fileEntity.getFileName().lastIndexOf(".")));
                            // Size is stored as whole megabytes by integer division, e.g.
                            // 5,000,000 bytes gives "4" and anything under 1 MB gives "0".
                            attach.setSize(String.valueOf(file.length() / 1024 / 1024));
                            attach.setOriginalName(fileEntity.getFileName());
                            attach.setCourseWareFile(fileUrl);
                            attach.setChecksum(jData.getString("Checksum"));
                            // Records the uploaded URL against the local path, length and checksum
                            // before the commit starts.
                            MyApplication.getInstance().saveDownloadRecord(fileUrl, file.getAbsolutePath(), file.length(), attach.getChecksum());
                            // Message 1 leads to commitCourseware and request 6, which reads the
                            // attach built above.
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from the upload, JSON parsing or attach building reports a
                        // failed move.
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        }).start();
    }

    /**
     * Called from WeakActivityHandler once the upload has filled attach; request 6 sends it for
     * selectedCourseId.
     */
    private void commitCourseware() {
        startThread(this, 6, false);
    }
}
