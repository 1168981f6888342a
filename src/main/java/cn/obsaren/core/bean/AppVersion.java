/*
 * Gson target for the update check: the reply's AppVersion object maps onto the nested bean, which
 * holds version details, update and force flags, and the download URL.
 */
package cn.obsaren.core.bean;

public class AppVersion {

    public AppVersionBean AppVersion;

    public static class AppVersionBean {

        public String AppName;
        public String Tip;
        public int IsUpdate;
        public String Vcode;
        public String Vname;
        public int IsForce;
        public String DownLoadUrl;
        public String PackName;
        public String AppType;
        public String ChannelId;
        public int Result;
    }
}
