/*
 * Collects shared key names as public static final String constants, grouped by the Chinese
 * section comments, plus three int codes near the end. Because each String here is a compile-time
 * constant, Java copies its value into every class that uses it, so a changed value only takes
 * effect in classes that are recompiled.
 */
package com.norvatra.constant;

/**
 * Holds no state and has no methods; every field is a constant read straight from the class.
 */
public class KeyConstants {
    /**
     * 基础部分
     */
    public static final String USER = "user";
    public static final String IMAGE = "image";
    public static final String PHONE = "phone";
    public static final String PASSWORD = "password";
    public static final String OLDPASSWORD = "oldPassword";
    public static final String NEWPASSWORD = "newPassword";
    public static final String CODE = "code";
    public static final String WECHATCODE = "wechatCode";
    public static final String VERIFACATIONCODE ="verifacationCode";
    public static final String DATA = "data";
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String SCOPE = "scope";
    /**
     * Values mix naming styles, snake_case here, camelCase above and upper case below, and each
     * must stay exactly as written, since a key only matches text that is identical, case
     * included.
     */
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String EXPIRES_IN = "expires_in";
    public static final String VERSION = "version";
    public static final String RELEASEDATE = "releaseDate";
    public static final String PLAYRULES = "playRules";
    /**
     * The value starts with a capital letter, unlike the neighbouring keys, so it must not be
     * lower-cased to match them.
     */
    public static final String VERSION_INFO = "VersionInfo";
    public static final String OPENID = "openId";
    public static final String UNIONID = "unionid";
    /**
     * Underscore keys in this group and the car binding group below use mixed case such as
     * Car_Number and Car_brand; each differs from its lower-case spelling and must be kept
     * character for character.
     */
    public static final String CAR_NUMBER = "Car_Number";
    public static final String AUTO_RECORD_VIDEO = "Auto_record_video";
    public static final String SWITCH_VIDEO = "switch_video";
    /**
     * From here to DETECT_PERCISION the value repeats the constant name exactly; renaming the
     * constant in an IDE does not change the value, so the two can drift apart.
     */
    public static final String GPR_RECORD_MIN_INTERVAL = "GPR_RECORD_MIN_INTERVAL";
    public static final String GOSSIP_STATIC_QUERY_INTERVAL = "GOSSIP_STATIC_QUERY_INTERVAL";
    public static final String GOSSIP_TIME_INTERVAL = "GOSSIP_TIME_INTERVAL";
    public static final String BLOCK_PRECISION = "BLOCK_PRECISION";
    public static final String TARCK_UPLOAD_SPEED_THRESHOLD = "TARCK_UPLOAD_SPEED_THRESHOLD";
    public static final String DETECT_PERCISION = "DETECT_PERCISION";
    public static final String SAVE_IP = "save_ip";
    public static final String GEO_HASH_LIST = "GeoHash_list";
    public static final String EDOG_VERSION_LISTS = "edog_version_Lists";
    public static final String USER_NAME = "user_name";
    public static final String ACCESS_TOKEN= "accessToken";
    public static final String HAVE_NO_CONNECT="haveNoConnect";


    public static final String AI_DETECT_REPORT="AI_DETECT_REPORT";

    public static final String DAY = "day";
    public static final String PHONETICCONTENT = "phoneticContent";
    public static final String CARID = "carId";

    /**
     * 交通事件上传
     */
    public static final String ADVISE_CODE = "advise_code";
    public static final String AUTOPLAY = "autoPlay";
    public static final String AUDIOFILE = "audioFile";
    public static final String STARTTIME ="startTime";
    public static final String FILEDURATION ="fileDuration";
    /**
     * 交通事件资源回调
     */
    public static final String AUDIORES = "audioRes";
    public static final String IMAGERES = "imageRes";
    public static final String VIDEORES = "videoRes";

    /**
     * 根据坐标查询交通信息-实时数据
     */
    public static final String LAT = "lat";
    public static final String HEIGHT = "height";
    public static final String LON = "lon";
     /**
      * SYSTEM_LAT and SYSTEM_LON are separate keys from LAT and LON, so a lookup under one pair
      * never returns a value stored under the other.
      */
     public static final String SYSTEM_LAT = "systemLat";
    public static final String SYSTEM_LON = "systemLon";
    public static final String ENTITYID = "entityId";
    /**
     * 交通事件上传
     */
    public static final String DEVICEIMEI ="deviceIMEI";
    public static final String DURATION = "duration";

    /**
     * 事件上传类型返回
     */
    public static final String DEVICE = "device";
    public static final String MESSAGE ="message";
    public static final String REGULATIONID = "regulationId";

    public static final String CITY_CODE ="cityCode" ;

    /**
     * 设备信息
     */
    public static final String USERID ="userId" ;

    /**
     * 违章规则查询
     */
    public static final String TRAFFICRULENAME ="trafficRuleName" ;

    public static final String POINTS = "points";
    public static final String DESC = "desc";
    public static final String DETAIL = "detail";
    public static final String DETENTION = "detention";
    public static final String PUNISHPOINT = "punishPoint";
    public static final String CONTACT = "contact";
    /**
     * 违章规则定位
     */
    public static final String TRAFFICRULEDESC = "trafficRuleDesc";
    public static final String TRAFFICRULEID  ="trafficRuleId";
    public static final String DISTANCE = "distance";
    public static final String TRAFFICFINE = "trafficFine";

    // 设备绑定用的
    public static final String CAR_TYPE_LIST = "car_type_list";
    public static final String CAR_BUY_TIME="Car_Buy_Time";
    public static final String CAR_BRAND = "Car_brand";
    public static final String CAR_COLOR = "Car_Color";
    public static final String CAR_MODEL = "Car_Model";

    /**
     * 获取规则
     */
    public static final String PLAYRULEID=  "playRuleId";

    /**
     * 规则名称
     */
    public static final String TRAFFICDATA="TrafficData";
    /**
     * These rule-name values use PascalCase, unlike most keys in this class, and the exact case is
     * part of each key.
     */
    public static final String GOSSIPRULE ="GossipRule";
    public static final String GOSSIPAUTODATA ="GossipAutoData";
    public static final String GOSSIPHANDDATA ="GossipHandData";
    public static final String EDOG_DATA ="EdogData";
    public static final String TRAFFIC_PLAY_RULES_DATA ="TrafficPlayRulesData";

    /**
     * 获取关键字数据
     */
    public static final String KEYWORD = "keyword";

    public static final String LOCATION ="location";


    /**
     * 设施
     */
    public static final String FACILITIES_VERSION="facilitiesVersion";
    public static final String FACILITIES_LIST ="facilitiesList";

    /**
     * 检索流量事件
     */
    public static final String BLOCKS = "blocks";
    // 假如选择电话拍照 返回code
    public static final int TAKE_PHOTO = 12;
    /**
     * TAKE_PHOTO, TAKE_VIDEO and STOP_TAKE_VIDEO hold 12, 13 and 14; they are the only int
     * constants here, and any code matching them by value needs them to stay distinct.
     */
    public static final int TAKE_VIDEO = 13;
    public static final int STOP_TAKE_VIDEO = 14;
    /**
     * LONLAST and LATLAST are separate keys from LON and LAT, so storing under one pair leaves the
     * other unchanged.
     */
    public static final String LONLAST ="lonLast";
    public static final String LATLAST = "latLast";
    /**
     * 记录上次位置
     */
    public static final String LAST_CITY_CODE ="lastCityCode" ;

    public static final String TIMESTAMP = "timestamp";
}
