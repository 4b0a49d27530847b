/*
 * Requests device data for userId; the subscriber receives a GetHttpDataBean.
 */
package com.beltatro.adas.net.submit;

import com.norvatra.net.GetHttpDataBean;

import rx.Subscriber;

public interface GetUserAllDeviceModel {
    void getUserAllDevice(Subscriber<GetHttpDataBean> subscriber, String userId);
}
