/*
 * Shows a paged list of NPL entries fetched from NplRepository with the current filter, binds each
 * entry's fields into the item layout, and opens a detail screen with the entry's NplId on click.
 * The base list fragment drives loading through getObservable, which reads the inherited PAGE
 * counter along with this class's pageSize and filter. applyFilter replaces the filter, resets
 * paging and reloads. sortBy only reorders entries already loaded on the client.
 */
package cn.obsaren.npl.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.obsaren.energon.R;
import cn.obsaren.energon.reslib.baselist.BaseListFragment;
import cn.obsaren.energon.reslib.baselist.BaseListPresenter;
import cn.obsaren.energon.reslib.baselist.BaseViewHolder;
import cn.obsaren.npl.api.NplRepository;
import cn.obsaren.npl.bean.NplBaseBean;
import cn.obsaren.npl.bean.NplFilter;
import cn.obsaren.npl.ui.activity.NplDetailActivity;
import cn.obsaren.npl.format.NplTextFormat;

import com.talvevo.lib.util.CollectionUtil;
import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NplFragment extends BaseListFragment<NplListPresenter, NplBaseBean> {

    /**
     * Starts as an empty filter so the first request has one even before applyFilter is called.
     */
    private NplFilter filter = new NplFilter();

    @Override
    protected void setItemData(BaseViewHolder holder, NplBaseBean item) {
        bindItem(holder, (NplBaseBean) item);
    }

    private int pageSize = 12;

    /**
     * The four values are stored under the argument keys name, capital, fee and time; sortBy later
     * overwrites the key named by its field with the sort order.
     */
    public static NplFragment newInstance(String code, String cityName, String fee, String time) {
        NplFragment npl = new NplFragment();

        Bundle bundle = new Bundle();
        bundle.putString("name", code);
        bundle.putString("capital", cityName);
        bundle.putString("fee", fee);
        bundle.putString("time", time);
        npl.setArguments(bundle);
        return npl;
    }

    @Override
    protected void afterInitView() {
        lazyFetchData();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.md_npl_list_item;
    }

    protected void bindItem(BaseViewHolder holder, NplBaseBean item) {
        holder.setText(R.id.tvRegion, item.Region);

        // Amounts go through formatTenThousands, and the fee is shown as a floor-to-top range.
        holder.setText(R.id.tvCapital, NplTextFormat.formatTenThousands(item.Capital));

        String feeText = NplTextFormat.formatTenThousands(item.FeeFloor) + "-" + NplTextFormat.formatTenThousands(item.FeeTop);
        holder.setText(R.id.tvFee, feeText);

        holder.setText(R.id.tvNplCode, "编号：" + item.NplCode);

        // A blank release time gets a fixed placeholder; otherwise the T separator becomes a space
        // and the first 16 characters are kept, which is date plus hours and minutes of an
        // ISO-style timestamp and needs the string to be at least that long.
        holder.setText(R.id.tvReleaseTime, "创建时间：" + (StringUtils.isBlank(item.ReleaseTime)
                ? "0000-00-00 12:00" : item.ReleaseTime.replace("T", " ").substring(0, 16)));

        // Codes other than 1 and 2 keep the default label, so code 0 and any unknown value read
        // the same.
        String legalStateText = "未诉";
        switch (item.LegalState) {
            case 1:
                legalStateText = "诉讼";
                break;
            case 2:
                legalStateText = "执行";
                break;
        }
        holder.setText(R.id.tvLegalState, legalStateText);

        // Loan types 1 to 3 have labels; any other code shows the default.
        String loanType = "无";
        switch (item.LoanType) {
            case 1:
                loanType = "抵押";
                break;
            case 2:
                loanType = "信用";
                break;
            case 3:
                loanType = "保证";
                break;
        }

        holder.setText(R.id.tvLoanType, loanType);
    }

    @Override
    protected void onItemClick(View view, final int position) {
        Bundle bundle = new Bundle();
        bundle.putString("NplId", mAdapter.getItem(position).NplId);
        UiHelper.startActivityWithBundle(getActivity(), NplDetailActivity.class, bundle);
    }

    /**
     * PAGE is the inherited page counter, which applyFilter resets to 0 before reloading.
     */
    @Override
    protected rx.Observable getObservable() {
        return NplRepository.getInstance().getNplList(PAGE, pageSize, filter);
    }

    @Override
    protected int getRequestWhat() {
        return 1;
    }

    /**
     * Records the order in the arguments under the field name, then sorts the loaded entries in
     * place and hands them back to the adapter without refetching. Pages loaded later are not
     * merged into this order. With no adapter or no data only the argument write happens.
     */
    public void sortBy(String field, final String order) {
        getArguments().putString(field, order);
        if (mAdapter == null)
            return;
        List sortList = mAdapter.getData();

        if (CollectionUtil.isEmpty(sortList))
            return;

        Collections.sort(sortList, new Comparator<NplBaseBean>() {
            @Override
            public int compare(NplBaseBean npl1, NplBaseBean npl2) {
                // Time compares release strings lexically with null treated as empty, while fee
                // and capital compare FeeFloor and Capital numerically; any other field leaves
                // every pair equal, and since the sort is stable the order is unchanged.
                int result = 0;
                if (field == "time") {
                    String t1 = npl1.ReleaseTime == null ? "" : npl1.ReleaseTime;
                    String t2 = npl2.ReleaseTime == null ? "" : npl2.ReleaseTime;
                    // Descending just swaps the operands: t1 "a" and t2 "b" give a negative result
                    // for asc and a positive one otherwise.
                    result = order == "asc" ? t1.compareTo(t2) : t2.compareTo(t1);
                } else if (field == "fee") {
                    if (npl1.FeeFloor == npl2.FeeFloor)
                        result = 0;
                    else
                        result = order == "asc" ? npl1.FeeFloor < npl2.FeeFloor ? -1 : 1 : npl1.FeeFloor < npl2.FeeFloor ? 1 : -1;
                } else if (field == "capital") {
                    if (npl1.Capital == npl2.Capital)
                        result = 0;
                    else
                        result = order == "asc" ? npl1.Capital < npl2.Capital ? -1 : 1 : npl1.Capital < npl2.Capital ? 1 : -1;
                }
                return result;
            }
        });

        mAdapter.setNewData(sortList);
    }

    /**
     * Clears the shown rows before fetching so old results don't mix with the first page for the
     * new filter.
     */
    public void applyFilter(NplFilter filter) {
        this.filter = filter;
        PAGE = 0;
        if (mAdapter != null)
            mAdapter.setNewData(new ArrayList<NplBaseBean>());
        lazyFetchData();
    }
}
