/*
 * Serializable so NplActivity can pass it through a Bundle to the filter screen and receive it
 * back; LegalState starts at -1.
 */
package cn.obsaren.npl.bean;

import java.io.Serializable;
import java.util.List;

public class NplFilter implements Serializable {

    public Integer PageSize;
    public Integer PageIndex;

    public String RegionId;
    public Integer LegalState = -1;

    public List<Integer> LoanTypeList;
    public List<Integer> PawnTypeList;
}
