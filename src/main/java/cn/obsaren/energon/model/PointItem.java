/*
 * Stores a titled, addressed map point with its latitude and longitude. It is Serializable, so
 * instances can be passed in Intent extras.
 */
package cn.obsaren.energon.model;

import java.io.Serializable;

/**
 * 坐标点信息
 */
public class PointItem implements Serializable{
    private String Title;
    private String Address;
    private double Lat; //纬度
    private double Lon; //经度

    /**
     * The no-argument form leaves the strings null and both coordinates at 0.0.
     */
    public PointItem(){}

    /**
     * Arguments go in the order title, address, latitude, longitude; swapping the last two doubles
     * compiles but moves the point.
     */
    public PointItem(String title, String address, double lat, double lon) {
        Title = title;
        Address = address;
        Lat = lat;
        Lon = lon;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLon() {
        return Lon;
    }

    public void setLon(double lon) {
        Lon = lon;
    }

    @Override
    public String toString() {
        // The coordinates are printed inside quotes like the strings, so latitude 39.9 shows as
        // Lat='39.9'.
        return "PointItem{" +
                "Title='" + Title + '\'' +
                ", Address='" + Address + '\'' +
                ", Lat='" + Lat + '\'' +
                ", Lon='" + Lon + '\'' +
                '}';
    }
}
