/*
 * Keeps one notify listener attached to the shared DeviceClient and turns its notifications into
 * App state and in-app broadcasts. onCreate attaches the listener. onStartCommand with command 1
 * connects, falling back from the given IP to the Wi-Fi gateway and then to the last saved IP.
 * listenClient runs again before each connect because ClientManager may return a new client, and
 * the listener has to move with it. An APP_ACCESS notification is always broadcast; other topics
 * are applied only when error-free and carrying params.
 */
package com.beltatro.adas.service;

import android.app.Service;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norvatra.utils.LogUtil;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.bean.DeviceDesc;
import com.beltatro.adas.bean.DeviceSettingInfo;
import com.beltatro.adas.utils.AppUtils;
import com.beltatro.adas.utils.ClientManager;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import java.util.Map;

/**
 * 设备通讯服务
 * service_command 1：连接设备（可带 connect_ip）
 * 把设备上报的信息写入 App（DeviceDesc、DeviceSettingInfo、SD卡、UUID），并转成 com.jieli.dv.running2_* 广播
 */
public class CommunicationService extends Service {
    /**
     * The service_command value that triggers a connect.
     */
    private static final int CMD_CONNECT_DEVICE = 1;

    /**
     * The client the listener is currently attached to, compared with ClientManager's client to
     * detect a replacement.
     */
    private DeviceClient mClient;

