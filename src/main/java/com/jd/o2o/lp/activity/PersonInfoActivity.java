/*
 * Lets the signed-in delivery person view and edit a service area (province, city and an optional
 * district) and an emergency contact name and mobile number, then submit them. On create, an
 * address-detail request fills the form. Tapping the modify-area view fetches the province list,
 * which opens a bottom popup of three wheels, and each time the province wheel stops scrolling,
 * that province's cities and districts are fetched. The fields provinceId, cityId, districtId and
 * districtName are shared state: the load task writes them, the popup starts from them and updates
 * them, and the submit request sends whatever they hold last. A successful submit closes the
 * screen and signals the exam or lesson screen that opened it.
 */
package com.jd.o2o.lp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.jd.o2o.lp.R;
import com.jd.o2o.lp.adapter.ProvinceAdapter;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.CommitMaterialResponse;
import com.jd.o2o.lp.domain.GetAddressDetailResponse;
import com.jd.o2o.lp.domain.GetCityAndDistrictResponse;
import com.jd.o2o.lp.domain.GetProvinceListResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.fragment.ExamFragment;
import com.jd.o2o.lp.fragment.MyLessonFragment;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Form screen whose network work runs in four inner BaseAsyncTask subclasses. Each task's success
 * handler stores its parsed response in an outer field, which that task's onPostExecute then
 * reads.
 */
public class PersonInfoActivity extends BaseActivity {
    @InjectView
    EditText area;
    @InjectView
    TextView loginName;
    @InjectView
    EditText emerContract;
    @InjectView
    EditText emerPhone;
    /**
     * Launch flags read from the intent extras. isFromRegist makes onDestroy open the main route,
     * and isFromExam and isFromLesson choose which back event a successful submit posts.
     */
    @InjectExtra(key = "isFromRegist")
    private boolean isFromRegist;
    @InjectExtra(key = "isFromLesson")
    private boolean isFromLesson;
    @InjectExtra(key = "isFromExam")
    private boolean isFromExam;
    @InjectView
    TextView modify_area;

    private LayoutInflater layoutInflater;
    private PopupWindow popupWindow;
    /**
     * The wheel views and confirm button are assigned only when showWindow first inflates the
     * popup. That happens before any city-and-district request is started, so those tasks find the
     * wheels already set.
     */
    WheelView province;
    WheelView city;
    WheelView district;
    TextView sure;
    /**
     * Area label as "Province-City District" or "Province-City". The address load rebuilds it from
     * the server, and the popup's confirm button rebuilds it from the wheels.
     */
    private String areaStr;
    // 紧急联系人
    String emerContractStr;
    // 紧急电话
    String emerPhoneStr;
    /**
     * Response of the last city-and-district request. Its task clears it before each request, so a
     * failed request leaves it null.
     */
    private GetCityAndDistrictResponse getCityAndDistrictResponse;
    /**
     * The current selection, shared by the wheels' listeners, the confirm button, the address load
     * and the submit body. A districtId of 0 with a null districtName marks a city without
     * districts. All three ids stay 0 until the load or the popup sets them.
     */
    private int cityId;
    private String districtName;
    private int provinceId;
    private int districtId;
    // 存储省份列表
    List<GetProvinceListResponse.Province> provinceList = new ArrayList<GetProvinceListResponse.Province>();
    // 存储城市列表
    List<GetCityAndDistrictResponse.City> cityList = new ArrayList<GetCityAndDistrictResponse.City>();
    // 存储城市名字
    String[] citys;
    // 存储城市对应区的名字
    String[] districts;
    // 存放城市ID和该城市的区名字数组
    @SuppressLint("UseSparseArrays") Map<Integer, String[]> disMap = new HashMap<Integer, String[]>();
    /**
     * Each request kind keeps its task and its last parsed response in a pair of fields.
     */
    private CommitMaterialResponse commitMaterialResponse;
    private CommitMaterialTask commitMaterialTask;
    private GetProvinceListResponse getProvinceListResponse;
    private GetProvinceListTask getProvinceListTask;
    private BDLocation location;
    private GetCityAndDistrictTask getCityAndDistrictTask;
    private GetAddressDetailResponse getAddressDetailResponse;
    private GetAddressDetailTask getAddressDetailTask;

    /**
     * The layout is set before initViews writes the login name and before initData starts the task
     * whose result fills the form fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_personal_info);
        initViews();
        initData();
    }

    /**
     * Closing the screen this way still runs onDestroy, so the registration route below applies
     * here too.
     */
    @OnClick(id=R.id.rl_back)
    void clickLeft() {
    	finish();
    }

