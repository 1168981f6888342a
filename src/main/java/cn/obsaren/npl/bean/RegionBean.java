/*
 * One region entry from the provinces or cities request: id, name, code and three name fields.
 */
package cn.obsaren.npl.bean;

public class RegionBean {
    public String City_Id;
    public String City_Name;
    public String City_Code;
    public String City1_Name;
    public String City2_Name;
    public String City3_Name;
}
