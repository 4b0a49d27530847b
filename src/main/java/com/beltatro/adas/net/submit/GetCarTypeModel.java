/*
 * Fetches car type data, delivering a GetCarTypeResultBean to the subscriber.
 */
package com.beltatro.adas.net.submit;

import com.beltatro.adas.bean.GetCarTypeResultBean;

import rx.Subscriber;

public interface GetCarTypeModel {
    void getCarType(Subscriber<GetCarTypeResultBean> subscriber);
}