    /**
     * The checks run in order: network, non-blank contact, non-blank phone, then mobile format.
     * The first one that fails shows a toast and sends nothing. The area ids are not checked here,
     * so the request carries whatever provinceId, cityId and districtId hold.
     */
    @OnClick(id = R.id.submit)
    void clickSubmit() {
        emerContractStr = emerContract.getText().toString();
        emerPhoneStr = emerPhone.getText().toString();
        if(!SAFUtils.checkNetworkStatus(mContext))
        {
        	toast("网络有问题，请稍后再试!");
        	return;
        }
        if (StringUtils.isBlank(emerContractStr)) {
            toast(R.string.please_enter_emergency_contact);
            return;
        }
        if (StringUtils.isBlank(emerPhoneStr)) {
            toast(R.string.please_enter_emergency_telephone);
            return;
        }
        if (!StringUtils.checkMobile(emerPhoneStr)) {
            toast(R.string.please_enter_the_right_phone_number);
            return;
        }
        // The loading view returned by showLoading is handed to the task's constructor.
        commitMaterialTask = new CommitMaterialTask(showLoading());
        AsyncTaskExecutor
                .executeAsyncTask(commitMaterialTask, new String[0]);
    }

    /**
     * Each tap on the modify-area view starts a fresh province-list request. The popup opens only
     * when that request succeeds with a non-empty list.
     */
    public void initViews() {
        loginName.setText(User.currentUser().deliveryManName);
        modify_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProvinceListTask = new GetProvinceListTask();
                AsyncTaskExecutor.executeAsyncTask(getProvinceListTask, new String[0]);

            }
        });
    }

    /**
     * Runs once at creation. Its result sets provinceId, cityId, districtId and districtName, so a
     * popup opened later starts on the saved selection.
     */
    public void initData() {
                getAddressDetailTask = new GetAddressDetailTask();
                AsyncTaskExecutor.executeAsyncTask(getAddressDetailTask,
                        new String[0]);


    }

    /**
     * Builds the popup and its wheels on the first call only and reuses them on later calls. On
     * that first call it selects the province matching provinceId and starts the city-and-district
     * request for it. The listener registration, the window settings and showAtLocation below run
     * on every call.
     */
    private void showWindow(View parent) {
        if (popupWindow == null) {
            ProvinceAdapter adapter = new ProvinceAdapter(mContext, provinceList);
            layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // 获取弹出窗口PopupWindow的布局
            View view = layoutInflater.inflate(R.layout.popup_personal_info,
                    null);

            province = (WheelView) view.findViewById(R.id.province);
            city = (WheelView) view.findViewById(R.id.city);
            district = (WheelView) view.findViewById(R.id.district);
            sure = (TextView) view.findViewById(R.id.sure);
            province.setViewAdapter(adapter);
            // If provinceId matches no province in the list, the wheel starts at index 3 (when the
            // list has one), and provinceId follows the province the wheel shows.
            int currentItemNo = 3;
            // Linear search by id. For example, with provinceId 5 and list ids 1, 3, 5, 7, the
            // loop stops at i = 2.
            int provinceLength = provinceList.size();
            for (int i = 0; i < provinceLength; i++) {
                if (provinceId == provinceList.get(i).id) {
                    currentItemNo = i;
                    break;
                }
            }
            province.setCurrentItem(currentItemNo);
            provinceId = provinceList.get(province.getCurrentItem()).id;

            // The city-and-district request started here reads the provinceId just set, and its
            // onPostExecute fills the city and district wheels.
            getCityAndDistrictTask = new GetCityAndDistrictTask();
            AsyncTaskExecutor.executeAsyncTask(getCityAndDistrictTask,
                    new String[0]);

            // 创建一个PopupWindow对象
            popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        // provinceId follows the province wheel on every item change. Cities are refetched only
        // when scrolling finishes, so provinces passed over mid-scroll cause no requests.
        province.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                    int newValue) {
                provinceId = provinceList.get(newValue).id;
            }

        });
        province.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                getCityAndDistrictTask = new GetCityAndDistrictTask();
                AsyncTaskExecutor.executeAsyncTask(getCityAndDistrictTask,
                        new String[0]);

            }
        });

        // cityId follows the city wheel and is the key into disMap used when that wheel stops
        // scrolling.
        city.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                    int newValue) {
                cityId = cityList.get(newValue).id;
            }

        });
        city.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Reads the district names prebuilt by the last city-and-district response. Index
                // 2 is preselected when there are more than two names: five names start at the
                // third, and two names start at the first.
                districts = disMap.get(cityId);
                int currentDistrictsItemNo = 0;
                if (districts.length > 2) {
                    currentDistrictsItemNo = 2;
                }
                updateCities(district, districts, currentDistrictsItemNo);
            }
        });

        // Outside-touchable is paired with a background drawable so that touches outside the popup
        // can dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The width becomes the full screen width in pixels, replacing the WRAP_CONTENT width
        // given at construction.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）

        // 设置弹出窗口的宽
        popupWindow.setWidth(width);
        
        // Anchored to the R.id.main view at the bottom, centred horizontally, with no offset.
        popupWindow.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);

        // Confirming builds the area text from the wheels' current items. With districts it reads
        // "Province-City District", for example "A-B C". Without districts it reads "A-B" and
        // clears districtId and districtName.
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no cities loaded, the tap does nothing and the popup stays open.
                if (null != popupWindow) {
                    if (cityList.isEmpty()) {
                        return;
                    }
                    // The district branch needs the selected city's own district list to be
                    // non-empty. The id and name then come from that list at the district wheel's
                    // index. The city label comes from citys, which holds the names in cityList's
                    // order.
                    if (Lists.isNoBlank(cityList.get(city.getCurrentItem()).districts)) {
                    	provinceId = provinceList.get(province.getCurrentItem()).id;
                        cityId = cityList.get(city.getCurrentItem()).id;
                        districtId = cityList.get(city.getCurrentItem()).districts.get(district.getCurrentItem()).id;
                        districtName = cityList.get(city.getCurrentItem()).districts.get(district.getCurrentItem()).fullName;
                        areaStr = provinceList.get(province.getCurrentItem()).fullName
                                + "-" + citys[city.getCurrentItem()] + " "
                                + districtName;
                    } else {
                        provinceId = provinceList.get(province.getCurrentItem()).id;
                        cityId = cityList.get(city.getCurrentItem()).id;
                        districtId = 0;
                        districtName = null;
                        areaStr = provinceList.get(province.getCurrentItem()).fullName
                                + "-" + citys[city.getCurrentItem()];
                    }

                    area.setText(areaStr);

                    popupWindow.dismiss();
                }
            }
        });

    }

    /**
     * Used for both the city wheel and the district wheel. It installs a new text adapter at size
     * 13 over the given names and selects index, so the caller must pass an index inside the
     * array.
     */
    private void updateCities(WheelView city, String cities[],
            int index) {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
                mContext, cities);
        adapter.setTextSize(13);
        city.setViewAdapter(adapter);
        city.setCurrentItem(index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 从注册流程进入时，离开后打开 lp/main
        if (isFromRegist) {
			// This runs after super.onDestroy whenever the screen closes, including by back and
			// after a successful submit.
			Bundle bundle = new Bundle();
			bundle.putInt("registerType", 0);
			router.open("lp/main",mContext, bundle);
        }
    }

    /**
     * Posts the area ids, the current user's delivery number and the emergency contact to the
     * commit endpoint.
     */
    class CommitMaterialTask extends BaseAsyncTask<String, String[], Integer> {

        public CommitMaterialTask(View dialog) {
            super(dialog);
        }

        /**
         * Returns 0 only when commitMaterialResponse is set once the post call returns. A missing
         * response, a parse error or any other exception gives -2.
         */
        @Override
        protected Integer onExecute(String... arg0) {
            try {
                // The same JSON body is passed to AppUtils.getUrlBuilder with version "1.0" to
                // build the URL, and is then sent as the post body.
                JSONObject postBody = new JSONObject();
                postBody.put("provinceId", provinceId);
                postBody.put("cityId", cityId);
                postBody.put("districtId", districtId);
                postBody.put("deliveryManNo", User.currentUser().deliveryManNo);
                postBody.put("emerContract", emerContractStr);
                postBody.put("emerPhone", emerPhoneStr);
                UrlBuilder builder = new UrlBuilder(APIConstant.COMMIT_MATERIAL);
                builder = AppUtils.getUrlBuilder(builder, postBody, "1.0");
                String urlString = builder.buildUrl();
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
                    public void onSuccess(String content,
                            Map<String, List<String>> headers) {
                        try {
                            commitMaterialResponse = RestUtil.parseAs(
                                    CommitMaterialResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onFail(RestException error) {
                    }
                });
                // Throwing IOException sends the missing-response case into the same -2 return as
                // the other failures.
                if (null == commitMaterialResponse) {
                    throw new IOException();
                }

            } catch (IOException e1) {
                e1.printStackTrace();
                return -2;
            } catch (Exception e2) {
                return -2;
            }
            return 0;

        }

        /**
         * On success it shows the server message, stores a non-blank returned cityId on the
         * current user, closes the screen, and then posts one back event. The exam event wins when
         * both flags are set. On failure it prefers the server's message and otherwise shows a
         * generic toast.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isOk(result, commitMaterialResponse)) {
                toast(commitMaterialResponse.msg);
                //存储 cityId
                if(commitMaterialResponse!=null && commitMaterialResponse.result!=null
                		&& StringUtils.isNotBlank(commitMaterialResponse.result.cityId)){
                	User.currentUser().setCityId(commitMaterialResponse.result.cityId);
                }
                finish();
                if (isFromExam) {
                    eventBus.post(new ExamFragment.ExamBackEvent());
                } else if (isFromLesson) {
                    eventBus.post(new MyLessonFragment.LessonBackEvent());
                }
            } else if (null != commitMaterialResponse && StringUtils.isNotBlank(commitMaterialResponse.msg)) {
                toast(commitMaterialResponse.msg);
            } else {
                toast("提交资料失败！");
            }
        }

    }

    /**
     * Fetches the cities and districts of provinceId and fills the city and district wheels,
     * starting them on cityId and districtName where those are found.
     */
    class GetCityAndDistrictTask extends BaseAsyncTask<String, String[], Integer> {

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("provinceId", provinceId);
                UrlBuilder builder = new UrlBuilder(
                        APIConstant.GET_CITY_AND_DISTRICT);
                builder = AppUtils.getUrlBuilder(builder, postBody, "1.0");
                String urlString = builder.buildUrl();
                // Cleared first so that a result left from an earlier province cannot pass the
                // null check below.
                getCityAndDistrictResponse = null;
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
                    public void onSuccess(String content,
                            Map<String, List<String>> headers) {
                        try {
                            getCityAndDistrictResponse = RestUtil.parseAs(
                                    GetCityAndDistrictResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onFail(RestException error) {
                    }
                });
                if (null == getCityAndDistrictResponse) {
                    throw new IOException();
                }

            } catch (IOException e1) {
                e1.printStackTrace();
                return -2;
            } catch (Exception e2) {
                return -2;
            }
            return 0;

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (isOk(result, getCityAndDistrictResponse)
                    && getCityAndDistrictResponse.result != null
                    && Lists.isNoBlank(getCityAndDistrictResponse.result.cities)) {
                // Rebuilds citys and disMap from the new list. disMap is not cleared, so entries
                // from earlier provinces remain, keyed by city id, and each city here overwrites
                // its own entry. A city with no districts maps to an empty array, not to null.
                cityList = getCityAndDistrictResponse.result.cities;
                citys = new String[cityList.size()];
                for (int i = 0; i < cityList.size(); i++) {
                    citys[i] = cityList.get(i).fullName;
                    if (Lists.isNoBlank(cityList.get(i).districts)) {
                        districts = new String[cityList.get(i).districts.size()];
                        for (int j = 0; j < cityList.get(i).districts.size(); j++) {
                            districts[j] = cityList.get(i).districts.get(j).fullName;
                        }
                    } else {
                        districts = new String[0];
                    }
                    disMap.put(cityList.get(i).id, districts);
                }

                // If cityId is not found among two or more cities, the wheel falls back to index
                // 2 when there are more than two cities, otherwise 0; with fewer than two cities
                // it always starts at 0.
                int currentCityItemNo = cityList.size() > 2 ? 2 : 0;
                if (cityList.size() >= 2) {
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityId == cityList.get(i).id) {
                            currentCityItemNo = i;
                            break;
                        }
                    }
                } else {
                    currentCityItemNo = 0;
                }
                updateCities(city, citys, currentCityItemNo);
                // The district names come from the city actually selected on the wheel, not from
                // cityId. With more than two names, the wheel starts on districtName if found,
                // otherwise at index 2; with two or fewer names it starts at 0. For example, names
                // a, b, c, d with districtName "d" give index 3, while names a, b give 0.
                districts = disMap.get(cityList.get(currentCityItemNo).id);
                int currentDistrictsItemNo = 2;
                if (districts.length > 2) {
                    for (int i = 0; i < districts.length; i++) {
                        if (districts[i].equals(districtName)) {
                            currentDistrictsItemNo = i;
                            break;
                        }
                    }
                } else {
                    currentDistrictsItemNo = 0;
                }
                // The same array as districts, looked up again by the same key.
                String[] mCurrentDistricts = disMap
                        .get(cityList.get(currentCityItemNo).id);

                updateCities(district, mCurrentDistricts,
                        currentDistrictsItemNo);
            } else if (null != getCityAndDistrictResponse&& StringUtils.isNotBlank(getCityAndDistrictResponse.msg)){
            	toast(getCityAndDistrictResponse.msg);
            } else if (null == getCityAndDistrictResponse && null != popupWindow) {
                popupWindow.dismiss();
                toast("网络有问题，请稍后再试!");
            }
        }

    }

    /**
     * Gets the province list with a GET request carrying apiVersion "1.0". The popup opens only on
     * success with a non-empty list, and any other result shows nothing.
     */
    class GetProvinceListTask extends BaseAsyncTask<String, String[], Integer> {

        @Override
        protected Integer onExecute(String... arg0) {
            // Cleared before the request so that only this request's parsed result can pass the
            // null check below.
            getProvinceListResponse = null;
            try {
            	UrlBuilder builder = new UrlBuilder(APIConstant.GET_PROVINCE_LIST);
            	builder = AppUtils.getUrlBuilder(builder);
                builder.parameter("apiVersion", "1.0");
                String urlString = builder.buildUrl();
                RestClient.get(urlString, new HttpResponseHandler() {
                    public void onSuccess(String content,
                            Map<String, List<String>> headers) {
                        try {
                            getProvinceListResponse = RestUtil.parseAs(
                                    GetProvinceListResponse.class, content);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onFail(RestException error) {
                    }
                });
                if (null == getProvinceListResponse) {
                    throw new IOException();
                }

            } catch (IOException e1) {
                e1.printStackTrace();
                return -2;
            } catch (Exception e2) {
                return -2;
            }
            return 0;

        }

        @Override
        protected void onPostExecute(Integer result) {
        	super.onPostExecute(result);
        	if(isOk(result, getProvinceListResponse)
        			&&Lists.isNoBlank(getProvinceListResponse.result)){
                // The list is stored before showWindow, so a first popup builds its adapter and
                // does its provinceId lookup on this list.
                provinceList = getProvinceListResponse.result;
                showWindow(area);
        	}
        }

    }

    /**
     * Loads the saved address and emergency contact. The last known position from the app session
     * is sent along when one is stored.
     */
    class GetAddressDetailTask extends BaseAsyncTask<String, String[], Integer> {
    	private boolean isShowing;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(!isShowing){
            	return;
            }
            showLoading();
        }

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                JSONObject postBody = new JSONObject();
                // Longitude and latitude are added only when the session holds a location. The
                // request is sent either way with the user's delivery number.
                if (app.session.get("gps_cur_location") != null) {
                    location = (BDLocation) app.session
                            .get("gps_cur_location");
                    if (location != null) {
                        postBody.put("longitude", location.getLongitude());
                        postBody.put("latitude", location.getLatitude());
                    }
                }
                postBody.put("deliveryManNo", User.currentUser().deliveryManNo);
                UrlBuilder builder = new UrlBuilder(
                        APIConstant.GET_ADDRESS_DETAIL);
                builder = AppUtils.getUrlBuilder(builder, postBody, "1.0");
                String urlString = builder.buildUrl();
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
                    public void onSuccess(String content,
                            Map<String, List<String>> headers) {
                        try {
                            getAddressDetailResponse = RestUtil.parseAs(
                                    GetAddressDetailResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onFail(RestException error) {
                    }
                });
                if (null == getAddressDetailResponse) {
                    throw new IOException();
                }

            } catch (IOException e1) {
                e1.printStackTrace();
                return -2;
            } catch (Exception e2) {
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On success the ids and districtName are set here, before any popup is opened, so the
            // wheels start on the saved selection. A blank contact or phone from the server leaves
            // that field as it is. A failure shows the server message when one is present.
            if (isOk(result, getAddressDetailResponse) && getAddressDetailResponse.result != null) {
                provinceId = getAddressDetailResponse.result.provinceId;
                cityId = getAddressDetailResponse.result.cityId;
                districtId = getAddressDetailResponse.result.districtId;
                districtName = getAddressDetailResponse.result.districtName;
                areaStr = getAddressDetailResponse.result.provinceName
                        + "-" + getAddressDetailResponse.result.cityName
                        + " " + districtName;
                area.setText(areaStr);
                if (StringUtils.isNotBlank(getAddressDetailResponse.result.emerContract)) {
                    emerContract.setText(getAddressDetailResponse.result.emerContract);
                }
                if (StringUtils.isNotBlank(getAddressDetailResponse.result.emerPhone)) {
                    emerPhone.setText(getAddressDetailResponse.result.emerPhone);
                }
            } else if (null != getAddressDetailResponse && StringUtils.isNotBlank(getAddressDetailResponse.msg)){
            	toast(getAddressDetailResponse.msg);
            }
        }

    }
}
