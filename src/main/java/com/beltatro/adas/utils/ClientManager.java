/*
 * Keeps one shared DeviceClient, created on first use; release frees it and clears the field, so
 * the next getClient creates a fresh one, both under the class lock.
 */
package com.beltatro.adas.utils;

import com.jieli.lib.dv.control.DeviceClient;

/**
 * 设备通讯客户端管理（全局唯一）
 */
public class ClientManager {

    private static DeviceClient mClient;

    public static synchronized DeviceClient getClient() {
        if (mClient == null) {
            mClient = new DeviceClient();
        }
        return mClient;
    }

    /**
     * 断开连接并释放客户端，下次 getClient 重新创建
     */
    public static synchronized void release() {
        if (mClient != null) {
            mClient.release();
            mClient = null;
        }
    }
}
