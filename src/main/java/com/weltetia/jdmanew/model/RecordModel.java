package com.weltetia.jdmanew.model;

import android.content.Context;

import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.common.utils.MparmInfo;
import com.weltetia.jdmanew.common.utils.SessionParamInfo;
import com.weltetia.jdmanew.record.JDMaCore;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored event: its row id in the database and the JSON text that is uploaded in the "data"
 * array of a report.
 */
public class RecordModel {
    private static final String LOG_TAG = RecordModel.class.getSimpleName();

    private String id = "";
    private String recordJsonData = "";

    public RecordModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecordJsonData() {
        return recordJsonData;
    }

    /**
     * Sets the JSON text as read back from the database.
     */
    public void setRecordJsonData(String recordJsonData) {
        this.recordJsonData = recordJsonData;
    }

    /**
     * Builds the record's JSON from the event. A null report info marks an exception record
     * (type 0): it holds the event time and the map. Otherwise it is a statistic record (type 1):
     * the event kind ("typ": pv, cl, property, order or show), time, sequence, session, the M-page
     * and utm values kept by JDMaUtils and the report info fields, then the map. The core adds the
     * encrypted user ("accountId" or "uid") and "net_type" to a copy of the map; map entries win
     * over fields of the same name. On failure the JSON stays empty, so the caller drops the record.
     */
    public void setRecordJsonData(Context context, MaReportCommonInfo reportInfo,
            HashMap<String, String> map, JDMaCore core) {
        HashMap<String, String> eventMap = map == null ? new HashMap<String, String>()
                : new HashMap<String, String>(map);
        recordJsonData = "";
        try {
            JSONObject json = new JSONObject();
            json.put("ctm", JDMaUtils.getCurrentMicrosecond());
            if (reportInfo == null) {
                if (core != null) {
                    core.addCommonInfo(eventMap, null, JDMaCore.RECORD_TYPE_EX);
                }
            } else {
                putStatisticFields(context, json, reportInfo);
                if (core != null) {
                    core.addCommonInfo(eventMap, reportInfo.pin, JDMaCore.RECORD_TYPE_STATIS);
                }
            }
            for (Map.Entry<String, String> entry : eventMap.entrySet()) {
                if (entry.getKey() != null) {
                    json.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            recordJsonData = json.toString();
        } catch (Exception e) {
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "setRecordJsonData failed: " + e);
            recordJsonData = "";
        }
    }

    private static void putStatisticFields(Context context, JSONObject json, MaReportCommonInfo info)
            throws JSONException {
        json.put("typ", logTypeName(info.bussinessType));
        json.put("seq", JDMaUtils.getCurSeq());
        SessionParamInfo session = JDMaUtils.getCurSession(context);
        if (session != null) {
            json.put("session", valueOf(session.curSession));
            json.put("fst", valueOf(session.firstSessionTime));
            json.put("pst", valueOf(session.lastSessionTime));
            json.put("vst", valueOf(session.curSessionTime));
        }
        json.put(MaCommonUtil.M_TO_APP_PRE_SESSION_PRMAN_KEY, valueOf(JDMaUtils.getSMSession()));
        json.put(MaCommonUtil.M_TO_APP_PRE_SEQ_PRMAN_KEY, valueOf(JDMaUtils.getSMSeq()));
        json.put(MaCommonUtil.M_TO_APP_RESAVER_EXT, valueOf(JDMaUtils.getReserveData()));
        MparmInfo mparam = JDMaUtils.getMparam(context);
        if (mparam != null) {
            json.put(MaCommonUtil.M_TO_APP_UTM_SOURCE_PRMAN_KEY, valueOf(mparam.mUtmSource));
            json.put(MaCommonUtil.M_TO_APP_UTM_CAMPAIN_PRMAN_KEY, valueOf(mparam.mUtmCampain));
            json.put(MaCommonUtil.M_TO_APP_UTM_MEDIUM_PRMAN_KEY, valueOf(mparam.mUtmMedium));
            json.put(MaCommonUtil.M_TO_APP_UTM_TERM_PRMAN_KEY, valueOf(mparam.mUtmTerm));
            json.put(MaCommonUtil.M_TO_APP_ADK_KEY, valueOf(mparam.mAdk));
            json.put(MaCommonUtil.M_TO_APP_ADS_KEY, valueOf(mparam.mAds));
        }
        // The raw pin is not stored; the core adds its encrypted form as "uid".
        json.put("curPage", valueOf(info.curPage));
        json.put("lastPage", valueOf(info.lastPage));
        json.put("loadTime", valueOf(info.loadTime));
        json.put("lon", valueOf(info.lon));
        json.put("lat", valueOf(info.lat));
        json.put("uidCat", valueOf(info.uidCat));
        json.put("interfParam", valueOf(info.interfParam));
        json.put("referParam", valueOf(info.referParam));
        json.put("skuId", valueOf(info.skuId));
        json.put("ordId", valueOf(info.ordId));
        json.put("shopId", valueOf(info.shopId));
        json.put("clickId", valueOf(info.clickId));
        json.put("clickParam", valueOf(info.clickParam));
        json.put("targetPage", valueOf(info.targetPage));
    }

    private static String logTypeName(JDMaUtils.LogType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
        case LOGPV:
            return MaCommonUtil.PVTYPE;
        case LOGCLICK:
            return MaCommonUtil.CLICKTYPE;
        case LOGPROPERTY:
            return MaCommonUtil.PROPERTYTYPE;
        case LOGORDER:
            return MaCommonUtil.ORDERTYPE;
        case LOGSHOW:
            return MaCommonUtil.SHOWTYPE;
        default:
            return "";
        }
    }

    private static String valueOf(Object value) {
        return value == null ? "" : value.toString();
    }
}
