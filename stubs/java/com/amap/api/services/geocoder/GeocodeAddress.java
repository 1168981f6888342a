package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search SDK's GeocodeAddress: a place found for a name.
 */
public class GeocodeAddress {

    private final String formatAddress;
    private final String building;
    private final LatLonPoint latLonPoint;

    GeocodeAddress(String formatAddress, String building, LatLonPoint latLonPoint) {
        this.formatAddress = formatAddress;
        this.building = building;
        this.latLonPoint = latLonPoint;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getBuilding() {
        return building;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
