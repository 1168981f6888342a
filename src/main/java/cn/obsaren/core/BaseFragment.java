/*
 * Provides a fragment base that inflates its layout once, builds and injects a presenter the same
 * way the activity base does, and holds data loading until the fragment is both visible and has
 * its activity created. setUserVisibleHint and onActivityCreated can arrive in either order, so
 * each records its half of the condition and calls prepareFetchData. That method runs
 * lazyFetchData only when both halves hold. onDestroyView releases the presenter and the
 * RxManager.
 */
package cn.obsaren.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obsaren.core.rx.RxManager;
import cn.obsaren.core.util.TUtil;

/**
 * @description fragment基类
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment {
    private static final String TAG = BaseFragment.class.getClass().getName();
    protected View rootView;
    protected T mPresenter;
    protected RxManager mRxManager;
    /**
     * Argument key: when it is true, lazyFetchData runs again each time both conditions are met,
     * not just the first time.
     */
    protected static final String ARG_FORCE_UPDATE = "forceUpdate";
    /**
     * 解决FragmentPagerAdapter中关于Fragment生命周期的回调问题
     * onCreate ->setUserVisableHint ->onCreateView ->onActivityCreated
     */
    protected boolean mIsDataInitiated;
    /**
     * Set once onActivityCreated has run; together with mIsVisibleToUser it gates
     * prepareFetchData.
     */
    protected boolean mIsViewInitiated;
    protected boolean mIsVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        prepareFetchData(getArguments() != null ? getArguments().getBoolean(ARG_FORCE_UPDATE, false) : false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsViewInitiated = true;
        prepareFetchData(getArguments() != null ? getArguments().getBoolean(ARG_FORCE_UPDATE, false) : false);
    }

    private void prepareFetchData(boolean forceUpdate) {
        // Example: a visible hint arrives first but the view flag is false, so nothing loads;
        // onActivityCreated then sets the flag and the data loads once. A later visible hint with
        // forceUpdate false does nothing, because mIsDataInitiated is already set.
        if (mIsVisibleToUser && mIsViewInitiated && (!mIsDataInitiated || forceUpdate)) {
            lazyFetchData();
            mIsDataInitiated = true;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept when the view is recreated, so the layout is inflated only once per
        // fragment instance, but the presenter and RxManager are rebuilt every time onCreateView
        // runs.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        mRxManager = new RxManager();
        mPresenter = (T) TUtil.getT(this, 0);
        initPresenter();
        initView();
        afterInitView();
        return rootView;
    }

    /**
     * 获取当前页面布局文件id
     *
     * @return id
     */
    protected abstract int getLayoutId();

    protected void initPresenter() {
        if (mPresenter != null) {
            // The context comes from getActivity, while the fragment itself is passed as the view.
            mPresenter.inject(getActivity(), this);
        }
    }

    /**
     * 初始化view
     */
    protected abstract void initView();

    /**
     * 在initView之后调用
     */
    protected void afterInitView() {

    }

    /**
     * 懒加载
     */
    protected abstract void lazyFetchData();


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        // Clears subscriptions each time the view is destroyed, pairing with the new RxManager
        // made in onCreateView.
        mRxManager.clear();
    }
}
