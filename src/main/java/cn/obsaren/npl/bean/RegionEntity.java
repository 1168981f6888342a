/*
 * Wraps CityList, the payload type of both the provinces and cities requests.
 */
package cn.obsaren.npl.bean;

import java.util.List;

public class RegionEntity {
    public List<RegionBean> CityList;
}
