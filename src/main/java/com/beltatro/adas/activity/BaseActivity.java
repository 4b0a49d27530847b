package com.beltatro.adas.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvatra.utils.SpUtil;
import com.norvatra.utils.ToastUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.utils.WifiHelper;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of every screen: inflates getLayoutId, binds the views, keeps the activity on App's stack
 * while it lives, and offers the shared toast, title, progress and device Wi-Fi helpers.
 */
public abstract class BaseActivity extends SupportActivity {

    protected Context context;
    protected App mApplication;
    protected WifiHelper mWifiHelper;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        context = this;
        mApplication = App.getInstance();
        mWifiHelper = WifiHelper.getInstance(getApplicationContext());
        // App.getTopActivity reads this stack, so every screen is pushed before initView runs.
        mApplication.pushActivity(this);
        initView(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ButterKnife.unbind(this);
        mApplication.popActivity(this);
    }

    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    public void showNetworkFailed() {
        ToastUtil.show(this, R.string.network_connection_failed);
    }

    /**
     * Fills the shared title bar: the title text, and a back icon that closes the screen.
     */
    protected void initBaseTitle(String title) {
        TextView titleView = findViewById(R.id.base_title_tv);
        titleView.setText(title);
        findViewById(R.id.base_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.dialod_wait));
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * May be called from any thread; the dialog is closed on the UI thread.
     */
    public void stopProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Joins the device's access point. The ssid and password are kept, so a lost connection can
     * be joined again with the saved values.
     */
    protected void connectDeviceWifi(String ssid, String pwd) {
        SpUtil.putString(App.getInstance(), "current_wifi_ssid", ssid);
        SpUtil.putString(App.getInstance(), ssid, pwd);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + pwd + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }

    /**
     * Leaves the device's access point, so the phone goes back to its usual network.
     */
    protected void switchWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo == null ? null : WifiHelper.formatSSID(wifiInfo.getSSID());
        if (!TextUtils.isEmpty(ssid) && ssid.contains("wifi_camera_ac54_")) {
            wifiManager.disableNetwork(wifiInfo.getNetworkId());
            wifiManager.disconnect();
        }
    }
}
