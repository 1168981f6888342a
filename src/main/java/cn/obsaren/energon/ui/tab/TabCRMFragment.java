/*
 * Drives the CRM tab: a header, five tiles that open the customer, opportunity, contact, product
 * and market web screens, and a pull-to-refresh card of achievement figures. After the view is
 * built it requests the achievement JSON through the NetTask pair, where run fetches the reply and
 * handleAction parses it and fills the card. It also asks SyncCrmDataService to sync CRM data for
 * the current user. One shared instance is kept in a static field, which is cleared when the
 * fragment is destroyed.
 */
package cn.obsaren.energon.ui.tab;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obsaren.core.CoreApp;
import cn.obsaren.energon.R;
import cn.obsaren.energon.api.CrmRequests;
import cn.obsaren.energon.global.ApiConfig;
import cn.obsaren.energon.helper.PinyinInitials;
import cn.obsaren.energon.helper.PrefsUtil2;
import cn.obsaren.energon.global.MyApplication;
import cn.obsaren.energon.model.CRMAchievement;
import cn.obsaren.energon.model.MonthlyAchievement;
import cn.obsaren.energon.serv.SyncCrmDataService;
import cn.obsaren.energon.ui.base.BaseFragment;
import cn.obsaren.energon.ui.crm.ContactActivity;
import cn.obsaren.energon.ui.crm.CustomerActivity;
import cn.obsaren.energon.ui.crm.OpportinutyActivity;
import cn.obsaren.energon.ui.crm.SolutionActivity;
import cn.obsaren.energon.ui.web.MarketWebActivity;

