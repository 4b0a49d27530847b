/*
 * Retrofit GET to app/device/getCarType with no parameters, returning a GetCarTypeResultBean
 * observable.
 */
package com.beltatro.adas.net.submit;

import com.beltatro.adas.bean.GetCarTypeResultBean;

import retrofit2.http.GET;

import rx.Observable;

public interface GetCarTypeService {
    @GET("app/device/getCarType")
    Observable<GetCarTypeResultBean> getCarType();
}
