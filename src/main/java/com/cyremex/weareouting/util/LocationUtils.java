package com.cyremex.weareouting.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Last known device position and its address. Positions are WGS-84, longitude first.
 */
public class LocationUtils {

    private static LocationUtils instance;

    public static synchronized LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    /**
     * "lon,lat" of the newest last known fix of any provider, "0,0" when there is none.
     */
    public String getLocations(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.d("LocationUtils", "no location permission");
        }
        if (best == null) {
            return "0,0";
        }
        return best.getLongitude() + "," + best.getLatitude();
    }

    /**
     * The address at the position, or null when none is known.
     */
    public Address getAddress(Context context, double lon, double lat) {
        try {
            List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.d("LocationUtils", "geocoder: " + e.getMessage());
        }
        return null;
    }

    /**
     * "province,city" of the position (the city last), "" when no address is known.
     */
    public String convertAddress(Context context, double lon, double lat) {
        Address address = getAddress(context, lon, lat);
        if (address == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (String part : new String[]{address.getAdminArea(), address.getLocality()}) {
            if (part != null && part.length() > 0) {
                parts.add(part);
            }
        }
        return TextUtils.join(",", parts);
    }
}
