/*
 * Retrofit GET to app/user/getUserInfo; userId goes in the query string, and a fixed JSON
 * Content-type header is added to each request.
 */
package com.beltatro.adas.net.submit;

import com.beltatro.adas.bean.UserInfoDetailBean;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface GetUseInfoService {

    @Headers("Content-type:application/json;charset=UTF-8")
    @GET("app/user/getUserInfo")
    Observable<UserInfoDetailBean> getUserInfo(@Query("userId") String userId);

}
