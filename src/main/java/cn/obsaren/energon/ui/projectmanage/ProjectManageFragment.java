/*
 * Drives the project panel inside a chat group: it loads the group's project details and a paged
 * feed of bulletins, shows them, and opens the screens for the project, tasks, courses, light
 * application, costs and new bulletins. Network work uses three task types of the NetTask
 * contract: run sends the request for type 0 (details), 1 (bulletin page) or 2 (delete), and
 * handleAction parses the JSON reply under the same number in msg.what. Each bulletin page goes to
 * LoadBulletinTask, which fills in distances in the background from coordinates that the details
 * reply stored in preferences, then appends the page to the list. The fragment must be attached to
 * a ChatActivity, whose chatGroup supplies every group id used here.
 */
package cn.obsaren.energon.ui.projectmanage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.BulletinListAdapter;
import cn.obsaren.energon.api.ProjectGroupRequest;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.global.GlobalDefaults;
import cn.obsaren.energon.model.Bulletin;
import cn.obsaren.energon.model.Courses;
import cn.obsaren.energon.model.CurrentMilestone;
import cn.obsaren.energon.model.GroupMember;
import cn.obsaren.energon.model.LibraryCourse;
import cn.obsaren.energon.model.MilestoneComparator;
import cn.obsaren.energon.model.ProcessItemDetail;
import cn.obsaren.energon.module.ui.activity.FeeActivity;
import cn.obsaren.energon.ui.CommonWebViewActivity;
import cn.obsaren.energon.ui.base.BaseFragment;
import cn.obsaren.energon.ui.chat.ChatActivity;
import cn.obsaren.energon.ui.crm.DetailCustomerActivity;
import cn.obsaren.energon.ui.crm.DetailSolutionActivity;
import cn.obsaren.energon.ui.learning.CourseAndDocumentActivity;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.view.MessageDialog;
import cn.obsaren.energon.widget.chat.MyListView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.GlideImageLoader2;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshScrollView;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectManageFragment extends BaseFragment implements View.OnClickListener, NetTask {
    private ChatActivity chatActivity;

    private PullToRefreshScrollView scrollView;
    private RelativeLayout productLayout;
    private ImageView productImage;
    private TextView productNameView;
    private TextView productTypeView;
    private TextView taskItemView;
    private TextView knowledgeLibraryView;
    private TextView lightApplicationView;
    private TextView costApplicationView;
    private MyListView dynamicsList;
    private ImageView addDynamicButton;

    private BulletinListAdapter dynamicAdapter;
    private List<Bulletin> bulletins;

    /**
     * Zero-based page number sent with each bulletin request. Pull-down resets it, pull-up
     * advances it, and a failed page load steps it back.
     */
    private int pageIndex;
    /**
     * Raw reply of the details request, kept so it can be passed unchanged to TaskActivity; null
     * until the first details reply arrives.
     */
    private String dataJson;

    private String projectId;
    private String projectName;
    private String projectLogo;
    private String projectOwner;

    /**
     * Parsed from the details reply and exposed through the getters below; null until that reply
     * succeeds.
     */
    private CurrentMilestone currentMilestone;
    private ProcessItemDetail processItemDetail;
    /**
     * Form template id from the details reply, passed to the light application screen as
     * qyyTempId.
     */
    private String bindingTemplateId;
    private List<LibraryCourse> libraryCourses;

    /**
     * Bulletin picked for deletion. Task 2 reads its id, and a successful reply removes it from
     * the list.
     */
    private Bulletin selectedBulletin;
    /**
     * Built on the first delete request and reused for later ones.
     */
    private MessageDialog deleteDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a ChatActivity; the rest of the
        // fragment reads chatGroup and location helpers from it.
        this.chatActivity = (ChatActivity) context;
    }

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project_manage;
    }

    @Override
    protected void initData() {
        // The list given to the adapter. handleAction and LoadBulletinTask change it and then call
        // notifyDataSetChanged.
        bulletins = new ArrayList<>();
        dynamicAdapter = new BulletinListAdapter(chatActivity, bulletins);
    }

    @Override
    protected void initView(View view) {
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
        productLayout = (RelativeLayout) view.findViewById(R.id.rl_productLayout);
        productImage = (ImageView) view.findViewById(R.id.iv_productImg);
        productNameView = (TextView) view.findViewById(R.id.tv_productName);
        productTypeView = (TextView) view.findViewById(R.id.tv_productType);
        taskItemView = (TextView) view.findViewById(R.id.tv_taskItem);
        knowledgeLibraryView = (TextView) view.findViewById(R.id.tv_knowledgeLibrary);
        lightApplicationView = (TextView) view.findViewById(R.id.tv_lightApplication);
        costApplicationView = (TextView) view.findViewById(R.id.tv_costApplication);
        dynamicsList = (MyListView) view.findViewById(R.id.lv_dynamics);
        addDynamicButton = (ImageView) view.findViewById(R.id.iv_addDynamic);

        dynamicsList.setEmptyView(view.findViewById(R.id.emptyView));

        // Pull-down asks for page 0 and pull-up for the next page, both as task 1. The reply
        // handler clears the list only when pageIndex is 0, so a pull-up appends to what is shown.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageIndex = 0;
                startThread(ProjectManageFragment.this, 1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageIndex++;
                startThread(ProjectManageFragment.this, 1, false);
            }
        });

        dynamicAdapter.setOnDeleteListener(new BulletinListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // The position indexes bulletins, the list the adapter displays.
                selectedBulletin = bulletins.get(position);
                if (deleteDialog == null) {
                    deleteDialog = new MessageDialog(chatActivity, "删除", "确定删除这条动态吗?");
                    deleteDialog.setLeftClickListener(deleteClickListener);
                }
                deleteDialog.show();
            }
        });
    }

    @Override
    protected void afterViewInit() {
        dynamicsList.setAdapter(dynamicAdapter);
        productLayout.setOnClickListener(this);
        taskItemView.setOnClickListener(this);
        knowledgeLibraryView.setOnClickListener(this);
        lightApplicationView.setOnClickListener(this);
        costApplicationView.setOnClickListener(this);
        addDynamicButton.setOnClickListener(this);
        // Details (task 0) and the first bulletin page (task 1) are requested one after the other,
        // and their replies are handled independently.
        startThread(this, 0);
        reloadBulletins();
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.rl_productLayout:
                // Group type 1 opens the customer detail and type 3 the solution detail, both
                // keyed by the projectId from the details reply. Other types open nothing.
                if (chatActivity.chatGroup.getGroupType() == 1) {
                    bundle.putString("customerId", projectId);
                    UiHelper.startActivityWithBundle(chatActivity, DetailCustomerActivity.class, bundle);
                } else if (chatActivity.chatGroup.getGroupType() == 3) {
                    bundle.putString("solutionId", projectId);
                    UiHelper.startActivityWithBundle(chatActivity, DetailSolutionActivity.class, bundle);
                }
                break;

            case R.id.tv_taskItem:
                bundle.putString("groupId", chatActivity.chatGroup.getChatGroupID());
                bundle.putString("bindGroupId", chatActivity.chatGroup.getBindGroupID());
                // dataJson is the raw details reply and is null if that reply has not arrived. The
                // same ids are also written to GlobalDefaults before the task screen starts.
                bundle.putString("dataJson", dataJson);
                GlobalDefaults.projectBindGroupId = chatActivity.chatGroup.getBindGroupID();
                GlobalDefaults.projectChatGroupId = chatActivity.chatGroup.getChatGroupID();
                UiHelper.startActivityWithBundle(chatActivity, TaskActivity.class, bundle);
                break;

            case R.id.tv_knowledgeLibrary:
                // libraryCourses comes from the details reply and is null before it arrives.
                bundle.putSerializable("courses", new Courses(libraryCourses));
                bundle.putString("groupId", chatActivity.chatGroup.getChatGroupID());
                bundle.putString("groupName", chatActivity.chatGroup.getGroupName());
                UiHelper.startActivityWithBundle(chatActivity, CourseAndDocumentActivity.class, bundle);
                break;

            case R.id.tv_lightApplication:
                // The group id goes into the URL as the bid query parameter and again as a
                // separate extra.
                bundle.putString("url", ApiConfig.lightAppUrl + "?bid=" + chatActivity.chatGroup.getChatGroupID());
                bundle.putInt("type", 1);
                bundle.putString("qyyTempId", bindingTemplateId);
                bundle.putString("groupId", chatActivity.chatGroup.getChatGroupID());
                UiHelper.startActivityWithBundle(chatActivity, CommonWebViewActivity.class, bundle);
                break;

            case R.id.tv_costApplication:
                bundle.putString("groupId", chatActivity.chatGroup.getChatGroupID());
                bundle.putString("groupOwner", chatActivity.chatGroup.getGroupOwner());
                Gson gson = new Gson();
                // The TypeToken carries the List<GroupMember> element type to Gson, which cannot
                // read generic types at runtime because of erasure.
                Type type = new TypeToken<List<GroupMember>>() {
                }.getType();
                bundle.putString("groupMembers", gson.toJson(chatActivity.chatGroup.getMembers(), type));
                UiHelper.startActivityWithBundle(chatActivity, FeeActivity.class, bundle);
                break;

            case R.id.iv_addDynamic:
                bundle.putString("groupId", chatActivity.chatGroup.getChatGroupID());
                bundle.putString("bingGroupId", chatActivity.chatGroup.getBindGroupID());
                // Started for a result with request code 3, through chatActivity.
                UiHelper.startActivityForResultWithBundle(chatActivity, ShareActivity.class, bundle, 3);
                break;
        }
    }

    /**
     * Left button of the delete dialog: sends the delete for the stored bulletin, then closes the
     * dialog.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteBulletin(selectedBulletin);
            deleteDialog.dismiss();
        }
    };

    /**
     * Stores the bulletin for run to read and starts task 2. The list changes only after the
     * server reports success.
     */
    private void deleteBulletin(Bulletin bulletin) {
        selectedBulletin = bulletin;
        startThread(this, 2, false);
    }

    /**
     * Restarts the feed at page 0; when that reply arrives handleAction clears the list before the
     * new page is added.
     */
    public void reloadBulletins() {
        pageIndex = 0;
        startThread(this, 1);
    }

    @Override
    public String run(int taskType) {
        ProjectGroupRequest request = ProjectGroupRequest.getInstance();
        switch (taskType) {
            case 0:
                dataJson = request.queryGroupProjectDetail(chatActivity.chatGroup.getChatGroupID());
                return dataJson;

            case 1:
                return request.queryBulletins(chatActivity.chatGroup.getChatGroupID(), pageIndex, 15);

            case 2:
                return request.deleteBulletin(chatActivity.chatGroup.getChatGroupID(), selectedBulletin.getId());
        }
        return null;
    }

    @Override
    public void handleAction(Message msg) {
        // A blank reply is acted on only for a bulletin page, where the refresh indicator stops
        // and the page index is rolled back.
        String result = (String) msg.obj;
        if (!StringUtils.isBlank(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // When IsSuccess is false the server's Message is shown; for a page load the page
                // index is rolled back first.
                if (!jsonObject.getBoolean("IsSuccess")) {
                    if (msg.what == 1)
                        onBulletinPageFailed();
                    UiHelper.showShortToast(chatActivity, jsonObject.getString("Message"));
                } else {
                    JSONObject dataObject = jsonObject.optJSONObject("Data");
                    switch (msg.what) {
                        case 0:
                            // Only the first entry of pGroupInfos is read.
                            JSONArray groupInfoArray = dataObject.getJSONArray("pGroupInfos");
                            if (groupInfoArray != null && groupInfoArray.length() > 0) {
                                JSONObject groupInfoObject = groupInfoArray.getJSONObject(0);
                                projectId = groupInfoObject.optString("ProjectID");
                                projectName = groupInfoObject.optString("ProjectName");
                                projectLogo = groupInfoObject.optString("ProjectLogo");
                                projectOwner = groupInfoObject.optString("ProjectOwner");
                                // For customer groups (type 1) the project's own coordinates are
                                // saved to preferences and become the reference point for bulletin
                                // distances.
                                if (chatActivity.chatGroup.getGroupType() == 1) {
                                    String address = groupInfoObject.optString("ProjectAddress");
                                    String longitude = groupInfoObject.optString("ProjectLogitude");
                                    String latitude = groupInfoObject.optString("ProjectLatitude");
                                    PrefsUtil2.putValue(chatActivity,"longitude", longitude);
                                    PrefsUtil2.putValue(chatActivity,"latitude", latitude);

                                    // No coordinates stored for the customer: resolve them from the address
                                    if (!StringUtils.isBlank(address))
                                        if ((StringUtils.isBlank(longitude) || Double.parseDouble(longitude) <= 0)
                                                && (StringUtils.isBlank(latitude) || Double.parseDouble(latitude) <= 0))
                                            chatActivity.geocodeAddress(address);
                                } else {
                                    // Other groups save "0.0", which computeDistances reads as no
                                    // position, and ask the activity to start locating.
                                    PrefsUtil2.putValue(chatActivity,"longitude", "0.0");
                                    PrefsUtil2.putValue(chatActivity,"latitude", "0.0");
                                    chatActivity.startLocation();
                                }
                                projectOwner = groupInfoObject.getString("ProjectOwner");
                            }
                            // Each getJSONObject, getJSONArray and getString here throws
                            // JSONException when its key is missing, which lands in the catch and
                            // shows the error toast.
                            currentMilestone = JsonUtil.parseObject(dataObject.getJSONObject("pCurrentMilestoneInfo").toString(), CurrentMilestone.class);
                            processItemDetail = JsonUtil.parseObject(dataObject.getJSONObject("BusinessProcessInfo").toString(), ProcessItemDetail.class);
                            // Milestones are sorted in place, so getProcessItemDetail returns them
                            // in MilestoneComparator order.
                            Collections.sort(processItemDetail.getMilestoneList(), new MilestoneComparator());
                            bindingTemplateId = dataObject.getString("BindingDataFormTemplateId");
                            libraryCourses = JsonUtil.parseList(dataObject.getJSONArray("pMLOnlineCourseShowInfos").toString(), LibraryCourse.class);
                            // The project card is shown only when the reply carried a ProjectID.
                            // Its caption follows the group type, and types other than 1, 2 and 3
                            // leave the caption as it was.
                            if (!StringUtils.isBlank(projectId)) {
                                productLayout.setVisibility(View.VISIBLE);
                                switch (chatActivity.chatGroup.getGroupType()) {
                                    case 1:
                                        productTypeView.setText("客户详情");
                                        break;

                                    case 2:
                                        productTypeView.setText("课程详情");
                                        break;

                                    case 3:
                                        productTypeView.setText("产品详情");
                                        break;
                                }
                                productNameView.setText(projectName);
                                if (!StringUtils.isBlank(projectLogo))
                                    GlideImageLoader2.load(chatActivity,productImage, projectLogo);
                            } else {
                                productLayout.setVisibility(View.GONE);
                            }
                            break;

                        case 1:
                            // Page 0 replaces the list: the clear happens here, before the
                            // background task appends the new page.
                            if (pageIndex == 0)
                                bulletins.clear();
                            List<Bulletin> msgBulletins = JsonUtil.parseList(dataObject.optString("BulletinList"), Bulletin.class);
                            // Distances are computed off the main thread before the page is shown.
                            new LoadBulletinTask().execute(msgBulletins);
                            break;

                        case 2:
                            // List.remove(Object) removes the first element equal to
                            // selectedBulletin.
                            bulletins.remove(selectedBulletin);
                            dynamicAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error on a page load is treated like a failed page, so the index is
                // rolled back as well.
                if (msg.what == 1)
                    onBulletinPageFailed();
                UiHelper.showShortToast(chatActivity, "数据异常");
            }
        } else if (msg.what == 1) {
            onBulletinPageFailed();
        }
    }

    /**
     * Stops the pull-to-refresh indicator and undoes a pull-up's increment so the same page is
     * asked for next time; page 0 stays at 0.
     */
    private void onBulletinPageFailed() {
        scrollView.onRefreshComplete();
        if (pageIndex > 0)
            pageIndex--;
    }

    /**
     * Null until a details reply has been parsed.
     */
    public CurrentMilestone getCurrentMilestone() {
        return currentMilestone;
    }

    public ProcessItemDetail getProcessItemDetail() {
        return processItemDetail;
    }

    /**
     * Takes one page of bulletins, fills in distances in doInBackground, and appends the page on
     * the main thread in onPostExecute.
     */
    public class LoadBulletinTask extends AsyncTask<List<Bulletin>, Integer, List<Bulletin>> {
        @Override
        protected List<Bulletin> doInBackground(List<Bulletin>... params) {
            return computeDistances(params);
        }

        @Override
        protected void onPostExecute(List<Bulletin> result) {
            showBulletins(result);
        }

        @SafeVarargs
        private final List<Bulletin> computeDistances(List<Bulletin>... params) {
            // Only the first argument is used.
            List<Bulletin> msgBullentins = params[0];
            // Both values are stored as strings. The default "0.0" and a blank value count as 0,
            // which disables the distance pass.
            String lat = String.valueOf(PrefsUtil2.getValue(chatActivity,"latitude", "0.0"));
            String lon = String.valueOf(PrefsUtil2.getValue(chatActivity,"longitude", "0.0"));
            double curLat = StringUtils.isBlank(lat) ? 0 : Double.parseDouble(lat);
            double curLon = StringUtils.isBlank(lon) ? 0 : Double.parseDouble(lon);
            // Distances are computed only for a non-empty page with both stored coordinates above
            // 0; otherwise the page comes back unchanged.
            if (!CollectionUtil.isEmpty(msgBullentins) && curLat > 0 && curLon > 0) {
                LatLng latLng = new LatLng(curLat, curLon);
                for (Bulletin bulletin : msgBullentins) {
                    // Bulletins that already carry a distance keep it.
                    if (StringUtils.isBlank(bulletin.getDistance())) {
                        // The position comes from the bulletin's Latitude and Longitude; its
                        // Location may be a place's name.
                        double longitude = Double.parseDouble(bulletin.getLongitude());
                        double latitude = Double.parseDouble(bulletin.getLatitude());
                        // A bulletin with a coordinate at or below 0 gets no distance.
                        if (longitude > 0 && latitude > 0) {
                            LatLng msgLatLng = new LatLng(latitude, longitude);
                            // calculateLineDistance gives the straight-line distance in metres.
                            float distance = AMapUtils.calculateLineDistance(latLng, msgLatLng);
                            bulletin.setDistance(formatDistance(distance));
                        }
                    }
                }
            }
            return msgBullentins;
        }

        protected void showBulletins(List<Bulletin> result) {
            // The indicator stops on every page, and an empty page adds nothing to the list.
            scrollView.onRefreshComplete();
            if (result != null && result.size() > 0) {
                bulletins.addAll(result);
                dynamicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Over 1000 m the distance is rounded to whole kilometres and printed with two decimals;
     * otherwise the metres are floored and printed as a double.
     */
    private String formatDistance(float distance) {
        String result;
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (distance > 1000) {
            // Example: 2345.6 m gives 2.3456, Math.round makes 2, and "#.00" prints "2.00km".
            // Exactly 1000 m falls to the metre branch.
            result = decimalFormat.format(Math.round(distance / 1000.0F)) + "km";
        } else {
            // Example: 523.7 m floors to 523.0 and prints as "523.0m".
            result = Math.floor(distance) + "m";
        }
        return result;
    }
}
