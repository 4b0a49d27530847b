/*
 * Turns each location update into playlists of traffic-regulation media. On a LocationEvent with
 * non-zero coordinates, getLocation asks TrafficRulePlayUtils to refresh its data, gathers
 * regulation ids from three of its rule lists and splits them by type into comma-joined strings.
 * Each non-empty group is fetched from the regulation endpoint on a ThreadPoolManager thread. A
 * successful response becomes voice, video and photo URL lists, posted on EventBus as a sticky
 * AutoPlayBean for type 1 or a plain NoAutoPlayBean for type 2. onCreate registers the service for
 * events, and onDestroy unregisters it and resets four App flags.
 */
package com.beltatro.adas.net.trafficPlay.model;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.norvatra.utils.CallBackUtil;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.OkhttpUtil;
import com.norvatra.utils.SpUtil;
import com.norvatra.utils.ThreadPoolManager;
import com.beltatro.adas.App;
import com.beltatro.adas.bean.AutoPlayBean;
import com.beltatro.adas.bean.LocationEvent;
import com.beltatro.adas.bean.NoAutoPlayBean;
import com.beltatro.adas.bean.PlayListBean;
import com.beltatro.adas.bean.RegulationIdBean;
import com.beltatro.adas.bean.TrafficRule;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Function: 播放交通法的服务
 */

public class TrafficRuleService extends Service {

    private static final String TAG = "TrafficRuleService";
    /**
     * Each builder starts a new list here, fills it and posts it inside an event, so a later
     * response leaves what an earlier event holds as it was.
     */
    List<PlayListBean> playListBeans = new ArrayList<>();

