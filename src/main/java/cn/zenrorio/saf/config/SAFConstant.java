/*
 * Framework-wide constants: a shared key, two special device identifier values, a network-state
 * key, image cache directory paths, a default image id and a mobile status check flag.
 */
package cn.zenrorio.saf.config;

/**
 * @ClassName: SAFConstant
 * @Description: 框架全局常量
 */
public class SAFConstant {
    /**
     * 设备唯一标识规则Key
     */
    public static final String SHARED = "SAF";
    public static final String SPECIAL_IMEI = "000000000000000";
    public static final String SPECIAL_ANDROID_ID = "9774d56d682e549c";
    /**
     * 手机设备网络状态Key
     */
    public static String DEVICE_NET_INFO = "devicenetinfo";

    /**
     * imageLoader
     */
    public static String DIR = "/saf";
    /**
     * Computed once when the class loads, so a later change to DIR does not update CACHE_DIR.
     */
    public static String CACHE_DIR = DIR + "/images";
    public static int default_img_id = 0;

    public static boolean CHECK_MOBILE_STATUS=false;
}
