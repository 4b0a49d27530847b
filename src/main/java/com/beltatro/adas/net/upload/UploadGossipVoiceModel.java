/*
 * Declares a callback-style upload of a gossip voice clip with its coordinates, user, location,
 * type, keyword, duration and phonetic text. The CodeData reply goes to the Subscriber rather than
 * being returned.
 */
package com.beltatro.adas.net.upload;

import com.beltatro.adas.bean.CodeData;

import java.io.File;

import retrofit2.http.Part;

import rx.Subscriber;

/**
 * @Dist: 简化接口  直接获取想要的结果
 */

public interface UploadGossipVoiceModel {
    /**
     * All metadata arrives as plain strings and the audio as a File, so an implementation must
     * wrap them into request parts before calling the Retrofit service.
     */
    void uploadGossipVoice(Subscriber<CodeData> subscriber, @Part("lon") String lon, @Part("lat") String lat,
                           @Part("userId") String userId, @Part("location") String location, @Part("type") String type,
                           @Part("keyword") String keyword, @Part("fileDuration") String fileDuration,
                           @Part("phoneticContent") String phoneticContent, @Part("audioFile") File audioFile);
}
