/*
 * Requests GPS fixes from the Android LocationManager and keeps the latest latitude and longitude
 * as strings in SpUtil, through a lazily built singleton that listens to its own updates.
 * onCloseSystemLocationService removes the updates and clears the singleton, so a later
 * getInstance registers again.
 */
package com.beltatro.adas.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.norvatra.utils.LogUtil;
import com.norvatra.utils.SpUtil;

/**
 * Android system (GPS) location source (a plain singleton, not an Android Service): each fix is
 * stored in SpUtil "systemLat" and "systemLon".
 */
public class SystemLocationService implements LocationListener {
    private static SystemLocationService instance;
    private Context context;
    private LocationManager locationManager;

    private SystemLocationService(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Asks for updates every 2000 ms with no minimum distance, delivered on the main
            // thread; a failure such as a missing permission is only logged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this, Looper.getMainLooper());
        } catch (Exception e) {
            LogUtil.e("系统定位启动失败:" + e.toString());
        }
    }

    public static synchronized SystemLocationService getInstance(Context context) {
        if (instance == null) {
            instance = new SystemLocationService(context);
        }
        return instance;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the stored pair, so readers always see the most recent one.
        SpUtil.putString(context, "systemLat", location.getLatitude() + "");
        SpUtil.putString(context, "systemLon", location.getLongitude() + "");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public void onCloseSystemLocationService() {
        locationManager.removeUpdates(this);
        // Cleared under the same class lock that getInstance holds.
        synchronized (SystemLocationService.class) {
            instance = null;
        }
    }
}
