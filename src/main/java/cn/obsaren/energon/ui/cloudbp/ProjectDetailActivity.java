/*
 * Shows one startup project handed over in the launching intent, refreshes it from the server, and
 * lets the user open its business plan (BP) file or create a follow-up chat group around it.
 * Server work goes through NetTask: startThread(this, id) pairs with run(id), and handleAction
 * reads msg.what as that id and msg.obj as the response text. The follow-up path runs the dialog,
 * the member picker (request 3), a BP download if the file is absent, the upload (task 2) and the
 * follow-up call (task 1), then saves the group locally and opens its chat. isFollowUp, bpFile,
 * selectedUserIds, documents and editDialog are the state these steps share. The download-complete
 * broadcast uses isFollowUp to decide whether to upload the file or just open it.
 */
package cn.obsaren.energon.ui.cloudbp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.InvestExperienceAdapter;
import cn.obsaren.energon.adapter.TeammateAdapter;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.api.StartupApi;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.DocumentInfo;
import cn.obsaren.energon.model.DownloadFileEntity;
import cn.obsaren.energon.model.GroupMember;
import cn.obsaren.energon.model.GroupUser;
import cn.obsaren.energon.model.GroupUsers;
import cn.obsaren.energon.model.cloudbp.InvestExperience;
import cn.obsaren.energon.model.cloudbp.Project;
import cn.obsaren.energon.model.cloudbp.Teammate;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.chat.MultiSelectOwnerActivity;
import cn.obsaren.energon.ui.myfile.FilePreviewActivity;
import cn.obsaren.energon.view.EditDialog;
import cn.obsaren.energon.widget.ObservableScrollView;
import cn.obsaren.energon.widget.chat.MyListView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StorageUtils;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailActivity extends BaseActivity implements View.OnClickListener, NetTask {

    /**
     * Formats the group's last update time as year-month-day hour:minute:second in the device
     * locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private TextView tvTitle, tvSuggestValue, tvProjectName, tvDesc, tvTime, tvLocation, tvInvestRound, tvInvestMoney, tvSellStock, tvCompanyProfile;
    private RelativeLayout rlHeader;
    private ImageView ivProjectIcon;
    private MyListView lvTeammates, lvInvestExperience;
    private Button btnSeeBpFile, btnFollowUp;
    private String userId;
    private Project project;
    private List<Teammate> teammates;
    private List<InvestExperience> investExperiences;
    private ArrayList<String> selectedUserIds = new ArrayList<>();
    private EditDialog editDialog;
    private File bpFile;
    private List<DocumentInfo> documents = new ArrayList<>();
    private boolean isFollowUp;
    /**
     * Registered in initData and unregistered in onDestroy. It checks only the action, not which
     * file finished, then restores the button and continues whichever step was pending.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if ("com.course.download_complete".equals(intent.getAction())) {
                UiHelper.dismissDialog();
                btnSeeBpFile.setText("查看BP");
                btnSeeBpFile.setEnabled(true);
                if (!StringUtils.isBlank(project.getProjectPlan())) {
                    if (isFollowUp) {
                        // On the follow-up path, bpFile was set in onActivityResult before the
                        // download started, so task 2 uploads the file just fetched.
                        startThread(ProjectDetailActivity.this, 2);
                    } else {
                        openBpFile(project.getProjectPlan());
                    }
                }
            }
        }
    };
    private ObservableScrollView.ScrollListener scrollListener = new ObservableScrollView.ScrollListener() {
        @Override
        public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
            // The title text appears once the scroll reaches 100 px above the header's bottom
            // edge: with a 400 px header it shows from y = 300 and hides again below that. The
            // isShown checks skip redundant visibility changes.
            if (y >= (rlHeader.getHeight() - 100)) {
                if (!tvTitle.isShown()) {
                    tvTitle.setVisibility(View.VISIBLE);
                }
            } else {
                if (tvTitle.isShown()) {
                    tvTitle.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_detail;
    }

    @Override
    protected void initData() {
        // The cached user id is later added to every follow-up group and recorded as its creator
        // and owner.
        userId = MyApplication.getInstance().getCachedUserId();

        Bundle bundle = getIntent().getExtras();
        // The project arrives serialized in the "project" extra. Only part of it is shown until
        // task 0 replaces it with the server's detail.
        project = (Project) bundle.getSerializable("project");
        // Registered here, before either button can queue a download.
        registerReceiver(downloadReceiver, new IntentFilter("com.course.download_complete"));
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        ObservableScrollView sv = (ObservableScrollView) findViewById(R.id.scrollView);
        rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        ivProjectIcon = (ImageView) findViewById(R.id.iv_projectIcon);
        tvSuggestValue = (TextView) findViewById(R.id.tv_suggestValue);
        tvProjectName = (TextView) findViewById(R.id.tv_projectName);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvInvestRound = (TextView) findViewById(R.id.tv_investRound);
        tvInvestMoney = (TextView) findViewById(R.id.tv_investMoney);
        tvSellStock = (TextView) findViewById(R.id.tv_sellStock);
        tvCompanyProfile = (TextView) findViewById(R.id.tv_companyProfile);
        lvTeammates = (MyListView) findViewById(R.id.lv_teammates);
        lvInvestExperience = (MyListView) findViewById(R.id.lv_investExperience);
        btnSeeBpFile = (Button) findViewById(R.id.btn_seeBpFile);
        btnFollowUp = (Button) findViewById(R.id.btn_followUp);

        iv_back.setOnClickListener(this);
        btnSeeBpFile.setOnClickListener(this);
        btnFollowUp.setOnClickListener(this);
        sv.setOnScrollChangeListener(scrollListener);
    }

    @Override
    protected void afterViewInit() {
        // The first bind uses the intent's project, with the teammate and investment lists still
        // null, so their adapters are skipped. Task 0 then fetches the full detail and binds
        // again.
        bindProjectData();
        startThread(this, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_seeBpFile:
                // Cleared so that the download-complete receiver opens the file instead of
                // uploading it.
                isFollowUp = false;
                String fileUrl = project.getProjectPlan();
                if (!StringUtils.isBlank(fileUrl)) {
                    // The local name is everything after the last slash, so ".../bp/plan.pdf"
                    // becomes "plan.pdf" in the download directory. openBpFile derives the same
                    // path, so an existing file opens directly.
                    String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                    String downloadDir = MyApplication.getInstance().getDownloadDir();
                    File file = new File(downloadDir + "/" + fileName);
                    if (file.exists()) {
                        openBpFile(fileUrl);
                    } else {
                        downloadBp(fileUrl);
                    }
                }
                break;
            case R.id.btn_followUp:
                isFollowUp = true;
                // The dialog is built once and reused, so its typed text survives between clicks.
                // Its confirm handler reads selectedUserIds when clicked, which pre-selects the
                // last picked members.
                if (editDialog == null) {
                    editDialog = new EditDialog(this);
                    editDialog.setTitleText("创建跟进群！");
                    editDialog.setContent(project.getTitle() + "跟进群");
                    editDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("users", buildGroupUsers(selectedUserIds));
                            bundle.putString("title", "@跟进人员");
                            bundle.putBoolean("allowEmptyResult", false);
                            // Request code 3 is the one onActivityResult handles.
                            UiHelper.startActivityForResultWithBundle(ProjectDetailActivity.this, MultiSelectOwnerActivity.class, bundle, 3);
                            editDialog.dismiss();
                        }
                    });
                }
                editDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    // result[0] is null when the picker returned no ids, and then nothing happens.
                    Object[] result = parseSelectedUsers(data);
                    if (result[0] != null) {
                        selectedUserIds = (ArrayList<String>) result[0];
                        // The current user is always a member; the contains check keeps them from
                        // appearing twice.
                        if (!selectedUserIds.contains(userId)) {
                            selectedUserIds.add(userId);
                        }

                        String fileUrl = project.getProjectPlan();
                        if (!StringUtils.isBlank(fileUrl)) {
                            String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                            String downloadDir = MyApplication.getInstance().getDownloadDir();
                            File file = new File(downloadDir + "/" + fileName);
                            // Set before branching so that both the download receiver and task 2
                            // upload this same file.
                            bpFile = file;
                            if (!file.exists()) {
                                downloadBp(fileUrl);
                            } else {
                                startThread(this, 2);
                            }
                        } else {
                            // Without a BP there is nothing to upload, so task 1 runs with
                            // documents as they stand. The list is empty the first time, or holds
                            // the document from an earlier upload on this screen.
                            startThread(this, 1);
                        }
                    }
                    break;
            }
        }
    }

    private void bindProjectData() {
        // A null project leaves every view as it was laid out.
        if (project != null) {
            String projectName = project.getTitle();
            tvTitle.setText(projectName);
            tvProjectName.setText(projectName);
            GlideImageLoader2.load(this, ivProjectIcon, project.getImgUrl());
            tvSuggestValue.setText(String.format("推荐指数：%s", project.getScore()));
            tvDesc.setText((project.getRemark()));
            // Keeps the text before the first space, so a "date time" value shows only the date.
            tvTime.setText(project.getStartTime().split(" ")[0]);
            tvLocation.setText(project.getCity());
            tvInvestRound.setText((project.getRoundName()));
            // A non-blank city name overrides the city value set just above.
            String cityName = project.getCityName();
            if (!StringUtils.isBlank(cityName)) {
                tvLocation.setText(cityName);
            }
            double moneyMin = project.getFinancingAmountMin();
            double moneyMax = project.getFinancingAmountMax();
            // The range shows only if either bound is positive. %s on a double prints its decimal
            // form, so 100 and 500 give "100.0 - 500.0".
            if (moneyMin > 0 || moneyMax > 0) {
                tvInvestMoney.setText(String.format("%s - %s", moneyMin, moneyMax));
            }
            double stockMin = project.getStockMin();
            double stockMax = project.getStockMax();
            if (stockMin > 0 || stockMax > 0) {
                // %% is a literal percent sign, so 5 and 10 give "5.0% - 10.0%".
                tvSellStock.setText(String.format("%s%% - %s%%", stockMin, stockMax));
            }
            String desc = project.getDescription();
            if (!StringUtils.isBlank(desc)) {
                tvCompanyProfile.setText(desc);
            }
            // These lists are filled only by task 0, so their adapters are set on the bind that
            // follows that response.
            if (!CollectionUtil.isEmpty(teammates)) {
                TeammateAdapter ta = new TeammateAdapter(this, teammates);
                lvTeammates.setAdapter(ta);
            }
            if (!CollectionUtil.isEmpty(investExperiences)) {
                InvestExperienceAdapter iea = new InvestExperienceAdapter(this, investExperiences);
                lvInvestExperience.setAdapter(iea);
            }
        }
    }

    /**
     * Returns the raw response text for the task id; handleAction receives it as msg.obj, with the
     * same id in msg.what.
     */
    @Override
    public String run(int taskId) {
        String result = null;
        switch (taskId) {
            case 0:
                result = StartupApi.getInstance().getStartupDetail(project.getStartupID());
                break;
            case 1:
                // The dialog's text becomes the group name, and documents carries the uploaded BP,
                // if any.
                result = StartupApi.getInstance().bpFollowUp(editDialog.getInputText(), selectedUserIds, documents);
                break;
            case 2:
                // The response is read for a FileId, which handleAction wraps into a document
                // before chaining task 1.
                result = FileRequest.getInstance().uploadFile(bpFile);
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        String data = (String) msg.obj;
        // A null response is dropped without any message to the user.
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                // The upload reply is read without checking IsSuccess or ResultCode, and a missing
                // FileId becomes an empty string.
                if (msg.what == 2) {
                    String fileId = json.optString("FileId");
                    DocumentInfo info = new DocumentInfo();
                    String fileName = bpFile.getName();
                    info.FileId = fileId;
                    int dot = fileName.lastIndexOf(".");
                    // Splits at the last dot: "plan.v2.pdf" gives the name "plan.v2" and the type
                    // "pdf". A name without a dot is kept whole, with an empty type.
                    info.Name = dot >= 0 ? fileName.substring(0, dot) : fileName;
                    info.DocumentType = dot >= 0 ? fileName.substring(dot + 1) : "";
                    // The byte length is narrowed to int.
                    info.Size = (int) bpFile.length();
                    info.AuthorName = MyApplication.getInstance().getUserInfo().getUserName();
                    // Cleared first so that the follow-up request sends only this file.
                    documents.clear();
                    documents.add(info);
                    startThread(this, 1);
                } else {
                    int resultCode = json.optInt("ResultCode");
                    boolean success = json.optBoolean("IsSuccess");
                    String message = json.optString("Message");
                    // Both fields must indicate success; otherwise the server's Message is shown
                    // as a toast.
                    if (success && resultCode == 0) {
                        JSONObject js = json.optJSONObject("Data");
                        // A success reply without Data does nothing.
                        if (js != null) {
                            switch (msg.what) {
                                case 0:
                                    // Replaces the intent's project with the server copy, then
                                    // binds again, this time including the team and investment
                                    // lists.
                                    project = JsonUtil.parseObject(js.optString("StartupDetailInfo"), Project.class);
                                    teammates = JsonUtil.parseList(js.optString("TeamList"), Teammate.class);
                                    investExperiences = JsonUtil.parseList(js.optString("TradList"), InvestExperience.class);
                                    bindProjectData();
                                    break;
                                case 1:
                                    // GroupID keys the local group and its members, while
                                    // BindGroupID is what the chat screen receives as "groupId".
                                    String groupId = js.optString("GroupID");
                                    String bindGroupId = js.optString("BindGroupID");
                                    // 创建跟进群
                                    ChatGroup group = new ChatGroup();
                                    group.setChatGroupID(groupId);
                                    group.setGroupName(editDialog.getInputText());
                                    group.setDescription(editDialog.getInputText());
                                    group.setCustomerID(MyApplication.getInstance().getCompanyId());
                                    // The count includes the current user added in
                                    // onActivityResult.
                                    group.setUserCount(String.valueOf(selectedUserIds.size()));
                                    group.setLastUpdateTime(DATE_FORMAT.format(new Date()));
                                    group.setBindGroupID(bindGroupId);
                                    group.setCreateBy(userId);
                                    group.setGroupOwner(userId);
                                    group.setGroupType(6);
                                    group.setProjectEnabled("0");
                                    List<GroupMember> members = new ArrayList<>();
                                    for (String memberId : selectedUserIds) {
                                        // Member details come from the app's contact cache, with
                                        // one lookup per selected id.
                                        Contact contact = MyApplication.getInstance().findContact(memberId);
                                        GroupMember gm = new GroupMember();
                                        gm.ChatGroupID = groupId;
                                        gm.MemberId = memberId;
                                        gm.MemberName = contact.getUser_name();
                                        gm.MemberNameEn = contact.getUser_name_en();
                                        gm.MemberAvatar = contact.getHighImageUrl();
                                        gm.MemberGender = contact.getUser_gender();
                                        members.add(gm);
                                    }
                                    group.setMembers(members);
                                    // The group is saved locally before the chat screen opens.
                                    EnergonDao.getInstance().save(group);
                                    // 进入群聊天界面
                                    Bundle b = new Bundle();
                                    b.putString("groupId", bindGroupId);
                                    b.putSerializable("group", group);
                                    UiHelper.startActivityWithBundle(this, ChatActivity.class, b);
                                    break;
                            }
                        }
                    } else {
                        UiHelper.showShortToast(mActivity, message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadBp(String fileUrl) {
        DownloadFileEntity entity = new DownloadFileEntity();
        entity.setUrl(fileUrl);
        // Downloads are matched by URL alone, so a second tap while a download is running only
        // shows a toast.
        if (MyApplication.getInstance().isDownloading(entity)) {
            UiHelper.showShortToast(this, "请等待下载完成");
            return;
        }

        // The dialog and the disabled button stay until the download-complete receiver undoes
        // them.
        if (StorageUtils.isExternalStorageMounted()) {
            UiHelper.showCancelableDialog(this, null, "正在下载BP文件");
            btnSeeBpFile.setEnabled(false);
            btnSeeBpFile.setText("下载中...");
            MyApplication.getInstance().queueDownload(entity);
        } else {
            UiHelper.showShortToast(this, "SD卡未装载，请检查后再试");
        }
    }

    private void openBpFile(String fileUrl) {
        String downloadDir = MyApplication.getInstance().getDownloadDir();
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        String filePath = downloadDir + "/" + fileName;
        // PDFs open in MuPDFActivity, with the plain path as the Uri data and the file name as an
        // extra. Every other type goes to FilePreviewActivity as a File.
        if (fileUrl.endsWith(ApiConfig.FileExtensions.pdfExt)) {
            Uri uri = Uri.parse(filePath);
            Intent intent = new Intent(this, MuPDFActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.putExtra("name", fileName);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, 0);
        } else {
            Bundle b = new Bundle();
            b.putSerializable("file", new File(filePath));
            UiHelper.startActivityWithBundle(this, FilePreviewActivity.class, b);
        }
    }

    /**
     * Wraps each id in a GroupUser so the picker can pre-select them. Null or empty input gives an
     * empty GroupUsers.
     */
    private GroupUsers buildGroupUsers(List<String> users) {
        List<GroupUser> groupUsers = new ArrayList<>();

        if (!CollectionUtil.isEmpty(users)) {
            for (String user : users) {
                GroupUser u = new GroupUser();
                u.setUserID(user);
                groupUsers.add(u);
            }
        }
        return new GroupUsers(groupUsers);
    }

    @SuppressWarnings("unchecked")
    private Object[] parseSelectedUsers(Intent data) {
        // Slot 0 holds the id list and slot 1 the names joined by commas. Both stay null when no
        // ids came back.
        Object[] objects = new Object[2];
        ArrayList<String> ids = data.getStringArrayListExtra("ids");
        ArrayList<String> names = data.getStringArrayListExtra("names");
        String userNames = "";
        if (!CollectionUtil.isEmpty(ids)) {
            for (int i = 0; i < ids.size(); i++) {
                // Names are read by the same index as ids, so the picker must return two lists of
                // equal length and order.
                String name = names.get(i);
                userNames += name + ",";
            }
            // Drops the trailing comma: names x and y build "x,y," and end as "x,y".
            userNames = userNames.substring(0, userNames.lastIndexOf(","));
            objects[0] = ids;
            objects[1] = userNames;
        }
        return objects;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(downloadReceiver);
    }

}
