/*
 * Extends the base NPL record with guarantor and debtor company lists, each entry carrying contact
 * details and a RunState code.
 */
package cn.obsaren.npl.bean;

import java.util.List;

public class NplBean extends NplBaseBean{
    public List<CompanyBean> Guarantor;
    public List<CompanyBean> Debtor;

    public static class CompanyBean{
        public String Name;
        public String Contactor;
        public String Phone;
        public String Address;
        public int RunState;

    }

}
