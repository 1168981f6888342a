/*
 * Shows the detail page of one online course, whose id arrives in the starting intent, and lets
 * the user opt in or out of learning it, download its courseware, open a live room or post new
 * material. Loading runs through the NetTask contract: startThread calls run(taskId) in the
 * background and hands the raw response string to handleAction on the UI thread. Two loads start
 * together, the course detail (task 0) and the test info (task 3), and either may finish first.
 * Both feed the shared attachAdapter, which refreshAttachList rebuilds from courseDetail and
 * courseTestInfo. Live-room entry uses its own thread and messageHandler, and IM login is retried
 * on every onStart.
 */
package cn.obsaren.energon.ui.learning;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.CourseAttachAdapter2;
import cn.obsaren.energon.api.OnlineCourseRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.CourseAttach;
import cn.obsaren.energon.model.CourseTestInfo;
import cn.obsaren.energon.model.DetailCourse;
import cn.obsaren.energon.model.DownloadFileEntity;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.model.WTxRoomInfo;
import cn.obsaren.energon.ui.av.ReleaseAvActivity;
import cn.obsaren.energon.ui.base.Swip2BaseActivity;
import cn.obsaren.energon.ui.myfile.FilesActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StorageUtils;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.qcloud.suixinbo.avcontrollers.QavsdkControl;
import com.tencent.qcloud.suixinbo.live.LiveType;
import com.tencent.qcloud.suixinbo.model.CurLiveInfo;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;
import com.tencent.qcloud.suixinbo.presenters.InitBusinessHelper;
import com.tencent.qcloud.suixinbo.presenters.LoginHelper;
import com.tencent.qcloud.suixinbo.presenters.OKhttpHelper;
import com.tencent.qcloud.suixinbo.presenters.ProfileInfoHelper;
import com.tencent.qcloud.suixinbo.presenters.viewinface.LoginView;
import com.tencent.qcloud.suixinbo.utils.SxbLog;
import com.tencent.qcloud.suixinbo.views.LiveActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上课程详情
 */
public class DetailCourseActivity extends Swip2BaseActivity implements View.OnClickListener, NetTask, LoginView {
   private static final String logTag = DetailCourseActivity.class.getName();

    @ViewInject(R.id.head_left_btn)
    ImageView headLeftButton;
    @ViewInject(R.id.head_title)
    TextView headTitleView;
    @ViewInject(R.id.head_right_btn)
    TextView headRightButton;
    @ViewInject(R.id.list_chapter)
    PullToRefreshListView chapterListView;

    protected LinearLayout networkStateLayout;
    protected TextView errorMessageView;
    protected Button refreshButton;

    /**
     * Course id read once in initData; every request, the live-room lookup and the extras passed
     * to other screens use it.
     */
    private String onlineCourseId;
    /**
     * Created lazily on the first run call rather than in a lifecycle method.
     */
    private OnlineCourseRequests courseDataService;
    /**
     * Stays null until task 0 succeeds, so code reading it must wait for that result; handleAction
     * case 3 checks for this.
     */
    private DetailCourse courseDetail;
    private ImageView courseImageView;
    private TextView courseNameView;
    private TextView authorView;
    private TextView integralView;
    private TextView costView;
    private CourseAttachAdapter2 attachAdapter; //课程正文和附件集合
    private TextView introView;
    /**
     * Full introduction text; the collapsed and expanded views of introView are both rebuilt from
     * it.
     */
    private String introText;
    /**
     * True while the introduction is shown cut short with the "更多" link, false while it is shown
     * in full. fillCourseViews sets it to true, and each tap on introView flips it.
     */
    private boolean introExpanded;
    /**
     * Built on the first toggleDownload that needs it, then reused for every later one.
     */
    private Dialog downloadDialog;
    private TextView emptyMessageView;
    /**
     * Can arrive before or after courseDetail. It is passed into every adapter that
     * refreshAttachList builds, so a value that arrives early is used once the detail loads.
     */
    private CourseTestInfo courseTestInfo;    //本课程测试信息
    private RatingBar ratingBar;
    private TextView browseCountView;
    private TextView commentCountView;
    private TextView studyCountView;
    private TextView learnTimeView;    //学习时间

