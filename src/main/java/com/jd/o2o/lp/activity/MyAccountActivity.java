/*
 * Shows a delivery person's account screen: a pull-to-zoom header with avatar, name and bind
 * state, plus available balance, temporary credit and score. onCreate builds the views, then
 * either renders the session-cached balance when offline or starts network loads. GetMyAccountTask
 * writes its parsed reply into the shared accountRespone field, which onPostExecute renders and
 * caches under "my_account" for later offline use. Event-bus subscribers refresh the data, bind
 * status, avatar and score, and click handlers open other screens through router, passing the
 * score or wallet value as extras.
 */
package com.jd.o2o.lp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.MyAccountResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.StarBarStatusEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAccountEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAccountStatusEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAcountIconEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.task.AccountChargeTask;
import com.jd.o2o.lp.task.GetCardInfoTask;
import com.jd.o2o.lp.task.GetStarAndScoreTask;
import com.jd.o2o.lp.ui.CircleImageView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 我的账户
 */
public class MyAccountActivity extends BaseActivity{

    /**
     * Set only by onStarBarStatusEvent; stays null until that event arrives, so the integrate
     * screen can receive a null "score".
     */
    private String totalScore;
    /**
     * Looked up once in initViews so onStarBarStatusEvent can write to it without searching the
     * view tree again.
     */
    TextView tvScore;

    public MyAccountActivity() {
    }

