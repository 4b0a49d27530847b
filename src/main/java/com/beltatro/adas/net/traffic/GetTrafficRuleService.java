/*
 * Two Retrofit GETs, to app/traffic/getAlertRule and to app/traffic/getFacilities. Each sends
 * location as a query parameter with a JSON Content-type header and parses the reply into the same
 * GetTrafficRuleResultBean type.
 */
package com.beltatro.adas.net.traffic;

import com.beltatro.adas.bean.GetTrafficRuleResultBean;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface GetTrafficRuleService {

    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("app/traffic/getAlertRule")
    Observable<GetTrafficRuleResultBean> getTrafficRule(@Query("location") String location);

    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("app/traffic/getFacilities")
    Observable<GetTrafficRuleResultBean> getFacilities(@Query("location") String location);
}
