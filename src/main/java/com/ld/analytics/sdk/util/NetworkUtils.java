/*
 * Reads the last known position, preferring the network provider and falling back to GPS, and
 * returns it as strings; it never requests a fresh fix.
 */
package com.ld.analytics.sdk.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ld.analytics.sdk.SALog;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {

    /**
     * The last known network (else GPS) location as "longitude"/"latitude"; null without the
     * location permission or a known location.
     */
    public static Map<String, String> getLocation(Context context) {
        // Either fine or coarse permission is enough; with neither, null is returned before
        // LocationManager is touched.
        if (!DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !DeviceUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) {
                return null;
            }
            // Doubles go through String.valueOf, so 121.5 becomes "121.5". When no position is
            // known, callers get null rather than an empty map.
            Map<String, String> result = new HashMap<>();
            result.put("longitude", String.valueOf(location.getLongitude()));
            result.put("latitude", String.valueOf(location.getLatitude()));
            return result;
        } catch (Exception e) {
            SALog.printStackTrace(e);
            return null;
        }
    }
}
