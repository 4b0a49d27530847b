/*
 * Submits a SaveDeviceLogRequestBean to the server; the subscriber receives the GetHttpDataBean
 * reply or the error.
 */
package com.beltatro.adas.net.submit;

import com.norvatra.net.GetHttpDataBean;
import com.beltatro.adas.bean.SaveDeviceLogRequestBean;

import rx.Subscriber;

public interface SaveDeviceLogModel {
    void saveDeviceLog(Subscriber<GetHttpDataBean> subscriber, SaveDeviceLogRequestBean saveDeviceLogRequestBean);
}
