/*
 * Background service that records the vehicle's track and keeps a per-block local store of gossip
 * entries for the geohash blocks around the current position. Location events on the main thread
 * update lat/lon and append throttled track points to a shared list, which a Timer thread
 * snapshots and uploads every three minutes. Entering a block outside the cached neighbourhood
 * triggers a gossip fetch, and a Handler loop repeats that fetch every few minutes. Fetched blocks
 * are merged into SpUtil storage, and an EventBus Event then tells listeners which list was
 * updated. Startup also pulls keywords, alert rules, config and the last track point into SpUtil.
 */
package com.beltatro.adas.service;

import android.os.Handler;
import android.widget.Toast;

import com.norvatra.base.BaseService;
import com.norvatra.utils.CallBackUtil;
import com.norvatra.utils.GeoHash;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.OkhttpUtil;
import com.norvatra.utils.SpUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.bean.CodeData;
import com.beltatro.adas.bean.ConfigData;
import com.beltatro.adas.bean.DownLoadElectronDogDataRequestBean;
import com.beltatro.adas.bean.Event;
import com.beltatro.adas.bean.GossipData;
import com.beltatro.adas.bean.GossipRuleData;
import com.beltatro.adas.bean.LastPointBean;
import com.beltatro.adas.bean.LocationEvent;
import com.beltatro.adas.bean.Points;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainService extends BaseService {
    /**
     * Shared between the main-thread location handler and the Timer thread, so every read and
     * write is done while synchronized on this list.
     */
    private List<Points> points;
    private Timer timer;
    private double lat;
    private double lon;
    private String location;
    /**
     * Geohash precision used both for the current block and for its neighbour list. A different
     * value changes block size and the storage keys.
     */
    private int geoHashCount;
    /**
     * Blocks around the last position. It is rebuilt on block change and on every gossip fetch.
     */
    private List<String> geoHashList = new ArrayList<>();
    private String curGeoHash;
    private int queryGossipInterval;//请求吐槽数据间隔 ：默认 5 分钟
    private int speedTarget;//定位最低速度：默认 5
    /**
     * Age limit in milliseconds. Cached gossip older than this is dropped when its block is merged
     * again.
     */
    private long delGossipInterval;//删除吐槽数据间隔：默认 2 小时
    private Handler handler = new Handler();
    /**
     * Minimum gap in milliseconds between recorded points while heading is under 20. Other
     * headings use 3 seconds.
     */
    private int gpsInterval;
    /**
     * Time of the last recorded point. It starts at creation, so the first point needs a full
     * interval to pass first.
     */
    private long uploadTime;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        points = new ArrayList<>();
        timer = new Timer();
        uploadTime = System.currentTimeMillis();
        // The first upload runs 5 seconds after creation and then every 180,000 ms on the Timer's
        // own thread.
        timer.schedule(task,5*1000,3*60*1000);
        // Starts the periodic gossip refresh 3 seconds in. Later periods come from
        // queryGossipInterval, which is assigned below before this runnable can run.
        handler.postDelayed(runnable, 3 * 1000);
        // Last known position from storage, "0" when none. A zero value makes getGossipData refuse
        // to fetch.
        lat = Double.parseDouble(SpUtil.getString(context, "lat", "0"));
        lon = Double.parseDouble(SpUtil.getString(context, "lon", "0"));
        location = SpUtil.getString(context, "location","");
        geoHashCount = SpUtil.getInt(context, "BLOCK_PRECISION", 6);
        speedTarget = SpUtil.getInt(context, "TARCK_UPLOAD_SPEED_THRESHOLD", 5);
        queryGossipInterval = SpUtil.getInt(context, "GOSSIP_STATIC_QUERY_INTERVAL", 5);
        // Stored hours converted to milliseconds, e.g. the default 2 becomes 7,200,000.
        delGossipInterval = SpUtil.getInt(context, "GOSSIP_TIME_INTERVAL", 2)*60*60*1000;
        // Stored seconds to milliseconds, e.g. the default 30 becomes 30,000.
        gpsInterval = SpUtil.getInt(context, "GPR_RECORD_MIN_INTERVAL", 30)*1000;
        // The fields above are only assigned here. Config values fetched now are stored for the
        // next creation and do not change this instance.
        getKeyWordAndGossipRule();
        getGossipData("UpdateGeoHash");//启动时开始拉取区块吐槽数据
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getGossipData("UpdateNewGossip");//每隔 queryGossipInterval 分钟执行此方法
            // Reschedules itself, e.g. 5 minutes becomes a 300,000 ms delay. onDestroy removes the
            // pending callback to stop the loop.
            handler.postDelayed(this, queryGossipInterval * 60 * 1000);//循环定时周期
        }
    };

    /**
     * 获取吐槽关键词和吐槽规则
     */
    private void getKeyWordAndGossipRule() {
        //////////获取最后一个定位点
        Map<String, String> maplast = new HashMap<>();
        // The four requests in this method are independent and asynchronous, and no step depends
        // on another's result.
        maplast.put("type","2");
        maplast.put("carId", "123456789");
        OkhttpUtil.okHttpGet("https://service.example/adas/app/track/getLastPoint", maplast, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkFailed();
            }

            @Override
            public void onResponse(String response) {
                try {
                    LastPointBean lastPointBean = new Gson().fromJson(response, LastPointBean.class);
                    if (lastPointBean != null) {
                        if (lastPointBean.getCode() == 0) {
                            if(lastPointBean.getData()!=null){
                            double lat=lastPointBean.getData().getLatitude();
                            double lon=lastPointBean.getData().getLongitude();
                            // Saved as strings under separate keys, so the lat/lon restored in
                            // onCreate are not overwritten.
                            SpUtil.putString(context, "latLast", ""+lat);
                            SpUtil.putString(context, "lonLast", ""+lon);
                            }
                        } else {
                            // Only a non-zero code shows the server message. A null parse result
                            // is silently ignored.
                            showToast(lastPointBean.getMessage());
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }
        }, context);
        //////////获取吐槽关键词
        OkhttpUtil.okHttpGet("https://service.example/adas/app/gossip/getKeywords", new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkFailed();
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Any parse or cast error is caught below and only logged, leaving the
                    // previously stored keywords in place.
                    CodeData codeData = new Gson().fromJson(response, CodeData.class);
                    if (codeData != null) {
                        if (codeData.getCode() == 0) {
                            List<String> keyWords = (List<String>) codeData.getData();
                            SpUtil.putList(context, "keyword", keyWords);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }
        }, this);
        //////////拉取配置信息
        OkhttpUtil.okHttpGet("https://service.example/adas/app/system/config", new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkFailed();
            }

            @Override
            public void onResponse(String response) {
                try {
                    ConfigData configData = new Gson().fromJson(response, ConfigData.class);
                    if (configData != null) {
                        if (configData.getCode() == 0) {
                            if (configData.getData() != null) {
                                // Each value is persisted for later reads. BLOCK_PRECISION,
                                // interval and speed values only affect this service after it is
                                // recreated.
                                SpUtil.putInt(context, "BLOCK_PRECISION", configData.getData().getBLOCK_PRECISION());
                                SpUtil.putInt(context, "DETECT_PERCISION", configData.getData().getDETECT_PERCISION());
                                SpUtil.putInt(context, "GPR_RECORD_MIN_INTERVAL", configData.getData().getGPR_RECORD_MIN_INTERVAL());
                                SpUtil.putInt(context, "GOSSIP_STATIC_QUERY_INTERVAL", configData.getData().getGOSSIP_STATIC_QUERY_INTERVAL());
                                SpUtil.putInt(context, "GOSSIP_TIME_INTERVAL", configData.getData().getGOSSIP_TIME_INTERVAL());
                                SpUtil.putInt(context, "AI_DETECT_REPORT", configData.getData().getAI_DETECT_REPORT());
                                SpUtil.putInt(context, "TARCK_UPLOAD_SPEED_THRESHOLD", configData.getData().getTARCK_UPLOAD_SPEED_THRESHOLD());
                            }
                        } else {
                            showToast("获取配置信息失败");
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }
        }, this);
        //////////获取吐槽规则
        Map<String, String> map = new HashMap<>();
        // Uses the location text loaded in onCreate, which may be the empty default.
        map.put("location", location);
        OkhttpUtil.okHttpGet("https://service.example/adas/app/gossip/getAlertRule", map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                showNetworkFailed();
            }

            @Override
            public void onResponse(String response) {
                try {
                    GossipRuleData gossipRuleData = new Gson().fromJson(response, GossipRuleData.class);
                    if (gossipRuleData != null) {
                        if (gossipRuleData.getCode() == 0) {
                            showToast("获取吐槽规则成功");
                            SpUtil.putList(context, "GossipRule", gossipRuleData.getData());
                        } else {
                            showToast("获取吐槽规则失败");
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                }
            }
        }, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocationEvent event) {
        // Position is stored before any checks, so a fetch started later sees even a slow-moving
        // fix.
        lat = event.getLat();
        lon = event.getLon();
        float speed = event.getSpeed();
        float bearing=event.getBearing();
        // Either coordinate being exactly 0 is treated as no fix and skips recording and block
        // checks.
        if (lon != 0 && lat != 0) {
            //当速度大于设定值时
            if (speed > speedTarget) {
                // Heading under 20 uses gpsInterval (30,000 ms by default). Any larger heading
                // records every 3,000 ms, e.g. bearing 45 records once 3 s have passed since
                // uploadTime.
                int interval;
                if(bearing<20){
                    interval=gpsInterval;
                }else { interval=(3*1000);
                }
                //当记录时间大于设定值时
                if (System.currentTimeMillis()-uploadTime>interval){
                    // Reset before adding so the next point is measured from this one.
                    uploadTime= System.currentTimeMillis();
                    Points point = new Points();
                    point.setLat(lat + "");
                    point.setLon(lon + "");
                    point.setTimestamp(event.getTimestamp());
                    // Locked because the Timer task copies and trims this list from another
                    // thread.
                    synchronized (points) {
                        points.add(point);
                    }
                }
                // Block-change detection only runs while speed is above the threshold. A
                // stationary vehicle never triggers a fetch here.
                curGeoHash = GeoHash.fromCoordinates(lat,lon,geoHashCount).toString();
                // Matches against the list's string form. When the current hash is absent, the
                // neighbour list is rebuilt and a fetch tagged "UpdateGeoHash" follows.
                if(!geoHashList.toString().contains(curGeoHash)){
                    geoHashList=GeoHash.getGeoHash(lat, lon,geoHashCount);//获取当前定位周围的区块
                    App.getInstance().gLogger.error("区块更新："+geoHashList.toString());
                    getGossipData("UpdateGeoHash");
                }
            }
        }
    }

    //获取区块吐槽数据
    private void getGossipData(String msg) {
        // Both coordinates must be non-zero, otherwise only a toast is shown and nothing is sent.
        if (lat != 0 && lon != 0){
            geoHashList = GeoHash.getGeoHash(lat, lon,geoHashCount);//获取当前定位周围的区块
            List<DownLoadElectronDogDataRequestBean.BlocksBean> blocks = new ArrayList<>();
            for(String geoHash : geoHashList){
                // Each block sends its last stored version, 0 if it was never fetched, keyed by
                // the geohash string itself.
                long version = SpUtil.getLong(context, geoHash,0);
                blocks.add(new DownLoadElectronDogDataRequestBean.BlocksBean(geoHash, version));
            }
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("blocks", JSON.toJSON(blocks));
            Map<String, String> map = new HashMap<>();
            // The form field "blocks" holds the whole JSON object {"blocks":[...]}, not just the
            // array.
            map.put("blocks", JSON.toJSONString(jsonObject));
            OkhttpUtil.okHttpPost("https://service.example/adas/app/gossip/getData", map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    showNetworkFailed();
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.i("吐槽数据：" + response);
                    try {
                        StringBuilder sb = new StringBuilder();
                        org.json.JSONObject reply = new org.json.JSONObject(response);
                        int code = reply.getInt("code");
                        String data = reply.getString("data");
                        // A data string of two characters or fewer, such as "{}", counts as no
                        // update and shows the empty toast.
                        if (code == 0&&data.length()>2) {
                            showToast("获取吐槽数据成功");
                            org.json.JSONObject jsonObject = new org.json.JSONObject(reply.getString("data"));
                            Iterator<String> iterator = jsonObject.keys();
                            List<GossipData.DataBean.BlockBean.GossipsBean> gossips=new ArrayList<>();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                // Reset per block, so the size logged after the loop is only that
                                // of the last block.
                                gossips = new ArrayList<>();
                                sb.append("&" + key);
                                sb.append("=" + jsonObject.getString(key));
                                GossipData.DataBean.BlockBean blockBean = new Gson().fromJson(jsonObject.getString(key), GossipData.DataBean.BlockBean.class);
                                // Saving the new version under the bare geohash key feeds the next
                                // request's version for that block.
                                SpUtil.putLong(context, key, blockBean.getVersion());
                                List<GossipData.DataBean.BlockBean.GossipsBean> saveGossips = SpUtil.getList(context, key + "UpdateGeoHash");
                                if (saveGossips != null) {
                                    for (GossipData.DataBean.BlockBean.GossipsBean bean: saveGossips){
                                        // Keeps entries younger than delGossipInterval, e.g. with
                                        // 7,200,000 ms a 3-hour-old entry is dropped and a
                                        // 1-hour-old one kept.
                                        if (System.currentTimeMillis() - bean.getGossipTime() < delGossipInterval) {
                                            gossips.add(bean);
                                        }
                                    }
                                }
                                // Newly received entries are appended after the surviving cached
                                // ones.
                                gossips.addAll(blockBean.getGossips());
                                SpUtil.putList(context, key + "UpdateGeoHash", gossips);
                                // This key holds only this response's entries, while the
                                // "UpdateGeoHash" key holds the accumulated list.
                                SpUtil.putList(context, key + "UpdateNewGossip", blockBean.getGossips());
                                LogUtil.i("-list111:"+gossips.size()+"key:"+key);
                            }
                            LogUtil.i("-list222:"+gossips.size());
                            // Posted once after all blocks are stored. msg tells subscribers which
                            // suffix to read.
                            EventBus.getDefault().post(new Event(msg));
                        } else {
                            showToast("更新吐槽数据为空");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, this);

        }else{
            showToast("没有获取到GPS定位经纬度信息");
        }
    }

    //记录定位信息--3分钟上传一次
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // The points taken now are sent, and only they leave the list once the upload succeeds.
            final List<Points> sent;
            synchronized (points) {
                // The copy lets the request run without holding the lock while new points keep
                // arriving.
                sent = new ArrayList<>(points);
            }
            // An empty list sends nothing. The next tick checks again.
            if (sent.size() != 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("points", JSON.toJSON(sent));
                Map<String, String> map = new HashMap<>();
                map.put("carId", "123456789");
                // The points travel as a JSON string inside the form field "points".
                map.put("points", jsonObject.toJSONString());
                LogUtil.e("定位打点数据:url\nhttps://service.example/adas/app/track/upLocation\nmap/"+map.toString());
                OkhttpUtil.okHttpPost("https://service.example/adas/app/track/upLocation", map, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Toast.makeText(context, R.string.network_connection_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtil.e("定位打点数据:" + response);
                        CodeData codeData = new Gson().fromJson(response, CodeData.class);
                        if (codeData != null) {
                            if (codeData.getCode() == 0) {
                                LogUtil.i("定位打点数据上传成功：");
                                synchronized (points) {
                                    // Only the snapshot entries are removed. Points added during
                                    // the request stay for the next upload. On failure nothing is
                                    // removed, so they are sent again.
                                    points.removeAll(sent);
                                }
                            } else {
                                LogUtil.i("定位打点数据上传失败："+codeData.getCode()+"msg"+codeData.getMessage());
                            }
                        }
                    }
                }, App.getInstance());
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A cancelled Timer cannot be rescheduled, so a new instance is required on the next
        // onCreate.
        timer.cancel();
        handler.removeCallbacks(runnable);
        // Reset on shutdown, and outside the runnable and timer cleanup above.
        App.firstMainService = 0;
    }
}
