/*
 * Submits car registration fields and a connection state for a user; the subscriber receives the
 * GetHttpDataBean reply.
 */
package com.beltatro.adas.net.submit;

import com.norvatra.net.GetHttpDataBean;

import rx.Subscriber;

public interface SubmitCarInfoModel {
    void submitCarInfo(Subscriber<GetHttpDataBean> subscriber,
                       int userId, String carNumber, String ownerName, int carType, String phone, String colour,String connectState);
}
