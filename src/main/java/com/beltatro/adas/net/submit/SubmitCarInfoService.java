/*
 * Retrofit form POST to app/device/saveConnect. Each argument becomes the url-encoded field named
 * in its annotation, and ints are sent as decimal text, so carType 3 becomes carType=3. The last
 * argument goes out as deviceMsg.
 */
package com.beltatro.adas.net.submit;

import com.norvatra.net.GetHttpDataBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface SubmitCarInfoService {
    @FormUrlEncoded
    @POST("app/device/saveConnect")
    Observable<GetHttpDataBean> submitCarInfo(@Field("userId") int userId,
                                              @Field("carNumber") String carNumber,
                                              @Field("ownerName") String ownerName,
                                              @Field("carType") int carType,
                                              @Field("phone") String phone,
                                              @Field("colour") String colour,
                                              @Field("deviceMsg") String deviceMsg);

}
