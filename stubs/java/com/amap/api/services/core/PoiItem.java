package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's PoiItem: a named place (title), its address (snippet), city
 * and position.
 */
public class PoiItem {

    private String poiId;
    private LatLonPoint latLonPoint;
    private String title;
    private String snippet;
    private String cityName;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
