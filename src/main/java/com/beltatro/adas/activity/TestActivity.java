/*
 * Shows the activity_test layout with an empty initView, so nothing is set up beyond what
 * BaseActivity does.
 */
package com.beltatro.adas.activity;

import android.os.Bundle;

import com.amap.api.maps.MapView;
import com.beltatro.adas.R;

public class TestActivity extends BaseActivity {
    private MapView mapView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }
}
