/*
 * Staff-show screen with two swipeable pull-to-refresh lists: live rooms on page 0 and recorded
 * videos on page 1. Each request is started through startThread with a code. run() maps code 0, 1
 * or 2 to a LiveRequest call for the current live page, the current video page or deleting
 * deleteVideoId. handleAction() switches on msg.what with those same codes to fill or trim
 * liveList and videoList. livePage, videoPage and the delete fields are written before a request
 * starts and are read again when it runs and when its result arrives. Tapping a live row fills
 * CurLiveInfo and opens LiveActivity. Tapping a video row plays it.
 */
package cn.obsaren.energon.ui.av;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.LiveShowAdapter;
import cn.obsaren.energon.api.LiveRequest;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.Contact;
import cn.obsaren.energon.model.UserInfo;
import cn.obsaren.energon.model.liveshow.LiveInfo;
import cn.obsaren.energon.model.liveshow.VideoInfo;
import cn.obsaren.energon.ui.CommonVideoViewActivity;
import cn.obsaren.energon.ui.base.BaseActivity;
import cn.obsaren.energon.view.SelectionDialog;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.tencent.qcloud.suixinbo.avcontrollers.QavsdkControl;
import com.tencent.qcloud.suixinbo.live.LiveType;
import com.tencent.qcloud.suixinbo.model.CurLiveInfo;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;
import com.tencent.qcloud.suixinbo.presenters.InitBusinessHelper;
import com.tencent.qcloud.suixinbo.presenters.LoginHelper;
import com.tencent.qcloud.suixinbo.presenters.ProfileInfoHelper;
import com.tencent.qcloud.suixinbo.presenters.viewinface.LoginView;
import com.tencent.qcloud.suixinbo.utils.SxbLog;
import com.tencent.qcloud.suixinbo.views.LiveActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工秀界面,主要展示员工视频和直播
 */

public class StaffShowAreaActivity extends BaseActivity implements View.OnClickListener, NetTask, LoginView {
    private static final String TAG = StaffShowAreaActivity.class.getName();

    private View indicatorLive;
    private View indicatorVideo;
    private ViewPager viewPager;
    private PullToRefreshListView liveListView;
    private PullToRefreshListView videoListView;

    /**
     * Pages in pager order: index 0 is the live list and index 1 is the video list, matching the
     * tab clicks and the indicator switch.
     */
    private List<View> pageViews;
    /**
     * Zero-based page numbers sent with each list request. 0 means the next result replaces the
     * list instead of being appended to it.
     */
    private int livePage;
    private int videoPage;

    private List<LiveInfo> liveList = new ArrayList<>();
    private List<VideoInfo> videoList = new ArrayList<>();

    private LiveShowAdapter<LiveInfo> liveAdapter;
    private LiveShowAdapter<VideoInfo> videoAdapter;
    /**
     * State for the single delete in progress. deleteVideoId is read by run(2), and deletePosition
     * is read by handleAction when the result comes back.
     */
    private boolean isDeleting;
    private String deleteVideoId;
    private int deletePosition;

    private LoginHelper loginHelper;