    public static MyAccountActivity newInstance() {
        MyAccountActivity fragment = new MyAccountActivity();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_account);
        // Must be assigned before initViews, which reads the display width from it to size the
        // zoom header.
        wm = this.getWindowManager();
        // initViews has to run before initData, because initData and initStatus look up views that
        // exist only once the content view is attached to scrollView.
        initViews();
        initData();
    }

    @InjectView
    TextView title;

    WindowManager wm ;

    GetMyAccountTask accountTask;

    @OnClick(id = R.id.leftviewContainer)
    void clickMenuIcon() {
        finish();
    }

    @InjectView
    PullToZoomScrollViewEx scrollView;

    @Subscribe
    public void onUpdateAccountEvent(UpdateAccountEvent event) {
        getData();
    }

    /**
     * Starts two independent background loads: the account balance, whose anchor is the view
     * returned by showLoading(), and the star/score task, which gets eventBus so it can report
     * back through events.
     */
    private void getData() {
        accountTask = new GetMyAccountTask(showLoading());
        AsyncTaskExecutor.executeAsyncTask(accountTask);//获取余额信息
        GetStarAndScoreTask getStarAndScoreTask= new GetStarAndScoreTask(mContext,eventBus);//获取分数
        AsyncTaskExecutor.executeAsyncTask(getStarAndScoreTask);
    }

    @Subscribe
    public void onUpdateAccountStatusEvent(UpdateAccountStatusEvent event) {

        // Defers initStatus to mHandler instead of touching views on the thread that delivered the
        // event.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initStatus();
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    void initViews() {
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.account_title);

        View zoomView = LayoutInflater.from(mContext).inflate(R.layout.view_my_account_zoom, null, false);
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.view_my_account_head, null, false);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_my_account_content, null, false);

        // The header spans the full display width and is 180dp tall, converted to pixels for the
        // current screen density.
        scrollView.setHeaderViewSize(wm.getDefaultDisplay().getWidth(), SAFUtils.dip2px(mContext, 180f));
        scrollView.setZoomView(zoomView);
        scrollView.setHeaderView(headerView);
        scrollView.setScrollContentView(contentView);

        //初始化工牌名字
        if(StringUtils.isNotBlank(User.currentUser().deliveryManName))
            ((TextView)scrollView.getRootView().findViewById(R.id.accountName)).setText(User.currentUser().deliveryManName);

        // Cached here because onStarBarStatusEvent updates it on every score event.
        tvScore= (TextView) scrollView.getRootView().findViewById(R.id.tvScore);

        scrollView.getRootView().findViewById(R.id.accountBind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unbound account reacts: the charge button is disabled while the
                // card-info task runs, and initStatus turns it back on once the account reports as
                // bound.
                if (!User.currentUser().isBind) {
                    scrollView.getRootView().findViewById(R.id.chargeBtn).setEnabled(false);
                    GetCardInfoTask cardInfoTask = new GetCardInfoTask(mContext, eventBus, router, false);
                    AsyncTaskExecutor.executeAsyncTask(cardInfoTask);
                    dataPoint4ClickEvent(MyAccountActivity.this, v, null, "clickAccountTip");
                }
            }
        });
        scrollView.getRootView().findViewById(R.id.accountHead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                router.open("lp/work_card");
                dataPoint4ClickEvent(MyAccountActivity.this, v, null, "NameCard");
            }
        });
        scrollView.getRootView().findViewById(R.id.chargeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The Intent serves only to carry extras; its Bundle is passed to router.
                    // walletAccmount is sent as is, null included.
                    Intent bundle = new Intent();
                    bundle.putExtra("leftAccount", walletAccmount);
                    router.open("lp/credit_charge", mContext, bundle.getExtras());
            }
        });
        scrollView.getRootView().findViewById(R.id.canUseTitleRL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                router.open("lp/my_calendar");
            }
        });

        scrollView.getRootView().findViewById(R.id.rlIntegrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("score", totalScore);
                router.open("lp/integrate", mContext, bundle);
            }
        });

    }

    /**
     * Shared between onExecute and onPostExecute; reset to null at the start of each run, so a
     * failed run never shows an earlier result.
     */
    MyAccountResponse accountRespone;
    String walletAccmount = null;

    /**
     * Fetches the account summary in the background and returns 0 on success or -2 on failure; the
     * parsed body travels through accountRespone, not through the return value.
     */
    class GetMyAccountTask extends BaseAsyncTask<String, String[], Integer> {

        public GetMyAccountTask(View anchorView) {
            super(anchorView);
        }

        @Override
        protected Integer onExecute(String... params) {
            // Cleared first so that the null check after the request reflects only this run.
            accountRespone = null;
            try {
                JSONObject postBody = new JSONObject();
                // The request body holds only the current user's id under "deliveryManId".
                postBody.put("deliveryManId",User.currentUser().id);
                UrlBuilder builder = new UrlBuilder(APIConstant.CHECK_MY_ACCOUNT);
                LPHttpClient.request(APIConstant.CHECK_MY_ACCOUNT, postBody, eventBus, true,"1.1",new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String response, Map<String, List<String>> cookies) {
                        try {
                            // A parse error is swallowed here and leaves the field null, so the
                            // check below turns it into -2.
                            accountRespone = RestUtil.parseAs(MyAccountResponse.class ,response);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {

                    }
                });

                // The field is read right after request returns, so it only sees a parsed result
                // if the success handler ran inside that call; onFail leaves it null, which also
                // ends in -2.
                if (accountRespone == null) {
                    throw new IOException();
                }

            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception e) {
                // Any other failure, such as an unchecked exception from the request, is reported
                // with the same -2 code as an I/O failure.
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            super.onPostExecute(responseCode);
            // On success the result is stored in the session first, so initData can show it later
            // while offline.
            if (isOk(responseCode, accountRespone) && accountRespone.result != null) {
                app.session.put("my_account", accountRespone.result);
                if (StringUtils.isNotBlank(accountRespone.result.available_amount))
                    ((TextView) scrollView.getRootView().findViewById(R.id.canUseValue)).setText(accountRespone.result.available_amount.replaceAll(",", ""));
                // The notice shows only when the used temporary amount parses to more than zero;
                // blank or zero values hide the view instead.
                if (StringUtils.isNotBlank(accountRespone.result.use_temp_amount) && Float.parseFloat(accountRespone.result.use_temp_amount.replaceAll(",", "")) > 0) {
                    // The number is printed as a float, so "1,200" becomes "1200.0" in the
                    // message.
                    String text = "您已经使用" + (Float.parseFloat(accountRespone.result.use_temp_amount.replaceAll(",", ""))) + "元的临时额度，请尽快补足";
                    ((TextView) scrollView.getRootView().findViewById(R.id.usedTempValue)).setVisibility(View.VISIBLE);
                    ((TextView) scrollView.getRootView().findViewById(R.id.usedTempValue)).setText(text);
                }else {
                    ((TextView) scrollView.getRootView().findViewById(R.id.usedTempValue)).setVisibility(View.GONE);
                }
                if (StringUtils.isNotBlank(accountRespone.result.temp_amount)) {
                    // Formatted like the used amount: "500" reads as "500.0元".
                    String text = "4.您当前的临时额度为" + Float.parseFloat(accountRespone.result.temp_amount.replaceAll(",", "")) + "元";
                    ((TextView) scrollView.getRootView().findViewById(R.id.tempAccountValue)).setText(text);
                }
            }else if (accountRespone!=null && accountRespone.code.equals("407")){
                toast(accountRespone.msg);
            }
        }
    }

    void initData() {
        // Bind state and avatar come from User.currentUser() and need no network, so they are
        // applied before the branch on connectivity.
        initStatus();
        // Offline with a cached result: show the cache, otherwise load fresh data
        if (!SAFUtils.checkNetworkStatus(mContext)&&app.session.get("my_account") != null) {

            // Renders the cached DataResult with the same rules as onPostExecute: commas stripped,
            // used temporary credit shown only above zero, temporary limit printed as a float.
            MyAccountResponse.DataResult response = (MyAccountResponse.DataResult)app.session.get("my_account");
            if (response!=null){
                if (StringUtils.isNotBlank(response.available_amount))
                    ((TextView) scrollView.getRootView().findViewById(R.id.canUseValue)).setText(response.available_amount.replaceAll(",", ""));
                if (StringUtils.isNotBlank(response.use_temp_amount) && Float.parseFloat(response.use_temp_amount.replaceAll(",", ""))>0) {
                    String text = "您已经使用" + (Float.parseFloat(response.use_temp_amount.replaceAll(",", ""))) + "元的临时额度，请尽快补足";
                    ((TextView) scrollView.getRootView().findViewById(R.id.usedTempValue)).setVisibility(View.VISIBLE);
                    ((TextView) scrollView.getRootView().findViewById(R.id.usedTempValue)).setText(text);
                }else {
                    ((TextView) scrollView.getRootView().findViewById(R.id.usedTempValue)).setVisibility(View.GONE);
                }
                if (StringUtils.isNotBlank(response.temp_amount)) {
                    String text = "4.您当前的临时额度为" + Float.parseFloat(response.temp_amount.replaceAll(",", "")) + "元";
                    ((TextView) scrollView.getRootView().findViewById(R.id.tempAccountValue)).setText(text);
                }
            }
        } else {
            // Runs when online, or when offline with nothing cached, in which case the requests
            // are still attempted.
            getData();
        }
    }

    /**
     * Syncs header views with User.currentUser(): the avatar loads only for a non-blank picUrl,
     * and the bind prompt and charge button are always shown in opposite states.
     */
    void initStatus() {

        if (StringUtils.isNotBlank(User.currentUser().picUrl))
            app.imageLoader.displayImage(User.currentUser().picUrl,
                    (CircleImageView)scrollView.getRootView().findViewById(R.id.accountHead));

        if (User.currentUser().isBind) {
            ((TextView) scrollView.getRootView().findViewById(R.id.accountBind)).setVisibility(View.GONE);
            scrollView.getRootView().findViewById(R.id.chargeBtn).setEnabled(true);
        } else {
            ((TextView) scrollView.getRootView().findViewById(R.id.accountBind)).setVisibility(View.VISIBLE);
            scrollView.getRootView().findViewById(R.id.chargeBtn).setEnabled(false);
        }

    }

    @Subscribe
    public void onUpdateAcountIconEvent(UpdateAcountIconEvent event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike initStatus, this reloads the avatar without checking whether picUrl is
                // blank.
                app.imageLoader.displayImage(User.currentUser().picUrl, (CircleImageView) scrollView.getRootView().findViewById(R.id.accountHead));
            }
        });
    }

    AccountChargeTask chargeTask;

    /**
     * Public wrappers so code outside the activity can show or hide the base class's loading
     * dialog.
     */
    public void showLoadingDialog() {
        showLoading();
    }

    public void dismissLoadingDialog() {
        dismissDialog();
    }

    @Subscribe
    public void onStarBarStatusEvent(StarBarStatusEvent event) {
        // Stores the score for the integrate screen and shows it with the 分 suffix; "85" displays
        // as "85分", while a blank score displays as "0分".
        totalScore = event.getScore();
        tvScore.setText(StringUtils.isNotBlank(totalScore) ? totalScore + "分" : "0分");
    }


}
