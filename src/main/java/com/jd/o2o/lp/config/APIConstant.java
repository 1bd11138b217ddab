/*
 * Holds the address of every server endpoint and page the app uses. Most are built by joining one
 * of five host values with a path. The hosts are read from LPApp.getInstance() when the class is
 * first initialized, so later changes to those LPApp fields never reach any constant here. Gateway
 * entries append a functionId query to GW_URL_HOST, other entries append a path, usually ending in
 * .json, to SECURITY_HOST or URL_HOST, and web pages append an html path to URL_H5_HOST or
 * URL_HOST. A few fixed literals do not depend on LPApp at all.
 */
package com.jd.o2o.lp.config;

import com.jd.o2o.lp.app.LPApp;

/**
 * Only static final fields, initialized top to bottom, so each host must be declared above the
 * constants that concatenate it. Because the hosts are not compile-time constants, every derived
 * string is computed at class load rather than inlined into callers.
 */
public class APIConstant {

    // 地址配置
    public static final String URL_HOST = LPApp.getInstance().urlhost;
    /**
     * Base for the web pages opened in the app, such as the privilege, invite and insurance pages
     * below; each joins this host with an html path.
     */
    public static final String URL_H5_HOST = LPApp.getInstance().h5Urlhost;
    /**
     * Within this class only UPLOAD_USER_CARD builds on this host.
     */
    public static final String URL_IMG_HOST = LPApp.getInstance().imghost;
    /**
     * The functionId text is appended with no separator, so whatever must come before functionId
     * has to be the last part of this host value itself.
     */
    public static final String GW_URL_HOST = LPApp.getInstance().gwUrlhost;
    /**
     * Most paths joined to this host end in .json, but the two daily income detail entries add no
     * suffix.
     */
    public static final String SECURITY_HOST = LPApp.getInstance().securityHost;
    /**
     * A plain literal, so it is a compile-time constant that the compiler copies into each class
     * using it; changing it requires recompiling those classes.
     */
    public static final String WANGYIN_ACCOUNT_HOST = "http://wallet.example/wallet/flow/request.htm";

    /**
     * Fixed literal, independent of the LPApp hosts.
     */
    public static final String CREDIT_INCOME_URL = "http://storage.example/expense/android/";
    /**
     * Written out in full rather than derived from CREDIT_INCOME_URL, so changing one leaves the
     * other unchanged.
     */
    public static final String CREDIT_DETAIL_IMG_URL = "http://storage.example/expense/android/detail/";


    /**
     * 接口地址
     */
    public static final String CFG_INFO_URL = URL_HOST + "app/cfgInfo.json";

    // 异常处理接口
    public static final String CRASH_URL = URL_HOST + "app/crash.json";

    // 行为记录
    public static final String RECORD_ACTION_URL = URL_HOST + "app/recordAction.json";

    // 版本接口
    public static final String SUBUPDATE_CHECK_VERSION = GW_URL_HOST + "functionId=version/checkVersion";

    /**
     * 获取rsa密钥
     */
    public static final String RSA_PUBKEY = GW_URL_HOST + "functionId=rsapubkey";

    // 登录
    public static final String LOGIN_URL = GW_URL_HOST + "functionId=login";

    // 注册
    public static final String REGISER_REGISTER_VERIFYING = GW_URL_HOST + "functionId=regiserverifying";
    /**
     * Joins GW_URL_HOST directly with functionId=register, the same pattern every gateway constant
     * in this class follows.
     */
    public static final String REGISTER = GW_URL_HOST + "functionId=register";

    //获取已抢任务列表
    public static final String GET_ALREADY_GRAP_ORDER_LIST = GW_URL_HOST + "functionId=taskOrder/getAlreadyTaskList";
    /**
     * Shares the taskOrder module with the constant above; the two differ only in the final route
     * name.
     */
    public static final String GET_ALREADY_History_ORDER_LIST = GW_URL_HOST + "functionId=taskOrder/getHistoryTaskList";

    //获取抢单列表接口
    public static final String GET_GRAP_ORDER_LIST = GW_URL_HOST + "functionId=taskOrder/getTaskOrderList";

    //抢单接口
    public static final String GRAB_ORDER = GW_URL_HOST + "functionId=taskOrder/grabOrder";

