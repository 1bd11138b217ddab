/*
 * Runs as a bound Android service that keeps one reporting strategy and one reporting thread for
 * each business type, 0 and 1. onBind takes the init info and cached strategy JSON, builds a
 * ReportStrategyModel per type and starts a StrategyRefreshDemon thread for each. Fetch results
 * come back through dealGetStrategySucc or dealGetStrategyFail. These start the reporting threads,
 * which are built by reflection, and schedule the next refresh on the Handler. Handler messages
 * 0/1 wake a reporting thread, and 11/12 refresh types 1/0. onCreate must run first, because every
 * other method uses the arrays, locks and Handler it creates.
 */
package com.weltetia.jdmanew.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import com.weltetia.jdmanew.IJDMAService;
import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.model.CommonInfoModel;
import com.weltetia.jdmanew.model.ReportStrategyModel;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;
import com.weltetia.jdmanew.servicereport.ReportDemon;
import com.weltetia.jdmanew.servicereport.StrategyRefreshDemon;

import java.lang.reflect.Constructor;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述：  （重点）App业务上报管理远程服务
 * 功 能：
 *(1)负责接收上层业务，来完成业务的分类上报功能
 *(2)负责向数据库存储信息，从数据库读取信息
 *(3)管理其他业务类，使各个业务在彼此独立的前提下，执行各自的上报逻辑。
 *(4)负责更新最新的上报策略
 */
public class JDMAService extends Service {
  public static final String LOG_TAG = JDMAService.class.getName();
  private DBCore dbManager;  /*节约1.存储  2.读取*/
  private Handler mHandler;
  /**
   * Keyed by business type; code elsewhere treats a size of 2 as "both reporting threads exist".
   */
  private SparseArray<Thread> mArrayRecordDemonThread;  /*管理各个业务的线程*/
  private SparseArray<ReportDemon> mArrayReportDemon;  /*管理各个业务的子线程实现类*/
  private MaInitCommonInfo mCommonInitInfo;
  private SparseArray<ReportStrategyModel> mArrayStrategy;  /*管理各个上报策略模块*/
  /*[策略存储结构全局管理对象]*/
  private SparseArray<String> mArrayPreStrategy;
  protected CommonInfoModel commonInfoModel;  /*每个业务都会携带的信息model(设备号,pin,网络信息等等)*/
  private ReportStrategyModel reportStrategyModel;
  /*根据业务类型，刷新策略中加锁保护*/
  private final Object[] mStrategyModleLocks = new Object[2];
  /*根据业务类型，锁保护，判断刷新策略是否在执行*/
  private boolean[] mRefrStrategyIsRunningList;
  /*构造各个业务上报类对象的时候调用 */
  private Object getAttributeObject(String _sClassName, int bussinessType) throws Exception {
    // Loads the class by name and calls its public (DBCore, Context, Handler, MaInitCommonInfo,
    // ReportStrategyModel) constructor. A missing class or constructor, or a throwing constructor,
    // surfaces as an Exception. checkReportThread catches it and returns without starting a
    // thread.
    Class<?> os = Class.forName(_sClassName);  /*调用构造函数创建对象*/
    Constructor<?> cs = os.getConstructor(DBCore.class, Context.class, Handler.class, MaInitCommonInfo.class, ReportStrategyModel.class);
    Object obj = cs.newInstance(dbManager, this, mHandler, mCommonInitInfo, mArrayStrategy.get(bussinessType));  /*获得构造函数的参数并构造*/
    return obj;
  }

