/*
 * Copies a LatLonPoint's latitude and longitude into a new LatLng for the 2D map API.
 */
package cn.obsaren.energon.helper;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class LatLngConverter {
    public static LatLng toLatLng(LatLonPoint llp) {
        return new LatLng(llp.getLatitude(), llp.getLongitude());
    }
}