    @Override
    protected boolean isNotCheckNetwork() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_staff_show_area;
    }

    @Override
    protected void initView() {
        ImageView headLeftButton = (ImageView) findViewById(R.id.head_left_btn);
        RelativeLayout liveLayout = (RelativeLayout) findViewById(R.id.rl_live);
        RelativeLayout videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.ll_emptyView);
        ImageView startShowButton = (ImageView) findViewById(R.id.iv_startShow);
        indicatorLive = findViewById(R.id.indicator_live);
        indicatorVideo = findViewById(R.id.indicator_video);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        liveListView = (PullToRefreshListView) findViewById(R.id.lv_live);
        videoListView = (PullToRefreshListView) findViewById(R.id.lv_video);
        // Only the live list gets the empty view; the video list has none.
        liveListView.setEmptyView(emptyView);

        pageViews = new ArrayList<>();
        pageViews.add(liveListView);
        pageViews.add(videoListView);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The pages come from this screen's layout; each moves from there into the pager.
                if (pageViews.get(position).getParent() != null) {
                    ((ViewGroup) pageViews.get(position).getParent()).removeView(pageViews.get(position));
                }
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            // The view stays in pageViews, so instantiateItem can add the same view again later.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }
        });

        headLeftButton.setOnClickListener(this);
        liveLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        startShowButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(pageChangeListener);
        liveListView.setOnRefreshListener(refreshListener);
        videoListView.setOnRefreshListener(refreshListener);
        liveListView.setOnItemClickListener(liveItemClickListener);
        videoListView.setOnItemClickListener(videoItemClickListener);
    }

    @Override
    protected void afterViewInit() {
        super.afterViewInit();
        // The adapters wrap the very list objects that handleAction clears and appends to, so
        // calling notifyDataSetChanged is enough to show new data.
        liveAdapter = new LiveShowAdapter<LiveInfo>(this, liveList, LiveShowAdapter.ShowType.LIVE);
        videoAdapter = new LiveShowAdapter<VideoInfo>(this, videoList, LiveShowAdapter.ShowType.VIDEO);
        liveListView.setAdapter(liveAdapter);
        videoListView.setAdapter(videoAdapter);
        // Loads page 0 of both lists once when the screen is built; later loads come from the pull
        // gestures.
        startThread(this, 0);
        startThread(this, 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the login is retried each time the user comes back to this
        // screen.
        checkLoginState();
    }

    //检查登陆状态
    void checkLoginState(){
        // A null AV context is taken as not logged in, so the app setup is run again before the IM
        // login.
        if (QavsdkControl.getInstance().getAVContext() == null) {
            InitBusinessHelper.initApp(getApplicationContext());
            loginHelper = new LoginHelper(this, this);
            // This activity is passed as the LoginView, so the outcome comes back through
            // loginSucc or loginFail. The stored user id and signature are used for the login.
            loginHelper.imLogin(MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getUserSig());
            SxbLog.i(TAG, "retry login");
        }
    }

    /**
     * Overrides onPageSelected(position) to show only the indicator under that tab; positions other than 0 and
     * 1 change nothing.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            switch (position) {
                case 0:
                    indicatorLive.setVisibility(View.VISIBLE);
                    indicatorVideo.setVisibility(View.GONE);
                    break;
                case 1:
                    indicatorLive.setVisibility(View.GONE);
                    indicatorVideo.setVisibility(View.VISIBLE);
                    break;

            }
        }

    };

    private AdapterView.OnItemClickListener liveItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's item id from the adapter, not the raw row position, serves as the index
            // into liveList.
            int indexPosition = (int) parent.getItemIdAtPosition(position);
            LiveInfo Live = liveList.get(indexPosition);
            // Tapping a room whose host is the current user shows a "room does not exist" toast
            // and opens nothing.
            if(Live.getVipId().equals(MySelfInfo.getInstance().getId())) {
                Toast.makeText(mActivity,"房间不存在",Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(mActivity, LiveActivity.class);
            intent.putExtra("id_status", 0);
            // Status 0 is set both in the intent and in MySelfInfo before LiveActivity starts.
            MySelfInfo.getInstance().setIdStatus(0);

            // If the host is not found among the contacts, the host name and avatar are not set
            // here.
            Contact contact = MyApplication.getInstance().findContact(Live.getVipId());
            if(contact != null) {
                CurLiveInfo.setHostName(contact.getUser_name());
                CurLiveInfo.setHostAvator(contact.getHighImageUrl());
            }
            CurLiveInfo.setHostID(Live.getVipId());
            CurLiveInfo.setRoomNum(Live.getWTxRoomId());
            CurLiveInfo.setChatRoomId(Live.getTxGroupId());
            // One is added to the viewer count, so a room with a look count of 5 opens showing 6
            // members.
            CurLiveInfo.setMembers(Live.getLookNum() + 1);
            CurLiveInfo.setAdmires(Live.getLikeNum());
            CurLiveInfo.setRelationId(Live.getChatGroupID());
            CurLiveInfo.setTitle(Live.getRoomName());

            startActivity(intent);
            SxbLog.i(TAG, "PerformanceTest  join Live " + SxbLog.getTime());

        }
    };
    private AdapterView.OnItemClickListener videoItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int indexPosition = (int) parent.getItemIdAtPosition(position);
            final VideoInfo Live = videoList.get(indexPosition);
            // A recording can list several comma-separated segment URLs. split drops trailing
            // empty strings, so a value made only of commas gives zero parts and nothing plays.
            final String[] urls = Live.getVideoUrl().split(",");
            if(urls.length > 0) {
                if(urls.length == 1) {
                    // With a single part, the no-argument play URL is used rather than one built
                    // from the part.
                    playVideo(Live.getVideoPlayUrl(), Live.getRoomName());
                } else if(urls.length > 1) {
                    final SelectionDialog dialog = new SelectionDialog(mActivity);
                    dialog.setTitleText("录制片段");
                    for(int i = 0; i < urls.length; i ++) {
                        // Segments are labeled by room name and a 1-based number. For example,
                        // "Demo" with two parts gives "Demo-1" and "Demo-2".
                        dialog.addItems(Live.getRoomName() + "-" + (i + 1));
                    }
                    dialog.setListener(new SelectionDialog.OnItemChosenListener() {
                        @Override
                        public void onItemChosen(View v, int position) {
                            // The chosen dialog position indexes urls directly, so the item order
                            // must match the order of the parts.
                            playVideo(Live.getVideoPlayUrl(urls[position]), Live.getRoomName());
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }

        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The two lists share one listener, so the list view's id decides which page counter
            // and request code apply.
            int id = refreshView.getId();
            switch (id) {
                case R.id.lv_live:
                    // Pull-down resets to page 0, so handleAction clears the list before adding
                    // the fresh results.
                    livePage = 0;
                    startThread(StaffShowAreaActivity.this, 0, false);
                    break;
                case R.id.lv_video:
                    videoPage = 0;
                    startThread(StaffShowAreaActivity.this, 1, false);
                    break;

            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            int id = refreshView.getId();
            switch (id) {
                case R.id.lv_live:
                    // Pull-up asks for the next page, and its rows are appended. For example,
                    // after two pulls livePage is 2; a pull-down then sets it back to 0.
                    livePage++;
                    startThread(StaffShowAreaActivity.this, 0, false);
                    break;
                case R.id.lv_video:
                    videoPage++;
                    startThread(StaffShowAreaActivity.this, 1, false);
                    break;

            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left_btn:
                finish();
                break;
            case R.id.rl_live:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rl_video:
                viewPager.setCurrentItem(1);
                break;
            case R.id.iv_startShow:
                Bundle bundle = new Bundle();
                // The release screen gets the current user's id as relID and the staff-show live
                // type as its ordinal number.
                bundle.putString("relID", MyApplication.getInstance().getUserInfo().getUserID());
                bundle.putInt("liveType", LiveType.TYPE_STAFF_SHOW.ordinal());
                UiHelper.startActivityWithBundle(this, ReleaseAvActivity.class, bundle);
                break;

        }
    }

    /**
     * Opens the shared video player with the URL and the title shown in it.
     */
    private void playVideo(String videoUrl, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", videoUrl);
        bundle.putString("title", title);
        UiHelper.startActivityWithBundle(this, CommonVideoViewActivity.class, bundle);
    }

    @Override
    public String run(int what) {
        // An unknown code leaves the result null.
        String result = null;
        switch (what) {
            case 0:
                result = LiveRequest.getInstance().getLiveList(livePage);
                break;
            case 1:
                result = LiveRequest.getInstance().getVideoRecords(videoPage);
                break;
            case 2:
                result = LiveRequest.getInstance().deleteVideoRecord(deleteVideoId);
                break;
        }
        return result;
    }

    @Override
    public void handleAction(Message msg) {
        UiHelper.dismissDialog();

        // Both refresh indicators are stopped whichever request finished, since only msg.what
        // tells the requests apart.
        liveListView.onRefreshComplete();
        videoListView.onRefreshComplete();

        String result = (String) msg.obj;
        // A response that is not successful shows the server's message and stops before the list
        // handling below.
        ApiResponse response = JsonUtil.parseObject(result, ApiResponse.class);
        if (!response.isSuccess()) {
            UiHelper.showToast(this, response.getMessage());
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // List data and the delete result are all read from the "Data" object of the response.
            object = object.getJSONObject("Data");
            switch (msg.what) {
                case 0:// 获取直播列表
                    if (livePage == 0) {
                        liveList.clear();
                    }
                    try {
                        List<LiveInfo> datas = JsonUtil.parseArray(
                                object.getString("LiveList"), LiveInfo.class);
                        // Returning here still runs the finally block, so the adapter is notified
                        // even when the page came back empty, for example after a page-0 clear.
                        if (CollectionUtil.isEmpty(datas)) return;
                        liveList.addAll(datas);
                        liveAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    } finally {
                        liveAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:// 获取录制视频
                    if (videoPage == 0) {
                        videoList.clear();
                    }
                    // This empty list is only a starting value; the parsed array replaces it.
                    List<VideoInfo> datas = new ArrayList<VideoInfo>();
                    try {
                        datas = JsonUtil.parseArray(object.getString("VideoList"),
                                VideoInfo.class);
                        if (CollectionUtil.isEmpty(datas)) return;
                        videoList.addAll(datas);
                        videoAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        videoAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:// 删除
                    isDeleting = false;
                    // A Result of 1 means the delete succeeded; any other value shows the
                    // delete-failed toast and keeps the row.
                    if (1 == object.getInt("Result")) {
                        // deletePosition was recorded by deleteVideo and indexes videoList
                        // directly.
                        videoList.remove(deletePosition);
                        videoAdapter.notifyDataSetChanged();
                    } else {
                        UiHelper.showToast(mActivity, getString(R.string.del_fail));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            UiHelper.showShortToast(this, "数据异常");
        } finally {
            // Clears the delete flag after any parsed response, so another delete can start.
            isDeleting = false;
        }
    }

    /**
     * Allows one delete at a time. A call made while a delete is pending only shows a please-wait
     * toast, and its id and position are dropped.
     */
    public void deleteVideo(String relativeID, int position) {
        UiHelper.showCancelableDialog(mActivity, null, getString(R.string.deleting));
        if (isDeleting) {
            UiHelper.showLongToast(this, "删除中,请等待...");
        } else {
            isDeleting = true;
            this.deleteVideoId = relativeID;
            this.deletePosition = position;
            startThread(this, 2, false);
        }
    }

    /** 登录成功回调 */
    @Override
    public void loginSucc() {
        // After the IM login succeeds, the IM profile's nickname and avatar are updated from the
        // app's own user info. Any exception is only printed.
        try {
            UserInfo info = MyApplication.getInstance().getUserInfo();
            new ProfileInfoHelper().updateNickNameAndAvator(info.getUserName(), info.getHighImageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loginFail() {

    }
}
