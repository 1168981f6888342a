/*
 * Shows one balance entry as a pull-to-refresh list of categories, where each row displays the
 * summed money of the records in that category, under a header with a type label and the overall
 * total. The host FeeActivity pushes data in through loadBalance, which parses the category JSON
 * into the shared list and posts a message. The handler then redraws the rows, ends the refresh
 * animation and rewrites the header. Pulling down asks the activity to reload, and tapping a row
 * opens FeeListActivity with that category's records.
 */
package cn.obsaren.energon.module.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.core.BaseFragment;
import cn.obsaren.energon.module.R;
import cn.obsaren.energon.module.bean.BalanceEntity;
import cn.obsaren.energon.module.bean.CategoryInfoBean;
import cn.obsaren.energon.module.ui.activity.FeeActivity;
import cn.obsaren.energon.module.ui.activity.FeeListActivity;
import cn.obsaren.energon.reslib.baselist.BaseViewHolder;
import cn.obsaren.energon.reslib.baselist.RecycleViewAdapter;
import cn.obsaren.energon.reslib.util.NumberUtils;
import cn.obsaren.energon.reslib.widget.refresh.XRecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvevo.lib.util.DensityUtil2;
import com.talvevo.lib.util.UiHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BalanceFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    protected XRecyclerView recyclerView;
    protected RecycleViewAdapter<CategoryInfoBean> adapter;
    private FeeActivity feeActivity;
    /**
     * This is the same list instance handed to the adapter, so it is cleared and refilled in place
     * rather than reassigned.
     */
    private List<CategoryInfoBean> categories = new ArrayList<>();
    /**
     * Holds the last entry passed to loadBalance; row totals, the header and row clicks all read
     * its record list, so they assume loadBalance has already run.
     */
    private BalanceEntity.BalanceListBean balanceBean;
    private TextView descView;
    private TextView totalView;
    /**
     * Sum of every record's money, recomputed in updateSummary and returned by getTotal; it stays
     * 0 until the first load has been handled.
     */
    private float total = 0;
    LinearLayout noDataView;
    TextView errorView;

    /**
     * A Handler built without a looper argument binds to the thread that constructs the fragment,
     * so the view updates run there, and only after loadBalance has returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the code sent by loadBalance is acted on; any other message is ignored.
            if (msg.what == 0x11) {
                adapter.notifyDataSetChanged();
                finishRefresh();
                updateSummary(balanceBean.getType());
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
        return R.layout.res_listview;
    }

    @Override
    protected void initView() {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.recycleView);
        noDataView = (LinearLayout) rootView.findViewById(R.id.no_data_view);
        errorView = (TextView) rootView.findViewById(R.id.pager_error);
        // The adapter, layout manager and loading listener are set up only when no adapter exists
        // yet.
        if (adapter == null) {
            adapter = new RecycleViewAdapter<CategoryInfoBean>(R.layout.md_frag_fee, categories) {
                @Override
                protected void convert(BaseViewHolder baseViewHolder, CategoryInfoBean categoryInfoBean) {
                    bindView(baseViewHolder, categoryInfoBean);
                }

                protected void bindView(BaseViewHolder holder, CategoryInfoBean data) {
                    // The amount is not stored on the category; it is summed from the balance's
                    // records whose category equals the row's index, through getCategoryTotal.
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

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.md_frag_fee_total, recyclerView, false);
        descView = (TextView) headerView.findViewById(R.id.tv_desc);
        totalView = (TextView) headerView.findViewById(R.id.tv_total);
        // The header is a fixed 150dp tall with 10dp above and below, converted to pixels for the
        // screen density.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil2.dip2px(getActivity(), 150.0F));
        params.setMargins(0, DensityUtil2.dip2px(getActivity(), 10.0F), 0, DensityUtil2.dip2px(getActivity(), 10.0F));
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
                // getRecordsByCategory returns an ArrayList, so the cast to Serializable holds.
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
        // The refresh spinner is not stopped here; it ends when new data arrives through
        // loadBalance and its handler message calls finishRefresh.
        feeActivity.reload(false);
    }

    @Override
    public void onLoadMore() {

    }

    public void finishRefresh() {
        recyclerView.refreshComplete();
    }

    /**
     * Gson needs the TypeToken to recover the List<CategoryInfoBean> element type that erasure
     * removes.
     */
    public void loadBalance(BalanceEntity.BalanceListBean data) {
        categories.clear();
        balanceBean = data;
        Gson gson = new Gson();
        Type type = new TypeToken<List<CategoryInfoBean>>() {
        }.getType();
        categories.addAll((List<CategoryInfoBean>) gson.fromJson(data.getCategoryInfo(), type));
        handler.sendEmptyMessage(0x11);
    }

    public BalanceEntity.BalanceListBean getBalance() {
        return balanceBean;
    }

    /**
     * Example: records with categories 1, 2, 1 and money 5, 3, 2 give 7 for category 1 and 3 for
     * category 2; a category with no records gives 0.
     */
    private float getCategoryTotal(int category) {
        float total = 0;
        for (BalanceEntity.BalanceListBean.RecordListBean recordListBean : balanceBean.getRecordList()) {
            total = recordListBean.getCategory() == category ? total + recordListBean.getMoney() : total;
        }
        return total;
    }

    /**
     * Keeps the records in their original order and returns an empty list when none match.
     */
    private List<BalanceEntity.BalanceListBean.RecordListBean> getRecordsByCategory(int category) {
        List<BalanceEntity.BalanceListBean.RecordListBean> records = new ArrayList<>();
        for (BalanceEntity.BalanceListBean.RecordListBean recordListBean : balanceBean.getRecordList()) {
            if (recordListBean.getCategory() == category) {
                records.add(recordListBean);
            }
        }
        return records;
    }

    // type: 0 = income, 1 = pay, 2 = reward
    private void updateSummary(int type) {
        // A type outside 0 to 2 leaves the description text as it was.
        switch (type) {
            case 0:
                descView.setText(R.string.md_recyc_header_income);
                break;
            case 1:
                descView.setText(R.string.md_recyc_header_pay);
                break;
            case 2:
                descView.setText(R.string.md_recyc_header_reward);
                break;
        }
        // Unlike the row totals, the header total sums every record regardless of category; for
        // example, records of 5, 3 and 2 give 10.
        total = 0;
        for (BalanceEntity.BalanceListBean.RecordListBean recordListBean : balanceBean.getRecordList()) {
            total += recordListBean.getMoney();
        }
        totalView.setText(NumberUtils.setNumberString(String.valueOf(total)));
    }

    public float getTotal() {
        return this.total;
    }
}
