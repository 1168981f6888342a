/*
 * Shows the details of one online course, chosen by the "OnlineCourseID" intent extra: its header
 * info, attachments, introduction, paged comments, test info and favourite state. Network work
 * goes through NetTask: startThread is given a task number, run(int) maps numbers 0 to 4 to
 * OnlineCourseRequests calls and returns the raw JSON, and handleAction switches on msg.what with
 * the same numbers to update the views. Fields such as collected, pageIndex, comments,
 * introduction, testInfo and attachAdapter carry results from handleAction to the click handlers.
 * Downloads go from toggleDownload's confirm dialog to startDownload. A broadcast receiver,
 * registered for the activity's lifetime, refreshes the attachment list as progress arrives.
 */
package cn.obsaren.energon.ui.learning;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.CourseAttachAdapter;
import cn.obsaren.energon.adapter.CourseCommentAdapter;
import cn.obsaren.energon.api.OnlineCourseRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.CourseAttach;
import cn.obsaren.energon.model.CourseComment;
import cn.obsaren.energon.model.CourseTestInfo;
import cn.obsaren.energon.model.DetailCourse;
import cn.obsaren.energon.model.DownloadFileEntity;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.ui.base.SwipBaseActivity;
import cn.obsaren.energon.ui.test.DetailTestActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StorageUtils;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.TextChecker;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.AutoScaleTextView;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailLibraryActivity extends SwipBaseActivity implements View.OnClickListener, NetTask {
    /**
     * True while the introduction is shown cut short with the trailing marker, so the next tap on
     * it expands the text. It starts true, so the first tap expands.
     */
    private boolean noticeExpanded = true;

    @ViewInject(R.id.head_left_btn) private ImageView backButton;
    @ViewInject(R.id.head_title)    private TextView titleText;

    @ViewInject(R.id.detail_library_img)            private ImageView libraryImage;
    @ViewInject(R.id.detail_library_name)           private TextView nameText;
    @ViewInject(R.id.detail_library_author)         private TextView authorText;
    @ViewInject(R.id.detail_library_rating)         private RatingBar ratingBar;
    @ViewInject(R.id.detail_library_browser)        private TextView browserText;
    @ViewInject(R.id.detail_library_collect)        private AutoScaleTextView collectButton;
    @ViewInject(R.id.detail_library_group)          private RadioGroup tabGroup;
    @ViewInject(R.id.detail_library_info_btn)       private RadioButton infoButton;
    @ViewInject(R.id.detail_library_comment_btn)    private RadioButton commentButton;
    @ViewInject(R.id.detail_library_info_listview)  private ListView infoListView;
    @ViewInject(R.id.detail_library_comment_listview)   private PullToRefreshListView commentListView;

    @ViewInject(R.id.detail_library_test_layout)        private View testLayout;
    @ViewInject(R.id.detail_library_test_start)         private Button testStartButton;
    @ViewInject(R.id.detail_library_test_instruction)   private TextView testInstructionText;
    @ViewInject(R.id.detail_library_test_warn)          private TextView testWarnText;

    /**
     * Both views live in list headers inflated in afterViewInit, not in the activity layout, so
     * they are looked up by hand rather than injected.
     */
    private TextView noticeText, editCommentButton;
    private Dialog downloadDialog;
    private Button confirmButton, cancelButton;
    /**
     * Created lazily in run, the first time any task executes.
     */
    private OnlineCourseRequests courseService;
    private CourseAttachAdapter attachAdapter;
    private CourseCommentAdapter commentAdapter;
    private DetailCourse detailCourse;
    private String onlineCourseId;

    /**
     * Holds only the comment page parsed most recently; each load of task 1 replaces it.
     */
    private List<CourseComment> comments;

    /**
     * One-based page number sent with the comment request; pull-up raises it before the request.
     */
    private int pageIndex = 1;
    /**
     * Mirrors the course's KeepType ("1" means kept); it decides whether a tap on the collect
     * button runs task 3 or task 4.
     */
    private boolean collected;

    /**
     * Full introduction text, kept so the notice header can switch between its cut and full forms.
     */
    private String introduction;
    /**
     * Set by task 2; the test start button needs its survey test id.
     */
    private CourseTestInfo testInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_library;
    }

    @Override
    protected void initData() {
        // Runs before afterViewInit starts the tasks, and every request in run depends on
        // onlineCourseId.
        Bundle extras = getIntent().getExtras();
        onlineCourseId = (String) extras.get("OnlineCourseID");
    }

    @Override
    protected void initView() {
        findViewById(R.id.head_right_btn).setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(this);
        titleText.setText("详情");
        // The image takes 222/640 of the screen width with a 222:138 aspect. Example: width 1080
        // gives 374 px wide and 374*138/222 = 232 px tall, after integer truncation.
        float screenWidth = DensityUtil2.getScreenWidth(this);
        int imageWidth = (int) (screenWidth * 222.0f / 640.0f);
        int imageHeight = imageWidth * 138 / 222;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.rightMargin = DensityUtil2.dip2px(this, 10.0f);
        libraryImage.setLayoutParams(layoutParams);

        infoButton.setChecked(true);
        tabGroup.setOnCheckedChangeListener(tabCheckListener);

        // Shown until task 0 replaces it with the course's average star value.
        ratingBar.setRating(4.5f);

        testStartButton.setOnClickListener(this);

        collectButton.setOnClickListener(this);

        // Only pulling from the list end triggers a load, which goes to onPullUpToRefresh; the
        // pull-down callback is empty.
        commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        commentListView.setOnRefreshListener(pullRefreshListener);
    }

    @Override
    protected void afterViewInit() {
        // The header views are added here, before handleAction sets any adapter on these lists.
        View view = getLayoutInflater().inflate(R.layout.attach_head, null);
        noticeText = (TextView) view.findViewById(R.id.attach_head_notice);
        infoListView.addHeaderView(view);
        noticeText.setOnClickListener(this);

        view = getLayoutInflater().inflate(R.layout.comment_head, null);
        editCommentButton = (TextView) view.findViewById(R.id.edit_comment_btn);
        editCommentButton.setOnClickListener(this);
        ((ListView)commentListView.getRefreshableView()).addHeaderView(view);

        // Starts the detail (0), first comment page (1) and test info (2) requests; the last two
        // pass an extra false flag to startThread.
        startThread(this, 0);
        startThread(this, 1, false);
        startThread(this, 2, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_btn:
                terminate(v);
                break;

            case R.id.detail_library_collect:
                // When the course is already kept, task 4 removes it; otherwise task 3 adds it.
                // The label changes only after handleAction sees a successful reply.
                if (collected)
                    startThread(DetailLibraryActivity.this, 4);
                else
                    startThread(DetailLibraryActivity.this, 3);
                break;

            case R.id.detail_library_test_start:
                Bundle extras = new Bundle();
                // Needs task 2 to have delivered a non-blank survey test id; otherwise it only
                // shows a toast.
                if (null != testInfo && !StringUtils.isBlank(testInfo.getSurveyTestId())) {
                    extras.putString("testId", testInfo.getSurveyTestId());
                    UiHelper.startActivityWithBundle(mActivity, DetailTestActivity.class, extras);
                } else {
                    UiHelper.showToast(mActivity, "暂无课程相关的考试");
                }
                break;

            case R.id.attach_head_notice:
                // Only introductions longer than 50 characters toggle; shorter ones stay as task 0
                // set them.
                if (introduction != null && introduction.length() > 50) {
                    SpannableStringBuilder spannableText;
                    if (noticeExpanded) {
                        noticeExpanded = false;
                        noticeText.setEllipsize(null);
                        noticeText.setText(introduction);
                        noticeText.setMaxLines(20);

                        // The appended marker is two spaces plus two characters, so its four
                        // characters start at length - 4. Example: a 60-character introduction
                        // gives 64 characters, with 0..60 grey and 60..64 gold.
                        String content = introduction + "  收起";
                        spannableText = new SpannableStringBuilder(content);
                        ForegroundColorSpan textColor1 = new ForegroundColorSpan(Color.parseColor("#333333"));
                        ForegroundColorSpan textColor2 = new ForegroundColorSpan(Color.parseColor("#dba449"));
                        spannableText.setSpan(textColor1, 0, content.length() - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableText.setSpan(textColor2, content.length() - 4, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        noticeText.setText(spannableText);
                    } else {
                        // Keeps the first 49 characters, then "..." (52 total), two spaces and two
                        // marker characters (56 total). The grey span covers 0..52 and the gold
                        // span 54..56, so the two spaces get no span.
                        String ellipsizeText = introduction.substring(0, 49) + "...  更多";
                        noticeExpanded = true;
                        noticeText.setEllipsize(TextUtils.TruncateAt.END);
                        noticeText.setText(ellipsizeText);
                        noticeText.setMaxLines(4);
                        spannableText = new SpannableStringBuilder(ellipsizeText);
                        ForegroundColorSpan textColor1 = new ForegroundColorSpan(Color.parseColor("#333333"));
                        ForegroundColorSpan textColor2 = new ForegroundColorSpan(Color.parseColor("#dba449"));
                        spannableText.setSpan(textColor1, 0, 52, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableText.setSpan(textColor2, 54, ellipsizeText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        noticeText.setText(spannableText);
                    }
                }
                break;

            case R.id.edit_comment_btn:
                Bundle bundle = new Bundle();
                bundle.putString("OnlineCourseID", onlineCourseId);
                // Request code 0 is matched in onActivityResult to reload comments when the editor
                // returns RESULT_OK.
                UiHelper.startActivityForResultWithBundle(DetailLibraryActivity.this, EditCommentActivity.class, bundle, 0);
                break;

            case R.id.download_cancel:
                // These two buttons belong to the dialog built in toggleDownload, which registers
                // this activity as their listener.
                downloadDialog.dismiss();
                break;

            case R.id.download_confirm:
                // startDownload starts or cancels the download before the dialog closes.
                startDownload();
                downloadDialog.dismiss();
                break;
        }
    }

    @Override
    public String run(int task) {
        // Called for every task, so the service is created on first use.
        if (null == courseService) courseService = OnlineCourseRequests.getInstance();
        String result = null;
        switch (task) {
            case 0:
                result = courseService.getOnlineCourseDetail(onlineCourseId);
                break;

            case 1:
                result = courseService.getCourseCommentList(onlineCourseId, pageIndex);
                break;

            case 2:
                result = courseService.getCourseTestInfo(onlineCourseId);
                break;

            case 3:
                result = courseService.setFavorite(onlineCourseId, true);
                break;

            case 4:
                result = courseService.setFavorite(onlineCourseId, false);
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        String result = (String) msg.obj;
        // A reply that fails here returns early and dismisses any dialog shown through UiHelper,
        // so no later case runs for it.
        ApiResponse response = JsonUtil.parseObject(result, ApiResponse.class);
        if (!response.isSuccess()) {
            UiHelper.dismissDialog();
            return;
        }
        switch (msg.what) {
            case 0:
                try {
                    JSONObject json = new JSONObject(result);
                    // The course detail sits under Data.CourseDetail in the reply.
                    json = json.getJSONObject("Data").getJSONObject("CourseDetail");
                    detailCourse = JsonUtil.parseObject(json.toString(), DetailCourse.class);
                    if (null != detailCourse) {
                        LibraryCourse course = detailCourse.getCourse();
                        if (TextChecker.hasText(course.getIcon())) {
                            GlideImageLoader2.load(mActivity, libraryImage, course.getIcon());
                        }
                        nameText.setText(course.getTopic());
                        authorText.setText(course.getAuthor());
                        ratingBar.setRating(course.getAverageStar());
                        browserText.setText("(" + course.getAccessCount() + ")");
                        // KeepType "1" marks the course as kept; any other value leaves the
                        // collect state off.
                        collected = course.getKeepType().equals("1");
                        if (collected) collectButton.setText("取消收藏");
                        else collectButton.setText("收藏");

                        // With no attachments an empty adapter is still set, so the list still
                        // shows its introduction header.
                        if (CollectionUtil.isEmpty(detailCourse.getAttachs())) {
                            List<CourseAttach> attachList = new ArrayList<>();
                            attachAdapter = new CourseAttachAdapter(DetailLibraryActivity.this, attachList);
                            infoListView.setAdapter(attachAdapter);
                        } else {
                            attachAdapter = new CourseAttachAdapter(DetailLibraryActivity.this, detailCourse.getAttachs());
                            infoListView.setAdapter(attachAdapter);
                        }

                        introduction = course.getIntroduction();
                        // Short introductions stay as plain text; longer ones are replaced below
                        // with the cut form used by the notice click handler.
                        noticeText.setText(introduction);
                        if (introduction != null && introduction.length() > 50) {
                            // Same 56-character layout and span ranges as the collapse branch in
                            // onClick. Setting noticeExpanded to true lets the first tap expand
                            // the text.
                            String ellipsizeText = introduction.substring(0, 49) + "...  更多";
                            noticeExpanded = true;
                            noticeText.setEllipsize(TextUtils.TruncateAt.END);
                            noticeText.setText(ellipsizeText);
                            noticeText.setMaxLines(4);
                            SpannableStringBuilder spannableText = new SpannableStringBuilder(ellipsizeText);
                            ForegroundColorSpan textColor1 = new ForegroundColorSpan(Color.parseColor("#333333"));
                            ForegroundColorSpan textColor2 = new ForegroundColorSpan(Color.parseColor("#dba449"));
                            spannableText.setSpan(textColor1, 0, 52, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableText.setSpan(textColor2, 54, ellipsizeText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            noticeText.setText(spannableText);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                try {
                    // The list's visibility follows the comment tab, since the reply may arrive
                    // while another tab is showing.
                    if (commentButton.isChecked()) {
                        commentListView.setVisibility(View.VISIBLE);
                    } else {
                        commentListView.setVisibility(View.GONE);
                    }
                    // Records how many comments were held before this page replaced them; the list
                    // is scrolled to that index afterwards.
                    int selection = 0;
                    if (!CollectionUtil.isEmpty(comments)) {
                        selection = comments.size();
                    }
                    JSONObject json = new JSONObject(result);
                    JSONArray commentArray = json.getJSONObject("Data").getJSONArray("CommentList");
                    // Replaces the previous list with only the comments parsed from
                    // Data.CommentList.
                    comments = JsonUtil.parseArray(commentArray.toString(), CourseComment.class);
                    if (!CollectionUtil.isEmpty(comments)) {
                        commentAdapter = new CourseCommentAdapter(DetailLibraryActivity.this, comments);
                        commentListView.setAdapter(commentAdapter);
                    } else {
                        // An empty or unparsed page still installs an adapter so the header with
                        // the edit button stays visible.
                        comments = new ArrayList<>();
                        commentAdapter = new CourseCommentAdapter(DetailLibraryActivity.this, comments);
                        commentListView.setAdapter(commentAdapter);
                    }
                    ((ListView)commentListView.getRefreshableView()).setSelection(selection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing throws, so the pull-up indicator always stops.
                commentListView.onRefreshComplete();
                break;

            case 2:
                try {
                    JSONObject json = new JSONObject(result);
                    json = json.getJSONObject("Data");
                    // The whole Data object is mapped onto CourseTestInfo.
                    testInfo = JsonUtil.parseObject(json.toString(), CourseTestInfo.class);
                    if (null != testInfo) {
                        if (!StringUtils.isBlank(testInfo.getSurveyTestDesc())) {
                            // Blank descriptions and remarks leave whatever text the layout
                            // already holds.
                            testInstructionText.setText(testInfo.getSurveyTestDesc());
                        }
                        if (!StringUtils.isBlank(testInfo.getSurveyTestRemark())) {
                            testWarnText.setText(testInfo.getSurveyTestRemark());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                // Reached only after the shared success check, so the label follows the server's
                // accepted state.
                collected = true;
                collectButton.setText("取消收藏");
                break;

            case 4:
                collected = false;
                collectButton.setText("收藏");
                break;
        }
    }

    /**
     * Each tab shows exactly one of the three panes and hides the other two.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.detail_library_info_btn:
                    infoListView.setVisibility(View.VISIBLE);
                    commentListView.setVisibility(View.GONE);
                    testLayout.setVisibility(View.GONE);
                    break;

                case R.id.detail_library_comment_btn:
                    infoListView.setVisibility(View.GONE);
                    commentListView.setVisibility(View.VISIBLE);
                    testLayout.setVisibility(View.GONE);
                    break;

                case R.id.detail_library_test_btn:
                    infoListView.setVisibility(View.GONE);
                    commentListView.setVisibility(View.GONE);
                    testLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> pullRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Raised before the request because run reads pageIndex when task 1 executes.
            pageIndex++;
            startThread(DetailLibraryActivity.this, 1, false);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Requests the comment page at the current pageIndex again so the new comment
                    // can appear.
                    startThread(this, 1);
                    break;
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("com.course.progress");
        // Paired with the unregister in onDestroy; the receiver stays active for the whole
        // activity lifetime, not only while it is visible.
        registerReceiver(progressReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(progressReceiver);
    }

    /**
     * If the selected attachment is already downloading, this cancels it; otherwise it shows the
     * confirm dialog. The check uses the courseware file name as stored, without startDownload's
     * .pdf rewrite or checksum.
     */
    public void toggleDownload() {
        DownloadFileEntity fileEntity = new DownloadFileEntity();
        fileEntity.setUrl(attachAdapter.getSelectedAttach().getCourseWareFile());

        if(MyApplication.getInstance().isDownloading(fileEntity)){
            Log.e("test", "暂停下载");
            UiHelper.showLongToast(mActivity, "暂停下载");
            MyApplication.getInstance().cancelDownload(fileEntity);
        }else {
            // The dialog is built once and reused, with its buttons routed to this activity's
            // onClick.
            if (null == downloadDialog) {
                downloadDialog = new Dialog(this, R.style.download_dialog);
                downloadDialog.setCanceledOnTouchOutside(true);
                Window window = downloadDialog.getWindow();
                WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
                // Full-width, content-height window anchored at offset 0,0.
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wl.x = 0;
                wl.y = 0;
                window.setAttributes(wl);
                downloadDialog.setContentView(R.layout.dialog_download_course);
                cancelButton = (Button) downloadDialog.findViewById(R.id.download_cancel);
                confirmButton = (Button) downloadDialog.findViewById(R.id.download_confirm);
                cancelButton.setOnClickListener(this);
                confirmButton.setOnClickListener(this);
                // Tapping the layout around the buttons closes the dialog without downloading.
                downloadDialog.findViewById(R.id.download_confirm_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadDialog.dismiss();
                    }
                });
            }
            downloadDialog.show();
        }
    }

    public void startDownload() {
        DownloadFileEntity fileEntity = new DownloadFileEntity();
        // Uses the attachment the adapter reports as selected; the download key is built from its
        // file name and checksum.
        CourseAttach selectedAttach = attachAdapter.getSelectedAttach();

        // Always request the PDF version of the courseware
        String courseWareName = selectedAttach.getCourseWareFile();
        // Example: "lesson.pptx" becomes "lesson.pdf" by cutting at the last dot; names already
        // ending in ".pdf" are kept.
        if (!courseWareName.endsWith(".pdf")) {
            courseWareName = courseWareName.substring(0, courseWareName.lastIndexOf("."));
            courseWareName += ".pdf";
        }
        fileEntity.setUrl(courseWareName);
        fileEntity.setChecksum(selectedAttach.getChecksum());

        // Works as a toggle: a running download for this entity is cancelled, otherwise one is
        // queued.
        if (MyApplication.getInstance().isDownloading(fileEntity)) {
            UiHelper.showLongToast(mActivity, "暂停下载");
            MyApplication.getInstance().cancelDownload(fileEntity);
        } else {
            // Queues only when external storage is mounted; otherwise it shows a toast and nothing
            // is queued.
            if (StorageUtils.isExternalStorageMounted()) {
                UiHelper.showLongToast(mActivity, "下载开始");
                MyApplication.getInstance().queueDownload(fileEntity);
            } else {
                UiHelper.showLongToast(mActivity, "SD卡未装载，请检查后再试");
            }
        }
    }

    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent
                    .getAction();
            // The adapter is null until task 0 succeeds, so progress broadcasts before then are
            // ignored.
            if ("com.course.progress".equals(action) && null != attachAdapter) {
                attachAdapter.notifyDataSetChanged();
            }
        }
    };
}
