/*
 * Main screen of the app: it hosts the three bottom tabs through MenuManager and reacts to events
 * on the shared event bus to switch tabs, open routed pages, show dialogs and update the task
 * badge. Start-up runs a version check, sets location tracking from the user's working status, and
 * posts InitEvent, which leads to a count request. It also posts a ScheduledEvent that
 * periodically turns stored push messages into system notifications. Background work runs as async
 * tasks whose results come back in onPostExecute or as bus events. Tapping a notification
 * re-enters this activity through onNewIntent using the IS_FROM_PUSH, PUSH_MESSAGE and PUSH_TYPE
 * extras.
 */
package com.jd.o2o.lp.activity;

import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.ScheduledEvent;
import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.eventbus.ThreadMode;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.annotation.InjectSystemService;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.InjectViews;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragmentActivity;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.barcode.ZxingBarcodeScanActivity;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.domain.GetCountGrapAndReceiveSucResponse;
import com.jd.o2o.lp.domain.PopupMessageResponse;
import com.jd.o2o.lp.domain.PushMessage;
import com.jd.o2o.lp.domain.ScanDeliveryResponse;
import com.jd.o2o.lp.domain.TaskOrderResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.db.CustomSignRecode;
import com.jd.o2o.lp.domain.db.Message;
import com.jd.o2o.lp.domain.event.ButtomTabEvent;
import com.jd.o2o.lp.domain.event.CheckUpdateEvent;
import com.jd.o2o.lp.domain.event.ClickHistoryTabEvent;
import com.jd.o2o.lp.domain.event.CombinePushEvent;
import com.jd.o2o.lp.domain.event.DataPointClickEvent;
import com.jd.o2o.lp.domain.event.GWForceUpdateEvent;
import com.jd.o2o.lp.domain.event.GWHttpErrorEvent;
import com.jd.o2o.lp.domain.event.GWLogoutEvent;
import com.jd.o2o.lp.domain.event.GetCardInfoEvent;
import com.jd.o2o.lp.domain.event.GetCfgInfoEvent;
import com.jd.o2o.lp.domain.event.GetCountEvent;
import com.jd.o2o.lp.domain.event.GetMessageEvent;
import com.jd.o2o.lp.domain.event.GotoGoodsInfoEvent;
import com.jd.o2o.lp.domain.event.InitEvent;
import com.jd.o2o.lp.domain.event.NormalMsgEvent;
import com.jd.o2o.lp.domain.event.PopMessageEvent;
import com.jd.o2o.lp.domain.event.PushEvent;
import com.jd.o2o.lp.domain.event.SelectTaskEvent;
import com.jd.o2o.lp.domain.event.SignRecodeEvent;
import com.jd.o2o.lp.domain.event.SignRecodeOkEvent;
import com.jd.o2o.lp.domain.event.TopLeftMenuEvent;
import com.jd.o2o.lp.domain.event.TopRightMenuEvent;
import com.jd.o2o.lp.domain.event.menu.DisplayMenuEvent;
import com.jd.o2o.lp.domain.event.user.UpdateMyTaskNumEvent;
import com.jd.o2o.lp.domain.event.user.UpdateStatusEvent;
import com.jd.o2o.lp.fragment.PosterFragmentDialog;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.task.CheckGWVersionTask;
import com.jd.o2o.lp.task.MainScanDeliveryTask;
import com.jd.o2o.lp.task.RecordActionTask;
import com.jd.o2o.lp.task.ScanDeliveryTask;
import com.jd.o2o.lp.task.UploadExceptionLogTask;
import com.jd.o2o.lp.task.UploadSignatureTask;
import com.jd.o2o.lp.ui.dialog.CombineDialog;
import com.jd.o2o.lp.ui.dialog.CommonDialog;
import com.jd.o2o.lp.ui.dialog.InsuranceDialog;
import com.jd.o2o.lp.utils.AppUtils;
import com.jd.o2o.lp.utils.DoubleClickExitUtils;
import com.jd.o2o.lp.utils.GWForceUpdateUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 程序主界面
 */
public class MainActivity extends BaseFragmentActivity  {

    public static int MENU_SELECT = 0;
    /**
     * Extra keys written by both showNotification overloads and read back in onNewIntent; both
     * sides must use the same key for a notification tap to be routed.
     */
    public static final String IS_FROM_PUSH = "is_from_push";
    public static final String PUSH_MESSAGE = "push_message";
    public static final String PUSH_TYPE = "push_type";
    /**
     * Name of the shared-preferences file that refreshAlreadyTask reads "select_index" from; the
     * values 0, 1 and 2 map to PICKING, DELIVERYING and HISTORY.
     */
    private static final String SPKey = "TaskInfo";
    /**
     * Static, so other classes can set it through setIsGrabFragment without holding this activity,
     * and the value outlives any single MainActivity instance; only refreshAlreadyTask reads it
     * here.
     */
    private static boolean isGrabFragment = true; //true：主页   false： 已接任务
    private boolean isFromPush = false;
    /**
     * Updated only by refreshAlreadyTask. onDisplayMenuEvent uses whatever value it last held, so
     * before any later resume it is still 0 and maps to PICKING.
     */
    private int selectIndex = 0;
    /**
     * Assigned only on a fresh start in initData; the tab handlers, onNewIntent and the top-menu
     * handlers all call it directly.
     */
    private MenuManager menuManager;
    private Message message;
    private LinearLayout.LayoutParams lp;
    /**
     * Used by playNewOrderMusicOrVibrator to vibrate when an order-cancel push arrives.
     */
    @InjectSystemService(Context.VIBRATOR_SERVICE)
    Vibrator vibrator;
    /**
     * Kept in the same order as the id arrays of the click handler and pointClickData; index 0 is
     * the grab-order tab that initData marks selected.
     */
    @InjectViews(ids = {R.id.lltBottom0, R.id.lltBottom1, R.id.lltBottom2})
    List<LinearLayout> lltBottomList;
    @InjectViews(ids = {R.id.txtButtom0, R.id.txtButtom1, R.id.txtButtom2})
    List<TextView> txtBottomList;
    /**
     * Restored from the saved state in initData; a non-null value skips creating the MenuManager
     * and selecting the first tab.
     */
    private Fragment mContent;
    /**
     * Shared between playNewOrderMusicOrVibrator and the thread it starts, which stops whatever
     * player this field holds five seconds later.
     */
    private MediaPlayer player = null;
    private DoubleClickExitUtils doubleClickExitHelper;
    /**
     * Static monitor held while submitting a signature upload in both onSignRecode and
     * onSchedulePushMessage, which run on different threads.
     */
    private static Object lock = new Object();
    /**
     * Written on the background thread by GetCountGrapAndReceiveSucTask.onExecute and read in its
     * onPostExecute.
     */
    private GetCountGrapAndReceiveSucResponse getCountGrapAndReceiveSucResponse;
    /**
     * Created lazily on the first combined push and reused for later ones.
     */
    private CombineDialog combineDialog;

