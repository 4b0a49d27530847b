/*
 * Stores the first-start flag and the advertisement cache in SpUtil: a cached flag, the image list
 * as Gson JSON, and a time string. The flags default to false and the time to "0" when nothing was
 * saved.
 */
package com.beltatro.adas.utils;

import android.content.Context;

import com.norvatra.utils.SpUtil;
import com.beltatro.adas.bean.ImageBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AdvUtil {

    public static boolean IsFristStart(Context context){
        return SpUtil.getBoolean(context,"KEY_FRIST_START",false);
    }
    public static void setFristStart(Context context, boolean first){
        SpUtil.putBoolean(context,"KEY_FRIST_START",first);
    }

    public static boolean IsAdvertisementCache(Context context){
        return SpUtil.getBoolean(context,"IsAdvertisementCache", false);
    }
    public static void setAdvertisementCache(Context context, boolean cached){
        SpUtil.putBoolean(context,"IsAdvertisementCache", cached);
    }

    /**
     * The whole list is written as one JSON array string, replacing any earlier cache.
     */
    public static void setAdvertisementJsonCache(Context context, ArrayList<ImageBean> adverts){
        Gson gson = new Gson();
        String json = gson.toJson(adverts);
        SpUtil.putString(context,"AdvertisementCache", json);
    }
    public static  ArrayList<ImageBean> getAdvertisementJsonCache(Context context){
        //用 Gson 将 JSON 转回 ArrayList
        Gson gson = new Gson();
        String json = SpUtil.getString(context,"AdvertisementCache", "");
        // The TypeToken gives Gson the element type so that items come back as ImageBean; with
        // nothing stored, the empty string makes Gson return null, so callers must check for it.
        ArrayList<ImageBean> advert = gson.fromJson(json, new TypeToken<List<ImageBean>>(){}.getType());

        return advert;
    }

    public static void setAdvertisementTimeCache(Context context, String time){
        SpUtil.putString(context,"IsAdvertisementCacheTime", time);
    }
    public static String getAdvertisementTimeCache(Context context){
        return SpUtil.getString(context,"IsAdvertisementCacheTime", "0");
    }
}