    /**
     * Layout whose list the header and footer views from initView are attached to.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_course;
    }

    /* 读取传入的课程ID*/
    @Override
    protected void initData() {
        // Throws if the intent has no extras; a missing key leaves the id null, and then the
        // requests, live room and comments use a null or blank id.
        onlineCourseId = (String) this.getIntent().getExtras().get("OnlineCourseID");
    }

    /* 初始化View*/
    @Override
    protected void initView() {
        headLeftButton.setOnClickListener(this);
        headTitleView.setText("详情");
        headRightButton.setOnClickListener(this);
        // updateLearnButton makes it visible and sets its label once the course's learn state is
        // known.
        headRightButton.setVisibility(View.GONE); //默认是隐藏开始学习button隐藏。获取数据后，再显示

        // Only pull-from-end is enabled; no handler for the pull appears here, and
        // refreshAttachList ends the refreshing state by calling onRefreshComplete.
        chapterListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // All course fields are in a list header, so they scroll together with the attachment
        // rows, and the footer holds the live and courseware buttons below the rows.
        View courseHeadView = View.inflate(this, R.layout.course_detail_head, null);
        //Footer
        View footerView = View.inflate(this, R.layout.course_detail_footer, null);
        //播放图片
        courseImageView = (ImageView) courseHeadView.findViewById(R.id.iv_course_lib_img);
        //课程标题
        courseNameView = (TextView) courseHeadView.findViewById(R.id.tv_course_lib_name);
        //作者
        authorView = (TextView) courseHeadView.findViewById(R.id.tv_author);
        //课程费用/积分
        costView = (TextView) courseHeadView.findViewById(R.id.tv_cost);
        integralView = (TextView) courseHeadView.findViewById(R.id.tv_integral);
        //课程详情包含的访问数/评论数/
        browseCountView = (TextView) courseHeadView.findViewById(R.id.tv_browser_num);
        commentCountView = (TextView) courseHeadView.findViewById(R.id.tv_comment_num);
        studyCountView = (TextView) courseHeadView.findViewById(R.id.tv_study_num);
        learnTimeView = (TextView) courseHeadView.findViewById(R.id.tv_learn_time);

        ratingBar = (RatingBar) courseHeadView.findViewById(R.id.detail_library_rating);


        RelativeLayout commentLayout = (RelativeLayout) courseHeadView.findViewById(R.id.rel_comment);
        RelativeLayout courseGroupLayout = (RelativeLayout) courseHeadView.findViewById(R.id.rel_course_group);

        introView = (TextView) courseHeadView.findViewById(R.id.tv_course_intro);

        networkStateLayout = (LinearLayout) courseHeadView.findViewById(R.id.line_network_state);
        errorMessageView = (TextView) courseHeadView.findViewById(R.id.tv_error_msg);
        emptyMessageView = (TextView) courseHeadView.findViewById(R.id.tv_empty_msg);
        refreshButton = (Button) courseHeadView.findViewById(R.id.btn_refresh);
        // The error panel sits inside the header, so handleAction shows it in place of a
        // full-screen error.
        networkStateLayout.setVisibility(View.GONE);

        refreshButton.setOnClickListener(this);
        courseImageView.setOnClickListener(this);
        introView.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        courseGroupLayout.setOnClickListener(this);

        footerView.findViewById(R.id.add_courseLive).setOnClickListener(this);
        footerView.findViewById(R.id.add_courseWare).setOnClickListener(this);

        ((ListView) chapterListView.getRefreshableView()).addHeaderView(courseHeadView);
        ((ListView) chapterListView.getRefreshableView()).addFooterView(footerView);

    }

