/*
 * Maps the outcome of a list request to the BaseListView callbacks, using the mode stored by the
 * most recent requestData call. Parsed non-empty data goes to the callback for that mode; empty or
 * unparsable data means no more pages for load-more and an empty screen otherwise. Failures show
 * the full-page error only for the home page, otherwise a toast. Subclasses supply parseListData.
 */
package cn.obsaren.energon.reslib.baselist;

import cn.obsaren.core.BasePresenter;
import cn.obsaren.core.RequestMode;
import cn.obsaren.core.util.Logger;

import rx.Observable;

import java.util.List;

public abstract class BaseListPresenter extends BasePresenter<BaseListView> {
    @Override
    protected void onSuccess(int what, Object suc) {
        List dataList = null;
        try {
            // A parse exception is logged and treated like an empty result, so the screen shows
            // the empty or no-more state rather than an error.
            dataList = parseListData(what, suc);
        } catch (Exception e) {
            Logger.e("parseListData", "no data");
        }
        if (dataList != null && dataList.size() > 0) {
            if (mMode == RequestMode.HOME_PAGE) {
                getView().showListData(dataList);
            } else if (mMode == RequestMode.LOAD_MORE) {
                getView().loadMoreFinish(dataList);
            } else if (mMode == RequestMode.REFRESH) {
                getView().showRefreshFinish(dataList);
            }
        } else {
            // An empty load-more means the end of the list, not an empty screen.
            if (mMode == RequestMode.LOAD_MORE) {
                getView().hasNoMoreData();
            } else {
                getView().showEmptyView(null);
            }
        }
    }

    @Override
    protected void onFail(String msg) {
        // Only the first load has no list on screen, so it gets the full-page error with retry.
        if (mMode == RequestMode.HOME_PAGE) {
            getView().showNetError();
        } else {
            getView().showToastError();
        }
    }

    protected abstract List parseListData(int what, Object suc);

    /**
     * Home page and refresh loads pass needCache as true from BaseListFragment.
     */
    protected void loadListData(Observable observable, boolean needCache, int what, RequestMode mode) {
        requestData(observable, what, needCache, mode);
    }

    /**
     * Used for load-more, which never uses the cache.
     */
    protected void loadListData(Observable observable, int what, RequestMode mode) {
        requestData(observable, what, false, mode);
    }
}