  /**
   * 描    述：   更新内存策略存储对象，缓存策略，并通知应用及对应业务的上报线程。
   * @param bussinessType/strategyInfo
   */
  private synchronized void checkStrategy(int bussinessType, String strategyInfo) {
    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "begin checkStrategy");
    ReportStrategyModel strategyModel = mArrayStrategy.get(bussinessType);
    try {
      JSONObject jsonObject = new JSONObject(strategyInfo);
      // Only a response whose trimmed "code" is "0" is applied. optString gives "" for a missing
      // key, so a response without a code is rejected. Malformed JSON is rejected too, and both
      // cases leave the model and cache unchanged.
      if (!"0".equals(jsonObject.optString("code").trim())) { //请求错误，信息不符
        return;
      }
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }
  // Parses into the existing model object for this type, then caches the raw JSON, so
  // getPreStrategy returns the accepted strategy from here on.
  strategyModel.parse(strategyInfo);//解析策略到模型中
  setPreStrategy(bussinessType, strategyInfo);          //缓存此条新策略（JSON格式信息），此处策略已更新完毕
  // Tells the app side about the accepted strategy with a broadcast whose action is
  // "android.intent.action.triggerapp". It carries restype 103, the business type and the raw
  // JSON.
  Intent m_intent = new Intent();
  Bundle b = new Bundle();
  b.putInt("restype", 103);
  b.putInt("bussinesstype", bussinessType);
  b.putString("message", strategyInfo);
  m_intent.putExtras(b);
  m_intent.setAction("android.intent.action.triggerapp");
  sendBroadcast(m_intent);
  MaCommonUtil.MaCommonUtilLog(LOG_TAG, "sendBroadcast bussniessType:" + bussinessType + " message:" + strategyInfo);
  // The running thread is only updated once both reporting threads exist. On the first fetch this
  // returns after the broadcast, and checkReportThread then builds the thread with the current
  // model.
  if (null != mArrayReportDemon && null != mArrayRecordDemonThread) {
    if (mArrayRecordDemonThread.size() != 2) {
      MaCommonUtil.MaCommonUtilLog(LOG_TAG, "mArrayRecordDemonThread.size() != MaCommonUtil.RECORD_TYPE_MAX "
          + "     check return udpate");
      return;
    }
  } else {
    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "null == mArrayReportDemon || null == mArrayRecordDemonThread "
      + "     check return udpate");
    return;
  }
  ReportDemon reportDemonstr = mArrayReportDemon.get(bussinessType);  /*取得策略刷新对应业务的线程任务类别*/
  if (null == reportDemonstr) {
    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "reportDemonstr "
                                    + "     check return udpate");
    return;
  }
  reportDemonstr.setReportStrategy(mArrayStrategy.get(bussinessType));
  MaCommonUtil.MaCommonUtilLog(LOG_TAG, "setReportStrategy bussniessType:" + bussinessType
                                  + " strategyInfo:" + strategyInfo);
  }
    @Override
    public boolean onUnbind(Intent intent)
    {
      MaCommonUtil.MaCommonUtilLog(LOG_TAG, "onUnbind");

      // get(i) looks up by key, not position. Keys here are the business types 0 and 1, so i
      // visits each stored demon.
      for ( int i=0 ; i < mArrayReportDemon.size() ; i++)
      {
          ReportDemon mReportDemon = mArrayReportDemon.get(i);
          stopThread(mReportDemon);
          // Drops queued messages whose what is 0, which are wake-ups for business type 0.
          mHandler.removeMessages(0); //直接移除上报消息队列
      }
      return super.onUnbind(intent);
    }

  @Override
  public void onDestroy()
  {
    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "onDestroy");
    super.onDestroy();
  }

  /**
   * Binder calls run on binder threads. invokeThread only posts the business type as the message's
   * what, so the wake-up itself runs on the Handler's thread.
   */
  private IJDMAService.Stub stub = new IJDMAService.Stub() {
    @Override
    public void invokeThread(int bussinessType) {
      MaCommonUtil.MaCommonUtilLog(LOG_TAG, "invokeThread [BussinessType:" + bussinessType + "]");
      mHandler.sendEmptyMessage(bussinessType);
    }

    @Override
    public void setCurrDebugMode(boolean isDebug) throws RemoteException {
      MaCommonUtil.setIsDebugMode(isDebug);
    }

    @Override
    public void openUnWifiReport() {
      MaCommonUtil.MaCommonUtilLog(LOG_TAG, "openUnWifiReport");
      // These are static toggles on ReportDemon, so they apply to every reporting thread at once.
      ReportDemon.openUnWifiReport();
    }
    @Override
    public void closeUnWifiReport() {
      MaCommonUtil.MaCommonUtilLog(LOG_TAG, "closeUnWifiReport");
      ReportDemon.closeUnWifiReport();
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "OnBind");
    // onBind returns a null binder when the intent, its extras or the "commoninfo" parcel is
    // missing. The client then gets no interface.
    if ( intent == null) {
      return null;
    }
    Bundle b = intent.getExtras();
    if (b == null) {
      MaCommonUtil.MaCommonUtilLog(LOG_TAG, "bundle null");
      return null;
    }
    mCommonInitInfo = b.getParcelable("commoninfo");  /*获取初始化的基本信息参数*/
    if (null == mCommonInitInfo) {
      MaCommonUtil.MaCommonUtilLog(LOG_TAG, "mCommonInitInfo is null");
      return null;
    }
    List<String> tmpArrayList = (List<String>)b.getSerializable("prestrategy");  /* a Vector as sent; an ArrayList once parceled */
    String preStrategy;
    int count = 0;
    // The list position becomes the business type: entry 0 is type 0, entry 1 is type 1. Each
    // entry is cached raw and also parsed into a new model.
    for (count=0; count<tmpArrayList.size(); count++) {
      preStrategy = tmpArrayList.get(count);  /*获取json格式的旧策略信息*/
      MaCommonUtil.MaCommonUtilLog(LOG_TAG, "preStrategy:" + preStrategy + " bussinessType:" + count);
      mArrayPreStrategy.put(count, preStrategy);
      ReportStrategyModel tmpReportStrategyModel;
      tmpReportStrategyModel = new ReportStrategyModel(preStrategy);
      mArrayStrategy.put(count, tmpReportStrategyModel);  /*填充ReportStrategyModel类中的信息*/
    }
    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "VEC size:" + mArrayPreStrategy.size());
    /*初始化一些共有的信息，具体的联网信息和设备信息，设备号，位置信息等*/
    commonInfoModel = CommonInfoModel.getInstance(this, mCommonInitInfo);
    // Starts a fetch for both types. Each fetch runs on its own thread and reports back through
    // dealGetStrategySucc or dealGetStrategyFail.
    for (count=0; count<2; count++) {
      refreshStrategy(count);  /*启动拉取策略服务*/
    }
    
    return stub;
  }

  @Override
  public void onCreate() {
    // Creates all shared state used by onBind, the Handler and the strategy callbacks.
    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "onCreate,pid="+android.os.Process.myPid());
      /*主线程中进行数据库（IO）操作*/
    dbManager = DBCore.getInstance(this);
    /*初始化主线程结构船*/
    mArrayRecordDemonThread = new SparseArray<Thread>();
    mArrayReportDemon = new SparseArray<ReportDemon>();
    mArrayStrategy = new SparseArray<ReportStrategyModel>();
    mArrayPreStrategy = new SparseArray<String>();
    /*根据业务类型初始化一把锁*/
    mRefrStrategyIsRunningList = new boolean[2];
    // There is one lock and one "refresh running" flag per business type. Callers index them with
    // bussinessType%2.
    for (int count=0; count<2; count++) {
      mStrategyModleLocks[count] = new Object();
      mRefrStrategyIsRunningList[count] = false;
    }
    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "Vec size1:" + mArrayPreStrategy.size());
    /*事件处理机制节点类*/
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // Cases 0 and 1 wake the reporting thread of that type. Case 11 refreshes type 1 and case
        // 12 refreshes type 0, matching the codes that the strategy callbacks schedule.
        switch(msg.what) {
            case 0:
            case 1:
                /*读取持久化策略开始上报线程*/
                if (null == mArrayReportDemon || null == mArrayRecordDemonThread) {  /*管理线程类节点*/
                  break;
                }
                // Wake-ups are ignored until both reporting threads have been created.
                if (mArrayRecordDemonThread.size() != 2 /*策略类线程*/) {
                  break;
                }
                ReportDemon reportDemon = mArrayReportDemon.get(msg.what);
                if (null == reportDemon) {
                  break;
                }
                // notify needs the caller to own reportDemon's monitor, otherwise it throws
                // IllegalMonitorStateException.
                synchronized (reportDemon) {
                  try {
                    reportDemon.notify();  /*调用ReportDemon中的同步方法通知上报线程开始任务*/
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
            break;
            case 11:
                MaCommonUtil.MaCommonUtilLog(LOG_TAG, "HANDLER_STRATEGE_REFRESH_STATIC start:" + System.currentTimeMillis());
                refreshStrategy(1);  /*刷新业务线程策略*/
                MaCommonUtil.MaCommonUtilLog(LOG_TAG, "HANDLER_STRATEGE_REFRESH_STATIC end:" + System.currentTimeMillis());
            break;
            case 12:
                MaCommonUtil.MaCommonUtilLog(LOG_TAG, "HANDLER_STRATEGE_REFRESH_EX start:" + System.currentTimeMillis());
                refreshStrategy(0);
                MaCommonUtil.MaCommonUtilLog(LOG_TAG, "HANDLER_STRATEGE_REFRESH_EX end:" + System.currentTimeMillis());
            break;
            default:
         break;
        }
      }
    };
  }

  private void stopThread(ReportDemon reportDemon) {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Defers to Service's default start behaviour; the service does its work through binding.
    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "onStartCommand");
    return super.onStartCommand(intent, flags, startId);
  }

  /*根据bussinessType策略类型，检查，开启相应的上报线程*/
  private synchronized void checkReportThread(int bussinessType) {

    // With no model for this type yet, one is built from the cached JSON, or from "" when nothing
    // is cached.
    ReportStrategyModel mRecordStrategyModel = mArrayStrategy.get(bussinessType);
    if (null == mRecordStrategyModel) {
       String preStrategy = getPreStrategy(bussinessType); //获取（旧）策略并新建它
       mRecordStrategyModel = new ReportStrategyModel(preStrategy);
       mArrayStrategy.put(bussinessType, mRecordStrategyModel);
    }
    if (null == mArrayReportDemon) {
      mArrayRecordDemonThread = new SparseArray<Thread>();
    }
    ReportDemon subRecordDemon;  /*创建相应的上报线程*/
    // A reporting object is created when fewer than two threads exist or this type has none. Its
    // class name comes from RECORD_CLASS_ANME indexed by type. Both arrays are filled only after
    // the thread has started.
    if ( mArrayRecordDemonThread.size()<2
        || mArrayRecordDemonThread.get(bussinessType) == null) {
      String subRecordDemonClassName = MaCommonUtil.RECORD_CLASS_ANME[bussinessType];
      try {
        subRecordDemon = (ReportDemon)getAttributeObject(subRecordDemonClassName, bussinessType);
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }
      Thread recordDemonsThread = new Thread(subRecordDemon);  /*创建并启动一个ReportDemon线程*/
      recordDemonsThread.setName(subRecordDemonClassName);
      recordDemonsThread.start();
      mArrayReportDemon.put(bussinessType, subRecordDemon);
      mArrayRecordDemonThread.put(bussinessType, recordDemonsThread);
    }
    Thread tempThread = mArrayRecordDemonThread.get(bussinessType);
    if (null != tempThread && !tempThread.isAlive()) {  /*如果上报线程还没启动，再次启动*/
      tempThread.start();
    }
  }

  /*刷新策略,bussinessType是策略的类型*/
  public void refreshStrategy(int bussinessType) {
	// The flag stops a second fetch for the same type while one is in flight; the result callbacks
	// clear it. Example: onBind calls refreshStrategy(0), so flag[0] becomes true. A message 12
	// that arrives before the result then does nothing.
	synchronized(mStrategyModleLocks[bussinessType%2]) {
      if (!mRefrStrategyIsRunningList[bussinessType%2]) {
	    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "refreshStrategy[" + bussinessType + "]");
	    mRefrStrategyIsRunningList[bussinessType%2] = true;
	    // Reads mCommonInitInfo.itemId, so onBind must already have set mCommonInitInfo.
	    StrategyRefreshDemon tmpStrategyRefreshDemon = new StrategyRefreshDemon(mHandler, bussinessType, mArrayStrategy.get(bussinessType), this, mCommonInitInfo.itemId);
	    Thread tmpRefresh = new Thread(tmpStrategyRefreshDemon);
	    tmpRefresh.start();
	  }
	}
  }

  /**
   * 描    述：   读取上一次缓存的策略
   * @param bussinessType
   */
  public String getPreStrategy(int bussinessType) {
    // Never returns null: a missing array or a missing entry both give "".
    String tmpPreStrategy = "";
    if (null != mArrayPreStrategy) {
      tmpPreStrategy = mArrayPreStrategy.get(bussinessType);
      if (null == tmpPreStrategy) {
        tmpPreStrategy = "";
      }
    }
    return tmpPreStrategy;
  }

  /**
   * 描    述：   在内存中缓存最近一次的策略(最外面的json格式字符串)
   * @param bussniessType/strategyInfo
   */
  public void setPreStrategy(int bussniessType, String strategyInfo) {
    // Creates the array if needed, then overwrites any earlier strategy for this type.
    if (null == mArrayPreStrategy){
      mArrayPreStrategy = new SparseArray<String>();
    }
    mArrayPreStrategy.put(bussniessType, strategyInfo);
  }

  /**
   * 描    述：   处理得到策略成功
   * @param bussinessType/strategyInfo
   */
  public void dealGetStrategySucc(int bussinessType, String strategyInfo) {
    // Clearing the flag lets the next scheduled refresh start. Holding the type's lock keeps the
    // model update and thread start from overlapping with a refresh of the same type.
    synchronized(mStrategyModleLocks[bussinessType%2]) {
      mRefrStrategyIsRunningList[bussinessType%2] = false;
      MaCommonUtil.MaCommonUtilLog(LOG_TAG,"HANDLER_GET_STRATEGE_SUCC bussinessType:" + bussinessType + " strategyInfo:" + strategyInfo);
      checkStrategy(bussinessType, strategyInfo);
      checkReportThread(bussinessType);
      /*设置下次获取策略的时间*/
      ReportStrategyModel tmpReportStrategyModel = mArrayStrategy.get(bussinessType);
      if (null != tmpReportStrategyModel) {
        Message msgTmp = Message.obtain();
        // Type 0 schedules message 12 and any other type schedules 11. The Handler maps 12 to
        // refreshStrategy(0) and 11 to refreshStrategy(1).
        if (bussinessType == 0) {
          msgTmp.what = 12;
        } else {
          msgTmp.what = 11;
        }
        Long tmpCycle = tmpReportStrategyModel.getlCycle();
        MaCommonUtil.MaCommonUtilLog(LOG_TAG, "Cycle:" +tmpCycle + " bussinessType:" + bussinessType);
        // The cycle is in minutes and the delay in milliseconds; for example, a cycle of 30 gives
        // 30*60*1000 = 1,800,000 ms.
        mHandler.sendMessageDelayed(msgTmp, tmpReportStrategyModel.getlCycle() * 60L * 1000L);
      }
    }
  }

  /**
   * 描    述：   处理获取策略失败
   * @param bussinessType
   */
  public void dealGetStrategyFail(int bussinessType) {
    // A failed fetch leaves the model and cache unchanged and sends no broadcast. It still makes
    // sure the reporting thread exists and schedules a retry after the current model's cycle.
    synchronized(mStrategyModleLocks[bussinessType%2]) {
      mRefrStrategyIsRunningList[bussinessType%2] = false;
    
      checkReportThread(bussinessType);
      ReportStrategyModel tmpReportStrategyModel = mArrayStrategy.get(bussinessType);
      if (null != tmpReportStrategyModel) {
        Message msgTmp = Message.obtain();
        if (bussinessType == 0) {
          msgTmp.what = 12;
        } else {
          msgTmp.what = 11;
        }
        mHandler.sendMessageDelayed(msgTmp, (long)(tmpReportStrategyModel.getlCycle() * 60L * 1000L));
      }
    }
  }
}
