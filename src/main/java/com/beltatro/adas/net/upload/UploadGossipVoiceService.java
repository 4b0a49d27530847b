/*
 * Retrofit service that posts a gossip voice clip and its metadata as multipart form data to
 * app/gossip/upload, returning an RxJava Observable of the CodeData reply.
 */
package com.beltatro.adas.net.upload;

import com.beltatro.adas.bean.CodeData;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * @Dist: 简化接口  直接获取想要的结果
 */

public interface UploadGossipVoiceService {
    /**
     * The eight text parts are named RequestBody values. The audio is an unnamed part, so the
     * caller must build a MultipartBody.Part that already holds its form name, filename and media
     * type.
     */
    @Multipart
    @POST("app/gossip/upload")
    Observable<CodeData>
    uploadGossipVoice(@Part("lon") RequestBody lon, @Part("lat") RequestBody lat,
                      @Part("userId") RequestBody userId, @Part("location") RequestBody location,
                      @Part("type") RequestBody type, @Part("keyword") RequestBody keyword,
                      @Part("fileDuration") RequestBody fileDuration, @Part("phoneticContent") RequestBody phoneticContent,
                      @Part MultipartBody.Part audioFile);
}
