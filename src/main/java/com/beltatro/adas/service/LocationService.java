/*
 * Starts AMap location updates once, through a lazily built singleton that listens to its own
 * client. Each fix without an error code overwrites the stored latitude and longitude strings,
 * updates the stored city code when the fix has one, and posts a LocationEvent with the stored
 * code, speed, bearing and time. onCloseLocationService stops and destroys the client and clears
 * the singleton, so the next getInstance builds a fresh client and restarts updates.
 */
package com.beltatro.adas.service;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.bean.LocationEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * AMap location source (a plain singleton, not an Android Service): each good fix is stored in
 * SpUtil "lat", "lon" and "location" (the city code) and posted as a LocationEvent.
 */
public class LocationService implements AMapLocationListener {
    private static LocationService instance;
    private Context context;
    private AMapLocationClient locationClient;

    /**
     * Keeps only the application context, so the singleton holds no activity; if the client cannot
     * be built or started, the error is logged and locationClient stays null.
     */
    private LocationService(Context context) {
        this.context = context.getApplicationContext();
        // AMap refuses to build its client until the privacy consent has been given.
        AMapLocationClient.updatePrivacyShow(this.context, true, true);
        AMapLocationClient.updatePrivacyAgree(this.context, true);
        try {
            locationClient = new AMapLocationClient(this.context);
            locationClient.setLocationListener(this);
            locationClient.startLocation();
        } catch (Exception e) {
            LogUtil.e("定位启动失败:" + e.toString());
        }
    }

    public static synchronized LocationService getInstance(Context context) {
        if (instance == null) {
            instance = new LocationService(context);
        }
        return instance;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix or any nonzero error code is logged and dropped, so the stored values keep
        // the last good fix.
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
            LogUtil.e("定位失败:" + (aMapLocation == null ? "null" : aMapLocation.getErrorCode() + " " + aMapLocation.getErrorInfo()));
            return;
        }
        double lat = aMapLocation.getLatitude();
        double lon = aMapLocation.getLongitude();
        String cityCode = aMapLocation.getCityCode() == null ? "" : aMapLocation.getCityCode();
        SpUtil.putString(context, "lat", lat + "");
        SpUtil.putString(context, "lon", lon + "");
        // An empty city code leaves the earlier one in place; the event reads the stored value
        // back, so it carries the last known code, or "" if none was ever stored.
        if (!cityCode.isEmpty()) {
            SpUtil.putString(context, "location", cityCode);
        }
        EventBus.getDefault().post(new LocationEvent(lat, lon, SpUtil.getString(context, "location", ""),
                aMapLocation.getSpeed(), aMapLocation.getBearing(), aMapLocation.getTime()));
    }

    public void onCloseLocationService() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        synchronized (LocationService.class) {
            instance = null;
        }
    }
}
