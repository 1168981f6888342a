package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The places that the AMap search stand-ins search instead of AMap's servers: a few landmarks of
 * central Shanghai (a snippet is the address within the city), and the great-circle distance
 * between two points.
 */
public class PlaceTable {

    private static final String CITY = "上海市";

    private static final Object[][] ROWS = {
            {"B00155L3R4", "人民广场", "黄浦区人民大道", 31.2317, 121.4752},
            {"B00155GL1P", "上海博物馆", "黄浦区人民大道201号", 31.2283, 121.4753},
            {"B00155KLOU", "上海大剧院", "黄浦区人民大道300号", 31.2318, 121.4707},
            {"B00155M9Q3", "南京东路步行街", "黄浦区南京东路", 31.2365, 121.4803},
            {"B00155FIX0", "外滩", "黄浦区中山东一路", 31.2400, 121.4900},
            {"B00155JN1F", "豫园", "黄浦区安仁街218号", 31.2272, 121.4921},
            {"B00156H8RC", "新天地", "黄浦区太仓路181弄", 31.2197, 121.4750},
            {"B00156AWGY", "田子坊", "黄浦区泰康路210弄", 31.2088, 121.4694},
            {"B00155LTK7", "静安寺", "静安区南京西路1686号", 31.2235, 121.4453},
            {"B00155G8JA", "上海火车站", "静安区秣陵路303号", 31.2497, 121.4560},
            {"B00155H7D1", "东方明珠", "浦东新区世纪大道1号", 31.2397, 121.4998},
            {"B0FFFAB6J2", "上海中心大厦", "浦东新区银城中路501号", 31.2335, 121.5055},
            {"B00155KT3J", "上海图书馆", "徐汇区淮海中路1555号", 31.2084, 121.4454},
            {"B00155JQ5V", "徐家汇", "徐汇区虹桥路1号", 31.1955, 121.4371},
            {"B00155HZ8Q", "中山公园", "长宁区长宁路780号", 31.2196, 121.4168},
            {"B00155P0NX", "虹桥火车站", "闵行区申贵路1500号", 31.1946, 121.3203},
    };

    public static final List<PoiItem> PLACES;

    static {
        List<PoiItem> places = new ArrayList<>();
        for (Object[] row : ROWS) {
            PoiItem item = new PoiItem((String) row[0], new LatLonPoint((Double) row[3], (Double) row[4]),
                    (String) row[1], (String) row[2]);
            item.setCityName(CITY);
            places.add(item);
        }
        PLACES = Collections.unmodifiableList(places);
    }

    private static final double EARTH_RADIUS = 6371008.8;

    /** Haversine distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
