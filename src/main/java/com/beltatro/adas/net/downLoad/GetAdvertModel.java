/*
 * Fetches advert data for the given type, delivering an AdviseBean to the subscriber.
 */
package com.beltatro.adas.net.downLoad;

import com.beltatro.adas.bean.AdviseBean;

import rx.Subscriber;

public interface GetAdvertModel {
    void getAdvert(Subscriber<AdviseBean> subscriber, String advert_type);
}
