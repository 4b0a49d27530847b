/*
 * Gathers endpoint URLs for one server, request and type codes, preference keys and photo size
 * settings as shared static fields. Each URL is a full literal rather than being built from
 * API_SERVER_CXSZ, so pointing the app at another host means editing every URL string, not just
 * the base.
 */
package com.norvatra.constant;

/**
 * Only OUTPUT_X and OUTPUT_Y can change at run time; every other field is final.
 */
public class NetConstants {
    public static final String API_SERVER_CXSZ = "https://test.example/adas/";
    public static final String CHANGE_PASS_URI="https://test.example/adas/app/user/changePwd";
    public static final String GET_GOSSIP_RULE_URI="https://test.example/adas/app/gossip/getAlertRule";
    public static final String GOSSIP_UPLOAD_URI="https://test.example/adas/app/gossip/upload";
    public static final String GET_GOSSIP_DATA_URI="https://test.example/adas/app/gossip/getData";
    public static final String SUBMIT_CAR_INFO="https://test.example/adas//app/device/saveCarInfo";
    public static final String GET_VERSION_URI = "https://test.example/adas/app/traffic/getFacilities";
    public static final String GET_CONFIG_URI = "https://test.example/adas/app/system/config";
    public static final String POST_FEEDBACK_URI = "https://test.example/adas/app/system/feedback";
    public static final String FORGET_PASSWORD_URI = "https://test.example/adas/app/user/forget";
    public static final String GET_CODE_URI = "https://test.example/adas/app/user/sendVerification";
    public static final String REGISTER_URI = "https://test.example/adas/app/user/register";
    public static final String TRACK_UPLOAD_URI = "https://test.example/adas/app/track/upLocation";
    public static final String TRACK_HISTORY_URI = "https://test.example/adas/app/track/getHistory";
    public static final String USER_CHECK_URI  = "https://test.example/adas/app/user/userCheck";
    public static final String  WECHAT_BIND_PHONE = "https://test.example/adas/app/user/weChatBindPhone";
    public static final String GET_LAST_POINT = "https://test.example/adas/app/track/getLastPoint";
    public static final String GET_KEYWORDS_URI = "https://test.example/adas/app/gossip/getKeywords";

    public static final String LOGIN_URI = "https://test.example/adas/app/user/login";
    public static final String GET_ALER_RULE_URI = "https://test.example/adas/app/traffic/getAlertRule";
    public static final String GET_TRAFFIC_RULE_URI = "https://test.example/adas/app/traffic/getRegulation";

    // 拍照调用的参数
    public static final int CODE_GALLERY_REQUEST = 160;
    /**
     * CODE_GALLERY_REQUEST, CODE_CAMERA_REQUEST and CODE_RESULT_REQUEST hold 160, 161 and 162;
     * values matched against one another must stay distinct, and CODE_CARINFO at 1001 sits outside
     * that range.
     */
    public static final int CODE_CAMERA_REQUEST = 161;
    public static final int CODE_RESULT_REQUEST = 162;
    public static final int CODE_CARINFO = 1001;
    public static final int PHOTO_TYPE = 2;
    /**
     * VOICE_TYPE, PHOTO_TYPE and VOIDE_TYPE take 1, 2 and 3, one value each.
     */
    public static final int VOICE_TYPE = 1;
    public static final int VOIDE_TYPE = 3;
    public static final String COMPLETED = "completed";
    /**
     * COMPLETED and COMPLETEDING are different strings, so a check against one never matches the
     * other.
     */
    public static final String COMPLETEDING = "completeding_next";
    public final static String KEY_FRITST_START = "KEY_FRIST_START";
    public static final String ISADVERTISEMENTCACHE = "IsAdvertisementCache";
    public static final String IsAdvertisementJsonCache = "AdvertisementCache";
    public static final String IsAdvertisementJsonCacheTime = "IsAdvertisementCacheTime";
    public static final String APP_ID_WEIXIN = "YOUR_WECHAT_APP_ID";
    public static final String UPDATE_GEOHASH = "UpdateGeoHash";
    public static final String UPDATE_NEW_GOSSIP = "UpdateNewGossip";
    // 拍照参数
    public static int OUTPUT_X = 600;
    /**
     * OUTPUT_X and OUTPUT_Y are non-final, so any code may reassign them and every later reader
     * sees the new value; both start at 600.
     */
    public static int OUTPUT_Y = 600;
    // 定义自动播放和手动播放的常量
    public final static  int AUTO_PLAY = 1;
    /**
     * AUTO_PLAY is 1 and HAND_PLAY is 0, giving each play mode its own value.
     */
    public final static  int HAND_PLAY = 0;
    public static final String SP_USER_INFO ="adas_user_info";
    public static final String SP_GOSSIP_DATA ="adas_gossip_data";
}
