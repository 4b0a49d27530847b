/*
 * Declares a callback-style upload of one traffic point with coordinates, user id, location text,
 * type and an image file. The result bean goes to the given Subscriber instead of being returned.
 */
package com.beltatro.adas.net.upload;

import com.beltatro.adas.bean.UpLoadElectronDogDataResultBean;

import java.io.File;

import retrofit2.http.Part;

import rx.Subscriber;

/**
 * @Dist: 简化接口  直接获取想要的结果
 */

public interface UploadElectronDogDataModel {
    void uploadElectronDogData(Subscriber<UpLoadElectronDogDataResultBean> subscribe, @Part("lon") String lon, @Part("lat") String lat, @Part("userId") String userId, @Part("location") String location, @Part("type") String  type, @Part("imageFile") File imageFile);
}
