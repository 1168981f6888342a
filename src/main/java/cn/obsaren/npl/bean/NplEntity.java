/*
 * Wraps the NplList of base records returned by the NPL list request.
 */
package cn.obsaren.npl.bean;

import java.util.List;

public class NplEntity {
    public List<NplBaseBean> NplList;
}