    @InjectView
    ImageView btnButtom1;
    @InjectView
    TextView txtButtom1;
    @InjectView
    LinearLayout lltFoot;
    /**
     * Badge on the bottom bar that onUpdateMyTaskNumEvent shows with the count or hides.
     */
    @InjectView
    private TextView badgeText;

    private ScanDeliveryResponse scanDeliveryResponse;


    /**
     * Replaced by each GetCountEvent; an earlier task that is still running is not cancelled.
     */
    private GetCountGrapAndReceiveSucTask getCountGrapAndReceiveSucTask;

    /**
     * Start-up order: the gateway version check and initData come first, then crash reporting.
     * After that, exactly one of the insurance dialog or the popup-message fetch runs, so a user
     * who needs insurance gets no popup message on this start. The current version is stored last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AsyncTaskExecutor.executeAsyncTask(new CheckGWVersionTask(mContext));
        initData(savedInstanceState);
        initCrashReport();
        if (User.currentUser().isNeedInsurance()) {
            InsuranceDialog dialog = new InsuranceDialog(mContext);
            dialog.show();
        } else {
            AsyncTaskExecutor.executeAsyncTask(new GetPopupMessageTask());
        }
        AppPrefs.get(this).setLastVersion(app.version);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        getIntent().getIntExtra("registerType", 0);
    }

    /**
     * Creates the back-press helper, makes location tracking match the working status, sets up the
     * tabs on a fresh start, and starts the count request and the periodic message scan.
     */
    private void initData(Bundle savedInstanceState) {
        doubleClickExitHelper = new DoubleClickExitUtils(this);
        //当app首次启动时需要判断是否是上班时间
        if (User.currentUser().isWorkingStatus()) {
            // On duty, tracking restarts only if it is stopped, so an already running locator
            // keeps its interval.
            if (locationManager.isStop())
                restartLocation();
        } else {
            locationManager.stop();
        }

        //判断fragment是否过期
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }

        // Only a fresh start, with no restored fragment, rebuilds the manager from this activity's
        // fragment manager and tab views and selects tab 0.
        if (mContent == null) {
            // A manager left by an earlier MainActivity holds that activity's fragment manager and tabs.
            MenuManager.restInstance();
            menuManager = MenuManager.getInstantce(getSupportFragmentManager(), lltBottomList, txtBottomList);
            lltBottomList.get(0).setSelected(true);
        }

