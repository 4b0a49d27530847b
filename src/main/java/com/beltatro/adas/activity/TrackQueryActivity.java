/*
 * Uses the same set-up as the last-point screen: the map view is created in code and given the
 * saved state, and then the history request goes out. The reply is read with JSONObject for code
 * and message, and its data array is handed to Gson as a list of Points. showTrack turns each
 * point's text coordinates into a LatLng, draws them as a single blue line, and centers the camera
 * on the last point at zoom 15.
 */
package com.beltatro.adas.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.norvatra.constant.NetConstants;
import com.norvatra.utils.CallBackUtil;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.OkhttpUtil;
import com.beltatro.adas.R;
import com.beltatro.adas.bean.Points;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 轨迹查询: fetches the car's uploaded track (app/track/getHistory) and draws it on the map as
 * one line.
 */
public class TrackQueryActivity extends BaseActivity {
    private MapView mapView;
    private Polyline trackLine;

    @Override
    protected int getLayoutId() {
        return R.layout.map_container;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle(R.string.track);
        mapView = new MapView(this);
        ((ViewGroup) findViewById(R.id.map_container)).addView(mapView);
        mapView.onCreate(savedInstanceState);
        getHistory();
    }

    private void getHistory() {
        Map<String, String> map = new HashMap<>();
        map.put("carId", "123456789");
        OkhttpUtil.okHttpGet(NetConstants.TRACK_HISTORY_URI, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkFailed();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing "code" makes getInt throw, which ends in the log-only catch.
                    // optString gives "" when "message" is absent.
                    if (object.getInt("code") != 0) {
                        showToast(object.optString("message"));
                        return;
                    }
                    // If data is not a JSON array, for example null, getJSONArray throws and the
                    // reply is only logged.
                    List<Points> points = new Gson().fromJson(object.getJSONArray("data").toString(),
                            new TypeToken<List<Points>>() {
                            }.getType());
                    showTrack(points);
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }
        }, this);
    }

    private void showTrack(List<Points> points) {
        // An empty list shows a fixed notice and draws nothing. This also protects the last-point
        // lookup below from an empty index.
        if (points.isEmpty()) {
            showToast("没有轨迹数据");
            return;
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (Points point : points) {
            // Latitude and longitude arrive as text. A null or non-number value throws here, and
            // since showTrack runs inside the try, the error reaches the log-only catch.
            latLngs.add(new LatLng(Double.parseDouble(point.getLat()), Double.parseDouble(point.getLon())));
        }
        trackLine = mapView.getMap().addPolyline(new PolylineOptions().addAll(latLngs).width(10).color(Color.BLUE));
        // The camera goes to the last point; with 3 points that is index 2, at zoom 15.
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(latLngs.size() - 1), 15));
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
        mapView.onDestroy();
        super.onDestroy();
    }
}
