/*
 * Holds the shared data of one out-of-office attendance entry: address, begin and end times,
 * customer and user ids, coordinates, a reason and its photos. The fields are protected, so
 * OutAttendanceRecord, which extends this class, inherits them and adds its own ids and times.
 * Photos are kept two ways, as a list of AttendanceImage objects and as a JSON string, and each is
 * set and read on its own.
 */
package cn.obsaren.energon.model.attend;

import java.io.Serializable;
import java.util.List;

public class OutAttendanceBaseInfo implements Serializable {
    protected String                Address;          //地址
    protected String                BeginTime;        //开始时间
    protected String                EndTime;          //结束时间
    protected String                CustomerId;       //用户编号
    /**
     * Latitude and Longitude are doubles that stay 0.0 until set, so a fresh instance reads as the
     * point 0,0.
     */
    protected double                Latitude;         //纬度
    protected double                Longitude;        //经度
    protected String                Reason;           //原因
    protected String                UserId;

    /**
     * Each AttendanceImage in this list carries its own Id, ImageId and OutRecord string.
     */
    protected List<AttendanceImage> ImageList;       //照片列表
    /**
     * Read and written apart from ImageList; no method here turns one into the other.
     */
    protected String                ImageJSON;

    /**
     * Unlike VacationApplication, these getters return null for an unset string instead of an
     * empty string.
     */
    public String getAddress()                      { return Address;}
    public void   setAddress(String value)          { Address = value;}
    public String getBeginTime()                    { return BeginTime;}
    public void   setBeginTime(String value)        { BeginTime = value;}
    public String getEndTime()                      { return EndTime;}
    public void   setEndTime(String value)          { EndTime = value;}
    public String getCustomerId()                   { return CustomerId;}
    public void   setCustomerId(String value)       { CustomerId = value;}
    public double getLatitude()                     { return Latitude;}
    public void   setLatitude(double value)         { Latitude = value;}
    public double getLongitude()                    { return Longitude;}
    public void   setLongitude(double value)        { Longitude = value;}
    public String getReason()                       { return Reason;}
    public void   setReason(String value)           { Reason = value;}
    public String getUserId()                       { return UserId;}
    public void   setUserId(String vlue)            { UserId = vlue;}
    public List<AttendanceImage> getImageList()     { return ImageList;}
    public void   setImageList(List<AttendanceImage> value) { ImageList = value;}
    public String getImageJSON()                    { return ImageJSON;}
    public void   setImageJSON(String value)        { ImageJSON = value;}

    /**
     * ImageList prints through List.toString, which calls AttendanceImage.toString on each
     * element; a null list prints as null.
     */
    @Override
    public String toString() {
        return "OutAttendanceBaseInfo{" +
                       "Address='" + Address + '\'' +
                       ", BeginTime='" + BeginTime + '\'' +
                       ", EndTime='" + EndTime + '\'' +
                       ", CustomerId='" + CustomerId + '\'' +
                       ", Latitude=" + Latitude +
                       ", Longitude=" + Longitude +
                       ", Reason='" + Reason + '\'' +
                       ", UserId='" + UserId + '\'' +
                       ", ImageList=" + ImageList +
                       ", ImageJSON='" + ImageJSON + '\'' +
                       '}';
    }
}
