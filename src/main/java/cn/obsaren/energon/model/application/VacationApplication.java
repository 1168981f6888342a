/*
 * Holds one leave request's begin and end times, total hours, an int type code and a reason in a
 * serializable bean that extends Application. The string getters turn an unset null into an empty
 * string, so callers can read them without null checks.
 */
package cn.obsaren.energon.model.application;

import java.io.Serializable;

public class VacationApplication extends Application implements Serializable {
    private String BeginTime;         //开始时间
    private String EndTime;           //结束时间
    private float  TotalHours;        //总小时
    private int    VacationType;      //类型
    private String Reason;

    /**
     * Returns "" while unset, as getEndTime and getReason do; the float and int getters return 0
     * until set.
     */
    public String getBeginTime()             { return BeginTime == null ? "" : BeginTime;}
    public void   setBeginTime(String value) { BeginTime = value;}
    public String getEndTime()               { return EndTime == null ? "" : EndTime;}
    public void   setEndTime(String value)   { EndTime = value;}
    public float  getTotalHours()            { return TotalHours;}
    public void   setTotalHours(float value) { TotalHours = value;}
    public int    getVacationType()          { return VacationType;}
    public void   setVacationType(int value) { VacationType = value;}
    public String getReason()                {return Reason == null ? "" : Reason;}
    public void   setReason(String reason)   {Reason = reason;}
}
