/*
 * Base for paged list screens that pair a pull-to-refresh XRecyclerView with a BaseListPresenter.
 * lazyFetchData requests the home page; the presenter answers through the BaseListView callbacks,
 * and the first showListData builds the adapter and hooks the recycler's refresh and load-more
 * events back to onRefresh and onLoadMore. PAGE is shared state: onRefresh resets it, onLoadMore
 * raises it before asking for data, and hasNoMoreData or a failed request steps it back.
 * Subclasses supply the request, item layout, item binding and click handling.
 */
package cn.obsaren.energon.reslib.baselist;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obsaren.core.BaseFragment;
import cn.obsaren.core.RequestMode;
import cn.obsaren.core.util.ToastUtil;
import cn.obsaren.energon.reslib.R;
import cn.obsaren.energon.reslib.widget.refresh.XRecyclerView;

import com.bumptech.glide.Glide;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import rx.Observable;

public abstract class BaseListFragment<T extends BaseListPresenter, K> extends BaseFragment<T> implements BaseListView<K>, XRecyclerView.LoadingListener {
    /**
     * Index of the page last requested, starting at 0; getObservable runs after onRefresh or
     * onLoadMore has changed it, so it can read the new value.
     */
    protected   int PAGE = 0;
    /**
     * Request code passed with every load; it stays 0 until lazyFetchData copies getRequestWhat
     * into it.
     */
    protected  int mWhat=0;

    protected  RecycleViewAdapter<K> mAdapter;
    protected  XRecyclerView mRecyclerView;
    LinearLayout mNoDataView;
    TextView mPagerErrorView;

    protected Map<String, Object> params;

    @Override
    protected void initView() {
        // Views come from the res_listview layout returned by getLayoutId.
        mRecyclerView = (XRecyclerView) rootView.findViewById(R.id.recycleView);
        mNoDataView = (LinearLayout) rootView.findViewById(R.id.no_data_view);
        mPagerErrorView = (TextView) rootView.findViewById(R.id.pager_error);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.res_listview;
    }


    @Override
    protected void lazyFetchData() {
        // Must be set before loading so the first request already carries the subclass's code.
        mWhat=getRequestWhat();
        showLoading();
        loadHomePageData();
    }

    @Override
    public void showLoading() {
    }


    /**
     * 首页数据
     * @param dataList
     */
    @Override
    public void showListData(List<K> dataList) {
        // Hides any empty or error view left by an earlier failed load.
        refreshView();
        // The adapter and recycler are set up only on the first delivery of data.
        if (mAdapter == null) {
            mAdapter = new RecycleViewAdapter<K>(getItemLayout(), dataList) {
                @Override
                protected void convert(BaseViewHolder helper, K item) {
                    setItemData(helper, item);
                }
            };
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mPresenter.getContext()));
            mRecyclerView.setRefreshProgressStyle(22);
            mRecyclerView.setLoadingMoreProgressStyle(7);
            mRecyclerView.setArrowImageView(R.drawable.res_pulltorefresh_downgrey);
            // Pull-down and scroll-to-end on the recycler then call onRefresh and onLoadMore.
            mRecyclerView.setLoadingListener(this);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // With PAGE 0 and, say, five items, the refresh spinner stops and the list is
            // replaced; otherwise the existing data is only redrawn.
            if (PAGE == 0 && dataList != null && dataList.size() > 0) {
                mRecyclerView.refreshComplete();
                mAdapter.setNewData(dataList);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
        // Set again on every call; the adapter attaches click handlers only when it creates view
        // holders, so holders created before a listener exists get none. The position has the
        // header count already removed.
        mAdapter.setOnRecyclerViewItemChildClickListener((adapter, view, position) -> onItemClick(view, position));
    }

    /**
     * 重置数据状态
     */
    @Override
    public void refreshView() {
        mNoDataView.setVisibility(View.GONE);
        mPagerErrorView.setVisibility(View.GONE);
    }

    @Override
    public void hasNoMoreData() {
        mRecyclerView.setNoMore(true);
        // The page that onLoadMore asked for was empty, so the counter returns to the last page
        // that held data.
        PAGE--;
    }
    /**
     * 加载更多
     * @param dataList
     */
    @Override
    public void loadMoreFinish(List dataList) {
        mRecyclerView.loadMoreComplete();
        // Appends to the adapter's current list, which must be mutable.
        mAdapter.addDataAndNotify(dataList);
    }

    /**
     * 下拉
     * @param dataList
     */
    @Override
    public void showRefreshFinish(List dataList) {
        refreshView();
        // Replaces the whole list with the refreshed first page.
        mRecyclerView.refreshComplete();
        mAdapter.setNewData(dataList);
    }

    /**
     * 刷新或加载更多失败提示
     */
    @Override
    public void showToastError() {
        // Shown for failed refresh or load-more requests; the presenter sends home page failures
        // to showNetError instead.
        mRecyclerView.reset();
        // A failed load-more of page 3 goes back to 2; a failed refresh leaves PAGE at 0.
        if (PAGE > 0) {
            PAGE--;
        }
        ToastUtil.getInstance().showToast(mPresenter.getContext(), R.string.no_network);
    }

    @Override
    public void showNetError() {
        mPagerErrorView.setVisibility(View.VISIBLE);
        // Tapping the error view retries the home page request; refreshView hides it again once
        // data arrives.
        mPagerErrorView.setOnClickListener(v -> loadHomePageData());
    }

    /**
     * 设置空view
     */
    @Override
    public void showEmptyView(final String err) {
        mNoDataView.setVisibility(View.VISIBLE);
        // Before the first data the recycler has no adapter and no refresh is in progress, so
        // there is nothing to stop.
        if (mRecyclerView != null && mAdapter != null) {
            mRecyclerView.refreshComplete();
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Reset before getObservable builds the request, so it asks for the first page.
        PAGE = 0;
        mPresenter.loadListData(getObservable(), true,mWhat , RequestMode.REFRESH);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // Incremented first, so the request is for the next page; hasNoMoreData or showToastError
        // undo it.
        ++PAGE;
        mPresenter.loadListData(getObservable(),mWhat, RequestMode.LOAD_MORE);
    }

    /**
     * 获取首页
     */
    void loadHomePageData() {
        mPresenter.loadListData(getObservable(), true, mWhat,RequestMode.HOME_PAGE);
    }

    public void sort(Comparator comparator) {
    }

    protected abstract void setItemData(BaseViewHolder helper, K item);

    protected abstract void onItemClick(View view, int position);

    protected abstract Observable getObservable();

    protected abstract int getItemLayout();

    protected  int getRequestWhat(){
        return 0;
    }

    public XRecyclerView getRecyclerView() {
        return mRecyclerView;
    }


    public RecycleViewAdapter getAdapter() {
        return mAdapter;
    }


    /**
     * Pauses Glide image requests while a fling is settling and resumes them when scrolling goes
     * idle or the user drags. Any exception from these calls is printed and ignored so scrolling
     * is never interrupted.
     */
    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    try {
                        Glide.with(getActivity()).resumeRequests();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    try {
                        Glide.with(getActivity()).resumeRequests();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    try {
                        Glide.with(getActivity()).pauseRequests();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    }

}