        // onInitEvent turns this into a GetCountEvent, which starts the count request that fills
        // the badge.
        eventBus.post(new InitEvent());
        // 每间隔2分钟自动载入一次推送消息
        ScheduledEvent event = new ScheduledEvent();
        // onSchedulePushMessage receives each tick on a background scheduler thread; the first
        // tick comes almost at once and later ones follow every period.
        event.initialDelay = 100;
        event.period = 120000;
        eventBus.post(event);
    }

    /**
     * Tab click handler. The after attribute names pointClickData, whose (Method, View) parameters
     * match this handler, so renaming that method also means changing this string.
     */
    @OnClick(id = {R.id.lltBottom0, R.id.lltBottom1, R.id.lltBottom2}, after = "pointClickData")
    public void buttomLayoutOnClick(View view) {
        if (view != null) {
            // lltBottom0 maps to GRAB_ORDER and lltBottom1 to AREADY_TASK; any other id, which
            // here can only be lltBottom2, maps to MINE.
            menuManager.show((view.getId() == R.id.lltBottom0) ? MenuManager.MenuType.GRAB_ORDER : view.getId() == R.id.lltBottom1 ? MenuManager.MenuType.AREADY_TASK : MenuManager.MenuType.MINE);
            if (R.id.lltBottom0 == view.getId()) {
                // The grab tab still opens when the user is off duty; checkWorkingStatus only
                // shows a warning toast.
                checkWorkingStatus();
            }
        }
    }

    /**
     * DataPointManager picks the event name at the same index as the clicked view's id, so a tap
     * on lltBottom1 is reported as "alreadyTaskTab".
     */
    public void pointClickData(Method method, View view) {
        String eventId = DataPointManager.getEventIdByViewId(view, new int[]{R.id.lltBottom0, R.id.lltBottom1, R.id.lltBottom2},
                new String[]{"grabOrderTab", "alreadyTaskTab", "mineTab"});
        dataPoint4ClickEvent(this, view, method, eventId);
    }

    /**
     * Restarts location updates using the interval from the configuration, in seconds, converted
     * to milliseconds. For example, a value of 30 gives restartLocation(30000). The session copy
     * of "cfgInfo" replaces the inherited cfgInfoResponse when present. A missing configuration or
     * an interval of 0 or less falls back to the locator's default.
     */
    private void restartLocation() {
        //初始化定位
        if (app.session.get("cfgInfo") != null) {
            cfgInfoResponse = (CfgInfoResponse) app.session.get("cfgInfo");
        }
        if(cfgInfoResponse != null && cfgInfoResponse.result != null && cfgInfoResponse.result.cfgInfo != null){
            int time = cfgInfoResponse.result.cfgInfo.scheduleUpdateDeliveryManPosition;
            if(time > 0) locationManager.restartLocation(cfgInfoResponse.result.cfgInfo.scheduleUpdateDeliveryManPosition * 1000);
            else locationManager.restartLocation();
        }else{
            locationManager.restartLocation();
        }
    }

	/**
	 * Second step of the start-up chain from initData; the count request itself starts in
	 * onGetCountEvent.
	 */
	@Subscribe
    public void onInitEvent(InitEvent event) {
        eventBus.post(new GetCountEvent());
    }

    /**
     * Unlike initData, this restarts tracking unconditionally when the user is on duty, so a newly
     * configured interval takes effect at once.
     */
    @Subscribe
    public void onUpdateStatusEvent(UpdateStatusEvent event) {
        if (User.currentUser().isWorkingStatus()) {
            restartLocation();
        } else {
            locationManager.stop();
        }
    }

    @Subscribe
    public void onGetMessageEvent(GetMessageEvent event) {
        AsyncTaskExecutor.executeAsyncTask(new GetPopupMessageTask());
    }

    /**
     * A user who is not logged in is sent to the main route and the message is dropped. A message
     * with a blank deliveryOrderNo is ignored whatever its type. Type 25 switches to the history
     * tab; type 50 shows a dialog whose detail button fetches the order by its bar code; other
     * types do nothing here.
     */
    @Subscribe
    public void onPushEvent(PushEvent event) {
        if (!User.currentUser().isLoggedIn()) {
            router.open("lp/main");
            return;
        }
        Message message = event.message;
        if (message != null) {
            try {
                int pushType = message.pushType;
                String pushTitle = PushMessage.MessagePushEnum.getPushTitleByType(pushType);
                String pushContent = message.desc;

                final String barCode = message.deliveryOrderNo;
                if (StringUtils.isBlank(barCode))
                    return;
                switch (pushType) {
                    case 25: {
                        // 切换到历史任务
                        eventBus.post(new DisplayMenuEvent());
                        eventBus.post(new ClickHistoryTabEvent());
                    }
                    break;
                    case 50: {
                        final CommonDialog dialog = CommonDialog.create(this, pushTitle, pushContent);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setPositiveButton("查看详情",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // MainScanDeliveryTask receives the order number captured
                                        // above, not the current intent, so it uses the bar code
                                        // from this message.
                                        AsyncTaskExecutor.executeAsyncTask(new MainScanDeliveryTask(mContext, barCode));
                                    }
                                })
                                .setNegativeButton("知道了",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                        dialog.show();
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.e("", e);
            }
        }
    }

    /**
     * 获取配置信息
     *
     * @param event
     */
    public void onGetCfgInfoEvent(GetCfgInfoEvent event) {
        // Loads the configuration in a new background task on each event.
        GetCFGInfoTask getCFGInfoTask = new GetCFGInfoTask();
        AsyncTaskExecutor.executeAsyncTask(getCFGInfoTask);
    }

    /**
     * 显示相应的menu item
     *
     * @param event
     */
    @Subscribe
    public void onDisplayMenuEvent(DisplayMenuEvent event) {
        // Only GRAB_ORDER and MINE are handled; any other menu type in the event is ignored. For
        // GRAB_ORDER the tab is shown and a SelectTaskEvent is posted for the remembered sub-tab;
        // an index outside 0 to 2 posts the event with taskStatus left unset.
        switch (event.menuType) {
            case GRAB_ORDER:    //抢单页
                menuManager.show(event.menuType);
                SelectTaskEvent selectTaskEvent = new SelectTaskEvent();
                switch (selectIndex) {
                    case 0:
                        selectTaskEvent.taskStatus = SelectTaskEvent.TaskStatus.PICKING;
                        break;
                    case 1:
                        selectTaskEvent.taskStatus = SelectTaskEvent.TaskStatus.DELIVERYING;
                        break;
                    case 2:
                        selectTaskEvent.taskStatus = SelectTaskEvent.TaskStatus.HISTORY;
                        break;
                    default:
                        break;
                }
                eventBus.post(selectTaskEvent);
                break;
            case MINE:  //我的页面
                menuManager.show(event.menuType);
                break;
            default:
                break;
        }
    }

    /**
     * 获取抢单OR收货成功数量
     *
     * @param event
     */
    @Subscribe
    public void onGetCountEvent(GetCountEvent event) {
        // Each GetCountEvent starts a fresh count request; the result reaches the badge through
        // UpdateMyTaskNumEvent in onPostExecute.
        getCountGrapAndReceiveSucTask = new GetCountGrapAndReceiveSucTask();
        AsyncTaskExecutor.executeAsyncTask(getCountGrapAndReceiveSucTask);
    }

    /**
     * WiFi下检查是否有未上传的签收记录，并上传到后台
     *
     * @param event
     */
    @Subscribe
    public void onSignRecode(SignRecodeEvent event) {
        // Uploads at most one pending signature record per event and only on WiFi.
        // onSignRecodeOkEvent re-posts SignRecodeEvent, so each confirmed upload triggers a lookup
        // of the next record until none remain or WiFi is off.
        boolean isWifi = SAFUtils.isWiFiActive(this);
        if (isWifi) {
            final CustomSignRecode data = new CustomSignRecode().selectOneNoneUpload();
            if (data != null) {
                synchronized (lock) {
                    try {
                        // A failure while creating or submitting the task is logged, and the
                        // record stays un-uploaded for a later attempt.
                        AsyncTaskExecutor.executeAsyncTask(new UploadSignatureTask(showLoading(), mContext, eventBus, data));
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.e("", e);
                    }
                }
            }
        }
    }

    /**
     * Handles a confirmed upload: the record is marked and saved before its local image is deleted
     * and the next upload is requested, so selectOneNoneUpload no longer returns it.
     */
    @Subscribe
    public void onSignRecodeOkEvent(SignRecodeOkEvent event) {
        if (event != null && event.recode != null) {
            event.recode.isUpload = true;
            event.recode.save();
            AppUtils.deleteBitmap4DB(event.recode.localPath);
            eventBus.post(new SignRecodeEvent());
        }
    }

    @Subscribe
    public void onNormalMsgEvent(NormalMsgEvent event) {
        // Only push key 50 with non-blank content becomes a notification; that notification
        // carries PUSH_TYPE 50, so tapping it opens the grab tab in onNewIntent.
        if (event != null && StringUtils.isNotBlank(event.content) && event.pushKeyEnumKey == 50) {
            showNotification(mContext, event.title, event.content, event.pushKeyEnumKey, null);
        }
    }

    /**
     * setIntent replaces the launch intent so that getIntent below reads the notification's
     * extras. Notifications built from a Message do not set PUSH_TYPE, so the lookup returns the
     * default 0 and their message is re-posted as a PushEvent. A PUSH_TYPE of 50 only switches to
     * the grab tab.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 点击推送消息进入，判断是否登录
        setIntent(intent);
        isFromPush = getIntent().getBooleanExtra(IS_FROM_PUSH, false);        // 是否从推送消息中而来
        if (isFromPush && User.currentUser().isLoggedIn()) {
            if (getIntent().getIntExtra(PUSH_TYPE, 0) == 50) {
                menuManager.show(MenuManager.MenuType.GRAB_ORDER);
            } else {
                message = (Message) getIntent().getSerializableExtra(PUSH_MESSAGE);

                PushEvent event = new PushEvent(message);
                eventBus.post(event);
            }
        }
    }

    /**
     * The first resume follows onCreate, which has already loaded data, so it is skipped. Every
     * later resume records action 4 and refreshes the accepted-task list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            AsyncTaskExecutor.executeAsyncTask(new RecordActionTask(4));
            refreshAlreadyTask();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The location manager is destroyed and cleared. Data-point reporting is torn down unless the
     * isTest resource reads "true", and the force-update helper's state is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.destory();
            locationManager = null;
        }
        if (!getString(R.bool.isTest).equals("true")) {
            DataPointManager.destroy();
        }
        GWForceUpdateUtil.clear();
    }

    /**
     * The back key is always consumed and handed to the double-click exit helper; every other key
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean pressuredFlag = false;
        // 判断按下的键是否为返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doubleClickExitHelper.onKeyDown(keyCode, event);
            pressuredFlag = true;
        } else {
            pressuredFlag = super.onKeyDown(keyCode, event);
        }
        return pressuredFlag;
    }

    /**
     * Reloads the saved sub-tab index, then posts a SelectTaskEvent only when the accepted-task
     * view is active (isGrabFragment false) and the grab-order menu is current. For example, a
     * saved select_index of 1 posts DELIVERYING, so that list reloads on resume.
     */
    void refreshAlreadyTask() {
        selectIndex = AppUtils.getSharedPreferences(SPKey).getInt("select_index", 0);
        if (!isGrabFragment && menuManager.getCurType() == MenuManager.MenuType.GRAB_ORDER) {      //已接任务
            SelectTaskEvent event = new SelectTaskEvent();
            switch (selectIndex) {
                case 0:
                    event.taskStatus = SelectTaskEvent.TaskStatus.PICKING;
                    break;
                case 1:
                    event.taskStatus = SelectTaskEvent.TaskStatus.DELIVERYING;
                    break;
                case 2:
                    event.taskStatus = SelectTaskEvent.TaskStatus.HISTORY;
                    break;
                default:
                    break;
            }
            eventBus.post(event);
        }
    }

    /**
     * Fetches the count shown on the task badge: onExecute returns 0 or -2 and fills the activity
     * field, then onPostExecute stores the result in the session and posts it as
     * UpdateMyTaskNumEvent.
     */
    class GetCountGrapAndReceiveSucTask extends BaseAsyncTask<String, String[], Integer> {
        @Override
        protected Integer onExecute(String... arg0) {
            // Cleared first so that a response left over from an earlier run cannot pass the null
            // check below.
            getCountGrapAndReceiveSucResponse = null;
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                // The field is checked right after request returns, so the success handler is
                // expected to have run by then. If it has not run, or parsing failed, or onFail
                // was called, the field stays null and the task returns -2.
                LPHttpClient.request(APIConstant.GET_COUNT_GRAP_AND_RECEIVE_SUC, postBody, eventBus, true, "1.0", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            getCountGrapAndReceiveSucResponse = RestUtil.parseAs(GetCountGrapAndReceiveSucResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException arg0) {

                    }
                });

                if (getCountGrapAndReceiveSucResponse == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception e) {
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // isOk from the base task decides with both the code and the response, so a -2 or a
            // null response posts nothing and the badge keeps its old value.
            if (isOk(result, getCountGrapAndReceiveSucResponse)) {
                // The count is also kept in the session under "massion_count" for screens that
                // read it from there.
                app.session.put("massion_count", getCountGrapAndReceiveSucResponse.result);
                UpdateMyTaskNumEvent event = new UpdateMyTaskNumEvent();
                event.num = getCountGrapAndReceiveSucResponse.result;
                eventBus.post(event);
            }
        }
    }

    /**
     * Receives a ScanDeliveryResponse posted on the bus and opens a page chosen by task status: 20
     * opens task_action, 30 opens end_task, and any other status opens goods_info. The task is
     * passed under "order".
     */
    @Subscribe
    public void onScanDeliveryResponse(ScanDeliveryResponse response) {
        if (response != null && response.result != null) {
            ScanDeliveryResponse.ScanTask result = response.result;
            Bundle bundle = new Bundle();
            bundle.putSerializable("order", result.getTask());
            //根据任务task_status来调整页面
            switch (result.taskStatus) {
                case 20:
                    router.open("lp/task_action", mContext, bundle);
                    break;
                case 30:
                    router.open("lp/end_task", mContext, bundle);
                    break;
                default:
                    router.open("lp/goods_info", mContext, bundle);
                    break;
            }
        }
    }

    /**
     * Asks the server for a popup message newer than the last one this user saw, identified by the
     * stored send time and message id. On success both values are advanced, so the same message is
     * not returned again, and the message is posted as a PopMessageEvent.
     */
    class GetPopupMessageTask extends BaseAsyncTask<String, String[], Integer> {

        /**
         * Held per task instance, unlike the count task, which writes an activity field; the
         * success handler fills it before onExecute checks it.
         */
        private PopupMessageResponse response;

        @Override
        protected Integer onExecute(String... arg0) {
            JSONObject json = new JSONObject();
            try {
                // The stored values are keyed by the user id as a string, so each account on the
                // device keeps its own position.
                json.put("lastSendTime", AppPrefs.get(MainActivity.this).getLastSendTime("" + User.currentUser().id));
                json.put("lastMessageId", AppPrefs.get(MainActivity.this).getLastMessageId("" + User.currentUser().id));
                json.put("deliveryManId", User.currentUser().id);

                LPHttpClient.request(APIConstant.GET_POPUP_MESSAGE, json, eventBus, true, "1.0", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            response = RestUtil.parseAs(PopupMessageResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {

                    }
                });
                if (response == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception e) {
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isOk(result, response)) {
                if (response.result != null) {
                    PopMessageEvent event = new PopMessageEvent();
                    // msgForm must be a numeric string; Integer.parseInt throws for anything else,
                    // and this call is not inside a try block. Its value selects the dialog style
                    // in onPopMessageEvent.
                    event.fromId = Integer.parseInt(response.result.msgForm);
                    event.contentImgUrl = response.result.msgCoverImg;
                    event.msgLink = response.result.msgLink;
                    event.msgTitle = response.result.msgTitle;
                    event.msgContent = response.result.msgContent;
                    // The stored id and send time are updated before the event is posted, so the
                    // next request starts after this message even if showing it fails.
                    AppPrefs.get(MainActivity.this).setLastMessageId("" + User.currentUser().id, response.result.msgId);
                    AppPrefs.get(MainActivity.this).setLastSendTime("" + User.currentUser().id, response.result.sendTime);
                    eventBus.post(event);
                }
            }
        }
    }

    /**
     * Set by other screens to record whether the grab view or the accepted-task view is in front;
     * refreshAlreadyTask acts only when it is false.
     */
    public static void setIsGrabFragment(boolean b) {
        isGrabFragment = b;
    }

    public static boolean getIsGrabFragment() {
        return isGrabFragment;
    }

    /**
     * Runs on a background scheduler thread at each ScheduledEvent tick. Waiting-for-grab messages
     * are merged into one counted notification, and every other stored message gets its own. For
     * example, three waiting messages and one other give two notifications, one titled with "3条"
     * and carrying the last waiting message's text. The stored messages are deleted only after all
     * notifications were attempted, so an exception leaves them for the next tick.
     */
    @Subscribe(ThreadMode.ScheduleBackgroundThread)
    public void onSchedulePushMessage(ScheduledEvent event) {
        List<Message> messages = new Message().getAll();
        try {
            if (!Lists.isBlank(messages)) {
                String newOrderMsg = "";
                int newOrderNum = 0;
                for (Message message : messages) {
                    if (PushMessage.MessagePushEnum.ORDER_WAITING_GRAP.getCode() == message.pushType) {
                        newOrderNum++;
                        newOrderMsg = message.desc;
                        continue;
                    }
                    showNotification(mContext, message, -1);
                }

                if (newOrderNum > 0) {
                    // The merged message carries no delivery order number; passing a positive
                    // count makes showNotification skip its bar-code check.
                    showNotification(mContext, new Message(newOrderMsg, PushMessage.MessagePushEnum.ORDER_WAITING_GRAP.getCode()), newOrderNum);
                }

                Message.deleteAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e("onSchedulePushMessage", e);
        }
        // Same WiFi-only signature upload as onSignRecode, so pending records are also retried on
        // each scheduled tick.
        boolean isWifi = SAFUtils.isWiFiActive(this);
        if (isWifi) {
            final CustomSignRecode data = new CustomSignRecode().selectOneNoneUpload();
            if (data != null) {
                synchronized (lock) {
                    try {
                        AsyncTaskExecutor.executeAsyncTask(new UploadSignatureTask(showLoading(), mContext, eventBus, data));
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.e("", e);
                    }
                }
            }
        }
    }

    /**
     * Posts a notification for one stored message, but only for a logged-in user and a non-null
     * message. The sound or vibration for the push type runs first. A count of 0 or less requires
     * a delivery order number; a positive count is appended to the title with "条", so 3 gives the
     * title followed by "3条".
     */
    private void showNotification(Context context, Message message, int newOrderNum) {
        L.d("showNotification", SAFUtils.printObject(message));
        if (User.currentUser().isLoggedIn() && message != null) {
            try {
                int pushType = message.pushType;
                playNewOrderMusicOrVibrator(pushType, context);
                String title = PushMessage.MessagePushEnum.getPushTitleByType(pushType);
                String desc = message.desc;

                if (newOrderNum <= 0) {
                    final String barCode = message.deliveryOrderNo;
                    if (StringUtils.isBlank(barCode)) return;
                } else {
                    title += newOrderNum + ("条");
                }
                final Random random = new Random();
                // since we want to NOT override the previous notification
                final int nid = random.nextInt();
                final Intent show = new Intent(context, MainActivity.class);
                show.putExtra(IS_FROM_PUSH, true); //当点击消息时就触发了onNewIntent
                show.putExtra(PUSH_MESSAGE, message);
                // With CLEAR_TOP, a running MainActivity is brought forward and receives the tap
                // in onNewIntent instead of a second copy starting.
                show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // PendingIntents that match in intent and request code are shared, so the distinct
                // request code, together with FLAG_CANCEL_CURRENT, keeps each notification's
                // PUSH_MESSAGE extra.
                final PendingIntent pi = PendingIntent.getActivity(context, nid, show, PendingIntent.FLAG_CANCEL_CURRENT);

                // 首先创建一个Notification对象
                final Notification notification = new Notification(R.mipmap.ic_launcher, title /*通知在状态栏的文字*/,
                        System.currentTimeMillis()/*通知的产生时间*/);

                /**
                 * 设置默认的音频,震动 defaults - 使用默认的振动和铃声
                 */
                notification.defaults |= Notification.DEFAULT_ALL;
                // 使用FLAG_AUTO_CANCEL标志位的通知会自动取消
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // 设置消息的标题、内容和点击后的跳转
                notification.setLatestEventInfo(context, title, desc, pi);

                // Any failure while building or posting the notification is logged and the message
                // is skipped.
                final NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // 用于发出状态栏提示的通知
                notificationManager.notify(nid, notification);

            } catch (Exception e) {
                e.printStackTrace();
                L.e("", e);
            }
        }
    }

    /**
     * @param context
     * @param title
     * @param content
     * @param type
     * @param datas
     */
    private void showNotification(Context context, String title, String content, int type, Bundle datas) {
        // Variant for a plain title and text without a stored message: the tap carries PUSH_TYPE
        // instead of PUSH_MESSAGE, and no sound or bar-code check is applied. It posts only for a
        // logged-in user.
        if (User.currentUser().isLoggedIn()) {
            try {

                final Random random = new Random();
                // since we want to NOT override the previous notification
                final int nid = random.nextInt();
                final Intent show = new Intent(context, MainActivity.class);
                if (datas != null) {
                    show.putExtras(datas);
                }
                // Written after the extra bundle is copied, so these two keys override any keys of
                // the same name in datas.
                show.putExtra(IS_FROM_PUSH, true);
                show.putExtra(PUSH_TYPE, type);
                show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                final PendingIntent pi = PendingIntent.getActivity(context, nid, show, PendingIntent.FLAG_CANCEL_CURRENT);

                // 首先创建一个Notification对象
                final Notification notification = new Notification(R.mipmap.ic_launcher, title /*通知在状态栏的文字*/,
                        System.currentTimeMillis()/*通知的产生时间*/);

                /**
                 * 设置默认的音频,震动 defaults - 使用默认的振动和铃声
                 */
                notification.defaults |= Notification.DEFAULT_ALL;
                // 使用FLAG_AUTO_CANCEL标志位的通知会自动取消
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // 设置消息的标题、内容和点击后的跳转
                notification.setLatestEventInfo(context, title, content, pi);

                final NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // 用于发出状态栏提示的通知
                notificationManager.notify(nid, notification);

            } catch (Exception e) {
                e.printStackTrace();
                L.e("", e);
            }

        }
    }

    /**
     * 新订单推送时播放提示音（5秒后停止），订单取消推送时振动
     *
     * @param pushType 消息类型
     */
    private void playNewOrderMusicOrVibrator(int pushType, Context context) {
        // A waiting-for-grab push plays the new-order sound, and a thread started in finally stops
        // the player held by the field five seconds later, even if starting it failed. An
        // order-cancel push vibrates with off/on millisecond pairs 0/30, 20/20 and 10/10; a repeat
        // index of -1 plays the pattern once. Other push types do neither.
        if (PushMessage.MessagePushEnum.ORDER_WAITING_GRAP.getCode() == pushType) {
            try {
                player = MediaPlayer.create(LPApp.getInstance(), R.raw.new_order);
                if (player != null) {
                    player.stop();
                }
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
                L.e("playNewOrder is error", e);
            } finally {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                            if (player != null) {
                                player.stop();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            L.e("", e);
                        }
                    }
                }).start();
            }
        }
        if (PushMessage.MessagePushEnum.ORDER_CANCEL.getCode() == pushType) {
            if (context != null) {
                vibrator.vibrate(new long[]{0, 30, 20, 20, 10, 10}, -1);
            }
        }
    }

    /**
     * 两种类型消息的处理：
     * 1.直接弹框；
     * 2.海报弹框；
     * @param event
     */
    @Subscribe
    public void onPopMessageEvent(final PopMessageEvent event) {
        // fromId 1 shows a non-cancelable text dialog, and fromId 2 shows a poster dialog
        // fragment; any other value shows nothing.
        Log.d(TAG, "PopMessage:" + event.fromId);
        switch (event.fromId) {
            case 1:
                //直接弹框
                final CommonDialog dialog = CommonDialog.create(this, event.msgTitle, event.msgContent);
                dialog.setCancelable(false);
                dialog.setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dataPoint4ClickEvent(this, dialog.getBtnNegative(), null, "OK");
                    }
                });

                // The view button is added only when the message has a link; it opens the in-app
                // page with the link and title, reports the click, then closes the dialog.
                if (StringUtils.isNotBlank(event.msgLink)) {
                    dialog.setPositiveButton("查看", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击查看
                            Bundle bundle = new Bundle();
                            bundle.putString("msgLink",event.msgLink);
                            bundle.putString("msgTitle",event.msgTitle);
                            router.open("lp/h5_msgdetail", mContext, bundle);
                            dataPoint4ClickEvent(this, dialog.getBtnOk(), null, "Check", "{CheckLink:" + event.msgLink + "}");
                            dialog.dismiss();
                        }
                    });
                }
                dialog.show();
                break;
            case 2:
                PosterFragmentDialog posterDialog = new PosterFragmentDialog.Builder()
                        .setContentUrl(event.contentImgUrl)
                        .setMsgLink(event.msgLink)
                        .setMsgTitle(event.msgTitle)
                        .setConverImage(event.contentImgUrl).build();
                // DialogFragment.show() will take care of adding the fragment
                // in a transaction.  We also want to remove any currently showing
                // dialog, so make our own transaction and take care of that here.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Using the fixed "dialog" tag lets the next poster find and remove the one
                // currently showing.
                android.app.Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                // Adding to the back stack lets the back key pop this dialog transaction.
                ft.addToBackStack(null);
                // Create and show the dialog.
                posterDialog.show(ft, "dialog");
                break;
            default:
                break;
        }
    }


    /**
     * 服务端判定登录已失效，停止App所有操作，并提示需重新登录
     *
     * @param event
     */
    @Subscribe
    public void onGWLogoutEvent(final GWLogoutEvent event) {
        // The dialog is built on the UI thread because the event may be delivered on another
        // thread. Confirming clears the stored cookie, token and user name, logs the user out,
        // opens the login page and finishes this activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CommonDialog commonDialog = CommonDialog.create(mContext, "提示",
                        event.msg).setPositiveButton("知道了",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppPrefs.get(LPApp.getInstance()).setCookie("");
                                AppPrefs.get(LPApp.getInstance()).setUserToken("");
                                AppPrefs.get(LPApp.getInstance()).setCurrentUserName("");
                                User.currentUser().logout();

                                logoutToLoginPage();

                                finish();
                            }
                        });
                commonDialog.show();
            }
        });

        // The exception log is uploaded at once, without waiting for the user to confirm the
        // dialog.
        AsyncTaskExecutor.executeAsyncTask(new UploadExceptionLogTask("GWLogoutEvent=" + event.content));

    }

    /**
     * update(强制升级)消息
     *
     * @param event
     */
    @Subscribe
    public void onGWForceUpdateEvent(GWForceUpdateEvent event) {
        // All handling of the force-update event happens in GWForceUpdateUtil, which is also
        // cleared in onDestroy.
        GWForceUpdateUtil.onGWForceUpdate(this, event);
    }

    /**
     * Only warns with a toast; callers continue whatever the status is.
     */
    public void checkWorkingStatus() {
        if (!User.currentUser().isWorkingStatus()) {
            toast("未上班，无法抢单");
        }
    }

    /**
     * 网关http通用异常消息（请求失败和超时类）
     *
     * @param event
     */
    @Subscribe
    public void onGWHttpErrorEvent(GWHttpErrorEvent event) {
        // The error text is parsed as a TaskOrderResponse. result.resultMsg is preferred, with msg
        // used when it is blank or there is no result. The toast is skipped when the text is blank
        // or ends with "is blank!". The log upload runs only when parsing does not throw
        // IOException.
        L.e("GWHttpErrorEvent   main");
        String content = event.msg;
        try {
            TaskOrderResponse taskOrderResponse = RestUtil.parseAs(TaskOrderResponse.class, content);
            if (taskOrderResponse != null) {
                String message = "";
                if (taskOrderResponse.result != null && StringUtils.isNotBlank(taskOrderResponse.result.resultMsg)) {
                    message = taskOrderResponse.result.resultMsg;
                } else {
                    message = taskOrderResponse.msg;
                }
                if (StringUtils.isNotBlank(message) && !message.endsWith("is blank!")) {
                    toast(message);
                }
            }
            AsyncTaskExecutor.executeAsyncTask(new UploadExceptionLogTask("GWHttpErrorEvent=" + content));
        } catch (IOException e) {
            e.printStackTrace();
            L.e(TAG, e);
        }
    }

    /**
     * 非注册流程时进入实名制页面
     *
     * @param event
     */
    @Subscribe
    public void onGetCardInfoEvent(GetCardInfoEvent event) {
        // Opens the real-name check page only outside the registration flow; events from
        // registration are ignored here.
        if (!event.isFromRegist) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromRegist", event.isFromRegist);
            router.open("lp/card_check", mContext, bundle);
        }
    }

    /**
     * 初始化腾讯bugly
     */
    private void initCrashReport() {
        // Sets up crash reporting with the app channel and test flag. A user id above 0 is
        // reported as its decimal string, and 0 or less as "no user", so crashes before login
        // remain grouped apart.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(this.app.channel);


        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", this.app.isTest, strategy);
        long id = User.currentUser().id;
        if (id > 0)
            CrashReport.setUserId(Long.toString(id));
        else
            CrashReport.setUserId("no user");

        CrashReport.putUserData(mContext, "Test", this.app.isTest + "");
    }

    /**
     * A null event is ignored; otherwise GWForceUpdateUtil performs the check with this activity.
     */
    @Subscribe
    public void onCheckUpdateEvent(CheckUpdateEvent event) {
        if (event != null)
            GWForceUpdateUtil.checkUpdate(event, this);
    }

    /**
     * Shows or hides the whole bottom bar according to the event; nothing happens before the view
     * is injected.
     */
    @Subscribe
    public void onVisiableButtomTabEvent(ButtomTabEvent event){
        if(event != null && lltFoot != null){
            lltFoot.setVisibility(event.isVisiableButtomTab?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Every task status opens lp/order_detail with the same bundle holding only deliveryOrderId;
     * event.result must be non-null, because it is read without a check.
     */
    @Subscribe
    public void onGoGoodsInfoActivity(GotoGoodsInfoEvent event) {
        ScanDeliveryResponse.ScanTask result = event.result;
        Bundle bundle = new Bundle();
        bundle.putLong("deliveryOrderId", result.deliveryOrderId);
        //根据任务task_status来调整页面
        switch (result.taskStatus) {
            case 20:
                router.open("lp/order_detail", mContext, bundle);
                break;
            case 30:
                router.open("lp/order_detail", mContext, bundle);
                break;
            default:
                router.open("lp/order_detail", mContext, bundle);
                break;
        }
    }

    /**
     * Counts of 0 or less hide the badge; a positive count is shown as plain decimal text.
     */
    @Subscribe
    public void onUpdateMyTaskNumEvent(UpdateMyTaskNumEvent event) {
        if (event.num > 0) {
            badgeText.setVisibility(View.VISIBLE);
            badgeText.setText(event.num + "");
        } else {
            badgeText.setVisibility(View.GONE);
        }
    }
    //显示在标题的二维码右边
    @Subscribe
    public void onTopRightEvent(TopRightMenuEvent event){
        // The title bar's right icon opens the scanner, and the click is reported as "QR".
        clickQrcodeIcon();
        dataPoint4ClickEvent(this, null, null,"QR");
    }
    //显示在标题的我的消息
    @Subscribe
    public void onTopLeftMenuEvent(TopLeftMenuEvent event){
        // The title bar's left icon opens the message center, and the click is reported as
        // "MyMessage".
        menuManager.show(MenuManager.MenuType.MESSAGE_CENTER);
        dataPoint4ClickEvent(this, null, null,"MyMessage");
    }

    /**
     * Starts the ZXing scanner in ZxingBarcodeScanActivity for all code types with rotation
     * allowed; the result returns through onActivityResult.
     */
    void clickQrcodeIcon(){
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(ZxingBarcodeScanActivity.class);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setOrientationLocked(false);
        Intent intent = integrator.createScanIntent();
        intent.putExtra("isFromMainFragment",true);
        startActivityForResult(intent, 49374);
    }

    /**
     * Lets other screens report a click through this activity; a blank event id is ignored.
     */
    @Subscribe
    public void onDataPointClickEvent(DataPointClickEvent event){
        if(StringUtils.isNotBlank(event.eventId)){
            dataPoint4ClickEvent(this, null, null, event.eventId);
        }
    }

    /**
     * A combined order push first refreshes the badge count, then shows the shared dialog. The
     * dialog's data is replaced only when the push carries an order.
     */
    @Subscribe
    public void onCombinePushEvent(CombinePushEvent event){
        eventBus.post(new GetCountEvent());

        if(combineDialog == null){
            combineDialog = new CombineDialog(mContext, R.style.TakeTaskMatchCodeDialog);
        }

        combineDialog.show();

        if(event.orderPush != null){
            combineDialog.setData(event.orderPush);
        }
    }

    /**
     * parseActivityResult returns null when the request code does not belong to the scanner, and
     * such results go to the default handling. Blank contents mean the scan was cancelled.
     * Otherwise the bar code is sent to the server by a ScanDeliveryTask that is given the event
     * bus; onScanDeliveryResponse subscribes to ScanDeliveryResponse.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (StringUtils.isBlank(result.getContents())) {
                L.d("Cancelled scan");
            } else {
                L.d("Scanned");
                String barcode = result.getContents();
                L.d(barcode);
                //根据条码调用服务器接口
                ScanDeliveryTask scanDeliveryTask = new ScanDeliveryTask(mContext, eventBus, showLoading(), barcode);
                AsyncTaskExecutor.executeAsyncTask(scanDeliveryTask);
            }
        } else {
            L.d("Weird");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