    //获取订单送货成功清单接口
    public static final String GET_DELEVERY_SUCCESS = GW_URL_HOST + "functionId=taskOrder/getTaskSuccess";

    //获取订单送货失败清单接口
    public static final String GET_DELEVERY_FAIL = GW_URL_HOST + "functionId=taskOrder/getTaskFail";

    //获取历史送货失败清单中送货成功订单接口
    public static final String GET_DELEVERY_FAIL_TO_SUCCESS = GW_URL_HOST + "functionId=taskOrder/getOrderStatusFailedToSuccess";

    //任务完成接口（送货成功）
    public static final String END_TASK_SUCCESS = GW_URL_HOST + "functionId=taskOrder/submitDelivery";

    //送货失败任务失败到成功接口
    public static final String END_FAIL_TASK_TO_SUCCESS = GW_URL_HOST + "functionId=taskOrder/submitDeliveryOrderFailedToSuccess";

    //任务完成接口（送货失败）
    public static final String END_TASK_FAILED = GW_URL_HOST + "functionId=taskOrder/deliveryTaskFail";

    //获取货品条码接口
    public static final String SCAN_BARCODE = GW_URL_HOST + "functionId=deliveryOrder/getGoodsList";

    //获取抢单数和收货成功数接口
    public static final String GET_COUNT_GRAP_AND_RECEIVE_SUC = GW_URL_HOST + "functionId=taskOrder/getCountGrapAndReceiveSuc";

    //取消订单接口
    public static final String CANCEL_GRABED_ORDER= GW_URL_HOST + "functionId=taskOrder/abortTask";

    //---------------------- 个人资料 begin ----------------------
    // 修改配送状态
    public static final String UPDATE_STATUS_URL = SECURITY_HOST + "deliveryman/updateStatus.json";

    // 更新位置信息
    public static final String UPDATE_POSITION_INFO_URL = SECURITY_HOST + "deliveryman/updatePositionInfo.json";
    //---------------------- 个人资料 end ----------------------

    //---------------------- 用户面签 begin ----------------------
    // 物料/面签 面签记录
    public static final String GET_FACE_SIGN_URL = SECURITY_HOST + "taskOrder/getFaceSign.json";
    // 物料/面签 新增面签
    public static final String SAVE_FACE_SIGN_URL = SECURITY_HOST + "taskOrder/savaFaceSign.json";
    //---------------------- 用户面签 end ----------------------

    //---------------------- 修改密码 begin ----------------------
    // 修改密码
    @Deprecated
    public static final String CHANGE_PASSWORD_URL = SECURITY_HOST + "auth/changePassword.json";

    //获取用户签名和身份证
    public static final String GET_CARD_INDO = GW_URL_HOST + "functionId=register/getCardInfomation";
    //修改用户签名和身份证
    public static final String SAVE_CARD_INDO = GW_URL_HOST + "functionId=register/saveCardInfomation";

    //---------------------- 修改密码 end ----------------------

    //---------------------- 忘记密码 begin ----------------------
    // 忘记密码
    @Deprecated
    public static final String FORGET_PASSWORD_URL = SECURITY_HOST + "auth/forgetPassword.json";
    //---------------------- 忘记密码 end ----------------------

    //---------------------- 信息中心 begin ----------------------
    // 上拉下拉查询站内信消息列表
    @Deprecated
    public static final String MESSAGE_CENTER_URL = SECURITY_HOST + "taskOrder/getMessageCenterList.json";
    // 获取单条消息内容
    @Deprecated
    public static final String GET_MESSAGE_CENTER_URL = SECURITY_HOST + "taskOrder/getMessageCenter.json";
    // 获取消息列表
    public static final String GET_MESSAGE_LIST = GW_URL_HOST + "functionId=sysMessage/getMessageList";
    // 是否有未读消息
    public static final String GET_UNREAD_MESSAGE = GW_URL_HOST + "functionId=sysMessage/hasUnreadMessage";
    // 获取弹窗消息
    public static final String GET_POPUP_MESSAGE = GW_URL_HOST + "functionId=sysMessage/getPopupMessage";
    //---------------------- 信息中心 end ----------------------

    //---------------------- 我的信息 begin ----------------------
    // 添加邀请码
    @Deprecated
    public static final String ADD_INVITECODE_URL = SECURITY_HOST + "auth/addInviteCode.json";
    // 修改邮箱
    @Deprecated
    public static final String MODIFY_EMAIL_URL = SECURITY_HOST + "auth/modifyEmail.json";
    //---------------------- 我的信息 end ----------------------

