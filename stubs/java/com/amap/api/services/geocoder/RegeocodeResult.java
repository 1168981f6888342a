package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's RegeocodeResult (the answer to a reverse geocode). The app
 * asks for none, so nothing produces one; it appears only in the listener's signature.
 */
public class RegeocodeResult {
}
