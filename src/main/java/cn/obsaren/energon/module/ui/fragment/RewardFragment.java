/*
 * Shows the reward side of a balance: a header with income, pay, their difference, the reward
 * total and a chart of their shares, followed by one row per category with that category's summed
 * reward money. The host FeeActivity supplies group members through setMembers and data through
 * loadBalance. loadBalance merges the stored categories with the members and posts to the handler,
 * which redraws the rows, stops the refresh and rebuilds the header. If merging changed the
 * category list, the handler also sends it to the server through BalanceApi. Income and pay come
 * from the activity, so it must already hold them when the handler runs.
 */
package cn.obsaren.energon.module.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obsaren.core.BaseFragment;
import cn.obsaren.core.api.ResponseData;
import cn.obsaren.core.rx.RxSchedulers;
import cn.obsaren.core.rx.RxSubscriber;
import cn.obsaren.core.util.DensityUtil;
import cn.obsaren.core.util.ToastUtil;
import cn.obsaren.energon.module.R;
import cn.obsaren.energon.module.balance.BalanceApi;
import cn.obsaren.energon.module.bean.BalanceEntity;
import cn.obsaren.energon.module.bean.CategoryInfoBean;
import cn.obsaren.energon.module.bean.GroupMemberEntity;
import cn.obsaren.energon.module.ui.activity.FeeActivity;
import cn.obsaren.energon.module.ui.activity.FeeListActivity;
import cn.obsaren.energon.reslib.baselist.BaseViewHolder;
import cn.obsaren.energon.reslib.baselist.RecycleViewAdapter;
import cn.obsaren.energon.reslib.util.NumberUtils;
import cn.obsaren.energon.reslib.widget.chart.ChartItem;
import cn.obsaren.energon.reslib.widget.chart.MagnificentChart;
import cn.obsaren.energon.reslib.widget.refresh.XRecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvevo.lib.util.UiHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RewardFragment extends BaseFragment implements XRecyclerView.LoadingListener {


    protected XRecyclerView recyclerView;
    protected RecycleViewAdapter<CategoryInfoBean> adapter;
    private TextView allIncomeView;
    private TextView incomeView;
    private TextView payView;
    private TextView rewardView;
    private MagnificentChart chart;
    private FeeActivity feeActivity;
    private List<CategoryInfoBean> categories = new ArrayList<>();
    /**
     * Categories exactly as parsed from the balance's JSON, kept so the handler can tell whether
     * merging added entries.
     */
    private List<CategoryInfoBean> savedCategories;
    /**
     * Must be set through setMembers before loadBalance, because mergeCategories iterates it.
     */
    private List<GroupMemberEntity> members;
    private BalanceEntity.BalanceListBean balanceBean;
    private float total = 0;

    /**
     * Bound to the constructing thread's looper, so the view updates and the save run there after
     * loadBalance returns; only the code loadBalance sends is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x11) {
                adapter.notifyDataSetChanged();
                finishRefresh();
                updateSummary();
                // categories were generated or members were added to the saved ones, so store the new list
                if (savedCategories == null || savedCategories.size() != categories.size()) {
                    saveCategories(balanceBean.getBalanceId(), categories);
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FeeActivity; any other activity makes this cast throw
        // ClassCastException.
        feeActivity = (FeeActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.md_fragment_encourage;
    }

    @Override
    protected void initView() {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recycleView);

        // The adapter, layout manager and loading listener are set up only when no adapter exists
        // yet.
        if (adapter == null) {
            adapter = new RecycleViewAdapter<CategoryInfoBean>(R.layout.md_frag_fee, categories) {
                @Override
                protected void convert(BaseViewHolder baseViewHolder, CategoryInfoBean categoryInfoBean) {
                    bindView(baseViewHolder, categoryInfoBean);
                }


                protected void bindView(BaseViewHolder holder, CategoryInfoBean data) {
                    // The row total is summed from the balance's records whose category equals
                    // this category's index, through getCategoryTotal.
                    holder.setText(R.id.tv_name, data.getName()).setText(R.id.tv_total, NumberUtils.setNumberString(String.valueOf(getCategoryTotal(data.getIndex()))));
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setRefreshProgressStyle(22);
            recyclerView.setArrowImageView(R.drawable.res_pulltorefresh_downgrey);
            // Only pull-to-refresh is used; paging is off, so onLoadMore stays empty.
            recyclerView.setLoadingMoreEnabled(false);
            recyclerView.setLoadingListener(this);
            recyclerView.setAdapter(adapter);
        }
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.md_recycler_heard, recyclerView, false);
        allIncomeView = (TextView) headerView.findViewById(R.id.tv_all_income);
        incomeView = (TextView) headerView.findViewById(R.id.tv_income);
        payView = (TextView) headerView.findViewById(R.id.tv_pay);
        rewardView = (TextView) headerView.findViewById(R.id.tv_reward);
        chart = (MagnificentChart) headerView.findViewById(R.id.magnificentChart);
        // The header wraps its content height with zero vertical margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtil.dip2px(getActivity(), 0), 0, DensityUtil.dip2px(getActivity(), 0));
        headerView.setLayoutParams(params);
        recyclerView.addHeaderView(headerView);
        adapter.setOnRecyclerViewItemChildClickListener(new RecycleViewAdapter.OnRecyclerViewItemChildClickListener() {
            @Override
            public void onItemChildClick(RecycleViewAdapter recycleViewAdapter, View view, int i) {
                Bundle bundle = new Bundle();
                bundle.putString("Name", categories.get(i).getName());
                bundle.putSerializable("BalanceBean", balanceBean);
                bundle.putInt("Category", categories.get(i).getIndex());
                bundle.putString("groupOwner", feeActivity.getGroupOwner());
                bundle.putSerializable("RecordList", (Serializable) getRecordsByCategory(categories.get(i).getIndex()));
                UiHelper.startActivityForResultWithBundle(getActivity(), FeeListActivity.class, bundle, 0x2);
            }
        });
    }

    @Override
    protected void lazyFetchData() {

    }

    @Override
    public void onRefresh() {
        // The spinner keeps running until new data comes back through loadBalance and its handler
        // message calls finishRefresh.
        feeActivity.reload(false);
    }

    @Override
    public void onLoadMore() {

    }

    public void finishRefresh() {
        recyclerView.refreshComplete();
    }

    /**
     * savedCategories is the list Gson produced from the category JSON, and mergeCategories sorts
     * that same list in place before its entries are copied into categories.
     */
    public void loadBalance(BalanceEntity.BalanceListBean data) {
        categories.clear();
        balanceBean = data;
        Gson gson = new Gson();
        Type type = new TypeToken<List<CategoryInfoBean>>() {
        }.getType();
        savedCategories = (List<CategoryInfoBean>) gson.fromJson(data.getCategoryInfo(), type);
        categories.addAll(mergeCategories(savedCategories, members));
        handler.sendEmptyMessage(0x11);
    }

    public BalanceEntity.BalanceListBean getBalance() {
        return balanceBean;
    }

    /**
     * Only stores the reference; it takes effect on the next loadBalance.
     */
    public void setMembers(List<GroupMemberEntity> members) {
        this.members = members;
    }

    /**
     * Example: records with categories 0, 1, 0 and money 5, 3, 2 give 7 for category 0 and 3 for
     * category 1; a category with no records gives 0.
     */
    private float getCategoryTotal(int category) {
        float total = 0;
        for (BalanceEntity.BalanceListBean.RecordListBean record : balanceBean.getRecordList()) {
            total = record.getCategory() == category ? total + record.getMoney() : total;
        }
        return total;
    }

    /**
     * Keeps the records in their original order and returns an empty list when none match.
     */
    private List<BalanceEntity.BalanceListBean.RecordListBean> getRecordsByCategory(int category) {
        List<BalanceEntity.BalanceListBean.RecordListBean> records = new ArrayList<>();
        for (BalanceEntity.BalanceListBean.RecordListBean record : balanceBean.getRecordList()) {
            if (record.getCategory() == category) {
                records.add(record);
            }
        }
        return records;
    }

    private void updateSummary() {
        // total is this balance's record sum, shown as the reward amount; the net figure is the
        // activity's income minus its pay.
        total = 0;
        for (BalanceEntity.BalanceListBean.RecordListBean recordListBean : balanceBean.getRecordList()) {
            total += recordListBean.getMoney();
        }
        rewardView.setText(NumberUtils.setNumberString(String.valueOf(total)));
        String allIncome = String.valueOf(feeActivity.getIncome() - feeActivity.getPay());
        allIncomeView.setText(NumberUtils.setNumberString(allIncome));
        incomeView.setText(NumberUtils.setNumberString(String.valueOf(feeActivity.getIncome())));
        payView.setText(NumberUtils.setNumberString(String.valueOf(feeActivity.getPay())));
        float all = feeActivity.getIncome() + feeActivity.getPay() + total;
        // Each share is rounded to a whole percent of income + pay + reward. Income 60, pay 30 and
        // reward 10 give 60, 30 and 10, while 1 of each gives 33, 33 and 34, because reward takes
        // what is left so the three add to 100.
        int inPercent = Math.round(feeActivity.getIncome() / all * 100);
        int payPercent = Math.round(feeActivity.getPay() / all * 100);
        // With no reward the reward slice is 0, and income and pay keep their own rounded values.
        int rewardPercent = total == 0 ? 0 : 100 - inPercent - payPercent;
        ChartItem incomeItem = new ChartItem("incomeItem", inPercent, Color.parseColor("#F74432"));
        ChartItem payItem = new ChartItem("payItem", payPercent, Color.parseColor("#46ABF8"));
        ChartItem rewardItem = new ChartItem("rewardItem", rewardPercent, Color.parseColor("#FF9500"));

        List<ChartItem> chartItemList = new ArrayList<>();
        chartItemList.add(incomeItem);
        chartItemList.add(payItem);
        chartItemList.add(rewardItem);
        chart.setChartItemsList(chartItemList);
        // The items hold percentages, so the chart's maximum is 100.
        chart.setMaxValue(100);
        chart.setRound(false);
    }

    // Adds a category for every group member that the saved categories do not contain yet
    private List<CategoryInfoBean> mergeCategories(List<CategoryInfoBean> categories, List<GroupMemberEntity> members) {
        List<CategoryInfoBean> result = new ArrayList<>();
        if (categories == null || categories.size() == 0) {
            for (GroupMemberEntity member : members) {
                result.add(new CategoryInfoBean(member.MemberName, member.MemberId, members.indexOf(member)));
            }
        } else {
            Collections.sort(categories, new CategoryInfoBean());
            result.addAll(categories);
            for (GroupMemberEntity member : members) {
                if (!containsMember(categories, member)) {
                    result.add(new CategoryInfoBean(member.MemberName, member.MemberId, result.get(result.size() - 1).getIndex() + 1));
                }
            }
        }
        return result;
    }

    /**
     * Matches by member name only, not by id; the loop checks every entry and returns true if any
     * name is equal.
     */
    private boolean containsMember(List<CategoryInfoBean> categories, GroupMemberEntity member) {
        boolean result = false;
        for (CategoryInfoBean category : categories) {
            result = member.MemberName.equals(category.getName()) ? true : result;
        }
        return result;
    }

    /**
     * A successful response is silent; a response with IsSuccess false shows its Message as a
     * toast, and a request error shows the error text.
     */
    private void saveCategories(String balanceId, List<CategoryInfoBean> categories) {
        BalanceApi.getInstance().updateBalance(balanceId, categories)
                .compose(RxSchedulers.normalSchedulers())
                .subscribe(new RxSubscriber(getActivity(), true) {
                    @Override
                    protected void _onNext(Object o, int requestTag) {
                        handleResponse((ResponseData) o, requestTag);
                    }

                    protected void handleResponse(ResponseData responseData, int requestTag) {
                        if (responseData != null && !responseData.IsSuccess) {
                            ToastUtil.getInstance().showToast(RewardFragment.this.getActivity(), responseData.Message);
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        ToastUtil.getInstance().showToast(RewardFragment.this.getActivity(), message);
                    }
                });
    }
}
