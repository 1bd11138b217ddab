/*
 * Shows the delivery person's account page: a pull-to-zoom header with avatar, name and
 * verification state, plus amount rows (credit, balance, frozen, deposit), a recharge button and a
 * score row. onCreateView injects the views, builds the three scroll sections in initViews, then
 * initData fills amounts from the session cache when offline and always starts a server refresh
 * and a star/score fetch. GetMyAccountTask stores the server reply in the shared accountRespone
 * field, and its onPostExecute writes the amounts and caches them under "my_account". Event-bus
 * handlers re-run the refresh, redraw the verification state, swap the avatar or set the score.
 */
package com.jd.o2o.lp.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.MyAccountResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.StarBarStatusEvent;
import com.jd.o2o.lp.domain.event.menu.DisplayMenuEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAccountEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAccountStatusEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAcountIconEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.task.AccountChargeTask;
import com.jd.o2o.lp.task.GetCardInfoTask;
import com.jd.o2o.lp.task.GetStarAndScoreTask;
import com.jd.o2o.lp.ui.CircularImage;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MyAccountFragment_old extends BaseFragment {

    public static MyAccountFragment newInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
        return fragment;
    }

    @InjectView
    PullToZoomScrollViewEx scrollView;
    @InjectView
    ImageView menuIcon;

    @InjectView
    TextView title;

    @InjectView
    RelativeLayout headLayout;

    /**
     * Written by GetMyAccountTask in the background and read in its onPostExecute; each new task
     * run resets it to null first.
     */
    MyAccountResponse accountRespone;

    GetMyAccountTask accountTask;

    AccountChargeTask chargeTask;

    /**
     * Found in initViews and filled by onStarBarStatusEvent; it stays null until initViews has
     * run.
     */
    TextView tvScore;

    /**
     * Hidden in initViews and made visible only when the server returns disPlay equal to "1"; no
     * shown code hides it again.
     */
    RelativeLayout creditAmountLayout;

    /**
     * Set only by onStarBarStatusEvent and passed to the integral page, so it is null if the score
     * has not arrived yet.
     */
    private String totalScore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 初始化布局
        View v = inflater.inflate(R.layout.fragment_my_account_old, container, false);
        // Injection must come first because initViews and initData read the injected scrollView
        // and title; initData must follow initViews because it looks up value views inside the
        // sections initViews attaches.
        Injector.injectInto(this, v);
        initViews();
        initData();
        return v;
    }

    @OnClick(id = R.id.menu_icon)
    void clickMenuIcon() {
        // The menu host is expected to open the MINE menu in response to this event.
        eventBus.post(new DisplayMenuEvent(MenuManager.MenuType.MINE));
    }

    @Subscribe
    public void onUpdateAccountEvent(UpdateAccountEvent event) {
        // A new task is created each time because an AsyncTask instance can run only once; the
        // field just keeps the latest one.
        accountTask = new GetMyAccountTask();
        AsyncTaskExecutor.executeAsyncTask(accountTask);
    }

    @Subscribe
    public void onUpdateAccountStatusEvent(UpdateAccountStatusEvent event) {

        // Posted to the handler so initStatus, which changes views, runs on the UI thread whatever
        // thread delivered the event.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initStatus();
            }
        });
    }

    void initViews() {

        title.setVisibility(View.VISIBLE);
        title.setText(R.string.account_title);

        // headView
        View headView = LayoutInflater.from(mContext).inflate(R.layout.view_my_account_head_old, null, false);

        // zoomView
        View zoomView =  LayoutInflater.from(mContext).inflate(R.layout.view_my_account_zoom_old, null, false);

        // contentView
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_my_account_content_old, null, false);
        // Hidden by default; GetMyAccountTask shows this row only when the server allows it.
        creditAmountLayout = (RelativeLayout)contentView.findViewById(R.id.creditAmountLayout);
        creditAmountLayout.setVisibility(View.GONE);

        // Header, zoom and content sections must be attached before any getPullRootView lookup
        // below, since those views live inside them.
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);

        // 设置数据
        initStatus();

        // The layout's default name text is kept when the user has no delivery name.
        if (StringUtils.isNotBlank(User.currentUser().deliveryManName)) {
            ((TextView) scrollView.getPullRootView().findViewById(R.id.accountName)).setText(User.currentUser().deliveryManName);
        }

        // 初始化事件
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.accountTip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card-info task starts only for an unverified user; for a verified user the
                // tip is hidden by initStatus anyway.
                if (!User.currentUser().isBind) {
                    GetCardInfoTask cardInfoTask = new GetCardInfoTask(mContext, eventBus, router, false);
                    AsyncTaskExecutor.executeAsyncTask(cardInfoTask);
                    dataPoint4ClickEvent(MyAccountFragment_old.this,v,null,"clickAccountTip");
                }
            }
        });

        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.icon_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                router.open("lp/work_card");
                dataPoint4ClickEvent(MyAccountFragment_old.this,v,null,"NameCard");
            }
        });

        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.chargeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recharging is allowed only for a verified user, matching the disabled button
                // background that initStatus sets otherwise.
                if (User.currentUser().isBind) {
                    chargeTask = new AccountChargeTask(showLoading(), mContext, eventBus);
                    AsyncTaskExecutor.executeAsyncTask(chargeTask);
                    dataPoint4ClickEvent(MyAccountFragment_old.this, v, null, "Recharge");
                }
            }
        });

        tvScore = (TextView) scrollView.getRootView().findViewById(R.id.tvScore);
        ((ScrollView) scrollView.getPullRootView()).findViewById(R.id.creditBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyAccountResponse.DataResult result = (MyAccountResponse.DataResult) app.session.get("my_account");

                dataPoint4ClickEvent(MyAccountFragment_old.this, v, null, "Recharge");
            }
        });
        //积分
        scrollView.getRootView().findViewById(R.id.rlIntegrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle extras = new Bundle();
                // May pass null when the score event has not arrived yet.
                extras.putString("score", totalScore);
                router.open("lp/integrate", getActivity(), extras);


            }
        });

        //全局标题改成自定义的样式
        Constant.AppText appText = Constant.getAppTexts();
        // Each label is replaced only when its configured text is non-blank, else the layout
        // default stays; the creditBtn text set here can later be overwritten by the cached or
        // server recharge text, because initData runs after this method.
        if(StringUtils.isNotBlank(appText.creditAmount))
            ((TextView) scrollView.getPullRootView().findViewById(R.id.creditAmountTilte)).setText(appText.creditAmount);

        if(StringUtils.isNotBlank(appText.accountAmount))
            ((TextView) scrollView.getPullRootView().findViewById(R.id.remainTitle)).setText(appText.accountAmount);

        if(StringUtils.isNotBlank(appText.frozenAmount))
            ((TextView) scrollView.getPullRootView().findViewById(R.id.freezedTitle)).setText(appText.frozenAmount);

        if(StringUtils.isNotBlank(appText.cashDeposit))
            ((TextView) scrollView.getPullRootView().findViewById(R.id.promiseTitle)).setText(appText.cashDeposit);

        if(StringUtils.isNotBlank(appText.recharge))
            ((TextView) scrollView.getPullRootView().findViewById(R.id.creditBtn)).setText(appText.recharge);
    }

    /**
     * Redraws the verification state from the current user: verified users get the authenticated
     * icons, a hidden tip and the active charge background; others get the unauthenticated icons,
     * an underlined visible tip and the forbidden charge background.
     */
    void initStatus() {

        // Without a picture URL the avatar keeps whatever it currently shows.
        if (StringUtils.isNotBlank(User.currentUser().picUrl)) {
            app.imageLoader.displayImage(User.currentUser().picUrl, ((CircularImage) scrollView.getPullRootView().findViewById(R.id.icon)));
        }

        if (User.currentUser().isBind) {
            ((ImageView) scrollView.getPullRootView().findViewById(R.id.icon_up)).setImageResource(R.mipmap.authenticated_icon_up);
            ((ImageView) scrollView.getPullRootView().findViewById(R.id.icon_down)).setImageResource(R.mipmap.authenticated_icon_down);
            ((TextView) scrollView.getPullRootView().findViewById(R.id.accountTip)).setVisibility(View.GONE);
            ((TextView) scrollView.getPullRootView().findViewById(R.id.chargeBtn)).setBackgroundResource(R.drawable.background_charge);

        } else {
            ((ImageView) scrollView.getPullRootView().findViewById(R.id.icon_up)).setImageResource(R.mipmap.unauthenticated_icon_up);
            ((ImageView) scrollView.getPullRootView().findViewById(R.id.icon_down)).setImageResource(R.mipmap.unauthenticated_icon_down);
            ((TextView) scrollView.getPullRootView().findViewById(R.id.accountTip)).setVisibility(View.VISIBLE);
            ((TextView) scrollView.getPullRootView().findViewById(R.id.accountTip)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            ((TextView) scrollView.getPullRootView().findViewById(R.id.chargeBtn)).setBackgroundResource(R.drawable.background_charge_forbid);

        }
    }

    @Subscribe
    public void onUpdateAcountIconEvent(UpdateAcountIconEvent event) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Unlike initStatus this does not check for a blank URL before loading the image.
                app.imageLoader.displayImage(User.currentUser().picUrl, ((CircularImage) scrollView.getPullRootView().findViewById(R.id.icon)));
            }
        });
    }

    /**
     * Shows cached amounts only when the network check fails, then always starts the server
     * refresh and the star/score fetch, so cached values are replaced once the refresh succeeds.
     */
    void initData() {

        // 从缓存中获取当前工单账户信息
        if (!SAFUtils.checkNetworkStatus(mContext)) {
            // With no cached account the amount views keep their layout defaults until the server
            // reply arrives.
            if (app.session.get("my_account") != null) {
                MyAccountResponse.DataResult result = (MyAccountResponse.DataResult) app.session.get("my_account");
                //修改千分符问题
                if (StringUtils.isNotBlank(result.creditAmount)) {
                    // Removes thousands separators, e.g. "12,345.60" becomes "12345.60".
                    if (result.creditAmount.contains(",")) {
                        result.creditAmount = result.creditAmount.replace(",", "");
                    }

                    ((TextView) scrollView.getPullRootView().findViewById(R.id.creditAmountValue)).setText(result.creditAmount);
                }

                if (StringUtils.isNotBlank(result.cash_deposit)) {
                    ((TextView) scrollView.getPullRootView().findViewById(R.id.promiseValue)).setText(result.cash_deposit);
                }

                if (StringUtils.isNotBlank(result.frozen_amount)) {
                    ((TextView) scrollView.getPullRootView().findViewById(R.id.freezedValue)).setText(result.frozen_amount);
                }

                if (StringUtils.isNotBlank(result.account_amount)) {
                    ((TextView) scrollView.getPullRootView().findViewById(R.id.remainValue)).setText(result.account_amount);
                }

                if (StringUtils.isNotBlank(result.balance_description)) {
                    ((TextView) scrollView.getPullRootView().findViewById(R.id.chargeBtn)).setText(result.balance_description);
                }

                // A blank recharge text hides the button rather than leaving stale text.
                if (StringUtils.isNotBlank(result.recharge)) {
                    ((TextView) scrollView.getPullRootView().findViewById(R.id.creditBtn)).setVisibility(View.VISIBLE);
                    ((TextView) scrollView.getPullRootView().findViewById(R.id.creditBtn)).setText(result.recharge);
                } else {
                    ((TextView) scrollView.getPullRootView().findViewById(R.id.creditBtn)).setVisibility(View.GONE);
                }
            }
        }
        // 用网络数据更新界面
        accountTask = new GetMyAccountTask();
        // Runs whether or not the cache was used.
        AsyncTaskExecutor.executeAsyncTask(accountTask);

        //启动获取星级和分数的任务
        GetStarAndScoreTask getStarAndScoreTask = new GetStarAndScoreTask(getActivity(), eventBus);
        // Its result arrives through onStarBarStatusEvent.
        AsyncTaskExecutor.executeAsyncTask(getStarAndScoreTask);

    }

    @Subscribe
    public void onStarBarStatusEvent(StarBarStatusEvent event) {

        totalScore = event.getScore();

        // A blank score shows as "0分"; otherwise the unit is appended, e.g. "85" becomes "85分".
        tvScore.setText(StringUtils.isNotBlank(totalScore) ? totalScore + "分" : "0分");

    }

    /**
     * Fetches the account from the server in the background and returns 0 when a response was
     * parsed, -2 otherwise; onPostExecute then updates the UI.
     */
    class GetMyAccountTask extends BaseAsyncTask<String, String[], Integer> {

        @Override
        protected Integer onExecute(String... params) {
            // Cleared so a reply left from an earlier run is never mistaken for this one.
            accountRespone = null;

            try {
                // 请求服务器
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                // The response handler parses the body into accountRespone; if nothing was parsed
                // by the time request returns, the null check below turns that into an
                // IOException.
                LPHttpClient.request(APIConstant.CHECK_MY_ACCOUNT_OLD, postBody, eventBus, true, "1.1", new LPHttpClient.ResponseHandle() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            // A parse failure only prints the stack trace and leaves the field
                            // null, which the check below reports as -2.
                            accountRespone = RestUtil.parseAs(MyAccountResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException error) {
                    }
                });
                if (accountRespone == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception ex) {
                // Any other exception is also reported as -2, without printing.
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Nothing is updated or cached unless isOk accepts the code and response; on failure
            // the current values stay on screen.
            if (isOk(result, accountRespone)) {

                // Caching happens before display, so an offline reopen in initData shows this
                // data; the cached object keeps the comma-stripped credit amount set just below.
                if (accountRespone.result != null) {

                    // 保存当前工单账户信息
                    app.session.put("my_account", accountRespone.result);
                    //修改千分符问题
                    if (StringUtils.isNotBlank(accountRespone.result.creditAmount)) {
                        if (accountRespone.result.creditAmount.contains(",")) {
                            accountRespone.result.creditAmount = accountRespone.result.creditAmount.replace(",", "");
                        }
                        ((TextView) scrollView.getPullRootView().findViewById(R.id.creditAmountValue)).setText(accountRespone.result.creditAmount);
                    }

                    if (StringUtils.isNotBlank(accountRespone.result.cash_deposit)) {
                        ((TextView) scrollView.getPullRootView().findViewById(R.id.promiseValue)).setText(accountRespone.result.cash_deposit);
                    }

                    if (StringUtils.isNotBlank(accountRespone.result.frozen_amount)) {
                        ((TextView) scrollView.getPullRootView().findViewById(R.id.freezedValue)).setText(accountRespone.result.frozen_amount);
                    }

                    if (StringUtils.isNotBlank(accountRespone.result.account_amount)) {
                        ((TextView) scrollView.getPullRootView().findViewById(R.id.remainValue)).setText(accountRespone.result.account_amount);
                    }

                    if (StringUtils.isNotBlank(accountRespone.result.balance_description)) {
                        ((TextView) scrollView.getPullRootView().findViewById(R.id.chargeBtn)).setText(accountRespone.result.balance_description);
                    }

                    if (StringUtils.isNotBlank(accountRespone.result.recharge)) {
                        ((TextView) scrollView.getPullRootView().findViewById(R.id.creditBtn)).setVisibility(View.VISIBLE);
                        ((TextView) scrollView.getPullRootView().findViewById(R.id.creditBtn)).setText(accountRespone.result.recharge);
                    } else {
                        ((TextView) scrollView.getPullRootView().findViewById(R.id.creditBtn)).setVisibility(View.GONE);
                    }

                    // Only the exact string "1" shows the credit row; any other value leaves it as
                    // it was.
                    if (StringUtils.isNotBlank(accountRespone.result.disPlay) && "1".equals(accountRespone.result.disPlay)) {
                        creditAmountLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    /**
     * Public wrappers so code outside the fragment can show or hide the base fragment's loading
     * dialog.
     */
    public void showLoadingDialog() {
        showLoading();
    }

    public void dismissLoadingDialog() {
        dismissDialog();
    }

}
