/*
 * Decides which traffic rule announcements to play and keeps the data they depend on cached in
 * shared preferences. Rules, camera points and facility areas are fetched over HTTP, stored under
 * fixed keys, and read back on each check. The play methods match stored rules against the current
 * position and return pairs of a mode (1 when the rule's autoPlay is 1, otherwise 2) and a
 * regulation ID. Flags on App record what was already fetched or played in this run. The play
 * methods return empty lists until the matching fetch methods have stored data.
 */
package com.beltatro.adas.net.trafficPlay.model;

import android.content.Context;

import com.norvatra.net.GetHttpDataBean;
import com.norvatra.net.ProgressSubscriber;
import com.norvatra.net.SubscriberOnNextListener;
import com.norvatra.utils.CallBackUtil;
import com.norvatra.utils.GeoHash;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.MapUtils;
import com.norvatra.utils.OkhttpUtil;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.bean.EDogListBean;
import com.beltatro.adas.bean.EdogBlocksBean;
import com.beltatro.adas.bean.EdogRequestBean;
import com.beltatro.adas.bean.EdogsBeanX;
import com.beltatro.adas.bean.ElectricDogBean;
import com.beltatro.adas.bean.GetTrafficRuleResultBean;
import com.beltatro.adas.bean.RegulationIdBean;
import com.beltatro.adas.bean.VersionInfo;
import com.beltatro.adas.net.downLoad.DownLoadElectronDogDataModelImpl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficRulePlayUtils {
    private static final String TAG = TrafficRulePlayUtils.class.getSimpleName();
    private Context context;
    /**
     * Lazily created shared instance; the context it keeps comes from the first getInstance call.
     */
    private static TrafficRulePlayUtils instance = null;
    /**
     * Passed as the precision argument to both GeoHash calls, so the stored block list and the
     * current position's hash use one precision.
     */
    private int geoHashCount = 6;

    /**
     * 构造器
     */
    public TrafficRulePlayUtils(Context context) {
        // Keeps the application context rather than the caller's, since the shared instance can
        // outlive any activity that created it.
        this.context = context.getApplicationContext();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static TrafficRulePlayUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TrafficRulePlayUtils(context);
        }
        return instance;
    }

    /**
     * 开机播报
     */
    public List<RegulationIdBean> powerOnTrafficRulePlay() {
        List<RegulationIdBean> regulationIds = new ArrayList<>();
        List<GetTrafficRuleResultBean.DataBean> trafficRuleDBS =
                SpUtil.getList(App.getInstance(), "TrafficPlayRulesData");
        if (trafficRuleDBS != null && !trafficRuleDBS.isEmpty()) {
            // Power-on rules are returned once per run: the flag is set to 1 after a scan, so
            // later calls return an empty list.
            int firstGetPowerOnTrafficRule = App.firstGetPowerOnTrafficRule;
            if (firstGetPowerOnTrafficRule == 0) {//开机播放
                for (int i = 0; i < trafficRuleDBS.size(); i++) {
                    int ruleType = trafficRuleDBS.get(i).getRuleType();//规则类型 1.开机播报
                    String regulationId = trafficRuleDBS.get(i).getRegulationId();//规则ID
                    if (ruleType == 1) {
                        //开机播报
                        if (1 == trafficRuleDBS.get(i).getAutoPlay()) {
                            //判断是否为自动播报
                            if (!regulationId.isEmpty()) {
                                //是否为空
                                regulationIds.add(new RegulationIdBean(1, regulationId));
                            }
                        } else {
                            //语音播报
                            if (!regulationId.isEmpty()) {
                                //是否为空
                                regulationIds.add(new RegulationIdBean(2, regulationId));
                            }
                        }
                    }
                }
                // Reached only when cached rules exist, so if rules were not yet stored the flag
                // stays 0 and a later call can still play them.
                App.firstGetPowerOnTrafficRule = 1;
            }
        }
        return regulationIds;
    }

    /**
     * 经纬度播报
     */
    public List<RegulationIdBean> trafficPointRulePlay(double lat, double lon) {
        List<RegulationIdBean> regulationIds = new ArrayList<>();
        List<GetTrafficRuleResultBean.DataBean> trafficRuleDBS =
                SpUtil.getList(App.getInstance(), "TrafficPlayRulesData");
        if (trafficRuleDBS != null && !trafficRuleDBS.isEmpty()) {
            // Without stored camera points no distance rule can match, so the method returns an
            // empty list even when rules exist.
            List<EdogsBeanX> edogsBeanXList = SpUtil.getList(App.getInstance(), "EdogData");
            if (edogsBeanXList != null) {
                for (int i = 0; i < trafficRuleDBS.size(); i++) {
                    String regulationId = trafficRuleDBS.get(i).getRegulationId();
                    int ruleType = trafficRuleDBS.get(i).getRuleType();//规则类型 2.经纬度播报
                    if (ruleType == 2) {
                        //经纬度播报
                        int distance = trafficRuleDBS.get(i).getDistance();
                        int trafficType = trafficRuleDBS.get(i).getTrafficType();
                        int autoPlay = trafficRuleDBS.get(i).getAutoPlay();
                        // Every camera of the rule's traffic type within range adds its own entry,
                        // so one rule near two such cameras is returned twice.
                        for (int j = 0;j<edogsBeanXList.size();j++){
                            // Coordinates are stored as strings; one that does not parse throws
                            // NumberFormatException out of this method.
                            double lat1 = Double.parseDouble(edogsBeanXList.get(j).getLat());
                            double lon1 = Double.parseDouble(edogsBeanXList.get(j).getLon());
                            int type = edogsBeanXList.get(j).getType();
                            if (trafficType == type){
                                float twoPointDistance = MapUtils.calculateLineDistance(lat, lon, lat1, lon1);
                                // Strictly less than: with a rule distance of 200, a camera 150
                                // away matches and one exactly 200 away does not.
                                if (twoPointDistance < distance){
                                    if (autoPlay == 1) {
                                        //是否自动播报
                                        regulationIds.add(new RegulationIdBean(1, regulationId));
                                    } else {
                                        //语音播报
                                        regulationIds.add(new RegulationIdBean(2, regulationId));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return regulationIds;
    }

    /**
     * 播报(未走OKHTTP)
     */
    public List<RegulationIdBean> trafficRulePlay(double lat, double lon) {
        // Handles distance rules (type 2) and area rules (type 3) in one pass; type 1 rules are
        // left to powerOnTrafficRulePlay.
        List<RegulationIdBean> regulationIds = new ArrayList<>();
        List<GetTrafficRuleResultBean.DataBean> trafficRuleDBS =
                SpUtil.getList(App.getInstance(), "TrafficPlayRulesData");
        if (trafficRuleDBS != null && !trafficRuleDBS.isEmpty()) {
            List<EdogsBeanX> edogsBeanXList = SpUtil.getList(App.getInstance(), "EdogData");
            List<VersionInfo.DataBean.FacilitiesBean> facilitiesBeanList = SpUtil.
                    getList(App.getInstance(), "facilitiesList");
            // Area rules are also skipped when no camera points are stored, because the whole loop
            // sits under this check.
            if (edogsBeanXList != null) {
                for (int i = 0; i < trafficRuleDBS.size(); i++) {
                    int autoPlay = trafficRuleDBS.get(i).getAutoPlay();
                    String regulationId = trafficRuleDBS.get(i).getRegulationId();
                    int ruleType = trafficRuleDBS.get(i).getRuleType();//规则类型 2.经纬度播报，3.区域播放
                    switch (ruleType) {
                        // Power-on rules are returned only by powerOnTrafficRulePlay, so they are
                        // skipped here.
                        case 1://开机时在进行播报
                            break;
                        case 2://经纬度播报
                            int distance = trafficRuleDBS.get(i).getDistance();
                            int trafficType = trafficRuleDBS.get(i).getTrafficType();
                            for (int j = 0; j <edogsBeanXList.size(); j++) {
                                double lat1 = Double.parseDouble(edogsBeanXList.get(j).getLat());
                                double lon1 = Double.parseDouble(edogsBeanXList.get(j).getLon());
                                int type = edogsBeanXList.get(j).getType();
                                if (trafficType == type) {
                                    float twoPointDistance = MapUtils.calculateLineDistance(lat, lon, lat1, lon1);
                                    if (twoPointDistance < distance) {
                                        if (autoPlay == 1) {
                                            //是否自动播报
                                            regulationIds.add(new RegulationIdBean(1, regulationId));
                                        } else {
                                            //语音播报
                                            regulationIds.add(new RegulationIdBean(2, regulationId));
                                        }
                                    }
                                }
                            }
                            break;
                        case 3://区域播报
                            int trafficFacilitiesId = trafficRuleDBS.get(i).getTrafficFacilitiesId();
                            // The null check is in the loop condition, so a missing facility list
                            // makes this loop run zero times instead of throwing.
                            for (int j = 0; facilitiesBeanList != null && j < facilitiesBeanList.size(); j++) {
                                double latitudeLt = Double.parseDouble(facilitiesBeanList.get(j).getLatitudeLt());//左上角
                                double longitudeLt = Double.parseDouble(facilitiesBeanList.get(j).getLongitudeLt());
                                double latitudeRd = Double.parseDouble(facilitiesBeanList.get(j).getLatitudeRd());//右下角
                                double longitudeRd = Double.parseDouble(facilitiesBeanList.get(j).getLongitudeRd());
                                int facilitiesId = facilitiesBeanList.get(j).getTrafficFacilitiesId();
                                // Longitude is passed before latitude for the point and for both
                                // corners, which are the stored top-left and bottom-right of the
                                // area.
                                boolean inPtInPolygon = MapUtils.
                                        isInPtInPolygon(lon, lat,
                                                longitudeLt, latitudeLt,
                                                longitudeRd, latitudeRd);
                                // A rule only matches the facility whose ID it names; being inside
                                // some other stored area does not count.
                                if (inPtInPolygon && trafficFacilitiesId == facilitiesId) {//在区域内且区域ID匹配
                                    if (autoPlay == 1) {
                                        //是否自动播报
                                        regulationIds.add(new RegulationIdBean(1, regulationId));
                                    } else {
                                        //语音播报
                                        regulationIds.add(new RegulationIdBean(2, regulationId));
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
        return regulationIds;
    }

    /**
     * 区域播报
     */
    public List<RegulationIdBean> facilitiesRulePlay(double lat, double lon) {
        // Unlike trafficRulePlay, this needs no camera points, so area rules can match before any
        // camera data is downloaded.
        List<RegulationIdBean> regulationIds = new ArrayList<>();
        List<GetTrafficRuleResultBean.DataBean> trafficRuleDBS =
                SpUtil.getList(App.getInstance(), "TrafficPlayRulesData");
        if (trafficRuleDBS != null && !trafficRuleDBS.isEmpty()) {
            List<VersionInfo.DataBean.FacilitiesBean> facilitiesBeanList = SpUtil.
                    getList(App.getInstance(), "facilitiesList");
            for (int i = 0; i < trafficRuleDBS.size(); i++) {
                //判断规则是否为区域播报
                int ruleType = trafficRuleDBS.get(i).getRuleType();//规则类型 3为区域播报
                if (ruleType == 3) {
                    String regulationId = trafficRuleDBS.get(i).getRegulationId();
                    int trafficFacilitiesId = trafficRuleDBS.get(i).getTrafficFacilitiesId();//播放区域设置
                    int autoPlay = trafficRuleDBS.get(i).getAutoPlay();
                    for (int j = 0; facilitiesBeanList != null && j < facilitiesBeanList.size(); j++) {
                        double latitudeLt = Double.parseDouble(facilitiesBeanList.get(j).getLatitudeLt());//左上角
                        double longitudeLt = Double.parseDouble(facilitiesBeanList.get(j).getLongitudeLt());
                        double latitudeRd = Double.parseDouble(facilitiesBeanList.get(j).getLatitudeRd());//右下角
                        double longitudeRd = Double.parseDouble(facilitiesBeanList.get(j).getLongitudeRd());
                        int facilitiesId = facilitiesBeanList.get(j).getTrafficFacilitiesId();
                        boolean inPtInPolygon = MapUtils.
                                isInPtInPolygon(lon, lat,
                                        longitudeLt, latitudeLt,
                                        longitudeRd, latitudeRd);
                        if (inPtInPolygon && trafficFacilitiesId == facilitiesId) {//在区域内且区域ID匹配
                            if (autoPlay == 1) {
                                //是否自动播报
                                regulationIds.add(new RegulationIdBean(1, regulationId));
                            } else {
                                //语音播报
                                regulationIds.add(new RegulationIdBean(2, regulationId));
                            }
                        }
                    }
                }
            }
        }
        return regulationIds;
    }

    /**
     * 获取播报规则
     */
    public void getTrafficPlayRules(String newCityCode) {
        // The stored city code is the one whose rules are currently cached.
        String oldCityCode = SpUtil.getString(context, "cityCode", "");
        // A request goes out only when the city changed or no rules were fetched yet in this run;
        // newCityCode must be non-null for equals.
        if (!newCityCode.equals(oldCityCode) || App.isGetTrafficRule == 0) {
            Map<String, String> map = new HashMap<>();
            map.put("location", newCityCode);
            OkhttpUtil.okHttpGet("https://traffic-api.example/adas/app/traffic/getAlertRule", map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // On failure nothing is stored and the flag stays 0, so the next call requests
                    // again.
                    LogUtil.e(e.toString());
                }

                @Override
                public void onResponse(String response) {
                    try {
                        GetTrafficRuleResultBean bean = new Gson().fromJson(response, GetTrafficRuleResultBean.class);
                        // Only a response with code 0 replaces the cached rules; any other code
                        // keeps the old rules and old city code.
                        if (bean != null && 0 == bean.getCode()) {
                            LogUtil.e(TAG, "播报规则为:" + new Gson().toJson(bean));
                            List<GetTrafficRuleResultBean.DataBean> dataBean = bean.getData();
                            //存储播报的规则
                            SpUtil.putList(App.getInstance(), "TrafficPlayRulesData", dataBean);
                            // The city code is saved together with the rules, so the next
                            // comparison at the top is against the city these rules belong to.
                            SpUtil.putString(context, "cityCode", newCityCode);
                            App.isGetTrafficRule = 1;
                        }
                    } catch (Exception e) {
                        LogUtil.e(e.toString());
                    }
                }
            }, App.getInstance());
        }
    }

    /**
     * 请求GeoHash获取电子狗数据
     */
    public void getElectricDogData(double lat, double lon) {
        // The stored list holds the geohash blocks whose camera data was last saved.
        List<String> geoHashList = SpUtil.getList(App.getInstance(), "GeoHash_list");
        String curGeoHash = GeoHash.fromCoordinates(lat, lon, geoHashCount).toString();
        //初始时geoHashList必然为空
        if (geoHashList == null || geoHashList.isEmpty() || !geoHashList.toString().contains(curGeoHash)) {
            // The block list comes from GeoHash.getGeoHash for the current position; it is only
            // saved after a successful download in getEdogData.
            geoHashList = GeoHash.getGeoHash(lat, lon, geoHashCount);
            getEdogData(geoHashList);
        }
    }

    /**
     * Asks for camera data for each given block, sending version 0 for each one, and on success
     * replaces the cached camera points, block versions and block list.
     */
    public void getEdogData(List<String> geoHashList) {
        EdogRequestBean edogRequestBean = new EdogRequestBean();
        List<EdogBlocksBean> blocks = new ArrayList<>();
        for (String geoHash : geoHashList) {
            blocks.add(new EdogBlocksBean(geoHash, 0));
        }
        edogRequestBean.setBlocks(blocks);
        SubscriberOnNextListener<GetHttpDataBean> downLoadElectronDogDataResultBeanSubscriberOnNextListener =
                new SubscriberOnNextListener<GetHttpDataBean>() {
                    @Override
                    public void onNext(GetHttpDataBean downLoadElectronDogDataResultBean) {
                        try {
                            // The data part is turned back into JSON so its keys can be walked;
                            // each key is a block and its value parses as one ElectricDogBean.
                            String result = new Gson().toJson(downLoadElectronDogDataResultBean.getData());
                            List<EDogListBean> eDogListBeanList = new ArrayList<>();
                            List<EdogsBeanX> eDogsBeanXList = new ArrayList<>();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                Iterator<String> iterator = jsonObject.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    ElectricDogBean electricDogBean = new Gson().fromJson(jsonObject.getString(key), ElectricDogBean.class);
                                    List<EdogsBeanX> edogs = electricDogBean.getEdogs();
                                    // Points from every block are merged into one list; stored
                                    // block versions are paired with their keys in
                                    // eDogListBeanList.
                                    eDogsBeanXList.addAll(edogs);
                                    long version = electricDogBean.getVersion();
                                    eDogListBeanList.add(new EDogListBean(version, key));
                                }
                            } catch (JSONException e) {
                                // A payload that does not parse stores nothing, so the blocks are asked for again.
                                e.printStackTrace();
                                return;
                            }
                            // Each save replaces the previous lists, so only cameras from the
                            // latest requested blocks stay cached.
                            SpUtil.putList(context, "EdogData", eDogsBeanXList);
                            SpUtil.putList(context, "edog_version_Lists", eDogListBeanList);
                            // Saved last, so the block list is recorded only once the camera data
                            // for it has been stored.
                            SpUtil.putList(App.getInstance(), "GeoHash_list", geoHashList);

                        } catch (Exception e) {
                            LogUtil.e(e.toString());
                        }
                    }
                };
        // The request body is the block list serialized to JSON by Gson.
        DownLoadElectronDogDataModelImpl.getInstance().downLoadElectronDogData(new ProgressSubscriber<>(downLoadElectronDogDataResultBeanSubscriberOnNextListener, App.getInstance(), false), new Gson().toJson(edogRequestBean));
    }

    /**
     * 获取区域信息
     */
    public void getFacilities(String newCityCode) {
        // The cached facility version is sent with the request; 0 is used when none is stored.
        long oldVersion = SpUtil.getLong(context, "facilitiesVersion", 0L);
        Map<String, String> map = new HashMap<>();
        map.put("location", newCityCode);
        map.put("version", String.valueOf(oldVersion));
        OkhttpUtil.okHttpGet("https://traffic-api.example/adas/app/traffic/getFacilities", map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    VersionInfo versionInfo = new Gson().fromJson(response, VersionInfo.class);
                    if (versionInfo != null && 0 == versionInfo.getCode()) {
                        // Once one update is stored in this run, later responses are ignored until
                        // the flag is reset.
                        if (App.isGetFacilities == 0) {
                            VersionInfo.DataBean dataBean = versionInfo.getData();
                            // Read again inside the callback because the stored version may have
                            // changed while the request was in flight.
                            long oldVersion = SpUtil.getLong(context, "facilitiesVersion", 0L);
                            // Storage happens only when the returned version differs from the
                            // stored one; an equal version leaves the list untouched and the flag
                            // at 0.
                            if (dataBean != null && dataBean.getVersion() != oldVersion) {
                                SpUtil.putLong(context, "facilitiesVersion", dataBean.getVersion());
                                // The facility list is saved under the key that trafficRulePlay
                                // and facilitiesRulePlay read.
                                SpUtil.putList(context, "facilitiesList", dataBean.getFacilities());
                                App.isGetFacilities = 1;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }
        }, App.getInstance());
    }
}
