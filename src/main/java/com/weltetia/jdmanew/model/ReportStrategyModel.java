/*
 * Holds the reporting rules for one record stream: a send interval and a batch size for each
 * network type (wifi, 4g, 3g, 2g). The values come either from built-in defaults in MaCommonUtil
 * or from a JSON strategy string. The constructor sends an empty string to resetStrategyModel and
 * any other string to parse. parse keeps each well-formed input in defaultStrtegy, and a later
 * resetStrategyModel replays it. Callers then query the rules by network type and read the
 * needUpload flag, lCycle and strVersion, which parsing sets.
 */
package com.weltetia.jdmanew.model;

import android.text.TextUtils;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportStrategyModel
{
    /**
     * Used as the fallback when "cyc" is empty, and set back to 30 by the built-in reset.
     */
    private Long lCycle  = 30L;
    /**
     * Keeps "1.0" only until a reset or a parse. The built-in reset writes "0.0", and parse copies
     * "v", which optString returns as "" when it is absent.
     */
    private String strVersion = "1.0";
    /**
     * Set to true by resetStrategyModel or a ret 1 strategy, and to false by a ret 0 strategy.
     */
    private boolean needUpload;
    /**
     * Holds the last JSON text accepted with ret 0 or 1. Only the built-in reset clears it.
     */
    public String reportStrategyStr = "";
    /**
     * Maps each network type to its send interval.
     */
    private HashMap<String, Long>  perSecondMap;
    /**
     * Maps each network type to its batch size, which isCountOverload compares against.
     */
    private HashMap<String, Long>  perCountMap;
    /**
     * Fallback interval for types missing from perSecondMap. A ret 1 parse only ever raises it.
     */
    public long mDefaultInterval = 0L;
    /**
     * Fallback batch size for unknown types. Each ret 1 parse restarts it from the wifi size and
     * then lowers it.
     */
    public long mDefaultReportSize = 0L;

    public static final String EX_HTTP_GETRULE_URL = "http://stats.example/exception_monitor/getRule";
	public static final String ST_HTTP_URL        = "http://stats.example/stat/access";

	public static final String REPORT_TYPE        = "bp.report";
	public static final String SEARCH_TYPE        = "bp.search";

	public static final String NETWORK_TYPE_2G     = "2g";
	public static final String NETWORK_TYPE_3G     = "3g";
	public static final String NETWORK_TYPE_4G     = "4g";
	public static final String NETWORK_TYPE_WIFI   = "wifi";
	public static final int DEFAULT_INTERVAL      = 30;

	/**
	 * Index 0 is the exception rule endpoint and index 1 the stat access endpoint.
	 */
	public static final String[] GETRULE_URL = new String[] {
	        EX_HTTP_GETRULE_URL,ST_HTTP_URL
	};
	/**
	 * Text that resetStrategyModel replays. It is set by the constructor and by every parse of
	 * well-formed JSON, whatever its ret.
	 */
	private String defaultStrtegy = "";
    public ReportStrategyModel(String stategyInfo)
    {
        this.perSecondMap = new HashMap<String, Long>();
        this.perCountMap = new HashMap<String, Long>();

        defaultStrtegy = stategyInfo;

        // Only the exact empty string takes the reset path. A null goes to parse, which returns at
        // once, so both maps stay empty and the getters return 0.
        if("".equals(stategyInfo))
        {
            resetStrategyModel();
        }
        else
        {
            parse(stategyInfo);
        }
    }
    /*
     * 重新设置一个默认模型 */
    public void resetStrategyModel()
    {
    	// Clearing comes first, so replaying a ret 0 strategy, which never fills the maps, leaves
    	// them empty. Lookups then fall back to the two default fields.
    	perSecondMap.clear();
        perCountMap.clear();

        if(TextUtils.isEmpty(defaultStrtegy))
        {
            perSecondMap.put(NETWORK_TYPE_WIFI, MaCommonUtil.DEFULT_WIFI_INTER);
            perSecondMap.put(NETWORK_TYPE_4G,  MaCommonUtil.DEFULT_UNWIFI_INTER);
            perSecondMap.put(NETWORK_TYPE_3G,   MaCommonUtil.DEFULT_UNWIFI_INTER);
            perSecondMap.put(NETWORK_TYPE_2G,  MaCommonUtil.DEFULT_UNWIFI_INTER);

            perCountMap.put(NETWORK_TYPE_WIFI, MaCommonUtil.DEFULT_WIFI_REPORT_SIZE);
            perCountMap.put(NETWORK_TYPE_4G,   MaCommonUtil.DEFULT_UNWIFIREPORT_SIZE);
            perCountMap.put(NETWORK_TYPE_3G,   MaCommonUtil.DEFULT_UNWIFIREPORT_SIZE);
            perCountMap.put(NETWORK_TYPE_2G,  MaCommonUtil.DEFULT_UNWIFIREPORT_SIZE);
            mDefaultInterval = MaCommonUtil.DEFULT_UNWIFI_INTER;
            mDefaultReportSize = MaCommonUtil.DEFULT_UNWIFIREPORT_SIZE;
            lCycle = 30L;
            strVersion = "0.0";
            reportStrategyStr = "";
        }
        else
        {
            parse(defaultStrtegy);
        }

        // Runs after parse, so it overrides the false that a ret 0 replay sets.
        setNeedUpdate(true);
    }
    /*
     *  判断当前网络状态下是否需要过多报送 */
    public boolean isCountOverload(String type, long num)
    {
    	// A missing type or a zero threshold never counts as overloaded. With a wifi size of 20,
    	// num 19 gives false and 20 gives true.
    	return perCountMap.containsKey(type) && 0 != perCountMap.get(type) && num >= perCountMap.get(type);
    }
    /*
     *  获取当前
     * -  网络下的 每n条数据要发送至后台 */
    public long getPerCountByConditionType(String type)
    {
    	// Types outside the four keys, or any type while the map is empty, get mDefaultReportSize.
    	if(perCountMap.containsKey(type))
    	{
    		return perCountMap.get(type);
    	}
    	return mDefaultReportSize;
    }
    /*
     *  获取当前
     * -  网络下的 每n秒要发送数据至后台 */
    public long getPerSecondByConditionType(String type)
    {
    	// Unknown types, or any type while the map is empty, get mDefaultInterval.
    	if(perSecondMap.containsKey(type))
    	{
    		return perSecondMap.get(type);
    	}
    	return mDefaultInterval;
    }
    /*
     * 解析json 报送策略 */
    public synchronized boolean parse(String strInfo)
    {
        // Empty input reports success and changes nothing, not even defaultStrtegy.
        if(TextUtils.isEmpty(strInfo))
        {
            return true;
        }

        JSONObject jsonObj;
        try
        {
            jsonObj = new JSONObject(strInfo);
        } catch (JSONException e)
        {
            e.printStackTrace();
            // Malformed JSON fails and leaves every field as it was.
            return false;
        }

        // only ret 0 or 1 counts as a successful parse
        boolean parsed = false;
        // optInt gives 0 when "ret" is missing or not numeric. Such an object takes this branch,
        // which updates the version, cycle and text but not the maps.
        if(jsonObj.optInt("ret") == 0)
        {
            reportStrategyStr = strInfo;
            strVersion = jsonObj.optString("v");
            // An empty "cyc" is passed as "0", with the current lCycle as the alternative value.
            lCycle = MaCommonUtil.parseLongPositive(("".equals(jsonObj.optString("cyc")))?"0":jsonObj.optString("cyc"), lCycle);
            this.setNeedUpdate(false);
            parsed = true;
        }
        else if(jsonObj.optInt("ret") == 1)
        {
            this.setNeedUpdate(true);
            Long tmpInter;

            if(perSecondMap == null)
            {
                perSecondMap = new HashMap<String, Long>();
            }

            // Each interval is read the same way: an absent field becomes "0", and the alternative
            // is the value already stored for that type, or else the built-in default.
            tmpInter = MaCommonUtil.parseLongPositive(("".equals(jsonObj.optString("wifiInt")))?"0":jsonObj.optString("wifiInt"), storedOrDefault(perSecondMap, NETWORK_TYPE_WIFI, MaCommonUtil.DEFULT_WIFI_INTER));
            perSecondMap.put(NETWORK_TYPE_WIFI, tmpInter);
            // Suppose the previous value is 0 and the four intervals parse to 10, 60, 60 and 120.
            // mDefaultInterval then ends at 120, the largest.
            if(mDefaultInterval < tmpInter)
            {
                mDefaultInterval = tmpInter;
            }
            tmpInter = MaCommonUtil.parseLongPositive(("".equals(jsonObj.optString("g3Int")))?"0":jsonObj.optString("g3Int"), storedOrDefault(perSecondMap, NETWORK_TYPE_3G, MaCommonUtil.DEFULT_UNWIFI_INTER));
            // Keeps the 3G result as text, so an absent "g4Int" makes 4G copy the 3G interval.
            String strG4Int = tmpInter+"";
            perSecondMap.put(NETWORK_TYPE_3G, tmpInter );
            if(mDefaultInterval < tmpInter)
            {
                mDefaultInterval = tmpInter;
            }
            tmpInter = MaCommonUtil.parseLongPositive(("".equals(jsonObj.optString("g4Int")))?strG4Int:jsonObj.optString("g4Int"), storedOrDefault(perSecondMap, NETWORK_TYPE_4G, MaCommonUtil.DEFULT_UNWIFI_INTER));
            perSecondMap.put(NETWORK_TYPE_4G, tmpInter );
            if(mDefaultInterval < tmpInter)
            {
                mDefaultInterval = tmpInter;
            }
            tmpInter = MaCommonUtil.parseLongPositive(("".equals(jsonObj.optString("g2Int")))?"0":jsonObj.optString("g2Int"), storedOrDefault(perSecondMap, NETWORK_TYPE_2G, MaCommonUtil.DEFULT_UNWIFI_INTER));
            perSecondMap.put(NETWORK_TYPE_2G, tmpInter );
            if(mDefaultInterval < tmpInter)
            {
                mDefaultInterval = tmpInter;
            }

            if(perCountMap == null)
            {
                perCountMap = new HashMap<String, Long>();
            }
            Long tmpInterCount = MaCommonUtil.parseLongPositive(("".equals(jsonObj.optString("wifiSz")))?"0":jsonObj.optString("wifiSz"), storedOrDefault(perCountMap, NETWORK_TYPE_WIFI, MaCommonUtil.DEFULT_WIFI_REPORT_SIZE));
            perCountMap.put(NETWORK_TYPE_WIFI, tmpInterCount );
            // Only lowered after this point, so it ends as the smallest of the four sizes.
            mDefaultReportSize = tmpInterCount;
            // Holds the raw "g3Sz" text, used when "g4Sz" is absent. If wifiSz, g3Sz and g2Sz
            // parse to 50, 20 and 10 with no g4Sz, 4G gets 20 and mDefaultReportSize ends at 10.
            String strG4Sz = ("".equals(jsonObj.optString("g3Sz")))?"0":jsonObj.optString("g3Sz");
            tmpInterCount = MaCommonUtil.parseLongPositive(("".equals(jsonObj.optString("g4Sz")))?strG4Sz:jsonObj.optString("g4Sz"), storedOrDefault(perCountMap, NETWORK_TYPE_4G, MaCommonUtil.DEFULT_UNWIFIREPORT_SIZE));
            perCountMap.put(NETWORK_TYPE_4G, tmpInterCount );
            if(mDefaultReportSize > tmpInterCount)
            {
                mDefaultReportSize = tmpInterCount;
            }
            tmpInterCount = MaCommonUtil.parseLongPositive(("".equals(jsonObj.optString("g3Sz")))?"0":jsonObj.optString("g3Sz"), storedOrDefault(perCountMap, NETWORK_TYPE_3G, MaCommonUtil.DEFULT_UNWIFIREPORT_SIZE));
            perCountMap.put(NETWORK_TYPE_3G, tmpInterCount );
            if(mDefaultReportSize > tmpInterCount)
            {
                mDefaultReportSize = tmpInterCount;
            }
            tmpInterCount = MaCommonUtil.parseLongPositive(("".equals(jsonObj.optString("g2Sz")))?"0":jsonObj.optString("g2Sz"), storedOrDefault(perCountMap, NETWORK_TYPE_2G, MaCommonUtil.DEFULT_UNWIFIREPORT_SIZE));
            perCountMap.put(NETWORK_TYPE_2G, tmpInterCount );
            if(mDefaultReportSize > tmpInterCount)
            {
                mDefaultReportSize = tmpInterCount;
            }

            // Same bookkeeping as the ret 0 branch, but needUpload stays true.
            reportStrategyStr = strInfo;
            strVersion = jsonObj.optString("v");
            lCycle = MaCommonUtil.parseLongPositive(("".equals(jsonObj.optString("cyc")))?"0":jsonObj.optString("cyc"), lCycle);
            parsed = true;
        }
        // Reached by any well-formed object, so a ret other than 0 or 1 still becomes the replay
        // text even though false is returned.
        defaultStrtegy = strInfo;
        return parsed;
    }
    /*
     * 取已存的值，没有时取内置默认值 */
    private static Long storedOrDefault(HashMap<String, Long> map, String key, long def)
    {
        // A key mapped to null also yields def.
        Long value = map.get(key);
        return value != null ? value : def;
    }
    /*
     * 是要要上传当前策略 */
    public boolean isNeedUpdate()
    {
        return needUpload;
    }
    /*
     * 重置是否向后台更新最新策略 */
    public void setNeedUpdate(boolean flag)
    {
        this.needUpload = flag;
    }
    /*
     * 获取get请求报送时间间隔 */
    public Long getlCycle()
    {
        return lCycle;
    }
    /*
     * 设置当前的get请求时间间隔 */
    public void setlCycle(Long lCycle)
    {
        // The next parse that reads "cyc" overwrites this value.
        this.lCycle = lCycle;
    }
    /*
     * 获取当前的版本号 */
    public String getStrVersion()
    {
        return strVersion;
    }
    /*
     * 设置当前的版本号 */
    public void setStrVersion(String strVersion)
    {
        // The next parse of a well-formed strategy or the built-in reset overwrites this value.
        this.strVersion = strVersion;
    }
}
