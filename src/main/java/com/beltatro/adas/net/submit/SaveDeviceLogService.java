/*
 * Retrofit POST to app/device/saveCarInfo; the converter of the Retrofit instance that creates
 * this service serializes the request bean as the body, and a JSON Content-type header is set.
 */
package com.beltatro.adas.net.submit;

import com.norvatra.net.GetHttpDataBean;
import com.beltatro.adas.bean.SaveDeviceLogRequestBean;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface SaveDeviceLogService {
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("app/device/saveCarInfo")
    Observable<GetHttpDataBean> saveDeviceLog(@Body SaveDeviceLogRequestBean saveDeviceLogRequestBean);
}
