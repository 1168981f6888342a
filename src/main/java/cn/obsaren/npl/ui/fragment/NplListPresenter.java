/*
 * Picks the list out of a response by request code, casting suc to the response type of that
 * request. Codes 2 and 3 share the region path, and any other code yields null.
 */
package cn.obsaren.npl.ui.fragment;

import cn.obsaren.core.api.ResponseData;
import cn.obsaren.energon.reslib.baselist.BaseListPresenter;
import cn.obsaren.npl.bean.NplEntity;
import cn.obsaren.npl.bean.RegionEntity;

import java.util.List;

/**
 * The list presenter of NplFragment (what 1: the NPL list) and RegionListFragment (what 2:
 * provinces, 3: cities).
 */
public class NplListPresenter extends BaseListPresenter {

    @Override
    protected List parseListData(int what, Object suc) {
        switch (what) {
            case 1:
                return ((ResponseData<NplEntity>) suc).Data.NplList;
            case 2:
            case 3:
                return ((ResponseData<RegionEntity>) suc).Data.CityList;
        }
        return null;
    }
}
