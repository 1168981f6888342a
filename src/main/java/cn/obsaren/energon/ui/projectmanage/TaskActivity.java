/*
 * Hosts the task screen of a project group as a ViewPager with one tab per FragmentBean; with type
 * 0, the default, the only page is a MilestoneFragment. The add button opens TemplateActivity for
 * a result, a returned template id is bound to the group through a network task, and on success
 * the milestone page is asked to reload. GlobalDefaults.templatePickerOpen is set while the picker
 * is open and cleared when a template comes back or the activity is destroyed. The groupId extra
 * is also written to GlobalDefaults.projectChatGroupId.
 */
package cn.obsaren.energon.ui.projectmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.energon.R;
import cn.obsaren.energon.api.ProjectGroupRequest;
import cn.obsaren.energon.global.GlobalDefaults;
import cn.obsaren.energon.model.FragmentBean;
import cn.obsaren.energon.ui.base.BaseActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.ClickThrottle;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.UiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class TaskActivity extends BaseActivity implements View.OnClickListener, NetTask {
    @ViewInject(R.id.iv_back)
    ImageView backButton;
    @ViewInject(R.id.iv_add)
    TextView addButton;
    @ViewInject(R.id.tabManager)
    LinearLayout tabManager;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Tab titles and pages in tab order; both the tab strip and the pager adapter are built from
     * this list.
     */
    List<FragmentBean> fragmentBeans;

    String groupId;
    String groupName;

    private int type;
    private String templateId;
    private MilestoneFragment milestoneFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Only type 0 adds a page and handles the add button; other values leave the pager empty.
        type = intent.getIntExtra("type", 0);

        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
            GlobalDefaults.projectChatGroupId = groupId;
        }
        if (intent.hasExtra("groupName")) {
            groupName = intent.getStringExtra("groupName");
        }
    }

    @Override
    protected void initView() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void afterViewInit() {
        // Kept in a field so onDestroy and the bind reply can reach it.
        milestoneFragment = new MilestoneFragment();
        fragmentBeans = new ArrayList<FragmentBean>();
        switch (type) {
            case 0:
                fragmentBeans.add(new FragmentBean("项目流程", milestoneFragment));
                break;
        }

        buildTabs();

        TaskPagerAdapter pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager(), fragmentBeans);
        viewPager.setAdapter(pagerAdapter);
    }

    void buildTabs() {
        // With no beans the existing tab views are left in place.
        if (fragmentBeans.size() > 0) {
            tabManager.removeAllViews();
            for (int i = 0; i < fragmentBeans.size(); i++) {
                View tabView = getLayoutInflater().inflate(R.layout.layout_tab, null);
                // The tag holds the page index that a tab click passes to setCurrentItem.
                tabView.setTag(i);
                tabView.setOnClickListener(this);

                TextView titleView = (TextView) tabView.findViewById(R.id.tab_title);
                titleView.setText(fragmentBeans.get(i).Title);

                View indicatorLine = tabView.findViewById(R.id.indicator_title);
                // The indicator line is hidden on every tab.
                indicatorLine.setVisibility(View.GONE);

                fragmentBeans.get(i).setTabView(tabView);
                tabManager.addView(tabView);
            }

            FragmentBean firstBean = fragmentBeans.get(0);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            FragmentBean fragmentBean = fragmentBeans.get(position);
            // The add button shows on every page except one whose fragment class name ends with
            // "TaskFragment".
            addButton.setVisibility(View.VISIBLE);

            if (fragmentBean.Fragment.getClass().getName().endsWith("TaskFragment")) {
                addButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        GlobalDefaults.templatePickerOpen = false;
        if (milestoneFragment != null)
            milestoneFragment.onDetach();
        super.onDestroy();
        fragmentBeans.clear();
        fragmentBeans = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_add:
                // Rapid repeat taps are ignored by ClickThrottle.
                if (!ClickThrottle.isRapidClick()) {
                    switch (type) {
                        case 0:
                            GlobalDefaults.templatePickerOpen = true;
                            Intent intent = new Intent();
                            intent.setClass(mActivity, TemplateActivity.class);
                            // Request code 1 matches the case handled in onActivityResult.
                            startActivityForResult(intent, 1);
                            break;
                    }
                }
                break;

            case R.id.tab:
                try {
                    int sign = (Integer) v.getTag();
                    viewPager.setCurrentItem(sign);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled. A cancelled pick leaves templatePickerOpen set until onDestroy.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    GlobalDefaults.templatePickerOpen = false;
                    // templateId is stored for run to read; task 0 sends it with groupId.
                    templateId = data.getStringExtra("templateId");
                    loadTemplate();
                    break;
            }
        }
    }

    private void loadTemplate() {
        startThread(this, 0, false);
    }

    @Override
    public String run(int taskType) {
        switch (taskType) {
            case 0:
                return ProjectGroupRequest.getInstance().bindProjectTemplate(groupId, templateId);
        }
        return null;
    }

    @Override
    public void handleAction(Message msg) {
        String result = (String) msg.obj;
        // The reply is parsed into ApiResponse. On failure any open dialog is dismissed and the
        // server's message is shown.
        ApiResponse apiResponse = JsonUtil.parseObject(result, ApiResponse.class);
        if (!apiResponse.isSuccess()) {
            UiHelper.dismissDialog();
            UiHelper.showToast(this, apiResponse.getMessage());
        }
        else {
            switch (msg.what) {
                case 0:
                    UiHelper.showToast(mActivity, getString(R.string.commit_success));
                    // After a successful bind the milestone page is asked to load its data again.
                    milestoneFragment.loadData();
                    break;
            }
        }
    }

    /**
     * Static, so it holds no reference to the activity. Pages come from the FragmentBean list, and
     * getCount returns 0 for a null list.
     */
    private static class TaskPagerAdapter extends FragmentPagerAdapter {
        private List<FragmentBean> fragments;

        public TaskPagerAdapter(FragmentManager fm, List<FragmentBean> fragmentBeans) {
            super(fm);
            this.fragments = fragmentBeans;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position).Fragment;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
