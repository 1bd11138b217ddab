/*
 * Holds the SDK's shared constants and static helpers: report and strategy URLs, table names,
 * record types, handler codes, broadcast result codes, preference keys and short parameter keys.
 * The helpers format the current time, gate debug logging on LOGSWITCH, parse numeric strings with
 * a fallback, and read and write one SharedPreferences file holding the session counter and
 * timestamps, utm values and ad values. The per-type arrays list the exception entry first and the
 * statistic entry second, matching RECORD_TYPE_EX = 0 and RECORD_TYPE_STATISTIC = 1.
 */
package com.weltetia.jdmanew.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class MaCommonUtil
{
    public final static String  SERVICENAME                                 = "com.weltetia.jdmanew.service.JDMAService";
    /**
     * Ordered to match the record types: entry 0 goes with RECORD_TYPE_EX, entry 1 with
     * RECORD_TYPE_STATISTIC.
     */
    public final static String[] RECORD_CLASS_ANME                          =
            {
                    "com.weltetia.jdmanew.servicereport.ExceptionReportDemon",
                    "com.weltetia.jdmanew.servicereport.StatisticReportDemon"
            };
    public final static String  STATISTIC_REPORT_URL                        = "http://upload.example/m/log/v1";
    public final static String  EXCEPTION_REPORT_DATA_URL                   = "http://upload.example/m/sys/v1";
    public final static String  STATISTIC_GET_STRATEGY_URL                  = "http://config.example/m/log/v1";
    public final static String  EXCEPTION_GET_STRATEGY_URL                  = "http://config.example/m/sys/v1";
    /**
     * Same order as RECORD_CLASS_ANME: exception first, statistic second, so one record-type value
     * picks both class and URL.
     */
    public final static String[] GET_STRATEGY_URL_LIST                      =
            {
                    EXCEPTION_GET_STRATEGY_URL,
                    STATISTIC_GET_STRATEGY_URL
            };
    public final static String  STATISTIC_TABLE_NAME                        = "statistic";
    public final static String  EXCEPTION_TABLE_NAME                        = "exception";
    /**
     * Again exception first and statistic second, in step with the other per-type arrays.
     */
    public final static String[] TABLE_NAME_LIST                            =
            {
                    EXCEPTION_TABLE_NAME,
                    STATISTIC_TABLE_NAME
            };
    public final static int     RECORD_TYPE_EX                              = 0;
    public final static int     RECORD_TYPE_STATISTIC                       = 1;
    /**
     * Equals the number of record types and the length of each per-type array, so it can bound
     * loops over them.
     */
    public final static int     RECORD_TYPE_MAX                             = 2;

    //通信协议相关
    public final static String  UTF8                                        = "utf-8";
    /**
     * 30 * 1000 = 30000, which is 30 seconds when read as milliseconds.
     */
    public final static int     CONN_TIMEOUT                                = 30 * 1000;
    public final static int     POST_TIMEOUT                                = 30 * 1000;

    /**
     * Read by MaCommonUtilLog on every call; false by default, so nothing is logged until
     * setIsDebugMode(true).
     */
    public static boolean       LOGSWITCH                                   = false;
    public static String        utm_info;

    public final static String  STATISTIC_REPORT_METHOD                     = "bp.report";
    public final static String  STATISTIC_GET_STRATEGY_METHOD               = "bp.search";

    public static final int     MAX_COUNT                                   = 300;
    /**
     * Holds the object handed out by getMaCommonUtilInstance; null until its first call.
     */
    public static MaCommonUtil  MaCommonUtilInstance;
    //handler相关 msgWhat
    public final static int     HANDLER_REPORT_INVOKE                       = 10;                                    //触发report
    public final static int     HANDLER_STRATEGE_REFRESH_STATIC             = 11;                                    //更新上报策略
    public final static int     HANDLER_STRATEGE_REFRESH_EX                 = 12;                                    //更新上报策略

    public final static int     REPORT_MIN_INTERVAL_TIME                    = 10 * 1000;                             //两报告上报最小时长
    public final static int     BROADCAST_MIN_INTERVAL_TIME                 = 500;                                   //两次发广播的最小时长间隔
    public final static int     DEFAULT_INTERVAL                            = 30;                                    //默认时间间隔30s
    public final static int     DEFAULT_REQUEST_GAP_TIME                    = 2 * 1000;
    //返回结果
    public final static int     REPORT_DATA_NULL                            = 1;                                     //无数据需要上报
    public final static int     REPORT_DATA_SUCC                            = 0;                                     //数据上报成功
    public final static int     REPORT_DATA_FAIL                            = -1;                                    //数据上报失败

    public final static int     RETRY_NUM                                   = 3;
    public final static int     BROADCAST_RESULT_SEND_REPORT_SUCC           = 100;                                   //广播数据上报成功
    public final static int     BROADCAST_RESULT_SEND_EXCEPTION_MESSAGE     = 102;                                   //上报数据
    public final static int     BROADCAST_UPDATESTRATEGE                    = 103;
    /**
     * Boxed Long defaults for Wi-Fi and non-Wi-Fi intervals and trigger counts, in the type
     * parseLongPositive takes as its fallback.
     */
    public final static Long    DEFULT_WIFI_INTER                           = 300L;
    public final static Long    DEFULT_WIFI_REPORT_SIZE                     = 1L;                                    // wifi时默认的触发上报的条数
    public final static Long    DEFULT_UNWIFI_INTER                         = 300L;
    public final static Long    DEFULT_UNWIFIREPORT_SIZE                    = 1L;                                    // 非wifi时默认的触发上报的条数

    public final static long    DEFAULTCYCLE                                = 30L;

    /**
     * Name of the single preference file used by every read and write helper below; the
     * COMMON_DATA_* strings are keys inside it.
     */
    public static String        SAVE_COMMON_DATA_PREFRENCE                  = "save_common_data_prefrence";
    public static String        COMMON_DATA_SESSION_PREFRENCE               = "common_data_sessioin";
    public static String        COMMON_DATA_FIRST_SESSION_TIME_PREFRENCE    = "common_data_first_session_time";
    public static String        COMMON_DATA_LAST_SESSION_TIME_PREFRENCE     = "common_data_last_sessioin_time";
    public static String        COMMON_DATA_CUR_SESSION_TIME_PREFRENCE      = "common_data_cur_sessioin_time";
    public static String        COMMON_DATA_M_UTMSOURCE                     = "common_data_m_utmsource";
    public static String        COMMON_DATA_M_UTMCAMPAIN                    = "common_data_m_utmcampain";
    public static String        COMMON_DATA_M_UTMMEDIUM                     = "common_data_m_utmmedium";
    public static String        COMMON_DATA_M_UTMTERM                       = "common_data_m_utmterm";
    public static String        COMMON_DATA_M_ADS                           = "common_data_m_ads";
    public static String        COMMON_DATA_M_ADK                           = "common_data_m_adk";

    public static String        SDK_VERSION                                 = "1.1";

    /**
     * Short parameter keys, separate from the COMMON_DATA_* preference keys.
     */
    public static String        M_TO_APP_PRE_SESSION_PRMAN_KEY              = "pre_session";

    public static String        M_TO_APP_PRE_SEQ_PRMAN_KEY                  = "pre_seq";

    public static String        M_TO_APP_UTM_SOURCE_PRMAN_KEY               = "usc";

    public static String        M_TO_APP_UTM_CAMPAIN_PRMAN_KEY              = "ucp";

    public static String        M_TO_APP_UTM_MEDIUM_PRMAN_KEY               = "umd";

    public static String        M_TO_APP_UTM_TERM_PRMAN_KEY                 = "utr";

    public static String        M_TO_APP_CURRENT_URL_PRMAN_KEY              = "refer";

    public static String        M_TO_APP_RESAVER_EXT                        = "ext";

    /**
     * String labels for the event types.
     */
    public static String        PVTYPE                                      = "pv";

    public static String        CLICKTYPE                                   = "cl";

    public static String        PROPERTYTYPE                                = "property";

    public static String        ORDERTYPE                                   = "order";

    public static String        SHOWTYPE                                    = "show";

    public static String        M_TO_APP_ADK_KEY                            = "adk";

    public static String        M_TO_APP_ADS_KEY                            = "ads";

    public static String        M_TO_APP_PRE_APP_KEY                        = "pre_app";

    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static MaCommonUtil getMaCommonUtilInstance()
    {
        if (MaCommonUtilInstance == null)
        {
            MaCommonUtilInstance = new MaCommonUtil();
        }
        return MaCommonUtilInstance;
    }

    /**
     * Adding 0.0 makes the division floating point, giving seconds with six decimals, and
     * Locale.US forces "." as the separator. Example: 1500000000123 ms becomes
     * "1500000000.123000"; the last three digits are zero because the clock only has millisecond
     * resolution.
     */
    public static String getCurrentMicrosecond()
    {
        double currentTime = System.currentTimeMillis() + 0.0;
        return "" + String.format(Locale.US, "%.6f", currentTime / 1000.0);
    }

    /**
     * Output goes to Log.d only while LOGSWITCH is true.
     */
    public static void MaCommonUtilLog(String Tag, String content)
    {
        if (LOGSWITCH)
        {
            Log.d(Tag, content);
        }
    }

    /**
     * The trimmed string must match [0-9]* in full, so "" and "   " count as numeric, while "-5",
     * "1.5" and "1 2" do not. A null str throws NullPointerException at trim.
     */
    public static boolean isNumeric(String str)
    {
        String trinString = str.trim();
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(trinString).matches();
    }

    /**
     * Gives a non-zero parsed value, else defaultParam, else 0. Examples: "42" gives 42. " 42 "
     * passes isNumeric but Long.parseLong rejects the spaces, so the stack trace is printed, tmp
     * stays 0 and defaultParam is returned. "", "abc" and a digit string too big for a long also
     * fall back to defaultParam.
     */
    public static Long parseLongPositive(String s, Long defaultParam)
    {
        Long tmp = 0L;
        if (isNumeric(s))
        {
            try
            {
                tmp = Long.parseLong(s);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (tmp < 0L)
            {
                tmp = 0L;
            }
        }
        // Zero from any source is swapped for the default, so a real "0" comes back as 0 only when
        // defaultParam is null.
        if (0L == tmp)
        {
            if (defaultParam != null)
            {
                tmp = defaultParam;
            }
        }
        return tmp;
    }

    /**
     * Reads the stored session counter and its three timestamps without changing anything; each
     * missing key reads as 0, and a null context gives null.
     */
    public static SessionParamInfo initCurrSessionInfo(Context context)
    {
        if (context == null)
        {
            return null;
        }
        SessionParamInfo sessionParmInfo = new SessionParamInfo();
        SharedPreferences sp = context.getSharedPreferences(MaCommonUtil.SAVE_COMMON_DATA_PREFRENCE,
                Context.MODE_PRIVATE);
        sessionParmInfo.curSession = sp.getLong(MaCommonUtil.COMMON_DATA_SESSION_PREFRENCE, 0);
        sessionParmInfo.firstSessionTime = sp.getLong(MaCommonUtil.COMMON_DATA_FIRST_SESSION_TIME_PREFRENCE, 0);
        sessionParmInfo.lastSessionTime = sp.getLong(MaCommonUtil.COMMON_DATA_LAST_SESSION_TIME_PREFRENCE, 0);
        sessionParmInfo.curSessionTime = sp.getLong(MaCommonUtil.COMMON_DATA_CUR_SESSION_TIME_PREFRENCE, 0);
        return sessionParmInfo;
    }

    /**
     * Starts a new session: the stored counter goes up by one and the previous current time moves
     * into the last-session slot. Example: stored counter 4 with current time T gives curSession
     * 5, lastSessionTime T and a fresh curSessionTime. A null context gives null and writes
     * nothing.
     */
    public static SessionParamInfo incSessionInfo(Context context)
    {
        if (context == null)
        {
            return null;
        }
        SessionParamInfo sessionParamInfo = new SessionParamInfo();
        //保存session和首尾次session的时间
        SharedPreferences sp = context.getSharedPreferences(MaCommonUtil.SAVE_COMMON_DATA_PREFRENCE,
                Context.MODE_PRIVATE);
        sessionParamInfo.curSessionTime = System.currentTimeMillis();
        long tmpCursession = sp.getLong(MaCommonUtil.COMMON_DATA_SESSION_PREFRENCE, 0);
        // A stored counter of 0 means no session has been recorded yet, so first, last and current
        // times are all set to now.
        if (tmpCursession == 0)
        {
            sessionParamInfo.firstSessionTime = System.currentTimeMillis();
            sessionParamInfo.lastSessionTime = System.currentTimeMillis();
            sp.edit().putLong(MaCommonUtil.COMMON_DATA_FIRST_SESSION_TIME_PREFRENCE, sessionParamInfo.firstSessionTime)
                    .commit();
            sp.edit().putLong(MaCommonUtil.COMMON_DATA_LAST_SESSION_TIME_PREFRENCE, sessionParamInfo.lastSessionTime)
                    .commit();
            sp.edit()
                    .putLong(MaCommonUtil.COMMON_DATA_CUR_SESSION_TIME_PREFRENCE, sessionParamInfo.curSessionTime)
                    .commit();
        }
        else
        {
            // The previous session's current time becomes the last-session time; if it was never
            // stored, now is used instead.
            sessionParamInfo.lastSessionTime = sp.getLong(MaCommonUtil.COMMON_DATA_CUR_SESSION_TIME_PREFRENCE,
                    System.currentTimeMillis());
            sp.edit().putLong(MaCommonUtil.COMMON_DATA_LAST_SESSION_TIME_PREFRENCE, sessionParamInfo.lastSessionTime)
                    .commit();
        }
        // Re-reads the counter; nothing has written it since tmpCursession was read, so this
        // equals tmpCursession + 1.
        sessionParamInfo.curSession = sp.getLong(MaCommonUtil.COMMON_DATA_SESSION_PREFRENCE, 0) + 1;
        MaCommonUtilLog("MaCommonUtil", "sessionParamInfo.curSession  =" + sessionParamInfo.curSession);
        // Stamped again after the branch, so the stored current time is at least the value set at
        // the top of the method.
        sessionParamInfo.curSessionTime = System.currentTimeMillis();
        // Counter and current time are saved in two separate commits, each written before it
        // returns.
        sp.edit().putLong(MaCommonUtil.COMMON_DATA_SESSION_PREFRENCE, sessionParamInfo.curSession).commit();
        sp.edit()
                .putLong(MaCommonUtil.COMMON_DATA_CUR_SESSION_TIME_PREFRENCE, sessionParamInfo.curSessionTime).commit();
        return sessionParamInfo;
    }

    /**
     * Saves only the four utm fields in one commit; mAds and mAdk are written separately by
     * adsInfoSave.
     */
    public static void mPageParamSave(Context context, MparmInfo smparam)
    {
        SharedPreferences sp = context.getSharedPreferences(MaCommonUtil.SAVE_COMMON_DATA_PREFRENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MaCommonUtil.COMMON_DATA_M_UTMSOURCE, smparam.mUtmSource);
        editor.putString(MaCommonUtil.COMMON_DATA_M_UTMCAMPAIN, smparam.mUtmCampain);
        editor.putString(MaCommonUtil.COMMON_DATA_M_UTMMEDIUM, smparam.mUtmMedium);
        editor.putString(MaCommonUtil.COMMON_DATA_M_UTMTERM, smparam.mUtmTerm);
        editor.commit();
    }

    /**
     * Reads back the four utm fields and both ad fields from the same file, each defaulting to ""
     * when its key is absent.
     */
    public static MparmInfo getMpageParam(Context context)
    {
        MparmInfo mparam = new MparmInfo();
        SharedPreferences sp = context.getSharedPreferences(MaCommonUtil.SAVE_COMMON_DATA_PREFRENCE,
                Context.MODE_PRIVATE);
        mparam.mUtmSource = sp.getString(MaCommonUtil.COMMON_DATA_M_UTMSOURCE, "");
        mparam.mUtmCampain = sp.getString(MaCommonUtil.COMMON_DATA_M_UTMCAMPAIN, "");
        mparam.mUtmMedium = sp.getString(MaCommonUtil.COMMON_DATA_M_UTMMEDIUM, "");
        mparam.mUtmTerm = sp.getString(MaCommonUtil.COMMON_DATA_M_UTMTERM, "");
        mparam.mAdk = sp.getString(MaCommonUtil.COMMON_DATA_M_ADK, "");
        mparam.mAds = sp.getString(MaCommonUtil.COMMON_DATA_M_ADS, "");
        return mparam;
    }

    /**
     * Writes only mAds and mAdk, the two keys getMpageParam also reads, leaving the utm entries
     * untouched.
     */
    public static void adsInfoSave(Context context, MparmInfo smparam)
    {
        SharedPreferences sp = context.getSharedPreferences(MaCommonUtil.SAVE_COMMON_DATA_PREFRENCE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MaCommonUtil.COMMON_DATA_M_ADS, smparam.mAds);
        editor.putString(MaCommonUtil.COMMON_DATA_M_ADK, smparam.mAdk);
        editor.commit();
    }

    /**
     * LOGSWITCH is static, so this turns MaCommonUtilLog output on or off for every caller at
     * once.
     */
    public static void setIsDebugMode(boolean loswitch)
    {
        LOGSWITCH = loswitch;
    }

}
