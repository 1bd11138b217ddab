/*
 * Collects analytics records for two business types, 0 stored in the "exception" table and 1 in
 * the "statistic" table, and triggers their upload through a bound JDMAService. reqRecord builds a
 * RecordModel and pushes it onto a per-type in-memory Vector, then wakes a RecordDemons thread
 * that drains each Vector into the database. After each insert, judgeLimitAndSendMessage compares
 * the cached row count with the type's ReportStrategyModel and posts a delayed Handler message.
 * The Handler then asks the service to run the upload for that type. Strategy strings persist in
 * the "maSdksetting" preferences under "sdkstrategy" plus the type. destroy unregisters, unbinds,
 * stops the service and drops the database instance five seconds later.
 */
package com.weltetia.jdmanew.record;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import com.weltetia.jdmanew.IJDMAService;
import com.weltetia.jdmanew.broadcast.ReportFinishBroadCastReceiver;
import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.common.utils.NetUtils;
import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.model.CommonInfoModel;
import com.weltetia.jdmanew.model.RecordModel;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;
import com.weltetia.jdmanew.service.JDMAService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * JDMaDbImpl is the core implementations for JD data collection
 * <dic> It takes care of interaction with DB, sending alarms for reporting,
 * managing data types, managing threads for enqueueing and dequeuing of data
 * 
 * @Note It passes some common information to JDMAService
 */
public class JDMaDbImpl implements JDMaCore {

    /**
     * Handler message code that releases the DBCore instance; codes 0 and 1 are the business types
     * themselves, so this value must stay outside that range.
     */
    public static final int MSG_GONE = 1001;
    private final String LOG_TAG = JDMaDbImpl.class.getName();
    // Used for storing the sum of different types of records in the db
    private long mRecordNumList[] = { 0, 0 };
    /**
     * One lock per business type, created in the constructor; it guards both reloading and
     * incrementing the matching mRecordNumList entry.
     */
    private final Object mRecordNumlocks[];
    /**
     * Guards registerBroadCast and unRegisterBroadCast so the receiver is registered at most once
     * and only unregistered while registered.
     */
    private boolean isRegisterBroadCast = false;
    
    
    /**
     * mLastSendBroadCastTimeList is used for storing the last system time a
     * report was triggered for each business type
     */
    public long mLastSendBroadCastTimeList[] = { 0, 0 };

    // Instance of IJDMAService used for service communication
    private IJDMAService ijdmaService = null;
    /**
     * Created lazily by setServiceConnectionInstance and set back to null after a successful
     * unbind in destroy.
     */
    private JDMAServiceConnection conn = null;
    
    /**
     * Kept so that onServiceConnected can push the mode chosen before the service was bound.
     */
    private boolean mCurrDebugMode = false;
    public static String mProjID;

    /**
     * Singleton returned by getInstance; the constructor is still public, so other instances can
     * exist beside it.
     */
    private static JDMaDbImpl mInstance;

