/*
 * Declares the record core's contract: setup and teardown, adding and queueing records, counting
 * them in memory and in the database, and holding a report strategy for each record type. Every
 * per-type method takes one of the RECORD_TYPE values, which pair strategies, counters and queues.
 */
package com.weltetia.jdmanew.record;

import android.content.Context;

import com.weltetia.jdmanew.model.RecordModel;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.HashMap;
import java.util.Vector;

public interface JDMaCore {
    public static final int RECORD_TYPE_EX = 0;
    public static final int RECORD_TYPE_STATIS = 1;
    /**
     * Equals the number of record types, since the two types above are 0 and 1.
     */
    public static final int RECORD_TYPE_MAX = 2;

    public void init(Context context);

    public void destroy();

    public void checkAllDataInDB();

    public void checkDataInDBByType(int type);

    public void addCommonInfo(HashMap<String, String> infoMap, String strCrash, int type);

    public void getDataCountByType(int type);

    /*
     * 判断当前报送队列时间或大小是否超过设置的阈值 */
    public void judgeLimitAndSendMessage(int type);

    /* 因为网络原因禁止上报 */
    public void closeUnWifiReport();

    public void openUnWifiReport();

    public void reqRecord(MaReportCommonInfo maCommonInfo, HashMap<String, String> infoMap, int type);

    public void setCurrDebugMode(boolean isDebug);

    public long getRecordNumByType(int type);

    public long incrementRecordNum(int type);

    public long updateRecordNumFromDB(int type);

    public String getPreStrategy(int type);

    public ReportStrategyModel updateReportStrategy(String reportStrategyStr, int type);

    public void setPreStrategy(int type, String strategy);

    public Vector<RecordModel> getVecByType(int type);

    public ReportStrategyModel getStrategyByType(int type);

    public ReportStrategyModel getStratege(int type);
}
