package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location SDK's LocationManagerProxy (the old API). There is no
 * positioning here: the device is where the system property "amap.location" says
 * ("latitude,longitude,address"; by default People's Square, Shanghai). A request gets that fix
 * once, on the main looper; since the device never moves, no later update follows.
 */
public class LocationManagerProxy {

    public static final String LOCATION_PROPERTY = "amap.location";
    private static final String DEFAULT_LOCATION = "31.2304,121.4737,上海市黄浦区人民大道200号";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /** Sets the position that later requests report, e.g. from a test. */
    public static void setLocation(double latitude, double longitude, String address) {
        System.setProperty(LOCATION_PROPERTY, latitude + "," + longitude + "," + address);
    }

    /**
     * This is empty in this stub, so the flag changes nothing, whereas the AMap SDK turns its use
     * of GPS on or off here.
     */
    public void setGpsEnable(boolean enable) {
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    /**
     * minTime and minDistance are ignored here, unlike the AMap SDK, which uses them to space out
     * its updates.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        listeners.add(listener);
        final AMapLocation location = currentLocation(provider);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destroy() {
        listeners.clear();
    }

    /** The old, misspelt name of destroy. */
    public void destory() {
        destroy();
    }

    private static AMapLocation currentLocation(String provider) {
        String[] parts = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).split(",", 3);
        AMapLocation location = new AMapLocation(provider);
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setTime(System.currentTimeMillis());
        String address = parts.length > 2 ? parts[2] : "";
        location.setAddress(address);
        Bundle extras = new Bundle();
        extras.putString("desc", address);
        location.setExtras(extras);
        return location;
    }
}
