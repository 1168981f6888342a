/*
 * Shows two paged pull-to-refresh lists of Test items, with type code 0 for surveys and type code
 * 1 for tests, and a radio group switches between them. Each refresh listener changes its page
 * counter and calls startThread with the type code. run fetches that page through SurveyRequest,
 * and handleAction parses the reply, builds a new adapter and ends the refresh. A failed reply
 * steps the page counter back. A receiver registered in afterViewInit and unregistered in
 * onDestroy refetches a list when a survey or test completion broadcast arrives.
 */
package cn.obsaren.energon.ui.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.obsaren.energon.R;
import cn.obsaren.energon.adapter.TestAdapter;
import cn.obsaren.energon.api.SurveyRequest;
import cn.obsaren.energon.model.Test;
import cn.obsaren.energon.ui.base.SwipBaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷和测试
 */
public class TestActivity extends SwipBaseActivity implements NetTask {

    @ViewInject(R.id.test_group)
    private RadioGroup typeGroup;

    @ViewInject(R.id.survey_btn)
    private RadioButton surveyButton;

    @ViewInject(R.id.test_btn)
    private RadioButton testButton;

    @ViewInject(R.id.survey_listview)
    private PullToRefreshListView surveyListView;

    @ViewInject(R.id.test_listview)
    private PullToRefreshListView testListView;


    /**
     * These hold the last page parsed by handleAction. They stay null until the first successful
     * reply, and the test tab uses that null to decide whether it still needs its first fetch.
     */
    private List<Test> surveyList;
    private List<Test> testList;

    private TestAdapter surveyAdapter;
    private TestAdapter testAdapter;

    private SurveyRequest testApi;

    /**
     * These are one-based page numbers sent with each request. Pull-down resets them to 1 and
     * pull-up increments them. A failed reply steps them back down, but never below 1.
     */
    private int surveyPage = 1;
    private int testPage = 1;

    private PullToRefreshBase.OnRefreshListener2<ListView> surveyRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            surveyPage = 1;
            startThread(TestActivity.this, 0, false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The counter moves before the request is sent, so handleAction must undo it on
            // failure. For example, page 2 becomes 3, the request fails, and the counter returns
            // to 2.
            surveyPage ++;
            startThread(TestActivity.this, 0, false);
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> testRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            testPage = 1;
            startThread(TestActivity.this, 1, false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            testPage ++;
            startThread(TestActivity.this, 1, false);
        }
    };

