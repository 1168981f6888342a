/*
 * Lists chat groups in a searchable list and acts on the picked one according to the "jumpFrom"
 * extra. In mode 1 it uploads a file and records it as a project document bound to the group.
 * Modes 2 and 3 return the group's id and name to the caller, and mode 3 lists only groups bound
 * to a CRM customer. Worker threads load groups either from the customer detail or from the local
 * database followed by a server refresh that is saved and re-read. They only set fields and post
 * codes to GroupsHandler, which updates the list on the main thread.
 */
package cn.obsaren.energon.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.ChatGroupAdapter2;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.api.FileRequest;
import cn.obsaren.energon.api.ImGroupRequests;
import cn.obsaren.energon.api.ProjectDocumentRequests;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.helper.AvatarUtils;
import cn.obsaren.energon.helper.EnergonDao;
import cn.obsaren.energon.model.ChatGroup;
import cn.obsaren.energon.model.DocumentInfo;
import cn.obsaren.energon.model.FileEntity;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.view.MessageDialog;

import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsActivity extends BaseActivity implements NetTask {
    @ViewInject(R.id.head_title)
    TextView titleView;
    @ViewInject(R.id.lv)
    ListView listView;
    @ViewInject(R.id.et_search)
    EditText searchEdit;
    @ViewInject(R.id.tv_cancel)
    TextView cancelView;

    /**
     * Message codes: 0 shows all groups, 1 submits the uploaded document, 2 reports an upload
     * failure and 3 shows search matches. It is set to null in onDestroy, which is how worker
     * threads know to stop posting.
     */
    private GroupsHandler handler = new GroupsHandler(this);
    /**
     * Full source list for display and search. Each loader replaces it with a new list; it is
     * never edited in place.
     */
    List<ChatGroup> groups;
    /**
     * Rows handed to the adapter when GroupsHandler case 0 creates it. Later updates clear and
     * refill this same list and then call notifyDataSetChanged instead of building a new adapter.
     */
    List<ChatGroup> displayedGroups;
    ChatGroupAdapter2 adapter;
    /**
     * Defaults to 0 when the intent has no extra. Mode 0 only shows groups, because item clicks
     * act only for 1, 2 and 3.
     */
    private int jumpFrom;
    private FileEntity file;
    private ChatGroup selectedGroup;
    private DocumentInfo document;
    private String crmCustomerId;
    /**
     * Matches from the latest search, written by the filter thread and read by GroupsHandler case
     * 3.
     */
    private ArrayList<ChatGroup> filteredGroups = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_groups;
    }

    @Override
    protected void initData() {
        document = new DocumentInfo();
        Intent intent = getIntent();
        jumpFrom = intent.getIntExtra("jumpFrom", 0);
        file = (FileEntity) intent.getSerializableExtra("fileEntity");
        // Only mode 3 needs a customer id; the other modes load every locally stored group.
        if (jumpFrom == 3) {// crm客户 获取关联群
            crmCustomerId = intent.getStringExtra("crmCustomerId");
        }
    }

    private void loadCustomer(final String customerId) {
        new Thread(() -> parseCustomerGroups(customerId)).start();// 开始加载已关联的群
    }

    /**
     * Runs on a worker thread because the customer detail request is made synchronously here. The
     * bound groups are read from Data.CustomerTotalModel.CustomerDetailModel.BindGroupList in the
     * response.
     */
    final void parseCustomerGroups(String customerId) {
        String result = CrmRequests.getInstance().getCustomerDetail(customerId);
        try {
            JSONObject json = new JSONObject(result);
            JSONObject dataJSON = json.getJSONObject("Data");
            JSONObject CustomerTotalModeljson = dataJSON.getJSONObject("CustomerTotalModel");
            // Set in advance so a failure in the inner block still leaves a list for the display
            // step.
            groups = new ArrayList<ChatGroup>();
            try {
                JSONObject CustomerDetailModeljson = CustomerTotalModeljson.getJSONObject("CustomerDetailModel");
                groups = JsonUtil.parseList(CustomerDetailModeljson.getJSONArray("BindGroupList").toString(),
                        ChatGroup.class);
                if (!CollectionUtil.isEmpty(groups)) {
                    List<ChatGroup> list = new ArrayList<>();
                    for (ChatGroup cg : groups) {
                        // The locally stored record is used when one exists. A bound group unknown
                        // locally gets a placeholder holding only its id and name, and the merged
                        // list is then saved.
                        ChatGroup tempCg = EnergonDao.getInstance().findChatGroupByChatId(cg.getChatGroupID());
                        if (tempCg == null) {// 数据库中没有的群用自带的数据设置默认值
                            tempCg = new ChatGroup();
                            tempCg.setChatGroupID(cg.getChatGroupID());
                            tempCg.setGroupName(cg.getGroupName());
                        }
                        list.add(tempCg);
                    }
                    groups = list;
                    EnergonDao.getInstance().saveChatGroups(list);
                }
            } catch (Exception ex) {
                groups = new ArrayList<ChatGroup>();
            }
            // Reading the field once into a local keeps the null check and the call on the same
            // object even if onDestroy clears the field in between. Each worker thread below uses
            // the same pattern.
            GroupsHandler h = handler;
            if (h != null)
                h.sendEmptyMessage(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void initView() {
        findViewById(R.id.head_right_btn).setVisibility(View.GONE);
        findViewById(R.id.head_left_btn).setOnClickListener(this::onBackClicked);
        listView.setEmptyView(findViewById(R.id.tv_emptyView));
        cancelView.setOnClickListener(this::onClearClicked);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-runs the search, so deleting the text by hand also restores the
                // full list.
                searchGroups(editable.toString());
            }
        });
    }

    void onBackClicked(View v) {
        terminate(v);
    }

    void onClearClicked(View v) {
        // Clearing the text already fires afterTextChanged, so code 0 is posted here a second time
        // by the explicit call.
        searchEdit.getText().clear();
        UiHelper.hideKeyboard(searchEdit);
        searchGroups(null);
    }

    /**
     * A blank or null keyword restores the full list through code 0. While no groups are loaded,
     * the search is skipped.
     */
    private void searchGroups(String keyword) {
        if (StringUtils.isBlank(keyword)) {
            if (handler != null)
                handler.sendEmptyMessage(0);
            return;
        }
        if (CollectionUtil.isEmpty(groups))
            return;
        new Thread(() -> filterGroups(keyword)).start();
    }

    /**
     * Case-sensitive substring match on the group name: the keyword "Sales" matches "East Sales
     * Team" but not "sales". It runs on a worker thread and reports with code 3.
     */
    final void filterGroups(String keyword) {
        ArrayList<ChatGroup> matches = new ArrayList<>();
        for (ChatGroup g : groups) {
            if (g.getGroupName().contains(keyword)) {
                matches.add(g);
            }
        }
        // Matches are built in a local list and assigned once, so case 3 is not handed a list
        // while this loop is still adding to it.
        filteredGroups = matches;
        GroupsHandler h = handler;
        if (h != null)
            h.sendEmptyMessage(3);
    }

    @Override
    protected void afterViewInit() {
        // Mode 1 gets the move-to title; every other mode uses the project-groups title.
        titleView.setText(jumpFrom == 1 ? "移动至" : "项目群");
        displayedGroups = new ArrayList<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the rows on screen, so a click during a search picks from the
                // matches.
                selectedGroup = (ChatGroup) adapter.getItem(position);
                if (jumpFrom == 1) {
                    final MessageDialog dialog = new MessageDialog(mActivity, null,
                            "是否将文件移动至\r\n" + selectedGroup.getGroupName() + "?");
                    dialog.setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The upload runs on its own thread, so this dialog closes at once
                            // while the progress dialog shown by uploadFile stays up.
                            uploadFile();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (jumpFrom == 2 || jumpFrom == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("groupId", selectedGroup.getChatGroupID());
                    intent.putExtra("groupName", selectedGroup.getGroupName());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Mode 3 shows only customer-bound groups and does no server refresh. The other modes show
        // the stored groups first and then fetch the server list, whose parse re-reads the
        // database and posts code 0 again.
        if (jumpFrom == 3) {
            loadCustomer(crmCustomerId);
        } else {
            this.loadLocalGroups();
            this.fetchGroupList();
        }
    }

    // ===================线程处理===============================================
    @Override
    public String run(int action) {
        try {
            // Each action number matches a case in handleAction. Action 1 sends the document built
            // by uploadFile, so it has to follow a successful upload.
            switch (action) {
                case 0:// 获取群
                    return ImGroupRequests.getInstance().getGroupList("");
                case 1:// 保存文件信息到服务器
                    return ProjectDocumentRequests.getInstance().addProjectDocument(document);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unknown actions and any request failure return null, which handleAction ignores after
        // closing the progress dialog.
        return null;
    }

    @Override
    public void handleAction(Message msg) {
        String result = (String) msg.obj;
        UiHelper.dismissDialog();
        if (result == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                // LoadGroupsTask moves parsing and the database writes off the main thread.
                new LoadGroupsTask().execute(result);
                break;
            case 1:
                // The document is recorded, so the move is complete and the screen closes.
                terminate(titleView);
                break;
        }
    }
    // ===============================结束=======================================

    public class LoadGroupsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            return parseGroups(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onResult(aVoid);
        }

        /**
         * Expects the groups at Data.IMGroupsInfo in the response. An empty array or any exception
         * leaves the database and the shown list unchanged.
         */
        protected Void parseGroups(String... params) {
            String result = params[0];
            try {
                JSONObject json = new JSONObject(result);
                JSONObject dataJSON = json.getJSONObject("Data");
                List<ChatGroup> list = JsonUtil.parseList(dataJSON.getJSONArray("IMGroupsInfo").toString(),
                        ChatGroup.class);
                if (!CollectionUtil.isEmpty(list)) {
                    for (ChatGroup g : list) {
                        if (g == null)
                            continue;
                        if (!CollectionUtil.isEmpty(g.getMembers())) {
                            // Groups without members keep the logo URL they were parsed with.
                            g.setLogoUrl(AvatarUtils.createGroupAvatar(g));
                        }
                    }
                    EnergonDao.getInstance().saveChatGroups(list);
                    // The display is refreshed by re-reading the database on another worker
                    // thread, which posts code 0.
                    GroupsActivity.this.loadLocalGroups();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Only forwards to the base implementation; all display work is posted by loadLocalGroups.
         */
        protected void onResult(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * in memory.
     */
    private static final class GroupsHandler extends Handler {
        private WeakReference<Context> activityRef;

        public GroupsHandler(Context context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final GroupsActivity activity = (GroupsActivity) activityRef.get();
            switch (msg.what) {
                case 0:// 设置显示群列表
                    if (activity.mActivity != null) {
                        // The first display builds an adapter over displayedGroups, and so does
                        // any display that finds the list empty. For example, clearing a search
                        // that had no matches lands here and creates a new adapter.
                        if (CollectionUtil.isEmpty(activity.displayedGroups)) {
                            activity.displayedGroups.addAll(activity.groups);
                            activity.adapter = new ChatGroupAdapter2(activity.mActivity, activity.displayedGroups);
                            if (null != activity.listView) {
                                activity.listView.setAdapter(activity.adapter);
                            }
                            return;
                        }
                        // Later refreshes replace the rows in place. An empty groups list leaves
                        // the current rows untouched.
                        if (!CollectionUtil.isEmpty(activity.groups)) {
                            activity.displayedGroups.clear();
                            activity.displayedGroups.addAll(activity.groups);
                            if (null != activity.adapter)
                                activity.adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 1:// 提交服务器
                    activity.submitDocument();
                    break;
                case 2:// 文件上传失败
                    UiHelper.dismissDialog();
                    UiHelper.showShortToast(activity, "移动失败");
                    activity.terminate(activity.titleView);
                    break;
                case 3:// 显示过滤的群
                    if (activity.mActivity != null) {
                        if (activity.displayedGroups == null) {
                            activity.displayedGroups = new ArrayList<>();
                        }
                        // With no matches, displayedGroups ends up empty and the list's empty view
                        // is shown.
                        activity.displayedGroups.clear();
                        if (CollectionUtil.isEmpty(activity.filteredGroups))
                            activity.filteredGroups = new ArrayList<>();
                        activity.displayedGroups.addAll(activity.filteredGroups);
                        if (activity.adapter != null)
                            activity.adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Only an existing local file with a non-blank upload response leads to code 1. An exception
     * during the upload or parse posts code 2.
     */
    private void uploadFile() {
        UiHelper.showCancelableDialog(mActivity, null, "文件上传中…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                File doc = new File(file.getFilePath());
                if (doc.exists()) {
                    try {
                        String result = FileRequest.getInstance().uploadProductFile(doc);
                        if (!StringUtils.isBlank(result)) {
                            JSONObject json = new JSONObject(result);
                            JSONObject dataJSON = json.getJSONObject("Data");
                            String fileFullId = dataJSON.getString("FileUrl");
                            String fullname = file.getFileName()
                                    .substring(file.getFileName().lastIndexOf("/") + 1);
                            document = new DocumentInfo();
                            document.Name = fullname;
                            document.AuthorName = "未知";
                            document.BindingId = selectedGroup.getChatGroupID();
                            // Takes the text after the last dot, giving "pdf" for "report.pdf"; a
                            // name without a dot is used whole as the type.
                            document.DocumentType = document.Name
                                    .substring(fullname.lastIndexOf(".") + 1);
                            document.Size = (int) doc.length();
                            document.FileId = fileFullId;
                            // Records the server file id against the local path and size.
                            MyApplication.getInstance().saveDownloadRecord(fileFullId, doc.getAbsolutePath(),
                                    doc.length());
                            GroupsHandler h = handler;
                            if (h != null)
                                h.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        GroupsHandler h = handler;
                        if (h != null)
                            h.sendEmptyMessage(2);
                    }
                }
            }
        }).start();
    }

    // 文件上传结束 提交项目文档到服务器
    private void submitDocument() {
        // Runs action 1 through startThread; handleAction case 1 then closes the screen.
        startThread(this, 1, false);
    }

    private void fetchGroupList() {
        startThread(this, 0, false);
    }

    private void loadLocalGroups() {// 加载本地存的群
        new Thread(() -> refreshGroupsFromDb()).start();
    }

    /**
     * Replaces groups with every locally stored group and posts code 0. It is called on a worker
     * thread at start and after each server refresh.
     */
    final void refreshGroupsFromDb() {
        this.groups = EnergonDao.getInstance().findAllChatGroups();
        GroupsHandler h = this.handler;
        if (h != null) {
            h.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler stops worker threads that finish later from posting any message.
        handler = null;
        groups = null;
        adapter = null;
    }
}