    //获取验证码接口
    @Deprecated
    public static final String SEND_IDENTIFY_CODE_URL = SECURITY_HOST + "auth/sendIdentifyCode.json";
    //验证验证码接口
    @Deprecated
    public static final String MATCH_IDENTIFY_CODE_URL = SECURITY_HOST + "auth/matchIdentifyCode.json";

    //忘记密码接口GW获取验证码接口
    public static final String SEND_IDENTIFY_CODE = GW_URL_HOST + "functionId=auth/sendIdentifyCode";
    //忘记密码接口GW验证验证码接口
    public static final String MATCH_IDENTIFY_CODE= GW_URL_HOST + "functionId=auth/matchIdentifyCode";

    //修改密码、忘记密码接口GW修改密码接口
    public static final String CHANGE_PASSWORD= GW_URL_HOST + "functionId=auth/changePassword";
    public static final String FORGET_PASSWORD= GW_URL_HOST + "functionId=auth/forgetPassword";

    // 钱包-获取真实本月收入明细表
    @Deprecated
    public static final String MY_INCOME_URL = SECURITY_HOST + "deliveryman/monthIncomeDetail.json";
    // 钱包-查询那一天的收入明细，自营
    @Deprecated
    public static final String DAY_INCOME_DETAIL_URL = SECURITY_HOST + "deliveryman/everyDayIncomeDetail";
    // 钱包-查询那一天的收入明细，代理
    @Deprecated
    public static final String PROXY_DAY_INCOME_DETAIL_URL = SECURITY_HOST + "deliveryman/oneDayIncomeDetail";

    /**
     * The annotation still applies to the field below, because a comment between an annotation and
     * its declaration does not separate them. The gateway constant SCAN_BARCODE uses the same
     * deliveryOrder/getGoodsList route.
     */
    @Deprecated
    //查询订单商品详情
    public static final String QUERY_GOODS_INFOS = SECURITY_HOST + "deliveryOrder/getGoodsList.json";

    /**
     * Deprecated fields like this one are still initialized when the class loads; the annotation
     * only makes the compiler warn where they are used.
     */
    @Deprecated
    //查询配送订单
    public static final String SEARCH_ORDER_URL = SECURITY_HOST + "deliveryOrder/queryDeliveryOrder.json";

    // 人员配送范围
    public static final String GET_GRAB_LIMIT = SECURITY_HOST + "deliveryManProperty/getByDeliveryManId.json";

    // 我的特权-生日礼-相关
    public static final String GET_DELIVERYMAN_SCORE_ITEMS = GW_URL_HOST + "functionId=starLevel/getDeliveryManScoreItem";
    /**
     * Unlike the star level entries around it, this is a web page on the H5 host, not a gateway
     * call.
     */
    public static final String MY_PRIVILEGE_URL = URL_H5_HOST + "html/starLevel/index.html";
    /**
     * Like GET_DELIVERYMAN_SCORE_ITEMS it uses the starLevel module, with a different route name.
     */
    public static final String GET_STARSCORE_AND_LEVEL = GW_URL_HOST + "functionId=starLevel/getDeliveryManScoreAndLevel";

    //金融模块接口
    public static final String WANGYIN_ACCOUNT_CHARGE = GW_URL_HOST + "functionId=bankRecharge/recharge";


    //查询充值接口
    public static final String CHECK_MY_ACCOUNT =  GW_URL_HOST + "functionId=taskOrder/checkBalanceForPool";

    //金融充值接口
    public static final String RECHARGE_ACCOUNT = GW_URL_HOST + "functionId=bankRecharge/rechargeForPool";
    public static final String RECHARGE_ACCOUNT_OLD = GW_URL_HOST + "functionId=bankRecharge/rechargeCredit";
    //查询余额接口
    public static final String CHECK_MY_ACCOUNT_OLD =  GW_URL_HOST + "functionId=deliveryman/checkBalance";

    //注册码验证接口
    public static final String CHECK_MAN_IN_WHITELIST =  GW_URL_HOST + "functionId=deliveryman/checkDeliveryManInWhiteList";
    //金融校验是否注册过钱包的接口(钱包新账号注册验证接口)
    public static final String GET_WANGYIN_REG_INFO = GW_URL_HOST + "functionId=register/queryRegistBankInfo";