    /**
     * Refetches the matching list when a completion broadcast arrives. The page counter is left
     * unchanged, so whatever page was last requested is reloaded.
     */
    private  BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("cn.jit.test_complete")) {
                startThread(TestActivity.this, 1, false);
            } else if(action.equals("cn.jit.survey_complete")) {
                startThread(TestActivity.this, 0, false);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void initView() {
        super.initView();
        // Mode.BOTH enables both pull directions, so both callbacks of each OnRefreshListener2 can
        // fire.
        this.surveyListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.testListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.surveyListView.setOnRefreshListener(this.surveyRefreshListener);
        this.testListView.setOnRefreshListener(this.testRefreshListener);
        this.surveyListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                // ListView positions count header views, so the header count is subtracted before
                // indexing surveyList. With one header, position 1 maps to item 0.
                int num = (surveyListView.getRefreshableView()).getHeaderViewsCount();
                Test t = surveyList.get(position - num);
                b.putSerializable("test", t);
                UiHelper.startActivityWithBundle(TestActivity.this.mActivity, DetailTestActivity.class, b);
            }
        });
        this.testListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                int num = (testListView.getRefreshableView()).getHeaderViewsCount();
                Test t = testList.get(position - num);
                b.putSerializable("test", t);
                UiHelper.startActivityWithBundle(TestActivity.this.mActivity, DetailTestActivity.class, b);
            }
        });
        // The survey button is checked before the change listener is attached, so this initial
        // selection triggers no fetch and no visibility change.
        this.surveyButton.setChecked(true);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.survey_btn:
                        surveyListView.setVisibility(View.VISIBLE);
                        testListView.setVisibility(View.GONE);
                        break;
                    case R.id.test_btn:
                        // Fetches only while no test reply has been parsed yet. afterViewInit
                        // already requests type 1, so this covers the case where that reply has
                        // not arrived or has failed.
                        if(testList == null) {
                            startThread(TestActivity.this, 1);
                        }
                        surveyListView.setVisibility(View.GONE);
                        testListView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Override
    protected void afterViewInit() {
        super.afterViewInit();
        // Both lists are requested at startup. The survey request uses the two-argument
        // startThread and the test request passes false as a third argument.
        startThread(this, 0);
        startThread(this, 1, false);

        //注册接收广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.jit.test_complete");
        intentFilter.addAction("cn.jit.survey_complete");
        // Must stay paired with the unregisterReceiver in onDestroy, because Android throws when
        // unregistering a receiver that was never registered.
        registerReceiver(completeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //注销广播
        unregisterReceiver(completeReceiver);
    }

    @Override
    public String run(int type) {
        if(this.testApi == null) {
            this.testApi = SurveyRequest.getInstance();
        }
        String json = null;
        switch (type) {
            case 0:
                json = this.testApi.getSurveyTestList(false,this.surveyPage);
                break;
            case 1:
                json = this.testApi.getSurveyTestList(true, this.testPage);
                break;
        }
        return json;
    }

    @Override
    public void handleAction(Message msg) {
        // msg.what is read as the same type code run switches on, and msg.obj as the JSON string
        // it returned.
        String json = (String) msg.obj;
        ApiResponse response = JsonUtil.fromJson(json, ApiResponse.class);
        if (!response.isSuccess()) {
            UiHelper.dismissDialog();
            UiHelper.showToast(this,response.getMessage());
            // On failure the matching counter is rolled back and the refresh is ended, so the next
            // pull-up asks for the same page again.
            if (msg.what == 0) {
                if (surveyPage > 1) {
                    surveyPage --;
                }
                this.surveyListView.onRefreshComplete();
            } else {
                if (testPage > 1) {
                    testPage --;
                }
                this.testListView.onRefreshComplete();
            }
        } else {
            switch (msg.what) {
                case 0: {
                    int position = 0;
                    try {
                        // Records how many items were shown before a later page arrives, so the
                        // new list can be scrolled to that index. For page 1 or an empty list it
                        // stays 0. With 10 items shown and page 2 arriving, the selection becomes
                        // 10.
                        if(!CollectionUtil.isEmpty(surveyList) && surveyPage !=1) {
                            position = surveyList.size();
                        }
                        JSONObject object = new JSONObject(json);
                        JSONObject data = object.getJSONObject("Data");
                        JSONArray list = data.getJSONArray("SurveyTestList");
                        // The parsed page replaces surveyList and a new adapter is installed,
                        // instead of adding rows to the existing adapter.
                        this.surveyList = JsonUtil.fromJsonList(list.toString(), Test.class);
                        this.surveyAdapter = new TestAdapter(this.mActivity, this.surveyList);
                        this.surveyListView.setAdapter(this.surveyAdapter);
                        ((ListView) surveyListView.getRefreshableView()).setSelection(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sits outside the try block, so the refresh is also ended when JSON parsing
                    // throws.
                    this.surveyListView.onRefreshComplete();
                }
                break;
                case 1: {
                    int size = 0;
                    try {
                        if(!CollectionUtil.isEmpty(testList) && testPage != 1) {
                            size = testList.size();
                        }
                        JSONObject object = new JSONObject(json);
                        JSONObject data = object.getJSONObject("Data");
                        JSONArray list = data.getJSONArray("SurveyTestList");
                        this.testList = JsonUtil.fromJsonList(list.toString(), Test.class);
                        this.testAdapter = new TestAdapter(this.mActivity, this.testList);
                        this.testListView.setAdapter(this.testAdapter);
                        ((ListView)testListView.getRefreshableView()).setSelection(size);
                        // Visibility is reapplied from the radio state, because this reply can
                        // arrive while either tab is showing.
                        if(this.testButton.isChecked()) {
                            this.testListView.setVisibility(View.VISIBLE);
                            this.surveyListView.setVisibility(View.GONE);
                        } else {
                            this.testListView.setVisibility(View.GONE);
                            this.surveyListView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.testListView.onRefreshComplete();
                }
                break;
            }
        }
    }

    /**
     * Bound to the header back button and hands the click view to terminate.
     */
    @OnClick(R.id.head_left_btn)
    public void finish(View v) {
        this.terminate(v);
    }
}
