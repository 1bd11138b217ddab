/*
 * Shows two tabs over a two-page ViewPager: a grid of the user's activity games and a
 * pull-to-refresh list of prizes, with the tab images kept in step with the page by selectMenu.
 * onCreateView injects the views, inflates both pages and starts one background task per page.
 * Each task posts a request, and its response handler parses the reply into a fragment field.
 * onPostExecute then reads that field and builds the page's adapter. Tapping a game first runs a
 * server check and only opens its H5 page if the check passes. The prize list also reloads on
 * pull-to-refresh and on a MySurpriseEvent from the event bus.
 */
package com.jd.o2o.lp.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.MyGamesAdatper;
import com.jd.o2o.lp.adapter.MySurpriseAdapter;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.MyGamesResponse;
import com.jd.o2o.lp.domain.MyGamesResponse.MyGame;
import com.jd.o2o.lp.domain.MySurpriseResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.MySurpriseEvent;
import com.jd.o2o.lp.domain.event.menu.DisplayMenuEvent;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.ui.RefreshLayout;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的活动界面
 */
public class MyActivityFragment extends BaseFragment {
    /**
     * Filled by Injector.injectInto in onCreateView; these stay null until that call.
     */
    @InjectView
    ImageView myGames;
    @InjectView
    ImageView mySurprise;
    @InjectView
    ViewPager mViewPager;
    //我的玩活动游戏
    private View games;
    private GridView gridView;
    /**
     * Shared by every CheckGameTask: written by the request handler and read in onPostExecute, so
     * a second tap while a check runs writes into the same field.
     */
    private HttpResponse checkResponse;
    /**
     * Set by MyGamesTask's response handler and read by showGames through its result list.
     */
    private MyGamesResponse gamesResponse;
    private MyGamesAdatper myGamesAdatper;
    /**
     * Tags double as ViewPager page indexes: selectMenu and onPageSelected map tag 0 to page 0 and
     * tag 1 to page 1.
     */
    private final int TAG_GAMES = 0;

    //我的惊喜
    private View surprise;
    private ListView listview;
    /**
     * Shown when the prize list has no rows and hidden otherwise; see
     * MySurpriseTask.onPostExecute.
     */
    private View tipImg;
    /**
     * Cleared at the start of each MySurpriseTask run and filled only by a successful parse.
     */
    private MySurpriseResponse mySurpriseResponse;
    private MySurpriseAdapter mySurpriseAdapter;
    private RefreshLayout swipeContainer;
    private final int TAG_SURPISE = 1;

    private MyGamesTask myGamesTask;
    private MySurpriseTask mySurpriseTask;
    private CheckGameTask checkGameTask;

    /**
     * Starts on the games tab, which is also the ViewPager's first page.
     */
    private int currentTag = TAG_GAMES;

    //滑动的页面view
    private List<View> viewList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment machinery,
        // not by this inflate call.
        View v = inflater.inflate(R.layout.fragment_my_activity, container, false);
        // Must run before initViews, which calls methods on the injected mViewPager.
        Injector.injectInto(this, v);

        initViews();

