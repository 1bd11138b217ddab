/*
 * Keeps one Baidu LocationClient asking for high-accuracy gcj02 fixes at a fixed interval and
 * feeds every fix to the inner listener. The listener stores each fix inside China in the app
 * session under "gps_cur_location". For a logged-in user it also sends the fix to the server
 * through UpdatePositionTask when it differs from the one under "gps_last_location".
 * restartLocation stops the current client through destory and builds a new one with a new
 * interval, and isStop reports whether a client currently exists.
 */
package com.jd.o2o.lp.location;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.utils.AppUtils;

import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: LocationManager 
 * @Description: 百度定位管理类
 */
public class LocationManager {

	/**
	 * Replaced by restartLocation and set to null by destory, so isStop reflects whether a client
	 * is running.
	 */
	public LocationClient mLocationClient = null;
	/**
	 * The same listener instance is registered with every new client, so fixes keep reaching it
	 * across restarts.
	 */
	public JDLPLocationListener myListener = new JDLPLocationListener();
	private static LocationManager lmInstance = null;
	private LPApp app;

	private UpdatePositionTask task;

	/**
	 * Building the singleton starts location at once, so the first getInstance call already begins
	 * receiving fixes.
	 */
	private LocationManager() {
		app = LPApp.getInstance();
		initLocationClient();
	}

	/**
	 * Created on the first call and then reused until the process ends; there is no reset.
	 */
	public static LocationManager getInstance() {
		if (lmInstance == null) {
			lmInstance = new LocationManager();
		}
		return lmInstance;
	}

	/**
	 * 初始化定位客户端并开始定位
	 */
	private void initLocationClient() {
		mLocationClient = new LocationClient(app); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果是国测经纬度
		option.setScanSpan(TEN_SECONDS);// 设置发起定位请求的间隔时间为10000ms
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	/**
	 * 设定时间重新定位
	 * @param time
	 */
	public void restartLocation(int time) {
		// The old client is stopped first so that it no longer delivers fixes to myListener
		// alongside the new one.
		destory();
		mLocationClient = new LocationClient(app); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果是国测经纬度
		// The interval is in milliseconds, as TEN_SECONDS (10000) is for the default.
		option.setScanSpan(time);// 设置发起定位请求的间隔时间
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	/**
	 * 默认
	 */
	public void restartLocation() {
		restartLocation(TEN_SECONDS);
	}
	

	public static final int TEN_SECONDS = 10000;

	/**
	 * 描述: 实现BDLocationListener接口,定位回调函数,接收定位结果,并做相应处理
	 */
	public class JDLPLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and leaves both session keys unchanged.
			if (location == null) {
				return;
			}
			// 判断经纬度是否在国内
			if (SAFUtils.positionInChina(location.getLatitude(),
					location.getLongitude())) {
				
				// Only fixes that pass the in-China check reach here; the others are neither
				// stored nor sent.
				L.dWithTag("LPApp", "location.getLatitude()="+location.getLatitude());
				L.dWithTag("LPApp", "location.getLongitude()="+location.getLongitude());
				
				//保存当前位置
				app.session.put("gps_cur_location", location);
				// 已经登录
				if (User.currentUser().isLoggedIn()) {
					// This reads the last fix that was sent, not the latest fix held under
					// "gps_cur_location".
					BDLocation lastLocation = getLastLastLocation();
					// No fix has been sent yet, so this one is recorded and sent unconditionally.
					if (null == lastLocation) {
						app.session.put("gps_last_location",
								location);
						
						task = new UpdatePositionTask(location);
						AsyncTaskExecutor.executeAsyncTask(task);
					} else {
						// A fix is sent only when both coordinates changed; with last (39.90,
						// 116.40) and new (39.90, 116.41) the latitudes match, so nothing is sent
						// and the stored fix stays.
						if (lastLocation != null
								&& lastLocation.getLatitude() != location
										.getLatitude()
								&& lastLocation.getLongitude() != location
										.getLongitude()) {
							// Stored before the task runs, so the next callback compares against
							// this fix.
							app.session.put("gps_last_location",
									location);
							
							task = new UpdatePositionTask(location);
							AsyncTaskExecutor.executeAsyncTask(task);
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @ClassName: UpdatePositionTask
	 * @Description: 更新骑手位置
	 * 
	 */
	class UpdatePositionTask extends BaseAsyncTask<String, String[], Integer> {

		private BDLocation location;

		/**
		 * The fix is captured here and later read on the task's worker path.
		 */
		public UpdatePositionTask(BDLocation location) {
			this.location = location;
		}

		@Override
		protected Integer onExecute(String... arg0) {
			JSONObject postBody = new JSONObject();

			// The server receives the rider id as a Long together with the fix's coordinates.
			postBody.put("deliveryManId",
					Long.valueOf(User.currentUser().id));
			postBody.put("longitude", location.getLongitude());
			postBody.put("latitude", location.getLatitude());
			// The URL is built from the update endpoint, the same JSON body and the version string
			// "1.0".
			UrlBuilder builder = AppUtils.getUrlBuilder(new UrlBuilder(
					(APIConstant.UPDATE_POSITION_INFO_URL)), postBody,
					"1.0");
			String url = builder.buildUrl();
			// Both callbacks are empty, so a failed upload is dropped, and the fix is still
			// recorded as sent.
			RestClient.post(url, postBody, new HttpResponseHandler() {
				@Override
				public void onSuccess(String content, Map<String, List<String>> header) {
				}

				@Override
				public void onFail(RestException exception) {
				}
			});

			// The return value is always 0 and does not report whether the upload worked.
			return 0;
		}
	}
	
	/**
	 * Returns the newest in-China fix from the session, or null before the first one arrives.
	 */
	public BDLocation getLastLocation() {
		BDLocation curLocation = null;
		if (app.session.get("gps_cur_location") != null) {
			curLocation = (BDLocation) app.session
					.get("gps_cur_location");
		}

		return curLocation;
	}

	/**
	 * Returns the fix most recently sent to the server, or null if none has been sent.
	 */
	public BDLocation getLastLastLocation() {
		BDLocation lastLocation = null;
		if (app.session.get("gps_last_location") != null) {
			lastLocation = (BDLocation) app.session
					.get("gps_last_location");
		}
		return lastLocation;
	}
	
	public boolean isStop() {
		return mLocationClient == null;
	}
	
	public void stop() {
		destory();
	}

	/**
	 * Once the client is null, further calls do nothing until restartLocation creates a new
	 * client.
	 */
	public void destory() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
}