    /**
     * 服务绑定
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when it is started.
        return null;
    }

    /**
     * 绑定的服务初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration getLocation never receives LocationEvents; it is paired with
        // the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 监听位置信息
     *
     * @param event 位置信息
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void getLocation(LocationEvent event) {
        double lat = event.getLat();
        double lon = event.getLon();
        // If either coordinate is exactly 0, the whole update is skipped, including the data
        // refresh calls below.
        if (lat != 0 && lon != 0) {
            String newCityCode = SpUtil.getString(App.getInstance(), "location", "");
            //获取交通法
            TrafficRulePlayUtils.getInstance(App.getInstance()).getTrafficPlayRules(newCityCode);
            //获取电子眼
            TrafficRulePlayUtils.getInstance(App.getInstance()).getElectricDogData(lat, lon);
            //获取设施
            TrafficRulePlayUtils.getInstance(App.getInstance()).getFacilities(newCityCode);
            //进入播放
            final List<RegulationIdBean> trafficPointRulePlay =
                    TrafficRulePlayUtils.getInstance(App.getInstance()).trafficPointRulePlay(lat, lon);
            // The three lists are queried in a fixed order: point rules, power-on rules, then
            // facility rules. Ids are appended in that same order.
            final List<RegulationIdBean> powerOnTrafficRulePlay =
                    TrafficRulePlayUtils.getInstance(App.getInstance()).powerOnTrafficRulePlay();
            final List<RegulationIdBean> facilitiesRulePlay =
                    TrafficRulePlayUtils.getInstance(App.getInstance()).facilitiesRulePlay(lat, lon);

            // The type-1 and the type-2 ids, each id followed by a comma.
            StringBuffer autoPlayIds = new StringBuffer();
            StringBuffer noAutoPlayIds = new StringBuffer();
            // Each list is split into a type-1 string and a type-2 string. For example, ids a(type
            // 1), b(type 2) and c(type 1) give "a,c," and "b,".
            final String autoPlayRules = getAutoPlayRules(trafficPointRulePlay);
            final String noAutoPlayRules = getNoAutoPlayRules(trafficPointRulePlay);
            final String autoPlayRules1 = getAutoPlayRules(powerOnTrafficRulePlay);
            final String noAutoPlayRules1 = getNoAutoPlayRules(powerOnTrafficRulePlay);
            final String autoPlayRules2 = getAutoPlayRules(facilitiesRulePlay);
            final String noAutoPlayRules2 = getNoAutoPlayRules(facilitiesRulePlay);

            if (!TextUtils.isEmpty(autoPlayRules)) {
                autoPlayIds.append(autoPlayRules);
            }
            if (!TextUtils.isEmpty(noAutoPlayRules)) {
                noAutoPlayIds.append(noAutoPlayRules);
            }
            if (!TextUtils.isEmpty(autoPlayRules1)) {
                autoPlayIds.append(autoPlayRules1);
            }
            if (!TextUtils.isEmpty(noAutoPlayRules1)) {
                noAutoPlayIds.append(noAutoPlayRules1);
            }
            if (!TextUtils.isEmpty(autoPlayRules2)) {
                autoPlayIds.append(autoPlayRules2);
            }
            if (!TextUtils.isEmpty(noAutoPlayRules2)) {
                noAutoPlayIds.append(noAutoPlayRules2);
            }

            // A non-empty buffer always ends with a comma, so cutting the last character turns
            // "a,c,d," into "a,c,d" without touching an id.
            if (!autoPlayIds.toString().isEmpty()) {
                final RegulationIdBean regulationIdBean = new RegulationIdBean(1, autoPlayIds.substring(0, autoPlayIds.length() - 1));
                // The request is started from a pool thread. The RegulationIdBean carries the
                // type, which later picks the list builder.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        getTrafficRules(regulationIdBean);
                    }
                });
            }
            if (!noAutoPlayIds.toString().isEmpty()) {
                final RegulationIdBean regulationIdBean = new RegulationIdBean(2, noAutoPlayIds.substring(0, noAutoPlayIds.length() - 1));
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        getTrafficRules(regulationIdBean);
                    }
                });

            }
        }
    }

    /**
     * 获取交通法播放数据
     */
    private void getTrafficRules(RegulationIdBean regulationId) {
        // The type is copied into a final local so the response callback can read it after this
        // method returns.
        final int type = regulationId.getType();
        Map<String, String> params = new HashMap<>();
        params.put("regulationId", regulationId.getRegulationId());
        OkhttpUtil.okHttpGet("https://api.example/adas/app/traffic/getRegulation", params, new CallBackUtil.CallBackString() {

                    // A failed request posts nothing and leaves the last posted lists in place.
                    @Override
                    public void onFailure(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            TrafficRule trafficRule = new Gson().fromJson(response, TrafficRule.class);
                            // A code of 0 counts as success. Any other code, a null parse result
                            // or an exception thrown while building the lists is only logged.
                            if (trafficRule != null && trafficRule.getCode() == 0) {
                                // Types other than 1 and 2 are ignored.
                                if (type == 1) {
                                    getAutoPlayList(trafficRule);
                                } else if (type == 2) {
                                    getNoAutoPlayList(trafficRule);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(e.toString());
                        }
                    }
                }
                , App.getInstance()
        );

    }

    /**
     * 需要自动播放的集合
     */
    private void getAutoPlayList(TrafficRule trafficRule) {
        List<String> videoListUrl = new ArrayList<>();
        List<String> voiceListUrl = new ArrayList<>();
        List<String> photoListUrl = new ArrayList<>();
        //每次获取先清空集合
        playListBeans = new ArrayList<>();
        if (!videoListUrl.isEmpty()) {
            videoListUrl.clear();
        }
        if (!voiceListUrl.isEmpty()) {
            voiceListUrl.clear();
        }
        if (!photoListUrl.isEmpty()) {
            photoListUrl.clear();
        }
        // If data is null, the NullPointerException from size() is thrown inside onResponse's try
        // block and is only logged.
        List<TrafficRule.DataBean> data = trafficRule.getData();
        for (int i = 0; i < data.size(); i++) {
            String videoRes = data.get(i).getVideoRes();
            String voiceRes = data.get(i).getVoiceRes();
            String photoRes = data.get(i).getPhotoRes();
            // Null values are added here as well, so the three lists have equal length and entry i
            // of each list comes from data item i.
            videoListUrl.add(videoRes);
            voiceListUrl.add(voiceRes);
            photoListUrl.add(photoRes);
        }
        // Keys are 1 for voice, 2 for video and 3 for photo. getNoAutoPlayList uses the same keys.
        playListBeans.add(new PlayListBean(1, voiceListUrl));
        playListBeans.add(new PlayListBean(2, videoListUrl));
        playListBeans.add(new PlayListBean(3, photoListUrl));
        // A sticky post keeps the latest AutoPlayBean, so a subscriber that registers later still
        // receives it.
        EventBus.getDefault().postSticky(new AutoPlayBean(playListBeans));
    }

    /**
     * 不需要自动播放的集合
     */
    private void getNoAutoPlayList(TrafficRule trafficRule) {
        List<String> videoListUrl = new ArrayList<>();
        List<String> voiceListUrl = new ArrayList<>();
        List<String> photoListUrl = new ArrayList<>();
        playListBeans = new ArrayList<>();
        if (!videoListUrl.isEmpty()) {
            videoListUrl.clear();
        }
        if (!voiceListUrl.isEmpty()) {
            voiceListUrl.clear();
        }
        if (!photoListUrl.isEmpty()) {
            photoListUrl.clear();
        }
        List<TrafficRule.DataBean> data = trafficRule.getData();
        for (int i = 0; i < data.size(); i++) {
            String videoRes = data.get(i).getVideoRes();
            String voiceRes = data.get(i).getVoiceRes();
            String photoRes = data.get(i).getPhotoRes();
            // Unlike the auto-play lists, nulls are dropped here, so the three lists can differ in
            // length and no longer line up by index.
            if (videoRes != null) {
                videoListUrl.add(videoRes);
            }
            if (voiceRes != null) {
                voiceListUrl.add(voiceRes);
            }
            if (photoRes != null) {
                photoListUrl.add(photoRes);
            }
        }
        playListBeans.add(new PlayListBean(1, voiceListUrl));
        playListBeans.add(new PlayListBean(2, videoListUrl));
        playListBeans.add(new PlayListBean(3, photoListUrl));
        // A plain post reaches only the subscribers registered at this moment and is not kept for
        // later ones.
        EventBus.getDefault().post(new NoAutoPlayBean(playListBeans));
    }


    /**
     * Returns the type-1 ids, each followed by a comma, or an empty string when no entry has type
     * 1.
     */
    private String getAutoPlayRules(List<RegulationIdBean> trafficPointRulePlay) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < trafficPointRulePlay.size(); i++) {
            String regulationId = trafficPointRulePlay.get(i).getRegulationId();
            if (trafficPointRulePlay.get(i).getType() == 1) {
                stringBuilder.append(regulationId + ",");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Same as getAutoPlayRules, but for type-2 entries.
     */
    private String getNoAutoPlayRules(List<RegulationIdBean> trafficPointRulePlay) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < trafficPointRulePlay.size(); i++) {
            String regulationId = trafficPointRulePlay.get(i).getRegulationId();
            if (trafficPointRulePlay.get(i).getType() == 2) {
                stringBuilder.append(regulationId + ",");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void onDestroy() {
        // After the unregister call no more LocationEvents arrive. The four App flags are set back
        // to 0 before the service ends.
        EventBus.getDefault().unregister(this);
        App.firstGetPowerOnTrafficRule = 0;
        App.isGetTrafficRule = 0;
        App.isGetFacilities = 0;
        App.firstTrafficRuleService = 0;
        super.onDestroy();

    }
}
