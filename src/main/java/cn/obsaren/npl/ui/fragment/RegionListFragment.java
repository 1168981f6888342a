/*
 * Lists regions in one of two modes: with no code argument it shows provinces, and with a code it
 * shows the cities fetched for that code. Picking a province opens another RegionActivity for its
 * cities with request code 1, except the entry whose City_Code is "all", which is returned at
 * once. Picking a city sets the host activity's result with cityCode and cityName and finishes it.
 * The mode also chooses the repository call and the request id, 2 for provinces and 3 for cities.
 */
package cn.obsaren.npl.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.obsaren.energon.reslib.baselist.BaseListFragment;
import cn.obsaren.energon.reslib.baselist.BaseListPresenter;
import cn.obsaren.energon.reslib.baselist.BaseViewHolder;
import cn.obsaren.npl.api.NplRepository;
import cn.obsaren.npl.bean.RegionBean;
import cn.obsaren.npl.ui.activity.RegionActivity;

import com.talvevo.lib.util.StringUtils;
import com.talvevo.lib.util.UiHelper;

public class RegionListFragment extends BaseListFragment<NplListPresenter, RegionBean> {

	/**
	 * True when a non-blank code was given; set in newInstance and recomputed from the arguments
	 * in afterInitView, so it does not depend on the field surviving.
	 */
	private boolean selectMode;

	@Override
	protected void setItemData(BaseViewHolder holder, RegionBean item) {
		bindItem(holder, (RegionBean) item);
	}

	public static RegionListFragment newInstance(String code) {
		RegionListFragment regionFragment = new RegionListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		regionFragment.setArguments(bundle);
		if (!StringUtils.isBlank(code))
			regionFragment.selectMode = true;
		return regionFragment;
	}

	@Override
	protected int getItemLayout() {
		return android.R.layout.simple_list_item_1;
	}

	protected void bindItem(BaseViewHolder holder, RegionBean item) {
		holder.setText(android.R.id.text1, item.City_Name);
	}

	@Override
	protected void onItemClick(View view, int position) {
		if (!selectMode) {
			// "all" is returned directly instead of opening the city list
			if (mAdapter.getItem(position).City_Code.equals("all")) {
				returnSelectedCity(position);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("code", mAdapter.getItem(position).City_Code);
				bundle.putString("title", "选择城市");
				// Request code 1 is what RegionActivity.onActivityResult checks before passing the
				// city result upward.
				UiHelper.startActivityForResultWithBundle(getActivity(),
						RegionActivity.class, bundle, 1);
			}

		} else {
			returnSelectedCity(position);
		}
	}

	/**
	 * Returns the entry's code and name as extras; at city level this finishes the nested
	 * activity, whose result the province-level RegionActivity then forwards.
	 */
	private void returnSelectedCity(int position) {
		Intent intent = new Intent();

		intent.putExtra("cityCode", mAdapter.getItem(position).City_Code);
		intent.putExtra("cityName", mAdapter.getItem(position).City_Name);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	@Override
	protected rx.Observable getObservable() {
		String code = getArguments().getString("code");

		return selectMode ? NplRepository.getInstance().getCities(code) : NplRepository.getInstance().getProvinces();
	}

	@Override
	protected int getRequestWhat() {
		return selectMode ? 3 : 2;
	}

	@Override
	protected void afterInitView() {
		selectMode = !StringUtils.isBlank(getArguments().getString("code"));
		// Regions arrive in one request, so load-more and pull-to-refresh are turned off.
		getRecyclerView().setLoadingMoreEnabled(false);
		getRecyclerView().setPullRefreshEnabled(false);

		lazyFetchData();
	}
}
