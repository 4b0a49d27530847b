/*
 * Requests alert rules for location; the subscriber receives a GetTrafficRuleResultBean.
 */
package com.beltatro.adas.net.traffic;

import com.beltatro.adas.bean.GetTrafficRuleResultBean;

import rx.Subscriber;

public interface GetTrafficRuleModel {
    void getTrafficRule(Subscriber<GetTrafficRuleResultBean> subscriber, String location);
}
