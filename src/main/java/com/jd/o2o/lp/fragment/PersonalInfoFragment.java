/*
 * Lets the current courier view and change their service region (province, city, district) and
 * emergency contact. When the view is created, the flags are read from the arguments and a task
 * loads the saved address and contact, which fill the fields and the shared region ids. Tapping
 * the area control loads the province list and opens a popup of three wheels. Scrolling the
 * province wheel reloads cities and districts into cityList, disMap and the wheels, and the
 * confirm button copies the wheel choices into the ids and the area text. Submit checks the
 * contact fields, then posts the ids and contact; on success it saves the returned city id, closes
 * itself and may post a back event.
 */
package com.jd.o2o.lp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.adapter.ProvinceAdapter;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.CommitMaterialResponse;
import com.jd.o2o.lp.domain.GetAddressDetailResponse;
import com.jd.o2o.lp.domain.GetCityAndDistrictResponse;
import com.jd.o2o.lp.domain.GetProvinceListResponse;
import com.jd.o2o.lp.domain.User;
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

/** 基本资料 */
@Deprecated
public class PersonalInfoFragment extends BaseFragment {

	/**
	 * Creates the fragment with the bundle as its arguments; initViews later reads the isFromExam
	 * and isFromLesson booleans from it, and both default to false when absent.
	 */
	public static PersonalInfoFragment newInstance(Bundle datas) {
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.setArguments(datas);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_personal_info, container,
				false);
		// Injection runs before initViews and initData because both write to injected view fields
		// such as loginName, area and the contact fields.
		Injector.injectInto(this, v);
		initViews();
		initData();
		return v;
	}

	@OnClick(id = R.id.ivBack)
	void clickLeft() {
		popSelf();
	}

	@OnClick(id = R.id.tvSubmit)
	void clickSubmit() {
		// The text is copied into fields before the checks so that CommitMaterialTask posts
		// exactly the values that passed validation.
		emerContractStr = emerContract.getText().toString();
		emerPhoneStr = emerPhone.getText().toString();
		// The checks run in order: network, contact blank, phone blank, phone format. The first
		// one that fails shows its toast, and no request is sent.
		if (!SAFUtils.checkNetworkStatus(mContext)) {
			toast("网络有问题，请稍后再试!");
		} else if(StringUtils.isBlank(emerContractStr)){
			toast(R.string.please_enter_emergency_contact);
		}else if(StringUtils.isBlank(emerPhoneStr)){
			toast(R.string.please_enter_emergency_telephone);
		}else if(!StringUtils.checkMobile(emerPhoneStr)){
			toast(R.string.please_enter_the_right_phone_number);
		}else {
			// The task posts provinceId, cityId and districtId as they stand. If no region was
			// confirmed in the popup, it sends the ids GetAddressDetailTask stored, or 0 when that
			// task never succeeded.
			commitMaterialTask = new CommitMaterialTask(showLoading());
			AsyncTaskExecutor.executeAsyncTask(commitMaterialTask);
		}
	}

    /**
     * Read from the arguments; after a successful submit it decides whether an exam back event is
     * posted, and it takes precedence over isFromLesson.
     */
    private boolean isFromExam;

    /**
     * Only consulted when isFromExam is false; then a lesson back event is posted after a
     * successful submit.
     */
    private boolean isFromLesson;

	@InjectView
	EditText emerContract, area;

	@InjectView
	TextView loginName;

    @InjectView
    TextView modify_area;

	@InjectView
	EditText emerPhone;

	private GetCityAndDistrictResponse getCityAndDistrictResponse;
	private CommitMaterialResponse commitMaterialResponse;
	private GetProvinceListResponse getProvinceListResponse;
	/**
	 * Region ids shared by the tasks and wheel listeners: 0 until GetAddressDetailTask fills them,
	 * changed by the wheel listeners and the confirm button, and read by each request body.
	 */
	private int provinceId, cityId, districtId;
	/**
	 * Compared with district names to preselect the district wheel; the confirm button sets it to
	 * null when the chosen city has no districts.
	 */
	private String districtName;
	String emerPhoneStr, emerContractStr;
	private PopupWindow popupWindow;
	WheelView province;
	WheelView city;
	WheelView district;
	/**
	 * City names in the same order as cityList; the confirm button indexes it by the city wheel
	 * position.
	 */
	String[] citys;
	/**
	 * Names of the districts last looked up; GetCityAndDistrictTask and the city scroll listener
	 * both overwrite it.
	 */
	String[] districts;
	TextView sure;
	// 省份列表
	List<GetProvinceListResponse.Province> provinceList = new ArrayList<GetProvinceListResponse.Province>();
	// 城市列表
	List<GetCityAndDistrictResponse.City> cityList = new ArrayList<GetCityAndDistrictResponse.City>();
	// 区县列表
	@SuppressLint("UseSparseArrays")
	Map<Integer, String[]> disMap = new HashMap<Integer, String[]>();

	private CommitMaterialTask commitMaterialTask;
	private GetAddressDetailResponse getAddressDetailResponse;
	private GetAddressDetailTask getAddressDetailTask;
	private BDLocation location;
	private LayoutInflater layoutInflater;
	private GetProvinceListTask getProvinceListTask;
	private String areaStr;
	private GetCityAndDistrictTask getCityAndDistrictTask;

	/**
	 * With no arguments, both flags stay false. The click listener only starts the province
	 * request; the popup opens later, and only if that request returns a non-empty list.
	 */
	public void initViews() {
        Bundle datas = getArguments();
        if(datas != null){
            isFromExam = datas.getBoolean("isFromExam",false);
            isFromLesson = datas.getBoolean("isFromLesson",false);
        }
        L.e("isFromExam : " + isFromExam);
        L.e("isFromLesson : " + isFromLesson);
		loginName.setText(User.currentUser().deliveryManName);
        modify_area.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getProvinceListTask = new GetProvinceListTask();
                AsyncTaskExecutor.executeAsyncTask(getProvinceListTask);
            }
        });
	}

	/**
	 * Fetches the saved address when the view is built, so the region ids and districtName are
	 * usually set before the popup uses them for preselection.
	 */
	public void initData() {
        getAddressDetailTask = new GetAddressDetailTask();
        AsyncTaskExecutor.executeAsyncTask(getAddressDetailTask);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 展示所有区域
	private void showWindow(View view) {
		// The popup, its three wheels and the confirm view are built on the first call only; later
		// calls reuse them. The view argument is replaced by the inflated popup layout.
		if (popupWindow == null) {
			layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.popup_personal_info, null);
			province = (WheelView) view.findViewById(R.id.province);
			city = (WheelView) view.findViewById(R.id.city);
			district = (WheelView) view.findViewById(R.id.district);
			sure = (TextView) view.findViewById(R.id.sure);
			province.setViewAdapter(new ProvinceAdapter(mContext, provinceList));
			// If provinceId matches no entry, the wheel starts at index 3 (when the list has one),
			// and provinceId follows the province the wheel shows.
			int currentItemNo =3;
			// Example: details not loaded yet, so provinceId is 0, with 30 provinces. No id
			// matches, the wheel goes to index 3, and provinceId becomes provinceList.get(3).id.
			int provinceLength = provinceList.size();
			for(int i=0; i<provinceLength;i++){
				if(provinceId == provinceList.get(i).id){
					currentItemNo = i;
					break;
				}
			}
			province.setCurrentItem(currentItemNo);
			provinceId = provinceList.get(province.getCurrentItem()).id;
			// Cities are loaded for the province the wheel shows.
			getCityAndDistrictTask = new GetCityAndDistrictTask();
			AsyncTaskExecutor.executeAsyncTask(getCityAndDistrictTask);
			
			// 设置弹窗
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// provinceId follows the wheel while it moves, but cities are only requested when a scroll
		// ends. A fling through several provinces therefore sends one request, for the province it
		// stops on.
		province.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				provinceId = provinceList.get(newValue).id;
			}
		});

		province.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// This task reads provinceId, which the changing listener above has already
				// updated to the final wheel position.
				getCityAndDistrictTask = new GetCityAndDistrictTask();
				AsyncTaskExecutor.executeAsyncTask(getCityAndDistrictTask);
			}
		});

		city.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// cityId follows the city wheel so the scroll listener below can look up that
				// city's districts in disMap.
				cityId = cityList.get(newValue).id;
			}
		});

		city.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// District names come from disMap, which GetCityAndDistrictTask fills keyed by
				// city id. Example: a city with 5 districts selects index 2; a city with 2
				// districts selects index 0.
				districts = disMap.get(cityId);
				int x = 0;
				if (districts.length > 2) {
					x = 2;
				}
				updateCities(district, districts, x);
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup spans the full screen width. Its vertical offset comes from the screen density
		// and height.
		DisplayMetrics metric = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		int density = (int) metric.density;
		popupWindow.setWidth(width);
		// The cast applies to the negated density before multiplying. Density 3.0 gives -810, and
		// density 2.75 gives (int)-2.75 = -2, times 270 = -540, which moves the popup up above the
		// area field.
		int paddingheight = (int) -metric.density * 270;
		// Screens 1920 pixels tall or more use a positive offset instead. Density 3.0 gives 3 * 50
		// = 150 pixels below the area field.
		if (height >= 1920) {
			paddingheight = density * 50;
		}
		// Anchors the popup to the area field, so the offset above is measured from that field.
		popupWindow.showAsDropDown(area, 0, paddingheight);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					// The district id and name are taken from the wheels only when the selected
					// city has districts. Otherwise the text is "Province-City", and districtId
					// and districtName are cleared.
					if (cityList.isEmpty()) {
						return;
					}
					// The district branch needs a non-empty district list on the selected city;
					// otherwise district.getCurrentItem() would index into a list with no entries.
					if (Lists.isNoBlank(cityList.get(city.getCurrentItem()).districts)) {
						provinceId = provinceList.get(province.getCurrentItem()).id;
						cityId = cityList.get(city.getCurrentItem()).id;
						districtId = cityList.get(city.getCurrentItem()).districts.get(district.getCurrentItem()).id;
						districtName = cityList.get(city.getCurrentItem()).districts.get(district.getCurrentItem()).fullName;
						// Example: province "A", city "B", district "C" gives the text "A-B C";
						// the no-district branch gives "A-B".
						areaStr = provinceList.get(
								province.getCurrentItem()).fullName
								+ "-"
								+ citys[city.getCurrentItem()]
								+ " "
								+ districtName;
					} else {
						provinceId = provinceList.get(province.getCurrentItem()).id;
						cityId = cityList.get(city.getCurrentItem()).id;
						districtId = 0;
						districtName = null;
						areaStr = provinceList.get(
								province.getCurrentItem()).fullName
								+ "-"
								+ citys[city.getCurrentItem()];
					}
					// The text only shows the choice; submit sends the ids set just above, not
					// this string.
					area.setText(areaStr);
					popupWindow.dismiss();
				}
			}
		});

	}

	/**
	 * Submits the region ids, the courier number and the emergency contact. onExecute returns 0
	 * when a parsed response is present after the request and -2 otherwise; onPostExecute then
	 * uses isOk on that code and response to choose between the success path and a failure toast.
	 */
	class CommitMaterialTask extends BaseAsyncTask<String, String[], Integer> {

		public CommitMaterialTask(View dialog) {
			super(dialog);
		}

		@Override
		protected Integer onExecute(String... arg0) {
			try {
				// The same JSON object is passed to AppUtils.getUrlBuilder with version "1.0" to
				// build the URL, and is sent as the request body.
				JSONObject postBody = new JSONObject();
				postBody.put("provinceId", provinceId);
				postBody.put("cityId", cityId);
				postBody.put("districtId", districtId);
				postBody.put("deliveryManNo", User.currentUser().deliveryManNo);
				postBody.put("emerContract", emerContractStr);
				postBody.put("emerPhone", emerPhoneStr);
				UrlBuilder builder = new UrlBuilder(
						APIConstant.COMMIT_MATERIAL);
				builder = AppUtils.getUrlBuilder(builder, postBody, "1.0");
				String urlString = builder.buildUrl();
				RestClient.post(urlString, postBody, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String content,
                                          Map<String, List<String>> responseHeaders) {
                        try {
                            L.e("content : " + content);
                            commitMaterialResponse = RestUtil.parseAs(
                                    CommitMaterialResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException re) {
                    }
                });
				// The response field is checked right after post returns. If the handler has not
				// parsed a response into it by then, the attempt counts as a failure through the
				// IOException path.
				if(commitMaterialResponse == null){
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			} catch (Exception e) {
				// Any other exception also yields -2, but without printing a stack trace.
				return -2;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isOk(result, commitMaterialResponse)) {
				// 切换界面
                toast(commitMaterialResponse.msg);
                // The returned city id is saved on the current user only when the response carries
                // a non-blank one; otherwise the user's city id is left unchanged.
                if(commitMaterialResponse != null && commitMaterialResponse.result != null && StringUtils.isNotBlank(commitMaterialResponse.result.cityId)){
                    User.currentUser().setCityId(commitMaterialResponse.result.cityId);
                }
                // The fragment closes before the event is posted, and at most one event is sent:
                // exam first, then lesson.
                popSelf();
                if(isFromExam){
                    eventBus.post(new ExamFragment.ExamBackEvent());
                }else if(isFromLesson){
                    eventBus.post(new MyLessonFragment.LessonBackEvent());
                }
            } else {
				// Failure shows the server message when it is non-blank, otherwise a fixed text.
				if (commitMaterialResponse != null
						&& StringUtils.isNotBlank(commitMaterialResponse.msg)) {
					toast(commitMaterialResponse.msg);
				} else {
					toast("提交资料失败！");
				}
			}

		}
	}

	/**
	 * GetCityAndDistrictTask
	 * 
	 * @ClassName: GetCityAndDistrictTask
	 * @Description: 获取城市和行政区
	 */
	class GetCityAndDistrictTask extends
			BaseAsyncTask<String, String[], Integer> {

		/**
		 * Requests the cities and their districts for the current provinceId and returns 0 or -2
		 * in the same way as the other tasks.
		 */
		@Override
		protected Integer onExecute(String... arg0) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("provinceId", provinceId);
				// Clearing the previous reply first means a response from an earlier province
				// cannot be mistaken for this one.
				getCityAndDistrictResponse = null;
				UrlBuilder builder = new UrlBuilder(
						APIConstant.GET_CITY_AND_DISTRICT);
				builder = AppUtils.getUrlBuilder(builder, postBody, "1.0");
				String urlString = builder.buildUrl();
				RestClient.post(urlString, postBody, new HttpResponseHandler() {
					@Override
					public void onSuccess(String content,
                                          Map<String, List<String>> responseHeaders) {
                        try {
                            L.e("content : " + content);
                            getCityAndDistrictResponse = RestUtil.parseAs(
                                    GetCityAndDistrictResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException re) {
                    }
				});
				if (getCityAndDistrictResponse == null) {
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
			// Success needs an ok result, a non-null result object and a non-empty city list;
			// anything else goes to the branch that empties both wheels.
			if (isOk(result, getCityAndDistrictResponse) && getCityAndDistrictResponse.result != null && Lists
                    .isNoBlank(getCityAndDistrictResponse.result.cities)) {
				// The loop fills citys and one disMap entry per city; a later city with the same
				// id overwrites an earlier entry.
				cityList = getCityAndDistrictResponse.result.cities;
				citys = new String[cityList.size()];
                int i;
				for (i = 0; i < cityList.size(); i++) {
					citys[i] = cityList.get(i).fullName;
					if (Lists.isNoBlank(cityList.get(i).districts)) {
						districts = new String[cityList.get(i).districts.size()];
						for (int j = 0; j < cityList.get(i).districts.size(); j++) {
							districts[j] = cityList.get(i).districts.get(j).fullName;
						}
					} else {
						// Cities without districts get an empty array, so disMap lookups for them
						// return an array, not null.
						districts = new String[0];
					}
					disMap.put(cityList.get(i).id, districts);
				}
				// With two or more cities the wheel selects the city whose id equals cityId, or
				// index 2 (index 0 with exactly two cities) when none matches. With a single city
				// it selects index 0.
				int x = cityList.size() > 2 ? 2 : 0;
				if(cityList.size()>=2){
					for(i =0;i<cityList.size(); i++){
						if(cityId == cityList.get(i).id){
							x = i;
							break;
						}
					}
				}else {
					x =0;
				}
				
				updateCities(city, citys, x);
				// Example: 5 cities, no cityId match, so x = 2 and the district wheel shows the
				// districts of cityList.get(2).
				districts = disMap.get(cityList.get(x).id);

				// With more than two names, the district named districtName is selected, or index
				// 2 if none matches (a null districtName never matches). With two or fewer names,
				// index 0 is selected. Example: names A, B, C, D with districtName "D" give y = 3.
				int y = 2;
				if (districts.length > 2) {
					for(i =0; i<districts.length ;i++){
						if(districts[i].equals(districtName)){
							y =i;
							break;
						}
					}
				}else{
					y =0;
				}
				updateCities(district, disMap.get(cityList.get(x).id),y);
			} else {
				// On failure cityList is emptied, so the confirm button returns early instead of
				// reading a stale city.
				cityList = new ArrayList<GetCityAndDistrictResponse.City>();
				updateCities(city, new String[0], 0);
				updateCities(district, new String[0], 0);
				if (getCityAndDistrictResponse != null
						&& StringUtils.isNotBlank(getCityAndDistrictResponse.msg)) {
					toast(getCityAndDistrictResponse.msg);
				}
			}

		}
	}

	/**
	 * Fills a wheel with the given names and selects the item at index
	 */
	private void updateCities(WheelView city, String cities[], int index) {
		// Each call builds a new adapter, so the wheel's items are fully replaced, and the given
		// index is then selected.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				mContext, cities);
		adapter.setTextSize(13);
		city.setViewAdapter(adapter);
		city.setCurrentItem(index);
	}

	/**
	 * Fetches the province list with a GET that carries apiVersion as a URL parameter. A success
	 * with a non-empty list replaces provinceList and opens the region popup under the area field.
	 */
	class GetProvinceListTask extends BaseAsyncTask<String, String[], Integer> {

		@Override
		protected Integer onExecute(String... arg0) {
			// Reset before the request so that only a reply parsed during this call counts as
			// success.
			getProvinceListResponse = null;
			try {
				UrlBuilder builder = new UrlBuilder(
						APIConstant.GET_PROVINCE_LIST);
				builder = AppUtils.getUrlBuilder(builder);
				builder.parameter("apiVersion", "1.0");
				String urlString = builder.buildUrl();
				RestClient.get(urlString, new HttpResponseHandler() {
					@Override
                    public void onSuccess(String content,
                                          Map<String, List<String>> responseHeaders) {
                        try {
                            L.e("content : " + content);
                            getProvinceListResponse = RestUtil.parseAs(
                                    GetProvinceListResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException re) {
                        L.e("onFail  111");
                    }
				});
				if (getProvinceListResponse == null) {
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
			if (isOk(result, getProvinceListResponse)
					&& Lists.isNoBlank(getProvinceListResponse.result)) {
				provinceList = getProvinceListResponse.result;
				// showWindow depends on provinceList being set first, since it builds the province
				// wheel and preselects from it.
				showWindow(area);
			}

		}
	}

    /**
     * Loads the courier's saved region and emergency contact and copies them into the region ids,
     * districtName, the area text and the contact fields.
     */
    class GetAddressDetailTask extends BaseAsyncTask<String, String[], Integer> {

        private boolean isShowing;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isShowing){
                showLoading();
            }
        }

        @Override
        protected Integer onExecute(String... uri) {
            try {
                JSONObject postBody = new JSONObject();
                // The session's location is added to the body only when present; otherwise only
                // the courier number is sent.
                if (app.session.get("gps_cur_location") != null) {
                    location = (BDLocation) app.session.get("gps_cur_location");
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

                    @Override
                    public void onSuccess(String content,
                                          Map<String, List<String>> responseHeaders) {
                        try {
                            L.e("content : " + content);
                            getAddressDetailResponse = RestUtil.parseAs(
                                    GetAddressDetailResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException re) {
                        L.e("onFail  222");
                    }
                });
                // As in the other tasks, no parsed response by the time post returns means -2.
                if(getAddressDetailResponse == null){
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
            if (isOk(result, getAddressDetailResponse) && getAddressDetailResponse.result != null) {
                // These ids and districtName are what the popup later uses to preselect the
                // province, city and district wheels.
                provinceId = getAddressDetailResponse.result.provinceId;
                cityId = getAddressDetailResponse.result.cityId;
                districtId = getAddressDetailResponse.result.districtId;
                districtName = getAddressDetailResponse.result.districtName;
                areaStr = getAddressDetailResponse.result.provinceName
                        + "-"
                        + getAddressDetailResponse.result.cityName + " " + districtName;
                area.setText(areaStr);
                L.e("areaStr : " + areaStr);
                L.e("emerContract : " + getAddressDetailResponse.result.emerContract);
                L.e("emerPhone : " + getAddressDetailResponse.result.emerPhone);
                // The contact fields are only overwritten when the server value is non-blank, so
                // empty values leave the fields as they are.
                if(StringUtils.isNotBlank(getAddressDetailResponse.result.emerContract)){
                    emerContract.setText(getAddressDetailResponse.result.emerContract);
                }
                if(StringUtils.isNotBlank(getAddressDetailResponse.result.emerPhone)){
                    emerPhone.setText(getAddressDetailResponse.result.emerPhone);
                }
            } else {
                // On failure a toast appears only if the server sent a non-blank message;
                // otherwise the fields stay as they were.
                if (getAddressDetailResponse != null
                        && StringUtils.isNotBlank(getAddressDetailResponse.msg)) {
                    toast(getAddressDetailResponse.msg);
                }
            }
        }
    }
	
}