        return v;
    }

    @OnClick(id = R.id.tv_btn_left)
    void clickLeft() {
        eventBus.post(new DisplayMenuEvent(MenuManager.MenuType.MINE));
    }


    /**
     * The after attribute names pointClickData, whose (Method, View) parameters receive the click
     * handler and the clicked view.
     */
    @OnClick(id = R.id.myGames , after = "pointClickData")
    void myGames() {
        // Clicking the tab that is already selected does nothing, so no page animation and no
        // extra selectMenu call.
        if(currentTag != TAG_GAMES){
            selectMenu(TAG_GAMES);
        }
    }


    @OnClick(id = R.id.mySurprise , after = "pointClickData")
    void mySurprise() {
        if(currentTag != TAG_SURPISE){
            selectMenu(TAG_SURPISE);
        }
    }

    /**
     * 数据点点击事件
     * @param method
     * @param v
     */
    public void pointClickData(Method method, View v){
        L.d("pointClickData");
        // The two arrays are parallel: R.id.myGames maps to "myGames" and R.id.mySurprise maps to
        // "MySurprised".
        String eventId = DataPointManager.getEventIdByViewId(v, new int[]{R.id.myGames, R.id.mySurprise},
                new String[]{"myGames", "MySurprised"});

        dataPoint4ClickEvent(MyActivityFragment.this,v,method,eventId);
    }


    private void initViews() {
        // Both pages must be inflated before they go into viewList, and viewList must be filled
        // before the adapter is set, because getCount reads viewList.size().
        initGamesView();
        initSurpriseView();
        viewList = new ArrayList<View>();
        viewList.add(games);
        viewList.add(surprise);
        mViewPager.setAdapter(pagerAdapter);
        // Both page requests start together, each writing only its own response field.
        getDatas();
        // A swipe ends in selectMenu, which updates the tab images and targets the page that is
        // already showing.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0){
                    selectMenu(TAG_GAMES);
                }
                else if (position == 1){
                    selectMenu(TAG_SURPISE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initGamesView() {
        // Inflated with no parent; pagerAdapter.instantiateItem adds it to the pager later.
        games = LayoutInflater.from(mContext).inflate(R.layout.view_my_games, null);
        gridView = (GridView) games.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                MyGame obj = (MyGame) gridView.getItemAtPosition(position);
                // A game needs both a non-blank activityNo and a non-blank activityUrl to be
                // checked; otherwise only the "敬请期待" toast appears.
                if (obj != null && StringUtils.isNotBlank(obj.activityNo, obj.activityUrl)) {
                    checkGameTask = new CheckGameTask(obj);
                    // The event id comes from the grid position: the third tile, position 2, logs
                    // "Events2", with the printed game object as extra data.
                    dataPoint4ClickEvent(mContext,view,null,"Events"+position, SAFUtils.printObject(obj));
                    AsyncTaskExecutor.executeAsyncTask(checkGameTask);
                } else {
                    toast("敬请期待");
                }
            }
        });

    }

    private void initSurpriseView() {
        surprise = LayoutInflater.from(mContext).inflate(R.layout.view_my_surprise, null);
        tipImg = surprise.findViewById(R.id.tipImg);
        listview = (ListView) surprise.findViewById(R.id.listview);
        swipeContainer = (RefreshLayout) surprise.findViewById(R.id.swipeContainer);
        // The list never loads more pages; only pull-to-refresh reloads it.
        swipeContainer.setMoreData(false);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network only a toast is shown and no task starts.
                if (!SAFUtils.checkNetworkStatus(app)) {
                    toast(R.string.network_error);
                } else {
                    // After a 300 ms delay the footer is hidden and the loading flag cleared
                    // before a fresh MySurpriseTask replaces the old reference.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.hideFooterView();
                            swipeContainer.setLoading(false);
                            mySurpriseTask = new MySurpriseTask();
                            AsyncTaskExecutor.executeAsyncTask(mySurpriseTask);
                        }
                    }, 300);
                }
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_purple, android.R.color.holo_orange_light);
    }


    private void getDatas() {
        // Each run creates a new task object; the fields only keep the latest reference.
        myGamesTask = new MyGamesTask();
        AsyncTaskExecutor.executeAsyncTask(myGamesTask);

        mySurpriseTask = new MySurpriseTask();
        AsyncTaskExecutor.executeAsyncTask(mySurpriseTask);
    }

    /**
     *
     * @param tag
     *            选中的菜单项
     */
    private void selectMenu(int tag) {
        // currentTag is updated first so the two branches below read the new tab.
        currentTag = tag;
        if (currentTag == TAG_GAMES) {
            myGames.setImageResource(R.mipmap.my_activity_select);
            mySurprise.setImageResource(R.mipmap.my_surprise_normal);
            mViewPager.setCurrentItem(0, true);
        } else if (currentTag == TAG_SURPISE) {
            myGames.setImageResource(R.mipmap.my_activity_normal);
            mySurprise.setImageResource(R.mipmap.my_surprise_select);
            mViewPager.setCurrentItem(1, true);
        }
    }

    /**
     * 加载我玩活动的游戏
     */
    private void showGames() {
        // Callers run this only when gamesResponse.result is non-null; a new adapter replaces any
        // earlier one.
        myGamesAdatper = new MyGamesAdatper(mContext, gamesResponse.result);
        gridView.setAdapter(myGamesAdatper);

    }

    /**
     * 加载我的惊喜奖品
     */
    private void showSurprise() {
        // Called only when mySurpriseResponse.result is non-null; the new adapter is what the
        // tip-image check later counts.
        mySurpriseAdapter = new MySurpriseAdapter(mContext, mySurpriseResponse.result);
        listview.setAdapter(mySurpriseAdapter);
    }

    /**
     * Asks the server whether a tapped game may be entered, and on success hands the game to
     * goMyGame on the UI thread.
     */
    class CheckGameTask extends BaseAsyncTask<String, String[], Integer> {
        private boolean isShowing;
        private MyGame myGame;

        public CheckGameTask(MyGame myGame){
            super(loading());
            this.myGame = myGame;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowing)
                showLoading();
        }

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                // The body carries the current user's id and the game's activityNo;
                // AppUtils.getUrlBuilder builds the URL from this same body and version "1.0".
                postBody.put("deliveryManId", User.currentUser().id);
                postBody.put("activityNo", myGame.activityNo);
                String urlString = AppUtils.getUrlBuilder(
                        new UrlBuilder(APIConstant.CHECK_ACTIVITY_URL), postBody
                        , "1.0").buildUrl();
                checkResponse = null;
                RestClient.post(urlString, postBody, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String response, Map<String, List<String>> responseHeaders) {
                        try {
                            // A parse error is only printed, which leaves checkResponse null and
                            // turns into the -2 result below.
                            checkResponse = RestUtil.parseAs(HttpResponse.class, response);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request records nothing, so it also ends as a null response and -2.
                    @Override
                    public void onFail(RestException e) {

                    }
                });
                // RestClient.post is expected to have run its handler before this line: a null
                // response field here means no parse succeeded, and it becomes the -2 failure
                // code. The field is cleared before the request, so an earlier run's response does
                // not pass this check.
                if (checkResponse == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            } catch (Exception e) {
                // Any other exception, such as a null current user, also returns -2, without a
                // stack trace.
                return -2;
            }
            return 0;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // goMyGame runs only when isOk accepts the result code and response. Otherwise the
            // server's msg is shown if it is non-blank, and the placeholder toast if not.
            if (isOk(result, checkResponse)) {
                goMyGame(myGame);
            } else {
                if (checkResponse != null && StringUtils.isNotBlank(checkResponse.msg)) {
                    toast(checkResponse.msg);
                } else {
                    toast("敬请期待");
                }
            }
        }

    }

    /**
     * Loads the user's prizes; it runs at start-up, on pull-to-refresh and on MySurpriseEvent.
     */
    class MySurpriseTask extends BaseAsyncTask<String, String[], Integer> {
        private boolean isShowing;

        public MySurpriseTask() {
            super(loading());
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowing)
                showLoading();
        }

        @Override
        protected Integer onExecute(String... arg0) {
            // Cleared before the request so that data from an earlier run cannot pass the null
            // check below.
            mySurpriseResponse = null;
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                String urlString = AppUtils.getUrlBuilder(
                        new UrlBuilder(APIConstant.MY_SURPRISE_URL), postBody
                        , "1.0").buildUrl();
                RestClient.post(urlString, postBody, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String response, Map<String, List<String>> responseHeaders) {
                        try {
                            mySurpriseResponse = RestUtil.parseAs(MySurpriseResponse.class, response);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {

                    }
                });
                if (mySurpriseResponse == null) {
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

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The refresh spinner stops before the result is checked, so it stops on failure too.
            swipeContainer.setRefreshing(false);
            if (isOk(result, mySurpriseResponse)) {
                if (mySurpriseResponse.result != null) {
                    showSurprise();
                } else {
                    toast("加载我的惊喜失败");
                }
            } else {
                toast("加载我的惊喜失败");
            }
            // Visibility follows the adapter, not this response. If an earlier load showed three
            // prizes and this refresh fails, the old adapter still counts 3, so the tip stays
            // hidden.
            if (mySurpriseAdapter != null && mySurpriseAdapter.getCount() > 0) {
                tipImg.setVisibility(View.GONE);
            } else {
                tipImg.setVisibility(View.VISIBLE);
            }
            swipeContainer.setLoading(false);
        }

    }

    /**
     * Loads the user's activity games for the grid page, adding the current location when the
     * session holds one.
     */
    class MyGamesTask extends BaseAsyncTask<String, String[], Integer> {
        private boolean isShowing;

        public MyGamesTask() {
            super(loading());
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowing)
                showLoading();
        }

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("deliveryManId", User.currentUser().id);
                // Without a stored location the request goes out with only the user id.
                if(app.session.get("gps_cur_location") != null){//如果当前经纬度不为空,则请求活动列表时候带上当前经纬度参数
                    BDLocation location = ((BDLocation)app.session.get("gps_cur_location"));
                    postBody.put("longitude",location.getLongitude());
                    postBody.put("latitude",location.getLatitude());
                }
                String urlString = AppUtils.getUrlBuilder(
                        new UrlBuilder(APIConstant.MY_ACTIVITYS_URL), postBody
                        , "1.0").buildUrl();
                RestClient.post(urlString, postBody, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String response, Map<String, List<String>> responseHeaders) {
                        try {
                            gamesResponse = RestUtil.parseAs(MyGamesResponse.class, response);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {

                    }
                });
                if (gamesResponse == null) {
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

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On a failure the grid keeps any adapter from an earlier load; only a toast is shown.
            if (isOk(result, gamesResponse)) {
                if (gamesResponse.result != null) {
                    showGames();
                } else {
                    toast("加载我的活动失败");
                }
            } else {
                toast("加载我的活动失败");
            }
        }

    }

    //进入我的活动游戏
    private void goMyGame(MyGame myGame) {
        // The logged URL always has the platform suffix, though type 3 opens the URL without it.
        L.e("activityUrl : " + myGame.activityUrl + "&platForm=Android");
        // Type 3 opens the lp/h5_generalize route with the raw URL. Every other type opens
        // lp/h5_reorcharge as a GET, appending "&platForm=Android", so "...?id=1" becomes
        // "...?id=1&platForm=Android".
        if (myGame.activityType == 3) {
            Bundle extras = new Bundle();
            extras.putString("title", myGame.activityName);
            extras.putString("shareUrl", myGame.shareUrl);
            extras.putString("shareTitle", myGame.shareTitle);
            extras.putString("shareMsg", myGame.shareMsg);
            extras.putString("h5url", myGame.activityUrl);
            extras.putBoolean("isFromGame", true);
            router.open("lp/h5_generalize", mContext, extras);
        } else {
            Bundle extras = new Bundle();
            extras.putBoolean("h5post", false);
            extras.putBoolean("h5get", true);
            extras.putString("title", myGame.activityName);
            extras.putString("shareUrl", myGame.shareUrl);
            extras.putString("shareTitle", myGame.shareTitle);
            extras.putString("shareMsg", myGame.shareMsg);
            extras.putBoolean("isFromGame", true);
            extras.putString("h5url", myGame.activityUrl + "&platForm=Android");
            router.open("lp/h5_reorcharge", mContext, extras);
        }
    }

    /**
     * A field initializer, so it exists before onCreateView, but getCount reads viewList, which
     * stays null until initViews fills it.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its view, so this is a plain identity check.
            return view == o;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only detaches the view; it stays in viewList so instantiateItem can add the same
            // instance again.
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Always returns the same pre-inflated view for a position, never a new one.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

    };

    @Subscribe
    public void onRefreshMySurpriseEvent(MySurpriseEvent e){
        mySurpriseTask = new MySurpriseTask();
        AsyncTaskExecutor.executeAsyncTask(mySurpriseTask);
    }


}
