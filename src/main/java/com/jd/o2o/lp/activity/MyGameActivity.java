/*
 * Shows a two-page screen, swiped through a ViewPager or switched by two header icons, that lists
 * the current user's games in a grid and their surprises in a pull-to-refresh list. onCreate
 * inflates both pages, attaches the pager adapter and starts one background task per page. Each
 * task posts the user id to its endpoint and stores the parsed reply in an activity field, which
 * its onPostExecute then binds to an adapter. Tapping a game first runs a check request, and only
 * an accepted check opens the game's H5 page through the router. Icon state and pager page are
 * kept in step through currentTag and selectMenu.
 */
package com.jd.o2o.lp.activity;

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
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.jd.o2o.lp.R;
import com.jd.o2o.lp.adapter.MyGamesAdatper;
import com.jd.o2o.lp.adapter.MySurpriseAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.MyGamesResponse;
import com.jd.o2o.lp.domain.MySurpriseResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.MySurpriseEvent;
import com.jd.o2o.lp.ui.RefreshLayout;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyGameActivity extends BaseActivity {

    /**
     * Both tag values double as pager indices: 0 is the games page and 1 the surprise page, in the
     * order viewList is filled.
     */
    private final int TAG_GAMES = 0;
    private final int TAG_SURPISE = 1;
    /**
     * Starts on the games tag, matching the pager's initial page 0.
     */
    private int currentTag = 0;

    @InjectView
    ImageView myGames;
    @InjectView
    ImageView mySurprise;
    @InjectView
    ViewPager mViewPager;

    private View games;
    private GridView gridView;
    private MyGamesResponse gamesResponse;
    private MyGamesAdatper myGamesAdatper;
    private MySurpriseAdapter mySurpriseAdapter;

    private View tipImg;
    private View surprise;
    private ListView listview;
    private RefreshLayout swipeContainer;
    private MyGamesTask myGamesTask;
    private MySurpriseTask mySurpriseTask;
    private HttpResponse checkResponse;
    private MySurpriseResponse mySurpriseResponse;
    private CheckGameTask checkGameTask;

    private List<View> viewList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_activity);
        initViews();
    }

    @OnClick(id = R.id.left)
    void clickLeft(){
        this.finish();
    }

    /**
     * The guard skips selectMenu when the games tab is already shown; the click is still recorded
     * through pointClickData, which the annotation runs afterwards.
     */
    @OnClick(id = R.id.myGames, after = "pointClickData")
    void myGames(){
        if(currentTag != TAG_GAMES){
            selectMenu(TAG_GAMES);
        }
    }

    @OnClick(id = R.id.mySurprise, after = "pointClickData")
    void mySurprise(){
        if (currentTag != TAG_SURPISE) {
            selectMenu(TAG_SURPISE);
        }
    }

    /**
     * Receives the clicked handler and view after a header click and maps the view id to an event
     * id through the two parallel arrays: myGames gives "myGames", mySurprise gives "MySurprised".
     */
    public void pointClickData(Method m, View v) {
        L.d("pointClickData");
        String eventId = DataPointManager.getEventIdByViewId(v, new int[] {
                R.id.myGames, R.id.mySurprise }, new String[] { "myGames",
                "MySurprised" });

        dataPoint4ClickEvent(MyGameActivity.this, v, m, eventId);
    }

    /**
     * init
     */
    private void initViews() {
        initGamesView();
        initSurpriseView();

        // The list must be filled before setAdapter, because getCount and instantiateItem read it;
        // its order (games, then surprise) must match the tag constants and the onPageSelected
        // mapping.
        viewList = new ArrayList<>();
        viewList.add(games);
        viewList.add(surprise);

        mViewPager.setAdapter(pagerAdapter);

        // Both pages load at once; each task writes only its own response field.
        getDatas();

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int page) {
                // A swipe lands here and calls selectMenu, which updates the icons and asks for
                // the page already shown. When a tap calls selectMenu, the pager reaches this
                // method again with currentTag already set, so the two paths stay in step.
                if(page == 0){
                    selectMenu(TAG_GAMES);
                }else if(page == 1){
                    selectMenu(TAG_SURPISE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initGamesView(){
        games = LayoutInflater.from(mContext).inflate(R.layout.view_my_games, null);

        //我的游戏
        gridView = (GridView) games.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items with both activityNo and activityUrl non-blank can open. Any other
                // item shows a "coming soon" toast and sends no request.
                MyGamesResponse.MyGame myGame = (MyGamesResponse.MyGame) gridView.getItemAtPosition(position);
                if (myGame != null && StringUtils.isNotBlank(myGame.activityNo, myGame.activityUrl)) {
                    checkGameTask = new CheckGameTask(myGame);
                    // The click event id carries the grid position, so the item at position 2 is
                    // logged as "Events2", with the printed game object attached.
                    dataPoint4ClickEvent(mContext, view, null, "Events" + position,
                            SAFUtils.printObject(myGame));
                    AsyncTaskExecutor.executeAsyncTask(checkGameTask);
                } else {
                    toast("敬请期待");
                }
            }
        });
    }

    private void initSurpriseView(){
        surprise = LayoutInflater.from(mContext).inflate(R.layout.view_my_surprise, null);
        // 我的惊喜
        tipImg = surprise.findViewById(R.id.tipImg);
        listview = (ListView) surprise.findViewById(R.id.listview);
        swipeContainer = (RefreshLayout) surprise.findViewById(R.id.swipeContainer);
        // The surprise list has no paging, so load-more is switched off and only pull-to-refresh
        // reloads it.
        swipeContainer.setMoreData(false);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, a toast is shown and no task starts.
                if (!SAFUtils.checkNetworkStatus(app)) {
                    toast(R.string.network_error);
                } else {
                    // The reload starts 300 ms after the pull. It first hides the footer and
                    // clears the loading flag, then runs a fresh task, since an AsyncTask instance
                    // can run only once.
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
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_purple,
                android.R.color.holo_orange_light);
    }

    /**
     * Serves the two pre-inflated pages from viewList rather than creating views. Each page view
     * is also the key object, which is why isViewFromObject compares by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page by position. The same view instance is added back later by
            // instantiateItem, so its state and adapter survive.
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the PagerAdapter default, which treats every page as unchanged, so
            // notifyDataSetChanged never rebuilds the two pages.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    };

    /**
     * get data for games or surprise
     */
    private void getDatas(){
        // 我的游戏
        myGamesTask = new MyGamesTask();
        AsyncTaskExecutor.executeAsyncTask(myGamesTask);
        // 我的惊喜
        mySurpriseTask = new MySurpriseTask();
        AsyncTaskExecutor.executeAsyncTask(mySurpriseTask);
    }

    /**
     * select one menu will show other views
     * @param tag
     */
    private void selectMenu(int tag){
        // Stores the tag before switching pages, so the onPageSelected call that setCurrentItem
        // may trigger sees the new value. A tag other than 0 or 1 changes currentTag but neither
        // icons nor page.
        currentTag = tag;
        if(currentTag == TAG_GAMES){
            myGames.setImageResource(R.mipmap.my_activity_select);
            mySurprise.setImageResource(R.mipmap.my_surprise_normal);
            mViewPager.setCurrentItem(0,true);
        }else if(currentTag == TAG_SURPISE){
            myGames.setImageResource(R.mipmap.my_activity_normal);
            mySurprise.setImageResource(R.mipmap.my_surprise_select);
            mViewPager.setCurrentItem(1,true);
        }
    }

    /**
     * show my games
     */
    private void showGames(){
        // Called only after onPostExecute has confirmed that gamesResponse and its result list are
        // non-null. Each load builds a new adapter rather than updating the old one.
        myGamesAdatper = new MyGamesAdatper(mContext, gamesResponse.result);
        gridView.setAdapter(myGamesAdatper);
    }

    /**
     * show surprise view
     */
    private void showSurprise(){
        mySurpriseAdapter = new MySurpriseAdapter(mContext, mySurpriseResponse.result);
        listview.setAdapter(mySurpriseAdapter);
    }

    /**
     * 打开游戏
     *
     * @param myGame
     */
    private void goMyGame(MyGamesResponse.MyGame myGame) {
        // Type 3 opens the generalize H5 route with activityUrl unchanged. Every other type opens
        // the recharge route as a GET and appends "&platForm=Android". That append assumes the URL
        // already has a query string: "…?id=7" becomes "…?id=7&platForm=Android".
        if (myGame.activityType == 3) {
            Bundle args = new Bundle();
            args.putString("title", myGame.activityName);
            args.putString("shareUrl", myGame.shareUrl);
            args.putString("shareTitle", myGame.shareTitle);
            args.putString("shareMsg", myGame.shareMsg);
            args.putString("h5url", myGame.activityUrl);
            args.putBoolean("isFromGame", true);
            router.open("lp/h5_generalize", mContext, args);
        } else {
            Bundle args = new Bundle();
            args.putBoolean("h5post", false);
            args.putBoolean("h5get", true);
            args.putString("title", myGame.activityName);
            args.putString("shareUrl", myGame.shareUrl);
            args.putString("shareTitle", myGame.shareTitle);
            args.putString("shareMsg", myGame.shareMsg);
            args.putBoolean("isFromGame", true);
            args.putString("h5url", myGame.activityUrl + "&platForm=Android");
            router.open("lp/h5_reorcharge", mContext, args);
        }
    }

    /**
     * 获取我的游戏任务
     *
     */
    class MyGamesTask extends BaseAsyncTask<String, String[], Integer> {

        private boolean isShowing;

        public MyGamesTask() {
            super(loading());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowing) {
                showLoading();
            }
        }

        /**
         * Returns 0 when a reply was parsed and -2 otherwise. An exception anywhere, such as a
         * missing current user, also yields -2 instead of crashing the task.
         */
        @Override
        protected Integer onExecute(String... input) {
            try {
                JSONObject object = new JSONObject();
                object.put("deliveryManId", User.currentUser().id);
                // Coordinates are added only when the session holds a location under
                // "gps_cur_location". The stored value must be a BDLocation, or the cast throws
                // and the task returns -2.
                if (app.session.get("gps_cur_location") != null) {
                    BDLocation addr = (BDLocation) app.session.get("gps_cur_location");
                    object.put("longitude", addr.getLongitude());
                    object.put("latitude", addr.getLatitude());
                }

                // The same JSON object feeds both the URL builder (with version "1.0") and the
                // POST body.
                String url = AppUtils
                        .getUrlBuilder(new UrlBuilder(APIConstant.MY_ACTIVITYS_URL),
                                object, "1.0").buildUrl();
                RestClient.post(url, object, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String body, Map<String, List<String>> headers) {
                        try {
                            // A parse failure is only logged and leaves gamesResponse as it was;
                            // the null check after the post reads that field.
                            gamesResponse = RestUtil.parseAs(MyGamesResponse.class, body);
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

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A result of 0 is not enough: the parsed reply must also carry a non-null result list
            // before the grid is filled. Otherwise a failure toast is shown.
            if (isOk(result, gamesResponse) && gamesResponse.result != null) {
                showGames();
            } else {
                toast("加载我的活动失败");
            }
        }

    }

    /**
     * 检查权限
     *
     *
     */
    class CheckGameTask extends BaseAsyncTask<String, String[], Integer> {

        private boolean isShowing;
        /**
         * The game that was tapped, held so that onPostExecute can open it once the check passes.
         */
        private MyGamesResponse.MyGame myGame;

        public CheckGameTask(MyGamesResponse.MyGame myGame) {
            super(loading());
            this.myGame = myGame;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowing) {
                showLoading();
            }
        }

        @Override
        protected Integer onExecute(String... input) {
            try {
                JSONObject object = new JSONObject();
                object.put("deliveryManId", User.currentUser().id);
                object.put("activityNo", myGame.activityNo);
                // Clearing the shared field first means a reply from an earlier check cannot be
                // read as this check's answer.
                checkResponse = null;

                String url = AppUtils
                        .getUrlBuilder(new UrlBuilder(APIConstant.CHECK_ACTIVITY_URL),
                                object, "1.0").buildUrl();
                RestClient.post(url, object, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String body, Map<String, List<String>> headers) {
                        try {
                            checkResponse = RestUtil
                                    .parseAs(HttpResponse.class, body);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {

                    }

                });
                if (checkResponse == null) {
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
            // An accepted check opens the game. A rejection shows the server's message when it is
            // non-blank, and the "coming soon" toast otherwise.
            if (isOk(result, checkResponse)) {
                goMyGame(this.myGame);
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
     * 获取我的惊喜任务
     *
     */
    class MySurpriseTask extends BaseAsyncTask<String, String[], Integer> {

        private boolean isShowing;

        public MySurpriseTask() {
            super(loading());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowing) {
                showLoading();
            }
        }

        @Override
        protected Integer onExecute(String... input) {
            // Reset before each request so that a failed refresh is not mistaken for success by
            // reusing the previous reply.
            mySurpriseResponse = null;
            try {
                JSONObject object = new JSONObject();
                object.put("deliveryManId", User.currentUser().id);

                String url = AppUtils
                        .getUrlBuilder(new UrlBuilder(APIConstant.MY_SURPRISE_URL),
                                object, "1.0").buildUrl();
                RestClient.post(url, object, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String body, Map<String, List<String>> headers) {
                        try {
                            mySurpriseResponse = RestUtil.parseAs(
                                    MySurpriseResponse.class, body);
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

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The refresh spinner is stopped whatever the outcome, so a failed pull does not leave
            // it spinning.
            swipeContainer.setRefreshing(false);
            if (isOk(result, mySurpriseResponse)
                    && mySurpriseResponse.result != null) {
                showSurprise();
            } else {
                toast("加载我的惊喜失败");
            }
            // The empty-state tip depends on the adapter, not on this result. After a failed
            // reload the previous adapter remains, so the tip reflects the last successful list.
            // If no load has ever succeeded, the adapter is null and the tip shows.
            if (mySurpriseAdapter != null && mySurpriseAdapter.getCount() > 0) {
                tipImg.setVisibility(View.GONE);
            } else {
                tipImg.setVisibility(View.VISIBLE);
            }
            swipeContainer.setLoading(false);
        }

    }

    /**
     * Event-bus handler that reloads the surprise list with a new task whenever a MySurpriseEvent
     * is posted, just as a manual pull would.
     */
    @Subscribe
    public void onRefreshMySurpriseEvent(MySurpriseEvent event) {
        mySurpriseTask = new MySurpriseTask();
        AsyncTaskExecutor.executeAsyncTask(mySurpriseTask);
    }


}
