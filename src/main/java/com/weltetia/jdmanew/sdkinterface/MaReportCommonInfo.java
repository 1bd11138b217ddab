/*
 * Holds the fields that every report task carries, as a base for task-specific report info. The
 * constructor sets each String field to "" so unset values print empty. bussinessType has no
 * default. printInfo joins every field into one log line.
 */
package com.weltetia.jdmanew.sdkinterface;

import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.common.utils.MaCommonUtil;

/**
 * 描    述：  这是每条上报任务都必须携带信息的一个基类。注意这是一个基类。特殊的上报任务，必须携带特殊的信息。
 */
public class MaReportCommonInfo
{
  /**
   * No default is set, and printInfo calls bussinessType.toString(), so this must be assigned
   * before logging or a NullPointerException is thrown.
   */
  public JDMaUtils.LogType bussinessType;
  public String curPage;                /*当前页面*/
  public String lastPage;               /*上一个页面*/
  public String pin;                    /*用户pin*/
  public String loadTime;               /*页面装载时间（ms）*/
  public String lon;                    /*经度*/
  public String lat;                    /*纬度*/
  public String uidCat;                 /*以";"分隔的标识*/
  public String interfParam;            /*外部接口传递参数*/
  public String referParam;             /*业务引用级联参数，"&"符号后面为参数*/
  public String skuId;                  /*单品编号*/
  public String ordId;                  /*订单号*/
  public String shopId;                 /*店铺id*/
  public String clickId;                 /*点击事件帖子跟踪id */
  public String clickParam;              /*点击事件执行到目标页面的参数*/
  public String targetPage;              /*点击时的目标页面地址*/

  /**
   * Every String field becomes "" rather than null, so printInfo prints "[lon:]" for an unset
   * longitude instead of "[lon:null]".
   */
  public MaReportCommonInfo() {
    loadTime = "";
    lon = "";
    lat = "";
    uidCat = "";     //以";"分隔的标识
    interfParam = "";
    referParam = "";
    skuId = "";
    ordId = "";
    shopId = "";
    clickId = "";
    clickParam = "";
    targetPage = "";
    pin = "";
    lastPage = "";
    curPage = "";
  }

  /**
   * Builds one line of "[name:value]" pairs in a fixed field order and passes it to
   * MaCommonUtilLog under the caller's tag.
   */
  public void printInfo(String LOG_TAG) {

    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "[bussinessType:" + bussinessType.toString() + "]" + " [curPage:" + curPage 
      + "]" + " [lastPage:" + lastPage + "]" + " [pin:" + pin + "]" + " [loadTime:" + loadTime 
      + "]" + " [lon:" + lon + "]" + " [lat:" + lat + "]" + " [uidCat:" + uidCat
      + "]" + " [interfParam:" + interfParam + "]" + " [referParam:" + referParam + "]" 
      + " [skuId:" + skuId + "]" + " [ordId:" + ordId + "]" + " [shopId:" + shopId  
      + "]" + " [clickId:" + clickId + "]" + " [clickParam:" + clickParam 
      + "]" + " [targetPage:" + targetPage + "]");
  }
}
