/*
 * Holds shared constants: DSP id strings, broadcast action names, time intervals derived from one
 * day in milliseconds, SDK version labels, environment names, server base URLs and request paths.
 * Every member is static and final except PKG_NAME, which DspConfigLoader sends as pkgName in the
 * config request.
 */
package com.zz.sdk.core.common;

public class AdConstants
{
    public static final String DSP_ID_MEDIAV = "dsp_21343060";
    
    public static final String DSP_ID_ADVIEW = "dsp_25919584";
    public static final String DSP_ID_22450232 = "dsp_22450232";
    public static final String DSP_ID_FASTAPI = "dsp_24332988";
    public static final String DSP_ID_24332999 = "dsp_24332999";
    public static final String DSP_ID_24332989 = "dsp_24332989";
    public static final String DSP_ID_24332998 = "dsp_24332998";
    public static final String DSP_ID_24332997 = "dsp_24332997";
    public static final String DSP_ID_VOICEADS = "dsp_27040896";

    public static final String DSP_ID_24349527 = "dsp_24349527";
    public static final String DSP_ID_20685867 = "dsp_20685867";

    public static final String DSP_ID_TEST = "dsp_23332323";

    public static final String DSP_ID_3335 = "dsp_3335";
    public static final String DSP_ID_3333 = "dsp_3333";

    public static final String TRIGGER_SDK_AD_ACTION = "com.zz.sdk.action.TRINGGER_SDK_AD";

    public static final String CLOSE_AD_ACTION = "com.zz.sdk.action.CLOSE_AD_ACTION";


    /**
     * 24 h is 86,400,000 ms, and the intervals below derive from it: eight hours 28,800,000, one
     * hour 3,600,000, half an hour 1,800,000, and five minutes 1,800,000 / 6 = 300,000.
     */
    public static final long DAY_MILLIS = 86400000L;
    public static final long TWO_DAYS_MILLIS = DAY_MILLIS * 2;
    public static final long EIGHT_HOURS_MILLIS = DAY_MILLIS / 3;
    public static final long HOUR_MILLIS = DAY_MILLIS / 24;
    public static final long HALF_HOUR_MILLIS = HOUR_MILLIS / 2;
    /**
     * This equals HALF_HOUR_MILLIS, since both divide the hour by two.
     */
    public static final long HALF_HOUR_MILLIS_V = HOUR_MILLIS / 2;
    public static final long FIVE_MINUTES_MILLIS = HALF_HOUR_MILLIS / 6;
    /**
     * The literal equals HOUR_MILLIS, and the _Y and _Z variants below divide by 1, so they equal
     * their bases too.
     */
    public static final long HOUR_MILLIS_X = 3600000L;
    public static final long HOUR_MILLIS_Y = HOUR_MILLIS / 1;
    public static final long HALF_HOUR_MILLIS_Z = HALF_HOUR_MILLIS / 1;

    public static final int VERSION_CODE_ONE = 1; 
    /**
     * 3,600,000 / 6 = 600,000 ms, ten minutes.
     */
    public static final long TEN_MINUTES_MILLIS = HOUR_MILLIS / 6;

    /**
     * It is not final, so it can be reassigned at runtime; whatever value it holds when the
     * request body is built is the one sent.
     */
    public static String PKG_NAME = "com.example.app";


    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the same value DspConfigLoader.getExpireInterval returns
     * (HALF_HOUR_MILLIS).
     */
    private static final long DEFAULT_EXPIRE_MILLIS = 30 * 60 * 1000L;

    public static final String SDK_VERSION_NAME = "SDK_V1.0.0";
    public static final String SDK_BUILD_DATE = "20180104";

    /**
     * 1 * 5 * 60 * 1000 = 300,000 ms, the same value as FIVE_MINUTES_MILLIS.
     */
    public static final long FIVE_MINUTES_MILLIS_D = 1 * 5 * 60 * 1000L;

    public static final int DEFAULT_SIZE_E = 100;

    public static final int DEFAULT_SIZE_F = 100;
    
    public static final int DEFAULT_SIZE_G = 100;

    public static final int DEFAULT_SIZE_H = 100;

    public static final int RETRY_COUNT = 5;

    /**
     * 4*60*60*1000 = 4小时
     */
    public static final int SESSION_TIMEOUT_MILLIS = 14400000;

    /**
     * It is sent as the SDK version by DspConfigLoader.buildRequestParams; SDK_VERSION_NAME above
     * is a separate label.
     */
    public static final String SDK_VERSION = "2.4.5";

    public static final String DATA_KEY = "data";
    public static final String CHECK_SUM_KEY = "checkSum";

    public static final String ENV_ALPHA = "ALPHA";
    public static final String ENV_BETA = "BETA";
    public static final String ENV_RELEASE = "RELEASE";

    /**
     * This holds the same string as ENV_BETA.
     */
    public static final String ENV_BETA_CURRENT = "BETA";

    /**
     * 业务接口 Base URL地址 - DEV/TEST/PROD
     */
    public static final String DEV_BASE_URL = "http://192.168.0.220:8088";
    public static final String TEST_BASE_URL = "http://test.sdk-server.example";
    public static final String PROD_BASE_URL = "http://api.sdk-server.example";

    /**
     *  业务接口地址 - PATH
     */
    public static final String USER_MOBILE_INFO_PATH = "/ps/userMobileInfo.do";

    public static final String USER_SDK_INFO_PATH = "/ps/userSdkInfo.do";

    /**
     * DspConfigLoader.loadConfig passes this path to DeviceInfo.buildUrl to form the config
     * request URL.
     */
    public static final String DSP_CONFIG_PATH = "/ps/getDspConfigOnline.do";

    public static final String DSP_OFFLINE_STAT_PATH = "/ps/dspofferlineStatNew.do";

    public static final String DSP_SERVER_OFFLINE_STAT_PATH = "/ps/dspToServerOfferlineStat.do";

    public static final String OFFLINE_STAT_CONFIRM_PATH = "/ps/offlineStatConfirm.do";

}