    /* 完成initData,initView后完成的操作*/
    @Override
    protected void afterViewInit() {
        // Task 0 loads the course detail and task 3 loads the test info. They run at once, so
        // handleAction must cope with either result arriving first.
        startThread(this, 0, true);
        startThread(this, 3);
    }

    /**
     * The progress receiver is registered here and unregistered in onDestroy; the two calls must
     * stay paired, or unregisterReceiver throws for a receiver that was never registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.course.progress");
        registerReceiver(progressReceiver, intentFilter);
    }

    /**
     * Runs on every return to the foreground, so a lost AV context is rebuilt before the user taps
     * the live-room image.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ensureLoggedIn();
    }

    /* 与IM登录有关的操作 */
    void ensureLoggedIn() {
        // Login is attempted only when the AV context is missing. The outcome arrives through
        // loginSucc or loginFail, because this activity is passed as the LoginView.
        if (QavsdkControl.getInstance().getAVContext() == null) {
            InitBusinessHelper.initApp(getApplicationContext());
            LoginHelper loginHelper = new LoginHelper(this, this);
            loginHelper.imLogin(MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getUserSig());
            SxbLog.i(logTag, "retry login");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(progressReceiver);
    }

    /**
     * 根据Id(资源按钮Id)使用不同的Activity来打开对应的资源
     * @param view
     */
    @Override
    public void onClick(final View view) {

        // One Bundle is shared by all branches; each branch fills only the keys its target screen
        // reads.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.head_left_btn: //回退键
                terminate(view);
                break;
            case R.id.head_right_btn: //学习按钮
                if (attachAdapter != null) {
                    // Opposite of the current state: if the adapter says learning is applied, task
                    // 2 clears it, otherwise task 1 sets it. Before task 0 has built the adapter,
                    // the tap does nothing.
                    startThread(this, attachAdapter.isLearnApplied() ? 2 : 1);
                }
                break;
            case R.id.add_courseLive:  //直播
                if (StringUtils.isBlank(onlineCourseId))
                    return;
                bundle.putString("relID", onlineCourseId);
                bundle.putInt("liveType", LiveType.TYPE_LEARN.ordinal());
                UiHelper.startActivityWithBundle(mActivity, ReleaseAvActivity.class, bundle);
                break;
            case R.id.add_courseWare://音视频
                bundle.putSerializable("targetType", FilesActivity.TargetType.COURSE);
                bundle.putString("targetId", onlineCourseId);
                // Reads the topic from the loaded detail, so this branch relies on task 0 having
                // finished.
                bundle.putString("targetName", courseDetail.getCourse().getTopic());
                UiHelper.startActivityWithBundle(mActivity, FilesActivity.class, bundle);
                break;
            case R.id.iv_course_lib_img://课程图片
                if (!StringUtils.isBlank(onlineCourseId)) {
                    // Lookup runs on a worker thread; messageHandler opens the room when the
                    // answer comes back.
                    enterLiveRoom();
                }
                break;
            case R.id.tv_course_intro://课程简评控制
                // Texts of 50 characters or fewer are never truncated, so a tap does nothing for
                // them.
                if (this.introText != null && this.introText.length() > 50) {
                    if (introExpanded) {
                        introExpanded = false;
                        introView.setEllipsize(null);
                        introView.setText(introText);
                        introView.setMaxLines(20);
                        // Expanding: the full text plus two spaces and "收起". The last four
                        // characters, which include the spaces, are colored as a link. For a
                        // 60-character intro, strTv has 64 characters, plain text covers 0 to 60,
                        // and the link color covers 60 to 64.
                        String strTv = introText + "  " + "收起";
                        SpannableStringBuilder builder = new SpannableStringBuilder(strTv);
                        ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#dba449"));
                        builder.setSpan(greenSpan, 0, strTv.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(blueSpan, strTv.length() - 4, strTv.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        introView.setText(builder);
                    } else {
                        // Collapsing: the first 49 characters, "...", two spaces and "更多", always
                        // 56 characters. The fixed offsets below color 0 to 52, the text and the
                        // dots, in gray and 54 to 56, the "更多", in the link color; the two spaces
                        // stay uncolored.
                        String strTv = introText.substring(0, 49) + "..." + "  " + "更多";
                        introExpanded = true;
                        introView.setEllipsize(TextUtils.TruncateAt.END);
                        introView.setText(strTv);
                        introView.setMaxLines(4);

                        SpannableStringBuilder builder = new SpannableStringBuilder(strTv);
                        ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#dba449"));
                        builder.setSpan(greenSpan, 0, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(blueSpan, 54, strTv.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        introView.setText(builder);
                    }

                }


                break;
            case R.id.rel_comment://信息评论
                if (!StringUtils.isBlank(onlineCourseId)) {
                    bundle.putString("OnlineCourseID", onlineCourseId);
                    UiHelper.startActivityWithBundle(this, LibraryComentActivity.class, bundle);
                }
                break;
            case R.id.rel_course_group:  //课程讨论
                UiHelper.showToast(this, "即将推出");
                break;
            case R.id.btn_refresh://刷新按钮
                // Same request as the first load of task 0, with one more flag.
                startThread(this, 0, true, true);
                break;
        }
    }

    /**
     * Load data from API.
     * 实现NetTask接口
     * @param taskId
     * @return
     */
    @Override
    public String run(int taskId) {
        // Runs on a background thread, and the string it returns becomes message.obj in
        // handleAction. An unknown task id returns null.
        if (courseDataService == null) {
            courseDataService = OnlineCourseRequests.getInstance();
        }
        String result = null;
        switch (taskId) {
            case 0:
                result = courseDataService.getOnlineCourseDetail(onlineCourseId);
                break;
            case 1:
                // Tasks 1 and 2 store or clear the favorite flag for the course; handleAction
                // treats that flag as the learn state.
                result = courseDataService.setFavorite(onlineCourseId, true);
                break;
            case 2:
                result = courseDataService.setFavorite(onlineCourseId, false);
                break;
            case 3:
                // No break: it falls through to default, which only breaks, so the result is kept.
                result = courseDataService.getCourseTestInfo(onlineCourseId);
            default:
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message message) {
        // Raw response from run. The checks below run only when arg2 is 2.
        String resultStr = (String) message.obj;
        if (message.arg2 == 2) {
            if (resultStr.contains("netWorkIsNotAvailable")) {
                networkStateLayout.setVisibility(View.VISIBLE);
                return;
            } else if (resultStr.startsWith("statusCode_")) {
                // Shows the text after the first underscore. For example, "statusCode_500" appears
                // as "error:500".
                errorMessageView.setText(String.format("%s%s", "error:", resultStr.substring(resultStr.indexOf("_") + 1)));
                networkStateLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                networkStateLayout.setVisibility(View.GONE);
                ApiResponse result = JsonUtil.parseObject(resultStr, ApiResponse.class);
                // A failed ApiResponse stops the handling here: the progress dialog is dismissed
                // and the server message is shown, so the switch below never sees failed results.
                if (!result.isSuccess()) {
                    UiHelper.dismissDialog();
                    UiHelper.showToast(this, result.getMessage());
                    return;
                }
            }
        }
        // message.what carries the task id given to startThread, so each case matches a case in
        // run.
        switch (message.what) {
            case 0:

                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("Data");
                    // The detail sits at Data.CourseDetail. A JSON error is only printed, which
                    // leaves the previous detail and views as they were.
                    DetailCourse detailCourse = JsonUtil.parseObject(jsonObject1.getJSONObject("CourseDetail").toString(), DetailCourse.class);
                    this.courseDetail = detailCourse;
                    // The adapter must exist before fillCourseViews, because updateLearnButton
                    // there passes the learn flag into the current adapter. In the other order,
                    // the new adapter would drop that flag.
                    refreshAttachList();
                    fillCourseViews();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // Task 1 succeeded, so the course is now applied for learning; task 2 below clears
                // it.
                updateLearnButton(true);
                break;
            case 2:
                updateLearnButton(false);
                break;
            case 3:
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    JSONObject jsDada = jsonObject.getJSONObject("Data");
                    courseTestInfo = JsonUtil.parseObject(jsDada.toString(), CourseTestInfo.class);
                    // If the detail is not loaded yet, the info is only stored, and task 0's
                    // refreshAttachList will use it. Otherwise the adapter is rebuilt to include
                    // it, and the applied flag read from the old adapter is copied onto the new
                    // one.
                    if (this.courseDetail != null) {
                        boolean applied = attachAdapter != null && attachAdapter.isLearnApplied();
                        refreshAttachList();
                        attachAdapter.setLearnApplied(applied);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /* 填充课程视图*/
    public void fillCourseViews() {
        // Does nothing until task 0 has stored a detail.
        if (this.courseDetail != null) {
            LibraryCourse course = this.courseDetail.getCourse();
            GlideImageLoader2.loadWithPlaceholderAndError(mActivity, courseImageView, course.getIcon(), 0, R.drawable.course_loading, R.drawable.course_loading);
            courseNameView.setText(course.getTopic());
            authorView.setText(course.getAuthor());

            ratingBar.setRating(course.getAverageStar());
            browseCountView.setText(String.format("%s", course.getAccessCount()));
            commentCountView.setText(String.format("%s", course.getCommentCount()));
            studyCountView.setText(String.format("%s", course.getFavoriteCount()));

            // This value replaces the total that updateSummary wrote during refreshAttachList. A
            // later rebuild for task 3 writes the summed value again.
            learnTimeView.setText(String.format("%s", course.getCourseTimeLen()));

            // A keepType of "1" means the course is already applied for learning, so the button
            // shows the cancel label.
            boolean applyLearnFlag = course.getKeepType().equals("1");
            updateLearnButton(applyLearnFlag);
            introText = course.getIntroduction();
            if (!StringUtils.isBlank(introText)) {

                introView.setText(introText);
            }

            // Same cut as the collapse branch in onClick (56 characters, spans 0 to 52 and 54 to
            // end). Setting introExpanded to true makes the first tap expand the text.
            if (introText != null && introText.length() > 50) {
                String strTv = introText.substring(0, 49) + "..." + "  " + "更多";
                introExpanded = true;
                introView.setEllipsize(TextUtils.TruncateAt.END);
                introView.setText(strTv);
                introView.setMaxLines(4);
                SpannableStringBuilder builder = new SpannableStringBuilder(strTv);
                ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#dba449"));
                builder.setSpan(greenSpan, 0, 52, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(blueSpan, 54, strTv.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                introView.setText(builder);

            }
        }

    }

    /* 填充和系统课相关数据Adapter*/
    private void refreshAttachList() {
        // Rebuilds the list from scratch on each call. It runs for task 0 and again for task 3,
        // and every call replaces attachAdapter.
        List<CourseAttach> courseAttachList = new ArrayList<>();
        emptyMessageView.setVisibility(View.GONE);
        if (!CollectionUtil.isEmpty(courseDetail.getAttachs())) {
            courseAttachList = courseDetail.getAttachs();
        }
        if (!CollectionUtil.isEmpty(courseDetail.getRooms())) {
            // Each room becomes a row marked with the "live" icon, inserted at index 0. Rooms
            // therefore appear above the attachments in reverse order: rooms [A, B] give [B, A,
            // attachments...].
            for (WTxRoomInfo roomInfo : courseDetail.getRooms()){
                CourseAttach courseAttach = new CourseAttach();
                courseAttach.setIcon("live");
                courseAttach.setRoomInfo(roomInfo);
                courseAttachList.add(0, courseAttach);
            }

        }

        // Shown only when there are neither attachments nor rooms; it was hidden above, so a
        // reload that finds rows hides it again.
        if (CollectionUtil.isEmpty(courseAttachList)) {
            emptyMessageView.setVisibility(View.VISIBLE);
        }

        attachAdapter = new CourseAttachAdapter2(this, this.courseDetail, courseAttachList, courseTestInfo);

        chapterListView.setAdapter(attachAdapter);  //数据适配器
        // The totals are computed from the detail's attachment list, not from the built list.
        updateSummary(this.courseDetail.getAttachs());
        chapterListView.onRefreshComplete();
    }

    /**
     * Shows and enables the header button, sets its label from the state, and stores the state in
     * the adapter, which onClick reads to choose between tasks 1 and 2.
     */
    private void updateLearnButton(boolean applied) {
        if (!headRightButton.isShown()) {
            headRightButton.setVisibility(View.VISIBLE);
        }
        if (!headRightButton.isEnabled()) {
            headRightButton.setEnabled(true);
        }
        headRightButton.setText(applied ? "取消学习" : "开始学习");
        if (attachAdapter != null) {
            attachAdapter.setLearnApplied(applied);
        }
    }

    /**
     * Download progress is broadcast under this action; redrawing the rows lets the adapter show
     * the new state.
     */
    BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.course.progress".equals(intent.getAction()) && attachAdapter != null) {
                attachAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Uses the attachment selected in the adapter. If its URL is already downloading, the download
     * is cancelled at once; otherwise the confirm dialog opens, and its confirm button calls
     * startDownload.
     */
    public void toggleDownload() {
        DownloadFileEntity downloadFileEntity = new DownloadFileEntity();
        downloadFileEntity.setUrl(this.toHttpUrl(this.attachAdapter.getSelectedAttach().getCourseWareFile()));
        if (MyApplication.getInstance().isDownloading(downloadFileEntity)) {
            Log.e("test", "暂停下载");
            UiHelper.showLongToast(mActivity, "暂停下载");
            MyApplication.getInstance().cancelDownload(downloadFileEntity);
        } else {
            if (downloadDialog == null) {
                downloadDialog = new Dialog(DetailCourseActivity.this, R.style.download_dialog);
                downloadDialog.setCanceledOnTouchOutside(true);
                Window window = downloadDialog.getWindow();
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.x = 0;
                params.y = 0;
                window.setAttributes(params);
                downloadDialog.setContentView(R.layout.dialog_download_course);
                Button buttonCancel = (Button) downloadDialog.findViewById(R.id.download_cancel);
                Button buttonConfirm = (Button) downloadDialog.findViewById(R.id.download_confirm);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        downloadDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        downloadDialog.dismiss();
                        startDownload();
                    }
                });
                // A tap on the area around the buttons closes the dialog without starting
                // anything.
                downloadDialog.findViewById(R.id.download_confirm_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        downloadDialog.dismiss();
                    }
                });
            }
            downloadDialog.show();

        }
    }

    private String toHttpUrl(String url) {
        try {
            int sdkKitkat = 19;
            if (Integer.valueOf(Build.VERSION.SDK).intValue() == sdkKitkat) {
                url = url.replace("https://", "http://");
            }
        } catch (NumberFormatException e) {

        }
        return url;

    }

    /**
     * Checks the downloading state again, because the dialog can stay open while the download
     * state changes. A new download is queued with URL and checksum only when external storage is
     * mounted.
     */
    public void startDownload() {
        DownloadFileEntity downloadFileEntity = new DownloadFileEntity();
        CourseAttach attach = this.attachAdapter.getSelectedAttach();
        downloadFileEntity.setUrl(toHttpUrl(attach.getCourseWareFile()));
        downloadFileEntity.setChecksum(attach.getChecksum());
        if (MyApplication.getInstance().isDownloading(downloadFileEntity)) {
            UiHelper.showLongToast(mActivity, "暂停下载");
            MyApplication.getInstance().cancelDownload(downloadFileEntity);
        } else {
            if (StorageUtils.isExternalStorageMounted()) {
                UiHelper.showLongToast(mActivity, "下载开始");
                MyApplication.getInstance().queueDownload(downloadFileEntity);
            } else {
                UiHelper.showLongToast(mActivity, "SD卡未装载，请检查后再试");
            }
        }
    }

    /**
     * Sums integral, fee and course time over the attachments; a null or empty list shows zeros.
     * For example, fees of 1.5 and 2.0 display as the fixed symbol followed by "3.5", and no fees
     * display as "0.0".
     */
    private void updateSummary(List<CourseAttach> attaches) {
        double cost = 0.0;
        int integral = 0;
        int courseLength = 0;
        if (!CollectionUtil.isEmpty(attaches)) {
            for (CourseAttach attach : attaches) {
                integral += attach.getIntegral();
                cost += attach.getCourseFee();
                courseLength += attach.getCourseTime();
            }
        }
        costView.setText(String.format("\uffe5%s", cost));
        learnTimeView.setText(String.format("%s", courseLength));
        integralView.setText(String.format("%s", integral));
    }

    /**
     * Called after the IM login started in ensureLoggedIn; it copies the app user's name and
     * avatar into the IM profile. Any failure is only printed.
     */
    @Override
    public void loginSucc() {
        try {
            UserInfo userInfo = MyApplication.getInstance().getUserInfo();
            ProfileInfoHelper profileInfoHelper = new ProfileInfoHelper();
            profileInfoHelper.updateNickNameAndAvator(userInfo.getUserName(), userInfo.getHighImageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed login is ignored; the next onStart tries again while the AV context is still null.
     */
    @Override
    public void loginFail() {

    }

    /**
     * Created when the activity is constructed, so it runs on the main thread. It only acts on
     * what 4 from enterLiveRoom and always returns false.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4) {
                JSONObject enterJson = (JSONObject) msg.obj;
                // Without a room id the live screen is not opened. A room id that is not numeric
                // makes parseInt below throw.
                if (StringUtils.isBlank(enterJson.optString("WTxRoomId"))) {
                    return false;
                }
                Intent intent = new Intent(mActivity, LiveActivity.class);
                // Status 0 opens the live screen as a viewer; it is also stored on MySelfInfo.
                intent.putExtra("id_status", 0);
                MySelfInfo.getInstance().setIdStatus(0);
                CurLiveInfo.setHostID(enterJson.optString("VipId"));
                // The host's name and avatar are set only if the host is a known contact;
                // otherwise those fields are not set here.
                Contact contact = MyApplication.getInstance().findContact(CurLiveInfo.getHostID());
                if (contact != null) {
                    CurLiveInfo.setHostName(contact.getUser_name());
                    CurLiveInfo.setHostAvator(contact.getHighImageUrl());
                }
                CurLiveInfo.setRoomNum(Integer.parseInt(enterJson.optString("WTxRoomId")));
                CurLiveInfo.setChatRoomId(enterJson.optString("TxGroupId"));
                CurLiveInfo.setMembers(1);
                CurLiveInfo.setAdmires(enterJson.optInt("LikeNum"));
                // Ties the live session back to this course through its id.
                CurLiveInfo.setRelationId(onlineCourseId);
                CurLiveInfo.setTitle(enterJson.optString("RoomName"));
                startActivity(intent);
            }
            return false;
        }
    });
    /**
     * The room lookup blocks, so it runs on a plain thread and posts to messageHandler. A null
     * answer ends silently, with no message to the user.
     */
    private void enterLiveRoom(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = OKhttpHelper.getInstance().getRoomInfo(onlineCourseId);
                if(jsonObject != null) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = jsonObject;
                    messageHandler.sendMessage(msg);
                }
            }
        }).start();
    }


}