    // 邀请好友H5
    public static final String INVITE_FREIND_URL = URL_H5_HOST + "html/h5Promote/invitefriends.html";
    // 我的邀请奖励H5
    public static final String MY_INVITE_URL = URL_H5_HOST + "html/h5Promote/inviteAward.html";

    //每日收支明细
    public static final String CREDIT_DETAIL = GW_URL_HOST + "functionId=expense/getIncomeExpenditureDailyDetail";
    /**
     * Although listed among the expense entries, it calls the deliveryOrder module.
     */
    public static final String ORDER_DETAIL = GW_URL_HOST + "functionId=deliveryOrder/getOrderGoodsList";
    // 当日收入
    public static final String DAY_INCOME = GW_URL_HOST + "functionId=expense/getIncomeExpenditureDailyTotal";
    // 月收入状态
    public static final String MONTH_INCOME_STATUS = GW_URL_HOST + "functionId=expense/getIncomeExpenditureMonthInfo";

    //注册协议H5
    public static final String H5_REGISTER_PROTOCOL = URL_HOST + "help/registerProtocol.html";
    //保险说明H5
    public static final String H5_INSURANCE_NOTICE = URL_H5_HOST + "html/Insurance/policy.html";
    //入保保险说明H5
    public static final String H5_INSURANCE_EXPLAIN = URL_H5_HOST + "html/Insurance/index.html";
    //加入保险
    public static final String INSURANCE_JOIN = GW_URL_HOST + "functionId=deliveryman/updateInsuranceProtocol";

    // 上传证件照
    public static final String UPLOAD_USER_CARD = URL_IMG_HOST + "register/uploadImage";

    // 上传头像
    public static final String UPLOAD_USER_ICON = URL_HOST + "deliveryManPhoto/uploadImage.json";

    // 我参与的活动
    public static final String MY_ACTIVITYS_URL = SECURITY_HOST + "winning/queryActivity.json";

    // 我的惊喜
    public static final String MY_SURPRISE_URL = SECURITY_HOST + "winning/queryWinningRecord.json";

    // 抽奖资格校验
    public static final String CHECK_ACTIVITY_URL = SECURITY_HOST + "winning/checkSurprise.json";

    // 获取站点信息接口
    public static final String GET_ADDRESS_DETAIL = SECURITY_HOST + "training/getaddressdetail.json";

    // 获取省级列表
    public static final String GET_PROVINCE_LIST = SECURITY_HOST + "training/getprovincelist.json";

    // 获取地级列表和县级列表
    public static final String GET_CITY_AND_DISTRICT = SECURITY_HOST + "training/getcityanddistrict.json";

    // 报名资料提交
    public static final String COMMIT_MATERIAL = SECURITY_HOST + "training/commitmaterial.json";

    //是否可以报名
    public static final String CHECK_REGISTER = SECURITY_HOST + "training/checkregisterright.json";

    // 培训资格校验
    public static final String MY_LESSON_URL = SECURITY_HOST + "training/checktrainingright.json";

    // 考试资格校验
    public static final String MY_LESSON_CHECK_EXAM_URL = SECURITY_HOST + "training/checkpassthroughright.json";

    // 获取考试列表
    public static final String MY_LESSON_GET_EXAM_URL = SECURITY_HOST + "training/getexaminationlist.json";

    // 提交答案
    public static final String MY_LESSON_SUBMIT_RESULT_URL = SECURITY_HOST + "training/submitExaminationAnswer.json";

    // 获取注销原因
    public static final String GET_DESTORY_REASON = SECURITY_HOST + "deliveryman/getDestoryReason.json";

    // 申请注销
    public static final String APPLY_DESTORY_ACCOUNT = SECURITY_HOST + "deliveryman/applyDestoryAccount.json";

    // 获取用户状态
    public static final String GET_USER_STATE = SECURITY_HOST + "deliveryman/getUserState.json";

    // 推广员推广数
    public static final String POPULARIZE_TOTAL = SECURITY_HOST + "popularize/total.json";

    // 推广员每天推广数
    public static final String POPULARIZE_DAY = SECURITY_HOST + "popularizeSource/list.json";

}