    private RecordDemons mRecordDemons;
    private DBCore mDBManager;
    private Context mContext;
    private Thread mRecordThread;
    ReportFinishBroadCastReceiver reportFinishBroadCastReceiver;

    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that builds this
     * object. Messages 0 and 1 start an upload for that business type; MSG_GONE releases the
     * database.
     */
    private Handler mDelayGoneHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {

            case 0:
            case 1:
                // If the service is not among the running services, a bind is started. The loop
                // stops only when bindService reports no common info, and then the send time is
                // left unchanged.
                if (!isServiceRunning(mContext,
                        "com.weltetia.jdmanew.service.JDMAService")) {
                    
                    MaCommonUtil
                            .MaCommonUtilLog(LOG_TAG, "service not start");
                    boolean bindFailure = bindService();
                    if(!bindFailure){
                        break;
                    }
                }
                try {
                    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "invoke Thread[bussinesstype:"+message.what+"]");
                    // ijdmaService is assigned only in onServiceConnected, which arrives after an
                    // asynchronous bind; any exception from this call is caught and printed, and
                    // the timestamp below is still updated.
                    ijdmaService.invokeThread(message.what);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Records when the upload for this type was triggered. judgeLimitAndSendMessage
                // uses it to space triggers at least 10 seconds apart.
                synchronized (mLastSendBroadCastTimeList) {
                    mLastSendBroadCastTimeList[message.what] = System
                            .currentTimeMillis();
                }

                break;
            case 1001:
                MaCommonUtil.MaCommonUtilLog(LOG_TAG,
                        "DBCore.destoryInstance");
                // Posted 5000 ms after destroy, so the database outlives the final queue clearing
                // and the stopping of the service.
                DBCore.destoryInstance();
                break;
            }
        }
    };

    /**
     * One parsed strategy per business type, filled by the constructor or lazily by reqRecord and
     * updateReportStrategy, and cleared by destroy.
     */
    private SparseArray<ReportStrategyModel> mStrategyList;
    /**
     * Per-type queues shared with RecordDemons: reqRecord inserts at index 0 and the thread takes
     * the last element, so records reach the database oldest first.
     */
    public SparseArray<Vector<RecordModel>> recordCacheVec;
    /**
     * Maximum queued records per type. When a queue is full, reqRecord drops the new record but
     * still wakes the writer thread.
     */
    private int CACHE_LIST_SIZE = 256;
    /**
     * Raw strategy strings keyed by business type, mirroring the preference values so that they
     * can be sent to the service and compared without reading preferences again.
     */
    private SparseArray<String> mArrayPreStrategy;
    private SharedPreferences sharedPreferences;
    private MaInitCommonInfo cMaInitCommonInfo;

    private synchronized void setServiceConnectionInstance() {
        if (conn == null) {
            conn = new JDMAServiceConnection();
        }
    }

    /**
     * Registers ReportFinishBroadCastReceiver for the "android.intent.action.triggerapp" action,
     * passing this object so the receiver can call back into it.
     */
    private synchronized void registerBroadCast() {

        if (!isRegisterBroadCast) {

            reportFinishBroadCastReceiver = new ReportFinishBroadCastReceiver(
                    this, mContext);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.triggerapp");
            mContext.registerReceiver(reportFinishBroadCastReceiver,
                    intentFilter);
            isRegisterBroadCast = true;
        }
    }

    private synchronized void unRegisterBroadCast() {
        if (isRegisterBroadCast) {

            mContext.unregisterReceiver(reportFinishBroadCastReceiver);
            isRegisterBroadCast = false;
        }
    }

    /**
     * Sends the common info and the current strategy strings to JDMAService as extras and starts
     * an auto-create bind. It returns false only when no common info exists and nothing is bound;
     * otherwise it returns true without waiting for the connection.
     */
    private synchronized boolean bindService() {
        boolean bindFailure = true;
        
        if (cMaInitCommonInfo == null) {
            bindFailure = false;
            return bindFailure;
        }

        Vector<String> vePreStrategy = new Vector<String>();

        // Copies the SparseArray values by index position into a Serializable Vector, because the
        // Bundle cannot carry a SparseArray of strings directly.
        for (int i = 0; i < mArrayPreStrategy.size(); i++) {
            vePreStrategy.insertElementAt(mArrayPreStrategy.get(i), i);
        }
        Intent intentService = new Intent(mContext, JDMAService.class);
        Bundle bundle = new Bundle();

        bundle.putParcelable("commoninfo", cMaInitCommonInfo);
        bundle.putSerializable("prestrategy", vePreStrategy);
        intentService.putExtras(bundle);
        setServiceConnectionInstance();
        mContext.bindService(intentService, conn,
                Context.BIND_AUTO_CREATE);

        return bindFailure;
    }

    public static synchronized JDMaDbImpl getInstance(Context context,
            MaInitCommonInfo initcommonInfo) {
        if (mInstance == null) {
            mInstance = new JDMaDbImpl(context, initcommonInfo);
        }

        return mInstance;
    }

    /**
     * Sets up the context, database and count locks, then loads each type's strategy from
     * preferences, creates an empty queue and refreshes the row count from the database. After
     * that it registers the receiver and binds the service.
     */
    public JDMaDbImpl(Context context, MaInitCommonInfo initcommonInfo) {
        SparseArray<String> sa = new SparseArray<String>();
        for (int i = 1; i >= 0; i--) {
            sa.put(i, "i:" + (i + 1) + " loc:" + i);
        }
        
        // This loop overwrites keys 1 and 0 from the first loop, so the log below prints "i:0
        // loc:0" and "i:1 loc:1"; sa is used for logging only.
        for (int i = 1; i >= 0; i--) {
            sa.put(i, "i:" + (i) + " loc:" + i);
        }
        for (int i = 0; i < sa.size(); i++) {
            MaCommonUtil.MaCommonUtilLog(LOG_TAG,
                    "testSparseArray i:"+i+" value:"+sa.get(i));
        }
        mContext = context.getApplicationContext();

        mDBManager = DBCore.getInstance(context);
        mRecordNumlocks = new Object[2];
        for (int i = 0; i < 2; i++) {
            mRecordNumlocks[i] = new Object();
        }
        // With null common info, the strategy, queue and preference fields stay null, and no
        // receiver is registered and no service is bound.
        if (initcommonInfo == null) {
            return;
        }
        cMaInitCommonInfo = initcommonInfo;

        recordCacheVec = new SparseArray<Vector<RecordModel>>();

        mStrategyList = new SparseArray<ReportStrategyModel>();

        mArrayPreStrategy = new SparseArray<String>();
        sharedPreferences = mContext.getSharedPreferences("maSdksetting",
                Context.MODE_PRIVATE);

        // 读取preference中存的策略信息
        for (int i = 0; i < 2; i++) {
            String strategyInfo = sharedPreferences.getString("sdkstrategy"
                    + i, "");
            mArrayPreStrategy.put(i, strategyInfo);
            ReportStrategyModel strategy = new ReportStrategyModel(
                    strategyInfo);
            Vector<RecordModel> vectorRecordModel = new Vector<RecordModel>();
            recordCacheVec.put(i, vectorRecordModel);
            mStrategyList.put(i, strategy);
            updateRecordNumFromDB(i);
            // Starting the clock at construction means the first report for each type is delayed
            // until 10 seconds after startup.
            mLastSendBroadCastTimeList[i] = System.currentTimeMillis();
        }
        registerBroadCast();
        MaCommonUtil
                .MaCommonUtilLog(LOG_TAG,
                        "RegisterReceiver android.intent.action.triggerapp");

        bindService();

    }

    /**
     * Initializes the record demon thread
     * 
     */
    public void init(Context context) {
        MaCommonUtil.MaCommonUtilLog(LOG_TAG, "init" + ",pid="
                + android.os.Process.myPid());
        // Starts the writer thread only once; reqRecord starts it too if it is still missing.
        if (mRecordDemons == null) {
            mRecordDemons = new RecordDemons(mDBManager, this, mContext);
            mRecordThread = new Thread(mRecordDemons);
            mRecordThread.start();
        }
    }

    /**
     * Shutdown order: stop receiving triggers, cancel pending upload messages, and set the
     * writer's stop flag before notify wakes it from wait(). Clearing the queues also makes
     * getVecByType return null, which stops the writer loop as well.
     */
    public void destroy() {
        MaCommonUtil.MaCommonUtilLog(LOG_TAG, "destroy");
        unRegisterBroadCast();
        mDelayGoneHandler.removeMessages(1, null);
        mDelayGoneHandler.removeMessages(0, null);
        if (mRecordDemons != null) {
            mRecordDemons.stopThread();
            synchronized (mRecordDemons) {
                try {
                    mRecordDemons.notify();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (recordCacheVec != null) {
            recordCacheVec.clear();
        }
        if (mStrategyList != null) {
            mStrategyList.clear();
        }
        mRecordDemons = null;
        // conn is reset only if unbinding succeeds; an exception leaves it set and is printed.
        if (conn != null) {
            try {
                mContext.unbindService(conn);
                conn = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "conn is null");
        }
        try {
            Intent intentService = new Intent(mContext, JDMAService.class);
            mContext.stopService(intentService);
            ijdmaService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mDelayGoneHandler.sendEmptyMessageDelayed(MSG_GONE, 5000);
    }

    /**
     * Types outside 0..1 are ignored, and type 1 also needs report common info. Nothing is queued
     * unless the type's strategy reports isNeedUpdate.
     */
    public void reqRecord(MaReportCommonInfo maReportCommonInfo,
            HashMap<String, String> hashMap, int type) {
        if (type < 0 || type >= 2) {
            return;
        }

        if (type == 1 && maReportCommonInfo == null) {
            return;
        }
        ReportStrategyModel strategy = mStrategyList.get(type);
        if (strategy == null) {
            // Rebuilds a missing strategy from the stored string. Because str equals the stored
            // value here, updateReportStrategy writes nothing back.
            strategy = updateReportStrategy(getPreStrategy(type), type);
            if (recordCacheVec.get(type) == null) {
                recordCacheVec.put(type, new Vector<RecordModel>());
            }
        }
        if (strategy.isNeedUpdate()) {
            if (mRecordDemons == null) {
                mRecordDemons = new RecordDemons(mDBManager, this, mContext);
                mRecordThread = new Thread(mRecordDemons);
                mRecordThread.start();
            }
            registerBroadCast();
            RecordModel record = new RecordModel();
            record.setRecordJsonData(mContext, maReportCommonInfo, hashMap,
                    this);
            // A null or empty JSON result means the record is discarded and the writer thread is
            // not woken.
            if (record.getRecordJsonData() != null
                    && !record.getRecordJsonData().equals("")) {
                Vector<RecordModel> vec = getVecByType(type);
                // Lock order is the queue first, then mRecordDemons. RecordDemons holds the queue
                // lock while it writes, so the insert and the writer never touch the Vector at the
                // same time.
                synchronized (vec) {
                    if (vec.size() < CACHE_LIST_SIZE) {
                        vec.add(0, record);
                    }
                    synchronized (mRecordDemons) {
                        mRecordDemons.notify();
                    }
                }
            }
        }
    }
    
    /**
     * Turns the binder into the AIDL interface as soon as the bind completes, and forwards the
     * debug mode stored earlier.
     */
    private class JDMAServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ijdmaService = IJDMAService.Stub.asInterface(service);
            try {
                ijdmaService.setCurrDebugMode(mCurrDebugMode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }

    /**
     * Checks all the respective data-tables based on the current strategy set
     */
    public void checkAllDataInDB() {
        for (int i = 0; i < 2; i++) {

            checkDataInDBByType(i);

        }
    }

    /**
     * Diagnostic only: reads as many rows as the strategy allows for the current network type and
     * logs each one. Type 0 maps to "exception" and every other value maps to "statistic".
     */
    public void checkDataInDBByType(int type) {
        String strTableName;
        switch (type) {
        case 0:
            strTableName = "exception";
            break;
        default:
            strTableName = "statistic";
            break;
        }

        if (getStrategyByType(type) != null) {

            Long count = getStrategyByType(type).getPerCountByConditionType(
                    NetUtils.getNetworkType(mContext));
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "count : " + count
                    + "   netType : " + NetUtils.getNetworkType(mContext));

            ArrayList<RecordModel> recordList = mDBManager.queryLimit(
                    strTableName, count);

            for (int i = 0; recordList != null && i < recordList.size(); i++) {
                RecordModel tmpRecord = recordList.get(i);

                MaCommonUtil.MaCommonUtilLog(LOG_TAG, "select(" + strTableName
                        + "):-- " + tmpRecord.getId() + " : "
                        + tmpRecord.getRecordJsonData());
            }

        }
    }

    /**
     * Queries the respective data-tables and reloads a well-defined record
     * number for the bussinessType
     * 
     * @param businessType
     * @return The record count for the specific bussinessType
     */
    public long updateRecordNumFromDB(int businessType) {
        String tableName = MaCommonUtil.TABLE_NAME_LIST[businessType];
        synchronized (mRecordNumlocks[businessType % 2]) {
            long newRecordNum = mDBManager.queryCount(tableName);
            mRecordNumList[businessType] = newRecordNum;
            return newRecordNum;
        }
    }

    /**
     * Increments the count of the different data-tables by one
     * 
     * @param businessType
     * @return The new record count
     */
    public long incrementRecordNum(int businessType) {
        synchronized (mRecordNumlocks[businessType % 2]) {
            return ++mRecordNumList[businessType];
        }
    }

    public ReportStrategyModel getStratege(int bussinessType) {
        ReportStrategyModel strategyModel = mStrategyList.get(bussinessType);

        return strategyModel;
    }

    /**
     * Determines whether the record count of the bussinessType reaches the
     * strategy limit (or a multiple of 300). If yes, it schedules a report
     * message, waiting until 10 seconds have passed since the last one
     * 
     * @param bussinessType
     */
    public void judgeLimitAndSendMessage(int bussinessType) {

        ReportStrategyModel strategyModel = getStrategyByType(bussinessType);
        String strNetType = NetUtils.getNetworkType(mContext);
        if (strategyModel == null) {
            return;
        }
        long curMTARecordNum = mRecordNumList[bussinessType];
        MaCommonUtil.MaCommonUtilLog(LOG_TAG, "JudgeLimitAndSendMessage "
                + "[NetType:" + strNetType + "]" + "[Count:" + curMTARecordNum
                + "]");
        boolean alarmFlag = strategyModel.isCountOverload(strNetType,
                curMTARecordNum);
        if ((alarmFlag || (curMTARecordNum > 0 && 0 == curMTARecordNum % 300))) {
            if (!mDelayGoneHandler.hasMessages(bussinessType)) {

                long lCurTime = System.currentTimeMillis();

                long lLastSendBroadCastTime = mLastSendBroadCastTimeList[bussinessType];

                MaCommonUtil
                        .MaCommonUtilLog(
                                LOG_TAG,
                                "JudgeLimitAndSendMessage,"
                                        + "judge true,"
                                        + "[wait time:"
                                        + ((10 * 1000 - (lCurTime - lLastSendBroadCastTime)) > 0 ? (10 * 1000 - (lCurTime - lLastSendBroadCastTime))
                                        : 0) + "]" + "[BussinessType:"
                                                + bussinessType + "]");

                mDelayGoneHandler
                        .sendEmptyMessageDelayed(
                                bussinessType,
                                (10 * 1000 - (lCurTime - lLastSendBroadCastTime)) > 0 ? (10 * 1000 - (lCurTime - lLastSendBroadCastTime))
                                        : 0);
            }

        } else {
            mDelayGoneHandler.removeMessages(bussinessType);
        }
        return;
    }

    public void openUnWifiReport() {
    }

    public void closeUnWifiReport() {
    }

    /**
     * Gets the present strategy that's stored for this bussinessType in the
     * preference
     * 
     * @param bussinessType
     * @return The present strategy set for this bussinessType
     */
    public String getPreStrategy(int bussinessType) {
        String strategy = "";
        if (mArrayPreStrategy.size() >= bussinessType
                && mArrayPreStrategy.get(bussinessType) != null) {
            strategy = mArrayPreStrategy.get(bussinessType);
            return strategy;
        } else {
            strategy = sharedPreferences.getString("sdkstrategy"
                    + bussinessType, "");
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "get strategyInfo "
                    + "bussinessType:" + bussinessType + " strategy:"
                    + strategy);
            mArrayPreStrategy.put(bussinessType, strategy);
            return strategy;
        }
    }

    /**
     * Sets the strategy passed in for the corresponding bussinessTypein the
     * preference and the sparse array
     * 
     * @param bussinessType
     * @param strategyInfo
     *            The string containing the different thresholds related to the
     *            counts of the data-tables
     */
    public void setPreStrategy(int bussinessType, String strategyInfo) {
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("sdkstrategy" + bussinessType, strategyInfo);
        MaCommonUtil.MaCommonUtilLog(LOG_TAG, "set strategyInfo "
                + "bussinessType:" + bussinessType + " strategy:"
                + strategyInfo);
        mEditor.commit();
        mArrayPreStrategy.put(bussinessType, strategyInfo);

    }

    /**
     * With no cached model, it builds one from the stored string and stores str only if it
     * differs, so the model in memory still reflects the stored string. With a cached model, it
     * re-parses and stores str only when str differs from the model's reportStrategyStr.
     */
    public ReportStrategyModel updateReportStrategy(String str, int bussinessType) {
        ReportStrategyModel strategy = mStrategyList.get(bussinessType);
        if (strategy == null) {
            String preStrategy = getPreStrategy(bussinessType);
            strategy = new ReportStrategyModel(preStrategy);
            mStrategyList.put(bussinessType, strategy);
            if (!preStrategy.equals(str)) {
                MaCommonUtil.MaCommonUtilLog(LOG_TAG,
                        "!preStrategy.equals(str)   " + "check");
                setPreStrategy(bussinessType, str);
            }

        } else {
            strategy = mStrategyList.get(bussinessType);
            if (strategy.reportStrategyStr.equals(str)) {
                MaCommonUtil.MaCommonUtilLog(LOG_TAG,
                        "strategy.reportStrategyStr.equals(str)  "
                                + "equalse not need update");
            } else {
                MaCommonUtil.MaCommonUtilLog(LOG_TAG, "  update   "
                        + "strategy");
                strategy.parse(str);
                setPreStrategy(bussinessType, str);
            }

        }

        return strategy;
    }

    /**
     * Returns null for types outside 0..1 and for types whose strategy is missing, for example
     * before lazy creation or after destroy.
     */
    public ReportStrategyModel getStrategyByType(int type) {
        if (type >= 0 && type < 2) {
            return mStrategyList.get(type);
        } else {
            return null;
        }
    }

    public Vector<RecordModel> getVecByType(int type) {
        if (type >= 0 && type < 2) {
            return recordCacheVec.get(type);
        } else {
            return null;
        }
    }

    /**
     * Unchecked index: a type outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public long getRecordNumByType(int type) {
        return mRecordNumList[type];
    }

    /**
     * Compares the class name against at most 40 entries returned by
     * ActivityManager.getRunningServices.
     */
    private static boolean isServiceRunning(Context mContext,
            String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(40);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    public void addCommonInfo(HashMap<String, String> hashMap,
            String loginUserName, int type) {
        if (type == 0) {
            hashMap.put("accountId",
                    CommonInfoModel.getEncryptLoginUserName(loginUserName));
        } else if (type == 1) {
            hashMap.put("uid",
                    CommonInfoModel.getEncryptLoginUserName(loginUserName));
        }
        hashMap.put("net_type",
                NetUtils.getNetworkType(mContext));

    }    

    /**
     * Logs the row count of the table for the type, using the same mapping as checkDataInDBByType;
     * nothing is returned.
     */
    @Override
    public void getDataCountByType(int type) {

        String strTableName;
        switch (type) {
        case 0:
            strTableName = "exception";
            break;
        default:
            strTableName = "statistic";
            break;
        }

        long count = mDBManager.queryCount(strTableName);
        MaCommonUtil.MaCommonUtilLog(LOG_TAG, "The quantity of "
                + strTableName + " is:" + count);

    }

    /**
     * The mode is stored first so that a later connection picks it up; it is forwarded now only if
     * the service is connected, and exceptions are silently ignored.
     */
    public void setCurrDebugMode(boolean isDebugMode) {
        try {
           mCurrDebugMode = isDebugMode;
           MaCommonUtil.MaCommonUtilLog(LOG_TAG,
                   "set debug mode !");
            if (ijdmaService!=null) {
                ijdmaService.setCurrDebugMode(isDebugMode);
            }
        } catch (Exception e) {
        }
    }
}
