/*
 * Shows an AMap map inside the fragment's layout and keeps one marker, with the camera, on the
 * latest known position. onViewCreated builds the MapView and draws the position saved under "lat"
 * and "lon" when both are non-zero. It then registers on the EventBus so that onEventLocationEvent
 * can move the marker later; onDestroyView undoes both steps. The fragment's lifecycle calls are
 * passed on to the MapView, which needs them to render and to release its resources.
 */
package com.beltatro.adas.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.bean.LocationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 导航Fragment: the AMap map centred on the current position, with a marker there that follows
 * each LocationEvent.
 */
public class NavigateFragment extends BaseFragment {
    /**
     * Created in onViewCreated, so the lifecycle forwards below assume the view already exists.
     */
    private MapView mapView;
    /**
     * Null until the first position is shown, then moved instead of re-added, so the map holds at
     * most one marker.
     */
    private Marker positionMarker;

    public static NavigateFragment newInstance() {
        return new NavigateFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.map_container;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void lazyFetchData() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map is added as a child of the inflated root, so that root must be a ViewGroup.
        mapView = new MapView(getActivity());
        ((ViewGroup) view).addView(mapView);
        // The bundle passed here is the one that onSaveInstanceState fills.
        mapView.onCreate(savedInstanceState);
        // Both values are stored as strings, and a missing key reads as "0". For example, lat
        // "31.2" with no lon gives lon 0, so nothing is drawn.
        double lat = Double.parseDouble(SpUtil.getString(App.getInstance(), "lat", "0"));
        double lon = Double.parseDouble(SpUtil.getString(App.getInstance(), "lon", "0"));
        if (lat != 0 && lon != 0) {
            showPosition(lat, lon);
        }
        // Registered only after mapView is set, so an event cannot reach showPosition before the
        // map exists.
        EventBus.getDefault().register(this);
    }

    /**
     * MAIN thread mode, because marker and camera changes must run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLocationEvent(LocationEvent event) {
        // A zero latitude or longitude is treated as no fix.
        if (event.getLat() != 0 && event.getLon() != 0) {
            showPosition(event.getLat(), event.getLon());
        }
    }

    private void showPosition(double lat, double lon) {
        LatLng latLng = new LatLng(lat, lon);
        AMap aMap = mapView.getMap();
        if (positionMarker == null) {
            positionMarker = aMap.addMarker(new MarkerOptions().position(latLng));
        } else {
            positionMarker.setPosition(latLng);
        }
        // Zoom 16 is fixed, and every update re-centres the camera even if the user has panned
        // away.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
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
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered first, so no event can reach the map once it is destroyed.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        super.onDestroyView();
    }
}
