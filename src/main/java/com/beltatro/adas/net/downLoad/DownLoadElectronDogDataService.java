package com.beltatro.adas.net.downLoad;

import com.norvatra.net.GetHttpDataBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface DownLoadElectronDogDataService {
    /**
     * Form POST; blocks is sent as the url-encoded field of that name.
     */
    @FormUrlEncoded
    @POST("app/traffic/getData")
    Observable<GetHttpDataBean> downLoadElectronDogData(@Field("blocks") String blocks);
}
