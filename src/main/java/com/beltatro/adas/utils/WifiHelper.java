/*
 * Watches the system wifi broadcasts on behalf of a list of callbacks. One BroadcastReceiver is
 * registered on the application context when a callback is added while none is registered, and
 * removed when the list becomes empty. A connected network with a readable SSID becomes
 * onConnected with the current WifiInfo. Wifi turning off, a connection without a usable SSID, or
 * a supplicant authentication error becomes onError with one of the three codes. Each notification
 * loops over a copy of the list, so a callback may unregister itself during the loop.
 */
package com.beltatro.adas.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.norvatra.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wifi 状态监听：连上 wifi 回调 onConnected，出错回调 onError(错误码)
 */
public class WifiHelper {
    /** 密码错误 */
    public static final int ERROR_WRONG_PASSWORD = 61171;
    /** wifi 已关闭 */
    public static final int ERROR_WIFI_CLOSED = 61172;
    /** 网络已连接，但取不到 wifi 信息 */
    public static final int ERROR_NO_WIFI_INFO = 61173;

    private static WifiHelper instance;
    private final Context context;
    private final WifiManager wifiManager;
    private final List<OnWifiCallBack> callBacks = new ArrayList<>();
    /**
     * Tracks the receiver so it is registered once and unregistered only when registered;
     * unregistering an unregistered receiver throws IllegalArgumentException.
     */
    private boolean isRegistered;

    public static synchronized WifiHelper getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton never holds an activity.
            instance = new WifiHelper(context.getApplicationContext());
        }
        return instance;
    }

    private WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void registerOnWifiCallback(OnWifiCallBack callBack) {
        // Duplicates are ignored. A null callback still makes sure the receiver is registered.
        if (callBack != null && !callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            context.registerReceiver(wifiReceiver, filter);
            isRegistered = true;
        }
    }

    public void unregisterOnWifiCallback(OnWifiCallBack callBack) {
        callBacks.remove(callBack);
        // The receiver stays registered while any callback remains.
        if (callBacks.isEmpty() && isRegistered) {
            context.unregisterReceiver(wifiReceiver);
            isRegistered = false;
        }
    }

    public boolean isWifiOpen() {
        // A missing WifiManager counts as wifi being off.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public void openWifi() {
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 去掉 SSID 两端的引号
     */
    public static String formatSSID(String ssid) {
        // Null or empty input is returned as it is.
        if (TextUtils.isEmpty(ssid)) return ssid;
        // The length guard keeps a lone quote from matching both checks. Example: a 4-character
        // "\"AB\"" becomes substring(1, 3), which is AB.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private void notifyConnected(WifiInfo wifiInfo) {
        // A copy, so callbacks that add or remove themselves do not break the loop.
        for (OnWifiCallBack callBack : new ArrayList<>(callBacks)) {
            callBack.onConnected(wifiInfo);
        }
    }

    private void notifyError(int code) {
        for (OnWifiCallBack callBack : new ArrayList<>(callBacks)) {
            callBack.onError(code);
        }
    }

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Only connected events are handled; disconnects produce nothing.
                    if (info != null && info.isConnected()) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // The SSID must be non-empty once the quotes are stripped, and the raw
                        // value must differ from UNKNOWN_SSID; otherwise ERROR_NO_WIFI_INFO is
                        // reported.
                        if (wifiInfo != null && !TextUtils.isEmpty(formatSSID(wifiInfo.getSSID()))
                                && !WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
                            notifyConnected(wifiInfo);
                        } else {
                            notifyError(ERROR_NO_WIFI_INFO);
                        }
                    }
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    // Only the fully disabled state is reported. Enabling, disabling and unknown
                    // states are ignored.
                    if (state == WifiManager.WIFI_STATE_DISABLED) {
                        notifyError(ERROR_WIFI_CLOSED);
                    }
                    break;
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                    // The default of 0 applies when the extra is absent. Only ERROR_AUTHENTICATING
                    // maps to ERROR_WRONG_PASSWORD; the new supplicant state is only logged.
                    int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                    SupplicantState supState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    if (error == WifiManager.ERROR_AUTHENTICATING) {
                        LogUtil.e("wifi password error, state " + supState);
                        notifyError(ERROR_WRONG_PASSWORD);
                    }
                    break;
            }
        }
    };
}
