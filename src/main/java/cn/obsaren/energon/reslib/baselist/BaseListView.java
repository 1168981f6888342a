/*
 * Callbacks that BaseListPresenter makes on a list screen: results for the home page, refresh and
 * load-more, plus the empty, no-more-data and error states.
 */
package cn.obsaren.energon.reslib.baselist;

import java.util.List;

public interface BaseListView<K> {

    void showLoading();

    void refreshView();

    void  showListData(List<K> dataList);
    void loadMoreFinish(List dataList);
    void showRefreshFinish(List dataList);
    void hasNoMoreData();
    void showNetError();
    void showEmptyView(final String err);
    void showToastError();

}