import com.talvevo.lib.net.ApiResponse;
import com.talvevo.lib.task.NetTask;
import com.talvevo.lib.util.JsonUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshBase;
import com.talvevo.lib.widget.pulltorefrsh.PullToRefreshScrollView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class TabCRMFragment extends BaseFragment implements View.OnClickListener, NetTask {

    @ViewInject(R.id.head_left_btn)
    private ImageView mLeft;
    @ViewInject(R.id.head_right_btn)
    private ImageView mRight;
    @ViewInject(R.id.head_title)
    private TextView mTitle;
    @ViewInject(R.id.crm_customer)
    private View mCustomer;
    @ViewInject(R.id.crm_product)
    private View mProduct;
    @ViewInject(R.id.crm_chart)
    private View mChart;
    @ViewInject(R.id.crm_opportunity)
    private View mOpportunity;
    @ViewInject(R.id.crm_goal)
    private TextView mGoal;
    @ViewInject(R.id.performance_rate)
    private TextView mPerformanceRate;
    @ViewInject(R.id.performance)
    private TextView mPerformance;
    @ViewInject(R.id.performance_rate_increase)
    private TextView mPerformanceRateRise;
    @ViewInject(R.id.crm_scrollview)
    private PullToRefreshScrollView mScrollView;
    @ViewInject(R.id.crm_contact)
    private View mContact;
    
    private static final int WHAT_GET_CRM_ACHIEVE = 0;
    /**
     * Set lazily by getInstance and reset to null in onDestroy, so the next getInstance call after
     * destruction builds a fresh fragment.
     */
    private static TabCRMFragment instance;
    /**
     * Filled from the latest successful reply in handleAction and read only by setAchievement,
     * which runs straight after the parse.
     */
    private CRMAchievement crmAchievement;
    private MonthlyAchievement achievement;
    
    public static TabCRMFragment getInstance(){
    	if(instance == null){
    		instance = new TabCRMFragment();
    	}
    	return instance;
    }
    
    @Override
	protected boolean isNotCheckNetwork() {
		return true;
	}

	@Override
    protected int getLayoutId() {
        return R.layout.fragment_crm;
    }

    @Override
    protected void initView(View v) {
        mTitle.setText(mActivity.getString(R.string.CRM));
        mLeft.setVisibility(View.GONE);
        mRight.setVisibility(View.GONE);
        mCustomer.setOnClickListener(this);
        mProduct.setOnClickListener(this);
        mOpportunity.setOnClickListener(this);
        mChart.setOnClickListener(this);
        mContact.setOnClickListener(this);
        // Pull-to-refresh reloads the achievement card, then deletes this user's stored
        // lastSyncCrmDataTime value and calls the sync service again.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                startThread(TabCRMFragment.this, WHAT_GET_CRM_ACHIEVE,false);
            	// The key is the cached user id followed by "lastSyncCrmDataTime". The customer
            	// tile builds the same kind of key from CoreApp's login id.
            	PrefsUtil2.removeValue(mActivity, MyApplication.getInstance().getCachedUserId() + "lastSyncCrmDataTime");
            	SyncCrmDataService.syncCrmData(mActivity, MyApplication.getInstance().getUserInfo().getUserID());
            }
        });

    }

    @Override
    protected void afterViewInit() {
        // This is the first load, and it uses the two-argument startThread. The refresh listener
        // uses the overload whose third argument is false.
        startThread(this, WHAT_GET_CRM_ACHIEVE);
        SyncCrmDataService.syncCrmData(mActivity, MyApplication.getInstance().getUserInfo().getUserID());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crm_customer:
            	// Only the customer tile clears the stored sync time and resyncs before opening
            	// its screen. The contact and product tiles only start the pinyin call.
            	PrefsUtil2.removeValue(mActivity, CoreApp.getInstance().getLoginUserID() + "lastSyncCrmDataTime");
            	SyncCrmDataService.syncCrmData(getActivity(), CoreApp.getInstance().getLoginUserID());
            	initPingYing4j();
                UiHelper.startActivity(getActivity(), CustomerActivity.class);
                break;
            case R.id.crm_opportunity:
            	UiHelper.startActivity(getActivity(), OpportinutyActivity.class);
                break;
            case R.id.crm_contact:
                initPingYing4j();
            	UiHelper.startActivity(getActivity(), ContactActivity.class);
                break;
            case R.id.crm_product:
            	initPingYing4j();
                UiHelper.startActivity(getActivity(), SolutionActivity.class);
                break;
            case R.id.crm_chart:
                Bundle bundle = new Bundle();
                // The market screen gets its page address from ApiConfig under the "url" key.
                bundle.putString("url", ApiConfig.marketActivityUrl);
                UiHelper.startActivityWithBundle(mActivity, MarketWebActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    // SDK 大于 22 时在后台线程预先初始化拼音转换
    private void initPingYing4j() {
		try {
			// Build.VERSION.SDK is a string. If it does not parse as a number, the exception is
			// caught and no thread is started. The result of toInitials is discarded.
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 22) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						PinyinInitials.getInstance().toInitials("管");
					}
				}).start();
			}
		} catch (NumberFormatException e) {
		}
	}

	@Override
    public String run(int what) {
    	String json = null;
    	switch (what) {
		case WHAT_GET_CRM_ACHIEVE:
			json = CrmRequests.getInstance().getCrmAchievement();
			break;

		default:
			break;
		}
    	return json;
    }

    @Override
    public void handleAction(Message msg) {
        String json = (String) msg.obj;
        // Stops the pull-to-refresh spinner before parsing, so it ends whether or not the reply
        // succeeded.
        mScrollView.onRefreshComplete();
        ApiResponse response = JsonUtil.parseObject(json, ApiResponse.class);
        // A failed envelope dismisses any dialog and shows the server's message. The card keeps
        // its previous figures.
        if(!response.isSuccess()) {
        	UiHelper.dismissDialog();
            UiHelper.showToast(getActivity(), response.getMessage());
        } else {
        	switch (msg.what) {
			case WHAT_GET_CRM_ACHIEVE:
				try {
					// The raw reply is parsed a second time to reach Data.CRMAchievement, a nested
					// JSON string that is turned into the model. A JSONException is only logged,
					// and the card is left unchanged.
					JSONObject object = new JSONObject(json);
					JSONObject data = object.getJSONObject("Data");
					crmAchievement = JsonUtil.parseObject(data.getString("CRMAchievement"), CRMAchievement.class);
					setAchievement();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
        }
    }
    
    private void setAchievement() {
    	// The goal view shows the yearly figure and the rate view shows the monthly figure, both
    	// through formatCount. The performance view shows the opportunity total as a plain number.
    	mGoal.setText(StringUtils.formatCount(crmAchievement.getYearAchievement()));
    	mPerformanceRate.setText(StringUtils.formatCount(crmAchievement.getMonthAchievement()));
    	mPerformance.setText(String.valueOf(crmAchievement.getChanceTotal()));
    	// The "%%" writes a literal percent sign after the value, so an increase of 12.5 shows as
    	// "12.5%".
    	mPerformanceRateRise.setText(String.format("%s%%", crmAchievement.getIncrease()));
    	
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
