/*
 * Lets the user pick an account type from the accountType list in the session's cfgInfo and routes
 * to registration. When a GPS location is in the session, the confirm button first runs
 * CheckRegisterRightTask, which posts the coordinates to the register check API and then opens
 * either lp/register or lp/un_open. Without a location it opens lp/register directly. Both routes
 * pass the chosen type's no as accountTypeNo and close this screen.
 */
package com.jd.o2o.lp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.jd.o2o.lp.adapter.CourierTypeAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.domain.CheckRegisterRightResponse;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

@Deprecated
public class CourierTypeActivity extends BaseActivity{

    @InjectView
    ListView courierListView;
    @InjectView
    TextView btnSure;
    @InjectView
    TextView prompt;

    /**
     * Set from the check request's onSuccess callback; it stays null when the request fails or the
     * body cannot be parsed.
     */
    private CheckRegisterRightResponse checkRegisterRightResponse;

    private CourierTypeAdapter adapter;
    private List<CfgInfoResponse.Item> list;
    private CfgInfoResponse.Item item;
    private BDLocation location;
    private CheckRegisterRightTask checkRegisterRightTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courier_type);

        initData();
        initView();
    }

    @OnClick(id = R.id.btn_sure)
    void clickBtnSure(){
        // The location decides the path: when it is null, the area check is skipped entirely.
        location = (BDLocation) app.session.get("gps_cur_location");
        if (location != null){
            checkRegisterRightTask = new CheckRegisterRightTask();
            AsyncTaskExecutor.executeAsyncTask(checkRegisterRightTask);
        }else {
            Bundle extras = new Bundle();
            extras.putLong("accountTypeNo", item.no);
            router.open("lp/register", mContext, extras);
            finish();
        }
    }

    void initData(){
        CfgInfoResponse cfg = (CfgInfoResponse)app.session.get("cfgInfo");
        // Each level is null-checked, so a missing or empty config leaves the list without an
        // adapter; the click handler below guards for that case.
        if (cfg != null && cfg.result != null && Lists.isNoBlank(cfg.result.accountType)){
            list = cfg.result.accountType;
            adapter = new CourierTypeAdapter(mContext, list);
            courierListView.setAdapter(adapter);
        }
    }

    void initView(){
        if(adapter!=null){
            adapter.setSelect(-1);
        }
        // Stores the tapped entry for the confirm button, shows that button and hides the prompt.
        courierListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(adapter!=null){
                    adapter.setSelect(position);
                    adapter.notifyDataSetInvalidated();
                }
                if(list!=null){
                    item = list.get(position);
                }
                btnSure.setVisibility(View.VISIBLE);
                prompt.setVisibility(View.GONE);
            }
        });
    }

    class CheckRegisterRightTask extends BaseAsyncTask<String, String[], Integer> {

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                // The body holds longitude and latitude; AppUtils.getUrlBuilder also receives it,
                // with version "1.0", when building the URL.
                postBody.put("longitude", location.getLongitude());
                postBody.put("latitude", location.getLatitude());
                UrlBuilder builder = AppUtils.getUrlBuilder(new UrlBuilder(APIConstant.CHECK_REGISTER), postBody, "1.0");
                String urlString = builder.buildUrl();
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> headers) {
                        try {
                            checkRegisterRightResponse = RestUtil.parseAs(CheckRegisterRightResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException e) {

                    }
                });

            } catch (Exception e){
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            Bundle extras = new Bundle();
            extras.putLong("accountTypeNo", item.no);

            // isOk gets both the return code and the parsed response; its result picks the
            // registration screen or lp/un_open, and this screen closes either way.
            if (isOk(result, checkRegisterRightResponse)){
                router.open("lp/register", mContext, extras);
            }else {
                router.open("lp/un_open", mContext, extras);
            }
            finish();

        }
    }

}
