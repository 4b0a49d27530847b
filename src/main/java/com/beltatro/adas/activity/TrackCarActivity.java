/*
 * Creates the map view in code, hands it the saved state, and only then requests the last point,
 * so the map exists before a reply can use it. The reply is parsed with Gson. A code of 0 with
 * data adds one marker at the point and moves the camera there at zoom 16. Each lifecycle callback
 * below forwards to the map view after or before the activity's own, as the map needs.
 */
package com.beltatro.adas.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.norvatra.constant.NetConstants;
import com.norvatra.utils.CallBackUtil;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.OkhttpUtil;
import com.beltatro.adas.R;
import com.beltatro.adas.bean.LastPointBean;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 寻车: fetches the car's last uploaded point (app/track/getLastPoint) and marks it on the map.
 */
public class TrackCarActivity extends BaseActivity {
    private MapView mapView;
    private Marker carMarker;

    @Override
    protected int getLayoutId() {
        return R.layout.map_container;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle(R.string.find_car);
        mapView = new MapView(this);
        ((ViewGroup) findViewById(R.id.map_container)).addView(mapView);
        // The map must receive onCreate with the saved state before getMap is called on it.
        mapView.onCreate(savedInstanceState);
        getLastPoint();
    }

    private void getLastPoint() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "2");
        map.put("carId", "123456789");
        OkhttpUtil.okHttpGet(NetConstants.GET_LAST_POINT, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkFailed();
            }

            @Override
            public void onResponse(String response) {
                try {
                    LastPointBean lastPointBean = new Gson().fromJson(response, LastPointBean.class);
                    // A non-zero code shows the server's message; a zero code with no data shows a
                    // fixed notice instead.
                    if (lastPointBean.getCode() != 0) {
                        showToast(lastPointBean.getMessage());
                    } else if (lastPointBean.getData() == null) {
                        showToast("没有车辆位置");
                    } else {
                        LatLng latLng = new LatLng(lastPointBean.getData().getLatitude(), lastPointBean.getData().getLongitude());
                        carMarker = mapView.getMap().addMarker(new MarkerOptions().position(latLng).title(getString(R.string.find_car)));
                        // moveCamera jumps without animation to the point, at zoom level 16.
                        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    }
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }
        }, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The map is destroyed before super.onDestroy, which unbinds views and pops this screen
        // from App's stack.
        mapView.onDestroy();
        super.onDestroy();
    }
}
