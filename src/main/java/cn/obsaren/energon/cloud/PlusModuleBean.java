/*
 * Plain data holder for one cloud module entry that CloudActivity shows and routes.
 */
package cn.obsaren.energon.cloud;

public class PlusModuleBean {

    public String ID;

    public String Name;

    public String Title;

    public String Desc;

    public int StartUpModuleEnabled;

}
