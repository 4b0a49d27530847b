/*
 * Fetches details for userId, delivering a UserInfoDetailBean to the subscriber.
 */
package com.beltatro.adas.net.submit;

import com.beltatro.adas.bean.UserInfoDetailBean;

import rx.Subscriber;

public interface GetUseInfoModel {
    void getUserInfo(Subscriber<UserInfoDetailBean> subscriber, String userId);
}