    @Override
    public void onCreate() {
        super.onCreate();
        listenClient();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra reads as 0, which the switch ignores.
            int cmd = intent.getIntExtra("service_command", 0);
            switch (cmd) {
                case CMD_CONNECT_DEVICE:
                    connectDevice(intent.getStringExtra("connect_ip"));
                    break;
                default:
                    break;
            }
        }
        // The system does not recreate the service after killing it, so a connect has to be
        // requested again.
        return START_NOT_STICKY;
    }

    //连接设备：未指定 IP 时用 wifi 网关（设备热点），再退回上次保存的设备 IP
    private void connectDevice(String ip) {
        if (TextUtils.isEmpty(ip)) {
            ip = getGatewayIP();
        }
        if (TextUtils.isEmpty(ip)) {
            ip = SpUtil.getString(App.getInstance(), "save_ip");
        }
        // Logged before connecting, so the chosen address is recorded even if the connect fails.
        LogUtil.e("connect device : " + ip);
        // Re-attaches to the current client before connecting, so notifications from this
        // connection are not lost to an old client.
        listenClient();
        mClient.connect(ip);
    }

    //客户端被释放重建后，监听挂到新的客户端上
    private void listenClient() {
        DeviceClient client = ClientManager.getClient();
        // A reference comparison: when the client is the same, nothing happens, so repeated calls
        // never register twice.
        if (mClient != client) {
            if (mClient != null) {
                // Detached from the old client so that it stops calling this service.
                mClient.unregisterNotifyListener(onNotifyListener);
            }
            mClient = client;
            mClient.registerNotifyListener(onNotifyListener);
        }
    }

    private String getGatewayIP() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        // With no Wi-Fi manager, no DHCP info or a gateway of 0, this returns null and the caller
        // falls back to the saved IP.
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return null;
        }
        int g = dhcpInfo.gateway;
        // The gateway int holds the first octet in its lowest byte, so 0x0101A8C0 gives
        // 192.168.1.1. Masking with 0xff after each shift keeps one byte even when the int is
        // negative.
        return (g & 0xff) + "." + (g >> 8 & 0xff) + "." + (g >> 16 & 0xff) + "." + (g >> 24 & 0xff);
    }

    private final OnNotifyListener onNotifyListener = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo data) {
            // Notifications without a topic are dropped.
            if (data == null || TextUtils.isEmpty(data.getTopic())) return;
            Map<String, String> params = data.getParams();
            String topic = data.getTopic();
            if ("APP_ACCESS".equals(topic)) {
                // Access is granted only when there is no error and status is "1". Anything else,
                // including missing params, broadcasts false.
                boolean allow = data.getErrorType() == 0 && params != null && "1".equals(params.get("status"));
                Intent intent = new Intent("com.jieli.dv.running2_dev_access");
                intent.putExtra("allow_access", allow);
                sendAppBroadcast(intent);
                return;
            }
            // For every other topic, an error or missing params means nothing is updated.
            if (data.getErrorType() != 0 || params == null) return;
            App app = App.getInstance();
            // The video cases below write into this object through its setters.
            DeviceSettingInfo settingInfo = app.getDeviceSettingInfo();
            switch (topic) {
                case "UUID":
                    app.setUUID(params.get("uuid"));
                    break;
                case "DEV_DESC":
                    // A fresh object each time, so any field this notification lacks goes back to
                    // DeviceDesc's default. For example, a missing video_type keeps the new
                    // object's value.
                    DeviceDesc deviceDesc = new DeviceDesc();
                    deviceDesc.setDevice_type(params.get("device_type"));
                    deviceDesc.setSupport_bumping("1".equals(params.get("support_bumping")));
                    deviceDesc.setVideoType(toInt(params.get("video_type"), deviceDesc.getVideoType()));
                    app.setDeviceDesc(deviceDesc);
                    break;
                case "SD_STATUS":
                    app.setSdcardExist("1".equals(params.get("online")));
                    break;
                case "VIDEO_PARAM":
                    // A missing or non-numeric value keeps the current setting instead of
                    // resetting it.
                    settingInfo.setFrontRate(toInt(params.get("fps"), settingInfo.getFrontRate()));
                    settingInfo.setFrontSampleRate(toInt(params.get("rate"), settingInfo.getFrontSampleRate()));
                    settingInfo.setFrontFormat(toInt(params.get("format"), settingInfo.getFrontFormat()));
                    // Width and height become 0 when they are missing or not numeric, before
                    // adjustRtsResolution turns them into a level.
                    settingInfo.setFrontLevel(AppUtils.adjustRtsResolution(toInt(params.get("w"), 0), toInt(params.get("h"), 0)));
                    break;
                case "PULL_VIDEO_PARAM":
                    settingInfo.setRearRate(toInt(params.get("fps"), settingInfo.getRearRate()));
                    settingInfo.setRearSampleRate(toInt(params.get("rate"), settingInfo.getRearSampleRate()));
                    settingInfo.setRearFormat(toInt(params.get("format"), settingInfo.getRearFormat()));
                    // Same mapping as VIDEO_PARAM, but applied to the rear-camera fields.
                    settingInfo.setRearLevel(AppUtils.adjustRtsResolution(toInt(params.get("w"), 0), toInt(params.get("h"), 0)));
                    break;
                case "PULL_VIDEO_STATUS":
                    settingInfo.setExistRearView("1".equals(params.get("status")));
                    break;
                case "VIDEO_CTRL":
                case "VIDEO_FINISH":
                    // An empty status leaves the record state alone. "1" stores 1, and any other
                    // non-empty value stores 2.
                    if (!TextUtils.isEmpty(params.get("status"))) {
                        settingInfo.setRecordState("1".equals(params.get("status")) ? 1 : 2);
                    }
                    break;
                case "RT_TALK_CTL":
                    settingInfo.setRTVoice("1".equals(params.get("status")));
                    break;
                case "SCREEN_PROJECTION":
                    boolean isOpen = "1".equals(params.get("status"));
                    settingInfo.setOpenProjection(isOpen);
                    // A projection change is also broadcast so that open screens can react without
                    // polling App.
                    Intent intent = new Intent("com.jieli.dv.running2_projection_status");
                    intent.putExtra("projection_status", isOpen);
                    sendAppBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };

    private void sendAppBroadcast(Intent intent) {
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Returns def for null, empty or non-digit text. For example, "30" gives 30, while "-1" or
     * "30fps" gives def, because isDigitsOnly rejects signs and letters.
     */
    private static int toInt(String value, int def) {
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            return Integer.parseInt(value);
        }
        return def;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached so the shared client no longer calls into a destroyed service.
        if (mClient != null) {
            mClient.unregisterNotifyListener(onNotifyListener);
            mClient = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
